/*
 * RelativeLayout that builds two buttons in code: one aligned left, and one aligned right but made
 * invisible. A touch listener on each button slides it sideways with the finger, keeping it
 * between the layout's edge and the other button. A release after more than 10 px of sideways
 * travel is consumed so it does not count as a click. Clicks are passed to the registered
 * OnBtnClickListener, if there is one.
 */
package com.vallaria.icontrol.client;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;

/**
 * 可拖拽RelativeLayout
 */

public class DragRelativeLayout extends RelativeLayout {

    private Context mCtx;

    private Button mLeftBtn;

    private Button mRightBtn;

    /**
     * May stay null; button clicks are then ignored.
     */
    private OnBtnClickListener mOnBtnClickListener;

    public DragRelativeLayout(final Context context) {
        super(context);
        mCtx = context;
        init();
    }

    public DragRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        mCtx = context;
        init();
    }

    public DragRelativeLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mCtx = context;
        init();
    }

    /**
     * Every constructor calls this, so each instance has both buttons and their listeners before
     * it is used.
     */
    @SuppressLint("NewApi")
    private void init() {
        this.setBackgroundColor(mCtx.getResources().getColor(android.R.color.transparent));
        this.setPadding(0, 0, 0, 0);

        mLeftBtn = new Button(mCtx);
        LayoutParams leftBtnLayoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        leftBtnLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        addView(mLeftBtn, leftBtnLayoutParams);

        mRightBtn = new Button(mCtx);
        LayoutParams rightBtnLayoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        rightBtnLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        addView(mRightBtn, rightBtnLayoutParams);

        // INVISIBLE keeps the right button's layout space, so its left edge still limits how far
        // the left button can be dragged.
        mRightBtn.setVisibility(View.INVISIBLE);

        mLeftBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOnBtnClickListener != null) {
                    mOnBtnClickListener.onLeftBtnClick(v);
                }
            }
        });
        mRightBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOnBtnClickListener != null) {
                    mOnBtnClickListener.onRigthBtnClick(v);
                }
            }
        });
        // Returns false except on a drag release, so the button keeps its normal press and click
        // handling for taps.
        mLeftBtn.setOnTouchListener(new OnTouchListener() {

            // lastX and lastY hold the previous raw touch point for incremental moves; clickX
            // keeps the down position used to tell a drag from a tap.
            int lastX, lastY;

            int clickX;

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                int ea = event.getAction();
                switch (ea) {
                    case MotionEvent.ACTION_DOWN:
                        lastX = (int) event.getRawX();// 获取触摸事件触摸位置的原始X坐标
                        lastY = (int) event.getRawY();
                        clickX = lastX;
                        break;
                    case MotionEvent.ACTION_UP:
                        // More than 10 px of sideways travel consumes the release so no click
                        // fires, and clears the pressed state. A press at 100 and a release at 115
                        // counts as a drag. Vertical travel is not counted.
                        if (Math.abs((int) event.getRawX() - clickX) > 10) {
                            v.setPressed(false);
                            return true;
                        }
                        break;
                    case MotionEvent.ACTION_MOVE:
                        // Only dx is applied. Top and bottom come unchanged from the view's
                        // current bounds, so the button only moves horizontally.
                        int dx = (int) event.getRawX() - lastX;
                        int dy = (int) event.getRawY() - lastY;

                        int l = v.getLeft() + dx;
                        int b = v.getBottom();
                        int r = v.getRight() + dx;
                        int t = v.getTop();
                        // 下面判断移动是否超出屏幕
                        if (l < 0) {
                            l = 0;
                            r = l + v.getWidth();
                        }
                        // The left button may not pass the right button. For example, with width
                        // 80 and the right button's left edge at 600, l=540, r=620 becomes r=600,
                        // l=520.
                        if (r > mRightBtn.getLeft()) {
                            r = mRightBtn.getLeft();
                            l = r - v.getWidth();
                        }
                        // Because b is not shifted by the move, this only matters if the button
                        // already reaches past the measured height.
                        if (b > DragRelativeLayout.this.getMeasuredHeight()) {
                            b = DragRelativeLayout.this.getMeasuredHeight();
                            t = b - v.getHeight();
                        }
                        // Positions set with layout() are not written to the layout params, so a
                        // later layout pass of this parent places the button by its alignment rule
                        // again.
                        v.layout(l, t, r, b);

                        // Resetting the reference after each move keeps dx the change since the
                        // last event, not since the touch began.
                        lastX = (int) event.getRawX();// 重新获取手机的X坐标
                        lastY = (int) event.getRawY();
                        v.postInvalidate();
                        break;
                }
                return false;
            }

        });
        // Mirrors the left button's listener with the bounds reversed.
        mRightBtn.setOnTouchListener(new OnTouchListener() {

            int lastX, lastY;

            int clickX;

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                int ea = event.getAction();
                switch (ea) {
                    case MotionEvent.ACTION_DOWN:
                        lastX = (int) event.getRawX();// 获取触摸事件触摸位置的原始X坐标
                        lastY = (int) event.getRawY();
                        clickX = lastX;
                        break;
                    case MotionEvent.ACTION_UP:
                        // Uses the same 10 px sideways threshold as the left button to consume a
                        // drag release.
                        if (Math.abs((int) event.getRawX() - clickX) > 10) {
                            v.setPressed(false);
                            return true;
                        }
                        break;
                    case MotionEvent.ACTION_MOVE:
                        int dx = (int) event.getRawX() - lastX;
                        int dy = (int) event.getRawY() - lastY;

                        int l = v.getLeft() + dx;
                        int b = v.getBottom();
                        int r = v.getRight() + dx;
                        int t = v.getTop();
                        // 下面判断移动是否超出屏幕
                        if (r > DragRelativeLayout.this.getMeasuredWidth()) {
                            r = DragRelativeLayout.this.getMeasuredWidth();
                            l = r - v.getWidth();
                        }
                        // The left bound is the left button's right edge, so the two buttons never
                        // overlap.
                        if (l < mLeftBtn.getRight()) {
                            l = mLeftBtn.getRight();
                            r = l + v.getWidth();
                        }
                        if (b > DragRelativeLayout.this.getMeasuredHeight()) {
                            b = DragRelativeLayout.this.getMeasuredHeight();
                            t = b - v.getHeight();
                        }
                        v.layout(l, t, r, b);

                        lastX = (int) event.getRawX();// 重新获取手机的X坐标
                        lastY = (int) event.getRawY();
                        v.postInvalidate();
                        break;
                }
                return false;
            }

        });
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return super.onInterceptTouchEvent(ev);
    }

    /**
     * Both methods are called only for taps, since a drag release is consumed before a click can
     * fire.
     */
    public interface OnBtnClickListener {
        void onLeftBtnClick(View v);

        void onRigthBtnClick(View v);
    }

    public void setOnBtnClickListener(OnBtnClickListener onBtnClickListener) {
        this.mOnBtnClickListener = onBtnClickListener;
    }

    /**
     * Needs init to have run, which every constructor ensures.
     */
    public void setLeftBtnBackgroudRes(int backgroudRes) {
        mLeftBtn.setBackgroundResource(backgroudRes);
    }

    public void setRightBtnBackgroudRes(int backgroudRes) {
        mRightBtn.setBackgroundResource(backgroudRes);
    }

    /**
     * Writes info-level messages under the tag "drag".
     */
    private void log(String msg) {
        Log.i("drag", msg);
    }
}

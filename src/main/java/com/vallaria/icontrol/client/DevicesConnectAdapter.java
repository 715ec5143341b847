/*
 * Adapts a caller-owned list of DevicesModel to list rows and reuses the rows the list recycles.
 */
package com.vallaria.icontrol.client;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

/**
 * Shows the list it is given, one TV a row: its model, then its IP.
 */
public class DevicesConnectAdapter extends BaseAdapter {

	private Context mContext;
	private List<DevicesModel> mList;

	/**
	 * The list is kept by reference, so after changing it the owner must call notifyDataSetChanged
	 * for the rows to update.
	 */
	public DevicesConnectAdapter(Context context, List<DevicesModel> list) {
		mContext = context;
		mList = list;
	}

	@Override
	public int getCount() {
		return mList.size();
	}

	@Override
	public Object getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The row position also serves as the id, so ids shift whenever the list changes.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A row is inflated only when the list hands back no recycled one; a recycled row has both
		// text views overwritten below, so no old text remains.
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.devices_item, parent, false);
		}
		DevicesModel model = mList.get(position);
		((TextView) convertView.findViewById(R.id.device_model)).setText(model.getModel());
		((TextView) convertView.findViewById(R.id.tv_devices_name)).setText(model.getIp());
		return convertView;
	}
}

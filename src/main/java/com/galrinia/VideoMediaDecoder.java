/*
 * Decodes an H.264 stream, received as chunks, onto a Surface. setData is the producer and puts
 * every chunk into a circular buffer. The first chunk flagged as codec config also creates and
 * starts the decoder, using that chunk as csd-0, and launches startDecode on a single-thread pool.
 * startDecode walks the buffer by index, feeding chunks in and rendering output, until stopDecode
 * clears running. It then releases the codec and resets the flags that stopDecode polls.
 * setSurface has to be called before the config chunk arrives, because configure reads the surface
 * at that moment.
 */
package com.galrinia;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.media.MediaCodec;
import android.media.MediaFormat;
import android.os.Build;
import android.view.Surface;

import com.util.CircularEncoderBuffer;
import com.util.LG;
import com.util.ToastUtil3;
import com.vallaria.icontrol.client.ConnecttionTVActivity2;
import com.vallaria.icontrol.client.Constants;

import java.nio.ByteBuffer;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class VideoMediaDecoder {

    private MediaCodec decoder = null;
    /**
     * Read by both the caller thread and the decode thread; only stopDecode sets it false, which
     * ends the decode loop.
     */
    private volatile boolean running = false;
    /**
     * A single worker thread, so at most one startDecode runs at a time.
     */
    public final ExecutorService POOL = Executors.newFixedThreadPool(1);
    @SuppressLint("NewApi")
    MediaCodec.BufferInfo mInfo = new MediaCodec.BufferInfo();
    /**
     * Set after any chunk is buffered. startDecode waits for it, and together with
     * configFrameAdded it tells stopDecode whether a decode session is still active.
     */
    private volatile boolean keyFrameAdded = false;
    private volatile boolean configFrameAdded = false;
    private int videoWidth;
    private int videoHeight;
    private CircularEncoderBuffer decoderBuffer = null;
    private Surface surface = null;

    private static VideoMediaDecoder instance = null;
    public static VideoMediaDecoder Instance() {
        if (instance == null) {
            instance = new VideoMediaDecoder();
        }
        return instance;
    }
    private VideoMediaDecoder() {

    }

    public void setSurface(Surface sf) {
        this.surface = sf;
    }

    /**
     * width and height are used only when the config chunk starts the decoder. Once
     * configFrameAdded is set, later config-flagged chunks are simply buffered. Any exception is
     * logged and the chunk is dropped.
     */
    @SuppressLint("NewApi")
    public void setData(ByteBuffer bb, MediaCodec.BufferInfo info, int width, int height) {
        try {
            if (decoderBuffer == null) {
                // Created on the first call and set back to null when the decode loop ends, so
                // each session gets a fresh buffer.
                decoderBuffer = new CircularEncoderBuffer(Constants.MBIT, Constants.MFRAME, 10, Constants.TYPE_AUDIO);
            }
            if ((info.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) != 0 && !configFrameAdded) {
                videoWidth = width;
                videoHeight = height;
                LG.d("width=" + width + ",height=" + height);
                LG.d("client decoder init ");
                decoder = MediaCodec.createDecoderByType("video/avc");
                MediaFormat mf = MediaFormat.createVideoFormat("video/avc", videoWidth, videoHeight);
                mf.setByteBuffer("csd-0", bb);
                decoder.configure(mf, surface, null, 0);
                decoder.start();
                running = true;

                ToastUtil3.showToastInThead(ConnecttionTVActivity2.instance, LG.time() + "-------视频解码开始. ");

                decoderBuffer.add(bb, info.flags, info.presentationTimeUs);
                configFrameAdded = true;
                POOL.execute(new Runnable() {
                    @Override
                    public void run() {

                        startDecode();
                    }

                });
            } else {
                decoderBuffer.add(bb, info.flags, info.presentationTimeUs);
            }

            keyFrameAdded = true;
        } catch (Exception e) {
            e.printStackTrace();
            LG.e("setData Exception " + e.getMessage());
        }

    }

    /**
     * Runs on the pool thread. It feeds one buffered chunk per pass, drains at most one output
     * buffer, then waits for the next index. After the loop it releases the codec and resets the
     * shared state.
     */
    @SuppressLint("NewApi")
    @TargetApi(18)
    private void startDecode() {

        // wait until the first frame has been buffered
        while (!keyFrameAdded && running) {
        }
        // Reached when running was cleared before any chunk arrived.
        if (!keyFrameAdded) {
            return;
        }

        int firstIndex;

        try {
            firstIndex = decoderBuffer.getFirstIndex();

            // A negative first index is logged as an error, and decoding does not start.
            if (firstIndex < 0) {
                LG.e("CircularBuffer Error");
                return;
            }

        } catch (Exception e1) {
            LG.e("decoderBuffer getFirstIndex exception." + e1.getLocalizedMessage());
            return;
        }
        MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
        // Fetched once and used only below API 21, where getInputBuffer(int) is not available.
        ByteBuffer[] codecInputBuffers = decoder.getInputBuffers();
        while (running) {

            ByteBuffer inBuf;
            ByteBuffer decoderFrame;
            int inputBufIndex;

            try {

                decoderFrame = decoderBuffer.getChunk(firstIndex, info);
                // The limit is set before the position so that put copies only info.size bytes
                // from info.offset. Setting the position first would throw if the offset were past
                // the old limit.
                decoderFrame.limit(info.offset + info.size);
                decoderFrame.position(info.offset);
                // Waits up to 10000 microseconds, or 10 ms, for a free input buffer.
                inputBufIndex = decoder.dequeueInputBuffer(10000);
                if (inputBufIndex >= 0) {

                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {

                        inBuf = decoder.getInputBuffer(inputBufIndex);

                    } else {

                        inBuf = codecInputBuffers[inputBufIndex];
                    }

                    inBuf.clear();
                    inBuf.put(decoderFrame);
                    // Offset 0 is passed because the data was copied to the start of the cleared
                    // buffer. The chunk's own timestamp and flags are passed through unchanged.
                    decoder.queueInputBuffer(inputBufIndex, 0, info.size, info.presentationTimeUs, info.flags);

                } else {
                    // no input buffer free yet, retry the same frame
                    continue;
                }

            } catch (Exception e) {
                LG.e("queueInputBuffer exception." + e.getLocalizedMessage());
                // firstIndex is not advanced here, so the same chunk is tried again.
                continue;
            }

            int outputBufIndex;
            try {
                // Overwrites the shared info object. This works because getChunk refills it at the
                // top of the next pass.
                outputBufIndex = decoder.dequeueOutputBuffer(info, 10000);
                if (outputBufIndex == MediaCodec.INFO_TRY_AGAIN_LATER) {

                } else if (outputBufIndex == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {

                } else if (outputBufIndex >= 0) {
                    // Passing true renders the frame to the configured surface.
                    decoder.releaseOutputBuffer(outputBufIndex, true);

                }
            } catch (Exception e) {
                LG.e("dequeueOutputBuffer exception." + e.getLocalizedMessage());
            }

            try {
                // -1 means no newer chunk yet, so this polls every 10 ms. If running is cleared
                // during the wait, firstIndex becomes -1, but the outer loop also ends.
                int nextIndex = decoderBuffer.getNextIndex(firstIndex);

                while (nextIndex == -1 && running) {
                    nextIndex = decoderBuffer.getNextIndex(firstIndex);
                    Thread.sleep(10);
                }
                firstIndex = nextIndex;
            } catch (Exception e) {
                e.printStackTrace();
                LG.e("decoderBuffer.getNextIndex Exception " + e.getMessage());
            }

        }

        try {
            if (decoder != null) {
                decoder.stop();
                decoder.release();

            }

        } catch (Exception e) {
            LG.e("stopDecode exception " + e.getMessage());
        }

        // Clearing these lets the next config chunk in setData create a new decoder and buffer.
        decoder = null;
        decoderBuffer = null;

        // Resetting both flags is what releases the wait in stopDecode.
        configFrameAdded = false;
        keyFrameAdded = false;
        LG.d("startDecode finish.");

    }

    /**
     * Blocks the caller, polling every 100 ms, until startDecode has reset its flags. It returns
     * at once when no config chunk has started a session.
     */
    public void stopDecode() {
        LG.i("client stop decode data and release decoder ");
        this.running = false;
        while (keyFrameAdded && configFrameAdded) {
            LG.d("wait startDecode finish.");
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {

                e.printStackTrace();
            }
        }
        LG.d("stopDecode finish.");

    }

}

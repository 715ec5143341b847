/*
 * Keeps a bounded window of encoded media chunks that can be replayed in order. add copies each
 * chunk into the slot after the newest, evicting from the front first. A reader walks the ring
 * with getFirstIndex and getNextIndex and reads each slot with getChunk. Every method synchronizes
 * on the buffer, so a producer thread and a reader thread can share it.
 */
package com.util;

import android.media.MediaCodec;

import java.nio.ByteBuffer;

/**
 * A ring of encoded chunks holding about desiredSpanSec seconds of stream. When it is full the
 * oldest chunks are dropped. Indexes are ring slots.
 */
public class CircularEncoderBuffer {

	/**
	 * The three arrays run in parallel by slot, and a slot is live while its distance from mFirst
	 * is below mCount.
	 */
	private final byte[][] mChunks;
	private final int[] mFlags;
	private final long[] mPtsUsec;
	private final int mMaxBytes;
	private int mFirst = 0;
	private int mCount = 0;
	/**
	 * Sum of the live chunk lengths, kept in step with add's evictions and compared against
	 * mMaxBytes.
	 */
	private int mBytes = 0;

	public CircularEncoderBuffer(int bitRate, int frameRate, int desiredSpanSec, int type) {
		// Byte budget for the span: 2,000,000 bps over 5 s gives 2000000 / 8 * 5 = 1,250,000
		// bytes.
		mMaxBytes = bitRate / 8 * desiredSpanSec;
		// One slot per expected frame, with a minimum of one: 30 fps over 5 s gives 150 slots, and
		// a frame rate of 0 still gives a single slot.
		int slots = Math.max(1, frameRate * desiredSpanSec);
		mChunks = new byte[slots][];
		mFlags = new int[slots];
		mPtsUsec = new long[slots];
	}

	/**
	 * Copies the buffer's remaining bytes in as the newest chunk.
	 */
	public synchronized void add(ByteBuffer buf, int flags, long ptsUsec) {
		byte[] data = new byte[buf.remaining()];
		// Reading through a duplicate leaves the caller's position and limit unchanged.
		buf.duplicate().get(data);
		// Evicts the oldest chunks until there is a free slot and room for the new bytes; the
		// mCount > 0 test stops the loop on an empty ring, so a chunk larger than the whole budget
		// is still stored alone.
		while (mCount > 0 && (mCount == mChunks.length || mBytes + data.length > mMaxBytes)) {
			mBytes -= mChunks[mFirst].length;
			mChunks[mFirst] = null;
			mFirst = (mFirst + 1) % mChunks.length;
			mCount--;
		}
		// The new chunk goes just past the live run: with 150 slots, mFirst 148 and mCount 3, it
		// lands in (148 + 3) % 150 = 1.
		int index = (mFirst + mCount) % mChunks.length;
		mChunks[index] = data;
		mFlags[index] = flags;
		mPtsUsec[index] = ptsUsec;
		mBytes += data.length;
		mCount++;
	}

	/**
	 * The oldest chunk's index, or -1 when empty.
	 */
	public synchronized int getFirstIndex() {
		return mCount == 0 ? -1 : mFirst;
	}

	/**
	 * The chunk after index, or -1 while index is the newest. An index already dropped moves on to
	 * the oldest chunk.
	 */
	public synchronized int getNextIndex(int index) {
		int n = mChunks.length;
		// A distance at or past mCount means the slot was evicted or never filled: with 150 slots,
		// mFirst 10, mCount 5 and index 3, the distance is (3 - 10 + 150) % 150 = 143, so the walk
		// restarts at the oldest chunk.
		if ((index - mFirst + n) % n >= mCount) {
			return getFirstIndex();
		}
		int next = (index + 1) % n;
		// Returns -1 at the newest live slot, so a reader can stop there and poll again after more
		// adds.
		return (next - mFirst + n) % n < mCount ? next : -1;
	}

	/**
	 * Returns a buffer holding the chunk and fills info with its offset, size, time and flags.
	 */
	public synchronized ByteBuffer getChunk(int index, MediaCodec.BufferInfo info) {
		// index must name a live slot.
		byte[] data = mChunks[index];
		info.set(0, data.length, mPtsUsec[index], mFlags[index]);
		// ByteBuffer.wrap shares the stored array, so the bytes are not copied a second time.
		return ByteBuffer.wrap(data);
	}
}

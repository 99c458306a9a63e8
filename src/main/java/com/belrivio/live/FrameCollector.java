/*
 * Buffers received frames that pass an optional filter so a caller thread can wait for a reply.
 * The reader thread of FrameReader calls processFrame for each parsed frame; callers take frames
 * with pollResult or the blocking nextResult methods. cancel detaches the collector from its
 * DeviceConnection, and only the first call does so.
 */
package com.belrivio.live;

import android.util.Log;

import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.TimeUnit;

//Class that wait for a result(Frame) returned from connection and
//returned to caller by polling a blocking queue.

public class FrameCollector {
	private static final String TAG = "FrameColllector";
	private DeviceConnection connection;
	private ArrayBlockingQueue<DeviceFrame> resultQ; // 接收到的帧 array结构
	private FrameFilter frameFilter;
	private boolean cancelled = false;
	
	public FrameCollector(DeviceConnection conn, FrameFilter filter) {
		this.connection = conn;
		// Holds at most ten frames; when full, processFrame drops the oldest.
		resultQ = new ArrayBlockingQueue<DeviceFrame>(10); // results
		frameFilter = filter;  // 接收到的帧 需要经过filter过滤
	}

	
	/*
	 * Cancel the collecting of result specified in the filter and remove
	 * this collector from the connection.
	 */
	public void cancel() {
		// Later calls skip removeFrameCollector.
		if (!cancelled) {
			cancelled = true;
			connection.removeFrameCollector(this);
		}
	}
	
	/*
	 * Get the filter that describe this collector
	 */
	public FrameFilter getFrameFilter() {
		return frameFilter;
	}
	
	/*
	 * Poll without blocking
	 */
	public DeviceFrame pollResult() {
		return resultQ.poll();
	}
	
	/*
	 * Return next result available. If none of the specified result is available, 
	 * block until available.
	 */
	public DeviceFrame nextResult() {
		try {
			return resultQ.take();
		} catch (InterruptedException e) {
			Log.e(TAG, "============nextResult failed, " + e.toString());
			// Wrapped so callers need no checked exception.
			throw new RuntimeException(e);
		} 
	}

	/*
	 * Return next result available within the timeout period. 
	 * If none of the specified result is available, block until available or
	 * wait time run out.
	 */
	public DeviceFrame nextResult(long timeout) {
		try {
			// Timeout is in milliseconds; returns null if nothing arrives in time.
			return resultQ.poll(timeout, TimeUnit.MILLISECONDS);
		} catch (InterruptedException e) {
			Log.e(TAG, "============nextResult with timeout failed, " + e.toString()); 
			throw new RuntimeException(e);
		}
	}
	
	/* 
	 * Process the input frame by testing if it meet the requirement specified by the filter
	 */
	public void processFrame(DeviceFrame frame) {
		
		// A null filter accepts every frame.
		if (frame != null && (frameFilter == null || frameFilter.accept(frame))) { // 把接收到的 满足filter限制的帧 放入队列中
			// offer fails only with ten frames queued; each failure removes the head, the oldest
			// frame, and retries, so the newest frame always gets in.
			while (!resultQ.offer(frame)) {  //  might abandon 'old' frame
				resultQ.poll();
			}
		}
	}
}

/*
 * Queues outgoing device frames and writes them to the connection's output stream from a daemon
 * thread. sendFrame blocks while the bounded queue is full, then wakes the writer, which takes
 * frames through nextFrame and writes each one until done is set. init must run before startup,
 * which starts the thread, and shutdown sets done and wakes a waiting writer. After the loop ends,
 * the writer writes and flushes any frames still queued. On an IOException it clears the queue
 * and, in some cases, reports the error to the connection.
 */
package com.belrivio.live;

import android.util.Log;

import java.io.IOException;
import java.io.OutputStream;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;

class FrameWriter {
	private static final String TAG = "FrameWriter";
	
	volatile boolean done;
	OutputStream os;
	/**
	 * Holds at most ten frames, and fair ordering lets blocked senders enter in the order they
	 * arrived.
	 */
	private final BlockingQueue<DeviceFrame> queue = new ArrayBlockingQueue<DeviceFrame>(10, true);
	private DeviceConnection connection;
	private Thread writerThread;
	
	public FrameWriter(DeviceConnection conn) {
		connection = conn;
		init();
	}
	
	public void init() {
		done = false;
		writerThread = new Thread() {
			@Override
			public void run() { writeFrames(this); }
		};
		writerThread.setDaemon(true);
		os = connection.getOutputStream();
	}
	
	public void sendFrame(final DeviceFrame frm) {
		if (!done) {
			try {
				queue.put(frm);
			} catch (InterruptedException ie) {
				Log.e(TAG, "==========failed queue frame!");
				ie.printStackTrace();
				return;
			}
			
			synchronized (queue) {
				queue.notifyAll();
			}
		} else {
			Log.e(TAG, "=============already done, not send frame");
		}
	}
	
	public void startup() {
		writerThread.start();
	}
	
	public void shutdown() {
		done = true;
		synchronized(queue) {
			queue.notifyAll();
		}
	}
	
	private DeviceFrame nextFrame() {
		DeviceFrame frame = null;
		while (!done) {
			try {
				// The queue is tested under the monitor that sendFrame and shutdown notify, so a
				// wake-up between the test and the wait cannot be lost.
				synchronized (queue) {
					frame = queue.poll();
					if (frame != null) {
						break;
					}
					if (!done) {
						queue.wait();
					}
				}
			} catch (InterruptedException ie) {
			}
		}
		
		return frame;
	}
	
	private void writeFrames(Thread thisThread) {
		try {
			// The identity check makes an older writer thread stop once init has replaced
			// writerThread with a new one.
			while (!done && writerThread == thisThread) {
				DeviceFrame frm = nextFrame();
				if (frm != null) {
					os.write(frm.mBuf, 0, frm.mLen);
					if (queue.isEmpty()) { //flush only once no more frames are pending
						os.flush();
					}
				}
			}
			
			Log.e(TAG, "==========quit writer loop");
			// Frames queued before shutdown are still written in order and flushed, and a failure
			// here is only printed.
			try {
				DeviceFrame frm;
				
				while (!queue.isEmpty()) {
					frm = queue.remove();
					os.write(frm.mBuf, 0, frm.mLen);
				}
				
				os.flush();
			} catch (Exception e1) {
				e1.printStackTrace();
			}
			
			queue.clear();
		}catch (IOException ie) {
			Log.e(TAG, "==========writeFrames exception " + ie.toString());
			ie.printStackTrace();
			// Nothing drains the queue any more; clearing it frees senders blocked in put.
			queue.clear();
			// An error during shutdown is reported only if the socket is already closed.
			if (!done || connection.isSocketClosed()) {
				done = true;
				if (connection.frameReader != null) {
					connection.notifyConnectionError(ie);
				}
			}
		}
	}
}

package com.belrivio.live;

/**
 * Listener notified of received frames.
 * 
 */
public interface FrameListener {

    /**
     * 处理收到的帧
     * 
     *            the DeviceFrame object.
     */
	public void processFrame(DeviceFrame frame);

}

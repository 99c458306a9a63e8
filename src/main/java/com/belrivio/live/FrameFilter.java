/*
 * Decides which received frames a FrameCollector keeps.
 */
package com.belrivio.live;

public interface FrameFilter {
	public boolean accept(DeviceFrame frame);
}

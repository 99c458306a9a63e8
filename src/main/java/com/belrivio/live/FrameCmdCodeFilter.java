/*
 * Frame filter that accepts only frames whose mCmd equals the command code given to the
 * constructor.
 */
package com.belrivio.live;

public class FrameCmdCodeFilter implements FrameFilter {
	private int cmdCode;
	
	public FrameCmdCodeFilter(int cmdCode) {
		this.cmdCode = cmdCode;
	}
	
	@Override
	public boolean accept(DeviceFrame frame) {
		return frame.mCmd == this.cmdCode;
	}

}

/*
 * Holds a device id and a message text as public fields.
 */
package com.belrivio.live;

public class MsgInfoParams {
	public String mDevId;
	public String mMsg;
}

/*
 * Plain holder for an offset, a name and an mValnameKey string, with no behavior.
 */
package com.belrivio.live;

public class ParamBitField {
	public int mOffset;
	public String mName;
	public String mValnameKey;
}

/*
 * Plain holder for a range from mStart to mEnd, with a name and an mValnameKey string.
 */
package com.belrivio.live;

public class ParamPart {
	public String mValnameKey;
	public int mStart;
	public int mEnd;
	public String mName;
}

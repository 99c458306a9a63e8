/*
 * Mutable holder for read response fields: mNum plus arrays mGroup, mIndex, mError, mDLen and
 * mDVal.
 */
package com.belrivio.live;

/**
 * Read Response Parameters info class.
 */
public class ReadRespParams
{
	public int mNum;
	public int mGroup[];
	public int mIndex[];
	public int mError[];
	public int mDLen[];
	public long mDVal[];
}

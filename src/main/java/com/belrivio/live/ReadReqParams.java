/*
 * Mutable holder for read request fields: mNum, arrays mGroup and mIndex, and mSample.
 */
package com.belrivio.live;

/**
 * Read Request Parameters info class.
 */
public class ReadReqParams
{
	public int mNum;
	public int mGroup[];
	public int mIndex[];
	public int mSample;
}

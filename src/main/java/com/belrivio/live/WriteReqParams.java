/*
 * Plain holder for one write request: group, index, data length and a long data value.
 */
package com.belrivio.live;

public class WriteReqParams {
    public int  mGroup;
    public int  mIndex;
    public int  mDLen;
    public long mDVal;
}

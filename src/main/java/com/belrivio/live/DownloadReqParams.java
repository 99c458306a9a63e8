/*
 * Plain data holder: a count plus parallel public arrays, one slot per entry.
 */
package com.belrivio.live;

public class DownloadReqParams {
    public int mNum;
    public int[] mGroup;
    public int[] mIndex;
    public int[] mDLen;
    public long[] mDVal;
}

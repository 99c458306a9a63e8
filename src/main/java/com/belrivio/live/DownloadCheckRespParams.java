/*
 * Response range: start/end group/index, count, and per-entry flag array.
 */
package com.belrivio.live;

public class DownloadCheckRespParams {
    public int mStartGroup;
    public int mStartIndex;
    public int mEndGroup;
    public int mEndIndex;
    public int mNum;
    public int[] mFlag;   
}

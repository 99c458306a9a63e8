/*
 * Requested range: start and end group/index, plus a count.
 */
package com.belrivio.live;

public class DownloadCheckReqParams {
    public int mStartGroup;
    public int mStartIndex;
    public int mEndGroup;
    public int mEndIndex;
    public int mNum;
}

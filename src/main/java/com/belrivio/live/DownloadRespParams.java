/*
 * Plain data holder: a count plus three parallel public int arrays, with no checks.
 */
package com.belrivio.live;

public class DownloadRespParams {
    public int mNum;
    public int[] mGroup;
    public int[] mIndex;
    public int[] mFlag;
}

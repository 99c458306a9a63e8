/*
 * Plain holder for one write response: group, index and a flag value.
 */
package com.belrivio.live;

public class WriteRespParams {
    public int  mGroup;
    public int  mIndex;
    public int  mFlag;
}

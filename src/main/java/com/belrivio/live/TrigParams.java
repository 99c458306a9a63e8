/*
 * Mutable holder for a single integer, mTrig, with no logic.
 */
package com.belrivio.live;

public class TrigParams {

    public int      mTrig;
}

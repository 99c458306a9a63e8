/*
 * Pairs a device parameter with its record-selection flag and its recorded values.
 */
package com.belrivio.live;

import java.util.ArrayList;
import java.util.List;

public class RunrecParam {
	public DeviceParam mParam;
	public boolean mSel;
	public List<Long> mRecVals = new ArrayList<Long>();
	public long mMax;
	public long mMin;
}

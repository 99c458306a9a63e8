/*
 * Describes a parameter group by its index, name, first parameter index and parameter count.
 */
package com.belrivio.live;

public class ParamGroup {
	public int mIndex;
	public String mName;
	public int mStartIndex;
	public int mParamNum;
}

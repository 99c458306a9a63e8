/*
 * Mutable record of one I/O point's state, with public fields read and written directly.
 */
package com.belrivio.live;

/*
 * 一个输入/输出点的状态：端子名、功能名、有效、常开
 */
public class IoState {
	public String mName;
	public String mFuncName;
	public boolean mOn;
	public boolean mOpen;
}

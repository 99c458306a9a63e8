package com.belrivio.live;

/**
 * Plain holder; mDVal and mDLen start null until whoever fills the response assigns them.
 */
public class CReadRespParams {

/**@info 0-4 分组编号*/

	public int mGroup;

/**@info 0-n 本条报文第一个数值的编号*/

	public int mIndex;

/**@info 本条报文数值个数, 可等于 0，取决于处理器的输出能力 */

	public int mNum;

	public long mDVal[];

	public int mDLen[];

}

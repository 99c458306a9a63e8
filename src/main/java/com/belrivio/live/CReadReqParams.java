package com.belrivio.live;

/**
 * Plain holder with no range checks; callers keep mGroup and mNum within the noted ranges.
 */
public class CReadReqParams {
	
	
/**@info 命令序号 */

	public int mSample;

/**@info <0-4> 分组编号 */

	public int mGroup;

/**@info 要读取的第一个值的逻辑编号 */

	public int mIndex;

/**@info <0-10> 每次读取个数 */

	public int mNum;

/**@info 是否读取总个数 */

	public int mTotal;
}

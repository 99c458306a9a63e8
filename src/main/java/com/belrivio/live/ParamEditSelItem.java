/*
 * Holds one selectable row with its item type, selection flag and group id. Ids 0 and 1 are the
 * GROUPID_CUSTDEFINE constants, and other groups start at GROUPID_START, 2.
 */
package com.belrivio.live;

public class ParamEditSelItem {
	public DeviceParam mParam;
	public boolean mGroup;
	public static int IT_PARAMGROUP = 0x00;
	public static int IT_PARAM = 0x01;
	public static int IT_CUSTDEF = 0x02;

	public int mItemType;
	public boolean mSel;
	public int mGroupId;
	public static int GROUPID_CUSTDEFINE_1 = 0;
	public static int GROUPID_CUSTDEFINE_2 = 1;
	public static int GROUPID_START = 2;
}

/*
 * Plain record for one selectable entry within a DeviceParam. It holds an optional bit field, a
 * selection flag, a digit flag, its position and a link to a parent entry.
 */
package com.belrivio.live;

public class ViewSelParam {
    public ParamBitField    mBit;
    public boolean          mSel;
    public boolean          mIsDigit;
    public DeviceParam      mParam;
    public ViewSelParam     mParent;
    public int              mPos;//字节下标位置
}

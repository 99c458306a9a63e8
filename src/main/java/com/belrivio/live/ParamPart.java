package com.belrivio.live;

public class ParamPart {
	public String mValkeyName;
	public int mStart;
	public int mEnd;
	public String mName;
}

/*
 * Holds one frame format: two header characters, a minimum frame length and a version. The shared
 * instance starts with the 'S','W' header at version 0; the four presets overwrite all four
 * fields, pairing the 'C','<' or 'S','W' header with version 0 or 1.
 */
package com.belrivio.live;

public class ComProtocol {
	private int HEADER_1;
	private int HEADER_2;
	private int MIN_FRAME_LEN;
	private int VER;
	
	/**
	 * Created once at class load, so every caller shares whichever preset or setter was applied
	 * last.
	 */
	private static ComProtocol mCurProtocol=new ComProtocol();
	
	public static ComProtocol getCurrentProtocol(){
		return mCurProtocol;
	}
	
	public int getVer(){
		return VER;
	}
	
	public int getHeader1(){
		return HEADER_1;
	}
	
	public int getHeader2(){
		return HEADER_2;
	}
	
	public int getMinFrameLen(){
		return MIN_FRAME_LEN;
	}
	
	public void setHeader1(int Header1){
		HEADER_1=Header1;
	}
	
	public void setHeader2(int Header2){
		HEADER_2=Header2;
	}
	
	public void setMinFrameLen(int len){
		MIN_FRAME_LEN=len;
	}
	
	public void setVer(int ver){
		VER=ver;
	}
	
	public ComProtocol(){
		StandardProtocol();
	}
	
	public void MeiLunProtocol(){
		HEADER_1 = 'C';
		HEADER_2 = '<';
		MIN_FRAME_LEN = 12;
		VER = 0;
	}
	
	public void StandardProtocol(){
		HEADER_1 = 'S';
		HEADER_2 = 'W';
		MIN_FRAME_LEN = 12;
		VER = 0;
	}
	
	public void EscalatorStandardProtocol(){
		HEADER_1 = 'S';
		HEADER_2 = 'W';
		MIN_FRAME_LEN = 12;
		VER = 1;
	}
	
	public void EscalatorMeiLunProtocol(){
		HEADER_1 = 'C';
		HEADER_2 = '<';
		MIN_FRAME_LEN = 12;
		VER = 1;
	}
}

/*
 * Holds one device parameter's definition and values, and converts between the strings users see
 * and the raw long values it stores, checking them against limits. Parsing happens in getLongVal,
 * isValidate and validAndSetForWhich: text is read as an integer (decimal or 0x hex) when the
 * scale is 1, and otherwise as a float that is multiplied by the scale, rounded and then reduced
 * by the offset. Two-character layer strings instead pack their characters into bytes.
 * getValString and the default and limit getters reverse this, adding the offset back, dividing by
 * the scale and formatting through getFormat. The modified and in-file states are bits in mFlags,
 * next to the definition flags, and reference limits read values that setUpLimitRefVal and
 * setDownLimitRefVal must keep current.
 */
package com.belrivio.live;

import android.util.Log;

import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class DeviceParam {
	
	/**
	 * mType chooses the handling: LAYSTR packs characters, DECPARTS and HEXPARTS check limits part
	 * by part, and the other types get a plain numeric comparison.
	 */
	public static final int PARAM_TYPE_INT = 0;
	public static final int PARAM_TYPE_ENUM = 1;
	public static final int PARAM_TYPE_BITFIELDS = 2;	
	public static final int PARAM_TYPE_DECPARTS = 3;
	public static final int PARAM_TYPE_HEXPARTS = 4;
	public static final int PARAM_TYPE_LAYSTR = 5;
	
	/**
	 * Bits of mFlags; this class sets and clears MODIFIED, INFILE1 and INFILE2 itself, and the
	 * remaining bits are only tested.
	 */
	public static final int PARAM_FLAG_NODOWNLOAD = 0x0001;		
	public static final int PARAM_FLAG_NODEFAULT = 0x0002;		
	public static final int PARAM_FLAG_NOMODINRUN = 0x0004;
	public static final int PARAM_FLAG_READONLY = 0x0008;	
	public static final int PARAM_FLAG_HEX = 0x0010;
	public static final int PARAM_FLAG_SCALED = 0x0020;
	public static final int PARAM_FLAG_MENUMT = 0x0040;
	public static final int PARAM_FLAG_MENUDB = 0x0080;
	public static final int PARAM_FLAG_RESERVED = 0x0100;
	public static final int PARAM_FLAG_CMDCTL = 0x0200;
	public static final int PARAM_FLAG_AUTOREFRESH = 0x0400;
	public static final int PARAM_FLAG_MEM = 0x0800;
	public static final int PARAM_FLAG_MON = 0x1000;
	public static final int PARAM_FLAG_DIGIT = 0x2000;
	public static final int PARAM_FLAG_HIDE = 0x4000;
	public static final int PARAM_FLAG_RUNSTATE = 0x8000;
	public static final int PARAM_FLAG_LOADED = 0x20000;
	public static final int PARAM_FLAG_MODIFIED = 0x40000;
	public static final int PARAM_FLAG_RELOAD = 0x80000;
	public static final int PARAM_FLAG_INFILE1 = 0x100000;
	public static final int PARAM_FLAG_INFILE2 = 0x200000;	
	public static final int PARAM_FLAG_INCUSTDEF1 = 0x400000;
	public static final int PARAM_FLAG_INCUSTDEF2 = 0x800000;		
	
	/**
	 * Bits of mLimitFlag. When a reference funcode is set, a REF bit uses the referenced value
	 * alone, a MAXREFVAL bit takes the larger of the reference and fixed values, and any other bit
	 * takes the smaller.
	 */
	public static final int PARAM_LMTFLAG_DOWN_VAL = 0x0001;
	public static final int PARAM_LMTFLAG_UP_VAL = 0x0002;
	public static final int PARAM_LMTFLAG_DOWN_REF = 0x0004;
	public static final int PARAM_LMTFLAG_UP_REF = 0x0008;
	public static final int PARAM_LMTFLAG_DOWN_MINREFVAL = 0x0010;
	public static final int PARAM_LMTFLAG_UP_MINREFVAL = 0x0020;
	public static final int PARAM_LMTFLAG_DOWN_MAXREFVAL = 0x0040;
	public static final int PARAM_LMTFLAG_UP_MAXREFVAL = 0x0080;	
	public static final int PARAM_LMTFLAG_PLUS = 0x0100;	
	
	/**
	 * getFormat picks one of these from mScale and the hex flag.
	 */
	public static final String formatH = "0x%x";
	public static final String formatI = "%d";
	
	public static final String formatDot1 = "%.1f";
	public static final String formatDot2 = "%.2f";
	public static final String formatDot3 = "%.3f";
	public static final String formatDot4 = "%.4f";	
	
	/**
	 * Matches any character other than '+', '-', a digit or an uppercase letter, so a find()
	 * rejects the layer string.
	 */
	private static final Pattern mInvalidLayerPattern = Pattern.compile("[^\\+\\-0-9A-Z]");
	
	int mType;
	
	int mIndex;
	int mGlobalIndex;
	int mGroup;
	
	String mFuncode;		
	String mName;
	/**
	 * Default and fixed limits are raw values, displayed as (raw + mOffset) / mScale.
	 */
	long mDefault;
	long mUpLimitVal;
	long mDownLimitVal;    
    int mFlags;
    int mError;
    /**
     * Raw values for the two files; they are meaningful only while the matching INFILE flag is
     * set.
     */
    long mValFile1;
    long mValFile2;
    /**
     * Written by setCurVal and shown by getCurVal; mValLoad is only read in this class.
     */
    long mValSet;   
    long mValLoad;
    
    /**
     * A scale of 1 means integer text; 10, 100 and 1000 give 1 to 3 decimals, and any other scale
     * above 1 gives 4; getFormat rewrites 0 to 1.
     */
    int mScale;
    /**
     * Subtracted after scaling, so raw = text * mScale - mOffset.
     */
    long mOffset;
    
    int mLimitFlag;
    long mLimitPlusVal;
    
    /**
     * A non-null funcode turns on the reference-based bound, and the matching Val field holds the
     * referenced parameter's raw value.
     */
    String mUpLimitRefFuncode;
    long mUpLimitRefVal;
    String mDownLimitRefFuncode;
    long mDownLimitRefVal;
    
    String mUnit;
    String mUnitKey;		
   	
    Map<String, String> mValNames;
    String mValnameKey;
	    
	List<ParamBitField>mBits;
	/**
	 * Digit ranges for DECPARTS and bit ranges for HEXPARTS, each checked against the limit on its
	 * own.
	 */
	List<ParamPart> mParts;
   	
	int mValLen;		
	
	String mResetByFuncode;
	
	public boolean isDigit() {
		return (mFlags & PARAM_FLAG_DIGIT) != 0;
	}
	
	public boolean isMon() {
		return (mFlags & PARAM_FLAG_MON) != 0;
	}	
	
    public boolean isReserved() {        
		return (mFlags & PARAM_FLAG_RESERVED) != 0;
    }
    
    /**
     * setCurVal calls this only when the value actually changes; clearModified resets the bit.
     */
    public void setModified() {
    	Log.e("DeviceParam", "===============set Modified, param " + mFuncode);
    	mFlags |= PARAM_FLAG_MODIFIED;
    }
    
    public boolean isScaled() {
    	return (mFlags & PARAM_FLAG_SCALED) != 0;
    }
    
    public boolean isHex() {
    	return (mFlags & PARAM_FLAG_HEX) != 0;
    }
	
	public boolean isDownloadable() {
		return (mFlags & PARAM_FLAG_NODOWNLOAD) == 0;
	}
	
	public boolean isReadOnly() {
		return (mFlags & PARAM_FLAG_READONLY) != 0;
	}
	
	public boolean isLoaded() {		
		return (mFlags & PARAM_FLAG_LOADED) != 0;
	}
	
	public boolean isModified() {
		return (mFlags & PARAM_FLAG_MODIFIED) != 0;
	}	
	
	public boolean isCmdCtrl() {		
		return (mFlags &  PARAM_FLAG_CMDCTL) != 0;
	}	
	
    public boolean hasDefault() {
        return (mFlags & PARAM_FLAG_NODEFAULT) == 0;
    }
    
    /**
     * PARAM_LMTFLAG_PLUS is not counted, so it alone does not create an upper limit.
     */
    public boolean hasUpLimit() {
        return (mLimitFlag & (PARAM_LMTFLAG_UP_VAL | PARAM_LMTFLAG_UP_REF
                | PARAM_LMTFLAG_UP_MINREFVAL | PARAM_LMTFLAG_UP_MAXREFVAL)) != 0;
    }
    
    public boolean hasDownLimit() {
        return (mLimitFlag & (PARAM_LMTFLAG_DOWN_VAL | PARAM_LMTFLAG_DOWN_REF
                | PARAM_LMTFLAG_DOWN_MINREFVAL | PARAM_LMTFLAG_DOWN_MAXREFVAL)) != 0;
    }
    
    public String getUpLimitRef() {
        return mUpLimitRefFuncode;
    }
    
    public String getDownLimitRef() {
        return mDownLimitRefFuncode;
    }
    
    public void setUpLimitRefVal(long val) {
    	mUpLimitRefVal = val;
    }
    
    public void setDownLimitRefVal(long val) {
    	mDownLimitRefVal = val;
    }
	
	/**
	 * Only an exact 1 counts, and since getFormat rewrites a 0 scale to 1, this result can change
	 * after getFormat runs.
	 */
	public boolean isValInteger() {
		return mScale == 1;
	}
	
	public void clearModified() {
		mFlags &= ~PARAM_FLAG_MODIFIED;
	}
	
	/**
	 * Has a side effect: a 0 mScale is stored back as 1. Examples: scale 100 gives "%.2f", scale 1
	 * with the HEX flag gives "0x%x", and scale 5 gives "%.4f".
	 */
	private final String getFormat() {
		
		if (mScale == 0) {
			mScale = 1;						
		}
			
		return (mScale == 1) ? ((isHex() ? formatH : formatI))
						: ((mScale == 10) ? formatDot1
								: ((mScale == 100) ? formatDot2
										: ((mScale == 1000) ? formatDot3 : formatDot4)));					
	}	
	
	public boolean validAndSet(String strval) {
		return validAndSetForWhich(strval,0);	
	}
	
	public boolean validAndSetFile1(String strval) {
		return validAndSetForWhich(strval,1);	
	}
	
	public boolean validAndSetFile2(String strval) {
		return validAndSetForWhich(strval,2);	
	}
	
	/**
	 * Parses without a limit check and returns 0 for any rejected input, which cannot be told
	 * apart from a real 0. For example, with scale 10 and offset -100, "12.3" gives 123 - (-100) =
	 * 223.
	 */
	public long getLongVal(String strval) {
	
		long lVal = 0;
		
		if (mType == PARAM_TYPE_LAYSTR) {
			// Only two bytes are packed, because getLaystr can unpack no more than two.
			if (strval.length() > 2) {		    		    	    	
				Log.e("DeviceParam", "Invalid layer string length: " + strval + " length = " + strval.length());
			} else {
				Matcher m = mInvalidLayerPattern.matcher(strval);
				if (!m.find()) {
					{
						for (int i=0;i < strval.length();i++) {              
							char c = strval.charAt(i); 
							// Each character is shifted in as one byte, so "A1" becomes 65 * 256 +
							// 49 = 16689; the pattern keeps the characters ASCII, so they fit.
							lVal <<= 8;
							lVal += c;
						}
					}									
				} else {
					Log.e("DeviceParam", "Invalid layer string char " + strval);	    			
				}
			}     				    		
		} else {
	    	if (isValInteger()) {
	    		try {
	    			if (strval.startsWith("0x") || strval.startsWith("0X")) {
	    				lVal = Long.parseLong(strval.substring(2), 16); 
	    			} else {
	    				lVal = Long.parseLong(strval, 10);
	    			}	    			
	    		} catch(NumberFormatException nfe) {
	    			Log.e("DeviceParam", "val for " +  mFuncode +strval + " is not  A long number ");
	    			// A parse failure returns before the offset step, so the result is 0 and not
	    			// -mOffset.
	    			return lVal;	    			
	    		}
	    		
	    	} else {
	    		float fval = 0.0f;
	    		try {		    			    		
	    			fval = Float.parseFloat(strval);
	    		} catch(NumberFormatException nfe) {
	    			Log.e("DeviceParam", "val for " + mFuncode + strval + " is not  A float number ");
	    			return lVal;
	    		}
	    		// Adds 0.5 and rounds down, so float error is absorbed: "12.3" at scale 10 gives
	    		// about 123.0 + 0.5, which becomes 123, and "-12.3" gives -123.
	    		lVal = (long) Math.floor(fval * mScale + 0.5);		    			    			
	    	}	 		    		
	    	
	    	// The offset is applied in raw units, after scaling.
	    	lVal = lVal - mOffset;
		}    		
		return lVal;
	}
	
	/**
	 * Works out the effective upper bound, then the lower one, from mLimitFlag and the reference
	 * values, and compares lVal in raw units. The lower limit is checked only when the upper check
	 * passes, and a failure inside a parts loop returns false at once.
	 */
	private boolean isInLimit(long lVal) {
    	long upLimit;    
    	boolean isInLimit = true;

    	if (hasUpLimit()) {
			if (mUpLimitRefFuncode != null) {
				if ((mLimitFlag & PARAM_LMTFLAG_UP_REF) != 0) {
					upLimit = mUpLimitRefVal;
				} else if ((mLimitFlag & PARAM_LMTFLAG_UP_MAXREFVAL) != 0) {
					upLimit = (mUpLimitRefVal > mUpLimitVal) ? mUpLimitRefVal
							: mUpLimitVal;
				} else {
					upLimit = (mUpLimitRefVal > mUpLimitVal) ? mUpLimitVal
							: mUpLimitRefVal;
				}
			} else {
				upLimit = mUpLimitVal;
			}
			
			// With a reference, the whole value is first checked against the combined bound, and
			// then the parts are compared against the fixed mUpLimitVal only.
			if (mType == PARAM_TYPE_DECPARTS) {
				Log.e("DeviceParam", "==========check limitation for Decimal parts");
				if (mUpLimitRefFuncode != null) {
					if (lVal > upLimit) {
						return false;
					}
				}
				upLimit = mUpLimitVal;				
				if (mParts.size() > 0) {			
					for (ParamPart part : mParts) {					
						long ls = 1, hs = 1;
						int start, end;
						start = part.mStart;
						end = part.mEnd;
						// hs = 10^start and ls = 10^(end+1), so s1 keeps digits start..end in
						// place: 4521 with part 1-2 gives 521 - 1 = 520. A limit of 4299 gives
						// 290, so the value fails.
						for (int i=0; i<start;i++) hs *= 10;
						for (int i=0;i<=end;i++) ls *= 10;					
						
						long s1,s2;
						s1 = lVal % ls - lVal % hs;
						s2 = upLimit % ls - upLimit % hs;
					
						if  (s1 > s2) {
							Log.e("DeviceParam", "decimal part " + start + "-" + end + " is bigger then uplimit");
							Log.e("DeviceParam", String.format("check: %d(%d)  limit: %d(%d)", lVal, s1, upLimit, s2));
							return false;
						} 
					}
				} else {
					Log.e("DeviceParam", "===========no parts defined for decimal parts pamameters");
					if (lVal > upLimit) {
						Log.e("DeviceParam", "val " + lVal + " is bigger then uplimit " + upLimit);
						isInLimit = false;
					}	
				}
				
			} else if (mType == PARAM_TYPE_HEXPARTS) {
				Log.e("DeviceParam", "==============check limitation for hex parts");
				// Unlike DECPARTS, the parts are compared against the reference-derived upLimit,
				// and no whole-value comparison is made when parts exist.
				if (mParts.size() > 0) {			
					for (ParamPart part : mParts) {	
						long mask = 0;
						long s1,s2;				
						int start, end;
						start = part.mStart;
						end = part.mEnd;
						// Mask of bits start..end, so part 4-7 gives 0xF0; 0x3A5 masks to 0xA0,
						// which is above 0x290's 0x90, so the value fails.
						for (int i=start;i<=end;i++) {
							mask |= (1L << i);						
						}					
						s1 = lVal & mask;
						s2 = upLimit & mask;
						if (s1 > s2) {
							Log.e("DeviceParam", "hex part " + start + "-" + end + " is bigger then uplimit");
							Log.e("DeviceParam", String.format("check: 0x%x(0x%x)  limit: 0x%x(0x%x)", lVal,s1,upLimit,s2));							
							return false; 
						}
					}
				} else {
					Log.e("DeviceParam", "===========no parts defined for hex parts pamameters");
					if (lVal > upLimit) {
						Log.e("DeviceParam", "val " + lVal + " is bigger then uplimit " + upLimit);
						isInLimit = false;
					}
				}
				
			} else {
				if (lVal > upLimit) {
					Log.e("DeviceParam", "val " + lVal + " is bigger then uplimit " + upLimit);
					isInLimit = false;
				}
			}
		} 
		
		// Skipped when the upper check already failed, so the result stays false.
		if (isInLimit) {
			if (hasDownLimit()) {
				long downLimit;
				if (mDownLimitRefFuncode != null) {
					if ((mLimitFlag & PARAM_LMTFLAG_DOWN_REF) != 0) {
						downLimit = mDownLimitRefVal;
					} else if ((mLimitFlag & PARAM_LMTFLAG_DOWN_MAXREFVAL) != 0) {
						downLimit = (mDownLimitRefVal > mDownLimitVal) ? mDownLimitRefVal
								: mDownLimitVal;
					} else {
						downLimit = (mDownLimitRefVal > mDownLimitVal) ? mDownLimitVal
								: mDownLimitRefVal;
					}
				} else {
					downLimit = mDownLimitVal;
				}
				
				if (mType == PARAM_TYPE_DECPARTS) {
					Log.e("DeviceParam", "==========check limitation for Decimal parts");
					// Mirrors the upper DECPARTS path: a whole-value check against the combined
					// bound when a reference exists, then a per-part check against mDownLimitVal.
					if (mDownLimitRefFuncode != null) {
						if (lVal < downLimit) {
							return false;
						}
					}
					downLimit = mDownLimitVal;
					if (mParts.size() > 0) {			
						for (ParamPart part : mParts) {					
							long ls = 1, hs = 1;
							int start, end;
							start = part.mStart;
							end = part.mEnd;
							// Same digit extraction as the upper check, and a part fails when its
							// digits are below the limit's.
							for (int i=0; i<start;i++) hs *= 10;
							for (int i=0;i<=end;i++) ls *= 10;					
							
							long s1,s2;
							s1 = lVal % ls - lVal % hs;
							s2 = downLimit % ls - downLimit % hs;
							
							if  (s1 < s2) {
								Log.e("DeviceParam", "decimal part " + start + "-" + end + " is less then downlimit");
								Log.e("DeviceParam", String.format("check: %d(%d)  limit: %d(%d)", lVal, s1, downLimit, s2));
								return false; 
							}
						}
					} else {
						Log.e("DeviceParam", "===========no parts defined for decimal parts pamameters");
						if (lVal < downLimit) {
							Log.e("DeviceParam", "val " + lVal + " is less then downlimit " + downLimit);
							isInLimit = false;
						}	
					}
				} else if (mType == PARAM_TYPE_HEXPARTS) {
					Log.e("DeviceParam", "==============check limitation for hex parts");
					// Per-bit-range lower check, using the reference-derived downLimit as the
					// upper hex check does.
					if (mParts.size() > 0) {			
						for (ParamPart part : mParts) {	
							long mask = 0;
							long s1,s2;				
							int start, end;
							start = part.mStart;
							end = part.mEnd;
							for (int i=start;i<=end;i++) {
								mask |= (1L << i);						
							}					
							s1 = lVal & mask;
							s2 = downLimit & mask;
							if (s1 < s2) {
								Log.e("DeviceParam", "hex part " + start + "-" + end + " is less then downlimit");
								Log.e("DeviceParam", String.format("check: 0x%x(0x%x)  limit: 0x%x(0x%x)", lVal,s1,downLimit,s2));							
								return false; 
							}
						}
					} else {
						Log.e("DeviceParam", "===========no parts defined for hex parts pamameters");
						if (lVal < downLimit) {
							Log.e("DeviceParam", "val " + lVal + " is less then downlimit " + downLimit);
							isInLimit = false;
						}
					}					
				} else {
					if (lVal < downLimit) {
						Log.e("DeviceParam", "val " + lVal + " is less then downlimit " + downLimit);
						isInLimit = false;
					}					
				}
			}
		} 
		return isInLimit;
	}
	
	/**
	 * Parses exactly as validAndSetForWhich does but stores nothing; layer strings pass on format
	 * alone, with no limit check.
	 */
	public boolean isValidate(String strval) {
		boolean validate = false;
		if (mType == PARAM_TYPE_LAYSTR) {
			if (strval.length() > 2) {		    		    	    	
				Log.e("DeviceParam", "Invalid layer string length: " + strval);
			} else {
				Matcher m = mInvalidLayerPattern.matcher(strval);
				if (!m.find()) {
					validate =  true;	    			                
				} else {
					Log.e("DeviceParam", "Invalid layer string char " + strval);	    			
				}
			}     				    		
		} else {
			long lVal = 0;
			if (isValInteger()) {
				try {
					if (strval.startsWith("0x") || strval.startsWith("0X")) {
						lVal = Long.parseLong(strval.substring(2), 16); 
					} else {
						lVal = Long.parseLong(strval, 10);
					}
					
				} catch(NumberFormatException nfe) {
					Log.e("DeviceParam", "val for " +  mFuncode + strval + " is not  A long number ");
					return false;
					
				}
			} else {
				float fval = 0.0f;
				try {		    			    		
					fval = Float.parseFloat(strval);
				} catch(NumberFormatException nfe) {
					Log.e("DeviceParam", "val for " + mFuncode + strval + " is not  A float number ");
					return false;
				}
				lVal = (long) Math.floor(fval * mScale + 0.5);		    			    			
			}	
			
			lVal = lVal - mOffset;
			if (isInLimit(lVal)) validate = true;
		}		
		return validate;
	}
	
	/**
	 * A which of 0 sets the current value and requires the limit check; 1 sets file 1, and any
	 * other value sets file 2. Layer strings are never limit-checked, and the result tells whether
	 * anything was stored.
	 */
	public boolean validAndSetForWhich(String strval, int which) {
		boolean saved = false;
	
		if (mType == PARAM_TYPE_LAYSTR) {
			if (strval.length() > 2) {		    		    	    	
				Log.e("DeviceParam", "Invalid layer string length: " + strval);
			} else {
				Matcher m = mInvalidLayerPattern.matcher(strval);
				if (!m.find()) {				
					long lVal = 0;
					for (int i=0;i < strval.length();i++) {              
						char c = strval.charAt(i); 
						lVal <<= 8;
						lVal += c;
					}				
					
					Log.e("DeviceParam", "================set layer to " + lVal + "  string is " + strval);
					
					if (which == 0) {
						// Through setCurVal, so MODIFIED is set only if the packed value differs.
						setCurVal(lVal);
					} else if (which == 1) {
						setFile1Val(lVal);
					} else {
						setFile2Val(lVal);
					}
			    	saved = true;				    			               
				} else {
					Log.e("DeviceParam", "Invalid layer string char " + strval);	    			
				}
			}     				    		
		} else {
			long lVal = 0;
			if (isValInteger()) {
				try {
					if (strval.startsWith("0x") || strval.startsWith("0X")) {
						lVal = Long.parseLong(strval.substring(2), 16); 
					} else {
						lVal = Long.parseLong(strval, 10);
					}
					
				} catch(NumberFormatException nfe) {
					Log.e("DeviceParam", "val for " +  mFuncode + strval + " is not  A long number ");
					return saved;
					
				}
			} else {
				float fval = 0.0f;
				try {		    			    		
					fval = Float.parseFloat(strval);
				} catch(NumberFormatException nfe) {
					Log.e("DeviceParam", "val for " + mFuncode + strval + " is not  A float number ");
					return saved;
				}
				lVal = (long) Math.floor(fval * mScale + 0.5);		    			    			
			}	
			
			lVal = lVal - mOffset;
			if (isInLimit(lVal) || which != 0) {  // file values are stored without the limit check
				if (which == 0) {
					setCurVal(lVal);
				} else if (which == 1) {
					setFile1Val(lVal);
				} else {
					setFile2Val(lVal);
				}
				saved = true;
			}
		}
		return saved;
	}
	
	/**
	 * Storing a file value also marks it present; clearInFile1 and clearInFile2 undo both the flag
	 * and the value.
	 */
	public void setFile1Val(long lval) {
		mValFile1 = lval;
		mFlags |= PARAM_FLAG_INFILE1;
	}
	
	public void setFile2Val(long lval) {
		mValFile2 = lval;
		mFlags |= PARAM_FLAG_INFILE2;
	}
	
	public void clearInFile1() {
		mFlags &= ~PARAM_FLAG_INFILE1;
		mValFile1 = 0;
	}
	
	public void clearInFile2() {
		mFlags &= ~PARAM_FLAG_INFILE2;
		mValFile2 = 0;		
	}
	
	public boolean isInFile1() {					
		return (mFlags & PARAM_FLAG_INFILE1) != 0;
	}
	
	public boolean isInFile2() {					
		return (mFlags & PARAM_FLAG_INFILE2) != 0;
	}
	
	/**
	 * Setting an equal value leaves the MODIFIED bit as it was.
	 */
	public void setCurVal(long lval) {
		if (mValSet != lval) {
			mValSet = lval;        		
			setModified();
		}
	}
	
	/**
	 * For example, raw 223 with offset -100 and scale 10 gives 12.3; at scale 1 or below there is
	 * no division.
	 */
	public double getValDouble(long lval) {
		double dval;
		if (mScale > 1) {
			dval = (lval + mOffset) * 1.0 / mScale;
		} else {
			dval = (lval + mOffset);
		}
		return dval;
	}
	
	/**
	 * Inverse of the byte packing: 16689 gives "A1". The high byte is appended only when val >> 8
	 * is positive, so a one-character value comes back as one character.
	 */
	private String getLaystr(long val) {
		char c;
		StringBuffer sb = new StringBuffer();
		if ((val >> 8) > 0) {
			c = (char) ((val >> 8) & 0xff);
			sb.append(c);
		}
		
		c = (char) (val & 0xff);
		sb.append(c);
		
		return sb.toString();
	}
	
	/**
	 * Layer values are unpacked as they are, without adding the offset; other values are shifted
	 * by the offset and scaled for display.
	 */
	public String getValString(long lval) {
		String strformat,val;
		if (mType == PARAM_TYPE_LAYSTR) {
			val = getLaystr(lval);
		} else {
			// Called before the scale test, so a 0 scale has already become 1 here.
			strformat = getFormat();
			
			if (mScale > 1) { //float
				// For example, raw 223, offset -100 and scale 10 give 12.3, which "%.1f" shows as
				// "12.3".
				float fval = ((lval + mOffset) * 1.0f / mScale);
				val = String.format(strformat, fval);
			} else {
				val = String.format(strformat, (lval + mOffset));
			}
		}
		return val;
	}
	
	public String getFile1Val() {
		return getValString(mValFile1);
	}
	
	public String getFile2Val() {
		return getValString(mValFile2);
	}
	
	public String getCurVal() {
		return getValString(mValSet);        	
	}
	
	public String getLoadVal() {
		return getValString(mValLoad);
	}
	
	/**
	 * Divides for any scale above 0, including 1, where the result matches getValDouble.
	 */
	public double getLoadValDouble() {
		double ret;
		if (mScale > 0) {
			ret = (mValLoad + mOffset) / (mScale * 1.0);
		} else {
			ret = (mValLoad + mOffset) * 1.0;
		}
		return ret;
	}
	
	/**
	 * Returns null when NODEFAULT is set; unlike getValString, layer defaults get the offset added
	 * before unpacking.
	 */
	public String getDefaultVal() {    	
		
		String strformat;
		String defaultval;
		
		strformat = getFormat();    	
		
		if (!hasDefault()) {
			defaultval = null;
		} else if (mScale > 1) { //float 
			float fval = (mDefault + mOffset) * 1.0f / mScale;
			defaultval =  String.format(strformat, fval);
		} else {
			long lval = mDefault + mOffset;
			if (mType == PARAM_TYPE_LAYSTR) {
				defaultval = getLaystr(lval);
			} else {
				defaultval = String.format(strformat, lval);
			}			
		}
		return defaultval;
	}    
    
	/**
	 * Uses the same bound selection as isInLimit and returns null when there is no upper limit.
	 * For DECPARTS the parts are checked against mUpLimitVal, but this shows the combined bound.
	 */
	public String getUpLimit() {
		
		long lval;
		String strformat;
		String uplimit;
		
		strformat = getFormat();
		
		if (!hasUpLimit()) {
			uplimit = null;                   
		} else {                 	
			if (mUpLimitRefFuncode != null) {
				if ((mLimitFlag & PARAM_LMTFLAG_UP_REF) != 0) {
					lval = mUpLimitRefVal;
				} else if ((mLimitFlag & PARAM_LMTFLAG_UP_MAXREFVAL) != 0) {
					lval = (mUpLimitRefVal > mUpLimitVal) ? mUpLimitRefVal : mUpLimitVal;    
				} else {
					lval = (mUpLimitRefVal > mUpLimitVal) ? mUpLimitVal : mUpLimitRefVal;
				}
			} else {
				lval = mUpLimitVal;
			}
			
			if (mType == PARAM_TYPE_LAYSTR) {
				uplimit = getLaystr(lval);
			} else {
				if (mScale > 1) { // float
					float fval = (lval + mOffset) * 1.0f / mScale;
					uplimit = String.format(strformat, fval);
				} else {
					lval += mOffset;
					uplimit = String.format(strformat, lval);
				}                    	
			}
		}   
		return uplimit;                
	}
    
	/**
	 * Mirrors getUpLimit for the lower bound, returning null when there is none.
	 */
	public String getDownLimit() {
		
		String strformat;
		String downlimit;
		long lval;    	
		
		strformat = getFormat();
		
		if(!hasDownLimit()) {
			downlimit = null;                
		} else {
			if (mDownLimitRefFuncode != null) {
				if ((mLimitFlag & PARAM_LMTFLAG_DOWN_REF) != 0) {
					lval = mDownLimitRefVal;
				} else if ((mLimitFlag & PARAM_LMTFLAG_DOWN_MAXREFVAL) != 0) {
					lval = (mDownLimitRefVal > mDownLimitVal) ? mDownLimitRefVal
							: mDownLimitVal;
				} else {
					lval = (mDownLimitRefVal > mDownLimitVal) ? mDownLimitVal
							: mDownLimitRefVal;
				}
			} else {
				lval = mDownLimitVal;
			}    			
			
			if (mType == PARAM_TYPE_LAYSTR) {
				downlimit = getLaystr(lval);
			} else {
				if (mScale > 1) {
					float fval = (lval + mOffset) * 1.0f / mScale;
					downlimit = String.format(strformat, fval);
				} else {
					lval += mOffset;
					downlimit = String.format(strformat, lval);
				}
			}
		}    	    	
		return downlimit;                
	}
    
	/**
	 * Returns the field itself, so callers share this list.
	 */
	public List<ParamBitField> getBitFields() {
		return mBits;
	}
	
	public Map<String, String> getValNames() {
		return mValNames;
	}
	
	public List<ParamPart> getParts() {
		return mParts;
	}
}

/*
 * Shows one fault record in two WebViews: a help page picked from bundled assets by fault code,
 * and a detail page filled in through JavaScript calls. onCreate copies the intent extras into
 * mFi, sets up both views and starts their page loads. When each page finishes loading, its
 * WebViewClient pushes values into it: setFaultHelp for the help page and loadFaultDetail for the
 * detail page. The device type chooses the asset folder, the bit ranges and which table builder
 * runs. Values reach the pages in three forms: text quoted through escapeJs, 0/1 strings from
 * toBinaryString, and HTML tables from the get*Desc builders.
 */
package com.belrivio.live;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.selvatia.idmstoolkit.R;

import java.io.InputStream;
import java.util.Map;

public class FaultDetailViewActivity extends FragmentActivity {
	
	/**
	 * Help WebView. loadFaultHelp chooses its page; once the page has loaded, setFaultHelp sends
	 * it the subcode and, for escalators, the fault name.
	 */
	private WebView wvFaultHelp;
	/**
	 * Detail WebView. Depending on the havedetail extra, it shows errstatus.html filled by
	 * loadFaultDetail, or errnodetail.html with no values pushed.
	 */
	private WebView wvFaultDetail;
	/**
	 * Application singleton. Used here to register the activity and to reach the device
	 * description, whose parameter and enum tables supply bit names and fault names.
	 */
	IdmsApp mApp = IdmsApp.getInstance();
	
	/**
	 * Looked up in onCreate just before loadFaultHelp writes the code into it.
	 */
	private TextView tvFaultCode;
	private TextView tvFaultSubcode;

	/**
	 * Created empty and filled from intent extras in onCreate. Every loader reads it, and nothing
	 * in this class changes it after onCreate.
	 */
	FaultItem mFi = new FaultItem();
	
	/**
	 * Opens the asset and checks for available bytes. An asset that opens but reports zero
	 * available bytes counts as missing, and any exception, such as the file not existing, also
	 * yields false.
	 */
	private boolean isAssetExist(String fname) {
        try {  
        	InputStream in = getResources().getAssets().open(fname);
        	boolean exist = in.available() > 0;
        	in.close();
        	return exist;
	    } catch (Exception e) {   
	    	
	    }
	    
	    // Reached only when open or available threw.
	    return false;
	}
	
	/* escape a value so it can be embedded in a single-quoted javascript string */
	static String escapeJs(String s) {
		// Null becomes the text null. Callers wrap the result in single quotes, so the page
		// receives the string null rather than a JavaScript null.
		if (s == null)
			return "null";
		// Backslashes are doubled before quotes are escaped. In the other order, the backslash
		// added before each quote would itself be doubled, leaving the quote unescaped. Example:
		// a\b's becomes a\\b\'s.
		return s.replace("\\", "\\\\").replace("'", "\\'");
	}
	
	/**
	 * Fills the two text views and loads the help page for the fault code; the page's
	 * onPageFinished then runs setFaultHelp. It needs both text views looked up, so onCreate calls
	 * it last.
	 */
	public void loadFaultHelp() {
		
		// Concatenating with an empty string turns the int into text. setText with a bare int
		// would treat it as a resource id instead.
		tvFaultCode.setText("" + mFi.getCode());
		tvFaultSubcode.setText("" + mFi.getSubcode());
		
		String lang = IdmsUtils.getLanguage(this);
		String fname;
		
		// Elevator pages sit under the language folder; every other device type uses the escalator
		// subtree. Example: code 12 with language folder en gives en/html/error/12.html for an
		// elevator and escalator/en/html/error/12.html otherwise.
		if (mFi.getDevType() == SwordDevice.DT_ELEVATOR) {
			fname = lang + "/html/error/" + mFi.getCode() + ".html";
		} else {
			fname = "escalator/"+ lang + "/html/error/" + mFi.getCode() + ".html";
		}
		
		/* load default error page */
		if (!isAssetExist(fname)) {
			// A missing or empty page falls back to default.html in the same language folder. The
			// fallback path is loaded without being checked.
			Log.e("FaultFragment", "====================== webpage "+fname+"not exist, use default err  help page!");
			if (mFi.getDevType() == SwordDevice.DT_ELEVATOR) {
				fname = lang + "/html/error/default.html";
			} else {
				fname = "escalator/"+ lang + "/html/error/default.html";	
			}
		}
		
		Log.e("FaultDetailView", "========================load page " + fname);
		wvFaultHelp.loadUrl("file:///android_asset/"+ fname);
		
	}
	
	/**
	 * Builds the elevator inverter state text as [name:value] pairs, one per bit. Names and bit
	 * positions come from device parameter n.010. When that parameter or its bit list is missing,
	 * bits 0 to 14 are listed by number; for example, state 5 gives [0:1][1:0][2:1][3:0] and so on
	 * up to [14:0]. An HTML line break ends the text.
	 */
	private String getInvertStateDesc(int state){
		StringBuilder sb = new StringBuilder("");
		
		DeviceParam dp = IdmsApp.getInstance().getSwordDevice().findParam("n.010");
		
		if (dp != null && dp.mBits != null) {
			for (ParamBitField bit : dp.mBits) {
				sb.append("[");
				sb.append(bit.mName);
				sb.append(":");
				// Each field's mOffset picks the bit it reports. The int state is widened to long
				// for the mask test.
				sb.append(((state & (1L << bit.mOffset)) != 0 ? "1" : "0"));
				sb.append("]");
			}
		} else {
		/*check each bits status*/
			for (int i = 0; i < 15; i++) {
				// The fallback lists bits 0 to 14; bit 15 appears only in the binary string from
				// toBinaryString.
				sb.append("[");
				sb.append(i);
				sb.append(":");
				sb.append(((state & (1L << i)) != 0 ? "1" : "0"));
				sb.append("]");
			}
		}
		
		// Appended in both branches. The escalator version appends no break.
		sb.append("</br>");
		
		return sb.toString();
	}
	
	/**
	 * Builds the elevator main-board input table: a legend row, then for each group of eight bits
	 * a label row and a row with one on.png or off.png image per bit. Bits 0 to 21 are labelled X1
	 * to X22 and bits 22 to 24 HV1 to HV3; bits 25 to 31 render as blank cells. The legend text is
	 * entry 0 of the switch_on and switch_off string arrays.
	 */
	private String getMainInDesc(long ins) {
		Resources res = getResources();
		
		String[] switch_on = res.getStringArray(R.array.switch_on);
		String[] switch_off = res.getStringArray(R.array.switch_off);

		StringBuffer strDesc = new StringBuffer();
		
		// The legend shows the on image with the on text, then the off image with the off text,
		// and comes before any bit cells.
		strDesc.append(" <table border=\"1\" cellspacing=\"0px\" style=\"border-collapse:collapse\"><tr>" + " &nbsp;&nbsp;&nbsp;&nbsp;<img src=\"on.png\" width=\"15\" height=\"15\"> &nbsp;");
		strDesc.append(switch_on[0]);
		strDesc.append("&nbsp;&nbsp;&nbsp;&nbsp; <img src=\"off.png\" width=\"15\" height=\"15\">&nbsp;");
		strDesc.append(switch_off[0]);
		strDesc.append("</tr>");
		strDesc.append("<tr>");
			for (int i = 0; i < 8; i++) {
				// Labels are one-based: bit i is shown as X(i+1), so bit 0 is X1.
				strDesc.append("<td align=\"center\">X");//td内部表情居中
				strDesc.append(i+1);
				strDesc.append("</td>");
			}
		strDesc.append("</tr>");
		strDesc.append("<tr>");
		for (int i = 0; i < 8; i++) {
			// A set bit shows on.png and a clear bit off.png; for example, ins 0x3 lights X1 and
			// X2 only.
			if ((ins & (1L << i)) != 0) {
				strDesc.append("<td align=\"center\">");
				strDesc.append("<img src=\"on.png\" width=\"15\" height=\"15\">");
				strDesc.append("</td>");
			} else {
				strDesc.append("<td align=\"center\">");
				strDesc.append("<img src=\"off.png\" width=\"15\" height=\"15\">");
				strDesc.append("</td>");
			}
		}
		strDesc.append("</tr>");
		
		strDesc.append("<tr>");
			for (int i = 8; i < 16; i++) {
				strDesc.append("<td align=\"center\">X");//td内部表情居中
				strDesc.append(i+1);
				strDesc.append("</td>");
			}
		strDesc.append("</tr>");
		strDesc.append("<tr>");
		for (int i = 8; i < 16; i++) {
			if ((ins & (1L << i)) != 0) {
				strDesc.append("<td align=\"center\">");
				strDesc.append("<img src=\"on.png\" width=\"15\" height=\"15\">");
				strDesc.append("</td>");
			} else {
				strDesc.append("<td align=\"center\">");
				strDesc.append("<img src=\"off.png\" width=\"15\" height=\"15\">");
				strDesc.append("</td>");
			}
		}
		strDesc.append("</tr>");
		
		strDesc.append("<tr>");
			for (int i = 16; i < 24; i++) {
				strDesc.append("<td align=\"center\">");//td内部表情居中
				// The last two cells of this group carry HV names instead of X numbers: bit 22 is
				// HV1 and bit 23 is HV2.
				if (i == 22)
					strDesc.append("HV1");
				else if (i == 23)
					strDesc.append("HV2");
				else {
					strDesc.append("X");
					strDesc.append(i+1);
				}
				strDesc.append("</td>");
			}
		strDesc.append("</tr>");
		strDesc.append("<tr>");
		for (int i = 16; i < 24; i++) {
			if ((ins & (1L << i)) != 0) {
				strDesc.append("<td align=\"center\">");
				strDesc.append("<img src=\"on.png\" width=\"15\" height=\"15\">");
				strDesc.append("</td>");
			} else {
				strDesc.append("<td align=\"center\">");
				strDesc.append("<img src=\"off.png\" width=\"15\" height=\"15\">");
				strDesc.append("</td>");
			}			
		}
			strDesc.append("</tr>");
		strDesc.append("<tr>");
			for (int i = 24; i < 32; i++) {
				strDesc.append("<td align=\"center\">");//td内部表情居中
				// Only bit 24 gets a name here (HV3); the other seven cells are blank.
				if (i == 24)
					strDesc.append("HV3");
				else
					strDesc.append("&nbsp;");
				strDesc.append("</td>");
			}
		strDesc.append("</tr>");
		strDesc.append("<tr>");
		for (int i = 24; i < 32; i++) {
			// Bits 25 to 31 are not tested, so their values do not show in the table.
			if (i == 24) {
				if ((ins & (1L << i)) != 0) {
					strDesc.append("<td align=\"center\">");
					strDesc.append("<img src=\"on.png\" width=\"15\" height=\"15\">");
					strDesc.append("</td>");
				} else {
					strDesc.append("<td align=\"center\">");
					strDesc.append("<img src=\"off.png\" width=\"15\" height=\"15\">");
					strDesc.append("</td>");
				}
			} else
				strDesc.append("<td>&nbsp;</td>");
		}
		strDesc.append("</tr>");
		strDesc.append("</table>");
		
		return strDesc.toString();
	}
	

	/**
	 * Builds the elevator main-board output table: the legend and one group of eight cells, Y1 to
	 * Y8, for bits 0 to 7. Higher bits are ignored, matching the eight bits loadFaultDetail passes
	 * to toBinaryString.
	 */
	private String getMainOutDesc(long outs) {
		Resources res = getResources();
		
		String[] switch_on = res.getStringArray(R.array.switch_on);
		String[] switch_off = res.getStringArray(R.array.switch_off);

		StringBuffer strDesc = new StringBuffer();
		
		strDesc.append(" <table border=\"1\" cellspacing=\"0px\" style=\"border-collapse:collapse\"><tr>" + " &nbsp;&nbsp;&nbsp;&nbsp;<img src=\"on.png\" width=\"15\" height=\"15\"> &nbsp;");
		strDesc.append(switch_on[0]);
		strDesc.append("&nbsp;&nbsp;&nbsp;&nbsp; <img src=\"off.png\" width=\"15\" height=\"15\">&nbsp;");
		strDesc.append(switch_off[0]);
		strDesc.append("</tr>");
		strDesc.append("<tr>");
			for (int i = 0; i < 8; i++) {
				strDesc.append("<td align=\"center\">Y");//td内部表情居中
				strDesc.append(i+1);
				strDesc.append("</td>");
			}
		strDesc.append("</tr>");
		strDesc.append("<tr>");
		for (int i = 0; i < 8; i++) {
			if ((outs & (1L << i)) != 0) {
				strDesc.append("<td align=\"center\">");
				strDesc.append("<img src=\"on.png\" width=\"15\" height=\"15\">");
				strDesc.append("</td>");
			} else {
				strDesc.append("<td align=\"center\">");
				strDesc.append("<img src=\"off.png\" width=\"15\" height=\"15\">");
				strDesc.append("</td>");
			}
		}
		strDesc.append("</tr>");
		
		strDesc.append("</table>");
		
		return strDesc.toString();
	}

	/**
	 * Builds the elevator box input table. It differs from the main input table in two ways: the
	 * legend uses entry 1 of the switch_on and switch_off arrays, and the bits covered are 0 to
	 * 20, labelled X1 to X21.
	 */
	private String getBoxInDesc(long ins) {
		Resources res = getResources();
		
		String[] switch_on = res.getStringArray(R.array.switch_on);
		String[] switch_off = res.getStringArray(R.array.switch_off);

		StringBuffer strDesc = new StringBuffer();
		
		strDesc.append(" <table border=\"1\" cellspacing=\"0px\" style=\"border-collapse:collapse\"><tr>" + " &nbsp;&nbsp;&nbsp;&nbsp;<img src=\"on.png\" width=\"15\" height=\"15\"> &nbsp;");
		strDesc.append(switch_on[1]);
		strDesc.append("&nbsp;&nbsp;&nbsp;&nbsp; <img src=\"off.png\" width=\"15\" height=\"15\">&nbsp;");
		strDesc.append(switch_off[1]);
		strDesc.append("</tr>");
		strDesc.append("<tr>");
			for (int i = 0; i < 8; i++) {
				strDesc.append("<td align=\"center\">X");//td内部表情居中
				strDesc.append(i+1);
				strDesc.append("</td>");
			}
		strDesc.append("</tr>");
		strDesc.append("<tr>");
		for (int i = 0; i < 8; i++) {
			if ((ins & (1L << i)) != 0) {
				strDesc.append("<td align=\"center\">");
				strDesc.append("<img src=\"on.png\" width=\"15\" height=\"15\">");
				strDesc.append("</td>");
			} else {
				strDesc.append("<td align=\"center\">");
				strDesc.append("<img src=\"off.png\" width=\"15\" height=\"15\">");
				strDesc.append("</td>");
			}
		}
		strDesc.append("</tr>");
		
		strDesc.append("<tr>");
		for (int i = 8; i < 16; i++) {
			strDesc.append("<td align=\"center\">X");//td内部表情居中
			strDesc.append(i+1);
			strDesc.append("</td>");
		}
		strDesc.append("</tr>");
		strDesc.append("<tr>");
		for (int i = 8; i < 16; i++) {
			if ((ins & (1L << i)) != 0) {
				strDesc.append("<td align=\"center\">");
				strDesc.append("<img src=\"on.png\" width=\"15\" height=\"15\">");
				strDesc.append("</td>");
			} else {
				strDesc.append("<td align=\"center\">");
				strDesc.append("<img src=\"off.png\" width=\"15\" height=\"15\">");
				strDesc.append("</td>");
			}
		}
		strDesc.append("</tr>");
		
		strDesc.append("<tr>");
			for (int i = 16; i < 24; i++) {
				// Cells for bits 21 to 23 are left empty, matching the 21 bits (0 to 20) that
				// loadFaultDetail renders in binary for this value.
				if (i < 21) {
					strDesc.append("<td align=\"center\">X");
					strDesc.append(i+1);
				}
				else {
					strDesc.append("<td align=\"center\">&nbsp;");
				}
				strDesc.append("</td>");
			}
		strDesc.append("</tr>");
		strDesc.append("<tr>");
			for (int i = 16; i < 24; i++) {
				if (i < 21) {
					if ((ins & (1L << i)) != 0) {
						strDesc.append("<td align=\"center\">");
						strDesc.append("<img src=\"on.png\" width=\"15\" height=\"15\">");
						strDesc.append("</td>");
					} else {
						strDesc.append("<td align=\"center\">");
						strDesc.append("<img src=\"off.png\" width=\"15\" height=\"15\">");
						strDesc.append("</td>");
					}		
				} else {
					strDesc.append("<td align=\"center\">&nbsp;</td>");
				}
			}
		strDesc.append("</tr>");
		
		strDesc.append("</table>");
		
		return strDesc.toString();
	}

	/* escalator */
private String getEscalatorMainInDesc(long ins) {
		// Builds the escalator main-board input table: five groups of eight cells covering bits 0
		// to 37 as X1 to X38, with the last two cells blank. The legend uses entry 0 of the string
		// arrays.
		Resources res = getResources();
		
		String[] switch_on = res.getStringArray(R.array.switch_on);
		String[] switch_off = res.getStringArray(R.array.switch_off);

		StringBuffer strDesc = new StringBuffer();
		
		strDesc.append(" <table border=\"1\" cellspacing=\"0px\" style=\"border-collapse:collapse\"><tr>" + " &nbsp;&nbsp;&nbsp;&nbsp;<img src=\"on.png\" width=\"15\" height=\"15\"> &nbsp;");
		strDesc.append(switch_on[0]);
		strDesc.append("&nbsp;&nbsp;&nbsp;&nbsp; <img src=\"off.png\" width=\"15\" height=\"15\">&nbsp;");
		strDesc.append(switch_off[0]);
		strDesc.append("</tr>");
		strDesc.append("<tr>");
			for (int i = 0; i < 8; i++) {
				strDesc.append("<td align=\"center\">X");//td内部表情居中
				strDesc.append(i+1);
				strDesc.append("</td>");
			}
		strDesc.append("</tr>");
		strDesc.append("<tr>");
		for (int i = 0; i < 8; i++) {
			if ((ins & (1L << i)) != 0) {
				strDesc.append("<td align=\"center\">");
				strDesc.append("<img src=\"on.png\" width=\"15\" height=\"15\">");
				strDesc.append("</td>");
			} else {
				strDesc.append("<td align=\"center\">");
				strDesc.append("<img src=\"off.png\" width=\"15\" height=\"15\">");
				strDesc.append("</td>");
			}
		}
		strDesc.append("</tr>");
		
		strDesc.append("<tr>");
			for (int i = 8; i < 16; i++) {
				strDesc.append("<td align=\"center\">X");//td内部表情居中
				strDesc.append(i+1);
				strDesc.append("</td>");
			}
		strDesc.append("</tr>");
		strDesc.append("<tr>");
		for (int i = 8; i < 16; i++) {
			if ((ins & (1L << i)) != 0) {
				strDesc.append("<td align=\"center\">");
				strDesc.append("<img src=\"on.png\" width=\"15\" height=\"15\">");
				strDesc.append("</td>");
			} else {
				strDesc.append("<td align=\"center\">");
				strDesc.append("<img src=\"off.png\" width=\"15\" height=\"15\">");
				strDesc.append("</td>");
			}
		}
		strDesc.append("</tr>");
		
		strDesc.append("<tr>");
			for (int i = 16; i < 24; i++) {
				strDesc.append("<td align=\"center\">X");
				strDesc.append(i+1);
				strDesc.append("</td>");
			}
		strDesc.append("</tr>");
		strDesc.append("<tr>");
			for (int i = 16; i < 24; i++) {
				if ((ins & (1L << i)) != 0) {
						strDesc.append("<td align=\"center\">");
						strDesc.append("<img src=\"on.png\" width=\"15\" height=\"15\">");
						strDesc.append("</td>");
					} else {
						strDesc.append("<td align=\"center\">");
						strDesc.append("<img src=\"off.png\" width=\"15\" height=\"15\">");
						strDesc.append("</td>");
					}		
				} 
		strDesc.append("</tr>");
		
		strDesc.append("<tr>");
			for (int i = 24; i < 32; i++) {
				strDesc.append("<td align=\"center\">X");
				strDesc.append(i+1);
				strDesc.append("</td>");
			}
		strDesc.append("</tr>");
		strDesc.append("<tr>");
			for (int i = 24; i < 32; i++) {
				if ((ins & (1L << i)) != 0) {
						strDesc.append("<td align=\"center\">");
						strDesc.append("<img src=\"on.png\" width=\"15\" height=\"15\">");
						strDesc.append("</td>");
					} else {
						strDesc.append("<td align=\"center\">");
						strDesc.append("<img src=\"off.png\" width=\"15\" height=\"15\">");
						strDesc.append("</td>");
					}		
				} 
		strDesc.append("</tr>");
		
		strDesc.append("<tr>");
		for (int i = 32; i < 40; i++) {
			// Only bits 32 to 37 get labels; the cells for 38 and 39 stay empty.
			if (i < 38) {
				strDesc.append("<td align=\"center\">X");
				strDesc.append(i+1);
				strDesc.append("</td>");
			} else {
				strDesc.append("<td>&nbsp;</td>");
			}
		}
		strDesc.append("</tr>");
		strDesc.append("<tr>");
			for (int i = 32; i < 40; i++) {
				if (i < 38) {
					// Bits 32 and up lie beyond an int, so the mask is built from 1L. An int shift
					// would use the distance modulo 32 and test a low bit instead.
					if ((ins & (1L << i)) != 0) {
						strDesc.append("<td align=\"center\">");
						strDesc.append("<img src=\"on.png\" width=\"15\" height=\"15\">");
						strDesc.append("</td>");
					} else {
						strDesc.append("<td align=\"center\">");
						strDesc.append("<img src=\"off.png\" width=\"15\" height=\"15\">");
						strDesc.append("</td>");
					}		
				} 
				else {
					strDesc.append("<td>&nbsp;</td>");
				}
			}
		strDesc.append("</tr>");
		
		strDesc.append("</table>");
		
		return strDesc.toString();
	}

	/**
	 * Builds the escalator main-board output table: Y1 to Y14 for bits 0 to 13, with the last two
	 * cells of the second group blank, matching the 14 bits sent by loadFaultDetail.
	 */
	private String getEscalatorMainOutDesc(long outs) {
		Resources res = getResources();
		
		String[] switch_on = res.getStringArray(R.array.switch_on);
		String[] switch_off = res.getStringArray(R.array.switch_off);

		StringBuffer strDesc = new StringBuffer();
		
		strDesc.append(" <table border=\"1\" cellspacing=\"0px\" style=\"border-collapse:collapse\"><tr>" + " &nbsp;&nbsp;&nbsp;&nbsp;<img src=\"on.png\" width=\"15\" height=\"15\"> &nbsp;");
		strDesc.append(switch_on[0]);
		strDesc.append("&nbsp;&nbsp;&nbsp;&nbsp; <img src=\"off.png\" width=\"15\" height=\"15\">&nbsp;");
		strDesc.append(switch_off[0]);
		strDesc.append("</tr>");
		strDesc.append("<tr>");
			for (int i = 0; i < 8; i++) {
				strDesc.append("<td align=\"center\">Y");//td内部表情居中
				strDesc.append(i+1);
				strDesc.append("</td>");
			}
		strDesc.append("</tr>");
		strDesc.append("<tr>");
		for (int i = 0; i < 8; i++) {
			if ((outs & (1L << i)) != 0) {
				strDesc.append("<td align=\"center\">");
				strDesc.append("<img src=\"on.png\" width=\"15\" height=\"15\">");
				strDesc.append("</td>");
			} else {
				strDesc.append("<td align=\"center\">");
				strDesc.append("<img src=\"off.png\" width=\"15\" height=\"15\">");
				strDesc.append("</td>");
			}
		}
		strDesc.append("</tr>");
		
		
		strDesc.append("<tr>");
		for (int i = 8; i < 16; i++) {
			if (i < 14) {
				strDesc.append("<td align=\"center\">Y");//td内部表情居中
				strDesc.append(i+1);
				strDesc.append("</td>");
			} else {
				strDesc.append("<td>&nbsp;</td>");
			}
		}
		strDesc.append("</tr>");
		strDesc.append("<tr>");
			for (int i = 8; i < 16; i++) {
				if (i < 14) {
					if ((outs & (1L << i)) != 0) {
						strDesc.append("<td align=\"center\">");
						strDesc.append("<img src=\"on.png\" width=\"15\" height=\"15\">");
						strDesc.append("</td>");
					} else {
						strDesc.append("<td align=\"center\">");
						strDesc.append("<img src=\"off.png\" width=\"15\" height=\"15\">");
						strDesc.append("</td>");
					}		
				} else {
					strDesc.append("<td>&nbsp;</td>");
				}
				
			}
		strDesc.append("</tr>");

		strDesc.append("</table>");
		
		return strDesc.toString();
	}

	/**
	 * Builds the escalator fault-board input table from the value stored as box input. It covers
	 * bits 0 to 15 as X1 to X16 in two groups, with the legend from entry 0.
	 */
	private String getEscalatorFaultInDesc(long ins) {
		Resources res = getResources();
		
		String[] switch_on = res.getStringArray(R.array.switch_on);
		String[] switch_off = res.getStringArray(R.array.switch_off);

		StringBuffer strDesc = new StringBuffer();
		
		strDesc.append(" <table border=\"1\" cellspacing=\"0px\" style=\"border-collapse:collapse\"><tr>" + " &nbsp;&nbsp;&nbsp;&nbsp;<img src=\"on.png\" width=\"15\" height=\"15\"> &nbsp;");
		strDesc.append(switch_on[0]);
		strDesc.append("&nbsp;&nbsp;&nbsp;&nbsp; <img src=\"off.png\" width=\"15\" height=\"15\">&nbsp;");
		strDesc.append(switch_off[0]);
		strDesc.append("</tr>");
		strDesc.append("<tr>");
			for (int i = 0; i < 8; i++) {
				strDesc.append("<td align=\"center\">X");//td内部表情居中
				strDesc.append(i+1);
				strDesc.append("</td>");
			}
		strDesc.append("</tr>");
		strDesc.append("<tr>");
		for (int i = 0; i < 8; i++) {
			if ((ins & (1L << i)) != 0) {
				strDesc.append("<td align=\"center\">");
				strDesc.append("<img src=\"on.png\" width=\"15\" height=\"15\">");
				strDesc.append("</td>");
			} else {
				strDesc.append("<td align=\"center\">");
				strDesc.append("<img src=\"off.png\" width=\"15\" height=\"15\">");
				strDesc.append("</td>");
			}
		}
		strDesc.append("</tr>");
		
		strDesc.append("<tr>");
		for (int i = 8; i < 16; i++) {
			strDesc.append("<td align=\"center\">X");//td内部表情居中
			strDesc.append(i+1);
			strDesc.append("</td>");
		}
		strDesc.append("</tr>");
		strDesc.append("<tr>");
		for (int i = 8; i < 16; i++) {
			if ((ins & (1L << i)) != 0) {
				strDesc.append("<td align=\"center\">");
				strDesc.append("<img src=\"on.png\" width=\"15\" height=\"15\">");
				strDesc.append("</td>");
			} else {
				strDesc.append("<td align=\"center\">");
				strDesc.append("<img src=\"off.png\" width=\"15\" height=\"15\">");
				strDesc.append("</td>");
			}
		}
		strDesc.append("</tr>");
		strDesc.append("</table>");
		
		return strDesc.toString();
	}
	

	/**
	 * Builds the escalator fault-board output table from the box output value: Y1 to Y16 for bits
	 * 0 to 15 in two groups.
	 */
	private String getEscalatorFaultOutDesc(long outs) {
		Resources res = getResources();
		
		String[] switch_on = res.getStringArray(R.array.switch_on);
		String[] switch_off = res.getStringArray(R.array.switch_off);

		StringBuffer strDesc = new StringBuffer();
		
		strDesc.append(" <table border=\"1\" cellspacing=\"0px\" style=\"border-collapse:collapse\"><tr>" + " &nbsp;&nbsp;&nbsp;&nbsp;<img src=\"on.png\" width=\"15\" height=\"15\"> &nbsp;");
		strDesc.append(switch_on[0]);
		strDesc.append("&nbsp;&nbsp;&nbsp;&nbsp; <img src=\"off.png\" width=\"15\" height=\"15\">&nbsp;");
		strDesc.append(switch_off[0]);
		strDesc.append("</tr>");
		strDesc.append("<tr>");
			for (int i = 0; i < 8; i++) {
				strDesc.append("<td align=\"center\">Y");//td内部表情居中
				strDesc.append(i+1);
				strDesc.append("</td>");
			}
		strDesc.append("</tr>");
		strDesc.append("<tr>");
		for (int i = 0; i < 8; i++) {
			if ((outs & (1L << i)) != 0) {
				strDesc.append("<td align=\"center\">");
				strDesc.append("<img src=\"on.png\" width=\"15\" height=\"15\">");
				strDesc.append("</td>");
			} else {
				strDesc.append("<td align=\"center\">");
				strDesc.append("<img src=\"off.png\" width=\"15\" height=\"15\">");
				strDesc.append("</td>");
			}
		}
		strDesc.append("</tr>");
		strDesc.append("<tr>");
			for (int i = 8; i < 16; i++) {
				strDesc.append("<td align=\"center\">Y");//td内部表情居中
				strDesc.append(i+1);
				strDesc.append("</td>");
			}
		strDesc.append("</tr>");
		strDesc.append("<tr>");
			for (int i = 8; i < 16; i++) {
				if ((outs & (1L << i)) != 0) {
					strDesc.append("<td align=\"center\">");
					strDesc.append("<img src=\"on.png\" width=\"15\" height=\"15\">");
					strDesc.append("</td>");
				} else {
					strDesc.append("<td align=\"center\">");
					strDesc.append("<img src=\"off.png\" width=\"15\" height=\"15\">");
					strDesc.append("</td>");
				}		
			}
		strDesc.append("</tr>");

		strDesc.append("</table>");
		
		return strDesc.toString();
	}

	/**
	 * Escalator counterpart of getInvertStateDesc. Bit names come from parameter F92.11, the
	 * fallback lists bits 0 to 14 by number, and no line break is appended.
	 */
	private String getEscalatorInvertStateDesc(int state){
		StringBuilder sb = new StringBuilder("");
		
		DeviceParam dp = IdmsApp.getInstance().getSwordDevice().findParam("F92.11");
		if (dp != null && dp.mBits != null) {
			for (ParamBitField bit : dp.mBits) {
				sb.append("[");
				sb.append(bit.mName);
				sb.append(":");
				sb.append(((state & (1L << bit.mOffset)) != 0 ? "1" : "0"));
				sb.append("]");
			}
		} else {
		/*check each bits status*/
			for (int i = 0; i < 15; i++) {
				sb.append("[");
				sb.append(i);
				sb.append(":");
				sb.append(((state & (1L << i)) != 0 ? "1" : "0"));
				sb.append("]");
			}
		}
		return sb.toString();
	}
	

	/**
	 * Renders bits start to end inclusive as 0 and 1 characters, highest bit first. The result
	 * holds only 0, 1 and &nbsp;, so callers embed it in a quoted javascript string without
	 * escapeJs. If start is above end the result is empty.
	 */
	private String toBinaryString(long val,  int start, int end) {
		StringBuilder sb = new StringBuilder("");
		StringBuilder nsb = new StringBuilder("");
		int i;
		for (i = start; i <= end; i++) {
			if ((val & (1L << i)) != 0) {
				// Each higher bit is inserted at the front, so after the loop the highest bit in
				// the range comes first; for example, bits 0 to 2 of 6 give 110.
				sb.insert(0, "1");
			} else
				sb.insert(0, "0");
		}
		
		/* group the bits by four, aligned to the lowest bit */
		int j = (sb.length() - 1) % 4;
		// Example: bits 0 to 4 of 0x16 read 10110; j is (5 - 1) % 4 = 0, so a space follows
		// positions 0 and 4, giving 1&nbsp;0110&nbsp;. For 16 bits j is 3 and a space follows
		// every fourth character. The last character is always followed by a space when the range
		// is not empty.
		for (i = 0; i < sb.length(); i++) {
			nsb.append(sb.charAt(i));
			if ((i % 4) == j)
				nsb.append("&nbsp;");
		}
		
		// Logs every conversion at error level, with the value in hex beside the result.
		Log.e("toBinaryString", "================val " + String.format("0x%x", val) + " string " + nsb.toString());
		
		return nsb.toString();
	}
	
	/**
	 * Pushes the fault record into the detail page by calling page functions through javascript:
	 * URLs. It runs from the detail WebView's onPageFinished, so the page has loaded before its
	 * functions are called. Voltage, current, frequency and date are sent for both device types;
	 * the bit strings and tables depend on the type.
	 */
	public void loadFaultDetail() {
		String strUrl;
		
		
		// Free text is passed through escapeJs because it sits inside single quotes, where an
		// unescaped quote in the value would end the JavaScript string.
		strUrl = "javascript:setVoltage('"+escapeJs(mFi.getVolt())+"')";
		wvFaultDetail.loadUrl(strUrl);
		strUrl = "javascript:setCurrent('"+escapeJs(mFi.getCurrent())+"')";
		wvFaultDetail.loadUrl(strUrl);
		strUrl = "javascript:setFrequence('"+escapeJs(mFi.getFreq())+"')";
		wvFaultDetail.loadUrl(strUrl);
		
		if (mFi.getDevType() == SwordDevice.DT_ELEVATOR) {
			// Example: invert state 5 over bits 0 to 15 becomes
			// 0000&nbsp;0000&nbsp;0000&nbsp;0101&nbsp;.
			String strVal = toBinaryString(mFi.getInvertState(), 0, 15);
			strUrl = "javascript:setInvertstate('"+strVal+"')";
			wvFaultDetail.loadUrl(strUrl);
			
			// The description is built from device parameter names, so it is escaped like the
			// other free text.
			strUrl = "javascript:setInvertstateDesc('"+escapeJs(getInvertStateDesc(mFi.getInvertState()))+"')";
			wvFaultDetail.loadUrl(strUrl);
			
			/*MBInputState*/
			strVal = toBinaryString(mFi.getMBInputState(), 0, 24);
			// Elevator main input spans bits 0 to 24, the same 25 bits the table shows, including
			// HV3 at bit 24.
			strUrl = "javascript:setMainInput('"+strVal+"')";
			wvFaultDetail.loadUrl(strUrl);
			
			// Each binary string is followed by its table, and both are built from the same raw
			// value.
			strUrl = "javascript:setMainInputDesc('" + getMainInDesc(mFi.getMBInputState()) + "')";
			wvFaultDetail.loadUrl(strUrl);
			
			strVal = toBinaryString(mFi.getMBOutputState(), 0, 7);
			strUrl = "javascript:setMainOutput('"+strVal+"')";
			wvFaultDetail.loadUrl(strUrl);

			strUrl = "javascript:setMainOutputDesc('" + getMainOutDesc(mFi.getMBOutputState()) + "')";
			wvFaultDetail.loadUrl(strUrl);
			
			/*BoxBInputState*/
			strVal = toBinaryString(mFi.getBoxBInputState(), 0, 20);
			// Box input covers bits 0 to 20, matching the 21 labelled cells from getBoxInDesc; it
			// goes to the page function setTopInput.
			strUrl = "javascript:setTopInput('"+strVal+"')";
			wvFaultDetail.loadUrl(strUrl);
			
			strUrl = "javascript:setTopInputDesc('" + getBoxInDesc(mFi.getBoxBInputState()) + "')";
			wvFaultDetail.loadUrl(strUrl);
		} else {
			// Escalator order: the same 16-bit invert string, the description from F92.11, main
			// input over 38 bits, main output over 14, then fault-board input and output over 16
			// bits each.
			String strVal = toBinaryString(mFi.getInvertState(), 0, 15);
			strUrl = "javascript:setInvertstate('"+strVal+"')";
			wvFaultDetail.loadUrl(strUrl);
			
			strUrl = "javascript:setInvertstateDesc('"+escapeJs(getEscalatorInvertStateDesc(mFi.getInvertState()))+"')";
			wvFaultDetail.loadUrl(strUrl);
			
			// Bits 0 to 37 need the long value; toBinaryString masks with 1L, so bits above 31
			// read correctly.
			strVal = toBinaryString(mFi.getMBInputState(), 0, 37);
			strUrl = "javascript:setMainInput('"+strVal+"')";
			wvFaultDetail.loadUrl(strUrl);

			strUrl = "javascript:setMainInputDesc('" + getEscalatorMainInDesc(mFi.getMBInputState()) + "')";
			wvFaultDetail.loadUrl(strUrl);
			
			strVal = toBinaryString(mFi.getMBOutputState(), 0, 13);
			strUrl = "javascript:setMainOutput('"+strVal+"')";
			wvFaultDetail.loadUrl(strUrl);

			strUrl = "javascript:setMainOutputDesc('" + getEscalatorMainOutDesc(mFi.getMBOutputState()) + "')";
			wvFaultDetail.loadUrl(strUrl);
			
			// On escalators the box input value feeds the fault-input display and the box output
			// value feeds the fault-output display; the elevator branch does not use box output.
			strVal = toBinaryString(mFi.getBoxBInputState(), 0, 15);
			strUrl = "javascript:setFaultInput('"+strVal+"')";
			wvFaultDetail.loadUrl(strUrl);

			strUrl = "javascript:setFaultInputDesc('" + getEscalatorFaultInDesc(mFi.getBoxBInputState()) + "')";
			wvFaultDetail.loadUrl(strUrl);
			
			strVal = toBinaryString(mFi.getBoxBOutputState(), 0, 15);
			strUrl = "javascript:setFaultOutput('"+strVal+"')";
			wvFaultDetail.loadUrl(strUrl);

			strUrl = "javascript:setFaultOutputDesc('" + getEscalatorFaultOutDesc(mFi.getBoxBOutputState()) + "')";
			wvFaultDetail.loadUrl(strUrl);
		}
		
		
		// The date is sent last, after the device-specific values.
		strUrl = "javascript:setFaultDate('"+escapeJs(mFi.getDate())+"')";
		wvFaultDetail.loadUrl(strUrl);

		
	}
	
	/**
	 * Runs when the help page finishes loading. It passes the subcode to the page; for escalators
	 * only, it also looks up the fault name in the device's faultcode enum table and passes that
	 * too.
	 */
	private void setFaultHelp() {
		
		// The subcode is an int, so it goes in unquoted as a JavaScript number.
		String strSubcode = "javascript:setSubcode("+mFi.getSubcode()+")";
		wvFaultHelp.loadUrl(strSubcode);
		
		// Only escalators get a name call; elevator help pages receive the subcode alone.
		if (mFi.getDevType() == SwordDevice.DT_ESCALATOR) {
			
			Map<String, String> faultNames = mApp.getSwordDevice().mEnumValNames.get("faultcode");
			String fname = null;
			if (faultNames != null) {
				// Enum names are keyed by the decimal text of the code; for example, code 7 is
				// looked up as "7".
				fname = faultNames.get(String.format("%d", mFi.getCode()));
				if (fname == null) {
					Log.e("FaultDetailView", "===========================fault name for " + mFi.getCode() + " not found");
				}
			} else {
				Log.e("FaultDetailView", "====================enum name for faultcode not found!");
			}		
			
			// A missing name is sent as an empty string, so setName is called once per escalator
			// page load whether or not a name was found.
			String strFaultname = "javascript:setName('"+(fname == null  ? "":escapeJs(fname))+"')";
			wvFaultHelp.loadUrl(strFaultname);
			Log.e("FaultDetailView", "==================set fault name to " + fname);
		}
	}
	
	/**
	 * Reads the fault from the intent, wires both WebViews and starts their page loads; values are
	 * pushed later from onPageFinished callbacks. JavaScript is enabled on both views because
	 * every value reaches the pages through javascript: URLs.
	 */
	@SuppressLint("SetJavaScriptEnabled")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fragment_fault);
		mApp.addActivity(this);
		
		Intent intent = getIntent();
		// Missing int and long extras default to 0, and a missing device type defaults to
		// elevator. Missing string extras are null, which escapeJs later sends as the text null.
		mFi.setCode(intent.getIntExtra("code", 0));
		mFi.setSubcode(intent.getIntExtra("subcode", 0));
		mFi.setHaveDetail(intent.getIntExtra("havedetail", 0));
		
		mFi.setDevType(intent.getIntExtra("devtype", SwordDevice.DT_ELEVATOR));
		
		mFi.setBoxBInputState(intent.getLongExtra("bbins", 0));
		mFi.setBoxBOutputState(intent.getLongExtra("bbouts", 0));
		mFi.setMBInputState(intent.getLongExtra("mbins", 0));
		mFi.setMBOutputState(intent.getLongExtra("mbouts", 0));
		
		mFi.setDate(intent.getStringExtra("date"));
		mFi.setCurrent(intent.getStringExtra("current"));
		mFi.setVolt(intent.getStringExtra("volt"));
		mFi.setFreq(intent.getStringExtra("freq"));
		mFi.setInvertState(intent.getIntExtra("invertstate", 0));

		wvFaultHelp = (WebView) findViewById(R.id.wbFaultHelp);
		
		WebSettings webSettings = wvFaultHelp.getSettings();
		webSettings.setJavaScriptEnabled(true);
		webSettings.setDefaultTextEncodingName("UTF-8");
		
		// Installed here, before loadFaultHelp starts the help page load at the end of onCreate,
		// so the callback sees that page finish.
		wvFaultHelp.setWebViewClient(new WebViewClient(){  
            @Override
            public void onPageFinished(WebView view, String url) {
            	FaultDetailViewActivity.this.setFaultHelp();
            }
        });
		
		wvFaultDetail = (WebView) findViewById(R.id.wbFaultDetail);
		webSettings = wvFaultDetail.getSettings();
		webSettings.setJavaScriptEnabled(true);
		webSettings.setDefaultTextEncodingName("UTF-8");
		
		// Only havedetail equal to 1 gets the errstatus page and the callback that fills it. Any
		// other value loads errnodetail.html with the default client, so no values are pushed.
		if (mFi.getHaveDetail() == 1) {
			// The client is installed before loadUrl so that its callback fires for this page
			// load.
			wvFaultDetail.setWebViewClient(new WebViewClient(){  
	            @Override
	            public void onPageFinished(WebView view, String url) {
	            	FaultDetailViewActivity.this.loadFaultDetail();
	            }
			});
			String lang = IdmsUtils.getLanguage(this);
			if (mFi.getDevType() == SwordDevice.DT_ELEVATOR)
				wvFaultDetail.loadUrl("file:///android_asset/"+ lang + "/html/errstatus.html");	
			else
				wvFaultDetail.loadUrl("file:///android_asset/escalator/"+ lang + "/html/errstatus.html");
		}
		else {
			String lang = IdmsUtils.getLanguage(this);
			if (mFi.getDevType() == SwordDevice.DT_ELEVATOR)
				wvFaultDetail.loadUrl("file:///android_asset/"+ lang + "/html/errnodetail.html");	
			else
				wvFaultDetail.loadUrl("file:///android_asset/escalator/"+ lang + "/html/errnodetail.html");
		}
		
		// These lookups must come before loadFaultHelp, which writes the code and subcode into
		// them.
		tvFaultCode = (TextView) findViewById(R.id.tvfaultcode);
		tvFaultSubcode = (TextView) findViewById(R.id.tvfaultsubcode);
		
		loadFaultHelp();
	}
	

    /**
     * These lifecycle overrides only call the superclass; all setup happens in onCreate.
     */
    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }
    
    @Override
    protected void onPause() {
    	super.onPause();	
    }
    
    @Override
    protected void onResume() {
    	super.onResume();
    }

}

/*
 * Shows a live status screen for the device that mApp.getSwordDevice() returns: a run direction
 * icon, the dpLayer number, two animated door images and five status slots the user can change.
 * onResume looks up the device parameters, builds statusList and starts a polling loop on
 * mHandler. The loop reads statusList in batches of at most 10 through mDevice.readParams. After
 * each full pass it redraws everything in updateState and schedules the next pass 500 ms later.
 * onPause stops the loop. Clicking a slot label picks which of 22 variables the slot shows;
 * clicking its value opens a popup that decodes I/O bits, fault codes or inverter state bits.
 */
package com.belrivio.live;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.selvatia.idmstoolkit.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Call order matters more than field order. onAttach must run before the click listeners fire,
 * because they read mCustStatusId. initParams, run from onResume, must run before updateState,
 * updateStatusVarList or any popup, because all of them dereference mDevice and the dp fields it
 * fills.
 */
public class StateFragment extends Fragment {
	private static final String TAG = "StateFragment";
	
	/**
	 * Parameters read during one polling pass, walked by loadStatusVal from mCurLoadPos.
	 * updateStatusVarList rebuilds the list and does not remove duplicates, so a parameter that
	 * two slots need is read twice per pass.
	 */
	List<DeviceParam> statusList = new ArrayList<DeviceParam>();
	
	IOStateAdapter mIoAdapter;
	TextView tvPopTitle;
	
	/**
	 * iosPop is shared by the four I/O views and detailPop by the fault and inverter views. Each
	 * is created on first use and kept, and updateState refreshes its content only while it is
	 * showing.
	 */
	private PopupWindow iosPop;
	private PopupWindow detailPop;
	
	/**
	 * The update methods empty and refill these lists in place rather than replacing them. The
	 * list instance once handed to mIoAdapter.setIoState is therefore the same one the next pass
	 * refills.
	 */
	private List<IoState> mMainBoardIns = new ArrayList<IoState>();
	private List<IoState> mMainBoardOuts = new ArrayList<IoState>();
	private List<IoState> mBoxIns = new ArrayList<IoState>();
	private List<IoState> mBoxOuts = new ArrayList<IoState>();
	
	/**
	 * Decodes 25 inputs named X1..X22 and HV1..HV3. Entry n (from 0) takes mOn from bit n of U.008
	 * and mOpen from the inverse of bit n of U.009. Its function name is the load value of config
	 * H.001+n, looked up in the "inputfunc" names. Example: U.008 = 0x5 and U.009 = 0x1 give X1 on
	 * and not open, X2 off and open, and X3 on and open.
	 */
	private void updateMainBoardInputState() {
			// Clearing first matters because updateState calls this on every pass while iosPop
			// shows; without it each pass would append another 25 entries.
			mMainBoardIns.clear();
			// Both state words are fetched once and shared by all 25 entries, using whatever
			// mValLoad the last poll stored. If findParam returned null here, the first bit test
			// would throw NullPointerException.
			DeviceParam dpState = mDevice.findParam("U.008");
			DeviceParam dpLogic = mDevice.findParam("U.009");
			// funcName is null when the device has no "inputfunc" table, and then every entry
			// shows its raw config value.
			Map<String, String> funcName = mDevice.mEnumValNames.get("inputfunc");
			DeviceParam dpCfg = mDevice.findParam("H.001");
			IoState ios = new IoState();
			ios.mName = "X1";
			ios.mFuncName = null;
			// Two steps cover both misses: a missing table skips the lookup, and a table without
			// an entry for this value returns null, so the raw load value is used in either case.
			if (funcName != null)
				ios.mFuncName = funcName.get(dpCfg.getLoadVal());
			if (ios.mFuncName == null)
				ios.mFuncName = dpCfg.getLoadVal();
			// A set state bit means on. The logic bit works the other way round: a clear bit sets
			// mOpen to true.
			if ((dpState.mValLoad & 1L) == 0L)
				ios.mOn = false;
			else
				ios.mOn = true;
			if ((dpLogic.mValLoad & 1L) == 0L)
				ios.mOpen = true;
			else
				ios.mOpen = false;
			mMainBoardIns.add(ios);
			
			dpCfg = mDevice.findParam("H.002");
			ios = new IoState();
			ios.mName = "X2";
			ios.mFuncName = null;
			if (funcName != null)
				ios.mFuncName = funcName.get(dpCfg.getLoadVal());
			if (ios.mFuncName == null)
				ios.mFuncName = dpCfg.getLoadVal();
			if ((dpState.mValLoad & 2L) == 0L)
				ios.mOn = false;
			else
				ios.mOn = true;
			if ((dpLogic.mValLoad & 2L) == 0L)
				ios.mOpen = true;
			else
				ios.mOpen = false;
			mMainBoardIns.add(ios);
			
			dpCfg = mDevice.findParam("H.003");
			ios = new IoState();
			ios.mName = "X3";
			ios.mFuncName = null;
			if (funcName != null)
				ios.mFuncName = funcName.get(dpCfg.getLoadVal());
			if (ios.mFuncName == null)
				ios.mFuncName = dpCfg.getLoadVal();
			if ((dpState.mValLoad & 4L) == 0L)
				ios.mOn = false;
			else
				ios.mOn = true;
			if ((dpLogic.mValLoad & 4L) == 0L)
				ios.mOpen = true;
			else
				ios.mOpen = false;
			mMainBoardIns.add(ios);
			
			dpCfg = mDevice.findParam("H.004");
			ios = new IoState();
			ios.mName = "X4";
			ios.mFuncName = null;
			if (funcName != null)
				ios.mFuncName = funcName.get(dpCfg.getLoadVal());
			if (ios.mFuncName == null)
				ios.mFuncName = dpCfg.getLoadVal();
			if ((dpState.mValLoad & 8L) == 0L)
				ios.mOn = false;
			else
				ios.mOn = true;
			if ((dpLogic.mValLoad & 8L) == 0L)
				ios.mOpen = true;
			else
				ios.mOpen = false;
			mMainBoardIns.add(ios);
			
			dpCfg = mDevice.findParam("H.005");
			ios = new IoState();
			ios.mName = "X5";
			ios.mFuncName = null;
			if (funcName != null)
				ios.mFuncName = funcName.get(dpCfg.getLoadVal());
			if (ios.mFuncName == null)
				ios.mFuncName = dpCfg.getLoadVal();
			if ((dpState.mValLoad & 0x10L) == 0L)
				ios.mOn = false;
			else
				ios.mOn = true;
			if ((dpLogic.mValLoad & 0x10L) == 0L)
				ios.mOpen = true;
			else
				ios.mOpen = false;
			mMainBoardIns.add(ios);
			
			dpCfg = mDevice.findParam("H.006");
			ios = new IoState();
			ios.mName = "X6";
			ios.mFuncName = null;
			if (funcName != null)
				ios.mFuncName = funcName.get(dpCfg.getLoadVal());
			if (ios.mFuncName == null)
				ios.mFuncName = dpCfg.getLoadVal();
			if ((dpState.mValLoad & 0x20L) == 0L)
				ios.mOn = false;
			else
				ios.mOn = true;
			if ((dpLogic.mValLoad & 0x20L) == 0L)
				ios.mOpen = true;
			else
				ios.mOpen = false;
			mMainBoardIns.add(ios);

			dpCfg = mDevice.findParam("H.007");
			ios = new IoState();
			ios.mName = "X7";
			ios.mFuncName = null;
			if (funcName != null)
				ios.mFuncName = funcName.get(dpCfg.getLoadVal());
			if (ios.mFuncName == null)
				ios.mFuncName = dpCfg.getLoadVal();
			if ((dpState.mValLoad & 0x40L) == 0L)
				ios.mOn = false;
			else
				ios.mOn = true;
			if ((dpLogic.mValLoad & 0x40L) == 0L)
				ios.mOpen = true;
			else
				ios.mOpen = false;
			mMainBoardIns.add(ios);

			dpCfg = mDevice.findParam("H.008");
			ios = new IoState();
			ios.mName = "X8";
			ios.mFuncName = null;
			if (funcName != null)
				ios.mFuncName = funcName.get(dpCfg.getLoadVal());
			if (ios.mFuncName == null)
				ios.mFuncName = dpCfg.getLoadVal();
			if ((dpState.mValLoad & 0x80L) == 0L)
				ios.mOn = false;
			else
				ios.mOn = true;
			if ((dpLogic.mValLoad & 0x80L) == 0L)
				ios.mOpen = true;
			else
				ios.mOpen = false;
			mMainBoardIns.add(ios);

			dpCfg = mDevice.findParam("H.009");
			ios = new IoState();
			ios.mName = "X9";
			ios.mFuncName = null;
			if (funcName != null)
				ios.mFuncName = funcName.get(dpCfg.getLoadVal());
			if (ios.mFuncName == null)
				ios.mFuncName = dpCfg.getLoadVal();
			if ((dpState.mValLoad & 0x100L) == 0L)
				ios.mOn = false;
			else
				ios.mOn = true;
			if ((dpLogic.mValLoad & 0x100L) == 0L)
				ios.mOpen = true;
			else
				ios.mOpen = false;
			mMainBoardIns.add(ios);

			dpCfg = mDevice.findParam("H.010");
			ios = new IoState();
			ios.mName = "X10";
			ios.mFuncName = null;
			if (funcName != null)
				ios.mFuncName = funcName.get(dpCfg.getLoadVal());
			if (ios.mFuncName == null)
				ios.mFuncName = dpCfg.getLoadVal();
			if ((dpState.mValLoad & 0x200L) == 0L)
				ios.mOn = false;
			else
				ios.mOn = true;
			if ((dpLogic.mValLoad & 0x200L) == 0L)
				ios.mOpen = true;
			else
				ios.mOpen = false;
			mMainBoardIns.add(ios);

			dpCfg = mDevice.findParam("H.011");
			ios = new IoState();
			ios.mName = "X11";
			ios.mFuncName = null;
			if (funcName != null)
				ios.mFuncName = funcName.get(dpCfg.getLoadVal());
			if (ios.mFuncName == null)
				ios.mFuncName = dpCfg.getLoadVal();
			if ((dpState.mValLoad & 0x400L) == 0L)
				ios.mOn = false;
			else
				ios.mOn = true;
			if ((dpLogic.mValLoad & 0x400L) == 0L)
				ios.mOpen = true;
			else
				ios.mOpen = false;
			mMainBoardIns.add(ios);

			dpCfg = mDevice.findParam("H.012");
			ios = new IoState();
			ios.mName = "X12";
			ios.mFuncName = null;
			if (funcName != null)
				ios.mFuncName = funcName.get(dpCfg.getLoadVal());
			if (ios.mFuncName == null)
				ios.mFuncName = dpCfg.getLoadVal();
			if ((dpState.mValLoad & 0x800L) == 0L)
				ios.mOn = false;
			else
				ios.mOn = true;
			if ((dpLogic.mValLoad & 0x800L) == 0L)
				ios.mOpen = true;
			else
				ios.mOpen = false;
			mMainBoardIns.add(ios);

			dpCfg = mDevice.findParam("H.013");
			ios = new IoState();
			ios.mName = "X13";
			ios.mFuncName = null;
			if (funcName != null)
				ios.mFuncName = funcName.get(dpCfg.getLoadVal());
			if (ios.mFuncName == null)
				ios.mFuncName = dpCfg.getLoadVal();
			if ((dpState.mValLoad & 0x1000L) == 0L)
				ios.mOn = false;
			else
				ios.mOn = true;
			if ((dpLogic.mValLoad & 0x1000L) == 0L)
				ios.mOpen = true;
			else
				ios.mOpen = false;
			mMainBoardIns.add(ios);

			dpCfg = mDevice.findParam("H.014");
			ios = new IoState();
			ios.mName = "X14";
			ios.mFuncName = null;
			if (funcName != null)
				ios.mFuncName = funcName.get(dpCfg.getLoadVal());
			if (ios.mFuncName == null)
				ios.mFuncName = dpCfg.getLoadVal();
			if ((dpState.mValLoad & 0x2000L) == 0L)
				ios.mOn = false;
			else
				ios.mOn = true;
			if ((dpLogic.mValLoad & 0x2000L) == 0L)
				ios.mOpen = true;
			else
				ios.mOpen = false;
			mMainBoardIns.add(ios);

			dpCfg = mDevice.findParam("H.015");
			ios = new IoState();
			ios.mName = "X15";
			ios.mFuncName = null;
			if (funcName != null)
				ios.mFuncName = funcName.get(dpCfg.getLoadVal());
			if (ios.mFuncName == null)
				ios.mFuncName = dpCfg.getLoadVal();
			if ((dpState.mValLoad & 0x4000L) == 0L)
				ios.mOn = false;
			else
				ios.mOn = true;
			if ((dpLogic.mValLoad & 0x4000L) == 0L)
				ios.mOpen = true;
			else
				ios.mOpen = false;
			mMainBoardIns.add(ios);

			dpCfg = mDevice.findParam("H.016");
			ios = new IoState();
			ios.mName = "X16";
			ios.mFuncName = null;
			if (funcName != null)
				ios.mFuncName = funcName.get(dpCfg.getLoadVal());
			if (ios.mFuncName == null)
				ios.mFuncName = dpCfg.getLoadVal();
			if ((dpState.mValLoad & 0x8000L) == 0L)
				ios.mOn = false;
			else
				ios.mOn = true;
			if ((dpLogic.mValLoad & 0x8000L) == 0L)
				ios.mOpen = true;
			else
				ios.mOpen = false;
			mMainBoardIns.add(ios);

			dpCfg = mDevice.findParam("H.017");
			ios = new IoState();
			ios.mName = "X17";
			ios.mFuncName = null;
			if (funcName != null)
				ios.mFuncName = funcName.get(dpCfg.getLoadVal());
			if (ios.mFuncName == null)
				ios.mFuncName = dpCfg.getLoadVal();
			if ((dpState.mValLoad & 0x10000L) == 0L)
				ios.mOn = false;
			else
				ios.mOn = true;
			if ((dpLogic.mValLoad & 0x10000L) == 0L)
				ios.mOpen = true;
			else
				ios.mOpen = false;
			mMainBoardIns.add(ios);

			dpCfg = mDevice.findParam("H.018");
			ios = new IoState();
			ios.mName = "X18";
			ios.mFuncName = null;
			if (funcName != null)
				ios.mFuncName = funcName.get(dpCfg.getLoadVal());
			if (ios.mFuncName == null)
				ios.mFuncName = dpCfg.getLoadVal();
			if ((dpState.mValLoad & 0x20000L) == 0L)
				ios.mOn = false;
			else
				ios.mOn = true;
			if ((dpLogic.mValLoad & 0x20000L) == 0L)
				ios.mOpen = true;
			else
				ios.mOpen = false;
			mMainBoardIns.add(ios);
			
			dpCfg = mDevice.findParam("H.019");
			ios = new IoState();
			ios.mName = "X19";
			ios.mFuncName = null;
			if (funcName != null)
				ios.mFuncName = funcName.get(dpCfg.getLoadVal());
			if (ios.mFuncName == null)
				ios.mFuncName = dpCfg.getLoadVal();
			if ((dpState.mValLoad & 0x40000L) == 0L)
				ios.mOn = false;
			else
				ios.mOn = true;
			if ((dpLogic.mValLoad & 0x40000L) == 0L)
				ios.mOpen = true;
			else
				ios.mOpen = false;
			mMainBoardIns.add(ios);
			
			dpCfg = mDevice.findParam("H.020");
			ios = new IoState();
			ios.mName = "X20";
			ios.mFuncName = null;
			if (funcName != null)
				ios.mFuncName = funcName.get(dpCfg.getLoadVal());
			if (ios.mFuncName == null)
				ios.mFuncName = dpCfg.getLoadVal();
			if ((dpState.mValLoad & 0x80000L) == 0L)
				ios.mOn = false;
			else
				ios.mOn = true;
			if ((dpLogic.mValLoad & 0x80000L) == 0L)
				ios.mOpen = true;
			else
				ios.mOpen = false;
			mMainBoardIns.add(ios);
			
			dpCfg = mDevice.findParam("H.021");
			ios = new IoState();
			ios.mName = "X21";
			ios.mFuncName = null;
			if (funcName != null)
				ios.mFuncName = funcName.get(dpCfg.getLoadVal());
			if (ios.mFuncName == null)
				ios.mFuncName = dpCfg.getLoadVal();
			if ((dpState.mValLoad & 0x100000L) == 0L)
				ios.mOn = false;
			else
				ios.mOn = true;
			if ((dpLogic.mValLoad & 0x100000L) == 0L)
				ios.mOpen = true;
			else
				ios.mOpen = false;
			mMainBoardIns.add(ios);
			
			dpCfg = mDevice.findParam("H.022");
			ios = new IoState();
			ios.mName = "X22";
			ios.mFuncName = null;
			if (funcName != null)
				ios.mFuncName = funcName.get(dpCfg.getLoadVal());
			if (ios.mFuncName == null)
				ios.mFuncName = dpCfg.getLoadVal();
			if ((dpState.mValLoad & 0x200000L) == 0L)
				ios.mOn = false;
			else
				ios.mOn = true;
			if ((dpLogic.mValLoad & 0x200000L) == 0L)
				ios.mOpen = true;
			else
				ios.mOpen = false;
			mMainBoardIns.add(ios);

			// The last three entries use bits 22..24 and configs H.023..H.025, but are named
			// HV1..HV3 instead of continuing the X numbering.
			dpCfg = mDevice.findParam("H.023");
			ios = new IoState();
			ios.mName = "HV1";
			ios.mFuncName = null;
			if (funcName != null)
				ios.mFuncName = funcName.get(dpCfg.getLoadVal());
			if (ios.mFuncName == null)
				ios.mFuncName = dpCfg.getLoadVal();
			if ((dpState.mValLoad & 0x400000L) == 0L)
				ios.mOn = false;
			else
				ios.mOn = true;
			if ((dpLogic.mValLoad & 0x400000L) == 0L)
				ios.mOpen = true;
			else
				ios.mOpen = false;
			mMainBoardIns.add(ios);

			dpCfg = mDevice.findParam("H.024");
			ios = new IoState();
			ios.mName = "HV2";
			ios.mFuncName = null;
			if (funcName != null)
				ios.mFuncName = funcName.get(dpCfg.getLoadVal());
			if (ios.mFuncName == null)
				ios.mFuncName = dpCfg.getLoadVal();
			if ((dpState.mValLoad & 0x800000L) == 0L)
				ios.mOn = false;
			else
				ios.mOn = true;
			if ((dpLogic.mValLoad & 0x800000L) == 0L)
				ios.mOpen = true;
			else
				ios.mOpen = false;
			mMainBoardIns.add(ios);

			dpCfg = mDevice.findParam("H.025");
			ios = new IoState();
			ios.mName = "HV3";
			ios.mFuncName = null;
			if (funcName != null)
				ios.mFuncName = funcName.get(dpCfg.getLoadVal());
			if (ios.mFuncName == null)
				ios.mFuncName = dpCfg.getLoadVal();
			if ((dpState.mValLoad & 0x1000000L) == 0L)
				ios.mOn = false;
			else
				ios.mOn = true;
			if ((dpLogic.mValLoad & 0x1000000L) == 0L)
				ios.mOpen = true;
			else
				ios.mOpen = false;
			mMainBoardIns.add(ios);
	}

	/**
	 * Decodes 8 outputs, Y1..Y8, from bits 32..39 of the same U.008 word whose low bits hold the
	 * inputs. The configs are H.027..H.034, named through "outputfunc". There is no logic word, so
	 * mOpen is never assigned here. Example: U.008 = 0x300000000 turns Y1 and Y2 on and the rest
	 * off.
	 */
	private void updateMainBoardOutputState() {
		mMainBoardOuts.clear();
		DeviceParam dpState = mDevice.findParam("U.008");
		Map<String, String> funcName = mDevice.mEnumValNames.get("outputfunc");
		DeviceParam dpCfg = mDevice.findParam("H.027");
		IoState ios = new IoState();
		ios.mName = "Y1";
		ios.mFuncName = null;
		if (funcName != null)
			ios.mFuncName = funcName.get(dpCfg.getLoadVal());
		if (ios.mFuncName == null)
			ios.mFuncName = dpCfg.getLoadVal();
		// Bit masks must be long literals: an int shift could not reach bit 32 and above, where
		// the output bits sit.
		if ((dpState.mValLoad & 0x100000000L) == 0L)
			ios.mOn = false;
		else
			ios.mOn = true;
		mMainBoardOuts.add(ios);
		
		dpCfg = mDevice.findParam("H.028");
		ios = new IoState();
		ios.mName = "Y2";
		ios.mFuncName = null;
		if (funcName != null)
			ios.mFuncName = funcName.get(dpCfg.getLoadVal());
		if (ios.mFuncName == null)
			ios.mFuncName = dpCfg.getLoadVal();
		if ((dpState.mValLoad & 0x200000000L) == 0L)
			ios.mOn = false;
		else
			ios.mOn = true;
		mMainBoardOuts.add(ios);
		
		dpCfg = mDevice.findParam("H.029");
		ios = new IoState();
		ios.mName = "Y3";
		ios.mFuncName = null;
		if (funcName != null)
			ios.mFuncName = funcName.get(dpCfg.getLoadVal());
		if (ios.mFuncName == null)
			ios.mFuncName = dpCfg.getLoadVal();
		if ((dpState.mValLoad & 0x400000000L) == 0L)
			ios.mOn = false;
		else
			ios.mOn = true;
		mMainBoardOuts.add(ios);
		
		dpCfg = mDevice.findParam("H.030");
		ios = new IoState();
		ios.mName = "Y4";
		ios.mFuncName = null;
		if (funcName != null)
			ios.mFuncName = funcName.get(dpCfg.getLoadVal());
		if (ios.mFuncName == null)
			ios.mFuncName = dpCfg.getLoadVal();
		if ((dpState.mValLoad & 0x800000000L) == 0L)
			ios.mOn = false;
		else
			ios.mOn = true;
		mMainBoardOuts.add(ios);
		
		dpCfg = mDevice.findParam("H.031");
		ios = new IoState();
		ios.mName = "Y5";
		ios.mFuncName = null;
		if (funcName != null)
			ios.mFuncName = funcName.get(dpCfg.getLoadVal());
		if (ios.mFuncName == null)
			ios.mFuncName = dpCfg.getLoadVal();
		if ((dpState.mValLoad & 0x1000000000L) == 0L)
			ios.mOn = false;
		else
			ios.mOn = true;
		mMainBoardOuts.add(ios);
		
		dpCfg = mDevice.findParam("H.032");
		ios = new IoState();
		ios.mName = "Y6";
		ios.mFuncName = null;
		if (funcName != null)
			ios.mFuncName = funcName.get(dpCfg.getLoadVal());
		if (ios.mFuncName == null)
			ios.mFuncName = dpCfg.getLoadVal();
		if ((dpState.mValLoad & 0x2000000000L) == 0L)
			ios.mOn = false;
		else
			ios.mOn = true;
		mMainBoardOuts.add(ios);
		
		dpCfg = mDevice.findParam("H.033");
		ios = new IoState();
		ios.mName = "Y7";
		ios.mFuncName = null;
		if (funcName != null)
			ios.mFuncName = funcName.get(dpCfg.getLoadVal());
		if (ios.mFuncName == null)
			ios.mFuncName = dpCfg.getLoadVal();
		if ((dpState.mValLoad & 0x4000000000L) == 0L)
			ios.mOn = false;
		else
			ios.mOn = true;
		mMainBoardOuts.add(ios);
		
		dpCfg = mDevice.findParam("H.034");
		ios = new IoState();
		ios.mName = "Y8";
		ios.mFuncName = null;
		if (funcName != null)
			ios.mFuncName = funcName.get(dpCfg.getLoadVal());
		if (ios.mFuncName == null)
			ios.mFuncName = dpCfg.getLoadVal();
		if ((dpState.mValLoad & 0x8000000000L) == 0L)
			ios.mOn = false;
		else
			ios.mOn = true;
		mMainBoardOuts.add(ios);
	}

	/**
	 * Decodes nine outputs from U.011: Y1..Y6 from bits 21..26, T1 from bit 27, then T2 and T3
	 * from bits 32 and 33. Bits 28..31 are skipped. The configs are H.055..H.063, named through
	 * "topoutputfunc". As on the main board, mOpen is not assigned.
	 */
	private void updateBoxBoardOutputState() {
		mBoxOuts.clear();
		DeviceParam dpState = mDevice.findParam("U.011");
		Map<String, String> funcName = mDevice.mEnumValNames.get("topoutputfunc");
		DeviceParam dpCfg = mDevice.findParam("H.055");
		IoState ios = new IoState();
		ios.mName = "Y1";
		ios.mFuncName = null;
		if (funcName != null)
			ios.mFuncName = funcName.get(dpCfg.getLoadVal());
		if (ios.mFuncName == null)
			ios.mFuncName = dpCfg.getLoadVal();
		if ((dpState.mValLoad & 0x200000L) == 0L)
			ios.mOn = false;
		else
			ios.mOn = true;
		mBoxOuts.add(ios);
		
		dpCfg = mDevice.findParam("H.056");
		ios = new IoState();
		ios.mName = "Y2";
		ios.mFuncName = null;
		if (funcName != null)
			ios.mFuncName = funcName.get(dpCfg.getLoadVal());
		if (ios.mFuncName == null)
			ios.mFuncName = dpCfg.getLoadVal();
		if ((dpState.mValLoad & 0x400000L) == 0L)
			ios.mOn = false;
		else
			ios.mOn = true;
		mBoxOuts.add(ios);
		
		dpCfg = mDevice.findParam("H.057");
		ios = new IoState();
		ios.mName = "Y3";
		ios.mFuncName = null;
		if (funcName != null)
			ios.mFuncName = funcName.get(dpCfg.getLoadVal());
		if (ios.mFuncName == null)
			ios.mFuncName = dpCfg.getLoadVal();
		if ((dpState.mValLoad & 0x800000L) == 0L)
			ios.mOn = false;
		else
			ios.mOn = true;
		mBoxOuts.add(ios);
		
		dpCfg = mDevice.findParam("H.058");
		ios = new IoState();
		ios.mName = "Y4";
		ios.mFuncName = null;
		if (funcName != null)
			ios.mFuncName = funcName.get(dpCfg.getLoadVal());
		if (ios.mFuncName == null)
			ios.mFuncName = dpCfg.getLoadVal();
		if ((dpState.mValLoad & 0x1000000L) == 0L)
			ios.mOn = false;
		else
			ios.mOn = true;
		mBoxOuts.add(ios);
		
		dpCfg = mDevice.findParam("H.059");
		ios = new IoState();
		ios.mName = "Y5";
		ios.mFuncName = null;
		if (funcName != null)
			ios.mFuncName = funcName.get(dpCfg.getLoadVal());
		if (ios.mFuncName == null)
			ios.mFuncName = dpCfg.getLoadVal();
		if ((dpState.mValLoad & 0x2000000L) == 0L)
			ios.mOn = false;
		else
			ios.mOn = true;
		mBoxOuts.add(ios);
		
		dpCfg = mDevice.findParam("H.060");
		ios = new IoState();
		ios.mName = "Y6";
		ios.mFuncName = null;
		if (funcName != null)
			ios.mFuncName = funcName.get(dpCfg.getLoadVal());
		if (ios.mFuncName == null)
			ios.mFuncName = dpCfg.getLoadVal();
		if ((dpState.mValLoad & 0x4000000L) == 0L)
			ios.mOn = false;
		else
			ios.mOn = true;
		mBoxOuts.add(ios);
		
		dpCfg = mDevice.findParam("H.061");
		ios = new IoState();
		ios.mName = "T1";
		ios.mFuncName = null;
		if (funcName != null)
			ios.mFuncName = funcName.get(dpCfg.getLoadVal());
		if (ios.mFuncName == null)
			ios.mFuncName = dpCfg.getLoadVal();
		if ((dpState.mValLoad & 0x8000000L) == 0L)
			ios.mOn = false;
		else
			ios.mOn = true;
		mBoxOuts.add(ios);
		
		// From T2 on the bit positions jump from 27 to 32, while the config codes keep counting up
		// by one.
		dpCfg = mDevice.findParam("H.062");
		ios = new IoState();
		ios.mName = "T2";
		ios.mFuncName = null;
		if (funcName != null)
			ios.mFuncName = funcName.get(dpCfg.getLoadVal());
		if (ios.mFuncName == null)
			ios.mFuncName = dpCfg.getLoadVal();
		if ((dpState.mValLoad & 0x100000000L) == 0L)
			ios.mOn = false;
		else
			ios.mOn = true;
		mBoxOuts.add(ios);
		
		dpCfg = mDevice.findParam("H.063");
		ios = new IoState();
		ios.mName = "T3";
		ios.mFuncName = null;
		if (funcName != null)
			ios.mFuncName = funcName.get(dpCfg.getLoadVal());
		if (ios.mFuncName == null)
			ios.mFuncName = dpCfg.getLoadVal();
		if ((dpState.mValLoad & 0x200000000L) == 0L)
			ios.mOn = false;
		else
			ios.mOn = true;
		mBoxOuts.add(ios);
	}

	/**
	 * Decodes 15 inputs, X1..X15, using bits 0..14 of U.011 for mOn and the inverse of the same
	 * bits of U.012 for mOpen. The configs are H.039..H.053, named through "topinputfunc". The
	 * rules match updateMainBoardInputState, including the raw value fallback.
	 */
	private void updateBoxBoardInputState() {
			mBoxIns.clear();
			DeviceParam dpState = mDevice.findParam("U.011");
			DeviceParam dpLogic = mDevice.findParam("U.012");
			Map<String, String> funcName = mDevice.mEnumValNames.get("topinputfunc");
			DeviceParam dpCfg = mDevice.findParam("H.039");
			IoState ios = new IoState();
			ios.mName = "X1";
			ios.mFuncName = null;
			if (funcName != null)
				ios.mFuncName = funcName.get(dpCfg.getLoadVal());
			if (ios.mFuncName == null)
				ios.mFuncName = dpCfg.getLoadVal();
			if ((dpState.mValLoad & 1L) == 0L)
				ios.mOn = false;
			else
				ios.mOn = true;
			if ((dpLogic.mValLoad & 1L) == 0L)
				ios.mOpen = true;
			else
				ios.mOpen = false;
			mBoxIns.add(ios);
			
			dpCfg = mDevice.findParam("H.040");
			ios = new IoState();
			ios.mName = "X2";
			ios.mFuncName = null;
			if (funcName != null)
				ios.mFuncName = funcName.get(dpCfg.getLoadVal());
			if (ios.mFuncName == null)
				ios.mFuncName = dpCfg.getLoadVal();
			if ((dpState.mValLoad & 2L) == 0L)
				ios.mOn = false;
			else
				ios.mOn = true;
			if ((dpLogic.mValLoad & 2L) == 0L)
				ios.mOpen = true;
			else
				ios.mOpen = false;
			mBoxIns.add(ios);
			
			dpCfg = mDevice.findParam("H.041");
			ios = new IoState();
			ios.mName = "X3";
			ios.mFuncName = null;
			if (funcName != null)
				ios.mFuncName = funcName.get(dpCfg.getLoadVal());
			if (ios.mFuncName == null)
				ios.mFuncName = dpCfg.getLoadVal();
			if ((dpState.mValLoad & 4L) == 0L)
				ios.mOn = false;
			else
				ios.mOn = true;
			if ((dpLogic.mValLoad & 4L) == 0L)
				ios.mOpen = true;
			else
				ios.mOpen = false;
			mBoxIns.add(ios);
			
			dpCfg = mDevice.findParam("H.042");
			ios = new IoState();
			ios.mName = "X4";
			ios.mFuncName = null;
			if (funcName != null)
				ios.mFuncName = funcName.get(dpCfg.getLoadVal());
			if (ios.mFuncName == null)
				ios.mFuncName = dpCfg.getLoadVal();
			if ((dpState.mValLoad & 8L) == 0L)
				ios.mOn = false;
			else
				ios.mOn = true;
			if ((dpLogic.mValLoad & 8L) == 0L)
				ios.mOpen = true;
			else
				ios.mOpen = false;
			mBoxIns.add(ios);
			
			dpCfg = mDevice.findParam("H.043");
			ios = new IoState();
			ios.mName = "X5";
			ios.mFuncName = null;
			if (funcName != null)
				ios.mFuncName = funcName.get(dpCfg.getLoadVal());
			if (ios.mFuncName == null)
				ios.mFuncName = dpCfg.getLoadVal();
			if ((dpState.mValLoad & 0x10L) == 0L)
				ios.mOn = false;
			else
				ios.mOn = true;
			if ((dpLogic.mValLoad & 0x10L) == 0L)
				ios.mOpen = true;
			else
				ios.mOpen = false;
			mBoxIns.add(ios);
			
			dpCfg = mDevice.findParam("H.044");
			ios = new IoState();
			ios.mName = "X6";
			ios.mFuncName = null;
			if (funcName != null)
				ios.mFuncName = funcName.get(dpCfg.getLoadVal());
			if (ios.mFuncName == null)
				ios.mFuncName = dpCfg.getLoadVal();
			if ((dpState.mValLoad & 0x20L) == 0L)
				ios.mOn = false;
			else
				ios.mOn = true;
			if ((dpLogic.mValLoad & 0x20L) == 0L)
				ios.mOpen = true;
			else
				ios.mOpen = false;
			mBoxIns.add(ios);

			dpCfg = mDevice.findParam("H.045");
			ios = new IoState();
			ios.mName = "X7";
			ios.mFuncName = null;
			if (funcName != null)
				ios.mFuncName = funcName.get(dpCfg.getLoadVal());
			if (ios.mFuncName == null)
				ios.mFuncName = dpCfg.getLoadVal();
			if ((dpState.mValLoad & 0x40L) == 0L)
				ios.mOn = false;
			else
				ios.mOn = true;
			if ((dpLogic.mValLoad & 0x40L) == 0L)
				ios.mOpen = true;
			else
				ios.mOpen = false;
			mBoxIns.add(ios);

			dpCfg = mDevice.findParam("H.046");
			ios = new IoState();
			ios.mName = "X8";
			ios.mFuncName = null;
			if (funcName != null)
				ios.mFuncName = funcName.get(dpCfg.getLoadVal());
			if (ios.mFuncName == null)
				ios.mFuncName = dpCfg.getLoadVal();
			if ((dpState.mValLoad & 0x80L) == 0L)
				ios.mOn = false;
			else
				ios.mOn = true;
			if ((dpLogic.mValLoad & 0x80L) == 0L)
				ios.mOpen = true;
			else
				ios.mOpen = false;
			mBoxIns.add(ios);

			dpCfg = mDevice.findParam("H.047");
			ios = new IoState();
			ios.mName = "X9";
			ios.mFuncName = null;
			if (funcName != null)
				ios.mFuncName = funcName.get(dpCfg.getLoadVal());
			if (ios.mFuncName == null)
				ios.mFuncName = dpCfg.getLoadVal();
			if ((dpState.mValLoad & 0x100L) == 0L)
				ios.mOn = false;
			else
				ios.mOn = true;
			if ((dpLogic.mValLoad & 0x100L) == 0L)
				ios.mOpen = true;
			else
				ios.mOpen = false;
			mBoxIns.add(ios);

			dpCfg = mDevice.findParam("H.048");
			ios = new IoState();
			ios.mName = "X10";
			ios.mFuncName = null;
			if (funcName != null)
				ios.mFuncName = funcName.get(dpCfg.getLoadVal());
			if (ios.mFuncName == null)
				ios.mFuncName = dpCfg.getLoadVal();
			if ((dpState.mValLoad & 0x200L) == 0L)
				ios.mOn = false;
			else
				ios.mOn = true;
			if ((dpLogic.mValLoad & 0x200L) == 0L)
				ios.mOpen = true;
			else
				ios.mOpen = false;
			mBoxIns.add(ios);

			dpCfg = mDevice.findParam("H.049");
			ios = new IoState();
			ios.mName = "X11";
			ios.mFuncName = null;
			if (funcName != null)
				ios.mFuncName = funcName.get(dpCfg.getLoadVal());
			if (ios.mFuncName == null)
				ios.mFuncName = dpCfg.getLoadVal();
			if ((dpState.mValLoad & 0x400L) == 0L)
				ios.mOn = false;
			else
				ios.mOn = true;
			if ((dpLogic.mValLoad & 0x400L) == 0L)
				ios.mOpen = true;
			else
				ios.mOpen = false;
			mBoxIns.add(ios);

			dpCfg = mDevice.findParam("H.050");
			ios = new IoState();
			ios.mName = "X12";
			ios.mFuncName = null;
			if (funcName != null)
				ios.mFuncName = funcName.get(dpCfg.getLoadVal());
			if (ios.mFuncName == null)
				ios.mFuncName = dpCfg.getLoadVal();
			if ((dpState.mValLoad & 0x800L) == 0L)
				ios.mOn = false;
			else
				ios.mOn = true;
			if ((dpLogic.mValLoad & 0x800L) == 0L)
				ios.mOpen = true;
			else
				ios.mOpen = false;
			mBoxIns.add(ios);

			dpCfg = mDevice.findParam("H.051");
			ios = new IoState();
			ios.mName = "X13";
			ios.mFuncName = null;
			if (funcName != null)
				ios.mFuncName = funcName.get(dpCfg.getLoadVal());
			if (ios.mFuncName == null)
				ios.mFuncName = dpCfg.getLoadVal();
			if ((dpState.mValLoad & 0x1000L) == 0L)
				ios.mOn = false;
			else
				ios.mOn = true;
			if ((dpLogic.mValLoad & 0x1000L) == 0L)
				ios.mOpen = true;
			else
				ios.mOpen = false;
			mBoxIns.add(ios);
			
			dpCfg = mDevice.findParam("H.052");
			ios = new IoState();
			ios.mName = "X14";
			ios.mFuncName = null;
			if (funcName != null)
				ios.mFuncName = funcName.get(dpCfg.getLoadVal());
			if (ios.mFuncName == null)
				ios.mFuncName = dpCfg.getLoadVal();
			if ((dpState.mValLoad & 0x2000L) == 0L)
				ios.mOn = false;
			else
				ios.mOn = true;
			if ((dpLogic.mValLoad & 0x2000L) == 0L)
				ios.mOpen = true;
			else
				ios.mOpen = false;
			mBoxIns.add(ios);
			
			dpCfg = mDevice.findParam("H.053");
			ios = new IoState();
			ios.mName = "X15";
			ios.mFuncName = null;
			if (funcName != null)
				ios.mFuncName = funcName.get(dpCfg.getLoadVal());
			if (ios.mFuncName == null)
				ios.mFuncName = dpCfg.getLoadVal();
			if ((dpState.mValLoad & 0x4000L) == 0L)
				ios.mOn = false;
			else
				ios.mOn = true;
			if ((dpLogic.mValLoad & 0x4000L) == 0L)
				ios.mOpen = true;
			else
				ios.mOpen = false;
			mBoxIns.add(ios);
	}
	
	/**
	 * Rebuilds all four lists whichever one iosPop shows. updateState calls it on every pass while
	 * the popup is visible.
	 */
	private void updateIoState() {
		updateMainBoardInputState();
		updateMainBoardOutputState();
		updateBoxBoardInputState();
		updateBoxBoardOutputState();
	}

	/**
	 * initParams resolves these on every onResume. Each one gets a fresh mValLoad only while it is
	 * in statusList. dpMbIos, dpMBLogic, dpBoxIos and dpBBLogic use the same codes (U.008, U.009,
	 * U.011, U.012) that the I/O decoders look up, so polling them keeps the I/O popups current.
	 */
	private DeviceParam dpDir;
	private DeviceParam dpFault;
	private DeviceParam dpLayer;
	private DeviceParam dpSpeed;
	private DeviceParam dpFirstFault;
	private DeviceParam dpFrontDoor;
	private DeviceParam dpBackDoor;
	private DeviceParam dpRunState;
	private DeviceParam dpOverLoad;
	private DeviceParam dpFullLoad;
	private DeviceParam dpMbIos;
	private DeviceParam dpBoxIos;
	private DeviceParam dpPwnTime;
	private DeviceParam dpRunTime;
	private DeviceParam dpMBLogic;
	private DeviceParam dpBBLogic;
	private DeviceParam dpInverterState;
	private DeviceParam dpRunMode;
	private DeviceParam dpGiveFreq;
	private DeviceParam dpSlFreq;
	private DeviceParam dpOutFreq;
	private DeviceParam dpOutVolt;
	private DeviceParam dpOutCurrent;
	private DeviceParam dpOutTorq;
	private DeviceParam dpOutPower;
	private DeviceParam dpActFreq;
	private DeviceParam dpDcVolt;
	
	TextView tvCurLayer;
	
	/**
	 * Loaded in onAttach and chosen by updateState from the dpDir value.
	 */
	Drawable mIconDirUp;
	Drawable mIconDirDown;
	Drawable mIconDirNo;
	
	/**
	 * Each ID is at the same time an index into mVarNames, a row position in the slot picker grid
	 * and the number that saveCustStatusId stores. Renumbering them would make saved slots show
	 * different variables.
	 */
	private int mVarIdPwnTime= 0;
	private int mVarIdRunTime = 1;
	private int mVarIdMBIns = 2;
	private int mVarIdMBOuts = 3;
	private int mVarIdBBIns = 4;
	private int mVarIdBBOuts = 5;
	private int mVarIdInverterState = 6;
	private int mVarIdRunMode = 7;
	private int mVarIdGiveFreq = 8;
	private int mVarIdSlFreq = 9;
	private int mVarIdOutFreq = 10;
	private int mVarIdOutVolt = 11;
	private int mVarIdOutCurrent = 12;
	private int mVarIdOutTorq = 13;
	private int mVarIdOutPower = 14;
	private int mVarIdActFreq = 15;
	private int mVarIdDcVolt = 16;
	private int mVarIdSpd = 17;
	private int mVarIdFault = 18;
	private int mVarIdRunState = 19;
	private int mVarIdLoad = 20;
	private int mVarIdBackDoorState = 21;
	/**
	 * The count of IDs. It sizes mVarNames and is the upper bound that updateStatusView and
	 * doCustStatus check stored IDs against.
	 */
	private int mVarIdNum = 22;
	private String[] mVarNames = new String[mVarIdNum];

	private int loopcnt;
	
	/**
	 * Runs on every onResume and needs an attached activity, because it reads string resources
	 * through getActivity(). The door flags are reset, but mFrontDoorState is kept, so an
	 * unchanged door value after resuming starts no new animation.
	 */
	private void initParams() {
		loopcnt = 0;
		mDoorClosing = false;
		mDoorOpenning = false;
		// The device is fetched again on each resume, and every parameter below is looked up
		// afresh in that device.
		mDevice = mApp.getSwordDevice();

		dpLayer = mDevice.findParam("U.004");
		dpDir = mDevice.findParam("x.010");
		dpFault = mDevice.findParam("x.011");
		dpSpeed = mDevice.findParam("U.025");
		dpFirstFault = mDevice.findParam("n.001");
		dpFrontDoor = mDevice.findParam("x.012");
		dpBackDoor = mDevice.findParam("x.013");
		dpRunState = mDevice.findParam("x.014");
		dpOverLoad = mDevice.findParam("x.009");
		dpFullLoad = mDevice.findParam("x.008");
		dpMbIos = mDevice.findParam("U.008");
		dpBoxIos = mDevice.findParam("U.011");
		dpPwnTime = mDevice.findParam("U.001");
		dpRunTime = mDevice.findParam("U.002");
		dpMBLogic = mDevice.findParam("U.009");
		dpBBLogic = mDevice.findParam("U.012");
		dpInverterState = mDevice.findParam("U.028");
		dpRunMode = mDevice.findParam("U.014");
		dpGiveFreq = mDevice.findParam("U.016");
		dpSlFreq = mDevice.findParam("U.017");
		dpOutFreq = mDevice.findParam("U.018");
		dpOutVolt = mDevice.findParam("U.019");
		dpOutCurrent = mDevice.findParam("U.020");
		dpOutTorq = mDevice.findParam("U.023");
		dpOutPower = mDevice.findParam("U.024");
		dpActFreq = mDevice.findParam("U.026");
		dpDcVolt = mDevice.findParam("U.027");
		
		// Most labels come from the parameter's own mName. The four I/O entries and the load entry
		// have no single parameter behind them, so their labels come from string resources.
		mVarNames[mVarIdPwnTime] = dpPwnTime.mName;
		mVarNames[mVarIdRunTime] = dpRunTime.mName;
		mVarNames[mVarIdMBIns] = getActivity().getResources().getString(R.string.varMBIns);
		mVarNames[mVarIdMBOuts] = getActivity().getResources().getString(R.string.varMBOuts);
		mVarNames[mVarIdBBIns] = getActivity().getResources().getString(R.string.varCarBIns);
		mVarNames[mVarIdBBOuts] = getActivity().getResources().getString(R.string.varCarBOuts);
		mVarNames[mVarIdInverterState] = dpInverterState.mName;
		mVarNames[mVarIdRunMode] = dpRunMode.mName;
		mVarNames[mVarIdGiveFreq] = dpGiveFreq.mName;
		mVarNames[mVarIdSlFreq] = dpSlFreq.mName;
		mVarNames[mVarIdOutFreq] = dpOutFreq.mName;
		mVarNames[mVarIdOutVolt] = dpOutVolt.mName;
		mVarNames[mVarIdOutCurrent] = dpOutCurrent.mName;
		mVarNames[mVarIdOutTorq] = dpOutTorq.mName;
		mVarNames[mVarIdOutPower] = dpOutPower.mName;
		mVarNames[mVarIdActFreq] = dpActFreq.mName;
		mVarNames[mVarIdDcVolt] = dpDcVolt.mName;
		mVarNames[mVarIdSpd] = dpSpeed.mName;
		mVarNames[mVarIdFault] = dpFault.mName;
		mVarNames[mVarIdRunState] = dpRunState.mName;
		mVarNames[mVarIdLoad] = getActivity().getResources().getString(R.string.varLoad);
		mVarNames[mVarIdBackDoorState] = dpBackDoor.mName;

		// This call must come after the dp lookups and after onAttach has loaded mCustStatusId,
		// because the list is built from both.
		updateStatusVarList();
	}
	
	ImageView ivLeftDoor;
	ImageView ivRightDoor;
	ImageView ivRunDir;
	
	ScaleAnimation animLeftDoorOpen;
	ScaleAnimation animLeftDoorClose;
	ScaleAnimation animRightDoorOpen;
	ScaleAnimation animRightDoorClose;
	
	private boolean mDoorOpenning;
	private boolean mDoorClosing;
	
	/**
	 * Quick mode runs 1000 ms, otherwise 3000 ms. The flag stays true after the animation ends and
	 * is cleared only by stopDoorOpen or initParams. So a change from slow open (1) to quick open
	 * (2) with no close in between does not restart or speed up the animation.
	 */
	private void startDoorOpen(boolean quick) {
		if (mDoorOpenning)
			return;
		if (quick) {
			animLeftDoorOpen.setDuration(1000);
			animRightDoorOpen.setDuration(1000);
		} else {
			animLeftDoorOpen.setDuration(3000);
			animRightDoorOpen.setDuration(3000);
		}
		ivLeftDoor.startAnimation(animLeftDoorOpen);
		ivRightDoor.startAnimation(animRightDoorOpen);
		mDoorOpenning = true;
	}
	
	/**
	 * Cancels both halves and clears the flag, so the next startDoorOpen runs again.
	 */
	private void stopDoorOpen() {
		if (mDoorOpenning) {
			animLeftDoorOpen.cancel();
			animRightDoorOpen.cancel();
			mDoorOpenning = false;
		}
	}
	
	/**
	 * Mirrors startDoorOpen with the close animations and the mDoorClosing guard.
	 */
	private void startDoorClose(boolean quick) {
		if (mDoorClosing)
			return;
		if (quick) {
			animLeftDoorClose.setDuration(1000);
			animRightDoorClose.setDuration(1000);
		} else {
			animLeftDoorClose.setDuration(3000);
			animRightDoorClose.setDuration(3000);
		}
		ivLeftDoor.startAnimation(animLeftDoorClose);
		ivRightDoor.startAnimation(animRightDoorClose);
		mDoorClosing = true;
	}
	
	/**
	 * Cancels both close animations and clears mDoorClosing, so a later close can start again.
	 */
	private void stopDoorClose() {
		if (mDoorClosing) {
			animLeftDoorClose.cancel();
			animRightDoorClose.cancel();
			mDoorClosing = false;
		}
	}

	/**
	 * The last low-byte door value that showDoorState handled. It starts at 0 and is not reset on
	 * resume.
	 */
	private int mFrontDoorState;
	
	/**
	 * Reacts only when the low 8 bits of dpFrontDoor change. Values 1 and 2 open the doors slowly
	 * or quickly, and 3 and 4 close them slowly or quickly. Any other value is stored without
	 * touching the animations. Example: 3 then 0 then 3 calls startDoorClose again, but
	 * mDoorClosing is still true, so nothing restarts.
	 */
	private void showDoorState() {
		int curState = (int)(dpFrontDoor.mValLoad & 0xff);
		if (mFrontDoorState == curState)
			return;
		switch(curState) {
		case 1:
			stopDoorClose();
			startDoorOpen(false);
			break;
		case 2:
			stopDoorClose();
			startDoorOpen(true);
			break;
		case 3:
			stopDoorOpen();
			startDoorClose(false);
			break;
		case 4:
			stopDoorOpen();
			startDoorClose(true);
			break;
		default:;
		}
		mFrontDoorState = curState;
	}

	/**
	 * Writes the value for one variable ID. Every ID from 0 to 21 has a branch. Numeric parameters
	 * show getLoadVal followed by mUnit; the I/O IDs show raw bit fields in hex; the other IDs use
	 * the enum or fixed labels below.
	 */
	private void showStatusInfo(int id, TextView tvInfo) {
		if (id == mVarIdGiveFreq) {
			tvInfo.setText(dpGiveFreq.getLoadVal() + dpGiveFreq.mUnit);
		} else if (id == mVarIdSlFreq) {
			tvInfo.setText(dpSlFreq.getLoadVal() + dpSlFreq.mUnit);
		} else if (id == mVarIdOutFreq) {
			tvInfo.setText(dpOutFreq.getLoadVal() + dpOutFreq.mUnit);
		} else if (id == mVarIdOutVolt) {
			tvInfo.setText(dpOutVolt.getLoadVal() + dpOutVolt.mUnit);
		} else if (id == mVarIdOutCurrent) {
			tvInfo.setText(dpOutCurrent.getLoadVal() + dpOutCurrent.mUnit);
		} else if (id == mVarIdOutTorq) {
			tvInfo.setText(dpOutTorq.getLoadVal() + dpOutTorq.mUnit);
		} else if (id == mVarIdSpd) {
			tvInfo.setText(dpSpeed.getLoadVal() + dpSpeed.mUnit);
		} else if (id == mVarIdOutPower) {
			tvInfo.setText(dpOutPower.getLoadVal() + dpOutPower.mUnit);
		} else if (id == mVarIdBackDoorState) {
			// The back door state is shown by name from the enum table under the parameter's own
			// mValnameKey, falling back to the raw value.
			Map<String, String> valNames = mDevice.mEnumValNames.get(dpBackDoor.mValnameKey);
			String valName = null;
			if (valNames != null) {
				valName = valNames.get(dpBackDoor.getLoadVal());
			}
			if (valName == null)
				valName = dpBackDoor.getLoadVal();
			tvInfo.setText(valName);
		} else if (id == mVarIdActFreq) {
			tvInfo.setText(dpActFreq.getLoadVal() + dpActFreq.mUnit);
		} else if (id == mVarIdDcVolt) {
			tvInfo.setText(dpDcVolt.getLoadVal() + dpDcVolt.mUnit);
		} else if (id == mVarIdInverterState) {
			tvInfo.setText(dpInverterState.getLoadVal());
		} else if (id == mVarIdMBIns) {
			// The low 32 bits are shown as 8 hex digits. Example: mValLoad = 0x300000005 shows
			// "00000005", and the MBOuts branch below shows "03" for the same value.
			String valName = String.format("%08x",dpMbIos.mValLoad & 0xffffffffL);
			tvInfo.setText(valName);
		} else if (id == mVarIdMBOuts) {
			// Bits 32..39 are shown as 2 hex digits, the same bits updateMainBoardOutputState
			// decodes as Y1..Y8.
			String valName = String.format("%02x", (dpMbIos.mValLoad >> 32) & 0xff);
			tvInfo.setText(valName);
		} else if (id == mVarIdBBIns) {
			// Bits 0..20 are shown as 6 hex digits, while updateBoxBoardInputState decodes only
			// bits 0..14. Example: 0x4001 shows "004001".
			String valName = String.format("%06x", dpBoxIos.mValLoad & 0x1fffff);
			tvInfo.setText(valName);
		} else if (id == mVarIdBBOuts) {
			// Bits 21..33 (Y1..Y6, T1, T2 and T3 of updateBoxBoardOutputState), shown as 4 hex
			// digits.
			String valName = String.format("%04x",(dpBoxIos.mValLoad >> 21) &0x1fff);
			tvInfo.setText(valName);
		} else if (id == mVarIdFault) {
			// A zero first-fault value shows the no-fault label; any other value shows its
			// formatted load value.
			if (dpFirstFault.mValLoad != 0)
				tvInfo.setText(dpFirstFault.getLoadVal());
			else
				tvInfo.setText(R.string.lbnofault);
		} else if (id == mVarIdLoad) {
			// Each flag counts only when it equals exactly 1, and each label is added with a
			// leading space. With both flags set the text is the overload label, a space, then the
			// full-load label. With neither set, only the normal-load label is shown.
			StringBuilder sb = new StringBuilder("");
			boolean bOverFull = false;
			if (dpOverLoad.mValLoad ==  1) {
				sb.append(" ");
				sb.append(getActivity().getResources().getString(R.string.lboverload));
				bOverFull = true;
			}
			if (dpFullLoad.mValLoad == 1) {
				sb.append(" ");
				sb.append(getActivity().getResources().getString(R.string.lbfullload));
				bOverFull = true;
			}
			if (!bOverFull) {
				sb.append(" ");
				sb.append(getActivity().getResources().getString(R.string.lbnormload));
			}
			tvInfo.setText(sb.toString());
		} else if (id == mVarIdRunState) {
			Map<String, String> valNames = mDevice.mEnumValNames.get(dpRunState.mValnameKey);
			String valName = null;
			// The run state key is the decimal text of the low byte only. Example: mValLoad =
			// 0x103 is looked up as "3".
			String valLoad = String.format("%d", dpRunState.mValLoad & 0xff);
			if (valNames != null) {
				valName = valNames.get(valLoad);
			}
			if (valName == null)
				valName = valLoad;
			tvInfo.setText(valName);
		} else if (id == mVarIdPwnTime) {
			tvInfo.setText(dpPwnTime.getLoadVal() + dpPwnTime.mUnit);
		} else if (id == mVarIdRunTime) {
			tvInfo.setText(dpRunTime.getLoadVal() + dpRunTime.mUnit);
		} else if (id == mVarIdRunMode) {
			tvInfo.setText(dpRunMode.getLoadVal());
		}
	}
	
	/**
	 * Maps slot 0..4 to its label and info views; any other slot returns without change. It needs
	 * the fragment view to exist, because getView() is dereferenced.
	 */
	private void updateStatusView(int id) {
		TextView tvLabel;
		TextView tvInfo;
		View v = getView();
		switch(id) {
		case 0:
			tvLabel = (TextView)v.findViewById(R.id.tvStatusLabel1);
			tvInfo = (TextView)v.findViewById(R.id.tvStatusInfo1);
			break;
		case 1:
			tvLabel = (TextView)v.findViewById(R.id.tvStatusLabel2);
			tvInfo = (TextView)v.findViewById(R.id.tvStatusInfo2);
			break;
		case 2:
			tvLabel = (TextView)v.findViewById(R.id.tvStatusLabel3);
			tvInfo = (TextView)v.findViewById(R.id.tvStatusInfo3);
			break;
		case 3:
			tvLabel = (TextView)v.findViewById(R.id.tvStatusLabel4);
			tvInfo = (TextView)v.findViewById(R.id.tvStatusInfo4);
			break;
		case 4:
			tvLabel = (TextView)v.findViewById(R.id.tvStatusLabel5);
			tvInfo = (TextView)v.findViewById(R.id.tvStatusInfo5);
			break;
		default:
			return;
		}
		// A stored ID outside 0..21 shows a fixed label and empty info, so mVarNames is never
		// indexed out of range.
		if (mCustStatusId[id] < 0 || mCustStatusId[id] >= mVarIdNum) {
			tvLabel.setText("未定义变量");
			tvInfo.setText("");
		} else {
			tvLabel.setText(mVarNames[mCustStatusId[id]]);
			showStatusInfo(mCustStatusId[id], tvInfo);
		}
	}
	
	/**
	 * Runs once in onResume and again after each full polling pass. dpDir 1 shows the up icon, 2
	 * the down icon, and anything else the neutral icon.
	 */
	private void updateState() {
		if (dpDir.mValLoad == 1)
			ivRunDir.setImageDrawable(mIconDirUp);
		else if (dpDir.mValLoad == 2)
			ivRunDir.setImageDrawable(mIconDirDown);
		else
			ivRunDir.setImageDrawable(mIconDirNo);
		for (int i=0; i<5; i++)
			updateStatusView(i);
		// The whole mValLoad is shown as a decimal number, with no unit or enum lookup.
		tvCurLayer.setText(String.format("%d", dpLayer.mValLoad));
		showDoorState();
		
		// Open popups are refreshed from the same pass, so their content is never older than the
		// slots.
		if (iosPop != null && iosPop.isShowing()) {
			updateIoState();
			mIoAdapter.notifyDataSetChanged();
		}
		if (detailPop != null && detailPop.isShowing()) {
			// mCurDetailVarId chooses the detail refresh because fault and inverter details share
			// one popup.
			if (mCurDetailVarId == mVarIdFault)
				updateFaultDetail();
			else if (mCurDetailVarId == mVarIdInverterState)
				updateInverterStateDetail();
		}
	}
	
	// Requests the next batch of at most 10 status parameters from the device.
	private void loadStatusVal() {
		// Reads from mCurLoadPos. Example with 23 entries: the passes read 10 from position 0, 10
		// from position 10, then 3 from position 20, since 23 is not greater than 30.
		int num;
		int[] group = new int[10];
		int[] idx = new int[10];
		// statusList may shrink between batches when a slot is changed. Resetting a cursor that
		// lies past the end avoids a negative count; a cursor exactly at the end gives a count of
		// 0.
		if (mCurLoadPos > statusList.size())
			mCurLoadPos = 0;
		if (statusList.size() > mCurLoadPos + 10)
			num = 10;
		else
			num = statusList.size() - mCurLoadPos;
		for (int i=0; i<num; i++) {
			DeviceParam dp = statusList.get(mCurLoadPos + i);
			group[i] = dp.mGroup;
			idx[i] = dp.mIndex;
		}
		// arg1 carries the current pause count, so the handler can recognise replies requested
		// before the latest pause.
		Message newmsg = mHandler.obtainMessage(MSG_LOADRESULT);
		newmsg.arg1 = mPauseCount;
		mDevice.readParams(num, group, idx, newmsg);
		// The cursor moves forward when the request is sent, so when the reply arrives the handler
		// can compare it with the list size to decide whether the pass is complete.
		mCurLoadPos += num;
	}
	
	/**
	 * Taken from IdmsApp when the fragment is constructed; mDevice is filled from it in
	 * initParams.
	 */
	private IdmsApp mApp = IdmsApp.getInstance();
	private SwordDevice mDevice;
	
	/**
	 * Runs in onAttach. The icons are kept in fields because updateState swaps them on every pass.
	 */
	private void loadResource() {
		Resources res = getResources();
		mIconDirUp = res.getDrawable(R.drawable.dirup);
		mIconDirDown = res.getDrawable(R.drawable.dirdown);
		mIconDirNo = res.getDrawable(R.drawable.dirno);
	}
	
	/**
	 * Variable ID for each of the five slots. Every entry holds 0 until loadCustStatusId runs.
	 * mCurCustIndex is the slot the picker is currently editing.
	 */
	private int[] mCustStatusId = new int[5];
	private int mCurCustIndex;
	
	/**
	 * Without a saved string, the slots default to fault, run state, main board inputs, box inputs
	 * and the first time variable. Otherwise the first five comma fields are parsed. Example:
	 * "18,19,x" sets slots 0 and 1 to 18 and 19 and leaves slots 2 to 4 as they were.
	 */
	private void loadCustStatusId() {
		String strIds = IdmsUtils.getCustStatusIds(getActivity());
		if (strIds == null) {
			mCustStatusId[0] = mVarIdFault;
			mCustStatusId[1] = mVarIdRunState;
			mCustStatusId[2] = mVarIdMBIns;
			mCustStatusId[3] = mVarIdBBIns;
			mCustStatusId[4] = mVarIdPwnTime;
		} else {
			String[] ss = strIds.split(",");
			for (int i=0; i<5 && i<ss.length; i++) {
				try {
					// A field that does not parse is skipped, and the slot keeps its old value. No
					// range check is made here; updateStatusView and doCustStatus deal with IDs
					// outside 0..21.
					int id = Integer.parseInt(ss[i]);
					mCustStatusId[i] = id;
				} catch (Exception ex) {
				}
			}
		}
	}
	
	private void saveCustStatusId() {
		// The comma format matches the split in loadCustStatusId, so a save followed by a load
		// gives back the same five IDs.
		String strIds = String.format("%d,%d,%d,%d,%d", mCustStatusId[0], mCustStatusId[1],
				mCustStatusId[2], mCustStatusId[3], mCustStatusId[4]);
		IdmsUtils.setCustStatusIds(getActivity(), strIds);
	}
	
	private SimpleAdapter mVarNamesAdapter;
	private PopupWindow custStatusPop;
	
	/**
	 * getItem returns the very map that getRadioButtonAdapter built, so changing its image key and
	 * notifying the adapter redraws that row.
	 */
	private void changeRadioImg(SimpleAdapter adapter, int selectedItem, boolean on) {
		@SuppressWarnings("unchecked")
		HashMap<String, Object> map = (HashMap<String, Object>) adapter.getItem(selectedItem);
		if (on)
			map.put("itemRadioImg", android.R.drawable.radiobutton_on_background);
		else
			map.put("itemRadioImg", android.R.drawable.radiobutton_off_background);
		adapter.notifyDataSetChanged();
	}

	/**
	 * Builds one row map per name in array order, which keeps row position equal to the array
	 * index. The two keys bind to the item's image and text views.
	 */
	private SimpleAdapter getRadioButtonAdapter(int radioImage, String[] radioNameArray) {
		ArrayList<HashMap<String, Object>> data = new ArrayList<HashMap<String, Object>>();
		for (int i = 0; i < radioNameArray.length; i++) {
			HashMap<String, Object> map = new HashMap<String, Object>();
			map.put("itemRadioImg", radioImage);
			map.put("itemRadioText", radioNameArray[i]);
			data.add(map);
		}
		return new SimpleAdapter(getActivity(), data, R.layout.item_radiobutton, new String[] { "itemRadioImg", "itemRadioText" }, new int[] {R.id.item_radioimg, R.id.item_radiotext });
	}
	
	/**
	 * The grid row currently checked. It is shared by all five slots, and -1 means no row is
	 * checked.
	 */
	private int mLastItem = -1;

	/**
	 * Opens the variable picker for one slot. A click on a different row stores that row position
	 * as the slot's variable ID, redraws the slot, moves the check mark, saves all five IDs and
	 * rebuilds statusList so the next pass reads the new parameters.
	 */
	private void doCustStatus(final int idx) {
		mCurCustIndex = idx;
		// The popup and its adapter are built only once. Row text is copied from mVarNames at that
		// moment, so label changes made by a later initParams do not reach the picker.
		if (custStatusPop == null) {
			LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View v = inflater.inflate(R.layout.popup_cust_status, null);
			ListView list = (ListView) v.findViewById(R.id.listTermStatus);
			mVarNamesAdapter = getRadioButtonAdapter(android.R.drawable.radiobutton_off_background, mVarNames);
			// The list view in this layout is hidden; the grid below is the control that is used.
			list.setVisibility(View.GONE);
			
			custStatusPop = new PopupWindow(v, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
			custStatusPop.setFocusable(true);
			custStatusPop.setOutsideTouchable(true);
	
			custStatusPop.setAnimationStyle(R.style.PopupAnimation);
			ColorDrawable dw = new ColorDrawable(0xBb000000);
			custStatusPop.setBackgroundDrawable(dw); 
	
			// A touch outside the popup dismisses it and is consumed. Any other touch returns
			// false and is handled normally.
			custStatusPop.setTouchInterceptor(new OnTouchListener() {
				@Override
				public boolean onTouch(View arg0, MotionEvent event) {
					boolean bExit = true;
	        		if (event.getAction() == MotionEvent.ACTION_OUTSIDE) {
	        			custStatusPop.dismiss();
	        		} else {
	        			bExit = false;
	        		}
	        		return bExit;
				}
	        });
		}
		// The popup is shown before the grid is configured. The grid's adapter and click listener
		// are set again on every call, replacing the previous listener.
		custStatusPop.showAtLocation(getView(), Gravity.CENTER, 0, 0);
		
		GridView grid = (GridView) custStatusPop.getContentView().findViewById(R.id.gridview);
		grid.setAdapter(mVarNamesAdapter);
		grid.requestFocus();
		grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Clicking the row already checked does nothing, so nothing is saved and the list
				// is not rebuilt.
				if (mLastItem != position) {
					if (mLastItem >= 0) {
						changeRadioImg(mVarNamesAdapter, mLastItem, false);
					}
					mLastItem = position;
					// The row position is used directly as the variable ID, which holds because
					// the adapter rows follow mVarNames order.
					mCustStatusId[mCurCustIndex] = mLastItem;
					updateStatusView(mCurCustIndex);
					changeRadioImg(mVarNamesAdapter, position, true);
					saveCustStatusId();
					updateStatusVarList();
				}
			}
		});
		
		// Clear the check mark left by the slot last edited, then mark this slot's current
		// variable. A stored ID outside 0..21 (shown as undefined) leaves nothing checked.
		if (mLastItem != -1)
			changeRadioImg(mVarNamesAdapter, mLastItem, false);
		mLastItem = mCustStatusId[mCurCustIndex];
		if (mLastItem < 0 || mLastItem >= mVarIdNum)
			mLastItem = -1;
		if (mLastItem >= 0)
			changeRadioImg(mVarNamesAdapter, mLastItem, true);
	}
	
	/**
	 * Runs the polling loop. MSG_UPDATE starts a pass and MSG_LOADRESULT, the reply to each
	 * readParams, either requests the next batch or ends the pass.
	 */
	class ServiceMsgHandler extends Handler {
		public ServiceMsgHandler(){}
		
        @Override
        public void handleMessage(Message msg) {
        	// Drops both poll triggers and read replies while paused. A reply still in flight when
        	// onPause runs is discarded here, also when it arrives after onResume (it carries the
        	// pause count of its pass), which ends the loop until onResume starts it again.
        	if (mViewPaused || (msg.what == MSG_LOADRESULT && msg.arg1 != mPauseCount))
        		return;
        	// A new pass always starts from the head of statusList.
        	if (msg.what == MSG_UPDATE) {
    			mCurLoadPos = 0;
        		loadStatusVal();
        	} else if (msg.what == MSG_LOADRESULT) {
        		// All entries have been requested and this is the last reply. Redraw now and
        		// schedule the next pass in 500 ms.
        		if (mCurLoadPos >= statusList.size()) {
        			mCurLoadPos = 0;
    				sendEmptyMessageDelayed(MSG_UPDATE, 500);
    				updateState();
    				// With more than 10 entries the list is rebuilt, which removes config
    				// parameters that have been loaded since. Example: when every config parameter
    				// is loaded, a pass with five two-parameter slots still has 13 entries, so the
    				// rebuild runs after every pass.
    				if (statusList.size() > 10) {
    					Log.e(TAG, "================check to see if need change var list");
    	    			updateStatusVarList();
    				}
        		} else {
        			loadStatusVal();
        		}
        	}
        }
	}
	
	/**
	 * Message codes for the handler. Read replies carry the pause count in arg1; poll triggers are
	 * sent empty.
	 */
	private final int MSG_LOADRESULT = 1;
	private final int MSG_UPDATE = 2;
	private final ServiceMsgHandler mHandler = new ServiceMsgHandler();
	
	/**
	 * Rebuilds the polling list. Config parameters come first, taken as consecutive runs of
	 * mDevice.mParams starting at the global index of H.001, H.027, H.039 and H.055. These runs
	 * are 25, 8, 15 and 9 long, the counts the four I/O decoders use. Only runs that are not yet
	 * loaded are added, so after they load the list keeps just the live values.
	 */
	private void updateStatusVarList() {
		statusList.clear();
		int idx;
		DeviceParam dpCfg = mDevice.findParam("H.001");
		idx = dpCfg.mGlobalIndex;
		for (int i=0; i<25; i++) {
			dpCfg = mDevice.mParams[idx + i];
			if (!dpCfg.isLoaded())
				statusList.add(dpCfg);
		}
		
		dpCfg = mDevice.findParam("H.027");
		idx = dpCfg.mGlobalIndex;
		for (int i=0; i<8; i++) {
			dpCfg = mDevice.mParams[idx + i];
			if (!dpCfg.isLoaded())
				statusList.add(dpCfg);
		}
		
		dpCfg = mDevice.findParam("H.039");
		idx = dpCfg.mGlobalIndex;
		for (int i=0; i<15; i++) {
			dpCfg = mDevice.mParams[idx + i];
			if (!dpCfg.isLoaded())
				statusList.add(dpCfg);
		}
		
		dpCfg = mDevice.findParam("H.055");
		idx = dpCfg.mGlobalIndex;
		for (int i=0; i<9; i++) {
			dpCfg = mDevice.mParams[idx + i];
			if (!dpCfg.isLoaded())
				statusList.add(dpCfg);
		}
		
		// Direction, layer and front door are always polled, because updateState draws them
		// whatever the slots show.
		statusList.add(dpLayer);
		statusList.add(dpDir);
		statusList.add(dpFrontDoor);
		// Each slot adds the parameters that its display needs. The input views also add their
		// logic word, and the load view adds both flags. Slots with the same or overlapping needs
		// add the same parameter more than once.
		for (int i=0; i<5; i++) {
			int id = mCustStatusId[i];
			if (id == mVarIdGiveFreq) {
				statusList.add(dpGiveFreq);
			} else if (id == mVarIdSlFreq) {
				statusList.add(dpSlFreq);
			} else if (id == mVarIdOutFreq) {
				statusList.add(dpOutFreq);
			} else if (id == mVarIdOutVolt) {
				statusList.add(dpOutVolt);
			} else if (id == mVarIdOutCurrent) {
				statusList.add(dpOutCurrent);
			} else if (id == mVarIdOutTorq) {
				statusList.add(dpOutTorq);
			} else if (id == mVarIdSpd) {
				statusList.add(dpSpeed);
			} else if (id == mVarIdOutPower) {
				statusList.add(dpOutPower);
			} else if (id == mVarIdBackDoorState) {
				statusList.add(dpBackDoor);
			} else if (id == mVarIdActFreq) {
				statusList.add(dpActFreq);
			} else if (id == mVarIdDcVolt) {
				statusList.add(dpDcVolt);
			} else if (id == mVarIdInverterState) {
				statusList.add(dpInverterState);
			} else if (id == mVarIdMBIns) {
				statusList.add(dpMbIos);
				statusList.add(dpMBLogic);
			} else if (id == mVarIdMBOuts) {
				statusList.add(dpMbIos);
			} else if (id == mVarIdBBIns) {
				statusList.add(dpBoxIos);
				statusList.add(dpBBLogic);
			} else if (id == mVarIdBBOuts) {
				statusList.add(dpBoxIos);
			} else if (id == mVarIdFault) {
				statusList.add(dpFirstFault);
			} else if (id == mVarIdLoad) {
				statusList.add(dpOverLoad);
				statusList.add(dpFullLoad);
			} else if (id == mVarIdRunState) {
				statusList.add(dpRunState);
			} else if (id == mVarIdPwnTime) {
				statusList.add(dpPwnTime);
			} else if (id == mVarIdRunTime) {
				statusList.add(dpRunTime);
			} else if (id == mVarIdRunMode) {
				statusList.add(dpRunMode);
			}
		}
	}

	private View detailPopView;
	/**
	 * Selects which refresh updateState runs for detailPop; -1 means none has been shown yet. It
	 * is not cleared when the popup is dismissed, but updateState checks isShowing first.
	 */
	private int mCurDetailVarId = -1;
	/**
	 * Creates the shared detail popup once. Both show methods call this before writing into
	 * detailPopView.
	 */
	private void createDetailPop() {
		if (detailPop == null) {
			LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			detailPopView = inflater.inflate(R.layout.pop_status_detail, null);
			detailPop = new PopupWindow(detailPopView, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
			detailPop.setAnimationStyle(R.style.PopupAnimation);
			detailPop.setFocusable(true);
			detailPop.setOutsideTouchable(true);
			ColorDrawable dw = new ColorDrawable(0xBb000000);
			detailPop.setBackgroundDrawable(dw);
		}
	}
	
	/**
	 * The first line is the load value, a colon and the binary text from IdmsUtils. Then each
	 * named bit field follows as [name:bit], using its mOffset. Example without bit fields and
	 * mValLoad = 5: [0:1], [1:0], [2:1], then 0 for the rest.
	 */
	private void updateInverterStateDetail() {
		StringBuilder sb = new StringBuilder();
		TextView tv = (TextView) detailPopView.findViewById(R.id.detailpop_detail);
		List<ParamBitField> bits = dpInverterState.getBitFields();
		String strBinary = IdmsUtils.toBinaryString(dpInverterState.mValLoad, 0, 15);
		sb.append(dpInverterState.getLoadVal());
		sb.append(":");
		sb.append(strBinary);
		sb.append("\n");
		if (bits != null) {
			for (ParamBitField bit : bits) {
				sb.append("[");
				sb.append(bit.mName);
				sb.append(":");
				sb.append((dpInverterState.mValLoad & (1L << bit.mOffset)) != 0 ? "1" : "0");
				sb.append("]\n");
			}
		} else {
			// With no bit field definitions, bits 0..14 are listed by index instead.
			for (int i=0; i<15; i++) {
				sb.append("[");
				sb.append(i);
				sb.append(":");
				sb.append((dpInverterState.mValLoad & (1L << i)) != 0 ? "1" : "0");
				sb.append("]\n");
			}
		}
		tv.setText(sb.toString());
	}
	
	/**
	 * Sets the title and current detail ID, fills the content, then shows the popup. updateState
	 * keeps refreshing it while it stays open.
	 */
	private void showInverterStateDetail() {
		createDetailPop();
		TextView tv = (TextView) detailPopView.findViewById(R.id.detailpop_title);
		tv.setText(mVarNames[mVarIdInverterState]);
		mCurDetailVarId = mVarIdInverterState;
		updateInverterStateDetail();
		detailPop.showAtLocation(getView(), Gravity.CENTER, 0, 0);
	}
	
	/**
	 * Shows the fault code as at least two digits, followed by its name. The name is looked up in
	 * "faultcode" by plain decimal text. Example: 7 gives "07:" plus the name stored for "7". A
	 * name found for 0 takes precedence over the no-fault label.
	 */
	private void updateFaultDetail() {
		TextView tv = (TextView) detailPopView.findViewById(R.id.detailpop_detail);

		Map<String, String> valName = mDevice.mEnumValNames.get("faultcode");
		String strFaultName = null;
		StringBuilder sb = new StringBuilder();
		sb.append(String.format("%02d:", dpFirstFault.mValLoad));
		if (valName != null) {
			strFaultName = valName.get(String.format("%d", dpFirstFault.mValLoad));
		}
		if (strFaultName != null) {
			sb.append(strFaultName);
		} else if (dpFirstFault.mValLoad == 0) {
			sb.append(getActivity().getResources().getString(R.string.lbnofault));
		} else {
			sb.append(getActivity().getResources().getString(R.string.lbunknownfault));
		}
		
		tv.setText(sb.toString());
	}
	
	/**
	 * Fault counterpart of showInverterStateDetail, sharing the same popup.
	 */
	private void showFaultDetail() {
		createDetailPop();
		TextView tv = (TextView) detailPopView.findViewById(R.id.detailpop_title);
		tv.setText(mVarNames[mVarIdFault]);
		mCurDetailVarId = mVarIdFault;
		updateFaultDetail();
		detailPop.showAtLocation(getView(), Gravity.CENTER, 0, 0);
	}

	/**
	 * Creates the I/O popup once with a fixed height of 800 pixels. The adapter starts with no
	 * data; each show method hands it a list.
	 */
	private void createIosPop() {
		if (iosPop == null) {
			LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View v = inflater.inflate(R.layout.mainboardinput_pop, null);
			tvPopTitle = (TextView) v.findViewById(R.id.mbin_title);
			ListView list = (ListView) v.findViewById(R.id.mbin_table);
			mIoAdapter = new IOStateAdapter(getActivity(), null, true);
			list.setAdapter(mIoAdapter);
			
			iosPop = new PopupWindow(v, LayoutParams.MATCH_PARENT, 800);
			iosPop.setFocusable(true);
			iosPop.setOutsideTouchable(true);
	
			iosPop.setAnimationStyle(R.style.PopupAnimation);
			ColorDrawable dw = new ColorDrawable(0xBb000000);
			iosPop.setBackgroundDrawable(dw); 
		}
	}
	
	/**
	 * Decodes fresh values before showing. The true flag marks input data for the adapter, while
	 * the output views pass false.
	 */
	private void showMainBoardInputState() {
		updateMainBoardInputState();
		createIosPop();
		mIoAdapter.setIoState(mMainBoardIns, true);
		tvPopTitle.setText(mVarNames[mVarIdMBIns]);
		mIoAdapter.notifyDataSetChanged();
		iosPop.showAtLocation(getView(), Gravity.CENTER, 0, 0);
	}
	
	/**
	 * Same steps as showMainBoardInputState, with the output list, the false flag and the main
	 * board outputs title.
	 */
	private void showMainBoardOutputState() {
		updateMainBoardOutputState();
		createIosPop();
		mIoAdapter.setIoState(mMainBoardOuts, false);
		tvPopTitle.setText(mVarNames[mVarIdMBOuts]);
		mIoAdapter.notifyDataSetChanged();
		iosPop.showAtLocation(getView(), Gravity.CENTER, 0, 0);
	}
	
	/**
	 * Same steps with the box input list, the true flag and the box inputs title.
	 */
	private void showBoxBoardInputState() {
		updateBoxBoardInputState();
		createIosPop();
		mIoAdapter.setIoState(mBoxIns, true);
		tvPopTitle.setText(mVarNames[mVarIdBBIns]);
		mIoAdapter.notifyDataSetChanged();
		iosPop.showAtLocation(getView(), Gravity.CENTER, 0, 0);
	}
	
	/**
	 * Same steps with the box output list, the false flag and the box outputs title.
	 */
	private void showBoxBoardOutputState() {
		updateBoxBoardOutputState();
		createIosPop();
		mIoAdapter.setIoState(mBoxOuts, false);
		tvPopTitle.setText(mVarNames[mVarIdBBOuts]);
		mIoAdapter.notifyDataSetChanged();
		iosPop.showAtLocation(getView(), Gravity.CENTER, 0, 0);
	}

	/**
	 * Only six variable IDs open a popup; clicking any other slot value does nothing. The inverter
	 * check is a separate if, but the IDs exclude one another, so at most one popup opens.
	 */
	private void doStatusInfo(int id) {
		Log.e(TAG, "==============do status info, id = " + id);
		if (id < 0 || id >= 5)
			return;
		int varId = mCustStatusId[id];
		if (varId == mVarIdInverterState) {
			showInverterStateDetail();
		}
		if (varId == mVarIdMBIns) {
			showMainBoardInputState();
		} else if (varId == mVarIdMBOuts) {
			showMainBoardOutputState();
		} else if (varId == mVarIdBBIns) {
			showBoxBoardInputState();
		} else if (varId == mVarIdBBOuts) {
			showBoxBoardOutputState();
		} else if (varId == mVarIdFault) {
			showFaultDetail();
		}
	}

	/**
	 * Fragments need a public no-argument constructor so the framework can recreate them.
	 */
	public StateFragment() {
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
	/**
	 * Resources, saved slot IDs and animations are prepared before the view exists, so
	 * onCreateView and onResume can rely on them.
	 */
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		loadResource();
		loadCustStatusId();
		createAnim();
	}
	
	/**
	 * The left door image shrinks to 60% width around a pivot one width to its left. The right
	 * image shrinks to 20% around a pivot one width to its right. Height never changes. fillAfter
	 * keeps the end scale after an animation finishes, and the close animations run the same
	 * scales in reverse.
	 */
	private void createAnim() {
		animLeftDoorOpen = new ScaleAnimation(1,0.6f,1,1,Animation.RELATIVE_TO_SELF,-1,Animation.RELATIVE_TO_SELF,0);
		animLeftDoorOpen.setDuration(3000);
		animLeftDoorOpen.setFillAfter(true);
		animRightDoorOpen = new ScaleAnimation(1,0.2f,1,1,Animation.RELATIVE_TO_SELF,1,Animation.RELATIVE_TO_SELF,0);
		animRightDoorOpen.setDuration(3000);
		animRightDoorOpen.setFillAfter(true);
		animLeftDoorClose = new ScaleAnimation(0.6f,1,1,1,Animation.RELATIVE_TO_SELF,-1,Animation.RELATIVE_TO_SELF,0);
		animLeftDoorClose.setDuration(3000);
		animLeftDoorClose.setFillAfter(true);
		animRightDoorClose = new ScaleAnimation(0.2f,1,1,1,Animation.RELATIVE_TO_SELF,1,Animation.RELATIVE_TO_SELF,0);
		animRightDoorClose.setDuration(3000);
		animRightDoorClose.setFillAfter(true);
	}
	
	/**
	 * Each label opens the variable picker for its slot, and each value opens the detail view for
	 * the same slot index.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_state, container, false);
		ivLeftDoor = (ImageView) v.findViewById(R.id.ivLeftDoor);
		ivRightDoor = (ImageView) v.findViewById(R.id.ivRightDoor);
		ivRunDir = (ImageView) v.findViewById(R.id.ivRunDir);
		
		TextView tv = (TextView) v.findViewById(R.id.tvStatusLabel1);
		tv.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				doCustStatus(0);
			}
		});
		
		TextView tv1 = (TextView) v.findViewById(R.id.tvStatusInfo1);
		tv1.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				doStatusInfo(0);
			}
		});
		
		TextView tv2 = (TextView) v.findViewById(R.id.tvStatusLabel2);
		tv2.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				doCustStatus(1);
			}
		});
		
		TextView tv3 = (TextView) v.findViewById(R.id.tvStatusInfo2);
		tv3.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				doStatusInfo(1);
			}
		});
		
		TextView tv4 = (TextView) v.findViewById(R.id.tvStatusLabel3);
		tv4.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				doCustStatus(2);
			}
		});
		
		TextView tv5 = (TextView) v.findViewById(R.id.tvStatusInfo3);
		tv5.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				doStatusInfo(2);
			}
		});
		
		TextView tv6 = (TextView) v.findViewById(R.id.tvStatusLabel4);
		tv6.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				doCustStatus(3);
			}
		});
		
		TextView tv7 = (TextView) v.findViewById(R.id.tvStatusInfo4);
		tv7.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				doStatusInfo(3);
			}
		});
		
		TextView tv8 = (TextView) v.findViewById(R.id.tvStatusLabel5);
		tv8.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				doCustStatus(4);
			}
		});
		
		TextView tv9 = (TextView) v.findViewById(R.id.tvStatusInfo5);
		tv9.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				doStatusInfo(4);
			}
		});
		
		tvCurLayer = (TextView) v.findViewById(R.id.tvCurLayer);
		return v;
	}
	
	@Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }
	
	/**
	 * Raising mPauseCount makes every reply requested before this pause stale, even if it arrives
	 * after the next onResume.
	 */
	@Override
	public void onPause() {
		super.onPause();
		mViewPaused = true;
		mPauseCount++;
		Log.e(TAG, "=============statefragment paused, stop update run state!");
		// Stops the next pass from being scheduled; a read reply still pending is dropped by the
		// mViewPaused or pause count check.
		mHandler.removeMessages(MSG_UPDATE);
	}
	
	private int mCurLoadPos;
	private boolean mViewPaused;
	private int mPauseCount;
	
	/**
	 * Order matters: initParams resolves the device and builds statusList, updateState draws at
	 * once from values already held, and the first polling pass starts 200 ms later.
	 */
	@Override	
	public void onResume() {
		super.onResume();
		mViewPaused = false;
		initParams();
		updateState();
		Log.e(TAG, "==========statefragment resume, start update run state!");
		mCurLoadPos = 0;
		mHandler.sendEmptyMessageDelayed(MSG_UPDATE, 200);
	}
}

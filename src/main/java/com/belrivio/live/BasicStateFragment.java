/*
 * A fragment whose seven buttons open popup windows that show device values: main-board and
 * box-board input and output channel lists, driver readings, run statistics and system info. While
 * the fragment is resumed, it polls a fixed list of 22 device parameters in batches of up to ten
 * through mDevice.readParams. Each batch is chained from the reply message that ServiceMsgHandler
 * receives, and after a full pass the run-stats, driver-state and channel-list popups that are
 * showing are refreshed, with the next pass 500 ms later. Channel lists are built by testing
 * single bits of packed state parameters, and each channel is named from its configuration
 * parameter through the device's enum name maps. onPause stops the chain by flagging the view
 * paused and bumping a pause counter that late replies are checked against, and onResume rebuilds
 * the parameter list and starts polling again.
 */
package com.belrivio.live;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.selvatia.idmstoolkit.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Lifecycle order matters here: onCreate fetches the device, onCreateView wires the buttons, and
 * onResume builds dpList and starts polling. A popup opened before the first pass finishes is
 * filled from whatever findParam returns at that moment.
 */
public class BasicStateFragment extends Fragment {
	private static final String TAG = "BasicStateFragment";
	
	/**
	 * Taken from the application singleton when the field is initialised. It is used only in
	 * initParams to fetch the device again on each resume.
	 */
	private IdmsApp mApp = IdmsApp.getInstance();
	/**
	 * Set in onCreate and reassigned on every onResume through initParams, so lookups after a
	 * resume go to whatever device the app holds at that time.
	 */
	private SwordDevice mDevice;
	
	/**
	 * Each of these four lists is filled by its matching update method, which clears and refills
	 * it in place. The same list object is handed to its adapter when the popup is first built,
	 * and refreshing means refilling this list and then calling notifyDataSetChanged.
	 */
	private List<IoState> mMainBoardIns = new ArrayList<IoState>();
	private List<IoState> mMainBoardOuts = new ArrayList<IoState>();
	private List<IoState> mBoxIns = new ArrayList<IoState>();
	private List<IoState> mBoxOuts = new ArrayList<IoState>();
	
	/**
	 * Each adapter is created together with its popup and stays null until that popup first opens.
	 * For that reason updateStatus touches an adapter only after checking that its popup is
	 * non-null and showing.
	 */
	private IOStateAdapter boxinsAdapter;
	private IOStateAdapter boxoutsAdapter;
	private IOStateAdapter mbinsAdapter;
	private IOStateAdapter mboutsAdapter;
	
	/**
	 * Every popup stays null until its show method first runs. After that the same window is
	 * reused, and only its contents are rewritten.
	 */
	private PopupWindow mbinsPop;
	private PopupWindow mboutsPop;
	private PopupWindow boxinsPop;
	private PopupWindow boxoutsPop;
	private PopupWindow dsPop; //driver state popup
	private PopupWindow runstsPop; //run stats popup
	private PopupWindow siPop; //system info popup
	
	/**
	 * Assigned when the driver-state layout is inflated, and assigned again from dsPop's content
	 * view on every updateDriverState call.
	 */
	private View dsPopView; //driver state popup content view
		
	
    @Override
    public View onCreateView ( LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState ) {
        // attachToRoot is false because the fragment framework adds the returned view to the
        // container itself.
        View v = inflater.inflate ( R.layout.fragment_basestate, container, false );
        
        // All seven buttons follow the same pattern: the local btn is reused, and each click only
        // calls a show method. No polling starts here; that happens in onResume.
        Button btn = (Button) v.findViewById ( R.id.btnMainBoardIns );
        btn.setOnClickListener ( new OnClickListener() {
 			@Override
 			public void onClick ( View thev ) { showMainBoardInputState(); }
 		});
        btn = (Button) v.findViewById ( R.id.btnMainBoardOuts );
        btn.setOnClickListener ( new OnClickListener() {
 			@Override
 			public void onClick ( View thev ) { showMainBoardOutputState(); }
 		});
        btn = (Button) v.findViewById ( R.id.btnBoxIns );
        btn.setOnClickListener ( new OnClickListener() {
 			@Override
 			public void onClick ( View thev ) { showBoxBoardInputState(); }
 		});
        btn = (Button) v.findViewById ( R.id.btnBoxOuts );
        btn.setOnClickListener ( new OnClickListener() {
 			@Override
 			public void onClick ( View thev ) { showBoxBoardOutputState(); }
 		});
        btn = (Button) v.findViewById ( R.id.btnDriverState );
        btn.setOnClickListener ( new OnClickListener() {
 			@Override
 			public void onClick ( View thev ) { showDriverState(); }
 		});
        btn = (Button) v.findViewById ( R.id.btnSysStats );
        btn.setOnClickListener ( new OnClickListener() {
 			@Override
 			public void onClick ( View thev ) { showRunStats(); }
 		});
        btn = (Button) v.findViewById ( R.id.btnSysInfo );
        btn.setOnClickListener ( new OnClickListener() {
 			@Override
 			public void onClick ( View thev ) { showSysInfo(); }
 		});
        return v;
    }
    
    /**
     * Rebuilds dpList from scratch. The clear keeps repeated resumes from appending duplicates, so
     * the list holds 22 entries after every call. Their order decides which parameters travel
     * together in one batch.
     */
    private void initParams () {
    	mDevice = mApp.getSwordDevice();
    	dpList.clear();
    	
    	// dpList only supplies each parameter's mGroup and mIndex to readParams. The popup code
    	// never reads dpList; it looks each parameter up again by its code.
    	DeviceParam dp = mDevice.findParam ( "U.001" ); //Power on time
    	dpList.add ( dp );
    	dp = mDevice.findParam ( "U.002" ); //Run time
    	dpList.add ( dp );
    	dp = mDevice.findParam ( "U.003" ); //Running count
    	dpList.add ( dp );
    	dp = mDevice.findParam ( "U.015" ); //Running count
    	dpList.add ( dp );
    	dp = mDevice.findParam ( "U.008" ); //Main board state
    	dpList.add ( dp );
    	dp = mDevice.findParam ( "U.009" ); //Main board logic state
    	dpList.add ( dp );
    	dp = mDevice.findParam ( "U.011" ); //Top board state
    	dpList.add ( dp );
    	dp = mDevice.findParam ( "U.012" ); //Top board logic state
    	dpList.add ( dp );    	
    	
    	// These codes feed the driver-state and run-stats popups. U.025 is neither requested here
    	// nor read by any popup in this fragment.
    	dp = mDevice.findParam ( "U.016" );
    	dpList.add ( dp );
    	dp = mDevice.findParam ( "U.017" );
    	dpList.add ( dp );
    	dp = mDevice.findParam ( "U.018" );
    	dpList.add ( dp );
    	dp = mDevice.findParam ( "U.019" );
    	dpList.add ( dp );
    	dp = mDevice.findParam ( "U.020" );
    	dpList.add ( dp );
    	dp = mDevice.findParam ( "U.021" );
    	dpList.add ( dp );
    	dp = mDevice.findParam ( "U.022" );
    	dpList.add ( dp );
    	dp = mDevice.findParam ( "U.023" );
    	dpList.add ( dp );
    	dp = mDevice.findParam ( "U.024" );
    	dpList.add ( dp );
    	dp = mDevice.findParam ( "U.026" );
    	dpList.add ( dp );
    	dp = mDevice.findParam ( "U.027" );
    	dpList.add ( dp );
    	dp = mDevice.findParam ( "U.028" );
    	dpList.add ( dp );
    	dp = mDevice.findParam ( "U.029" );
    	dpList.add ( dp );
    	dp = mDevice.findParam ( "U.030" );
    	dpList.add ( dp );
    }
    
    /**
     * dpList is the polling order, and mCurLoadPos is the index of the next parameter to request.
     * mCurLoadPos advances by each batch size and is reset to 0 at the start of every pass and on
     * resume.
     */
    private List<DeviceParam> dpList = new ArrayList<DeviceParam>();
    private int mCurLoadPos;
    // Requests the next batch of at most 10 parameters from the device
    private void loadStatusVal() {
    	// The arrays always have 10 slots. Only the first num are filled, the rest stay 0, and num
    	// tells readParams how many to use. With 22 entries a pass sends three requests: positions
    	// 0, 10 and 20, with num 10, 10 and 2.
    	int[] group = new int[10];
    	int[] idx = new int[10];
    	int num;
    	// The comparison is strict, but the else branch still yields 10 when exactly 10 remain.
    	// For example, with size 20 and position 10, 20 > 20 is false and num = 20 - 10 = 10.
    	if ( dpList.size() > mCurLoadPos + 10 ) {
    		num = 10;
    	} else {
    		num = dpList.size() - mCurLoadPos;
    	}
    	for ( int i=0; i<num; i++ ) {    		
    		DeviceParam dp = dpList.get(mCurLoadPos+i);
    		group[i] = dp.mGroup;
    		idx[i] = dp.mIndex;
    	}
    	// The reply is stamped in arg1 with the current mPauseCount, so handleMessage can tell a
    	// reply requested before a pause from one requested after the latest resume.
    	Message newmsg = mHandler.obtainMessage (MSG_LOADRESULT );
    	newmsg.arg1 = mPauseCount;
    	// The chain continues only when a MSG_LOADRESULT message reaches mHandler. If none
    	// arrives, no further batch and no later pass is started.
    	mDevice.readParams ( num, group, idx, newmsg );    	
    	// Advancing after the request means that once the last batch has gone out, mCurLoadPos
    	// equals dpList.size(), which is the end-of-pass test in handleMessage.
    	mCurLoadPos += num;
    }
    
    /**
     * MSG_LOADRESULT marks the reply to one batch read, and MSG_UPDATE starts a new pass from the
     * first parameter.
     */
    private final int MSG_LOADRESULT=1;
    private final int MSG_UPDATE=2;
    /**
     * The no-argument Handler constructor binds to the Looper of the thread that constructs the
     * fragment, and handleMessage runs on that thread.
     */
    private final ServiceMsgHandler mHandler = new ServiceMsgHandler();
	/**
	 * True from onPause until onResume. While it is set, every message is dropped, which ends the
	 * polling chain.
	 */
	private boolean mViewPaused;
	/**
	 * Incremented on each onPause and never reset. A batch reply is accepted only when its arg1
	 * still equals this value.
	 */
	private int mPauseCount;
	/**
	 * Runs the polling state machine. MSG_UPDATE requests the first batch, and each accepted
	 * MSG_LOADRESULT either requests the next batch or ends the pass with a refresh and a delayed
	 * MSG_UPDATE. Only one batch request is ever started per accepted message.
	 */
	class ServiceMsgHandler extends Handler {
		public ServiceMsgHandler () {
        }
        
        @Override
        public void handleMessage ( Message msg ) {
        	// Dropping messages while paused ends the polling chain, because every batch read and
        	// every new cycle is started only from this handler. onResume starts a fresh chain, and
        	// a reply from before the last pause (it carries that pause count) is dropped too.
        	if ( mViewPaused || (msg.what == MSG_LOADRESULT && msg.arg1 != mPauseCount) ) {
        		Log.i ( TAG, "===============got message when view is paused!" );
        		return;
        	}
            if ( msg.what == MSG_UPDATE ) {
            	// Resetting here makes every pass start from the first entry of dpList, even if an
            	// earlier pass was cut short by a pause.
            	mCurLoadPos = 0;
            	loadStatusVal();
            } else if ( msg.what == MSG_LOADRESULT ) {
            	// After the final batch, loadStatusVal has left mCurLoadPos equal to the list
            	// size. With 22 entries that happens after the third reply, at position 22.
            	if ( mCurLoadPos >= dpList.size() ) {
            		mCurLoadPos = 0;
            		loopcnt++;
            		updateStatus();
            		// The 500 ms delay is counted from the last reply. The gap between the starts
            		// of two passes is therefore 500 ms plus the time the three batch replies
            		// take.
            		mHandler.sendEmptyMessageDelayed(MSG_UPDATE, 500);
            	} else {
            		// The next batch is requested only after the previous reply arrives, so at
            		// most one read is outstanding within a chain.
            		loadStatusVal();
            	}
            }
        }
	}
    
    /**
     * Refreshes only popups that have been created and are currently showing. The system-info
     * popup is not refreshed here, so its values change only when it is reopened. The list popups
     * rebuild their list and then notify their adapter. The driver-state and run-stats popups
     * write their TextViews directly.
     */
    private void updateStatus () {
    	if ( runstsPop != null && runstsPop.isShowing() ) {
    		updateRunStats();
    	}
    	if ( dsPop != null && dsPop.isShowing() ) {
    		updateDriverState();
    	}
    	if ( mbinsPop != null && mbinsPop.isShowing() ) {
    		updateMainBoardInputState();
    		mbinsAdapter.notifyDataSetChanged();
    	}
    	if ( mboutsPop != null && mboutsPop.isShowing() ) {
    		updateMainBoardOutputState();
    		mboutsAdapter.notifyDataSetChanged();
    	}
    	if ( boxoutsPop != null && boxoutsPop.isShowing() ) {
    		updateBoxBoardOutputState();
    		boxoutsAdapter.notifyDataSetChanged();
    	}
    	if ( boxinsPop != null && boxinsPop.isShowing() ) {
    		updateBoxBoardInputState();
    		boxinsAdapter.notifyDataSetChanged();
    	}
    }
    
    /** ============================= Related to onCreate ======================== **/
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        // Fetched here so the device is set before any view exists. onResume fetches it again
        // through initParams.
        mDevice = IdmsApp.getInstance().getSwordDevice();
    }

    /***=================== Related to System Info ==================***/
    private void updateSysInfo () {
    	// Does nothing until the popup exists. showSysInfo creates it before calling this method,
    	// so the fields are filled once each time the popup is opened.
    	if ( siPop != null ) {
			View siView = siPop.getContentView();
			TextView tv = (TextView) siView.findViewById ( R.id.si_title );
			tv.setText ( R.string.lbSysInfo );
			
			tv = (TextView) siView.findViewById ( R.id.si_devid );
			// Y.011 and Y.012 are read as two halves and combined into one number below. Each is
			// cast to int first.
			DeviceParam dp = mDevice.findParam ( "Y.011" ); //device id, high
			int idh = (int) dp.mValLoad;
			dp = mDevice.findParam ( "Y.012" ); //device id, low
			int idl = (int) dp.mValLoad;
			// Casting to long before shifting keeps a high half of 32768 or more from shifting
			// into the int sign bit. For example, idh = 3 and idl = 5 give 3 * 65536 + 5 = 196613.
			long idfull = ( ((long)idh) << 16) + idl;
			String strId = String.format ( "%d", idfull );
			String varName = getActivity().getResources().getString(R.string.varDevId);
			tv.setText ( "" + varName + ":" + strId );
			
			tv = (TextView) siView.findViewById ( R.id.si_softver );
			dp = mDevice.findParam ( "A.017" ); //Lift version
			// The label for each version comes from the parameter's own mName, and the value comes
			// from getLoadVal. The two versions are joined with a comma on one line.
			String vlift = "" + dp.mName + ":" + dp.getLoadVal();
			dp = mDevice.findParam ( "A.018" ); //DSP version
			String vdsp = "" + dp.mName + ":" + dp.getLoadVal();
			tv.setText ( "" + vlift + "," + vdsp );
			
			tv = (TextView) siView.findViewById ( R.id.si_custcode );
			dp = mDevice.findParam ( "A.022" ); //Customer code
			tv.setText ( "" + dp.mName + ":" + dp.getLoadVal() );
		}
    }
    
    /**
     * The popup is created lazily, filled, and then shown centred over the fragment's root view,
     * which getView supplies as the window token source.
     */
    private void showSysInfo () {
    	if ( siPop == null ) {
			LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View stsView = inflater.inflate ( R.layout.sysinfo_pop, null );
			
			siPop = new PopupWindow ( stsView, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT );
			siPop.setFocusable ( true );
			siPop.setOutsideTouchable ( true );
			siPop.setAnimationStyle(R.style.PopupAnimation);
			// An ARGB colour of black with alpha 0xbb gives every popup in this fragment the same
			// translucent dark backdrop.
			ColorDrawable dw = new ColorDrawable ( 0xbb000000 );
			siPop.setBackgroundDrawable( dw );
		}
		updateSysInfo();
		siPop.showAtLocation( getView(), Gravity.CENTER, 0, 0);
    }
    
    /***=================== Related to System Runtime Info ==================***/
    private void updateRunStats () {
    	// Does nothing until showRunStats has created the popup. Once it exists, this runs both
    	// when the popup opens and at the end of every polling pass while it is showing.
    	if ( runstsPop != null ) {
			View stsView = runstsPop.getContentView();
			TextView tv = (TextView) stsView.findViewById ( R.id.runstats_title );
			tv.setText ( R.string.lbSysStats );
			
			tv = (TextView) stsView.findViewById ( R.id.runstats_poweron );
			DeviceParam dp = mDevice.findParam ( "U.001" ); //Power on time
			// The line reads mName, then ':', then the loaded value with the parameter's unit
			// appended and no space between them.
			tv.setText ( "" + dp.mName + ":" + dp.getLoadVal() + dp.mUnit );
			
			tv = (TextView) stsView.findViewById ( R.id.runstats_power );
			// Two parameters are combined: U.021 times 100 plus U.022. For example, 12 and 34 give
			// 1234, shown with a fixed kWh suffix rather than a parameter unit.
			long val = mDevice.findParam("U.021").mValLoad*100;
			val += mDevice.findParam("U.022").mValLoad;
			Resources res = getActivity().getResources();
			String varName = res.getString(R.string.varPowerCosumption);
			// The full-width colon U+FF1A separates label and value here and on the run-count
			// line, while the other lines use an ASCII colon.
			tv.setText ( varName + "\uff1a" + val + "kWh" );
			
			tv = (TextView) stsView.findViewById ( R.id.runstats_runtimes );
			// U.003 plus U.015 times 100000 makes one count. For example, U.003 = 250 and U.015 =
			// 3 give 300250.
			val = mDevice.findParam("U.003").mValLoad;
			val += (mDevice.findParam("U.015").mValLoad*100000);
			varName = res.getString(R.string.varRunCount);
			tv.setText ( varName + "\uff1a" + val );
			
			tv = (TextView) stsView.findViewById ( R.id.runstats_runtime );
			dp = mDevice.findParam ( "U.002" ); //Run time
			varName = res.getString(R.string.varRunTime);
			// The run-time label comes from a string resource, while the power-on line above uses
			// the parameter's mName.
			tv.setText ( varName + ":" + dp.getLoadVal() + dp.mUnit );
		}
    }
    
    /**
     * Follows the same create-once, fill, show sequence as showSysInfo. Later refreshes come from
     * updateStatus while the popup is showing.
     */
    private void showRunStats () {
    	if ( runstsPop == null ) {
			LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View stsView = inflater.inflate ( R.layout.runstats_pop, null );
			
			runstsPop = new PopupWindow ( stsView, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT );
			runstsPop.setFocusable ( true );
			runstsPop.setOutsideTouchable ( true );
			runstsPop.setAnimationStyle(R.style.PopupAnimation);
			ColorDrawable dw = new ColorDrawable ( 0xbb000000 );
			runstsPop.setBackgroundDrawable( dw );
		}
		updateRunStats();
		runstsPop.showAtLocation( getView(), Gravity.CENTER, 0, 0);
    }
    
    /***=================== Related to Driver State ==================***/    
    private void updateDriverState () {
    	if ( dsPop != null ) {
			// The view is taken from the popup itself, so the fields written below always belong
			// to the window that is on screen.
			dsPopView = dsPop.getContentView();
			TextView tv = (TextView) dsPopView.findViewById(R.id.dspop_title);
			tv.setText(R.string.lbDriverState);
			
			DeviceParam dp = mDevice.findParam ( "U.028" );
			tv = (TextView) dsPopView.findViewById ( R.id.dspop_invs );
			// U.028 is rendered through IdmsUtils.toBinaryString with 0 and 15 as its range
			// arguments, instead of getLoadVal.
			tv.setText ( "" + dp.mName + ":" + IdmsUtils.toBinaryString ( dp.mValLoad, 0, 15 ) );
			
			dp = mDevice.findParam ( "U.016" );
			tv = (TextView) dsPopView.findViewById ( R.id.dspop_freqgive );
			// Every remaining row uses each parameter's mName as its label and appends mUnit
			// directly after the loaded value.
			tv.setText ( "" + dp.mName + ":" + dp.getLoadVal() + dp.mUnit );
			
			tv = (TextView) dsPopView.findViewById ( R.id.dspop_freqout );
			dp = mDevice.findParam ( "U.018" );
			tv.setText ( "" + dp.mName + ":" + dp.getLoadVal() + dp.mUnit );
			
			tv = (TextView) dsPopView.findViewById ( R.id.dspop_freqslp );
			dp = mDevice.findParam ( "U.017" );
			tv.setText ( "" + dp.mName + ":" + dp.getLoadVal() + dp.mUnit );
			
			tv = (TextView) dsPopView.findViewById ( R.id.dspop_freqact );
			dp = mDevice.findParam ( "U.026" );
			tv.setText ( "" + dp.mName + ":" + dp.getLoadVal() + dp.mUnit );
			
			tv = (TextView) dsPopView.findViewById ( R.id.dspop_voltout );
			dp = mDevice.findParam ( "U.019" );
			tv.setText ( "" + dp.mName + dp.getLoadVal() + dp.mUnit );
			
			tv = (TextView) dsPopView.findViewById ( R.id.dspop_currentout );
			dp = mDevice.findParam ( "U.020" );
			tv.setText ( "" + dp.mName + ":" + dp.getLoadVal() + dp.mUnit );
			
			tv = (TextView) dsPopView.findViewById ( R.id.dspop_dcvolt );
			dp = mDevice.findParam ( "U.027" );
			tv.setText ( "" + dp.mName + ":" + dp.getLoadVal() + dp.mUnit );
			
			tv = (TextView) dsPopView.findViewById ( R.id.dspop_torqout );
			dp = mDevice.findParam ( "U.023" );
			tv.setText ( "" + dp.mName + ":" + dp.getLoadVal() + dp.mUnit );
			
			tv = (TextView) dsPopView.findViewById ( R.id.dspop_powerout );
			dp = mDevice.findParam ( "U.024" );
			tv.setText ( "" + dp.mName + "\uff1a" + dp.getLoadVal() + dp.mUnit );
			
			tv = (TextView) dsPopView.findViewById ( R.id.dspop_invtemp );
			dp = mDevice.findParam ( "U.029" );
			tv.setText ( "" + dp.mName + ":" + dp.getLoadVal() + dp.mUnit );
			
			tv = (TextView) dsPopView.findViewById ( R.id.dspop_recttemp );
			dp = mDevice.findParam ( "U.030" );
			tv.setText ( "" + dp.mName + ":" + dp.getLoadVal() + dp.mUnit );
		}
    }
    
    /**
     * dsPopView is assigned from the inflated layout here, and updateDriverState reads it again
     * from dsPop's content view.
     */
    private void showDriverState () {
		if ( dsPop == null ) {
			LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			dsPopView = inflater.inflate ( R.layout.driverstate_popup, null );
			dsPop = new PopupWindow ( dsPopView, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT );
			dsPop.setAnimationStyle(R.style.PopupAnimation);
			dsPop.setFocusable ( true );
			dsPop.setOutsideTouchable ( true );
			ColorDrawable dw = new ColorDrawable ( 0xbb000000 );
			dsPop.setBackgroundDrawable( dw );
		}
		updateDriverState();
		dsPop.showAtLocation( getView(), Gravity.CENTER, 0, 0);
    }

    /***================ Related to Main Baord Input State ================***/
    private void updateMainBoardInputState () {
		// Rebuilds the 25 main-board input rows, named X1 to X22 and then HV1 to HV3. Row n uses
		// configuration parameter H.00n and bit n-1 of U.008 for its on state and of U.009 for its
		// logic.
		mMainBoardIns.clear();
		DeviceParam dpState = mDevice.findParam("U.008");
		DeviceParam dpLogic = mDevice.findParam("U.009");
		// The name map for the "inputfunc" enum may be absent. In that case every row shows its
		// configuration parameter's raw loaded value as its function name.
		Map<String,String> funcName = mDevice.mEnumValNames.get("inputfunc");
		DeviceParam dpCfg = mDevice.findParam("H.001");
		IoState ios = new IoState();
		ios.mName = "X1";
		String strFName = null;
		// The map is keyed by the configuration parameter's getLoadVal string. A value with no
		// entry also falls back to that raw string.
		if ( funcName != null ) {
			strFName = funcName.get(dpCfg.getLoadVal());
		}
		if ( strFName == null ) {
			strFName = dpCfg.getLoadVal();
		}
		ios.mFuncName = strFName;
        // mOn is true only when this row's bit in U.008 is set.
        if ( (dpState.mValLoad & 0x00000001) == 0 ) {
        	ios.mOn = false;        	
        } else {
        	ios.mOn = true;
        }
        // The logic bit is inverted into mOpen: a clear bit means open. For example, U.009 = 0x5
        // makes X1 and X3 not open and X2 open.
        if ( (dpLogic.mValLoad & 0x00000001) == 0 ) {
        	ios.mOpen = true;
        } else {
        	ios.mOpen = false;
        }
        mMainBoardIns.add(ios);
        
        dpCfg = mDevice.findParam("H.002");
        ios = new IoState();
		ios.mName = "X2";
		// strFName still holds the previous row's name at this point. Resetting it to null when
		// there is no map lets the fallback below run, instead of repeating the previous row's
		// name.
		if ( funcName != null ) {
			strFName = funcName.get(dpCfg.getLoadVal());
		} else {
			strFName = null;
		}
		if ( strFName == null ) {
			strFName = dpCfg.getLoadVal();
		}
		ios.mFuncName = strFName;
        if ( (dpState.mValLoad & 0x00000002) == 0 ) {
        	ios.mOn = false;
        } else {
        	ios.mOn = true;
        }
        if ( (dpLogic.mValLoad & 0x00000002) == 0 ) {
        	ios.mOpen = true;
        } else {
        	ios.mOpen = false;
        }
        mMainBoardIns.add(ios);
        
        dpCfg = mDevice.findParam("H.003");
        ios = new IoState();
		ios.mName = "X3";
		if ( funcName != null ) {
			strFName = funcName.get(dpCfg.getLoadVal());
		} else {
			strFName = null;
		}
		if ( strFName == null ) {
			strFName = dpCfg.getLoadVal();
		}
		ios.mFuncName = strFName;
        if ( (dpState.mValLoad & 0x00000004) == 0 ) {
        	ios.mOn = false;
        } else {
        	ios.mOn = true;
        }
        if ( (dpLogic.mValLoad & 0x00000004) == 0 ) {
        	ios.mOpen = true;
        } else {
        	ios.mOpen = false;
        }
        mMainBoardIns.add(ios);
        
        dpCfg = mDevice.findParam("H.004");
        ios = new IoState();
		ios.mName = "X4";
		if ( funcName != null ) {
			strFName = funcName.get(dpCfg.getLoadVal());
		} else {
			strFName = null;
		}
		if ( strFName == null ) {
			strFName = dpCfg.getLoadVal();
		}
		ios.mFuncName = strFName;
        if ( (dpState.mValLoad & 0x00000008) == 0 ) {
        	ios.mOn = false;
        } else {
        	ios.mOn = true;
        }
        if ( (dpLogic.mValLoad & 0x00000008) == 0 ) {
        	ios.mOpen = true;
        } else {
        	ios.mOpen = false;
        }
        mMainBoardIns.add(ios);
        
        dpCfg = mDevice.findParam("H.005");
        ios = new IoState();
		ios.mName = "X5";
		if ( funcName != null ) {
			strFName = funcName.get(dpCfg.getLoadVal());
		} else {
			strFName = null;
		}
		if ( strFName == null ) {
			strFName = dpCfg.getLoadVal();
		}
		ios.mFuncName = strFName;
        if ( (dpState.mValLoad & 0x00000010) == 0 ) {
        	ios.mOn = false;
        } else {
        	ios.mOn = true;
        }
        if ( (dpLogic.mValLoad & 0x00000010) == 0 ) {
        	ios.mOpen = true;
        } else {
        	ios.mOpen = false;
        }
        mMainBoardIns.add(ios);
        
        dpCfg = mDevice.findParam("H.006");
        ios = new IoState();
		ios.mName = "X6";
		if ( funcName != null ) {
			strFName = funcName.get(dpCfg.getLoadVal());
		} else {
			strFName = null;
		}
		if ( strFName == null ) {
			strFName = dpCfg.getLoadVal();
		}
		ios.mFuncName = strFName;
        if ( (dpState.mValLoad & 0x00000020) == 0 ) {
        	ios.mOn = false;
        } else {
        	ios.mOn = true;
        }
        if ( (dpLogic.mValLoad & 0x00000020) == 0 ) {
        	ios.mOpen = true;
        } else {
        	ios.mOpen = false;
        }
        mMainBoardIns.add(ios);
        
        dpCfg = mDevice.findParam("H.007");
        ios = new IoState();
		ios.mName = "X7";
		if ( funcName != null ) {
			strFName = funcName.get(dpCfg.getLoadVal());
		} else {
			strFName = null;
		}
		if ( strFName == null ) {
			strFName = dpCfg.getLoadVal();
		}
		ios.mFuncName = strFName;
        if ( (dpState.mValLoad & 0x00000040) == 0 ) {
        	ios.mOn = false;
        } else {
        	ios.mOn = true;
        }
        if ( (dpLogic.mValLoad & 0x00000040) == 0 ) {
        	ios.mOpen = true;
        } else {
        	ios.mOpen = false;
        }
        mMainBoardIns.add(ios);
        
        dpCfg = mDevice.findParam("H.008");
        ios = new IoState();
		ios.mName = "X8";
		if ( funcName != null ) {
			strFName = funcName.get(dpCfg.getLoadVal());
		} else {
			strFName = null;
		}
		if ( strFName == null ) {
			strFName = dpCfg.getLoadVal();
		}
		ios.mFuncName = strFName;
        if ( (dpState.mValLoad & 0x00000080) == 0 ) {
        	ios.mOn = false;
        } else {
        	ios.mOn = true;
        }
        if ( (dpLogic.mValLoad & 0x00000080) == 0 ) {
        	ios.mOpen = true;
        } else {
        	ios.mOpen = false;
        }
        mMainBoardIns.add(ios);
        
        dpCfg = mDevice.findParam("H.009");
        ios = new IoState();
		ios.mName = "X9";
		if ( funcName != null ) {
			strFName = funcName.get(dpCfg.getLoadVal());
		} else {
			strFName = null;
		}
		if ( strFName == null ) {
			strFName = dpCfg.getLoadVal();
		}
		ios.mFuncName = strFName;
        if ( (dpState.mValLoad & 0x00000100) == 0 ) {
        	ios.mOn = false;
        } else {
        	ios.mOn = true;
        }
        if ( (dpLogic.mValLoad & 0x00000100) == 0 ) {
        	ios.mOpen = true;
        } else {
        	ios.mOpen = false;
        }
        mMainBoardIns.add(ios);
        
        // Tenth row: mask 0x200 is bit 9, paired with configuration parameter H.010.
        dpCfg = mDevice.findParam("H.010");
        ios = new IoState();
		ios.mName = "X10";
		if ( funcName != null ) {
			strFName = funcName.get(dpCfg.getLoadVal());
		} else {
			strFName = null;
		}
		if ( strFName == null ) {
			strFName = dpCfg.getLoadVal();
		}
		ios.mFuncName = strFName;
        if ( (dpState.mValLoad & 0x00000200) == 0 ) {
        	ios.mOn = false;
        } else {
        	ios.mOn = true;
        }
        if ( (dpLogic.mValLoad & 0x00000200) == 0 ) {
        	ios.mOpen = true;
        } else {
        	ios.mOpen = false;
        }
        mMainBoardIns.add(ios);
        
        dpCfg = mDevice.findParam("H.011");
        ios = new IoState();
		ios.mName = "X11";
		if ( funcName != null ) {
			strFName = funcName.get(dpCfg.getLoadVal());
		} else {
			strFName = null;
		}
		if ( strFName == null ) {
			strFName = dpCfg.getLoadVal();
		}
		ios.mFuncName = strFName;
        if ( (dpState.mValLoad & 0x00000400) == 0 ) {
        	ios.mOn = false;
        } else {
        	ios.mOn = true;
        }
        if ( (dpLogic.mValLoad & 0x00000400) == 0 ) {
        	ios.mOpen = true;
        } else {
        	ios.mOpen = false;
        }
        mMainBoardIns.add(ios);
        
        dpCfg = mDevice.findParam("H.012");
        ios = new IoState();
		ios.mName = "X12";
		if ( funcName != null ) {
			strFName = funcName.get(dpCfg.getLoadVal());
		} else {
			strFName = null;
		}
		if ( strFName == null ) {
			strFName = dpCfg.getLoadVal();
		}
		ios.mFuncName = strFName;
        if ( (dpState.mValLoad & 0x00000800) == 0 ) {
        	ios.mOn = false;
        } else {
        	ios.mOn = true;
        }
        if ( (dpLogic.mValLoad & 0x00000800) == 0 ) {
        	ios.mOpen = true;
        } else {
        	ios.mOpen = false;
        }
        mMainBoardIns.add(ios);
        
        dpCfg = mDevice.findParam("H.013");
        ios = new IoState();
		ios.mName = "X13";
		if ( funcName != null ) {
			strFName = funcName.get(dpCfg.getLoadVal());
		} else {
			strFName = null;
		}
		if ( strFName == null ) {
			strFName = dpCfg.getLoadVal();
		}
		ios.mFuncName = strFName;
        if ( (dpState.mValLoad & 0x00001000) == 0 ) {
        	ios.mOn = false;
        } else {
        	ios.mOn = true;
        }
        if ( (dpLogic.mValLoad & 0x00001000) == 0 ) {
        	ios.mOpen = true;
        } else {
        	ios.mOpen = false;
        }
        mMainBoardIns.add(ios);
        
        dpCfg = mDevice.findParam("H.014");
        ios = new IoState();
		ios.mName = "X14";
		if ( funcName != null ) {
			strFName = funcName.get(dpCfg.getLoadVal());
		} else {
			strFName = null;
		}
		if ( strFName == null ) {
			strFName = dpCfg.getLoadVal();
		}
		ios.mFuncName = strFName;
        if ( (dpState.mValLoad & 0x00002000) == 0 ) {
        	ios.mOn = false;
        } else {
        	ios.mOn = true;
        }
        if ( (dpLogic.mValLoad & 0x00002000) == 0 ) {
        	ios.mOpen = true;
        } else {
        	ios.mOpen = false;
        }
        mMainBoardIns.add(ios);
        
        dpCfg = mDevice.findParam("H.015");
        ios = new IoState();
		ios.mName = "X15";
		if ( funcName != null ) {
			strFName = funcName.get(dpCfg.getLoadVal());
		} else {
			strFName = null;
		}
		if ( strFName == null ) {
			strFName = dpCfg.getLoadVal();
		}
		ios.mFuncName = strFName;
        if ( (dpState.mValLoad & 0x00004000) == 0 ) {
        	ios.mOn = false;
        } else {
        	ios.mOn = true;
        }
        if ( (dpLogic.mValLoad & 0x00004000) == 0 ) {
        	ios.mOpen = true;
        } else {
        	ios.mOpen = false;
        }
        mMainBoardIns.add(ios);
        
        dpCfg = mDevice.findParam("H.016");
        ios = new IoState();
		ios.mName = "X16";
		if ( funcName != null ) {
			strFName = funcName.get(dpCfg.getLoadVal());
		} else {
			strFName = null;
		}
		if ( strFName == null ) {
			strFName = dpCfg.getLoadVal();
		}
		ios.mFuncName = strFName;
        if ( (dpState.mValLoad & 0x00008000) == 0 ) {
        	ios.mOn = false;
        } else {
        	ios.mOn = true;
        }
        if ( (dpLogic.mValLoad & 0x00008000) == 0 ) {
        	ios.mOpen = true;
        } else {
        	ios.mOpen = false;
        }
        mMainBoardIns.add(ios);
        
        dpCfg = mDevice.findParam("H.017");
        ios = new IoState();
		ios.mName = "X17";
		if ( funcName != null ) {
			strFName = funcName.get(dpCfg.getLoadVal());
		} else {
			strFName = null;
		}
		if ( strFName == null ) {
			strFName = dpCfg.getLoadVal();
		}
		ios.mFuncName = strFName;
        if ( (dpState.mValLoad & 0x00010000) == 0 ) {
        	ios.mOn = false;
        } else {
        	ios.mOn = true;
        }
        if ( (dpLogic.mValLoad & 0x00010000) == 0 ) {
        	ios.mOpen = true;
        } else {
        	ios.mOpen = false;
        }
        mMainBoardIns.add(ios);
        
        dpCfg = mDevice.findParam("H.018");
        ios = new IoState();
		ios.mName = "X18";
		if ( funcName != null ) {
			strFName = funcName.get(dpCfg.getLoadVal());
		} else {
			strFName = null;
		}
		if ( strFName == null ) {
			strFName = dpCfg.getLoadVal();
		}
		ios.mFuncName = strFName;
        if ( (dpState.mValLoad & 0x00020000) == 0 ) {
        	ios.mOn = false;
        } else {
        	ios.mOn = true;
        }
        if ( (dpLogic.mValLoad & 0x00020000) == 0 ) {
        	ios.mOpen = true;
        } else {
        	ios.mOpen = false;
        }
        mMainBoardIns.add(ios);
        
        dpCfg = mDevice.findParam("H.019");
        ios = new IoState();
		ios.mName = "X19";
		if ( funcName != null ) {
			strFName = funcName.get(dpCfg.getLoadVal());
		} else {
			strFName = null;
		}
		if ( strFName == null ) {
			strFName = dpCfg.getLoadVal();
		}
		ios.mFuncName = strFName;
        if ( (dpState.mValLoad & 0x00040000) == 0 ) {
        	ios.mOn = false;
        } else {
        	ios.mOn = true;
        }
        if ( (dpLogic.mValLoad & 0x00040000) == 0 ) {
        	ios.mOpen = true;
        } else {
        	ios.mOpen = false;
        }
        mMainBoardIns.add(ios);
        
        dpCfg = mDevice.findParam("H.020");
        ios = new IoState();
		ios.mName = "X20";
		if ( funcName != null ) {
			strFName = funcName.get(dpCfg.getLoadVal());
		} else {
			strFName = null;
		}
		if ( strFName == null ) {
			strFName = dpCfg.getLoadVal();
		}
		ios.mFuncName = strFName;
        if ( (dpState.mValLoad & 0x00080000) == 0 ) {
        	ios.mOn = false;
        } else {
        	ios.mOn = true;
        }
        if ( (dpLogic.mValLoad & 0x00080000) == 0 ) {
        	ios.mOpen = true;
        } else {
        	ios.mOpen = false;
        }
        mMainBoardIns.add(ios);
        
        dpCfg = mDevice.findParam("H.021");
        ios = new IoState();
		ios.mName = "X21";
		if ( funcName != null ) {
			strFName = funcName.get(dpCfg.getLoadVal());
		} else {
			strFName = null;
		}
		if ( strFName == null ) {
			strFName = dpCfg.getLoadVal();
		}
		ios.mFuncName = strFName;
        if ( (dpState.mValLoad & 0x00100000) == 0 ) {
        	ios.mOn = false;
        } else {
        	ios.mOn = true;
        }
        if ( (dpLogic.mValLoad & 0x00100000) == 0 ) {
        	ios.mOpen = true;
        } else {
        	ios.mOpen = false;
        }
        mMainBoardIns.add(ios);
        
        dpCfg = mDevice.findParam("H.022");
        ios = new IoState();
		ios.mName = "X22";
		if ( funcName != null ) {
			strFName = funcName.get(dpCfg.getLoadVal());
		} else {
			strFName = null;
		}
		if ( strFName == null ) {
			strFName = dpCfg.getLoadVal();
		}
		ios.mFuncName = strFName;
        if ( (dpState.mValLoad & 0x00200000) == 0 ) {
        	ios.mOn = false;
        } else {
        	ios.mOn = true;
        }
        if ( (dpLogic.mValLoad & 0x00200000) == 0 ) {
        	ios.mOpen = true;
        } else {
        	ios.mOpen = false;
        }
        mMainBoardIns.add(ios);
        
        // Naming switches from X to HV for H.023 to H.025, on bits 22 to 24. These rows still use
        // the same "inputfunc" map and the same inverted logic bit.
        dpCfg = mDevice.findParam("H.023");
        ios = new IoState();
		ios.mName = "HV1";
		if ( funcName != null ) {
			strFName = funcName.get(dpCfg.getLoadVal());
		} else {
			strFName = null;
		}
		if ( strFName == null ) {
			strFName = dpCfg.getLoadVal();
		}
		ios.mFuncName = strFName;
        if ( (dpState.mValLoad & 0x00400000) == 0 ) {
        	ios.mOn = false;
        } else {
        	ios.mOn = true;
        }
        if ( (dpLogic.mValLoad & 0x00400000) == 0 ) {
        	ios.mOpen = true;
        } else {
        	ios.mOpen = false;
        }
        mMainBoardIns.add(ios);
        
        dpCfg = mDevice.findParam("H.024");
        ios = new IoState();
		ios.mName = "HV2";
		if ( funcName != null ) {
			strFName = funcName.get(dpCfg.getLoadVal());
		} else {
			strFName = null;
		}
		if ( strFName == null ) {
			strFName = dpCfg.getLoadVal();
		}
		ios.mFuncName = strFName;
        if ( (dpState.mValLoad & 0x00800000) == 0 ) {
        	ios.mOn = false;
        } else {
        	ios.mOn = true;
        }
        if ( (dpLogic.mValLoad & 0x00800000) == 0 ) {
        	ios.mOpen = true;
        } else {
        	ios.mOpen = false;
        }
        mMainBoardIns.add(ios);
        
        dpCfg = mDevice.findParam("H.025");
        ios = new IoState();
		ios.mName = "HV3";
		if ( funcName != null ) {
			strFName = funcName.get(dpCfg.getLoadVal());
		} else {
			strFName = null;
		}
		if ( strFName == null ) {
			strFName = dpCfg.getLoadVal();
		}
		ios.mFuncName = strFName;
        if ( (dpState.mValLoad & 0x01000000) == 0 ) {
        	ios.mOn = false;
        } else {
        	ios.mOn = true;
        }
        if ( (dpLogic.mValLoad & 0x01000000) == 0 ) {
        	ios.mOpen = true;
        } else {
        	ios.mOpen = false;
        }
        // The list ends with 25 rows in channel order, and the adapter built in
        // showMainBoardInputState shows them in that order.
        mMainBoardIns.add(ios);
    }
    
    /**
     * The list is refilled before the popup is created, so the adapter starts with all rows. The
     * input-list popups get fixed heights, 800 px here and 600 px for the box inputs, while the
     * others wrap their content.
     */
    private void showMainBoardInputState () {
    	updateMainBoardInputState();
        if ( mbinsPop == null ) {
			LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View v = inflater.inflate ( R.layout.mainboardinput_pop, null );
			TextView tvTitle = (TextView) v.findViewById ( R.id.mbin_title );
			tvTitle.setText ( R.string.lbMainBoardIns );
			ListView list = (ListView)v.findViewById ( R.id.mbin_table );
			// Input adapters are built with true and output adapters with false. Only the input
			// rows have mOpen set.
			mbinsAdapter = new IOStateAdapter ( getActivity(), mMainBoardIns, true );
			list.setAdapter ( mbinsAdapter );
			
			// PopupWindow takes its height in pixels, so 800 is a fixed pixel height regardless of
			// screen density.
			mbinsPop = new PopupWindow ( v, LayoutParams.MATCH_PARENT, 800 );
			mbinsPop.setFocusable ( true );
			mbinsPop.setOutsideTouchable ( true );
			mbinsPop.setAnimationStyle(R.style.PopupAnimation);
			ColorDrawable dw = new ColorDrawable ( 0xbb000000 );
			mbinsPop.setBackgroundDrawable( dw );
		}
		mbinsPop.showAtLocation( getView(), Gravity.CENTER, 0, 0);
    }
    
    /**** ================== Related to Main Baord Output State ===========***/
    private void updateMainBoardOutputState () {
		// Rebuilds the eight main-board output rows Y1 to Y8 from bits 32 to 39 of the same U.008
		// value the inputs read from bits 0 to 24. Configuration parameters H.027 to H.034 are
		// named through the "outputfunc" map. No logic parameter is read and mOpen is never set.
		mMainBoardOuts.clear();
		DeviceParam dpState = mDevice.findParam("U.008");
		Map<String,String> funcName = mDevice.mEnumValNames.get("outputfunc");
		DeviceParam dpCfg = mDevice.findParam("H.027");
		IoState ios = new IoState();
		ios.mName = "Y1";
		String strFName = null;
		if ( funcName != null ) {
			strFName = funcName.get(dpCfg.getLoadVal());
		}
		if ( strFName == null ) {
			strFName = dpCfg.getLoadVal();
		}
		ios.mFuncName = strFName;
        // 0x100000000L is 2 to the 32nd, that is bit 32. The L suffix is required because an int
        // literal cannot hold a value above bit 31.
        if ( (dpState.mValLoad & 0x000000100000000L) == 0 ) {
        	ios.mOn = false;
        } else {
        	ios.mOn = true;
        }
        mMainBoardOuts.add(ios);
        
        dpCfg = mDevice.findParam("H.028");
        ios = new IoState();
		ios.mName = "Y2";
		if ( funcName != null ) {
			strFName = funcName.get(dpCfg.getLoadVal());
		} else {
			strFName = null;
		}
		if ( strFName == null ) {
			strFName = dpCfg.getLoadVal();
		}
		ios.mFuncName = strFName;
        // Each following output row doubles the mask: Y2 is bit 33, Y3 bit 34, and so on.
        if ( (dpState.mValLoad & 0x00000200000000L) == 0 ) {
        	ios.mOn = false;
        } else {
        	ios.mOn = true;
        }
        mMainBoardOuts.add(ios);
        
        dpCfg = mDevice.findParam("H.029");
        ios = new IoState();
		ios.mName = "Y3";
		if ( funcName != null ) {
			strFName = funcName.get(dpCfg.getLoadVal());
		} else {
			strFName = null;
		}
		if ( strFName == null ) {
			strFName = dpCfg.getLoadVal();
		}
		ios.mFuncName = strFName;
        if ( (dpState.mValLoad & 0x00000400000000L) == 0 ) {
        	ios.mOn = false;
        } else {
        	ios.mOn = true;
        }
        mMainBoardOuts.add(ios);
        
        dpCfg = mDevice.findParam("H.030");
        ios = new IoState();
		ios.mName = "Y4";
		if ( funcName != null ) {
			strFName = funcName.get(dpCfg.getLoadVal());
		} else {
			strFName = null;
		}
		if ( strFName == null ) {
			strFName = dpCfg.getLoadVal();
		}
		ios.mFuncName = strFName;
        if ( (dpState.mValLoad & 0x00000800000000L) == 0 ) {
        	ios.mOn = false;
        } else {
        	ios.mOn = true;
        }
        mMainBoardOuts.add(ios);
        
        dpCfg = mDevice.findParam("H.031");
        ios = new IoState();
		ios.mName = "Y5";
		if ( funcName != null ) {
			strFName = funcName.get(dpCfg.getLoadVal());
		} else {
			strFName = null;
		}
		if ( strFName == null ) {
			strFName = dpCfg.getLoadVal();
		}
		ios.mFuncName = strFName;
        if ( (dpState.mValLoad & 0x00001000000000L) == 0 ) {
        	ios.mOn = false;
        } else {
        	ios.mOn = true;
        }
        mMainBoardOuts.add(ios);
        
        dpCfg = mDevice.findParam("H.032");
        ios = new IoState();
		ios.mName = "Y6";
		if ( funcName != null ) {
			strFName = funcName.get(dpCfg.getLoadVal());
		} else {
			strFName = null;
		}
		if ( strFName == null ) {
			strFName = dpCfg.getLoadVal();
		}
		ios.mFuncName = strFName;
        if ( (dpState.mValLoad & 0x00002000000000L) == 0 ) {
        	ios.mOn = false;
        } else {
        	ios.mOn = true;
        }
        mMainBoardOuts.add(ios);
        
        dpCfg = mDevice.findParam("H.033");
        ios = new IoState();
		ios.mName = "Y7";
		if ( funcName != null ) {
			strFName = funcName.get(dpCfg.getLoadVal());
		} else {
			strFName = null;
		}
		if ( strFName == null ) {
			strFName = dpCfg.getLoadVal();
		}
		ios.mFuncName = strFName;
        if ( (dpState.mValLoad & 0x00004000000000L) == 0 ) {
        	ios.mOn = false;
        } else {
        	ios.mOn = true;
        }
        mMainBoardOuts.add(ios);
        
        dpCfg = mDevice.findParam("H.034");
        ios = new IoState();
		ios.mName = "Y8";
		if ( funcName != null ) {
			strFName = funcName.get(dpCfg.getLoadVal());
		} else {
			strFName = null;
		}
		if ( strFName == null ) {
			strFName = dpCfg.getLoadVal();
		}
		ios.mFuncName = strFName;
        // The last output row, Y8, tests bit 39 (0x8000000000L).
        if ( (dpState.mValLoad & 0x00008000000000L) == 0 ) {
        	ios.mOn = false;
        } else {
        	ios.mOn = true;
        }
        mMainBoardOuts.add(ios);
    }
    
    /**
     * Reuses the main-board input layout and its list id, swapping only the title text. The
     * adapter is given false because output rows carry no open state.
     */
    private void showMainBoardOutputState () {
    	updateMainBoardOutputState();
        if ( mboutsPop == null ) {
			LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View v = inflater.inflate ( R.layout.mainboardinput_pop, null );
			TextView tvTitle = (TextView) v.findViewById ( R.id.mbin_title );
			tvTitle.setText ( R.string.lbMainBoardOuts );
			ListView list = (ListView)v.findViewById ( R.id.mbin_table );
			mboutsAdapter = new IOStateAdapter ( getActivity(), mMainBoardOuts, false );
			list.setAdapter ( mboutsAdapter );
			
			mboutsPop = new PopupWindow ( v, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT );
			mboutsPop.setFocusable ( true );
			mboutsPop.setOutsideTouchable ( true );
			mboutsPop.setAnimationStyle(R.style.PopupAnimation);
			ColorDrawable dw = new ColorDrawable ( 0xbb000000 );
			mboutsPop.setBackgroundDrawable( dw );
		}
		mboutsPop.showAtLocation( getView(), Gravity.CENTER, 0, 0);
    }
    
    /**** ================== Related to Box Output State ===========***/
    private void updateBoxBoardOutputState () {
		// Rebuilds nine box-board output rows from U.011, the same parameter whose bits 0 to 14
		// give the box inputs. Y1 to Y6 use bits 21 to 26, T1 uses bit 27, and T2 and T3 use bits
		// 32 and 33. Configuration parameters H.055 to H.063 are named through the "topoutputfunc"
		// map.
		mBoxOuts.clear();
		DeviceParam dpState = mDevice.findParam("U.011");
		Map<String,String> funcName = mDevice.mEnumValNames.get("topoutputfunc");
		DeviceParam dpCfg = mDevice.findParam("H.055");
		IoState ios = new IoState();
		ios.mName = "Y1";
		String strFName = null;
		if ( funcName != null ) {
			strFName = funcName.get(dpCfg.getLoadVal());
		}
		if ( strFName == null ) {
			strFName = dpCfg.getLoadVal();
		}
		ios.mFuncName = strFName;
        // 0x200000L is 2 to the 21st, so Y1 tests bit 21, and each following Y row doubles the
        // mask.
        if ( (dpState.mValLoad & 0x00000000200000L) == 0 ) {
        	ios.mOn = false;
        } else {
        	ios.mOn = true;
        }
        mBoxOuts.add(ios);
        
        dpCfg = mDevice.findParam("H.056");
        ios = new IoState();
		ios.mName = "Y2";
		if ( funcName != null ) {
			strFName = funcName.get(dpCfg.getLoadVal());
		} else {
			strFName = null;
		}
		if ( strFName == null ) {
			strFName = dpCfg.getLoadVal();
		}
		ios.mFuncName = strFName;
        if ( (dpState.mValLoad & 0x00000000400000L) == 0 ) {
        	ios.mOn = false;
        } else {
        	ios.mOn = true;
        }
        mBoxOuts.add(ios);
        
        dpCfg = mDevice.findParam("H.057");
        ios = new IoState();
		ios.mName = "Y3";
		if ( funcName != null ) {
			strFName = funcName.get(dpCfg.getLoadVal());
		} else {
			strFName = null;
		}
		if ( strFName == null ) {
			strFName = dpCfg.getLoadVal();
		}
		ios.mFuncName = strFName;
        if ( (dpState.mValLoad & 0x00000000800000L) == 0 ) {
        	ios.mOn = false;
        } else {
        	ios.mOn = true;
        }
        mBoxOuts.add(ios);
        
        dpCfg = mDevice.findParam("H.058");
        ios = new IoState();
		ios.mName = "Y4";
		if ( funcName != null ) {
			strFName = funcName.get(dpCfg.getLoadVal());
		} else {
			strFName = null;
		}
		if ( strFName == null ) {
			strFName = dpCfg.getLoadVal();
		}
		ios.mFuncName = strFName;
        if ( (dpState.mValLoad & 0x00000001000000L) == 0 ) {
        	ios.mOn = false;
        } else {
        	ios.mOn = true;
        }
        mBoxOuts.add(ios);
        
        dpCfg = mDevice.findParam("H.059");
        ios = new IoState();
		ios.mName = "Y5";
		if ( funcName != null ) {
			strFName = funcName.get(dpCfg.getLoadVal());
		} else {
			strFName = null;
		}
		if ( strFName == null ) {
			strFName = dpCfg.getLoadVal();
		}
		ios.mFuncName = strFName;
        if ( (dpState.mValLoad & 0x00000002000000L) == 0 ) {
        	ios.mOn = false;
        } else {
        	ios.mOn = true;
        }
        mBoxOuts.add(ios);
        
        dpCfg = mDevice.findParam("H.060");
        ios = new IoState();
		ios.mName = "Y6";
		if ( funcName != null ) {
			strFName = funcName.get(dpCfg.getLoadVal());
		} else {
			strFName = null;
		}
		if ( strFName == null ) {
			strFName = dpCfg.getLoadVal();
		}
		ios.mFuncName = strFName;
        if ( (dpState.mValLoad & 0x00000004000000L) == 0 ) {
        	ios.mOn = false;
        } else {
        	ios.mOn = true;
        }
        mBoxOuts.add(ios);
        
        dpCfg = mDevice.findParam("H.061");
        ios = new IoState();
		ios.mName = "T1";
		if ( funcName != null ) {
			strFName = funcName.get(dpCfg.getLoadVal());
		} else {
			strFName = null;
		}
		if ( strFName == null ) {
			strFName = dpCfg.getLoadVal();
		}
		ios.mFuncName = strFName;
        // T1 continues the sequence at bit 27 (0x8000000L).
        if ( (dpState.mValLoad & 0x00000008000000L) == 0 ) {
        	ios.mOn = false;
        } else {
        	ios.mOn = true;
        }
        mBoxOuts.add(ios);
        
        dpCfg = mDevice.findParam("H.062");
        ios = new IoState();
		ios.mName = "T2";
		if ( funcName != null ) {
			strFName = funcName.get(dpCfg.getLoadVal());
		} else {
			strFName = null;
		}
		if ( strFName == null ) {
			strFName = dpCfg.getLoadVal();
		}
		ios.mFuncName = strFName;
        // The bit sequence jumps here: T2 tests bit 32 rather than bit 28, and T3 follows at bit
        // 33.
        if ( (dpState.mValLoad & 0x00000100000000L) == 0 ) {
        	ios.mOn = false;
        } else {
        	ios.mOn = true;
        }
        mBoxOuts.add(ios);
        
        dpCfg = mDevice.findParam("H.063");
        ios = new IoState();
		ios.mName = "T3";
		if ( funcName != null ) {
			strFName = funcName.get(dpCfg.getLoadVal());
		} else {
			strFName = null;
		}
		if ( strFName == null ) {
			strFName = dpCfg.getLoadVal();
		}
		ios.mFuncName = strFName;
        if ( (dpState.mValLoad & 0x00000200000000L) == 0 ) {
        	ios.mOn = false;
        } else {
        	ios.mOn = true;
        }
        mBoxOuts.add(ios);
    }
    
    /**
     * Uses the same layout and wrap-content height as the main-board outputs. The adapter is built
     * over mBoxOuts after the list has been filled.
     */
    private void showBoxBoardOutputState () {
    	updateBoxBoardOutputState();
        if ( boxoutsPop == null ) {
			LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View v = inflater.inflate ( R.layout.mainboardinput_pop, null );
			TextView tvTitle = (TextView) v.findViewById ( R.id.mbin_title );
			tvTitle.setText ( R.string.lbBoxOuts );
			ListView list = (ListView)v.findViewById ( R.id.mbin_table );
			boxoutsAdapter = new IOStateAdapter ( getActivity(), mBoxOuts, false );
			list.setAdapter ( boxoutsAdapter );
			
			boxoutsPop = new PopupWindow ( v, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT );
			boxoutsPop.setFocusable ( true );
			boxoutsPop.setOutsideTouchable ( true );
			boxoutsPop.setAnimationStyle(R.style.PopupAnimation);
			ColorDrawable dw = new ColorDrawable ( 0xbb000000 );
			boxoutsPop.setBackgroundDrawable( dw );
		}
		boxoutsPop.showAtLocation( getView(), Gravity.CENTER, 0, 0);
    }
    
    /****=================== Related to Box Baord Input State ================***/    
    private void updateBoxBoardInputState () {
    	// Rebuilds 15 box-board input rows X1 to X15. On state comes from bits 0 to 14 of U.011
    	// and inverted logic from the same bits of U.012. Configuration parameters H.039 to H.053
    	// are named through the "topinputfunc" map.
    	mBoxIns.clear();
		DeviceParam dpState = mDevice.findParam("U.011");
		DeviceParam dpLogic = mDevice.findParam("U.012");
		Map<String,String> funcName = mDevice.mEnumValNames.get("topinputfunc");
		DeviceParam dpCfg = mDevice.findParam("H.039");
		IoState ios = new IoState();
		ios.mName = "X1";
		String strFName = null;
		if ( funcName != null ) {
			strFName = funcName.get(dpCfg.getLoadVal());
		}
		if ( strFName == null ) {
			strFName = dpCfg.getLoadVal();
		}
		ios.mFuncName = strFName;
        // The same rule as the main-board inputs applies: mOn is true only when the bit is set,
        // and mOpen is true only when the logic bit is clear.
        if ( (dpState.mValLoad & 0x00000001) == 0 ) {
        	ios.mOn = false;
        } else {
        	ios.mOn = true;
        }
        if ( (dpLogic.mValLoad & 0x00000001) == 0 ) {
        	ios.mOpen = true;
        } else {
        	ios.mOpen = false;
        }
        mBoxIns.add(ios);
        
        dpCfg = mDevice.findParam("H.040");
        ios = new IoState();
		ios.mName = "X2";
		if ( funcName != null ) {
			strFName = funcName.get(dpCfg.getLoadVal());
		} else {
			strFName = null;
		}
		if ( strFName == null ) {
			strFName = dpCfg.getLoadVal();
		}
		ios.mFuncName = strFName;
        if ( (dpState.mValLoad & 0x00000002) == 0 ) {
        	ios.mOn = false;
        } else {
        	ios.mOn = true;
        }
        if ( (dpLogic.mValLoad & 0x00000002) == 0 ) {
        	ios.mOpen = true;
        } else {
        	ios.mOpen = false;
        }
        mBoxIns.add(ios);
        
        dpCfg = mDevice.findParam("H.041");
        ios = new IoState();
		ios.mName = "X3";
		if ( funcName != null ) {
			strFName = funcName.get(dpCfg.getLoadVal());
		} else {
			strFName = null;
		}
		if ( strFName == null ) {
			strFName = dpCfg.getLoadVal();
		}
		ios.mFuncName = strFName;
        if ( (dpState.mValLoad & 0x00000004) == 0 ) {
        	ios.mOn = false;
        } else {
        	ios.mOn = true;
        }
        if ( (dpLogic.mValLoad & 0x00000004) == 0 ) {
        	ios.mOpen = true;
        } else {
        	ios.mOpen = false;
        }
        mBoxIns.add(ios);
        
        dpCfg = mDevice.findParam("H.042");
        ios = new IoState();
		ios.mName = "X4";
		if ( funcName != null ) {
			strFName = funcName.get(dpCfg.getLoadVal());
		} else {
			strFName = null;
		}
		if ( strFName == null ) {
			strFName = dpCfg.getLoadVal();
		}
		ios.mFuncName = strFName;
        if ( (dpState.mValLoad & 0x00000008) == 0 ) {
        	ios.mOn = false;
        } else {
        	ios.mOn = true;
        }
        if ( (dpLogic.mValLoad & 0x00000008) == 0 ) {
        	ios.mOpen = true;
        } else {
        	ios.mOpen = false;
        }
        mBoxIns.add(ios);
        
        dpCfg = mDevice.findParam("H.043");
        ios = new IoState();
		ios.mName = "X5";
		if ( funcName != null ) {
			strFName = funcName.get(dpCfg.getLoadVal());
		} else {
			strFName = null;
		}
		if ( strFName == null ) {
			strFName = dpCfg.getLoadVal();
		}
		ios.mFuncName = strFName;
        if ( (dpState.mValLoad & 0x00000010) == 0 ) {
        	ios.mOn = false;
        } else {
        	ios.mOn = true;
        }
        if ( (dpLogic.mValLoad & 0x00000010) == 0 ) {
        	ios.mOpen = true;
        } else {
        	ios.mOpen = false;
        }
        mBoxIns.add(ios);
        
        dpCfg = mDevice.findParam("H.044");
        ios = new IoState();
		ios.mName = "X6";
		if ( funcName != null ) {
			strFName = funcName.get(dpCfg.getLoadVal());
		} else {
			strFName = null;
		}
		if ( strFName == null ) {
			strFName = dpCfg.getLoadVal();
		}
		ios.mFuncName = strFName;
        if ( (dpState.mValLoad & 0x00000020) == 0 ) {
        	ios.mOn = false;
        } else {
        	ios.mOn = true;
        }
        if ( (dpLogic.mValLoad & 0x00000020) == 0 ) {
        	ios.mOpen = true;
        } else {
        	ios.mOpen = false;
        }
        mBoxIns.add(ios);
        
        dpCfg = mDevice.findParam("H.045");
        ios = new IoState();
		ios.mName = "X7";
		if ( funcName != null ) {
			strFName = funcName.get(dpCfg.getLoadVal());
		} else {
			strFName = null;
		}
		if ( strFName == null ) {
			strFName = dpCfg.getLoadVal();
		}
		ios.mFuncName = strFName;
        if ( (dpState.mValLoad & 0x00000040) == 0 ) {
        	ios.mOn = false;
        } else {
        	ios.mOn = true;
        }
        if ( (dpLogic.mValLoad & 0x00000040) == 0 ) {
        	ios.mOpen = true;
        } else {
        	ios.mOpen = false;
        }
        mBoxIns.add(ios);
        
        dpCfg = mDevice.findParam("H.046");
        ios = new IoState();
		ios.mName = "X8";
		if ( funcName != null ) {
			strFName = funcName.get(dpCfg.getLoadVal());
		} else {
			strFName = null;
		}
		if ( strFName == null ) {
			strFName = dpCfg.getLoadVal();
		}
		ios.mFuncName = strFName;
        if ( (dpState.mValLoad & 0x00000080) == 0 ) {
        	ios.mOn = false;
        } else {
        	ios.mOn = true;
        }
        if ( (dpLogic.mValLoad & 0x00000080) == 0 ) {
        	ios.mOpen = true;
        } else {
        	ios.mOpen = false;
        }
        mBoxIns.add(ios);
        
        dpCfg = mDevice.findParam("H.047");
        ios = new IoState();
		ios.mName = "X9";
		if ( funcName != null ) {
			strFName = funcName.get(dpCfg.getLoadVal());
		} else {
			strFName = null;
		}
		if ( strFName == null ) {
			strFName = dpCfg.getLoadVal();
		}
		ios.mFuncName = strFName;
        if ( (dpState.mValLoad & 0x00000100) == 0 ) {
        	ios.mOn = false;
        } else {
        	ios.mOn = true;
        }
        if ( (dpLogic.mValLoad & 0x00000100) == 0 ) {
        	ios.mOpen = true;
        } else {
        	ios.mOpen = false;
        }
        mBoxIns.add(ios);
        
        dpCfg = mDevice.findParam("H.048");
        ios = new IoState();
		ios.mName = "X10";
		if ( funcName != null ) {
			strFName = funcName.get(dpCfg.getLoadVal());
		} else {
			strFName = null;
		}
		if ( strFName == null ) {
			strFName = dpCfg.getLoadVal();
		}
		ios.mFuncName = strFName;
        if ( (dpState.mValLoad & 0x00000200) == 0 ) {
        	ios.mOn = false;
        } else {
        	ios.mOn = true;
        }
        if ( (dpLogic.mValLoad & 0x00000200) == 0 ) {
        	ios.mOpen = true;
        } else {
        	ios.mOpen = false;
        }
        mBoxIns.add(ios);
        
        dpCfg = mDevice.findParam("H.049");
        ios = new IoState();
		ios.mName = "X11";
		if ( funcName != null ) {
			strFName = funcName.get(dpCfg.getLoadVal());
		} else {
			strFName = null;
		}
		if ( strFName == null ) {
			strFName = dpCfg.getLoadVal();
		}
		ios.mFuncName = strFName;
        if ( (dpState.mValLoad & 0x00000400) == 0 ) {
        	ios.mOn = false;
        } else {
        	ios.mOn = true;
        }
        if ( (dpLogic.mValLoad & 0x00000400) == 0 ) {
        	ios.mOpen = true;
        } else {
        	ios.mOpen = false;
        }
        mBoxIns.add(ios);
        
        dpCfg = mDevice.findParam("H.050");
        ios = new IoState();
		ios.mName = "X12";
		if ( funcName != null ) {
			strFName = funcName.get(dpCfg.getLoadVal());
		} else {
			strFName = null;
		}
		if ( strFName == null ) {
			strFName = dpCfg.getLoadVal();
		}
		ios.mFuncName = strFName;
        if ( (dpState.mValLoad & 0x00000800) == 0 ) {
        	ios.mOn = false;
        } else {
        	ios.mOn = true;
        }
        if ( (dpLogic.mValLoad & 0x00000800) == 0 ) {
        	ios.mOpen = true;
        } else {
        	ios.mOpen = false;
        }
        mBoxIns.add(ios);
        
        dpCfg = mDevice.findParam("H.051");
        ios = new IoState();
		ios.mName = "X13";
		if ( funcName != null ) {
			strFName = funcName.get(dpCfg.getLoadVal());
		} else {
			strFName = null;
		}
		if ( strFName == null ) {
			strFName = dpCfg.getLoadVal();
		}
		ios.mFuncName = strFName;
        if ( (dpState.mValLoad & 0x00001000) == 0 ) {
        	ios.mOn = false;
        } else {
        	ios.mOn = true;
        }
        if ( (dpLogic.mValLoad & 0x00001000) == 0 ) {
        	ios.mOpen = true;
        } else {
        	ios.mOpen = false;
        }
        mBoxIns.add(ios);
        
        dpCfg = mDevice.findParam("H.052");
        ios = new IoState();
		ios.mName = "X14";
		if ( funcName != null ) {
			strFName = funcName.get(dpCfg.getLoadVal());
		} else {
			strFName = null;
		}
		if ( strFName == null ) {
			strFName = dpCfg.getLoadVal();
		}
		ios.mFuncName = strFName;
        if ( (dpState.mValLoad & 0x00002000) == 0 ) {
        	ios.mOn = false;
        } else {
        	ios.mOn = true;
        }
        if ( (dpLogic.mValLoad & 0x00002000) == 0 ) {
        	ios.mOpen = true;
        } else {
        	ios.mOpen = false;
        }
        mBoxIns.add(ios);
        
        dpCfg = mDevice.findParam("H.053");
        ios = new IoState();
		ios.mName = "X15";
		if ( funcName != null ) {
			strFName = funcName.get(dpCfg.getLoadVal());
		} else {
			strFName = null;
		}
		if ( strFName == null ) {
			strFName = dpCfg.getLoadVal();
		}
		ios.mFuncName = strFName;
        if ( (dpState.mValLoad & 0x00004000) == 0 ) {
        	ios.mOn = false;
        } else {
        	ios.mOn = true;
        }
        if ( (dpLogic.mValLoad & 0x00004000) == 0 ) {
        	ios.mOpen = true;
        } else {
        	ios.mOpen = false;
        }
        // The last row, X15, tests bit 14 (0x4000), leaving 15 rows in channel order.
        mBoxIns.add(ios);
        
    }
    
    /**
     * The list is filled first so the adapter created below starts with all 15 rows. The popup
     * gets a fixed 600-pixel height.
     */
    private void showBoxBoardInputState () {
    	updateBoxBoardInputState();
    	if ( boxinsPop == null ) {
			LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View v = inflater.inflate ( R.layout.mainboardinput_pop, null );
			TextView tvTitle = (TextView) v.findViewById ( R.id.mbin_title );
			tvTitle.setText ( R.string.lbBoxIns );
			ListView list = (ListView)v.findViewById ( R.id.mbin_table );
			boxinsAdapter = new IOStateAdapter ( getActivity(), mBoxIns, true );
			list.setAdapter ( boxinsAdapter );
			
			boxinsPop = new PopupWindow ( v, LayoutParams.MATCH_PARENT, 600 );
			boxinsPop.setFocusable ( true );
			boxinsPop.setOutsideTouchable ( true );
			boxinsPop.setAnimationStyle(R.style.PopupAnimation);
			ColorDrawable dw = new ColorDrawable ( 0xbb000000 );
			boxinsPop.setBackgroundDrawable( dw );
		}
		boxinsPop.showAtLocation( getView(), Gravity.CENTER, 0, 0);
    }
    
    @Override
    public void onPause () {
    	super.onPause();
    	// Setting the flag makes handleMessage drop every message until onResume clears it, which
    	// ends the current chain at its next message.
    	mViewPaused = true;
    	// Bumping the counter invalidates replies requested before this pause. For example, a
    	// reply stamped with 4 that arrives after the count has become 5 is dropped, even after
    	// resume, so only the new chain continues.
    	mPauseCount++;
    	Log.e ( TAG, "=============fragment paused, stop update run state!" );
    	// Only the pending timer is removed. A batch reply still in flight is discarded by the
    	// paused or pause count check in handleMessage. Removing the timer also keeps a quick
    	// pause and resume from leaving two MSG_UPDATE messages queued and running two cycles
    	// side by side.
    	mHandler.removeMessages(MSG_UPDATE);
    }
    
    private int loopcnt = 0;
    @Override
    public void onResume () {
    	super.onResume();
    	// dpList and mDevice are rebuilt before polling restarts, so the first batch of the new
    	// chain reads the fresh list.
    	initParams();
    	// Cleared before MSG_UPDATE is queued, so the message that starts the new chain is not
    	// dropped by the paused check.
    	mViewPaused = false;
    	Log.e ( TAG, "==========fragment resume, start update run state!" );
    	mCurLoadPos = 0;
    	// The first pass after a resume starts 500 ms later, the same delay used between passes in
    	// handleMessage.
    	mHandler.sendEmptyMessageDelayed(MSG_UPDATE, 500);
    }
}

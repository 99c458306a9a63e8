/*
 * Hosts one fragment container whose content is chosen by the tab buttons, and turns device
 * broadcasts into stored fault records. Each show method is guarded by mCurViewID, so choosing the
 * tab already shown does nothing. After the guard, resetBtnColor clears every highlight before
 * that tab marks itself. The broadcast receiver is registered in onResume and removed in onPause,
 * so fault reports are only saved while the activity is in the foreground. Back must be pressed
 * twice within two seconds to quit. Every touch event is passed to the registered MyTouchListeners
 * before normal dispatch.
 */
package com.belrivio.live;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.widget.DrawerLayout;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.selvatia.idmstoolkit.R;

import java.util.ArrayList;

import org.apache.http.Header;


public class NestFragmentTest extends FragmentActivity implements
		View.OnClickListener, View.OnTouchListener {
	private final String TAG = "NextFragmentTest";

	/**
	 * Values stored in mCurViewID to say which tab's fragment is showing. No tab uses 2, and -1
	 * means none of them.
	 */
	private final int VIEW_ID_OLD_AGE = 1;
	private final int VIEW_ID_PERSONAL_CENTER = 3;
	private final int VIEW_ID_HEALTH_CONTROL = 4;
	private final int VIEW_ID_CULTURE = 5;
	private final int VIEW_ID_LIFE_CARE = 6;

	/**
	 * Handles no messages; onPause clears its queue.
	 */
	private final ServiceMsgHandler mHandler = new ServiceMsgHandler();

	/**
	 * Starts at -1, so the first showLifeCare from onResume always builds its fragment.
	 */
	private int mCurViewID = -1;
	String update_url = IdmsUtils.getSoftUpdateUrl();

	private LinearLayout mViewToolbar;
	private LinearLayout mViewToolbar2;
	private DrawerLayout mDrawerLayout;

	/**
	 * The last fragment passed to addFragmentToStack.
	 */
	Fragment curFragment = null;
	private Button mBtnCulturalRecreation;
	private Button mBtnHealthControl;
	private Button mBtnLifeCare;
	private Button mBtnOldAge;
	private Button mBtnLifeCall;
	private Button mBtnDomesticCall;
	private TextView tab_home_text;
	private TextView m_tab_jkgl_text;
	private TextView m_tab_shzl_text;
	private TextView m_tab_whyl_text;
	private TextView m_tab_lnyp_text;
	private ProgressDialog mpDialog;
	private ImageView ivMyPersonalCenter;
	private ImageView ivConnect;

	ActionBar actionBar;
	private TextView tvTitle;
	private ContentResolver mResolver = null;

	/**
	 * Listeners registered through registerMyTouchListener get every touch event from
	 * dispatchTouchEvent, ahead of the views.
	 */
	public interface MyTouchListener {
		public void onTouchEvent(MotionEvent event);
	}

	/**
	 * Same effect as show_ViewToolbar.
	 */
	public void show_select_button(String title) {
		mViewToolbar.setVisibility(View.VISIBLE);

	}

	public void show_ViewToolbar(String title) {
		mViewToolbar.setVisibility(View.VISIBLE);
	}

	/**
	 * GONE rather than INVISIBLE, so the bar takes no layout space.
	 */
	public void hide_ViewToolbar(String title) {
		mViewToolbar.setVisibility(View.GONE);

	}

	public void show_ViewToolbar2(String title) {
		mViewToolbar2.setVisibility(View.VISIBLE);
	}

	public void hide_ViewToolbar2(String title) {
		mViewToolbar2.setVisibility(View.GONE);
	}


	/**
	 * The no-argument Handler constructor binds to the looper of the creating thread, here the
	 * activity's main thread.
	 */
	class ServiceMsgHandler extends Handler {
		public ServiceMsgHandler() {
		}

		@Override
		public void handleMessage(Message msg) {
		}
	}

	/**
	 * Set to 1 by the personal-center button in onClick and to 0 by the other four tab buttons.
	 */
	private int mInPersonaCenter = 0;

	/**
	 * Writes one row for the fault to the provider at FaultItem.CONTENT_URI, with each FaultItem
	 * getter mapped to its t_ column.
	 */
	private void saveFault(FaultItem fi) {

		// faultOfReport gets code 0 when the broadcast has no CODE extra. Such reports are logged
		// and dropped instead of stored.
		if (fi.getCode() == 0) {
			Log.i(TAG,
					"===========fault 's code is 0, not save");

			return;
		}

		ContentValues values = new ContentValues();
		values.put("t_date", fi.getDate());
		values.put("t_devid", fi.getDevId());
		values.put("t_devtype", fi.getDevType());
		values.put("t_code", fi.getCode());
		values.put("t_subcode", fi.getSubcode());
		values.put("t_volt", fi.getVolt());
		values.put("t_current", fi.getCurrent());
		values.put("t_freq", fi.getFreq());
		values.put("t_invertstate", fi.getInvertState());
		values.put("t_mbinput", fi.getMBInputState());
		values.put("t_mboutput", fi.getMBOutputState());
		values.put("t_boxbinput", fi.getBoxBInputState());
		values.put("t_boxboutput", fi.getBoxBOutputState());
		values.put("t_havedetail", fi.getHaveDetail());

		// mResolver is set in onCreate, which runs before the onResume that registers the receiver
		// leading here.
		mResolver.insert(FaultItem.CONTENT_URI, values);
	}

	/**
	 * The fault a "faultreport" broadcast carries (SwordDevice.reportFault), laid out as the fault
	 * records the fault screens read: volt, current and frequency in the units of the record's own
	 * parameters (n.007-n.009, escalator F90.01-F90.03). IOSTATE holds, big-endian, for the
	 * elevator main board inputs (4 bytes), outputs (1) and car board I/O (4), of which the box
	 * inputs are the low 24 bits as in CurFaultFragment; for the escalator main board inputs (5),
	 * outputs (2), fault board inputs (2) and outputs (2).
	 */
	private FaultItem faultOfReport(Intent intent) {
		// Device id and type come from the app's current device, not from the broadcast, so the
		// record goes to whichever device is connected when the broadcast arrives.
		SwordDevice dev = IdmsApp.getInstance().getSwordDevice();
		boolean elevator = dev.getDeviceType() == SwordDevice.DT_ELEVATOR;
		FaultItem fi = new FaultItem();
		fi.setDevId(dev.getDevId());
		fi.setDevType(dev.getDeviceType());
		fi.setCode(intent.getIntExtra("CODE", 0));
		fi.setSubcode(intent.getIntExtra("SUBCODE", 0));
		// Each raw reading is formatted by the device's own parameter definition, or written as a
		// plain number if the device lacks that parameter. FREQ is read as a long, the others as
		// ints.
		fi.setVolt(valString(dev, elevator ? "n.007" : "F90.01", intent.getIntExtra("VOLT", 0)));
		fi.setCurrent(valString(dev, elevator ? "n.008" : "F90.02", intent.getIntExtra("CURRENT", 0)));
		fi.setFreq(valString(dev, elevator ? "n.009" : "F90.03", intent.getLongExtra("FREQ", 0)));
		fi.setInvertState(intent.getIntExtra("STATE", 0));
		// The array must hold at least 9 bytes for an elevator (4+1+4) and 11 for an escalator
		// (5+2+2+2). A missing or shorter array throws during unpacking.
		byte[] io = intent.getByteArrayExtra("IOSTATE");
		// Byte count of each field, in order. The elevator has three fields, so vals[3] stays 0
		// for it.
		int[] widths = elevator ? new int[] { 4, 1, 4 } : new int[] { 5, 2, 2, 2 };
		long[] vals = new long[4];
		int pos = 0;
		// Bytes fold big-endian into longs, each masked with 0xFF so negative bytes don't
		// sign-extend. For example, widths {4,1,4} over 00 00 01 02 | 05 | 0A 0B 0C 0D give
		// vals[0]=0x0102, vals[1]=0x05 and vals[2]=0x0A0B0C0D.
		for (int i = 0; i < widths.length; i++) {
			for (int j = 0; j < widths[i]; j++) {
				vals[i] = (vals[i] << 8) | (io[pos++] & 0xFF);
			}
		}
		fi.setMBInputState(vals[0]);
		fi.setMBOutputState(vals[1]);
		// With the example above, 0x0A0B0C0D masked to 24 bits becomes 0x0B0C0D.
		fi.setBoxBInputState(elevator ? vals[2] & 0xFFFFFFL : vals[2]);
		fi.setBoxBOutputState(vals[3]);
		// Month and day are packed as MMDD and hour and minute as HHMM. For example, March 7 gives
		// 307 and 14:05 gives 1405.
		fi.setDate(intent.getIntExtra("YEAR", 0),
				intent.getIntExtra("MON", 0) * 100 + intent.getIntExtra("DAY", 0),
				intent.getIntExtra("HOUR", 0) * 100 + intent.getIntExtra("MIN", 0));
		// Always 1 for reported faults; saveFault stores it as t_havedetail.
		fi.setHaveDetail(1);
		return fi;
	}

	/**
	 * Looks up funcode on the device. When it isn't found, the raw value is returned in decimal,
	 * so 2300 becomes "2300".
	 */
	private static String valString(SwordDevice dev, String funcode, long raw) {
		DeviceParam dp = dev.findParam(funcode);
		return dp != null ? dp.getValString(raw) : String.valueOf(raw);
	}

	/**
	 * Registered without a Handler, so onReceive runs on the main thread and can dismiss the
	 * dialog and show toasts directly.
	 */
	private BroadcastReceiver mIdmsMsgReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {

			// Device state changes are received but not handled here
			if (intent.getAction().equals("com.selvatia.idms.action.devstatechange")) {


			} else if (intent.getAction()
					.equals("com.selvatia.idms.action.faultreport")) {

				Log.i(TAG,"===========Fault reported, save it to the local database");
				saveFault(faultOfReport(intent));
			} else if (intent.getAction().equals(
					"com.selvatia.idms.action.paramdownloaded")) {
				// mpDialog can't be cancelled by the user, so this dismissal, or the one in
				// onPause, is what takes it down. A result of 0, or no extra at all, counts as
				// failure; any other value counts as success.
				mpDialog.dismiss();
				int result = intent.getIntExtra("result", 0);
				if (result == 0) {

					Toast t = Toast.makeText(getApplicationContext(),
							R.string.lbdownloadfailed, Toast.LENGTH_SHORT);
					t.setGravity(Gravity.CENTER, 0, 0);
					t.show();
				} else {

					Toast t = Toast.makeText(getApplicationContext(),
							R.string.lbdownloadsuccess, Toast.LENGTH_SHORT);
					t.setGravity(Gravity.CENTER, 0, 0);
					t.show();

				}
			}
		}
	};

	/**
	 * Called from every onResume and undone in onPause.
	 */
	private void registIdmsMsgReceiver() {
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.selvatia.idms.action.faultreport");
		filter.addAction("com.selvatia.idms.action.devstatechange");
		filter.addAction("com.selvatia.idms.action.paramdownloaded");
		filter.addAction("com.selvatia.idms.action.paramdefineloaded");

		registerReceiver(mIdmsMsgReceiver, filter);
	}

	private void onServCon() {

	}

	/**
	 * Only the exact string "bluetooth" opens the Bluetooth device list. Any other mode, including
	 * null, opens the direct connection screen.
	 */
	private void doDevCon() {

		String mode = IdmsUtils.getConnectionMode(this);
		Intent intent = new Intent();
		if ("bluetooth".equals(mode)) {

			intent.setClass(NestFragmentTest.this,
					BluetoothDeviceListActivity.class);

		} else {
			intent.setClass(NestFragmentTest.this, DevConectActivity.class);

		}
		startActivity(intent);
	}

	/**
	 * Shows the personal-center fragment like showPersonalCenter, but marks the button in plain
	 * green, hides only the first toolbar and requests a slide transition.
	 */
	private void doDevCon1() {
		// Shares VIEW_ID_PERSONAL_CENTER with showPersonalCenter, so after either one runs, the
		// other does nothing.
		if (mCurViewID != VIEW_ID_PERSONAL_CENTER) {
			mCurViewID = VIEW_ID_PERSONAL_CENTER;
			Fragment f = new PersonalCenterFragment();
			addFragmentToStack(f);
			getActionBar().setTitle("个人中心");

			resetBtnColor();
			mBtnPersonalCenter.setEnabled(false);
			mBtnPersonalCenter.setTextColor(Color.GREEN);
			mViewToolbar.setVisibility(View.GONE);
			overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
		}
	}

	@SuppressLint("InlinedApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.e(TAG,
				"=======================On Create============");
		setContentView(R.layout.nesttest);

		// Kept for saveFault.
		mResolver = getContentResolver();

		mBtnLifeCare = (Button) findViewById(R.id.btnLifeCare);
		mBtnHealthControl = (Button) findViewById(R.id.btnHealthControl);
		mBtnCulturalRecreation = (Button) findViewById(R.id.btnCulturalRecreation);
		mBtnOldAge = (Button) findViewById(R.id.btnOldAge);
		m_tab_shzl_text = (TextView) findViewById(R.id.tab_shzl_text);
		m_tab_jkgl_text = (TextView) findViewById(R.id.tab_jkgl_text);
		m_tab_whyl_text = (TextView) findViewById(R.id.tab_whyl_text);
		m_tab_lnyp_text = (TextView) findViewById(R.id.tab_lnyp_text);

		mBtnPersonalCenter = (Button) findViewById(R.id.btnPersonalCenter);
		mBtnLifeCall = (Button) findViewById(R.id.btnLifeCall);
		mBtnDomesticCall = (Button) findViewById(R.id.btnDomesticCall);
		mViewToolbar2 = (LinearLayout) findViewById(R.id.viewToolbar2);
		mViewToolbar = (LinearLayout) findViewById(R.id.viewToolbar);
		mBtnDoctorConsultation = (Button) findViewById(R.id.btnDoctorConsultation);
		mBtnMedicalExamination = (Button) findViewById(R.id.btnMedicalExamination);

		// Every button found above shares this activity as its click listener, and onClick tells
		// them apart by view id.
		mBtnDoctorConsultation.setOnClickListener(this);
		mBtnMedicalExamination.setOnClickListener(this);


		mBtnLifeCare.setOnClickListener(this);
		mBtnHealthControl.setOnClickListener(this);
		mBtnCulturalRecreation.setOnClickListener(this);
		mBtnOldAge.setOnClickListener(this);
		mBtnPersonalCenter.setOnClickListener(this);
		mBtnLifeCall.setOnClickListener(this);
		mBtnDomesticCall.setOnClickListener(this);

		actionBar = this.getActionBar();
		// Custom bar layout; tvTitle and the icons resetBtnColor updates are looked up inside it.
		actionBar.setCustomView(R.layout.actionbar_cust);
		actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_HOME
				| ActionBar.DISPLAY_SHOW_CUSTOM | ActionBar.DISPLAY_SHOW_TITLE);

		actionBar.setDisplayShowHomeEnabled(false);
		actionBar.setDisplayShowTitleEnabled(true);

		ImageView drawer_img = (ImageView) actionBar.getCustomView()
				.findViewById(R.id.drawer_img);
		// Hidden here, although resetBtnColor still sets its image on every tab switch.
		drawer_img.setVisibility(View.GONE);

		tvTitle = (TextView) actionBar.getCustomView().findViewById(
				R.id.action_bar_title);
		tvTitle.setTextColor(Color.rgb(255, 255, 255));
		tvTitle.setTextSize(28);
		tvTitle.setText("生活照料");

		// Created once and can't be cancelled; it is dismissed by the paramdownloaded broadcast
		// and by onPause.
		mpDialog = new ProgressDialog(this);
		mpDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		mpDialog.setCancelable(false);

		// setPackage limits the action-based intent to this app's own package, which newer Android
		// versions require for service intents.
		startService(new Intent(
				"com.belrivio.live.ServiceAndNotifications").setPackage(getPackageName()));


		ServiceConnection mServConn = new ServiceConnection() {

			@Override
			public void onServiceDisconnected(ComponentName name) {
				Log.e(TAG, "onServiceDisconnected");
			}

			@Override
			public void onServiceConnected(ComponentName name, IBinder service) {
			}
		};

	}

	@Override
	protected void onStart() {
		super.onStart();
		Log.i(TAG,
				"onStart, bind service =============");
		onServCon();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Registered on every resume, to match the unregister in every onPause.
		registIdmsMsgReceiver();
		// Each resume returns to the life-care tab. If that tab is already current, the guard in
		// showLifeCare leaves the screen as it is.
		showLifeCare();
		Log.e(TAG,
				"=======================onResume==================");

	}

	@Override
	protected void onPause() {
		Log.e(TAG,
				"==========================onPause=================");
		// Must pair with the register in onResume. Unregistering a receiver that isn't registered
		// throws IllegalArgumentException.
		unregisterReceiver(mIdmsMsgReceiver);
		super.onPause();
		// Drops any pending messages or runnables on mHandler.
		mHandler.removeCallbacksAndMessages(null);

		mpDialog.dismiss();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
	}

	@Override
	protected void onDestroy() {
		Log.e(TAG,"========================OnDestroy========");
		super.onDestroy();

	}

	/**
	 * Resets mCurViewID to -1, so the next show call of any tab, even the last one shown, builds
	 * its fragment again.
	 */
	public void showWaitFragment() {
		mCurViewID = -1;
		Fragment f = new WaitFragment();
		addFragmentToStack(f);


	}

	/**
	 * When this tab isn't current: swap the fragment, clear all highlights, then tint this tab and
	 * disable its button so it can't be pressed again.
	 */
	public void showLifeCare() {
		if (mCurViewID != VIEW_ID_LIFE_CARE) {
			mCurViewID = VIEW_ID_LIFE_CARE;
			Fragment f = new LifeCareFragment();
			addFragmentToStack(f);


			resetBtnColor();

			// resetBtnColor gives every button this same colour, so the tab label turning from
			// black is what actually marks the selection.
			mBtnLifeCare.setTextColor(Color.rgb(20, 150, 32));
			m_tab_shzl_text.setTextColor(Color.rgb(20, 150, 32));
			mBtnLifeCare.setEnabled(false);
			getActionBar().setTitle("生活照料");
			tvTitle.setText("生活照料");

		}

	}

	/**
	 * Same steps as showLifeCare for the health tab.
	 */
	public void showHealthControl() {
		if (mCurViewID != VIEW_ID_HEALTH_CONTROL) {
			mCurViewID = VIEW_ID_HEALTH_CONTROL;

			Fragment f = new HealthControlFragment();

			addFragmentToStack(f);

			resetBtnColor();

			mBtnHealthControl.setTextColor(Color.rgb(20, 150, 32));
			m_tab_jkgl_text.setTextColor(Color.rgb(20, 150, 32));
			mBtnHealthControl.setEnabled(false);
			getActionBar().setTitle("健康管理");
			tvTitle.setText("健康管理");


		}

	}

	/**
	 * Same steps as showLifeCare for the culture tab.
	 */
	public void showCulturalRecreation() {
		if (mCurViewID != VIEW_ID_CULTURE) {
			mCurViewID = VIEW_ID_CULTURE;
			Fragment f = new CultureFragment();

			addFragmentToStack(f);

			resetBtnColor();
			mBtnCulturalRecreation.setTextColor(Color.rgb(20, 150, 32));
			m_tab_whyl_text.setTextColor(Color.rgb(20, 150, 32));
			mBtnCulturalRecreation.setEnabled(false);
			getActionBar().setTitle("文化娱乐");
			tvTitle.setText("文化娱乐");

		}

	}

	/**
	 * Same steps as showLifeCare. Setting the title before resetBtnColor has no effect on the
	 * result, since resetBtnColor doesn't touch titles.
	 */
	public void showOldAge() {
		if (mCurViewID != VIEW_ID_OLD_AGE) {
			mCurViewID = VIEW_ID_OLD_AGE;
			Fragment f = new OldAgeFragment();
			addFragmentToStack(f);
			getActionBar().setTitle("老年用品");

			resetBtnColor();
			m_tab_lnyp_text.setTextColor(Color.rgb(20, 150, 32));
			tvTitle.setText("老年用品");
			mBtnOldAge.setEnabled(false);
			mBtnOldAge.setTextColor(Color.rgb(20, 150, 32));


		}

	}

	/**
	 * This tab has no label view, so only its button is tinted and disabled.
	 */
	public void showPersonalCenter() {
		if (mCurViewID != VIEW_ID_PERSONAL_CENTER) {
			mCurViewID = VIEW_ID_PERSONAL_CENTER;

			Fragment f = new PersonalCenterFragment();
			addFragmentToStack(f);
			getActionBar().setTitle("个人中心");
			tvTitle.setText("个人中心");
			resetBtnColor();

			mBtnPersonalCenter.setEnabled(false);
			mBtnPersonalCenter.setTextColor(Color.rgb(20, 150, 32));

		}
	}

	/**
	 * Sets all five buttons to green and enabled, all four labels to black, and the two action bar
	 * icons to their default images. Callers highlight their tab after this; calling it afterwards
	 * would erase the highlight.
	 */
	private void resetBtnColor() {
		mBtnLifeCare.setTextColor(Color.rgb(20, 150, 32));
		mBtnHealthControl.setTextColor(Color.rgb(20, 150, 32));
		mBtnCulturalRecreation.setTextColor(Color.rgb(20, 150, 32));
		mBtnOldAge.setTextColor(Color.rgb(20, 150, 32));
		mBtnPersonalCenter.setTextColor(Color.rgb(20, 150, 32));

		m_tab_shzl_text.setTextColor(Color.BLACK);
		m_tab_jkgl_text.setTextColor(Color.BLACK);
		m_tab_whyl_text.setTextColor(Color.BLACK);
		m_tab_lnyp_text.setTextColor(Color.BLACK);

		mBtnLifeCare.setEnabled(true);
		mBtnHealthControl.setEnabled(true);
		mBtnCulturalRecreation.setEnabled(true);
		mBtnOldAge.setEnabled(true);
		mBtnPersonalCenter.setEnabled(true);
		
		// Both icons are fetched from the custom action bar view on each call rather than held in
		// fields.
		ImageView returnButton = (ImageView) getActionBar().getCustomView()
				.findViewById(R.id.my_personal_center);
		ImageView drawer_img = (ImageView) getActionBar().getCustomView()
				.findViewById(R.id.drawer_img);
		
		returnButton.setImageDrawable(getResources().getDrawable(
				R.drawable.wode));
		drawer_img.setImageDrawable(getResources().getDrawable(
				R.drawable.connect));

	}

	/**
	 * Time of the back press that armed exit(). It starts at 0, so the first press only arms it.
	 */
	private long clickTime = 0;
	private Button mBtnDoctorConsultation;
	private Button mBtnMedicalExamination;
	private Button mBtnPersonalCenter;

	/**
	 * Only the two exact titles open a fragment; any other title just hides both toolbars.
	 * mCurViewID is left unchanged, so if it still holds the health tab's id, showHealthControl
	 * won't replace this fragment.
	 */
	private void startHelp(String fragment_title) {

		if ("医生咨询".equals(fragment_title)) {
			Fragment f = new FindDoctorFragment();
			addFragmentToStack(f);
			resetBtnColor();
			mBtnHealthControl.setTextColor(Color.GREEN);
			mBtnHealthControl.setEnabled(false);
			getActionBar().setTitle("健康管理");
			tvTitle.setText("健康管理");

		}

		if ("私人医生".equals(fragment_title)) {
			Fragment f = new PersonalDoctorFragment();
			addFragmentToStack(f);
			resetBtnColor();
			mBtnHealthControl.setTextColor(Color.GREEN);
			mBtnHealthControl.setEnabled(false);
			getActionBar().setTitle("健康管理");
			tvTitle.setText("健康管理");

		}

		// Runs after either branch, and also when no title matched.
		mViewToolbar2.setVisibility(View.GONE);
		mViewToolbar.setVisibility(View.GONE);
	}

	@Override
	public void onClick(View v) {
		// Each tab case sets toolbar visibility before its show method runs. Only the health tab
		// shows mViewToolbar2.
		switch (v.getId()) {

		case R.id.btnLifeCare:
			mViewToolbar2.setVisibility(View.GONE);
			mViewToolbar.setVisibility(View.VISIBLE);
			mInPersonaCenter = 0;
			this.showLifeCare();
			break;
		case R.id.btnHealthControl:
			mViewToolbar2.setVisibility(View.VISIBLE);
			mViewToolbar.setVisibility(View.VISIBLE);
			mInPersonaCenter = 0;
			this.showHealthControl();
			break;
		case R.id.btnCulturalRecreation:
			mViewToolbar2.setVisibility(View.GONE);
			mViewToolbar.setVisibility(View.VISIBLE);
			mInPersonaCenter = 0;
			this.showCulturalRecreation();
			break;
		case R.id.btnOldAge:
			mViewToolbar2.setVisibility(View.GONE);
			mViewToolbar.setVisibility(View.VISIBLE);
			mInPersonaCenter = 0;
			this.showOldAge();
			break;
		case R.id.btnLifeCall:
			// Only a positive button is set, so the call and the report happen only after the user
			// confirms.
			CustomDialog.Builder builder = new CustomDialog.Builder(this);

			builder.setMessage("示例公司客服人员确认窗口 ");

			builder.setTitle("确认呼叫");

			// On confirmation, place the call and report it to the server
			builder.setPositiveButton("确认呼叫",
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// ACTION_CALL dials directly without the dialer confirmation and needs
							// the CALL_PHONE permission.
							dialog.dismiss();
							Intent callIntent = new Intent();
							callIntent.setAction("android.intent.action.CALL");
							callIntent.setData(Uri.parse("tel:10000000000"));
							startActivity(callIntent);

							// A new client for each confirmation. The GET runs asynchronously and
							// its outcome goes to MyResponseHandler.
							AsyncHttpClient client = new AsyncHttpClient();

							String data = "userid="+IdmsUtils.getUserName()+"&to_telephone_number=124";
							client.get(
									IdmsUtils.getHtml5Url() + "/oldlive/test/sample/personal_center/users/emgercall.php?"
									+ data,new MyResponseHandler());
							Log.e("xxx",IdmsUtils.getHtml5Url() + "/oldlive/test/sample/personal_center/users/emgercall.php?"
											+ data);
						}
					});

			builder.create().show();

			break;
		case R.id.btnPersonalCenter:

			
			// The personal center hides both toolbars.
			mViewToolbar2.setVisibility(View.GONE);
			mViewToolbar.setVisibility(View.GONE);
			mInPersonaCenter = 1;
			this.showPersonalCenter();
			break;
		case R.id.btnDoctorConsultation:
			Toast.makeText(this, "查找医生", Toast.LENGTH_SHORT).show();
			startHelp("医生咨询");
			break;
		case R.id.btnMedicalExamination:
			Toast.makeText(this, "私人医生", Toast.LENGTH_SHORT).show();
			startHelp("私人医生");
			break;
		// Only shows a toast.
		case R.id.btnDomesticCall:
			Toast.makeText(this, "呼叫成功", Toast.LENGTH_SHORT).show();
			break;
		default:
			break;
		}
	}


	/**
	 * replace() without addToBackStack swaps out whatever is in fragment_container and keeps no
	 * back-stack entry.
	 */
	private void addFragmentToStack(Fragment fragment) {
		ActionBar actionBar = getActionBar();
		// Makes the action bar visible on every switch.
		actionBar.show();
		FragmentTransaction ft = getSupportFragmentManager()
				.beginTransaction();
		ft.replace(R.id.fragment_container, fragment);
		// commit() schedules the transaction on the main thread instead of running it at once, so
		// the fragment isn't attached yet when curFragment is set.
		ft.commit();
		curFragment = fragment;
	}

	/**
	 * Back is consumed here and never reaches the default handling, so one press doesn't finish
	 * the activity.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			exit();
			result = true;
		} else {
			result = super.onKeyDown(keyCode, event);
		}
		return result;
	}

	// Quits the app only when back is pressed twice within two seconds
	private void exit() {
		// For example, presses at 10,000 ms and 11,500 ms: the first arms clickTime, and the
		// second comes 1,500 ms later and exits. A second press at 12,500 ms would only re-arm.
		if ((System.currentTimeMillis() - clickTime) > 2000)
		{
			clickTime = System.currentTimeMillis();
		} else {

			// Finishes the activity and runs the app-wide exit before the process itself is
			// killed.
			finish();
			IdmsApp.getInstance().exit();
			android.os.Process.killProcess(android.os.Process.myPid());
			System.exit(0);

		}
	}

	/**
	 * Duplicates are allowed, so a listener registered twice gets each event twice, and one remove
	 * drops only one copy.
	 */
	private ArrayList<MyTouchListener> myTouchListeners = new ArrayList<MyTouchListener>();

	public void registerMyTouchListener(MyTouchListener listener) {
		myTouchListeners.add(listener);
	}

	public void unRegisterMyTouchListener(MyTouchListener listener) {
		myTouchListeners.remove(listener);
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// The listeners' handling doesn't stop the event; normal dispatch to the views follows.
		for (MyTouchListener listener : myTouchListeners) {
			listener.onTouchEvent(ev);
		}
		return super.dispatchTouchEvent(ev);
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Returning false leaves the touch unconsumed, so the view's own handling goes on.
		return false;
	}

	/**
	 * Receives the outcome of the call-report GET.
	 */
	class MyResponseHandler extends AsyncHttpResponseHandler {

		@Override
		public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
			

		}

		@Override
		public void onFailure(int statusCode, Header[] headers, byte[] responseBody,
				Throwable error) {

		}

	}

}

/*
 * Runs a motor self-learn on the connected device and shows the learned values, while polling the
 * device's run state once a second. Device reads and writes are asynchronous: each call carries a
 * Message from mHandler, and handleMessage receives the reply as an IdmsResponse in msg.obj and
 * issues the next step. The learn is therefore a chain of messages rather than a blocking
 * sequence. doingLearn, set in startMotorLearn and cleared in finishLearn, gates the start button
 * through showRunStatus, and the radio buttons are locked for the same span.
 */
package com.belrivio.live;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.selvatia.idmstoolkit.R;

import java.util.ArrayList;
import java.util.List;

public class EscalatorMotorLearnActivity extends Activity {
	
	private final String TAG = "EscalatorMotorLearnActivity";
	private IdmsApp mApp = IdmsApp.getInstance();
	private IdmsServer mServer = mApp.getServer();
	private SwordDevice mDevice;
	private LearnResultListAdapter mListAdapter;
	TextView tvResult;
	private boolean viewPaused;
	private RadioGroup rgMotorType;
	private RadioButton rbAsync;
	private RadioButton rbSync;
	
	private RadioGroup rgLearnMode;
	private RadioButton rbNoload;
	private RadioButton rbWithload;
	
	private Button btnStartLearn;
	boolean mAsyncMotor;
	boolean mNoloadTune;
	/**
	 * Filled by initParams with F01.00 to F01.09; the synchronous list reuses the first six of
	 * these same objects.
	 */
	List<DeviceParam> dpAsyncResultList = new ArrayList<DeviceParam>();
	List<DeviceParam> dpSyncResultList = new ArrayList<DeviceParam>();
	DeviceParam dpMotorCtrl;
	DeviceParam dpTune;
	DeviceParam dpKbAccTime;
	DeviceParam dpKbDecTime;
	private DeviceParam dpRunState;
	/**
	 * Reset to zero when the learn starts and counted up on each in-progress poll.
	 */
	private int loopcnt;
	
	private final int MSG_SETMOTORCTRL = 0;
	private final int MSG_SETKBACC = 1;
	private final int MSG_SETKBDEC = 2;
	private final int MSG_SETLEARN = 3;
	private final int MSG_UPDATERESULT = 4;
	private final int MSG_GETLEARN = 5;
	private final int MSG_LOADRESULT = 6;
	private final int MSG_RESETKBACC = 7;
	private final int MSG_RESETKBDEC = 8;
	private final int MSG_RUNSTATEUPDATED = 10;
	private final int MSG_UPDATERUNSTATE = 11;
	/**
	 * True from the moment the first write is sent until a step fails or the results load.
	 */
	private boolean doingLearn = false;
	
	/**
	 * Shared end of every learn path, successful or not: it unlocks the choices and, because
	 * doingLearn is now false, showRunStatus re-enables the start button.
	 */
	private void finishLearn() {
		rbAsync.setEnabled(true);
		rbSync.setEnabled(true);
		rbNoload.setEnabled(true);
		rbWithload.setEnabled(true);
		doingLearn = false;
		showRunStatus();
	}
	
	/**
	 * Reads the run state; the reply arrives as MSG_RUNSTATEUPDATED, which queues the next poll.
	 */
	private void updateRunStatus() {
		int group[] = new int[10];
		int idx[] = new int[10];
		group[0] = dpRunState.mGroup;
		idx[0] = dpRunState.mIndex;
		Message msg = mHandler.obtainMessage(MSG_RUNSTATEUPDATED);
		// Only the first slot of the ten-entry arrays is used; the count of 1 tells readParams to
		// read just F92.00.
		mDevice.readParams(1, group, idx, msg);
	}
	
	private void loadLearnResult() {
		int nRes, group[], idx[];
		group = new int[10];
		idx = new int[10];
		
		// The arrays hold ten entries, so the count is capped at 10. For the async type all ten
		// F01 parameters are read; for the sync type nRes is 6 and only group[0..5] and idx[0..5]
		// are filled.
		if (mAsyncMotor) {
			nRes = dpAsyncResultList.size();
			if (nRes > 10)
				nRes = 10;
			for (int i = 0; i < nRes; i++) {
				DeviceParam dp = dpAsyncResultList.get(i);
				group[i] = dp.mGroup;
				idx[i] = dp.mIndex;
			}
		}
		else {
			nRes = dpSyncResultList.size();
			if (nRes > 10)
				nRes = 10;
			for (int i = 0; i < nRes; i++) {
				DeviceParam dp = dpSyncResultList.get(i);
				group[i] = dp.mGroup;
				idx[i] = dp.mIndex;
			}
		}

		Message newmsg = mHandler.obtainMessage(MSG_LOADRESULT);
		// The reply arrives as MSG_LOADRESULT, whose handler refreshes the list so it shows the
		// values just read.
		mDevice.readParams(nRes, group, idx, newmsg);
	}
	
	private void showRunStatus() {
		boolean enLearn = false;
		
		if (!doingLearn)
			enLearn = true;
		
		TextView tvStatus = (TextView)findViewById(R.id.tvLiftState);
		
		// Enabled exactly when no learn is in progress.
		btnStartLearn.setEnabled(enLearn);
	}
	
	private void startMotorLearn() {
		// Locking the controls first keeps the choices fixed for the whole message chain, since
		// later steps read mNoloadTune and mAsyncMotor only when their replies arrive.
		btnStartLearn.setEnabled(false);
		rbAsync.setEnabled(false);
		rbSync.setEnabled(false);
		rbNoload.setEnabled(false);
		rbWithload.setEnabled(false);
		Message newmsg = null;
		
		newmsg = mHandler.obtainMessage(MSG_SETMOTORCTRL);
		// F01.10 is written as 1 for an asynchronous motor and 0x11 for a synchronous one; the
		// reply goes to MSG_SETMOTORCTRL.
		if (mAsyncMotor) {
			Log.i(TAG, "==============set MotorCtrl to 0x01================");
			mDevice.writeParam(dpMotorCtrl.mGroup, dpMotorCtrl.mIndex, dpMotorCtrl.mValLen, 1, newmsg);
		}
		else {
			Log.i(TAG, "==============set MotorCtrl to 0x11================");
			mDevice.writeParam(dpMotorCtrl.mGroup, dpMotorCtrl.mIndex, dpMotorCtrl.mValLen, 0x11, newmsg);
		}
		
		// tvResult is cleared so only this run's status text is shown.
		doingLearn = true;
		tvResult.setText("");
	}
	
	private void confirmLearn() {
		
		// A user without a valid server login gets a short toast and no dialog, so the learn
		// cannot start.
		if (!mServer.isUserValid()) {
			String s = getResources().getString(R.string.noright);
			Toast.makeText(getApplicationContext(),
					s,
					Toast.LENGTH_SHORT).show();
			return;
		}
		
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		String text = getResources().getString(R.string.motorLearnPrompt);
		builder.setMessage(text);
		builder.setTitle(android.R.string.dialog_alert_title);
		// Only the OK button starts the learn; cancel just closes the dialog.
		builder.setPositiveButton(android.R.string.ok,
				new DialogInterface.OnClickListener() {
		
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						startMotorLearn();
					}
				});
		builder.setNegativeButton(android.R.string.cancel,
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
		builder.create().show();		
	}
	
	/**
	 * Called before setContentView in onCreate. F00.05 and F00.06 are the acceleration and
	 * deceleration times that a no-load learn sets first.
	 */
	private void initParams() {
		mDevice = mApp.getSwordDevice();
		dpMotorCtrl = mDevice.findParam("F01.10");
		dpTune = mDevice.findParam("F00.02");
		dpKbAccTime = mDevice.findParam("F00.05");
		dpKbDecTime = mDevice.findParam("F00.06");
		dpRunState = mDevice.findParam("F92.00");
		// Diagnostic log of the motor-control and tune values at open; skipped if either lookup
		// returned null.
		if (dpMotorCtrl != null && dpTune != null)
			Log.e("linshi", dpMotorCtrl.getCurVal()+" -- "+dpTune.getCurVal());
		
		// Order matters: the loop below and loadLearnResult index this list by position.
		DeviceParam dp = mDevice.findParam("F01.00");
		dpAsyncResultList.add(dp);
		dp = mDevice.findParam("F01.01");
		dpAsyncResultList.add(dp);
		dp = mDevice.findParam("F01.02");
		dpAsyncResultList.add(dp);
		dp = mDevice.findParam("F01.03");
		dpAsyncResultList.add(dp);
		dp = mDevice.findParam("F01.04");
		dpAsyncResultList.add(dp);
		dp = mDevice.findParam("F01.05");
		dpAsyncResultList.add(dp);
		dp = mDevice.findParam("F01.06");
		dpAsyncResultList.add(dp);
		dp = mDevice.findParam("F01.07");
		dpAsyncResultList.add(dp);
		dp = mDevice.findParam("F01.08");
		dpAsyncResultList.add(dp);
		dp = mDevice.findParam("F01.09");
		dpAsyncResultList.add(dp);
		
		// A synchronous motor has no rotor circuit: its results are the rated values and the
		// stator resistance.
		for (int i = 0; i <= 5; i++) {
			dpSyncResultList.add(dpAsyncResultList.get(i));
		}
		return;
	}
	
	/**
	 * Swaps the adapter's list to match mAsyncMotor; with the sync type only six rows are shown.
	 */
	private void changeMotorType() {
		if (mAsyncMotor) {
			mListAdapter.setResultList(dpAsyncResultList);
		}
		else {
			mListAdapter.setResultList(dpSyncResultList);
		}		
		mListAdapter.notifyDataSetChanged();
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Must run before the adapter is created below, because setResultList is handed
		// dpAsyncResultList, which initParams fills.
		initParams();
		
		setContentView(R.layout.escalator_motor_learn);
		
		rgMotorType = (RadioGroup)findViewById(R.id.rgMotorType);
		// The listener is attached before the radio buttons are checked further down. Checking
		// them may fire it, and changeMotorType then needs mListAdapter, which is why the adapter
		// is built before rbAsync.setChecked.
		rgMotorType.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				if (group.getCheckedRadioButtonId() == R.id.rbAsynMotor) {
					mAsyncMotor = true;
				}
				else {
					mAsyncMotor = false;
				}
				changeMotorType();
			}
		});
		// These defaults match the radio buttons checked at the end of onCreate: asynchronous
		// motor, no-load learn.
		mAsyncMotor = true;
		
		rgLearnMode = (RadioGroup)findViewById(R.id.rgLearnMode);
		rgLearnMode.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				if (group.getCheckedRadioButtonId() == R.id.rbNoLoadLearn) {
					mNoloadTune = true;
				}
				else {
					mNoloadTune = false;
				}
			}			
		});
		mNoloadTune = true;
		
		btnStartLearn = (Button) findViewById(R.id.btnStartMotorLearn);
		btnStartLearn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				confirmLearn();
			}
		});
		
		ListView list = (ListView)findViewById(R.id.lvLearnResult);
		mListAdapter = new LearnResultListAdapter(this);
		mListAdapter.setResultList(dpAsyncResultList);
		list.setAdapter(mListAdapter);
		tvResult = (TextView)findViewById(R.id.tvLearnResult);
		
		rbAsync = (RadioButton)findViewById(R.id.rbAsynMotor);
		rbAsync.setChecked(true);
		rbSync = (RadioButton)findViewById(R.id.rbSyncMotor);
		rbNoload = (RadioButton)findViewById(R.id.rbNoLoadLearn);
		rbNoload.setChecked(true);
		rbWithload = (RadioButton)findViewById(R.id.rbWithLoadLearn);
	}	
	
	@Override
	protected void onPause() {
		super.onPause();
		// Stops the run-state poll: the next MSG_RUNSTATEUPDATED sees this flag and schedules
		// nothing further.
		viewPaused = true;
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		
		viewPaused = false;
		showRunStatus();
		
		// Starts the run-state poll one second after resuming; each reply schedules the next read
		// while the screen stays visible.
		mHandler.sendEmptyMessageDelayed(MSG_UPDATERUNSTATE, 1000);
	}
	
	/**
	 * Handles every device reply and timer tick on the thread whose Looper it was bound to at
	 * construction, which lets it update views directly.
	 */
	class ServiceMsgHandler extends Handler {
		public ServiceMsgHandler()
		{
			
		}
		
		@Override
		public void handleMessage(Message msg) {
			// Reply to the motor-type write. On success, a no-load learn writes the acceleration
			// time and then the deceleration time before starting the learn with tune value 1. A
			// with-load learn writes tune value 2 at once. Both paths end at MSG_SETLEARN.
			if (msg.what == MSG_SETMOTORCTRL) {
				IdmsResponse resp = (IdmsResponse) msg.obj;
				if (resp.retVal == 0) {
					if (mNoloadTune) {
						Message newmsg=obtainMessage(MSG_SETKBACC);
						mDevice.writeParam(dpKbAccTime.mGroup, dpKbAccTime.mIndex, dpKbAccTime.mValLen, 0x32, newmsg);
					}
					else {
						Message newmsg=obtainMessage(MSG_SETLEARN);
						mDevice.writeParam(dpTune.mGroup, dpTune.mIndex, dpTune.mValLen, 2, newmsg);
					}
				}
				else {
					tvResult.setText(R.string.lbfailedsetmotortype);
					finishLearn();
				}
			}
			else if (msg.what == MSG_SETKBACC) {
				IdmsResponse resp = (IdmsResponse) msg.obj;
				if (resp.retVal == 0) {
					Message newmsg=obtainMessage(MSG_SETKBDEC);
					// The same value is written to F00.06 as was written to F00.05 in the previous
					// step.
					mDevice.writeParam(dpKbDecTime.mGroup, dpKbDecTime.mIndex, dpKbDecTime.mValLen, 0x32, newmsg);
				}
				else {
					tvResult.setText("设置F00.05失败！");
					finishLearn();
				}
			}
			else if (msg.what == MSG_SETKBDEC) {
				IdmsResponse resp = (IdmsResponse) msg.obj;
				if (resp.retVal == 0) {
					Message newmsg=obtainMessage(MSG_SETLEARN);
					mDevice.writeParam(dpTune.mGroup, dpTune.mIndex, dpTune.mValLen, 1, newmsg);
				}
				else
				{
					tvResult.setText("设置F00.06失败！");
					finishLearn();
				}
			}
			else if (msg.what == MSG_SETLEARN) {
				IdmsResponse resp = (IdmsResponse) msg.obj;
				if (resp.retVal == 0) {
					//电机自学习已启动，启动轮询
					tvResult.setText("电机自学习已启动！");
					// Begins polling the tune parameter every 500 ms through MSG_UPDATERESULT,
					// which reads it and answers as MSG_GETLEARN.
					sendEmptyMessageDelayed(MSG_UPDATERESULT, 500);
					loopcnt = 0;
				}
				else {
					tvResult.setText("启动电机自学习失败！");
					finishLearn();
				}
			}
			else if (msg.what == MSG_GETLEARN) {
				IdmsResponse resp = (IdmsResponse) msg.obj;
				if (resp.retVal == 0) {
					// A read-back value of 0 is taken to mean the learn has finished. Any other
					// value is shown and the poll is rescheduled 500 ms later.
					if (dpTune.mValLoad == 0) {
						//已完成
						tvResult.setText("电机自学习结束！");
						loadLearnResult();
					}
					else {
						//进行中
						tvResult.setText("电机自学习过程中！"+dpTune.mValLoad);
						sendEmptyMessageDelayed(MSG_UPDATERESULT, 500);
						loopcnt++;
					}
				}
				else {
					tvResult.setText("获取电机自学习状态失败！");
					finishLearn();
				}				
			}
			else if (msg.what == MSG_UPDATERESULT) {
				Message newmsg=obtainMessage(MSG_GETLEARN);
				mDevice.readParam(dpTune.mGroup, dpTune.mIndex, newmsg);
			}
			else if (msg.what == MSG_LOADRESULT) {
				IdmsResponse resp = (IdmsResponse) msg.obj;
				if (resp.retVal == 0) {
					mListAdapter.notifyDataSetChanged();
					// On success the list now shows the values read by loadLearnResult; both
					// outcomes end the learn through finishLearn.
					finishLearn();
				}
				else {
					tvResult.setText("无法加载电机学习结果！");
					finishLearn();
				}				
			}
			else if (msg.what == MSG_RESETKBDEC) {
				finishLearn();
			}
			else if (msg.what == MSG_RUNSTATEUPDATED) {
				// A failed read skips the display update but still schedules the next poll while
				// the screen is not paused.
				IdmsResponse resp = (IdmsResponse) msg.obj;
				if (resp.retVal == 0) {
					showRunStatus();
				}
				
				if (!viewPaused)
					sendEmptyMessageDelayed(MSG_UPDATERUNSTATE, 1000);
			}
			else if (msg.what == MSG_UPDATERUNSTATE) {
				updateRunStatus();
			}
		}
	}
	/**
	 * Built when the activity object is constructed, so it exists before onCreate and before any
	 * lifecycle callback sends to it.
	 */
	private final ServiceMsgHandler mHandler = new ServiceMsgHandler();	
}

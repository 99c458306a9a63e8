/*
 * Runs a timed run-record session on the device and manages the record files it saves. A start
 * press calls mDevice.startRecord, and DeviceMsgHandler receives the reply; on success it starts a
 * one-second timer and turns the start button into a stop button. Stop and cancel call stopRecord
 * and then wait for the recordstop broadcast. Its receiver resets the controls and, unless
 * mCanceled is set, saves the record under a name built from mRecStartTime and reloads the file
 * list. The file list's context menu deletes, views or sends a file chosen through mSelPos, and a
 * second list toggles which parameters get recorded.
 */
package com.belrivio.live;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.format.Time;
import android.util.Log;
import android.view.ContextMenu;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckedTextView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.selvatia.idmstoolkit.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class RunrecFragment extends Fragment {
	private static final String TAG = "RunrecFragment";
	Button mBtnStartRec;
	Button mBtnCancelRec;
	String mRecFilename;
	SeekBar mSb;
	TextView mTvRecTime;
	/**
	 * True from a successful start reply until the recordstop broadcast arrives; startRec reads it
	 * to choose between starting and stopping, and onPause reads it to cancel a running record.
	 */
	private boolean mRecording = false;
	private ProgressDialog mpDialog;
	
	/**
	 * What codes routed through mHandler: the reply to startRecord and the result of sending a
	 * file to the chat peer.
	 */
	private static final int MSG_STARTRECORD = 2;
	private static final int MSG_SENDRESULT = 3;
	private final Handler mHandler = new DeviceMsgHandler();
	private int mRecTime;
	/**
	 * Counts seconds since the start reply and reposts itself every 1000 ms until stopRec or the
	 * recordstop receiver removes it; the seek bar's maximum is 120, so after two minutes the text
	 * keeps counting while the bar stays full.
	 */
	private Runnable mTimerRec = new Runnable() {
		public void run() {
			mRecTime++;
			mTvRecTime.setText(Integer.toString(mRecTime) + "s");
			mSb.setProgress(mRecTime);
			mHandler.postDelayed(this, 1000);
		}
	};
	
	IdmsApp mApp = IdmsApp.getInstance();
	IdmsServer mServer;
	SwordDevice mDevice;
	/**
	 * Set by cancelRec and cleared by startRec; saveRunrecFile checks it so that a cancelled
	 * record is not written.
	 */
	boolean mCanceled = false;
	/**
	 * Wall-clock start in ms, taken when the start reply arrives rather than when the request is
	 * sent, and used to name the saved file.
	 */
	long mRecStartTime;
	List<RunrecParam> mRunrecParams;
	RunrecParamListAdapter mRunrecParamListAdapter;
	class DeviceMsgHandler extends Handler {

		public DeviceMsgHandler() {
			
		}
		
		@Override
		public void handleMessage(Message msg) {
			// MSG_STARTRECORD is the reply to startRecord. A retVal of 0 means the device began
			// recording.
			if (msg.what == MSG_STARTRECORD) {
				IdmsResponse resp = (IdmsResponse)msg.obj;
				if (resp.retVal != IdmsConstants.SUCCESS) {
					Toast t = Toast.makeText(getActivity(), getResources().getString(R.string.startrecfail), Toast.LENGTH_SHORT);
					t.setGravity(Gravity.CENTER, 0, 0);
					t.show();
				} else {
					// The timer and the cancel button only start on success; on failure the start
					// button keeps its start label.
					mRecStartTime = System.currentTimeMillis();
					mRecording = true;
					postDelayed(mTimerRec, 1000);
					mBtnCancelRec.setEnabled(true);
					mBtnStartRec.setText(getResources().getString(R.string.lbstoprec));
				}
				// Re-enables the button that startRec disabled, whatever the outcome, so the user
				// can retry after a failure.
				mBtnStartRec.setEnabled(true);
			} else if (msg.what == MSG_SENDRESULT) {
				// Reply to sendRec; only a failure is reported, as a toast.
				IdmsResponse resp = (IdmsResponse)msg.obj;
				if (resp.retVal != IdmsConstants.SUCCESS) {
					Toast t = Toast.makeText(getActivity(), getResources().getString(R.string.sendrecfail), Toast.LENGTH_SHORT);
					t.setGravity(Gravity.CENTER, 0, 0);
					t.show();
				}
			}
		}
	}
	
	/*inner class about file display*/
	class FileInfo {
		public String name;
		public long lastModified;
	}
	
	/**
	 * Sorts oldest first: files modified at 100 and 50 ms come out as 50, 100, so the newest
	 * record ends up last in the list.
	 */
	class FileComparator implements Comparator<FileInfo> {

		@Override
		public int compare(FileInfo file1, FileInfo file2) {
			return Long.compare(file1.lastModified, file2.lastModified);
		}
		
	}
	
	/**
	 * Names of the record files in the device type's runrec folder, read by FileListAdapter;
	 * whenever it changes, the adapter must be told with notifyDataSetChanged.
	 */
	List<String> fileList = new ArrayList<String>();
	/**
	 * Rebuilds fileList from the folder on disk. Each file's name and modification time go into a
	 * FileInfo so the entries can be sorted by time before only the names are kept.
	 */
	private void loadFileList() {
		fileList.clear();
		File dir = IdmsUtils.getRunrecDir(getActivity().getApplicationContext(), mDevice.getDeviceType());
		File[] files = dir.listFiles();
		int i;
		ArrayList<FileInfo> infos = new ArrayList<FileInfo>();
		for (i=0;i<files.length;i++) {
			File file = files[i];
			FileInfo finfo = new FileInfo();
			finfo.name = file.getName();
			finfo.lastModified = file.lastModified();
			infos.add(finfo);
		}
		
		Collections.sort(infos, new FileComparator());
		for(i=0;i<infos.size();i++)
			fileList.add(infos.get(i).name);
	}
	
	/**
	 * Writes the device's captured record to a file named from the start time, so a start at
	 * 09:05:03 gives a name ending in -090503.txt after the year, month and day digits. It then
	 * rereads the list; a failed write only shows a toast.
	 */
	private void saveRunrecFile() {
		if(!mCanceled) {
			Time tm = new Time();
			tm.set(mRecStartTime);
			mRecFilename = "runrec_" + tm.format("%Y%m%d-%H%M%S") + ".txt";
			boolean b = mDevice.saveRunrecToFile(mRecFilename);
			if(!b) {
				Toast t = Toast.makeText(getActivity(), getResources().getString(R.string.saverecfail), Toast.LENGTH_SHORT);
				t.setGravity(Gravity.CENTER, 0, 0);
				t.show();				
			} else {
				loadFileList();
				mFileListAdapter.notifyDataSetChanged();
			}
		}
	}
	
	/**
	 * Completes every stop: stopRec and cancelRec only ask the device to stop, and the controls
	 * are reset here once the device broadcasts recordstop.
	 */
	private BroadcastReceiver mIdmsMsgReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			Log.i(TAG, "received braodcast, action is " + intent.getAction());
			if(intent.getAction().equals("com.selvatia.idms.action.recordstop")) {
				Log.i(TAG, "record stopped!");
				// Closes the waiting dialog that stopRec opened.
				mpDialog.dismiss();
				mBtnStartRec.setText(getResources().getString(R.string.lbstartrec));
				mRecording = false;
				mBtnCancelRec.setEnabled(false);
				mBtnStartRec.setEnabled(true);
				mHandler.removeCallbacks(mTimerRec);
				// Saving happens only here, after the device confirms the stop; saveRunrecFile
				// itself skips cancelled sessions.
				saveRunrecFile();
			}
		}
	};
	
	/*inner class about file display*/
	public class FileListAdapter extends BaseAdapter {
		private LayoutInflater mInflater;
		public FileListAdapter(Context ctx) {
			mInflater = (LayoutInflater)ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		@Override
		public int getCount() {
			return fileList.size();
		}

		@Override
		public Object getItem(int idx) {
			return fileList.get(idx);
		}

		@Override
		public long getItemId(int idx) {
			return idx;
		}

		/**
		 * Reuses recycled rows: the TextView is stored as the row's tag when the row is first
		 * inflated, so later calls skip findViewById.
		 */
		@Override
		public View getView(int idx, View convertView, ViewGroup parent) {
			TextView tvFile;
			if(convertView == null) {
				convertView = mInflater.inflate(R.layout.recfile_item, null);
				tvFile = (TextView)convertView.findViewById(R.id.tvRecFilename);
				convertView.setTag(tvFile);
			} else {
				tvFile = (TextView)convertView.getTag();
			}

			tvFile.setText(fileList.get(idx));
			return convertView;
		}
		
	}
	
	public class RunrecParamListAdapter extends BaseAdapter {
		private LayoutInflater mInflater;
		public RunrecParamListAdapter(Context ctx) {			
			mInflater = (LayoutInflater)ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		@Override
		public int getCount() {
			return mRunrecParams.size();
		}

		@Override
		public Object getItem(int idx) {
			return mRunrecParams.get(idx);
		}

		@Override
		public long getItemId(int idx) {
			return idx;
		}

		/**
		 * Uses the same row reuse as FileListAdapter; each row is checked according to the
		 * parameter's stored mSel flag.
		 */
		@Override
		public View getView(int idx, View convertView, ViewGroup parent) {
			CheckedTextView tvParam;
			if(convertView == null) {
				convertView = mInflater.inflate(R.layout.rp_item, null);
				tvParam = (CheckedTextView)convertView.findViewById(R.id.itemParamName);
				convertView.setTag(tvParam);
			} else {
				tvParam = (CheckedTextView)convertView.getTag();
			}

			RunrecParam rp = mRunrecParams.get(idx);
			tvParam.setChecked(rp.mSel);
			tvParam.setText(rp.mParam.mName);
			return convertView;
		}
		
	}

	FileListAdapter mFileListAdapter;

	final static int RECSTART_ID = 1;
	final static int RECCANCEL_ID = 2;
	final static int RECUPLOAD_ID = 3;
	final static int RECDEL_ID = 4;
	final static int RECVIEW_ID = 5;
	
	/**
	 * Position of the file the context menu was opened on, or -1 when none; delRec, sendRec and
	 * viewRec check it against fileList's size before using it.
	 */
	private int mSelPos = -1;
	@Override
	public boolean onContextItemSelected(MenuItem item) {
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
		// info.id equals the row position because FileListAdapter.getItemId returns the index.
		mSelPos = (int)info.id;
		switch(item.getItemId()) {
		case RECDEL_ID:
			delRec();
			return true;
		
		case RECUPLOAD_ID:
			sendRec();
			return true;
			
		case RECVIEW_ID:
			viewRec();
			return true;
			
		default:
			return super.onContextItemSelected(item);
		}
	}
	
	/**
	 * Tells the chat peer about a selection change with a command of the form
	 * runrecord,<funcode>,on or off; outside a chat nothing is sent, and no reply message is
	 * passed.
	 */
	private void notifySelChange(RunrecParam rp) {
		if(mApp.isInChat()) {
			IdmsMessage idmsMsg = new IdmsMessage(IdmsConstants.IDMS_MSGTYPE_CMD);
			idmsMsg.setContent("runrecord," + rp.mParam.mFuncode + "," + (rp.mSel?"on":"off"));
			idmsMsg.setTo(mServer.getChatWith());
			mServer.postMessage(idmsMsg, null);
		}
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// These fields are filled before anything is inflated because the adapters and listeners
		// below read them.
		mDevice = mApp.getSwordDevice();
		mServer = mApp.getServer();
		mRunrecParams = mDevice.getRunrecParams();
		View v = inflater.inflate(R.layout.fragment_runrec, container, false);
		mBtnStartRec = (Button)v.findViewById(R.id.btnStartRec);
		mBtnCancelRec = (Button)v.findViewById(R.id.btnCancelRec);
		// Cancel stays disabled until a start reply succeeds.
		mBtnCancelRec.setEnabled(false);
		mBtnStartRec.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View clickedView) {
				startRec();
			}
			
		});
		
		mBtnCancelRec.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View clickedView) {
				cancelRec();
			}
			
		});
		
		mSb = (SeekBar)v.findViewById(R.id.seekBar1);
		mSb.setMax(120);
		mSb.setProgress(0);
		mTvRecTime = (TextView)v.findViewById(R.id.tvRecTime);
		
		ListView list = (ListView)v.findViewById(R.id.listRecFile);
		loadFileList();
		mFileListAdapter = new FileListAdapter(getActivity());
		list.setAdapter(mFileListAdapter);
		list.setOnCreateContextMenuListener(new View.OnCreateContextMenuListener() {

			@Override
			public void onCreateContextMenu(ContextMenu conMenu, View view,
					ContextMenu.ContextMenuInfo info) {
				conMenu.setHeaderTitle(getResources().getString(R.string.chooseoper));
				conMenu.add(Menu.NONE, RECDEL_ID, 0, getResources().getString(R.string.delrec));
				conMenu.add(Menu.NONE, RECVIEW_ID, 2, getResources().getString(R.string.viewrec));
				// Send is offered only while logged in and in a chat; its order value 1 places it
				// between delete (0) and view (2).
				if(mServer.isLogin() && mApp.isInChat()) {
					conMenu.add(Menu.NONE, RECUPLOAD_ID, 1, getResources().getString(R.string.sendrec));
				}
			}
			
		});
		
		ListView paramList = (ListView)v.findViewById(R.id.listChooseRecParam);
		mRunrecParamListAdapter = new RunrecParamListAdapter(getActivity());
		paramList.setAdapter(mRunrecParamListAdapter);
		paramList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// The tag holds the CheckedTextView that getView stored.
				CheckedTextView tvClick = (CheckedTextView)view.getTag();
				RunrecParam rp = mRunrecParams.get(position);
				boolean oldSel = rp.mSel;
				// The new state is the opposite of what the row shows, and the peer is told only
				// when that differs from the stored mSel.
				if(tvClick.isChecked()) {
					rp.mSel = false;
				} else {
					rp.mSel = true;
				}
				tvClick.setChecked(rp.mSel);
				if(rp.mSel != oldSel) {
					notifySelChange(rp);
				}
			}
			
		});
		return v;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setHasOptionsMenu(true);
		// The stop dialog is built once here and reused by stopRec, the receiver and onPause.
		mpDialog = new ProgressDialog(getActivity());
		mpDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		mpDialog.setTitle(getResources().getString(R.string.recstopping));
		mpDialog.setMessage(getResources().getString(R.string.waitstop));
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.selvatia.idms.action.recordstop");
		// Registered for the fragment's whole life, so the recordstop that follows the cancel in
		// onPause still resets the buttons.
		getActivity().registerReceiver(mIdmsMsgReceiver, filter);
	}
	
	/**
	 * parseRunrecFile loads the record into the shared device before RunrecViewActivity starts,
	 * because that activity reads the parsed data from the device and the intent carries none.
	 */
	private void viewRec() {
		if(mSelPos>=0 && mSelPos<fileList.size()) {
			String filename = fileList.get(mSelPos);
			boolean b = mDevice.parseRunrecFile(filename);
			if(b == false) {
				Toast t = Toast.makeText(getActivity(), getResources().getString(R.string.invalidrecfile), Toast.LENGTH_SHORT);
				t.setGravity(Gravity.CENTER, 0, 0);
				t.show();				
			} else {
				Intent intent = new Intent(getActivity(), RunrecViewActivity.class);
				startActivity(intent);
			}
		}
	}
	
	/**
	 * Refuses to start when no parameter is selected; null entries do not count.
	 */
	private boolean checkRecParams() {
		int i,cnt=0;
		RunrecParam rp;
		for(i=0;i<mRunrecParams.size();i++) {
			rp = mRunrecParams.get(i);
			if(rp != null && rp.mSel)
				cnt++;
		}
		if(cnt<=0) {
			Toast t = Toast.makeText(getActivity(), getResources().getString(R.string.chooserecparam2), Toast.LENGTH_SHORT);
			t.setGravity(Gravity.CENTER, 0, 0);
			t.show();
			return false;
		}
		
		return true;
	}
	
	/**
	 * Acts as start or stop depending on mRecording. Either way the button is then disabled until
	 * the start reply or the recordstop broadcast enables it again, which blocks a second press
	 * while a request is pending.
	 */
	private void startRec() {
		if(mRecording) {
			stopRec();
		} else {
			if(!checkRecParams())
				return;
			mTvRecTime.setText(null);
			mRecTime = 0;
			mCanceled = false;
			Message msg = mHandler.obtainMessage(MSG_STARTRECORD);
			mDevice.startRecord(msg);
		}
		mBtnStartRec.setEnabled(false);
	}
	
	/**
	 * Stops the counter at once, shows the dialog and asks the device to stop without a reply
	 * message; the rest of the cleanup waits for the recordstop broadcast.
	 */
	private void stopRec() {
		mHandler.removeCallbacks(mTimerRec);
		mpDialog.show();
		mDevice.stopRecord(null);
		mTvRecTime.setText(null);
		mSb.setProgress(0);
	}
	
	/**
	 * The flag is set before stopRec so that the later broadcast sees it and skips saving.
	 */
	private void cancelRec() {
		mCanceled = true;
		stopRec();
	}

	/**
	 * Deletes the selected file, resets mSelPos, then rereads the folder so the list matches what
	 * is on disk.
	 */
	private void delRec() {
		boolean change = false;
		File dir = IdmsUtils.getRunrecDir(getActivity().getApplicationContext(), mDevice.getDeviceType());
		if(mSelPos>=0 && mSelPos<fileList.size()) {
			File delFile = new File(dir, fileList.get(mSelPos));
			delFile.delete();
			change = true;
			mSelPos = -1;
		}
		
		if(change) {
			loadFileList();
			mFileListAdapter.notifyDataSetChanged();
		}
	}
	
	/**
	 * Sends the selected file's name to the chat peer as an outgoing run-record file message; the
	 * result comes back to mHandler as MSG_SENDRESULT.
	 */
	private void sendRec() {
		if(mSelPos>=0 && mSelPos<fileList.size()) {
			IdmsMessage entity = new IdmsMessage(IdmsConstants.IDMS_MSGTYPE_RUNRECFILE_RESP);
			entity.setIncome(false);
			entity.setContent(fileList.get(mSelPos));
			entity.setTo(mServer.getChatWith());
			Message result = mHandler.obtainMessage(MSG_SENDRESULT);
			mServer.postMessage(entity, result);			
		}
	}
	

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
	}

	@Override
	public void onPause() {
		super.onPause();
		// Leaving the screen during a record cancels it, so nothing is saved, and any open stop
		// dialog is closed.
		if(mRecording)
			cancelRec();
		mpDialog.dismiss();
	}
	
	@Override
	public void onResume() {
		super.onResume();
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Pairs with the registration in onCreate.
		getActivity().unregisterReceiver(mIdmsMsgReceiver);
	}
	
	
}

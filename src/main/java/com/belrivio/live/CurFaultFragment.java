/*
 * Shows the controller's four current faults and four history fault records in a list and keeps
 * them refreshed while the fragment is resumed. onResume collects 48 consecutive device parameters
 * starting at n.001, builds the rows, and posts MSG_UPDATE. Each MSG_UPDATE starts a read cycle:
 * loadStatusVal asks the device for up to ten parameters, and each MSG_LOADRESULT reply triggers
 * the next batch. Once every parameter has been read, the rows are rebuilt from the loaded values
 * and the next cycle is scheduled 200 ms later. onPause breaks the chain, and the pause counter
 * discards replies to reads issued before the latest pause.
 */
package com.belrivio.live;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.selvatia.idmstoolkit.R;

import java.util.ArrayList;
import java.util.List;

public class CurFaultFragment extends Fragment {
	private static final String TAG = "CurFaultFragment";

	IdmsApp mApp = IdmsApp.getInstance();
	SwordDevice mDevice = mApp.getSwordDevice();
	private FaultListAdapter mFaultListAdapter;
	/**
	 * Set between onPause and onResume; while it is true the handler drops every message, which
	 * stops the polling chain.
	 */
	private boolean mViewPaused;
	/**
	 * Incremented on each pause and copied into arg1 of every read request, so a reply to a read
	 * issued before the latest pause no longer matches and is dropped.
	 */
	private int mPauseCount;

	/**
	 * Index in dpList of the next parameter to request; loadStatusVal advances it by the batch
	 * size as soon as the read is issued.
	 */
	private int mCurLoadPos;
	private List<FaultRec> mFaultList = new ArrayList<FaultRec>();
	/**
	 * Parameters polled each cycle, filled by initParams in the same order loadFaultList consumes
	 * their values.
	 */
	private List<DeviceParam> dpList = new ArrayList<DeviceParam>();
	private final int MSG_LOADRESULT = 1;
	private final int MSG_UPDATE = 2;

	private final ServiceMsgHandler mHandler = new ServiceMsgHandler();
	// 处理与服务器交互时的消息
	class ServiceMsgHandler extends Handler {

		public void handleMessage(Message msg) {
			// Dropping messages while paused also ends the polling chain, because no further batch
			// or update gets posted; onResume starts it again. A reply from before the last pause
			// (it carries that pause count) is dropped too.
			if (mViewPaused || (msg.what == MSG_LOADRESULT && msg.arg1 != mPauseCount)) {
				Log.i(TAG, "===============got message when view is paused!");
				return;
			}
			if (msg.what == MSG_UPDATE) {
				// A new cycle always starts again at the first parameter.
				mCurLoadPos = 0;
				loadStatusVal();
			} else if (msg.what == MSG_LOADRESULT) {
				// 状态值读取完成
				if (mCurLoadPos >= dpList.size()) {
					// 更新列表
					mCurLoadPos = 0;
					// mCurLoadPos already points past the last batch here, e.g. 48 after the
					// batches 0–9, 10–19, 20–29, 30–39 and 40–47, so the rows are rebuilt from a
					// complete set of fresh values.
					updateFaultList();
					// Posted to this same handler, so the next cycle runs 200 ms after the list
					// refresh unless a pause comes first.
					sendEmptyMessageDelayed(MSG_UPDATE, 200);
				} else {
					// 读取下一批参数值
					loadStatusVal();
				}
			}
		}

	}

	// 加载一批状态值
	private void loadStatusVal() {
		// Upper bound on parameters per readParams call; the group and index arrays are always
		// this size, even when the batch is shorter.
		final int max_load = 10;
		int totalnum;
		int groups[] = new int[max_load];
		int indexs[] = new int[max_load];
		// 每批最多加载10个状态值
		if (dpList.size() > mCurLoadPos + max_load) {
			totalnum = max_load;
		} else {
			// The remainder of the list; with 48 parameters and mCurLoadPos at 40, the test 48 >
			// 50 fails, so this batch is 8 and ends the cycle.
			totalnum = dpList.size() - mCurLoadPos;
		}
		for (int i = 0; i < totalnum; i++) {
			DeviceParam dp = dpList.get(mCurLoadPos + i);
			groups[i] = dp.mGroup;
			indexs[i] = dp.mIndex;
		}

		Log.i(TAG, "start load status val, total num = " + totalnum
				+ " CurLoadPos " + mCurLoadPos);
		// readParams receives the reply message that drives the next step; arg1 records the pause
		// count at request time.
		Message newmsg = mHandler.obtainMessage(MSG_LOADRESULT);
		newmsg.arg1 = mPauseCount;
		mDevice.readParams(totalnum, groups, indexs, newmsg);

		// Advanced only after the request is built, so the batch above starts at the old position.
		mCurLoadPos += totalnum;
	}

	/**
	 * Rebuilds all rows from the loaded values and tells the ListView to redraw; this needs the
	 * adapter created in onCreateView.
	 */
	private void updateFaultList() {
		loadFaultList();

		mFaultListAdapter.notifyDataSetChanged();
	}

	/**
	 * Takes the parameters to poll from mDevice.mParams, treating them as contiguous from n.001's
	 * global index: four current fault codes, then four history records of eleven parameters each,
	 * 48 in total. This order must stay in step with loadFaultList, which walks the same indices.
	 */
	private void initParams() {
		dpList.clear();
		DeviceParam dp = mDevice.findParam("n.001");
		int pos = dp.mGlobalIndex;
		int i;
		for (i = 0; i < 4; i++) {
			dp = mDevice.mParams[pos];
			dpList.add(dp);
			pos++;
		}

		for (i = 0; i < 4; i++) {
			dp = mDevice.mParams[pos];
			dpList.add(dp);
			pos++; // fault code
			dp = mDevice.mParams[pos];
			dpList.add(dp);
			pos++; // fault subcode
			dp = mDevice.mParams[pos];
			dpList.add(dp);
			pos++; // volt
			dp = mDevice.mParams[pos];
			dpList.add(dp);
			pos++; // current
			dp = mDevice.mParams[pos];
			dpList.add(dp);
			pos++; // freq
			dp = mDevice.mParams[pos];
			dpList.add(dp);
			pos++; // running state
			dp = mDevice.mParams[pos];
			dpList.add(dp);
			pos++; // mb input / mb output
			dp = mDevice.mParams[pos];
			dpList.add(dp);
			pos++; // box b input
			dp = mDevice.mParams[pos];
			dpList.add(dp);
			pos++; // year part
			dp = mDevice.mParams[pos];
			dpList.add(dp);
			pos++; // month and day part
			dp = mDevice.mParams[pos];
			dpList.add(dp);
			pos++; // time part
		}
	}

	/**
	 * One list row: a data row for a current or history fault, or a section header, for which
	 * mFault and mIdx are left unset.
	 */
	class FaultRec {
		public static final int FT_CUR = 0; // 当前故障
		public static final int FT_HIS = 1; // 历史故障
		public static final int FT_CUR_HEAD = 2; // 当前故障标题
		public static final int FT_HIS_HEAD = 3; // 历史故障标题
		public FaultItem mFault;
		public int mIdx;
		public int mType; // 0 当前故障 1历史故障 当mType=0 mIdx是当前故障索引 当mType=1
							// mIdx是历史故障索引

	}

	/**
	 * Rebuilds mFaultList as ten rows: current header, four current faults, history header, four
	 * history faults, so positions 0 and 5 are headers. It reads each parameter's last loaded
	 * value along the same index sequence initParams used. Current faults carry only a code;
	 * history faults also get subcode, electrical readings, states and time.
	 */
	private void loadFaultList() {
		int idx = 0;
		int pos = 0;
		FaultRec fr;
		mFaultList.clear();
		fr = new FaultRec();
		fr.mType = FaultRec.FT_CUR_HEAD;
		mFaultList.add(fr);

		DeviceParam dp;
		dp = mDevice.findParam("n.001");
		pos = dp.mGlobalIndex;

		for (idx = 0; idx < 4; idx++) {
			dp = mDevice.mParams[pos];
			pos++; // fault code

			fr = new FaultRec();
			fr.mIdx = idx;
			fr.mType = FaultRec.FT_CUR;
			fr.mFault = new FaultItem();
			fr.mFault.setCode((int) dp.mValLoad);
			// Current faults are marked as having no detail; history faults below are marked with
			// 1.
			fr.mFault.setHaveDetail(0);
			mFaultList.add(fr);
		}

		fr = new FaultRec();
		fr.mType = FaultRec.FT_HIS_HEAD;
		mFaultList.add(fr);

		for (idx = 0; idx < 4; idx++) {
			dp = mDevice.mParams[pos];
			pos++; // fault code
			fr = new FaultRec();
			fr.mType = FaultRec.FT_HIS;
			fr.mIdx = idx;
			fr.mFault = new FaultItem();
			fr.mFault.setHaveDetail(1);
			fr.mFault.setCode((int) dp.mValLoad);

			dp = mDevice.mParams[pos];
			pos++; // fault subcode
			fr.mFault.setSubcode((int) dp.mValLoad);

			dp = mDevice.mParams[pos];
			pos++; // volt
			fr.mFault.setVolt(dp.getLoadVal());

			dp = mDevice.mParams[pos];
			pos++; // current
			fr.mFault.setCurrent(dp.getLoadVal());

			dp = mDevice.mParams[pos];
			pos++; // freq
			fr.mFault.setFreq(dp.getLoadVal());

			dp = mDevice.mParams[pos];
			pos++; // running state
			fr.mFault.setInvertState((int) dp.mValLoad);

			dp = mDevice.mParams[pos];
			pos++; // mb input
			// One parameter carries two fields: the low 32 bits are the MB input state and bits
			// 32–39 are the MB output state, e.g. a value of 0x1200000034 gives input 0x34 and
			// output 0x12.
			fr.mFault.setMBInputState(dp.mValLoad & 0xFFFFFFFFL);

			fr.mFault.setMBOutputState((dp.mValLoad >> 32) & 0xFFL);

			dp = mDevice.mParams[pos];
			pos++; // box b input
			// Only the low 24 bits are kept.
			fr.mFault.setBoxBInputState(dp.mValLoad & 0xFFFFFFL);

			dp = mDevice.mParams[pos];
			pos++; // year part
			int year = (int) dp.mValLoad;

			dp = mDevice.mParams[pos];
			pos++; // month and day part
			int monday = (int) dp.mValLoad;

			dp = mDevice.mParams[pos];
			pos++; // time part
			int tm = (int) dp.mValLoad;

			// The three raw parts are handed to FaultItem unchanged.
			fr.mFault.setDate(year, monday, tm);

			mFaultList.add(fr);
		}

	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

	}

	/**
	 * Builds the list and its adapter; the adapter must exist before the first completed read
	 * cycle calls updateFaultList.
	 */
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_curfault, container, false);
		ListView list = (ListView) v.findViewById(R.id.lvFaultList);

		mFaultListAdapter = new FaultListAdapter(getActivity());
		list.setAdapter(mFaultListAdapter);

		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The adapter maps positions straight onto mFaultList, so the position indexes it
				// directly.
				FaultRec fr = mFaultList.get(position);
				// Header rows open nothing.
				if (fr.mType != FaultRec.FT_CUR && fr.mType != FaultRec.FT_HIS) {
					return;
				}
				Intent intent = new Intent();
				intent.setClass(getActivity(), FaultDetailViewActivity.class);
				intent.putExtra("code", fr.mFault.getCode());
				intent.putExtra("devtype",
						CurFaultFragment.this.mDevice.getDeviceType());
				// type is 0 for a current fault and 1 for a history fault; the other extras come
				// from the FaultItem as loadFaultList built it.
				if (fr.mType == FaultRec.FT_CUR)
					intent.putExtra("type", 0);
				else
					intent.putExtra("type", 1);
				intent.putExtra("havedetail", fr.mFault.getHaveDetail());
				intent.putExtra("subcode", fr.mFault.getSubcode());
				intent.putExtra("date", fr.mFault.getDate());
				intent.putExtra("volt", fr.mFault.getVolt());
				intent.putExtra("current", fr.mFault.getCurrent());
				intent.putExtra("freq", fr.mFault.getFreq());
				intent.putExtra("invertstate", fr.mFault.getInvertState());
				intent.putExtra("mbins", fr.mFault.getMBInputState());
				intent.putExtra("mbouts", fr.mFault.getMBOutputState());
				intent.putExtra("bbins", fr.mFault.getBoxBInputState());
				intent.putExtra("bbouts", fr.mFault.getBoxBOutputState());

				startActivity(intent);
			}

		});
		return v;
	}

	/**
	 * Renders mFaultList directly, so changes to that list appear after notifyDataSetChanged; row
	 * ids are just positions.
	 */
	public class FaultListAdapter extends BaseAdapter {
		private LayoutInflater mInflater;

		public FaultListAdapter(Context ctx) {
			mInflater = (LayoutInflater) ctx
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		public int getCount() {
			return mFaultList.size();
		}

		public Object getItem(int position) {
			return mFaultList.get(position);
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			FaultRec fr = mFaultList.get(position);
			// Views are recycled across row types, so each case sets the visibility of both the
			// subcode and date views, and a data row clears the header colour.
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.fault_item, null);
			}
			convertView.setBackgroundColor(Color.TRANSPARENT);

			TextView tvCode = (TextView) convertView
					.findViewById(R.id.fault_code);
			TextView tvSubCode = (TextView) convertView
					.findViewById(R.id.fault_subcode);
			TextView tvDate = (TextView) convertView
					.findViewById(R.id.fault_date);
			switch (fr.mType) {
			case FaultRec.FT_CUR:
				tvSubCode.setVisibility(View.INVISIBLE);
				tvDate.setVisibility(View.INVISIBLE);

				// Codes are shown with at least two digits, e.g. 7 as E07.
				tvCode.setText(String.format("E%02d", fr.mFault.getCode()));
				break;

			case FaultRec.FT_HIS:
				tvSubCode.setVisibility(View.VISIBLE);
				tvDate.setVisibility(View.VISIBLE);

				tvCode.setText(String.format("E%02d", fr.mFault.getCode()));
				String strlb = CurFaultFragment.this.getActivity()
						.getResources().getString(R.string.lbliftfaultsubcode);
				// The subcode follows the label with at least two digits, e.g. 3 as 03.
				tvSubCode.setText(strlb
						+ String.format("%02d", fr.mFault.getSubcode()));
				tvDate.setText(fr.mFault.getDate());
				break;

			case FaultRec.FT_CUR_HEAD:
				// Headers get a cyan background and set the subcode and date views to GONE, so
				// those views take no space.
				convertView.setBackgroundColor(Color.CYAN);
				tvCode.setText(R.string.lbliftcurfault);
				tvSubCode.setVisibility(View.GONE);
				tvDate.setVisibility(View.GONE);
				break;
			case FaultRec.FT_HIS_HEAD:
				convertView.setBackgroundColor(Color.CYAN);
				tvCode.setText(R.string.lbliftcurhistfault);
				tvSubCode.setVisibility(View.GONE);
				tvDate.setVisibility(View.GONE);
				break;

			}

			return convertView;
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		mViewPaused = true;
		// Makes any read reply already in flight stale.
		mPauseCount++;
		Log.e(TAG, "=============fragment paused, stop update run state!");
		// Only MSG_UPDATE is removed; a pending MSG_LOADRESULT is discarded by the mViewPaused
		// or pause count check.
		mHandler.removeMessages(MSG_UPDATE);
	}

	@Override
	public void onResume() {
		super.onResume();
		// Parameters and rows are rebuilt on every resume; until the first cycle completes, the
		// rows show whatever values were last loaded into the parameters.
		initParams();

		loadFaultList();

		mViewPaused = false;
		Log.e(TAG, "==========fragment resume, start update run state!");

		mCurLoadPos = 0;
		// Polling starts 500 ms after resume.
		mHandler.sendEmptyMessageDelayed(MSG_UPDATE, 500);
	}
}

/*
 * Shows the device's recordable parameters as a checkable list and reports each change to the chat
 * peer. onCreateView takes the device, the server and the parameter list from the app. A row click
 * flips the parameter's mSel flag and its check mark. Whenever the stored flag actually changes,
 * notifySelChange posts a runrecord command to the peer without checking whether a chat is open,
 * and passes a MSG_SETREQ message for the server's reply.
 */
package com.belrivio.live;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckedTextView;
import android.widget.ListView;

import com.selvatia.idmstoolkit.R;

import java.util.List;

public class RunrecHelpFragment extends Fragment {
	private static final String TAG = "RunrecHelpFragment";
	IdmsApp mApp = IdmsApp.getInstance();
	IdmsServer mServer;
	SwordDevice mDevice;
	List<RunrecParam> mRunrecParams;
	RunrecParamListAdapter mRunrecParamListAdapter;
	/**
	 * Receives the server's replies to the commands posted by notifySelChange.
	 */
	private final ServiceMsgHandler mHandler = new ServiceMsgHandler();
	private final int MSG_SETREQ = 1;
	public RunrecHelpFragment() {
		
	}
	
	/**
	 * The content has the form runrecord,<funcode>,on or off, and the RunrecParam goes in msg.obj
	 * of the message that is passed for the reply.
	 */
	private void notifySelChange(RunrecParam rp) {
		IdmsMessage idmsMsg = new IdmsMessage(IdmsConstants.IDMS_MSGTYPE_CMD);
		idmsMsg.setContent("runrecord," + rp.mParam.mFuncode + "," + (rp.mSel?"on":"off"));
		idmsMsg.setTo(mServer.getChatWith());
		Message msg = mHandler.obtainMessage(MSG_SETREQ);
		msg.obj = rp;
		mServer.postMessage(idmsMsg, msg);
	}
	
	class ServiceMsgHandler extends Handler {

		public ServiceMsgHandler() {
			
		}
		
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == MSG_SETREQ) {
				IdmsResponse resp = (IdmsResponse)msg.obj;
				int retVal = resp.retVal;
			}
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
		 * Rows are reused through the tag, which holds the CheckedTextView, so redraws and clicks
		 * reach it without findViewById.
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

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mDevice = mApp.getSwordDevice();
		mServer = mApp.getServer();
		// Read before the adapter is built, because getCount and getView use this list.
		mRunrecParams = mDevice.getRunrecParams();
		View v = inflater.inflate(R.layout.fragment_runrec_2, container, false);
		
		ListView paramList = (ListView)v.findViewById(R.id.listChooseRecParam);
		mRunrecParamListAdapter = new RunrecParamListAdapter(getActivity());
		paramList.setAdapter(mRunrecParamListAdapter);
		paramList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				CheckedTextView tvClick = (CheckedTextView)view.getTag();
				RunrecParam rp = mRunrecParams.get(position);
				boolean oldSel = rp.mSel;
				// The new state is the opposite of the row's check mark, and the command is sent
				// only if that changes the stored mSel.
				if(tvClick.isChecked()) {
					rp.mSel = false;
				} else {
					rp.mSel = true;
				}
				tvClick.setChecked(rp.mSel);
				if(oldSel != rp.mSel) {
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
	}
	
	@Override
	public void onResume() {
		super.onResume();
	}
	
	
}

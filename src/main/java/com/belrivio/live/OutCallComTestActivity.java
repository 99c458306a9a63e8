/*
 * Lists four fixed parameters, P.001 to P.004, looked up on the app's SwordDevice, and opens
 * ParamEditActivity for the tapped one. The list object is handed to the adapter once in onCreate
 * and refilled in place on every onResume. After notifyDataSetChanged, the rows therefore show
 * current values, including edits made in the editor.
 */
package com.belrivio.live;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.selvatia.idmstoolkit.R;

import java.util.ArrayList;
import java.util.List;

public class OutCallComTestActivity extends Activity {
	private final String TAG = "OutCallComTestActivity";
	private ParamListAdapter mParamListAdapter;
	/**
	 * Request code passed when opening ParamEditActivity.
	 */
	static final int CHANGEPARAM_REQUEST = 0;
	IdmsApp mApp = IdmsApp.getInstance();
	SwordDevice mDevice = mApp.getSwordDevice();
	IdmsServer mServer = mApp.getServer();
	private List<DeviceParam> mCurShowParams = new ArrayList<DeviceParam>();

	/**
	 * Clears and refills the same list instance instead of replacing it, because the adapter keeps
	 * a reference to this exact list.
	 */
	private void loadParamList() {
		mCurShowParams.clear();
		DeviceParam dp = mDevice.findParam("P.001");
		mCurShowParams.add(dp);
		dp = mDevice.findParam("P.002");
		mCurShowParams.add(dp);
		dp = mDevice.findParam("P.003");
		mCurShowParams.add(dp);
		dp = mDevice.findParam("P.004");
		mCurShowParams.add(dp);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_out_call_com_test);

		TextView tvTitle = (TextView) findViewById(R.id.parasSetTitle);
		tvTitle.setText(R.string.lbservicelayerdbg);

		ListView list = (ListView) findViewById(R.id.lvParamItem);
		mParamListAdapter = new ParamListAdapter(OutCallComTestActivity.this);
		mParamListAdapter.setParamList(mCurShowParams);
		list.setAdapter(mParamListAdapter);
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The position indexes mCurShowParams directly, since the adapter's rows match its
				// order one to one.
				DeviceParam dp = mCurShowParams.get(position);
				Intent intent = new Intent();
				intent.setClass(OutCallComTestActivity.this,
						ParamEditActivity.class);
				// The editor receives the function code and global index that identify the
				// parameter.
				intent.putExtra("funcode", dp.mFuncode);
				intent.putExtra("index", dp.mGlobalIndex);
				startActivityForResult(intent, CHANGEPARAM_REQUEST);
			}
		});
	}

	@Override
	public void onResume() {
		super.onResume();
		// Runs on every resume, including the first one after onCreate, so the list stays empty
		// until this point.
		loadParamList();

		mParamListAdapter.notifyDataSetChanged();
	}

	@Override
	public void onPause() {
		super.onPause();
	}
}

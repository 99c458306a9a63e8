/*
 * Lists five F03-group device parameters under the refueling title and opens ParamEditActivity for
 * a tapped row. The list object is bound to the adapter once in onCreate. It is refilled from
 * mDevice in every onResume, so edited values show up when the screen returns from the editor.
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

public class EscalatorRefuelingActivity extends Activity {
	
	/**
	 * Request code used when launching the editor.
	 */
	static final int CHANGEPARAM_REQUEST = 0;
	private final String TAG = "EscalatorRefuelingActivity";
	private ParamListAdapter mParamListAdapter;
	IdmsApp mApp = IdmsApp.getInstance();
	SwordDevice mDevice = mApp.getSwordDevice();
	IdmsServer mServer = mApp.getServer();
	private List<DeviceParam> mCurShowParams;
	
	public EscalatorRefuelingActivity() {
		super();
		// Created in the constructor so that onCreate can bind it to the adapter; loadParamList
		// only clears and refills it.
		mCurShowParams = new ArrayList<DeviceParam>();
	}
	
	private void loadParamList() {
		// Cleared before refilling so each onResume yields exactly five entries, in the order
		// below, with no duplicates.
		mCurShowParams.clear();
		DeviceParam dp = mDevice.findParam("F03.07");
		mCurShowParams.add(dp);
		
		dp = mDevice.findParam("F03.08");
		mCurShowParams.add(dp);
		
		dp = mDevice.findParam("F03.09");
		mCurShowParams.add(dp);
		
		dp = mDevice.findParam("F03.10");
		mCurShowParams.add(dp);
		
		dp = mDevice.findParam("F03.28");
		mCurShowParams.add(dp);
		return;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_out_call_com_test);
		TextView tv = (TextView)findViewById(R.id.parasSetTitle);
		tv.setText(R.string.lbrefuelingdbg);
		ListView list = (ListView)findViewById(R.id.lvParamItem);
		mParamListAdapter = new ParamListAdapter(this);
		mParamListAdapter.setParamList(mCurShowParams);
		list.setAdapter(mParamListAdapter);
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Row position maps straight to the list index, so adapter order must match
				// mCurShowParams.
				DeviceParam dp = mCurShowParams.get(position);
				Intent intent = new Intent();
				intent.setClass(EscalatorRefuelingActivity.this,
						ParamEditActivity.class);
				// The editor gets the function code and global index that identify the parameter,
				// not the object.
				intent.putExtra("funcode", dp.mFuncode);
				intent.putExtra("index", dp.mGlobalIndex);
				
				EscalatorRefuelingActivity.this.startActivityForResult(intent, CHANGEPARAM_REQUEST);
			}
		});
		
	}
	
	@Override
	public void onResume() {
		super.onResume();
		loadParamList();
		mParamListAdapter.notifyDataSetChanged();
		return;
	}
	
	@Override
	public void onPause() {
		super.onPause();
	}

}

/*
 * Shows six remote-monitoring parameters, two from group F12 and four from F13, and opens
 * ParamEditActivity for the one tapped. onCreate hands mCurShowParams to the adapter once.
 * onResume reloads the list from mDevice and notifies the adapter, so values are refreshed each
 * time the screen returns, including after an edit.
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

public class EscalatorRemoteActivity extends Activity {
	
	/**
	 * Request code for the editor launched with startActivityForResult.
	 */
	static final int CHANGEPARAM_REQUEST = 0;
	private final String TAG = "EscalatorRemoteActivity";
	private ParamListAdapter mParamListAdapter;
    IdmsApp mApp = IdmsApp.getInstance();
    SwordDevice mDevice = mApp.getSwordDevice();
    IdmsServer mServer = mApp.getServer();
	private List<DeviceParam> mCurShowParams;
	
	public EscalatorRemoteActivity() {
		super();
		// Built in the constructor so the adapter can be given it in onCreate; later loads refill
		// this same object.
		mCurShowParams = new ArrayList<DeviceParam>();
	}
	
	private void loadParamList() {
		// Clearing first stops repeated onResume calls from stacking duplicates; each load leaves
		// exactly six entries, in the order added.
		mCurShowParams.clear();
		DeviceParam dp = mDevice.findParam("F12.00");
		mCurShowParams.add(dp);
		
		dp = mDevice.findParam("F12.07");
		mCurShowParams.add(dp);
		
		dp = mDevice.findParam("F13.09");
		mCurShowParams.add(dp);
		
		dp = mDevice.findParam("F13.10");
		mCurShowParams.add(dp);
		
		dp = mDevice.findParam("F13.11");
		mCurShowParams.add(dp);
		
		dp = mDevice.findParam("F13.12");
		mCurShowParams.add(dp);
		return;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_out_call_com_test);
		TextView tv = (TextView)findViewById(R.id.parasSetTitle);
		tv.setText(R.string.lbremotemonitoringdbg);
		ListView list = (ListView)findViewById(R.id.lvParamItem);
		mParamListAdapter = new ParamListAdapter(this);
		mParamListAdapter.setParamList(mCurShowParams);
		list.setAdapter(mParamListAdapter);
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The tapped position is used directly as the index into mCurShowParams, so row
				// order must match the list.
				DeviceParam dp = mCurShowParams.get(position);
				Intent intent = new Intent();
				intent.setClass(EscalatorRemoteActivity.this,
						ParamEditActivity.class);
				// The editor receives the parameter's function code and global index rather than
				// the object itself.
				intent.putExtra("funcode", dp.mFuncode);
				intent.putExtra("index", dp.mGlobalIndex);
				
				EscalatorRemoteActivity.this.startActivityForResult(intent, CHANGEPARAM_REQUEST);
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

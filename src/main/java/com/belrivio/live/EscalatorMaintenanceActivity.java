/*
 * Shows five device parameters from the F02 group in a list and opens ParamEditActivity for the
 * one tapped. onCreate binds the adapter to mCurShowParams. onResume rebuilds that list from
 * mDevice and refreshes the adapter, so values are reloaded each time the screen comes back to the
 * foreground, including after the editor closes.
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

public class EscalatorMaintenanceActivity extends Activity {
	
	/**
	 * Request code passed to startActivityForResult when the editor is opened.
	 */
	static final int CHANGEPARAM_REQUEST = 0;
	private final String TAG = "EscalatorMaintenanceActivity";
	private ParamListAdapter mParamListAdapter;
	IdmsApp mApp = IdmsApp.getInstance();
	SwordDevice mDevice = mApp.getSwordDevice();
	IdmsServer mServer = mApp.getServer();
	private List<DeviceParam> mCurShowParams;
	
	public EscalatorMaintenanceActivity() {
		super();
		// The list is created here, before onCreate, so the adapter can be given it; later loads
		// clear and refill this same object rather than replacing it.
		mCurShowParams = new ArrayList<DeviceParam>();
	}
	
	private void loadParamList() {
		// Clearing first keeps repeated onResume calls from piling up duplicates; each pass leaves
		// exactly five entries, in the order they are added.
		mCurShowParams.clear();
		DeviceParam dp = mDevice.findParam("F02.04");
		mCurShowParams.add(dp);
		
		dp = mDevice.findParam("F02.05");
		mCurShowParams.add(dp);
		
		dp = mDevice.findParam("F02.06");
		mCurShowParams.add(dp);
		
		dp = mDevice.findParam("F02.09");
		mCurShowParams.add(dp);
		
		dp = mDevice.findParam("F02.18");
		mCurShowParams.add(dp);
		return;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_out_call_com_test);
		TextView tv = (TextView)findViewById(R.id.parasSetTitle);
		tv.setText(R.string.lboverhauldebug);
		ListView list = (ListView)findViewById(R.id.lvParamItem);
		mParamListAdapter = new ParamListAdapter(this);
		mParamListAdapter.setParamList(mCurShowParams);
		list.setAdapter(mParamListAdapter);
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// position indexes mCurShowParams directly, so adapter rows must stay in the same
				// order as the list.
				DeviceParam dp = mCurShowParams.get(position);
				Intent intent = new Intent();
				intent.setClass(EscalatorMaintenanceActivity.this,
						ParamEditActivity.class);
				// The editor is handed the parameter's function code and global index, not the
				// DeviceParam object itself.
				intent.putExtra("funcode", dp.mFuncode);
				intent.putExtra("index", dp.mGlobalIndex);
				
				EscalatorMaintenanceActivity.this.startActivityForResult(intent, CHANGEPARAM_REQUEST);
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

/*
 * Lists two parameters of the shared SwordDevice and opens ParamEditActivity for the one tapped.
 * The adapter reads mCurShowParams directly, and onResume refills that list and redraws, so values
 * changed in the editor appear on return without onActivityResult.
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

/*
 * 平躺测试界面
 */
public class FlatBedTestActivity extends Activity {
	private final String TAG = "OutCallComTestActivity";

	IdmsApp mApp = IdmsApp.getInstance();
	/**
	 * Taken once from the IdmsApp singleton when the activity object is built.
	 */
	SwordDevice mDevice = mApp.getSwordDevice();
	IdmsServer mServer = mApp.getServer();
	private ParamListAdapter mParamListAdapter;
	/**
	 * The adapter holds this exact list, so it is cleared and refilled, never replaced.
	 */
	private List<DeviceParam> mCurShowParams = new ArrayList<DeviceParam>(); // ParamListAdapter 表的内容是由这个list的内容决定的

	private void loadParamList() {
		mCurShowParams.clear();
		DeviceParam dp;
		// Whatever findParam returns is added unchecked, and the rows stay in this order.
		dp = mDevice.findParam("L.019");
		mCurShowParams.add(dp);
		dp = mDevice.findParam("E.005");
		mCurShowParams.add(dp);
	}
	/**
	 * Passed to startActivityForResult; the refresh depends on onResume, not on this code.
	 */
	static final int CHANGEPARAM_REQUEST = 0;  // 修改参数的请求码

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_out_call_com_test);
		((TextView)findViewById(R.id.parasSetTitle)).setText(R.string.lblayeraligndbg);
		ListView list = (ListView) findViewById(R.id.lvParamItem);
		mParamListAdapter = new ParamListAdapter(this);
		mParamListAdapter.setParamList(mCurShowParams);
		list.setAdapter(mParamListAdapter);
		
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				DeviceParam dp	= mCurShowParams.get(position);

				Intent intent = new Intent();
				intent.setClass(FlatBedTestActivity.this, ParamEditActivity.class);
				// The editor gets the function code and the global index to find the parameter.
				intent.putExtra("funcode", dp.mFuncode);
				intent.putExtra("index", dp.mGlobalIndex);
		        startActivityForResult(intent, CHANGEPARAM_REQUEST); // 启动参数编辑界面
			}
			
		});
	}

	@Override
	public void onResume() {
		super.onResume();
		loadParamList();
		mParamListAdapter.notifyDataSetChanged(); 
	}
	
	@Override
	public void onPause() {
		super.onPause();
	}

}

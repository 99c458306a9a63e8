/*
 * Lists two device parameters, F.090 and F.071, and opens ParamEditActivity for the one tapped.
 * mCurShowParams is shared with the adapter: onResume clears and refills it from the device and
 * then notifies the adapter, so values edited in ParamEditActivity show when this screen returns.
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

public class ReClosedTestActivity extends Activity
{
	private final String TAG = "OutCallComTestActivity";
	IdmsApp mApp = IdmsApp.getInstance();
	SwordDevice mDevice = mApp.getSwordDevice();
	IdmsServer mServer = mApp.getServer();
	private ParamListAdapter mParamListAdapter;
	/**
	 * The adapter holds this same list object, so it is refilled in place rather than replaced.
	 */
	private List<DeviceParam> mCurShowParams = new ArrayList<DeviceParam>();
    // activity返回结果的标识
    static final int CHANGEPARAM_REQUEST = 0;
    
    /**
     * Rebuilds the list in display order from mDevice.findParam; clearing first keeps repeated
     * onResume calls from adding duplicates.
     */
    private void loadParamList()
	{
		mCurShowParams.clear();

		// 功能码管理
		DeviceParam dp = mDevice.findParam("F.090");
		mCurShowParams.add(dp);
		
		dp = mDevice.findParam("F.071");
		mCurShowParams.add(dp);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_out_call_com_test);

		// 标题区
		TextView tv = (TextView) findViewById(R.id.parasSetTitle);
		tv.setText(R.string.lbreclosedbg);

		ListView list = (ListView) findViewById(R.id.lvParamItem);
		mParamListAdapter = new ParamListAdapter(this);
		mParamListAdapter.setParamList(mCurShowParams);
		list.setAdapter(mParamListAdapter);
		list.setOnItemClickListener(new AdapterView.OnItemClickListener(){

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) 
			{
				DeviceParam dp = mCurShowParams.get(position);
				
				Intent intent = new Intent();  
				//在Intent中要标识需要启动的组件
				intent.setClass(ReClosedTestActivity.this, ParamEditActivity.class);  
				//输入需要通过Intent传输的作用域数据，通过intent对象的putExtra()方法来完成
                intent.putExtra("funcode",dp.mFuncode);
                
                // The editor identifies the parameter by its function code and global index; the
                // request code CHANGEPARAM_REQUEST is 0.
                intent.putExtra("index", dp.mGlobalIndex);
                startActivityForResult(intent, CHANGEPARAM_REQUEST);
			}
        });
	}

	@Override
	public void onResume()
	{
		super.onResume();
		loadParamList();
		mParamListAdapter.notifyDataSetChanged();
	}

	@Override
	public void onPause()
	{
		super.onPause();
	}
}

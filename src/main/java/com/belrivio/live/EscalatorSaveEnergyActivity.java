/*
 * Shows four fixed device parameters, looked up by funcode on the app's shared SwordDevice, in a
 * list, and opens ParamEditActivity for the row tapped. onCreate hands mCurShowParams to the
 * adapter once. Each onResume then refills that same list and notifies the adapter, so values
 * changed in the editor show up on return.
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

public class EscalatorSaveEnergyActivity extends Activity {
	private final String TAG = "EscalatorSaveEnergyActivity";
	IdmsApp mApp = IdmsApp.getInstance();
	SwordDevice mDevice = mApp.getSwordDevice();
	IdmsServer mServer = mApp.getServer();
	private ParamListAdapter mParamListAdapter;
	static final int CHANGEPARAM_REQUEST = 0; 
	private List<DeviceParam> mCurShowParams = new ArrayList<DeviceParam>();

	/**
	 * Clearing first keeps repeated onResume calls from stacking duplicate rows. The order of the
	 * adds is the row order on screen and the index the click handler uses.
	 */
	private void loadParamList(){
		mCurShowParams.clear();
		
		DeviceParam dp = mDevice.findParam("F02.00");
		mCurShowParams.add(dp);
		
		dp = mDevice.findParam("F02.03");
		mCurShowParams.add(dp);
		
		dp = mDevice.findParam("F03.03");
		mCurShowParams.add(dp);
		
		dp = mDevice.findParam("F03.04");
		mCurShowParams.add(dp);
	}
	
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_out_call_com_test);

		TextView title = (TextView) findViewById(R.id.parasSetTitle);
		title.setText(R.string.lbenergysavedbg);
		
        ListView list = (ListView) findViewById(R.id.lvParamItem);
		mParamListAdapter = new ParamListAdapter(this); 
		mParamListAdapter.setParamList(mCurShowParams);
        list.setAdapter(mParamListAdapter);

        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
	         public void onItemClick(AdapterView<?> node, View v, int position, long id) {      
             	// The row position indexes mCurShowParams directly, so it relies on the list
             	// matching what the adapter last drew.
             	DeviceParam dp = mCurShowParams.get(position);
		       	            	     
        	    Intent intent = new Intent();
        	    intent.setClass(EscalatorSaveEnergyActivity.this, ParamEditActivity.class);
        	    // The editor gets the funcode and global index to identify the parameter. The
        	    // request code is the class's only one.
        	    intent.putExtra("funcode", dp.mFuncode);
        	    intent.putExtra("index", dp.mGlobalIndex);
        	    startActivityForResult(intent, CHANGEPARAM_REQUEST);
           }
        });

	}
    
    @Override
    public void onResume() {

    	super.onResume();
		// This runs on every resume, including the first one after onCreate, so the list stays
		// empty until then.
		loadParamList();
		mParamListAdapter.notifyDataSetChanged();
    }

    @Override
    public void onPause() {   	
    	super.onPause();
    }
    
}

/*
 * Builds a long list of device parameters from generated funcodes and opens ParamEditActivity for
 * whichever row is tapped. loadParamList fills mCurShowParams in three runs. onResume calls it and
 * redraws the adapter bound in onCreate, so edits show on return. The click handler reads the same
 * list by row position.
 */
package com.belrivio.live;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.selvatia.idmstoolkit.R;

import java.util.ArrayList;
import java.util.List;

public class FastRunTestActivity extends Activity {
	private final String TAG = "FastRunTestActivity";
	IdmsApp mApp = IdmsApp.getInstance();
	SwordDevice mDevice = mApp.getSwordDevice();
	IdmsServer mServer = mApp.getServer();
	private ParamListAdapter mParamListAdapter;
	static final int CHANGEPARAM_REQUEST = 0; 
	private List<DeviceParam> mCurShowParams = new ArrayList<DeviceParam>();

	/**
	 * The runs add 64 entries each, 192 rows in all, in the order of the loops.
	 */
	private void loadParamList(){
		mCurShowParams.clear();
		
		DeviceParam dp;
 		
		// i from 0 to 63 gives "E.101" through "E.164".
		for(int i=0;i<64;i++){
			String Funcode_In_Car = "E." + (i+101);
			dp = mDevice.findParam(Funcode_In_Car);
			mCurShowParams.add(dp);
		}
		// i from 1 to 64 gives "E.165" through "E.228", which follows on from the first run with
		// no gap.
		for(int i=1; i<65; i++ ){
			
			String Funcode_Out_Car = "E." + (i+164);
			dp = mDevice.findParam(Funcode_Out_Car);
			mCurShowParams.add(dp);
		}
		
		for(int i=1; i<65; i++){
			// Codes are padded to three digits: i=7 gives "F.007" and i=12 gives "F.012". The two
			// branches cover i up to 99, and i never exceeds 64 here.
			if(i<10){
			String Funcode_floor_control_code = "F.00" + i;
			dp = mDevice.findParam(Funcode_floor_control_code);	
			mCurShowParams.add(dp);
			}else{
			String Funcode_floor_control_code = "F.0" + i;
			dp = mDevice.findParam(Funcode_floor_control_code);	
			mCurShowParams.add(dp);
				
			}
			
		}
	
	}
	
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fast_run_test);

        ListView list = (ListView) findViewById(R.id.lvParamItem);
		mParamListAdapter = new ParamListAdapter(this); 
		mParamListAdapter.setParamList(mCurShowParams);
        list.setAdapter(mParamListAdapter);

        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
	         public void onItemClick(AdapterView<?> node, View v, int position, long id) {      
        	 	// The position matches the order loadParamList appended.
        	 	DeviceParam dp = mCurShowParams.get(position);
		       	            	     
        	    Intent intent = new Intent();
        	    intent.setClass(FastRunTestActivity.this, ParamEditActivity.class);
        	    intent.putExtra("funcode", dp.mFuncode);
        	    intent.putExtra("index", dp.mGlobalIndex);
        	    startActivityForResult(intent, CHANGEPARAM_REQUEST);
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

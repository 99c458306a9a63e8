/*
 * Lists three fixed device parameters from the app's shared SwordDevice and opens
 * ParamEditActivity with the tapped one's funcode and global index. The adapter is bound to
 * mCurShowParams in onCreate. onResume rebuilds that list in place and redraws, so edits made in
 * the editor are shown once this screen returns to the front.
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

public class EscalatorSpecialActivity extends Activity {
	private final String TAG = "EscalatorSpecialActivity";
	IdmsApp mApp = IdmsApp.getInstance();
	SwordDevice mDevice = mApp.getSwordDevice();
	IdmsServer mServer = mApp.getServer();
	private ParamListAdapter mParamListAdapter;
	static final int CHANGEPARAM_REQUEST = 0; 
	private List<DeviceParam> mCurShowParams = new ArrayList<DeviceParam>();

	/**
	 * The list is rebuilt from scratch each time, so the three rows appear in exactly this order,
	 * once each.
	 */
	private void loadParamList(){
		mCurShowParams.clear();
		
		DeviceParam dp = mDevice.findParam("F03.00");
		mCurShowParams.add(dp);
		
		dp = mDevice.findParam("F03.01");
		mCurShowParams.add(dp);
		
		dp = mDevice.findParam("F03.11");
		mCurShowParams.add(dp);
	}
	
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_out_call_com_test);
        
		TextView title = (TextView) findViewById(R.id.parasSetTitle);
		title.setText(R.string.lbescalatorspecialfuncdbg);

        ListView list = (ListView) findViewById(R.id.lvParamItem);
		mParamListAdapter = new ParamListAdapter(this); 
		mParamListAdapter.setParamList(mCurShowParams);
        list.setAdapter(mParamListAdapter);

        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
	         public void onItemClick(AdapterView<?> node, View v, int position, long id) {      
        	 	// Position maps one-to-one onto mCurShowParams because the adapter was given this
        	 	// same list.
        	 	DeviceParam dp = mCurShowParams.get(position);
		       	            	     
        	    Intent intent = new Intent();
        	    intent.setClass(EscalatorSpecialActivity.this, ParamEditActivity.class);
        	    intent.putExtra("funcode", dp.mFuncode);
        	    intent.putExtra("index", dp.mGlobalIndex);
        	    // Nothing is read back from the result. The reload in onResume picks up any change
        	    // instead.
        	    startActivityForResult(intent, CHANGEPARAM_REQUEST);
           }
        });

	}
    
    @Override
    public void onResume() {
    	super.onResume();
		// The first fill happens here rather than in onCreate, because onResume always follows
		// onCreate.
		loadParamList();
		mParamListAdapter.notifyDataSetChanged();
    }

    @Override
    public void onPause() {   	
    	super.onPause();
    }

}

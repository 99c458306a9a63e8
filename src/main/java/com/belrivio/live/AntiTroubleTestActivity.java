/*
 * Shows two fixed device parameters, looked up by function code, in a list and opens the parameter
 * editor for the one tapped. The list is empty when the adapter is attached in onCreate and is
 * first filled in onResume. That reload runs again each time the screen comes back, so it also
 * runs after the editor closes.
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

public class AntiTroubleTestActivity extends Activity {
    private final String TAG = "AntiTroubleTestActivity"; 
	
	private ParamListAdapter mParamListAdapter;
	/**
	 * Request code for the edit screen started from a row tap.
	 */
	static final int CHANGEPARAM_REQUEST = 0;

    IdmsApp mApp = IdmsApp.getInstance();
    SwordDevice mDevice = mApp.getSwordDevice();
    IdmsServer mServer = mApp.getServer();
    
    private List<DeviceParam> mCurShowParams = new ArrayList<DeviceParam>();

    private void loadParamList() {

        DeviceParam dp;

        mCurShowParams.clear();
        
        // Each findParam result is added as returned, and this order is the row order.
        dp = mDevice.findParam("G.011");
        mCurShowParams.add(dp);
        dp = mDevice.findParam("F.076");
        mCurShowParams.add(dp);
       
    }
    
    /** Called when the activity is first created. */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_out_call_com_test);
        
        TextView txtv;
        txtv = (TextView) findViewById(R.id.parasSetTitle);
        txtv.setText(R.string.lbantitroubledbg);

       
        ListView list = (ListView) findViewById(R.id.lvParamItem);
        mParamListAdapter = new ParamListAdapter(this);
        mParamListAdapter.setParamList(mCurShowParams);
        list.setAdapter(mParamListAdapter);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                    long id) {
                DeviceParam dp = mCurShowParams.get(position);
                Intent intent = new Intent();
                intent.setClass(AntiTroubleTestActivity.this, ParamEditActivity.class);
                // The editor gets the parameter's function code and global index rather than the
                // object itself.
                intent.putExtra("funcode", dp.mFuncode);
                intent.putExtra("index", dp.mGlobalIndex);
                startActivityForResult(intent, CHANGEPARAM_REQUEST);
            }
        });
        
    }

    public void onResume() {
		super.onResume();
        
		// Clears and refills the same list instance that onCreate passed to the adapter, then
		// tells the adapter to redraw.
		loadParamList();
        mParamListAdapter.notifyDataSetChanged();

	}
	
	public void onPause() {
		super.onPause();
	}
	
}

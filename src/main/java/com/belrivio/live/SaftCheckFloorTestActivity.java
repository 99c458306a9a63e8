/*
 * Shows a fixed set of five device parameters in a list and opens an editor for whichever one is
 * tapped. The constructor takes the device from the application singleton. onCreate binds the
 * adapter to mCurShowParams, and onResume refills that same list and tells the adapter to redraw,
 * so values changed in ParamEditActivity appear on return. The list object is never replaced, only
 * cleared and refilled, which keeps the adapter pointing at it.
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

public class SaftCheckFloorTestActivity  extends Activity {
	
	final static int CHANGEPARAM_REQUEST = 0;
    
	private final String TAG = SaftCheckFloorTestActivity.class.getSimpleName();
    IdmsApp  mApp;
    SwordDevice mDevice;
    IdmsServer  mServer;
    private ParamListAdapter  mParamListAdapter;
    private List<DeviceParam> mCurShowParams;

    public SaftCheckFloorTestActivity() {
        mApp = IdmsApp.getInstance();
        mDevice = mApp.getSwordDevice();
        mServer = mApp.getServer();
        mCurShowParams = new ArrayList<DeviceParam>();
    }
    
    /**
     * Fills the list in a fixed order: G.003, G.004, F.113, G.005, G.006. Position 2 is therefore
     * always F.113. Whatever findParam returns is added unchecked, so every code always takes a
     * slot.
     */
    private void loadParamList() {
    	mCurShowParams.clear();

        DeviceParam dp;
        dp = mDevice.findParam("G.003");
        mCurShowParams.add(dp);
        dp = mDevice.findParam("G.004");
        mCurShowParams.add(dp);
        dp = mDevice.findParam("F.113");
        mCurShowParams.add(dp);
        dp = mDevice.findParam("G.005");
        mCurShowParams.add(dp);
        dp = mDevice.findParam("G.006");
        mCurShowParams.add(dp);        
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_out_call_com_test); 
        TextView   tv = (TextView) this.findViewById(R.id.parasSetTitle);
        tv.setText(R.string.lbsafechklayerdbg);
        ListView lv = (ListView)this.findViewById(R.id.lvParamItem);
        mParamListAdapter = new ParamListAdapter(this);
        // The adapter holds this very list instance, which onResume later clears and refills in
        // place.
        mParamListAdapter.setParamList(mCurShowParams);
        lv.setAdapter(mParamListAdapter);       
        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                    int position, long id) {
                // The position maps straight into mCurShowParams because the adapter shows that
                // list in order. The editor receives the parameter's function code and global
                // index.
                DeviceParam dp = mCurShowParams.get(position);
                Intent      intent = new Intent();
                intent.setClass(SaftCheckFloorTestActivity.this, ParamEditActivity.class);
                intent.putExtra("funcode", dp.mFuncode);
                intent.putExtra("index", dp.mGlobalIndex);
                startActivityForResult(intent,CHANGEPARAM_REQUEST);          
            }
        });
    }
       
    @Override
    public void onResume() {
    	super.onResume();
    	// Loading here rather than in onCreate means both the first display and every return from
    	// the editor read the device's current parameter objects.
    	loadParamList();
    	mParamListAdapter.notifyDataSetChanged();
    }
    
    @Override
    public void onPause() {
    	super.onPause();
    }


}

/*
 * Debug screen listing three device parameters, F03.25, F03.30 and F03.31, under the
 * lbescalatormaintaindbg title, with each row opening the parameter editor. onCreate sets up the
 * shared layout, adapter and click handler once; onResume refills the list from the device and
 * redraws it.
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

public class EscalatorKeepFitActivity extends Activity {
    private final String TAG = "EscalatorKeepFitActivity";
    IdmsApp mApp;
    SwordDevice mDevice;
    private ParamListAdapter mParamListAdapter;
    IdmsServer mServer;
    /**
     * Handed to the adapter once in onCreate and afterwards only cleared and refilled, so rows and
     * click positions keep pointing into the same list.
     */
    private List<DeviceParam> mCurShowParams;
    static final int CHANGEPARAM_REQUEST = 0;
    
    public EscalatorKeepFitActivity() {
        mApp = IdmsApp.getInstance();
        mDevice = mApp.getSwordDevice();
        mServer = mApp.getServer();
        mCurShowParams = new ArrayList<DeviceParam>();
    }
    
    /**
     * Row order follows these calls: F03.25 is row 0 and F03.31 is row 2, and F03.26 to F03.29 are
     * not shown.
     */
    private void loadParamList() {
        mCurShowParams.clear();
        DeviceParam dp;
        
        dp = mDevice.findParam("F03.25");
        mCurShowParams.add(dp);
        
        dp = mDevice.findParam("F03.30");
        mCurShowParams.add(dp);
        
        dp = mDevice.findParam("F03.31");
        mCurShowParams.add(dp);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_out_call_com_test);
        
        TextView tv = (TextView) findViewById(R.id.parasSetTitle);
        tv.setText(R.string.lbescalatormaintaindbg);
        
        ListView list = (ListView) findViewById(R.id.lvParamItem);
        mParamListAdapter = new ParamListAdapter(this);
        mParamListAdapter.setParamList(mCurShowParams);
        list.setAdapter(mParamListAdapter);
        
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                DeviceParam dp = mCurShowParams.get(position);
                Intent intent = new Intent();
                intent.setClass(EscalatorKeepFitActivity.this, ParamEditActivity.class);
                intent.putExtra("funcode", dp.mFuncode);
                intent.putExtra("index", dp.mGlobalIndex);
                // The editor gets the funcode and the global index. With no onActivityResult,
                // edits reach this list only through the reload in onResume.
                startActivityForResult(intent, CHANGEPARAM_REQUEST);
            }
        });
    }
    
    
    @Override
    public void onResume() {
        super.onResume();
        // Runs on every return to this screen, including back from the editor, so the entries are
        // fetched again each time.
        loadParamList();
        mParamListAdapter.notifyDataSetChanged();
    }
    
    @Override
    public void onPause() {
        super.onPause();
    }
}

/*
 * Shows a fixed, hand-ordered list of device parameters and opens an editor for the one tapped.
 * loadParamList looks up each entry by function code on the shared device object. onCreateView
 * binds that list to the adapter and maps a tap at a position to the parameter at the same
 * position. A broadcast receiver redraws the rows when parameters are loaded or reloaded; onResume
 * registers it and rebuilds the list, and onPause unregisters it, so it is active only while the
 * fragment is resumed.
 */
package com.belrivio.live;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.selvatia.idmstoolkit.R;

import java.util.ArrayList;
import java.util.List;

public class BasicParamSetFragment extends Fragment {

    IdmsApp mApp = IdmsApp.getInstance();
    /**
     * The device is read from the application singleton at construction time, and every parameter
     * shown here is looked up on it.
     */
    SwordDevice mDevice = mApp.getSwordDevice();
    private ParamListAdapter mParamListAdapter;
    /**
     * Cleared and refilled in place by loadParamList, never reassigned, so the object handed to
     * setParamList in onCreateView stays the one being filled.
     */
    private List<DeviceParam> mCurShowParams = new ArrayList<DeviceParam>();
    /**
     * Request code passed with startActivityForResult when the editor is opened.
     */
    static final int CHANGEPARAM_REQUEST = 0;  
    
    /**
     * Appends one entry per lookup, in exactly the order written, adding each result without a
     * null check. The order is both the display order and the index the click handler uses. The
     * list holds 8 b codes, 2 C codes, 13 d codes, E.001, o.066 and then 94 H codes, 119 entries
     * in all.
     */
    private void loadParamList() {
        mCurShowParams.clear();
        
        
        // b.002 is not looked up, so b.001 at position 0 is followed directly by b.003 at position
        // 1.
        DeviceParam dp = mDevice.findParam("b.001");
        mCurShowParams.add(dp);   
        dp = mDevice.findParam("b.003");
        mCurShowParams.add(dp);   
        
        
        dp = mDevice.findParam("b.004");
        mCurShowParams.add(dp);   
        dp = mDevice.findParam("b.005");
        mCurShowParams.add(dp);   
        dp = mDevice.findParam("b.006");
        mCurShowParams.add(dp);   
        dp = mDevice.findParam("b.007");
        mCurShowParams.add(dp);   

        // The b run jumps from b.007 to b.024 and b.026, at positions 6 and 7.
        dp = mDevice.findParam("b.024");
        mCurShowParams.add(dp);       
        dp = mDevice.findParam("b.026");
        mCurShowParams.add(dp); 
        
        // The C entries take positions 8 and 9.
        dp = mDevice.findParam("C.002");
        mCurShowParams.add(dp);        
        dp = mDevice.findParam("C.008");
        mCurShowParams.add(dp); 
       
        // The d run starts at position 10 and is not in numeric order: d.027 comes after d.007 and
        // before d.011, so the rows follow this code, not the code numbers.
        dp = mDevice.findParam("d.002");
        mCurShowParams.add(dp); 
        
        dp = mDevice.findParam("d.003");
        mCurShowParams.add(dp); 
        
        dp = mDevice.findParam("d.004");
        mCurShowParams.add(dp); 
        
        dp = mDevice.findParam("d.005");
        mCurShowParams.add(dp); 
        
        dp = mDevice.findParam("d.006");
        mCurShowParams.add(dp); 
        
        dp = mDevice.findParam("d.007");
        mCurShowParams.add(dp); 
        
        dp = mDevice.findParam("d.027");
        mCurShowParams.add(dp); 
        
        dp = mDevice.findParam("d.011");
        mCurShowParams.add(dp); 
        
        dp = mDevice.findParam("d.014");
        mCurShowParams.add(dp); 
        
        dp = mDevice.findParam("d.018");
        mCurShowParams.add(dp); 
        
        dp = mDevice.findParam("d.020");
        mCurShowParams.add(dp); 
        
        dp = mDevice.findParam("d.028");
        mCurShowParams.add(dp); 
        
        dp = mDevice.findParam("d.029");
        mCurShowParams.add(dp); 
        
        // E.001 and o.066 take positions 23 and 24, the last entries before the H run.
        dp = mDevice.findParam("E.001");
        mCurShowParams.add(dp); 
        
        dp = mDevice.findParam("o.066");
        mCurShowParams.add(dp); 
        
        
        //H组
        
        dp = mDevice.findParam("H.001");
        mCurShowParams.add(dp); 

        // The H run begins at position 25 with H.001, so H.002 here is at 26; up to H.035, a code
        // sits at 25 plus its number minus one.
        dp = mDevice.findParam("H.002");
        mCurShowParams.add(dp);
        
        dp = mDevice.findParam("H.003");
        mCurShowParams.add(dp);
        
        dp = mDevice.findParam("H.004");
        mCurShowParams.add(dp);
        
        dp = mDevice.findParam("H.005");
        mCurShowParams.add(dp);
        
        
        dp = mDevice.findParam("H.006");
        mCurShowParams.add(dp);
        
        dp = mDevice.findParam("H.007");
        mCurShowParams.add(dp);
        
        dp = mDevice.findParam("H.008");
        mCurShowParams.add(dp);
        
        dp = mDevice.findParam("H.009");
        mCurShowParams.add(dp);
        
        dp = mDevice.findParam("H.010");
        mCurShowParams.add(dp);  

        
        
        dp = mDevice.findParam("H.011");
        mCurShowParams.add(dp);  
        
        dp = mDevice.findParam("H.012");
        mCurShowParams.add(dp);
        
        dp = mDevice.findParam("H.013");
        mCurShowParams.add(dp);  
        
        dp = mDevice.findParam("H.014");
        mCurShowParams.add(dp); 
        
        dp = mDevice.findParam("H.015");
        mCurShowParams.add(dp);
        
        
        
        dp = mDevice.findParam("H.016");
        mCurShowParams.add(dp); 
        
        dp = mDevice.findParam("H.017");
        mCurShowParams.add(dp); 
        
        dp = mDevice.findParam("H.018");
        mCurShowParams.add(dp); 
        
        dp = mDevice.findParam("H.019");
        mCurShowParams.add(dp); 
        
        dp = mDevice.findParam("H.020");
        mCurShowParams.add(dp); 
        
        
        
        // By that rule H.021 is at position 45 and H.035 closes this stretch at 59.
        dp = mDevice.findParam("H.021");
        mCurShowParams.add(dp); 

    
        dp = mDevice.findParam("H.022");
        mCurShowParams.add(dp); 
    
        dp = mDevice.findParam("H.023");
        mCurShowParams.add(dp); 
    
        dp = mDevice.findParam("H.024");
        mCurShowParams.add(dp); 
    
        dp = mDevice.findParam("H.025");
        mCurShowParams.add(dp); 

        
        
        dp = mDevice.findParam("H.026");
        mCurShowParams.add(dp); 
        
        dp = mDevice.findParam("H.027");
        mCurShowParams.add(dp); 
        
        dp = mDevice.findParam("H.028");
        mCurShowParams.add(dp); 
        
        dp = mDevice.findParam("H.029");
        mCurShowParams.add(dp); 
        
        dp = mDevice.findParam("H.030");
        mCurShowParams.add(dp); 
        
        
        
        dp = mDevice.findParam("H.031");
        mCurShowParams.add(dp); 
        
        dp = mDevice.findParam("H.032");
        mCurShowParams.add(dp); 
        
        dp = mDevice.findParam("H.033");
        mCurShowParams.add(dp); 
        
        dp = mDevice.findParam("H.034");
        mCurShowParams.add(dp); 
        
        dp = mDevice.findParam("H.035");
        mCurShowParams.add(dp); 


        
        // The run resumes at H.039, so H.036 to H.038 are absent; from here a code's position is
        // 25 plus its number minus four, putting H.039 at 60.
        dp = mDevice.findParam("H.039");
        mCurShowParams.add(dp); 
        dp = mDevice.findParam("H.040");
        mCurShowParams.add(dp); 
        dp = mDevice.findParam("H.041");
        mCurShowParams.add(dp); 
        dp = mDevice.findParam("H.042");
        mCurShowParams.add(dp); 
        dp = mDevice.findParam("H.043");
        mCurShowParams.add(dp); 

        
        dp = mDevice.findParam("H.044");
        mCurShowParams.add(dp); 
        dp = mDevice.findParam("H.045");
        mCurShowParams.add(dp); 
        dp = mDevice.findParam("H.046");
        mCurShowParams.add(dp); 
        dp = mDevice.findParam("H.047");
        mCurShowParams.add(dp); 
        dp = mDevice.findParam("H.048");
        mCurShowParams.add(dp); 

        
        dp = mDevice.findParam("H.049");
        mCurShowParams.add(dp); 
        dp = mDevice.findParam("H.050");
        mCurShowParams.add(dp); 
        dp = mDevice.findParam("H.051");
        mCurShowParams.add(dp); 
        dp = mDevice.findParam("H.052");
        mCurShowParams.add(dp); 
        dp = mDevice.findParam("H.053");
        mCurShowParams.add(dp); 

        
        dp = mDevice.findParam("H.054");
        mCurShowParams.add(dp); 
        dp = mDevice.findParam("H.055");
        mCurShowParams.add(dp); 
        dp = mDevice.findParam("H.056");
        mCurShowParams.add(dp); 
        dp = mDevice.findParam("H.057");
        mCurShowParams.add(dp); 
        dp = mDevice.findParam("H.058");
        mCurShowParams.add(dp); 

        
        dp = mDevice.findParam("H.059");
        mCurShowParams.add(dp); 
        dp = mDevice.findParam("H.060");
        mCurShowParams.add(dp); 
        dp = mDevice.findParam("H.061");
        mCurShowParams.add(dp); 
        dp = mDevice.findParam("H.062");
        mCurShowParams.add(dp); 
        dp = mDevice.findParam("H.063");
        mCurShowParams.add(dp); 

        
        // H.064 is at position 85 by the same rule (25 + 64 - 4).
        dp = mDevice.findParam("H.064");
        mCurShowParams.add(dp); 
        dp = mDevice.findParam("H.065");
        mCurShowParams.add(dp); 
        dp = mDevice.findParam("H.066");
        mCurShowParams.add(dp); 
        dp = mDevice.findParam("H.067");
        mCurShowParams.add(dp); 
        dp = mDevice.findParam("H.068");
        mCurShowParams.add(dp);

        
        dp = mDevice.findParam("H.069");
        mCurShowParams.add(dp);
        dp = mDevice.findParam("H.070");
        mCurShowParams.add(dp); 
        dp = mDevice.findParam("H.071");
        mCurShowParams.add(dp); 
        dp = mDevice.findParam("H.072");
        mCurShowParams.add(dp); 
        dp = mDevice.findParam("H.073");
        mCurShowParams.add(dp); 

        
        dp = mDevice.findParam("H.074");
        mCurShowParams.add(dp); 
        dp = mDevice.findParam("H.075");
        mCurShowParams.add(dp); 
        dp = mDevice.findParam("H.076");
        mCurShowParams.add(dp); 
        dp = mDevice.findParam("H.077");
        mCurShowParams.add(dp); 
        dp = mDevice.findParam("H.078");
        mCurShowParams.add(dp);

        
        dp = mDevice.findParam("H.079");
        mCurShowParams.add(dp);
        dp = mDevice.findParam("H.080");
        mCurShowParams.add(dp); 
        dp = mDevice.findParam("H.081");
        mCurShowParams.add(dp); 
        dp = mDevice.findParam("H.082");
        mCurShowParams.add(dp); 
        dp = mDevice.findParam("H.083");
        mCurShowParams.add(dp); 

        
        dp = mDevice.findParam("H.084");
        mCurShowParams.add(dp); 
        dp = mDevice.findParam("H.085");
        mCurShowParams.add(dp);
        dp = mDevice.findParam("H.086");
        mCurShowParams.add(dp); 
        dp = mDevice.findParam("H.087");
        mCurShowParams.add(dp); 
        dp = mDevice.findParam("H.088");
        mCurShowParams.add(dp);

        
        dp = mDevice.findParam("H.089");
        mCurShowParams.add(dp);
        dp = mDevice.findParam("H.090");
        mCurShowParams.add(dp); 
        dp = mDevice.findParam("H.091");
        mCurShowParams.add(dp); 
        dp = mDevice.findParam("H.092");
        mCurShowParams.add(dp); 
        dp = mDevice.findParam("H.093");
        mCurShowParams.add(dp);

        
        dp = mDevice.findParam("H.094");
        mCurShowParams.add(dp);
        dp = mDevice.findParam("H.095");
        mCurShowParams.add(dp); 
        dp = mDevice.findParam("H.096");
        mCurShowParams.add(dp); 
        dp = mDevice.findParam("H.097");
        // H.097 is the final entry, at position 118, giving 119 rows.
        mCurShowParams.add(dp); 
    }

    /**
     * The list may still be empty when it is bound here, because loadParamList first runs in
     * onResume.
     */
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_paraset, container, false);

        ListView list = (ListView)v.findViewById(R.id.lvParamItem);
        mParamListAdapter = new ParamListAdapter(getActivity());
        mParamListAdapter.setParamList(mCurShowParams);
        list.setAdapter(mParamListAdapter);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // The tapped position indexes straight into mCurShowParams, so it depends on the
                // order built by loadParamList; tapping row 25 opens H.001.
                DeviceParam dp = mCurShowParams.get(position);

                // The editor receives the parameter's function code and global index as extras,
                // and CHANGEPARAM_REQUEST marks this launch for the result callback.
                Intent intent = new Intent();
                intent.setClass(getActivity(), ParamEditActivity.class);
                intent.putExtra("funcode", dp.mFuncode);
                intent.putExtra("index", dp.mGlobalIndex);
                startActivityForResult(intent,CHANGEPARAM_REQUEST);
                //修改参数
            }
        });

        return v;
    }

    // BroadcastReceiver用于接收应用程序发来的参数加载广播
    private BroadcastReceiver mIdmsMsgReceiver = new BroadcastReceiver() {
	@Override
        public void onReceive(Context context, Intent intent) {
            // Both actions only redraw rows from the entries already in mCurShowParams; the list
            // itself is not rebuilt here.
            if (intent.getAction().equals("com.selvatia.idms.action.paramloaded")) {
                mParamListAdapter.notifyDataSetChanged();
            }
            else if (intent.getAction().equals("com.selvatia.idms.action.paramreloaddone")){
                mParamListAdapter.notifyDataSetChanged();
            }
        }
    };

    @Override
    public void onResume() {
        super.onResume();     
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.selvatia.idms.action.paramloaded");
        filter.addAction("com.selvatia.idms.action.paramreloaddone");
        // Must stay paired with unregisterReceiver in onPause, since unregistering a receiver that
        // is not registered throws IllegalArgumentException.
        getActivity().registerReceiver(mIdmsMsgReceiver,filter);
        
        // Rebuilding on every resume fetches each code's current device object again before the
        // adapter redraws.
        loadParamList();
        mParamListAdapter.notifyDataSetChanged();
    }

    @Override
    public void onPause() {
        super.onPause();
        getActivity().unregisterReceiver(mIdmsMsgReceiver);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }
    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }
}

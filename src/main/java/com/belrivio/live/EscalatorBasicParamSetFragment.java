/*
 * Shows a fixed set of seven device parameters in a list and opens the parameter editor for the
 * tapped one. Each onResume rebuilds the list from the device, listens for the two parameter
 * broadcasts and calls uploadParams; each broadcast only redraws the list. onPause removes the
 * receiver, so the registration lasts only while the fragment is resumed. The adapter is made in
 * onCreateView, which the fragment lifecycle runs before onResume uses it.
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

public class EscalatorBasicParamSetFragment extends Fragment {
    IdmsApp mApp;
    SwordDevice mDevice;
    private ParamListAdapter mParamListAdapter;
    
    /**
     * Refilled in place by loadParamList, so it stays the same instance handed to the adapter, and
     * click positions index into it.
     */
    private List<DeviceParam> mCurShowParams;
    
    static final int CHANGEPARAM_REQUEST = 0;
    
    public EscalatorBasicParamSetFragment() {
        mApp = IdmsApp.getInstance();
        mDevice = mApp.getSwordDevice();
        mCurShowParams = new ArrayList<DeviceParam>();
    }
    
    /**
     * Clears the list and then adds entries by funcode, so screen order follows these calls:
     * F00.01 is row 0 and F01.04 is row 6. Each findParam result is added as returned.
     */
    private void loadParamList() {
        mCurShowParams.clear();
        DeviceParam dp;
        
        dp = mDevice.findParam("F00.01");
        mCurShowParams.add(dp);
        
        dp = mDevice.findParam("F00.02");
        mCurShowParams.add(dp);
        
        dp = mDevice.findParam("F01.00");
        mCurShowParams.add(dp);
        
        dp = mDevice.findParam("F01.01");
        mCurShowParams.add(dp);
        
        dp = mDevice.findParam("F01.02");
        mCurShowParams.add(dp);
        
        dp = mDevice.findParam("F01.03");
        mCurShowParams.add(dp);
        
        dp = mDevice.findParam("F01.04");
        mCurShowParams.add(dp);
    }
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, 
            Bundle savedInstanceState) {
    
        View v = inflater.inflate(R.layout.fragment_paraset, container, false);
        ListView list = (ListView) v.findViewById(R.id.lvParamItem);
        mParamListAdapter = new ParamListAdapter(getActivity());
        mParamListAdapter.setParamList(mCurShowParams);
        list.setAdapter(mParamListAdapter);
        
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, 
                    int position, long id) {
                
                DeviceParam dp = mCurShowParams.get(position);
                Intent intent = new Intent();
                intent.setClass(getActivity(), ParamEditActivity.class);
                intent.putExtra("funcode", dp.mFuncode);
                // The editor gets both the funcode and the global index. No result handler exists
                // here; returning from the editor reruns onResume, which reloads the list and
                // requests values again.
                intent.putExtra("index", dp.mGlobalIndex);
                startActivityForResult(intent, CHANGEPARAM_REQUEST);
            }
        });
        return v;
    }
    
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }
    
    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }
    
    @Override
    public void onResume() {
        super.onResume();
        loadParamList();
    
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.selvatia.idms.action.paramloaded");
        filter.addAction("com.selvatia.idms.action.paramreloaddone");
        
        // Registered before uploadParams, so any broadcast that follows the upload request finds
        // the receiver in place.
        getActivity().registerReceiver(mIdmsMsgReceiver, filter);
        mParamListAdapter.notifyDataSetChanged();
        mDevice.uploadParams(null);
    }
    
    @Override
    public void onPause() {
        super.onPause();
        // Unregistering a receiver that is not registered throws, so this depends on the
        // registration made in the preceding onResume.
        getActivity().unregisterReceiver(mIdmsMsgReceiver);
    }
    
    private BroadcastReceiver mIdmsMsgReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Both actions lead to the same redraw; the list itself is not rebuilt here.
            if (intent.getAction().equals("com.selvatia.idms.action.paramloaded")) {
                mParamListAdapter.notifyDataSetChanged();
            } else if (intent.getAction().equals("com.selvatia.idms.action.paramreloaddone")) {
                mParamListAdapter.notifyDataSetChanged();
            }
        }
    };
}

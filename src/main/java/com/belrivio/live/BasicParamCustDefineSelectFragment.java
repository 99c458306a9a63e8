/*
 * Lets the user pick which device parameters belong to a custom parameter list, stored per device
 * type and per group number. Parameter groups appear as checkbox rows, and checking a group
 * expands it so its parameters appear beneath it as their own checkbox rows. Checking a parameter
 * marks it by its global index in the shared selection array. onResume loads the saved function
 * codes into that array and builds the rows, and onPause writes the selected codes back, so
 * changes made while the screen is showing are saved when it pauses.
 */
package com.belrivio.live;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.TextView;

import com.selvatia.idmstoolkit.R;

import java.util.ArrayList;
import java.util.List;

public class BasicParamCustDefineSelectFragment extends Fragment {
    /**
     * Both fields are read from the application singleton when the fragment is constructed, so the
     * fragment works on whatever device object the app holds at that moment.
     */
    IdmsApp mApp = IdmsApp.getInstance();
    SwordDevice mDevice = mApp.getSwordDevice();
    
    private Button bt_selectall;
    private Button bt_cancel;
    private Button bt_deselectall;
    private TextView tv_show;
    private ParamEditItemListAdapter mParamListAdapter;
    
    private int checkNum;
    /**
     * Set from the activity's "position" extra in onCreate; together with the device type it
     * selects which stored list is read and written.
     */
    private int mGroupId;//当前组号
    
    private List<ParamEditSelItem> mCurShowParams = new ArrayList<ParamEditSelItem>();
    /**
     * Expansion flags indexed by group id, which is the position in mParamGroups plus
     * ParamEditSelItem.GROUPID_START; a true entry makes loadParamList list that group's
     * parameters.
     */
    public boolean [] mGroupSel = new boolean [35];
    /**
     * Selection flags indexed by DeviceParam.mGlobalIndex; saveCustDefines writes out only indices
     * below mDevice.mTotalParamNum.
     */
    private boolean [] mParamSel = new boolean [1205];

    public class ParamEditItemListAdapter extends BaseAdapter{
        private LayoutInflater mInflater;
        public ParamEditItemListAdapter(Context ctx){
            mInflater = (LayoutInflater)ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }
        
        @Override
        public int getCount() {
            return mCurShowParams.size();
        }

        @Override
        public Object getItem(int position) {
            return mCurShowParams.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ParamEditSelItem selItem = mCurShowParams.get(position);
            if (convertView == null) {
                if (selItem.mItemType == ParamEditSelItem.IT_PARAMGROUP)
                    convertView = mInflater.inflate(R.layout.group_item, null);
                else
                    convertView = mInflater.inflate(R.layout.group_item, null);
            }
            TextView tvFuncode = (TextView)convertView.findViewById(R.id.param_funcode);
            TextView tvVal = (TextView)convertView.findViewById(R.id.param_val);
            TextView tvName = (TextView)convertView.findViewById(R.id.param_name);
            CheckBox cbSel = (CheckBox)convertView.findViewById(R.id.cb_sel);
            convertView.setBackgroundColor(Color.WHITE);
            cbSel.setVisibility(View.VISIBLE);
            // A fresh listener is installed on every bind and reads its item from the checkbox
            // tag, so a recycled view acts on the item it currently shows, not the one it was
            // created for.
            cbSel.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    ParamEditSelItem itmCur = (ParamEditSelItem)buttonView.getTag();
                    // A group box toggles expansion and rebuilds the whole list, because rows are
                    // added or removed; a parameter box only records its flag, since the row
                    // already shows the new state.
                    if (itmCur.mItemType == ParamEditSelItem.IT_PARAMGROUP) {
                        mGroupSel[itmCur.mGroupId] = isChecked;
                        changeSelection();
                    } else {
                        mParamSel[itmCur.mParam.mGlobalIndex] = isChecked;
                    }
                }
            });
            // The tag is set before setChecked below, so if setChecked fires the listener, it
            // writes back the value this row already holds.
            cbSel.setTag(selItem);
            if (selItem.mItemType == ParamEditSelItem.IT_PARAMGROUP) {
                tvFuncode.setVisibility(View.GONE);
                // Group ids were offset by GROUPID_START in loadParamList, so subtracting it gives
                // back the position in mParamGroups; the third group, at position 2, has id 2 +
                // GROUPID_START and maps back to 2.
                ParamGroup group = mDevice.mParamGroups.get(selItem.mGroupId-ParamEditSelItem.GROUPID_START);
                
                if(group != null){
                    if(group.mName != null)
                        tvName.setText(group.mName);
                }
                
                cbSel.setChecked(mGroupSel[selItem.mGroupId]);
            }
            else {
                tvVal.setVisibility(View.GONE);
                tvFuncode.setVisibility(View.VISIBLE);                  
                
                tvName.setText(selItem.mParam.mName);
                tvFuncode.setText(selItem.mParam.mFuncode);
                
                cbSel.setChecked(mParamSel[selItem.mParam.mGlobalIndex]);
            }
                
            return convertView;
        }
    }
    
    /**
     * Rebuilds the rows: one header per group that has parameters, followed by that group's
     * parameters only when its expansion flag is set. The parameters form a contiguous slice of
     * mDevice.mParams, so a group with mStartIndex 10 and mParamNum 3 contributes entries 10, 11
     * and 12.
     */
    private void loadParamList() {
        mCurShowParams.clear();
        
        int grpidx = 0;
        for (ParamGroup group: mDevice.mParamGroups) {
            // Empty groups get no row but still advance grpidx, so ids keep matching positions in
            // mParamGroups for the lookup in getView.
            if (group.mParamNum <= 0) {
                ++grpidx;
                continue;
            }
            
            ParamEditSelItem itm = new ParamEditSelItem();
            itm.mItemType = ParamEditSelItem.IT_PARAMGROUP;
            itm.mGroupId = grpidx + ParamEditSelItem.GROUPID_START;
            itm.mGroup = true;
            mCurShowParams.add(itm);

            int idx = group.mStartIndex;
            int cnt = group.mParamNum;
            
            if (mGroupSel[grpidx + ParamEditSelItem.GROUPID_START]) {
                for (int i=idx; i<idx+cnt; ++i) {
                    ParamEditSelItem itm1 = new ParamEditSelItem();
                    itm1.mItemType = ParamEditSelItem.IT_PARAM;
                    itm1.mParam = mDevice.mParams[i];
                    mCurShowParams.add(itm1);                
                }
            }
            
            ++grpidx; 
        }
        
    }
    
    private void initGroupSel() {
        for (int i=0; i<mGroupSel.length; ++i)
            mGroupSel[i] = false;
    }
    
    /**
     * Clears all flags, then marks each parameter whose function code appears in the stored
     * comma-separated list, skipping codes findParam does not resolve. The trailing comma written
     * by saveCustDefines adds no element, because String.split drops trailing empty strings.
     */
    private void initParamSel() {
        for (int i=0; i<mParamSel.length; ++i)
            mParamSel[i] = false;
        
        String[] fcodes = IdmsUtils.getCustDefines(getActivity().getApplicationContext(), mDevice.getDeviceType(), mGroupId).split(",");
        for (int j = 0; j < fcodes.length; j++) {
            DeviceParam dp = mDevice.findParam(fcodes[j]);
            if (dp != null) {
                mParamSel[dp.mGlobalIndex] = true;
            }
        }
    }
    
    private void changeSelection() {
        loadParamList();
        mParamListAdapter.notifyDataSetChanged();
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_para_custdefine_select, container, false);
         
       
        bt_selectall = (Button) v.findViewById(R.id.btnSelectAll);
//全选CB
        bt_cancel = (Button) v.findViewById(R.id.btnCancelSelectAll);
//反选CB
        bt_deselectall = (Button) v.findViewById(R.id.bt_DeSelectAll);
        
        tv_show = (TextView) v.findViewById(R.id.tv);
         
        
        
        bt_selectall.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                
                // Sets every slot, including those past mTotalParamNum; only the visible rows are
                // redrawn, and group expansion stays as it was.
                for(int i = 0; i<mParamSel.length;i++ ){
                    mParamSel[i] = true;
                }
                dataChanged();

            }
        });
       
        
        bt_cancel.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                
                // Inverts every selection flag.
                for(int i = 0; i<mParamSel.length;i++ ){
                     mParamSel[i] = !mParamSel[i];
                }
                dataChanged();
            }
        });
        
        
        bt_deselectall.setOnClickListener(new View.OnClickListener() {
            
            public void onClick(View v) {
                // Re-reads the stored list, so the result is the last saved selection rather than
                // an empty one.
                initParamSel();
                dataChanged();
            }
        });
        
        ListView list = (ListView)v.findViewById(R.id.lvParamItem);
        mParamListAdapter = new ParamEditItemListAdapter(getActivity());
        list.setAdapter(mParamListAdapter);

        return v;
    }

    @Override
	public void onResume() {
        super.onResume();

        // Groups start collapsed on each resume, and selections are reloaded before the rows are
        // built so getView reads the current flags.
        initGroupSel();
        initParamSel();
        loadParamList();
        mParamListAdapter.notifyDataSetChanged();

    }

    /**
     * Joins the codes of the selected parameters in global-index order, each followed by a comma:
     * with indices 0 and 2 selected and codes A and B, the stored string is "A,B,". The order in
     * which the user clicked is not kept.
     */
    private void saveCustDefines() {
        String strDefines = "";
        for (int i = 0; i < mDevice.mTotalParamNum; i++) {
            if (mParamSel[i]) {
                strDefines += mDevice.mParams[i].mFuncode + ",";
            }
        }
        IdmsUtils.setCustDefines(getActivity().getApplicationContext(), mDevice.getDeviceType(), mGroupId, strDefines);
    }
    
    @Override
	public void onPause() {
        super.onPause();
        saveCustDefines();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent=getActivity().getIntent();
        // If the extra is missing, the group number falls back to 0.
        mGroupId = intent.getIntExtra("position", 0);
    }
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }
    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }
    private void dataChanged(){
        mParamListAdapter.notifyDataSetChanged();
    }
}

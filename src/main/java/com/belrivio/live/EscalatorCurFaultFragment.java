/*
 * Shows the device's current fault and nine earlier ones, and keeps refreshing them while the
 * fragment is visible. onResume builds a 43-entry polling list, shows the last loaded values at
 * once and posts MSG_UPDATE after 500 ms. The handler then reads the list in batches of up to ten
 * through readParams, each reply sending the next batch. After the last batch it rebuilds the ten
 * fault rows and restarts after 200 ms. onPause sets mViewPaused and increments mPauseCount, which
 * the handler checks to drop late messages. Tapping a row opens the detail screen with that row's
 * values.
 */
package com.belrivio.live;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.selvatia.idmstoolkit.R;

import java.util.ArrayList;
import java.util.List;

public class EscalatorCurFaultFragment extends Fragment {
    private static final String TAG = "EscalatorCurFaultFragment";
    IdmsApp mApp;
    SwordDevice mDevice;
    private FaultListAdapter mFaultListAdapter;
    private List<FaultItem> mFaultList;
    /**
     * Polling list built by initParams; only its group and index pairs go to readParams, and its
     * size decides when a round ends.
     */
    private List<DeviceParam> dpList;
    private boolean mViewPaused;
    /**
     * Incremented on every pause and stamped into each read request's arg1. Example: a batch sent
     * at count 3 whose reply lands after a pause and resume sees count 4 and is dropped, so it
     * cannot start a second chain beside the new one.
     */
    private int mPauseCount;
    
    private final int MSG_LOADRESULT = 1;
    private final int MSG_UPDATE = 2;

    public EscalatorCurFaultFragment() {
        mApp = IdmsApp.getInstance();
        mDevice = mApp.getSwordDevice();
        mFaultList = new ArrayList<FaultItem>();
        dpList = new ArrayList<DeviceParam>();
    }
    
    /**
     * Next dpList position to request. It moves forward only after a batch is sent, so reaching
     * dpList.size() means every entry has been requested.
     */
    private int mCurLoadPos;
    
    /**
     * Sends one batch read of at most ten entries, starting at mCurLoadPos. With 43 entries the
     * batches are 10, 10, 10, 10 and then 3: at position 40 the size is not above 50, so num
     * becomes 43 - 40. Slots past num in the fixed arrays stay zero.
     */
    private void loadStatusVal() {
        int group[] = new int[10];
        int idx[] = new int[10];
        int num;
        
        if (dpList.size() > mCurLoadPos + 10) {
            num = 10;
        } else {
            num = dpList.size() - mCurLoadPos;
        }
        
        for (int i = 0; i < num; ++i) {
            DeviceParam dp = dpList.get(mCurLoadPos + i);
            group[i] = dp.mGroup;
            idx[i] = dp.mIndex;
        }
        
        Log.i(TAG, "start load status val, total num = " + num + " CurLoadPos " + mCurLoadPos);
        
        // The reply message is built here so it carries the pause count at send time, which the
        // handler compares before acting on the reply.
        Message newmsg = mHandler.obtainMessage(MSG_LOADRESULT);
        newmsg.arg1 = mPauseCount;
        mDevice.readParams(num, group, idx, newmsg);
        
        mCurLoadPos += num;
    }
    
    /**
     * Rebuilds the rows from the values loaded during the round and tells the adapter to redraw.
     */
    private void updateFaultList() {
        // calculate fault list
        loadFaultList();
        mFaultListAdapter.notifyDataSetChanged();
    }
    
    /**
     * Builds the polling list from consecutive mParams slots: F90.00 and the ten after it, then
     * two reserved skipped, then the date F90.13 and F90.14, then nine groups of three, then
     * F92.46 to F92.48, for 43 entries. This relies on mParams holding those slots next to each
     * other.
     */
    private void initParams() {
        dpList.clear();
        
        DeviceParam dp;
        
        dp = mDevice.findParam("F90.00");
        int idx = dp.mGlobalIndex;
        
        for (int i = 0; i < 11; ++i) {
            dp = mDevice.mParams[idx++];
            dpList.add(dp);
        }
        
        idx += 2;
        dp = mDevice.mParams[idx++];
        dpList.add(dp);
        dp = mDevice.mParams[idx++];
        dpList.add(dp);
        
        for (int i = 0; i < 9; ++i) {
            dp = mDevice.mParams[idx++];
            dpList.add(dp);
            dp = mDevice.mParams[idx++];
            dpList.add(dp);
            dp = mDevice.mParams[idx++];
            dpList.add(dp);
        }
        
        dp = mDevice.findParam("F92.46");
        dpList.add(dp);
        dp = mDevice.findParam("F92.47");
        dpList.add(dp);
        dp = mDevice.findParam("F92.48");
        dpList.add(dp);
    }
    
    /**
     * Rebuilds ten rows from the loaded values: one detailed row from F90.00 onward and nine short
     * rows from F90.15. A code of 100 or more becomes code 7 with the remainder as subcode, so 112
     * shows as E07 with subcode 12; a code of 45 stays E45 and no subcode is set.
     */
    private void loadFaultList() {
        mFaultList.clear();
        
        DeviceParam dp;
        
        dp = mDevice.findParam("F90.00");
        int idx = dp.mGlobalIndex;
        
        // first item
        FaultItem fi = new FaultItem();
        fi.setDevType(2);
        fi.setHaveDetail(1);
        
        if (dp.mValLoad >= 100) {
            fi.setCode(7);
            fi.setSubcode((int)(dp.mValLoad - 100));
        } else {
            fi.setCode((int)dp.mValLoad);
        }
        
        // detail values follow the fault code
        idx++;
        dp = mDevice.mParams[idx++];
        fi.setVolt(dp.getLoadVal());
        dp = mDevice.mParams[idx++];
        fi.setCurrent(dp.getLoadVal());
        dp = mDevice.mParams[idx++];
        fi.setFreq(dp.getLoadVal());
        dp = mDevice.mParams[idx++];
        fi.setInvertState((int) dp.mValLoad);
        // Three slots are ORed into one value at shifts 0, 16 and 32, in that order; changing the
        // order moves their bits.
        long ins = 0;
        dp = mDevice.mParams[idx++];
        ins |= dp.mValLoad;
        dp = mDevice.mParams[idx++];
        ins |= dp.mValLoad << 16;
        dp = mDevice.mParams[idx++];
        ins |= dp.mValLoad << 32;
        fi.setMBInputState(ins);
        
        long outs;
        dp = mDevice.mParams[idx++];
        outs = dp.mValLoad;
        fi.setMBOutputState(outs);
        
        dp = mDevice.mParams[idx++];
        ins = dp.mValLoad;
        fi.setBoxBInputState(ins);
        
        dp = mDevice.mParams[idx++];
        outs = dp.mValLoad;
        fi.setBoxBOutputState(outs);
        
        int tm;
        int monday;
        // The date parts are looked up by funcode rather than by slot, because two slots lie
        // between the last detail value and the date.
        dp = mDevice.findParam("F90.13");
        monday = (int) dp.mValLoad;
        dp = mDevice.findParam("F90.14");
        tm = (int) dp.mValLoad;
        fi.setDate(monday, tm);
        
        mFaultList.add(fi);
        
        // next 9 item
        dp = mDevice.findParam("F90.15");
        idx = dp.mGlobalIndex;
        
        // Each earlier fault takes three consecutive slots: the code, then the two date parts. The
        // nine groups starting at F90.15 cover 27 slots, which matches initParams.
        for (int i = 0; i < 9; ++i) {
            dp = mDevice.mParams[idx++];
            fi = new FaultItem();
            fi.setDevType(2);
            // Only the first row carries detail values; these rows leave them unset and set
            // havedetail to 0.
            fi.setHaveDetail(0);
            
            if (dp.mValLoad >= 100) {
                fi.setCode(7);
                fi.setSubcode((int)(dp.mValLoad - 100));
            } else {
                fi.setCode((int)dp.mValLoad);
            }
            
            dp = mDevice.mParams[idx++];
            monday = (int) dp.mValLoad;
            dp = mDevice.mParams[idx++];
            tm = (int) dp.mValLoad;
            fi.setDate(monday, tm);
            
            mFaultList.add(fi);
        }
    }
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, 
            Bundle savedInstanceState) {
    
        View v = inflater.inflate(R.layout.fragment_curfault, container, false);
        ListView list = (ListView) v.findViewById(R.id.lvFaultList);
        mFaultListAdapter = new FaultListAdapter(getActivity());
        list.setAdapter(mFaultListAdapter);
        
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, 
                    int position, long id) {
                
                // The row position indexes mFaultList, the same list that getCount and getView
                // read, so positions line up with rows.
                FaultItem fi = mFaultList.get(position);
                Intent intent = new Intent();
                intent.setClass(getActivity(), FaultDetailViewActivity.class);
                intent.putExtra("code", fi.getCode());
                // The device type comes from the device, not from the value 2 set on each
                // FaultItem.
                intent.putExtra("devtype", mDevice.getDeviceType());
                intent.putExtra("type", 1);
                intent.putExtra("subcode", fi.getSubcode());
                intent.putExtra("date", fi.getDate());
                intent.putExtra("volt", fi.getVolt());
                intent.putExtra("current", fi.getCurrent());
                intent.putExtra("freq", fi.getFreq());
                intent.putExtra("invertstate", fi.getInvertState());
                intent.putExtra("mbins", fi.getMBInputState());
                intent.putExtra("mbouts", fi.getMBOutputState());
                intent.putExtra("bbins", fi.getBoxBInputState());
                intent.putExtra("bbouts", fi.getBoxBOutputState());
                intent.putExtra("havedetail", fi.getHaveDetail());
                startActivity(intent);
            }
        });
        return v;
    }
    
    @Override
    public void onPause() {
        super.onPause();
        // Only MSG_UPDATE is removed. A batch reply still on its way is dropped by the mViewPaused
        // or pause count check in the handler, which ends the polling chain.
        mViewPaused = true;
        mPauseCount++;
        Log.e(TAG, "=============fragment paused, stop update run state!");
        mHandler.removeMessages(MSG_UPDATE);
    }
    
    @Override
    public void onResume() {
        super.onResume();
        
        // The polling list is rebuilt before the first MSG_UPDATE, so batch reads use the current
        // slots. loadFaultList runs now so the rows show previously loaded values without waiting
        // a full round.
        initParams();
        
        loadFaultList();
        mViewPaused = false;
        Log.e(TAG, "==========fragment resume, start update run state!");
        
        // Reset here and again on MSG_UPDATE, so a new chain always starts at the first entry.
        mCurLoadPos = 0;
        mHandler.sendEmptyMessageDelayed(MSG_UPDATE, 500);
    }
    
    public class FaultListAdapter extends BaseAdapter {
        private LayoutInflater mInflater;
        
        public FaultListAdapter(Context ctx) {
            mInflater = (LayoutInflater) ctx.getSystemService(Context.
                    LAYOUT_INFLATER_SERVICE);
        }
        
        @Override
        public int getCount() {
            return mFaultList.size();
        }
        
        @Override
        public Object getItem(int position) {
            return mFaultList.get(position);
        }
        
        @Override
        public long getItemId(int position) {
            return position;
        }
        
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            FaultItem fi = mFaultList.get(position);
            
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.fault_item, null);
            }
            
            TextView tvCode = (TextView) convertView.findViewById(R.id.fault_code);
            TextView tvSubCode = (TextView) convertView.findViewById(R.id.fault_subcode);
            TextView tvDate = (TextView) convertView.findViewById(R.id.fault_date);
            
            // Codes and subcodes are zero-padded to two digits, so code 7 shows as E07.
            tvCode.setText(String.format("E%02d", fi.getCode()));
            String strlb = getActivity().getResources().getString(R.string.lbliftfaultsubcode);
            tvSubCode.setText(strlb + String.format("%02d", fi.getSubcode()));
            tvDate.setText(fi.getDate());
            
            return convertView;
        }
    }
    
    /**
     * Created as a field, so it binds to the Looper of the thread that constructs the fragment;
     * all polling steps run there, one message at a time.
     */
    class ServiceMsgHandler extends Handler {
        public ServiceMsgHandler() {}
        
        @Override
        public void handleMessage(Message msg) {
            // Dropping messages here stops the chain; polling only restarts when onResume posts
            // MSG_UPDATE. A reply from before the last pause carries that pause count.
            if (mViewPaused || (msg.what == MSG_LOADRESULT && msg.arg1 != mPauseCount)) {
                Log.i(TAG, "===============got message when view is paused!");
                return;
            }
            
            if (msg.what == MSG_UPDATE) {
                mCurLoadPos = 0;
                loadStatusVal();
            } else if (msg.what == MSG_LOADRESULT) {
                // This is the reply to the last batch and every entry has been requested, so the
                // rows are rebuilt and a new round is posted.
                if (mCurLoadPos >= dpList.size()) {
                    mCurLoadPos = 0;
                    updateFaultList();
                    
                    // update after 200ms
                    this.sendEmptyMessageDelayed(MSG_UPDATE, 200);
                } else {
                    // More entries remain, so the next batch goes out straight from this reply and
                    // the batches run one after another.
                    loadStatusVal();
                }
            }
        }
    }
    
    private final ServiceMsgHandler mHandler = new ServiceMsgHandler();
}

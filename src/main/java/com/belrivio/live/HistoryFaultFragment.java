/*
 * Lists the fault records stored for the app's current device and shows them in a ListView.
 * Tapping a row opens FaultDetailViewActivity with that record's fields as extras. A
 * ContentObserver registered in onCreate reloads the list and refreshes the adapter when data
 * under FaultItem.CONTENT_URI changes, and onDestroy unregisters it. The adapter reads mFaultList
 * directly, so the list must change only on the thread that draws it, which is why the observer
 * gets a Handler created during onCreate.
 */
package com.belrivio.live;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.ContentObserver;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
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

public class HistoryFaultFragment extends Fragment {
	private final String TAG = "HistoryFaultFragment";
	private List<FaultItem> mFaultList = new ArrayList<FaultItem>();
	private FaultListAdapter mAdapter;
	private FaultItemObserver mObserver = null;
	private ContentResolver mResolver = null;
	IdmsApp mApp = IdmsApp.getInstance();
	SwordDevice mDevice = mApp.getSwordDevice();
	
	/**
	 * onChange runs on the thread of the Handler passed in, which keeps list reloads on the UI
	 * thread.
	 */
	private class FaultItemObserver extends ContentObserver {
	    public FaultItemObserver(Handler handler) {
	        super(handler);
	    }
	
	    @Override
	    public void onChange(boolean selfChange) {
	    	Log.e(TAG, "========================Fault records in database changed, reload it!"); 
	    	loadFaultList();
	    	mAdapter.notifyDataSetChanged();
	     }
	}

	public HistoryFaultFragment() {
		
	}
	
	private void loadFaultList() {
		// Column order matters, because the reads below take indices 2 to 13 of this projection,
		// and ID and t_devid at indices 0 and 1 are not read.
		final String[] PROJECTION = { FaultItem.ID, "t_devid", "t_code", 
				"t_subcode", "t_date", "t_volt", "t_current", 
				"t_freq", "t_invertstate", "t_mbinput", "t_mboutput",
				"t_boxbinput", "t_boxboutput", "t_havedetail" };
		// Rows are matched on both device id and device type, and each value is formatted as a
		// decimal string for its placeholder, so id 5 and type 1 give {"5", "1"}.
		final String FILTER = "t_devid=? and t_devtype=?";
		final String[] FILTER_ARGS = {
				String.format("%d",mDevice.getDevId()),
				String.format("%d", mDevice.getDeviceType()) };
		
		Cursor cursor = mResolver.query(FaultItem.CONTENT_URI, PROJECTION, FILTER, FILTER_ARGS, null);
		if (cursor == null) {
			Log.i(TAG, "=====================cursor is NULL===================");
		} else {
			// The list is refilled from the rows that come back; an empty result empties it, and
			// a null cursor keeps the previous entries.
			mFaultList.clear();
			if (cursor.moveToFirst()) {
				do {
					FaultItem fi = new FaultItem();
					fi.setCode(cursor.getInt(2));
					fi.setSubcode(cursor.getInt(3));
					fi.setDate(cursor.getString(4));
					fi.setVolt(cursor.getString(5));
					fi.setCurrent(cursor.getString(6));
					fi.setFreq(cursor.getString(7));
					fi.setInvertState(cursor.getInt(8));
					fi.setMBInputState(cursor.getLong(9));
					fi.setMBOutputState(cursor.getLong(10));
					fi.setBoxBInputState(cursor.getLong(11));
					fi.setBoxBOutputState(cursor.getLong(12));
					fi.setHaveDetail(cursor.getInt(13));
					// The type comes from the device rather than the row, since the filter already
					// limits rows to that type.
					fi.setDevType(mDevice.getDeviceType());
					
					mFaultList.add(fi);
					
				} while (cursor.moveToNext());
			}
			cursor.close();
		}
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mObserver = new FaultItemObserver(new Handler());
		mResolver = getActivity().getContentResolver();
		// Passing true also reports changes on URIs below CONTENT_URI, such as a single record's
		// URI.
		mResolver.registerContentObserver(FaultItem.CONTENT_URI, true, mObserver);
	}
	
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    	View v = inflater.inflate(R.layout.fragment_curfault, container, false);
    	
    	loadFaultList();
    	
    	ListView list = (ListView) v.findViewById(R.id.lvFaultList);
    	mAdapter = new FaultListAdapter(getActivity());
		list.setAdapter(mAdapter);
		
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The row position indexes mFaultList directly, which matches getItemId returning
				// the position.
				FaultItem fi = mFaultList.get(position);
				Intent intent=new Intent();
				intent.setClass(getActivity(), FaultDetailViewActivity.class);
				intent.putExtra("type", 2);
				intent.putExtra("code",fi.getCode());
				intent.putExtra("subcode",fi.getSubcode());
				intent.putExtra("date",fi.getDate());
				intent.putExtra("volt",fi.getVolt());
				intent.putExtra("current",fi.getCurrent());
				intent.putExtra("freq",fi.getFreq());
				intent.putExtra("invertstate",fi.getInvertState());
				intent.putExtra("havedetail",fi.getHaveDetail());
				intent.putExtra("devtype",fi.getDevType());
				intent.putExtra("mbins", fi.getMBInputState());
				intent.putExtra("mbouts", fi.getMBOutputState());
				intent.putExtra("bbins", fi.getBoxBInputState());
				intent.putExtra("bbouts", fi.getBoxBOutputState());
				startActivity(intent);
			}
		});
    	
        return v;
    }
    
    @Override
    public void onDestroy() {
    	Log.e(TAG, "========onDestroy==========");
    	super.onDestroy();
        // Stops reloads once the fragment is gone, and without it the resolver would keep calling
        // into this fragment.
        mResolver.unregisterContentObserver(mObserver);
    }
	
	public class FaultListAdapter extends BaseAdapter {
		private LayoutInflater mInflater;
		
		public FaultListAdapter(Context ctx) {
			mInflater = (LayoutInflater)ctx
		    		.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}
		
	    public int getCount() {
	        return mFaultList.size();
	    }
	
	    public Object getItem(int position) {
	        return mFaultList.get(position);
	    }
	
	    public long getItemId(int position) {
	        return position;
	    }
	
	    public View getView(int position, View convertView, ViewGroup parent) {
	    	FaultItem fi = mFaultList.get(position);
	        
	        if (convertView == null) {
	        	convertView = mInflater.inflate(R.layout.fault_item, null);
	        }
	        
	        TextView tvCode = (TextView)convertView.findViewById(R.id.fault_code);
	        TextView tvSubCode = (TextView)convertView.findViewById(R.id.fault_subcode);
	        TextView tvDate = (TextView)convertView.findViewById(R.id.fault_date);
	        
	        // Codes are zero-padded to two digits, so code 7 shows as E07 and subcode 3 shows as
	        // the label followed by 03.
	        tvCode.setText(String.format("E%02d",fi.getCode()));
	        String strlb= getActivity().getResources().getString(R.string.lbliftfaultsubcode);
	        tvSubCode.setText(strlb+String.format("%02d", fi.getSubcode()));
	        tvDate.setText(fi.getDate());
	        
	        return convertView;
	    } 
	}
	
}

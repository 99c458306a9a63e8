/*
 * A fragment that lists device parameters under four group headers, where ticking a header's
 * checkbox shows that group's parameters under it. It also has a spinner of layer numbers and a
 * button that writes the chosen layer to a device parameter. The header checkboxes write into
 * mGroupSel. loadParamList then rebuilds mCurShowParams from mGroupSel, and the adapter redraws
 * from that list. Tapping a parameter row opens ParamEditActivity for that parameter. onResume
 * rebuilds the list, so the rows redraw when the fragment comes back into view.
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
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.selvatia.idmstoolkit.R;

import java.util.ArrayList;
import java.util.List;

public class ComfortTestFragment extends Fragment {
	
	/**
	 * Taken from the IdmsApp instance when the fragment is constructed and shared by the list, the
	 * spinner and the call button.
	 */
	IdmsApp mApp;
	SwordDevice mDevice;
	IdmsServer mServer;

	/**
	 * Header labels, looked up by group id 0 to 3, so the resource array needs at least four
	 * entries.
	 */
	private String[] mGroupNames;
	/**
	 * Request code passed to startActivityForResult when a parameter row opens the edit screen.
	 */
	static final int CHANGEPARAM_REQUEST = 0;
	private ParamEditItemListAdapter mParamListAdapter;
	/**
	 * Rows in display order, mixing group headers and parameters; the adapter's count, items and
	 * positions all come from this list.
	 */
	private List<ParamEditSelItem> mCurShowParams = new ArrayList<ParamEditSelItem>();

	/**
	 * Expanded state per group id, read by loadParamList and written by the header checkboxes;
	 * only indices 0 to 3 are used here.
	 */
	public boolean[] mGroupSel = new boolean[5];
	
	private Spinner spLayers;
	/**
	 * Backing list of the spinner adapter, filled once in onCreateView.
	 */
	private List<String> mLayers = new ArrayList<String>();
	private ArrayAdapter<String> adapter;
	
	/**
	 * Zero-based spinner position of the chosen layer; the value written to the device is this
	 * plus one.
	 */
	private int mCallLayer;
	
	/**
	 * Looked up once per onCreateView and null when the device lacks the parameter, which disables
	 * the call button.
	 */
	DeviceParam dpCallLayer, dpMaxLayer;
	
	public ComfortTestFragment()
	{
		mApp = IdmsApp.getInstance();
		mDevice = mApp.getSwordDevice();
		mServer = mApp.getServer();
	}
	
	/**
	 * Sets every group to collapsed, so each onCreate starts with only the four headers shown.
	 */
	private void initGroupSel()
	{
		for (int i=0; i<mGroupSel.length; i++)
			mGroupSel[i] = false;	
	}
	/**
	 * Rebuilds the rows from scratch: each of the four headers is always added, and a group's
	 * parameters follow it only when its flag is set. With only group 1 ticked and every code
	 * found, the list has 4 headers plus 8 parameters, 12 rows.
	 */
	private void loadParamList()
	{
		mCurShowParams.clear();
		
		// The header row carries the group id that its checkbox tag and its label lookup use.
		ParamEditSelItem itm = new ParamEditSelItem();
		itm.mItemType = ParamEditSelItem.IT_PARAMGROUP;
		itm.mGroupId = 0;
		mCurShowParams.add(itm);
		if (mGroupSel[0])
		{
			// A code the device does not know is skipped silently, so a group may show fewer rows
			// than it lists.
			DeviceParam dp = mDevice.findParam("d.005");
			if (dp != null)
			{
				itm = new ParamEditSelItem();
				itm.mItemType = ParamEditSelItem.IT_PARAM;
				itm.mParam = dp;
				mCurShowParams.add(itm);
			}
			dp = mDevice.findParam("d.030");
			if (dp != null)
			{
				itm = new ParamEditSelItem();
				itm.mItemType = ParamEditSelItem.IT_PARAM;
				itm.mParam = dp;
				mCurShowParams.add(itm);
			}
		}
		
		itm = new ParamEditSelItem();
		itm.mItemType = ParamEditSelItem.IT_PARAMGROUP;
		itm.mGroupId = 1;
		mCurShowParams.add(itm);
		if (mGroupSel[1])
		{
			DeviceParam dp = mDevice.findParam("b.034");
			if (dp != null)
			{
				itm = new ParamEditSelItem();
				itm.mItemType = ParamEditSelItem.IT_PARAM;
				itm.mParam = dp;
				mCurShowParams.add(itm);
			}
			dp = mDevice.findParam("b.035");
			if (dp != null)
			{
				itm = new ParamEditSelItem();
				itm.mItemType = ParamEditSelItem.IT_PARAM;
				itm.mParam = dp;
				mCurShowParams.add(itm);
			}
			dp = mDevice.findParam("b.036");
			if (dp != null)
			{
				itm = new ParamEditSelItem();
				itm.mItemType = ParamEditSelItem.IT_PARAM;
				itm.mParam = dp;
				mCurShowParams.add(itm);
			}
			dp = mDevice.findParam("P.027");
			if (dp != null)
			{
				itm = new ParamEditSelItem();
				itm.mItemType = ParamEditSelItem.IT_PARAM;
				itm.mParam = dp;
				mCurShowParams.add(itm);
			}
			dp = mDevice.findParam("L.004");
			if (dp != null)
			{
				itm = new ParamEditSelItem();
				itm.mItemType = ParamEditSelItem.IT_PARAM;
				itm.mParam = dp;
				mCurShowParams.add(itm);
			}
			dp = mDevice.findParam("L.017");
			if (dp != null)
			{
				itm = new ParamEditSelItem();
				itm.mItemType = ParamEditSelItem.IT_PARAM;
				itm.mParam = dp;
				mCurShowParams.add(itm);
			}
			dp = mDevice.findParam("L.001");
			if (dp != null)
			{
				itm = new ParamEditSelItem();
				itm.mItemType = ParamEditSelItem.IT_PARAM;
				itm.mParam = dp;
				mCurShowParams.add(itm);
			}
			dp = mDevice.findParam("L.002");
			if (dp != null)
			{
				itm = new ParamEditSelItem();
				itm.mItemType = ParamEditSelItem.IT_PARAM;
				itm.mParam = dp;
				mCurShowParams.add(itm);
			}
		}
		
		
		itm = new ParamEditSelItem();
		itm.mItemType = ParamEditSelItem.IT_PARAMGROUP;
		itm.mGroupId = 2;
		mCurShowParams.add(itm);
		if (mGroupSel[2])
		{
			DeviceParam dp = mDevice.findParam("L.003");
			if (dp != null)
			{
				itm = new ParamEditSelItem();
				itm.mItemType = ParamEditSelItem.IT_PARAM;
				itm.mParam = dp;
				mCurShowParams.add(itm);
			}
			dp = mDevice.findParam("L.005");
			if (dp != null)
			{
				itm = new ParamEditSelItem();
				itm.mItemType = ParamEditSelItem.IT_PARAM;
				itm.mParam = dp;
				mCurShowParams.add(itm);
			}
			dp = mDevice.findParam("o.024");
			if (dp != null)
			{
				itm = new ParamEditSelItem();
				itm.mItemType = ParamEditSelItem.IT_PARAM;
				itm.mParam = dp;
				mCurShowParams.add(itm);
			}
		}

		itm = new ParamEditSelItem();
		itm.mItemType = ParamEditSelItem.IT_PARAMGROUP;
		itm.mGroupId = 3;
		mCurShowParams.add(itm);
		if (mGroupSel[3])
		{
			DeviceParam dp = mDevice.findParam("b.027");
			if (dp != null)
			{
				itm = new ParamEditSelItem();
				itm.mItemType = ParamEditSelItem.IT_PARAM;
				itm.mParam = dp;
				mCurShowParams.add(itm);
			}
			dp = mDevice.findParam("C.007");
			if (dp != null)
			{
				itm = new ParamEditSelItem();
				itm.mItemType = ParamEditSelItem.IT_PARAM;
				itm.mParam = dp;
				mCurShowParams.add(itm);
			}
			dp = mDevice.findParam("E.007");
			if (dp != null)
			{
				itm = new ParamEditSelItem();
				itm.mItemType = ParamEditSelItem.IT_PARAM;
				itm.mParam = dp;
				mCurShowParams.add(itm);
			}
			dp = mDevice.findParam("L.006");
			if (dp != null)
			{
				itm = new ParamEditSelItem();
				itm.mItemType = ParamEditSelItem.IT_PARAM;
				itm.mParam = dp;
				mCurShowParams.add(itm);
			}
			dp = mDevice.findParam("L.007");
			if (dp != null)
			{
				itm = new ParamEditSelItem();
				itm.mItemType = ParamEditSelItem.IT_PARAM;
				itm.mParam = dp;
				mCurShowParams.add(itm);
			}
			dp = mDevice.findParam("L.008");
			if (dp != null)
			{
				itm = new ParamEditSelItem();
				itm.mItemType = ParamEditSelItem.IT_PARAM;
				itm.mParam = dp;
				mCurShowParams.add(itm);
			}
			dp = mDevice.findParam("L.009");
			if (dp != null)
			{
				itm = new ParamEditSelItem();
				itm.mItemType = ParamEditSelItem.IT_PARAM;
				itm.mParam = dp;
				mCurShowParams.add(itm);
			}
			dp = mDevice.findParam("L.010");
			if (dp != null)
			{
				itm = new ParamEditSelItem();
				itm.mItemType = ParamEditSelItem.IT_PARAM;
				itm.mParam = dp;
				mCurShowParams.add(itm);
			}
			dp = mDevice.findParam("L.011");
			if (dp != null)
			{
				itm = new ParamEditSelItem();
				itm.mItemType = ParamEditSelItem.IT_PARAM;
				itm.mParam = dp;
				mCurShowParams.add(itm);
			}
			dp = mDevice.findParam("L.012");
			if (dp != null)
			{
				itm = new ParamEditSelItem();
				itm.mItemType = ParamEditSelItem.IT_PARAM;
				itm.mParam = dp;
				mCurShowParams.add(itm);
			}
			dp = mDevice.findParam("L.013");
			if (dp != null)
			{
				itm = new ParamEditSelItem();
				itm.mItemType = ParamEditSelItem.IT_PARAM;
				itm.mParam = dp;
				mCurShowParams.add(itm);
			}
			dp = mDevice.findParam("L.014");
			if (dp != null)
			{
				itm = new ParamEditSelItem();
				itm.mItemType = ParamEditSelItem.IT_PARAM;
				itm.mParam = dp;
				mCurShowParams.add(itm);
			}
			dp = mDevice.findParam("L.015");
			if (dp != null)
			{
				itm = new ParamEditSelItem();
				itm.mItemType = ParamEditSelItem.IT_PARAM;
				itm.mParam = dp;
				mCurShowParams.add(itm);
			}
			dp = mDevice.findParam("L.016");
			if (dp != null)
			{
				itm = new ParamEditSelItem();
				itm.mItemType = ParamEditSelItem.IT_PARAM;
				itm.mParam = dp;
				mCurShowParams.add(itm);
			}
		}
	}
	
	private void changeSelection()
	{
		// Rebuild first, then notify, so the ListView redraws from the new list rather than the
		// old size.
		loadParamList();
		mParamListAdapter.notifyDataSetChanged();
	}
	
	@Override 
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		
		// Passing false leaves attaching the view to the fragment manager.
		View v = inflater.inflate(R.layout.fragment_comfort, container, false);
		
		ListView list = (ListView)v.findViewById(R.id.lvParamItem);
		mParamListAdapter = new ParamEditItemListAdapter(getActivity());
		list.setAdapter(mParamListAdapter);
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view,
                    int position, long id) 
            {
            	// The position indexes mCurShowParams directly, because getItemId returns the
            	// position.
            	ParamEditSelItem selItem = mCurShowParams.get(position);
            	// Header rows do nothing on tap; their checkbox is what expands them.
            	if (selItem.mItemType == ParamEditSelItem.IT_PARAM)
            	{
            		DeviceParam dp = selItem.mParam;
            		Intent intent = new Intent();
            		intent.setClass(getActivity(), ParamEditActivity.class);
            		// The edit screen finds the parameter by funcode and global index, not by the
            		// object itself.
            		intent.putExtra("funcode", dp.mFuncode);
            		intent.putExtra("index", dp.mGlobalIndex);
            		startActivityForResult(intent, ComfortTestFragment.CHANGEPARAM_REQUEST);
            	}
            }
        });
		
		
		dpCallLayer = mDevice.findParam("L.023");
		dpMaxLayer = mDevice.findParam("d.002");
		
		mLayers.clear();
        // Entries run from "1" to the layer count, so a count of 3 gives "1", "2", "3". A count of
        // zero or less, or a device without d.002, gives one "0" entry, and the call button then
        // writes nothing because it needs a count of at least 1.
        if (dpMaxLayer != null && dpMaxLayer.mValLoad > 0) 
        {
        	  for(int i=1; i <= dpMaxLayer.mValLoad; i++)
        		  mLayers.add(String.format("%d", i));
        } 
        else
        {
        	mLayers.add("0");
        }

		spLayers = (Spinner)v.findViewById(R.id.spLayers);

	    //适配器
		adapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_spinner_item, mLayers);
	    //设置样式
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
	    //加载适配器
		spLayers.setAdapter(adapter);
		
		// The stored layer is one-based and the spinner is zero-based, so a stored 3 selects
		// position 2.
		if (dpCallLayer != null && dpCallLayer.mValLoad > 0)
		{
			spLayers.setSelection((int)(dpCallLayer.mValLoad-1));
			mCallLayer = (int)dpCallLayer.mValLoad-1;
		}
		else
		{
			mCallLayer = 0;
			spLayers.setSelection(0);
		}
		
		spLayers.setOnItemSelectedListener(new Spinner.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				// Only the chosen position is stored here; nothing is written until the call
				// button is pressed.
				mCallLayer = position;
			}
			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});
		
		
		Button btn = (Button) v.findViewById(R.id.btnCallTest);
		btn.setOnClickListener( new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The rights check runs before the connection check, so a user without rights sees
				// the message even while disconnected.
				if (!mServer.isUserValid())
				{
					Toast.makeText(getActivity(), getResources().getString(R.string.noright), Toast.LENGTH_SHORT).show();
					return;
				}
				// When there is no connection, no layers or no call layer parameter, the click does
				// nothing and shows no message.
				if ((mDevice.isConnected()) && dpMaxLayer != null && dpCallLayer != null && (dpMaxLayer.mValLoad >= 1))
				{
					// When the chosen layer equals the loaded value, 0 is written first so the
					// parameter passes through a different value before the same layer is written
					// again. With a loaded value of 2, position 1 writes 0 then 2, while position
					// 2 writes only 3.
					if (mCallLayer+1 == (int)dpCallLayer.mValLoad)
					{
						mDevice.writeParam(dpCallLayer.mGroup, dpCallLayer.mIndex,
								dpCallLayer.mValLen, 0, null);
					}
					mDevice.writeParam(dpCallLayer.mGroup, dpCallLayer.mIndex,
										dpCallLayer.mValLen, mCallLayer+1, null);
				}
			}
		});
		
		return v;
	}
	
	@Override
	public void onResume()
	{
		super.onResume();	
		
		 // Refreshes values and modified flags each time the fragment resumes, including after the
		 // edit screen returns.
		 loadParamList();
		 mParamListAdapter.notifyDataSetChanged();
		 
	}
	
	@Override
	public void onPause() {
		super.onPause();	
	}
	

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		 // The group flags reset here, so the expanded state is lost when the fragment is created
		 // again.
		 initGroupSel();
		 mGroupNames = getActivity().getResources().getStringArray(R.array.comfort_groupnames);			
	}


	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);	
	} 
	
	@Override
	public void onDestroyView() {
		super.onDestroyView();	
	}
	
	
	/**
	 * Draws both row kinds from one shared layout and shows or hides views by row type, so any
	 * recycled row can serve either kind.
	 */
	public class ParamEditItemListAdapter extends BaseAdapter {

	      private LayoutInflater mInflater;

	      /**
	       * Gets the layout inflater for the list rows
	       * @param context The context to get the inflater from
	       */
	      public ParamEditItemListAdapter(Context context){

	          mInflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	      }

	      @Override
	      public int getCount() {

	          // Reads the outer list live, so notifyDataSetChanged must follow every rebuild.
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
	          // A recycled view keeps the visibility, colour and checkbox state of its earlier
	          // row, so everything below is set again on every call.
	          if(convertView == null){

	        	  if (selItem.mItemType == ParamEditSelItem.IT_PARAMGROUP)
	        		  convertView = mInflater.inflate(R.layout.group_item, null);
	        	  else
	        		  convertView = mInflater.inflate(R.layout.group_item, null);
	          }
	        	  

	          TextView tvFuncode = (TextView)convertView.findViewById(R.id.param_funcode);
	          TextView tvVal = (TextView)convertView.findViewById(R.id.param_val);
	          TextView tvName = (TextView)convertView.findViewById(R.id.param_name);
	          CheckBox cbSel = (CheckBox)convertView.findViewById(R.id.cb_sel);
	          
	          // White is set first, so that only a modified parameter row turns red and a recycled
	          // red row does not stay red.
	          convertView.setBackgroundColor(Color.WHITE);
	        	  
	          if (selItem.mItemType == ParamEditSelItem.IT_PARAMGROUP)
	          {
	        	  tvFuncode.setVisibility(View.GONE);
	        	  tvVal.setVisibility(View.GONE);
	        	  cbSel.setVisibility(View.VISIBLE);
	        	  
	        	  // A new listener replaces the one from any earlier row that used this view; it
	        	  // finds its group through the tag rather than through this call's variables.
	        	  cbSel.setOnCheckedChangeListener( new CompoundButton.OnCheckedChangeListener()
	        	  {  
	        			public void onCheckedChanged( CompoundButton buttonView, boolean isChecked )
	        			{  
	        	            ParamEditSelItem itmCur = (ParamEditSelItem)buttonView.getTag(); 
	        	            mGroupSel[itmCur.mGroupId] = isChecked;
	        	            changeSelection();
	        			}  
	        	  });  
	        	  // The tag is set before setChecked, so if setChecked fires the new listener, the
	        	  // listener reads this row's group and stores the value already held for it.
	        	  cbSel.setTag(selItem);  

	        	  tvName.setText(mGroupNames[selItem.mGroupId]);

	        	  cbSel.setChecked(mGroupSel[selItem.mGroupId]);
	          }
	          else 
	          {
	        	  DeviceParam item = selItem.mParam;
	        	  
		          String val = item.getLoadVal();
		    	  // An unloaded parameter shows "-". A loaded one shows its loaded value, with the
		    	  // unit appended when one is set.
		    	  if (item.isLoaded()) 
		    	  {
		    		  if (item.mUnit != null) val = val + item.mUnit;
		    	  }
		    	  else
		    		  val = "-";
		          tvVal.setText(val);

	        	  tvFuncode.setVisibility(View.VISIBLE);
	        	  tvVal.setVisibility(View.VISIBLE);
	        	  cbSel.setVisibility(View.GONE);		          
	        	  
	        	  // A red background marks a parameter that reports it was modified.
	        	  if (item.isModified()) 
	        		  convertView.setBackgroundColor(Color.RED);
	        	  
	        	  tvFuncode.setText(item.mFuncode);
	        	  tvName.setText(item.mName);
	          }

	          return convertView;

	      }


	}
	
    

}

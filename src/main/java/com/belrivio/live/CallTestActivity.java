/*
 * Offers a call test screen that writes lift test settings to the connected SwordDevice. onCreate
 * looks up five DeviceParam entries by code, builds the floor list for the spinner from the layer
 * count, and wires up two buttons and two radio groups. The spinner and radio groups only update
 * the mCallLayer, mForbit and mResp fields. The buttons check the user on IdmsServer and the
 * device connection, then read those fields and send them with writeParam.
 */
package com.belrivio.live;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.Toast;

import com.selvatia.idmstoolkit.R;

import java.util.ArrayList;
import java.util.List;

public class CallTestActivity extends Activity
{
	private final String TAG = "CallTestActivity";
	private Spinner spLayers;
	private ArrayAdapter<String> adapter;
	private List<String> list = new ArrayList<String>();
	
	DeviceParam dpMaxLayer;
	DeviceParam dpCallLayer;
	DeviceParam dpForbit;
	DeviceParam dpRespCall;
	DeviceParam dpRunCount;
	
	/**
	 * Zero-based spinner position. The device is written position + 1, so the first entry means
	 * layer 1.
	 */
	int mCallLayer;
	boolean mForbit;
	boolean mResp;
	
	EditText etRunCnt;
	
	private SwordDevice mDevice;
	private IdmsApp mApp = IdmsApp.getInstance();
	private IdmsServer mServer;
	
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.call_test_act);
		
		mDevice = mApp.getSwordDevice();
		mServer = mApp.getServer();
		
		// A missing layer count (d.002) or call layer (L.023) leaves one "0" entry and a call that
		// writes nothing, as on the comfort test tab; the other codes are used without null checks.
		dpMaxLayer = mDevice.findParam("d.002");
		dpCallLayer = mDevice.findParam("L.023");
		dpRunCount = mDevice.findParam("L.021");
		dpRespCall = mDevice.findParam("L.022");
		dpForbit = mDevice.findParam("L.020");
		
		mCallLayer = 0;
		
		list.clear();
		// With a layer count of 4 the spinner shows 1, 2, 3, 4. A count of 0 or below also gives
		// the single "0" entry.
		if (dpMaxLayer != null && dpMaxLayer.mValLoad > 0)
		{
			for (int i = 1; i <= dpMaxLayer.mValLoad; i++)
			{
				list.add(String.format("%d", i));
			}
		}
		else
		{
			list.add("0");
		}
		
		etRunCnt = (EditText)findViewById(R.id.etTestCount);
		// Prefills the field with the run count loaded from the device.
		etRunCnt.setText(dpRunCount.getLoadVal());
		spLayers = (Spinner) findViewById(R.id.spLayers);  
		adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, list);  
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);  
		spLayers.setAdapter(adapter);  
		spLayers.setSelection(mCallLayer);
		spLayers.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() 
		{  
              
            @Override  
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) 
            {  
            	// Stores the index only. Nothing is written to the device until the call button is
            	// pressed.
            	mCallLayer = position;
            	Log.i(TAG, "================select layer " + (mCallLayer + 1));
            }  
  
            @Override  
            public void onNothingSelected(AdapterView<?> parent) 
            {  
                  
            }  
        });  
		
		Button btn = (Button)findViewById(R.id.btnCallTest);
		btn.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v) 
			{
				if (!mServer.isUserValid())
				{
					Toast.makeText(getApplicationContext(), getResources().getString(R.string.noright), Toast.LENGTH_SHORT).show();
					return;
				}
				if (!mDevice.isConnected())
				{
					// A disconnected device is only logged, and no message is shown to the user.
					Log.i(TAG, "============Call Lift, device not connect!");
				}
				else if (dpMaxLayer != null && dpCallLayer != null && dpMaxLayer.mValLoad >= 1)
				{
					// Reset the call layer first when the same layer is already requested
					if (mCallLayer + 1 == (int) dpCallLayer.mValLoad)
					{
						// Example: with position 2 selected and the device already at 3, 0 is
						// written and then 3.
						mDevice.writeParam(dpCallLayer.mGroup, dpCallLayer.mIndex, dpCallLayer.mValLen, 0, null);
					}
					mDevice.writeParam(dpCallLayer.mGroup, dpCallLayer.mIndex, dpCallLayer.mValLen, mCallLayer + 1, null);
				}
			}
		});		
		
		btn = (Button)findViewById(R.id.btnRunTest);
		btn.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v) 
			{
				if (!mServer.isUserValid())
				{
					Toast.makeText(getApplicationContext(), getResources().getString(R.string.noright), Toast.LENGTH_SHORT).show();
					return;
				}
				if (!mDevice.isConnected())
				{
					Log.i(TAG, "=============Run Test, device not connect!");
					return;
				}
				String strRunCount = etRunCnt.getText().toString().trim();
				// Input that fails the parameter's own check shows the invalid value toast and
				// writes nothing.
				if (dpRunCount.isValidate(strRunCount))
				{
					long runCount = dpRunCount.getLongVal(strRunCount);
					Log.i(TAG, "=============Test run count is "+runCount);
					// Only a positive count writes the response and forbid modes first. A count of
					// 0 skips them, but the count itself is still written below.
					if (runCount > 0)
					{
						// When mResp is true the response parameter gets 0, otherwise 2. When
						// mForbit is true the forbid parameter gets 3, otherwise 0.
						if (mResp)
						{
							mDevice.writeParam(dpRespCall.mGroup, dpRespCall.mIndex, dpRespCall.mValLen, 0, null);
						}
						else
						{
							mDevice.writeParam(dpRespCall.mGroup, dpRespCall.mIndex, dpRespCall.mValLen, 2, null);
						}
						if (mForbit)
						{
							mDevice.writeParam(dpForbit.mGroup, dpForbit.mIndex, dpForbit.mValLen, 3, null);
						}
						else
						{
							mDevice.writeParam(dpForbit.mGroup, dpForbit.mIndex, dpForbit.mValLen, 0, null);
						}
					}
					// Written last, after the two mode parameters whenever those are written.
					mDevice.writeParam(dpRunCount.mGroup, dpRunCount.mIndex, dpRunCount.mValLen, runCount, null);
				}
				else
				{
					Toast.makeText(getApplicationContext(), getResources().getString(R.string.invparaval), Toast.LENGTH_SHORT).show();
				}
			}
		});
		

		RadioGroup rg = (RadioGroup)findViewById(R.id.rgProtectForbid);
		rg.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener()
		{
			public void onCheckedChanged(RadioGroup group, int checkedId) 
			{
				if (group.getCheckedRadioButtonId() == R.id.rbForbid)
				{
					mForbit = true;
					Log.i(TAG, "===================protect forbid checked!");
				}
				else
				{
					Log.i(TAG, "===================protect permit checked!");
					mForbit = false;
				}
			}
		});
		// The field is set directly as well as through setChecked, because the listener fires only
		// when the checked button actually changes.
		mForbit = true;
		RadioButton rb = (RadioButton)findViewById(R.id.rbForbid);
		rb.setChecked(true);
		
		rg = (RadioGroup)findViewById(R.id.rgRespOutcall);
		rg.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener()
		{
			public void onCheckedChanged(RadioGroup group, int checkedId) 
			{
				if (group.getCheckedRadioButtonId() == R.id.rbNoResp)
				{
					Log.i(TAG, "===================no response checked!");
					mResp = false;
				}
				else
				{
					Log.i(TAG, "===================response checked!");
					mResp = true;
				}
			}
		});
		// The default is to respond, so a run writes 0 to the response parameter unless no
		// response is picked.
		mResp = true;
		rb = (RadioButton)findViewById(R.id.rbResp);
		rb.setChecked(true);
	}
}

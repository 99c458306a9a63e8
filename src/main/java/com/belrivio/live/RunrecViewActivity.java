/*
 * Displays the record last parsed into the shared device as a grid of text cells, rebuilt in
 * onStart each time the activity becomes visible.
 */
package com.belrivio.live;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.widget.ArrayAdapter;
import android.widget.GridView;

import com.selvatia.idmstoolkit.R;

import java.util.ArrayList;
import java.util.List;

public class RunrecViewActivity extends FragmentActivity {
	private static final String TAG = "RunrecViewActivity";
	IdmsApp mApp = IdmsApp.getInstance();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.runrecview_activity);
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		// Rebuilding here rather than in onCreate means the grid is refilled each time the
		// activity starts.
		onServCon();
	}
	
	@Override
	protected void onStop() {
		super.onStop();
	}
	
	/**
	 * Shows the record that parseRunrecFile read as a table: a header row with the time and each
	 * parameter, then one row per recorded time with the parameters' values.
	 */
	private void onServCon() {
		SwordDevice device = mApp.getSwordDevice();
		List<RunrecParam> params = device.getParamsInRunrecFile();
		List<Long> times = device.getRecTimes();
		List<String> cells = new ArrayList<String>();
		cells.add(getResources().getString(R.string.varRunTime) + " (ms)");
		for (RunrecParam rp : params) {
			cells.add(rp.mParam.mFuncode + " " + rp.mParam.mName);
		}
		for (int i = 0; i < times.size(); i++) {
			cells.add(Long.toString(times.get(i)));
			for (RunrecParam rp : params) {
				// A parameter with fewer values than there are times gets blank cells; with three
				// times and two values, its cell in row index 2 is empty.
				cells.add(i < rp.mRecVals.size() ? rp.mParam.getValString(rp.mRecVals.get(i)) : "");
			}
		}
		GridView gv = (GridView) findViewById(R.id.gvRunrecCurv);
		// One column for the time and one per parameter: two parameters and three times give three
		// columns and 3 + 9 = 12 cells.
		gv.setNumColumns(params.size() + 1);
		gv.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, cells));
	}
	
}

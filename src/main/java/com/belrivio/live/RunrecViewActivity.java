package com.belrivio.live;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.selvatia.idmstoolkit.R;

/**
 * RunrecFragment.viewRec starts this activity after parseRunrecFile has succeeded for the chosen
 * file.
 */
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
		onServCon();
	}
	
	@Override
	protected void onStop() {
		super.onStop();
	}
	
	private void onServCon() {
		
	}
	
}

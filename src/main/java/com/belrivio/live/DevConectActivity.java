package com.belrivio.live;

import android.app.Activity;
import android.os.Bundle;

/**
 * Does nothing beyond the base Activity onCreate.
 */
public class DevConectActivity  extends Activity{
	private static final String TAG = "DevConectActivity";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
}

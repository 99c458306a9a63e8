package com.belrivio.live;

import android.preference.PreferenceManager;

/*
 * IdmsApp as tests and the README's start run it: its settings point at the stand-ins of
 * stubs/start.sh on this machine, and onTerminate (which Robolectric calls after each test and a
 * device never does) stops the app's threads instead of calling System.exit.
 */
public class TestIdmsApp extends IdmsApp {
	static final String HOST = "127.0.0.1";

	@Override
	public void onCreate() {
		PreferenceManager.getDefaultSharedPreferences(this).edit()
				.putString("connectionmode", "wifi")
				.putString("debugger.devhost", HOST)
				.putString("debugger.devport", "18080")
				.putString("xmpphost", HOST)
				.putString("xmppport", "15222")
				.putString("xmppdomain", "localhost")
				.putString("httphost", HOST)
				.putString("locker.devaddr", HOST)
				.putString("locker.devport", "18081")
				.putString("html5url", "http://" + HOST + ":18082")
				.putString("clinicurl", "http://" + HOST + ":18082")
				.putString("doctorserviceurl", "http://" + HOST + ":18082")
				.putString("careurl", "http://" + HOST + ":18082")
				.putString("menuhosturl", "http://" + HOST + ":18082")
				.putString("updateurl", "http://" + HOST + ":18082/update/")
				.commit();
		super.onCreate();
	}

	/* Set when the app quits (exit, whose System.exit a test traps): its threads are stopped then. */
	boolean exited;

	@Override
	public void exit() {
		exited = true;
		super.exit();
	}

	@Override
	public void onTerminate() {
		if (exited) {
			return;
		}
		getSwordDevice().terminate();
		getServer().terminate();
	}
}

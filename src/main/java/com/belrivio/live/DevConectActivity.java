/*
 * Lets the user edit the host and port for the Wi-Fi link, saves them to the default shared
 * preferences, and asks the shared SwordDevice to connect or reset. While resumed, it listens for
 * the device state-change broadcast and refreshes the title and button visibility from the device
 * state.
 */
package com.belrivio.live;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.selvatia.idmstoolkit.R;

/**
 * The Wi-Fi counterpart of BluetoothDeviceListActivity: connects and resets the TCP link to the
 * controller at the settings debugger.devhost / debugger.devport and shows the device state in
 * the title.
 */
public class DevConectActivity  extends Activity{
	private static final String TAG = "DevConectActivity";
	private IdmsApp mApp = IdmsApp.getInstance();
	private SharedPreferences mPrefs;
	private EditText editAddr, editPort;
	private Button btnConnect, btnReset;

	/**
	 * Any broadcast matching the filter registered in onResume triggers a refresh; the intent
	 * contents are ignored.
	 */
	private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			handleDevStateChange();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dev_choose);
		mPrefs = PreferenceManager.getDefaultSharedPreferences(this);
		editAddr = (EditText) findViewById(R.id.editDevAddr);
		editPort = (EditText) findViewById(R.id.editDevPort);
		btnConnect = (Button) findViewById(R.id.btnConnect);
		btnReset = (Button) findViewById(R.id.btnReset);
		editAddr.setText(mPrefs.getString("debugger.devhost", ""));
		// The port falls back to 8080, the same default DeviceConnection uses when it reads this
		// setting.
		editPort.setText(mPrefs.getString("debugger.devport", "8080"));
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Registered here and unregistered in onPause, so updates arrive only while visible; the
		// immediate call picks up any change made while paused.
		registerReceiver(mReceiver, new IntentFilter("com.selvatia.idms.action.devstatechange"));
		handleDevStateChange();
	}

	@Override
	protected void onPause() {
		super.onPause();
		unregisterReceiver(mReceiver);
	}

	/* Same titles as BluetoothDeviceListActivity; connect while idle or synchronised (where SwordDevice.connect acts). */
	private void handleDevStateChange() {
		SwordDevice dev = mApp.getSwordDevice();
		int st = dev.getState();
		// Indexed by the state number. Index 0 has no title, and state 5 shows a link fault when
		// the fault reason is 0 and a protocol fault otherwise. States outside 1 to 6 leave the
		// title empty.
		int[] titles = { 0, R.string.dsconnecting, R.string.dsconnected, R.string.dsrecognizing,
				R.string.dsrecognized, dev.getFaultReason() == 0 ? R.string.dsfaultlink
						: R.string.dsfaultproto, R.string.dssychnozied };
		setTitle(st > 0 && st < titles.length ? getString(titles[st]) : "");
		boolean idle = st == 0 || st == 6;
		btnConnect.setVisibility(idle ? View.VISIBLE : View.GONE);
		// Reset is hidden in states 0, 1 and 3.
		btnReset.setVisibility(st == 0 || st == 1 || st == 3 ? View.GONE : View.VISIBLE);
	}

	public void connect(View v) {
		// Stored with commit, which writes synchronously, before connect is called, so the values
		// are saved by the time connecting starts.
		mPrefs.edit().putString("debugger.devhost", editAddr.getText().toString().trim())
				.putString("debugger.devport", editPort.getText().toString().trim()).commit();
		mApp.getSwordDevice().connect(null);
	}

	public void reset(View v) {
		mApp.getSwordDevice().reset(null);
	}
}

/*
 * Lets the user enter a device's network address, port and numeric ID, and sends it a lock or
 * unlock command over TCP. lock and unlock first check the user on the server taken from the app
 * in onStart. saveLockerParams then parses the fields into mDevIpAddr, mDevIpPort and mDevId, the
 * progress dialog is shown, and a WorkThread is started that reads those fields. The thread builds
 * one of two frame formats, chosen by mNewProtocol, and reads a 14-byte reply. It reports the
 * outcome through showResult, which dismisses the dialog and shows a toast on mHandler's thread.
 */
package com.belrivio.live;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.Toast;

import com.selvatia.idmstoolkit.R;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketTimeoutException;

public class LockDeviceActivity extends Activity {

	IdmsApp mApp = IdmsApp.getInstance();
	IdmsServer mServer;
	SwordDevice mDevice;
	private final String TAG = "LockDeviceActivity";
	private final Handler mHandler = new Handler();
	private ProgressDialog mpDialog;
	private String mDevIpAddr = "192.168.11.254";
	private int mDevIpPort = 8080;
	private long mDevId;
	private boolean mNewProtocol = true;
	@Override
	protected void onStart() {
		super.onStart();
		mApp.setMode(3);
		// Server and device are re-read on every start, so lock and unlock use whatever server the
		// app holds at that moment.
		mServer = mApp.getServer();
		mDevice = mApp.getSwordDevice();
	}
	@Override
	protected void onStop() {
		super.onStop();
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_lock);
		
		// Only the text fields are filled here; mDevIpAddr, mDevIpPort and mDevId keep their
		// initial values until saveLockerParams parses the fields.
		SharedPreferences sharepref = PreferenceManager.getDefaultSharedPreferences(this);
		String addr = sharepref.getString("locker.devaddr", "192.168.11.254");
		EditText entry = (EditText)findViewById(R.id.editDevAddr);
		entry.setText(addr);

		String port = sharepref.getString("locker.devport", "8080");
		entry = (EditText)findViewById(R.id.editDevPort);
		entry.setText(port);
		
		String devid = sharepref.getString("locker.devid", "");
		entry = (EditText)findViewById(R.id.editDevId);
		entry.setText(devid);
		
		CheckBox cb = (CheckBox)findViewById(R.id.cbNewProto);
		cb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override 
			public void 	onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				mNewProtocol = isChecked;
			}
		});
		// The new frame format is selected at every creation, because the checkbox state is never
		// saved to preferences.
		cb.setChecked(true);
		
        // Built once here; lock and unlock show it, and showResult dismisses it.
        mpDialog = new ProgressDialog(this);
        mpDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        mpDialog.setTitle(this.getResources().getString(R.string.onoper));
        mpDialog.setMessage(this.getResources().getString(R.string.waitlogin));
	}
	
	/**
	 * Each instance makes one connection and sends one command; lock passes true, unlock passes
	 * false.
	 */
	public class WorkThread extends Thread {
		boolean mStop;
		/**
		 * Volatile because mTimer sets it on mHandler's thread while the worker loop polls it.
		 */
		volatile boolean mTimeout;
		
		Runnable mTimer = new Runnable() {
			@Override
			public final void run() {
				mTimeout = true;
			}
		};
		
		WorkThread(boolean stop) {
			mStop = stop;
			mTimeout = false;
		}
	
		@Override
		public void run() {
			super.run();
			Socket s = null;
			byte[] buf;
			InputStream input;
			OutputStream output;
			int len, n;
			int remain;
			int got;
			int sum;

			Log.i(TAG, "connect to device......");
			
			try {
				s = new Socket();
				InetSocketAddress addr = new InetSocketAddress(mDevIpAddr, mDevIpPort);	
				// The connect waits at most 5000 ms; any failure here ends the thread with the
				// networkfail message.
				s.connect(addr, 5000);
				s.setTcpNoDelay(true);
				input = s.getInputStream();
				output = s.getOutputStream();
			} catch (IOException e) {
				Log.e(TAG, "Failed connect to device!");
				if (s != null) {
					try {
						s.close();
					} catch (IOException e1) {}
					s = null;
				}
				showResult(getResources().getString(R.string.networkfail));
				return;
			} catch (Exception e) {
				if (s != null) {
					try {
						s.close();
					} catch (IOException e1) {}
				}
				showResult(getResources().getString(R.string.networkfail));
				return;
			}
			
			if (mNewProtocol == true) {
			Log.e(TAG, "==============Using new protocol!");
			/**new protocol*/
			buf = new byte[15];
			len = 0;
			buf[len++] = 0x63;
			buf[len++] = 0x72;
			buf[len++] = 0x0e;
			buf[len++] = 0x00;
			buf[len++] = 0x03;
			buf[len++] = (byte) ((mDevId >> 24) & 0xff);
			buf[len++] = (byte) ((mDevId >> 16) & 0xff);
			buf[len++] = (byte) ((mDevId >> 8) & 0xff);
			buf[len++] = (byte) (mDevId & 0xff);
			if (mStop) {
				buf[len++] = 1;
			} else {
				buf[len++] = 2;
			}
			buf[len++] = 0;
			buf[len++] = 0;
			sum = csum(buf, 0, 11);
			buf[len++] = (byte) ((sum >> 8) & 0xff);
			buf[len++] = (byte) (sum & 0xff);
			
			try {
				output.write(buf, 0, len);
			} catch (IOException we) {
				Log.e(TAG, "=========send failed: " + we.toString());
				if (s != null) {
					try {
						s.close();
					} catch (IOException e1) {}
					s = null;
				}
				showResult(getResources().getString(R.string.networkfail));
				return;
			}
			
			Log.i(TAG, "wait for response!");
			/**等待回复*/
			mTimeout = false;
			// The 5 s timer is the overall deadline, but with a 1 s socket timeout any single read
			// that waits over a second throws SocketTimeoutException first.
			mHandler.postDelayed(mTimer, 5000);
			try {
				s.setSoTimeout(1000);
				remain = 14;
				got = 0;
				// buf[0..got) holds received bytes, and remain is how many more are needed to make
				// 14.
				while (true) {
					// keep reading until a full frame is buffered or the timer fires
					if (mTimeout == false && remain > 0) {
						n = input.read(buf, got, remain);
						if (n < 0) {
							throw new IOException("connection closed");
						} else if (n > 0) {
							remain -= n;
							got += n;
						}
						continue;
					}
					if (mTimeout) {
						break;
					}
					// Resynchronises by dropping the leading byte and reading one more, so a stray
					// byte before the header costs one extra read.
					if (buf[0] != 0x63) {
						for (int i = 1; i < 14; i++) {
							buf[i-1] = buf[i];
						}
						got = 13;
						remain = 1;
						Log.e(TAG, "header1 error");
						continue;
					}
					if (buf[1] != 0x72) {
						for (int i = 2; i < 14; i++) {
							buf[i-2] = buf[i];
						}
						got = 12;
						remain = 2;
						Log.e(TAG, "header2 error!");
						continue;
					}
					if (buf[2] != 0x0e) {
						for (int i = 3; i < 14; i++) {
							buf[i-3] = buf[i];
						}
						got = 11;
						remain = 3;
						Log.e(TAG, "length error");
						continue;
					}
					// Bytes 0–10 are summed and compared with bytes 12 and 13; byte 11 is not
					// covered.
					int rsum = csum(buf, 0, 11);
					byte sumh = (byte) ((rsum >> 8) & 0xff);
					byte suml = (byte) (rsum & 0xff);
					if (sumh != buf[12] || suml != buf[13]) {
						Log.e(TAG, "sum error, recevied " + String.format("0x%02x%02x", buf[12], buf[13])
							+ " expected" + String.format("0x%x", rsum) + String.format("===%02x %02x", sumh, suml));
						remain = 14;
						got = 0;
						continue;
					} else {
						// A well-formed frame whose bytes 3 and 4 differ from these values is
						// discarded and a fresh 14 bytes are read.
						if (buf[3] != 1 || buf[4] != 0x0a) {
							remain = 14;
							got = 0;
							continue;
						} else {
							// Cancelling the timer stops a later callback from setting mTimeout
							// after the reply has been accepted.
							mHandler.removeCallbacks(mTimer);
							break;
						}
					}
				}
				if (mTimeout) {
					Log.e(TAG, "get response timeout!");
					showResult(getResources().getString(R.string.networkto));
				} else {
					// Byte 5 carries the result: 1 maps to the lock message, 2 to the unlock
					// message, and anything else to opfail.
					if (buf[5] == 1) { 
						Log.i(TAG, "===================Stop success!");
						showResult(getResources().getString(R.string.locksucc));
					} else if (buf[5] == 2) {
						Log.i(TAG, "===================Start success!");
						showResult(getResources().getString(R.string.unlocksucc));
					} else {
						Log.i(TAG, "====================command failed!");
						showResult(getResources().getString(R.string.opfail));
					}
				}
				s.close();
				s = null;
			} catch (SocketTimeoutException e) {
				Log.e(TAG, "socket timeout!");
				showResult(getResources().getString(R.string.networkto));
			} catch (IOException e) {
				Log.e(TAG, "failed get response!");
				showResult(getResources().getString(R.string.netiofail));
			}
			
			}else {
			Log.e(TAG, "==============Using old protocol!");
			/**组装数据包*/
			buf = new byte[15];
			len = 0;
			buf[len++] = 0x63;
			buf[len++] = 0x72;
			buf[len++] = 0x00;
			buf[len++] = 12;
			buf[len++] = 0x00;
			buf[len++] = 0x02;
			buf[len++] = (byte) ((mDevId >> 24) & 0xff);
			buf[len++] = (byte) ((mDevId >> 16) & 0xff);
			buf[len++] = (byte) ((mDevId >> 8) & 0xff);
			buf[len++] = (byte) (mDevId & 0xff);
			buf[len++] = (byte) (0xab);
			if (mStop) {
				buf[len++] = 1; 
			} else {
				buf[len++] = 2;
			}
			sum = csum(buf, 0, len);
			buf[len++] = (byte) ((sum >> 8) & 0xff);
			buf[len++] = (byte) (sum & 0xff);
			try {
				output.write(buf, 0, len);
			} catch (IOException we) {}
			Log.i(TAG, "wait for response!");
			/**等待回复*/
			try {
				// A single 5 s limit applies to each read, and there is no separate overall timer.
				s.setSoTimeout(5000);

				remain = 14;
				got = 0;
				Log.i(TAG,"=================wait response...................");
				while (remain > 0) {
					n = input.read(buf, got, remain);
					if (n < 0) {
						throw new IOException("connection closed");
					} else {
						remain -= n;
						got += n;
					}
				}
				// These checks only log; the outcome is still decided by buf[11] whatever they
				// find.
				if (buf[0] != 0x63 || buf[1] != 0x72) {
					Log.i(TAG,"===================header error");
				}
				if (buf[3] != 12) {
					Log.i(TAG,"========================Length error");
				}
				if (buf[10] != (byte) (0xab)) {
					Log.i(TAG,"=======================Funcode error");
				}
				if (buf[11] == 1) {
					Log.i(TAG, "===================Stop success!");
					showResult(getResources().getString(R.string.locksucc));
				} else if (buf[11] == 2) {
					Log.i(TAG, "===================Start success!");
					showResult(getResources().getString(R.string.unlocksucc));
				} else {
					Log.i(TAG, "====================command failed!");
					showResult(getResources().getString(R.string.opfail));
				}
				s.close();
				s = null;
			} catch (SocketTimeoutException e) {
				Log.e(TAG, "get response timeout!");
				showResult(getResources().getString(R.string.networkto));
				if (s != null) {
					try {
						s.close();
					} catch (IOException e1) {}
					s = null;
				}
			} catch (IOException e) {
				Log.e(TAG, "failed get response!");
				showResult(getResources().getString(R.string.netiofail));
				if (s != null) {
					try {
						s.close();
					} catch (IOException e1) {}
					s = null;
				}
			}
			}
			
			// Closes the socket on any path that left s non-null.
			Log.i(TAG, "close connection!");
			if (s != null) {
				try {
					s.close();
				} catch (IOException e1) {
					
				}
			}
		}
	}

	/**
	 * Adds len bytes from pos as unsigned values 0–255 and keeps the low 16 bits, e.g. 0x63 + 0x72
	 * gives 0x00d5; 11 bytes total at most 2805, so no wrap occurs there.
	 */
	private int csum(byte[] data, int pos, int len) {
		int sum = 0, i;
		int t;
		for (i = 0; i < len; i++) {
			t = data[i+pos];
			t &= 0xff;
			sum += t;
		}
		return (sum & 0xffff);
	}

	/**
	 * Writes two lowercase hex digits for each of the first len bytes, e.g. {0x0a, 0xff} becomes
	 * "0aff".
	 */
	private String toHexString(byte[] b, int len) {
        StringBuilder hexString = new StringBuilder("");
        int i, v;
        String hv;
        for (i = 0; i < len; i++) {
               v = b[i] & 0xFF;
               hv = Integer.toHexString(v);
               if (hv.length() < 2) {
                   hexString.append(0);
               }
               hexString.append(hv);
        }
        return hexString.toString();
	}
	
	/**
	 * Callable from the worker thread, because the dialog and toast are touched only inside the
	 * posted Runnable.
	 */
	private void showResult(final String strResult) {
		mHandler.post(new Runnable() {
			@Override
			public final void run() {
				mpDialog.dismiss();
				Toast t = Toast.makeText(LockDeviceActivity.this,  strResult, Toast.LENGTH_SHORT);
				t.setGravity(Gravity.CENTER, 0, 0);
				t.show();
			}
		});
	}
	
	/**
	 * Trims each field and writes the cleaned text back. A port that is not a number, e.g. "abc",
	 * becomes 8080 in both the field and memory. A bad device ID returns false before commit, so
	 * no edits are saved, though mDevIpAddr and mDevIpPort have already changed in memory.
	 */
	private boolean saveLockerParams() {
		SharedPreferences sharepref = PreferenceManager.getDefaultSharedPreferences(this);
		SharedPreferences.Editor ed = sharepref.edit();
		EditText entry = (EditText)findViewById(R.id.editDevAddr);
		String strtext = entry.getEditableText().toString().trim();
		mDevIpAddr = strtext;
		ed.putString("locker.devaddr", strtext);
		entry.setText(strtext);
		entry = (EditText)findViewById(R.id.editDevPort);
		strtext = entry.getEditableText().toString().trim();
		try {
			mDevIpPort = Integer.parseInt(strtext);
		} catch (NumberFormatException e) {
			mDevIpPort = 8080;
		}
		strtext = String.format("%d", mDevIpPort);
		ed.putString("locker.devport", strtext);
		entry.setText(strtext);
		entry = (EditText)findViewById(R.id.editDevId);
		strtext = entry.getEditableText().toString().trim();
		ed.putString("locker.devid", strtext);
		try {
			mDevId = Long.parseLong(strtext);
		} catch (NumberFormatException e) {
			Log.e(TAG, "input device id " + strtext + " is not a long number!");
			Toast t = Toast.makeText(this, this.getResources().getString(R.string.invaliddevID), Toast.LENGTH_SHORT);
			t.setGravity(Gravity.CENTER, 0, 0);
			t.show();
			return false;
		}
		
		// commit writes synchronously on the calling thread before the worker is started.
		ed.commit();
		return true;
	}
	
	/**
	 * Passing true makes the thread send command 1.
	 */
	public void lock(View v) {
		if (mServer.isUserValid() == false) {
			Toast.makeText(this, this.getResources().getString(R.string.noright), Toast.LENGTH_SHORT).show();
		} else if (saveLockerParams()) {
			mpDialog.show();
			WorkThread t = new WorkThread(true);
			t.start();
		}
	}
	
	/**
	 * Passing false makes the thread send command 2.
	 */
	public void unlock(View v) {
		if (mServer.isUserValid() == false) {
			Toast.makeText(this, this.getResources().getString(R.string.noright), Toast.LENGTH_SHORT).show();
		} else if (saveLockerParams()) {
			mpDialog.show();
			WorkThread t = new WorkThread(false);
			t.start();
		}
	}
	
	/**
	 * Opens the system wireless settings screen through its action string.
	 */
	public void setwifi(View v) {
		Intent i = new Intent();

		i.setAction("android.settings.WIRELESS_SETTINGS");
		startActivity(i);
	}
}

/*
 * Lists the phone's bonded Bluetooth devices and the unbonded devices found by a scan, lets the
 * user pick one bonded device as the preferred one, bonds with a found device, and starts connect
 * or reset on the device object returned by getSwordDevice(). onResume registers the broadcast
 * receiver and rebuilds both lists, and onPause unregisters it, so the two calls must stay paired.
 * Found-device and bond broadcasts go through handleBluetoothDevStateChange, which keeps each
 * address in the list that matches its bond state. The title and the three buttons are recomputed
 * from the device state by handleDevStateChange and showButtons, and the adapters read the
 * activity's lists and mCurSel directly.
 */
package com.belrivio.live;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.selvatia.idmstoolkit.R;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

public class BluetoothDeviceListActivity extends Activity {

	/**
	 * Application singleton whose getSwordDevice() supplies the integer state read by
	 * handleDevStateChange and showButtons, and the target of connect and reset.
	 */
	IdmsApp mApp = IdmsApp.getInstance();

	private static final String TAG = "DeviceListActivity";
	/**
	 * Constant gate for the log calls; because it is true, every guarded log line runs.
	 */
	private static final boolean D = true;

	// 当前点击的配对设备
	private int mCurSel = -1;
	// 保存 SharedPreference
	private SharedPreferences mPrefs;
	// 上次连接的mac地址
	private String mPrefMac = null;
	
	private final Handler mHandler = new Handler();

	// 配对的设备和扫描到的新设备列表
	List<BluetoothDevice> pairedDevList = new ArrayList<BluetoothDevice>();
	/**
	 * A device belongs in at most one of the two lists, matched by address; both adapters index
	 * these lists by row position, so every change to them must be followed by
	 * notifyDataSetChanged on the matching adapter.
	 */
	List<BluetoothDevice> newDevList = new ArrayList<BluetoothDevice>();

	// 设备地址列表适配器
	private PairedDevListAdapter mAdapter;
	private NewDevListAdapter mNewAdapter;

	// 按钮
	private Button btnConnect;
	private Button btnReset;
	/**
	 * Visibility of all three buttons is decided only in showButtons, apart from the scan button
	 * hiding itself on click.
	 */
	private Button btnScan;
	
	/**
	 * Set once in onCreate from getDefaultAdapter; onPause checks it for null before use.
	 */
	private BluetoothAdapter mBtAdapter;


	// reseting ?
	private boolean mReseting = false;
	// scanning？
	private boolean mScanning = false;
	// connecting ?
	private boolean mConnecting = false;

	public BluetoothDeviceListActivity() {
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Window features must be requested before setContentView, or Android throws an exception.
		requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
		setContentView(R.layout.bc_device_list);

		// Get shared preference
		mPrefs = PreferenceManager.getDefaultSharedPreferences(this);
		// Null when no device has been chosen yet; onResume and PairedDevListAdapter compare
		// bonded addresses against it to restore the selection.
		mPrefMac = mPrefs.getString("debugger.bluetooth.addr", null);

		// 连接配对设备按钮
		btnConnect = (Button) findViewById(R.id.btnConnect);
		btnReset = (Button)findViewById(R.id.btnReset);
		btnScan = (Button) findViewById(R.id.button_scan);

		btnScan.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// The button hides itself at once; showButtons shows it again only while the
				// adapter is not discovering.
				v.setVisibility(View.GONE);
				doDiscovery();
			}
		});

		// Initialize array adapterm.
		mAdapter = new PairedDevListAdapter(this);
		mNewAdapter = new NewDevListAdapter(this);

		// Find and set up the ListView for paired devices
		ListView pairedListView = (ListView) findViewById(R.id.paired_devices);
		pairedListView.setAdapter(mAdapter);
		// Rows in the bonded list only change the selection, while rows in the found list below
		// start bonding.
		pairedListView.setOnItemClickListener(mPairedDeviceClickListener);

		
		// Find and set up the ListView for newly discovered devices
		ListView newDevicesListView = (ListView) findViewById(R.id.new_devices);
		newDevicesListView.setAdapter(mNewAdapter);
		newDevicesListView.setOnItemClickListener(mDeviceClickListener);
		
		mBtAdapter = BluetoothAdapter.getDefaultAdapter();
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onResume() {
		super.onResume();

		// Register for broadcasts when a device is discovered
		IntentFilter filter = new IntentFilter(BluetoothDevice.ACTION_FOUND);
		filter.addAction("com.selvatia.idms.action.devstatechange");
		filter.addAction(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
		filter.addAction(BluetoothDevice.ACTION_BOND_STATE_CHANGED);
		filter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
		// Besides the platform Bluetooth actions, the custom action reports changes in the
		// connected device's state and drives handleDevStateChange.
		registerReceiver(mReceiver, filter);

		// Get a set of currently paired devices
		pairedDevList.clear();
		// Found devices are dropped on every resume, so the found list only shows results of scans
		// made while the activity is visible.
		newDevList.clear();
		
		Set<BluetoothDevice> pairedDevices = mBtAdapter.getBondedDevices();
		if (pairedDevices.size() > 0) {
			int i = 0;
			for (BluetoothDevice dev : pairedDevices) {
				pairedDevList.add(dev);
				if (null != mPrefMac) {
					if (dev.getAddress().equals(mPrefMac)) {
						// mCurSel takes the position of the saved address in the set's iteration
						// order, e.g. bonded devices iterated as A, B, C with the saved MAC equal
						// to C give mCurSel 2; when no address matches, mCurSel keeps its earlier
						// value.
						mCurSel = i;
					}
				}
				i++;
			}
		}

		setProgressBarIndeterminateVisibility(false);
		
		// Title and buttons are refreshed from the current device state before the lists redraw.
		handleDevStateChange();
		
		showButtons();
		
		mAdapter.notifyDataSetChanged();
		mNewAdapter.notifyDataSetChanged();
	}

	@Override
	protected void onPause() {
		super.onPause();

		// stop discovery
		if (D) Log.e(TAG, "=====================pause, cancel discovery!");
        // Make sure we're not doing discovery anymore
        if (mBtAdapter != null) {
        	
            mBtAdapter.cancelDiscovery();
        }

		// Unregistering a receiver that was not registered throws IllegalArgumentException, so
		// this relies on the registration in onResume.
		unregisterReceiver(mReceiver);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	private void doDiscovery() {
		if (D) Log.d(TAG, "doDiscovery()");
		

		if (!mBtAdapter.isEnabled()) {
			mBtAdapter.enable();
		}

		// 如果已经开始扫描了，先关闭
		if (mBtAdapter.isDiscovering()) {
			// A running discovery is cancelled so that startDiscovery begins a fresh scan.
			mBtAdapter.cancelDiscovery();
		}
		// Marks a scan started by this activity; the receiver uses it to hide the progress
		// indicator only for its own scans and to restart discovery once a just-enabled adapter
		// reports it is on.
		mScanning = true;
		// Indicate scanning in the title
		setProgressBarIndeterminateVisibility(true);

		// Request discover from BluetoothAdapter; this fails while an adapter just enabled is
		// still turning on, and the scan then starts on its ACTION_STATE_CHANGED to on.
		mBtAdapter.startDiscovery();
	}

	private void handleDevStateChange() {
		// Maps the device state to a title string; only the recognized and fault states end a
		// connect started by connect(), clearing mConnecting and hiding the progress indicator,
		// and any value outside 0 to 6 blanks the title.
		int st = mApp.getSwordDevice().getState();
		switch (st) {
		case 0: // idle
			break;
		case 1: // connecting
			setTitle(getResources().getString(R.string.dsconnecting));
			break;
		case 2: // connected
			setTitle(getResources().getString(R.string.dsconnected));
			break;
		case 3: // recognizing
			setTitle(getResources().getString(R.string.dsrecognizing));
			break;
		case 4: // recognized
			if (mConnecting) {
				setProgressBarIndeterminateVisibility(false);
				mConnecting = false;
			}
			setTitle(getResources().getString(R.string.dsrecognized));
			break;
		case 5: // fault
			int fr = mApp.getSwordDevice().getFaultReason();
			// 0: link fault, otherwise protocol fault
			if (fr == 0)
				setTitle(getResources().getString(R.string.dsfaultlink));
			else
				setTitle(getResources().getString(R.string.dsfaultproto));

			if (mConnecting) {
				setProgressBarIndeterminateVisibility(false);
				mConnecting = false;
			}
			
			break;
		case 6: // synchronized
			setTitle(getResources().getString(R.string.dssychnozied));
			break;
		default:
			setTitle("");
		}
	}

	/**
	 * Called for both found-device and bond-state broadcasts. A bonded device is put into
	 * pairedDevList if its address is missing and removed from newDevList; any other bond state
	 * does the reverse. Matching by address means a device reported twice by a scan appears only
	 * once.
	 */
	private void handleBluetoothDevStateChange(BluetoothDevice dev) {
		if (D) Log.e(TAG, "================ bluetooth device " + dev.getAddress() + " state changed!");
		
		// 设备已经配对了？
		if (BluetoothDevice.BOND_BONDED == dev.getBondState()) {
			if (D) Log.e(TAG, "=====================device bounded!");
			
			// 1. 如果在配对设备列表找不到，放到配对设备列表中，同时刷新配对设备ListView
			boolean gotPaired = false;
			for (BluetoothDevice pairedDev : pairedDevList) {
				if (pairedDev.getAddress().equals(dev.getAddress())) {
					gotPaired = true;
					break;
				}
			}
			if (!gotPaired) {
				if (D) Log.e(TAG, "==================device not in paired list, add it!");
				pairedDevList.add(dev);
				mAdapter.notifyDataSetChanged();
			}

			// 2. 如果在remoteDevices列表中能找到，删除
			BluetoothDevice foundDev = null;
			// The flag is reset so the second search over newDevList starts clean.
			gotPaired = false;
			for (BluetoothDevice newDev : newDevList) {
				if (newDev.getAddress().equals(dev.getAddress())) {
					foundDev = newDev;
					gotPaired = true;
					break;
				}
			}
			if (gotPaired) {
				if (D) Log.e(TAG, "==================device is in new ist, remove it !");
				// Removes the element held by the list, which is the object that matched the
				// address, not necessarily the broadcast's instance.
				newDevList.remove(foundDev);
				mNewAdapter.notifyDataSetChanged();
			}
		} else {
			if (D) Log.e(TAG, "================device not bound!");
			boolean gotNew = false;
			for (BluetoothDevice newDev : newDevList) {
				if (newDev.getAddress().equals(dev.getAddress())) {
					gotNew = true;
					break;
				}
			}
			if (!gotNew) {
				if (D) Log.e(TAG, "===================device not in new list, add it!");
				newDevList.add(dev);
				mNewAdapter.notifyDataSetChanged();
			}
			
			gotNew = false;
			BluetoothDevice old = null;
			for (BluetoothDevice pairedDev : pairedDevList) {
				if (pairedDev.getAddress().equals(dev.getAddress())) {
					gotNew = true;
					old = pairedDev;
					break;
				}
			}
			if (gotNew) {
				if (D) Log.e(TAG, "=============device is in paired list, remove it!");
				pairedDevList.remove(old);
				mAdapter.notifyDataSetChanged();
			}
		}
	}

	/**
	 * Connect is shown only in the idle, synchronized and unknown states, and only when a bonded
	 * row is selected. Reset is shown in the connected, recognized, fault and unknown states. Scan
	 * is shown in idle, connected, fault, synchronized and unknown states while no discovery runs.
	 * Connecting and recognizing hide all three.
	 */
	private void showButtons() {
		int st = mApp.getSwordDevice().getState();
		
		switch (st) {
		case 0: // idle
			if (mCurSel >= 0)
				btnConnect.setVisibility(View.VISIBLE);
			else
				btnConnect.setVisibility(View.GONE);
			btnReset.setVisibility(View.GONE);
			if (!mBtAdapter.isDiscovering())
				btnScan.setVisibility(View.VISIBLE);
			else
				btnScan.setVisibility(View.GONE);
			break;
		case 1: // connecting
			btnReset.setVisibility(View.GONE);
			btnConnect.setVisibility(View.GONE);
			btnScan.setVisibility(View.GONE);
			break;
		case 2: // connected
			btnConnect.setVisibility(View.GONE);
			btnReset.setVisibility(View.VISIBLE);
			if (!mBtAdapter.isDiscovering())
				btnScan.setVisibility(View.VISIBLE);
			else
				btnScan.setVisibility(View.GONE);
			break;
		case 3: // recognizing
			btnConnect.setVisibility(View.GONE);
			btnReset.setVisibility(View.GONE);
			btnScan.setVisibility(View.GONE);
			break;
		case 4: // recognized
			btnConnect.setVisibility(View.GONE);
			btnReset.setVisibility(View.VISIBLE);
			btnScan.setVisibility(View.GONE);
			break;
		case 6: // synchronized
			if (mCurSel >= 0)
				btnConnect.setVisibility(View.VISIBLE);
			else
				btnConnect.setVisibility(View.GONE);
			btnReset.setVisibility(View.GONE);
			if (!mBtAdapter.isDiscovering())
				btnScan.setVisibility(View.VISIBLE);
			else
				btnScan.setVisibility(View.GONE);
			break;
		case 5: // fault
			btnConnect.setVisibility(View.GONE);
			btnReset.setVisibility(View.VISIBLE);
			if (!mBtAdapter.isDiscovering())
				btnScan.setVisibility(View.VISIBLE);
			else
				btnScan.setVisibility(View.GONE);
			break;
		default:
			
			if (mCurSel >= 0)
				btnConnect.setVisibility(View.VISIBLE);
			else
				btnConnect.setVisibility(View.GONE);
			btnReset.setVisibility(View.VISIBLE);
			if (!mBtAdapter.isDiscovering())
				btnScan.setVisibility(View.VISIBLE);
			else
				btnScan.setVisibility(View.GONE);
		}
	}

	/**
	 * Stores the address of the selected bonded device and mirrors it into mPrefMac; with no
	 * selection (-1) nothing is written, and commit writes the preference synchronously.
	 */
	private void savePrefMac() {
		if (mCurSel != -1) {
			SharedPreferences.Editor ed = mPrefs.edit();
			BluetoothDevice di = pairedDevList.get(mCurSel);
			mPrefMac = di.getAddress();
			ed.putString("debugger.bluetooth.addr", mPrefMac);
			ed.commit();
		}
	}

	// 设备地址的点击响应器
	private OnItemClickListener mPairedDeviceClickListener = new OnItemClickListener() {
		public void onItemClick(AdapterView<?> av, View v, int position, long id) {
			// Clicking the row that is already selected does nothing.
			if (mCurSel != position) {
				mCurSel = position;
				mAdapter.notifyDataSetChanged();
				handleDevStateChange();
				savePrefMac();
				showButtons();
			}
		}
	};
	
	private OnItemClickListener mDeviceClickListener = new OnItemClickListener() {
		
		@Override
		public void onItemClick(AdapterView<?> av, View v, int position, long id) {
			
			// position indexes newDevList directly; createBond is reached through reflection, and
			// a successful bond comes back as ACTION_BOND_STATE_CHANGED, which moves the device
			// into the bonded list. Any exception is ignored and leaves both lists unchanged.
			BluetoothDevice device = newDevList.get(position);
			try {
				Method m = BluetoothDevice.class.getMethod("createBond");
			    m.invoke(device);
			} catch (Exception e) {
				
			}
		}
	};

	// 广播接收器，这是个动态注册的receiver
	private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Every branch falls through to showButtons at the end, so the buttons are recomputed
			// after each received broadcast.
			String action = intent.getAction();

			if (BluetoothDevice.ACTION_FOUND.equals(action)) {
				// Get the BluetoothDevice object from the Intent
				BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
				Log.e(TAG, "================device found: " + device.getAddress());

				handleBluetoothDevStateChange(device);
			} else if (BluetoothAdapter.ACTION_DISCOVERY_FINISHED.equals(action)) {
				// When discovery is finished, hide the progress indicator
				if (D) Log.e(TAG, "===================discovery finished");
				
				// Discovery that this activity did not start leaves the indicator alone, and while
				// a connect is pending the indicator stays because it also shows that connect.
				if (mScanning) {
					if (!mConnecting)
						setProgressBarIndeterminateVisibility(false);
					mScanning = false;
				}
			} else if ("com.selvatia.idms.action.devstatechange".equals(action)) {
				if (D) Log.e(TAG, "===============sword device status changed!");

				handleDevStateChange();
			} else if (BluetoothDevice.ACTION_BOND_STATE_CHANGED.equals(action)) {
				BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
				if (D) Log.e(TAG, "======================BOND state changed, device is " + device.getAddress());
				
				handleBluetoothDevStateChange(device);
			} else if (BluetoothAdapter.ACTION_STATE_CHANGED.equals(action)) {
				if (D) Log.e(TAG, "=========================Adpater state changed!");
				// When the adapter turns off, any scan this activity started counts as finished; a
				// scan asked for while it was turning on starts once it is on.
				if (!mBtAdapter.isEnabled()) {
					// Trace: doDiscovery enables an off adapter, so STATE_TURNING_ON arrives while
					// it is not yet enabled and mScanning is kept; STATE_ON then finds it enabled
					// and not discovering and starts the scan. A turning-off or off state ends the
					// scan instead.
					if (mScanning && intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, -1) != BluetoothAdapter.STATE_TURNING_ON) {
						setProgressBarIndeterminateVisibility(false);
						mScanning = false;
					}
				} else if (mScanning && !mBtAdapter.isDiscovering()) {
					mBtAdapter.startDiscovery();
				}
			}
			
			showButtons();
		}
	};

	/**
	 * Rows show the address in text1 and the name in text2; the radio button is hidden because
	 * found devices cannot be selected, only bonded.
	 */
	public class NewDevListAdapter extends BaseAdapter {
		private LayoutInflater mInflater;

		public NewDevListAdapter(Context ctx) {
			mInflater = (LayoutInflater) ctx.getSystemService(LAYOUT_INFLATER_SERVICE);

		}

		@Override
		public int getCount() {
			return newDevList.size();
		}

		@Override
		public Object getItem(int position) {
			return newDevList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			// Recycled row views are reused, so every field is set again for the new position.
			if (null == convertView) {
				convertView = mInflater.inflate(R.layout.dev_item, null);
			}

			TextView tv1 = (TextView)convertView.findViewById(android.R.id.text1);
			TextView tv2 = (TextView)convertView.findViewById(android.R.id.text2);
			tv1.setText(newDevList.get(position).getAddress());
			tv2.setText(newDevList.get(position).getName());
			RadioButton rb = (RadioButton) convertView.findViewById(R.id.radio);
			rb.setVisibility(View.GONE);
		
			return convertView;
		}

	}

	public class PairedDevListAdapter extends BaseAdapter {
		private LayoutInflater mInflater;

		public PairedDevListAdapter(Context ctx) {
			mInflater = (LayoutInflater) ctx.getSystemService(LAYOUT_INFLATER_SERVICE);

		}

		@Override
		public int getCount() {
			return pairedDevList.size();
		}

		@Override
		public Object getItem(int position) {
			return pairedDevList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			if (null == convertView) {
				convertView = mInflater.inflate(R.layout.dev_item, null);
			}

			TextView tv1 = (TextView)convertView.findViewById(android.R.id.text1);
			TextView tv2 = (TextView)convertView.findViewById(android.R.id.text2);
			tv1.setText(pairedDevList.get(position).getAddress());
			tv2.setText(pairedDevList.get(position).getName());
			RadioButton rb = (RadioButton) convertView.findViewById(R.id.radio);
			
			// With no selection yet, the row whose address equals the saved MAC becomes the
			// selection, and showButtons runs so Connect can appear; this also covers a device
			// bonded later through the found list.
			if (mCurSel < 0) {
				if (pairedDevList.get(position).getAddress().equals(mPrefMac)) {
					mCurSel = position;
					rb.setChecked(true);
					showButtons();
				} else {
					rb.setChecked(false);
				}
					
			} else {
				if (position == mCurSel)
					rb.setChecked(true);
				else
					rb.setChecked(false);
			}

			return convertView;
		}

	}

	// 连接已经配对的设备
	public void connect(View v) {
		
		// Discovery is cancelled before connecting, and mConnecting keeps the progress indicator
		// up until handleDevStateChange sees the recognized or fault state.
		if (mBtAdapter.isDiscovering()) {
			mBtAdapter.cancelDiscovery();
		}
		
		mConnecting = true;
		mApp.getSwordDevice().connect(null);
		setProgressBarIndeterminateVisibility(true);
	}

	// Reset
	public void reset(View v) {
		if (D) Log.e(TAG, "=======================reset, hidden buttones");
		
		mReseting = true;

		// When the adapter is off, only enable() is called and mScanning is left as it was, so the
		// receiver starts a scan after power-on only if one was already pending.
		mApp.getSwordDevice().reset(null);
		newDevList.clear();
		mNewAdapter.notifyDataSetChanged();
		if (mBtAdapter.isEnabled())
			doDiscovery();
		else
			mBtAdapter.enable();
	}
}

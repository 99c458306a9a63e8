/*
 * Keeps process-wide state for the app. onCreate stores this instance and context, initialises the
 * chat helper first, loads the default preferences, builds a SwordDevice and an IdmsServer and
 * starts the server, then gets the WifiManager and registers a receiver for hotspot state
 * broadcasts. Getters and getInstance hand that state to other code, so calls that need the
 * device, server or Wi-Fi manager must come after onCreate. Hotspot state is read and switched
 * through reflective calls on WifiManager, and hotspot clients are listed by parsing the kernel
 * ARP table. exit tears down in a fixed order: device, server, tracked activities, receiver,
 * hotspot, then the process.
 */
package com.belrivio.live;

import android.app.Activity;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.preference.PreferenceManager;
import android.util.Log;

import com.easemob.chatuidemo.DemoHelper;

import java.io.BufferedReader;
import java.io.FileReader;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class IdmsApp extends Application {

	/**
	 * exit finishes every activity added here; nothing in this class removes entries.
	 */
	private List<Activity> activityList = new LinkedList<Activity>();  //管理所有activity，以便销毁进程
	/**
	 * One map is reused: getConnectedDev clears and refills it and returns the same object, so a
	 * result a caller kept earlier changes on the next call.
	 */
	Map<String, String> connectedDev = new HashMap<String, String>();

	public static final String HTML5_DEMO_TEST_ADDRESS = "192.168.0.100";
	
	public static final String XMPP_CONNECT_SERVER_ADDRESS =  "192.168.0.100";
	public static final String XMPP_CONNECT_SERVER_PORT =  "5222";
	
	public static Context applicationContext;
	public static String currentUserNick = "";
	
	public final String PREF_USERNAME = "username";  //用户名
	
	private boolean mCheckNewVersion = true;

	private SharedPreferences mPrefs;
	private static IdmsApp mApp;
	private SwordDevice mDevice;
	private IdmsServer mServer;
	
	private WifiManager wifiManager;	
	/**
	 * These codes are compared with the broadcast extra and with the reflective getWifiApState
	 * result; FAILED is also the fallback when the extra is missing or reflection throws.
	 */
	public static final String WIFI_AP_STATE_CHANGED_ACTION = "android.net.wifi.WIFI_AP_STATE_CHANGED";
	public static final String EXTRA_WIFI_AP_STATE = "wifi_state";
	public static final int WIFI_AP_STATE_DISABLING = 10;
	public static final int WIFI_AP_STATE_DISABLED = 11;
	public static final int WIFI_AP_STATE_ENABLING = 12;
	public static final int WIFI_AP_STATE_ENABLED = 13;
	public static final int WIFI_AP_STATE_FAILED = 14;

	/**
	 * Starts in debugger mode; setMode and getMode only store and return the value.
	 */
	private int mMode = IdmsConstants.IDMS_SMODE_DEBUGGER;
	private boolean mInChat = false;
	/**
	 * Listeners are called in the order they were added; the list accepts duplicates, so a
	 * listener added twice is called twice and one remove drops only one of those entries.
	 */
	private List<OnParamDefLoadedListener> mParamDefLoadedListeners = new LinkedList<OnParamDefLoadedListener>();
	
	private static final String TAG = "IdmsApp";

	/*
	 * 注册参数定义被加载的监听器
	 */
	public void addOnParamDefLoadedListener(OnParamDefLoadedListener listener) {
		mParamDefLoadedListeners.add(listener);
	}
	
	/*
	 * 注销参数定义被加载的监听器
	 */
	public void removeOnParamDefLoadedListener(OnParamDefLoadedListener listener) {
		mParamDefLoadedListeners.remove(listener);
	}
	
	/*
	 * 参数定义加载完成通知
	 */
	public void notifyParamDefLoaded() {
		// A listener must not add or remove listeners from inside onParamDefLoaded, because the
		// for-each iterator would then throw ConcurrentModificationException.
		for (OnParamDefLoadedListener listener : mParamDefLoadedListeners) {
			listener.onParamDefLoaded();
		}
	}
	
	/**
	 * Only logs. FAILED and any unknown code fall into default and are ignored.
	 */
	private void handleWifiApStateChanged(int state) {
		switch (state) {
		case WIFI_AP_STATE_ENABLING:
			Log.e(TAG, "AP is enabling!");
			break;
		case WIFI_AP_STATE_ENABLED:
			Log.e(TAG, "AP is enabled!");
			break;
		case WIFI_AP_STATE_DISABLING:
			Log.e(TAG, "AP is disabling!");
			break;
		case WIFI_AP_STATE_DISABLED:
			Log.e(TAG, "AP is disalbled!");
			break;
		default:
			break;
		}
	}
	
	private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			final String action = intent.getAction();
			if (WIFI_AP_STATE_CHANGED_ACTION.equals(action)) {
				// If the extra is missing, the value is FAILED, which the switch ignores.
				handleWifiApStateChanged(intent.getIntExtra(EXTRA_WIFI_AP_STATE, WIFI_AP_STATE_FAILED));
			}
		}
	};
	
	public boolean checkNewVersion() {
		return mCheckNewVersion;
	}
	
	public void setCheckNewVersion(boolean check) {
		mCheckNewVersion = check;
	}
	
	public Map<String, String> getConnectedDev() {
		// Each ARP line is split on runs of spaces; field 0 is the IP and field 3 is the MAC. The
		// header line, whose first field starts with "IP", is skipped, as are lines whose MAC
		// field is all zeros. Keying by MAC means a repeated MAC keeps the last IP. On a read
		// error the map keeps only the lines parsed before the error, which may be none.
		connectedDev.clear();
		try (BufferedReader br = new BufferedReader(new FileReader("/proc/net/arp"))) {  
	           String line;  
	  
	           while ((line = br.readLine()) != null) {  
	               String[] splitted = line.split(" +");  
	               String ip, mac;  
	                 
	                 if (splitted != null && splitted.length >= 4) {  
	                	   ip =  splitted[0];  
	                	   mac = splitted[3];  
	                	   if (!ip.startsWith("IP") && !mac.equals("00:00:00:00:00:00")) {
	                		   connectedDev.put(mac, ip);  
	                	   }
	                 }  
	               
	           }  
	              
	       } catch (Exception e) {  
	           e.printStackTrace();  
	       }  
			return connectedDev;
	}
	
	public boolean isInChat() {
		return mInChat;
	}
	
	public void chatStart() {
		mInChat = true;
	}
	
	public void chatEnd() {
		mInChat = false;
	}
	
	public void addActivity(Activity activity) {
		activityList.add(activity);
	}
	
	/*
	 * 设置运行模式
	 * @param mode - 模式
	 */
	public void setMode(int mode) {
		mMode = mode;
	}
	
	/*
	 * 获取运行模式
	 * @return IdmsApp的运行模式
	 */
	public int getMode() {
		return mMode;
	}

	/*
	 * 获取IdmsApp的实例
	 */
	public static IdmsApp getInstance() {
		// Before onCreate has run, this builds a plain IdmsApp with no context attached and a null
		// device, server and prefs. After onCreate it returns the running application.
		if (null == mApp) {
			mApp = new IdmsApp();
		}
		return mApp;
	}

	/*
	 * 获取SwordDevice的引用
	 *
	 */
	public SwordDevice getSwordDevice() {
		return mDevice;
	}
	
	/*
	 * 获IdmsServer的引用
	 */
	public IdmsServer getServer() {
		return mServer;
	}
	
	/*
	 * 获取应用参数
	 */
	public SharedPreferences getPrefs() {
		return mPrefs;
	}

	/*
	 * 获取上下文
	 */
	public Context getCtx() {
		return this.getApplicationContext();
	}

	/*
	 * 获取Wifi AP的状态
	 */
	public int getWifiApState() {
		Method method;
		int state;
		try {
			// getWifiApState is looked up by name through reflection. Any exception, such as the
			// method being absent, gives WIFI_AP_STATE_FAILED.
			method = wifiManager.getClass().getMethod("getWifiApState");
			state = (Integer) method.invoke(wifiManager);
			Log.i(TAG, "wifi state:  " + state);
		} catch (Exception e) {
			Log.e("IdmsApp", "Cannot get WiFi AP state" + e);
			state = WIFI_AP_STATE_FAILED;
		}

		return state;
	}

	/*
	 * Wifi AP是否开启
	 */
	public boolean isWifiApEnabled() {
		int state = getWifiApState();
		// ENABLING counts as enabled, so this is true while the hotspot is still starting.
		return (WIFI_AP_STATE_ENABLING == state) || (WIFI_AP_STATE_ENABLED == state);
	}
	
	public boolean setWifiApEnabled(boolean enabled){
		// Station Wi-Fi is switched off only when the hotspot is being enabled; disabling leaves
		// it as it is.
		if (enabled){
			wifiManager.setWifiEnabled(false);
		}
		boolean result = false;
		try{
			// Builds a WPA2-PSK configuration with fixed SSID and key and passes it to the
			// reflective setWifiApEnabled, even when disabling. Any exception leaves the result
			// false.
			WifiConfiguration apConfig = new WifiConfiguration();
			apConfig.SSID = "swordWifiNo1";
			apConfig.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.WPA2_PSK);
			apConfig.allowedAuthAlgorithms.set(WifiConfiguration.AuthAlgorithm.OPEN);
			apConfig.preSharedKey="123456789";
			Method method = wifiManager.getClass().getMethod("setWifiApEnabled", WifiConfiguration.class, boolean.class);
			result = (Boolean)method.invoke(wifiManager, apConfig, enabled);
			}catch (Exception e){
			}
		return result;
	}
	
	public void exit() {
		Log.i(TAG, "=============onDestroy, terminate device===============");
		// Needs the device and server made in onCreate. Both are terminated before the activities
		// are finished, and System.exit ends the process last.
		mDevice.terminate();

		Log.i(TAG, "=============onDestroy, terminate server===============");
		mServer.terminate();
		Log.i(TAG, "========IdmsService terminated!");

		for (Activity activity : activityList) {
				activity.finish();
		}		
		unregisterReceiver(mReceiver);
		setWifiApEnabled(false);
		System.exit(0);
	}
	
	@Override
	public void onTerminate() {
		Log.e("IdmsApp", "============onTerminate========");
		super.onTerminate();
		// Runs the full exit sequence after the superclass call.
		exit();
	}

	@Override
	public void onCreate() {
		super.onCreate();
		// The context is stored first because the chat helper's init receives it.
		applicationContext = this;
		
		//初始化环信SDK,一定要先调用init(context)
		DemoHelper.getInstance().init(applicationContext);		
		
		mPrefs = PreferenceManager.getDefaultSharedPreferences(this.getApplicationContext());
		// mApp is set before the device and server are built, so getInstance already returns this
		// object if they call it during construction.
		mApp = this;
		mDevice = new SwordDevice(this);
		mServer = new IdmsServer(this);
		mServer.start();
		
		wifiManager = (WifiManager)getSystemService(Context.WIFI_SERVICE);
		// The receiver is registered last and uses handleWifiApStateChanged, which needs no other
		// state.
		registerReceiver(mReceiver, new IntentFilter(WIFI_AP_STATE_CHANGED_ACTION));
	}
}

/*
 * Main menu screen. It builds a grid of menu items whose content depends on whether the server
 * reports a valid user, and sends each tap to another activity by item id. Most entries first
 * require the software to be registered. When the app-wide version flag is set, onStart checks the
 * server for a newer build on a background thread and posts a prompt back through mHandler. If
 * accepted, the package is downloaded to external storage and handed to the installer only when
 * its signatures match this app's. A broadcast receiver is registered in onResume and unregistered
 * in onPause, and it rebuilds the menu when the server connection changes.
 */
package com.belrivio.live;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.content.res.Resources;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.selvatia.idmstoolkit.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONArray;
import org.json.JSONObject;

public class IdmsMainActivity extends Activity {
	private static final String TAG = "IdmsMainActivity";

	private GridView gridview;
	private MainMenuAdapter adapter;

	/**
	 * Backing list shared by the adapter and the click listener. loadMenuList rebuilds it in
	 * place, and callers then call notifyDataSetChanged, so a grid position keeps mapping to the
	 * index the listener reads.
	 */
	private List<MainMenuItem> list = new ArrayList<MainMenuItem>();
	IdmsApp mApp = IdmsApp.getInstance();
	/**
	 * Created by the update dialog's positive button before downFile runs; downFile calls show()
	 * on it right away, so that order is required.
	 */
	public ProgressDialog pBar;
	private final Handler mHandler = new Handler();
	/**
	 * Set by the progress dialog's cancel listener on the UI thread and polled by the download
	 * loop after each chunk.
	 */
	private boolean cancelDownload = false;
	/**
	 * Written by getServerVerCode on the checking thread and read later on the UI thread when the
	 * prompt is built; -1 when the JSON fields are missing or unparseable.
	 */
	private int mNewVerCode = 0;
	private String mNewVerName = "";
	/**
	 * Lets autoConnect turn Bluetooth on at most once per activity instance.
	 */
	private boolean mAutoEnable = true;
	/**
	 * Only the server connection action does anything. It rebuilds the menu, because the user-only
	 * items depend on server state, and sets idle mode. The other registered actions have no
	 * effect.
	 */
	private BroadcastReceiver mIdmsMsgReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent i) {
			String action = i.getAction();

			if ("com.selvatia.idms.action.servconchange".equals(action)) {
				loadMenuList(0);
				adapter.notifyDataSetChanged();
				mApp.setMode(IdmsConstants.IDMS_SMODE_IDLE);
			} else if (BluetoothAdapter.ACTION_STATE_CHANGED.equals(action)) {
			} else if (BluetoothDevice.ACTION_BOND_STATE_CHANGED.equals(action)) {
			}
		}
	};

	/**
	 * Reads the outer list directly, so count and items always reflect its current content.
	 */
	public class MainMenuAdapter extends BaseAdapter {
		private LayoutInflater mInflater;
		private Context context;

		public MainMenuAdapter(Context c) {
			context = c;
			mInflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		public int getCount() {
			return list.size();
		}

		public Object getItem(int position) {
			return list.get(position);
		}

		public long getItemId(int position) {
			return position;
		}

		/**
		 * Reuses convertView when one is given. The badge view is hidden on every call. A null
		 * entry leaves whatever text and image the recycled view already showed.
		 */
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.main_page_item, null);
			}

			ImageView appImage;
			TextView appName, tvPaoPao;

			appImage = (ImageView) convertView.findViewById(R.id.itemImage);
			appName = (TextView) convertView.findViewById(R.id.itemText);
			tvPaoPao = (TextView) convertView.findViewById(R.id.paopao);
			tvPaoPao.setVisibility(View.GONE);
			MainMenuItem info = list.get(position);
			if (info != null) {
				appName.setText(info.getName());
				appImage.setImageResource(info.getImage());
			}

			return convertView;
		}
	}

	/**
	 * Fetches ver.json under the update URL and reads verCode and verName from the first array
	 * element. For example, [{"verCode":"12","verName":"1.2"}] sets 12 and "1.2" and returns true.
	 * An empty array also returns true with the fields unchanged. A fetch or parse failure returns
	 * false.
	 */
	private boolean getServerVerCode() {
		boolean ret = false;
		try {

			String softUpdateUrl = IdmsUtils.getSoftUpdateUrl();
			Log.e(TAG, "=========software update url is " + softUpdateUrl);

			String vurl = softUpdateUrl + "ver.json";
			String verjson = IdmsUtils.getContent(vurl);
			Log.e(TAG, "===================verjson is " + verjson);
			Log.e("linshi", "ver.json");
			JSONArray array = new JSONArray(verjson);
			if (array.length() > 0) {
				JSONObject obj = array.getJSONObject(0);
				try {
					mNewVerCode = Integer.parseInt(obj.getString("verCode"));
					mNewVerName = obj.getString("verName");
				} catch (Exception e) {
					Log.e(TAG, "==========json error " + e.toString());
					e.printStackTrace();
					mNewVerCode = -1;
					mNewVerName = "";
					return ret;
				}
			}
			ret = true;
		} catch (Exception e) {
			e.printStackTrace();
			Log.e(TAG, e.getMessage());
		}
		return ret;
	}

	/**
	 * The message reads like "<curver>1.1 Code:11,<newver>1.2 Code:12,<doupornot>". Accepting
	 * builds a cancelable horizontal progress dialog and downloads IdmsToolkit.apk from the same
	 * update URL. Declining does nothing.
	 */
	private void doNewVersionUpdate() {
		Log.e("linshi", "doNewVersionUpdate");
		int verCode = IdmsUtils.getVerCode(this);
		String verName = IdmsUtils.getVerName(this);
		StringBuffer sb = new StringBuffer();
		Resources res = getResources();
		sb.append(res.getString(R.string.curver));
		sb.append(verName);
		sb.append(" Code:");
		sb.append(verCode);
		sb.append(",");
		sb.append(res.getString(R.string.newver));
		sb.append(mNewVerName);
		sb.append(" Code:");
		sb.append(mNewVerCode);
		sb.append(",");
		sb.append(res.getString(R.string.doupornot));
		Dialog dialog = new AlertDialog.Builder(IdmsMainActivity.this)
				.setTitle(res.getString(R.string.newsoft))
				.setMessage(sb.toString())
				.setPositiveButton(res.getString(R.string.doup),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int whichButton) {
								pBar = new ProgressDialog(
										IdmsMainActivity.this);
								pBar.setTitle(getResources().getString(
										R.string.downloading));
								pBar.setMessage(getResources().getString(
										R.string.waitlogin));
								pBar.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
								pBar.setCancelable(true);
								// A previous cancelled download leaves this true; without the
								// reset, the next loop would stop after its first chunk.
								cancelDownload = false;
								pBar.setOnCancelListener(new DialogInterface.OnCancelListener() {
									@Override
									public void onCancel(DialogInterface dialog) {
										cancelDownload = true;
									}
								});
								downFile(IdmsUtils.getSoftUpdateUrl()
										+ "IdmsToolkit.apk");
							}
						})
				.setNegativeButton(res.getString(R.string.noup),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int whichButton) {
							}
						}).create();
		dialog.show();
	}

	/**
	 * The network call runs off the UI thread, and the dialog is posted back through mHandler. The
	 * prompt appears only when the server code is strictly greater, so server 12 against installed
	 * 12 shows nothing.
	 */
	private void checkNewSoft() {
		new Thread() {
			public void run() {
				if (getServerVerCode()) {
					int vercode = IdmsUtils.getVerCode(IdmsMainActivity.this);
					if (mNewVerCode > vercode) {
						mHandler.post(new Runnable() {
							public void run() {
								Log.e(TAG,
										"==========do new version update!");
								doNewVersionUpdate();
							}
						});
					}
				}
			}
		}.start();
	}

	/**
	 * Runs on the UI thread through startUpdate and reads the same external-storage path downFile
	 * wrote. On a signature mismatch it deletes the file, and no installer is started.
	 */
	void update() {
		File apk = new File(Environment.getExternalStorageDirectory(),
				"IdmsToolkit.apk");
		if (!isSignedAsThisApp(this, apk)) {
			Log.e(TAG, "=============downloaded apk signature mismatch");
			apk.delete();
			return;
		}
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.fromFile(apk),
				"application/vnd.android.package-archive");
		startActivity(intent);
	}

	/**
	 * Accepts the archive only if it parses, carries at least one signature and declares this
	 * app's own package name. Any failure, including this package not being found, returns false.
	 * LoginActivity's update checks its download with it too.
	 */
	static boolean isSignedAsThisApp(Context ctx, File apk) {
		PackageManager pm = ctx.getPackageManager();
		PackageInfo archive = pm.getPackageArchiveInfo(apk.getAbsolutePath(),
				PackageManager.GET_SIGNATURES);
		if (archive == null || archive.signatures == null
				|| archive.signatures.length == 0
				|| !ctx.getPackageName().equals(archive.packageName)) {
			return false;
		}
		try {
			Signature[] own = pm.getPackageInfo(ctx.getPackageName(),
					PackageManager.GET_SIGNATURES).signatures;
			return own != null
					&& new HashSet<Signature>(Arrays.asList(own))
							.equals(new HashSet<Signature>(Arrays
									.asList(archive.signatures)));
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	/**
	 * Shows the progress dialog, then streams the response on a new thread in 1024-byte chunks
	 * into the file update reads. On success it dismisses the dialog and calls startUpdate. On
	 * cancel it deletes the partial file. An exception skips the return and reaches the failure
	 * log and pBar.cancel().
	 */
	void downFile(final String url) {
		pBar.show();
		new Thread() {
			public void run() {
				Log.e(TAG, "============start download: " + url);
				HttpClient client = new DefaultHttpClient();
				HttpGet get = new HttpGet(url);
				HttpResponse response;
				InputStream is = null;
				FileOutputStream fileOutputStream = null;
				try {
					response = client.execute(get);
					Log.e(TAG, "============got response");
					HttpEntity entity = response.getEntity();
					long length = entity.getContentLength();
					Log.e(TAG, "==============content length is " + length);
					is = entity.getContent();
					if (is != null) {
						File file = new File(
								Environment.getExternalStorageDirectory(),
								"IdmsToolkit.apk");
						fileOutputStream = new FileOutputStream(file);

						byte[] b = new byte[1024];
						int charb = -1;
						long count = 0;
						int percent = 0;
						while ((charb = is.read(b)) != -1) {
							fileOutputStream.write(b, 0, charb);
							count += charb;
							if (length > 0) {
								// count is a long, so count * 100 stays exact. With length 2048000
								// and 512000 bytes read, percent = 51200000 / 2048000 = 25. An
								// unknown length (-1) leaves the bar unmoved.
								percent = (int) (count * 100 / length);
								pBar.setProgress(percent);
							}
							// Checked after the write, so up to one chunk is written after
							// cancelling; the file is deleted below in that case.
							if (cancelDownload) {
								break;
							}
							Log.e(TAG, "==========down count " + count);
						}
					}
					// Flushed and closed before the installer or the delete touches the file.
					if (fileOutputStream != null) {
						fileOutputStream.flush();
						fileOutputStream.close();
					}
					if (cancelDownload) {
						File file = new File(
								Environment.getExternalStorageDirectory(),
								"IdmsToolkit.apk");
						file.delete();
					} else {
						pBar.dismiss();
						startUpdate();
					}
					// Skips the failure path below; the finally block still runs.
					return;
				} catch (ClientProtocolException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				} finally {
					// Both streams are closed however the transfer ends; closing twice is harmless.
					try {
						if (is != null) is.close();
						if (fileOutputStream != null) fileOutputStream.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
				Log.e(TAG, "===================failed download apk");
				pBar.cancel();
			};
		}.start();
	}

	/**
	 * Called from the download thread; the post moves update, and its startActivity, onto the UI
	 * thread.
	 */
	void startUpdate() {
		Log.e(TAG, "=============startUpdate");
		mHandler.post(new Runnable() {
			public void run() {
				update();
			}
		});
	}

	private void showConState() {
	}

	/**
	 * Clears the list first so repeated calls rebuild it instead of appending to it. The third
	 * argument of each item is the id dispatched in init's click switch. A valid user gets helper
	 * (2), escalator (9) and locker (6). Otherwise login (5) and setting (4) are shown. Debugger
	 * (1), device connection (3), registration (7) and language (8) are always shown.
	 */
	protected void loadMenuList(int column_type) {

		Resources res = this.getResources();
		list.clear();
		if (mApp.getServer().isUserValid()) {
			list.add(new MainMenuItem(res.getString(R.string.title_helper),
					R.drawable.ic_helper, 2));
			list.add(new MainMenuItem(
					res.getString(R.string.title_debugger_escalator),
					R.drawable.ic_escalator, 9));

		}
		list.add(new MainMenuItem(res.getString(R.string.title_debugger),
				R.drawable.ic_debugger, 1));
		list.add(new MainMenuItem(res.getString(R.string.title_connectdev),
				R.drawable.ic_devcon, 3));
		if (mApp.getServer().isUserValid()) {
			list.add(new MainMenuItem(res.getString(R.string.title_locker),
					R.drawable.ic_locker, 6));
		}
		if (!mApp.getServer().isUserValid()) {
			list.add(new MainMenuItem(res.getString(R.string.title_login),
					R.drawable.ic_login, 5));
			list.add(new MainMenuItem(res.getString(R.string.title_setting),
					R.drawable.ic_setting, 4));
		}
		list.add(new MainMenuItem(res.getString(R.string.title_softreg),
				R.drawable.ic_softreg, 7));
		list.add(new MainMenuItem(res.getString(R.string.title_changelang),
				R.drawable.ic_setlang, 8));

		// Both callers shown pass 0, so eight further items with ids 10 to 17 and the helper icon
		// are appended after the fixed entries.
		if (column_type == 0) {
			list.add(new MainMenuItem("推荐菜谱", R.drawable.ic_helper, 10));
			list.add(new MainMenuItem("定制菜谱", R.drawable.ic_helper, 11));
			list.add(new MainMenuItem("家庭保姆", R.drawable.ic_helper, 12));
			list.add(new MainMenuItem("保洁服务", R.drawable.ic_helper, 13));
			list.add(new MainMenuItem("家庭陪护", R.drawable.ic_helper, 14));
			list.add(new MainMenuItem("养老托小", R.drawable.ic_helper, 15));
			list.add(new MainMenuItem("搬家服务", R.drawable.ic_helper, 16));
			list.add(new MainMenuItem("液化气服务", R.drawable.ic_helper, 17));
		}

	}

	private void promptSoftNotRegist() {
		// Centred short toast shown by every registration-gated action when the check fails.
		Toast t = Toast.makeText(this, getResources()
				.getString(R.string.softnotreg), Toast.LENGTH_SHORT);
		t.setGravity(Gravity.CENTER, 0, 0);
		t.show();
	}

	/**
	 * Matches doDebugger except for the escalator device type. Type and debugger mode are set
	 * before autoConnect and before NestFragmentTest opens.
	 */
	private void doEscalatorDebugger() {
		if (!IdmsUtils.isSoftRegist(this)) {
			promptSoftNotRegist();
		} else {
			mApp.getSwordDevice().setDeviceType(SwordDevice.DT_ESCALATOR);
			mApp.setMode(IdmsConstants.IDMS_SMODE_DEBUGGER);
			autoConnect();
			mApp.getServer().updateStatus("doDebugger", null);
			Intent i = new Intent();
			i.setClass(IdmsMainActivity.this, NestFragmentTest.class);
			startActivity(i);
		}
	}

	/**
	 * Elevator variant; it shares mode, connection attempt, status report and target screen with
	 * doEscalatorDebugger.
	 */
	private void doDebugger() {
		if (!IdmsUtils.isSoftRegist(this)) {
			promptSoftNotRegist();
		} else {
			mApp.getSwordDevice().setDeviceType(SwordDevice.DT_ELEVATOR);
			mApp.setMode(IdmsConstants.IDMS_SMODE_DEBUGGER);
			autoConnect();
			mApp.getServer().updateStatus("doDebugger", null);
			Intent i = new Intent();
			i.setClass(IdmsMainActivity.this, NestFragmentTest.class);
			startActivity(i);
		}
	}

	/**
	 * Opens UserChooseActivity only for registered software.
	 */
	private void doHelper() {
		if (!IdmsUtils.isSoftRegist(this)) {
			promptSoftNotRegist();
		} else {
			Intent i = new Intent();
			i.setClass(IdmsMainActivity.this, UserChooseActivity.class);
			startActivity(i);
		}
	}

	/**
	 * Reports the locker status to the server before opening LockDeviceActivity.
	 */
	private void doLocker() {
		if (!IdmsUtils.isSoftRegist(this)) {
			promptSoftNotRegist();
		} else {
			mApp.getServer().updateStatus("doLocker", null);
			Intent i = new Intent();
			i.setClass(IdmsMainActivity.this, LockDeviceActivity.class);
			startActivity(i);
		}
	}

	/**
	 * Registration has no registration check, so it stays reachable on unregistered software.
	 */
	private void doSoftReg() {
		Intent i = new Intent();
		i.setClass(IdmsMainActivity.this, SoftregActivity.class);
		startActivity(i);
	}

	/**
	 * Not gated by registration, unlike login.
	 */
	private void doSetting() {
		Intent i = new Intent();
		i.setClass(IdmsMainActivity.this, SettingActivity.class);
		startActivity(i);
	}

	private void doLogin() {
		if (!IdmsUtils.isSoftRegist(this)) {
			promptSoftNotRegist();
		} else {
			Intent i = new Intent();
			i.setClass(IdmsMainActivity.this, LoginActivity.class);
			startActivity(i);
		}
	}

	/**
	 * Any connection mode other than "bluetooth", including null, opens DevConectActivity.
	 */
	private void doDevCon() {
		if (!IdmsUtils.isSoftRegist(this)) {
			promptSoftNotRegist();
		} else {
			String mode = IdmsUtils.getConnectionMode(this);
			Intent i = new Intent();
			if ("bluetooth".equals(mode)) {
				i.setClass(IdmsMainActivity.this,
						BluetoothDeviceListActivity.class);
			} else {
				i.setClass(IdmsMainActivity.this, DevConectActivity.class);
			}
			startActivity(i);
		}
	}

	private SlidingSwitcherView slidingswitherView;
	private Button mBtnLifeCare;// 生活照料
	private Button mBtnHealthControl;// 健康管控
	private Button mBtnCulturalRecreation;// 文化娱乐
	private Button mBtnOldAge;// 老年用品
	private Button mBtnPersonalCenter;// 个人中心

	/**
	 * The list is loaded before the adapter is created. Taps dispatch on the item's id, not its
	 * position, because positions shift with login state: logged in, position 0 is helper (id 2);
	 * logged out, it is debugger (id 1).
	 */
	private void init() {
		gridview = (GridView) findViewById(R.id.gridview);
		loadMenuList(0);
		adapter = new MainMenuAdapter(this);
		gridview.setAdapter(adapter);
		gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				MainMenuItem info = list.get(position);
				switch (info.getId()) {
				case 4:
					doSetting();
					break;
				case 5:
					doLogin();
					break;
				case 7:
					doSoftReg();
					break;
				case 3:
					doDevCon();
					break;
				case 1:
					doDebugger();
					break;
				case 9:
					doEscalatorDebugger();
					break;
				case 6:
					doLocker();
					break;
				case 8:
					doSetLang();
					break;
				case 2:
					doHelper();
					break;
				default:
					break;
				}
			}
		});

	}

	/**
	 * Turns the adapter on if it is off, then starts discovery in either case.
	 */
	private void enableBt() {

		BluetoothAdapter b = BluetoothAdapter.getDefaultAdapter();
		if (!b.isEnabled()) {
			b.enable();
			b.startDiscovery();
		} else {
			b.startDiscovery();
		}

	}

	/**
	 * Acts only in Bluetooth mode with a saved "debugger.bluetooth.addr". When the adapter is on
	 * and that device is bonded, it calls connect(null); the address is used only to check the
	 * bond state. When the adapter is off, it enables it once and does not connect on that call.
	 */
	private void autoConnect() {
		String mode = IdmsUtils.getConnectionMode(this);
		if ("bluetooth".equals(mode)) {
			BluetoothAdapter b = BluetoothAdapter.getDefaultAdapter();
			String tmp = PreferenceManager.getDefaultSharedPreferences(this)
					.getString("debugger.bluetooth.addr", null);
			if (tmp != null) {
				if (b.isEnabled()) {
					Log.e(TAG,
							"=======================auto connect, adatper is enabled try to connect");
					BluetoothDevice d = b.getRemoteDevice(tmp);
					if (d.getBondState() == BluetoothDevice.BOND_BONDED) {
						Log.e(TAG,
								"====================start connect==============");
						mApp.getSwordDevice().connect(null);
					} else {
						Log.e(TAG,
								"==========================device not bounded, not connect!");
					}
				} else {
					Log.e(TAG,
							"===============auto connected, adatper not enabled, enable it!");
					if (mAutoEnable) {
						mAutoEnable = false;
						b.enable();
					}
				}

			}
		}

	}

	@SuppressLint("InlinedApi")
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Runs before setContentView, so it comes before the layout is inflated.
		IdmsUtils.configLanguage(IdmsMainActivity.this);
		setContentView(R.layout.main);
		init();
		mApp.addActivity(this);
		// Bluetooth is switched on at every creation of this screen, independent of the connection
		// mode.
		enableBt();

		slidingswitherView = (SlidingSwitcherView) findViewById(R.id.slidingLayout);
		mBtnLifeCare = (Button) findViewById(R.id.btnLifeCare);
		mBtnHealthControl = (Button) findViewById(R.id.btnHealthControl);
		mBtnCulturalRecreation = (Button) findViewById(R.id.btnCulturalRecreation);
		mBtnOldAge = (Button) findViewById(R.id.btnOldAge);
		mBtnPersonalCenter = (Button) findViewById(R.id.btnPersonalCenter);
		/** tab one 生活照料 **/
		mBtnLifeCare.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Resetting all tabs first, then disabling the chosen one, makes a second tap on
				// the active tab a no-op.
				resetBtnColor();
				mBtnLifeCare.setTextColor(Color.GREEN);
				mBtnLifeCare.setEnabled(false);
				getActionBar().setTitle("生活照料");
				slidingswitherView.setVisibility(View.VISIBLE);
				// Only this tab shows the slider and grid. The three other highlighting tabs set
				// them INVISIBLE, which keeps their layout space.
				gridview.setVisibility(View.VISIBLE);
			}
		});

		/** tab two 健康管控 **/
		mBtnHealthControl.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// This tab opens the escalator debugger and changes neither highlight nor
				// visibility.
				doEscalatorDebugger();

			}
		});

		/** tab three 文化娱乐 **/
		mBtnCulturalRecreation.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				resetBtnColor();
				mBtnCulturalRecreation.setTextColor(Color.GREEN);
				mBtnCulturalRecreation.setEnabled(false);
				getActionBar().setTitle("文化娱乐");
				slidingswitherView.setVisibility(View.INVISIBLE);
				gridview.setVisibility(View.INVISIBLE);

			}
		});

		/** tab four 老年用品 **/
		mBtnOldAge.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				resetBtnColor();
				mBtnOldAge.setTextColor(Color.GREEN);
				mBtnOldAge.setEnabled(false);
				getActionBar().setTitle("老年用品");
				slidingswitherView.setVisibility(View.INVISIBLE);
				gridview.setVisibility(View.INVISIBLE);

			}
		});
		/** tab five 个人中心 **/
		mBtnPersonalCenter.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				resetBtnColor();
				mBtnPersonalCenter.setTextColor(Color.GREEN);
				mBtnPersonalCenter.setEnabled(false);
				getActionBar().setTitle("个人中心");
				slidingswitherView.setVisibility(View.INVISIBLE);
				gridview.setVisibility(View.INVISIBLE);

			}
		});
	}

	/**
	 * 重置topbutton的颜色
	 */
	private void resetBtnColor() {
		mBtnLifeCare.setTextColor(Color.BLACK);
		mBtnHealthControl.setTextColor(Color.BLACK);
		mBtnCulturalRecreation.setTextColor(Color.BLACK);
		mBtnOldAge.setTextColor(Color.BLACK);
		mBtnPersonalCenter.setTextColor(Color.BLACK);

		mBtnLifeCare.setEnabled(true);
		mBtnHealthControl.setEnabled(true);
		mBtnCulturalRecreation.setEnabled(true);
		mBtnOldAge.setEnabled(true);
		mBtnPersonalCenter.setEnabled(true);
	}

	protected void onPause() {
		super.onPause();
		Log.e(TAG,
				"=======================================OnPause==========");
		// Pairs with the registration in onResume, so broadcasts are handled only between resume
		// and pause.
		unregisterReceiver(mIdmsMsgReceiver);
	}

	protected void onResume() {
		super.onResume();
		Log.e(TAG,
				"======================================on Resume==================");
		// Reports idle to the server only while logged in.
		if (mApp.getServer().isLogin()) {
			mApp.getServer().updateStatus("Idle", null);
			mApp.setMode(IdmsConstants.IDMS_SMODE_IDLE);
		}

		IntentFilter ifi = new IntentFilter();
		ifi.addAction("com.selvatia.idms.action.devstatechange");
		ifi.addAction("com.selvatia.idms.action.servconchange");
		ifi.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
		ifi.addAction(BluetoothDevice.ACTION_BOND_STATE_CHANGED);
		registerReceiver(mIdmsMsgReceiver, ifi);

		// Rebuilt on every resume so login changes made in other screens show up.
		loadMenuList(0);
		adapter.notifyDataSetChanged();

	}

	protected void onStart() {
		super.onStart();

		// Cleared before the thread starts, so returning to this screen does not check again
		// unless the flag is set anywhere else.
		if (mApp.checkNewVersion()) {
			Log.e(TAG, "=======check new version!");
			mApp.setCheckNewVersion(false);
			checkNewSoft();
		}

	}

	protected void onStop() {
		super.onStop();

	}

	/**
	 * Each choice is saved at once through setLangId. Cancel restores the id read when the dialog
	 * opened. Save finishes and restarts this activity, so onCreate applies the language again,
	 * and initNames is called on the device.
	 */
	public void doSetLang() {
		String languages[] = getResources().getStringArray(R.array.languages);
		AlertDialog.Builder b = new AlertDialog.Builder(this);
		b.setTitle(R.string.language_choice);
		final int id = IdmsUtils.getLangId(this);
		b.setSingleChoiceItems(languages, id,
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						int langId;
						// Indices 0, 1 and 2 map to themselves; any other index falls back to 0.
						switch (which) {
						case 0:
							langId = 0;
							break;
						case 1:
							langId = 1;
							break;
						case 2:
							langId = 2;
							break;
						default:
							langId = 0;
							break;
						}
						IdmsUtils.setLangId(IdmsMainActivity.this, langId);
					}
				});
		b.setNegativeButton(R.string.lang_cancel,
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						IdmsUtils.setLangId(IdmsMainActivity.this, id);

					}
				});

		b.setPositiveButton(R.string.lang_save,
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						IdmsMainActivity.this.finish();
						mApp.getSwordDevice().initNames();
						Intent i = new Intent();
						i.setClass(IdmsMainActivity.this,
								IdmsMainActivity.class);
						startActivity(i);
					}
				});
		AlertDialog mDialog = b.create();
		mDialog.show();
	}

	/**
	 * Starts at 0, so the first back press always shows the toast.
	 */
	private long clickTime = 0;// 记录第一次点击的时间

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is consumed here, so the default finish never runs.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			exit();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	private void exit() {
		// For example, a press at 10000 ms shows the toast. A second press at 11500 ms (1500
		// apart) finishes and exits the app. A press at 12500 ms instead shows the toast again and
		// restarts the window.
		if ((System.currentTimeMillis() - clickTime) > 2000) {
			Toast.makeText(
					IdmsMainActivity.this,
					getResources().getString(R.string.presstoquit),
					Toast.LENGTH_SHORT).show();
			clickTime = System.currentTimeMillis();
		} else {
			finish();
			IdmsApp.getInstance().exit();
		}
	}
}

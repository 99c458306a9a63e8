/*
 * Handles sign-in and self-update for this screen. login() reads the name and password fields and
 * saves them to default shared preferences. It then starts an asynchronous login on the shared
 * server object, whose reply comes back through ServiceMsgHandler, and also posts a salted MD5 of
 * the password to a web endpoint whose answer is checked right away; either success path ends in
 * jump_main. On start, a worker thread may fetch the server's version entry, and if it is newer a
 * dialog offers a download on another thread, followed by a signature-checked install. mUiHandler
 * carries work from those threads back to the main thread.
 */
package com.belrivio.live;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.belrivio.live.util.HttpUtil;
import com.selvatia.idmstoolkit.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONArray;
import org.json.JSONObject;

public class LoginActivity extends Activity {
	private static final String TAG = "LoginActivity";
	Button btnLogin;
	Button btnLogout;
	Button btnRegister;
	/**
	 * Shared application object; this class uses it for the server, the device, the activity list
	 * and the version-check flag.
	 */
	IdmsApp mApp = IdmsApp.getInstance();
	IdmsServer mServer;
	/**
	 * Spinner shown after each login or logout request; ServiceMsgHandler dismisses it on any
	 * reply.
	 */
	private ProgressDialog mpDialog;
	/**
	 * Created only by the update dialog's positive button, so downFile must not run before that
	 * click.
	 */
	public ProgressDialog pBar;

	/**
	 * Message codes that let ServiceMsgHandler tell login replies from logout replies.
	 */
	private final int MSG_LOGIN = 1;
	private final int MSG_LOGOUT = 2;
	private final ServiceMsgHandler mHandler = new ServiceMsgHandler();
	private final Handler mUiHandler = new Handler();
	/**
	 * Reset to false by every login() call, so each attempt can open the home screen once.
	 */
	private boolean mJumped = false;

	/**
	 * The server's isLogin() picks one of two states: logged in shows the logout button and
	 * relabels login as relogin, otherwise logout is hidden.
	 */
	private void updateLoginStatus() {
		if (mApp.getServer().isLogin()) {
			setTitle(this.getResources().getString(R.string.loginready));
			btnLogout.setVisibility(View.VISIBLE);
			btnLogin.setText(this.getResources().getString(R.string.lable_relogin));
		} else {
			btnLogout.setVisibility(View.GONE);
			btnLogin.setText(this.getResources().getString(R.string.lable_login));
			setTitle(this.getResources().getString(R.string.notlogin));
		}
	}
	
	private void jump_main(){
		// The web check and the XMPP answer may both report success: the home opens once a login.
		if (mJumped) return;
		mJumped = true;
		// The device type is set before the status update and before the next screen starts.
		mApp.getSwordDevice().setDeviceType(SwordDevice.DT_ESCALATOR);
		mApp.getServer().updateStatus("doDebugger", null);
		Intent intent = new Intent();
		intent.setClass(LoginActivity.this, NestFragmentTest.class);
		startActivity(intent);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Runs on every return to this screen, so the buttons reflect a login or logout done
		// elsewhere.
		updateLoginStatus();
	}

	private void loginFailed() {
		setTitle(this.getResources().getString(R.string.loginfail));
	}

	/**
	 * Built in a field initializer, so it is bound to the thread that creates the activity and
	 * handleMessage runs on the main thread.
	 */
	class ServiceMsgHandler extends Handler {
		public ServiceMsgHandler() {
		}

		@Override
		public void handleMessage(Message msg) {
			// Dismissed for every message, whether login or logout and whether it succeeded or
			// failed.
			mpDialog.dismiss();

			if (msg.what == MSG_LOGIN) {
				// obj is expected to be the IdmsResponse the server attaches to the message handed
				// to it.
				IdmsResponse resp = (IdmsResponse) msg.obj;
				if (resp.retVal == IdmsConstants.SUCCESS) {
					// login success
					jump_main();

				} else {
					// Only the title changes, so the typed name and password stay for another try.
					loginFailed();
				}
			} else if (msg.what == MSG_LOGOUT) {
				IdmsResponse resp = (IdmsResponse) msg.obj;
				// A failed logout changes nothing on screen; a successful one refreshes the
				// buttons.
				if (resp.retVal == IdmsConstants.SUCCESS) {
					// logout success
					updateLoginStatus();
				}
			}
		}
	}

	/**
	 * Stores the trimmed field values under the same keys loadParams reads; commit writes
	 * synchronously before login continues.
	 */
	private void saveParams() {
		SharedPreferences settings = PreferenceManager
				.getDefaultSharedPreferences(this);
		SharedPreferences.Editor edit = settings.edit();

		EditText e = (EditText) findViewById(R.id.editLoginName);
		String strVal = e.getEditableText().toString().trim();
		edit.putString("username", strVal);
		e = (EditText) findViewById(R.id.editLoginPwd);
		strVal = e.getEditableText().toString().trim();
		edit.putString("password", strVal);
		edit.commit();
	}

	/**
	 * An empty default leaves both fields blank when nothing has been saved yet.
	 */
	public void loadParams() {
		SharedPreferences settings = PreferenceManager
				.getDefaultSharedPreferences(this);
		String strVal;
		strVal = settings.getString("username", "");
		EditText e = (EditText) findViewById(R.id.editLoginName);
		e.setText(strVal);

		strVal = settings.getString("password", "");
		e = (EditText) findViewById(R.id.editLoginPwd);
		e.setText(strVal);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Resources res = getResources();

		setContentView(R.layout.login);
		btnLogin = (Button) findViewById(R.id.btnLogin);
		btnLogout = (Button) findViewById(R.id.btnLogout);
		btnRegister = (Button) findViewById(R.id.btnRegister);

		// One dialog, built here, is reused by login and logout.
		mpDialog = new ProgressDialog(this);
		// 设置进度条风格，风格为圆形，旋转的
		mpDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		// 设置ProgressDialog 标题
		mpDialog.setTitle(res.getString(R.string.onlogin));
		// 设置ProgressDialog 提示信息
		mpDialog.setMessage(res.getString(R.string.waitlogin));
		mServer = mApp.getServer();
		loadParams();
		// Registers this activity with the application object.
		mApp.addActivity(this);
	}

	/**
	 * The same Message object is passed to the server, which delivers it to mHandler as MSG_LOGIN
	 * when its login finishes.
	 */
	public void login(View v) {
		EditText edit;
		edit = (EditText) findViewById(R.id.editLoginName);
		String strLoginname = edit.getEditableText().toString().trim();
		edit = (EditText) findViewById(R.id.editLoginPwd);
		String strLoginpwd = edit.getEditableText().toString().trim();
		Message msg = mHandler.obtainMessage(MSG_LOGIN);

		// An existing session is closed first; passing null means no MSG_LOGOUT reply comes back
		// for it.
		if(mServer.isLogin()) {
			mServer.logout(null);
		}
		
		saveParams();
		mJumped = false;
		mServer.login(strLoginname, strLoginpwd, msg);
		try {
			Map<String,String> map=new HashMap<String,String>();
			map.put("strLoginname",strLoginname);
			// Only the web check gets the hashed value (password plus a fixed suffix, hex-encoded
			// by md5 below); mServer.login already received the plain text.
			strLoginpwd = md5(strLoginpwd + "LOGIN_SALT_PLACEHOLDER");
			map.put("strLoginpwd",strLoginpwd);
			map.put("msg",msg.toString());

			String url = IdmsUtils.getHtml5Url() + "/oldlive/user_login.php";
			String return_valueString = HttpUtil.postRequest(url, map);
			Log.e("xxx",return_valueString + return_valueString.length());
			// Keeps characters 1 to 4, so a reply such as "true" in quotes becomes true; a reply
			// shorter than five characters throws, and the catch below only logs it.
			return_valueString = return_valueString.substring(1,5);
			Log.e("xxx",return_valueString + return_valueString.length());
			if (return_valueString.equals("true"))
			{
				jump_main();
			}
			else
			{

				// Shown for any web reply other than true; the server login started above still
				// runs and reports through the handler.
				Toast.makeText(this, "用户名或密码出错！！", Toast.LENGTH_SHORT ).show();
			}
		}
		catch (Exception e) {
			e.printStackTrace();
		}

		// Shown after both checks; it closes only when the server's MSG_LOGIN reply reaches the
		// handler.
		mpDialog.show();
	}

	public void logout(View v) {
		// The reply comes back as MSG_LOGOUT and refreshes the buttons on success.
		mServer.logout(mHandler.obtainMessage(MSG_LOGOUT));
		mpDialog.show();
	}

	public void register(View v) {
		Intent intent = new Intent();
		intent.setClass(LoginActivity.this, SettingActivity.class);
		startActivity(intent);
	}
	
	@Override
	protected void onStart() {		
		super.onStart();
		// The flag is cleared before the check starts, so the check runs once until the
		// application sets the flag again.
		if (mApp.checkNewVersion()) {
			//需要做一次检测
			Log.e(TAG, "=======check new version!");
			mApp.setCheckNewVersion(false);
			checkNewSoft();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	
	/**
	 * Runs on the worker thread from checkNewSoft and reads verCode and verName from the first
	 * element of the JSON array into fields. An empty array still returns true and leaves the
	 * fields as they were; a bad entry sets code -1 and returns false; a fetch or parse error
	 * returns false.
	 */
	private boolean getServerVerCode() {
		boolean res = false;
		try {
			String softUpdateUrl = IdmsUtils.getSoftUpdateUrl();
			String verjson = IdmsUtils.getContent(softUpdateUrl + "ver_old_live.php");

			JSONArray array = new JSONArray(verjson);
			if (array.length() > 0) {
				JSONObject obj = array.getJSONObject(0);
				try {
					mNewVerCode = Integer.parseInt(obj.getString("verCode"));
					mNewVerName = obj.getString("verName");
					Log.e("linshi", "===================verjson is ----" + mNewVerName + mNewVerCode);
				} catch (Exception e) {
					Log.e(TAG, "==========json error " + e.toString());
					e.printStackTrace();
					mNewVerCode = -1;
					mNewVerName = "";
					return res;
				}
			}
			res = true;
		} catch (Exception e) {
			e.printStackTrace();
			Log.e(TAG, e.getMessage());
		}
		return res;
	}
	
	/**
	 * Builds a message with the installed name and code, the server's name and code, then the
	 * question, and shows a yes or no dialog; it must run on the main thread, which checkNewSoft
	 * ensures through mUiHandler.
	 */
	private void doNewVersionUpdate(){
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
	
		Dialog dialog = new 
				AlertDialog.Builder(this)	
				.setTitle(res.getString(R.string.newsoft))
				.setMessage(sb.toString())
				.setPositiveButton(res.getString(R.string.doup), new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						pBar = new ProgressDialog(LoginActivity.this);
						pBar.setTitle(getResources().getString(R.string.downloading));
						pBar.setMessage(getResources().getString(R.string.waitlogin));
						pBar.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
						pBar.setCancelable(true);
						// Cleared for each new download so an earlier cancel does not stop it; the
						// cancel listener sets it again, and the download loop polls it.
						cancelDownload = false;
						pBar.setOnCancelListener(new DialogInterface.OnCancelListener() {
							
							@Override
							public void onCancel(DialogInterface arg0) {
								cancelDownload = true;								
							}
						});
						downFile(IdmsUtils.getSoftUpdateUrl() + "OldLive.apk");
					}

				}).setNegativeButton(res.getString(R.string.noup), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int whichButton) {
					}
				}).create();
		dialog.show();
	}
	/**
	 * Written by the cancel listener on the main thread and read by the download thread.
	 */
	private boolean cancelDownload = false;
	private int mNewVerCode = 0;
	private String mNewVerName = "";
	private boolean mAutoEnable = true;
	/**
	 * The network request runs off the main thread; an update is offered only when the server code
	 * is strictly higher, e.g. 12 over an installed 11, while equal codes do nothing.
	 */
	private void checkNewSoft() {
		new Thread()
		{
			@Override
			public void run()
			{
				if (getServerVerCode())
				{
					int vercode = IdmsUtils.getVerCode(LoginActivity.this);
					if (mNewVerCode > vercode) {
						mUiHandler.post(new Runnable(){
							@Override
							public void run() {
								Log.e(TAG, "==========do new version update!");
								doNewVersionUpdate();
								
							}							
						});
					}
				}
			}
		}.start();
	}
	
	void update() {
		// Same path that downFile writes to.
		File apk = new File(Environment.getExternalStorageDirectory(), "IdmsToolkit.apk");
		// As on the launcher: a file not signed as this app is deleted, not installed.
		if (!IdmsMainActivity.isSignedAsThisApp(this, apk)) {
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
	 * Called from the dialog click on the main thread; the transfer itself runs on a new thread.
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
					// A negative length means the size is unknown, and then the progress bar is
					// never moved.
					long length = entity.getContentLength();
					Log.e(TAG, "==============content length is " + length);
					is = entity.getContent();
					if (is != null) {

						File file = new File(Environment.getExternalStorageDirectory(), "IdmsToolkit.apk");

						fileOutputStream = new FileOutputStream(file);

						byte[] buf = new byte[1024];
						int ch = -1;
						long count = 0;
						while ((ch = is.read(buf)) != -1) {
							fileOutputStream.write(buf, 0, ch);
							count += ch;
							if (length > 0) {
								// count is a long, so count * 100 stays in range; e.g. 512000 of
								// 2048000 bytes gives 25.
								int percent = (int) (count * 100 / length);
								pBar.setProgress(percent);//百分比例如50% 移动滚动条的50%
							}
							
							// Checked after each write, so a cancel stops after the current
							// 1024-byte chunk.
							if (cancelDownload) {
								break;
							}
							Log.e(TAG, "==========down count " + count);
						}
					}
					// Flushed and closed before the file is deleted or installed.
					if (null != fileOutputStream) {
						fileOutputStream.flush();
						fileOutputStream.close();
					}

					// A cancelled download leaves a partial file, which is removed; the dialog was
					// already closed by its cancel.
					if (cancelDownload) {
						//需要删除这个文件
						File file = new File(Environment.getExternalStorageDirectory(), "IdmsToolkit.apk");
						file.delete();
						return;
					}
					pBar.dismiss();
					// startUpdate hands the install to the main thread.
					startUpdate();
					return;
				} catch (ClientProtocolException e1) {
					e1.printStackTrace();
				} catch (IOException e1) {
					e1.printStackTrace();
				} finally {
					// Both streams are closed however the transfer ends; closing twice is harmless.
					try {
						if (is != null) is.close();
						if (fileOutputStream != null) fileOutputStream.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
				// Reached only after a protocol or I/O exception.
				Log.e(TAG, "===================failed download apk");
				// Closes the progress dialog and fires its cancel listener.
				pBar.cancel();
			}
		}.start();
	}
	/**
	 * Called from the download thread; update() starts an activity, so it is posted to the main
	 * thread.
	 */
	void startUpdate() {
		Log.e(TAG, "=============startUpdate");
		mUiHandler.post(new Runnable(){
			@Override
			public void run() {
				update();
				
			}
			
		});		
	}


	/**
	 * 利用java原生的类实现MD5加密
	 * @param string 需要加密的内容
	 */

	public static String md5(String string) {
		// Hashes the string's UTF-8 bytes and writes each of the 16 digest bytes as two lowercase
		// hex digits, giving 32 characters.
		byte[] hash;
		try {
			hash = MessageDigest.getInstance("MD5").digest(string.getBytes("UTF-8"));
		} catch (NoSuchAlgorithmException e) {
			// MD5 and UTF-8 are required on every Java platform, so these checked exceptions are
			// rethrown unchecked.
			throw new RuntimeException("Huh, MD5 should be supported?", e);
		} catch (UnsupportedEncodingException e) {
			throw new RuntimeException("Huh, UTF-8 should be supported?", e);
		}

		StringBuilder hex = new StringBuilder(hash.length * 2);
		for (byte b : hash) {
			// b & 0xFF turns a negative byte such as -1 into 255 ("ff"); a value below 16 such as
			// 0x0A gives only "a" from toHexString, so a "0" is prepended to make "0a".
			if ((b & 0xFF) < 0x10)
				hex.append("0");
			hex.append(Integer.toHexString(b & 0xFF));
		}
		return hex.toString();
	}
}

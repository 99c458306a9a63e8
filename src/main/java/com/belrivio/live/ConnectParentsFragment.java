/*
 * Hosts a web page in a fragment and lets two image buttons start and stop a repeating alarm that
 * fires a service intent every ten seconds. onCreate gets the AlarmManager and registers a
 * location broadcast receiver, which onDestroy unregisters. onCreateView wires the buttons, the
 * action bar's back arrow and the WebView. The start handler keeps its PendingIntent in pi so the
 * stop handler can cancel that same alarm. The column title comes from the "param" argument set by
 * newInstance; it goes into the page URL and, once loading reaches 100, into the page's
 * invokedByJava function.
 */
package com.belrivio.live;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.selvatia.idmstoolkit.R;

public class ConnectParentsFragment extends Fragment {
	IdmsApp mApp = IdmsApp.getInstance();
	WebView mWebView;
	ProgressBar mprogressBar;
	TextView mSelectConnectParents;
	Button mCancelConnectButton;
	ImageButton mConnectFatherButton;
	ImageButton mConnectMotherButton;
	private LocationReceiver lr;
	private PendingIntent pi;
	String mFragmentTitle = "活动轨迹";
	private AlarmManager alarmManager;
	private final static String LOCSTART = "START_LOCATING";

	/**
	 * Creating the fragment through this factory stores the column name in the arguments Bundle
	 * under "param", which Android keeps across fragment re-creation and onCreateView reads back
	 * under the same key.
	 */
	public static ConnectParentsFragment newInstance(String param1) {
		ConnectParentsFragment fragment = new ConnectParentsFragment();
		Bundle args = new Bundle();
		args.putString("param", param1);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		getActivity().getActionBar().setTitle("xxxxxx");
		
		// Kept in a field because the start handler schedules through it and the stop handler
		// cancels through it.
		alarmManager = (AlarmManager) getActivity().getApplicationContext()
				.getSystemService(Context.ALARM_SERVICE);

		// Registered on the activity here and unregistered in onDestroy; the two calls must stay
		// paired, since unregistering a receiver that is not registered throws.
		lr = new LocationReceiver();
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("NEW LOCATION SENT");
		getActivity().registerReceiver(lr, intentFilter);

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflate the layout for this fragment
		View v = inflater.inflate(R.layout.connect_parens_layout, container,
				false);

		mSelectConnectParents = (TextView) v.findViewById(R.id.textView2);

		mCancelConnectButton = (Button) v.findViewById(R.id.cancelConnect);
		mCancelConnectButton.setOnClickListener(new Button.OnClickListener() {
			@Override
			public void onClick(View arg0) {

			}
		});

		mConnectFatherButton = (ImageButton) v
				.findViewById(R.id.connectFatherButton);
		mConnectFatherButton
				.setOnClickListener(new ImageButton.OnClickListener() {
					@Override
					public void onClick(View v) { 
						Log.i("MainActivity",
								"********MainActivity startBtn onClick*******");
						// setPackage limits the action to this app's components; the stop handler
						// rebuilds the same action and package so both resolve to an equal
						// PendingIntent.
						Intent intent = new Intent(LOCSTART).setPackage(getActivity().getPackageName());
						// Request code 0 with FLAG_UPDATE_CURRENT reuses any existing matching
						// PendingIntent, so a second tap makes setRepeating replace the earlier
						// alarm rather than add another.
						pi = PendingIntent.getService(getActivity().getApplicationContext(), 0, intent,
								PendingIntent.FLAG_UPDATE_CURRENT);
						
						// RTC_WAKEUP with the current time fires at once, then every 10 * 1000 =
						// 10000 ms, waking the device if it sleeps.
						alarmManager.setRepeating(AlarmManager.RTC_WAKEUP,
								System.currentTimeMillis(), 10 * 1000, pi);
						Toast.makeText(getActivity().getApplicationContext(),
								"开始记录活动线路", Toast.LENGTH_SHORT).show();
					}
				});

		mConnectMotherButton = (ImageButton) v
				.findViewById(R.id.connectMotherButton);
		mConnectMotherButton
				.setOnClickListener(new ImageButton.OnClickListener() {
					@Override
					public void onClick(View v) {
						Log.i("MainActivity",
								"********MainActivity endBtn onClick*******");
						Intent intent = new Intent(LOCSTART).setPackage(getActivity().getPackageName());
						// With no start in this visit, cancel the alarm of an earlier visit, if any.
						if (pi == null) {
							// FLAG_NO_CREATE returns null when no matching PendingIntent exists,
							// which the null check below covers.
							pi = PendingIntent.getService(getActivity().getApplicationContext(), 0, intent,
									PendingIntent.FLAG_NO_CREATE);
						}
						if (pi != null) {
							alarmManager.cancel(pi);
						}
						// Cancelling the alarm only stops future firings; stopService also ends a
						// service an earlier firing already started.
						getActivity().stopService(intent);
						Toast.makeText(getActivity().getApplicationContext(),
								"结束记录活动线路", Toast.LENGTH_SHORT).show();
					}
				});

		// Without arguments the default title is kept; with arguments that lack "param", getString
		// yields null and that null reaches the URL and page call.
		if (getArguments() != null) {
			mFragmentTitle = getArguments().getString("param");
			Log.e("xxx", mFragmentTitle);
		} else {
			Log.e("xxx", mFragmentTitle);
			mFragmentTitle = "活动轨迹";
		}

		// The back arrow and drawer icon live in the activity's custom action bar view, so this
		// code needs such a view to be set; tapping the arrow replaces the content of
		// fragment_container with PersonalCenterFragment.
		ImageView returnButton = (ImageView) getActivity().getActionBar()
				.getCustomView().findViewById(R.id.my_personal_center);
		returnButton.setVisibility(View.VISIBLE);
		ImageView drawer_imageview = (ImageView) getActivity().getActionBar()
				.getCustomView().findViewById(R.id.drawer_img);
		drawer_imageview.setVisibility(View.GONE);
		Drawable leftIm = getResources().getDrawable(R.drawable.leftimage);
		returnButton.setImageDrawable(leftIm);
		returnButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				PersonalCenterFragment personalCenter = new PersonalCenterFragment();
				FragmentTransaction transaction = getFragmentManager()
						.beginTransaction();
				transaction.replace(R.id.fragment_container, personalCenter);
				transaction.commit();
			}
		});

		v.findViewById(R.id.web_view_invoke_js).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						PersonalCenterFragment personalCenter = new PersonalCenterFragment();
						FragmentTransaction transaction = getFragmentManager()
								.beginTransaction();
						transaction.replace(R.id.fragment_container,
								personalCenter);
						transaction.commit();
					}
				});
		mprogressBar = (ProgressBar) v.findViewById(R.id.mProgress);

		mWebView = (WebView) v.findViewById(R.id.web);
		mWebView.getSettings().setJavaScriptEnabled(true);// 启用JS
		// 实现缩放，使网页适应屏幕宽度
		mWebView.getSettings().setDefaultZoom(WebSettings.ZoomDensity.MEDIUM);
		mWebView.getSettings().setUseWideViewPort(true);
		mWebView.getSettings().setUseWideViewPort(true);
		mWebView.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);
		// Below Android 4.2 a page's script reaches every method of a bridge object by reflection.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1)
			mWebView.addJavascriptInterface(new WebAppInterface(getActivity()),
					"Android");
		mWebView.loadData("", "text/html", null);

		mWebView.loadUrl("javascript:alert(injectedObject.toString())");
		mWebView.setWebViewClient(new MyWebViewClient(mprogressBar));

		mWebView.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				// Progress runs from 0 to 100; at 100 the page has loaded, so its invokedByJava
				// function exists to receive the title. escapeJs is applied because the title sits
				// inside a single-quoted script string.
				mprogressBar.setProgress(newProgress);

				if (newProgress == 100) {
					mWebView.loadUrl("javascript:invokedByJava('"
							+ FaultDetailViewActivity.escapeJs(mFragmentTitle) + "')");
				}
			}

			@Override
			public boolean onJsAlert(WebView view, String url, String message,
					final JsResult result) {
				// Shows page alerts as a non-cancelable dialog. result.confirm() must run or the
				// page's script stays blocked on the alert, and returning true tells WebView the
				// alert is handled.
				new AlertDialog.Builder(getActivity())
						.setTitle(mFragmentTitle + "提示框")
						.setMessage(message)
						.setPositiveButton(android.R.string.ok,
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										result.confirm();
									}
								}).setCancelable(false).create().show();
				return true;
			};
		});
		// The page address is the HTML5 base URL plus the column title and user name as query
		// parameters, joined by plain concatenation.
		mWebView.loadUrl(IdmsUtils.getHtml5Url()
				+ "/oldlive/index2.php?column=" + mFragmentTitle + "&userid="
				+ IdmsUtils.getUserName());
		Log.e("xxx", IdmsUtils.getHtml5Url() + "/oldlive/index.php?column="
				+ mFragmentTitle + "&userid=" + IdmsUtils.getUserName());
		mWebView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View arg0, MotionEvent arg1) {
				// On press and release the inflated root view v, not the WebView, requests touch
				// focus; returning false still passes the event on to the WebView.
				switch (arg1.getAction()) {
				case MotionEvent.ACTION_DOWN:
				case MotionEvent.ACTION_UP:
					v.requestFocusFromTouch();
					break;
				}
				return false;
			}
		});
		mWebView.getSettings().setJavaScriptEnabled(true);
		mWebView.loadUrl("javascript:invokedByJava('" + FaultDetailViewActivity.escapeJs(mFragmentTitle) + "')");

		// Below Android 4.2 a page's script reaches every method of a bridge object by reflection.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
			// Registers this fragment under two script names, so page calls through either reach
			// the same @JavascriptInterface methods below.
			mWebView.addJavascriptInterface(this, "login");
			mWebView.addJavascriptInterface(this, "login1");
		}

		return v;
	}

	/**
	 * Reached from page script through the "login" or "login1" names; it shows a fixed dialog
	 * whose button only dismisses it.
	 */
	@JavascriptInterface
	public void connectFather() {
		AlertDialog.Builder ab = new AlertDialog.Builder(getActivity());
		ab.setTitle("提示");
		ab.setMessage("通过js 调用了 java 中的方法");
		ab.setPositiveButton("确定", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		ab.create().show();
	}

	@JavascriptInterface
	public void connectMother() {
		AlertDialog.Builder ab = new AlertDialog.Builder(getActivity());
		ab.setTitle("ddddddddddddddddd");
		ab.setMessage("xxxxxxxxxxxxxxxxxxxxxxx");
		ab.setPositiveButton("确定", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		ab.create().show();
	}

	/**
	 * Int-based event callback; setResultListener keeps one listener, replacing any earlier one.
	 */
	public interface ICustomDialogEventListener {
		/**
		 * 自定义事件
		 * 
		 * @param lParam
		 */
		public void customDialogEvent(int lParam);
	}

	private ICustomDialogEventListener mCustomDialogEventListener;

	public void setResultListener(ICustomDialogEventListener l) {
		this.mCustomDialogEventListener = l;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		Log.i("MainActivity", "********MainActivity onDestroy*******");
		// Pairs with the registration in onCreate and uses the activity that registered the
		// receiver.
		getActivity().unregisterReceiver(lr);

	}

	/**
	 * Keeps the "newLoca" extra of the latest "NEW LOCATION SENT" broadcast; a broadcast without
	 * that extra sets locationMsg to null.
	 */
	class LocationReceiver extends BroadcastReceiver {
		String locationMsg = "";

		@Override
		public void onReceive(Context arg0, Intent arg1) {

			locationMsg = arg1.getStringExtra("newLoca");
		}

	}
}

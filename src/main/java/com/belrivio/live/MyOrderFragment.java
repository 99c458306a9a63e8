/*
 * Shows an order or personal-center web page inside a fragment, choosing the page from a title
 * passed in through newInstance's "param" argument. onCreateView reads that title, puts it on the
 * host activity's action bar custom view, and sets up a WebView whose chrome client drives a
 * progress bar and shows script alerts as native dialogs. When loading finishes, the title is
 * handed to the page's invokedByJava function. Two back controls replace this fragment with
 * PersonalCenterFragment.
 */
package com.belrivio.live;

import android.app.AlertDialog;
import android.content.DialogInterface;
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
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.selvatia.idmstoolkit.R;

public class MyOrderFragment extends Fragment {

	private ICustomDialogEventListener mCustomDialogEventListener;
	IdmsApp mApp = IdmsApp.getInstance();
	WebView mWebView;
	ProgressBar mprogressBar;
	String mFragmentTitle = "我的订单";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getActivity().getActionBar().setTitle("xxxxxx");
	}

	public interface ICustomDialogEventListener {
		public void customDialogEvent(int which);
	}

	/**
	 * The title travels under the "param" key and is read back in onCreateView, so it survives the
	 * fragment being re-created from its arguments.
	 */
	public static MyOrderFragment newInstance(String param) {

		MyOrderFragment f = new MyOrderFragment();
		Bundle args = new Bundle();
		args.putString("param", param);
		f.setArguments(args);

		return f;
	}

	public void setResultListener(ICustomDialogEventListener listener) {
		this.mCustomDialogEventListener = listener;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		// Inflate the layout for this fragment
		View v = inflater.inflate(R.layout.my_order_layout, container, false);

		// With arguments present, the "param" value replaces the default title; without them, the
		// default is logged and then assigned again.
		if (getArguments() != null) {
			mFragmentTitle = getArguments().getString("param");
			Log.e("xxx", mFragmentTitle);
		} else {
			Log.e("xxx", mFragmentTitle);
			mFragmentTitle = "我的订单";
		}

		// Requires the host activity's action bar to have a custom view holding the
		// my_personal_center, drawer_img and action_bar_title views; the shown code does not check
		// for null before using them.
		final ImageView returnButton = (ImageView) getActivity()
				.getActionBar().getCustomView()
				.findViewById(R.id.my_personal_center);
		returnButton.setVisibility(View.VISIBLE);
		ImageView drawer_img = (ImageView) getActivity().getActionBar()
				.getCustomView().findViewById(R.id.drawer_img);
		drawer_img.setVisibility(View.GONE);

		Drawable back_img = getResources().getDrawable(R.drawable.leftimage);
		returnButton.setImageDrawable(back_img);
		// The replace is not added to the back stack, so pressing Back does not return to this
		// fragment after the switch.
		returnButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				Fragment newFragment = new PersonalCenterFragment();
				FragmentTransaction transaction = getFragmentManager()
						.beginTransaction();
				transaction.replace(R.id.fragment_container, newFragment);
				transaction.commit();

			}
		});

		TextView tv_title = (TextView) getActivity().getActionBar()
				.getCustomView().findViewById(R.id.action_bar_title);
		tv_title.setText(mFragmentTitle);

		// Repeats the return button's action for a button inside this fragment's own layout.
		v.findViewById(R.id.web_view_invoke_js).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						Fragment newFragment = new PersonalCenterFragment();
						FragmentTransaction transaction = getFragmentManager()
								.beginTransaction();
						transaction.replace(R.id.fragment_container,
								newFragment);
						transaction.commit();
					}
				});

		mprogressBar = (ProgressBar) v.findViewById(R.id.mProgress);
		mWebView = (WebView) v.findViewById(R.id.web);
		mWebView.getSettings().setJavaScriptEnabled(true);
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
		// The web view client gets the same progress bar that the chrome client updates below.
		mWebView.setWebViewClient(new MyWebViewClient(mprogressBar));

		mWebView.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				// newProgress runs from 0 to 100; at 100 the page is treated as loaded and can now
				// receive the title through invokedByJava.
				mprogressBar.setProgress(newProgress);
				if (newProgress == 100) {
					// escapeJs is applied to the title before it goes inside the single-quoted
					// string literal of the javascript: URL.
					mWebView.loadUrl("javascript:invokedByJava('"
							+ FaultDetailViewActivity.escapeJs(mFragmentTitle) + "')");
				}
			}

			// Show JavaScript alerts in a native dialog
			@Override
			public boolean onJsAlert(WebView view, String url, String message,
					final JsResult result) {

				// Returning true tells the WebView the alert is handled here, so it shows no
				// dialog of its own. The dialog cannot be cancelled, so OK is the only way out,
				// and its result.confirm() lets the paused script continue.
				new AlertDialog.Builder(getActivity())
						.setTitle(mFragmentTitle + "提示框")
						.setMessage(message)
						.setPositiveButton(android.R.string.ok,
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(
											DialogInterface dialog, int which) {
										result.confirm();
									}
								}).setCancelable(false).create().show();
				return true;
			}

		});

		// The title picks the page. "私人医生" opens the consult record page, "特需菜谱" opens the menu
		// page on the careurl site, and any other title opens the personal-center index. In every
		// case the title and user name are added unencoded as the column and userid query
		// parameters.
		if ("私人医生".equals(mFragmentTitle)) {
			mWebView.loadUrl(IdmsUtils.getHtml5Url()
					+ "/oldlive/test/evergreen/personal_center/consult_record_new_index.php?column="
					+ mFragmentTitle + "&userid=" + IdmsUtils.getUserName());
			Log.e("xxx", IdmsUtils.getHtml5Url()
					+ "/oldlive/test/evergreen/personal_center/consult_record_new_index.php?column="
					+ mFragmentTitle + "&userid=" + IdmsUtils.getUserName());
		} else if ("特需菜谱".equals(mFragmentTitle)) {
			mWebView.loadUrl(IdmsUtils.getSiteUrl("careurl", "http://www.care.example") + "/life_care/my_menu_new.php?column="
					+ mFragmentTitle + "&userid=" + IdmsUtils.getUserName());
			Log.e("xxx", IdmsUtils.getSiteUrl("careurl", "http://www.care.example") + "/life_care/my_menu_new.php?column="
					+ mFragmentTitle + "&userid=" + IdmsUtils.getUserName());
		} else {
			mWebView.loadUrl(IdmsUtils.getHtml5Url()
					+ "/oldlive/test/evergreen/personal_center/index.php?column="
					+ mFragmentTitle + "&userid=" + IdmsUtils.getUserName());
			Log.e("xxx", IdmsUtils.getHtml5Url()
					+ "/oldlive/test/evergreen/personal_center/index.php?column="
					+ mFragmentTitle + "&userid=" + IdmsUtils.getUserName());
		}

		mWebView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View view, MotionEvent event) {
				// Only down and up events request focus, and they request it on the inflated root
				// view v. Returning false leaves the event to the WebView for scrolling and taps.
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
				case MotionEvent.ACTION_UP:
					v.requestFocusFromTouch();
					break;
				}
				return false;
			}
		});

		mWebView.getSettings().setJavaScriptEnabled(true);
		// This call runs right after the page load is started; the progress callback at 100 calls
		// invokedByJava again once loading is done.
		mWebView.loadUrl("javascript:invokedByJava('" + FaultDetailViewActivity.escapeJs(mFragmentTitle) + "')");
		return v;

	}

}

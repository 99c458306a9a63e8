/*
 * Shows a web page in a WebView under a custom action bar whose back button opens NestFragmentTest
 * and closes this screen. onCreate sets up the action bar and the WebView. On newer platforms it
 * registers a bridge object named Android. It installs a client that drives the progress bar and a
 * chrome client that shows script alerts as native dialogs. It then loads a page URL built from
 * the HTML5 base URL and the encoded user name. When progress reaches 100, the page's
 * invokedByJava function is called with mFragmentTitle, so the page must define that function.
 */
package com.belrivio.live;

import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.selvatia.idmstoolkit.R;

public class NotificationsForOldPeople extends Activity {
	IdmsApp mApp = IdmsApp.getInstance();
	/**
	 * Used as the action bar text, the alert dialog title prefix and the argument to
	 * invokedByJava. It is spliced into script inside single quotes, so it must not contain a
	 * quote.
	 */
	String mFragmentTitle = "用药提醒";
	WebView mWebView;
	ProgressBar mprogressBar;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.my_order_layout);
		final ActionBar actionBar = getActionBar();
		// 设置自定义的标题栏样式
		actionBar.setCustomView(R.layout.actionbar_cust);

		// 显示自定义的标题栏
		actionBar.setTitle("");
		// The custom, title and home flags are set together, then the next two calls switch home
		// off and title on individually.
		actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM
				| ActionBar.DISPLAY_SHOW_TITLE | ActionBar.DISPLAY_SHOW_HOME);
		actionBar.setDisplayShowHomeEnabled(false);
		actionBar.setDisplayShowTitleEnabled(true);
		// These lookups depend on setCustomView having inflated actionbar_cust. Otherwise
		// getCustomView returns null and the findViewById call throws.
		TextView tvTitle = (TextView) actionBar.getCustomView().findViewById(
				R.id.action_bar_title);
		tvTitle.setText(mFragmentTitle);
		final ImageView returnButton = (ImageView) actionBar.getCustomView()
				.findViewById(R.id.my_personal_center);
		// The return arrow is shown and the drawer icon hidden, so this screen offers back
		// navigation only.
		returnButton.setVisibility(View.VISIBLE);
		final ImageView slideImageView = (ImageView) actionBar.getCustomView()
				.findViewById(R.id.drawer_img);
		slideImageView.setVisibility(View.GONE);
		returnButton.setImageDrawable(this.getResources().getDrawable(
				R.drawable.leftimage));
		returnButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// 返回 NestFragmentTest 并关闭当前页面
				Intent mIntent = new Intent();
				mIntent.setClass(NotificationsForOldPeople.this,
						NestFragmentTest.class);
				startActivity(mIntent);
				finish();
			}
		});
		// The same progress bar is updated by both MyWebViewClient and the chrome client below.
		mprogressBar = (ProgressBar) findViewById(R.id.mProgress);
		mWebView = (WebView) findViewById(R.id.web);
		mWebView.getSettings().setJavaScriptEnabled(true);
		// 设置缩放模式的大小
		mWebView.getSettings().setDefaultZoom(WebSettings.ZoomDensity.MEDIUM);
		mWebView.getSettings().setUseWideViewPort(true);
		mWebView.getSettings().setUseWideViewPort(true);
		mWebView.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);
		/** Set JS interface */
		// Below Android 4.2 a page's script reaches every method of a bridge object by reflection.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1)
			mWebView.addJavascriptInterface(
					new WebAppInterface(NotificationsForOldPeople.this), "Android");
		mWebView.loadData("", "text/html", null);

		{
			mWebView.loadUrl("javascript:alert(injectedObject.toString())");
			mWebView.setWebViewClient(new MyWebViewClient(mprogressBar));
			mWebView.setWebChromeClient(new WebChromeClient() {
				@Override
				public void onProgressChanged(WebView view, int newProgress) {
					mprogressBar.setProgress(newProgress);
					// The title is handed to the page only once loading completes, because
					// invokedByJava may not exist earlier.
					if (newProgress == 100) {
						mWebView.loadUrl("javascript:invokedByJava('"
								+ mFragmentTitle + "')");
					}
				}

				// 以原生对话框显示 js 的 alert()
				@Override
				public boolean onJsAlert(WebView view, String url,
						String message, final JsResult result) {
					// The dialog cannot be cancelled, so the OK button's result.confirm() is the
					// only way to release the script waiting on alert().
					new AlertDialog.Builder(NotificationsForOldPeople.this)
							.setTitle(mFragmentTitle + "提示框")
							.setMessage(message)
							.setPositiveButton(
									android.R.string.ok,
									new DialogInterface.OnClickListener() {
										public void onClick(
												DialogInterface dialog,
												int which) {
											result.confirm();
										}
									}).setCancelable(false).create().show();

					// Returning true tells the WebView the alert is handled, so it does not show
					// its own dialog.
					return true;
				}
			});
			// Only the user name is encoded. For example, "a b" becomes "a%20b", while the column
			// value is appended as written.
			mWebView.loadUrl(IdmsUtils.getHtml5Url()
					+ "/oldlive/test/evergreen/personal_center/index.php?column="
					+ "用药提醒" + "&userid=" + Uri.encode(IdmsUtils.getUserName()));
			Log.e("xxx", IdmsUtils.getUserName());
			mWebView.getSettings().setJavaScriptEnabled(true);
			// This runs right after the page load is started. The same call in onProgressChanged
			// repeats it once progress reaches 100.
			mWebView.loadUrl("javascript:invokedByJava('" + mFragmentTitle
					+ "')");

		}

	}
}

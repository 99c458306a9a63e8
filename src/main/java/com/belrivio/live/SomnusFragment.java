/*
 * Shows one column page of the web backend in a WebView with a progress bar. Subclasses set
 * mFragmentTitle and mLayoutId in their constructors, before onCreateView reads them. The title
 * goes into the page address and, each time loading reaches 100, into a call to the page's
 * invokedByJava function.
 */
package com.belrivio.live;

import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.ProgressBar;

import com.selvatia.idmstoolkit.R;

/**
 * The sleep tab: the web backend's personal centre page for its column, shown the way
 * MyOrderFragment shows its columns. The other health tabs and the elderly-goods tab extend it
 * with their own column title and layout.
 */
public class SomnusFragment extends Fragment {
	WebView mWebView;
	ProgressBar mprogressBar;
	String mFragmentTitle = "睡眠";
	/**
	 * The layout must contain the mProgress and web views looked up below.
	 */
	int mLayoutId = R.layout.fragment_somnus_layout;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(mLayoutId, container, false);

		mprogressBar = (ProgressBar) v.findViewById(R.id.mProgress);
		mWebView = (WebView) v.findViewById(R.id.web);
		mWebView.getSettings().setJavaScriptEnabled(true);
		mWebView.getSettings().setUseWideViewPort(true);
		// Below Android 4.2 a page's script reaches every method of a bridge object by reflection.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1)
			mWebView.addJavascriptInterface(new WebAppInterface(getActivity()),
					"Android");
		mWebView.setWebViewClient(new MyWebViewClient(mprogressBar));
		mWebView.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				mprogressBar.setProgress(newProgress);
				// Progress can report 100 more than once for a page, and each report sends the
				// title again.
				if (newProgress == 100) {
					invokeJs();
				}
			}
		});

		// Layouts with this button (the elderly-goods tab's) let the user hand the title to the
		// page again.
		View invoke = v.findViewById(R.id.web_view_invoke_js);
		if (invoke != null) {
			invoke.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					invokeJs();
				}
			});
		}

		// getHtml5Url has no trailing '/', so the path joins with one slash; for user "u" this
		// class loads .../index.php?column=睡眠&userid=u.
		mWebView.loadUrl(IdmsUtils.getHtml5Url()
				+ "/oldlive/test/evergreen/personal_center/index.php?column="
				+ mFragmentTitle + "&userid=" + IdmsUtils.getUserName());
		return v;
	}

	private void invokeJs() {
		mWebView.loadUrl("javascript:invokedByJava('" + mFragmentTitle + "')");
	}
}

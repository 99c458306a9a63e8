/*
 * Bridge object exposed to page scripts; it keeps the given context for the toasts it shows.
 */
package com.belrivio.live;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.webkit.JavascriptInterface;
import android.widget.Toast;

/**
 * The object the web pages reach as "Android" (addJavascriptInterface). Pages call
 * Android.showToast(text) to show a short message.
 */
public class WebAppInterface {
	private Context mContext;
	/**
	 * Bound to the main looper whatever thread builds the object, so posted toasts always run on
	 * the UI thread.
	 */
	private Handler mHandler = new Handler(Looper.getMainLooper());

	public WebAppInterface(Context c) {
		mContext = c;
	}

	/** Called from the page's JavaScript on a WebView thread, so the toast is posted to the UI thread. */
	@JavascriptInterface
	public void showToast(final String toast) {
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				Toast.makeText(mContext, toast, Toast.LENGTH_SHORT).show();
			}
		});
	}
}

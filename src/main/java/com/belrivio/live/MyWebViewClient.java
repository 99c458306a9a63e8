/*
 * Drives a given progress bar from page start and finish; its value in between is set by whoever
 * handles onProgressChanged.
 */
package com.belrivio.live;

import android.graphics.Bitmap;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

/**
 * Keeps links inside the WebView and shows the progress bar while a page loads.
 */
public class MyWebViewClient extends WebViewClient {
	private ProgressBar mProgressBar;

	public MyWebViewClient(ProgressBar progressBar) {
		mProgressBar = progressBar;
	}

	@Override
	public void onPageStarted(WebView view, String url, Bitmap favicon) {
		super.onPageStarted(view, url, favicon);
		// Reset to 0 so that a new page does not start from the previous page's full bar.
		mProgressBar.setProgress(0);
		mProgressBar.setVisibility(View.VISIBLE);
	}

	@Override
	public void onPageFinished(WebView view, String url) {
		super.onPageFinished(view, url);
		mProgressBar.setVisibility(View.GONE);
	}
}

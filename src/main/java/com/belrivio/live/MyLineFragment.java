/*
 * Shows a web page in a WebView inside a fragment whose title comes from the param argument set by
 * newInstance. onCreateView sets up the activity's custom action bar (a visible return image, a
 * hidden drawer image and the title text). Both the return image and the web_view_invoke_js view
 * replace the fragment_container content with a PersonalCenterFragment. The page is the map.php
 * path under IdmsUtils.getHtml5Url(), with the title and user name as column and userid query
 * values. When loading reaches 100 percent, the page's invokedByJava function is called with the
 * quoted title, and page alerts appear as native dialogs.
 */
package com.belrivio.live;

import android.app.AlertDialog;
import android.content.DialogInterface;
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

public class MyLineFragment extends Fragment {
	public interface ICustomDialogEventListener {
		void customDialogEvent(int val);
	}
	
	WebView mWebView;
	ProgressBar mprogressBar;
	/**
	 * Stored by setResultListener.
	 */
	ICustomDialogEventListener mCustomDialogEventListener;
	IdmsApp mApp = IdmsApp.getInstance();
	/**
	 * Default title, also used when the fragment has no arguments.
	 */
	String mFragmentTitle = "活动轨迹";
	
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getActivity().getActionBar().setTitle("xxxxxx");
	}

	/**
	 * Stores param under the key param; onCreateView reads it back as the title.
	 */
	public static MyLineFragment newInstance(String param) {
		MyLineFragment fragment = new MyLineFragment();
		Bundle args = new Bundle();
		args.putString("param", param);
	    fragment.setArguments(args);
	    return fragment;
	}
	
	public void setResultListener(ICustomDialogEventListener listener) {
		mCustomDialogEventListener = listener;
	}

	/** Escapes a value for use inside a single-quoted JavaScript string literal. */
	private static String jsQuote(String s) {
		if (s == null) {
			return null;
		}
		// Backslashes are doubled before quotes are escaped, so the backslash added before a quote
		// is not doubled again: it's becomes it\'s and a\b becomes a\\b. A null input stays null,
		// which the callers' string concatenation turns into the text null.
		return s.replace("\\", "\\\\").replace("'", "\\'");
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.my_order_layout, container, false);
		
		// When arguments exist but lack the param key, the title becomes null.
		if(getArguments() != null){
			mFragmentTitle = getArguments().getString("param");
			Log.e("xxx", mFragmentTitle);
	    }else{
	    	Log.e("xxx", mFragmentTitle);
	    	mFragmentTitle = "活动轨迹";
	    }
        ImageView returnButton = 
        		(ImageView)getActivity().getActionBar().getCustomView().findViewById(R.id.my_personal_center);
        returnButton.setVisibility(View.VISIBLE);
        ImageView drawerImg = 
        		(ImageView)getActivity().getActionBar().getCustomView().findViewById(R.id.drawer_img);
        drawerImg.setVisibility(View.GONE);
        returnButton.setImageDrawable(getResources().getDrawable(R.drawable.leftimage));
        // Replaces this fragment with a new PersonalCenterFragment; the transaction is not added
        // to the back stack.
        returnButton.setOnClickListener(new android.view.View.OnClickListener() {			
			public void onClick(View view) {
				Fragment newFragment = new PersonalCenterFragment();
			    FragmentTransaction transaction = getFragmentManager().beginTransaction();
			    transaction.replace(R.id.fragment_container, newFragment);
			    transaction.commit();
			}
		});
        TextView tvTitle = 
        		(TextView)getActivity().getActionBar().getCustomView().findViewById(R.id.action_bar_title);
        tvTitle.setText(mFragmentTitle);
        
		v.findViewById(R.id.web_view_invoke_js).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Fragment newFragment = new PersonalCenterFragment();
			    FragmentTransaction transaction = getFragmentManager().beginTransaction();
			    transaction.replace(R.id.fragment_container, newFragment);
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
		mWebView.loadData("","text/html", null);

		mWebView.loadUrl("javascript:alert(injectedObject.toString())");
		mWebView.setWebViewClient(new MyWebViewClient(mprogressBar));
		mWebView.setWebChromeClient(new WebChromeClient() {
			public void onProgressChanged(WebView view, int newProgress) {
				mprogressBar.setProgress(newProgress);
				// At full progress the page is asked to run invokedByJava with the title; jsQuote
				// escapes any quote in the title so it does not end the string literal early.
				if (newProgress == 100) {
					mWebView.loadUrl("javascript:invokedByJava('"
							+ jsQuote(mFragmentTitle) + "')");
				}
			}

			// Returning true tells the WebView the alert is handled here. The dialog cannot be
			// cancelled, so the JsResult is confirmed only through OK, and the page's alert call
			// waits until then.
			@Override
			public boolean onJsAlert(WebView view, String url, String message,
					final JsResult result) {
				new AlertDialog.Builder(getActivity())
						.setTitle(mFragmentTitle + "提示框")
						.setMessage(message)
						.setPositiveButton(android.R.string.ok,
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int which) {
										result.confirm();
									}
								}).setCancelable(false).create().show();
				return true;
			}
		});
		mWebView.loadUrl(IdmsUtils.getHtml5Url() + "/oldlive/test/evergreen/map/map.php?column="+
				mFragmentTitle + "&userid=" + IdmsUtils.getUserName());
		Log.e("xxx", IdmsUtils.getUserName());

		// Requests focus for the inflated layout v on press and release; returning false lets the
		// WebView still handle every touch event.
		mWebView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View view, MotionEvent event) {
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
		mWebView.loadUrl("javascript:invokedByJava('" + jsQuote(mFragmentTitle) + "')");
		return v;
	}
	
}

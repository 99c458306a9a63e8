/*
 * Shows a doctor-service page in a WebView and sets up the host activity's action bar for it.
 * onCreateView reads the title from the arguments, rewires the shared action-bar buttons,
 * configures the WebView and loads the page only for the default title. The title is sent to page
 * script through invokedByJava from a button and whenever loading reaches 100 percent. The host
 * must supply a custom action bar view and be a NestFragmentTest.
 */
package com.belrivio.live;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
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

public class PersonalDoctorFragment extends Fragment {

	IdmsApp mApp;
	WebView mWebView;
	String mFragmentTitle;

	ProgressBar mprogressBar;

	public PersonalDoctorFragment() {
		mApp = IdmsApp.getInstance();
		mFragmentTitle = "私人医生";

	}
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View v = inflater.inflate(
		R.layout.fragment_escalator_selflearn_layout, container, false);

		// Arguments are optional; with none, or no "fragment_title" key, the title falls back to
		// the default, which is also the only value that loads the page below.
		Bundle bundle = getArguments();
		if (bundle != null) {
			mFragmentTitle = bundle.getString("fragment_title", "私人医生");
		} else {
			mFragmentTitle = "私人医生";
		}
		Log.e("xxx", mFragmentTitle);

		// escapeJs is needed because the title is placed inside a single-quoted JavaScript string
		// literal.
		v.findViewById(R.id.web_view_invoke_js)
				.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						mWebView.loadUrl("javascript:invokedByJava('"
								+ FaultDetailViewActivity.escapeJs(mFragmentTitle) + "')");
					}
				});

		// These views belong to the activity's action bar, so the changes outlive this fragment;
		// the title shown is fixed text, not mFragmentTitle.
		TextView tvTitle = (TextView) getActivity().getActionBar().getCustomView()
				.findViewById(R.id.action_bar_title);
		tvTitle.setText("私人医生");
		
		// 设置左上角的个人中心返回按钮
		ImageView my_personal_center = (ImageView) getActivity()
				.getActionBar()
				.getCustomView()
				.findViewById(R.id.my_personal_center);
		my_personal_center.setVisibility(View.VISIBLE);
		my_personal_center.setImageDrawable(getResources().getDrawable(
				R.drawable.em_back));
		// Back swaps HealthControlFragment into R.id.fragment_container and asks the activity to
		// show its toolbar again; the cast fails unless the host is a NestFragmentTest.
		my_personal_center.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Fragment newFragment = new HealthControlFragment();
				FragmentTransaction transaction = getFragmentManager()
						.beginTransaction();
				transaction.replace(R.id.fragment_container, newFragment);
				transaction.commit();
				((NestFragmentTest) getActivity())
						.hide_ViewToolbar("show_ViewToolbar");
			}
		});

		ImageView drawer_img = (ImageView) getActivity().getActionBar()
				.getCustomView()
				.findViewById(R.id.drawer_img);
		// The drawer button is hidden here, so its listener runs only if something makes it
		// visible again.
		drawer_img.setVisibility(View.GONE);
		drawer_img.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				final Intent intent = new Intent();
				intent.setClass(getActivity(),
						BluetoothDeviceListActivity.class);
				startActivity(intent);
			}
		});

		mprogressBar = (ProgressBar) v.findViewById(R.id.mProgress);
		mWebView = (WebView) v.findViewById(R.id.web);

		mWebView.getSettings().setJavaScriptEnabled(true);
		mWebView.getSettings().setDefaultZoom(WebSettings.ZoomDensity.MEDIUM);
		mWebView.getSettings().setUseWideViewPort(true);
		mWebView.getSettings().setUseWideViewPort(true);
		mWebView.getSettings().setRenderPriority(
				WebSettings.RenderPriority.HIGH);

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
				mprogressBar.setProgress(newProgress);
				// At 100 percent the title is pushed again, so the page receives it after it has
				// finished loading.
				if (newProgress == 100) {
					mWebView.loadUrl("javascript:invokedByJava('"
							+ FaultDetailViewActivity.escapeJs(mFragmentTitle) + "')");
				}
			}

			@Override
			public boolean onJsAlert(WebView view, String url, String message,
					final JsResult result) {
				// Returning true makes the page's script wait for result.confirm(); the dialog
				// cannot be cancelled, so OK is the only way out and confirm is always reached.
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

		// Example: with the title "私人医生" the URL is the getSiteUrl base plus
		// /doctor/set_meal_list.php?column=私人医生&userid= and the user name; any other title loads
		// no page here.
		if(mFragmentTitle.equals("私人医生")){
			mWebView.loadUrl(IdmsUtils.getSiteUrl("doctorserviceurl", "http://www.doctor-service.example") + "/doctor/set_meal_list.php?column="+mFragmentTitle+"&userid="+IdmsUtils.getUserName());
		}

		mWebView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View arg0, MotionEvent arg1) {
				// Down and up request touch focus on the inflated root view; returning false still
				// lets the WebView handle the event.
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

		return v;
	}

}

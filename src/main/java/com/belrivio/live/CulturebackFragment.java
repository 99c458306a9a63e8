/*
 * Shows, in a WebView, one web page chosen by a title string and lets the page and the app call
 * each other, much like CultureFragment. This fragment installs the action bar's custom layout
 * itself and hides the drawer icon. It also turns the personal-center icon into a back button that
 * finishes the activity. The title then picks a label and a page URL carrying the title and user
 * name. Java calls the page's invokedByJava function with the escaped title on a button press,
 * after setup and whenever a load completes, and page alerts become modal dialogs. Custom recipes
 * come from a separate host looked up by key.
 */
package com.belrivio.live;

import android.app.ActionBar;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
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

public class CulturebackFragment extends Fragment {

	WebView mWebView;

	ProgressBar mprogressBar;

	IdmsApp mApp = IdmsApp.getInstance();

	/**
	 * Default title; onCreateView overwrites it on every call, before the listeners that read it
	 * can fire.
	 */
	String mFragmentTitle = "文化活动";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@SuppressWarnings("deprecation")
	@Override
	public View onCreateView(LayoutInflater inflater, final ViewGroup container,
			Bundle savedInstanceState) {
		

		final View v = inflater.inflate(
				R.layout.fragment_escalator_selflearn_layout, container, false);
		
		// Setting the custom layout first ensures that getCustomView, used below for
		// action_bar_title, drawer_img and my_personal_center, finds those views.
		ActionBar actionBar = getActivity().getActionBar();
		actionBar.setCustomView(R.layout.actionbar_cust);
		// The setDisplayShowHomeEnabled(false) call right after clears the home flag set here, so
		// only the custom view and the title stay shown.
		actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM
                                    | ActionBar.DISPLAY_SHOW_TITLE
                                    | ActionBar.DISPLAY_SHOW_HOME);
		actionBar.setDisplayShowHomeEnabled(false);
		actionBar.setDisplayShowTitleEnabled(true);
		
		// getString with a default also returns the default for a missing key or a null value, so
		// mFragmentTitle is never null in the equals checks below.
		Bundle bundle = getArguments();
		if (bundle != null) {
			mFragmentTitle = bundle.getString("fragment_title", "文化活动");
		} else {
			mFragmentTitle = "文化活动";
		}

		Log.e("xxx", mFragmentTitle);

		TextView tvTitle = (TextView) getActivity().getActionBar()
				.getCustomView().findViewById(R.id.action_bar_title);
		tvTitle.setTextColor(Color.rgb(255, 255, 255));
		tvTitle.setTextSize(22);
		// Only the displayed label is remapped, and to different wording than CultureFragment
		// uses; the URL choice and the value sent to the page still use mFragmentTitle.
		if (mFragmentTitle.equals("保洁服务")) {
			tvTitle.setText("贴心家政");
		} else if(mFragmentTitle.equals("定制菜谱")){
			tvTitle.setText("营养膳食");
		} else{
			tvTitle.setText(mFragmentTitle);
		}
		
		
		// The drawer icon is removed with GONE, so it takes no space in the action bar, while the
		// personal-center icon is reused as the back control.
		final ImageView drawer_img = (ImageView) getActivity().getActionBar()
				.getCustomView().findViewById(R.id.drawer_img);
		drawer_img.setVisibility(View.GONE);

		final ImageView my_personal_center = (ImageView) getActivity()
				.getActionBar().getCustomView()
				.findViewById(R.id.my_personal_center);
		my_personal_center.setImageResource(R.drawable.em_back);
		my_personal_center.setVisibility(View.VISIBLE);
		my_personal_center.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Finishing the activity closes this screen together with the fragment, rather
				// than popping a fragment back stack.
				getActivity().finish();
			}
		});


		// Lets the user resend the title to the current page on demand, using the same call that
		// runs when a load completes.
		v.findViewById(R.id.web_view_invoke_js).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						mWebView.loadUrl("javascript:invokedByJava('"
								+ escapeJs(mFragmentTitle) + "')");
					}
				});
		mprogressBar = (ProgressBar) v.findViewById(R.id.mProgress);
		mWebView = (WebView) v.findViewById(R.id.web);
		mWebView.getSettings().setJavaScriptEnabled(true);
		mWebView.getSettings().setDefaultZoom(WebSettings.ZoomDensity.MEDIUM);
		mWebView.getSettings().setUseWideViewPort(true);// WebView的宽则调整比例
		mWebView.getSettings().setUseWideViewPort(true);
		mWebView.getSettings().setRenderPriority(
				android.webkit.WebSettings.RenderPriority.HIGH);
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
				// Progress reaches 100 once per completed load, so the title is passed again after
				// every navigation inside the WebView.
				if (newProgress == 100) {
					mWebView.loadUrl("javascript:invokedByJava('"
							+ escapeJs(mFragmentTitle) + "')");
				}
			}

			@Override
			public boolean onJsAlert(WebView view, String url, String message,
					final JsResult result) {
				// Returning true marks the alert as handled here, so the page's script waits until
				// result.confirm runs; the dialog cannot be cancelled, so OK is the only way to
				// close it and let the page go on.
				new AlertDialog.Builder(getActivity())
						.setTitle(mFragmentTitle + "提示框")
						.setMessage(message)
						.setPositiveButton(android.R.string.ok,
								new AlertDialog.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int which) {
										result.confirm();
									}
								}).setCancelable(false).create().show();

				return true;
			}
		});

		// Separate ifs map each title to one page; titles are distinct, so at most one load runs,
		// and an unknown title leaves only the empty document. Title and user name are joined into
		// the query string as they are.
		if (mFragmentTitle.equals("医生咨询"))
			mWebView.loadUrl(IdmsUtils.getHtml5Url()
					+ "/oldlive/test/evergreen/doctor/department.php?column="
					+ mFragmentTitle + "&userid=" + IdmsUtils.getUserName());

		if (mFragmentTitle.equals("体检服务"))
			mWebView.loadUrl(IdmsUtils.getHtml5Url()
					+ "/oldlive/test/evergreen/doctor/physical.php?column="
					+ mFragmentTitle + "&userid=" + IdmsUtils.getUserName());

		if (mFragmentTitle.equals("文化活动"))
			mWebView.loadUrl(IdmsUtils.getHtml5Url()
					+ "/oldlive/test/evergreen/cultural_recreation/cultural.html"
					+ "?column=" + mFragmentTitle + "&userid="
					+ IdmsUtils.getUserName());

		// The column parameter here is the fixed value 我的菜谱 rather than the title, so the page
		// sees a different column than the one this fragment was opened with.
		if (mFragmentTitle.equals("推荐菜谱")) {
			mWebView.loadUrl(IdmsUtils.getHtml5Url()
					+ "/oldlive/test/evergreen/life_care/my_menu.php"
					+ "?column=" + "我的菜谱" + "&userid=" + IdmsUtils.getUserName());
			Log.e("xxx",
					IdmsUtils.getHtml5Url()
							+ "/oldlive/test/evergreen/life_care/my_menu.php"
							+ "?column=" + mFragmentTitle + "&userid="
							+ IdmsUtils.getUserName());
		}

		// Unlike every other entry, this base URL comes from getSiteUrl under the key menuhosturl
		// rather than getHtml5Url, and the path differs from CultureFragment's entry for the same
		// title.
		if (mFragmentTitle.equals("定制菜谱")) {
			mWebView.loadUrl(IdmsUtils.getSiteUrl("menuhosturl", "http://www.menu-host.example") + "/custom_menu/custom.php"
					+ "?column=" + mFragmentTitle + "&userid=" + IdmsUtils.getUserName());
			Log.e("xxx",IdmsUtils.getSiteUrl("menuhosturl", "http://www.menu-host.example") + "/custom_menu/custom.php"
					+ "?column=" + mFragmentTitle + "&userid=" + IdmsUtils.getUserName());
		}

		mFragmentTitle.equals("家庭保姆");

		if (mFragmentTitle.equals("保洁服务"))
			mWebView.loadUrl(IdmsUtils.getHtml5Url() + "/oldlive/test/evergreen/life_care/life.php"
					+ "?column=" + mFragmentTitle + "&userid="
					+ IdmsUtils.getUserName());

		if (mFragmentTitle.equals("家庭陪护"))
			mWebView.loadUrl(IdmsUtils.getHtml5Url() + "/oldlive/test/evergreen/life_care/family_caregiver.php"
					+ "?column=" + mFragmentTitle + "&userid="
					+ IdmsUtils.getUserName());

		if (mFragmentTitle.equals("家庭保姆"))
			mWebView.loadUrl(IdmsUtils.getHtml5Url() + "/oldlive/test/evergreen/life_care/family_nanny.php"
					+ "?column=" + mFragmentTitle + "&userid="
					+ IdmsUtils.getUserName());

		if (mFragmentTitle.equals("养老托小"))
			mWebView.loadUrl(IdmsUtils.getHtml5Url() + "/oldlive/test/evergreen/life_care/pension_child_service.php"
					+ "?column=" + mFragmentTitle + "&userid="
					+ IdmsUtils.getUserName());

		if (mFragmentTitle.equals("搬家服务"))
			mWebView.loadUrl(IdmsUtils.getHtml5Url() + "/oldlive/test/evergreen/life_care/moving_service.php"
					+ "?column=" + mFragmentTitle + "&userid="
					+ IdmsUtils.getUserName());
		if (mFragmentTitle.equals("液化气服务"))
			mWebView.loadUrl(IdmsUtils.getHtml5Url() + "/oldlive/test/evergreen/life_care/liquefied_gas_service.php"
					+ "?column=" + mFragmentTitle + "&userid="
					+ IdmsUtils.getUserName());

		// On press and release, focus is requested on the inflated root, the captured outer v
		// rather than arg0; returning false keeps the WebView's own touch handling.
		mWebView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View arg0, MotionEvent arg1) {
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
		// loadUrl is asynchronous, so this call may run against the document that is current
		// before the requested page finishes; the call at full progress reaches the loaded page.
		mWebView.loadUrl("javascript:invokedByJava('" + escapeJs(mFragmentTitle) + "')");
		return v;
	}

	/**
	 * Passes letters and digits, CJK included, through unchanged and turns every other char into a
	 * backslash, u and four lowercase hex digits, so the value cannot break out of the
	 * single-quoted JavaScript string. Example: a b becomes a, backslash-u0020, b. Surrogate pairs
	 * are escaped one char at a time, and an empty input returns an empty string.
	 */
	private static String escapeJs(String s) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			if (Character.isLetterOrDigit(c)) {
				sb.append(c);
			} else {
				sb.append(String.format("\\u%04x", (int) c));
			}
		}
		return sb.toString();
	}


}

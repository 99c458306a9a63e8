/*
 * Shows a web page chosen by the fragment's title argument and takes over the activity's custom
 * action bar, turning its left image into a back button to HealthControlFragment. onCreateView
 * reads the title, sets up JavaScript, a bridge object named "Android" on API 17 and later, a
 * chrome client that drives the progress bar and shows page alerts as native dialogs, and then
 * loads one page by matching the title exactly. The title is pushed into the page's invokedByJava
 * function when loading reaches 100 percent and whenever the layout's invoke button is tapped. The
 * host activity must be a NestFragmentTest whose action bar has a custom view.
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

public class FindDoctorFragment extends Fragment {
	/**
	 * Assigned in onCreateView; the click and chrome callbacks read it later, after the view
	 * exists.
	 */
	WebView mWebView;
	ProgressBar mprogressBar;
	IdmsApp mApp;

	/**
	 * Selects which page loads, is the argument sent to invokedByJava, and prefixes the alert
	 * dialog title.
	 */
	String mFragmentTitle;

	public FindDoctorFragment() {
		this.mApp = IdmsApp.getInstance();
		// Only a default; onCreateView always sets the title again from the arguments.
		this.mFragmentTitle = "医生咨询";
	}

	// 转义后放入JS单引号字符串
	private static String escapeJs(String s) {
		// A null title passes through, and the caller's string concatenation then writes the word
		// null into the script.
		if (s == null)
			return null;
		// Backslashes are doubled before quotes are escaped; in the reverse order the backslash
		// added before a quote would be doubled too and end the JS string early. Example: a'b\c
		// becomes a\'b\\c.
		return s.replace("\\", "\\\\").replace("'", "\\'");
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Kept final because the WebView touch listener below calls requestFocusFromTouch on this
		// root view.
		final View v = inflater.inflate(R.layout.fragment_escalator_selflearn_layout, container,
				false);


		// With no arguments, or no fragment_title key, the default title is used, so the first
		// page in the dispatch below loads.
		Bundle bundle = getArguments();
		if(bundle!= null)
			this.mFragmentTitle = bundle.getString("fragment_title", "医生咨询");
		else
			this.mFragmentTitle = "医生咨询";

        Log.e("xxx", mFragmentTitle);
        //Java调用JS方法
		v.findViewById(R.id.web_view_invoke_js).setOnClickListener( new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Works only once the loaded page defines invokedByJava.
				mWebView.loadUrl("javascript:invokedByJava('" + escapeJs(mFragmentTitle) + "')");

			}
		});
		// Each lookup needs a custom action bar view containing these ids; if it or the view is
		// missing, this throws NullPointerException.
		TextView tvTitle = (TextView) getActivity().getActionBar().getCustomView().findViewById(R.id.action_bar_title);
		tvTitle.setText("找医生");
		//标题左上角为返回按钮
		ImageView my_personal_center = (ImageView) getActivity().getActionBar().getCustomView()
				.findViewById(R.id.my_personal_center);
		my_personal_center.setVisibility(View.VISIBLE);
		my_personal_center.setImageDrawable(getResources().getDrawable(R.drawable.em_back));
		my_personal_center.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				// Swaps this fragment out of R.id.fragment_container and asks the host to show its
				// toolbar again; the cast fails under any activity other than NestFragmentTest.
				Fragment newFragment = new HealthControlFragment();
				// Replace whatever is in the fragment_container view with this fragment
				FragmentTransaction transaction = getFragmentManager().beginTransaction();
				transaction.replace(R.id.fragment_container, newFragment);
				// Commit the transaction
				transaction.commit();
				((NestFragmentTest)getActivity()).hide_ViewToolbar("show_ViewToolbar");

			}
		});
		//标题右上角隐藏，点击时连接蓝牙
		ImageView drawer_img = (ImageView) getActivity().getActionBar().getCustomView()
				.findViewById(R.id.drawer_img);
		// Hidden here, so the Bluetooth listener below only fires if other code makes the image
		// visible.
		drawer_img.setVisibility(View.GONE);
		drawer_img.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(getActivity(), BluetoothDeviceListActivity.class);
				startActivity(intent);
			}
		});

		mprogressBar = (ProgressBar) v.findViewById(R.id.mProgress);
		mWebView = (WebView) v.findViewById(R.id.web);
		// Needed for the page's own scripts and for every javascript: call made by this class.
		mWebView.getSettings().setJavaScriptEnabled(true);
		//设置网页字体比例
		mWebView.getSettings().setDefaultZoom(WebSettings.ZoomDensity.MEDIUM);
		mWebView.getSettings().setUseWideViewPort(true);
		mWebView.getSettings().setUseWideViewPort(true);
		mWebView.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);
		// Below Android 4.2 a page's script reaches every method of a bridge object by reflection.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1)
			mWebView.addJavascriptInterface(new WebAppInterface(getActivity()), "Android");

		mWebView.loadData("", "text/html", null);
		mWebView.loadUrl("javascript:alert(injectedObject.toString())");
		// The client gets the same progress bar the chrome client updates.
		mWebView.setWebViewClient(new MyWebViewClient(mprogressBar));
		
		mWebView.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				// At 100 the page's scripts are loaded, so invokedByJava can be called.
				mprogressBar.setProgress(newProgress);
				if (newProgress == 100) {
					//Android调用JS方法  
			        mWebView.loadUrl("javascript:invokedByJava('" + escapeJs(mFragmentTitle) + "')");
				}
			}
			
			
			 @Override 
	         public boolean onJsAlert(WebView view, String url, String message,final JsResult result) { 
	             new AlertDialog.Builder(getActivity()) 
	             .setTitle(mFragmentTitle+"提示框") 
	             .setMessage(message) 
	             .setPositiveButton(android.R.string.ok,new DialogInterface.OnClickListener() { 
		                 public void onClick(DialogInterface dialog, int which) { 
		                     result.confirm(); 
		                 } 
		             }) 
	             .setCancelable(false) 
	             .create() 
	             .show(); 
	             return true; 
	         } 
	
		});

		// Each title is compared exactly and on its own; a title matching none of these leaves the
		// WebView with no page. Every URL ends with the column and the user name from
		// IdmsUtils.getUserName.
		if(this.mFragmentTitle.equals("医生咨询"))
		{
			// This page takes its base from getSiteUrl with a key and a fallback; every other page
			// uses getHtml5Url.
			mWebView.loadUrl(IdmsUtils.getSiteUrl("clinicurl", "http://www.clinic.example") + "/doctor/department.php?column=" + mFragmentTitle + "&userid="+ IdmsUtils.getUserName());
		}
		if(this.mFragmentTitle.equals("体检服务"))
		{
			mWebView.loadUrl(IdmsUtils.getHtml5Url()+"/oldlive/test/evergreen/doctor/physical.php?column=" + mFragmentTitle + "&userid="+ IdmsUtils.getUserName());
		}
		if(this.mFragmentTitle.equals("文化活动"))
		{
			mWebView.loadUrl(IdmsUtils.getHtml5Url()+"/oldlive/test/evergreen/cultural_recreation/cultural.html?column=" + mFragmentTitle + "&userid="+ IdmsUtils.getUserName());
		}
		//推荐菜谱加载我的菜谱页面
		if(this.mFragmentTitle.equals("推荐菜谱"))
		{
			// The column sent is a fixed string, not the title, while the log line below prints
			// the URL with the title.
			mWebView.loadUrl(IdmsUtils.getHtml5Url()+"/oldlive/test/evergreen/life_care/my_menu.php?column=" + "我的菜谱" + "&userid="+ IdmsUtils.getUserName());
			Log.e("xxx", IdmsUtils.getHtml5Url()+"/oldlive/test/evergreen/life_care/my_menu.php?column=" + mFragmentTitle + "&userid="+ IdmsUtils.getUserName());			
		}
		//定制菜谱
		if(this.mFragmentTitle.equals("定制菜谱"))
		{
			mWebView.loadUrl(IdmsUtils.getHtml5Url()+"/oldlive/test/evergreen/life_care/diy_menu_start.php?column=" + mFragmentTitle + "&userid="+ IdmsUtils.getUserName());
			Log.e("xxx", IdmsUtils.getHtml5Url()+"/oldlive/test/evergreen/life_care/diy_menu_start.php?column=" + mFragmentTitle + "&userid="+ IdmsUtils.getUserName());			
		}
		//家庭保姆
		if (this.mFragmentTitle.equals("家庭保姆")){
			
		}
		//保洁服务
		if (this.mFragmentTitle.equals("保洁服务")){
			mWebView.loadUrl(IdmsUtils.getHtml5Url() + "/oldlive/test/evergreen/life_care/life.php?column=" + mFragmentTitle + "&userid="+ IdmsUtils.getUserName());
		}
		//家庭陪护
		if (this.mFragmentTitle.equals("家庭陪护")){
			mWebView.loadUrl(IdmsUtils.getHtml5Url() + "/oldlive/test/evergreen/life_care/family_caregiver.php?column=" + mFragmentTitle + "&userid="+ IdmsUtils.getUserName());
		}
		//家庭保姆
		if (this.mFragmentTitle.equals("家庭保姆")){
			mWebView.loadUrl(IdmsUtils.getHtml5Url() + "/oldlive/test/evergreen/life_care/family_nanny.php?column=" + mFragmentTitle + "&userid="+ IdmsUtils.getUserName());
		}
		//养老托小
		if (this.mFragmentTitle.equals("养老托小")){
			mWebView.loadUrl(IdmsUtils.getHtml5Url() + "/oldlive/test/evergreen/life_care/pension_child_service.php?column=" + mFragmentTitle + "&userid="+ IdmsUtils.getUserName());
		}
		//搬家服务
		if (this.mFragmentTitle.equals("搬家服务")){
			mWebView.loadUrl(IdmsUtils.getHtml5Url() + "/oldlive/test/evergreen/life_care/moving_service.php?column=" + mFragmentTitle + "&userid="+ IdmsUtils.getUserName());
		}
		//液化气服务
		if (this.mFragmentTitle.equals("液化气服务")){
			mWebView.loadUrl(IdmsUtils.getHtml5Url() + "/oldlive/test/evergreen/life_care/liquefied_gas_service.php?column=" + mFragmentTitle + "&userid="+ IdmsUtils.getUserName());
		}
		// Focus is requested on both press and release; returning false leaves the event to the
		// WebView for its own clicks and scrolling.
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
		//Android调用JS方法  
        mWebView.loadUrl("javascript:invokedByJava('" + escapeJs(mFragmentTitle) + "')");

		return v;
	}

	
}

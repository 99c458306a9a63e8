/*
 * Full-screen host activity that shows one fragment, chosen by the "fragment_title" extra:
 * ContactFragment when the extra is absent, CulturebackFragment otherwise. onCreate keeps the
 * screen on, sizes the window to the display and sets a custom action bar titled with the extra.
 * onStart replaces the container's fragment each time the activity becomes visible. onResume moves
 * the shared app from helper mode to idle and reports that to the server when logged in.
 */
package com.belrivio.live;

import android.app.ActionBar;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.Display;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.selvatia.idmstoolkit.R;

public class UserChooseActivity  extends FragmentActivity{
	
	private final String TAG = UserChooseActivity.class.getSimpleName();

    IdmsApp         mApp;
    /**
     * Null when the intent lacks the extra. A null title selects ContactFragment, and the title
     * view shows empty text.
     */
    String          fragment_title = "";
	
	public UserChooseActivity() {
        mApp = IdmsApp.getInstance();
    }

	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //布局开始
    	setContentView(R.layout.userchoose_act);
        //布局结束
        
        //设置屏幕常亮
        Window window = getWindow();  
        WindowManager.LayoutParams wl = window.getAttributes();  
        wl.flags |= WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON;  
        // An alpha of 0.95 makes the whole window slightly translucent.
        wl.alpha = (float) 0.95;  
        window.setAttributes(wl);
        //设置屏幕固定大小为屏幕尺寸
        WindowManager m = getWindowManager();  
	    Display d = m.getDefaultDisplay();  //为获取屏幕宽、高  
	    WindowManager.LayoutParams p = getWindow().getAttributes();  //获取窗口当前的参数值  
	    // The display's pixel height and width are copied onto the window, so it fills the screen.
	    p.height = d.getHeight();  //高度设置为屏幕高度  
	    p.width = d.getWidth();    //宽度设置为屏幕宽度  
	    getWindow().setAttributes(p);     //设置生效          
    	
	    Intent intent = getIntent();
        fragment_title = intent.getStringExtra("fragment_title");
        //定制ActionBar
    	ActionBar actionBar = getActionBar();
    	actionBar.setCustomView(R.layout.actionbar_cust);
    	actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM | ActionBar.DISPLAY_SHOW_TITLE | ActionBar.DISPLAY_SHOW_HOME);
    	// This overrides the SHOW_HOME bit set just above, leaving only the custom view and the
    	// title shown.
    	actionBar.setDisplayShowHomeEnabled(false); //去掉APP的小图标
    	actionBar.setDisplayShowTitleEnabled(true);
    	// The title view is found inside the custom view, so setCustomView must run before this
    	// lookup.
    	TextView   tvTitle = (TextView)this.getActionBar().getCustomView().findViewById(R.id.action_bar_title);
    	tvTitle.setTextColor(Color.rgb(255, 255, 255));
    	tvTitle.setTextSize(22);
    	tvTitle.setText(fragment_title);
    	    
    }

	private void showContactFragment() {
		Bundle bundle = new Bundle();
        bundle.putString("fragment_title", fragment_title);
        Log.e("xxx", "fragment_title " + fragment_title);
        // Any non-null title, even an empty string, selects CulturebackFragment.
        Fragment f = (fragment_title == null) ? new ContactFragment() : new CulturebackFragment();
		f.setArguments(bundle);
        addFragmentToStack(f);
    }
	 
    @Override
    protected void onStart() {
        super.onStart();
        // Runs on every start, so returning from another activity swaps in a brand-new fragment
        // and the old one's state is lost.
        showContactFragment();      
    }
    
    @Override
    protected void onStop() {
        super.onStop();
    }
    
    @Override
    protected void onResume() {
    	super.onResume();
    	// 助手模式下切回空闲模式
    	if (mApp.getMode() == IdmsConstants.IDMS_SMODE_HELPER) {
    		Log.i(TAG, "===================App mode is helper, change it to Idle!");
    		mApp.setMode(IdmsConstants.IDMS_SMODE_IDLE);
    		// The status update is sent only while the server session is logged in.
    		if (mApp.getServer().isLogin()) {
    			mApp.getServer().updateStatus("Idle", null);
    		}
    	}
    	
    }
    
    @Override
    protected void onPause() {
    	super.onPause();
    }
    
    @Override
    protected void onDestroy() {
        super.onDestroy();
        
    }
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		
	}
	
	/**
	 * replace rather than add keeps one fragment in the container across repeated onStart calls.
	 * commit schedules the change instead of applying it at once.
	 */
	private void addFragmentToStack(Fragment fragment) {
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        ft.replace(R.id.fragment_container, fragment);
        ft.commit();
    }
}

/*
 * Builds a tabbed screen inside the host activity, choosing the set of tab fragments by device
 * type and handing them to a TabManager. It also sets up the activity's custom action bar views,
 * including a button that replaces this screen with the personal centre. Each tab indicator is
 * restyled with white text, tab strip drawables replaced through reflection, and a selected or
 * unselected background. The change listener forwards each tab change to the TabManager and then
 * repaints every tab. The current tab tag is saved and read back when the view is rebuilt, and a
 * gesture detector maps horizontal flings to showNext and showPre.
 */
package com.belrivio.live;

import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TabWidget;
import android.widget.TextView;

import com.selvatia.idmstoolkit.R;

import java.lang.reflect.Field;

public class HealthControlFragment extends Fragment {

	TabHost mTabHost;  
    PersonalCenterFragmentback.TabManager mTabManager; 
    IdmsApp mApp = IdmsApp.getInstance();

	/**
	 * A fling counts as a swipe only when the raw X positions differ by more than 80 pixels. For
	 * example, a press at x=100 released at x=200 gives 100 > 80 and calls showNext, while a
	 * release at x=150 falls through to the default result.
	 */
	private GestureDetector detector = new GestureDetector(
			new GestureDetector.SimpleOnGestureListener() {
				@Override
				public boolean onFling(MotionEvent e1, MotionEvent e2,
						float velocityX, float velocityY) {
					boolean result = true;
					if (e2.getRawX() - e1.getRawX() > 80) {
						   showNext();
							} 
						   else if(e1.getRawX()-e2.getRawX() > 80){
					            showPre();	
					        }
					else {
						result = super.onFling(e1, e2, velocityX, velocityY);
					}
					return result;
				}
			}); 

	
	@Override
    public void onCreate(Bundle savedInstanceState) {  
        super.onCreate(savedInstanceState);  
                  
        // Runs once each time the fragment is created, before any tab fragment is built.
        mApp.getSwordDevice().uploadParams(null);
    }  

    @Override  
    public View onCreateView(LayoutInflater inflater, ViewGroup container,  
            Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_tabs, container, false); 
        
        // The host must be a NestFragmentTest whose action bar custom view holds
        // my_personal_center, action_bar_title and drawer_img, or this cast and the lookups below
        // fail.
        final NestFragmentTest parentActivity = (NestFragmentTest)getActivity();  
        final ImageView my_personal_center=(ImageView)getActivity().getActionBar().getCustomView().findViewById(R.id.my_personal_center);
        my_personal_center.setVisibility(View.VISIBLE);
        my_personal_center.setOnClickListener(new View.OnClickListener(){

        	@Override
			public void onClick(View arg0) {
        		//点击跳转到个人中心
        		Fragment newFragment = new PersonalCenterFragment();
        	    FragmentTransaction transaction =getFragmentManager().beginTransaction();
        	    // Replace whatever is in the fragment_container view with this fragment
        	    transaction.replace(R.id.fragment_container, newFragment);
        	    // Commit the transaction
        	    transaction.commit(); 
        	    ((NestFragmentTest)getActivity()).hide_ViewToolbar("show_ViewToolbar");
			}
               	
       });
        
        final TextView tvTitle = (TextView)getActivity().getActionBar().getCustomView().findViewById(R.id.action_bar_title);
        tvTitle.setTextColor(Color.rgb(255, 255, 255));
        tvTitle.setTextSize(28);
        tvTitle.setText("健康管理");
        
        // The drawer icon is hidden here, so its listener, which opens
        // BluetoothDeviceListActivity, fires only if something else makes the icon visible again.
        final ImageView drawer_img=(ImageView)getActivity().getActionBar().getCustomView().findViewById(R.id.drawer_img);
        drawer_img.setVisibility(View.GONE);
        drawer_img.setOnClickListener(new View.OnClickListener(){
        	@Override
        	public void onClick(View arg0) {
        		   Intent intent = new Intent();
                   intent.setClass(getActivity(), BluetoothDeviceListActivity.class);
                   startActivity(intent);
        	}
        });

        parentActivity.show_ViewToolbar("show_ViewToolbar");
        parentActivity.show_ViewToolbar2("show_ViewToolbar");
        
        mTabHost = (TabHost)v.findViewById(android.R.id.tabhost);  

        // setup() must run before any tab is added, because this TabHost is taken from the layout
        // by id rather than from a TabActivity.
        mTabHost.setup();  

        // The manager is tied to this fragment and uses realtabcontent as the container for the
        // fragment of each added tab.
        mTabManager = new PersonalCenterFragmentback.TabManager(this,mTabHost, R.id.realtabcontent);
        
        // Type 1 gets the self learn, lift, comfort, parameter, state, board state, current and
        // history fault tabs; any other type gets the four vital sign tabs. showNext and showPre
        // wrap on the tab count.
        if (mApp.getSwordDevice().getDeviceType() == SwordDevice.DT_ELEVATOR) { 
         mTabManager.addTab(mTabHost.newTabSpec("selflearn").setIndicator(getResources().getString(R.string.tbselflearn)), SelfLearnFragment.class, null); 
         mTabManager.addTab(mTabHost.newTabSpec("lifttest").setIndicator(getResources().getString(R.string.tblifttest)), LiftTestFragment.class, null); 
         mTabManager.addTab(mTabHost.newTabSpec("comforttest").setIndicator(getResources().getString(R.string.tbcomforttest)), ComfortTestFragment.class, null); 
         mTabManager.addTab(mTabHost.newTabSpec("paramset").setIndicator(getResources().getString(R.string.tbparaset)), BasicParamSetFragment.class, null);
         mTabManager.addTab(mTabHost.newTabSpec("state").setIndicator(getResources().getString(R.string.tbstate)), StateFragment.class, null); 
         mTabManager.addTab(mTabHost.newTabSpec("basicstate").setIndicator(getResources().getString(R.string.tbbasicstate)), BasicStateFragment.class, null); 
         mTabManager.addTab(mTabHost.newTabSpec("curfault").setIndicator(getResources().getString(R.string.tbcurfault)), CurFaultFragment.class, null); 
         mTabManager.addTab(mTabHost.newTabSpec("historyfault").setIndicator(getResources().getString(R.string.tbhistoryfault)), HistoryFaultFragment.class, null); 
		} else{
	        mTabManager.addTab(mTabHost.newTabSpec(" bloodpressure").setIndicator("血压"), BloodPressureFragment.class, null); 
	        mTabManager.addTab(mTabHost.newTabSpec("heartrate").setIndicator("心率"), HeartRateFragment.class, null); 
	        mTabManager.addTab(mTabHost.newTabSpec("somnus").setIndicator("睡眠"), SomnusFragment.class, null); 
	        mTabManager.addTab(mTabHost.newTabSpec("breathing").setIndicator("呼吸"), BreathingFragment.class, null); 
		}
        // Tab 0 is selected first, and a tag saved by onSaveInstanceState then overrides it when
        // state exists.
        mTabHost.setCurrentTab(0);
        
        if (savedInstanceState != null) {  
            mTabHost.setCurrentTabByTag(savedInstanceState.getString("tab"));
        }
        // Every tab indicator takes its label's width (the tab row scrolls; weights fill a short row).
        final int width = ViewGroup.LayoutParams.WRAP_CONTENT;        
        final TabWidget tabWidget = mTabHost.getTabWidget();
        // Each pass styles one indicator, so tabs added after this loop would keep the default
        // look.
        for(int i=0;i<tabWidget.getChildCount();i++){
        	tabWidget.getChildAt(i).getLayoutParams().width=width;
        	TextView tv=(TextView)tabWidget.getChildAt(i).findViewById(android.R.id.title);
        	tv.setTextColor( getResources().getColorStateList(android.R.color.white));
        	tv.setTextSize(20);
        	// Replace the tab strip drawables; the field names differ on Android 2.1 and earlier
        	if(Build.VERSION.SDK_INT <= Build.VERSION_CODES.ECLAIR_MR1){
        		// Any reflection failure is only printed, and the tab keeps its default strip
        		// drawables.
        		final Field mBottomLeftStrip;
        		final Field mBottomRightStrip;
        		try {
        			mBottomLeftStrip = tabWidget.getClass().getDeclaredField("mBottomLeftStrip");
        			mBottomRightStrip = tabWidget.getClass().getDeclaredField("mBottomRightStrip");
        			if(!mBottomLeftStrip.isAccessible()) {
        				mBottomLeftStrip.setAccessible(true);
        			}
        			if(!mBottomRightStrip.isAccessible()) {
        				mBottomRightStrip.setAccessible(true);
        			}
        			mBottomLeftStrip.set(tabWidget,this.getResources().getDrawable(R.drawable.no) );
        			mBottomRightStrip.set(tabWidget,this.getResources()
        			.getDrawable(R.drawable.no));
        		}catch (Exception e){
        			e.printStackTrace();
        		}
        	} else {
        		final Field mBottomLeftStrip;
				final Field mBottomRightStrip;
				
				try {
					mBottomLeftStrip = tabWidget.getClass().getDeclaredField("mLeftStrip");
					mBottomRightStrip = tabWidget.getClass().getDeclaredField("mRightStrip");
					
					if(!mBottomLeftStrip.isAccessible()) {
						mBottomLeftStrip.setAccessible(true);
					}
					if(!mBottomRightStrip.isAccessible()) {
						mBottomRightStrip.setAccessible(true);
					}
					mBottomLeftStrip.set(tabWidget,this.getResources().getDrawable(R.drawable.no) );
					mBottomRightStrip.set(tabWidget,this.getResources()
					.getDrawable(R.drawable.no));
					
				} catch (Exception e) {
					e.printStackTrace();
				}
        	}
        	
        	// Sets the first backgrounds to match the current tab, and the listener below repeats
        	// this on every change.
        	final View tab=tabWidget.getChildAt(i);
    		if(mTabHost.getCurrentTab()==i) {//选中  
    			
    			tab.setBackgroundDrawable(getResources().getDrawable(R.drawable.rsc_am_ok_click));//设置背景图片  
    		}else{//不选中  
    			
    			tab.setBackgroundDrawable(getResources().getDrawable(R.drawable.rsc_am_ok_default));//设置背景图片  
    		}

        }
        
     // The tabId goes to the TabManager first, and then every indicator is repainted so that only
     // the current index shows the clicked drawable.
     mTabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener() {

    	 @Override
    	 public void onTabChanged(String tabId) {
    		 mTabManager.onTabChanged(tabId);            	
    		 for(int i=0;i<tabWidget.getChildCount();i++){
             	
             	final View tab=tabWidget.getChildAt(i);
    			if(mTabHost.getCurrentTab()==i) {//选中  
    				
    				tab.setBackgroundDrawable(getResources().getDrawable(R.drawable.rsc_am_ok_click));//设置背景图片  
    			}else{//不选中  
    				
    				tab.setBackgroundDrawable(getResources().getDrawable(R.drawable.rsc_am_ok_default));//设置背景图片  
    			}

             }
         }  
     });  
        
        return v;  
    }
    
    @Override  
    public void onActivityCreated(Bundle savedInstanceState) {
               
        super.onActivityCreated(savedInstanceState);  
    }  
  
    @Override  
    public void onSaveInstanceState(Bundle outState) {  
        super.onSaveInstanceState(outState);  
        // onCreateView reads this tag back under the same "tab" key.
        outState.putString("tab", mTabHost.getCurrentTabTag());  
    }  
  
	// Index of the tab shown by fling navigation, wrapping around the tabs
	int mCurTab = 0;

	protected void showNext() {
		// Steps forward and wraps from the last tab to 0.
		mCurTab = mTabHost.getCurrentTab();
		// With eight tabs, last is 7, so tab 7 moves to 0 and tab 2 moves to 3.
		int last = mTabHost.getTabWidget().getTabCount() - 1;
		mTabHost.setCurrentTab(mCurTab = ((mCurTab == last) ? 0 : mCurTab + 1));
		Log.i("kennet", mCurTab + "");
	}

	protected void showPre() {
		// Steps back and wraps from 0 to the last tab.
		mCurTab = mTabHost.getCurrentTab();
		int last = mTabHost.getTabWidget().getTabCount() - 1;
		// With four tabs, tab 0 moves to 3 and tab 2 moves to 1.
		mTabHost.setCurrentTab(mCurTab = ((mCurTab == 0) ? last : mCurTab - 1));
	}
     
    @Override  
    public void onDestroyView() {  
        super.onDestroyView();  
    }  
}

/*
 * Only a container for the nested TabManager, which turns a TabHost's tab switches into
 * child-fragment transactions. addTab records each tab's fragment class and arguments, and
 * onTabChanged detaches the previous tab's fragment and attaches the chosen one, creating it first
 * if needed. Build the manager only after the host fragment has its activity, because addTab and
 * onTabChanged both use it.
 */
package com.belrivio.live;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.TabHost;

import java.util.HashMap;

/**
 * Holds TabManager, which the tabbed screens use.
 */
public class PersonalCenterFragmentback {

	/**
	 * Connects a TabHost to fragments: each tab's fragment is shown in the container view (an id
	 * inside the host fragment's view) through the host fragment's child fragment manager. The
	 * fragment of the tab left is detached, the one of the tab chosen attached, made on first use.
	 * The TabHost's own content is an empty view per tab.
	 */
	public static class TabManager implements TabHost.OnTabChangeListener {
		private final Fragment mHost;
		private final TabHost mTabHost;
		private final int mContainerId;
		private final HashMap<String, TabInfo> mTabs = new HashMap<String, TabInfo>();
		/**
		 * Null until the first tab change; after that, the tab whose fragment is attached.
		 */
		private TabInfo mLastTab;

		static final class TabInfo {
			private final String tag;
			private final Class<?> clss;
			private final Bundle args;
			private Fragment fragment;

			TabInfo(String tag, Class<?> clss, Bundle args) {
				this.tag = tag;
				this.clss = clss;
				this.args = args;
			}
		}

		static class DummyTabFactory implements TabHost.TabContentFactory {
			private final Context mContext;

			DummyTabFactory(Context context) {
				mContext = context;
			}

			@Override
			public View createTabContent(String tag) {
				View v = new View(mContext);
				v.setMinimumWidth(0);
				v.setMinimumHeight(0);
				return v;
			}
		}

		public TabManager(Fragment host, TabHost tabHost, int containerId) {
			mHost = host;
			mTabHost = tabHost;
			mContainerId = containerId;
			mTabHost.setOnTabChangedListener(this);
		}

		public void addTab(TabHost.TabSpec tabSpec, Class<?> clss, Bundle args) {
			tabSpec.setContent(new DummyTabFactory(mHost.getActivity()));
			String tag = tabSpec.getTag();

			TabInfo info = new TabInfo(tag, clss, args);

			// A fragment restored from a saved state is detached until its tab is chosen.
			FragmentManager fm = mHost.getChildFragmentManager();
			info.fragment = fm.findFragmentByTag(tag);
			if (info.fragment != null && !info.fragment.isDetached()) {
				fm.beginTransaction().detach(info.fragment).commit();
			}

			// Stored before mTabHost.addTab, because adding the first tab can make the TabHost
			// report it as changed, and onTabChanged looks the tag up here.
			mTabs.put(tag, info);
			mTabHost.addTab(tabSpec);
		}

		@Override
		public void onTabChanged(String tabId) {
			TabInfo newTab = mTabs.get(tabId);
			// Choosing the tab already shown does nothing.
			if (mLastTab != newTab) {
				FragmentManager fm = mHost.getChildFragmentManager();
				FragmentTransaction ft = fm.beginTransaction();
				if (mLastTab != null && mLastTab.fragment != null) {
					ft.detach(mLastTab.fragment);
				}
				if (newTab != null) {
					if (newTab.fragment == null) {
						newTab.fragment = Fragment.instantiate(
								mHost.getActivity(), newTab.clss.getName(),
								newTab.args);
						ft.add(mContainerId, newTab.fragment, newTab.tag);
					} else {
						ft.attach(newTab.fragment);
					}
				}
				mLastTab = newTab;
				ft.commit();
				// Runs the commit at once, so the chosen fragment's view exists by the time the
				// change returns.
				fm.executePendingTransactions();
			}
		}
	}
}

package com.belrivio.live;

import android.widget.TabHost;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowViewGroup;

/*
 * Robolectric's own TabHost shadow keeps tabs in a list of its own and finds the TabWidget through
 * the Activity, so a TabHost inflated by a Fragment (not yet attached) has none. These shadows
 * implement nothing: the real TabHost and TabSpec run, as on a device.
 * Use: @Config(shadows = { RealTabHost.class, RealTabHost.Spec.class })
 */
@Implements(TabHost.class)
public class RealTabHost extends ShadowViewGroup {
	@Implements(TabHost.TabSpec.class)
	public static class Spec {
	}
}

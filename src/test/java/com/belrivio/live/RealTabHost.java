package com.belrivio.live;

import android.widget.TabHost;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowViewGroup;

/*
 * Robolectric's own TabHost shadow finds the TabWidget through the Activity (null while a
 * Fragment's view is built) and never selects the first tab. This shadow implements nothing, so
 * the real TabHost runs, as on a device. Use with RealTabSpec:
 * @Config(shadows = { RealTabHost.class, RealTabSpec.class })
 */
@Implements(TabHost.class)
public class RealTabHost extends ShadowViewGroup {
}

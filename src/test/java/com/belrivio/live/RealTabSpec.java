package com.belrivio.live;

import android.widget.TabHost;

import org.robolectric.annotation.Implements;

/* The real TabHost.TabSpec, for tests that use RealTabHost. */
@Implements(TabHost.TabSpec.class)
public class RealTabSpec {
}

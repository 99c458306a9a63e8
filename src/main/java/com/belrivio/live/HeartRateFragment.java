/*
 * Sets the heart rate column title and the shared layout before SomnusFragment's onCreateView
 * reads them.
 */
package com.belrivio.live;

import com.selvatia.idmstoolkit.R;

/**
 * The heart rate tab: the web backend's page for the column "心率",
 * shown as SomnusFragment shows its own.
 */
public class HeartRateFragment extends SomnusFragment {

	public HeartRateFragment() {
		mFragmentTitle = "心率";
		mLayoutId = R.layout.fragment_somnus_layout;
	}
}

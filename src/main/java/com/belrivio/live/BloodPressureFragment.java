/*
 * Only sets SomnusFragment's title and layout fields, and that title picks both the page address
 * and the script call.
 */
package com.belrivio.live;

import com.selvatia.idmstoolkit.R;

/**
 * The blood pressure tab: the web backend's page for the column "血压",
 * shown as SomnusFragment shows its own.
 */
public class BloodPressureFragment extends SomnusFragment {

	public BloodPressureFragment() {
		mFragmentTitle = "血压";
		mLayoutId = R.layout.fragment_somnus_layout;
	}
}

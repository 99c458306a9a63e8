/*
 * Sets the title and its own layout, which must hold the mProgress and web views that
 * SomnusFragment looks up.
 */
package com.belrivio.live;

import com.selvatia.idmstoolkit.R;

/**
 * The breathing tab: the web backend's page for the column "呼吸",
 * shown as SomnusFragment shows its own.
 */
public class BreathingFragment extends SomnusFragment {

	public BreathingFragment() {
		mFragmentTitle = "呼吸";
		mLayoutId = R.layout.fragment_breathing_layout;
	}
}

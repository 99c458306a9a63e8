/*
 * Uses the layout that has the web_view_invoke_js button, so this tab also lets the user send its
 * title to the page again.
 */
package com.belrivio.live;

import com.selvatia.idmstoolkit.R;

/**
 * The elderly-goods tab: the web backend's page for the column "老年用品",
 * shown as SomnusFragment shows its own.
 */
public class OldAgeFragment extends SomnusFragment {

	public OldAgeFragment() {
		mFragmentTitle = "老年用品";
		mLayoutId = R.layout.fragment_escalator_selflearn_layout;
	}
}

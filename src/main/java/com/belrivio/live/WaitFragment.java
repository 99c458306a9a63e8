/*
 * Inflates fragment_wait without attaching it, because the fragment manager places the returned
 * view in its container; it holds no state.
 */
package com.belrivio.live;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.selvatia.idmstoolkit.R;

/**
 * A placeholder screen with a spinner, shown while no tab is chosen.
 */
public class WaitFragment extends Fragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_wait, container, false);
	}
}

/*
 * Shows BasicParamSetFragment in the fragment_container of the activity_basicparamset layout.
 */
package com.belrivio.live;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.selvatia.idmstoolkit.R;

/*
 * 基本参数设置：显示与参数设置页相同的参数列表
 */
public class BasicParamSetActivity extends FragmentActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_basicparamset);
		// Only on a fresh start: after recreation the fragment manager restores the fragment
		// itself, and adding another would stack a second copy.
		if (savedInstanceState == null) {
			getSupportFragmentManager().beginTransaction()
					.add(R.id.fragment_container, new BasicParamSetFragment()).commit();
		}
	}
}

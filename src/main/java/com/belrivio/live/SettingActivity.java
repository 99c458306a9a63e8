/*
 * Shows the settings screen from R.xml.preferences. Its values go to the default shared
 * preferences, where IdmsUtils reads keys such as connectionmode.
 */
package com.belrivio.live;

import android.os.Bundle;
import android.preference.PreferenceActivity;

import com.selvatia.idmstoolkit.R;

/*
 * 设置：连接方式、调试器地址、服务器地址等
 */
public class SettingActivity extends PreferenceActivity {
	@SuppressWarnings("deprecation")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addPreferencesFromResource(R.xml.preferences);
	}
}

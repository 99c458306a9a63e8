/*
 * Gives one random UUID per installation. The first construction makes it and saves it in the
 * default preferences, and later instances read the same string back.
 */
package com.belrivio.live;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import java.util.UUID;

/*
 * 本次安装的UUID：第一次生成后保存，之后不变
 */
public class IdmsUuidFactory {
	private static final String PREF_UUID = "device_uuid";
	private UUID uuid;

	public IdmsUuidFactory(Context ctx) {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(ctx.getApplicationContext());
		String id = prefs.getString(PREF_UUID, null);
		if (id == null) {
			id = UUID.randomUUID().toString();
			// commit writes before the constructor returns, so a factory made right afterwards
			// finds the same id.
			prefs.edit().putString(PREF_UUID, id).commit();
		}
		uuid = UUID.fromString(id);
	}

	public UUID getDeviceUuid() {
		return uuid;
	}
}

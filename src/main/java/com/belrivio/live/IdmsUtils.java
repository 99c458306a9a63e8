/*
 * Static helpers shared across the app: they read settings, build the backend base addresses,
 * fetch a page over HTTP, pick the interface language, check the registration key and make private
 * data folders. Settings come from two stores, the default preferences of the application context
 * (prefs) and IdmsApp's own preferences (appPrefs), so a key must be read from the store it was
 * written to. Every getter reads preferences again, and nothing is cached between calls.
 */
package com.belrivio.live;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.preference.PreferenceManager;

import com.belrivio.live.util.HttpUtil;
import com.selvatia.idmstoolkit.R;

import java.io.File;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.MessageDigest;
import java.util.Locale;

/*
 * 应用公共工具：设置、版本、语言、注册、目录
 */
public class IdmsUtils {
	/* Web backend, update base and language settings; defaults are the code's own addresses. */
	public static final String PREF_HTML5_URL = "html5url";
	public static final String PREF_UPDATE_URL = "updateurl";
	public static final String PREF_LANG = "language";
	public static final String PREF_REGKEY = "regkey";

	/* The key rule needs the vendor's secret, which this source does not hold. */
	private static final String REGKEY_SECRET = "REGKEY_SECRET_PLACEHOLDER";

	/* Asset folders of the languages of R.array.languages, in that order. */
	private static final String[] LANG_FOLDERS = { "zh_CN", "en", "zh_TW" };
	/**
	 * Indexed by the same language id as LANG_FOLDERS, so both arrays must keep the same length
	 * and order.
	 */
	private static final Locale[] LANG_LOCALES = { Locale.SIMPLIFIED_CHINESE, Locale.ENGLISH,
			Locale.TRADITIONAL_CHINESE };

	private static SharedPreferences prefs(Context ctx) {
		return PreferenceManager.getDefaultSharedPreferences(ctx.getApplicationContext());
	}

	private static SharedPreferences appPrefs() {
		return IdmsApp.getInstance().getPrefs();
	}

	public static String getConnectionMode(Context ctx) {
		String[] values = ctx.getResources().getStringArray(R.array.conmode_value);
		// With no setting yet, the last value of conmode_value is the default.
		return prefs(ctx).getString("connectionmode", values[values.length - 1]);
	}

	public static String getSoftUpdateUrl() {
		String url = appPrefs().getString(PREF_UPDATE_URL, "http://updates.example/");
		// Always ends in one '/', so a file name can be appended: a stored "host/x" gives
		// "host/x/".
		return url.endsWith("/") ? url : url + "/";
	}

	public static String getHtml5Url() {
		return getSiteUrl(PREF_HTML5_URL, "http://" + IdmsApp.HTML5_DEMO_TEST_ADDRESS);
	}

	/* Base of one of the outside sites the pages come from (a setting), no trailing '/'. */
	public static String getSiteUrl(String key, String def) {
		String url = appPrefs().getString(key, def);
		// Only one trailing '/' is dropped: "host/x/" gives "host/x", so callers append paths that
		// begin with '/'.
		return url.endsWith("/") ? url.substring(0, url.length() - 1) : url;
	}

	public static String getContent(String url) throws Exception {
		HttpURLConnection con = (HttpURLConnection) new URL(url).openConnection();
		// Five seconds each for connecting and for reading; a timeout reaches the caller as an
		// exception.
		con.setConnectTimeout(5000);
		con.setReadTimeout(5000);
		try {
			// Any status other than 200 becomes an exception carrying the code and the address.
			if (con.getResponseCode() != HttpURLConnection.HTTP_OK) {
				throw new Exception("HTTP " + con.getResponseCode() + " for " + url);
			}
			return HttpUtil.readBody(con);
		} finally {
			con.disconnect();
		}
	}

	public static int getVerCode(Context ctx) {
		try {
			return ctx.getPackageManager().getPackageInfo(ctx.getPackageName(), 0).versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			return -1;
		}
	}

	public static String getVerName(Context ctx) {
		try {
			return ctx.getPackageManager().getPackageInfo(ctx.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			return "";
		}
	}

	public static String getUserName() {
		return appPrefs().getString("username", "");
	}

	public static String getPassword() {
		return appPrefs().getString("password", "");
	}

	public static int getLangId(Context ctx) {
		int id = prefs(ctx).getInt(PREF_LANG, 0);
		// Stored values out of range fall back to 0: a stored 3 or -1 yields 0, the first
		// language, so array lookups with this id cannot overrun.
		return (id < 0 || id >= LANG_FOLDERS.length) ? 0 : id;
	}

	public static void setLangId(Context ctx, int id) {
		prefs(ctx).edit().putInt(PREF_LANG, id).commit();
	}

	public static void configLanguage(Context ctx) {
		Resources res = ctx.getResources();
		Configuration conf = res.getConfiguration();
		// Updates the configuration of this context's Resources, so strings loaded afterwards
		// follow the chosen language.
		conf.locale = LANG_LOCALES[getLangId(ctx)];
		res.updateConfiguration(conf, res.getDisplayMetrics());
	}

	public static String getLanguage(Context ctx) {
		return LANG_FOLDERS[getLangId(ctx)];
	}

	public static void saveRegkey(Context ctx, String key) {
		prefs(ctx).edit().putString(PREF_REGKEY, key).commit();
	}

	/*
	 * A key is md5(uuid + secret) in hex. Without the real secret no key is valid.
	 */
	public static boolean isSoftRegist(Context ctx) {
		String key = prefs(ctx).getString(PREF_REGKEY, "");
		// An empty stored key is rejected at once, before any UUID is read or created.
		if (key.length() == 0 || REGKEY_SECRET.endsWith("_PLACEHOLDER")) {
			return false;
		}
		String uuid = new IdmsUuidFactory(ctx).getDeviceUuid().toString();
		// Case is ignored, so a key typed in upper-case hex matches md5Hex's lower-case output.
		return key.equalsIgnoreCase(md5Hex(uuid + REGKEY_SECRET));
	}

	private static String md5Hex(String s) {
		try {
			byte[] d = MessageDigest.getInstance("MD5").digest(s.getBytes("UTF-8"));
			StringBuilder sb = new StringBuilder();
			for (byte b : d) {
				// b & 0xFF turns the signed byte into 0..255, so every byte gives exactly two hex
				// digits; for example, -1 gives "ff".
				sb.append(String.format("%02x", b & 0xFF));
			}
			return sb.toString();
		} catch (Exception e) {
			return "";
		}
	}

	private static File dir(File parent, String name) {
		File d = new File(parent, name);
		d.mkdirs();
		return d;
	}

	public static File getRunrecDir(Context ctx, int devType) {
		// One folder per device type; for example, devType 2 gives runrec2 under the files
		// directory.
		return dir(ctx.getFilesDir(), "runrec" + devType);
	}

	public static File getSyncDlParamDir(Context ctx) {
		return dir(ctx.getFilesDir(), "syncdl");
	}

	public static File getSyncUlParamDir(Context ctx) {
		return dir(ctx.getFilesDir(), "syncul");
	}

	public static File getVoiceDir(Context ctx) {
		return dir(ctx.getFilesDir(), "voice");
	}

	/*
	 * Bits start..end of v, highest first, grouped by four from the lowest bit.
	 */
	public static String toBinaryString(long v, int start, int end) {
		StringBuilder sb = new StringBuilder();
		for (int i = start; i <= end; i++) {
			// Each higher bit is inserted in front, so the highest bit ends up first.
			sb.insert(0, (v & (1L << i)) != 0 ? "1" : "0");
		}
		StringBuilder nsb = new StringBuilder();
		// j is where each group of four ends, counted from the left: v=45 (101101), start 0 and
		// end 5 give j=1 and the result "10 1101".
		int j = (sb.length() - 1) % 4;
		for (int i = 0; i < sb.length(); i++) {
			nsb.append(sb.charAt(i));
			if ((i % 4) == j && i < sb.length() - 1) {
				nsb.append(' ');
			}
		}
		return nsb.toString();
	}

	public static String getCustStatusIds(Context ctx) {
		return prefs(ctx).getString("custstatusids", null);
	}

	public static void setCustStatusIds(Context ctx, String ids) {
		prefs(ctx).edit().putString("custstatusids", ids).commit();
	}

	public static String getCustDefines(Context ctx, int devType, int groupId) {
		// One key per device type and group: devType 3 and groupId 2 give "custdefines.3.2". The
		// value is empty when unset.
		return prefs(ctx).getString("custdefines." + devType + "." + groupId, "");
	}

	public static void setCustDefines(Context ctx, int devType, int groupId, String defines) {
		prefs(ctx).edit().putString("custdefines." + devType + "." + groupId, defines).commit();
	}
}

/*
 * Covers the main menu grid, the settings screen, the language choice, software registration and
 * the update check. Menu tests read tile ids from the grid's MainMenuItem adapter and click tiles
 * by position. Update tests post a version code to a local HTTP endpoint, then poll the main
 * looper for the dialog the app shows. Dialogs and toasts are read through Robolectric shadows,
 * which always return the most recent one.
 */
package com.belrivio.live;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Environment;
import android.os.Looper;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.selvatia.idmstoolkit.R;

import java.io.File;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.Supplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/* J2 menu, J3 settings, J4 language, J5 registration, J6 update check. */
@RunWith(RobolectricTestRunner.class)
public class MenuRegistrationUpdateTest {

	/**
	 * The ids keep adapter order, so indexOf on the list gives the grid position to click.
	 */
	private static List<Integer> tileIds(GridView grid) {
		List<Integer> ids = new ArrayList<Integer>();
		for (int i = 0; i < grid.getAdapter().getCount(); i++) {
			ids.add(((MainMenuItem) grid.getAdapter().getItem(i)).getId());
		}
		return ids;
	}

	@Test
	public void menuHasATileForEachHandledIdAndGatesTheDebugger() {
		IdmsMainActivity a = Robolectric.buildActivity(IdmsMainActivity.class).setup().get();
		GridView grid = (GridView) a.findViewById(R.id.gridview);
		List<Integer> ids = tileIds(grid);
		for (int id : new int[] { 1, 3, 4, 5, 7, 8 }) {
			assertTrue("tile " + id, ids.contains(id));
		}
		assertFalse(ids.contains(6)); // the lock needs a logged-in user
		// Exactly one tile carries id 10.
		assertEquals(1, Collections.frequency(ids, 10));

		int pos = ids.indexOf(1);
		grid.performItemClick(grid.getAdapter().getView(pos, null, grid), pos, pos);
		// Registration has not been done in this test, so tile 1 only shows the softnotreg toast
		// and starts nothing.
		assertEquals(a.getString(R.string.softnotreg), ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(a).getNextStartedActivity());
	}

	@Test
	public void registrationShowsAStableUuidAndRefusesAKey() {
		SoftregActivity a = Robolectric.buildActivity(SoftregActivity.class).setup().get();
		// A second, separate instance must show the same UUID, so the value does not change each
		// time the screen is opened.
		String uuid = ((TextView) a.findViewById(R.id.tvUUID)).getText().toString();
		SoftregActivity b = Robolectric.buildActivity(SoftregActivity.class).setup().get();
		assertEquals(uuid, ((TextView) b.findViewById(R.id.tvUUID)).getText().toString());

		// Both an empty key and a 32-character hex key are refused. The screen stays open and the
		// registered flag stays false.
		for (String key : new String[] { "", "0123456789abcdef0123456789abcdef" }) {
			((EditText) a.findViewById(R.id.editRegKey)).setText(key);
			a.regSoft(null);
			assertEquals(a.getString(R.string.failregsoft), ShadowToast.getTextOfLatestToast());
			assertFalse(a.isFinishing());
			assertFalse(IdmsUtils.isSoftRegist(a));
		}
	}

	/**
	 * The POST body sets the version code and name the endpoint reports. The 200 check makes a
	 * failed setup fail here and not later as a missing dialog.
	 */
	private static void serveVersion(int code) throws Exception {
		HttpURLConnection con = (HttpURLConnection) new URL(
				"http://127.0.0.1:18082/stub/version").openConnection();
		con.setDoOutput(true);
		OutputStream out = con.getOutputStream();
		out.write(("verCode=" + code + "&verName=v" + code).getBytes("UTF-8"));
		out.close();
		assertEquals(200, con.getResponseCode());
	}

	/**
	 * Polls for up to ms milliseconds, idling the main looper each round so posted UI work runs.
	 * Returns the latest dialog once it is showing, or null when time runs out.
	 */
	private static Dialog waitForDialog(long ms) throws InterruptedException {
		long end = System.currentTimeMillis() + ms;
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			Dialog d = ShadowDialog.getLatestDialog();
			if (d != null && d.isShowing()) {
				return d;
			}
			Thread.sleep(50);
		}
		return null;
	}

	@Test
	public void updateIsOfferedOnlyForANewerVersionAndAForeignFileIsNotInstalled() throws Exception {
		try {
			// Serving the installed app's own version code must bring up no dialog within 1.5
			// seconds.
			serveVersion(IdmsUtils.getVerCode(IdmsApp.getInstance()));
			ActivityController<IdmsMainActivity> c = Robolectric.buildActivity(IdmsMainActivity.class).setup();
			assertNull(waitForDialog(1500));
			// The first activity is torn down before the second is built, so its update check
			// cannot mix with the next one.
			c.pause().stop().destroy();

			serveVersion(100);
			// The check flag is set again before the second activity is built, with version 100
			// now served.
			IdmsApp.getInstance().setCheckNewVersion(true);
			IdmsMainActivity a = Robolectric.buildActivity(IdmsMainActivity.class).setup().get();
			Dialog d = waitForDialog(5000);
			assertNotNull(d);
			assertEquals(a.getString(R.string.newsoft), shadowOf(d).getTitle().toString());

			acceptAndExpectNoInstall(a, d, () -> a.pBar); // the stand-in's file is not signed as this app
		} finally {
			// Leaves the endpoint reporting version 100 for the tests that follow, even when an
			// assertion fails.
			serveVersion(100);
		}
	}

	@Test
	public void loginScreenUpdateDoesNotInstallAForeignFile() throws Exception {
		serveVersion(100);
		IdmsApp.getInstance().setCheckNewVersion(true);
		LoginActivity a = Robolectric.buildActivity(LoginActivity.class).setup().get();
		Dialog d = waitForDialog(5000);
		assertEquals(a.getString(R.string.newsoft), shadowOf(d).getTitle().toString());
		acceptAndExpectNoInstall(a, d, () -> a.pBar);
	}

	/* Accepts a's update dialog d (pBar: the download's progress, made by the accept); once the
	 * download ends, no file is kept and no installer starts. */
	private static void acceptAndExpectNoInstall(Activity a, Dialog d, Supplier<Dialog> pBar) throws Exception {
		((AlertDialog) d).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Idling lets the accept's work begin, including creating the progress dialog that pBar
		// reads.
		shadowOf(Looper.getMainLooper()).idle();
		File apk = new File(Environment.getExternalStorageDirectory(), "IdmsToolkit.apk");
		long end = System.currentTimeMillis() + 5000;
		// pBar is read through a Supplier on every round because the dialog exists only after the
		// accept. The loop ends once the progress is hidden and no file exists, or after 5
		// seconds.
		while (System.currentTimeMillis() < end && (pBar.get().isShowing() || apk.exists())) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(50);
		}
		// One last idle runs any remaining posted work before the file and started-activity
		// checks.
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(apk.exists());
		assertNull(shadowOf(a).getNextStartedActivity());
	}

	@Test
	public void languageChoiceIsSavedAndNamesComeFromThatLanguage() throws Exception {
		// Setting the device type loads parameter definitions in the background, so the test waits
		// until loading has stopped and A.017 can be found.
		final SwordDevice dev = IdmsApp.getInstance().getSwordDevice();
		dev.setDeviceType(1);
		ControllerLinkTest.waitFor("definitions", 10000, new ControllerLinkTest.Cond() {
			public boolean ok() {
				return !dev.isLoadingParamDef() && dev.findParam("A.017") != null;
			}
		});
		// Group 1's name starts out in the default language's text.
		assertEquals("电机参数", dev.mParamGroups.get(1).mName);

		IdmsMainActivity a = Robolectric.buildActivity(IdmsMainActivity.class).setup().get();
		GridView grid = (GridView) a.findViewById(R.id.gridview);
		int pos = tileIds(grid).indexOf(8);
		grid.performItemClick(grid.getAdapter().getView(pos, null, grid), pos, pos);
		AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
		// Choosing item 1 and confirming should store language id 1 and "en", rename the groups in
		// English, and restart IdmsMainActivity.
		shadowOf(d).clickOnItem(1);
		d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();

		assertEquals(1, IdmsUtils.getLangId(a));
		assertEquals("en", IdmsUtils.getLanguage(a));
		assertEquals("Motor parameters", dev.mParamGroups.get(1).mName);
		assertEquals(IdmsMainActivity.class.getName(),
				shadowOf(a).getNextStartedActivity().getComponent().getClassName());
	}

	@SuppressWarnings("deprecation")
	@Test
	public void settingsTileOpensTheScreenWithEveryKeyTheCodeReads() {
		IdmsMainActivity a = Robolectric.buildActivity(IdmsMainActivity.class).setup().get();
		GridView grid = (GridView) a.findViewById(R.id.gridview);
		int pos = tileIds(grid).indexOf(4);
		grid.performItemClick(grid.getAdapter().getView(pos, null, grid), pos, pos);
		assertEquals(SettingActivity.class.getName(),
				shadowOf(a).getNextStartedActivity().getComponent().getClassName());

		SettingActivity s = Robolectric.buildActivity(SettingActivity.class).setup().get();
		// Every key listed must exist as a preference on the settings screen.
		for (String key : new String[] { "debugger.devhost", "debugger.devport", "xmpphost", "xmppport",
				"xmppdomain", "httphost", "httpport", "html5url", "updateurl", "clinicurl", "doctorserviceurl",
				"careurl", "menuhosturl" }) {
			assertNotNull(key, s.findPreference(key));
		}
		android.preference.ListPreference mode = (android.preference.ListPreference) s.findPreference("connectionmode");
		// getConnectionMode reads back the value this ListPreference stores, so both use the same
		// preference storage.
		mode.setValue("bluetooth");
		assertEquals("bluetooth", IdmsUtils.getConnectionMode(s));
	}
}

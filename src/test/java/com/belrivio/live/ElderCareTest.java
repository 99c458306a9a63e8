package com.belrivio.live;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlarmManager;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import com.belrivio.live.listview.model.ContentItem;
import com.easemob.chatuidemo.ui.MainActivity;
import com.selvatia.idmstoolkit.R;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.file.Files;
import java.security.Permission;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

/*
 * J26-J33, the elder-care client, against the web stand-in (TestIdmsApp's html5url). WebViews are
 * not rendered here: a page is what the app loads (its URL, which the stand-in then serves) and
 * the JavaScript it evaluates once the page reports 100 %.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = { RealTabHost.class, RealTabSpec.class, ElderCareTest.RecordingWebView.class })
public class ElderCareTest {
	static final String BASE = "http://127.0.0.1:18082";
	// Personal-centre pages share this prefix. The column name is appended, then &userid=.
	static final String PC = BASE + "/oldlive/test/evergreen/personal_center/index.php?column=";

	/* ShadowWebView keeping every URL loaded, not only the last. */
	@Implements(WebView.class)
	public static class RecordingWebView extends ShadowWebView {
		/**
		 * Kept on each WebView's shadow, so it is read through Shadow.extract on that WebView.
		 */
		final List<String> loaded = new ArrayList<String>();

		@Implementation
		@Override
		protected void loadUrl(String url) {
			loaded.add(url);
			// The base shadow still records the last URL, which the checks read through
			// getLastLoadedUrl.
			super.loadUrl(url);
		}
	}

	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	static NestFragmentTest home(String user, String password) {
		// The credentials are committed synchronously before the home is built, and device type 2
		// selects the elder-care screens.
		IdmsApp.getInstance().getPrefs().edit().putString("username", user)
				.putString("password", password).commit();
		IdmsApp.getInstance().getSwordDevice().setDeviceType(2);
		return Robolectric.buildActivity(NestFragmentTest.class).setup().get();
	}

	static Fragment shown(NestFragmentTest a) {
		// Runs the pending main-looper work first, so the fragment returned is the one the last
		// click put in place.
		idle();
		return a.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
	}

	static String get(String url) throws Exception {
		// toASCIIString percent-encodes the Chinese column names, which URL would otherwise pass
		// through unencoded.
		HttpURLConnection con = (HttpURLConnection) new URL(new URI(url).toASCIIString())
				.openConnection();
		InputStream in = con.getInputStream();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buf = new byte[4096];
		for (int n; (n = in.read(buf)) > 0;) {
			out.write(buf, 0, n);
		}
		in.close();
		return out.toString("UTF-8");
	}

	static void post(String path, String form) throws Exception {
		HttpURLConnection con = (HttpURLConnection) new URL(BASE + path).openConnection();
		con.setDoOutput(true);
		OutputStream out = con.getOutputStream();
		out.write(form.getBytes("UTF-8"));
		out.close();
		// Any status other than HTTP 200 fails the test. The response body is not read.
		assertEquals(200, con.getResponseCode());
	}

	/*
	 * The fragment's WebView loaded this page and, once the page is at 100 %, hands the column to
	 * its invokedByJava; a page of the web backend is served by the stand-in with that column and
	 * user.
	 */
	static void assertPage(Fragment f, String url, String column, String user) throws Exception {
		WebView web = (WebView) f.getView().findViewById(R.id.web);
		List<String> loaded = ((RecordingWebView) Shadow.extract(web)).loaded;
		assertTrue(loaded.toString(), loaded.contains(url));
		// The progress callback is driven by hand. At 100 the fragment loads its JavaScript call,
		// which becomes the last loaded URL.
		shadowOf(web).getWebChromeClient().onProgressChanged(web, 100);
		assertEquals("javascript:invokedByJava('" + column + "')", shadowOf(web).getLastLoadedUrl());
		// Only pages on the test server are fetched. Other hosts, such as the default backend, are
		// never contacted.
		if (url.startsWith(BASE)) {
			String page = get(url);
			assertTrue(page, page.contains("<h1 id=\"column\">" + column + "</h1>"));
			assertTrue(page, page.contains("<span id=\"userid\">" + user + "</span>"));
		}
	}

	static void clickRow(ListView list, String title) {
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			Object item = list.getAdapter().getItem(i);
			// Rows that are not ContentItem, or that have another title, are passed over. Only the
			// first matching row is clicked.
			if (item instanceof ContentItem && ((ContentItem) item).getTitle().equals(title)) {
				list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
				idle();
				return;
			}
		}
		throw new AssertionError("no row " + title);
	}

	static void back(NestFragmentTest a) {
		// Only the key-down event is sent.
		a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
	}

	// A SecurityException subclass, so it can be thrown from checkExit. It carries the exit status
	// out of System.exit.
	static class ExitTrapped extends SecurityException {
		final int status;

		ExitTrapped(int status) {
			this.status = status;
		}
	}

	/* J23/J26: login (web login accepted) -> jump_main -> the home; its five tabs; Back twice quits. */
	@Test
	public void loginOpensTheHomeWithFiveTabsAndBackTwiceQuits() {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		((EditText) login.findViewById(R.id.editLoginName)).setText("alice");
		((EditText) login.findViewById(R.id.editLoginPwd)).setText("alice123");
		login.findViewById(R.id.btnLogin).performClick();
		// The login must start the home, which shows as the next started Intent.
		Intent next = shadowOf(login).getNextStartedActivity();
		assertEquals(NestFragmentTest.class.getName(), next.getComponent().getClassName());

		// The home is built with the Intent the login started.
		NestFragmentTest a = Robolectric.buildActivity(NestFragmentTest.class, next).setup().get();
		TextView title = (TextView) a.getActionBar().getCustomView().findViewById(R.id.action_bar_title);
		assertTrue(shown(a) instanceof LifeCareFragment);
		// buttons, tabs and titles are parallel arrays: the i-th button must show the i-th
		// fragment under the i-th title.
		int[] buttons = { R.id.btnHealthControl, R.id.btnCulturalRecreation, R.id.btnOldAge,
				R.id.btnPersonalCenter, R.id.btnLifeCare };
		Class<?>[] tabs = { HealthControlFragment.class, CultureFragment.class, OldAgeFragment.class,
				PersonalCenterFragment.class, LifeCareFragment.class };
		String[] titles = { "健康管理", "文化活动", "老年用品", "个人中心", "生活照料" };
		for (int i = 0; i < buttons.length; i++) {
			a.findViewById(buttons[i]).performClick();
			assertEquals(tabs[i], shown(a).getClass());
			assertEquals(titles[i], title.getText().toString());
		}

		back(a); // the first press only starts the 2 s window
		assertFalse(a.isFinishing());
		SecurityManager sm = System.getSecurityManager();
		// Every permission is allowed except exit, which becomes ExitTrapped, so the JVM keeps
		// running and the status can be read.
		System.setSecurityManager(new SecurityManager() {
			@Override
			public void checkPermission(Permission perm) {
			}

			@Override
			public void checkPermission(Permission perm, Object context) {
			}

			@Override
			public void checkExit(int status) {
				throw new ExitTrapped(status);
			}
		});
		// Stays -1 if the second Back does not call System.exit.
		int status = -1;
		try {
			back(a);
		} catch (ExitTrapped e) {
			status = e.status;
		} finally {
			// Restored in finally, so later tests run with the earlier security manager.
			System.setSecurityManager(sm);
		}
		// The second Back inside the window exits with status 0 and also finishes the activity.
		assertEquals(0, status);
		assertTrue(a.isFinishing());
	}

	/* The web login's answer: a wrong password is refused and the home is not opened. */
	@Test
	public void webLoginRefusesAWrongPassword() {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		((EditText) login.findViewById(R.id.editLoginName)).setText("alice");
		((EditText) login.findViewById(R.id.editLoginPwd)).setText("bob123");
		login.findViewById(R.id.btnLogin).performClick();
		// No next Intent, so the home was not started.
		assertNull(shadowOf(login).getNextStartedActivity());
		assertEquals("用户名或密码出错！！", ShadowToast.getTextOfLatestToast());
	}

	/* J28: the four health tabs of device type 2 and the elderly-goods tab show their columns. */
	@Test
	public void healthTabsAndElderlyGoodsShowTheirColumns() throws Exception {
		NestFragmentTest a = home("alice", "alice123");
		a.findViewById(R.id.btnHealthControl).performClick();
		Fragment h = shown(a);
		// Device type 2 gives four tabs, one per column.
		TabHost tabs = (TabHost) h.getView().findViewById(android.R.id.tabhost);
		String[] columns = { "血压", "心率", "睡眠", "呼吸" };
		assertEquals(columns.length, tabs.getTabWidget().getTabCount());
		for (int i = 0; i < columns.length; i++) {
			tabs.getTabWidget().getChildTabViewAt(i).performClick();
			idle();
			// Each tab's fragment is found by the current tab tag in the health fragment's child
			// fragment manager.
			Fragment tab = h.getChildFragmentManager().findFragmentByTag(tabs.getCurrentTabTag());
			assertPage(tab, PC + columns[i] + "&userid=alice", columns[i], "alice");
		}
		a.findViewById(R.id.btnOldAge).performClick();
		assertPage(shown(a), PC + "老年用品&userid=alice", "老年用品", "alice");
	}

	/* J29: the health tab's doctor buttons open the doctor pages. */
	@Test
	public void doctorButtonsOpenTheDoctorPages() throws Exception {
		NestFragmentTest a = home("alice", "alice123");
		a.findViewById(R.id.btnHealthControl).performClick();
		// btnDoctorConsultation and btnMedicalExamination belong to the health view opened just
		// above.
		a.findViewById(R.id.btnDoctorConsultation).performClick();
		Fragment f = shown(a);
		assertTrue(f instanceof FindDoctorFragment);
		assertPage(f, BASE + "/doctor/department.php?column=医生咨询&userid=alice",
				"医生咨询", "alice");
		a.findViewById(R.id.btnMedicalExamination).performClick();
		f = shown(a);
		assertTrue(f instanceof PersonalDoctorFragment);
		assertPage(f, BASE + "/doctor/set_meal_list.php?column=私人医生&userid=alice",
				"私人医生", "alice");
	}

	/* J30: personal centre rows open their pages; "my friends" signs in to the chat. */
	@Test
	public void personalCentreRowsOpenTheirPagesAndChat() throws Exception {
		NestFragmentTest a = home("alice", "alice123");
		a.findViewById(R.id.btnPersonalCenter).performClick();
		ListView list = (ListView) shown(a).getView().findViewById(R.id.listView);
		clickRow(list, "家政订单");
		Fragment f = shown(a);
		assertTrue(f instanceof MyOrderFragment);
		assertPage(f, PC + "家政订单&userid=alice", "家政订单", "alice");

		// Before each row, the action bar's personal-centre button brings the list back.
		a.getActionBar().getCustomView().findViewById(R.id.my_personal_center).performClick();
		list = (ListView) shown(a).getView().findViewById(R.id.listView);
		clickRow(list, "活动轨迹");
		f = shown(a);
		assertTrue(f instanceof MyLineFragment);
		assertPage(f, BASE + "/oldlive/test/evergreen/map/map.php?column=活动轨迹&userid=alice",
				"活动轨迹", "alice");

		a.getActionBar().getCustomView().findViewById(R.id.my_personal_center).performClick();
		list = (ListView) shown(a).getView().findViewById(R.id.listView);
		clickRow(list, "我的好友");
		// My friends starts the chat activity instead of showing a page.
		assertEquals(MainActivity.class.getName(),
				shadowOf(a).getNextStartedActivity().getComponent().getClassName());
	}

	static ConnectParentsFragment openTrack(NestFragmentTest a, int personalCentre) throws Exception {
		a.findViewById(personalCentre).performClick();
		// Each visit clicks the track row again, which gives a new ConnectParentsFragment.
		clickRow((ListView) shown(a).getView().findViewById(R.id.listView), "轨迹设置");
		return (ConnectParentsFragment) shown(a);
	}

	/*
	 * J31: track start sets the repeating alarm that starts the locating service, which reports
	 * the location; stop, in a later visit that did not start it, cancels that alarm and stops
	 * the service.
	 */
	@Test
	public void trackStartAndStopStartAndStopTheLocatingService() throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		// The location permission is granted and a GPS location is set before the home opens, so
		// the service has a location to report.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
		LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
		Location here = new Location(LocationManager.GPS_PROVIDER);
		here.setLatitude(31.5);
		here.setLongitude(121.25);
		here.setTime(System.currentTimeMillis());
		shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		shadowOf(lm).simulateLocation(here);
		ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));

		NestFragmentTest a = home("alice", "alice123");
		ConnectParentsFragment f = openTrack(a, R.id.btnPersonalCenter);
		assertPage(f, BASE + "/oldlive/index2.php?column=轨迹设置&userid=alice", "轨迹设置", "alice");
		// Both methods must carry @JavascriptInterface so that the page can call them.
		assertTrue(ConnectParentsFragment.class.getMethod("connectFather").isAnnotationPresent(JavascriptInterface.class));
		assertTrue(ConnectParentsFragment.class.getMethod("connectMother").isAnnotationPresent(JavascriptInterface.class));

		// connectFatherButton schedules the alarm, and connectMotherButton, in the later visit,
		// cancels it.
		f.getView().findViewById(R.id.connectFatherButton).performClick();
		ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
		// The alarm repeats every 10 000 ms.
		assertEquals(10 * 1000, alarm.interval);
		// What the alarm starts (a copy: Robolectric's own send would write the component into it).
		assertTrue(shadowOf(alarm.operation).isServiceIntent());
		// The service is resolved and started from this copy.
		Intent fired = new Intent(shadowOf(alarm.operation).getSavedIntent());
		// Resolving through the package manager checks that the manifest routes this Intent to
		// LocatingService.
		assertEquals(LocatingService.class.getName(),
				app.getPackageManager().resolveService(fired, 0).serviceInfo.name);
		ServiceController<LocatingService> service = Robolectric.buildService(LocatingService.class, fired)
				.create().startCommand(0, 1);
		// Lets the work the service posted to the main looper run before the broadcasts are read.
		idle();
		List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
		Intent report = sent.get(sent.size() - 1);
		assertEquals("NEW LOCATION SENT", report.getAction());
		// The report joins latitude and longitude with a comma: 31.5 and 121.25 give
		// "31.5,121.25".
		assertEquals("31.5,121.25", report.getStringExtra("newLoca"));

		f = openTrack(a, R.id.my_personal_center); // back to the list, a new visit
		f.getView().findViewById(R.id.connectMotherButton).performClick();
		// No alarm is left scheduled after the stop.
		assertNull(alarms.peekNextScheduledAlarm());
		Intent stopped = shadowOf(RuntimeEnvironment.getApplication()).getNextStoppedService();
		// The stop shows as a stopped service Intent with the action START_LOCATING.
		assertEquals("START_LOCATING", stopped.getAction());
		// The service built above is destroyed explicitly at the end.
		service.destroy();
	}

	/* J32: the emergency call confirms, dials and reports the call to the web backend. */
	@Test
	public void emergencyCallDialsAndIsReported() throws Exception {
		// A new user name on each run, so the report looked for in the log cannot be a line left
		// by an earlier run.
		String user = "elder" + System.nanoTime();
		NestFragmentTest a = home(user, "x");
		a.findViewById(R.id.btnLifeCall).performClick();
		Dialog d = ShadowDialog.getLatestDialog();
		// The call is confirmed in a dialog first, and its positive button is what dials.
		assertTrue(d instanceof CustomDialog && d.isShowing());
		assertEquals("确认呼叫", ((TextView) d.findViewById(R.id.title)).getText().toString());
		d.findViewById(R.id.positiveButton).performClick();
		Intent call = shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:10000000000", call.getDataString());

		// The stand-in's --data folder: stubs/run/web of the checkout whose stubs/start.sh started it
		// (-Didms.webdata=... when that is another checkout).
		File log = new File(System.getProperty("idms.webdata", "stubs/run/web"), "emgercall.log");
		// The report is matched as a piece of text in the log, with the user and the number
		// together.
		String want = "\"userid\": \"" + user + "\", \"to_telephone_number\": \"124\"";
		long end = System.currentTimeMillis() + 5000;
		// Polls every 100 ms, idling the looper each round, until the log exists and holds the
		// report, or fails after 5 s.
		while (!(log.exists() && new String(Files.readAllBytes(log.toPath()), "UTF-8").contains(want))) {
			assertTrue("no report in " + log.getAbsolutePath(), System.currentTimeMillis() < end);
			idle();
			Thread.sleep(100);
		}
	}

	// Counts the live threads of the service's nested MyThread class by the end of their class
	// name.
	static int pollingThreads() {
		int n = 0;
		for (Thread t : Thread.getAllStackTraces().keySet()) {
			if (t.isAlive() && t.getClass().getName().endsWith("ServiceAndNotifications$MyThread")) {
				n++;
			}
		}
		return n;
	}

	// Returns the first posted notification, or null if none appears within ms. The looper is
	// idled each round so posted work runs.
	static Notification waitForNotification(NotificationManager nm, long ms) throws Exception {
		long end = System.currentTimeMillis() + ms;
		while (System.currentTimeMillis() < end) {
			idle();
			if (!shadowOf(nm).getAllNotifications().isEmpty()) {
				return shadowOf(nm).getAllNotifications().get(0);
			}
			Thread.sleep(100);
		}
		return null;
	}

	/*
	 * J33: the home starts the reminder service, which polls the web backend: no reminder
	 * ("false") gives no notification; today's reminder is notified with its own text (not the
	 * previous one) and opens its page. Starting it again adds no polling thread; it ends with the
	 * service.
	 */
	@Test
	public void reminderOfTodayIsNotifiedWithItsTextAndOpensItsPage() throws Exception {
		// A new user per run, so the server holds no reminder for this user until the test posts
		// one.
		String user = "elder" + System.nanoTime();
		String text = "08:00 降压药一片 " + user;
		NestFragmentTest a = home(user, "x");
		// The home starts the reminder service. Its Intent is taken from the shadow and resolved
		// to check which class it targets.
		Intent start = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		assertEquals(ServiceAndNotifications.class.getName(),
				a.getPackageManager().resolveService(start, 0).serviceInfo.name);
		ServiceController<ServiceAndNotifications> service = Robolectric
				.buildService(ServiceAndNotifications.class, start).create().startCommand(0, 1);
		// A second start command on the same service must not add a second polling thread.
		service.startCommand(0, 2);
		assertEquals(1, pollingThreads());

		NotificationManager nm = (NotificationManager) a.getSystemService(Context.NOTIFICATION_SERVICE);
		// No notification may appear for 2600 ms while the server holds no reminder for this user.
		assertNull(waitForNotification(nm, 2600));
		String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date()); // as the service asks
		try {
			// The server's /stub/reminder form sets today's reminder text for this user.
			post("/stub/reminder", "user=" + user + "&day=" + today + "&text=" + URLEncoder.encode(text, "UTF-8"));
			Notification n = waitForNotification(nm, 5000);
			assertNotNull(n);
			// The notification shows the posted reminder's own text.
			assertEquals(text, n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());

			// The content Intent must open NotificationsForOldPeople, which loads the medication
			// reminder column for the same user.
			Intent open = shadowOf(n.contentIntent).getSavedIntent();
			assertEquals(NotificationsForOldPeople.class.getName(), open.getComponent().getClassName());
			NotificationsForOldPeople page = Robolectric.buildActivity(NotificationsForOldPeople.class, open)
					.setup().get();
			WebView web = (WebView) page.findViewById(R.id.web);
			assertTrue(((RecordingWebView) Shadow.extract(web)).loaded.contains(PC + "用药提醒&userid=" + user));
			assertEquals("javascript:invokedByJava('用药提醒')", shadowOf(web).getLastLoadedUrl());
		} finally {
			// Clears the reminder with an empty text and destroys the service, even when a check
			// failed.
			post("/stub/reminder", "user=" + user + "&day=" + today + "&text=");
			service.destroy();
		}
		// Gives the polling thread up to 3 s to end after destroy.
		long end = System.currentTimeMillis() + 3000;
		while (pollingThreads() > 0 && System.currentTimeMillis() < end) {
			Thread.sleep(50);
		}
		assertEquals(0, pollingThreads());
	}

	/*
	 * The web backend base is the setting html5url, a trailing "/" dropped; without it, the
	 * default built from IdmsApp.HTML5_DEMO_TEST_ADDRESS (not loaded: WebViews do not run here).
	 */
	@Test
	public void pageUrlsAreBuiltOnTheWebBackendSetting() throws Exception {
		// The trailing slash is deliberate: the URL built below still has a single slash between
		// the host and the path.
		IdmsApp.getInstance().getPrefs().edit().putString("html5url", BASE + "/").commit();
		NestFragmentTest a = home("alice", "alice123");
		a.findViewById(R.id.btnCulturalRecreation).performClick();
		String path = "/oldlive/test/evergreen/cultural_recreation/cultural.html?column=文化活动&userid=alice";
		assertPage(shown(a), BASE + path, "文化活动", "alice");

		// Once the setting is removed the default address is used, and assertPage does not fetch
		// it because it does not start with BASE.
		IdmsApp.getInstance().getPrefs().edit().remove("html5url").commit();
		a = home("alice", "alice123");
		a.findViewById(R.id.btnCulturalRecreation).performClick();
		assertPage(shown(a), "http://" + IdmsApp.HTML5_DEMO_TEST_ADDRESS + path, "文化活动", "alice");
	}

	/* J27: life care -> a service page; family nanny signs in to the chat (not with no password). */
	@Test
	public void lifeCareServicesOpenTheirPagesAndFamilyNannySignsIn() throws Exception {
		// The stored password is empty: service pages still open, but signing in to the chat is
		// refused.
		NestFragmentTest a = home("alice", "");
		a.findViewById(R.id.btnRestoreFact).performClick();
		Intent i = shadowOf(a).getNextStartedActivity();
		assertEquals(UserChooseActivity.class.getName(), i.getComponent().getClassName());
		UserChooseActivity u = Robolectric.buildActivity(UserChooseActivity.class, i).setup().get();
		idle();
		// UserChooseActivity hosts its page fragment in fragment_container.
		Fragment f = u.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
		assertTrue(f instanceof CulturebackFragment);
		assertPage(f, BASE + "/oldlive/test/evergreen/life_care/life.php?column=保洁服务&userid=alice",
				"保洁服务", "alice");

		a.findViewById(R.id.btnViewMenu).performClick();
		// Without a password no activity starts; instead a toast appears that begins with the
		// login-failure text.
		assertNull(shadowOf(a).getNextStartedActivity());
		assertTrue(String.valueOf(ShadowToast.getTextOfLatestToast()),
				String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith(a.getString(R.string.loginfail)));

		IdmsApp.getInstance().getPrefs().edit().putString("password", "alice123").commit();
		a.findViewById(R.id.btnViewMenu).performClick();
		Intent chat = shadowOf(a).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), chat.getComponent().getClassName());
		// Signing in starts the chat and finishes the home.
		assertTrue(a.isFinishing());
		MainActivity m = Robolectric.buildActivity(MainActivity.class, chat).setup().get();
		// The first child of the chat screen's content view shows who signed in.
		TextView who = (TextView) ((ViewGroup) m.findViewById(android.R.id.content)).getChildAt(0);
		assertTrue(who.getText().toString(), who.getText().toString().startsWith("Signed in as alice"));
	}
}

/*
 * Starts controller scripts as child processes, counts the reads they answer from their output,
 * and brings the app into the debugger with a live link. The timing helpers pair real sleeps with
 * Robolectric's main looper. waitFor moves the looper clock so that the screens' delayed polls
 * fire. settle waits without moving the clock until the read count stops changing. readsIn
 * combines the two to count the reads of one polling window. The tab helpers find tabs by their
 * label text and return the fragment each tab shows.
 */
package com.belrivio.live;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.TabHost;
import android.widget.TabWidget;
import android.widget.TextView;

import com.selvatia.idmstoolkit.R;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.time.Duration;
import java.util.concurrent.atomic.AtomicInteger;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/*
 * What the debugger tests share: an own lift controller stand-in (stubs/lift_controller.py) on a
 * port of the test class, the app's link to it, and the way a user reaches the debugger's tabs
 * (NestFragmentTest -> btnHealthControl -> HealthControlFragment, device type 1, debugger mode).
 * Tests that use the tabs run with @Config(shadows = { RealTabHost.class, RealTabSpec.class }).
 */
final class DebuggerRig {
	private DebuggerRig() {
	}

	/* The reads (command 4) that the stand-ins started here have answered, from their log. */
	static final AtomicInteger reads = new AtomicInteger();

	/* Starts an elevator stand-in on port; its standard input takes "fault", "set" and "clear". */
	static Process controller(int port) throws IOException {
		return controller(port, "elevator");
	}

	static Process controller(int port, String mode) throws IOException {
		// -u keeps the script's output unbuffered, so its lines arrive as they are printed.
		String[] cmd = { "python3", "-u", new File("stubs/lift_controller.py").getAbsolutePath(), "--port",
				String.valueOf(port), "--mode", mode };
		Process p = new ProcessBuilder(cmd).redirectErrorStream(true).start();
		final BufferedReader out = new BufferedReader(new InputStreamReader(p.getInputStream(), "UTF-8"));
		String line;
		// Blocks until a line containing "listening" arrives. If the output ends first, readLine
		// returns null and the start is reported as failed.
		while ((line = out.readLine()) != null && !line.contains("listening")) {
		}
		if (line == null) {
			throw new IOException("the controller stand-in did not start on port " + port);
		}
		// Keeps reading the merged output for as long as the process lives, counting each line
		// that contains " cmd 4 ". Without this reader the pipe could fill and block the script.
		Thread drain = new Thread() {
			public void run() {
				try {
					String l;
					while ((l = out.readLine()) != null) {
						if (l.contains(" cmd 4 ")) {
							reads.incrementAndGet();
						}
					}
				} catch (IOException e) {
				}
			}
		};
		// A daemon thread, so the reader never keeps the JVM running.
		drain.setDaemon(true);
		drain.start();
		return p;
	}

	/* One line on the stand-in's standard input, e.g. "set U.008 5" or "fault 30 2". */
	static void send(Process p, String line) throws IOException {
		OutputStream in = p.getOutputStream();
		// The newline ends the command, and flush sends it at once.
		in.write((line + "\n").getBytes("UTF-8"));
		in.flush();
	}

	/* The link to the stand-in on port, with the mode that entering the debugger sets. */
	static SwordDevice connect(int port) throws InterruptedException {
		// Opens a new connection screen with type 1 and waits until every definition has loaded;
		// only then is the debugger mode set.
		ControllerLinkTest.connect(1, port);
		IdmsApp.getInstance().setMode(IdmsConstants.IDMS_SMODE_DEBUGGER);
		return IdmsApp.getInstance().getSwordDevice();
	}

	/*
	 * Writes need a logged-in user: log in as alice through LoginActivity (J23). LoginActivity
	 * switches to the elder-care device type, so the debugger's type is connected again.
	 */
	static void loggedIn() throws Exception {
		SwordDevice dev = IdmsApp.getInstance().getSwordDevice();
		int type = dev.getDeviceType();
		// State 0 counts as not linked. Only a link that was up before the login is restored.
		boolean linked = dev.getState() != 0;
		XmppPeer.appLoginOk("alice", "alice123");
		// Reconnects only when the login changed the type while a link was up. The port comes from
		// the debugger.devport setting, and 18080 is used when it is unset.
		if (linked && dev.getDeviceType() != type) {
			final SwordDevice d = dev;
			// The old link is reset and state 0 is awaited before connecting again with the
			// earlier type.
			d.reset(null);
			ControllerLinkTest.waitFor("reset", 5000, new ControllerLinkTest.Cond() {
				public boolean ok() {
					return d.getState() == 0;
				}
			});
			ControllerLinkTest.connect(type, Integer.parseInt(IdmsApp.getInstance().getPrefs()
					.getString("debugger.devport", "18080")));
			IdmsApp.getInstance().setMode(IdmsConstants.IDMS_SMODE_DEBUGGER);
		}
	}

	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/* Polls cond for up to ms while the main looper's clock runs along, so that the screens'
	 * delayed polls run. */
	static void waitFor(String what, long ms, ControllerLinkTest.Cond cond) throws InterruptedException {
		long end = System.currentTimeMillis() + ms;
		while (!cond.ok()) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out waiting for " + what);
			}
			// Each round moves the looper clock on by 100 ms and runs what falls due, then sleeps
			// 50 ms of real time for the network threads.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			Thread.sleep(50);
		}
		idle();
	}

	/* Lets the controller answer every read sent, and the screens send the next, without moving
	 * the clock. */
	static void settle() throws InterruptedException {
		// Repeats half-second rounds until one passes with no new read answered. For example,
		// counts of 10, 12, 12 end the loop after the third round.
		int n;
		do {
			n = reads.get();
			Thread.sleep(500);
			idle();
		} while (reads.get() != n);
	}

	/* The reads a polling screen sends while the clock moves on by ms. */
	static int readsIn(long ms) throws InterruptedException {
		int n = reads.get();
		// Fires the polls that fall due within ms on the looper clock, then settles so their
		// replies, and any reads those replies trigger, are counted.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
		settle();
		return reads.get() - n;
	}

	/* The debugger home: NestFragmentTest with the health-control button tapped. */
	static NestFragmentTest openDebugger() {
		NestFragmentTest a = Robolectric.buildActivity(NestFragmentTest.class).setup().get();
		a.findViewById(R.id.btnHealthControl).performClick();
		idle();
		return a;
	}

	/*
	 * The tab labelled label polls in one chain after the user taps the history tab and back at
	 * once, while a read is in flight: the late reply to it starts no second chain beside the new
	 * one, so a pass sends as many reads as before.
	 */
	static void pollsInOneChainAfterAQuickTabSwitch(NestFragmentTest a, int label) throws Exception {
		showTab(a, label);
		// Two warm-up windows let the tab's polling reach a steady rate before the third window is
		// taken as the reference pass.
		readsIn(500);
		readsIn(500);
		int pass = readsIn(500);
		// The clock moves on without settling, so a read sent now is still unanswered when the
		// tabs are switched.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		tab(a, R.string.tbhistoryfault).performClick();
		tab(a, label).performClick();
		settle();
		// A second polling chain would show up as more reads in the same 500 ms than the reference
		// pass.
		org.junit.Assert.assertEquals(pass, readsIn(500));
	}

	static TabHost tabs(Activity a) {
		return (TabHost) a.findViewById(android.R.id.tabhost);
	}

	/* Taps the tab labelled label and returns the fragment it shows. */
	static Fragment showTab(NestFragmentTest a, int label) {
		tab(a, label).performClick();
		idle();
		// The debugger's host fragment sits in fragment_container, and its child fragment manager
		// holds the current tab in realtabcontent.
		Fragment host = a.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
		return host.getChildFragmentManager().findFragmentById(R.id.realtabcontent);
	}

	private static View tab(NestFragmentTest a, int label) {
		TabWidget tw = tabs(a).getTabWidget();
		String text = a.getString(label);
		View tab = null;
		// Compares each tab's title text with the label string. The last match wins, and null is
		// returned when no tab carries that label.
		for (int i = 0; i < tw.getTabCount(); i++) {
			TextView title = (TextView) tw.getChildTabViewAt(i).findViewById(android.R.id.title);
			if (text.equals(title.getText().toString())) {
				tab = tw.getChildTabViewAt(i);
			}
		}
		return tab;
	}

	/* The Activity the last tap started, created and resumed. */
	static <T extends Activity> T started(Activity from, Class<T> cls) {
		return startedController(from, cls).get();
	}

	@SuppressWarnings("unchecked")
	static <T extends Activity> ActivityController<T> startedController(Activity from, Class<T> cls) {
		// Takes the next Intent recorded by the shadow, so each call uses up one start.
		Intent i = shadowOf(from).getNextStartedActivity();
		Class<?> c = null;
		try {
			// A missing Intent and an unknown class both leave c null, which leads to the
			// AssertionError below.
			c = i == null ? null : Class.forName(i.getComponent().getClassName());
		} catch (ClassNotFoundException e) {
		}
		// A subclass of cls is accepted too, and this check is what makes the unchecked cast below
		// hold.
		if (c == null || !cls.isAssignableFrom(c)) {
			throw new AssertionError("expected " + cls.getSimpleName() + ", started " + i);
		}
		// Built with the started Intent so that its extras reach the new Activity. setup creates,
		// starts and resumes it.
		return Robolectric.buildActivity((Class<T>) c, i).setup();
	}
}

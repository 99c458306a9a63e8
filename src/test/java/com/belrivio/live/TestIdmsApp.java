/*
 * Writes the app's connection settings into the default preferences before the real onCreate runs,
 * so the app starts against local ports. exit records that the app quit. onTerminate ends the
 * controller link and the server link only when exit did not run, then waits for every thread
 * whose name matches a known prefix.
 */
package com.belrivio.live;

import android.preference.PreferenceManager;

/*
 * IdmsApp as tests and the README's start run it: its settings point at the stand-ins of
 * stubs/start.sh on this machine, and onTerminate (which Robolectric calls after each test and a
 * device never does) stops the app's threads instead of calling System.exit.
 */
public class TestIdmsApp extends IdmsApp {
	static final String HOST = "127.0.0.1";

	@Override
	public void onCreate() {
		// commit writes synchronously and returns only when done, so every value is in place
		// before super.onCreate below.
		PreferenceManager.getDefaultSharedPreferences(this).edit()
				.putString("connectionmode", "wifi")
				.putString("debugger.devhost", HOST)
				.putString("debugger.devport", "18080")
				.putString("xmpphost", HOST)
				.putString("xmppport", "15222")
				.putString("xmppdomain", "localhost")
				.putString("httphost", HOST)
				.putString("locker.devaddr", HOST)
				.putString("locker.devport", "18081")
				.putString("html5url", "http://" + HOST + ":18082")
				.putString("clinicurl", "http://" + HOST + ":18082")
				.putString("doctorserviceurl", "http://" + HOST + ":18082")
				.putString("careurl", "http://" + HOST + ":18082")
				.putString("menuhosturl", "http://" + HOST + ":18082")
				.putString("updateurl", "http://" + HOST + ":18082/update/")
				.commit();
		// Must come after the commit, or start-up would read the old or default settings.
		super.onCreate();
	}

	/* Set when the app quits (exit, whose System.exit a test traps): its threads are stopped then. */
	boolean exited;

	@Override
	public void exit() {
		exited = true;
		super.exit();
	}

	/*
	 * The app's threads and the listener threads of its links: terminate (or exit) only queues
	 * their end. They must be over before the next test, or a late login answer, a closed
	 * connection's broadcast or a held XMPP session of this app reaches that test.
	 */
	private static final String[] APP_THREADS = { "SwordServerHandler", "SwordDeviceRequestHandler",
			"IdmsServer Reconnection Manager", "Smack Listener Processor", "Frame Receiver Processor" };

	@Override
	public void onTerminate() {
		// When exit ran, the app's own shutdown has already queued the threads' end, so terminate
		// is not called a second time.
		if (!exited) {
			getSwordDevice().terminate();
			getServer().terminate();
		}
		// Each live thread whose name starts with one of the prefixes is joined for at most 10 s;
		// a thread still running after that is left running and the loop moves on.
		for (Thread t : Thread.getAllStackTraces().keySet()) {
			for (String name : APP_THREADS) {
				if (t.getName().startsWith(name)) {
					try {
						t.join(10000);
					} catch (InterruptedException e) {
						// Restores the interrupt flag instead of swallowing it.
						Thread.currentThread().interrupt();
					}
				}
			}
		}
	}
}

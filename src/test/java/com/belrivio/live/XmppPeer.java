/*
 * Drives a second chat client against the local XMPP server and the app under Robolectric. The
 * constructor connects and logs in with a collector of chat messages already attached. send and
 * sendRaw push messages to the app, and next drains that collector until a given msgtype arrives.
 * The static helpers log the app in through its UI and open the elevator controller link. waitFor
 * keeps the main looper running while a condition is polled for up to fifteen seconds.
 */
package com.belrivio.live;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.util.concurrent.Callable;

import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.PacketCollector;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.filter.PacketTypeFilter;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Packet;
import org.jivesoftware.smack.packet.Presence;
import org.json.JSONObject;

/*
 * The other side of a chat in tests: a second XMPP client (Smack 3.2.1, configured as IdmsServer
 * configures its connection) logged in to the prosody stand-in, plus a bounded wait that runs the
 * app's main looper while it polls.
 */
class XmppPeer {
	static final String ALICE = "alice@localhost";
	static final String BOB = "bob@localhost";

	final XMPPConnection con;
	/**
	 * Queues every Message packet from connect on; next consumes them in arrival order, so any
	 * message it skips is gone for later calls.
	 */
	private final PacketCollector messages;

	XmppPeer(String user, String password) throws Exception {
		ConnectionConfiguration config = new ConnectionConfiguration(TestIdmsApp.HOST,
				Integer.parseInt(IdmsApp.getInstance().getPrefs().getString("xmppport", "")), "localhost");
		// Plain login without SASL, TLS used when the server offers it, and no automatic
		// reconnect, so a dropped connection fails the test instead of being retried.
		config.setSASLAuthenticationEnabled(false);
		config.setSecurityMode(ConnectionConfiguration.SecurityMode.enabled);
		config.setReconnectionAllowed(false);
		con = new XMPPConnection(config);
		con.connect();
		// Created before login, so messages sent as soon as this peer is online are not missed.
		messages = con.createPacketCollector(new PacketTypeFilter(Message.class));
		con.login(user, password, "peer");
	}

	void setStatus(String status) {
		Presence p = new Presence(Presence.Type.available);
		p.setStatus(status);
		con.sendPacket(p);
	}

	/* A message in the app's JSON body. */
	void send(String to, int type, String content, String filename) throws Exception {
		JSONObject body = new JSONObject();
		body.put("msgtype", type);
		body.put("msgcontent", content);
		body.put("filename", filename);
		// Seconds since the epoch, not milliseconds.
		body.put("time", System.currentTimeMillis() / 1000);
		body.put("length", 0);
		sendRaw(to, body.toString());
	}

	void sendRaw(String to, String body) {
		Message m = new Message(to, Message.Type.chat);
		m.setBody(body);
		con.sendPacket(m);
	}

	/* The next message of this msgtype from the app (others are skipped), running the app meanwhile. */
	JSONObject next(int type) throws Exception {
		// Each round idles the main looper so the app's queued work runs and can send, then polls
		// once. An empty poll sleeps 50 ms, which gives about 300 rounds in the 15 s limit.
		long end = System.currentTimeMillis() + 15000;
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			Packet p = messages.pollResult();
			if (p == null) {
				Thread.sleep(50);
				continue;
			}
			// The cast holds because the collector's filter admits only Message packets.
			String body = ((Message) p).getBody();
			// A message without a body is dropped. A body that is not JSON makes the JSONObject
			// constructor throw, which ends the wait.
			if (body == null) continue;
			JSONObject json = new JSONObject(body);
			if (json.getInt("msgtype") == type) return json;
		}
		// fail throws AssertionError, so the return below is never reached.
		fail("no message of type " + type);
		return null;
	}

	void close() {
		// Removes the collector from the connection, then closes the connection.
		messages.cancel();
		con.disconnect();
	}

	/* Logs the app in as a user does: LoginActivity, name and password, the login button. */
	static LoginActivity appLogin(String user, String password) throws Exception {
		// the update check (J6) is not part of these tests
		IdmsApp.getInstance().setCheckNewVersion(false);
		// setup takes the activity through create, start and resume, so its views exist for
		// findViewById.
		final LoginActivity a = org.robolectric.Robolectric.buildActivity(LoginActivity.class).setup().get();
		((android.widget.EditText) a.findViewById(com.selvatia.idmstoolkit.R.id.editLoginName)).setText(user);
		((android.widget.EditText) a.findViewById(com.selvatia.idmstoolkit.R.id.editLoginPwd)).setText(password);
		// The click only starts the login; the answer arrives later and is handled on the main
		// looper that waitFor keeps running.
		a.findViewById(com.selvatia.idmstoolkit.R.id.btnLogin).performClick();
		// the progress dialog closes when the server's answer has been handled
		waitFor("login answer", () -> !org.robolectric.shadows.ShadowDialog.getLatestDialog().isShowing());
		return a;
	}

	/* A login that must succeed. */
	static LoginActivity appLoginOk(String user, String password) throws Exception {
		LoginActivity a = appLogin(user, password);
		// A closed dialog only means some answer was handled, so success is read from the server
		// link itself.
		if (!IdmsApp.getInstance().getServer().isUserValid()) fail("login as " + user + " failed");
		return a;
	}

	/* The controller link as the debugger joins it, parameters loaded from the lift stand-in. */
	static SwordDevice connectElevator() throws Exception {
		// 18080 is the debugger.devport value that TestIdmsApp writes.
		ControllerLinkTest.connect(SwordDevice.DT_ELEVATOR, 18080);
		return IdmsApp.getInstance().getSwordDevice();
	}

	/**
	 * The condition is checked after each idle and before the deadline test, so a condition that
	 * is already true returns even past the deadline. Otherwise fail throws after about 15 s.
	 */
	static void waitFor(String what, Callable<Boolean> cond) throws Exception {
		long end = System.currentTimeMillis() + 15000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (cond.call()) return;
			if (System.currentTimeMillis() > end) fail("timed out waiting for " + what);
			Thread.sleep(50);
		}
	}
}

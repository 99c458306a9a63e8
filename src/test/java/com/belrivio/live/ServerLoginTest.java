/*
 * Logs in and out through LoginActivity, which needs both the XMPP server and the web backend to
 * agree. The outcome is watched from outside: bob's roster shows alice's status and presence, and
 * the launcher's tiles switch between helper and login. appLogin only starts a login, so each
 * check polls with XmppPeer.waitFor.
 */
package com.belrivio.live;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.GridView;

import com.selvatia.idmstoolkit.R;

import java.util.List;

import org.jivesoftware.smack.packet.Presence;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/* J23: log in and out through LoginActivity against prosody and the web backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class ServerLoginTest {
	@Test
	public void wrongPasswordIsRefusedByBothServers() throws Exception {
		final LoginActivity a = XmppPeer.appLogin("alice", "wrong");
		// The activity's title changes to loginfail when the login is refused.
		XmppPeer.waitFor("login refused", () -> a.getString(R.string.loginfail).equals(a.getTitle()));
		assertFalse(IdmsApp.getInstance().getServer().isUserValid());
		// the web backend's "false" answer
		assertEquals("用户名或密码出错！！", ShadowToast.getTextOfLatestToast());
		// No activity is started after a refused login.
		assertEquals(null, shadowOf(a).getNextStartedActivity());
	}

	@Test
	public void loginShowsLoggedInTilesAndStatusThenLogout() throws Exception {
		final IdmsServer server = IdmsApp.getInstance().getServer();
		XmppPeer bob = new XmppPeer("bob", "bob123");
		try {
			final LoginActivity a = XmppPeer.appLogin("alice", "alice123");
			XmppPeer.waitFor("login", () -> server.isUserValid());
			Intent next = shadowOf(a).getNextStartedActivity();
			assertEquals(NestFragmentTest.class.getName(), next.getComponent().getClassName());
			assertEquals(null, shadowOf(a).getNextStartedActivity()); // both servers said yes: opened once
			// jump_main tells the server the user is debugging: bob sees the status
			XmppPeer.waitFor("status doDebugger", () -> "doDebugger".equals(bob.con.getRoster().getPresence(XmppPeer.ALICE).getStatus()));

			// Opening the launcher shows the helper tile instead of the login tile and sets
			// alice's status to Idle.
			ActivityController<IdmsMainActivity> main = Robolectric.buildActivity(IdmsMainActivity.class).setup();
			List<String> tiles = LauncherScreen.tileNames((GridView) main.get().findViewById(R.id.gridview));
			assertTrue(tiles.contains(a.getString(R.string.title_helper)));
			assertFalse(tiles.contains(a.getString(R.string.title_login)));
			XmppPeer.waitFor("status Idle", () -> "Idle".equals(bob.con.getRoster().getPresence(XmppPeer.ALICE).getStatus()));
			main.pause();

			// Logging out from a new LoginActivity clears isUserValid and takes alice offline in
			// bob's roster.
			Robolectric.buildActivity(LoginActivity.class).setup().get().findViewById(R.id.btnLogout).performClick();
			XmppPeer.waitFor("logout", () -> !server.isUserValid());
			XmppPeer.waitFor("alice offline", () -> bob.con.getRoster().getPresence(XmppPeer.ALICE).getType() == Presence.Type.unavailable);
			// Resuming the paused launcher rebuilds its tiles, and the login tile is back.
			main.resume();
			tiles = LauncherScreen.tileNames((GridView) main.get().findViewById(R.id.gridview));
			assertTrue(tiles.contains(a.getString(R.string.title_login)));
		} finally {
			bob.close();
		}
	}
}

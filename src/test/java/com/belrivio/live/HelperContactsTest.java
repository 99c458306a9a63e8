/*
 * Checks the helper's contact list that UserChooseActivity shows through ContactFragment. With no
 * login the list is empty. Once the app logs in and a peer has set a presence status, that peer
 * shows up with the matching presence text, and tapping its row starts ChatActivity with the peer
 * stored as the chat partner. The peer connection is closed in finally, so a failed assertion does
 * not leave it open for later tests.
 */
package com.belrivio.live;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.selvatia.idmstoolkit.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/* J25: the helper's contacts (menu id 2 -> UserChooseActivity without fragment_title -> ContactFragment). */
@RunWith(RobolectricTestRunner.class)
public class HelperContactsTest {
	/**
	 * Takes the contact ListView from whatever fragment sits in fragment_container. The activity
	 * must already be set up and its fragment must have a view.
	 */
	private static ListView contacts(UserChooseActivity a) {
		return (ListView) a.getSupportFragmentManager().findFragmentById(R.id.fragment_container).getView().findViewById(R.id.listContact);
	}

	@Test
	public void noFriendsBeforeLoginShowsAnEmptyList() {
		UserChooseActivity a = Robolectric.buildActivity(UserChooseActivity.class).setup().get();
		assertEquals(ContactFragment.class, a.getSupportFragmentManager().findFragmentById(R.id.fragment_container).getClass());
		// No login has happened in this test, so no friends are loaded and the adapter has no
		// rows.
		assertEquals(0, contacts(a).getAdapter().getCount());
	}

	@Test
	public void friendIsListedWithPresenceAndOpensTheChat() throws Exception {
		XmppPeer bob = new XmppPeer("bob", "bob123");
		try {
			// The status is set before the app logs in, so the app can receive the peer's presence
			// once its own login completes.
			bob.setStatus("doDebugger");
			XmppPeer.appLoginOk("alice", "alice123");
			// Login finishes asynchronously, so the test polls until the server object reports a
			// valid user before it builds the screen.
			XmppPeer.waitFor("login", () -> IdmsApp.getInstance().getServer().isUserValid());

			UserChooseActivity a = Robolectric.buildActivity(UserChooseActivity.class).setup().get();
			final ListView list = contacts(a);
			assertEquals(1, list.getAdapter().getCount());
			final String debugging = a.getString(R.string.presenceDebugger);
			// Presence can arrive after the row was first built, so the row view is rebuilt on
			// every poll until its status text equals the presenceDebugger string.
			XmppPeer.waitFor("bob debugging", () -> debugging.equals(
					((TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.tvcontactstatus)).getText().toString()));
			View row = list.getAdapter().getView(0, null, list);
			assertEquals("bob", ((TextView) row.findViewById(R.id.tvcontactusername)).getText().toString());

			list.performItemClick(row, 0, 0);
			Intent chat = shadowOf(a).getNextStartedActivity();
			assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
			// The click stores the chosen peer on the server object as well as starting the chat,
			// and XmppPeer.BOB is the value expected there.
			assertEquals(XmppPeer.BOB, IdmsApp.getInstance().getServer().getChatWith());
		} finally {
			bob.close();
		}
	}
}

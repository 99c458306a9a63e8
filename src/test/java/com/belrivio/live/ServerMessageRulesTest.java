/*
 * Checks IdmsServer's message rules through the message content provider that stores every chat
 * message. received() reads the incoming rows ordered by ID, so the order in which messages
 * arrived can be asserted as one string. The tests cover the store's sort and single-row update,
 * messages that are dropped (senders not on the roster and bodies that are not JSON), and the
 * file-carrying types, each written to its own folder. The outgoing JSON body is checked from
 * bob's side.
 */
package com.belrivio.live;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.widget.EditText;

import com.selvatia.idmstoolkit.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.jivesoftware.smack.util.Base64;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/* The rules of IdmsServer's messages: roster filter, JSON body, the file-carrying types. */
@RunWith(RobolectricTestRunner.class)
public class ServerMessageRulesTest {
	/* The incoming rows of the message store, as "from|type|content". */
	private static List<String> received() {
		List<String> rows = new ArrayList<String>();
		// Only rows with INCOME=1 are read, so the app's own sent messages never appear here.
		Cursor c = IdmsApp.getInstance().getContentResolver().query(IdmsMessage.CONTENT_URI, null,
				IdmsMessage.INCOME + "=1", null, IdmsMessage.ID);
		while (c.moveToNext()) {
			rows.add(c.getString(c.getColumnIndex(IdmsMessage.FROM)) + "|" + c.getInt(c.getColumnIndex(IdmsMessage.TYPE))
					+ "|" + c.getString(c.getColumnIndex(IdmsMessage.CONTENT)));
		}
		// The cursor is closed before returning, since this runs on every poll of a wait.
		c.close();
		return rows;
	}

	/* The message store: rows come in the order asked for; an update of one row changes that row only. */
	@Test
	public void storeSortsAsAskedAndUpdatesOneRow() {
		ContentResolver r = IdmsApp.getInstance().getContentResolver();
		Uri[] rows = new Uri[3];
		// Three rows are inserted with types 0 to 2, contents m0 to m2, and dates 1000 to 1002.
		for (int i = 0; i < 3; i++) {
			ContentValues v = new ContentValues();
			v.put(IdmsMessage.FROM, "bob@localhost");
			v.put(IdmsMessage.TO, "alice@localhost");
			v.put(IdmsMessage.DATE, 1000 + i);
			v.put(IdmsMessage.DEVID, 7);
			v.put(IdmsMessage.TYPE, i);
			v.put(IdmsMessage.INCOME, 1);
			v.put(IdmsMessage.LENGTH, 0);
			v.put(IdmsMessage.CONTENT, "m" + i);
			rows[i] = r.insert(IdmsMessage.CONTENT_URI, v);
		}
		// Sorting by ID DESC puts the last insert, m2, first.
		Cursor c = r.query(IdmsMessage.CONTENT_URI, null, null, null, IdmsMessage.ID + " DESC");
		c.moveToFirst();
		assertEquals("m2", c.getString(c.getColumnIndex(IdmsMessage.CONTENT)));
		c.close();

		ContentValues read = new ContentValues();
		read.put(IdmsMessage.CONTENT, "read");
		// Row 0 also matches the type filter, yet the count is 1, so the row's Uri limits the
		// update to that row.
		assertEquals(1, r.update(rows[1], read, IdmsMessage.TYPE + "=? OR " + IdmsMessage.TYPE + "=?", new String[] {"0", "1"}));
	}

	@Test
	public void strangersAndBodiesThatAreNotJsonAreDropped() throws Exception {
		XmppPeer bob = new XmppPeer("bob", "bob123");
		// carol is not on alice's roster, so her message must be dropped.
		XmppPeer carol = new XmppPeer("carol", "carol123");
		try {
			XmppPeer.appLoginOk("alice", "alice123");
			carol.send(XmppPeer.ALICE, 0, "from a stranger", "");
			// once bob has carol's next message, the one to alice is on its way before bob's below
			carol.send(XmppPeer.BOB, 0, "", "");
			bob.next(0);
			// The raw body is not JSON and must be dropped even though bob is a friend.
			bob.sendRaw(XmppPeer.ALICE, "not json");
			bob.send(XmppPeer.ALICE, 0, "from a friend", "");
			XmppPeer.waitFor("friend's message", () -> !received().isEmpty());
			assertEquals("[bob@localhost|0|from a friend]", received().toString());
		} finally {
			carol.close();
			bob.close();
		}
	}

	@Test
	public void jsonBodyAndFileTypes() throws Exception {
		XmppPeer bob = new XmppPeer("bob", "bob123");
		try {
			XmppPeer.appLoginOk("alice", "alice123");
			Context ctx = IdmsApp.getInstance();
			int devType = IdmsApp.getInstance().getSwordDevice().getDeviceType();
			// The same Base64 payload, "1,2\n", is sent under each file-carrying type.
			String data = Base64.encodeBytes("1,2\n".getBytes("utf-8"));
			bob.send(XmppPeer.ALICE, 5, data, "7.txt");
			bob.send(XmppPeer.ALICE, 7, data, "runrec_1.txt");
			bob.send(XmppPeer.ALICE, 1, data, "v.amr");
			// A name that climbs out of the folder is still stored as a row, but no file may be
			// written outside the run record folder.
			bob.send(XmppPeer.ALICE, 7, data, "../outside.txt");
			bob.send(XmppPeer.ALICE, 0, "hello", "");
			XmppPeer.waitFor("five messages", () -> received().size() == 5);
			// file types keep the file name, the file lands in its folder, and never outside it
			assertEquals("[bob@localhost|5|7.txt, bob@localhost|7|runrec_1.txt, bob@localhost|1|v.amr, "
					+ "bob@localhost|7|../outside.txt, bob@localhost|0|hello]", received().toString());
			// Each type has its own folder: 5 goes to the sync download dir, 7 to the device
			// type's run record dir, and 1 to the voice dir.
			assertTrue(new File(IdmsUtils.getSyncDlParamDir(ctx), "7.txt").exists());
			assertTrue(new File(IdmsUtils.getRunrecDir(ctx, devType), "runrec_1.txt").exists());
			assertTrue(new File(IdmsUtils.getVoiceDir(ctx), "v.amr").exists());
			assertFalse(new File(IdmsUtils.getRunrecDir(ctx, devType).getParentFile(), "outside.txt").exists());

			// what the app sends: the JSON body with its five fields
			IdmsApp.getInstance().getServer().setChatWith(XmppPeer.BOB);
			ChatActivity chat = Robolectric.buildActivity(ChatActivity.class).setup().get();
			((EditText) chat.findViewById(R.id.et_sendmessage)).setText("hi bob");
			chat.findViewById(R.id.btn_send).performClick();
			JSONObject body = bob.next(0);
			assertEquals("hi bob", body.getString("msgcontent"));
			// A plain text message has an empty filename and a length of 0.
			assertEquals("", body.getString("filename"));
			assertEquals(0, body.getInt("length"));
			// time is in seconds and must be within a minute of the current time.
			assertTrue(Math.abs(body.getLong("time") - System.currentTimeMillis() / 1000) < 60);
		} finally {
			bob.close();
		}
	}
}

/*
 * Drives ChatActivity end to end against a second live XMPP client, bob, and covers both sides of
 * remote assist. On the controller side, the app is logged in as alice with an elevator connected,
 * and it answers bob's requests for device information, parameter sync and remote writes; each
 * write is confirmed through an AlertDialog. On the helper side, helpNotification and helperChat
 * bring the app in through the help notification, and RunRecordTest reuses them along with
 * messages(). Bob's view of the traffic is read back with bob.next and the expected message type.
 * Every test closes the peers it made in finally, even when an assertion fails.
 */
package com.belrivio.live;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.selvatia.idmstoolkit.R;

import java.io.File;
import java.io.FileOutputStream;

import org.jivesoftware.smack.util.Base64;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/* J24: remote assist in ChatActivity between the app and bob (a second XMPP client). */
@RunWith(RobolectricTestRunner.class)
public class RemoteAssistTest {
	@Test
	public void controllerSideAnswersDeviceInfoSyncAndRemoteWrites() throws Exception {
		// The peer is created before the try so that finally can always close it.
		XmppPeer bob = new XmppPeer("bob", "bob123");
		try {
			XmppPeer.appLoginOk("alice", "alice123");
			final SwordDevice d = XmppPeer.connectElevator();
			// Connecting an elevator puts the app in IDMS_SMODE_DEBUGGER, the controller role that
			// the rest of this test relies on.
			assertEquals(IdmsConstants.IDMS_SMODE_DEBUGGER, IdmsApp.getInstance().getMode());
			// The chat partner is set before ChatActivity is built, so the chat opens with bob.
			IdmsApp.getInstance().getServer().setChatWith(XmppPeer.BOB);
			Robolectric.buildActivity(ChatActivity.class).setup();

			// device information (8 -> 9) and the run-record selection
			bob.send(XmppPeer.ALICE, 8, "request device information", "");
			// The type-9 reply carries the device's getDevInfo string unchanged, and a type-3 text
			// starting with initrunrec follows it.
			assertEquals(d.getDevInfo(), bob.next(9).getString("msgcontent"));
			assertTrue(bob.next(3).getString("msgcontent").startsWith("initrunrec"));

			// parameter sync (4 -> 5): one line per parameter, each one a parameter the app knows
			bob.send(XmppPeer.ALICE, 4, "", "");
			// The sync reply is type 5 and names its file after the device id, so device 7 sends
			// "7.txt".
			JSONObject sync = bob.next(5);
			assertEquals(d.getDevId() + ".txt", sync.getString("filename"));
			// msgcontent is Base64 of UTF-8 text, one comma-separated line per parameter. More
			// than 100 lines shows that the whole table is sent, not just a few rows.
			String[] lines = new String(Base64.decode(sync.getString("msgcontent")), "utf-8").split("\n");
			assertTrue(lines.length > 100);
			for (String line : lines) {
				// The first field of each line must be a parameter the device knows; the line
				// itself is the failure message.
				assertNotNull(line, d.findParam(line.split(",")[0]));
			}

			// a remote write the controller side accepts: the controller then holds the value
			final DeviceParam dp = d.findParam("b.003");
			// Remote writes raise a dialog asynchronously, so the latest dialog is remembered and
			// the wait looks for a different one.
			final AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
			bob.send(XmppPeer.ALICE, 3, "write,b.003,120", "");
			XmppPeer.waitFor("write dialog", () -> ShadowAlertDialog.getLatestAlertDialog() != before);
			// Accepting answers bob with "change,b.003,120,120".
			ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
			assertEquals("change,b.003,120,120", bob.next(3).getString("msgcontent"));
			// mValLoad is cleared first, so the 120 seen after the read-back can only have come
			// from the device.
			dp.mValLoad = 0;
			final boolean[] read = {false};
			// readParam reports through the Message it is given, whose obj is an IdmsResponse with
			// retVal 0 on success. read is a one-element array so the anonymous Handler can set it
			// and the lambda can poll it.
			d.readParam(dp.mGroup, dp.mIndex, new Handler(Looper.getMainLooper()) {
				@Override
				public void handleMessage(android.os.Message m) {
					read[0] = ((IdmsResponse) m.obj).retVal == 0;
				}
			}.obtainMessage());
			XmppPeer.waitFor("read back", () -> read[0]);
			assertEquals(120, dp.mValLoad);

			// one it refuses
			final AlertDialog first = ShadowAlertDialog.getLatestAlertDialog();
			bob.send(XmppPeer.ALICE, 3, "write,b.003,130", "");
			XmppPeer.waitFor("second write dialog", () -> ShadowAlertDialog.getLatestAlertDialog() != first);
			// Refusing answers "change refused", and the device keeps 120.
			ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
			assertEquals("change refused", bob.next(3).getString("msgcontent"));
			assertEquals(120, dp.mValLoad);

			// a second request while the first dialog is open: accepting the first writes the first
			final AlertDialog second = ShadowAlertDialog.getLatestAlertDialog();
			bob.send(XmppPeer.ALICE, 3, "write,b.003,140", "");
			// Two requests now stack two dialogs; third belongs to the 140 request and stays open
			// under the 150 one.
			XmppPeer.waitFor("third write dialog", () -> ShadowAlertDialog.getLatestAlertDialog() != second);
			final AlertDialog third = ShadowAlertDialog.getLatestAlertDialog();
			bob.send(XmppPeer.ALICE, 3, "write,b.003,150", "");
			XmppPeer.waitFor("fourth write dialog", () -> ShadowAlertDialog.getLatestAlertDialog() != third);
			// Accepting the lower dialog writes 140, not the newer 150, so each dialog keeps its
			// own request.
			third.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
			assertEquals("change,b.003,140,140", bob.next(3).getString("msgcontent"));
		} finally {
			bob.close();
		}
	}

	/* Back from the background or the picker, onStart runs again: still one message list. */
	@Test
	public void restartKeepsOneMessageList() {
		// setup runs through resume, and the controller then takes the activity through a full
		// stop and restart.
		ActivityController<ChatActivity> chat = Robolectric.buildActivity(ChatActivity.class).setup();
		chat.pause().stop().restart().start().resume();
		// A single fragment shows that the second onStart added no second message list.
		assertEquals(1, chat.get().getSupportFragmentManager().getFragments().size());
	}

	/**
	 * Bob sends this as the device information in helperChat, and the helper test expects the
	 * device to store it verbatim.
	 */
	static final String DEV_INFO = "type=elevator,id=7,verMain=3.07,verDsp=1.00,custCode=2,verBoxBoard=1.00,verInstrBoard=1.00";

	/*
	 * The helper's way in: logged in, back at the launcher, bob (debugging) asks for help; the
	 * notification opens the chat, which asks bob for the device information and gets it.
	 */
	static ChatActivity helperChat(XmppPeer bob) throws Exception {
		// Building ChatActivity with the notification's intent is what puts the app in
		// IDMS_SMODE_HELPER.
		Intent open = helpNotification(bob, "alice", "alice123");
		ChatActivity chat = Robolectric.buildActivity(ChatActivity.class, open).setup().get();
		assertEquals(IdmsConstants.IDMS_SMODE_HELPER, IdmsApp.getInstance().getMode());
		// btnParaSet stays disabled until the device information has arrived.
		assertFalse(chat.findViewById(R.id.btnParaSet).isEnabled());
		// The chat asks bob with a type-8 message, and he answers with type 9 carrying DEV_INFO.
		bob.next(8);
		bob.send(XmppPeer.ALICE, 9, DEV_INFO, "");
		final ChatActivity c = chat;
		XmppPeer.waitFor("device information", () -> c.findViewById(R.id.btnParaSet).isEnabled());
		return chat;
	}

	/* The app logged in as user, back at the launcher; peer (debugging) asks for help: what the notification opens. */
	static Intent helpNotification(XmppPeer peer, String user, String password) throws Exception {
		// The peer sets its status before the app logs in, so the launcher's friend list shows it
		// as debugging.
		peer.setStatus("doDebugger");
		XmppPeer.appLoginOk(user, password);
		Robolectric.buildActivity(IdmsMainActivity.class).setup();
		final IdmsServer server = IdmsApp.getInstance().getServer();
		// Only the first friend is checked, so the peer must be the app user's sole roster entry.
		XmppPeer.waitFor("peer debugging", () -> !server.getFriends().isEmpty()
				&& "doDebugger".equals(server.getFriends().get(0).getStatusMsg()));
		final NotificationManager nm = (NotificationManager) IdmsApp.getInstance().getSystemService(Context.NOTIFICATION_SERVICE);
		// The notification with id 4001 is remembered first, so a second call in the same test
		// still waits for a new one.
		final Notification before = shadowOf(nm).getNotification(4001);
		// A plain type-0 text to the user's jid is what raises the help notification.
		peer.send(user + "@localhost", 0, "help me", "");
		XmppPeer.waitFor("help notification", () -> shadowOf(nm).getNotification(4001) != before);
		// The Intent saved in the notification's PendingIntent is returned without starting
		// anything.
		return shadowOf(shadowOf(nm).getNotification(4001).contentIntent).getSavedIntent();
	}

	/* J24: a help notification opens the chat with the friend who asked, not with an earlier one. */
	@Test
	public void helpNotificationsFromTwoFriendsEachOpenTheirOwnChat() throws Exception {
		XmppPeer bob = new XmppPeer("bob", "bob123");
		// alice stays null until created, so finally closes only the peers that exist.
		XmppPeer alice = null;
		try {
			assertEquals(XmppPeer.BOB, helpNotification(bob, "alice", "alice123").getStringExtra("jid"));
			alice = new XmppPeer("alice", "alice123");
			// The app now logs in as bob and alice asks for help; the new notification must carry
			// ALICE, not the earlier BOB.
			assertEquals(XmppPeer.ALICE, helpNotification(alice, "bob", "bob123").getStringExtra("jid"));
		} finally {
			bob.close();
			if (alice != null) alice.close();
		}
	}

	/**
	 * The adapter is valid only while the message list fragment is in fragment_container;
	 * RunRecordTest presses back before calling this.
	 */
	static ListAdapter messages(ChatActivity chat) {
		return ((ListView) chat.getSupportFragmentManager().findFragmentById(R.id.fragment_container)
				.getView().findViewById(R.id.listview)).getAdapter();
	}

	@Test
	public void helpNotificationOpensTheChatTextBothWaysAndDeleteAll() throws Exception {
		XmppPeer bob = new XmppPeer("bob", "bob123");
		try {
			final ChatActivity chat = helperChat(bob);
			assertEquals(DEV_INFO, IdmsApp.getInstance().getSwordDevice().getDevInfo());
			// the list holds every message with bob: his text, the device information asked and given
			assertEquals("help me", ((IdmsMessage) messages(chat).getItem(0)).getContent());
			// The count is taken before sending, so the sent text is expected at index shown.
			final int shown = messages(chat).getCount();

			((EditText) chat.findViewById(R.id.et_sendmessage)).setText("on my way");
			chat.findViewById(R.id.btn_send).performClick();
			// Typed text goes to bob as a type-0 message.
			assertEquals("on my way", bob.next(0).getString("msgcontent"));
			XmppPeer.waitFor("sent text listed", () -> messages(chat).getCount() == shown + 1);
			IdmsMessage last = (IdmsMessage) messages(chat).getItem(shown);
			assertEquals("on my way", last.getContent());
			// isIncome false marks the row as sent by the app.
			assertFalse(last.isIncome());

			chat.findViewById(R.id.btnDelMsg).performClick();
			// Delete all asks for confirmation; the positive button empties the whole list.
			ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
			XmppPeer.waitFor("all deleted", () -> messages(chat).getCount() == 0);
		} finally {
			bob.close();
		}
	}

	/* The picker's answer: the _data column of the one row, a path or null. */
	public static class Pictures extends ContentProvider {
		/**
		 * The test sets this static before each pick; null models a picture that resolves to no
		 * file.
		 */
		static String path;

		@Override
		public Cursor query(Uri uri, String[] p, String s, String[] a, String o) {
			// A single row in a single _data column is what the app reads as the picked file's
			// path.
			MatrixCursor c = new MatrixCursor(new String[] {"_data"});
			c.addRow(new Object[] {path});
			return c;
		}

		@Override public boolean onCreate() { return true; }
		@Override public String getType(Uri uri) { return null; }
		@Override public Uri insert(Uri uri, ContentValues v) { return null; }
		@Override public int delete(Uri uri, String s, String[] a) { return 0; }
		@Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
	}

	@Test
	public void helperSyncsParametersAndSendsAPicture() throws Exception {
		XmppPeer bob = new XmppPeer("bob", "bob123");
		try {
			ChatActivity chat = helperChat(bob);
			final SwordDevice d = IdmsApp.getInstance().getSwordDevice();

			// The sync button sends bob a type-4 request.
			chat.findViewById(R.id.btnParaSync).performClick();
			bob.next(4);
			// Two lines come back: "b.003,115,115,loaded" sets mValLoad to 115, and
			// "b.005,3,4,modified" sets mValSet to 4.
			bob.send(XmppPeer.ALICE, 5, Base64.encodeBytes("b.003,115,115,loaded\nb.005,3,4,modified\n".getBytes("utf-8")), "7.txt");
			// The device's state is polled until it reaches the value the sync ends in.
			XmppPeer.waitFor("parameters synchronised", () -> d.getState() == 6);
			assertEquals(115, d.findParam("b.003").mValLoad);
			assertEquals(4, d.findParam("b.005").mValSet);
			assertEquals(chat.getString(R.string.syncdone), ShadowToast.getTextOfLatestToast());

			// The provider is registered under the authority used by the picked Uri below.
			Robolectric.setupContentProvider(Pictures.class, "test.pictures");
			// A 4-byte file in the cache dir is the picture the second pick resolves to.
			File pic = new File(chat.getCacheDir(), "lift.jpg");
			FileOutputStream out = new FileOutputStream(pic);
			out.write(new byte[] {1, 2, 3, 4});
			out.close();
			Intent picked = new Intent().setData(Uri.parse("content://test.pictures/1"));

			// With no path, the app shows the expected toast and sends nothing.
			Pictures.path = null;
			chat.findViewById(R.id.btnParaSet).performClick();
			// The intent the button started is answered as RESULT_OK with the content Uri, the
			// same as a picker returning.
			shadowOf(chat).receiveResult(shadowOf(chat).getNextStartedActivity(), Activity.RESULT_OK, picked);
			assertEquals("找不到您想要的图片", ShadowToast.getTextOfLatestToast());

			Pictures.path = pic.getAbsolutePath();
			chat.findViewById(R.id.btnParaSet).performClick();
			shadowOf(chat).receiveResult(shadowOf(chat).getNextStartedActivity(), Activity.RESULT_OK, picked);
			// The picture goes to bob as type 5, named by its last path segment and carrying all 4
			// bytes.
			JSONObject sent = bob.next(5);
			assertEquals("lift.jpg", sent.getString("filename"));
			assertEquals(4, Base64.decode(sent.getString("msgcontent")).length);

			// a picture from bob (type 10, named by its path on his side) is saved and listed
			bob.send(XmppPeer.ALICE, 10, Base64.encodeBytes(new byte[] {5, 6, 7}), "/sdcard/DCIM/door.jpg");
			final ChatActivity c = chat;
			XmppPeer.waitFor("picture listed", () -> "door.jpg".equals(
					((IdmsMessage) messages(c).getItem(messages(c).getCount() - 1)).getContent()));
			assertEquals(3, new File(IdmsUtils.getSyncDlParamDir(chat), "door.jpg").length());
		} finally {
			bob.close();
		}
	}
}

/*
 * Exercises run recording from the chat on both sides. On the controller side, the app is
 * connected to an elevator and chatting with bob; through RunrecFragment it picks a parameter,
 * records, saves, uploads, views and deletes a record. On the helper side, the app enters through
 * RemoteAssistTest.helperChat, picks a parameter in RunrecHelpFragment, and opens a record bob
 * sends in RunrecViewActivity. runFor advances the main looper's clock in steps, because recording
 * rounds are timed there. choose drives the fragment's context menu without a long press.
 */
package com.belrivio.live;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.ContextMenu;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ListView;

import com.selvatia.idmstoolkit.R;

import java.time.Duration;
import java.util.concurrent.Callable;

import org.jivesoftware.smack.util.Base64;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;

/* J18: run recording from the chat: RunrecFragment on the controller's side, RunrecHelpFragment and RunrecViewActivity on the helper's. */
@RunWith(RobolectricTestRunner.class)
public class RunRecordTest {
	/* Recording rounds are timed by the device's looper: let the clock run while waiting. */
	private static void runFor(String what, Callable<Boolean> cond) throws Exception {
		// There is a 15-second real-time deadline. Each round advances the looper 50 ms of virtual
		// time, then sleeps 20 ms of real time so work on other threads can proceed.
		long end = System.currentTimeMillis() + 15000;
		while (!cond.call()) {
			if (System.currentTimeMillis() > end) throw new AssertionError("timed out waiting for " + what);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			Thread.sleep(20);
		}
	}

	private static void choose(RunrecFragment f, int op, int position) {
		// The row position serves as both position and id, with no view. RoboMenuItem returns this
		// info, so onContextItemSelected sees the same as after a long press on that row.
		final ContextMenu.ContextMenuInfo info = new AdapterView.AdapterContextMenuInfo(null, position, position);
		f.onContextItemSelected(new RoboMenuItem(op) {
			@Override
			public ContextMenu.ContextMenuInfo getMenuInfo() {
				return info;
			}
		});
	}

	@Test
	public void controllerRecordsSavesSendsAndViews() throws Exception {
		XmppPeer bob = new XmppPeer("bob", "bob123");
		try {
			XmppPeer.appLoginOk("alice", "alice123");
			SwordDevice d = XmppPeer.connectElevator();
			IdmsApp.getInstance().getServer().setChatWith(XmppPeer.BOB);
			ActivityController<ChatActivity> ctl = Robolectric.buildActivity(ChatActivity.class).setup();
			ChatActivity chat = ctl.get();
			chat.findViewById(R.id.btnRunRec).performClick();
			// The button replaces the fragment through a transaction, which only runs once the
			// looper is idled; without this, findFragmentById would not return the RunrecFragment.
			shadowOf(Looper.getMainLooper()).idle();
			final RunrecFragment f = (RunrecFragment) chat.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
			View v = f.getView();

			// choose U.004: the helper is told
			ListView params = (ListView) v.findViewById(R.id.listChooseRecParam);
			// Row 0 is U.004, and choosing it sends bob "runrecord,U.004,on" as type 3.
			params.performItemClick(params.getAdapter().getView(0, null, params), 0, 0);
			assertEquals("runrecord,U.004,on", bob.next(3).getString("msgcontent"));

			final Button start = (Button) v.findViewById(R.id.btnStartRec);
			final Button cancel = (Button) v.findViewById(R.id.btnCancelRec);
			final ListView files = (ListView) v.findViewById(R.id.listRecFile);
			// leaving the screen while recording cancels it, and the buttons are reset
			start.performClick();
			// An enabled cancel button is the sign that recording has begun.
			runFor("recording", () -> cancel.isEnabled());
			// Pausing the activity cancels the recording, and cancel is disabled again once that
			// has happened.
			ctl.pause();
			runFor("cancelled", () -> !cancel.isEnabled());
			ctl.resume();
			assertEquals(chat.getString(R.string.lbstartrec), start.getText().toString());
			// No file may be saved by a cancelled recording.
			assertEquals(0, files.getAdapter().getCount());

			// record, stop: the record is saved and listed
			start.performClick();
			runFor("recording", () -> cancel.isEnabled());
			// At least three rows are waited for, so the saved record has content.
			runFor("some rows", () -> d.getRecTimes().size() >= 3);
			// A second click on the start button stops the recording and saves it.
			start.performClick();
			runFor("saved", () -> files.getAdapter().getCount() == 1);
			String name = (String) files.getAdapter().getItem(0);

			// sent to the helper as a type-7 message
			choose(f, RunrecFragment.RECUPLOAD_ID, 0);
			// Uploading sends the file as a type-7 message named after the listed file.
			JSONObject sent = bob.next(7);
			assertEquals(name, sent.getString("filename"));
			String record = new String(Base64.decode(sent.getString("msgcontent")), "utf-8");
			// The record's first line ends with the chosen parameter names; with only U.004
			// chosen, it ends ",U.004".
			assertTrue(record.split("\n")[0].endsWith(",U.004"));

			// viewed
			choose(f, RunrecFragment.RECVIEW_ID, 0);
			// Viewing starts RunrecViewActivity and loads the file's parameters, one here.
			assertEquals(RunrecViewActivity.class.getName(), shadowOf(chat).getNextStartedActivity().getComponent().getClassName());
			assertEquals(1, d.getParamsInRunrecFile().size());

			// deleted
			choose(f, RunrecFragment.RECDEL_ID, 0);
			assertEquals(0, files.getAdapter().getCount());
		} finally {
			bob.close();
		}
	}

	@Test
	public void helperChoosesParametersAndViewsAReceivedRecord() throws Exception {
		XmppPeer bob = new XmppPeer("bob", "bob123");
		try {
			ChatActivity chat = RemoteAssistTest.helperChat(bob);
			chat.findViewById(R.id.btnRunRec).performClick();
			shadowOf(Looper.getMainLooper()).idle();
			RunrecHelpFragment f = (RunrecHelpFragment) chat.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
			ListView params = (ListView) f.getView().findViewById(R.id.listChooseRecParam);
			params.performItemClick(params.getAdapter().getView(0, null, params), 0, 0);
			assertEquals("runrecord,U.004,on", bob.next(3).getString("msgcontent"));
			// Going back returns to the message list, which messages() needs.
			chat.onBackPressed();
			shadowOf(Looper.getMainLooper()).idle();

			// The header is the start time, 200, and the two parameters, followed by rows
			// "0,3,5400" and "100,4,5410".
			String record = "1700000000000,200,U.004,U.027\n0,3,5400\n100,4,5410\n";
			bob.send(XmppPeer.ALICE, 7, Base64.encodeBytes(record.getBytes("utf-8")), "runrec_20240101-101010.txt");
			final int[] row = {-1};
			// The list is scanned for the type-7 message and keeps the index of the last one
			// found.
			XmppPeer.waitFor("record listed", () -> {
				for (int i = 0; i < RemoteAssistTest.messages(chat).getCount(); i++) {
					if (((IdmsMessage) RemoteAssistTest.messages(chat).getItem(i)).getType() == 7) row[0] = i;
				}
				return row[0] >= 0;
			});
			ListView list = (ListView) chat.getSupportFragmentManager().findFragmentById(R.id.fragment_container).getView().findViewById(R.id.listview);
			// Clicking the record's content starts RunrecViewActivity, which is then built from
			// that started intent.
			list.getAdapter().getView(row[0], null, list).findViewById(R.id.tv_chatcontent).performClick();

			RunrecViewActivity view = Robolectric.buildActivity(RunrecViewActivity.class, shadowOf(chat).getNextStartedActivity()).setup().get();
			GridView grid = (GridView) view.findViewById(R.id.gvRunrecCurv);
			SwordDevice d = IdmsApp.getInstance().getSwordDevice();
			// The grid has three columns: a time column plus one per parameter, with a header row
			// and then the two data rows, giving 9 cells.
			assertEquals(3, grid.getNumColumns());
			assertEquals(9, grid.getAdapter().getCount());
			assertEquals("U.004 " + d.findParam("U.004").mName, grid.getAdapter().getItem(1));
			// Cell 6 starts the third row, "100,4,5410"; cell 8 shows 5410 through U.027's
			// getValString.
			assertEquals("100", grid.getAdapter().getItem(6));
			assertEquals(d.findParam("U.027").getValString(5410), grid.getAdapter().getItem(8));
		} finally {
			bob.close();
		}
	}
}

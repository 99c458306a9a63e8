package com.belrivio.live;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.selvatia.idmstoolkit.R;

import java.io.File;
import java.io.OutputStream;
import java.net.Socket;
import java.util.Calendar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/* J19 escalator screens, J20 channel selection, J21 custom parameter list: each screen started
 * directly (they have no host), against the escalator stand-in. */
@RunWith(RobolectricTestRunner.class)
public class EscalatorScreensTest {
	/**
	 * The app-wide device shared with the screens; one test also writes its channel selection
	 * array directly, so state set here is what the screens read at creation.
	 */
	private final SwordDevice dev = IdmsApp.getInstance().getSwordDevice();

	/* An escalator stand-in of this test's own, for writes and faults. */
	private static Process ownController(int port) throws Exception {
		Process p = new ProcessBuilder("python3", new File("stubs/lift_controller.py").getAbsolutePath(),
				"--port", String.valueOf(port), "--mode", "escalator").redirectErrorStream(true)
				.redirectOutput(new File("target/escalator" + port + ".log")).start();
		// Readiness is probed by connecting every 100 ms for up to 10 s; once that deadline
		// passes, the process is destroyed and the last connection error rethrown, so a caller
		// never receives a process that is not listening.
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			try {
				new Socket("127.0.0.1", port).close();
				return p;
			} catch (java.io.IOException e) {
				if (System.currentTimeMillis() > end) {
					p.destroy();
					throw e;
				}
				Thread.sleep(100);
			}
		}
	}

	/**
	 * Sends one newline-terminated command and flushes at once; callers poll for its effect right
	 * after, and bytes left in the buffer would never reach the script.
	 */
	private static void command(Process p, String line) throws Exception {
		OutputStream o = p.getOutputStream();
		o.write((line + "\n").getBytes("UTF-8"));
		o.flush();
	}

	/**
	 * Builds a fresh row view for the position instead of reading a visible child, so rows
	 * scrolled off screen can be checked too.
	 */
	private static String rowText(ListView list, int pos, int id) {
		View row = list.getAdapter().getView(pos, null, list);
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	/**
	 * commitNow attaches the fragment synchronously, and idling the main looper runs posted work
	 * so its list is filled before the caller reads it.
	 */
	private static FragmentActivity host(Fragment f, Intent intent) {
		FragmentActivity a = Robolectric.buildActivity(FragmentActivity.class, intent).setup().get();
		a.getSupportFragmentManager().beginTransaction().add(android.R.id.content, f).commitNow();
		shadowOf(Looper.getMainLooper()).idle();
		return a;
	}

	/* Taps the row and returns the Intent of the editor it starts. */
	private static Intent tap(Activity a, ListView list, int pos) {
		// Robolectric records the started activity instead of launching it, so the Intent can be
		// inspected; it is null if the click started nothing.
		list.performItemClick(list.getAdapter().getView(pos, null, list), pos, pos);
		return shadowOf(a).getNextStartedActivity();
	}

	@Test
	public void parameterScreensListTheControllersValuesAndOpenTheEditor() throws Exception {
		ControllerLinkTest.connect(2, 18083);
		// Each entry is a screen class followed by the function codes its list must show in order,
		// so the expected row count is the entry length minus one.
		Object[][] screens = {
				{ EscalatorBuzzerActivity.class, "F03.05", "F03.06" },
				{ EscalatorComfortableActivity.class, "F00.05", "F00.06", "F02.15", "F02.16", "F02.17", "F03.26" },
				{ EscalatorKeepFitActivity.class, "F03.25", "F03.30", "F03.31" },
				{ EscalatorMaintenanceActivity.class, "F02.04", "F02.05", "F02.06", "F02.09", "F02.18" },
				{ EscalatorRefuelingActivity.class, "F03.07", "F03.08", "F03.09", "F03.10", "F03.28" },
				{ EscalatorRemoteActivity.class, "F12.00", "F12.07", "F13.09", "F13.10", "F13.11", "F13.12" },
				{ EscalatorSaveEnergyActivity.class, "F02.00", "F02.03", "F03.03", "F03.04" },
				{ EscalatorSpecialActivity.class, "F03.00", "F03.01", "F03.11" } };
		for (Object[] s : screens) {
			@SuppressWarnings("unchecked")
			Activity a = Robolectric.buildActivity((Class<? extends Activity>) s[0]).setup().get();
			ListView list = (ListView) a.findViewById(R.id.lvParamItem);
			assertEquals(s.length - 1, list.getAdapter().getCount());
			for (int i = 1; i < s.length; i++) {
				DeviceParam dp = dev.findParam((String) s[i]);
				assertEquals(s[i], rowText(list, i - 1, R.id.param_funcode));
				// The value cell is the loaded value text with the unit appended directly, or
				// nothing appended when the parameter has no unit.
				assertEquals(dp.getLoadVal() + (dp.mUnit == null ? "" : dp.mUnit), rowText(list, i - 1, R.id.param_val));
			}
			// Index s.length - 2 is the last row, because s[0] holds the class; for the buzzer
			// entry that taps row 1 and expects F03.06 as the funcode extra.
			Intent edit = tap(a, list, s.length - 2);
			assertEquals(ParamEditActivity.class.getName(), edit.getComponent().getClassName());
			assertEquals(s[s.length - 1], edit.getStringExtra("funcode"));
		}
		// The stand-in's profile values, as the comfort screen shows them: F00.05 is 50 with scale 10.
		Activity a = Robolectric.buildActivity(EscalatorComfortableActivity.class).setup().get();
		assertEquals("5.0s", rowText((ListView) a.findViewById(R.id.lvParamItem), 0, R.id.param_val));

		Fragment f = new EscalatorBasicParamSetFragment();
		// Row 3 of the basic-parameter fragment is F01.01, shown as 380V; tapping it starts the
		// editor through the hosting activity, which is where the started Intent is read.
		FragmentActivity h = host(f, new Intent());
		ListView list = (ListView) f.getView().findViewById(R.id.lvParamItem);
		assertEquals(7, list.getAdapter().getCount());
		assertEquals("F01.01", rowText(list, 3, R.id.param_funcode));
		assertEquals("380V", rowText(list, 3, R.id.param_val));
		list.performItemClick(list.getAdapter().getView(3, null, list), 3, 3);
		Intent edit = shadowOf(h).getNextStartedActivity();
		assertEquals(ParamEditActivity.class.getName(), edit.getComponent().getClassName());
		assertEquals("F01.01", edit.getStringExtra("funcode"));
	}

	@Test
	public void motorLearningRunsItsChainToTheResultWhileTheRunStateIsPolled() throws Exception {
		Process p = ownController(18092);
		try {
			ControllerLinkTest.connect(2, 18092);
			DebuggerRig.loggedIn(); // learning needs a logged-in user
			final EscalatorMotorLearnActivity a = Robolectric.buildActivity(EscalatorMotorLearnActivity.class)
					.setup().get();
			ListView results = (ListView) a.findViewById(R.id.lvLearnResult);
			// The result list follows the motor-type radio button: 6 rows for synchronous, 10 for
			// asynchronous.
			a.findViewById(R.id.rbSyncMotor).performClick();
			assertEquals(6, results.getAdapter().getCount());
			a.findViewById(R.id.rbAsynMotor).performClick();
			assertEquals(10, results.getAdapter().getCount());

			// The run state is read again and again, not once.
			final DeviceParam state = dev.findParam("F92.00");
			// Setting F92.00 to 3 and then 4, and waiting until each value reaches the device,
			// proves the run state is re-read; a single read could never see the second value.
			for (final int v : new int[] { 3, 4 }) {
				command(p, "set F92.00 " + v);
				DebuggerRig.waitFor("run state " + v, 5000, new ControllerLinkTest.Cond() {
					public boolean ok() {
						return state.mValLoad == v;
					}
				});
			}

			// Changed values show that the results are read back at the end.
			command(p, "set F01.05 777");
			// Starting asks for confirmation; the dialog's positive button launches the chain, and
			// idling the looper lets it disable the start button at once.
			a.findViewById(R.id.btnStartMotorLearn).performClick();
			((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
			shadowOf(Looper.getMainLooper()).idle();
			assertFalse(a.findViewById(R.id.btnStartMotorLearn).isEnabled());
			final TextView tv = (TextView) a.findViewById(R.id.tvLearnResult);
			// The start button is enabled again only when the chain ends, so that serves as the
			// end signal, with up to 15 s allowed.
			DebuggerRig.waitFor("the learning's end", 15000, new ControllerLinkTest.Cond() {
				public boolean ok() {
					return a.findViewById(R.id.btnStartMotorLearn).isEnabled();
				}
			});
			assertEquals("电机自学习结束！", tv.getText().toString());
			assertTrue(a.findViewById(R.id.rbSyncMotor).isEnabled());
			// After the chain, F00.02, F01.10 and F00.06 hold the values it wrote, and F01.05's
			// 777, set before the start, shows with three decimals as 0.777Ohm.
			assertEquals(0, dev.findParam("F00.02").mValLoad);
			assertEquals(1, dev.findParam("F01.10").mValLoad);
			assertEquals(0x32, dev.findParam("F00.06").mValLoad);
			assertEquals("F01.05", rowText(results, 5, R.id.param_funcode));
			assertEquals("0.777Ohm", rowText(results, 5, R.id.param_val));
		} finally {
			// Destroyed in finally, so the port is freed even when a wait times out or an
			// assertion fails.
			p.destroy();
		}
	}

	@Test
	public void currentAndRecentFaultsShowWithTheirDates() throws Exception {
		Process p = ownController(18093);
		try {
			ControllerLinkTest.connect(2, 18093);
			// F92.47 is set to 5 before the fault so that the detail Intent later carries 5 as
			// bbouts; the fault command raises code 7 with subcode 12.
			command(p, "set F92.47 5");
			command(p, "fault 7 12");
			Calendar now = Calendar.getInstance();
			Fragment f = new EscalatorCurFaultFragment();
			FragmentActivity h = host(f, new Intent());
			final ListView list = (ListView) f.getView().findViewById(R.id.lvFaultList);
			// The list is complete once it has ten rows and row 0 shows E07.
			DebuggerRig.waitFor("the current fault", 10000, new ControllerLinkTest.Cond() {
				public boolean ok() {
					return list.getAdapter().getCount() == 10 && rowText(list, 0, R.id.fault_code).equals("E07");
				}
			});
			// The expected prefix is month-day without zero padding, so March 5 gives "3-5 ".
			String date = (now.get(Calendar.MONTH) + 1) + "-" + now.get(Calendar.DAY_OF_MONTH) + " ";
			assertTrue(rowText(list, 0, R.id.fault_date), rowText(list, 0, R.id.fault_date).startsWith(date));
			assertEquals(rowText(list, 0, R.id.fault_date), rowText(list, 1, R.id.fault_date));
			// The current fault's date (F90.13, F90.14) is polled with the rest.
			command(p, "set F90.14 1234");
			DebuggerRig.waitFor("the polled time", 5000, new ControllerLinkTest.Cond() {
				public boolean ok() {
					return rowText(list, 0, R.id.fault_date).endsWith(" 12:34");
				}
			});
			assertEquals("E07", rowText(list, 1, R.id.fault_code));
			// The profile's record 1 (E12 on 5-6 08:30) moved down one.
			assertEquals("E12", rowText(list, 2, R.id.fault_code));
			assertEquals("5-6 08:30", rowText(list, 2, R.id.fault_date));

			// Row 0 opens the detail with subcode 12 from the fault command and bbouts 5 from
			// F92.47.
			list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
			Intent detail = shadowOf(h).getNextStartedActivity();
			assertEquals(FaultDetailViewActivity.class.getName(), detail.getComponent().getClassName());
			assertEquals(12, detail.getIntExtra("subcode", 0));
			assertEquals(5, detail.getLongExtra("bbouts", 0));
		} finally {
			p.destroy();
		}
	}

	/**
	 * A 200 dp screen keeps the last variable's row off screen, so it has no spinner, and taking
	 * its channel must update the model alone.
	 */
	@Test
	@Config(qualifiers = "h200dp")
	public void aVariableMovedToAnotherChannelLeavesTheOldOne() throws Exception {
		ControllerLinkTest.connect(2, 18083);
		// The last variable holds channel 3; its row is off screen, so it has no spinner yet.
		int last = dev.mAnalogValCnt - 1;
		// The array is indexed by channel and holds the index of the variable using it, or -1 for
		// none; it is written before the screen starts so the screen reads it.
		dev.mAnalogChanSelVar[3] = last;
		AnalogChannelSelActivity a = Robolectric.buildActivity(AnalogChannelSelActivity.class).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		ListView list = (ListView) a.findViewById(R.id.listAnalogChanSel);
		assertTrue(list.getLastVisiblePosition() < last);
		Spinner var0 = (Spinner) list.getChildAt(0).findViewById(R.id.itemSpin);
		Spinner var1 = (Spinner) list.getChildAt(1).findViewById(R.id.itemSpin);

		// Spinner position n stands for channel n and position 0 for none; moving variable 0 from
		// channel 1 to 2 frees channel 1 and records 0 for channel 2.
		var0.setSelection(1);
		shadowOf(Looper.getMainLooper()).idle();
		var0.setSelection(2);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(-1, dev.mAnalogChanSelVar[1]);
		assertEquals(0, dev.mAnalogChanSelVar[2]);

		// Taking a channel from another variable moves that one to no channel.
		var1.setSelection(2);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(1, dev.mAnalogChanSelVar[2]);
		assertEquals(0, var0.getSelectedItemPosition());
		assertEquals(-1, dev.mAnalogChanSelVar[1]);

		// Taking channel 3 from the off-screen last variable resets that variable's model entry to
		// 0 even though it has no spinner to update.
		var0.setSelection(3);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(0, dev.mAnalogChanSelVar[3]);
		assertEquals(0, a.mMonVals.get(last).getSelected());
	}

	@Test
	public void theCustomListSavesAndRestoresTheChoice() throws Exception {
		ControllerLinkTest.connect(2, 18083);
		BasicParamCustDefineSelectFragment f = new BasicParamCustDefineSelectFragment();
		// Position 3 in the Intent is the slot that the saved choice is stored under, read back
		// below as getCustDefines(..., 2, 3).
		ActivityController<FragmentActivity> c = Robolectric.buildActivity(FragmentActivity.class,
				new Intent().putExtra("position", 3)).setup();
		c.get().getSupportFragmentManager().beginTransaction().add(android.R.id.content, f).commitNow();
		ListView list = (ListView) f.getView().findViewById(R.id.lvParamItem);
		// The list starts collapsed, with one row per parameter group.
		int groups = dev.mParamGroups.size();
		assertEquals(groups, list.getAdapter().getCount());
		assertEquals(dev.mParamGroups.get(1).mName, rowText(list, 1, R.id.param_name));

		// Checking group 1 inserts its 11 parameters below it, so row 4 is its third parameter,
		// F01.02.
		box(list, 1).performClick(); // expands the motor parameters
		assertEquals(groups + 11, list.getAdapter().getCount());
		assertEquals("F01.02", rowText(list, 4, R.id.param_funcode));
		box(list, 4).performClick();
		// Pausing saves the checked codes as a comma-terminated list.
		c.pause();
		assertEquals("F01.02,", IdmsUtils.getCustDefines(c.get(), 2, 3));

		// Resuming rebuilds the list collapsed, with the group box unchecked; expanding it again
		// shows F01.02 checked and its neighbour at row 3 unchecked.
		c.resume();
		assertEquals(groups, list.getAdapter().getCount());
		assertFalse(box(list, 1).isChecked());
		box(list, 1).performClick();
		assertTrue(box(list, 4).isChecked());
		assertFalse(box(list, 3).isChecked());
	}

	/**
	 * Returns a freshly built row's box; clicking it acts on the adapter's state, and isChecked
	 * reflects that state because each call builds the row anew.
	 */
	private static CheckBox box(ListView list, int pos) {
		ListAdapter ad = list.getAdapter();
		return (CheckBox) ad.getView(pos, null, list).findViewById(R.id.cb_sel);
	}
}

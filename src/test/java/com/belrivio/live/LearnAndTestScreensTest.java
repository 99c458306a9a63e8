/*
 * Drives the self-learning, lift-test and comfort-test tabs of the debugger screen against a
 * controller process that is started on port 18146 before each test and destroyed after it. Each
 * test connects a SwordDevice to that port, opens the debugger through DebuggerRig, shows a tab by
 * its title string and clicks through to the activity it starts. Controller results are awaited by
 * polling conditions with timeouts. Values are checked on the device's DeviceParam objects, which
 * the link updates as replies arrive.
 */
package com.belrivio.live;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.selvatia.idmstoolkit.R;

import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/* J15 motor and well-hole self-learning, J16 lift tests (call test and the parameter subsets),
 * J17 comfort test, each reached from its tab against an own controller stand-in. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = { RealTabHost.class, RealTabSpec.class })
public class LearnAndTestScreensTest {
	// A new process is started for every test, so a value set through it, such as U.033 below,
	// does not carry over into the next test.
	private Process ctl;

	@Before
	public void startController() throws Exception {
		ctl = DebuggerRig.controller(18146);
	}

	@After
	public void stopController() {
		ctl.destroy();
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	// Presses the positive button of the most recent alert dialog, then idles so the work that the
	// press triggers runs before the caller continues. A dialog must already be showing.
	private static void confirm() {
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		DebuggerRig.idle();
	}

	/* Taps row pos of list and returns the funcode of the editor it opens. */
	private static String editorOf(Activity a, ListView list, int pos) {
		// The row view is built fresh from the adapter, and pos is passed as both position and id.
		list.performItemClick(list.getAdapter().getView(pos, null, list), pos, pos);
		ParamEditActivity e = DebuggerRig.started(a, ParamEditActivity.class);
		return text(e, R.id.tvfuncode);
	}

	@Test
	public void motorAndWellholeLearningRunTheirSequenceToTheirResult() throws Exception {
		final SwordDevice dev = DebuggerRig.connect(18146);
		DebuggerRig.loggedIn();
		NestFragmentTest a = DebuggerRig.openDebugger();
		View v = DebuggerRig.showTab(a, R.string.tbselflearn).getView();

		v.findViewById(R.id.btnMotorLearn).performClick();
		final MotorLearnActivity m = DebuggerRig.started(a, MotorLearnActivity.class);
		// Before learning starts, the lift state label shows the lbinchk text.
		assertEquals(m.getString(R.string.lbinchk), text(m, R.id.tvLiftState));
		m.findViewById(R.id.btnStartMotorLearn).performClick();
		confirm();
		// The start button counts as finished once it is enabled again, and the wait allows up to
		// 15 seconds for the learning sequence.
		DebuggerRig.waitFor("the motor learning", 15000, new ControllerLinkTest.Cond() {
			public boolean ok() {
				return m.findViewById(R.id.btnStartMotorLearn).isEnabled();
			}
		});
		assertEquals(m.getString(R.string.lbmotorlearnend), text(m, R.id.tvLearnResult));
		// After motor learning, the device's loaded value of b.021 is 0.
		assertEquals(0, dev.findParam("b.021").mValLoad);

		v.findViewById(R.id.btnWellLearn).performClick();
		final WellholeLearnActivity w = DebuggerRig.started(a, WellholeLearnActivity.class);
		// The light-screen length field opens prefilled with 200.
		assertEquals("200", text(w, R.id.etLightScreenLen));
		w.findViewById(R.id.btnStartWellholeLearn).performClick();
		confirm();
		DebuggerRig.waitFor("the well-hole learning", 15000, new ControllerLinkTest.Cond() {
			public boolean ok() {
				// Both the success text and a loaded E.014 are required, so the checks below run
				// only after that parameter has been read.
				return w.getString(R.string.lbwellholelearnsuccess).equals(text(w, R.id.tvLearnResult))
						&& dev.findParam("E.014").isLoaded();
			}
		});
		assertEquals(1, dev.findParam("U.033").mValLoad);
		ListView results = (ListView) w.findViewById(R.id.lvLearnResult);
		// The result list must have more than six rows, and its first row shows E.001.
		assertTrue(results.getAdapter().getCount() > 6);
		View row = results.getAdapter().getView(0, null, results);
		assertEquals("E.001", ((TextView) row.findViewById(R.id.param_funcode)).getText().toString());
	}

	@Test
	public void leavingTheWellholeLearningEndsItsPolling() throws Exception {
		final SwordDevice dev = DebuggerRig.connect(18146);
		DebuggerRig.loggedIn();
		NestFragmentTest a = DebuggerRig.openDebugger();
		View v = DebuggerRig.showTab(a, R.string.tbselflearn).getView();
		v.findViewById(R.id.btnWellLearn).performClick();
		// The controller is kept so the activity can be taken through pause, stop and destroy
		// below, the way leaving the screen does.
		ActivityController<WellholeLearnActivity> c = DebuggerRig.startedController(a, WellholeLearnActivity.class);
		final WellholeLearnActivity w = c.get();
		w.findViewById(R.id.btnStartWellholeLearn).performClick();
		confirm();
		DebuggerRig.waitFor("the learning's start", 10000, new ControllerLinkTest.Cond() {
			public boolean ok() {
				return w.getString(R.string.lbwellholelearnstarted).equals(text(w, R.id.tvLearnResult));
			}
		});
		w.onBackPressed();
		c.pause().stop().destroy();
		// Once the learning has ended, U.033 answers a value other than success.
		Thread.sleep(2500);
		DebuggerRig.send(ctl, "set U.033 5");
		// Forty rounds advance the main looper by 4 seconds of scheduled time and about 2 seconds
		// of real time, enough for any still-posted poll to run and read 5.
		for (int i = 0; i < 40; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			Thread.sleep(50);
		}
		// If polling had continued after the screen was left, the link would have stored 5 here.
		assertTrue(dev.findParam("U.033").mValLoad != 5);
	}

	@Test
	public void theCallTestWritesTheFloorAndTheSubsetScreensOpenTheEditor() throws Exception {
		final SwordDevice dev = DebuggerRig.connect(18146);
		DebuggerRig.loggedIn();
		NestFragmentTest a = DebuggerRig.openDebugger();
		View v = DebuggerRig.showTab(a, R.string.tblifttest).getView();

		v.findViewById(R.id.btnCallLift).performClick();
		CallTestActivity c = DebuggerRig.started(a, CallTestActivity.class);
		Spinner layers = (Spinner) c.findViewById(R.id.spLayers);
		// The floor spinner offers 10 entries.
		assertEquals(10, layers.getAdapter().getCount());
		// The selection is zero-based and L.023 is expected to become 4, so selecting index 3
		// writes floor 4.
		layers.setSelection(3);
		DebuggerRig.idle();
		c.findViewById(R.id.btnCallTest).performClick();
		final DeviceParam call = dev.findParam("L.023");
		DebuggerRig.waitFor("the written floor", 10000, new ControllerLinkTest.Cond() {
			public boolean ok() {
				return call.mValLoad == 4;
			}
		});
		// Read back from the controller.
		call.mValLoad = 0;
		// mValLoad is cleared first so that the 4 seen afterwards comes from this read's reply and
		// not from the earlier write. The callback is null, so only the field is watched.
		dev.readParam(call.mGroup, call.mIndex, null);
		DebuggerRig.waitFor("the floor read back", 10000, new ControllerLinkTest.Cond() {
			public boolean ok() {
				return call.mValLoad == 4;
			}
		});

		// The two arrays are parallel: button i opens a parameter subset screen whose first row
		// opens the editor on first[i].
		int[] buttons = { R.id.btnFastRun, R.id.btnOutcallCom, R.id.btnFlatBed, R.id.btnSaftCheckFloor,
				R.id.btnReClosed, R.id.btnAntiTrouble };
		String[] first = { "E.101", "P.001", "L.019", "G.003", "F.090", "G.011" };
		for (int i = 0; i < buttons.length; i++) {
			v.findViewById(buttons[i]).performClick();
			// Activity.class is passed so that whichever subset screen was started is accepted.
			Activity s = DebuggerRig.started(a, Activity.class);
			ListView list = (ListView) s.findViewById(R.id.lvParamItem);
			assertTrue(list.getAdapter().getCount() >= 2);
			assertEquals(first[i], editorOf(s, list, 0));
		}
	}

	@Test
	public void theComfortTestListsAGroupsParametersAndOpensTheEditor() throws Exception {
		DebuggerRig.connect(18146);
		NestFragmentTest a = DebuggerRig.openDebugger();
		View v = DebuggerRig.showTab(a, R.string.tbcomforttest).getView();
		ListView list = (ListView) v.findViewById(R.id.lvParamItem);
		// The collapsed list has four rows. Checking cb_sel in the header row expands it to six,
		// and row 1 then shows d.005.
		assertEquals(4, list.getAdapter().getCount());
		View header = list.getAdapter().getView(0, null, list);
		((CheckBox) header.findViewById(R.id.cb_sel)).setChecked(true);
		assertEquals(6, list.getAdapter().getCount());
		View row = list.getAdapter().getView(1, null, list);
		assertEquals("d.005", ((TextView) row.findViewById(R.id.param_funcode)).getText().toString());
		assertEquals("d.005", editorOf(a, list, 1));

		// Calling a floor needs a logged-in user.
		v.findViewById(R.id.btnCallTest).performClick();
		// This test never logs in, so a call attempt is refused with the noright toast.
		assertEquals(a.getString(R.string.noright), ShadowToast.getTextOfLatestToast());
	}
}

/*
 * Exercises the debugger's tabs with device type 1 against a controller script on port 18145,
 * started before and destroyed after each test. Values are placed in the controller with
 * DebuggerRig.send and read back from the tab views and from popups, reached through the
 * application's latest PopupWindow. I/O rows are compared as their name followed by "+" or "-",
 * taken from IoState.mOn.
 */
package com.belrivio.live;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TabHost;
import android.widget.TextView;

import com.selvatia.idmstoolkit.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/* The debugger's tabs (device type 1): J10 parameter list (tab and BasicParamSetActivity), J11
 * live status, J12 board I/O, driver state, statistics and system info, against an own
 * controller stand-in. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = { RealTabHost.class, RealTabSpec.class })
public class DebuggerTabsTest {
	// One controller process per test. Each test gets a fresh one on the same port.
	private Process ctl;

	@Before
	public void startController() throws Exception {
		ctl = DebuggerRig.controller(18145);
	}

	@After
	public void stopController() {
		// Ends the process after each test, so the next test starts its own controller on the same
		// port.
		ctl.destroy();
	}

	private static PopupWindow popup() {
		// Returns the popup the application showed most recently, so each check reads the popup
		// just opened.
		return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
	}

	private static String popupText(int id) {
		return ((TextView) popup().getContentView().findViewById(id)).getText().toString();
	}

	private static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	/* The on/off rows of the I/O list in the popup, e.g. "X1+" for an input that is on. */
	private static String ioRow(int pos) {
		AdapterView<?> list = (AdapterView<?>) popup().getContentView().findViewById(R.id.mbin_table);
		IoState ios = (IoState) list.getAdapter().getItem(pos);
		// The row view is built by the adapter with no recycled view. Its name gets "+" when the
		// item's mOn is true and "-" otherwise.
		return text(list.getAdapter().getView(pos, null, list), R.id.ins_name) + (ios.mOn ? "+" : "-");
	}

	@Test
	public void theParameterTabAndTheBasicSetScreenListTheControllersValuesAndTheTabsWrap() throws Exception {
		DebuggerRig.connect(18145);
		NestFragmentTest a = DebuggerRig.openDebugger();
		TabHost th = DebuggerRig.tabs(a);
		// Device type 1 gives eight tabs.
		assertEquals(8, th.getTabWidget().getTabCount());
		HealthControlFragment hc = (HealthControlFragment) a.getSupportFragmentManager()
				.findFragmentById(R.id.fragment_container);
		// showPre and showNext are the steps a fling makes. From the tab shown first, one step
		// back lands on historyfault and one step forward again lands on selflearn.
		hc.showPre();
		assertEquals("historyfault", th.getCurrentTabTag());
		hc.showNext();
		assertEquals("selflearn", th.getCurrentTabTag());

		View v = DebuggerRig.showTab(a, R.string.tbparaset).getView();
		ListView list = (ListView) v.findViewById(R.id.lvParamItem);
		// Row 2 is the third parameter: code b.004, holding the controller's value 380V.
		View row = list.getAdapter().getView(2, null, list);
		assertEquals("b.004", text(row, R.id.param_funcode));
		assertEquals("380V", text(row, R.id.param_val));

		// Self-learning's basic set button shows the same list.
		View sl = DebuggerRig.showTab(a, R.string.tbselflearn).getView();
		// The tap starts BasicParamSetActivity, which is taken from the shadow and built by
		// DebuggerRig.started.
		sl.findViewById(R.id.btnBasicSet).performClick();
		BasicParamSetActivity b = DebuggerRig.started(a, BasicParamSetActivity.class);
		ListView blist = (ListView) b.findViewById(R.id.lvParamItem);
		// Same row count and the same value in row 2 as in the parameter tab.
		assertEquals(list.getAdapter().getCount(), blist.getAdapter().getCount());
		assertEquals("380V", text(blist.getAdapter().getView(2, null, blist), R.id.param_val));
	}

	/* A fling steps from the tab the user tapped, not from where the last fling left off. */
	@Test
	public void aFlingStepsFromTheTappedTab() {
		// No link is made here: the tabs depend only on the device type.
		IdmsApp.getInstance().getSwordDevice().setDeviceType(1);
		NestFragmentTest a = DebuggerRig.openDebugger();
		HealthControlFragment hc = (HealthControlFragment) a.getSupportFragmentManager()
				.findFragmentById(R.id.fragment_container);
		// comforttest plus one step forward gives paramset, and lifttest plus one step back gives
		// selflearn, so each step counts from the tab that was tapped.
		DebuggerRig.showTab(a, R.string.tbcomforttest);
		hc.showNext();
		assertEquals("paramset", DebuggerRig.tabs(a).getCurrentTabTag());
		DebuggerRig.showTab(a, R.string.tblifttest);
		hc.showPre();
		assertEquals("selflearn", DebuggerRig.tabs(a).getCurrentTabTag());
	}

	@Test
	public void theStateTabShowsTheLiveValuesTheirDetailsAndAChosenVariable() throws Exception {
		DebuggerRig.connect(18145);
		// The values are set in the controller before the screen opens, and the tab reads them in
		// by polling.
		DebuggerRig.send(ctl, "set U.004 3");
		DebuggerRig.send(ctl, "set U.008 0x0300000005");
		DebuggerRig.send(ctl, "set U.011 0x200200000");
		NestFragmentTest a = DebuggerRig.openDebugger();
		final View v = DebuggerRig.showTab(a, R.string.tbstate).getView();
		// The floor shows only after the tab's polling has read U.004, hence a wait with the
		// looper clock running.
		DebuggerRig.waitFor("the floor", 10000, new ControllerLinkTest.Cond() {
			public boolean ok() {
				return "3".equals(text(v, R.id.tvCurLayer));
			}
		});
		assertEquals(a.getString(R.string.lbnofault), text(v, R.id.tvStatusInfo1));
		// This slot shows the last eight hex digits of U.008: 0x0300000005 reads 00000005.
		assertEquals("00000005", text(v, R.id.tvStatusInfo3));
		assertEquals("1200h", text(v, R.id.tvStatusInfo5));

		// Main board inputs in a popup: X1 and X3 on.
		v.findViewById(R.id.tvStatusInfo3).performClick();
		assertTrue(popup().isShowing());
		// The rows follow input order. The value 5 has bits 0 and 2 set, hence X1 and X3 on and X2
		// off.
		assertEquals("X1+", ioRow(0));
		assertEquals("X2-", ioRow(1));
		assertEquals("X3+", ioRow(2));
		popup().dismiss();

		// The fifth slot set to the car board outputs: Y1 (bit 21) and T3 (bit 33).
		v.findViewById(R.id.tvStatusLabel5).performClick();
		GridView grid = (GridView) popup().getContentView().findViewById(R.id.gridview);
		// Picks the grid entry at position 5, the car board outputs variable.
		grid.performItemClick(grid.getAdapter().getView(5, null, grid), 5, 5);
		assertEquals(a.getString(R.string.varCarBOuts), text(v, R.id.tvStatusLabel5));
		// The label and the value of the slot both change with the pick.
		assertEquals("1001", text(v, R.id.tvStatusInfo5));
		popup().dismiss();
		v.findViewById(R.id.tvStatusInfo5).performClick();
		assertEquals("Y1+", ioRow(0));
		assertEquals("Y2-", ioRow(1));
		// T3 is row 8 of the car board output list.
		assertEquals("T3+", ioRow(8));
	}

	@Test
	public void aSavedSlotOutsideTheVariablesShowsUndefinedAndItsPickerOpens() throws Exception {
		DebuggerRig.connect(18145);
		// Saves five slot ids. The fifth, 22, is not among the variables, so slot 5 is labelled as
		// undefined.
		IdmsUtils.setCustStatusIds(IdmsApp.getInstance(), "18,19,2,4,22");
		NestFragmentTest a = DebuggerRig.openDebugger();
		View v = DebuggerRig.showTab(a, R.string.tbstate).getView();
		assertEquals("未定义变量", text(v, R.id.tvStatusLabel5));
		v.findViewById(R.id.tvStatusLabel5).performClick();
		GridView grid = (GridView) popup().getContentView().findViewById(R.id.gridview);
		// Picking position 5 replaces the undefined slot with the car board outputs.
		grid.performItemClick(grid.getAdapter().getView(5, null, grid), 5, 5);
		assertEquals(a.getString(R.string.varCarBOuts), text(v, R.id.tvStatusLabel5));
	}

	@Test
	public void theStateTabPollsInOneChainAfterAQuickTabSwitch() throws Exception {
		DebuggerRig.connect(18145);
		// The shared check from DebuggerRig, run on the state tab.
		DebuggerRig.pollsInOneChainAfterAQuickTabSwitch(DebuggerRig.openDebugger(), R.string.tbstate);
	}

	@Test
	public void theBoardStateTabShowsIOsDriverStateStatisticsAndSystemInfo() throws Exception {
		DebuggerRig.connect(18145);
		// U.019 is set to the value the driver state popup must show as 377V.
		DebuggerRig.send(ctl, "set U.008 0x0100000002");
		DebuggerRig.send(ctl, "set U.019 377");
		NestFragmentTest a = DebuggerRig.openDebugger();
		View v = DebuggerRig.showTab(a, R.string.tbbasicstate).getView();

		v.findViewById(R.id.btnSysInfo).performClick();
		// Read straight after the tap, with no wait for a poll.
		assertEquals(a.getString(R.string.varDevId) + ":123456789", popupText(R.id.si_devid));
		assertTrue(popupText(R.id.si_softver).contains(":3.07,"));
		popup().dismiss();

		v.findViewById(R.id.btnSysStats).performClick();
		// The statistics popup puts a different separator between label and value than the system
		// info popup does.
		assertEquals(a.getString(R.string.varPowerCosumption) + "\uff1a1234kWh", popupText(R.id.runstats_power));
		assertEquals(a.getString(R.string.varRunCount) + "\uff1a23456", popupText(R.id.runstats_runtimes));
		popup().dismiss();

		v.findViewById(R.id.btnDriverState).performClick();
		// The driver state popup updates by polling, so its voltage is awaited with the looper
		// clock running.
		DebuggerRig.waitFor("the output voltage", 10000, new ControllerLinkTest.Cond() {
			public boolean ok() {
				return popupText(R.id.dspop_voltout).endsWith("377V");
			}
		});
		popup().dismiss();

		v.findViewById(R.id.btnMainBoardIns).performClick();
		// The low value 2 has only bit 1 set, so X1 is off and X2 is on.
		assertEquals("X1-", ioRow(0));
		assertEquals("X2+", ioRow(1));
		popup().dismiss();
		v.findViewById(R.id.btnMainBoardOuts).performClick();
		assertEquals("Y1+", ioRow(0));
		// Only the off state of row 1 is checked, not its name.
		assertFalse(ioRow(1).endsWith("+"));
	}
}

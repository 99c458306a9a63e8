package com.belrivio.live;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.selvatia.idmstoolkit.R;

import java.util.Calendar;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/* J13 current faults and their detail, J14 fault history; the decoding of fault rows and fault
 * reports. Each test runs its own controller stand-in and makes it report a fault. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = { RealTabHost.class, RealTabSpec.class })
public class FaultScreensTest {
	// Every test must assign this before anything else, since the after method destroys it
	// unconditionally.
	private Process ctl;

	@After
	public void stopController() {
		ctl.destroy();
	}

	private static String rowText(ListView list, int pos, int id) {
		View row = list.getAdapter().getView(pos, null, list);
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	// The current year followed by a dash; fault dates in these lists begin with it.
	private static String year() {
		return Calendar.getInstance().get(Calendar.YEAR) + "-";
	}

	@Test
	public void aReportedFaultShowsAsCurrentAndInTheRecordsAndOpensItsDetail() throws Exception {
		ctl = DebuggerRig.controller(18143);
		DebuggerRig.connect(18143);
		// Main board inputs with bit 31 and output Y1/Y3, car board inputs 0x103.
		DebuggerRig.send(ctl, "set U.008 0x0580001805");
		DebuggerRig.send(ctl, "set U.011 0x00000103");
		NestFragmentTest a = DebuggerRig.openDebugger();
		View v = DebuggerRig.showTab(a, R.string.tbcurfault).getView();
		final ListView list = (ListView) v.findViewById(R.id.lvFaultList);
		DebuggerRig.send(ctl, "fault 30 2");
		// Row 0 is a header, so the fault is expected as data both at row 1, the current fault,
		// and at row 6 among the records, with ten rows in all.
		DebuggerRig.waitFor("the current fault", 15000, new ControllerLinkTest.Cond() {
			public boolean ok() {
				return list.getAdapter().getCount() == 10 && "E30".equals(rowText(list, 1, R.id.fault_code))
						&& "E30".equals(rowText(list, 6, R.id.fault_code));
			}
		});
		assertEquals(a.getString(R.string.lbliftcurfault), rowText(list, 0, R.id.fault_code));
		assertTrue(rowText(list, 6, R.id.fault_subcode).endsWith("02"));
		assertTrue(rowText(list, 6, R.id.fault_date).startsWith(year()));
		// A data row drawn in a recycled header row loses the header colour.
		View header = list.getAdapter().getView(0, null, list);
		View row = list.getAdapter().getView(1, header, list);
		assertEquals(Color.TRANSPARENT, ((ColorDrawable) row.getBackground()).getColor());

		// type 1 marks a fault opened from the current-fault tab; the history test expects 2.
		list.performItemClick(list.getAdapter().getView(6, null, list), 6, 6);
		FaultDetailViewActivity d = DebuggerRig.started(a, FaultDetailViewActivity.class);
		Intent i = d.getIntent();
		assertEquals(1, i.getIntExtra("type", -1));
		// U.008's 0x0580001805 splits into its low 32 bits, 0x80001805, as main board inputs and
		// the bits above them, 5, as main board outputs.
		assertEquals(0x80001805L, i.getLongExtra("mbins", -1));
		assertEquals(5L, i.getLongExtra("mbouts", -1));
		assertEquals(0x103L, i.getLongExtra("bbins", -1));
		assertEquals(0L, i.getLongExtra("bbouts", -1));
		assertEquals("30", ((TextView) d.findViewById(R.id.tvfaultcode)).getText().toString());
		assertEquals("2", ((TextView) d.findViewById(R.id.tvfaultsubcode)).getText().toString());
		WebView help = (WebView) d.findViewById(R.id.wbFaultHelp);
		// The help page is chosen by fault code, and the detail view loads the status page.
		assertEquals("file:///android_asset/zh_CN/html/error/30.html", shadowOf(help).getLastLoadedUrl());
		WebView detail = (WebView) d.findViewById(R.id.wbFaultDetail);
		assertEquals("file:///android_asset/zh_CN/html/errstatus.html", shadowOf(detail).getLastLoadedUrl());
		// Robolectric does not fire page callbacks, so onPageFinished is called by hand; the
		// client answers by loading a javascript URL that passes the fault date.
		shadowOf(detail).getWebViewClient().onPageFinished(detail, shadowOf(detail).getLastLoadedUrl());
		assertTrue(shadowOf(detail).getLastLoadedUrl().startsWith("javascript:setFaultDate('" + year()));
	}

	@Test
	public void aReportedFaultIsStoredAndListedInTheHistoryWithItsDetail() throws Exception {
		ctl = DebuggerRig.controller(18143);
		DebuggerRig.connect(18143);
		DebuggerRig.send(ctl, "set U.008 0x0580001805");
		DebuggerRig.send(ctl, "set U.027 537");
		DebuggerRig.send(ctl, "set U.018 2500");
		NestFragmentTest a = DebuggerRig.openDebugger();
		View v = DebuggerRig.showTab(a, R.string.tbhistoryfault).getView();
		final ListView list = (ListView) v.findViewById(R.id.lvFaultList);
		// History starts empty, so the one row after the fault is the one just stored.
		assertEquals(0, list.getAdapter().getCount());
		DebuggerRig.send(ctl, "fault 30 2");
		DebuggerRig.waitFor("the stored fault", 15000, new ControllerLinkTest.Cond() {
			public boolean ok() {
				return list.getAdapter().getCount() == 1;
			}
		});
		assertEquals("E30", rowText(list, 0, R.id.fault_code));
		assertTrue(rowText(list, 0, R.id.fault_subcode).endsWith("02"));
		assertTrue(rowText(list, 0, R.id.fault_date).startsWith(year()));

		list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
		FaultDetailViewActivity d = DebuggerRig.started(a, FaultDetailViewActivity.class);
		Intent i = d.getIntent();
		assertEquals(2, i.getIntExtra("type", -1));
		assertEquals(1, i.getIntExtra("havedetail", -1));
		assertEquals(0x80001805L, i.getLongExtra("mbins", -1));
		assertEquals(5L, i.getLongExtra("mbouts", -1));
		// Voltage comes from U.027 as text, and frequency from U.018 with two decimals, 2500
		// giving "25.00".
		assertEquals("537", i.getStringExtra("volt"));
		assertEquals("25.00", i.getStringExtra("freq"));
		assertEquals("30", ((TextView) d.findViewById(R.id.tvfaultcode)).getText().toString());

		// The store sorts as asked and updates only the addressed row; deleting the device's
		// records empties the list.
		DebuggerRig.send(ctl, "fault 31 1");
		DebuggerRig.waitFor("the second fault", 15000, new ControllerLinkTest.Cond() {
			public boolean ok() {
				return list.getAdapter().getCount() == 2;
			}
		});
		ContentResolver cr = a.getContentResolver();
		// Sorting by t_code descending puts fault 31 first, and its row id addresses the update.
		Cursor c = cr.query(FaultItem.CONTENT_URI, new String[] { FaultItem.ID, "t_code" }, null, null, "t_code DESC");
		c.moveToFirst();
		assertEquals(31, c.getInt(1));
		long latest = c.getLong(0);
		c.close();
		ContentValues cv = new ContentValues();
		cv.put("t_subcode", 9);
		// The selection matches both stored rows, but the id in the URI limits the update to one,
		// so the count is 1.
		assertEquals(1, cr.update(ContentUris.withAppendedId(FaultItem.CONTENT_URI, latest), cv,
				"t_code=? or t_code=?", new String[] { "30", "31" }));
		String dev = String.valueOf(IdmsApp.getInstance().getSwordDevice().getDevId());
		// Deleting by device id removes both rows; idling lets the list observe the change and
		// empty.
		cr.delete(FaultItem.CONTENT_URI, "t_devid=?", new String[] { dev });
		DebuggerRig.idle();
		assertEquals(0, list.getAdapter().getCount());
	}

	@Test
	public void theCurrentFaultTabPollsInOneChainAfterAQuickTabSwitch() throws Exception {
		ctl = DebuggerRig.controller(18143);
		DebuggerRig.connect(18143);
		DebuggerRig.pollsInOneChainAfterAQuickTabSwitch(DebuggerRig.openDebugger(), R.string.tbcurfault);
	}

	@Test
	public void anEscalatorFaultReportIsStoredWithItsOwnLayout() throws Exception {
		ctl = DebuggerRig.controller(18144, "escalator");
		ControllerLinkTest.connect(2, 18144);
		SwordDevice dev = IdmsApp.getInstance().getSwordDevice();
		// Main board inputs 38 bits, outputs, fault board inputs and outputs.
		DebuggerRig.send(ctl, "set F92.08 0x00010005");
		DebuggerRig.send(ctl, "set F92.09 0x21");
		DebuggerRig.send(ctl, "set F92.10 0x0102");
		DebuggerRig.send(ctl, "set F92.46 0x0304");
		DebuggerRig.send(ctl, "set F92.47 0x0506");
		// Starts the debugger activity without opening a tab; the stored fault is then read from
		// the provider directly.
		Robolectric.buildActivity(NestFragmentTest.class).setup();
		DebuggerRig.send(ctl, "fault 12 1");
		final String[] cols = { "t_code", "t_subcode", "t_mbinput", "t_mboutput", "t_boxbinput", "t_boxboutput",
				"t_devtype", "t_devid" };
		final Cursor[] c = new Cursor[1];
		// Each poll opens a new cursor and closes it when it is empty; the first non-empty cursor
		// stays in c[0] for the assertions and is closed at the end.
		DebuggerRig.waitFor("the stored fault", 15000, new ControllerLinkTest.Cond() {
			public boolean ok() {
				c[0] = IdmsApp.getInstance().getContentResolver().query(FaultItem.CONTENT_URI, cols, null, null, null);
				if (c[0].moveToFirst()) {
					return true;
				}
				c[0].close();
				return false;
			}
		});
		assertEquals(12, c[0].getInt(0));
		assertEquals(1, c[0].getInt(1));
		// The stored main board inputs combine F92.09's 0x21 above bit 32 with F92.08's 0x00010005
		// below it.
		assertEquals(0x2100010005L, c[0].getLong(2));
		assertEquals(0x0102L, c[0].getLong(3));
		assertEquals(0x0304L, c[0].getLong(4));
		assertEquals(0x0506L, c[0].getLong(5));
		assertEquals(2, c[0].getInt(6));
		assertEquals(dev.getDevId(), c[0].getLong(7));
		c[0].close();
	}
}

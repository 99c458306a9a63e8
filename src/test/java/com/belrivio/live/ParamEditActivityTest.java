/*
 * Tests ParamEditActivity against a controller process on port 18142, opening it the way a user
 * does from the parameter tab, and tests DeviceParam's limits and value conversion on hand-built
 * instances. Editor tests type through the editor's own keyboard listener, step through parameters
 * with the menu ids, and wait on DeviceParam fields that replies from the controller update. The
 * conversion tests trace values through getLongVal, getValString, isValidate and the validAndSet
 * methods.
 */
package com.belrivio.live;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.inputmethodservice.Keyboard;
import android.inputmethodservice.KeyboardView;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.selvatia.idmstoolkit.R;

import java.lang.reflect.Method;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

/* J9: one parameter in ParamEditActivity, reached from the parameter list; and DeviceParam's
 * limits and value conversion that the editor rests on. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = { RealTabHost.class, RealTabSpec.class })
public class ParamEditActivityTest {
	// A new controller is started for every test, so values written or set in one test do not
	// reach the next.
	private Process ctl;

	@Before
	public void startController() throws Exception {
		ctl = DebuggerRig.controller(18142);
	}

	@After
	public void stopController() {
		ctl.destroy();
	}

	/* Opens the editor on funcode from the parameter tab, as a user taps its row. */
	private static ActivityController<ParamEditActivity> openEditor(String funcode) {
		// Every row whose funcode matches is clicked; the whole adapter is scanned. The returned
		// controller lets a test recreate the editor or take it through its lifecycle.
		NestFragmentTest a = DebuggerRig.openDebugger();
		View v = DebuggerRig.showTab(a, R.string.tbparaset).getView();
		ListView list = (ListView) v.findViewById(R.id.lvParamItem);
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			if (funcode.equals(((DeviceParam) list.getAdapter().getItem(i)).mFuncode)) {
				list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
			}
		}
		return DebuggerRig.startedController(a, ParamEditActivity.class);
	}

	/* Presses the keys of the editor's own keyboard that carry these labels. */
	private static void type(ParamEditActivity e, String... labels) throws Exception {
		KeyboardView kv = (KeyboardView) e.findViewById(R.id.keyboard_view);
		// getOnKeyboardActionListener is not public, so reflection fetches the listener the editor
		// installed, and key presses go to it directly.
		Method m = KeyboardView.class.getDeclaredMethod("getOnKeyboardActionListener");
		m.setAccessible(true);
		KeyboardView.OnKeyboardActionListener l = (KeyboardView.OnKeyboardActionListener) m.invoke(kv);
		for (String label : labels) {
			Keyboard.Key key = null;
			// If several keys share a label, the last one wins. An unknown label leaves key null,
			// and the test fails at onKey.
			for (Keyboard.Key k : kv.getKeyboard().getKeys()) {
				if (k.label != null && label.equals(k.label.toString())) {
					key = k;
				}
			}
			// The first code is sent as the primary code and the whole array as the key's codes,
			// as a real key press would.
			l.onKey(key.codes[0], key.codes);
		}
	}

	private static String text(ParamEditActivity e, int id) {
		return ((TextView) e.findViewById(id)).getText().toString();
	}

	@Test
	public void aParameterIsChangedWithinItsLimitsThroughTheKeyboardAndTheControllerHoldsIt() throws Exception {
		DebuggerRig.loggedIn();
		final SwordDevice dev = DebuggerRig.connect(18142);
		// Language id 1 picks the en assets, which matches the help page URL checked below.
		IdmsUtils.setLangId(IdmsApp.getInstance(), 1);
		final ParamEditActivity e = openEditor("b.004").get();
		assertEquals("b.004", text(e, R.id.tvfuncode));
		// b.004 opens with limits 50 to 460 and a current value of 380.
		assertEquals("50", text(e, R.id.tvminval));
		assertEquals("460", text(e, R.id.tvmaxval));
		assertEquals("380", text(e, R.id.tvcurval));

		// The help text goes into the page once it has loaded, quoted for javascript.
		WebView help = (WebView) e.findViewById(R.id.wvparamHelp);
		assertEquals("file:///android_asset/en/html/param/param_help.html", shadowOf(help).getLastLoadedUrl());
		shadowOf(help).getWebViewClient().onPageFinished(help, shadowOf(help).getLastLoadedUrl());
		// The apostrophe arrives escaped with a backslash inside the javascript string.
		assertTrue(shadowOf(help).getLastLoadedUrl(),
				shadowOf(help).getLastLoadedUrl().contains("from the motor\\'s nameplate"));

		EditText et = (EditText) e.findViewById(R.id.etparamVal);
		// A touch on the value field must bring up the editor's keyboard view.
		et.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
		assertEquals(View.VISIBLE, e.findViewById(R.id.keyboard_view).getVisibility());
		// The caret goes to the end so that three Del presses remove the three digits of 380.
		et.setSelection(et.length());
		type(e, "Del", "Del", "Del", "5", "0", "0");
		assertEquals("500", et.getText().toString());

		e.findViewById(R.id.btnSetVal).performClick();
		// 500 is above the maximum of 460, so the invparaval toast is shown and the field still
		// holds 500.
		assertEquals(e.getString(R.string.invparaval), ShadowToast.getTextOfLatestToast());

		type(e, "Del", "Del", "Del", "4", "0", "0");
		e.findViewById(R.id.btnSetVal).performClick();
		DebuggerRig.waitFor("the write", 10000, new ControllerLinkTest.Cond() {
			public boolean ok() {
				return e.getString(R.string.chgparaok).equals(ShadowToast.getTextOfLatestToast());
			}
		});
		// The editor's poll of the debugger mode reads the value back from the controller.
		final DeviceParam b004 = dev.findParam("b.004");
		// Cleared so that 400 can only come from a fresh read after the write.
		b004.mValLoad = 0;
		DebuggerRig.waitFor("the value read back", 10000, new ControllerLinkTest.Cond() {
			public boolean ok() {
				return b004.mValLoad == 400;
			}
		});
		assertEquals("400", text(e, R.id.tvcurval));
	}

	@Test
	public void menuStepsThroughParametersAndGroupsAndSurvivesRecreation() throws Exception {
		DebuggerRig.connect(18142);
		ActivityController<ParamEditActivity> c = openEditor("b.004");
		ParamEditActivity e = c.get();
		// NEXT moves within the group (b.004 to b.005), and NEXTGROUP jumps to the next group's
		// first parameter (C.001). PREVGROUP from there lands on b.001, and PREV from b.001
		// crosses back to A.022, the last parameter of group A.
		shadowOf(e).clickMenuItem(ParamEditActivity.NEXT_ID);
		assertEquals("b.005", text(e, R.id.tvfuncode));
		shadowOf(e).clickMenuItem(ParamEditActivity.NEXTGROUP_ID);
		assertEquals("C.001", text(e, R.id.tvfuncode));
		shadowOf(e).clickMenuItem(ParamEditActivity.PREVGROUP_ID);
		assertEquals("b.001", text(e, R.id.tvfuncode));
		shadowOf(e).clickMenuItem(ParamEditActivity.PREV_ID);
		assertEquals("A.022", text(e, R.id.tvfuncode));

		// After recreation the editor shows b.004 again, the parameter it was opened on, not
		// A.022, and NEXT steps on from there.
		e = c.recreate().get();
		assertEquals("b.004", text(e, R.id.tvfuncode));
		shadowOf(e).clickMenuItem(ParamEditActivity.NEXT_ID);
		assertEquals("b.005", text(e, R.id.tvfuncode));

		// Without a logged-in user nothing is written.
		e.findViewById(R.id.btnSetVal).performClick();
		assertEquals(e.getString(R.string.noright), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void theEditorPollsAgainAfterTheUserReturnsAndBackReturnsItsResult() throws Exception {
		DebuggerRig.connect(18142);
		ActivityController<ParamEditActivity> c = openEditor("b.004");
		final ParamEditActivity e = c.get();
		// The value changed on the controller after the restart can only reach tvcurval if polling
		// runs again once the editor is back in front.
		c.pause().stop().restart().resume();
		DebuggerRig.send(ctl, "set b.004 390");
		DebuggerRig.waitFor("the value polled after returning", 10000, new ControllerLinkTest.Cond() {
			public boolean ok() {
				return "390".equals(text(e, R.id.tvcurval));
			}
		});
		// Back finishes an editor before its onStop: the parent gets the result set by then.
		ParamEditActivity back = openEditor("b.005").get();
		// The result must already be RESULT_OK when Back finishes the editor.
		back.onBackPressed();
		assertTrue(back.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(back).getResultCode());
	}

	// Both limit flags are set, so the down and up limits are the fixed raw values given.
	private static DeviceParam param(int scale, long offset, long down, long up) {
		DeviceParam dp = new DeviceParam();
		dp.mScale = scale;
		dp.mOffset = offset;
		dp.mDownLimitVal = down;
		dp.mUpLimitVal = up;
		dp.mLimitFlag = DeviceParam.PARAM_LMTFLAG_DOWN_VAL | DeviceParam.PARAM_LMTFLAG_UP_VAL;
		return dp;
	}

	@Test
	public void deviceParamConvertsScaledOffsetHexAndLayerValuesAndKeepsLimits() {
		// Scale and offset: raw = shown * scale - offset, and back.
		DeviceParam dp = param(10, 50, 0, 1000);
		// 12.3 times 10 minus 50 gives raw 73, and (73 + 50) / 10 gives 12.3 back. The raw limits
		// 0 and 1000 show as 5.0 and 105.0.
		assertEquals(73, dp.getLongVal("12.3"));
		assertEquals("12.3", dp.getValString(73));
		assertEquals("5.0", dp.getDownLimit());
		assertEquals("105.0", dp.getUpLimit());
		assertTrue(dp.isValidate("105.0"));
		assertFalse(dp.isValidate("105.1"));
		assertFalse(dp.isValidate("4.9"));
		assertFalse(dp.isValidate("abc"));
		// Text that cannot be parsed converts to 0 and fails validation.
		assertEquals(0, dp.getLongVal("abc"));

		DeviceParam hex = param(1, 0, 0, 17);
		hex.mFlags = DeviceParam.PARAM_FLAG_HEX;
		// The hex flag shows 17 as 0x11. 0x12 is 18, above the up limit of 17.
		assertEquals("0x11", hex.getValString(17));
		assertEquals(17, hex.getLongVal("0x11"));
		assertFalse(hex.isValidate("0x12"));

		// A limit that refers to another parameter takes that one's value; min() the smaller one.
		DeviceParam ref = param(1, 0, 1, 0);
		ref.mLimitFlag = DeviceParam.PARAM_LMTFLAG_DOWN_VAL | DeviceParam.PARAM_LMTFLAG_UP_REF;
		ref.mUpLimitRefFuncode = "d.002";
		ref.setUpLimitRefVal(5);
		// With UP_REF the up limit is the referenced value, 5, so 5 passes and 6 fails.
		assertTrue(ref.isValidate("5"));
		assertFalse(ref.isValidate("6"));
		ref.mLimitFlag = DeviceParam.PARAM_LMTFLAG_DOWN_VAL | DeviceParam.PARAM_LMTFLAG_UP_MINREFVAL;
		ref.mUpLimitVal = 3;
		// With UP_MINREFVAL the smaller of the reference value 5 and mUpLimitVal 3 is used, so the
		// limit is 3.
		assertEquals("3", ref.getUpLimit());
		assertFalse(ref.isValidate("4"));

		// Layer names: up to two of + - 0-9 A-Z, packed one byte each.
		DeviceParam lay = param(1, 0, 0, 0);
		lay.mType = DeviceParam.PARAM_TYPE_LAYSTR;
		// 'A' is 0x41 in the high byte and '1' is 0x31 in the low byte. Lower-case letters and a
		// third character are rejected.
		assertEquals(0x4131, lay.getLongVal("A1"));
		assertEquals("A1", lay.getValString(0x4131));
		assertFalse(lay.isValidate("a1"));
		assertFalse(lay.isValidate("A12"));

		// A value out of limits is not set; file values are kept without the check.
		assertFalse(dp.validAndSet("200"));
		assertFalse(dp.isModified());
		assertTrue(dp.validAndSetFile1("200"));
		assertEquals("200.0", dp.getFile1Val());
	}

	@Test
	public void negativeScaledValuesRoundToTheNearestRawValue() {
		DeviceParam dp = param(10, 0, -123, 0);
		// -12.3 times 10 rounds to -123, the down limit. -12.39 gives -123.9, which rounds to
		// -124, below the limit, so it fails.
		assertEquals(-123, dp.getLongVal("-12.3"));
		assertFalse(dp.isValidate("-12.39"));
		assertTrue(dp.validAndSetFile1("-12.3"));
		assertEquals("-12.3", dp.getFile1Val());
	}
}

/*
 * Tests LockDeviceActivity's lock and unlock. One test uses a lock controller on port 18081 that
 * records each device's state in stubs/run/lockstate.json. The others use in-test sockets that
 * capture the 14-byte request and send crafted replies. screen() fills in the port, device id and
 * protocol checkbox on a fresh activity. result() clears old toasts, runs the action and waits for
 * the toast it shows, which is the only outcome the activity exposes.
 */
package com.belrivio.live;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.CheckBox;
import android.widget.EditText;

import com.selvatia.idmstoolkit.R;

import java.io.DataInputStream;
import java.io.File;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/* J22: lock and unlock a lift through the lock controller, both protocols, with its errors. */
@RunWith(RobolectricTestRunner.class)
public class LockDeviceTest {
	/**
	 * Builds a new activity on every call, so fields are never left over from a previous call. The
	 * fields are filled only after setup has run.
	 */
	private static LockDeviceActivity screen(String port, String devId, boolean newProto) {
		LockDeviceActivity a = Robolectric.buildActivity(LockDeviceActivity.class).setup().get();
		((EditText) a.findViewById(R.id.editDevPort)).setText(port);
		((EditText) a.findViewById(R.id.editDevId)).setText(devId);
		((CheckBox) a.findViewById(R.id.cbNewProto)).setChecked(newProto);
		return a;
	}

	/**
	 * Toasts are reset first so that a toast from an earlier step is not mistaken for this one.
	 * The view argument is null.
	 */
	private static String result(boolean lock, LockDeviceActivity a) throws Exception {
		ShadowToast.reset();
		if (lock) {
			a.lock(null);
		} else {
			a.unlock(null);
		}
		XmppPeer.waitFor("lock result", () -> ShadowToast.getTextOfLatestToast() != null);
		return ShadowToast.getTextOfLatestToast();
	}

	private static String state(String devId) throws Exception {
		String json = new String(Files.readAllBytes(new File("stubs/run/lockstate.json").toPath()), "UTF-8");
		// This is a plain substring match on the exact spacing of the JSON. Any other form, or a
		// missing id, reads as unlocked.
		return json.contains("\"" + devId + "\": \"locked\"") ? "locked" : "unlocked";
	}

	@Test
	public void lockAndUnlockInBothProtocolsNeedALoginAndReportErrors() throws Exception {
		LockDeviceActivity a = screen("18081", "42", true);
		// Before login the refusal toast is already showing when lock returns, with no wait
		// needed.
		a.lock(null);
		assertEquals(a.getString(R.string.noright), ShadowToast.getTextOfLatestToast());

		XmppPeer.appLoginOk("alice", "alice123");
		assertEquals(a.getString(R.string.locksucc), result(true, a));
		assertEquals("locked", state("42"));
		// The device id stays 42 while the protocol is switched, so the state saved by one
		// protocol is what the other one changes.
		a = screen("18081", "42", false);
		assertEquals(a.getString(R.string.unlocksucc), result(false, a));
		assertEquals("unlocked", state("42"));
		assertEquals(a.getString(R.string.locksucc), result(true, a));
		assertEquals("locked", state("42"));
		a = screen("18081", "42", true);
		assertEquals(a.getString(R.string.unlocksucc), result(false, a));
		assertEquals("unlocked", state("42"));

		// Error cases: id 7 gives opfail, a non-numeric id gives invaliddevID, and port 18099
		// gives networkfail.
		assertEquals(a.getString(R.string.opfail), result(true, screen("18081", "7", true)));
		assertEquals(a.getString(R.string.invaliddevID), result(true, screen("18081", "lift-7", true)));
		assertEquals(a.getString(R.string.networkfail), result(true, screen("18099", "42", true)));
	}

	@Test
	public void newProtocolRepliesAreTakenOnlyWithTheirChecksumAndFunction() throws Exception {
		XmppPeer.appLoginOk("alice", "alice123");
		// Port 0 lets the system pick a free port, which is then handed to the screen.
		final ServerSocket server = new ServerSocket(0);
		final byte[] request = new byte[14];
		Thread t = new Thread() {
			public void run() {
				try (Socket s = server.accept()) {
					new DataInputStream(s.getInputStream()).readFully(request);
					OutputStream out = s.getOutputStream();
					out.write(reply(0x0a, 1, true)); // bad checksum: skipped
					out.write(reply(0x0b, 1, false)); // other function: skipped
					out.write(reply(0x0a, 2, false)); // the answer: unlocked
					// Holding the socket open keeps the client from seeing end of stream before it
					// has read the third reply.
					Thread.sleep(2000);
				} catch (Exception e) {
				}
			}
		};
		t.start();
		LockDeviceActivity a = screen(String.valueOf(server.getLocalPort()), "305419896", true);
		// Lock was requested but unlocksucc is shown, so the message follows the result byte of
		// the accepted reply (2) and not the action that was requested.
		assertEquals(a.getString(R.string.unlocksucc), result(true, a));
		server.close();

		// The request checksum is the sum of bytes 0 to 11, cut to 16 bits and stored big-endian
		// in bytes 12 and 13.
		int sum = 0;
		for (int i = 0; i < 12; i++) {
			sum += request[i] & 0xff;
		}
		assertEquals(sum & 0xffff, ((request[12] & 0xff) << 8) | (request[13] & 0xff));
		// 305419896 is 0x12345678, so byte 5 holding 0x12 and byte 8 holding 0x78 puts the id
		// big-endian in bytes 5 to 8. Byte 9 is 1 for this lock request.
		assertEquals(0x12, request[5]);
		assertEquals(0x78, request[8]);
		assertEquals(1, request[9]);
	}

	@Test
	public void aReplyCutOffByTheDeviceIsANetworkFailure() throws Exception {
		XmppPeer.appLoginOk("alice", "alice123");
		final ServerSocket server = new ServerSocket(0);
		Thread t = new Thread() {
			public void run() {
				try (Socket s = server.accept()) {
					new DataInputStream(s.getInputStream()).readFully(new byte[14]);
					// Only 5 of the 14 reply bytes are sent before the socket closes, and the
					// screen reports netiofail rather than networkfail.
					s.getOutputStream().write(reply(0x0a, 1, false), 0, 5);
				} catch (Exception e) {
				}
			}
		};
		t.start();
		LockDeviceActivity a = screen(String.valueOf(server.getLocalPort()), "42", true);
		assertEquals(a.getString(R.string.netiofail), result(true, a));
		server.close();
	}

	/**
	 * Builds a 14-byte reply with the function in byte 4, the result in byte 5 and id 0x12345678
	 * in bytes 6 to 9. The sum covers bytes 0 to 10; byte 11 is zero, so it equals a 12-byte sum.
	 * Example for function 0x0a and result 1: the sum is 515, or 0x0203, so the reply ends 0x02
	 * 0x03. badSum adds one.
	 */
	private static byte[] reply(int function, int result, boolean badSum) {
		byte[] b = { 0x63, 0x72, 0x0e, 1, (byte) function, (byte) result, 0x12, 0x34, 0x56, 0x78, 0, 0, 0, 0 };
		int sum = 0;
		for (int i = 0; i < 11; i++) {
			sum += b[i] & 0xff;
		}
		if (badSum) {
			sum++;
		}
		b[12] = (byte) (sum >> 8);
		b[13] = (byte) sum;
		return b;
	}
}

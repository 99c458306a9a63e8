/*
 * Drives the app's controller link end to end: the connection screen against controller scripts on
 * local ports, the Bluetooth device picker, the loading of parameter definitions for both device
 * types, and FrameWriter and FrameReader fed from in-memory streams. The link does its network
 * work on its own threads and posts UI updates to the main looper, so every wait pumps that looper
 * while it polls. DebuggerRig reuses waitFor, Cond and connect.
 */
package com.belrivio.live;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.EditText;
import android.widget.ListView;

import com.selvatia.idmstoolkit.R;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.Collections;
import java.util.concurrent.CountDownLatch;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/* J7 connect (Wi-Fi and Bluetooth), J8 profile and names, and the framing rules of the link. */
@RunWith(RobolectricTestRunner.class)
public class ControllerLinkTest {
	/**
	 * A condition polled by waitFor. The anonymous implementations read state captured in final
	 * locals.
	 */
	interface Cond {
		boolean ok();
	}

	/**
	 * Polls c about every 50 ms until it holds or ms of wall time have passed. Each round runs the
	 * work queued on the main looper, so broadcasts and title changes posted by the link's threads
	 * take effect. The looper clock does not advance, so delayed posts stay pending. A last idle
	 * after success lets the UI catch up with the state that satisfied c.
	 */
	static void waitFor(String what, long ms, Cond c) throws InterruptedException {
		long end = System.currentTimeMillis() + ms;
		while (!c.ok()) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out waiting for " + what);
			}
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(50);
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * True once every parameter whose group is 0 or more has bit 0x20000 set in mFlags; parameters
	 * with a negative group are not checked. With mTotalParamNum 0 the loop checks nothing and the
	 * result is still false, so an empty definition table never counts as loaded.
	 */
	static boolean allLoaded(SwordDevice d) {
		for (int i = 0; i < d.mTotalParamNum; i++) {
			if (d.mParams[i].mGroup >= 0 && (d.mParams[i].mFlags & 0x20000) == 0) {
				return false;
			}
		}
		return d.mTotalParamNum > 0;
	}

	/* Connects the debugger to the controller at host:port from the device connection screen. */
	static DevConectActivity connect(int type, int port) throws InterruptedException {
		// Sets the type on the app-wide SwordDevice, which the screen and every later step share.
		IdmsApp.getInstance().getSwordDevice().setDeviceType(type);
		return connect(Robolectric.buildActivity(DevConectActivity.class).setup().get(), port);
	}

	/* Puts the port in on that screen, taps Connect and waits for recognition and every parameter. */
	static DevConectActivity connect(DevConectActivity a, int port) throws InterruptedException {
		final SwordDevice dev = IdmsApp.getInstance().getSwordDevice();
		((EditText) a.findViewById(R.id.editDevPort)).setText(String.valueOf(port));
		a.findViewById(R.id.btnConnect).performClick();
		// All three must hold in the same poll: state 4, definition loading finished and
		// allLoaded, within 20 s.
		waitFor("recognition and load", 20000, new Cond() {
			public boolean ok() {
				return dev.getState() == 4 && !dev.isLoadingParamDef() && allLoaded(dev);
			}
		});
		return a;
	}

	@Test
	public void wifiConnectRecognisesAndLoadsEveryParameterThenResetDropsTheLink() throws Exception {
		// Nothing in this test starts a controller, so ports 18080 and 18083 must already be
		// served when it runs.
		DevConectActivity a = connect(1, 18080);
		SwordDevice dev = IdmsApp.getInstance().getSwordDevice();
		assertEquals(a.getString(R.string.dsrecognized), a.getTitle().toString());
		assertEquals(307, dev.findParam("A.017").mValLoad);
		assertTrue(dev.getDevInfo().contains("id=" + dev.getDevId() + ","));
		assertTrue(dev.getDevInfo().contains("verInstrBoard="));

		// The wait needs both the state back at 0 and Connect visible again on the same screen.
		a.findViewById(R.id.btnReset).performClick();
		final SwordDevice d = dev;
		final DevConectActivity screen = a;
		waitFor("reset shown", 5000, new Cond() {
			public boolean ok() {
				return d.getState() == 0 && screen.findViewById(R.id.btnConnect).isShown();
			}
		});
		assertTrue(!d.isConnected());

		// Reconnects with type 2 on another port through the same SwordDevice, so the info and
		// definitions now come from the escalator controller.
		connect(2, 18083);
		assertTrue(dev.getDevInfo().startsWith("type=escalator"));
		assertNotNull(dev.findParam("F91.00"));
	}

	@Test
	public void aFailedConnectOffersResetOnlyThenTheRightPortConnects() throws Exception {
		final SwordDevice dev = IdmsApp.getInstance().getSwordDevice();
		dev.setDeviceType(1);
		final DevConectActivity a = Robolectric.buildActivity(DevConectActivity.class).setup().get();
		((EditText) a.findViewById(R.id.editDevPort)).setText("18099"); // no controller there
		a.findViewById(R.id.btnConnect).performClick();
		// the state is set before its broadcast, which sets the title: wait for both
		waitFor("link fault", 20000, new Cond() {
			public boolean ok() {
				return dev.getState() == 5 && a.getString(R.string.dsfaultlink).contentEquals(a.getTitle());
			}
		});
		assertEquals(a.getString(R.string.dsfaultlink), a.getTitle().toString());
		// After a failed connect only Reset is offered, and Connect stays hidden until the reset.
		assertFalse(a.findViewById(R.id.btnConnect).isShown());
		assertTrue(a.findViewById(R.id.btnReset).isShown());

		a.findViewById(R.id.btnReset).performClick();
		waitFor("Connect after reset", 5000, new Cond() {
			public boolean ok() {
				return dev.getState() == 0 && a.findViewById(R.id.btnConnect).isShown();
			}
		});
		// The same screen instance connects afterwards, so a link fault does not require a new
		// screen.
		connect(a, 18080);
		assertEquals(a.getString(R.string.dsrecognized), a.getTitle().toString());
	}

	@Test
	public void aStoppedControllerIsNoticed() throws Exception {
		// Starts a controller script of its own on port 18090 so that it can be stopped mid-test.
		// Its output goes to a log file under target.
		Process p = new ProcessBuilder("python3", new File("stubs/lift_controller.py").getAbsolutePath(),
				"--port", "18090", "--mode", "elevator").redirectErrorStream(true)
				.redirectOutput(new File("target/lift18090.log")).start();
		try {
			// This launch does not wait for the script's output, so a fixed pause gives it time to
			// start listening.
			Thread.sleep(800);
			final DevConectActivity a = connect(1, 18090);
			// Ends the controller while the link is up, then waits for the process to exit.
			p.destroy();
			p.waitFor();
			final SwordDevice dev = IdmsApp.getInstance().getSwordDevice();
			waitFor("the lost link", 5000, new Cond() {
				public boolean ok() {
					return !dev.isConnected();
				}
			});
			// Asks for a parameter over the lost link. The wait below then expects state 5
			// together with the link-fault title.
			dev.readParam(0, 17, null);
			waitFor("link fault", 20000, new Cond() {
				public boolean ok() {
					return dev.getState() == 5 && a.getString(R.string.dsfaultlink).contentEquals(a.getTitle());
				}
			});
			assertEquals(a.getString(R.string.dsfaultlink), a.getTitle().toString());
		} finally {
			// Also runs when an assertion fails, so the script does not outlive the test.
			p.destroy();
		}
	}

	@Test
	public void bluetoothListShowsBondedDevicesAndSavesThePick() {
		// The bonded device is set on the shadow adapter before the list screen is built, so the
		// paired list holds exactly that device.
		BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
		BluetoothDevice dev = adapter.getRemoteDevice("00:11:22:33:44:55");
		shadowOf(adapter).setBondedDevices(Collections.singleton(dev));
		BluetoothDeviceListActivity a = Robolectric.buildActivity(BluetoothDeviceListActivity.class).setup().get();
		ListView paired = (ListView) a.findViewById(R.id.paired_devices);
		assertEquals(1, paired.getAdapter().getCount());
		// Clicking the row must save its address in the default shared preferences under
		// debugger.bluetooth.addr.
		paired.performItemClick(paired.getAdapter().getView(0, null, paired), 0, 0);
		assertEquals("00:11:22:33:44:55", PreferenceManager.getDefaultSharedPreferences(a)
				.getString("debugger.bluetooth.addr", null));
	}

	@Test
	public void profileAndNamesOfBothDeviceTypesLoad() throws Exception {
		final SwordDevice dev = IdmsApp.getInstance().getSwordDevice();
		// Type 2 first and type 1 last, so the definitions left loaded are type 1's, which the
		// asserts after the loop read.
		for (final int type : new int[] { 2, 1 }) {
			dev.setDeviceType(type);
			// No link is made here: the definitions must appear after setDeviceType alone.
			waitFor("definitions", 10000, new Cond() {
				public boolean ok() {
					return !dev.isLoadingParamDef() && dev.mTotalParamNum > 0
							&& dev.findParam(type == 1 ? "A.017" : "F91.00") != null;
				}
			});
		}
		assertEquals("Main board software version", dev.findParam("A.017").mName);
		assertEquals("电机参数", dev.mParamGroups.get(1).mName); // language 0's assets
		// Group 0, index 17 must resolve to the same parameter as the code A.017.
		assertEquals(dev.findParam(0, 17), dev.findParam("A.017"));
	}

	/* A FrameReader over bytes, as the link's reader thread sees them. */
	private static FrameReader reader(final byte[] bytes) {
		// A DeviceConnection whose input is a byte array. The stream is a field, so every
		// getInputStream call continues through the same bytes instead of starting over.
		DeviceConnection c = new DeviceConnection(IdmsApp.getInstance()) {
			InputStream in = new ByteArrayInputStream(bytes);

			@Override
			public InputStream getInputStream() {
				return in;
			}
		};
		return new FrameReader(c);
	}

	@Test
	public void aFailedWriteFreesTheSendersWaitingOnAFullQueue() throws Exception {
		// Stays closed until the test lets the write fail, so the writer blocks inside its first
		// write.
		final CountDownLatch linkLost = new CountDownLatch(1);
		final FrameWriter w = new FrameWriter(new DeviceConnection(IdmsApp.getInstance()) {
			@Override
			public OutputStream getOutputStream() {
				return new OutputStream() {
					// Every byte written waits on the latch and then throws, as a dropped
					// connection would.
					public void write(int b) throws IOException {
						try {
							linkLost.await();
						} catch (InterruptedException e) {
						}
						throw new IOException("connection reset");
					}
				};
			}
		});
		// startup comes before the first sendFrame, so that frames are taken off the queue and
		// written.
		w.startup();
		// One frame object is sent twelve times. An mLen of 1 is enough for the one-byte writes of
		// this stream.
		final DeviceFrame fr = DeviceFrame.obtain();
		fr.mLen = 1;
		Thread sender = new Thread() {
			public void run() {
				for (int i = 0; i < 12; i++) { // one in the write, ten queued, the last waits
					w.sendFrame(fr);
				}
			}
		};
		// A daemon thread, so a sender that stays blocked cannot keep the test JVM alive.
		sender.setDaemon(true);
		sender.start();
		sender.join(1000);
		// After 1 s the sender must still be blocked, waiting for room in the full queue.
		assertTrue(sender.isAlive());
		// Releasing the latch makes the pending write throw. The sender must then return within 5
		// s, so the failed write also wakes senders that are waiting for room.
		linkLost.countDown();
		sender.join(5000);
		assertFalse(sender.isAlive());
	}

	/**
	 * Builds the wire bytes of a frame with a DownloadCheckReqParams body and a fixed device id.
	 * Only mLen bytes of mBuf are copied. start differs between calls, so two frames can be told
	 * apart.
	 */
	private static byte[] frame(int cmd, int start) {
		DeviceFrame fr = DeviceFrame.obtain();
		DownloadCheckReqParams p = new DownloadCheckReqParams();
		p.mNum = 2;
		p.mStartIndex = start;
		fr.mCmd = cmd;
		fr.mDevId = 0x80000001L;
		fr.mParam = p;
		DeviceFrame.buildFrame(fr);
		return Arrays.copyOf(fr.mBuf, fr.mLen);
	}

	@Test
	public void framingSkipsBadHeadersLengthsAndChecksumsAndResyncsOnANewFrame() throws Exception {
		// good and other differ only in the start index, so each assertion can tell which frame
		// was returned.
		byte[] good = frame(11, 1);
		byte[] other = frame(11, 2);
		// A 24-byte frame whose tail starts the next frame: its checksum fails and the reader must
		// resync on "SW" with the new frame's length.
		byte[] cut = new byte[24];
		cut[0] = 'S';
		cut[1] = 'W';
		cut[3] = 24;
		cut[5] = 11;
		System.arraycopy(other, 0, cut, 20, 4);
		ByteArrayOutputStream s = new ByteArrayOutputStream();
		s.write(new byte[] { 1, 'S', 'X', 'S', 'W', 0, 5 }); // garbage, bad header, length <= 12
		s.write(good);
		byte[] badSum = good.clone();
		badSum[good.length - 1]++;
		s.write(badSum);
		s.write(cut);
		// The rest of other, after the 4 bytes already placed in cut's tail, so the frame found by
		// the resync is whole.
		s.write(other, 4, other.length - 4);
		FrameReader r = reader(s.toByteArray());

		// A return of 0 means a frame was read within 500 ms. The leading garbage, the bad header
		// and the short length are passed over on the way to good.
		assertEquals(0, r.mReceiver.readFrame(500));
		assertTrue(Arrays.equals(good, Arrays.copyOf(r.mReceiver.mRxFrame.mBuf, good.length)));
		// The receiver is reset between frames, before the next readFrame.
		r.mReceiver.reset();
		// The next success must be other: badSum fails its checksum, and cut is dropped in favour
		// of the frame that starts in its tail.
		assertEquals(0, r.mReceiver.readFrame(500));
		assertTrue(Arrays.equals(other, Arrays.copyOf(r.mReceiver.mRxFrame.mBuf, other.length)));
		// parse reads the device id back out of the received bytes, which shows the resynced frame
		// decodes like a built one.
		DeviceFrame.parse(r.mReceiver.mRxFrame);
		assertEquals(0x80000001L, r.mReceiver.mRxFrame.mDevId);
		r.mReceiver.reset();
		try {
			// Only the end of the stream is left, and readFrame must report it as an IOException
			// instead of returning a value.
			r.mReceiver.readFrame(500);
			throw new AssertionError("end of stream not reported");
		} catch (IOException expected) {
		}
	}
}

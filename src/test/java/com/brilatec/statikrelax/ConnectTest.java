/*
 * Runs the app against a SensorStandIn paired as "SR 4711" and checks the status line while
 * connecting. One test refuses connects until the status shows the second attempt, then allows
 * them and expects the connected name and the serial. The other refuses every connect and expects
 * the picker to be started again, AppState.SR left null and the wake lock released.
 */
package com.brilatec.statikrelax;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import com.brilatec.statikrelax.sensor.AppStart;
import com.brilatec.statikrelax.sensor.SensorStandIn;

import org.junit.Test;
import org.robolectric.shadows.ShadowPowerManager;

/** Connecting, retries, connected with the device name and serial. */
public class ConnectTest extends AppTestBase {

	@Test
	public void failedConnectIsRetriedThenConnectedWithNameAndSerial() {
		sensor = new SensorStandIn(device);
		sensor.nModules |= SensorStandIn.MODULE_MOBILE_LICENCE;
		sensor.refuseConnects(true);
		MainActivity main = AppStart.launchAndPick(R.id.btAccu);
		waitFor(() -> text(main, R.id.statusText).equals(string(R.string.STATUS_CONNECTING) + " (2)"));

		// Connects are allowed again only after the retry has been seen, so this test covers a
		// failed attempt followed by a successful one.
		sensor.refuseConnects(false);
		waitFor(() -> text(main, R.id.statusText).equals(string(R.string.STATUS_CONNECTED) + " SR 4711"));
		waitFor(() -> "0Cx132A".equals(AppState.SR.getDeviceSerial()));
	}

	@Test
	public void givesUpAfterTheConnectAttemptsAndReopensThePicker() {
		sensor = new SensorStandIn(device);
		sensor.refuseConnects(true);
		MainActivity main = AppStart.launchAndPick(R.id.btAccu);
		assertEquals(DeviceListActivity.class.getName(), waitForStarted(main).intent.getComponent().getClassName());
		assertNull(AppState.SR);
		assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
	}
}

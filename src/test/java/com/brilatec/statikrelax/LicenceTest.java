/*
 * Checks the two refusals that come after connecting: a sensor without the mobile licence module,
 * and one with the licence but old firmware. Each case must show its own alert and leave the
 * connection state at NONE.
 */
package com.brilatec.statikrelax;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import com.brilatec.statikrelax.io.Device;
import com.brilatec.statikrelax.io.DeviceDefinitions.CONNECTION_STATE;
import com.brilatec.statikrelax.sensor.AppStart;
import com.brilatec.statikrelax.sensor.SensorStandIn;

import org.junit.Test;

/** The licence and firmware checks. */
public class LicenceTest extends AppTestBase {

	@Test
	public void noMobileLicenceAlertsDisconnectsAndReopensPickerAfterOk() {
		sensor = new SensorStandIn(device);
		MainActivity main = AppStart.launchAndPick(R.id.btAccu);
		Device sr = AppState.SR;
		waitFor(() -> openAlerts().contains(string(R.string.NO_MOBILE_LICENSE_TITLE)));
		assertEquals(CONNECTION_STATE.NONE, sr.getConnectionState());
		// Lets the app run for a while to show that the picker is not reopened on its own. It is
		// reopened only after OK.
		AppStart.run(500);
		assertNull(shadowOf(main).getNextStartedActivityForResult());

		pressOk();
		waitForStarted(main);
	}

	@Test
	public void oldFirmwareAlertsAndDisconnects() {
		sensor = new SensorStandIn(device);
		sensor.nModules |= SensorStandIn.MODULE_MOBILE_LICENCE;
		// 0x1F is below 0x21; its low digit is not to be read as the decimal "15"
		sensor.nFirmware = 0x1F;
		AppStart.launchAndPick(R.id.btAccu);
		Device sr = AppState.SR;
		waitFor(() -> openAlerts().contains(string(R.string.OLD_FIRMWARE_TITLE)));
		assertEquals(CONNECTION_STATE.NONE, sr.getConnectionState());
		// The licence bit is set, so the licence alert must not appear as well.
		assertFalse(openAlerts().contains(string(R.string.NO_MOBILE_LICENSE_TITLE)));
	}
}

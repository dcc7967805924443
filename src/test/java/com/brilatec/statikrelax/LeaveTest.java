/*
 * Connects with the licence, then presses Back. Checks that the disconnect question appears, and
 * that OK leaves the old device disconnected, clears AppState.SR and finishes the activity.
 */
package com.brilatec.statikrelax;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.brilatec.statikrelax.io.Device;
import com.brilatec.statikrelax.io.DeviceDefinitions.CONNECTION_STATE;

import org.junit.Test;

/** Back asks to disconnect; OK disconnects and closes the app. */
public class LeaveTest extends AppTestBase {

	@Test
	public void backAsksThenDisconnectsAndCloses() {
		MainActivity main = connectLicensed();
		// The device is kept here because AppState.SR is already null after OK.
		Device sr = AppState.SR;
		main.onBackPressed();
		assertTrue(openAlerts().contains(string(R.string.DISCONNECTING_TITLE)));
		pressOk();
		assertEquals(CONNECTION_STATE.NONE, sr.getConnectionState());
		assertNull(AppState.SR);
		assertTrue(main.isFinishing());
	}
}

/*
 * Checks power saving with a measuring sensor. A tension of 10 puts the device into STANDBY while
 * the status still reads connected, the trend is hidden and no other activity is started. After
 * the tension returns to 70 and ten minutes of looper time pass, the app connects a second time
 * and is ACTIVE again.
 */
package com.brilatec.statikrelax;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;

import com.brilatec.statikrelax.io.DeviceDefinitions.SR_POWER_STATE;
import com.brilatec.statikrelax.sensor.AppStart;
import com.brilatec.statikrelax.sensor.SensorStandIn;

import org.junit.Test;

import java.time.Duration;

/** Standby at low tension, reconnect after the power saving interval. */
public class PowerSavingTest extends AppTestBase {

	@Test
	public void lowTensionGoesToStandbyAndReconnectsLater() {
		MainActivity main = connectLicensedWith(s -> {
			s.nSrState = SensorStandIn.MEASURING;
			s.nTension = 10;
		});
		waitFor(() -> AppState.SR.getPowerState() == SR_POWER_STATE.STANDBY);
		assertTrue(text(main, R.id.statusText).startsWith(string(R.string.STATUS_CONNECTED)));
		assertEquals(View.GONE, main.findViewById(R.id.Trend).getVisibility());
		assertNull(shadowOf(main).getNextStartedActivityForResult());

		sensor.nTension = 70;
		AppStart.run(200);
		// Advances the main looper's clock, so delayed work posted for the power saving interval
		// runs without real waiting.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(10));
		waitFor(() -> sensor.nConnects == 2 && AppState.SR.getPowerState() == SR_POWER_STATE.ACTIVE);
		assertTrue(text(main, R.id.statusText).startsWith(string(R.string.STATUS_CONNECTED)));
	}
}

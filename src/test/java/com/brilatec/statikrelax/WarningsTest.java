package com.brilatec.statikrelax;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.TextView;

import com.brilatec.statikrelax.sensor.SensorStandIn;

import org.junit.Test;

/** Memory full, electrodes detached and demo mode warnings. */
public class WarningsTest extends AppTestBase {

	@Test
	public void memoryFullAndDetachedElectrodesRaiseTheirAlerts() {
		connectLicensedWith(s -> { s.bMemoryFull = true; s.bElectrodesDetached = true; s.nSrState = SensorStandIn.MEASURING; });
		waitFor(() -> openAlerts().contains(string(R.string.WARN_ELECTRODES_DETACHED_TITLE)));
		// Checked after the electrodes alert has appeared, so both alerts must be open at the same
		// time.
		assertTrue(openAlerts().contains(string(R.string.WARN_MEMORY_FULL_TITLE)));
	}

	@Test
	public void demoSensorAlertsAndMarksTheStatusBar() {
		MainActivity main = connectLicensedWith(s -> s.nModules |= SensorStandIn.MODULE_DEMO);
		waitFor(() -> openAlerts().contains(string(R.string.DEMO_DEVICE)));
		assertEquals(string(R.string.STATUS_CONNECTED) + " " + string(R.string.DEMO_DEVICE) + " SR 4711",
				((TextView) main.findViewById(R.id.statusText)).getText().toString());
		assertEquals(R.drawable.status_bar_demo_style,
				shadowOf(main.findViewById(R.id.llStatusBar).getBackground()).getCreatedFromResId());
	}
}

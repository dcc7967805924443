/*
 * Drops the link of a measuring sensor and checks what follows. If the sensor accepts continuing,
 * the app reconnects and sends command 42. It ends connected and measuring after two connects,
 * with state-change flags 0 and then 1. If the sensor refuses, MainActivity starts
 * StartMeasuringActivity for calibration only, which shows the practice view and hides the config
 * info.
 */
package com.brilatec.statikrelax;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.brilatec.statikrelax.io.Device;
import com.brilatec.statikrelax.io.DeviceDefinitions.CONNECTION_STATE;
import com.brilatec.statikrelax.io.DeviceDefinitions.SR_STATE;
import com.brilatec.statikrelax.sensor.SensorStandIn;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** A link lost while measuring. */
public class LostLinkTest extends AppTestBase {

	@Test
	public void reconnectWithinHalfAnHourContinuesTheMeasurement() {
		connectLicensedWith(s -> s.nSrState = SensorStandIn.MEASURING);
		// arg1 of each connection state change: 1 marks a connection made again after failed attempts
		List<Integer> lstRestoreFlags = new ArrayList<Integer>();
		// The handler is registered after connecting, so only the changes caused by dropLink are
		// recorded.
		AppState.SR.registerHandler(new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				if (msg.what == Device.MESSAGE.SR_CONNECTION_STATE_CHANGED.ordinal()) lstRestoreFlags.add(msg.arg1);
			}
		});
		sensor.dropLink();
		waitFor(() -> sensor.lstCommands.contains(42) && AppState.SR.getSrState() == SR_STATE.MEASURING
				&& AppState.SR.getConnectionState() == CONNECTION_STATE.CONNECTED);
		// One connect at the start plus one reconnect.
		assertEquals(2, sensor.nConnects);
		assertEquals(Arrays.asList(0, 1), lstRestoreFlags);
	}

	@Test
	public void refusedContinueReopensStartMeasuringToCalibrate() {
		MainActivity main = connectLicensedWith(s -> {
			s.nSrState = SensorStandIn.MEASURING;
			s.bContinueAccepted = false;
		});
		sensor.dropLink();
		IntentForResult started = waitForStarted(main);
		assertEquals(StartMeasuringActivity.INTENT_ONLY_CALIBRATE, started.intent.getAction());
		// The activity is built from the started intent, so it sees the calibrate-only action.
		StartMeasuringActivity sm = Robolectric.buildActivity(StartMeasuringActivity.class, started.intent).setup().get();
		assertTrue(visible(sm, R.id.sv_application_practice));
		assertFalse(visible(sm, R.id.ll_startconfig_info));
	}
}

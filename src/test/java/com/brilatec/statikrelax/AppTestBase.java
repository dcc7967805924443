package com.brilatec.statikrelax;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.bluetooth.BluetoothDevice;
import android.os.Looper;
import android.widget.TextView;

import com.brilatec.statikrelax.sensor.AppStart;
import com.brilatec.statikrelax.sensor.SensorStandIn;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.util.function.BooleanSupplier;

/** Resets the app's statics, pairs the sensor's device, and drives the main looper. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
	protected BluetoothDevice device;
	protected SensorStandIn sensor;

	@Before
	public void resetApp() {
		p.SR = null;
		p.bSelectDeviceIntentOpen = false;
		p.iCurrentPage = 0;
		p.bAbsoluteEmgChart = false;
		p.xySeriesActivationData = null;
		p.xySeriesRiskData = null;
		p.xySeriesSavedData = null;
		device = AppStart.pairSensor("SR 4711");
	}

	@After
	public void closeAll() {
		if (sensor != null) sensor.stop();
		if (p.SR != null) p.SR.Disconnect();
		p.SR = null;
		for (Dialog d : ShadowDialog.getShownDialogs()) if (d.isShowing()) d.dismiss();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** the stand-in with the mobile licence, connected through the real picker */
	protected MainActivity connectLicensed() {
		sensor = new SensorStandIn(device);
		sensor.nModules |= SensorStandIn.MODULE_MOBILE_LICENCE;
		MainActivity main = AppStart.launchAndPick(R.id.btAccu);
		waitFor(() -> !"".equals(p.SR.getDeviceSerial()));
		return main;
	}

	/** runs the app until the condition holds; fails after about 5 s */
	protected static void waitFor(BooleanSupplier condition) {
		for (int i = 0; i < 250 && !condition.getAsBoolean(); i++) AppStart.run(20);
		if (!condition.getAsBoolean()) throw new AssertionError("condition not reached");
	}

	protected static String text(android.app.Activity a, int nId) {
		return ((TextView) a.findViewById(nId)).getText().toString();
	}

	protected static String string(int nId) {
		return RuntimeEnvironment.getApplication().getString(nId);
	}

	/** the title of the latest dialog if it is showing, else null */
	protected static String openAlert() {
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		return d != null && d.isShowing() ? shadowOf(d).getTitle().toString() : null;
	}
}

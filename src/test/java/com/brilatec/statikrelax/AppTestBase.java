package com.brilatec.statikrelax;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.bluetooth.BluetoothDevice;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.brilatec.statikrelax.sensor.AppStart;
import com.brilatec.statikrelax.sensor.SensorStandIn;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;

/** Resets the app's statics, pairs the sensor's device, and drives the main looper. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
	protected BluetoothDevice device;
	protected SensorStandIn sensor;

	@Before
	public void resetApp() {
		// AppState keeps statics across tests in one process. Each field is reset so no test sees
		// the device or chart data of the one before.
		AppState.SR = null;
		AppState.bSelectDeviceIntentOpen = false;
		AppState.iCurrentPage = 0;
		AppState.bAbsoluteEmgChart = false;
		AppState.xySeriesActivationData = null;
		AppState.xySeriesRiskData = null;
		AppState.xySeriesSavedData = null;
		// The name "SR 4711" is what the tests expect in the connected status text.
		device = AppStart.pairSensor("SR 4711");
	}

	@After
	public void closeAll() {
		if (sensor != null) sensor.stop();
		// Alert counts its open dialogs in a static: close them before the next test
		for (Dialog d : ShadowDialog.getShownDialogs()) if (d.isShowing()) d.dismiss();
		// Dismiss listeners run through the main looper; idling lets Alert's count fall back
		// before the next test.
		shadowOf(Looper.getMainLooper()).idle();
		if (AppState.SR != null) AppState.SR.Disconnect();
	}

	protected MainActivity connectLicensed() {
		return connectLicensedWith(s -> { });
	}

	/** the stand-in with the mobile licence and the given state, connected through the real picker */
	protected MainActivity connectLicensedWith(Consumer<SensorStandIn> state) {
		sensor = new SensorStandIn(device);
		// Without this module bit the app shows the no-licence alert instead of connecting.
		sensor.nModules |= SensorStandIn.MODULE_MOBILE_LICENCE;
		// Applied before the launch, so the sensor's first answers already carry this state.
		state.accept(sensor);
		MainActivity main = AppStart.launchAndPick(R.id.btAccu);
		// Waits until a serial has been read from the sensor, not just until the socket is open.
		waitFor(() -> !"".equals(AppState.SR.getDeviceSerial()));
		shadowOf(Looper.getMainLooper()).idle();
		return main;
	}

	/** runs the app until the condition holds; fails after about 10 s */
	protected static void waitFor(BooleanSupplier condition) {
		for (int i = 0; i < 500; i++) {
			if (condition.getAsBoolean()) return;
			AppStart.run(20);
		}
		throw new AssertionError("condition not reached");
	}

	protected static String text(Activity a, int nId) {
		return ((TextView) a.findViewById(nId)).getText().toString();
	}

	protected static String string(int nId) {
		return RuntimeEnvironment.getApplication().getString(nId);
	}

	/** runs the app until the activity has started another one for a result, and returns it */
	protected static IntentForResult waitForStarted(Activity a) {
		IntentForResult[] started = new IntentForResult[1];
		// Kept in an array because the lambda must hand the result out, and reading it consumes
		// that entry.
		waitFor(() -> (started[0] = shadowOf(a).getNextStartedActivityForResult()) != null);
		return started[0];
	}

	protected static int drawableOf(Activity a, int nImageViewId) {
		return shadowOf(((ImageView) a.findViewById(nImageViewId)).getDrawable()).getCreatedFromResId();
	}

	protected static boolean visible(Activity a, int nId) {
		return a.findViewById(nId).getVisibility() == View.VISIBLE;
	}

	/** the titles of the dialogs that are showing */
	protected static List<String> openAlerts() {
		List<String> titles = new ArrayList<String>();
		for (Dialog d : ShadowDialog.getShownDialogs())
			if (d.isShowing()) titles.add(shadowOf((AlertDialog) d).getTitle().toString());
		return titles;
	}

	/** presses OK on the latest dialog */
	protected static void pressOk() {
		// Idling runs the click listener and the dismiss that follows.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}
}

/*
 * Checks MainActivity's start under three Robolectric Bluetooth states. With the adapter on, it
 * opens DeviceListActivity for result with SELECT_DEVICE. With the adapter off, it first starts
 * the system enable request and opens the picker only after RESULT_OK comes back. With no
 * Bluetooth support, it shows a toast and finishes.
 */
package com.brilatec.statikrelax;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowBluetoothAdapter;
import org.robolectric.shadows.ShadowToast;

/** The start, with Bluetooth on, off and missing. */
public class StartTest extends AppTestBase {

	@Test
	public void bluetoothOnShowsFirstPageAndOpensPicker() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// The first entry of the VIEWS array is the title of the first page.
		assertEquals(main.getResources().getStringArray(R.array.VIEWS)[0], text(main, R.id.titleText));
		IntentForResult picker = shadowOf(main).getNextStartedActivityForResult();
		assertEquals(DeviceListActivity.class.getName(), picker.intent.getComponent().getClassName());
		assertEquals(MainActivity.REQUESTTYPE.SELECT_DEVICE.ordinal(), picker.requestCode);
	}

	@Test
	public void bluetoothOffAsksToEnableThenOpensPicker() {
		shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(false);
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		IntentForResult enable = shadowOf(main).getNextStartedActivityForResult();
		assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, enable.intent.getAction());

		// The adapter is switched on before the result arrives, as accepting the system prompt
		// would leave it.
		shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
		shadowOf(main).receiveResult(enable.intent, Activity.RESULT_OK, null);
		IntentForResult picker = shadowOf(main).getNextStartedActivityForResult();
		assertEquals(DeviceListActivity.class.getName(), picker.intent.getComponent().getClassName());
	}

	@Test
	public void noBluetoothToastsAndCloses() {
		// A static shadow setting; Robolectric resets shadow state between tests, so it does not
		// reach the other tests.
		ShadowBluetoothAdapter.setIsBluetoothSupported(false);
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		assertEquals(string(R.string.BLUETOOTH_UNAVAILABLE), ShadowToast.getTextOfLatestToast());
		assertTrue(main.isFinishing());
	}
}

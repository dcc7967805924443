/*
 * Drives DeviceListActivity and MainActivity under Robolectric. The tests set the bonded devices
 * and bond state through shadows, click list rows and battery buttons, and send the discovery
 * broadcasts by hand. They then check the result code and extras, the list rows, the stored
 * preference and the new device object.
 */
package com.brilatec.statikrelax;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.ListView;

import com.brilatec.statikrelax.io.DeviceDefinitions;
import com.brilatec.statikrelax.sensor.AppStart;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

import java.util.Arrays;
import java.util.HashSet;

/** Picking a device and its battery type. */
public class DeviceListTest extends AppTestBase {

	@Test
	public void pickedDeviceAndBatteryAreReturned() {
		BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
		BluetoothDevice other = adapter.getRemoteDevice("00:80:25:00:00:01");
		shadowOf(other).setName("SR other");
		// The bonded devices come from a set, so their order in the list is not fixed. nPos below
		// finds the sensor's row by the address at the end of its text.
		shadowOf(adapter).setBondedDevices(new HashSet<BluetoothDevice>(Arrays.asList(other, device)));

		DeviceListActivity list = Robolectric.buildActivity(DeviceListActivity.class).setup().get();
		ListView lv = (ListView) list.findViewById(R.id.bluetooth_devices);
		assertEquals(2, lv.getAdapter().getCount());
		int nPos = ((String) lv.getAdapter().getItem(0)).endsWith(AppStart.SENSOR_MAC) ? 0 : 1;
		// The listener reads the text of the clicked view, so the real row view from getView is
		// passed in.
		lv.performItemClick(lv.getAdapter().getView(nPos, null, lv), nPos, 0);
		// The battery buttons exist only after the row click has swapped the layout.
		list.findViewById(R.id.btAlkaline).performClick();

		assertEquals(Activity.RESULT_OK, shadowOf(list).getResultCode());
		Intent result = shadowOf(list).getResultIntent();
		assertEquals(AppStart.SENSOR_MAC, result.getStringExtra(DeviceListActivity.EXTRA_DEVICE_ADDRESS));
		assertEquals(DeviceDefinitions.BATTERY_TYPE.ALKALINE.ordinal(), result.getIntExtra(DeviceListActivity.EXTRA_DEVICE_BATTERY, -1));
	}

	@Test
	public void emptyListSaysSoAndScanAddsFoundDevices() {
		BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
		shadowOf(adapter).setBondedDevices(new HashSet<BluetoothDevice>());
		// The device is made unbonded, so the receiver adds it on ACTION_FOUND. A bonded device
		// would be skipped there.
		shadowOf(device).setBondState(BluetoothDevice.BOND_NONE);

		DeviceListActivity list = Robolectric.buildActivity(DeviceListActivity.class).setup().get();
		ListView lv = (ListView) list.findViewById(R.id.bluetooth_devices);
		assertEquals(string(R.string.NONE_PAIRED), lv.getAdapter().getItem(0));
		list.findViewById(R.id.button_scan).performClick();
		assertEquals(string(R.string.STATUS_SEARCHING), list.getTitle().toString());
		list.sendBroadcast(new Intent(BluetoothDevice.ACTION_FOUND).putExtra(BluetoothDevice.EXTRA_DEVICE, device));
		list.sendBroadcast(new Intent(BluetoothAdapter.ACTION_DISCOVERY_FINISHED));
		// The broadcasts are delivered through the main looper, so it is idled before the list is
		// read.
		shadowOf(Looper.getMainLooper()).idle();
		// One row: the scan removed NONE_PAIRED and the found device was added.
		assertEquals(1, lv.getAdapter().getCount());
		assertEquals("SR 4711\n" + AppStart.SENSOR_MAC, lv.getAdapter().getItem(0));

		// A second picker with no bonded devices and nothing found. The scan removes NONE_PAIRED,
		// the list is empty when ACTION_DISCOVERY_FINISHED arrives, and NONE_FOUND is added.
		DeviceListActivity none = Robolectric.buildActivity(DeviceListActivity.class).setup().get();
		none.findViewById(R.id.button_scan).performClick();
		none.sendBroadcast(new Intent(BluetoothAdapter.ACTION_DISCOVERY_FINISHED));
		shadowOf(Looper.getMainLooper()).idle();
		ListView empty = (ListView) none.findViewById(R.id.bluetooth_devices);
		assertEquals(1, empty.getAdapter().getCount());
		assertEquals(string(R.string.NONE_FOUND), empty.getAdapter().getItem(0));
	}

	@Test
	public void mainActivityStoresBatteryTypeAndConnects() {
		AppStart.launchAndPick(R.id.btLithium);
		assertEquals("2", PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication())
				.getString("batteryType", null));
		assertNotNull(AppState.SR);
		assertEquals(DeviceDefinitions.BATTERY_TYPE.LITHIUM, AppState.SR.getBatteryType());
		// Waits until a connection attempt has at least begun.
		waitFor(() -> AppState.SR.getConnectionState() != DeviceDefinitions.CONNECTION_STATE.NONE);
	}

	@Test
	public void cancelledPickerClosesTheApp() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// MainActivity starts the picker for a result as soon as it is created. Answering with
		// RESULT_CANCELED, as Back would, must finish the app without creating a device.
		IntentForResult picker = shadowOf(main).getNextStartedActivityForResult();
		shadowOf(main).receiveResult(picker.intent, Activity.RESULT_CANCELED, null);
		assertNull(AppState.SR);
		assertTrue(main.isFinishing());
	}
}

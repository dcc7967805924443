/*
 * Lets the user pick a Bluetooth device and then a battery type, and returns both as the activity
 * result. onCreate fills the list with bonded devices, one row each, as name, newline, address.
 * The scan button starts discovery, and the broadcast receiver adds any unbonded device it finds
 * and resets the title when the scan ends. A row click takes the address from the end of the row
 * text and swaps the screen to three battery buttons. A battery click puts the address and the
 * enum ordinal into the result intent and finishes. The receiver registered in onCreate is removed
 * in onDestroy.
 */
package com.brilatec.statikrelax;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.brilatec.statikrelax.io.DeviceDefinitions;

/**
 * Device picker: lists the paired devices, adds the ones a scan finds, then asks for the battery
 * type. Returns the MAC address and the BATTERY_TYPE ordinal of the choice.
 */
public class DeviceListActivity extends Activity {
	/**
	 * Keys for the result intent extras. The caller reads the values back with these same
	 * constants.
	 */
	public static final String EXTRA_DEVICE_ADDRESS = "device_address";
	public static final String EXTRA_DEVICE_BATTERY = "device_battery";

	private BluetoothAdapter btAdapter;
	private ArrayAdapter<String> lstDevices;
	/**
	 * Set by the row click and read by the battery click. The battery buttons exist only after a
	 * row click, so this field is always set by the time they are pressed.
	 */
	private String sDeviceMac;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_device_list);
		// Back or a closed picker returns RESULT_CANCELED
		setResult(Activity.RESULT_CANCELED);

		lstDevices = new ArrayAdapter<String>(this, R.layout.view_device_name);
		ListView lvDevices = (ListView) findViewById(R.id.bluetooth_devices);
		lvDevices.setAdapter(lstDevices);
		lvDevices.setOnItemClickListener(onDeviceClick);

		findViewById(R.id.button_scan).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				doDiscovery();
				// The scan button hides itself, so discovery can be started from it only once per
				// picker.
				v.setVisibility(View.GONE);
			}
		});

		IntentFilter filter = new IntentFilter(BluetoothDevice.ACTION_FOUND);
		filter.addAction(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
		registerReceiver(rcvDiscovery, filter);

		btAdapter = BluetoothAdapter.getDefaultAdapter();
		for (BluetoothDevice device : btAdapter.getBondedDevices()) {
			lstDevices.add(device.getName() + "\n" + device.getAddress());
		}
		// A placeholder row. doDiscovery removes it by its text before any found device is added.
		if (lstDevices.getCount() == 0) lstDevices.add(getString(R.string.NONE_PAIRED));
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (btAdapter != null) btAdapter.cancelDiscovery();
		unregisterReceiver(rcvDiscovery);
	}

	private void doDiscovery() {
		setTitle(R.string.STATUS_SEARCHING);
		// The row is removed by matching its text, so if it is not present nothing happens.
		lstDevices.remove(getString(R.string.NONE_PAIRED));
		// A scan that is already running is cancelled first, so discovery starts again from the
		// beginning.
		if (btAdapter.isDiscovering()) btAdapter.cancelDiscovery();
		btAdapter.startDiscovery();
	}

	private final AdapterView.OnItemClickListener onDeviceClick = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> av, View v, int position, long id) {
			String sInfo = ((TextView) v).getText().toString();
			// "none paired" / "none found" rows carry no address
			if (sInfo.length() < 17) return;
			btAdapter.cancelDiscovery();
			// A colon-separated MAC address is 17 characters long, e.g. "00:80:25:00:00:01", so
			// the last 17 characters of the row are the address part after the newline.
			sDeviceMac = sInfo.substring(sInfo.length() - 17);

			// The same activity now shows the battery screen. The list is no longer visible, but
			// the receiver stays registered until onDestroy.
			setContentView(R.layout.activity_battery);
			findViewById(R.id.btAccu).setOnClickListener(onBatteryClick);
			findViewById(R.id.btAlkaline).setOnClickListener(onBatteryClick);
			findViewById(R.id.btLithium).setOnClickListener(onBatteryClick);
		}
	};

	private final View.OnClickListener onBatteryClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Lithium is the default, so any button that is neither accu nor alkaline maps to it.
			DeviceDefinitions.BATTERY_TYPE eType = DeviceDefinitions.BATTERY_TYPE.LITHIUM;
			if (v.getId() == R.id.btAccu) eType = DeviceDefinitions.BATTERY_TYPE.ACCU;
			else if (v.getId() == R.id.btAlkaline) eType = DeviceDefinitions.BATTERY_TYPE.ALKALINE;

			Intent intent = new Intent();
			intent.putExtra(EXTRA_DEVICE_ADDRESS, sDeviceMac);
			// The type is sent as its ordinal, so the receiver depends on the BATTERY_TYPE enum
			// keeping the same order.
			intent.putExtra(EXTRA_DEVICE_BATTERY, eType.ordinal());
			setResult(Activity.RESULT_OK, intent);
			finish();
		}
	};

	private final BroadcastReceiver rcvDiscovery = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (BluetoothDevice.ACTION_FOUND.equals(intent.getAction())) {
				BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
				// paired devices are listed already
				if (device.getBondState() != BluetoothDevice.BOND_BONDED) {
					lstDevices.add(device.getName() + "\n" + device.getAddress());
				}
			} else if (BluetoothAdapter.ACTION_DISCOVERY_FINISHED.equals(intent.getAction())) {
				setTitle(R.string.SELECT_DEVICE);
				// NONE_FOUND is added only if the list is empty when the scan ends. With no bonded
				// devices, doDiscovery has already removed NONE_PAIRED, so a scan that finds
				// nothing ends with just this row.
				if (lstDevices.getCount() == 0) lstDevices.add(getString(R.string.NONE_FOUND));
			}
		}
	};
}

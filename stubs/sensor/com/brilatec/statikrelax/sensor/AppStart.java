/*
 * The start: plays the host's part. In Robolectric, with Bluetooth on and the sensor stand-in as
 * a paired device, it launches MainActivity, answers its device picker through the real
 * DeviceListActivity and battery choice, lets the app run a few seconds, prints the status bar
 * text and the open alert, and saves a screen capture as target/app-start.png.
 * Run: mvn -B test -Dtest=AppStart -Dsurefire.failIfNoSpecifiedTests=false
 */
package com.brilatec.statikrelax.sensor;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.brilatec.statikrelax.DeviceListActivity;
import com.brilatec.statikrelax.MainActivity;
import com.brilatec.statikrelax.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.FileOutputStream;
import java.time.Duration;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart
{
	public static final String SENSOR_MAC = "00:80:25:12:34:56";

	/** Bluetooth on, the stand-in's device paired under the given name */
	public static BluetoothDevice pairSensor(String sName)
	{
		BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
		shadowOf(adapter).setEnabled(true);
		BluetoothDevice device = adapter.getRemoteDevice(SENSOR_MAC);
		shadowOf(device).setName(sName);
		shadowOf(device).setBondState(BluetoothDevice.BOND_BONDED);
		shadowOf(adapter).setBondedDevices(Collections.singleton(device));
		return device;
	}

	/** launches MainActivity and answers its picker: the first device, then the given battery button */
	public static MainActivity launchAndPick(int nBatteryButton)
	{
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		ShadowActivity.IntentForResult picker = shadowOf(main).getNextStartedActivityForResult();
		DeviceListActivity list = Robolectric.buildActivity(DeviceListActivity.class, picker.intent).setup().get();
		ListView lv = (ListView) list.findViewById(R.id.bluetooth_devices);
		lv.performItemClick(lv.getAdapter().getView(0, null, lv), 0, 0);
		list.findViewById(nBatteryButton).performClick();
		shadowOf(main).receiveResult(picker.intent, shadowOf(list).getResultCode(), shadowOf(list).getResultIntent());
		return main;
	}

	/** lets the app run for about the given real time, its clock following */
	public static void run(long nMs)
	{
		for (long t = 0; t < nMs; t += 20)
		{
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
			try { Thread.sleep(20); } catch (InterruptedException e) { return; }
		}
	}

	@Test
	public void start() throws Exception
	{
		SensorStandIn sensor = new SensorStandIn(pairSensor("SR demo sensor"));
		try
		{
			MainActivity main = launchAndPick(R.id.btAccu);
			run(3000);
			System.out.println("Status bar: " + ((TextView) main.findViewById(R.id.statusText)).getText());
			AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
			if (alert != null && alert.isShowing())
				System.out.println("Alert: " + shadowOf(alert).getTitle() + " - " + shadowOf(alert).getMessage());
			View root = main.getWindow().getDecorView();
			Bitmap bmp = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
			root.draw(new Canvas(bmp));
			if (alert != null && alert.isShowing())
			{
				View dialog = alert.getWindow().getDecorView();
				Canvas canvas = new Canvas(bmp);
				canvas.translate((root.getWidth() - dialog.getWidth()) / 2f, (root.getHeight() - dialog.getHeight()) / 2f);
				dialog.draw(canvas);
			}
			try (FileOutputStream out = new FileOutputStream("target/app-start.png"))
			{
				bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
			}
		}
		finally
		{
			sensor.stop();
		}
	}
}

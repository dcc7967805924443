/*
 * Connects to a measuring sensor with fixed values and checks how MainActivity shows them: the
 * risk series, the smiley, trend and battery images, and the first chart switching to activation
 * data. The activation data is relative at first and absolute after the settings screen returns.
 */
package com.brilatec.statikrelax;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

import com.brilatec.statikrelax.sensor.SensorStandIn;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

/** Live data, static and dynamic. */
public class LiveDataTest extends AppTestBase {

	private MainActivity measuring() {
		return connectLicensedWith(s -> {
			s.nSrState = SensorStandIn.MEASURING;
			s.nTension = 70;
			s.nTrend = 90;
			s.nAccuLevel = 90;
			s.nActivityRel = 102;
			s.nActivityAbs = 300;
		});
	}

	private static double lastY(org.achartengine.model.XYSeries series) {
		return series.getY(series.getItemCount() - 1);
	}

	@Test
	public void staticDataSetsRiskSmileyTrendAndBattery() {
		MainActivity main = measuring();
		// Waits for a risk point and for the trend image expected for nTrend 90.
		waitFor(() -> AppState.xySeriesRiskData.getItemCount() > 0 && drawableOf(main, R.id.Trend) == R.drawable.arrow_pos_900);
		// The risk series takes nTension as it is, so 70 becomes 70.0.
		assertEquals(70.0, lastY(AppState.xySeriesRiskData), 0);
		assertEquals(R.drawable.smiley_orange, drawableOf(main, R.id.Smiley));
		assertEquals(R.drawable.accu100, drawableOf(main, R.id.batteryLevel));
	}

	@Test
	public void chartTapSwitchesToActivationRelativeThenAbsolute() {
		MainActivity main = measuring();
		waitFor(() -> AppState.xySeriesRiskData.getItemCount() > 0);
		LinearLayout charts = (LinearLayout) main.findViewById(R.id.ll_chart_container);
		// A single ACTION_DOWN on the first chart is enough to switch it, after which the sensor
		// receives command 0x22.
		charts.getChildAt(0).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
		waitFor(() -> AppState.xySeriesActivationData.getItemCount() > 0);
		assertTrue(sensor.lstCommands.contains(0x22));
		assertEquals(View.GONE, charts.getChildAt(0).getVisibility());
		assertEquals(View.VISIBLE, charts.getChildAt(1).getVisibility());
		// relative: (102 - 5) * 100 / 195
		assertEquals(49.0, lastY(AppState.xySeriesActivationData), 0);

		PreferenceManager.getDefaultSharedPreferences(main).edit().putBoolean("absoluteEmgValue", true).commit();
		main.findViewById(R.id.btnSettings).performClick();
		IntentForResult settings = shadowOf(main).getNextStartedActivityForResult();
		// Even with result code 0, the activity picks up the changed absoluteEmgValue setting.
		// After that the series shows nActivityAbs, 300, unchanged.
		shadowOf(main).receiveResult(settings.intent, 0, null);
		waitFor(() -> AppState.xySeriesActivationData.getItemCount() > 0);
		assertEquals(300.0, lastY(AppState.xySeriesActivationData), 0);
	}
}

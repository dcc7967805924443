package com.brilatec.statikrelax;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

import java.time.Duration;

/** The start-measuring screen, its config, calibration and failures. */
public class StartMeasuringTest extends AppTestBase {
	/**
	 * Null until open() runs; it is reused later to hand a result back to MainActivity for the
	 * same request.
	 */
	private IntentForResult request;

	private StartMeasuringActivity open(MainActivity main) {
		main.findViewById(R.id.btnStartMeasuring).performClick();
		request = shadowOf(main).getNextStartedActivityForResult();
		assertEquals(MainActivity.REQUESTTYPE.START_MEASURING.ordinal(), request.requestCode);
		return Robolectric.buildActivity(StartMeasuringActivity.class, request.intent).setup().get();
	}

	/**
	 * Clicks in the order given, so the ids must follow the screen's flow.
	 */
	private static void click(Activity a, int... nIds) {
		for (int nId : nIds) a.findViewById(nId).performClick();
	}

	@Test
	public void withoutConnectionAsksToWait() {
		// Built without a sensor link, unlike the other tests, so the start button meets no
		// connection.
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(R.id.btnStartMeasuring).performClick();
		assertTrue(openAlerts().contains(string(R.string.WAIT_FOR_CONNECTION_TITLE)));
	}

	@Test
	public void keptConfigCalibratesAndResetsTheLiveChart() {
		MainActivity main = connectLicensedWith(s -> s.bExistingDiscomfort = true);
		// A point is placed in the live risk series beforehand so that the final check can show
		// that it was cleared.
		AppState.xySeriesRiskData.add(0.1, 50);
		StartMeasuringActivity sm = open(main);
		assertEquals(string(R.string.EXISTING_CONFIG_APPLICATION_SHOULDER), text(sm, R.id.txtExistingConfigApplication));
		assertEquals(string(R.string.EXISTING_CONFIG_DISCOMFORT_ENABLED), text(sm, R.id.txtExistingConfigDiscomfort));
		assertEquals(string(R.string.EXISTING_CONFIG_DATASTORAGE_DISABLED), text(sm, R.id.txtExistingConfigDataStorage));

		click(sm, R.id.btn_start_measuring);
		assertEquals(R.drawable.application_shoulder, drawableOf(sm, R.id.imgApplicationPractice));
		click(sm, R.id.btn_application_practice_ready, R.id.btn_calibration_start);
		assertTrue(visible(sm, R.id.ll_calibration_progress));
		waitFor(sm::isFinishing);
		assertEquals(Activity.RESULT_OK, shadowOf(sm).getResultCode());
		assertTrue(sensor.lstCommands.contains(40));

		shadowOf(main).receiveResult(request.intent, Activity.RESULT_OK, null);
		assertEquals(0, AppState.xySeriesRiskData.getItemCount());
	}

	@Test
	public void changedConfigIsSentAndCalibrationWaitsForIt() {
		// the sensor leaves the first config unanswered, and confirms the repeated one
		StartMeasuringActivity sm = open(connectLicensedWith(s -> s.bConfigFails = true));
		click(sm, R.id.btn_back);
		assertTrue(visible(sm, R.id.ll_application_request));
		click(sm, R.id.btn_change_config_application_rsi);
		assertTrue(visible(sm, R.id.ll_sensitivity_request));
		click(sm, R.id.btn_change_config_sensitivity_higher);
		assertEquals(R.drawable.application_rsi, drawableOf(sm, R.id.imgApplicationPractice));
		// Runs what the clicks posted to the main looper before the practice and calibration
		// clicks.
		shadowOf(Looper.getMainLooper()).idle();
		click(sm, R.id.btn_application_practice_ready, R.id.btn_calibration_start);
		assertTrue(visible(sm, R.id.ll_configuration_progress));
		assertFalse(sensor.lstCommands.contains(40));

		sensor.bConfigFails = false;
		waitFor(sm::isFinishing);
		// discomfort (bit 6), forearm (2 in bits 5-4), bit 2
		assertEquals(0x64, sensor.nLastConfig);
		// The first config has to come before the first calibration in the log.
		assertTrue(sensor.lstCommands.indexOf(38) < sensor.lstCommands.indexOf(40));
		assertEquals(Activity.RESULT_OK, shadowOf(sm).getResultCode());
	}

	@Test
	public void calibrationFailureAlertsAndGoesBackToPractice() {
		StartMeasuringActivity sm = open(connectLicensedWith(s -> s.bCalibrationFails = true));
		click(sm, R.id.btn_start_measuring, R.id.btn_application_practice_ready, R.id.btn_calibration_start);
		waitFor(() -> openAlerts().contains(string(R.string.CALIBRATION_FAILED_TITLE)));
		assertTrue(visible(sm, R.id.sv_calibration_info));
		assertFalse(visible(sm, R.id.ll_calibration_progress));
	}

	@Test
	public void configFailureAlertsAndGoesBackToExistingConfig() {
		StartMeasuringActivity sm = open(connectLicensedWith(s -> s.bConfigFails = true));
		click(sm, R.id.btn_back, R.id.btn_change_config_application_shoulder, R.id.btn_change_config_sensitivity_normal);
		// The config is never answered, so the failure alert depends on a timeout; advancing the
		// looper clock 11 seconds has to pass it.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(11));
		assertTrue(openAlerts().contains(string(R.string.CONFIGURATION_FAILED_TITLE)));
		assertTrue(visible(sm, R.id.ll_startconfig_info));
		assertFalse(visible(sm, R.id.sv_application_practice));
	}

	@Test
	public void backWalksBackThroughTheViews() {
		// Each back press below undoes one step: sensitivity view, then the application view, then
		// the existing-config view, then the activity finishes.
		StartMeasuringActivity sm = open(connectLicensed());
		click(sm, R.id.btn_back, R.id.btn_change_config_application_shoulder);
		sm.onBackPressed();
		assertTrue(visible(sm, R.id.ll_application_request));
		assertFalse(visible(sm, R.id.ll_sensitivity_request));
		sm.onBackPressed();
		assertTrue(visible(sm, R.id.ll_startconfig_info));
		sm.onBackPressed();
		assertTrue(sm.isFinishing());
	}
}

/*
 * Drives the settings round trip. A click on the settings button must start PreferencesActivity
 * for result with the SETTINGS request code. The test builds that activity from the same intent,
 * changes three preferences and hands only its result code back to MainActivity. It then checks
 * that the sensor state in AppState and the activation chart's y-axis title show the new choices.
 */
package com.brilatec.statikrelax;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.preference.CheckBoxPreference;
import android.preference.ListPreference;

import com.brilatec.statikrelax.io.DeviceDefinitions.BATTERY_TYPE;
import com.brilatec.statikrelax.io.DeviceDefinitions.SR_POWERSAVING_SCHEME;

import org.achartengine.renderer.XYMultipleSeriesRenderer;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.util.ReflectionHelpers;

/** The settings screen and their use on return. */
public class SettingsTest extends AppTestBase {

	@Test
	public void changedSettingsApplyToDeviceAndActivationChart() {
		MainActivity main = connectLicensed();
		main.findViewById(R.id.btnSettings).performClick();
		// getNextStartedActivityForResult takes the latest recorded start off Robolectric's list,
		// so it has to come right after the click.
		IntentForResult settings = shadowOf(main).getNextStartedActivityForResult();
		assertEquals(MainActivity.REQUESTTYPE.SETTINGS.ordinal(), settings.requestCode);

		PreferencesActivity prefs = Robolectric.buildActivity(PreferencesActivity.class, settings.intent).setup().get();
		((ListPreference) prefs.findPreference("powerSavingScheme")).setValueIndex(1);
		((ListPreference) prefs.findPreference("batteryType")).setValueIndex(2);
		((CheckBoxPreference) prefs.findPreference("absoluteEmgValue")).setChecked(true);
		// The result carries null data, so the checks below pass only if MainActivity takes up the
		// new values with nothing more than the result code.
		shadowOf(main).receiveResult(settings.intent, shadowOf(prefs).getResultCode(), null);

		// These checks tie index 1 of the power-saving list to DISABLED and index 2 of the battery
		// list to LITHIUM, so reordering those entries breaks the test.
		assertEquals(SR_POWERSAVING_SCHEME.DISABLED, AppState.SR.getPowerSavingScheme());
		assertEquals(BATTERY_TYPE.LITHIUM, AppState.SR.getBatteryType());
		assertTrue(AppState.bAbsoluteEmgChart);
		// The private field is looked up by its name at run time, so renaming it fails here and
		// not at compile time.
		XYMultipleSeriesRenderer axis = ReflectionHelpers.getField(main, "chartActivationRenderer");
		assertEquals(string(R.string.MICROVOLT_AXIS_TITLE), axis.getYTitle());
	}
}

/*
 * Puts two records on the sensor, each a date and time followed by values, and switches the pager
 * to its second page. The app asks to stop measuring. After OK it sends command 44 and lists one
 * radio button per record, labelled with its date and time. Clicking a button plots that record's
 * values into the saved series.
 */
package com.brilatec.statikrelax;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v4.view.ViewPager;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.brilatec.statikrelax.sensor.SensorStandIn;

import org.junit.Test;

/** Loading, listing and plotting the measurements stored on the sensor. */
public class SavedMeasurementsTest extends AppTestBase {

	@Test
	public void secondPageAsksThenListsAndPlotsThem() {
		MainActivity main = connectLicensedWith(s -> {
			s.nSrState = SensorStandIn.MEASURING;
			s.lstMeasurements.add(new int[] { 24, 11, 2019, 9, 30, 20, 40, 60, 80 });
			s.lstMeasurements.add(new int[] { 25, 11, 2019, 14, 5, 4, 8, 12 });
		});
		((ViewPager) main.findViewById(R.id.mainpanelpager)).setCurrentItem(1);
		assertEquals(main.getResources().getStringArray(R.array.VIEWS)[1], text(main, R.id.titleText));
		// Opening the second page while measuring brings up the stop question, and the records are
		// loaded only after OK.
		assertTrue(openAlerts().contains(string(R.string.MEASUREMENT_STOP_TITLE)));
		pressOk();

		RadioGroup list = (RadioGroup) main.findViewById(R.id.lst_saved_measurements);
		waitFor(() -> list.getChildCount() == 2);
		assertTrue(sensor.lstCommands.contains(44));
		RadioButton first = (RadioButton) list.getChildAt(0);
		// Day, month, year, hour and minute of the first record, with the hour padded to two
		// digits.
		assertEquals("24.11.2019 - 09:30", first.getText().toString());

		first.performClick();
		// The four values after the five date and time fields give four points.
		assertEquals(4, AppState.xySeriesSavedData.getItemCount());
		assertEquals(30.0, AppState.xySeriesSavedData.getX(3), 0);
		assertEquals(80.0, AppState.xySeriesSavedData.getY(3), 0);
	}
}

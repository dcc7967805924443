/*
 * Runs the app's main screen. It lets the user pick a Bluetooth device through DeviceListActivity,
 * connects an AppState.SR Device to it, and turns that Device's messages into a status bar,
 * battery icon, smiley, trend arrow and live charts. Device messages arrive on mHandler as
 * Device.MESSAGE ordinals, and chart updates append to XYSeries objects held in AppState. Charts
 * are built lazily on the first message or preference update that needs them. Activity results
 * come back as REQUESTTYPE ordinals and drive the chain from enabling Bluetooth, to choosing a
 * device, to connecting. A second pager page lists saved measurements, which are loaded on request
 * and drawn in their own chart.
 */
package com.brilatec.statikrelax;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.brilatec.statikrelax.helperclasses.SlidePagerAdapter;
import com.brilatec.statikrelax.helperclasses.Timer;
import com.brilatec.statikrelax.io.Device;
import com.brilatec.statikrelax.io.DeviceDefinitions;
import com.brilatec.statikrelax.io.SavedMeasurement;

import org.achartengine.ChartFactory;
import org.achartengine.GraphicalView;
import org.achartengine.chart.PointStyle;
import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.model.XYSeries;
import org.achartengine.renderer.XYMultipleSeriesRenderer;
import org.achartengine.renderer.XYSeriesRenderer;

@SuppressLint("HandlerLeak")
public class MainActivity extends Activity {
	private final static String TAG = "SR MAIN";
	/**
	 * Beyond this count the risk series drops one point from the front per TENSION_CHANGED
	 * message, and the activation series drops up to five per ACTIVITY_CHANGED message.
	 */
	private final static int MAX_CHART_ITEMS = 120;
	/**
	 * These two constants clamp the y-axis top in absolute EMG mode, so the axis always reaches at
	 * least 50 and never goes past 800.
	 */
	private final static int EMG_MICROVOLT_CHART_MIN = 50;
	private final static int EMG_MICROVOLT_CHART_MAX = 800;

	private TextView ctlTitleText;
	private TextView ctlStatusText;
	private ProgressBar ctlStatusSpinner;
	private LinearLayout ctlStatusBar;
	private ImageView ctlBatteryLevel;
	private LinearLayout ctlCurrentChartContainer;
	private LinearLayout ctlSavedChartContainer;
	private RadioGroup ctlSavedMeasurementsList;
	private ImageView ctlRiskSmiley;
	private ImageView ctlRiskTrend;
	private GraphicalView ctlRiskChart;
	private GraphicalView ctlActivationChart;
	private GraphicalView ctlSavedChart;
	private XYSeriesRenderer seriesRendererRiskChart;
	private XYSeriesRenderer seriesRendererActivationChart;
	private XYSeriesRenderer seriesRendererSavedChart;
	private XYMultipleSeriesRenderer chartRiskRenderer;
	private XYMultipleSeriesRenderer chartActivationRenderer;
	private XYMultipleSeriesRenderer chartSavedRenderer;
	private ViewPager slidePager;
	private PageListener pageListener;
	
	/**
	 * Set to the current instance in onCreate and never cleared, so getContext returns the most
	 * recently created MainActivity, or null before the first onCreate.
	 */
	private static Context mContext = null;
	/**
	 * The three datasets are rebuilt each time their chart is initialised, and each one wraps a
	 * single XYSeries that is held in AppState, not here.
	 */
	public static XYMultipleSeriesDataset dsRiskChart;
	public static XYMultipleSeriesDataset dsActivationChart;
	public static XYMultipleSeriesDataset dsSavedChart;
	
	
	/**
	 * Filled in onCreate; every handler branch that looks up strings or drawables relies on it
	 * being set first.
	 */
	Resources res = null;
	
	/** 
	 * The Handler that gets information back from the Device
	 */
	private final Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// msg.what is read as an ordinal of Device.MESSAGE, so senders must post
			// message.ordinal(), and a value outside the enum throws here. The handler was created
			// on the UI thread, so these branches can touch views directly.
			Device.MESSAGE message = Device.MESSAGE.values()[msg.what];
			switch (message) {
			
			case ERROR_NO_MOBILE_LICENSE:
				Alert.e(MainActivity.this, res.getText(R.string.NO_MOBILE_LICENSE_TITLE),
						res.getText(R.string.NO_MOBILE_LICENSE_MESSAGE));
				break;
			case ERROR_NO_LICENCE:
				Alert.e(MainActivity.this, res.getText(R.string.NO_LICENSE_TITLE),
						res.getText(R.string.NO_LICENSE_MESSAGE));
				break;
			case ERROR_OLD_FIRMWARE:
				Alert.e(MainActivity.this, res.getText(R.string.OLD_FIRMWARE_TITLE),
						res.getText(R.string.OLD_FIRMWARE_MESSAGE));
				break;

			case WARN_MEMORY_FULL:
				Alert.e(MainActivity.this, res.getText(R.string.WARN_MEMORY_FULL_TITLE),
						res.getText(R.string.WARN_MEMORY_FULL_MESSAGE));
				break;
				
			case WARN_ELECTRODES_DETACHED:
				Alert.e(MainActivity.this, res.getText(R.string.WARN_ELECTRODES_DETACHED_TITLE),
						res.getText(R.string.WARN_ELECTRODES_DETACHED_MESSAGE));
				break;	
			case WARN_DEMO_MODE:
				// The status bar is refreshed before the warning, so it already shows the demo
				// styling behind the dialog.
				updateStatusBar();
				Alert.w(MainActivity.this, res.getText(R.string.DEMO_DEVICE),
						res.getText(R.string.DEMO_WARNING));
				break;

			case SR_CONNECTION_STATE_CHANGED:
				updateStatusBar();			
				updateFromPreferences();
				
				// With no device, or with one back in state NONE, the picker is reopened unless
				// finishProcess has set bIsFinishing, so state changes during shutdown do not
				// bring it back.
				if((AppState.SR == null || AppState.SR.getConnectionState() == DeviceDefinitions.CONNECTION_STATE.NONE)
						&& !bIsFinishing){
					// While any Alert dialog is open, this same message is reposted every 100 ms,
					// so the picker appears only after the user has closed all dialogs.
					if(Alert.getOpenDialogs() == 0){
						SelectDevice();
					}else{
						sendEmptyMessageDelayed(
								Device.MESSAGE.SR_CONNECTION_STATE_CHANGED.ordinal(), 100);
					}
				}
				break;
			
			case TOAST:
				// The toast text travels in the message's Bundle under the Device.TOAST key.
				Toast.makeText(getApplicationContext(),msg.getData()
						.getString(Device.TOAST), Toast.LENGTH_SHORT).show();
				break;
			
			case SR_ACCU_LEVEL_CHANGED:
				 // update battery icon to display the current battery charge
				 switch (AppState.SR.getAccuLevel() / 10){		
				 // The level is divided by ten to pick one of eleven icons, for example 47 / 10 =
				 // 4 gives accu040 and 100 gives accu100. A quotient that matches no case leaves
				 // the icon as it was.
				 case 0: ctlBatteryLevel.setImageDrawable(res.getDrawable(R.drawable.accu000)); break;
				 case 1: ctlBatteryLevel.setImageDrawable(res.getDrawable(R.drawable.accu010)); break;
				 case 2: ctlBatteryLevel.setImageDrawable(res.getDrawable(R.drawable.accu020)); break;
				 case 3: ctlBatteryLevel.setImageDrawable(res.getDrawable(R.drawable.accu030)); break;
				 case 4: ctlBatteryLevel.setImageDrawable(res.getDrawable(R.drawable.accu040)); break;
				 case 5: ctlBatteryLevel.setImageDrawable(res.getDrawable(R.drawable.accu050)); break;
				 case 6: ctlBatteryLevel.setImageDrawable(res.getDrawable(R.drawable.accu060)); break;
				 case 7: ctlBatteryLevel.setImageDrawable(res.getDrawable(R.drawable.accu070)); break;
				 case 8: ctlBatteryLevel.setImageDrawable(res.getDrawable(R.drawable.accu080)); break;
				 case 9: ctlBatteryLevel.setImageDrawable(res.getDrawable(R.drawable.accu090)); break;
				 case 10: ctlBatteryLevel.setImageDrawable(res.getDrawable(R.drawable.accu100)); break;
				 };
				 break;
			case DATA_MODE_CHANGED:
				// STATIC shows only the risk chart and DYNAMIC shows only the activation chart.
				// The activation series is cleared on every switch into DYNAMIC, so that chart
				// starts empty each time.
				DeviceDefinitions.DATA_MODE mode = AppState.SR.getDataMode();
				if(ctlRiskChart == null) InitCurrentDataChart();
				
				switch(mode){
				case STATIC:
					ctlActivationChart.setVisibility(View.GONE);
					ctlRiskChart.setVisibility(View.VISIBLE);
					ctlRiskChart.repaint();
					break;
				case DYNAMIC:
					ctlRiskChart.setVisibility(View.GONE);
					AppState.xySeriesActivationData.clear();
					ctlActivationChart.setVisibility(View.VISIBLE);
					ctlActivationChart.repaint();
					break;
				default:
					break;
				}
				break;
			// Each tension value becomes a risk chart point at the minutes since nStartTime. It
			// also picks the smiley in bands of 20: below 20 green, below 40 green-yellow, below
			// 60 yellow, below 80 orange, otherwise red. For example, 45 shows yellow.
			case TENSION_CHANGED:
				if(ctlRiskChart == null) InitCurrentDataChart();
				
				// remove old risk values
				if (AppState.xySeriesRiskData.getItemCount()>MAX_CHART_ITEMS) {
					// Only one point is dropped per message, so a series past MAX_CHART_ITEMS
					// settles at 121 points: 121 drops to 120, then the new value brings it back
					// to 121.
					try {
						AppState.xySeriesRiskData.remove(0);
					} catch (Exception e) {
						Log.w("SR CHART", "Error while removing data from risk chart",
								e);
					}
				}
				
				// get time elapsed since measurement started (x-axis)
				long nTimeElapsed = ((System.currentTimeMillis() - nStartTime) / 100);
				// get axis value for tension (max. 100)
				int nTension = AppState.SR.getTension();
				// The elapsed time is first taken in tenths of a second, then divided by 10 and 60
				// to give minutes. For example, 90,000 ms gives 900, which gives 1.5 minutes.
				double dTimeElapsed = ((double) nTimeElapsed / 10 / 60);

				Log.d("SR DATA", "Tension Changed (" + nTension
						+ "), Data Mode is "
						+ AppState.SR.getDataMode().toString());

				// prepare risk data to be written into chart
				AppState.xySeriesRiskData.add(dTimeElapsed,
						nTension);
				// update chart  range of the x-axis
				
				chartRiskRenderer.setRange(new double[]{
						AppState.xySeriesRiskData.getX(0),
						dTimeElapsed, 0, 100 });

				// update chart if it is visible
				if (ctlRiskChart.getVisibility() == View.VISIBLE)
					ctlRiskChart.repaint();

				// change the smiley state
				if (nTension < 20) ctlRiskSmiley.setImageDrawable(res.getDrawable(R.drawable.smiley_green));
				else if (nTension < 40) 			
					ctlRiskSmiley.setImageDrawable(res.getDrawable(R.drawable.smiley_green_yellow));
				else if (nTension < 60) 			
					ctlRiskSmiley.setImageDrawable(res.getDrawable(R.drawable.smiley_yellow));
				else if (nTension < 80) 			
					ctlRiskSmiley.setImageDrawable(res.getDrawable(R.drawable.smiley_orange));
				else 							
					ctlRiskSmiley.setImageDrawable(res.getDrawable(R.drawable.smiley_red));
				break;
				
			case ACTIVITY_CHANGED:

				if(ctlActivationChart == null) InitCurrentDataChart();
				
				// remove old activity values
				int nActivity;
				int nMaxRun = 0;
				// nMaxRun ends the loop after five removals, so an oversized series shrinks by at
				// most five points per message.
				while (AppState.xySeriesActivationData.getItemCount() > MAX_CHART_ITEMS) {
					if(nMaxRun++>=5) break;
					try {
						AppState.xySeriesActivationData.remove(0);
						Log.d("SR DATA", "Activity Changed, AppState.xySeriesActivationData.remove(0)");
					} catch (Exception e) {
						Log.w("SR CHART", "Error while removing data from activation chart",
								e);
					}
				}

				// get time elapsed since measurement started (x-axis)
				nTimeElapsed = ((System.currentTimeMillis() - nStartTime) / 100);
				dTimeElapsed = ((double) nTimeElapsed / 10 / 60);
				// get axis value for activity
				if (AppState.bAbsoluteEmgChart) {
					// bAbsoluteEmgChart chooses between the device's absolute reading in
					// microvolts and its relative reading, and the same flag decides the y range
					// below.
					nActivity = AppState.SR.getActivityAbs();
					Log.d("SR DATA", "Activity Changed (" + nActivity + "\u00b5V), Data Mode is "
							+ AppState.SR.getDataMode().toString());
				} else {
					nActivity = AppState.SR.getActivityRel();
					Log.d("SR DATA", "Activity Changed (" + nActivity + " rel.), Data Mode is "
							+ AppState.SR.getDataMode().toString());
				}

				// write activity data into chart
				AppState.xySeriesActivationData.add(dTimeElapsed, nActivity);

				if (AppState.bAbsoluteEmgChart) {
					// EMG microVolts
					double dRangeMax = AppState.xySeriesActivationData.getMaxY();
					if (dRangeMax < EMG_MICROVOLT_CHART_MIN)
						dRangeMax = EMG_MICROVOLT_CHART_MIN;
					if (dRangeMax > EMG_MICROVOLT_CHART_MAX)
						dRangeMax = EMG_MICROVOLT_CHART_MAX;
					chartActivationRenderer.setRange(new double[]{
							AppState.xySeriesActivationData.getX(0),
							dTimeElapsed, 0, dRangeMax });
				} else
					// Relative
					chartActivationRenderer.setRange(new double[]{
							AppState.xySeriesActivationData.getX(0),
							dTimeElapsed, 0, 100 });
				// Repainting is skipped while the chart is hidden, but the data still accumulates
				// and shows once DATA_MODE_CHANGED makes the chart visible.
				if (ctlActivationChart.getVisibility() == View.VISIBLE)
					ctlActivationChart.repaint();
				
				break;
				
			case TREND_CHANGED:
				// ctlRiskTrend stays null until InitCurrentDataChart runs, so trend messages
				// before that, such as the one RestoreSettings posts, change nothing.
				if (ctlRiskTrend != null) { // update trend arrow rotation	
					if (AppState.SR.isLowPowered()) {
						// turn off the rotation arrow when low batteries
						if (ctlRiskTrend.getVisibility() == View.VISIBLE)
							ctlRiskTrend.setVisibility(View.GONE);
					} else {						
						// make sure rotation arrow is visible
						if (ctlRiskTrend.getVisibility() == View.GONE) 
							ctlRiskTrend.setVisibility(View.VISIBLE);
						
						// prepare arrow ids	
						int nArrowIDs[] = {
								 R.drawable.arrow_neg_900,
								 R.drawable.arrow_neg_675,
								 R.drawable.arrow_neg_450,
								 R.drawable.arrow_neg_225,
								 R.drawable.arrow_pos_000,
								 R.drawable.arrow_pos_225,
								 R.drawable.arrow_pos_450,
								 R.drawable.arrow_pos_675,
								 R.drawable.arrow_pos_900};

						// get the current trend value
						int nTrend = AppState.SR.getTrend();
						// The trend is doubled and clamped to 0 to 180, then rounded to the
						// nearest of nine steps of 22.5. For example, a trend of 50 gives 100, and
						// (100 + 11.25) / 22.5 = 4.9, so index 4 and arrow_pos_000. A trend of 0
						// gives index 0, and any trend of 90 or more gives index 8.
						nTrend *= 2;
						if (nTrend > 180) 
							nTrend = 180;
						if (nTrend < 0) 
							nTrend = 0;
						// select one of the 9 arrow sprites from 0 to 8
						// (adding half a step rounds to the nearest arrow)
						nTrend = (int) ((nTrend + (180.0/8.0/2.0)) / (180.0/8.0));
						
						// update rotation arrow image view
						ctlRiskTrend.setImageDrawable(getResources().getDrawable(nArrowIDs[nTrend]));
					}
					
				}
				break;
				
			case POWER_STATE_CHANGED:
				// handle power states; the trend arrow exists once the charts are built
				if (AppState.SR != null && ctlRiskTrend != null) {
					// Only going into standby is acted on here; the arrow reappears on the next
					// TREND_CHANGED when the device is not low powered.
					if (AppState.SR.getPowerState() == DeviceDefinitions.SR_POWER_STATE.GOING_TO_STANDBY) {
						// make sure rotation arrow is hidden when client goes into standby
						ctlRiskTrend.setVisibility(View.GONE);
					}
				}
				break;
			case FAILED_CONNECT_ATTEMPTS_CHANGED:
				updateStatusBar();
				// falls through to refresh the saved measurements list
			case SAVED_MEASUREMENTS_STATE_CHANGED:
				
				// The list is rebuilt from scratch each time loading reports AVAILABLE; other load
				// states leave the existing list alone.
				if(AppState.SR.getSavedMeasurementsLoadState() ==
						DeviceDefinitions.SAVED_MEASUREMENTS_LOAD_STATE.AVAILABLE){
					
					ctlSavedMeasurementsList = (RadioGroup)findViewById(R.id.lst_saved_measurements);
					ctlSavedMeasurementsList.removeAllViews();
					
					// Each rebuild replaces the previous listener. The listener reads the
					// SavedMeasurement from the chosen button's tag, builds the saved chart on
					// first use, clears it and plots the values.
					ctlSavedMeasurementsList.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
						@Override
						public void onCheckedChanged(RadioGroup rg, int nViewId){
							
							// RadioGroup gives children added without an id a generated one, which
							// is how nViewId resolves back to a button created below.
							RadioButton rb = (RadioButton) findViewById(nViewId);
							SavedMeasurement sm = (SavedMeasurement) rb.getTag();
							
							if(ctlSavedChart == null) InitSavedDataChart();
							ResetSavedDataChart();
							
							for (int i=0; i<sm.lstEmgValues.size(); i++) {
								double value = sm.lstEmgValues.get(i);
								// Points are spaced by the fixed interval between saved
								// measurements, so five values span 0 to 4 intervals on the minute
								// axis.
								AppState.xySeriesSavedData.add(i*DeviceDefinitions.dMinutesBetweenSavedMeasurements, value);
							}
							
							// The x range covers the first to the last point exactly, and y is
							// fixed at 0 to 100.
							chartSavedRenderer.setRange(new double[]{
									0, 
									(sm.lstEmgValues.size()-1)*DeviceDefinitions.dMinutesBetweenSavedMeasurements, 
									0, 100 });
							
							ctlSavedChart.repaint();
						}
					});
				
					// Each button's label comes from SavedMeasurement.toString, and its tag holds
					// the measurement the listener above reads back.
					for(SavedMeasurement sm: AppState.SR.getSavedMeasurements()){
						RadioButton rb = new RadioButton(MainActivity.this);
						rb.setText(sm.toString());
						rb.setTextColor(Color.WHITE);
						rb.setTag(sm);
						ctlSavedMeasurementsList.addView(rb);
					}
				}
				break;
			case CONTINUE_MEASUREMENT_TIMEOUT:
				// restart measurement procedure
				Intent intentStartMeasuring = new Intent(MainActivity.this, StartMeasuringActivity.class);
				// The INTENT_ONLY_CALIBRATE action goes to StartMeasuringActivity. Its result
				// returns through START_MEASURING, which on RESULT_OK resets the live charts.
				intentStartMeasuring.setAction(StartMeasuringActivity.INTENT_ONLY_CALIBRATE);
				startActivityForResult(intentStartMeasuring,REQUESTTYPE.START_MEASURING.ordinal());
				break;
			}
		}
	};
	/**
	 * Millisecond timestamp that chart x values are measured from. It is -1 until
	 * ResetCurrentDataChart runs, and InitCurrentDataChart calls that before any point is added.
	 */
	private long nStartTime = -1;
	
	public static Context getContext(){
		return mContext;
	}

	@Override
	public void onCreate(Bundle savedInstanceState){

		super.onCreate(savedInstanceState);
		mContext = this;
		setContentView(R.layout.activity_main);
		res = getResources();

	    ctlTitleText = (TextView)findViewById(R.id.titleText);
	    ctlStatusText = (TextView)findViewById(R.id.statusText);
		ctlStatusSpinner = (ProgressBar)findViewById(R.id.statusSpinner);
		ctlBatteryLevel = (ImageView)findViewById(R.id.batteryLevel);
		ctlStatusBar = (LinearLayout)findViewById(R.id.llStatusBar);
		


        SlidePagerAdapter slideAdapter = new SlidePagerAdapter();
        slidePager = (ViewPager)findViewById(R.id.mainpanelpager);
        slidePager.setAdapter(slideAdapter);
        
        // AppState keeps the current page across activity instances, so the pager and the title are
        // restored to match each other.
        slidePager.setCurrentItem(AppState.iCurrentPage);
        ctlTitleText.setText(res.getStringArray(R.array.VIEWS)[AppState.iCurrentPage]);
        
        // At this point the chart views do not exist yet. RestoreSettings only updates the status
        // bar and reattaches an existing AppState.SR; the messages it posts are handled after
        // onCreate returns.
        RestoreSettings();

        //Update Absolute EMG Value on Preferences
	    SharedPreferences SP = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
	    // The flag is read here so InitCurrentDataChart sets up the matching activation axis.
	    // updateFromPreferences later reacts only when the stored value differs from this one.
	    AppState.bAbsoluteEmgChart = SP.getBoolean("absoluteEmgValue", false);
	    
	    //Create listener for ViewPager events
	    pageListener = new PageListener();
	    slidePager.setOnPageChangeListener(pageListener);
        
        // Get local Bluetooth adapter
		AppState.mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
			
		// If the adapter is null, then Bluetooth is not supported
		if(AppState.mBluetoothAdapter == null){
			Toast.makeText(this, R.string.BLUETOOTH_UNAVAILABLE, Toast.LENGTH_LONG).show();
			finish();
		}
	}
	
	@Override
	public void onStart(){
		super.onStart();
		// Returns early when there is no adapter, which is the case where onCreate has already
		// called finish.
		if(AppState.mBluetoothAdapter == null) return;
		// If BT is not on, request that it be enabled.
		// SelectDevice() will then be called during onActivityResult
		if(!AppState.mBluetoothAdapter.isEnabled()){
			Intent enableIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
			// The result arrives as ENABLE_BT, which calls SelectDevice whether or not the user
			// turned Bluetooth on. If it is still off, SelectDevice only shows a toast.
			startActivityForResult(enableIntent, REQUESTTYPE.ENABLE_BT.ordinal());
			// Otherwise, select a device
		} else {
			// An AppState.SR that already exists, for example one kept from an earlier instance,
			// is reused instead of opening the picker.
			if(AppState.SR == null){
				SelectDevice();
			}
		}
	}
	
	@Override
	public synchronized void onResume(){
		super.onResume();
		
		updateStatusBar();
		// Registration happens on every resume and is undone only in onDestroy, so the handler
		// stays registered while the activity is paused.
		if(AppState.SR != null) AppState.SR.registerHandler(mHandler);

	}
	
	@Override
	public void onDestroy(){
		super.onDestroy();
		if(AppState.SR != null) AppState.SR.unregisterHandler(mHandler);
	}
	

	/**
	 * AppState.mBluetoothAdapter must be non-null when this runs.
	 */
	private void SelectDevice(){
		
		if (!AppState.mBluetoothAdapter.isEnabled()){
			Toast.makeText(getApplicationContext(),
					"Wait till Bluetooth has been enabled.", Toast.LENGTH_LONG).show();
		}else{
			// This flag blocks a second picker while one is already showing. onActivityResult
			// clears it when the SELECT_DEVICE result arrives. AppState.SR is cleared so the
			// connection-state loop keeps waiting for the new choice.
			if (!AppState.bSelectDeviceIntentOpen){
				AppState.SR = null;	
					
				Intent intentSelectDevice = new Intent(this, DeviceListActivity.class);
				AppState.bSelectDeviceIntentOpen = true;
				startActivityForResult(intentSelectDevice, REQUESTTYPE.SELECT_DEVICE.ordinal());
			}
		}
	}
	
	/**
	 * Each constant's ordinal is used as the request code, and onActivityResult converts it back
	 * with values(), so the order of the constants fixes which branch a returning activity
	 * reaches.
	 */
	public enum REQUESTTYPE {
		CONNECT_DEVICE,
		ENABLE_BT, 
		BATTERY_TYPE,
		SELECT_DEVICE,
		DISPLAY_DEMO_WARNING,
		START_MEASURING,
		SETTINGS,
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data){
		super.onActivityResult(requestCode, resultCode, data);
		
		REQUESTTYPE reqtype = REQUESTTYPE.values()[requestCode];
		
		switch (reqtype){
			
		case CONNECT_DEVICE:
			break;
			
		case ENABLE_BT:
			SelectDevice();
			break;
			
		case BATTERY_TYPE:
			break;
			
		case DISPLAY_DEMO_WARNING:
			break;
			
		case SELECT_DEVICE:
			// The flag is cleared for every outcome, before the result code is checked.
			AppState.bSelectDeviceIntentOpen = false;
			if (resultCode == Activity.RESULT_OK){
				// Get device info from selected device (MAC, Battery)
				String sDeviceMac = data.getStringExtra(DeviceListActivity.EXTRA_DEVICE_ADDRESS);
				// The battery type travels as an enum ordinal extra, and defaults to UNKNOWN's
				// ordinal when the extra is absent.
				DeviceDefinitions.BATTERY_TYPE eDeviceBatteryType = DeviceDefinitions.BATTERY_TYPE.values()[data.getIntExtra(DeviceListActivity.EXTRA_DEVICE_BATTERY,DeviceDefinitions.BATTERY_TYPE.UNKNOWN.ordinal()) ];
						
				// A device reporting an UNKNOWN battery type is not connected. In that case AppState.SR
				// stays null and the app finishes.
				if(eDeviceBatteryType != DeviceDefinitions.BATTERY_TYPE.UNKNOWN){
					// Update Battery Type Preference of selected client
					try {
						SharedPreferences SP = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
						// The preference stores the ordinal minus one, and updateFromPreferences
						// adds one back. For example, a type with ordinal 2 is saved as "1" and
						// read back as 2.
						String sBatteryType = (eDeviceBatteryType.ordinal()-1)+"";
						SP.edit().putString("batteryType",sBatteryType).commit();
					}catch (Exception e){
						Log.e("MainActivity:onActivityResult()", "Error while updating Battery Type Preference",e);
					}
					
					// Connect to selected device
					AppState.SR = new Device(this, mHandler, AppState.mBluetoothAdapter, sDeviceMac, eDeviceBatteryType);
					AppState.SR.Connect();
				}
			}
			// A cancelled picker, a missing result or an UNKNOWN battery type all leave
			// AppState.SR null here, since SelectDevice cleared it, and the activity then
			// disconnects and closes.
			if (AppState.SR ==null) finishProcess();
			
			break;
			
	    case START_MEASURING:
	    	if(resultCode == Activity.RESULT_OK){
	    		// Only a completed start-measuring flow restarts the charts: both series are
	    		// emptied and nStartTime is reset, so x values start again at zero.
	    		ResetCurrentDataChart();
	    		updateFromPreferences();
	    	}
	    	
	    	break;
	    	
	    case SETTINGS:
	    	// Settings are reapplied whenever the settings screen returns, whatever its result.
	    	updateFromPreferences();
	    	break;
	    	
		default:
			Toast.makeText(this, "Unknown Request Code", Toast.LENGTH_LONG).show();
			break;
		}

	}
	
	/**
	 * Does nothing without a device. Otherwise it pushes the power saving scheme and battery type
	 * to the device, builds the charts if needed and, when the absolute EMG setting has changed,
	 * reconfigures the activation axis.
	 */
	private void updateFromPreferences(){
		// Update device parameters per settings preferences
		if(AppState.SR != null){
			SharedPreferences SP = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
			
			//Update Power Saving Scheme on device
			String sScheme = SP.getString("powerSavingScheme", "0");
			// A value that cannot be parsed falls back to 0, the first SR_POWERSAVING_SCHEME
			// constant.
			int nScheme = 0;
			try{
				nScheme = Integer.parseInt(sScheme); 
			}catch (Exception e){
				Log.e(TAG, "updateFromPreferences() - power saving scheme "
						+ "value can't be parsed to int",e);
			}
			DeviceDefinitions.SR_POWERSAVING_SCHEME eScheme = DeviceDefinitions.SR_POWERSAVING_SCHEME.values()[nScheme];
			AppState.SR.setPowerSavingScheme(eScheme);
			
			//Update Battery Type on device
			String sBatteryType = SP.getString("batteryType", "0");
			
			int nBatteryType = 0;
			try{
				nBatteryType = Integer.parseInt(sBatteryType); 
			}catch (Exception e){
				Log.e(TAG, "updateFromPreferences() - battery type "
						+ "value can't be parsed to int",e);
			}
			// The stored index is shifted by one to match the minus one written in
			// onActivityResult, so the default "0" maps to the constant with ordinal 1.
			DeviceDefinitions.BATTERY_TYPE eBatteryType = DeviceDefinitions.BATTERY_TYPE.values()[nBatteryType+1];
			AppState.SR.setBatteryType(eBatteryType);
			
	
		    // InitCurrentDataChart must run before chartActivationRenderer is used below.
		    if(ctlRiskChart == null) InitCurrentDataChart();
		    
		    //Update Absolute EMG Value on Preferences
		    boolean bTemp = SP.getBoolean("absoluteEmgValue", false);
		    // The axis is rebuilt only when the setting has actually changed. The old points are
		    // then cleared because they are in the other unit.
		    if (AppState.bAbsoluteEmgChart != bTemp){
		    	AppState.bAbsoluteEmgChart = bTemp;
		    	
		    	if (AppState.bAbsoluteEmgChart){
					chartActivationRenderer.setYLabels(5);
					chartActivationRenderer.setMargins(new int[]{1, 15, 10, 1});							
					chartActivationRenderer.setYTitle(res.getString(R.string.MICROVOLT_AXIS_TITLE));
					// Absolute mode starts with a 0 to 200 view while the axis limits use the EMG
					// microvolt bounds; the relative branch restores a fixed 0 to 100 axis.
					chartActivationRenderer.setInitialRange(new double[]{0 ,1 ,0 ,200});
					chartActivationRenderer.setYAxisMax(EMG_MICROVOLT_CHART_MAX);
					chartActivationRenderer.setYAxisMin(EMG_MICROVOLT_CHART_MIN);
		    	}else{
		    		chartActivationRenderer.setYLabels(-1);
					chartActivationRenderer.setMargins(new int[]{1, 1, 10, 1});
					chartActivationRenderer.setYTitle("");
					chartActivationRenderer.setInitialRange(new double[]{0 ,1 ,0 ,100});
					chartActivationRenderer.setYAxisMax(100.0);
					chartActivationRenderer.setYAxisMin(0.0);
		    	}
		    	AppState.xySeriesActivationData.clear();
		    }

		}
	}
	
	/**
	 * Builds the saved-measurement chart and adds it to its container; later selections only clear
	 * and refill AppState.xySeriesSavedData.
	 */
	private void InitSavedDataChart()
	{
		seriesRendererSavedChart = new XYSeriesRenderer();
		seriesRendererSavedChart.setPointStyle(PointStyle.CIRCLE);
		seriesRendererSavedChart.setFillPoints(true);
		seriesRendererSavedChart.setColor(0xFF9DFF23);
		
		chartSavedRenderer = new XYMultipleSeriesRenderer();
		chartSavedRenderer.setSelectableBuffer(100);
		chartSavedRenderer.setMargins(new int[]{10, 10, 10, 10});	
		chartSavedRenderer.setInitialRange(new double[]{0 ,1 ,0 ,100});
		chartSavedRenderer.setXTitle(res.getString(R.string.MINUTES_AXIS_TITLE));
		chartSavedRenderer.setAxisTitleTextSize(21);
		chartSavedRenderer.setLegendTextSize(21);
		chartSavedRenderer.setLabelsTextSize(20);
		chartSavedRenderer.setShowGrid(true);
		chartSavedRenderer.setGridColor(0xFF333333);
		chartSavedRenderer.setPanEnabled(true, false);
		chartSavedRenderer.setZoomEnabled(true, false);

		chartSavedRenderer.addSeriesRenderer (seriesRendererSavedChart);
		
		 // init data for chart
		if (AppState.xySeriesSavedData == null)
			AppState.xySeriesSavedData = new XYSeries(res.getString(R.string.RISK_SERIES));
		

		dsSavedChart = new XYMultipleSeriesDataset();
		dsSavedChart.addSeries(AppState.xySeriesSavedData);
		
		// The chart view draws the shared series, so refilling that series and calling repaint is
		// enough to show new data.
		ctlSavedChart = ChartFactory.getLineChartView(this, dsSavedChart, chartSavedRenderer);
		ctlSavedChart.setKeepScreenOn(true);
		ctlSavedChart.setOnTouchListener(new View.OnTouchListener(){
			@Override
			public boolean onTouch(View arg0, MotionEvent arg1) {
				// Returning false lets the chart view still handle the touch itself for panning
				// and zooming after onChart_Touch has seen it.
				onChart_Touch(arg1);
				return false;
			}
		});

		ctlSavedChartContainer = (LinearLayout)findViewById(R.id.ll_saved_chart_container);
		ctlSavedChartContainer.addView(ctlSavedChart);
		
		ResetSavedDataChart();
	}
	
	/**
	 * Does nothing until the saved series has been created.
	 */
	private void ResetSavedDataChart(){
		if (AppState.xySeriesSavedData != null) AppState.xySeriesSavedData.clear();
	}
	
	/**
	 * This builds the risk chart and the activation chart, and shares their series through AppState so
	 * data survives a recreated activity. A second call would add duplicate views to the
	 * container.
	 */
	private void InitCurrentDataChart()
	{
		ctlRiskSmiley = (ImageView)findViewById(R.id.Smiley);
		ctlRiskTrend = (ImageView)findViewById(R.id.Trend);
		
		seriesRendererRiskChart = new XYSeriesRenderer();
		seriesRendererRiskChart.setPointStyle(PointStyle.CIRCLE);
		seriesRendererRiskChart.setFillPoints(true);
		seriesRendererRiskChart.setColor(0xFF9DFF23);
		
		seriesRendererActivationChart = new XYSeriesRenderer();
		seriesRendererActivationChart.setPointStyle(PointStyle.DIAMOND);
		seriesRendererActivationChart.setFillPoints(true);
		seriesRendererActivationChart.setColor(0xFFFEF018);

		chartRiskRenderer = new XYMultipleSeriesRenderer();
		chartRiskRenderer.setSelectableBuffer(100);
		chartRiskRenderer.setMargins(new int[]{17, 15, 10, 1});	
		chartRiskRenderer.setInitialRange(new double[]{0 ,1 ,0 ,100});
		chartRiskRenderer.setXTitle(res.getString(R.string.MINUTES_AXIS_TITLE));
		chartRiskRenderer.setYLabels(5);
		chartRiskRenderer.setAxisTitleTextSize(21);
		chartRiskRenderer.setLegendTextSize(21);
		chartRiskRenderer.setLabelsTextSize(20);
		chartRiskRenderer.setShowGrid(true);
		chartRiskRenderer.setGridColor(0xFF333333);
		chartRiskRenderer.setPanEnabled(true, false);
		chartRiskRenderer.setZoomEnabled(true, false);

		chartRiskRenderer.addSeriesRenderer (seriesRendererRiskChart);
		
		chartActivationRenderer = new XYMultipleSeriesRenderer();
		chartActivationRenderer.setSelectableBuffer(200);
		chartActivationRenderer.setMargins(new int[]{10, 15, 10, 1});	
		chartActivationRenderer.setXTitle(res.getString(R.string.MINUTES_AXIS_TITLE));
		chartActivationRenderer.setAxisTitleTextSize(21);
		chartActivationRenderer.setLegendTextSize(21);
		chartActivationRenderer.setLabelsTextSize(20);
		chartActivationRenderer.setShowGrid(true);
		chartActivationRenderer.setGridColor(0xFF333333);
		chartActivationRenderer.setPanEnabled(true, false);
		chartActivationRenderer.setZoomEnabled(true, false);

		// The activation axis starts in whichever unit bAbsoluteEmgChart holds now, and
		// updateFromPreferences switches it later.
		if (AppState.bAbsoluteEmgChart){
			chartActivationRenderer.setYLabels(5);						
			chartActivationRenderer.setYTitle(res.getString(R.string.MICROVOLT_AXIS_TITLE));
			chartActivationRenderer.setInitialRange(new double[]{0 ,1 ,0 ,200});
			chartActivationRenderer.setYAxisMax(EMG_MICROVOLT_CHART_MAX);
			chartActivationRenderer.setYAxisMin(EMG_MICROVOLT_CHART_MIN);
    	}else{
    		chartActivationRenderer.setYLabels(-1);
			chartActivationRenderer.setInitialRange(new double[]{0 ,1 ,0 ,100});
    	}
		
		chartActivationRenderer.addSeriesRenderer(seriesRendererActivationChart);

		 // init data for chart
		if (AppState.xySeriesRiskData == null)
			AppState.xySeriesRiskData = new XYSeries(res.getString(R.string.RISK_SERIES));

		// Existing series objects are reused rather than replaced, but ResetCurrentDataChart at
		// the end of this method empties them.
		if (AppState.xySeriesActivationData == null)	
			AppState.xySeriesActivationData = new XYSeries(res.getString(R.string.ACTIVATION_SERIES));
		
		
		dsRiskChart = new XYMultipleSeriesDataset();
		dsRiskChart.addSeries(AppState.xySeriesRiskData);

		dsActivationChart = new XYMultipleSeriesDataset();
		dsActivationChart.addSeries(AppState.xySeriesActivationData);
		
		ctlRiskChart = ChartFactory.getLineChartView(this, dsRiskChart, chartRiskRenderer);
		ctlRiskChart.setKeepScreenOn(true);
		ctlRiskChart.setOnTouchListener(new View.OnTouchListener(){
			@Override
			public boolean onTouch(View arg0, MotionEvent arg1) {
				onChart_Touch(arg1);
				return false;
			}
		});
		
		ctlActivationChart = ChartFactory.getLineChartView(this, dsActivationChart, chartActivationRenderer);
		ctlActivationChart.setKeepScreenOn(true);
		ctlActivationChart.setOnTouchListener(new View.OnTouchListener(){
			@Override
			public boolean onTouch(View arg0, MotionEvent arg1) {
				onChart_Touch(arg1);
				return false;
			}
		});
		
		// Both charts start visible in the same container until DATA_MODE_CHANGED hides one of
		// them.
		ctlCurrentChartContainer = (LinearLayout)findViewById(R.id.ll_chart_container);
		ctlCurrentChartContainer.addView(ctlRiskChart);
		ctlCurrentChartContainer.addView(ctlActivationChart);
		
		ResetCurrentDataChart();
		
	}
	
	private void ResetCurrentDataChart(){
	    // Restarts the time base for x values before emptying the live series; either series may
	    // still be null.
	    nStartTime = System.currentTimeMillis();
		if (AppState.xySeriesRiskData != null) AppState.xySeriesRiskData.clear();
		if (AppState.xySeriesActivationData != null) AppState.xySeriesActivationData.clear();
	}
	
	/**
	 * Debounces chart touches: while it reports running, further touches are ignored.
	 */
	private Timer timDoubleTouchFilter = new Timer();
	
	private void onChart_Touch(MotionEvent motion_ev)
	  {
		
		if ((motion_ev.getAction() == MotionEvent.ACTION_DOWN) && AppState.SR != null){
			
			// A touch toggles the data mode only while the device is measuring. The request goes
			// to the device, and the charts are switched by the DATA_MODE_CHANGED handler, not
			// here.
			if (AppState.SR.getSrState() == DeviceDefinitions.SR_STATE.MEASURING && !timDoubleTouchFilter.isRunning()){
			
				// handle double touch
				timDoubleTouchFilter.Reset();
				timDoubleTouchFilter.setRecurringTimeMs(500);
				timDoubleTouchFilter.setMaxCount(0);
				timDoubleTouchFilter.Start();
				
				DeviceDefinitions.DATA_MODE mode = AppState.SR.getDataMode();
				Log.d("SR DATA MODE", "CHART TOUCHED ---------------------");
				Log.d("SR DATA MODE", " - Current Data Mode is " + AppState.SR.getDataMode().toString());
				if (mode == DeviceDefinitions.DATA_MODE.DYNAMIC)
					mode = DeviceDefinitions.DATA_MODE.STATIC;
				else mode = DeviceDefinitions.DATA_MODE.DYNAMIC;
				Log.d("SR DATA MODE", " - Requested Data Mode is " + mode);
				AppState.SR.setDataModeRequest(mode);
				Log.d("SR DATA MODE", " - STATE:");
				Log.d("SR DATA MODE", "     - Connection:                  " + AppState.SR.getConnectionState().toString());
				Log.d("SR DATA MODE", "     - Power Saving Mode:           " + AppState.SR.getPowerSavingScheme().toString());
				Log.d("SR DATA MODE", "     - Power State:                 " + AppState.SR.getPowerState().toString());
				Log.d("SR DATA MODE", "     - Device State:                " + AppState.SR.getSrState().toString());		
				Log.d("SR DATA MODE", "     - Warning Electrodes Detached: " + AppState.SR.getElectrodesDetached());			
	
			}
		}
	  }
	
	
	/**
	 * Leaves the bar untouched while there is no device.
	 */
	public void updateStatusBar(){
		
		if(AppState.SR != null){
			
			String demoString = "";
			boolean demoMode = AppState.SR.isDemoMode();
			// The demo background and label are used only when the device is both connected and in
			// demo mode.
			if((AppState.SR.getConnectionState() == DeviceDefinitions.CONNECTION_STATE.CONNECTED) & demoMode){
				ctlStatusBar.setBackgroundDrawable(res.getDrawable(R.drawable.status_bar_demo_style));
				demoString = res.getString(R.string.DEMO_DEVICE) + " ";
			}else{
				ctlStatusBar.setBackgroundDrawable(res.getDrawable(R.drawable.status_bar_style));
			}

			switch (AppState.SR.getConnectionState()){
			case CONNECTED:
				ctlStatusText.setText(res.getString(R.string.STATUS_CONNECTED) +" ");
				ctlStatusText.append(demoString);
				ctlStatusText.append(AppState.SR.getDeviceName());
				ctlStatusSpinner.setVisibility(View.GONE);
				break;
			case CONNECTING:
				int nFailed = AppState.SR.getFailedConnectAttempts();
				// The retry number shown is one more than the failed attempts: after two failures
				// the text ends in (3), and before any failure only a space is added.
				String s = nFailed == 0 ? " " : " (" + (nFailed+1) + ")";
				ctlStatusText.setText(res.getString(R.string.STATUS_CONNECTING) + s);
				ctlStatusSpinner.setVisibility(View.VISIBLE);
				break;
			case NONE:
				ctlStatusText.setText(R.string.STATUS_NONE);
				ctlStatusSpinner.setVisibility(View.GONE);
				break;
				
			}
		}
	}

	/**
	 * Reattaches an existing device to this instance: the connection is resumed, mHandler is
	 * registered, and trend and battery messages are posted so those indicators refresh once the
	 * handler runs.
	 */
	public void RestoreSettings(){

		updateStatusBar();
		if(AppState.SR != null){
			AppState.SR.ResumeConnection();
			AppState.SR.registerHandler(mHandler);
			mHandler.obtainMessage(Device.MESSAGE.TREND_CHANGED.ordinal()).sendToTarget();
			mHandler.obtainMessage(Device.MESSAGE.SR_ACCU_LEVEL_CHANGED.ordinal()).sendToTarget();
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu){
		// Returning false means no options menu is shown.
		return false;
	}
	
	/**
	 * Set only by finishProcess; the connection-state handler checks it so the device picker is
	 * not reopened during shutdown.
	 */
	boolean bIsFinishing = false;
	private void finishProcess(){
		bIsFinishing  = true;
		// The device is disconnected, detached from this handler and dropped from AppState before
		// finish, so a later activity starts without a device.
		if (AppState.SR != null){
			AppState.SR.Disconnect();
			AppState.SR.unregisterHandler(mHandler);
			AppState.SR = null;
		}
		finish();
	}

	public void btStartMeasuring_Clicked(View v){
		// Measuring starts only with a connected device that reports a non-empty serial; otherwise
		// the user is told to wait for the connection.
		if (AppState.SR != null && 
				AppState.SR.getConnectionState() == DeviceDefinitions.CONNECTION_STATE.CONNECTED
				&& !"".equals(AppState.SR.getDeviceSerial())){
			Intent intentStartMeasuring = new Intent(this, StartMeasuringActivity.class);
			startActivityForResult(intentStartMeasuring,REQUESTTYPE.START_MEASURING.ordinal());
		}else{
			Alert.w(this, res.getText(R.string.WAIT_FOR_CONNECTION_TITLE),
					res.getText(R.string.WAIT_FOR_CONNECTION_ALERT));
		}
	}

	public void btSettings_Clicked(View v){
		
		Intent intentSettings = new Intent(this, PreferencesActivity.class);
		startActivityForResult(intentSettings,REQUESTTYPE.SETTINGS.ordinal());
	}
	
	@Override
	public void onBackPressed(){
	
		DialogInterface.OnClickListener onClickOK = new DialogInterface.OnClickListener(){
			@Override
			public void onClick(DialogInterface dialog, int which) {
				finishProcess();
			}
		};
		
		// Back never closes the screen directly: only the OK button of the confirmation runs
		// finishProcess, and cancel has no listener.
		Alert.qOkCancel(this, 
				res.getString(R.string.DISCONNECTING_TITLE),
				res.getString(R.string.DISCONNECTING_QUESTION),
				onClickOK,
				null
				);
	}
	
	/**
	 * Keeps the page index and title in step with the pager and, on page 1, offers to load saved
	 * measurements.
	 */
	private class PageListener extends ViewPager.SimpleOnPageChangeListener {

		@Override
		public void onPageSelected(int position) {
			// Storing the page in AppState lets onCreate restore it after the activity is
			// recreated.
			AppState.iCurrentPage = position;
			String sTitle = res.getStringArray(R.array.VIEWS)[position];
		    ctlTitleText.setText(sTitle);
		    
		    if(position == 1 && AppState.SR != null){
		    	// Only the UNKNOWN and ERROR load states prompt; any other state asks nothing. The
		    	// positive button requests loading, and the list is filled later when
		    	// SAVED_MEASUREMENTS_STATE_CHANGED reports AVAILABLE.
		    	switch (AppState.SR.getSavedMeasurementsLoadState()){
		    	case UNKNOWN:
		    	case ERROR:
		    		DialogInterface.OnClickListener onClickPositive = new DialogInterface.OnClickListener(){
		    			@Override
		    			public void onClick(DialogInterface arg0, int arg1) {
		    				AppState.SR.RequestSavedMeasurementsLoading();
		    			}
		    		};
		    		Alert.qOkCancel(MainActivity.this, 
		    				MainActivity.this.res.getString(R.string.MEASUREMENT_STOP_TITLE),
		    				MainActivity.this.res.getString(R.string.MEASUREMENT_STOP_MESSAGE),
		    				onClickPositive,
		    				null
		    				);
		    		break;
		    	default:
		    		break;
		    	}
		    }
		}
	}


}

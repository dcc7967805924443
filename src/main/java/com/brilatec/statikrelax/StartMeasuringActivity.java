/*
 * Walks the user through setting up and calibrating the connected device as a series of screens
 * inside one layout, switching which panels are visible instead of starting new activities. Button
 * handlers and the back key move between screens through startTransition, which hides the panels
 * of the current screen and shows those of the target. The device reports configuration and
 * calibration changes to mHandler. That handler moves on to calibration once configuration
 * completes, returns to earlier screens on failure, and finishes the activity on success, on
 * disconnect or on an uncalibrated state. The shared device in AppState.SR must be set before
 * onCreate, and its handler is unregistered in finish.
 */
package com.brilatec.statikrelax;

import static com.brilatec.statikrelax.AppState.SR;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Menu;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.brilatec.statikrelax.helperclasses.Timer;
import com.brilatec.statikrelax.io.Device.MESSAGE;
import com.brilatec.statikrelax.io.DeviceDefinitions.CONNECTION_STATE;
import com.brilatec.statikrelax.io.DeviceDefinitions.MEASURE_LOCATION;

@SuppressLint("HandlerLeak")
public class StartMeasuringActivity extends Activity
{
	/**
	 * Intent action that makes onCreate skip the configuration question and open directly at the
	 * application practice screen.
	 */
	static final String INTENT_ONLY_CALIBRATE = "SR_Calibrate";
	/**
	 * Drives the calibration progress bar: set up in onCreate for 17 counts at 1000 ms, then
	 * started and stopped only by startTransition entering or leaving CalibrationProgress.
	 */
	private Timer timCalibrationProgress = new Timer();
	
	// Each view has its own layout
	private enum VIEW
	{
		/**
		 * Each constant maps in startTransition to the panel IDs it hides or shows; the two
		 * progress screens have no case in onBackPressed, so the back key does nothing there.
		 */
		ContinueMeasurementRequest,
		ExistingConfigRequest,
		ApplicationLocation,
		Sensitivity,
		ApplicationPractice,
		CalibrationPractice,
		ConfigurationProgress,
		CalibrationProgress,
	}
	
	private Resources res = null;
	
	// controls
	private TextView ctlApplicationText = null;
	private TextView ctlDiscomfortText = null;
	private TextView ctlDataStorageText = null;
	
	private ProgressBar ctlCalibrationProgressBar = null; 

	// measuring setup
	private MEASURE_LOCATION eMeasureLocation = MEASURE_LOCATION.UNDEFINED;
	/**
	 * Like eMeasureLocation, seeded from the device in onCreate and overwritten by the location
	 * and sensitivity buttons; only the sensitivity buttons send both values to the device.
	 */
	private boolean bExistingDiscomfort = false; 
	
	// state machine
	private VIEW eCurrentView = VIEW.ExistingConfigRequest;
	/**
	 * Starts true so calibration can begin at once when no new configuration was sent. It is
	 * cleared on CONFIGURING, set again on CONFIGURED or LAST_CONFIGURATION_FAILED, and read by
	 * btCalibrationStart_Clicked to choose between calibrating now and waiting.
	 */
	boolean bIsConfigured = true;

	// device handler
	private final Handler mHandler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			// msg.what must be an ordinal of MESSAGE; any other value throws
			// ArrayIndexOutOfBoundsException.
			MESSAGE message = MESSAGE.values()[msg.what];
			
			switch (message)
			{
			case SR_CONNECTION_STATE_CHANGED:
				// SR disconnected then exit this dialog
				if (SR == null || SR.getConnectionState() == CONNECTION_STATE.NONE)
				{
					finish();
				}
				break;
			case SR_CONFIGURATION_STATE_CHANGED:
				switch (SR.getConfigState())
				{
				case CONFIGURED:
					// if we are waiting for the configuration then transition to calibration
					bIsConfigured = true;
					// Only when the user already pressed calibrate and is waiting on the
					// configuration screen; otherwise the flag alone lets the next calibrate press
					// start directly.
					if (eCurrentView == VIEW.ConfigurationProgress)
					{
						SR.StartCalibration(false); 
						startTransition(VIEW.CalibrationProgress);
					}
					
					break;
				case CONFIGURING:
					bIsConfigured = false;
					break;
				case LAST_CONFIGURATION_FAILED:
					// configuration failed, go back to the existing configuration request
					Alert.w(StartMeasuringActivity.this, res.getText(R.string.CONFIGURATION_FAILED_TITLE), res.getText(R.string.CONFIGURATION_FAILED_WARNING));
					// Set back to true so a later calibrate press starts calibration instead of
					// waiting for a configuration that will not arrive.
					bIsConfigured = true;
					startTransition(VIEW.ExistingConfigRequest);
					break;
				default:
					break;
				}
				
				break;
			case SR_CALIBRATION_STATE_CHANGED:
				if (SR != null)
				{
					switch(SR.getCalibState())
					{
					case NOT_CALIBRATED:
						Toast.makeText(getApplicationContext(), res.getString(R.string.CALIBRATION_FAILED_TITLE), Toast.LENGTH_SHORT).show();
						finish();
						break;
					case CALIBRATED:
						// If we are calibrated then finish.
						Toast.makeText(getApplicationContext(),res.getString(R.string.CALIBRATION_SUCCESSFUL), Toast.LENGTH_SHORT).show();
						// The only path that replaces the RESULT_CANCELED set in onCreate.
						setResult(RESULT_OK);
						finish();
						break;
					case LAST_CALIBRATION_FAILED:
						// calibration failed, ask user to redo calibration practice
						Alert.w(StartMeasuringActivity.this, res.getText(R.string.CALIBRATION_FAILED_TITLE), res.getText(R.string.CALIBRATION_FAILED_WARNING));
						startTransition(VIEW.CalibrationPractice);
						break;
					default:
						break;
					}
				}
				else
				{
					finish();
				}
				break;
			default:
				break;
			}
		}
	};

	// handler for incrementing the progress bar
	private final Handler hndCalibrationProgress = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			// Advances one step per message and clamps to the range 0..max; with max 17, a
			// progress of 17 stays 17 instead of becoming 18 if an extra message arrives.
			int iProgress = ctlCalibrationProgressBar.getProgress()+1;
			if (iProgress > ctlCalibrationProgressBar.getMax())
			{
				iProgress = ctlCalibrationProgressBar.getMax();
			}
			
			if (iProgress < 0)
				iProgress = 0;
			
			ctlCalibrationProgressBar.setProgress(iProgress);
		}
	};
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_start_measuring);

		// Default result, so backing out or any finish other than a successful calibration reports
		// cancellation to the caller.
		setResult(RESULT_CANCELED);

		String sAction = this.getIntent().getAction();

		// create the views and show the first viewport
		res = getResources();
		
		ctlCalibrationProgressBar = (ProgressBar)findViewById(R.id.progressbar_calibration_progress);
		// 17 steps to match the timer's 17 counts at 1000 ms, so the bar fills in about 17 seconds
		// if each count delivers one message to hndCalibrationProgress.
		ctlCalibrationProgressBar.setMax(17);

		timCalibrationProgress.setMaxCount(17);
		timCalibrationProgress.setRecurringTimeMs(1000);
		timCalibrationProgress.setHandler(hndCalibrationProgress);

		ctlApplicationText = (TextView)findViewById(R.id.txtExistingConfigApplication);
		ctlDiscomfortText = (TextView)findViewById(R.id.txtExistingConfigDiscomfort);
		ctlDataStorageText = (TextView)findViewById(R.id.txtExistingConfigDataStorage);

		// update the texts
		String sApplication = (String) (SR.getMeasureLocation() == MEASURE_LOCATION.SHOULDER ? res.getText(R.string.EXISTING_CONFIG_APPLICATION_SHOULDER) : res.getText(R.string.EXISTING_CONFIG_APPLICATION_RSI));
		String sDiscomfort = (String) (SR.isExistingDiscomfort() ? res.getText(R.string.EXISTING_CONFIG_DISCOMFORT_ENABLED) : res.getText(R.string.EXISTING_CONFIG_DISCOMFORT_DISABLED));
		String sDataStorage = (String) (SR.isDataSavingEnabled() ? res.getText(R.string.EXISTING_CONFIG_DATASTORAGE_ENABLED) : res.getText(R.string.EXISTING_CONFIG_DATASTORAGE_DISABLED));

		ctlApplicationText.setText(sApplication);
		ctlDiscomfortText.setText(sDiscomfort);
		ctlDataStorageText.setText(sDataStorage);

		// Seed the local setup from the device so the practice screens show the images for the
		// stored location even when the user makes no new choice.
		bExistingDiscomfort = SR.isExistingDiscomfort();
		eMeasureLocation = SR.getMeasureLocation();
		
		// Register notification handler
		SR.registerHandler(mHandler);

		// Calibrate-only intents and devices with data saving both skip the configuration
		// question; only a device without data saving is asked whether to keep its configuration.
		if (sAction != null && sAction.equals(INTENT_ONLY_CALIBRATE))
		{
			// User wants to calibrate, transit to calibration
			startTransition(VIEW.ApplicationPractice);
		}
		else
		{
			if (SR.isDataSavingEnabled())
			{
				startTransition(VIEW.ApplicationPractice);
			}
			else
			{
				startTransition(VIEW.ExistingConfigRequest);
			}
		}
	}
	
	public void btContinueMeasurement_Clicked(View v)
	{
		// Passes true, where the calibration screens pass false, and finishes at once without
		// waiting for a calibration message, so the caller sees RESULT_CANCELED.
		SR.StartCalibration(true);
		finish();
	}

	public void btNewMeasurement_Clicked(View v)
	{
		if (SR.isDataSavingEnabled())
		{
			// Data saving is enabled, switch to application setup
			startTransition(VIEW.ApplicationPractice);
		}
		else
		{
			// Otherwise go back to the configuration setup page
			startTransition(VIEW.ExistingConfigRequest);	
		}
	}
	
	public void btChangeConfig_Clicked(View v)
	{
		startTransition(VIEW.ApplicationLocation);
	}

	public void btStartMeasuring_Clicked(View v)
	{
		startTransition(VIEW.ApplicationPractice);
	}

	public void btApplicationShoulder_Clicked(View v)
	{
		eMeasureLocation = MEASURE_LOCATION.SHOULDER;
		startTransition(VIEW.Sensitivity);
	}

	public void btApplicationRsi_Clicked(View v)
	{
		eMeasureLocation = MEASURE_LOCATION.FOREARM;
		startTransition(VIEW.Sensitivity);
	}
	
	public void btSensitivityNormal_Clicked(View v)
	{
		bExistingDiscomfort = false;
		// Sent before practice so configuration can run while the user practises; mHandler clears
		// bIsConfigured when the device reports CONFIGURING.
		SR.SendNewConfig(bExistingDiscomfort, eMeasureLocation);
		startTransition(VIEW.ApplicationPractice);
	}

	public void btSensitivityHigher_Clicked(View v)
	{
		bExistingDiscomfort = true;
		SR.SendNewConfig(bExistingDiscomfort, eMeasureLocation);
		startTransition(VIEW.ApplicationPractice);
	}

	public void btApplicationReady_Clicked(View v)
	{
		startTransition(VIEW.CalibrationPractice);
	}
	
	public void btCalibrationStart_Clicked(View v)
	{
		if (bIsConfigured)
		{
			// WARNING: Users may click the button before receiving configuration changes update.
			SR.StartCalibration(false);
			startTransition(VIEW.CalibrationProgress);
		}
		else
		{
			// Configuration still in progress, wait for it before calibrating
			startTransition(VIEW.ConfigurationProgress);	
		}
	}
	
	@Override
	public void onBackPressed()
	{
		// Progress screens fall to default, so back is ignored while configuring or calibrating.
		switch (eCurrentView)
		{
		case ContinueMeasurementRequest:
			finish();
			break;
		case ExistingConfigRequest:
			finish();
			break;
		case ApplicationLocation:
			startTransition(VIEW.ExistingConfigRequest);
			break;
		case Sensitivity:
			startTransition(VIEW.ApplicationLocation);
			break;
		case ApplicationPractice:
			// Mirrors onCreate: with data saving, the practice screen was the first one shown, so
			// back leaves the activity.
			if (SR.isDataSavingEnabled())
			{
				finish();
			}
			else
			{
				startTransition(VIEW.ExistingConfigRequest);
			}
			
			break;
		case CalibrationPractice:
			startTransition(VIEW.ApplicationPractice);
			break;
		default:
			break;
		}
	}

	private void startTransition(VIEW eTargetView)
	{
		// The early return also keeps a running calibration timer from being reset when the same
		// screen is requested again.
		if (eTargetView == eCurrentView)
		{
			return;
		}
		
		// swap the views: first hide the current one, then show the target
		int iStep = 0;
		// Pass 0 hides the panels of the current screen and pass 1 shows those of the target; the
		// local eCurrentView shadows the field, which changes only after both passes.
		for (int i=0; i < 2; i++)
		{
			int iVisibility = (i == iStep ? View.GONE : View.VISIBLE);
			VIEW eCurrentView = (i == iStep ? this.eCurrentView : eTargetView); 
			
			switch (eCurrentView)
			{
			case ContinueMeasurementRequest:
				findViewById(R.id.ll_continue_measurement_buttons).setVisibility(iVisibility);
				findViewById(R.id.ll_continue_measurement_info).setVisibility(iVisibility);
				break;
			case ExistingConfigRequest:
				findViewById(R.id.ll_startconfig_buttons).setVisibility(iVisibility);
				findViewById(R.id.ll_startconfig_info).setVisibility(iVisibility);
				break;
			case ApplicationLocation:
				findViewById(R.id.ll_application_request_buttons).setVisibility(iVisibility);
				findViewById(R.id.ll_application_request).setVisibility(iVisibility);
				break;
			case Sensitivity:
				findViewById(R.id.ll_sensitivity_request_buttons).setVisibility(iVisibility);
				findViewById(R.id.ll_sensitivity_request).setVisibility(iVisibility);
				break;
			case ApplicationPractice:
				findViewById(R.id.sv_application_practice).setVisibility(iVisibility);
				findViewById(R.id.ll_application_practice_buttons).setVisibility(iVisibility);
				// Image and text are set on both the hide and the show pass, but they are only
				// seen on the show pass.
				if(eMeasureLocation == MEASURE_LOCATION.SHOULDER)
				{
					((ImageView)findViewById(R.id.imgApplicationPractice)).setImageDrawable(res.getDrawable(R.drawable.application_shoulder));
					((TextView)findViewById(R.id.txtApplicationPracticeDesc)).setText(res.getText(R.string.APPLICATION_SHOULDER_DESC));
				}
				else
				{
					((ImageView)findViewById(R.id.imgApplicationPractice)).setImageDrawable(res.getDrawable(R.drawable.application_rsi));
					((TextView)findViewById(R.id.txtApplicationPracticeDesc)).setText(res.getText(R.string.APPLICATION_RSI_DESC));
				}
				break;
			case CalibrationPractice:
				findViewById(R.id.sv_calibration_info).setVisibility(iVisibility);				
				findViewById(R.id.ll_calibration_buttons).setVisibility(iVisibility);
				// change image to fit the measurement setup
				if(eMeasureLocation == MEASURE_LOCATION.SHOULDER)
				{
					((ImageView)findViewById(R.id.imgCalibrationPosture)).setImageDrawable(res.getDrawable(R.drawable.calibration_shoulder));
					((TextView)findViewById(R.id.txtCalibrationDesc)).setText(res.getText(R.string.CALIBRATION_SHOULDER_DESC));
				}
				else
				{
					((ImageView)findViewById(R.id.imgCalibrationPosture)).setImageDrawable(res.getDrawable(R.drawable.calibration_rsi));
					((TextView)findViewById(R.id.txtCalibrationDesc)).setText(res.getText(R.string.CALIBRATION_RSI_DESC));
				}
				
				break;

			case ConfigurationProgress:
				findViewById(R.id.ll_configuration_progress).setVisibility(iVisibility);
				break;
			case CalibrationProgress:
				// Entering restarts the timer from zero and leaving stops it; in both cases the
				// bar is reset so the next visit starts empty.
				if (iVisibility == View.VISIBLE)
				{
					timCalibrationProgress.Reset();
					timCalibrationProgress.Start();				
				}
				else
				{
					timCalibrationProgress.Stop();
				}
				ctlCalibrationProgressBar.setProgress(0);
				findViewById(R.id.ll_calibration_progress).setVisibility(iVisibility);
				break;
			default:
				break;
			}
		}

		// Updated last so that pass 0 above still read the old screen.
		this.eCurrentView = eTargetView;
	}

	@Override
	public void finish()
	{
		// Guarded because mHandler also calls finish when SR is null; unregistering stops further
		// device messages from reaching this finished activity.
		if (SR != null)
		{
			SR.unregisterHandler(mHandler);
		}
		
		super.finish();
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.activity_use_existing_config_dialog, menu);
		return true;
	}
}

package com.brilatec.statikrelax.io;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.util.Log;

import com.brilatec.statikrelax.helperclasses.Timer;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.ConcurrentLinkedQueue;

@SuppressLint("HandlerLeak")
public class Device
{
	//Message types broadcast to the registered handlers
	public enum MESSAGE
	{
		ERROR_NO_MOBILE_LICENSE, ERROR_NO_LICENCE, ERROR_OLD_FIRMWARE,
		WARN_MEMORY_FULL, WARN_ELECTRODES_DETACHED, WARN_DEMO_MODE,

		//Communication State Changes
		SR_STATE_CHANGED, SR_CONNECTION_STATE_CHANGED, SR_CONFIGURATION_STATE_CHANGED, TOAST, SR_CALIBRATION_STATE_CHANGED, SR_ACCU_LEVEL_CHANGED,

		//Information and values
		DATA_MODE_CHANGED, TENSION_CHANGED, ACTIVITY_CHANGED, TREND_CHANGED, POWER_STATE_CHANGED,
		SR_INFO_RETRIEVED, FAILED_CONNECT_ATTEMPTS_CHANGED, SAVED_MEASUREMENTS_STATE_CHANGED,

		//Answers from the SR
		CONTINUE_MEASUREMENT_TIMEOUT, CONTINUE_MEASUREMENT_OK

	}

	protected static final String TAG = "SR Service";
	protected static final String STATE_TAG = "SR State";
	public static final String TOAST = "toast";

	// SR connected data
	private String sDeviceName = "";
	private String sDeviceMac = "";

	private Timer timPowerSaving;

	/**
	 * Fired by timPowerSaving, both after standby and between reconnect attempts.
	 */
	private final Handler hndPowerSaving = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			Log.i(TAG, "hndPowerSaving - reconnect attempt started");
			forceConnect();
		}
	};


	private Timer timPreventSniff;

	private final Handler hndPreventSniff = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			// Sync bytes are only sent while ACTIVE, so nothing is written during standby or
			// reconnect.
			if (getPowerState() == DeviceDefinitions.SR_POWER_STATE.ACTIVE)
			{
				MsgSyncByte msgSync = new MsgSyncByte();
				msgSync.sendToSr();
				Log.i(TAG, "hndPreventSniff - prevent entering sniff mode");
			}
		}
	};

	private ArrayList<Handler> lstHndActivity = new ArrayList<Handler>();

	private boolean bInfoPacketArrived = false;

	private long nConnectionLostTime = 0;

	private int nFailedConnectAttempts = 0;

	// Member for other classes
	private BluetoothSppService btSppService;
	private BluetoothAdapter btAdapter;
	private PowerManager.WakeLock wlPartial;

	// Algorithm Parameter and Identifiers
	String sFirmware = ""; // can only be received after initialization
	String sSerial = ""; // can only be received after initialization
	private DeviceDefinitions.BATTERY_TYPE eBatteryType = DeviceDefinitions.BATTERY_TYPE.UNKNOWN;
	public DeviceDefinitions.ACTIVATED_PROG_MODULES oProgModules; // can only be received after initialization

	// Status of SR
	private boolean	bMemoryFull 			= false;
	private boolean	bExistingDiscomfort 	= false;
	private boolean	bDataSavingEnabled 		= false;
	private boolean	bDemoMode 				= false;
	private DeviceDefinitions.MEASURE_LOCATION eMeasureLocation 		= DeviceDefinitions.MEASURE_LOCATION.UNDEFINED;
	private DeviceDefinitions.SR_STATE 		eSrState 				= DeviceDefinitions.SR_STATE.UNKNOWN;
	private DeviceDefinitions.SR_STATE		eSrPrevState 			= DeviceDefinitions.SR_STATE.UNKNOWN;
	private DeviceDefinitions.CONNECTION_STATE eConnectionState 		= DeviceDefinitions.CONNECTION_STATE.NONE;
	private DeviceDefinitions.CALIB_STATE 	eSrCalibState 			= DeviceDefinitions.CALIB_STATE.UNKNOWN;
	private DeviceDefinitions.CONFIG_STATE 	eSrConfigState 			= DeviceDefinitions.CONFIG_STATE.CONFIGURED;
	private DeviceDefinitions.DATA_MODE 	eDataModeRequested		= DeviceDefinitions.DATA_MODE.STATIC;
    private DeviceDefinitions.DATA_MODE     eDataMode               = DeviceDefinitions.DATA_MODE.UNKNOWN;
	private DeviceDefinitions.SR_POWER_STATE ePowerState 			= DeviceDefinitions.SR_POWER_STATE.NOT_CONNECTED;
	private DeviceDefinitions.SR_POWERSAVING_SCHEME ePowerSavingScheme = DeviceDefinitions.SR_POWERSAVING_SCHEME.AUTO;
	private boolean	bAccuValid 				= false;
	private int nAccuLevel = 0;

	private int nTension = 0;
	private long nLastTensionTime = 0;
	private int nActivityRel = 0;
	private int nActivityAbs = 0;
	private long nLastActivityTime = 0;
	private int[] nTrend = new int[3];
	private int nTrendPointer = 0;
	private long nLastTrendTime = 0;

	private boolean bElectrodesDetached;
	Timer timElectrodesDetached = new Timer();

	// other saved data
	DeviceDefinitions.SAVED_MEASUREMENTS_LOAD_STATE eSavedMeasurementsLoadState = DeviceDefinitions.SAVED_MEASUREMENTS_LOAD_STATE.UNKNOWN;
	ArrayList<SavedMeasurement> lstSavedMeasurements = new ArrayList<SavedMeasurement>();

	// data processing
	private enum MSG_PROCESS_STATE {WAIT_FOR_OUTSET_1, WAIT_FOR_OUTSET_2, WAIT_FOR_MESSAGE_ID, RECEIVE_DATA};
	MSG_PROCESS_STATE msgstate = MSG_PROCESS_STATE.WAIT_FOR_OUTSET_1;
	//buffer is filled with Messages
	List<Byte>	message = new ArrayList<Byte>();
	int nMsgLength = 0;


	/**
	 * Constructor for SR device. Keeps track of the state and processes received data
	 * @param context Current Application Context
	 * @param hndActivity handler to pass received data packets to
	 * @param btAdapter Bluetooth adapter of current mobile
	 * @param sDeviceMac MAC-Address of the SR
	 * @param eBatteryType Type of battery currently inserted
	 */
	public Device(Context context, Handler hndActivity, BluetoothAdapter btAdapter, String sDeviceMac, DeviceDefinitions.BATTERY_TYPE eBatteryType)
	{
		//register parameter
		this.sDeviceMac = sDeviceMac;
		setBatteryType(eBatteryType);
		this.btAdapter = btAdapter;
		
		//register activity handler
		registerHandler(hndActivity);

		//create bluetoothspp Service
		btSppService = new BluetoothSppService(hndService);

		//create timer for powersaving
		timPowerSaving = new Timer();
		timPowerSaving.setRecurringTimeMs(DeviceDefinitions.nPowerSavingDowntimeMs);
		timPowerSaving.setHandler(hndPowerSaving);

		//create partial wakelock

        PowerManager pm = (PowerManager)context.getSystemService(Context.POWER_SERVICE);
        wlPartial = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "SR Partial");
        // The wake lock is held from construction (and again on each connect after a release) and
        // released by Disconnect while connected, or when the connect attempts run out.
        wlPartial.acquire();

		//start preventing to enter sniff mode
		timPreventSniff = new Timer();
		timPreventSniff.setRecurringTimeMs(DeviceDefinitions.nPreventSniffModeWorkaroundMs);
		timPreventSniff.setHandler(hndPreventSniff);

		//on API level 17 and above, keep sending sync bytes to prevent sniff mode
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1){
			timPreventSniff.Start();
		}
		
		Log.d(TAG, "Device() - created");
	}

	/** allow registering more than one handler. The handler will be notified when an activity-relevant state changes **/
	public void registerHandler(Handler hndActivity)
	{
		// Removing before adding keeps each handler in the list once and moves it to the end.
		if (hndActivity != null)
		{
			//remove the old handler
			lstHndActivity.remove(hndActivity);
			
			//always add handler to the end of the list
			lstHndActivity.add(hndActivity);
		}
	}
	/** allow unregistering handlers **/
	public void unregisterHandler(Handler hndActivity)
	{
			lstHndActivity.remove(hndActivity);
	}

	/** handles incoming messages from the BluetoothSppService **/
	private final Handler hndService = new Handler()
	{
		//processes state changes and received data from BluetoothSppService
		@Override
		public void handleMessage(Message msg)
		{
			String sReConnect;
			// msg.what must be a valid ordinal of BluetoothSppService.MESSAGE, or values() throws.
			switch(BluetoothSppService.MESSAGE.values()[msg.what])
			{
    			case STATE_CHANGE:
    				switch (msg.arg1)
    				{
						case 0: // no connection
							Log.d(TAG, "BttServiceState switched to NO CONNECTION");

							// NOT_CONNECTED is reached only through setConnectionState(NONE), so a
							// drop after a deliberate disconnect is ignored here.
							if (getPowerState() != DeviceDefinitions.SR_POWER_STATE.NOT_CONNECTED)
							{
								// The power-saving path stops the link itself, so that drop is
								// treated as STANDBY and not as a lost connection.
								if (getPowerState() != DeviceDefinitions.SR_POWER_STATE.GOING_TO_STANDBY &&
										getPowerState() != DeviceDefinitions.SR_POWER_STATE.STANDBY)
								{
									//try to reconnect if connection was lost while measuring
									boolean bReConnect = (getSrState() == DeviceDefinitions.SR_STATE.MEASURING);
									sReConnect = "initial ";
									if (bReConnect) { sReConnect = "re"; }

									// The loss time is only taken on the first drop, so retries do
									// not move the 30-minute continue window.
									if (getConnectionState() == DeviceDefinitions.CONNECTION_STATE.CONNECTED)
									{
										nConnectionLostTime = System.currentTimeMillis();
									}

									//yes, connection was lost unintended, otherwise connection would be set to CONNECTION_STATE.NONE
									Log.d(TAG," - determined that SR connection was lost unintended");

									//reconnect if there are any reconnect attempts left
									int nMaxConnectAttempts = (bReConnect ? DeviceDefinitions.nReconnectAttemptIntervalMs.length : DeviceDefinitions.nConnectAttemptIntervalMs.length);
									if (getFailedConnectAttempts() < nMaxConnectAttempts)
									{
										// The failed-attempt count indexes the interval table, so
										// the table length is the attempt limit.
										int i = (bReConnect ? DeviceDefinitions.nReconnectAttemptIntervalMs[getFailedConnectAttempts()] : DeviceDefinitions.nConnectAttemptIntervalMs[getFailedConnectAttempts()]);
										timPowerSaving.setRecurringTimeMs(i);
										timPowerSaving.Reset();
										timPowerSaving.Start();
										increaseFailedConnectAttempts();
										Log.w(TAG, "hndService - " + sReConnect + "connect attempt " + (getFailedConnectAttempts()+1) + " failed");
										Log.w(TAG, "             trying reconnect after " + i + "ms");
										Log.w(TAG, "             " + (nMaxConnectAttempts - getFailedConnectAttempts()+1) + " attempts are left now.");
									}
									else
									{
										Log.e(TAG, "hndService - connect attempt " + (getFailedConnectAttempts()+1) + " failed");
										Log.e(TAG, "             no attempts are left, so we don't try to reconnect");
										// Going to NONE resets SR state, power state and
										// identifiers, so a later Connect starts fresh.
										setConnectionState(DeviceDefinitions.CONNECTION_STATE.NONE);
										wlPartial.release();
										timPreventSniff.Reset();
									}
								}
								else
								{
									// Marking STANDBY without changing the connection state keeps
									// the drop hidden from the activity.
									setPowerState(DeviceDefinitions.SR_POWER_STATE.STANDBY);
									nConnectionLostTime = System.currentTimeMillis();
									Log.d(TAG," - determined that SR was sent to standby in due of power saving, so no connection state change to outside.");
								}
							}
							break;
						case 1: // connecting
							Log.d(TAG, "BttServiceState switched to CONNECTING");
							if (getConnectionState() != DeviceDefinitions.CONNECTION_STATE.CONNECTING)
							{
								// Attempts are only reset when a new connecting phase starts from
								// no connection, not on each retry or on a reconnect after a drop.
								if (getConnectionState() == DeviceDefinitions.CONNECTION_STATE.NONE) resetFailedConnectAttempts();
								setConnectionState(DeviceDefinitions.CONNECTION_STATE.CONNECTING);
								Log.d(TAG," - new connecting procedure started");
							}
							else
							{
								Log.d(TAG," - device was already connecting");
							}
							break;
						case 2: // connected
							Log.d(TAG, "BttServiceState switched to CONNECTED");
							setConnectionState(DeviceDefinitions.CONNECTION_STATE.CONNECTED);
							setPowerState(DeviceDefinitions.SR_POWER_STATE.ACTIVE);
							// The next info packet is treated as the first one after this connect,
							// which drives the continue-measurement check.
							bInfoPacketArrived = false;
							resetFailedConnectAttempts();
							// The SR is asked for its state right away, so firmware, serial and
							// state are filled in.
							ForceInfoPacket();
							break;
    				}
    				break;
				case WRITE:
					break;
				case READ:
					@SuppressWarnings("unchecked")
					ConcurrentLinkedQueue<Byte> readBuf = (ConcurrentLinkedQueue<Byte>) msg.obj;
					processBuffer(readBuf);
					break;
				case DEVICE_NAME:
					// save the connected device's name
					setDeviceName(msg.getData().getString("device_name"));
					break;
    		}
			
			
		}
	};

	private void broadcastToRegisteredHandlers(int iMessage)
	{
		broadcastToRegisteredHandlers(iMessage, 0, 0);
	}

	/**
	 * Every handler gets its own message, because one Message cannot be sent twice.
	 */
	private void broadcastToRegisteredHandlers(int iMessage, int iArg1, int iArg2)
	{
		for( Handler anHndActivity : lstHndActivity )
		{
			anHndActivity.obtainMessage(iMessage, iArg1, iArg2).sendToTarget();
		}
	}

	//////////////////////////////////////////////////////////////////
	/////////////////////////-State methods-//////////////////////////
	//////////////////////////////////////////////////////////////////

	private void setDeviceName(String name)
	{
		sDeviceName = name;
		Log.d(STATE_TAG, "-> Device Name:           " + sDeviceName);
	}

	BluetoothSppService getBluetoothSppService()
	{
		return btSppService;
	}

    public DeviceDefinitions.BATTERY_TYPE getBatteryType() {
        return eBatteryType;
    }

	public void setBatteryType(DeviceDefinitions.BATTERY_TYPE value)
	{
		eBatteryType = value;
		Log.d(STATE_TAG, "-> Battery Type:          " + value.toString());
	}

	public String getDeviceName()
	{
		return sDeviceName;
	}

	public String getDeviceSerial()
	{
		return sSerial;
	}

	/**
	 * initiates a bluetooth connection to the SR
	 */
	public void Connect()
	{
		//no connection at all
		if (btSppService.getState() == 0 && getFailedConnectAttempts() == 0)
		{
			forceConnect();
		}
		//already trying to reconnect
		else if (getFailedConnectAttempts() != 0)
		{
			Log.d(TAG, "Connect() - device is already trying to restore a lost connection");
		}
		//already connected or connecting
		else if (btSppService.getState() != 0)
		{
			Log.d(TAG, "Connect() - device is already connected / connecting");
		}
	}

	private void forceConnect()
	{
		Log.i(TAG, "Connect() - trying to connect to device " + sDeviceMac);
		// The power-saving timer is reset first so a scheduled reconnect does not fire again
		// during this attempt.
		timPowerSaving.Reset();
		if (!wlPartial.isHeld()) wlPartial.acquire();
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) timPreventSniff.Start();
		BluetoothDevice device = btAdapter.getRemoteDevice(sDeviceMac);
		
		//start bluetooth service
		btSppService.start();
		//connect to the device
		btSppService.connect(device);
		setPowerState(DeviceDefinitions.SR_POWER_STATE.GOING_TO_ACTIVE);
	}


	public boolean isMemoryFull()
	{
		return bMemoryFull;
	}

	void setMemoryFull(boolean b)
	{
		if (bMemoryFull != b)
		{
			bMemoryFull = b;
			if (bMemoryFull){ Log.w(TAG, "Memory Full!"); }
			Log.d(STATE_TAG, "-> Memory Full:           " + (b ? "TRUE" : "FALSE"));
			broadcastToRegisteredHandlers(MESSAGE.WARN_MEMORY_FULL.ordinal());
		}
	}

	public boolean isExistingDiscomfort()
	{
		return bExistingDiscomfort;
	}

	void setExistingDiscomfort(boolean b)
	{
		if (bExistingDiscomfort != b)
		{
			bExistingDiscomfort = b;
			Log.d(STATE_TAG, "-> Existing Discomfort:   " + (b ? "TRUE" : "FALSE"));
		}
	}

	public boolean isDataSavingEnabled()
	{
		return bDataSavingEnabled;
	}

	void setDataSavingEnabled(boolean b)
	{
		if (b != bDataSavingEnabled)
		{
			bDataSavingEnabled = b;
			Log.d(STATE_TAG, "-> Data Saving Enabled:   " + (b ? "TRUE" : "FALSE"));
		}
	}

	public boolean isDemoMode()
	{
		return bDemoMode;
	}

	void setDemoMode(boolean b)
	{
		if (bDemoMode != b)
		{
			bDemoMode = b;
			Log.d(STATE_TAG, "-> Demo Mode:             " + (b ? "TRUE" : "FALSE"));
			broadcastToRegisteredHandlers(MESSAGE.WARN_DEMO_MODE.ordinal());
		}
	}

	public DeviceDefinitions.MEASURE_LOCATION getMeasureLocation()
	{
		return eMeasureLocation;
	}

	void setMeasureLocation(DeviceDefinitions.MEASURE_LOCATION measureLocation)
	{
		if (eMeasureLocation != measureLocation)
		{
			eMeasureLocation = measureLocation;
			Log.d(STATE_TAG, "-> Measure Location:      " + measureLocation.toString());
		}
	}

	public DeviceDefinitions.SR_STATE getSrState()
	{
		return eSrState;
	}

	void setSrState(DeviceDefinitions.SR_STATE srState)
	{
		if (srState != eSrState)
		{
			// The previous state is kept so the first info packet after a reconnect can spot a
			// measurement that was broken off.
			eSrPrevState = eSrState;
			eSrState = srState;
			Log.d(STATE_TAG, "-> SR Main State:         " + srState.toString());
			broadcastToRegisteredHandlers(MESSAGE.SR_STATE_CHANGED.ordinal(), eSrPrevState.ordinal(), 0);

			switch (eSrState)
			{
				case UNKNOWN:
					setCalibState(DeviceDefinitions.CALIB_STATE.NOT_CALIBRATED);
					break;
				case PRE_CALIB:
					setCalibState(DeviceDefinitions.CALIB_STATE.NOT_CALIBRATED);
					break;
				case MEASURING:
					setCalibState(DeviceDefinitions.CALIB_STATE.CALIBRATED);
					// On entering MEASURING the last requested mode is sent again, falling back to
					// STATIC.
					setDataModeRequest(eDataModeRequested != DeviceDefinitions.DATA_MODE.UNKNOWN ? eDataModeRequested : DeviceDefinitions.DATA_MODE.STATIC);
					break;
			}
		}
	}

	public DeviceDefinitions.CONNECTION_STATE getConnectionState()
	{
		return eConnectionState;
	}

	void setConnectionState(DeviceDefinitions.CONNECTION_STATE connectionState)
	{
		if (eConnectionState != connectionState)
		{
			eConnectionState = connectionState;

			// arg1 is 1 only when a connection is made again after failed attempts, so handlers
			// can tell a restore from a first connect.
			int i = ((getFailedConnectAttempts() > 0) && (connectionState == DeviceDefinitions.CONNECTION_STATE.CONNECTED) ? 1 : 0);
			broadcastToRegisteredHandlers(MESSAGE.SR_CONNECTION_STATE_CHANGED.ordinal(), i, 0);

			Log.d(STATE_TAG, "-> Connection State:      " +	connectionState.toString());

			//reset parameter
			if (connectionState == DeviceDefinitions.CONNECTION_STATE.NONE)
			{
				setSrState(DeviceDefinitions.SR_STATE.UNKNOWN);
				setPowerState(DeviceDefinitions.SR_POWER_STATE.NOT_CONNECTED);
				setMemoryFull(false);
				sFirmware = "";
				sSerial = "";
			}
		}
	}

	public DeviceDefinitions.CALIB_STATE getCalibState()
	{
		return eSrCalibState;
	}

	void setCalibState(DeviceDefinitions.CALIB_STATE calibState)
	{
		if (eSrCalibState != calibState)
		{
			eSrCalibState = calibState;
			Log.d(STATE_TAG, "-> Calibration State:     " + calibState.toString());
			broadcastToRegisteredHandlers(MESSAGE.SR_CALIBRATION_STATE_CHANGED.ordinal());
		}
	}

	public DeviceDefinitions.CONFIG_STATE getConfigState()
	{
		return eSrConfigState;
	}

	void setConfigState(DeviceDefinitions.CONFIG_STATE configState)
	{
		if (configState != eSrConfigState)
		{
			eSrConfigState = configState;
			Log.d(STATE_TAG, "-> Configuration State:   " + configState.toString());
			broadcastToRegisteredHandlers(MESSAGE.SR_CONFIGURATION_STATE_CHANGED.ordinal());
		}
	}

	public DeviceDefinitions.DATA_MODE getDataMode()
	{
		return eDataMode;
	}

	void setDataMode(DeviceDefinitions.DATA_MODE mode)
	{
		if (eDataMode != mode)
		{
			eDataMode = mode;
			Log.d(STATE_TAG, "-> Data Mode:             " + mode.toString());
			Log.d("SR DATA MODE", "Data Mode Changed to " + mode.toString());
			broadcastToRegisteredHandlers(MESSAGE.DATA_MODE_CHANGED.ordinal());
		}
	}

	public void setDataModeRequest(DeviceDefinitions.DATA_MODE mode)
	{
		// UNKNOWN is ignored, so eDataModeRequested never holds it.
		if (mode != DeviceDefinitions.DATA_MODE.UNKNOWN)
		{
			//save requested mode
			eDataModeRequested = mode;

			//send request
			MsgSelectPacketType msg = new MsgSelectPacketType(mode);
			msg.sendToSr();

			//change current mode if requested
			if (mode == DeviceDefinitions.DATA_MODE.STATIC)
			{
				setDataMode(DeviceDefinitions.DATA_MODE.STATIC);
			}
			
			Log.d("SR DATA MODE", "Data Mode Requested is " + mode.toString());
			Log.d("SR DATA MODE", "          Active    is " + eDataMode.toString());
		}
	}

	public DeviceDefinitions.SR_POWER_STATE getPowerState()
	{
		return ePowerState;
	}

	private void setPowerState(DeviceDefinitions.SR_POWER_STATE state)
	{
		if (state != ePowerState)
		{
			ePowerState = state;

			Log.d(STATE_TAG, "-> Power State (act/stby):" + state.toString());
			broadcastToRegisteredHandlers(MESSAGE.POWER_STATE_CHANGED.ordinal());
		}
	}

	public boolean isLowPowered()
	{
		//no accu or dynamic mode: no low power
		if (!bAccuValid || eDataModeRequested == DeviceDefinitions.DATA_MODE.DYNAMIC || eDataMode == DeviceDefinitions.DATA_MODE.DYNAMIC)
		{
			return false;
		}

		switch (getPowerSavingScheme())
		{
			case ENABLED:
				return true;
			case AUTO:
				// In AUTO, low power is entered while tension is below 25 on the scale set by
				// setTension.
				return (nTension < DeviceDefinitions.nRiskForAutoPowerSavingPct);
			default:
				return false;
		}
	}

	public DeviceDefinitions.SR_POWERSAVING_SCHEME getPowerSavingScheme()
	{
		return ePowerSavingScheme;
	}

	public boolean setPowerSavingScheme(DeviceDefinitions.SR_POWERSAVING_SCHEME state)
	{
		// The scheme can only change while connected. Callers get false otherwise.
		if (getConnectionState() == DeviceDefinitions.CONNECTION_STATE.CONNECTED)
		{
			ePowerSavingScheme = state;

			if (ePowerSavingScheme == DeviceDefinitions.SR_POWERSAVING_SCHEME.DISABLED)
			{
				Connect(); // if already connected, reconnect is aborted
			}

			Log.d(STATE_TAG, "-> Power Saving Scheme:   " + state.toString());

			return true;
		}
		else return false;
	}

	public int getAccuLevel()
	{
		//if available, return the percentage of accu level
		return (!bAccuValid ? 0 : nAccuLevel);
	}

	/** looks up the correct percentage for the current sensor level **/
	private void setAccuLevel(int nLevel)
	{
		int nTempAccuLevel = 0;
		DeviceDefinitions.BATTERY_TYPE batteryType = getBatteryType();

		//use calculated polynomial for the respective battery type
		nLevel = nLevel*3 + 1062;

		// For UNKNOWN or any unlisted type, the level stays 0.
		switch(batteryType)
		{
			case ALKALINE:
				//calculate percentage for Alkaline battery
				if (nLevel <= 1062)
				{
					nTempAccuLevel = 5;
				}
				else if (nLevel >= 1443)
				{
					nTempAccuLevel = 100;
				}
				else
				{
					nTempAccuLevel = (int)Math.round(
						                         6.7316993424e-12 * Math.pow(nLevel,5) -
												 3.4337127992e-08 * Math.pow(nLevel,4) +
												 6.4906929187e-05 * Math.pow(nLevel,3) -
												 5.3719874534e-02 * Math.pow(nLevel,2) +
												 1.6417114244e+01 * Math.pow(nLevel,1) +
												 9.8332257117e-05);
				}
				break;
			case ACCU:
				//calculate percentage for Accus
				if (nLevel <= 1090)
				{
					nTempAccuLevel = 5;
				}
				else if (nLevel >= 1325)
				{
					nTempAccuLevel = 100;
				}
				else
				{ 
					nTempAccuLevel = (int)Math.round(
						                         3.9675381951e-12 * Math.pow(nLevel,6) -
												 2.8486530424e-08 * Math.pow(nLevel,5) +
												 8.4979573181e-05 * Math.pow(nLevel,4) -
												 1.3482664930e-01 * Math.pow(nLevel,3) +
												 1.1999766543e+02 * Math.pow(nLevel,2) -
												 5.6808198599e+04 * Math.pow(nLevel,1) +
												 1.1176632725e+07);
				}
				break;
			case LITHIUM:
				//calculate percentage for Lithium battery
				if (nLevel <= 1280      )
				{
					nTempAccuLevel = 5;
				}
				else if (nLevel >= 1443)
				{
					nTempAccuLevel = 100;
				}
				else
				{
					nTempAccuLevel = (int)Math.round( 
						                          4.2373137239e-11 * Math.pow(nLevel,5) -
												  2.2968138724e-07 * Math.pow(nLevel,4) +
												  4.6784067201e-04 * Math.pow(nLevel,3) -
												  4.2413657366e-01 * Math.pow(nLevel,2) +
												  1.4432058966e+02 * Math.pow(nLevel,1) -
												  4.0581374634e-06);
				}
				break;
		}

		// A broadcast goes out only when the rounded percentage changes.
		if (nTempAccuLevel != nAccuLevel)
		{
			nAccuLevel = nTempAccuLevel;
			broadcastToRegisteredHandlers(MESSAGE.SR_ACCU_LEVEL_CHANGED.ordinal());
		}
	}

	public int getTension()
	{
		return nTension;
	}

	private void setTension(int nTension)
	{
		// Values are stored on every packet, but broadcasts are limited to one per 100 ms slot.
		// The same holds for activity and trend.
		long nCurrentTime = System.currentTimeMillis() / 100; //measure time in 100ms steps
		this.nTension = nTension;

		if (nCurrentTime != nLastTensionTime)
		{
			nLastTensionTime = nCurrentTime;
			broadcastToRegisteredHandlers(MESSAGE.TENSION_CHANGED.ordinal());

			//check if low power state should be entered
			if (isLowPowered())
			{
				setPowerState(DeviceDefinitions.SR_POWER_STATE.GOING_TO_STANDBY);
				btSppService.stop();
				timPowerSaving.setRecurringTimeMs(DeviceDefinitions.nPowerSavingDowntimeMs);
				timPowerSaving.Start();
			}
		}
	}

	public int getActivityRel()
	{
        final int nMinActivity = DeviceDefinitions.nActivityLowerLimit;
        final int nMaxActivity = DeviceDefinitions.nActivityUpperLimit;
        int nActivityRange = nMaxActivity - nMinActivity;

        // Maps the clipped 5..200 range onto 0..100. Example: 102 gives (97 * 100) / 195 = 49.
        return (nActivityRel - nMinActivity) * 100 / nActivityRange;
	}

	public int getActivityAbs()
	{
		return nActivityAbs;
	}

	private void setActivity(int nRMS_rel, int nRMS_abs)
	{
		long nCurrentTime = System.currentTimeMillis() / 100; //measure time in 100ms steps

		//clip to maximal value
		nRMS_rel = (nRMS_rel > DeviceDefinitions.nActivityUpperLimit ? DeviceDefinitions.nActivityUpperLimit:nRMS_rel);

		//clip to minimum
		nRMS_rel = (nRMS_rel < DeviceDefinitions.nActivityLowerLimit ? DeviceDefinitions.nActivityLowerLimit:nRMS_rel);

		nActivityRel = nRMS_rel;
		nActivityAbs = nRMS_abs;

		if (nCurrentTime != nLastActivityTime)
		{
			// A dynamic packet only switches the mode when dynamic was requested. The mode itself
			// is set only by packets, while STATIC is set right away in setDataModeRequest.
			if (eDataModeRequested == DeviceDefinitions.DATA_MODE.DYNAMIC)
			{
				setDataMode(DeviceDefinitions.DATA_MODE.DYNAMIC);
			}
			else
			{
				Log.w("SR DATA MODE", "Dynamic Packet arrived while Requested Data Mode is STATIC");
			}
			
			nLastActivityTime = nCurrentTime;
			broadcastToRegisteredHandlers(MESSAGE.ACTIVITY_CHANGED.ordinal());
		}
	}

	public int getTrend()
	{
		// Average of the last three trend samples. Slots not yet filled count as 0, so the first
		// values read low.
		return (nTrend[0] + nTrend[1] + nTrend[2]) / 3;
	}

	private void setTrend(int nCurrentTrend)
	{
		long nCurrentTime = System.currentTimeMillis() / 100; //measure time in 100ms steps

		if (nCurrentTime != nLastTrendTime)
		{
			nTrend[nTrendPointer] = nCurrentTrend;
			// Ring buffer of three slots, overwriting the oldest.
			nTrendPointer = (nTrendPointer + 1) % 3;
			broadcastToRegisteredHandlers(MESSAGE.TREND_CHANGED.ordinal());
			nLastTrendTime = nCurrentTime;
		}
	}

	public boolean getElectrodesDetached()
	{
		return bElectrodesDetached;
	}

	private void setWarningElectrodesDetached(boolean bAlert)
	{
		if (bElectrodesDetached != bAlert)
		{
			bElectrodesDetached = bAlert;
			Log.d(STATE_TAG, "-> Electrodes Detached:   " + (bAlert ? "TRUE" : "FALSE"));
		}

		//alert once every 5 Minutes as long as electrodes are still detached. electrodes attached state will let the timer expire
		if (bElectrodesDetached && !timElectrodesDetached.isRunning())
		{
			timElectrodesDetached.Reset();
			timElectrodesDetached.setMaxCount(0);
			timElectrodesDetached.setRecurringTimeMs(300*1000);
			timElectrodesDetached.Start();
			broadcastToRegisteredHandlers(MESSAGE.WARN_ELECTRODES_DETACHED.ordinal());
		}
	}

	public ArrayList<SavedMeasurement> getSavedMeasurements()
	{
		//initiate request
		if (eSavedMeasurementsLoadState == DeviceDefinitions.SAVED_MEASUREMENTS_LOAD_STATE.UNKNOWN)
		{
			RequestSavedMeasurementsLoading();
		} 
		
		return lstSavedMeasurements;
	}

	public DeviceDefinitions.SAVED_MEASUREMENTS_LOAD_STATE getSavedMeasurementsLoadState()
	{
		return eSavedMeasurementsLoadState;
	}

	void setSavedMeasurementsLoadState(DeviceDefinitions.SAVED_MEASUREMENTS_LOAD_STATE state)
	{
		if (eSavedMeasurementsLoadState != state)
		{
			eSavedMeasurementsLoadState = state;
			Log.d(STATE_TAG, "-> Saved Meas Load State: " + state.toString());
			broadcastToRegisteredHandlers(MESSAGE.SAVED_MEASUREMENTS_STATE_CHANGED.ordinal());
		}
	}

	public int getFailedConnectAttempts()
	{
		return nFailedConnectAttempts;
	}

	private void increaseFailedConnectAttempts()
	{
		nFailedConnectAttempts++;
		broadcastToRegisteredHandlers(MESSAGE.FAILED_CONNECT_ATTEMPTS_CHANGED.ordinal());
	}

	private void resetFailedConnectAttempts()
	{
		nFailedConnectAttempts = 0;
		broadcastToRegisteredHandlers(MESSAGE.FAILED_CONNECT_ATTEMPTS_CHANGED.ordinal());
	}

	//////////////////////////////////////////////////////////////////
	//////////////////////-Communication methods-////////////////////
	//////////////////////////////////////////////////////////////////
	
	public DeviceDefinitions.MESSAGESTATE processBuffer(ConcurrentLinkedQueue<Byte> buf)
	{
		DeviceDefinitions.MESSAGESTATE ms = DeviceDefinitions.MESSAGESTATE.CORRECT;
		List<List<Byte>> lstMessages = new ArrayList<List<Byte>>();

		//process all bytes from the incoming queue
		//fill messages as chunks of message[] to check them later
		try
		{
			while (!buf.isEmpty())
			{
				// The queue is drained here even when an earlier call stopped mid-message.
				// msgstate, message and nMsgLength are fields, so a packet split across two reads
				// is put back together.
				byte b = buf.poll();

				switch (msgstate)
				{
				case WAIT_FOR_OUTSET_1:
					if (b == DeviceDefinitions.bfSrMessageOutset[0].byteValue())
					{
						msgstate = MSG_PROCESS_STATE.WAIT_FOR_OUTSET_2;
					}
					else
					{
						message.add(b);
					}
					break;
				case WAIT_FOR_OUTSET_2:
					if (b == DeviceDefinitions.bfSrMessageOutset[1].byteValue())
					{
						msgstate = MSG_PROCESS_STATE.WAIT_FOR_MESSAGE_ID;
					}
					else
					{
						// The first outset byte was held back while waiting for the second. It is
						// kept as data so a lone outset byte is not lost.
						message.add(DeviceDefinitions.bfSrMessageOutset[0]);
						message.add(b);
						msgstate = MSG_PROCESS_STATE.WAIT_FOR_OUTSET_1;
					}
					break;
				case WAIT_FOR_MESSAGE_ID:
					// Java bytes are signed, so ids above 0x7F would never match the PACKET values
					// without shifting them into 0..255.
					int bx = (b < 0 ? b + 256 : b);
					if (bx == DeviceDefinitions.PACKET.INFO.getValue() || bx == DeviceDefinitions.PACKET.DATA.getValue() || bx == DeviceDefinitions.PACKET.EEPROM.getValue())
					{
						// nMsgLength counts the whole packet, including the two outset bytes and
						// the id byte that are put back into the new list just below.
						nMsgLength = DeviceDefinitions.PACKET.getValueFromInt(bx).getLength();
						message = new ArrayList<Byte>();
						// A new list is started here, so any stray bytes collected while no header
						// was found are dropped and never parsed.
						message.addAll(Arrays.asList(DeviceDefinitions.bfSrMessageOutset));
						message.add(b);
						msgstate = MSG_PROCESS_STATE.RECEIVE_DATA;
					}
					else
					{
						// Two outset bytes followed by an unknown id are not a header. All three
						// bytes go back into the stray-byte list and the search starts over.
						message.add(DeviceDefinitions.bfSrMessageOutset[0]);
						message.add(DeviceDefinitions.bfSrMessageOutset[1]);
						message.add(b);
						msgstate = MSG_PROCESS_STATE.WAIT_FOR_OUTSET_1;
					}
					break;
				case RECEIVE_DATA:
					message.add(b);

					// Completion is judged by size alone. The packet is handed on as soon as it
					// reaches the length its id declares, and any checksum check happens later.
					if (message.size() >= nMsgLength)
					{
						// The finished list stays referenced by lstMessages. The next header
						// starts a new list, so this one is never changed again.
						lstMessages.add(message);
						msgstate = MSG_PROCESS_STATE.WAIT_FOR_OUTSET_1;
					}
					break;
				}
			}
		}
		catch(Exception e)
		{
			// Replacing the local reference does not empty the caller's queue. Only the parser
			// state is reset, so the next byte is read as a possible header start.
			buf = new ConcurrentLinkedQueue<Byte>();
			msgstate = MSG_PROCESS_STATE.WAIT_FOR_OUTSET_1;

			Log.e(TAG, "processBuffer() - buffer error, messages might be lost", e);
		}

		//process all messages in current buffer
		ms = DeviceDefinitions.MESSAGESTATE.CORRECT;
		for (List<Byte> msg : lstMessages)
		{
			Byte[] bfMessage = msg.toArray(new Byte[msg.size()]);

			if (bfMessage.length > 0)
			{

				try
				{
					// Byte 2 is the id, after the two outset bytes. Masking with 0xFF turns it
					// back into 0..255.
					DeviceDefinitions.PACKET pkg = DeviceDefinitions.PACKET.getValueFromInt(0x000000FF & bfMessage[2]);
					
					switch (pkg)
					{
					case INFO:
						ms = processInfoMessage(bfMessage);
						break;
					case DATA:
						ms = processDataMessage(bfMessage);
						break;
					case EEPROM:
						ms = processEEPromMessage(bfMessage);
						break;
					default:
						ms = DeviceDefinitions.MESSAGESTATE.INVALID_PACKET_CATEGORY;
						break;
					}
					
				}
				catch (Exception e)
				{
					ms = DeviceDefinitions.MESSAGESTATE.INVALID_PACKET_CATEGORY;
				}
			}
		}

		return ms;
	}

	private DeviceDefinitions.MESSAGESTATE processDataMessage(Byte[] bfMessage)
	{
		DeviceDefinitions.MESSAGESTATE ms = DeviceDefinitions.MESSAGESTATE.CORRECT;

		//check checksum
		long iCheckSum = 0;
		// The checksum covers bytes 3 up to, but not including, the last byte of the packet. The
		// header bytes and the checksum byte itself are left out.
		for (int i = 3; i < DeviceDefinitions.PACKET.DATA.getLength() - 1; i++)
		{
			iCheckSum = iCheckSum + (0x000000FF & bfMessage[i]);
		}
		// Example: a byte sum of 300 gives 300 & 0x7F = 44. The last byte must equal 44.
		iCheckSum = iCheckSum & (0x0000007F); // keep the lower seven bits, bit 7 is ignored

		// The checksum is compared with the fixed DATA length, not bfMessage.length, so the packet
		// must be at least that long.
		if (bfMessage[(DeviceDefinitions.PACKET.DATA.getLength() - 1)] == iCheckSum)
		{
			ms = DeviceDefinitions.MESSAGESTATE.CORRECT;
			
			//alert user if electrodes are detached
			setWarningElectrodesDetached((bfMessage[3] & 0x10) == 0x10);
			
			//parse accu level
			bAccuValid = ((bfMessage[3] & DeviceDefinitions.ACCU_VALID) > 0);
			// The accu level is updated on every valid data packet, whatever the SR state.
			// Tension, activity and trend are only read while MEASURING.
			setAccuLevel(0x000000FF & bfMessage[12]);
	     
			//evaluate framestate
			if (getSrState() == DeviceDefinitions.SR_STATE.MEASURING)
			{
				// The low two bits of byte 3 choose which payload fields are filled.
				DeviceDefinitions.DATAPACKET datapkg = DeviceDefinitions.DATAPACKET.getValueFromInt(0x00000003 & bfMessage[3]);
				switch (datapkg)
				{
					case STATIC_DATA:
						int iTensionL = 0x000000FF & bfMessage[7];
						int iTensionH = 0x000000FF & bfMessage[6];
						// Example: bytes 0x01 and 0x90 give 0x190 = 400, and >>2 gives a tension
						// of 100.
						int iTension = ((iTensionH<<8) + iTensionL)>>2;
						setTension(iTension);
						break;
					case DYNAMIC_DATA:
						// The values are sent as 16 bits and shifted right by 2, like the tension,
						// so only the upper 14 bits carry the value.
						int iRMSRel = (((0x000000FF & bfMessage[9]) << 8) + (0x000000FF & bfMessage[10]))>>2;
						int iRMSAbs = (((0x000000FF & bfMessage[4]) << 8) + (0x000000FF & bfMessage[5]))>>2;
						setActivity(iRMSRel, iRMSAbs);
						break;
					case TREND_DATA:
						int iTrend = 0x000000FF & bfMessage[8];
						setTrend(iTrend);
						break;
					default:
						ms = DeviceDefinitions.MESSAGESTATE.INVALID_PACKET_ID;
						break;
				}                                              
			}
		}
		else
		{
			ms = DeviceDefinitions.MESSAGESTATE.INVALID_CHECKSUM;
		}

		return ms;
	}

	private DeviceDefinitions.MESSAGESTATE processInfoMessage(Byte[] bfMessage)
	{
		DeviceDefinitions.MESSAGESTATE ms = DeviceDefinitions.MESSAGESTATE.CORRECT;

		boolean bChecksumValid = true;

		// Shorter info packets skip the checksum test and are parsed as valid.
		if (bfMessage.length >= DeviceDefinitions.PACKET.INFO.getLength())
		{
			//check checksum
			long iCheckSum = 0;
			for (int i = 3; i < DeviceDefinitions.PACKET.INFO.getLength()-1; i++)
			{
				iCheckSum = iCheckSum + (0x000000FF & bfMessage[i]);
			}

			iCheckSum = iCheckSum & (0x0000007F); // keep the lower seven bits, bit 7 is ignored

			if (bfMessage[DeviceDefinitions.PACKET.INFO.getLength()-1] != iCheckSum)
			{
				bChecksumValid = false;
			}
		}

		if (bChecksumValid)
		{
			// Byte 3 is passed signed here, unlike the masked ids elsewhere.
			DeviceDefinitions.INFOPACKET infopkg = DeviceDefinitions.INFOPACKET.getValueFromInt(bfMessage[3]);
			switch (infopkg)
			{
				case STATE:
					setMemoryFull((bfMessage[4] & 0x20) == 0x20);
					setExistingDiscomfort((bfMessage[4] & 0x01) == 0x01);
					setDataSavingEnabled((bfMessage[5] & 0x04) == 0x04);
					if ((bfMessage[5] & 0x80) == 0x80) {
						setMeasureLocation(DeviceDefinitions.MEASURE_LOCATION.FOREARM);
					} else {
						setMeasureLocation(DeviceDefinitions.MEASURE_LOCATION.SHOULDER);
					}
					// setSrState may change the calibration state and resend the data mode
					// request, so those broadcasts go out before SR_INFO_RETRIEVED.
					setSrState(DeviceDefinitions.SR_STATE.getValueFromInt(0x000000FF & bfMessage[6]));

					oProgModules = new DeviceDefinitions.ACTIVATED_PROG_MODULES(bfMessage[7], bfMessage[8]);
					setDemoMode(oProgModules.DEMO());

					//Create serial number
					int iSerialM = ((0x000000FF & bfMessage[11]) << 8) + (0x000000FF & bfMessage[12]);
					iSerialM = iSerialM >> 2;
					int iSerialY = ((0x000000FF & bfMessage[13]) << 8) + (0x000000FF & bfMessage[14]);
					iSerialY = iSerialY >> 2;
					int iSerialX = ((0x000000FF & bfMessage[15]) << 8) + (0x000000FF & bfMessage[16]);
					iSerialX = iSerialX >> 2;
					sSerial = String.format("%02Xx%02X%02X", iSerialM, iSerialY, iSerialX);

					//Create firmware String. Generate a Hex Representation from both fw-bytes.
					sFirmware = Integer.toHexString(((bfMessage[9] << 2) + ((0x000000FF & bfMessage[10]) >> 6)) & 0x0F) +
							Integer.toHexString(((bfMessage[10] >> 2) & 0x0F));
					
					// 33 is 0x21, so firmware "20" and below is refused.
					if (Integer.parseInt(sFirmware, 16) < 33)
					{
						broadcastToRegisteredHandlers(MESSAGE.ERROR_OLD_FIRMWARE.ordinal());
						// Disconnect only acts while CONNECTED. Parsing still goes on and
						// SR_INFO_RETRIEVED is still broadcast after it.
						Disconnect();
					}

					//Inform user about missing license and possibly stop connection
					if (!oProgModules.PDA_HANDY())
					{
						broadcastToRegisteredHandlers(MESSAGE.ERROR_NO_MOBILE_LICENSE.ordinal());
						Disconnect();
					}

					//inform if everything is set up
					broadcastToRegisteredHandlers(MESSAGE.SR_INFO_RETRIEVED.ordinal());

					// Saved measurements are only requested automatically in PRE_CALIB. In any
					// other state the load is marked ERROR, so this check does not repeat on later
					// info packets.
					if (getSavedMeasurementsLoadState() == DeviceDefinitions.SAVED_MEASUREMENTS_LOAD_STATE.UNKNOWN)
					{
						if (getSrState() == DeviceDefinitions.SR_STATE.PRE_CALIB)
						{
							RequestSavedMeasurementsLoading();
						}
						else
						{
							setSavedMeasurementsLoadState(DeviceDefinitions.SAVED_MEASUREMENTS_LOAD_STATE.ERROR);
						}
					}

					//continue measurement if informed by SR
					if (!bInfoPacketArrived)
					{
						//check if a measurement was running
						if (eSrPrevState == DeviceDefinitions.SR_STATE.MEASURING && eSrState == DeviceDefinitions.SR_STATE.PRE_CALIB)
						{
							//if the connection was lost more than 30 minutes ago, don't continue the measurement
							//call the TIMEOUT message instead
							if ((nConnectionLostTime + DeviceDefinitions.nContinueMeasTimeoutMs) > System.currentTimeMillis())
							{
								ContinueMeasurement();
							}
							else
							{
								broadcastToRegisteredHandlers(MESSAGE.CONTINUE_MEASUREMENT_TIMEOUT.ordinal());
							}
						}
					}

					bInfoPacketArrived = true;

					break;
				case CALIB_STARTED:
					setCalibState(DeviceDefinitions.CALIB_STATE.IS_CALIBRATING);
					break;
				case CALIB_OK:
					setCalibState(DeviceDefinitions.CALIB_STATE.CALIBRATED);
					break;
				case CALIB_FAIL:
					setCalibState(DeviceDefinitions.CALIB_STATE.LAST_CALIBRATION_FAILED);
					break;
				case UNLOCK_CODE_REQUEST:
					break;
				case UNLOCK_OK:
					break;
				case UNLOCK_INVALID:
					break;
				case UNLOCK_FAIL:
					break;
				case UNLOCK_FAIL_WRONG_SN:
					break;
				case CONFIG_OK:
					setConfigState(DeviceDefinitions.CONFIG_STATE.CONFIGURED);
					break;
				case CONFIG_FAIL:
					Log.e(TAG,"Configuration Failed!");
					break;
				case CONFIG_READ:
					Log.i(TAG,"Configuration Read");
					break;
				case TRANSMIT_ERROR:
					break;
				case MEMORY_FULL:
					setMemoryFull(true);
					break;
				case MEAS_CONT:
					// Bit 3 of byte 4 set means the SR accepted the continue request.
					if ((bfMessage[4] & 0x08) == 8)
					{
						broadcastToRegisteredHandlers(MESSAGE.CONTINUE_MEASUREMENT_OK.ordinal());
					}
					else
					{
						broadcastToRegisteredHandlers(MESSAGE.CONTINUE_MEASUREMENT_TIMEOUT.ordinal());
					}
					break;
				case EEPROM_READ_START:
					setSavedMeasurementsLoadState(DeviceDefinitions.SAVED_MEASUREMENTS_LOAD_STATE.LOADING);
					break;
				case EEPROM_READ_READY:
					// An EEPROM packet can set AVAILABLE before READY arrives. This check keeps
					// that state from being lowered back to ANALYZING.
					if (getSavedMeasurementsLoadState() != DeviceDefinitions.SAVED_MEASUREMENTS_LOAD_STATE.AVAILABLE) //can be reached by arriving data packets
					{
						setSavedMeasurementsLoadState(DeviceDefinitions.SAVED_MEASUREMENTS_LOAD_STATE.ANALYZING);
					}
					break;
				case EEPROM_ERROR:
					setSavedMeasurementsLoadState(DeviceDefinitions.SAVED_MEASUREMENTS_LOAD_STATE.ERROR);
					break;
				default:
					ms = DeviceDefinitions.MESSAGESTATE.INVALID_PACKET_ID;
					break;
			}
		}
		else
		{
			ms = DeviceDefinitions.MESSAGESTATE.INVALID_CHECKSUM;
		}

		return ms;
	}
	
	//eeprom messages contain the saved measurements, so they are parsed differently from the normal messages
	private DeviceDefinitions.MESSAGESTATE processEEPromMessage(Byte[] bfMessage)
	{
		DeviceDefinitions.MESSAGESTATE ms = DeviceDefinitions.MESSAGESTATE.CORRECT;

		int iCheckSum;
		// The last four bytes before the 0xFF end byte hold the checksum, so the sum covers byte 3
		// up to iCheckSumPos.
		int iCheckSumPos = DeviceDefinitions.PACKET.EEPROM.getLength()-5;
		//check message length
		if (bfMessage[DeviceDefinitions.PACKET.EEPROM.getLength()-1] == (byte)0xFF )
		{
			//check checksum
			iCheckSum = 0;
			for (int i = 3; i < iCheckSumPos; i++)
			{
				iCheckSum = iCheckSum + (0x000000FF & bfMessage[i]);
			}
			int[] cs = new int[4];
			cs[0] =  0x000000FF & bfMessage[iCheckSumPos];
			cs[1] =  0x000000FF & bfMessage[iCheckSumPos+1];
			cs[2] =  0x000000FF & bfMessage[iCheckSumPos+2];
			cs[3] =  0x000000FF & bfMessage[iCheckSumPos+3];

			int iCompareCheckSum;
			// Each checksum byte is rebuilt from a 2-byte pair shifted right by 2. The two results
			// form the high and low byte of a 16-bit sum.
			iCompareCheckSum  =  ((((cs[0] << 8) + cs[1]) >>2 ) & 0x000000FF);
			iCompareCheckSum  =  (iCompareCheckSum << 8);
			iCompareCheckSum += ((((cs[2] << 8) + cs[3]) >>2 ) & 0x000000FF);
			if ( iCompareCheckSum != iCheckSum)
			{
				ms = DeviceDefinitions.MESSAGESTATE.INVALID_CHECKSUM;
			}
		}
		else
		{
			ms = DeviceDefinitions.MESSAGESTATE.INVALID_LENGTH;
		}

		if (ms == DeviceDefinitions.MESSAGESTATE.CORRECT )
		{
			//Messages complete and correct, so create list of measurements
			lstSavedMeasurements.clear();

			//set the load state to AVAILABLE
			setSavedMeasurementsLoadState(DeviceDefinitions.SAVED_MEASUREMENTS_LOAD_STATE.AVAILABLE);

			// 40 pointers of 4 bytes each fill bytes 3..162, so the first measurement starts at
			// byte 163.
			int nStartOfMeasurement = 163; //first 160 bytes represent measurement pointers
			int nCounter = 0, nMessagePointer, nEndOfMeasurement = 0;
			do
			{
				nMessagePointer = 3 + 4*nCounter;
				//combine to pointer
				nEndOfMeasurement = (((0x000000FF & bfMessage[nMessagePointer + 0]) << 8) + (0x000000FF & bfMessage[nMessagePointer + 1])) >> 2;
				nEndOfMeasurement = (nEndOfMeasurement << 8) + ((((0x000000FF & bfMessage[nMessagePointer + 2]) << 8) + (0x000000FF & bfMessage[nMessagePointer + 3])) >> 2);

				// A zero pointer marks the end of the table and also ends the loop.
				if (nEndOfMeasurement != 0)
				{
					// The pointer counts 2-byte words from byte 163. Example: pointer 10 gives 163
					// + 20 = 183, the first byte of the last word.
					nEndOfMeasurement = 163 + (nEndOfMeasurement*2);

					//pointer has to lie behind the previous measurement and inside the received message
					if (nEndOfMeasurement < nStartOfMeasurement || nEndOfMeasurement + 1 >= bfMessage.length)
					{
						break;
					}

					//byte positioning is ok: fill the array

					//population of new array
					int[] nfMeas = new int[((nEndOfMeasurement-nStartOfMeasurement) / 2) + 1];
					int pMessage;
					for (int i=0; i < nfMeas.length; i++)
					{
						pMessage = i*2 + nStartOfMeasurement;
						nfMeas[i]   = (0x000000FF & bfMessage[pMessage]) << 8;
						nfMeas[i] += 0x000000FF & bfMessage[pMessage+1];
						// Like the other pair-encoded values, each word is the 16-bit value
						// divided by 4.
						nfMeas[i] /= 4;
					}

					//measurement complete - create new saved Measurement
					SavedMeasurement sm = new SavedMeasurement();
					sm.nDay = nfMeas[0];
					// Word 1 packs the month in the high nibble and the year offset from 2008 in
					// the low nibble.
					sm.nMonth = ((nfMeas[1]&0x000000F0) >> 4);
					sm.nYear = (nfMeas[1]&0x0000000F) + 2008;
					sm.nHour = nfMeas[2];
					sm.nMinute = nfMeas[3];

					//values contain EMG and Tilt values. so we have to check data type and positions
					if (nfMeas.length - 4 > 2) //Measurement has to at least contain two values to make any sense
					{
						for (int i=4;i < nfMeas.length;i++)
						{
							// The low 5 bits are EMG, scaled by 4, giving 0..124. Bits 5..7 are
							// the tilt, 0..7.
							sm.lstEmgValues.add( (nfMeas[i] & 0x1F) * 4 );
							sm.lstTiltValues.add ((nfMeas[i] >> 5) & 0x07);
						}
						lstSavedMeasurements.add(sm);
					}

					//accept current processed measurement and continue with next one
					nStartOfMeasurement = 2 + nEndOfMeasurement;
				}

				//we count up to 40 pointers to retrieve all data
				//so we can extract the next measurement position, or count to 40 and dismiss the rest
				nCounter++;

			} while (nCounter < 40 && nEndOfMeasurement != 0);
			//continue until we have checked the last possible element or the current retrieved address is 0

			setSavedMeasurementsLoadState(DeviceDefinitions.SAVED_MEASUREMENTS_LOAD_STATE.AVAILABLE);
		}
		else
		{
			setSavedMeasurementsLoadState(DeviceDefinitions.SAVED_MEASUREMENTS_LOAD_STATE.ERROR);
		}

		return ms;
	}
	
	
	/**
	 * creates and sends a MsgForceInfoPacket
	 */
	public void ForceInfoPacket()
	{
		MsgForceInfoPacket msg = new MsgForceInfoPacket();
		msg.sendToSr();
	}

	/**
	 * creates and sends a new configuration to the SR
	 * @param bExistingDiscomfort The current discomfort index
	 * @param eMeasureLocation The location of the sensor
	 */
	public void SendNewConfig(boolean bExistingDiscomfort, DeviceDefinitions.MEASURE_LOCATION eMeasureLocation)
	{
		MsgWriteConfig msg = new MsgWriteConfig();
		msg.setExistingDiscomfort(bExistingDiscomfort);
		msg.setMeasureLocation(eMeasureLocation);			
		msg.sendToSr();
	}

	/**
	 * creates and sends a MsgContinueMeasurement messages
	 */
	public void ContinueMeasurement()
	{
		MsgContinueMeasurement msg = new MsgContinueMeasurement();
		msg.sendToSr();
	}

	/**
	 * creates and sends a MsgStartCalibration message
	 */
	public void StartCalibration(boolean bContinueMeasurement)
	{
		MsgStartCalibration msg = new MsgStartCalibration();
		msg.setContinueMeasurement(bContinueMeasurement);
		msg.sendToSr();
	}

	/**
	 * creates and sends a msgRequestSavedMeasurement message
	 */
	public void RequestSavedMeasurementsLoading()
	{
		// The state moves to INITIATED before sending, so repeated getSavedMeasurements calls do
		// not ask again.
		setSavedMeasurementsLoadState(DeviceDefinitions.SAVED_MEASUREMENTS_LOAD_STATE.INITIATED);
		MsgRequestSavedMeasurements msg = new MsgRequestSavedMeasurements();
		msg.sendToSr();
	}

	/**
	 * performs disconnection from the SR
	 */
    public void Disconnect()
    {
		// Only a CONNECTED device is torn down. In any other state nothing is stopped or released.
		if (getConnectionState() == DeviceDefinitions.CONNECTION_STATE.CONNECTED)
		{
			Log.d(TAG,"Disconnect() - SR is manually disconnected");
			setConnectionState(DeviceDefinitions.CONNECTION_STATE.NONE);

			if (btSppService != null)
			{
				btSppService.stop();
			}

			//releasing may throw if the wakelock is not held anymore; this is ignored
			if (wlPartial != null)
			{
				try
				{
					wlPartial.release();
				}
				catch(Throwable th) {}
			}
			
			//clear all pending messages, just to make sure that nothing will be sent after destruction
			Msg.DestroyPendingMessages();

			//stop timer related to sr connection; if the timer was stopped before, nothing happens
			timPowerSaving.Reset();
			timElectrodesDetached.Reset();
			timPreventSniff.Reset();

			Log.d(TAG,"Disconnect() - ready");
        }
    }

	/**
	 * Resume lost bluetooth connection
	 * Important: Before calling ResumeConnection, ensure that oDevice is not null
	 */
	public void ResumeConnection() 
	{
		if(btSppService != null)
		{
			// Only reconnects when the Bluetooth service is idle, with state 0.
			if (btSppService.getState() == 0)
			{
				forceConnect();
			}
			else
			{
				Log.d(TAG,"ResumeConnection() - not in State STATE_NONE!");
			}
		}
	}
}

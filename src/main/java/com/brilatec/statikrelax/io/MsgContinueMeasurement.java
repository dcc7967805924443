/*
 * Sends command 0x2A with a date-and-time payload and treats either a continue-ok or a timeout
 * device event as delivery.
 */
package com.brilatec.statikrelax.io;

import android.util.Log;

public class MsgContinueMeasurement extends Msg {
	
	private static final String TAG = "SR MSG ReqContinueMeas";
	
	@Override
	protected String getTAG() {
		return TAG;
	}
	
	@Override
	protected void messageDeliveryFailed() {

		Log.e(TAG, "messageDeliveryFailed(): AppState.SR is null");
		
	}
	
	public MsgContinueMeasurement(){
		
		this.bCommand = 0x2A;
		this.iLength = 9;
		iDelayTillRepeatMs = 2000;
		// With iMaxRepetitions at 3 and a 2000 ms delay, up to four sends go out, and failure is
		// reported about 8 s after the first.
		iMaxRepetitions = 3;
		
		CreateMessageHeader();
		
		byte[] bDateTime = GetDateAndTime();
		
		bMessage[5] = bDateTime[1];
		bMessage[6] = bDateTime[0];
		bMessage[7] = bDateTime[2];
		bMessage[8] = bDateTime[3];

		Log.d(TAG, "new message created");

	}
	
	@Override
	protected void handleDeviceState(Device.MESSAGE message) {
		
		switch (message) {
		
		case CONTINUE_MEASUREMENT_TIMEOUT:
		case CONTINUE_MEASUREMENT_OK:
			messageWasDelivered();
			break;
		}
	}
	
	
}

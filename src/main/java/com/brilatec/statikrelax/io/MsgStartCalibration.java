/*
 * Builds the ten-byte calibration start command (command 40), with a body of four date/time bytes
 * and a stop/continue flag. Delivery counts as confirmed only when a calibration state change
 * reports that the SR is calibrating. If delivery fails, the SR is marked not calibrated.
 */
package com.brilatec.statikrelax.io;

import android.util.Log;

import com.brilatec.statikrelax.AppState;

class MsgStartCalibration extends Msg {

    private static final String TAG = "SR MSG StartCalibration";
    protected String getTAG() { return TAG; }

    @Override
    protected void messageDeliveryFailed() {
        if (AppState.SR != null)
            AppState.SR.setCalibState(DeviceDefinitions.CALIB_STATE.NOT_CALIBRATED);
        else
            Log.e(TAG, "messageDeliveryFailed(): AppState.SR is null");
    }


    private byte bContinueMeasurement = 0;

    public MsgStartCalibration() {
        bCommand = 40;
        iLength = 10;
        iDelayTillRepeatMs = 2000;

        CreateMessageHeader();  // final header info can only be created/updated after all parameters are set

        // The body fills indices 5 to 9, after the header bytes, which matches iLength 10.
        byte[] bDateTime = GetDateAndTime();
        // setup of message body, the first two date/time bytes are swapped
        bMessage[5] = bDateTime[1];
        bMessage[6] = bDateTime[0];
        bMessage[7] = bDateTime[2];
        bMessage[8] = bDateTime[3];
        bMessage[9] = bContinueMeasurement;         // 0 == stop, != 0 == continue
    }

    /**
     * Updates both the field and byte 9, because the message bytes were already built in the
     * constructor.
     */
    public void setContinueMeasurement(boolean bContinueMeasurement) {

        this.bContinueMeasurement = (byte) ((bContinueMeasurement) ? 1 : 0);
        bMessage[9] = this.bContinueMeasurement; // 0 == stop, != 0 == continue
    }
    
    
    @Override
    protected void handleDeviceState(Device.MESSAGE message) {

        switch (message) {
            case SR_CALIBRATION_STATE_CHANGED:
                // Without an SR there is no state to check, so delivery stays unconfirmed.
                if (AppState.SR == null) {
                    return;
                }
                if (AppState.SR.getCalibState() == DeviceDefinitions.CALIB_STATE.IS_CALIBRATING) {
                    Log.i(TAG, "SR is now calibrating ...");
                    messageWasDelivered();
                }
                break;
            default:                    // other message are not handled
                break;

        }
        
    }
}

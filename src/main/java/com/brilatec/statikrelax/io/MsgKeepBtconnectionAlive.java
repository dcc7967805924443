/*
 * Builds a command-42 keep-alive message carrying the current date and time, with a 2000 ms repeat
 * delay and up to 3 repetitions; either continue-measurement reply marks it delivered.
 */
package com.brilatec.statikrelax.io;

import android.util.Log;

public class MsgKeepBtconnectionAlive extends Msg  {
    
    private static final String TAG = "SR MSG ReqContinueMeas";
    
    public MsgKeepBtconnectionAlive() {
        super();
    
        bCommand = 42;
        iLength = 9;
        iDelayTillRepeatMs = 2000;
        iMaxRepetitions = 3;

        CreateMessageHeader();

        // payload: current date and time
        byte[] bDateTime = GetDateAndTime();
        // The four date and time bytes fill indices 5 to 8, matching the 9-byte length; the first
        // two are written in swapped order.
        bMessage[5] = bDateTime[1];
        bMessage[6] = bDateTime[0];
        bMessage[7] = bDateTime[2];
        bMessage[8] = bDateTime[3];

        Log.d(TAG, "new message created");
        
    }

    @Override
    protected void messageDeliveryFailed() {
        Log.e(TAG, "messageDeliveryFailed(): AppState.SR is null");
    }

    @Override
    protected String getTAG() {
        return TAG;
    }

    @Override
    protected void handleDeviceState(Device.MESSAGE msgId) {
        switch(msgId) {
            // A timeout reply still counts as delivered.
            case CONTINUE_MEASUREMENT_OK:
            case CONTINUE_MEASUREMENT_TIMEOUT:
                messageWasDelivered();
                break;
        }
    }
}

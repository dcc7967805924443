package com.brilatec.statikrelax.io;

import android.util.Log;

/**
 * A single raw byte with no header and no retransmission.
 */
public class MsgSyncByte extends Msg {

    private static final String TAG = "SR MSG SYNCBYTE";

    protected String getTAG() { return TAG; }

    @Override
    protected void messageDeliveryFailed() {
    }

    @Override
    protected void handleDeviceState(Device.MESSAGE message) {
        // sync byte will not take any device state change into account
    }

    public MsgSyncByte() {

        bCommand = 0x55;
        iLength = 1;
        iDelayTillRepeatMs = 100;
        iMaxRepetitions = 0;     // short syncbyte do not need a retransmission

        // for standard sync byte messages, just create the sync byte without header
        bMessage = new byte[iLength];
        bMessage[0] = bCommand;
        Log.d(TAG, "new message created");
    }
}

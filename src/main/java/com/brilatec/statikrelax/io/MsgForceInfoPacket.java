/*
 * Requests the device's info set with command 37 in a 5-byte message, setting a 200 ms repeat
 * delay and a limit of 3 repetitions. When the device reports SR_INFO_RETRIEVED, it logs the
 * state, flags, activated program modules, firmware and serial number already held in AppState.SR,
 * then marks itself delivered. Nothing is done when delivery fails.
 */
package com.brilatec.statikrelax.io;

import android.util.Log;

import com.brilatec.statikrelax.AppState;

/**
 * TAG                  : MSG
 * <p/>
 * MESSAGE DESCRIPTION  : This package requests getting the Device Set from the device. The Device Set includes
 * information about software modules installed, the SR state, firmware version, serial nr, ...
 */
class MsgForceInfoPacket extends Msg {
    
    private static final String TAG = "SR MSG ReqInfo";
    
    public MsgForceInfoPacket() {
        super();
        
        bCommand = 37;
        iLength = 5;
        iDelayTillRepeatMs = 200;
        iMaxRepetitions = 3;
        
        // Called only after the command and length fields are set, so the header is built from
        // these values.
        CreateMessageHeader();
    }
    
    @Override
    protected String getTAG() {
        return TAG;
    }
    
    @Override
    protected void handleDeviceState(Device.MESSAGE msgId) {
        // Only SR_INFO_RETRIEVED is handled; every other message id leaves this message untouched.
        switch(msgId) {
            case SR_INFO_RETRIEVED:
                Log.i(TAG,"SR State: " + AppState.SR.getSrState().toString());
                Log.i(TAG,"Data Saving Enabled: " + (AppState.SR.isDataSavingEnabled() ? "True" : "False"));
                // Any measure location other than FOREARM is logged as Shoulder.
                Log.i(TAG,"Measure Location: " + (AppState.SR.getMeasureLocation() == DeviceDefinitions.MEASURE_LOCATION.FOREARM ? "Forearm (RSI)" : "Shoulder"));
                Log.i(TAG,"Existing Discomfort: " + (AppState.SR.isExistingDiscomfort() ? "True" : "False"));
                Log.i(TAG,"Memory Full: " + (AppState.SR.isMemoryFull() ? "True" : "False"));
                Log.i(TAG,"Activated Program Modules:");
                Log.i(TAG,"        Pro: " + (AppState.SR.oProgModules.PRO() ? "True" : "False"));
                Log.i(TAG,"        Medic: " + (AppState.SR.oProgModules.MEDIC() ? "True" : "False"));
                Log.i(TAG,"        Demo: " + (AppState.SR.oProgModules.DEMO() ? "True" : "False"));
                Log.i(TAG,"        Science: " + (AppState.SR.oProgModules.SCIENCE() ? "True" : "False"));
                Log.i(TAG,"        Pda/Smartphone: " + (AppState.SR.oProgModules.PDA_HANDY() ? "True" : "False"));
                Log.i(TAG,"Firmware Version: " + AppState.SR.sFirmware);
                Log.i(TAG,"Serial Nr: " + AppState.SR.sSerial);
                
                // Delivery is confirmed only after every field has been logged.
                messageWasDelivered();
                break;
        }
    }
    
    @Override
    protected void messageDeliveryFailed() {

    }
}

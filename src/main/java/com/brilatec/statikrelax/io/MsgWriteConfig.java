package com.brilatec.statikrelax.io;

import android.util.Log;

import com.brilatec.statikrelax.AppState;

/**
 * Update the device configuration in the SR, including
 * - measureLocation
 * - existing discomfort
 * - data saving in the SR
 */
class MsgWriteConfig extends Msg {

    private static final String TAG = "SR MSG WriteConfig";
    protected String getTAG() {
        return TAG;
    }




    @Override
    protected void messageDeliveryFailed() {
        if (AppState.SR != null)
            AppState.SR.setConfigState(DeviceDefinitions.CONFIG_STATE.LAST_CONFIGURATION_FAILED);
        else
            Log.e(TAG, "messageDeliveryFailed(): AppState.SR is null");
    }

    private byte bSrDummyPatient = 0x55;    // placeholder bytes for the patient field

    public MsgWriteConfig() {
        bCommand = 38;
        iLength = 12;

        CreateMessageHeader();  // final header info can only be created/updated after all parameters are set

        byte bConfig = 0x00;
        // Reads AppState.SR without a null check, unlike the other methods, so the SR must exist before
        // construction.
        bConfig |= ((AppState.SR.isExistingDiscomfort()) ? (1 << 6) : 0x00);              // Bit 6
        // The location value must fit in two bits; a larger value would spill into bit 6.
        bConfig |= AppState.SR.getMeasureLocation().getValue() << 4;         // Bits 5, 4
        bConfig |= ((AppState.SR.isDataSavingEnabled()) ? 0x01 : 0x00);                                // Bit 0
        // Bit 2 is set on every config byte, whatever the settings.
        bConfig |= (1 << 2);                                        // Bit 2 always set


        // Bytes 5 to 10 are filled here; byte 11 of the 12 is not written in this class.
        bMessage[5] = (byte)(bConfig & 0xFF);    // config byte

        bMessage[6] = bSrDummyPatient;
        bMessage[7] = bSrDummyPatient;
        bMessage[8] = bSrDummyPatient;
        bMessage[9] = bSrDummyPatient;
        bMessage[10] = bSrDummyPatient;
    }

    /**
     * Change configuration setting for existing discomfort
     *
     * @param bExistingDiscomfort true == sets the existing discomfort bit
     *                            false == clears the existing discomfort bit
     */
    public void setExistingDiscomfort(boolean bExistingDiscomfort) {
        // The bit is cleared first so that false can reset a bit set earlier.
        bMessage[5] &= (~(1 << 6));

        bMessage[5] |= ((bExistingDiscomfort) ? (1 << 6) : 0x00);      // Bit 6
    }

    /**
     * Change configuration setting, where the SR is used
     *
     * @param eMeasureLocation the measure location
     */
    public void setMeasureLocation(DeviceDefinitions.MEASURE_LOCATION eMeasureLocation) {
        // Both location bits are cleared before OR-ing, so switching from value 3 to 1 gives 01
        // and not 11.
        bMessage[5] &= (~(3 << 4));                                  // Bits 5 and 4

        bMessage[5] |= (eMeasureLocation.getValue() << 4);
    }

    @Override
    public void sendToSr() {
        // The state moves to CONFIGURING only after the base send, as the comment below says.
        super.sendToSr();

        // set state after real sending of data
        if (AppState.SR != null)
            AppState.SR.setConfigState(DeviceDefinitions.CONFIG_STATE.CONFIGURING);
        else
            Log.e(TAG, "sendToSr(): AppState.SR is null");
    }

    @Override
    protected void handleDeviceState(Device.MESSAGE message) {


        switch (message) {
            case SR_CONFIGURATION_STATE_CHANGED:
                if (AppState.SR == null) {
                    return;
                }
                // Only CONFIGURED confirms delivery; other config states leave the message
                // pending.
                if (AppState.SR.getConfigState() == DeviceDefinitions.CONFIG_STATE.CONFIGURED) {
                    Log.i(TAG, "SR configured");
                    Log.i(TAG, "   - for application at " + AppState.SR.getMeasureLocation().toString());
                    Log.i(TAG, "   - " + ((AppState.SR.isExistingDiscomfort()) ? "WITH" : "WITHOUT") + "existing discomfort");
                    Log.i(TAG, "   - and data saving in SR " + ((AppState.SR.isDataSavingEnabled()) ? "ENABLED" : "DISABLED"));

                    // the only state change to accept is the SR CONFIGURED state
                    messageWasDelivered();
                }
                break;
            default:                    // other messages are not handled
                break;
        }

    }
}

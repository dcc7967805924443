package com.brilatec.statikrelax.io;

import com.brilatec.statikrelax.AppState;

/**
 * TAG                 : MSG
 * <p/>
 * MESSAGE DESCRIPTION : This request prompts the device to send the saved measurements. While the
 * device is still loading them, the message is repeated with a longer delay.
 */
class MsgRequestSavedMeasurements extends Msg {

    private static final String TAG = "SR MSG ReqSavedMeas";

    public MsgRequestSavedMeasurements() {
        super();

        bCommand = 44;
        iLength = 5;
        // Starts at 5 s between repeats, up to 5 repeats.
        iDelayTillRepeatMs = 5000;
        iMaxRepetitions = 5;

        CreateMessageHeader();
    }

    @Override
    protected String getTAG() {
        return TAG;
    }

    @Override
    protected void messageDeliveryFailed() {

    }

    @Override
    protected void handleDeviceState(Device.MESSAGE msgId) {
        switch (msgId) {
            case SAVED_MEASUREMENTS_STATE_CHANGED:
                // If AppState.SR is null, the state change is ignored and the message keeps repeating.
                if (AppState.SR != null) {
                    DeviceDefinitions.SAVED_MEASUREMENTS_LOAD_STATE loadState = AppState.SR.getSavedMeasurementsLoadState();                    
                    switch (loadState) {
                        // AVAILABLE and ANALYZING both end the request; any other load state
                        // leaves it repeating.
                        case AVAILABLE:
                            messageWasDelivered();
                            break;
                        case ANALYZING:
                            messageWasDelivered();
                            break;
                        case LOADING:
                            // wait 30 more seconds before sending this message again
                            iDelayTillRepeatMs = 30000;
                            break;
                    }
                }
                break;
        }
    }
}

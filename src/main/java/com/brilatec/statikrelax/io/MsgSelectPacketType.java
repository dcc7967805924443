package com.brilatec.statikrelax.io;

/**
 * Selects static or dynamic packet mode; delivery is confirmed only by the device state change
 * that matches the requested mode.
 */
public class MsgSelectPacketType extends Msg {

    private static final byte STATIC  = 0x23;
    private static final byte DYNAMIC = 0x22;


    private static final String TAG = "SR MSG SelectPacketType";

    protected String getTAG() { return TAG; }


    @Override
    protected void messageDeliveryFailed() {
    }


    public MsgSelectPacketType() {
        // Standard Constructor is choosing the static packet type

        bCommand = STATIC;
        // Length is set before CreateMessageHeader, which builds the header from these fields.
        iLength = 5;
        iDelayTillRepeatMs = 5000;
        iMaxRepetitions = 2;

        CreateMessageHeader(); // final version after all parameters are set
    }
    
    public MsgSelectPacketType(DeviceDefinitions.DATA_MODE packetType) {
        // Any mode other than STATIC maps to the dynamic command byte.
        bCommand = (packetType == DeviceDefinitions.DATA_MODE.STATIC) ? STATIC : DYNAMIC;
        iLength = 5;
        iDelayTillRepeatMs = 4000;
        iMaxRepetitions = 2;
        CreateMessageHeader(); // final version after all parameters are set
    }
    
    public void setPacketType(DeviceDefinitions.DATA_MODE packetType)
    {
        bCommand = (packetType == DeviceDefinitions.DATA_MODE.STATIC) ? STATIC : DYNAMIC;
        // The header is rebuilt because it includes bCommand, which has just changed.
        CreateMessageHeader(); // final version after all parameters are set
    }
    
    @Override
    protected void handleDeviceState(Device.MESSAGE message) {

        switch (message) {
            case TENSION_CHANGED:
                // Only a tension change confirms a static request; an activity change is ignored
                // until dynamic mode is requested.
                if ( bCommand == STATIC)
                {
                    messageWasDelivered();
                }
                break;

            case ACTIVITY_CHANGED:
                if ( bCommand == DYNAMIC)
                {
                    messageWasDelivered();
                }
                break;
            default:                    // other messages are not handled

        }
    }
}

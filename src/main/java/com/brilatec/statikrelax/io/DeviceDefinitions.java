/*
 * Holds the fixed protocol data for the device link: the two-byte message start, retry delay
 * tables, limits, and the enums for states, packet types and ids. Each id-carrying enum builds a
 * SparseArray from id to constant in a static block, so getValueFromInt maps a received int back
 * to its constant and returns null for any id not listed. Msg uses the outset bytes and the
 * OUTCOMMAND id to build outgoing headers.
 */
package com.brilatec.statikrelax.io;

import android.util.SparseArray;

public final class DeviceDefinitions {
	
	
	static final Byte[] bfSrMessageOutset = {0x55, (byte) 0xFE};
	static final int[] nConnectAttemptIntervalMs = { 500, 3000, 3000 };
	/**
	 * Delays ramp through 500, 3000 and 10000 ms, then hold at 30000 ms for the remaining entries.
	 */
	static final int[] nReconnectAttemptIntervalMs = { 500, 3000, 10000, 30000, 30000, 30000, 30000, 30000, 30000, 30000, 30000 , 30000, 30000, 30000, 30000, 30000, 30000, 30000, 30000, 30000, 30000 , 30000, 30000, 30000 };
	static final int nMinFirmwareVersion = 33;
	static final int nPreventSniffModeWorkaroundMs = 4000;
	
	public enum BATTERY_TYPE { UNKNOWN, ACCU, ALKALINE, LITHIUM }
		
	public enum CALIB_STATE {
		UNKNOWN,
		NOT_CALIBRATED,
		IS_CALIBRATING,
		CALIBRATED,
		LAST_CALIBRATION_FAILED
	}
	
	public enum CONNECTION_STATE { CONNECTED, CONNECTING, NONE }

	public enum CONFIG_STATE { CONFIGURED, CONFIGURING, LAST_CONFIGURATION_FAILED }

	
	
	enum DATAPACKET {
		NO_DATA(0),
		STATIC_DATA(1),
		DYNAMIC_DATA(2),
		TREND_DATA(3);
		
		private final int id;
	    DATAPACKET(int id) { this.id = id; }
	    int getValue() { return id; }
	    
	    /**
	     * Declared before the static block, so the map already exists when the block fills it;
	     * SparseArray.put would let a duplicate id overwrite the earlier constant.
	     */
	    private static SparseArray<DATAPACKET> lookup = new SparseArray<DATAPACKET>();
	    static
	       {
	         for (DATAPACKET pkg : DATAPACKET.values())
	          {   lookup.put(pkg.getValue(), pkg);
	           }
	        }
	    /**
	     * Returns null for ids with no constant, such as 4, so callers must check the result
	     * before switching on it.
	     */
	    static DATAPACKET getValueFromInt(int x)
	       {
	          return lookup.get(x);
	        }

	}

	public enum DATA_MODE { STATIC, DYNAMIC, UNKNOWN }
	
	enum INFOPACKET {
		STATE(31),
		CALIB_STARTED(10),
		CALIB_OK(32),
		CALIB_FAIL(33),
		UNLOCK_CODE_REQUEST(35),
		UNLOCK_OK(18),
		UNLOCK_INVALID(17),
		UNLOCK_FAIL(15),
		UNLOCK_FAIL_WRONG_SN(16),
		CONFIG_OK(37),
		CONFIG_FAIL(36),
		CONFIG_READ(39),
		MEMORY_FULL(19),
		MEAS_CONT(20),
		TRANSMIT_ERROR(38),
		EEPROM_READ_START(21),
		EEPROM_READ_READY(22),
		EEPROM_ERROR(23);
		
		private final int id;
	    INFOPACKET(int id) { this.id = id; }
	    int getValue() { return id; }
	    
	    private static SparseArray<INFOPACKET> lookup = new SparseArray<INFOPACKET>();
	    static
	       {
	         for (INFOPACKET pkg : INFOPACKET.values())
	          {   lookup.put(pkg.getValue(), pkg);
	           }
	        }
	    static INFOPACKET getValueFromInt(int x)
	       {
	          return lookup.get(x);
	        }
	}
	
	public enum MESSAGESTATE { CORRECT, INVALID_LENGTH, INVALID_OUTSET, INVALID_PACKET_CATEGORY, INVALID_PACKET_ID, INVALID_CHECKSUM }
	
	public enum MEASURE_LOCATION {
		UNDEFINED(0x00),
		
		/**
		 * Ids do not follow declaration order: SHOULDER maps from 0x01 and FOREARM from 0x02, so
		 * use getValueFromInt rather than ordinal().
		 */
		FOREARM(0x02),
		SHOULDER(0x01);
		
		private final int id;
    MEASURE_LOCATION(int id) { this.id = id; }
    int getValue() { return id; }
    
    private static SparseArray<MEASURE_LOCATION> lookup = new SparseArray<MEASURE_LOCATION>();
    static
       {
         for (MEASURE_LOCATION pkg : MEASURE_LOCATION.values())
          {   lookup.put(pkg.getValue(), pkg);
           }
        }
    static MEASURE_LOCATION getValueFromInt(int x)
       {
          return lookup.get(x);
        }
    
    
	}
	
	enum PACKET {
		INFO(0x5A),
		DATA(0xA6),
		EEPROM(0x56),
		OUTCOMMAND(0xAB);
		
	    private final int id;
	    PACKET(int id) {
	    	this.id = id;
	    }
	    
	    int getValue() { return id; }
	    
	    /**
	     * Returns a fixed value per incoming packet type; OUTCOMMAND falls to the default and
	     * yields -1, and outgoing messages carry their own length in Msg.iLength instead.
	     */
	    int getLength() {
	    	int iRet;
	    	switch(this) {
	    	case INFO		:	iRet = 0x13; break;
	    	case DATA		:	iRet = 0x0E; break;
	    	case EEPROM		:	iRet = 0x074C; break;
	    	default			:	iRet = -1;
	    	}
			return iRet;
	    }
	    
	    
	    private static SparseArray<PACKET> lookup = new SparseArray<PACKET>();
	    static
	       {
	         for (PACKET pkg : PACKET.values())
	          {   lookup.put(pkg.getValue(), pkg);
	           }
	        }
	    static PACKET getValueFromInt(int x)
	       {
	          return lookup.get(x);
	        }
	}

	public enum SAVED_MEASUREMENTS_LOAD_STATE { UNKNOWN, INITIATED, LOADING, ANALYZING, AVAILABLE, ERROR }

	
	/**
	 * Decodes five flag bits from a pair of transmitted bytes; each accessor tests one bit, from
	 * 0x01 upward.
	 */
	public static class ACTIVATED_PROG_MODULES {

		private byte byteProgModulFlags = 0;

	    boolean PRO() {
	    	return ((byteProgModulFlags & 0x01) ==0x01);
	    }

	    boolean MEDIC() {
	    	return ((byteProgModulFlags & 0x02) ==0x02);
	    }

	    boolean DEMO() {
	    	return ((byteProgModulFlags & 0x04) ==0x04);
	    }

	    boolean SCIENCE() {
	    	return ((byteProgModulFlags & 0x08) ==0x08);
	    }

	    boolean PDA_HANDY() {
	    	return ((byteProgModulFlags & 0x10) ==0x10);
	    }

		ACTIVATED_PROG_MODULES(byte byteTransmit1, byte byteTransmit2){
			// Joins the two bytes high-first, shifts right by two and keeps the low byte. For
			// example, 0x01 and 0x04 give 0x0104 >> 2 = 0x41, so PRO is set and the other four
			// flags are clear.
			byteProgModulFlags = (byte) (((byteTransmit1 << 0x08) + byteTransmit2) >> 0x02 & 0xFF);
		}

		
	}
	



	public static final int nActivityLowerLimit = 5;
	public static final int nActivityUpperLimit = 200;
	
	public static final double dMinutesBetweenSavedMeasurements = 10;
	
	static final int nRiskForAutoPowerSavingPct = 25;
	/**
	 * These are ten minutes and thirty minutes in milliseconds; both products fit in an int.
	 */
	static final int nPowerSavingDowntimeMs = 10 * 60 * 1000;
	static final int nContinueMeasTimeoutMs = 30 * 60 * 1000;
	public static enum SR_POWERSAVING_SCHEME { AUTO, DISABLED, ENABLED }
	public static enum SR_POWER_STATE {	ACTIVE, GOING_TO_STANDBY, STANDBY, GOING_TO_ACTIVE, NOT_CONNECTED }
	
	static final byte ACCU_VALID = 0x08;

	static final String LICENSED_SR_SERIAL = "";

	
	
	

    public enum SR_STATE {
        UNKNOWN(0),
        CALIB(1),
        PRE_CALIB(2),
        MEASURING(3);
        private final int id;
        SR_STATE(int id) { this.id = id; }
        int getValue() { return id; }
        
        private static SparseArray<SR_STATE> lookup = new SparseArray<SR_STATE>();
        static
           {
             for (SR_STATE pkg : SR_STATE.values())
              {   lookup.put(pkg.getValue(), pkg);
               }
            }
        /**
         * Maps a raw state id from 0 to 3 back to SR_STATE, or returns null if the id is unmapped.
         */
        static SR_STATE getValueFromInt(int x)
           {
              return lookup.get(x);
            }
    }

	

	
	

}

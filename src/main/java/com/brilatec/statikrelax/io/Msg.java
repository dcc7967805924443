/*
 * Base for outgoing device commands. A subclass sets the command byte, length and retry settings,
 * calls CreateMessageHeader and fills payload bytes; sendToSr then writes the frame over the
 * Bluetooth SPP service with a checksum in the last byte. Each send schedules a timeout that
 * resends until the repetitions run out, then calls messageDeliveryFailed. Device events reach the
 * subclass through handleDeviceState, which decides when messageWasDelivered ends the cycle.
 * Instances sit in a shared static list that a ten-second timer sweeps of flagged entries.
 */
package com.brilatec.statikrelax.io;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.brilatec.statikrelax.helperclasses.Timer;
import com.brilatec.statikrelax.AppState;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;

@SuppressLint("HandlerLeak")
abstract class Msg {
	

	
	
	protected static final ArrayList<Msg> lstInstances = new ArrayList<Msg>();
	private static Timer timMsgGarbageCollector = new Timer();
	private static Handler hndMsgGarbageCollector = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			
			int nRemoved = 0;
			// The index advances only when nothing is removed, because remove(i) shifts the next
			// element into slot i.
			for (int i = 0; i < lstInstances.size(); ) { 
				if (lstInstances.get(i).bCanBeRemoved) {
					lstInstances.remove(i);
					nRemoved++;
				}
				else
					i++;
			}
			Log.d("SR MSG", "hndMsgGarbageCollector(): Collected " + nRemoved + " messages");

			// Reset drops the pending tick and zeroes its counter before restarting, so the sweep
			// count never nears the timer's maximum.
			timMsgGarbageCollector.Reset();
			timMsgGarbageCollector.Start();
			
		}
	};
	
	protected byte bCommand;
	protected byte[] bMessage;
	protected byte iLength;
	protected int iDelayTillRepeatMs = 2000;
	protected int iRepetitions = 0;
	protected int iMaxRepetitions = 4;
	protected abstract String getTAG();
	
	public Msg() throws NullPointerException
	{
		if (AppState.SR != null) {
			btSppService = AppState.SR.getBluetoothSppService();
			AppState.SR.registerHandler(hndDeviceState);
			
			lstInstances.add(this);
			// nID is the list position at creation, so ids can repeat after removals; in this code
			// it only labels log tags.
			nID = lstInstances.indexOf(this);
			
			Log.i(getTagId(), "created");
		}
		else {
			Log.e(getTAG(), "CmdMessage(): AppState.SR is null");
		}
		
		// The first instance starts the sweep; later constructors leave the running timer alone.
		if (!timMsgGarbageCollector.isRunning()) {
			timMsgGarbageCollector.setHandler(hndMsgGarbageCollector);
			timMsgGarbageCollector.setRecurringTimeMs(10 * 1000);
			timMsgGarbageCollector.Reset();
			timMsgGarbageCollector.Start();
		}
	}
	protected boolean bCanBeRemoved = false;
 
	protected String getTagId() {
		return getTAG() + " " + nID;
	}
	int nID = -1;
	static void DestroyPendingMessages() {
		Log.i("SR MSG", "DestroyPendingMessages()");
		
        for (Msg msg : lstInstances)
        {
        	msg.hndMessageTimeout.removeMessages(0);
        	if (AppState.SR != null) AppState.SR.unregisterHandler(msg.hndDeviceState);
        }
        
        timMsgGarbageCollector.Stop();
        
        lstInstances.clear();
        
        Log.i("SR MSG", "  -> ready");
	}
	
	private BluetoothSppService btSppService;
	
	public int getRepetitions() {
		return iRepetitions;
	}
	public long getDelayTillRepeatMs() {
		return iDelayTillRepeatMs;
	}
	
	/**
	 * Compares sends so far against the maximum inclusively, so with the default of 4 a message
	 * goes out up to five times: the first send plus four resends.
	 */
	public boolean isRepetitionLeft() {
		return (iRepetitions <= iMaxRepetitions);
	}
	
	public void setMaxRepetitions(int iRepetitions) {
		iMaxRepetitions = iRepetitions;
	}
	

	
	protected void CreateMessageHeader() {
		
		bMessage = new byte[iLength];

		bMessage[0] = DeviceDefinitions.bfSrMessageOutset[0];
		bMessage[1] = DeviceDefinitions.bfSrMessageOutset[1];
		
		
		bMessage[2] = (byte) DeviceDefinitions.PACKET.OUTCOMMAND.getValue();
		bMessage[3] = bCommand;
		bMessage[4] = (byte) (~bCommand & 0xFF);
	}
	protected void set(int iIndex, byte bData) {
		// Writes only payload slots 5 to iLength-2, which keeps the header and the checksum byte
		// intact.
		if (iIndex > 4 && iIndex < iLength - 1) bMessage[iIndex] = bData;
	}
	
	public void sendToSr() {
		// state 2: connected
		if (btSppService.getState() == 2) {

			if (bMessage.length > 0) {
				
				// last byte holds the checksum over the payload
				if (iLength > 5) {
					int iSum = 0;
					// Sums the payload bytes as unsigned values and keeps the low byte; for
					// example, bytes 0x80 and 0x90 sum to 0x110, which is stored as 0x10.
					for (int i=5; i < iLength-1; i++) iSum += bMessage[i] & 0xFF;
					bMessage[iLength-1] = (byte) (iSum & 0xFF); 
				}

				btSppService.write(bMessage);
				
				Log.i(getTagId(), "sendToSr() - message sent (attempt " + iRepetitions + ")");
				iRepetitions++;
				hndMessageTimeout.sendEmptyMessageDelayed(0, getDelayTillRepeatMs());
			}
			
			eTransmitState = TRANSMIT_STATE.STARTED;
		}
		else
		{
			eTransmitState = TRANSMIT_STATE.NO_CONNECTION;
			Log.i(getTagId(), "sendToSr() - trying to establish connection ...");
			// No timeout is scheduled on this path; hndDeviceState resends once the device reports
			// that it is active again.
			AppState.SR.Connect();
		}
	}
	
	enum TRANSMIT_STATE { NONE, NO_CONNECTION, STARTED }
	TRANSMIT_STATE eTransmitState = TRANSMIT_STATE.NONE;
	
	protected abstract void messageDeliveryFailed();
	
	protected void messageWasDelivered() {
		hndMessageTimeout.removeMessages(0);
		if (AppState.SR != null) {
			AppState.SR.unregisterHandler(hndDeviceState);
		}
		lstInstances.remove(this);
		bCanBeRemoved = true;

		Log.i(getTagId(), "messageWasDelivered() - ready");
	}
	
	protected byte[] GetDateAndTime() {
		Calendar cal = new GregorianCalendar();
		
		byte bDay = (byte) (cal.get(Calendar.DAY_OF_MONTH) & 0xFF & 0x1F);
		// The month goes in the high nibble and years since 2008 go in the low nibble, so month 3
		// with offset 7 packs to 0x37; the offset wraps every 16 years.
		byte bMonthYear = (byte) (((cal.get(Calendar.MONTH) + 1) & 0x0F) << 4 | (cal.get(Calendar.YEAR) - 2008) & 0x0F);
		
		byte bHour = (byte) (cal.get(Calendar.HOUR_OF_DAY) & 0xFF & 0x1F);
		byte bMinute = (byte) (cal.get(Calendar.MINUTE) & 0xFF & 0x3F);
		
		byte[] bDateTime = {bMonthYear, bDay, bHour, bMinute};
		
		return bDateTime;
	}
	
	  private final Handler hndMessageTimeout = new Handler() {
		    public void handleMessage(Message msg) {

		    	if (isRepetitionLeft()) {
		    		sendToSr();
		    	}
		    	else
		    	{
		    		Log.e(getTagId(), "hndMessageTimeout - messageDeliveryFailed after " + iRepetitions + " attempts!");
					messageDeliveryFailed();
		    		if (AppState.SR != null) {
		    			AppState.SR.unregisterHandler(hndDeviceState);
		    		}
		    		else
		    		{
		    			Log.e(getTAG(), "messageDeliveryFailed(): AppState.SR is null");
		    		}
		    		bCanBeRemoved = true;
		    	}
		    }
	  };
	  
	  protected abstract void handleDeviceState(Device.MESSAGE message);	  
	  
	  private final Handler hndDeviceState = new Handler() {
		    public void handleMessage(Message msg) {
		    	
		    	// msg.what must be a Device.MESSAGE ordinal; any other value throws
		    	// ArrayIndexOutOfBoundsException.
		    	Device.MESSAGE message = Device.MESSAGE.values()[msg.what];

				if (message == Device.MESSAGE.POWER_STATE_CHANGED && AppState.SR != null && AppState.SR.getPowerState() == DeviceDefinitions.SR_POWER_STATE.ACTIVE && eTransmitState == TRANSMIT_STATE.NO_CONNECTION) {
					  sendToSr();
				}

				handleDeviceState(message);
				
		    }
	  };
	
	
	
}

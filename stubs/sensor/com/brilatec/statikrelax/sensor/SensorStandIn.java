/*
 * Stand-in for the wearable EMG sensor (a device, not rebuilt here). It sits behind Robolectric's
 * Bluetooth socket of one paired device, reads the frames that the app writes and answers in the
 * byte protocol that io/ parses, building every packet from its own state, which its caller sets.
 */
package com.brilatec.statikrelax.sensor;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;

import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowBluetoothSocket;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

public class SensorStandIn implements Runnable
{
	public static final int PRE_CALIB = 2, MEASURING = 3;
	public static final int MODULE_DEMO = 0x04, MODULE_MOBILE_LICENCE = 0x10;
	private static final UUID SPP_UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");
	private static final int INFO_STATE = 31, INFO_CALIB_STARTED = 10, INFO_CALIB_OK = 32, INFO_CALIB_FAIL = 33,
			INFO_CONFIG_OK = 37, INFO_MEAS_CONT = 20, INFO_EEPROM_READ_START = 21, INFO_EEPROM_READ_READY = 22;

	// the sensor's state, set by its caller
	public volatile boolean bMemoryFull, bExistingDiscomfort, bDataSaving, bElectrodesDetached;
	public volatile boolean bAccuValid = true;
	public volatile int nMeasureLocation = 1; // 1 shoulder, 2 forearm
	public volatile int nSrState = PRE_CALIB;
	public volatile int nModules = 0x01; // the mobile licence bit is set only by a caller
	public volatile int nFirmware = 0x21;
	public volatile int nSerialM = 0x0C, nSerialY = 0x13, nSerialX = 0x2A;
	public volatile int nAccuLevel = 60, nTension = 50, nActivityRel = 100, nActivityAbs = 300, nTrend = 45;
	public volatile boolean bConfigFails, bCalibrationFails, bContinueAccepted = true;
	public volatile int nCalibrationMs = 300;
	/** stored measurements: day, month, year, hour, minute, then the EMG values (0..124) */
	public final List<int[]> lstMeasurements = new CopyOnWriteArrayList<int[]>();

	// what the app sent
	public final List<Integer> lstCommands = new CopyOnWriteArrayList<Integer>();
	public volatile int nLastConfig = -1;
	public volatile int nConnects = 0;

	private final BluetoothDevice device;
	private BluetoothSocket socket;
	private boolean bLinked = false;
	private boolean bDynamic = false;
	private long nCalibrationDue = 0;
	private volatile boolean bRunning = true;
	private final ByteArrayOutputStream rx = new ByteArrayOutputStream();
	private final Thread thread = new Thread(this, "sensor stand-in");

	public SensorStandIn(BluetoothDevice device)
	{
		this.device = device;
		newSocket();
		thread.start();
	}

	public void stop()
	{
		bRunning = false;
		try { thread.join(2000); } catch (InterruptedException e) { }
		closeFeeder();
	}

	/** drops the link as a sensor out of reach does; a measurement then waits for a continue request */
	public synchronized void dropLink()
	{
		if (nSrState == MEASURING) nSrState = PRE_CALIB;
		closeFeeder();
		newSocket();
	}

	/** makes every connect attempt fail until called with false */
	public synchronized void refuseConnects(boolean bRefuse)
	{
		if (bRefuse)
		{
			shadow().setConnectException(new IOException("sensor out of reach"));
			try { socket.close(); } catch (IOException e) { }
		}
		else newSocket();
	}

	private ShadowBluetoothSocket shadow()
	{
		return (ShadowBluetoothSocket) Shadow.extract(socket);
	}

	private void newSocket()
	{
		// Robolectric hands one socket to every caller until reset; the app then gets this one too
		ShadowBluetoothDevice.reset();
		try { socket = device.createRfcommSocketToServiceRecord(SPP_UUID); } catch (IOException e) { throw new RuntimeException(e); }
		bLinked = false;
		rx.reset();
	}

	private void closeFeeder()
	{
		try { shadow().getInputStreamFeeder().close(); } catch (IOException e) { }
	}

	@Override
	public void run()
	{
		long nNextData = 0;
		int nTick = 0;
		while (bRunning)
		{
			synchronized (this)
			{
				try
				{
					if (socket.isConnected())
					{
						if (!bLinked) { bLinked = true; nConnects++; }
						InputStream in = shadow().getOutputStreamSink();
						while (in.available() > 0) receive(in.read());
						long now = System.currentTimeMillis();
						if (nCalibrationDue != 0 && now >= nCalibrationDue) finishCalibration();
						if (nSrState == MEASURING && now >= nNextData)
						{
							send(dataPacket(nTick++ % 2 == 0 ? (bDynamic ? 2 : 1) : 3));
							nNextData = now + 150;
						}
					}
					else if (bLinked)
					{
						// the app closed the socket (standby, disconnect): serve its next connect
						closeFeeder();
						newSocket();
					}
				}
				catch (IOException e)
				{
					bLinked = false;
				}
			}
			try { Thread.sleep(20); } catch (InterruptedException e) { return; }
		}
	}

	private void receive(int b) throws IOException
	{
		rx.write(b);
		byte[] f = rx.toByteArray();
		if (f[0] != 0x55 || (f.length > 1 && f[1] != (byte) 0xFE))
		{
			// a lone 0x55 is the sync byte; anything else before a header is dropped
			rx.reset();
			if (f.length > 1 && f[f.length - 1] == 0x55) rx.write(0x55);
			return;
		}
		if (f.length < 4) return;
		int nCmd = f[3] & 0xFF;
		int nLength = nCmd == 38 ? 12 : nCmd == 40 ? 10 : nCmd == 42 ? 9 : 5;
		if (f.length < nLength) return;
		rx.reset();
		lstCommands.add(nCmd);
		switch (nCmd)
		{
		case 37:
			send(stateInfo());
			break;
		case 38:
			nLastConfig = f[5] & 0xFF;
			if (!bConfigFails)
			{
				bExistingDiscomfort = (f[5] & 0x40) != 0;
				nMeasureLocation = (f[5] >> 4) & 0x03;
				bDataSaving = (f[5] & 0x01) != 0;
				send(info(INFO_CONFIG_OK, 0));
				send(stateInfo());
			}
			break;
		case 40:
			send(info(INFO_CALIB_STARTED, 0));
			nCalibrationDue = System.currentTimeMillis() + nCalibrationMs;
			break;
		case 42:
			send(info(INFO_MEAS_CONT, bContinueAccepted ? 0x08 : 0));
			if (bContinueAccepted)
			{
				nSrState = MEASURING;
				send(stateInfo());
			}
			break;
		case 44:
			send(info(INFO_EEPROM_READ_START, 0));
			send(eeprom());
			send(info(INFO_EEPROM_READ_READY, 0));
			break;
		case 0x22:
			bDynamic = true;
			break;
		case 0x23:
			bDynamic = false;
			break;
		}
	}

	private void finishCalibration() throws IOException
	{
		nCalibrationDue = 0;
		if (bCalibrationFails)
		{
			send(info(INFO_CALIB_FAIL, 0));
			return;
		}
		nSrState = MEASURING;
		bDynamic = false;
		send(info(INFO_CALIB_OK, 0));
		send(stateInfo());
	}

	private void send(byte[] packet) throws IOException
	{
		OutputStream out = shadow().getInputStreamFeeder();
		out.write(packet);
		out.flush();
	}

	/** 16-bit fields carry their value shifted left by two */
	private static void put16(byte[] b, int i, int nValue)
	{
		b[i] = (byte) ((nValue << 2) >> 8);
		b[i + 1] = (byte) (nValue << 2);
	}

	private static byte[] info(int nId, int nByte4)
	{
		byte[] b = new byte[19];
		b[3] = (byte) nId;
		b[4] = (byte) nByte4;
		return seal(b, 0x5A);
	}

	private byte[] stateInfo()
	{
		byte[] b = info(INFO_STATE, (bMemoryFull ? 0x20 : 0) | (bExistingDiscomfort ? 0x01 : 0));
		b[5] = (byte) ((bDataSaving ? 0x04 : 0) | (nMeasureLocation == 2 ? 0x80 : 0));
		b[6] = (byte) nSrState;
		put16(b, 7, nModules);
		put16(b, 9, nFirmware);
		put16(b, 11, nSerialM);
		put16(b, 13, nSerialY);
		put16(b, 15, nSerialX);
		return seal(b, 0x5A);
	}

	private byte[] dataPacket(int nKind)
	{
		byte[] b = new byte[14];
		b[3] = (byte) (nKind | (bAccuValid ? 0x08 : 0) | (bElectrodesDetached ? 0x10 : 0));
		put16(b, 4, nActivityAbs);
		put16(b, 6, nTension);
		b[8] = (byte) nTrend;
		put16(b, 9, nActivityRel);
		b[12] = (byte) nAccuLevel;
		return seal(b, 0xA6);
	}

	/** header, and the sum of bytes 3 up to the last one, lower seven bits */
	private static byte[] seal(byte[] b, int nPacket)
	{
		b[0] = 0x55;
		b[1] = (byte) 0xFE;
		b[2] = (byte) nPacket;
		int nSum = 0;
		for (int i = 3; i < b.length - 1; i++) nSum += b[i] & 0xFF;
		b[b.length - 1] = (byte) (nSum & 0x7F);
		return b;
	}

	/** 40 end pointers (word index from byte 163), the words of each measurement, a 16-bit sum, 0xFF */
	private byte[] eeprom()
	{
		byte[] b = new byte[0x74C];
		b[0] = 0x55;
		b[1] = (byte) 0xFE;
		b[2] = 0x56;
		int nPos = 163;
		for (int m = 0; m < lstMeasurements.size() && m < 40; m++)
		{
			int[] meas = lstMeasurements.get(m);
			int[] words = new int[meas.length - 1];
			words[0] = meas[0];
			words[1] = (meas[1] << 4) | (meas[2] - 2008);
			words[2] = meas[3];
			words[3] = meas[4];
			for (int i = 5; i < meas.length; i++) words[i - 1] = (meas[i] / 4) & 0x1F;
			for (int w : words) { put16(b, nPos, w); nPos += 2; }
			int nEnd = (nPos - 2 - 163) / 2;
			put16(b, 3 + 4 * m, nEnd >> 8);
			put16(b, 5 + 4 * m, nEnd & 0xFF);
		}
		int nSum = 0;
		for (int i = 3; i < b.length - 5; i++) nSum += b[i] & 0xFF;
		put16(b, b.length - 5, (nSum >> 8) & 0xFF);
		put16(b, b.length - 3, nSum & 0xFF);
		b[b.length - 1] = (byte) 0xFF;
		return b;
	}
}

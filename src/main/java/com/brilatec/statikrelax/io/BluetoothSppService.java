/*
 * Runs one RFCOMM link at a time on two worker threads and reports to a Handler, using the MESSAGE
 * ordinals as message codes. connect() cancels any old threads, starts a ConnectThread and reports
 * state 1. Once the socket connects, that thread passes it to connected(), which starts a
 * ConnectedThread, sends the device name and reports state 2. The reading thread posts each chunk
 * of bytes as a queue, and write() goes through that thread only in state 2. A failure on either
 * thread calls connectionEnded, which reports state 0 only if that thread is still the current
 * one, so a late failure from a cancelled thread is ignored.
 */
package com.brilatec.statikrelax.io;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.UUID;
import java.util.concurrent.ConcurrentLinkedQueue;

/**
 * Serial port (SPP) link to the SR over an RFCOMM socket. Reports state changes (arg1: 0 none,
 * 1 connecting, 2 connected), written and read bytes and the device name to its handler.
 */
class BluetoothSppService
{
	public enum MESSAGE { STATE_CHANGE, WRITE, READ, DEVICE_NAME }

	private static final String TAG = "SR SPP";
	private static final UUID SPP_UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");

	private final Handler mHandler;
	private ConnectThread mConnectThread;
	private ConnectedThread mConnectedThread;
	/**
	 * Guarded by this object's lock. It is read by getState and write, and changed only through
	 * setState.
	 */
	private int mState = 0;

	BluetoothSppService(Handler handler)
	{
		mHandler = handler;
	}

	private synchronized void setState(int state)
	{
		// Only real changes are reported, so start() on an idle link tells nothing.
		if (mState != state)
		{
			mState = state;
			mHandler.obtainMessage(MESSAGE.STATE_CHANGE.ordinal(), state, -1).sendToTarget();
		}
	}

	synchronized int getState()
	{
		return mState;
	}

	/** drops any attempt or link in progress, without reporting */
	synchronized void start()
	{
		// Unlike stop(), this leaves mState as it was, so no state message is sent.
		cancelThreads();
	}

	synchronized void connect(BluetoothDevice device)
	{
		cancelThreads();
		mConnectThread = new ConnectThread(device);
		mConnectThread.start();
		// Example: calling connect() while connected reports one change, from 2 to 1. The old
		// ConnectedThread was cancelled first, and its ending is ignored because it is no longer
		// the current thread.
		setState(1);
	}

	private synchronized void connected(BluetoothSocket socket, BluetoothDevice device)
	{
		// The socket now belongs to the ConnectedThread. Clearing this field keeps cancelThreads
		// from closing the socket through the finished connect thread.
		mConnectThread = null;
		mConnectedThread = new ConnectedThread(socket);
		mConnectedThread.start();

		Message msg = mHandler.obtainMessage(MESSAGE.DEVICE_NAME.ordinal());
		Bundle bundle = new Bundle();
		bundle.putString("device_name", device.getName());
		msg.setData(bundle);
		mHandler.sendMessage(msg);
		// DEVICE_NAME is queued before the state message on the same handler, so the handler gets
		// the name first.
		setState(2);
	}

	synchronized void stop()
	{
		cancelThreads();
		setState(0);
	}

	void write(byte[] out)
	{
		ConnectedThread r;
		// The thread is read under the lock but written to outside it, so a slow write does not
		// hold up state changes. If stop() runs in between, the write meets a closed socket and is
		// only logged.
		synchronized (this)
		{
			if (mState != 2) return;
			r = mConnectedThread;
		}
		r.write(out);
	}

	/**
	 * Called only from synchronized methods, so it always runs under the lock.
	 */
	private void cancelThreads()
	{
		if (mConnectThread != null) { mConnectThread.cancel(); mConnectThread = null; }
		if (mConnectedThread != null) { mConnectedThread.cancel(); mConnectedThread = null; }
	}

	/** a failed or lost link is reported as state 0; Device decides about retries */
	private synchronized void connectionEnded(Thread thread)
	{
		if (thread == mConnectThread || thread == mConnectedThread)
		{
			mConnectThread = null;
			mConnectedThread = null;
			setState(0);
		}
	}

	private class ConnectThread extends Thread
	{
		private final BluetoothDevice mmDevice;
		private BluetoothSocket mmSocket;

		ConnectThread(BluetoothDevice device)
		{
			mmDevice = device;
		}

		public void run()
		{
			try
			{
				mmSocket = mmDevice.createRfcommSocketToServiceRecord(SPP_UUID);
				mmSocket.connect();
			}
			catch (IOException e)
			{
				Log.e(TAG, "connect failed", e);
				// Closes the socket if it was created. connectionEnded then reports 0 only if
				// neither connect() nor stop() has replaced this thread in the meantime.
				cancel();
				connectionEnded(this);
				return;
			}
			synchronized (BluetoothSppService.this)
			{
				// Checked under the lock so that a thread replaced while connect() was blocking
				// does not take over the link.
				if (mConnectThread != this) return;
				connected(mmSocket, mmDevice);
			}
		}

		void cancel()
		{
			try { if (mmSocket != null) mmSocket.close(); } catch (IOException e) { Log.e(TAG, "close failed", e); }
		}
	}

	private class ConnectedThread extends Thread
	{
		private final BluetoothSocket mmSocket;
		private InputStream mmInStream;
		private OutputStream mmOutStream;

		ConnectedThread(BluetoothSocket socket)
		{
			mmSocket = socket;
			try
			{
				mmInStream = socket.getInputStream();
				mmOutStream = socket.getOutputStream();
			}
			catch (IOException e)
			{
				Log.e(TAG, "socket streams not available", e);
			}
		}

		public void run()
		{
			// One buffer is reused for every read, so each chunk is copied into its own queue
			// before it is posted.
			byte[] buffer = new byte[1024];
			try
			{
				while (true)
				{
					int bytes = mmInStream.read(buffer);
					// A result of -1 means the stream has ended. The loop stops just as it does on
					// an error, and the link is reported as ended.
					if (bytes < 0) break;
					ConcurrentLinkedQueue<Byte> readBuf = new ConcurrentLinkedQueue<Byte>();
					for (int i = 0; i < bytes; i++) readBuf.add(buffer[i]);
					mHandler.obtainMessage(MESSAGE.READ.ordinal(), bytes, -1, readBuf).sendToTarget();
				}
			}
			catch (IOException e)
			{
				Log.e(TAG, "connection lost", e);
			}
			connectionEnded(this);
		}

		void write(byte[] buffer)
		{
			try
			{
				mmOutStream.write(buffer);
				mmOutStream.flush();
				// The caller's array itself is posted as the message object, and arg1 is left at
				// -1.
				mHandler.obtainMessage(MESSAGE.WRITE.ordinal(), -1, -1, buffer).sendToTarget();
			}
			catch (IOException e)
			{
				Log.e(TAG, "write failed", e);
			}
		}

		void cancel()
		{
			try { mmSocket.close(); } catch (IOException e) { Log.e(TAG, "close failed", e); }
		}
	}
}

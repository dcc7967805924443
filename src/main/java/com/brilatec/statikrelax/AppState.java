/*
 * Holds process-wide static state shared across screens: the Bluetooth adapter, the current page
 * index, the connected device, two dialog and chart flags, and three chart data series.
 */
package com.brilatec.statikrelax;

import android.bluetooth.BluetoothAdapter;

import com.brilatec.statikrelax.io.Device;

import org.achartengine.model.XYSeries;

public class AppState {
 public static BluetoothAdapter mBluetoothAdapter = null;

 public static int iCurrentPage = 0;

 public static Device SR = null;
 public static boolean bSelectDeviceIntentOpen = false;
 public static boolean bAbsoluteEmgChart = false;
 
 public static XYSeries xySeriesActivationData;
 public static XYSeries xySeriesRiskData;
 public static XYSeries xySeriesSavedData;
}

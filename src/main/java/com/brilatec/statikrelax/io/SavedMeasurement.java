/*
 * Holds one measurement's EMG and tilt value lists and its timestamp as public fields.
 */
package com.brilatec.statikrelax.io;

import android.annotation.SuppressLint;

import java.util.ArrayList;

public  class SavedMeasurement
{
    // not encapsulated properties of a measurement

    @SuppressLint("DefaultLocale")
	@Override
    public String toString()
    {
        String sSavedMeas;
        // nDay 0 marks a missing date and prints the x placeholder; the constructor's defaults
        // print as "01.01.2008 - 00:00".
        if (nDay != 0)
            sSavedMeas = String.format("%02d.%02d.%04d - %02d:%02d",
                                        nDay, nMonth, nYear, nHour, nMinute);
        else {
            sSavedMeas = "xx.xx.xxxx - xx:xx";
        }

        return sSavedMeas;
    }


    public ArrayList<Integer> lstEmgValues = new ArrayList<Integer>();
    public ArrayList<Integer> lstTiltValues = new ArrayList<Integer>();
    public int nYear;
    public int nDay;
    public int nMonth;
    public int nHour;
    public int nMinute;


    public SavedMeasurement() {
    	nYear 	 = 2008;
    	nDay 	 = 1;
    	nMonth 	 = 1;
        nHour    = 0;
        nMinute  = 0;
    }


}

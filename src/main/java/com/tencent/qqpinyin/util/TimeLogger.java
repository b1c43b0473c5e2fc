/*
 * Holds a lazily created singleton with stage names and slot numbers for timing the input
 * pipeline; recordEvent does nothing unless the static enabled flag is true. currentTimestamp
 * gives the local time as a number.
 */
package com.tencent.qqpinyin.util;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class TimeLogger 
{		
	static public boolean enabled = false;
	/**
	 * Slot numbers into timings that match positions 1 to 9 of stageNames; position 0 is the stage
	 * before the event handler.
	 */
	static public int imEventHandlerIndex = 1;
	static public int beforeLoadCandIndex = 2;
	static public int loadCandDataIndex = 3;
	static public int beforeDrawCandIndex = 4;
	static public int systemDrawCandIndex = 5;
	static public int onDrawCandIndex = 6;
	static public int beforeDrawKeyboardIndex = 7;
	static public int systemDrawKeyboardIndex = 8;
	static public int onDrawKeyboardIndex = 9;

	static public int callCount = 0;

	static private String logPrefix = "TimeLoger:";
	static private TimeLogger instance = null;
	private long startTime = 0;
	private long lastTime = 0;
	private long[] timings = new long[16];
	private ArrayList<long[]> records = new ArrayList<long[]>();
	String label = "";
	
	String[] stageNames = new String[]{"Before IMEventHandler  ",
			"IMEventHandler         ",
			"Before loadCandData    ",
			"loadCandData           ",
			"BeforeDrawCand         ",
			"SystemDrawCand         ",
			"onDrawCand             ",
			"Before onDrawKeyboard  ",
			"System onDrawKeyboard  ",
			"onDrawKeyboard         " };

	
	protected TimeLogger() {
	}

	public static TimeLogger getInstance() {
		if (instance == null) {
			instance = new TimeLogger();
		}

		return instance;
	}

	public void recordEvent( String label) {
		
		if(!enabled){
			return;
		}
		
		// Only a one-character label is recorded: its first byte in the platform default charset
		// goes into the onDrawKeyboardIndex slot, longer or empty labels are ignored, and a null
		// label throws once enabled.
		if (label.length() == 1) {
			timings[onDrawKeyboardIndex] = label.getBytes()[0];
		}
	}

	public static long currentTimestamp() {
		// Formats the current local time as yyyyMMddHHmmss and parses it, giving a 14-digit long
		// whose digits read year, month, day, hour, minute and second.
		return Long.parseLong(new SimpleDateFormat("yyyyMMddHHmmss")
				.format(new Date()));
	}
}

/*
 * Adds an int condition to the basic stock record, either a single value or a min–max range. Each
 * setter records in mode which form was set last, and mode stays 0 until a setter runs.
 */
package com.evtanix.app.event.struct;

public class EQTechStockInfo extends EQBasicStockInfo {
	public static int modeValue = 1;
	public static int modeRange = 2;

	private int value = 0;
	private int rangeMin = 0;
	private int rangeMax = 0;

	private int mode = 0;

	public EQTechStockInfo(String stockname, String stockcode) {
		super(stockname, stockcode);
	}

	public EQTechStockInfo(String stockname, String stockcode,
			String stockmarket) {
		super(stockname, stockcode, stockmarket);
	}

	public void setValue(int value) {
		mode = modeValue;
		this.value = value;
	}

	public int getValue() {
		return value;
	}

	public void setRange(int min, int max) {
		rangeMin = min;
		rangeMax = max;
		mode = modeRange;
	}

}

/*
 * Plain holder for one labelled line: value text, offset, label and a POSITION that defaults to
 * LEFT.
 */
package com.evtanix.android.component.curve.data;

public class ChiCangLineDrawModel {

	public static enum POSITION {
		LEFT, LEFT_UP, LEFT_DOWN, RIGHT, RIGHT_UP, RIGHT_DOWN
	};

	public String value;
	public float offset;
	public String label;
	public POSITION position = POSITION.LEFT;
}

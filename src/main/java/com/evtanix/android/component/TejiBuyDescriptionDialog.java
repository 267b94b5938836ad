package com.evtanix.android.component;

/**
 * Keys of the SMS pay description data: meta version, expiry days, go-to, title, text, button
 * values, button types, button infos, button essays, fee id. Each key equals its index.
 */
public class TejiBuyDescriptionDialog {

    public static final int[] dataIDS = {0, 1, 2, 3, 4, 5, 6, 7, 8, 9};
}

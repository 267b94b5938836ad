package com.evtanix.performancemonitor.utils;

/**
 * Caesar-shifts the user id written into monitor records, so that the files do not carry it in
 * clear: letters and digits move three places round their alphabet, other characters stay.
 */
public class CaserEncryUtil {
    private static final int SHIFT = 3;

    public static String caserEncry(String in) {
        if (in == null) {
            return null;
        }
        StringBuilder out = new StringBuilder(in.length());
        for (int i = 0; i < in.length(); i++) {
            char c = in.charAt(i);
            if (c >= 'a' && c <= 'z') {
                c = (char) ('a' + (c - 'a' + SHIFT) % 26);
            } else if (c >= 'A' && c <= 'Z') {
                c = (char) ('A' + (c - 'A' + SHIFT) % 26);
            } else if (c >= '0' && c <= '9') {
                c = (char) ('0' + (c - '0' + SHIFT) % 10);
            }
            out.append(c);
        }
        return out.toString();
    }
}

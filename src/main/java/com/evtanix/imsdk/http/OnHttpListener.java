/*
 * Gets a finished POST: body bytes, encoding and cookie, or an error.
 */
package com.evtanix.imsdk.http;

public interface OnHttpListener {

    void success(byte[] buff, String encode, String cookie);

    void error(HttpError error);
}

/*
 * Connects on its own daemon thread and reports each state change to the ConnectionManager. It
 * then reads frames in a loop and hands each one over until the socket fails or close is called.
 * The statuses sent are 1 before connecting; 12, 10 or 8 on a failed connect; 4 once connected;
 * and 7 when the read loop ends. writeFrame and readFrame are the static encoder and decoder for
 * the frame layout. Writes from several threads are serialized by the synchronized send.
 */
package com.evtanix.android.common.net;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.nio.charset.Charset;

import unnamed.PacketHeader;
import unnamed.PacketOutputStream;

/**
 * One TCP connection to the push server. A frame is the app's 28-byte PacketHeader (id = package
 * id, type, pageId = subtype, dataLength, textLength) followed by dataLength bytes of UTF-8: the
 * first textLength bytes are the text, the rest the extra data.
 */
public class Session implements Runnable {
    private static final Charset UTF8 = Charset.forName("UTF-8");
    /**
     * Milliseconds allowed for the socket connect.
     */
    private static final int CONNECT_TIMEOUT = 10000;
    private final String host;
    private final int port;
    private final ConnectionManager manager;
    private final Socket socket = new Socket();
    /**
     * Volatile because other threads read it through isConnected while the session thread sets it.
     */
    private volatile boolean connected;
    private volatile boolean closed;

    public Session(String host, int port, ConnectionManager manager) {
        this.host = host;
        this.port = port;
        this.manager = manager;
    }

    public void start() {
        Thread thread = new Thread(this, "PushSession");
        thread.setDaemon(true);
        thread.start();
    }

    public boolean isConnected() {
        return connected;
    }

    @Override
    public void run() {
        manager.onSessionStatus(this, 1);
        try {
            InetSocketAddress address = new InetSocketAddress(host, port);
            // An unresolved name is turned into an UnknownHostException so it reports 12 rather
            // than the general failure 8.
            if (address.isUnresolved()) {
                throw new UnknownHostException(host);
            }
            socket.connect(address, CONNECT_TIMEOUT);
        } catch (UnknownHostException e) {
            manager.onSessionStatus(this, 12);
            return;
        } catch (SocketTimeoutException e) {
            manager.onSessionStatus(this, 10);
            return;
        } catch (IOException e) {
            manager.onSessionStatus(this, 8);
            return;
        }
        // Set before status 4 so that code reacting to that status sees isConnected as true.
        connected = true;
        manager.onSessionStatus(this, 4);
        try {
            InputStream in = socket.getInputStream();
            // The loop ends only through close() or through an IOException from readFrame, such as
            // end of stream or a bad header. Closing the socket makes a blocked read throw as
            // well.
            while (!closed) {
                manager.onFrame(readFrame(in));
            }
        } catch (IOException e) {
            // the server or close() ended the connection
        }
        // Closing here releases the socket when the server ended the connection. Status 7 then
        // tells the manager the session is over.
        connected = false;
        close();
        manager.onSessionStatus(this, 7);
    }

    /**
     * Whole frames are written under the lock so frames from different threads never interleave.
     */
    public synchronized void send(byte[] frame) throws IOException {
        socket.getOutputStream().write(frame);
        socket.getOutputStream().flush();
    }

    public void close() {
        closed = true;
        try {
            socket.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * dataLength covers the text plus the extra, and textLength marks where they split; null text
     * or extra count as empty. For example, text "{}" with no extra gives textLength 2 and
     * dataLength 2, so the frame is 30 bytes.
     */
    public static byte[] writeFrame(int packageId, int type, int subtype, String text, String extra) {
        byte[] textBytes = text == null ? new byte[0] : text.getBytes(UTF8);
        byte[] extraBytes = extra == null ? new byte[0] : extra.getBytes(UTF8);
        PacketHeader header = new PacketHeader();
        header.setId(packageId);
        header.setType(type);
        header.setPageId(subtype);
        header.setTextLength(textBytes.length);
        header.setDataLength(textBytes.length + extraBytes.length);
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        PacketOutputStream out = new PacketOutputStream(bytes);
        header.write(out);
        try {
            out.write(textBytes);
            out.write(extraBytes);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return bytes.toByteArray();
    }

    /** Reads one frame; pageId (the subtype) is not kept: replies are matched by package id. */
    public static StuffBaseStruct readFrame(InputStream in) throws IOException {
        PacketHeader header = readHeader(in);
        byte[] data = new byte[header.getDataLength()];
        new DataInputStream(in).readFully(data);
        // Clamped so that a textLength larger than the data cannot read past it.
        int textLength = Math.min(header.getTextLength(), data.length);
        // Extra is null, not empty, when the text fills all the data.
        String extra = textLength < data.length ? new String(data, textLength, data.length - textLength, UTF8) : null;
        return new StuffBaseStruct(header.getType(), header.getId(), new String(data, 0, textLength, UTF8), extra);
    }

    public static PacketHeader readHeader(InputStream in) throws IOException {
        byte[] head = new byte[28];
        new DataInputStream(in).readFully(head);
        // A null header or a negative dataLength is treated as a broken stream, which ends the
        // read loop.
        PacketHeader header = PacketHeader.parse(head, 0, head.length);
        if (header == null || header.getDataLength() < 0) {
            throw new IOException("bad push frame header");
        }
        return header;
    }
}

/*
 * Connects and reads on a daemon reader thread, handing each whole packet to the data listener
 * until the stream ends, a read fails or the session closes; sends run on one writer thread and
 * report EVENT_SENT or EVENT_SEND_FAIL. The volatile closed flag is shared by caller, reader and
 * writer, and connect and closeSession lock this object, so a close during connect closes the new
 * socket instead of publishing it.
 */
package com.evtanix.plat.android.net;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.SocketTimeoutException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import unnamed.Logger;
import unnamed.ServerInfo;
import unnamed.Session;

/**
 * A TCP session: connects to the server, writes packets in order on its own thread and reads
 * whole packets (a head of headLength bytes, whose bytes 12-15 give the data length and 20-23
 * the text length, then text and data) to hand to the data listener.
 */
public class Socket extends Session {

    /**
     * Ten seconds; running out sets STATUS_TIMEOUT rather than STATUS_CONNECT_FAIL.
     */
    static final int CONNECT_TIMEOUT_MS = 10000;
    /**
     * 16 MiB, 16,777,216 bytes, caps head plus body so a corrupt length fails fast instead of
     * allocating a huge array.
     */
    static final int MAX_PACKET = 16 * 1024 * 1024;

    private final ServerInfo serverInfo;
    /**
     * One thread, so sends run one at a time in the order they were queued.
     */
    private final ExecutorService writer = Executors.newSingleThreadExecutor();
    private volatile java.net.Socket socket;
    private volatile boolean closed;

    public Socket(int sessionType, ServerInfo serverInfo) {
        super(sessionType);
        this.serverInfo = serverInfo;
    }

    public ServerInfo getServerInfo() {
        return serverInfo;
    }

    @Override
    public String getConnectedIP() {
        // Read once so the null check and the address use the same socket.
        java.net.Socket s = socket;
        return s != null && s.getInetAddress() != null ? s.getInetAddress().getHostAddress() : null;
    }

    @Override
    public void openSession() {
        setStatus(STATUS_CONNECTING);
        Thread reader = new Thread(new Runnable() {
            @Override
            public void run() {
                if (connect()) {
                    readLoop();
                }
            }
        }, "thread_Socket_" + sessionType);
        reader.setDaemon(true);
        reader.start();
    }

    private boolean connect() {
        java.net.Socket s = new java.net.Socket();
        try {
            s.connect(new InetSocketAddress(serverInfo.getIp(), serverInfo.getTcpPort()), CONNECT_TIMEOUT_MS);
            s.setTcpNoDelay(true);
        } catch (IOException e) {
            closeQuietly(s);
            if (!closed) {
                Logger.info("Socket", "connect " + serverInfo + " failed: " + e);
                setStatus(e instanceof SocketTimeoutException ? STATUS_TIMEOUT : STATUS_CONNECT_FAIL);
            }
            return false;
        }
        synchronized (this) {
            if (closed) {
                closeQuietly(s);
                return false;
            }
            socket = s;
            serverInfo.setConnectedIp(getConnectedIP());
            setStatus(STATUS_CONNECTED);
        }
        return true;
    }

    private void readLoop() {
        try {
            DataInputStream in = new DataInputStream(socket.getInputStream());
            while (!closed) {
                byte[] packet = readPacket(in);
                if (packet == null) {
                    break;
                }
                if (dataListener != null) {
                    dataListener.dispatchRawData(packet, 0, packet.length, sessionType, sessionStatus);
                }
            }
        } catch (IOException e) {
            if (!closed) {
                Logger.info("Socket", "read failed: " + e);
            }
        }
        // End of stream also counts as a read failure; only a close by closeSession stays silent.
        if (!closed) {
            raiseEvent(EVENT_READ_FAIL);
        }
    }

    /**
     * One whole packet, or null at the end of the stream.
     */
    static byte[] readPacket(InputStream stream) throws IOException {
        DataInputStream in = stream instanceof DataInputStream ? (DataInputStream) stream : new DataInputStream(stream);
        // Only an end of stream before a packet's first byte returns null; an end inside a packet
        // throws EOFException from the reads below.
        int b0 = in.read();
        if (b0 < 0) {
            return null;
        }
        // Two-byte little-endian head length: bytes 0x30, 0x00 give 48.
        int headLength = b0 | (in.readUnsignedByte() << 8);
        // The head must reach byte 23, the last byte intAt(head, 20) reads.
        if (headLength < 24) {
            throw new IOException("head length " + headLength);
        }
        byte[] head = new byte[headLength];
        head[0] = (byte) b0;
        head[1] = (byte) (headLength >> 8);
        in.readFully(head, 2, headLength - 2);
        // Summed as long so two large lengths cannot wrap; for a 32-byte head, data 100 and text
        // 20 the packet is 152 bytes.
        long bodyLength = (long) intAt(head, 12) + intAt(head, 20);
        // intAt returns a signed int, so a length with its top bit set is negative and rejected
        // here.
        if (intAt(head, 12) < 0 || intAt(head, 20) < 0 || headLength + bodyLength > MAX_PACKET) {
            throw new IOException("body length " + bodyLength);
        }
        byte[] packet = new byte[headLength + (int) bodyLength];
        System.arraycopy(head, 0, packet, 0, headLength);
        in.readFully(packet, headLength, (int) bodyLength);
        return packet;
    }

    private static int intAt(byte[] b, int off) {
        return (b[off] & 0xFF) | (b[off + 1] & 0xFF) << 8 | (b[off + 2] & 0xFF) << 16 | (b[off + 3] & 0xFF) << 24;
    }

    @Override
    public void send(final byte[] data, boolean waitAck, final int frameId, final int packageId) {
        if (data == null || closed) {
            return;
        }
        writer.execute(new Runnable() {
            @Override
            public void run() {
                // The socket is read when the task runs, so a send queued before connect finishes
                // fails as not connected.
                java.net.Socket s = socket;
                try {
                    if (s == null) {
                        throw new IOException("not connected");
                    }
                    OutputStream out = s.getOutputStream();
                    out.write(data);
                    out.flush();
                } catch (IOException e) {
                    Logger.info("Socket", "send frame " + frameId + " package " + packageId + " failed: " + e);
                    if (!closed) {
                        raiseEvent(EVENT_SEND_FAIL);
                    }
                    return;
                }
                // Reported once the bytes are flushed to the socket stream, not when the server
                // has them.
                raiseEvent(EVENT_SENT);
            }
        });
    }

    @Override
    public void closeSession() {
        synchronized (this) {
            if (closed) {
                return;
            }
            closed = true;
        }
        // Drops queued sends and interrupts the one running.
        writer.shutdownNow();
        // Closing the socket unblocks the reader's read; because closed is already true, that
        // failure is not reported.
        closeQuietly(socket);
        setStatus(STATUS_CLOSED);
    }

    private static void closeQuietly(java.net.Socket s) {
        if (s != null) {
            try {
                s.close();
            } catch (IOException e) {
                // already closed
            }
        }
    }
}

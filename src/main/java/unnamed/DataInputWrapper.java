package unnamed;

import java.io.DataInput;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;

public class DataInputWrapper extends InputStream implements DataInput {
	protected volatile InputStream in;

	public DataInputWrapper(InputStream in) {
		this.in = in;
	}
	
	@Override
	public final boolean readBoolean() throws IOException {
		int ch = in.read();
		if (ch < 0)
			throw new EOFException();
		return (ch != 0);
	}

	/**
	 * See the general contract of the <code>readByte</code>
	 * method of <code>DataInput</code>.
	 * <p>
	 * Bytes
	 * for this operation are read from the contained
	 * input stream.
	 *
	 * @return     the next byte of this input stream as a signed 8-bit
	 *             <code>byte</code>.
	 * @exception  EOFException  if this input stream has reached the end.
	 * @exception  IOException   the stream has been closed and the contained
	 *             input stream does not support reading after close, or
	 *		       another I/O error occurs.
	 */
	@Override
	public final byte readByte() throws IOException {
		int ch = in.read();
		if (ch < 0)
			throw new EOFException();
		return (byte)(ch);
	}


	@Override
	public final char readChar() throws IOException {
		int ch1 = in.read();
		int ch2 = in.read();
		if ((ch1 | ch2) < 0)
			throw new EOFException();
		return (char)((ch1 << 0) + (ch2 << 8));
	}

	/**
	 * Reads eight bytes from the contained input stream and discards them.
	 *
	 * @return     always <code>0</code>.
	 * @exception  EOFException  if this input stream reaches the end before
	 *               reading eight bytes.
	 * @exception  IOException   the stream has been closed and the contained
	 *             input stream does not support reading after close, or
	 *             another I/O error occurs.
	 */
	@Override
	public final double readDouble() throws IOException {
		byte readBuffer[] = new byte[8];
		int n = 0;
		while (n < 8) {
			int count = in.read(readBuffer, n, 8 - n);
			if (count == -1)
				throw new EOFException();
			n += count;
		}
		return 0;
	}

	/**
	 * Reads four bytes from the contained input stream and discards them.
	 *
	 * @return     always <code>0</code>.
	 * @exception  EOFException  if this input stream reaches the end before
	 *             reading four bytes.
	 * @exception  IOException   the stream has been closed and the contained
	 *             input stream does not support reading after close, or
	 *             another I/O error occurs.
	 */
	@Override
	public final float readFloat() throws IOException {
		readInt();
		return 0;
	}

	/**
	 * See the general contract of the <code>readFully</code>
	 * method of <code>DataInput</code>.
	 * <p>
	 * Bytes
	 * for this operation are read from the contained
	 * input stream.
	 *
	 * @param      b   the buffer into which the data is read.
	 * @exception  EOFException  if this input stream reaches the end before
	 *             reading all the bytes.
	 * @exception  IOException   the stream has been closed and the contained
	 *             input stream does not support reading after close, or
	 *             another I/O error occurs.
	 */
	@Override
	public final void readFully(byte[] b) throws IOException {
		readFully(b, 0, b.length);
	}

	/**
	 * See the general contract of the <code>readFully</code>
	 * method of <code>DataInput</code>.
	 * <p>
	 * Bytes
	 * for this operation are read from the contained
	 * input stream.
	 *
	 * @param      b   the buffer into which the data is read.
	 * @param      off the start offset of the data.
	 * @param      len   the number of bytes to read.
	 * @exception  EOFException  if this input stream reaches the end before
	 *             reading all the bytes.
	 * @exception  IOException   the stream has been closed and the contained
	 *             input stream does not support reading after close, or
	 *             another I/O error occurs.
	 */
	@Override
	public final void readFully(byte[] b, int off, int len) throws IOException {
		if (len < 0)
			throw new IndexOutOfBoundsException();
		int n = 0;
		while (n < len) {
			int count = in.read(b, off + n, len - n);
			if (count < 0)
				throw new EOFException();
			n += count;
		}
	}

	/**
	 * Reads four bytes from the contained input stream, lowest byte first.
	 *
	 * @return     the next four bytes of this input stream, interpreted as a
	 *             little-endian <code>int</code>.
	 * @exception  EOFException  if this input stream reaches the end before
	 *               reading four bytes.
	 * @exception  IOException   the stream has been closed and the contained
	 *             input stream does not support reading after close, or
	 *             another I/O error occurs.
	 */
	@Override
	public final int readInt() throws IOException {
		byte readBuffer[] = new byte[4];
		int n = 0;
		while (n < 4) {
			int count = in.read(readBuffer, n, 4 - n);
			if (count == -1)
				throw new EOFException();
			n += count;
		}
		int ch1 = readBuffer[0] & 0xFF;
        int ch2 = readBuffer[1] & 0xFF;
        int ch3 = readBuffer[2] & 0xFF;
        int ch4 = readBuffer[3] & 0xFF;
		return ((ch1 << 0) + (ch2 << 8) + (ch3 << 16) + (ch4 << 24));
	}

	/**
	 * Reads four bytes from the contained input stream, lowest byte first.
	 *
	 * @return     the next four bytes of this input stream, interpreted as a
	 *             little-endian <code>unsigned int</code>.
	 * @exception  EOFException  if this input stream reaches the end before
	 *               reading four bytes.
	 * @exception  IOException   the stream has been closed and the contained
	 *             input stream does not support reading after close, or
	 *             another I/O error occurs.
	 */
	public final long readUnsignedInt() throws IOException {
		byte readBuffer[] = new byte[4];
		int n = 0;
		while (n < 4) {
			int count = in.read(readBuffer, n, 4 - n);
			if (count == -1)
				throw new EOFException();
			n += count;
		}
		int ch1 = readBuffer[0] & 0xFF;
		int ch2 = readBuffer[1] & 0xFF;
		int ch3 = readBuffer[2] & 0xFF;
		int ch4 = readBuffer[3] & 0xFF;
		return (ch1 + (ch2 << 8) + (ch3 << 16) + ((long)ch4 << 24));
	}

	/**
	 * Not supported.
	 *
	 * @return     always <code>null</code>.
	 */
	@Override
	public final String readLine() {
		return null;
	}
	
	@Override
	public long readLong() throws IOException {
		int high = readInt();
		int ch1 = in.read();
		int ch2 = in.read();
		int ch3 = in.read();
		int ch4 = in.read();
		if ((ch1 | ch2 | ch3 | ch4) < 0)
			throw new EOFException();
		return (ch1 << 0)  + (ch2 << 8) + (ch3 << 16) + ((long)ch4 << 24)
				+ ((long)high << 32);
	}

	/**
	 * See the general contract of the <code>readShort</code>
	 * method of <code>DataInput</code>.
	 * <p>
	 * Bytes
	 * for this operation are read from the contained
	 * input stream.
	 *
	 * @return     the next two bytes of this input stream, interpreted as a
	 *             signed 16-bit number.
	 * @exception  EOFException  if this input stream reaches the end before
	 *              reading two bytes.
	 * @exception  IOException   the stream has been closed and the contained
	 *             input stream does not support reading after close, or
	 *             another I/O error occurs.
	 */
	@Override
	public final short readShort() throws IOException {
		byte readBuffer[] = new byte[2];
		int n = 0;
		while (n < 2) {
			int count = in.read(readBuffer, n, 2 - n);
			if (count == -1)
				throw new EOFException();
			n += count;
		}
		int ch1 = readBuffer[0] & 0xFF;
		int ch2 = readBuffer[1] & 0xFF;
		return (short)((ch1 << 0) + (ch2 << 8));
	}

	/**
	 * Reads an unsigned 16-bit length followed by that many characters.
	 *
	 * @return     a Java Unicode string, or <code>null</code> if the length is 0.
	 * @exception  EOFException  if this input stream reaches the end before
	 *               reading all the bytes.
	 * @exception  IOException   the stream has been closed and the contained
	 *             input stream does not support reading after close, or
	 *             another I/O error occurs.
	 */
	@Override
	public final String readUTF() throws IOException {
		return readString(readUnsignedShort());
	}
	
	public final String readString(int len) throws IOException{
		if (len <= 0) return null;
		char chars[] = new char[len];
		for (int i = 0; i < len; i++) {
			chars[i] = readChar();
		}
		return new String(chars);
	}

	/**
	 * See the general contract of the <code>readUnsignedByte</code>
	 * method of <code>DataInput</code>.
	 * <p>
	 * Bytes
	 * for this operation are read from the contained
	 * input stream.
	 *
	 * @return     the next byte of this input stream, interpreted as an
	 *             unsigned 8-bit number.
	 * @exception  EOFException  if this input stream has reached the end.
	 * @exception  IOException   the stream has been closed and the contained
	 *             input stream does not support reading after close, or
	 *             another I/O error occurs.
	 */
	@Override
	public final int readUnsignedByte() throws IOException {
		int ch = in.read();
		if (ch < 0)
			throw new EOFException();
		return ch;
	}

	/**
	 * See the general contract of the <code>readUnsignedShort</code>
	 * method of <code>DataInput</code>.
	 * <p>
	 * Bytes
	 * for this operation are read from the contained
	 * input stream.
	 *
	 * @return     the next two bytes of this input stream, interpreted as an
	 *             unsigned 16-bit integer.
	 * @exception  EOFException  if this input stream reaches the end before
	 *              reading two bytes.
	 * @exception  IOException   the stream has been closed and the contained
	 *             input stream does not support reading after close, or
	 *             another I/O error occurs.
	 */
	@Override
	public final int readUnsignedShort() throws IOException {
		int ch1 = in.read();
		int ch2 = in.read();
		if ((ch1 | ch2) < 0)
			throw new EOFException();
		return ((ch1 << 0) + (ch2 << 8));
	}

	/**
	 * See the general contract of the <code>skipBytes</code>
	 * method of <code>DataInput</code>.
	 * <p>
	 * Bytes
	 * for this operation are read from the contained
	 * input stream.
	 *
	 * @param n the number of bytes to be skipped
	 * @return  the actual number of bytes skipped.
	 * @exception  IOException  if the contained input stream does not support
	 *                          seek, or the stream has been closed and
	 *                          the contained input stream does not support
	 *                          reading after close, or another I/O error occurs.
	 */
	@Override
	public final int skipBytes(int n) throws IOException {
		int total = 0;
		int cur = 0;

		while ((total<n) && ((cur = (int) in.skip(n-total)) > 0)) {
			total += cur;
		}

		return total;
	}

	/**
	 * See the general contract of the <code>read</code>
	 * method of <code>InputStream</code>.
	 *
	 * @return     the next byte of data, or <code>-1</code> if the end of the
	 *             stream is reached.
	 * @exception  IOException  if an I/O error occurs.
	 */
	@Override
	public final int read() throws IOException {
		return in.read();
	}

	/**
	 * See the general contract of the <code>available</code>
	 * method of <code>InputStream</code>.
	 *
	 * @return     the number of bytes that can be read without blocking.
	 * @exception  IOException  if an I/O error occurs.
	 */
	@Override
	public final int available() throws IOException {
		return in.available();
	}

	@Override
	public void close() throws IOException {
		in.close();
	}

	@Override
	public long skip(long n) throws IOException {
		return in.skip(n);
	}

	@Override
	public synchronized void mark(int readlimit) {
		in.mark(readlimit);
	}

	@Override
	public synchronized void reset() throws IOException {
		in.reset();
	}

	@Override
	public boolean markSupported() {
		return in.markSupported();
	}
}

/*
 * Models a fixed-layout packet header and converts it to and from bytes. parse reads seven fields
 * from the first 24 bytes at start, and write emits the same fields in the same order plus a
 * trailing int, 28 bytes in all, which matches the default headLength. writeWithTrace fills that
 * trailing int with timing data from the shared FrameStats counter.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.IOException;

public class PacketHeader
{
    /**
     * Default for headers built locally; parse overwrites it with the value read from the data.
     */
    private int headLength = 28;

    private int id;
    // 包的类型
    private int type;
    private int frameId;
    private int pageId;
    private int dataLength;
    private int textLength;

    public PacketHeader()
    {
    }

    public static PacketHeader parse(byte[] data, int start, int length)
    {
        PacketHeader result = null;
        int dataLen = data.length - start;
        // (start | length) >= 0 holds only when neither is negative, because OR keeps either sign
        // bit.
        if ((start | length) >= 0 && length <= dataLen)// 小心溢出
            if (dataLen >= 24)// 可能有数据
            {
                // Only 24 bytes are read, 2+4+4+2+4+4+4 for the seven fields; the trailing int
                // that write adds is not parsed, and the size check uses the bytes after start,
                // not length.
                DataInputWrapper in = new DataInputWrapper(new ByteArrayInputStream(data, start,
                        24));
                try
                {
                    int headLength = in.readUnsignedShort();
                    int id = in.readInt();
                    int type = in.readInt();

                    int pageId = in.readUnsignedShort();

                    int dataLength = in.readInt();
                    int frameId = in.readInt();
                    int textLength = in.readInt();

                    result = new PacketHeader();
                    result.headLength = headLength;
                    result.setId(id);
                    result.setType(type);
                    result.setPageId(pageId);
                    result.setDataLength(dataLength);
                    result.setFrameId(frameId);
                    result.setTextLength(textLength);

                } catch (IOException e)
                {
                    // A short read returns null, the same result as failing the bounds checks.
                    result = null;
                } finally
                {
                    try
                    {
                        in.close();
                    } catch (IOException e)
                    {
                    }
                }
            }
        return result;
    }

    public void write(PacketOutputStream out)
    {

        try
        {
            out.writeShort(headLength);
            out.writeInt(id);
            out.writeInt(type);
            out.writeShort(pageId);
            out.writeInt(dataLength);
            out.writeInt(frameId);
            out.writeInt(textLength);
            // Trailing spare int, always zero here; writeWithTrace puts timing data in this slot.
            out.writeInt(0);
        } catch (IOException e)
        {
            e.printStackTrace();
        }
    }

    public void writeWithTrace(PacketOutputStream out, int actionId)
    {
        if (out == null)
        {
            return;
        }
        FrameStats timeStats = FrameStats.getInstance();
        try
        {
            out.writeShort(headLength);
            out.writeInt(id);
            out.writeInt(type);
            out.writeShort(pageId);
            out.writeInt(dataLength);
            out.writeInt(frameId);
            out.writeInt(textLength);

            int spareInfoField = 0x00;
            if (timeStats != null)
            {
                TimedCounter counter = timeStats.getCounter();
                int counterId = 0, elapsedMillis = 0;
                if (counter != null)
                {
                    counterId = counter.getId();
                    elapsedMillis = counter.getElapsedMillis();
                }
                // Packs elapsed milliseconds into the high 16 bits and the counter id into the low
                // 16, e.g. 1500 ms and id 7 give 0x05DC0007; TimedCounter caps elapsed time at
                // 60000, which fits in 16 bits, and a missing FrameStats or counter leaves zeros.
                spareInfoField = ((elapsedMillis & 0xFFFF) << 16) | (counterId & 0xFFFF);
            }
            out.writeInt(spareInfoField);

        } catch (IOException e)
        {
        }
    }


    public int getHeadLength()
    {
        return headLength;
    }

    public int getId()
    {
        return id;
    }

    public int getType()
    {
        return type;
    }

    public int getFrameId()
    {
        return frameId;
    }

    public int getPageId()
    {
        return pageId;
    }

    public int getDataLength()
    {
        return dataLength;
    }

    public int getTextLength()
    {
        return textLength;
    }

    /**
     * Returns the same field as getPageId.
     */
    public int getPageIdAgain()
    {
        return pageId;
    }

    public void setId(int id)
    {
        this.id = id;
    }

    public void setType(int type)
    {
        this.type = type;
    }

    public void setFrameId(int frameId)
    {
        this.frameId = frameId;
    }

    public void setPageId(int pageId)
    {
        this.pageId = pageId;
    }

    public void setDataLength(int dataLength)
    {
        this.dataLength = dataLength;
    }

    public void setTextLength(int textLength)
    {
        this.textLength = textLength;
    }


    @Override
    public String toString()
    {
        return "MiniDataHead [headLength=" + headLength + ", id=" + id + ", type=" + type
                + ", frameId=" + frameId + ", pageId=" + pageId + ", dataLength=" + dataLength + ", textLength="
                + textLength + "]";
    }

}

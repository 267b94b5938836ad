package org.xerial.snappy.buffer;

/**
 * Allocates plain heap byte arrays; releasing a buffer does nothing.
 * A single shared instance is handed out by {@link #factory}.
 */
public class DefaultBufferAllocator implements BufferAllocator
{
    public static BufferAllocatorFactory factory = new BufferAllocatorFactory()
    {

        public BufferAllocator singleton = new DefaultBufferAllocator();

        /**
         * maxSize is ignored; every caller shares one allocator.
         */
        public BufferAllocator getBufferAllocator(int maxSize)
        {
            return singleton;
        }
    };

    /**
     * Nothing is freed; the array is left to the garbage collector.
     */
    public void release(byte[] buffer)
    {
    }

    public byte[] allocate(int size)
    {
        return new byte[size];
    }
}

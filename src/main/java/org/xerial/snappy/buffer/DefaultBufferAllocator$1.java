package org.xerial.snappy.buffer;

final class DefaultBufferAllocator$1
implements BufferAllocatorFactory
{

        public BufferAllocator singleton = new DefaultBufferAllocator();

        /**
         * maxSize is ignored; every caller shares one allocator.
         */
        public BufferAllocator getBufferAllocator(int maxSize)
        {
            return singleton;
        }
}

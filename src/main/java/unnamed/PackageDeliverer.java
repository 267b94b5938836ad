/*
 * Hands received byte packets from producer threads to a single worker thread through a bounded
 * queue. receive copies each packet into the queue and wakes the worker; the thread that start
 * creates waits on the same queue, decodes each item with the subclass's decode and passes the
 * result to deliver. The running flag is inverted: false means the worker is active, and stop sets
 * it true, empties the queue and wakes the worker so it exits.
 */
package unnamed;

import com.evtanix.exception.QueueFullException;

import java.util.LinkedList;

/**
 * 数据包转发器
 *
 */
public abstract class PackageDeliverer
{
    /**
     * Starts true, so the worker loop, which runs while this is false, is inactive until start's
     * thread clears it; volatile makes stop's write visible to that thread.
     */
    private volatile boolean running = true;
    private LinkedList<QueueItem> queue = new LinkedList<QueueItem>();

    /**
     * 接收到数据
     *
     * @param data
     * @param offset
     * @param length
     * @param tag
     * @param seq
     */
    public void receive(byte[] data, int offset, int length, int tag, int seq)
    {
        // Null data or zero length is ignored.
        if (data != null && length != 0)
        {
            if (Logger.isEnabled())
            {
                Logger.log("info", -1, -1, -1,
                        "PackageDeliverer_dataReceived::info=enter");
            }
            try
            {
                synchronized (queue)
                {
                    // At 100 queued items the packet is dropped: the exception is caught below and
                    // only printed.
                    if (queue.size() >= 100)
                    {
                        throw new QueueFullException("PackageDeliverer QueueFullException");
                    }
                    // The slice is copied so the caller can reuse its buffer after this returns.
                    byte[] bytes = new byte[length];
                    System.arraycopy(data, offset, bytes, 0, length);
                    QueueItem item = new QueueItem();
                    item.data = bytes;
                    item.tag = tag;
                    item.seq = seq;
                    queue.add(item);
                    queue.notify();
                    if (Logger.isEnabled())
                    {
                        Logger.log("info", -1, -1, -1,
                                "PackageDeliverer_dataReceived::info=receiveQueue.notify()");
                    }
                }
            } catch (QueueFullException e)
            {
                e.printStackTrace();
            }
        }
    }

    public void stop()
    {
        // Setting true ends the worker loop; clearing and notifying wakes a waiting worker, which
        // then sees an empty queue and breaks out.
        running = true;
        synchronized (queue)
        {
            queue.clear();
            queue.notify();
        }
    }

    /**
     * 启动
     */
    public void start()
    {
        new Thread(new Runnable()
        {

            public void run()
            {
                // 设置为false,才可以进入
                running = false;

                while (!running)
                {
                    synchronized (queue)
                    {
                        // 当队列为空，并且没有关闭时，进入等待
                        while (!running && queue != null && queue.isEmpty())
                        {
                            try
                            {
                                queue.wait();
                            } catch (InterruptedException e)
                            {
                                e.printStackTrace();
                            }
                        }
                    }

                    // 如果关闭了，或队列为空了
                    if (queue == null || queue.isEmpty())
                    {
                        break;
                    }


                    // decode and deliver run while the queue lock is held, so receive and stop
                    // block until delivery returns.
                    synchronized (queue)
                    {
                        QueueItem item = queue.poll();
                        if (item != null)
                        {
                            CacheData cd = decode(item.data, item.tag, item.seq);
                            deliver(cd);
                        }
                    }
                }
            }
        }, "thread_PackageDeliverer").start();
    }

    /**
     * Subclasses turn one copied packet with its tag and seq into CacheData; deliver then receives
     * that object on the worker thread.
     */
    public abstract CacheData decode(byte[] data, int tag, int seq);

    public abstract void deliver(CacheData data);

    class QueueItem
    {
        public byte[] data;
        public int tag;
        public int seq;
    }
}

/*
 * Process-wide list that maps an origin id to a new id, reached through the synchronized lazy
 * getInstance.
 */
package unnamed;

import java.util.concurrent.CopyOnWriteArrayList;

public class IdMapping
{
    private static IdMapping instance = null;

    private IdMapping()
    {
    }

    public static synchronized IdMapping getInstance()
    {
        if (instance == null)
        {
            instance = new IdMapping();
        }
        return instance;
    }

    /**
     * Copy-on-write storage lets get iterate while other threads put or clear, without a
     * ConcurrentModificationException.
     */
    private CopyOnWriteArrayList<Entry> entries = new CopyOnWriteArrayList<Entry>();

    public void put(int originId, int newId)
    {
        // Appends without replacing, so for a duplicate key the earliest entry still wins in get.
        Entry entry = new Entry(originId, newId);
        entries.add(entry);
    }

    public int get(int functionId)
    {
        // Stays -1 when no entry matches.
        int frameId = -1;
        for (Entry e : entries)
        {
            if (e.key == functionId)
            {
                frameId = e.value;
                break;
            }
        }
        return frameId;
    }

    public void clear()
    {
        entries.clear();
    }

    class Entry
    {
        public int key;
        public int value;

        public Entry(int key, int value)
        {
            this.key = key;
            this.value = value;
        }
    }
}

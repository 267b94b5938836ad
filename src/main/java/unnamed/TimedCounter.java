/*
 * Counts hits for one function id within a one-minute window and reports the time up to the last
 * hit, clamped to that window.
 */
package unnamed;

/**
 * 计时计数器
 *
 */
public class TimedCounter
{
    private int id = 0;
    private int maxCount = 0;
    private int count = 0;
    private long startTime = -1l;
    private long endTime = -1l;
    private long timeoutMillis = 1 * 60 * 1000l;

    public TimedCounter(int functionId, int maxCount)
    {
        reset(functionId, maxCount);
    }

    public void reset(int functionId, int maxCount)
    {
        this.maxCount = maxCount;
        this.id = functionId;
        this.startTime = System.currentTimeMillis();
        this.count = 0;
        this.endTime = -1l;
    }

    public void recordHit()
    {
        count++;
        this.endTime = System.currentTimeMillis();
    }

    public boolean isFull()
    {
        // True only at exactly maxCount; further hits make it false again.
        return this.count == this.maxCount;
    }

    public boolean isExpired()
    {
        return System.currentTimeMillis() - startTime > timeoutMillis;
    }

    public void extendDeadline()
    {
        // Forces the counter full and sets endTime at or past the window's end, so
        // getElapsedMillis then reports 60000.
        this.endTime = this.startTime + timeoutMillis + this.count;
        this.count = this.maxCount;
    }

    public int getElapsedMillis()
    {
        int result = (int) (endTime - startTime);
        // 将时间控制在一定范围内（0-1分钟）
        if (result > timeoutMillis || result < 1)
        {
            // Before any hit endTime is -1, giving a negative span, so that also reads 60000; e.g.
            // start 1000 and last hit 2500 give 1500.
            result = (int) timeoutMillis;
        }
        return result;
    }

    public int getId()
    {
        return this.id;
    }
}

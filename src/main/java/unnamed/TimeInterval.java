package unnamed;

/**
 * 记录时间差值
 * 
 */
public class TimeInterval {

	private long startTime;// 开始时间
	private long endTime;// 结束时间

	/**
	 * 结束时间开始时间间隔
	 */
	public long getElapsed() {
		// Zero while neither field is set; otherwise the two fields' difference.
		return endTime - startTime;
	}
}

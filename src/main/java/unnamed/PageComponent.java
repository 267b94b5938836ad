/*
 * Declares the lifecycle a page follows: runtime parameters, inflation finished, activation,
 * removal, foreground and background moves, and lock or unlock.
 */
package unnamed;

public interface PageComponent {
	public void parseRuntimeParam(RuntimeParam rtp);
	public void onPageFinishInflate();
	public void onActivity();
	public void onRemove();
	public void onForeground();
	public void onBackground();
	public void lock();
	public void unlock();
}

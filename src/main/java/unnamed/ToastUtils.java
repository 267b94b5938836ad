/*
 * An empty subclass, so callers can reach the ToastUtil methods under this name.
 */
package unnamed;

public class ToastUtils extends ToastUtil {
}

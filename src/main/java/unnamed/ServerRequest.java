/*
 * Base for requests bound in InstanceIdManager under code 8890, offering no-op hooks for
 * subclasses to override.
 */
package unnamed;

import com.evtanix.exception.QueueFullException;

public abstract class ServerRequest extends MessageRelay {

    /**
     * Binding errors are printed, not thrown, so construction always completes.
     */
    public ServerRequest() {
        try {
            this.code = 8890;
            InstanceIdManager.bindInstanceId(this, code);
        } catch (QueueFullException e) {
            e.printStackTrace();
        } catch (com.evtanix.exception.Exception e) {
            e.printStackTrace();
        }
    }

    public boolean handleText(String content) {
        return false;
    }

    public void onCode(int code) {}

    public void onCleanup() {
    }
}

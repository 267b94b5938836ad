/*
 * Phantom reference carrying a key, a class@hexHash description and a start time; the description
 * is built in the constructor because a phantom reference's get always returns null.
 */
package unnamed;

import java.lang.ref.PhantomReference;
import java.lang.ref.ReferenceQueue;

public class LeakReference extends PhantomReference {

    public final String key;
    public final String description;
    public final long watchStartTime;

    public LeakReference(Object referent, ReferenceQueue q, String key,
            long watchStartTime) {
        super(referent, q);
        this.key = key;
        this.description = referent.getClass().getName() + "@"
                + Integer.toHexString(referent.hashCode());
        this.watchStartTime = watchStartTime;
    }
}

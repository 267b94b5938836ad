// Stand-in for Alipay's availability check: Alipay can pay only when its app is installed.
package unnamed;

import android.content.Context;
import android.content.pm.PackageManager;

public class AlipayChecker {

    private final Context context;

    public AlipayChecker(Context context) {
        this.context = context;
    }

    public boolean isAvailable() {
        try {
            context.getPackageManager().getPackageInfo("com.eg.android.AlipayGphone", 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}

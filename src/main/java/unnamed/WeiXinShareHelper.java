package unnamed;

import android.content.Context;
import android.graphics.BitmapFactory;

import com.evtanix.android.component.share.ShareHXDataModel;
import com.evtanix.plugininterface.impl.ShareManager;

/** Shares a web page or picture to a WeChat chat (way 1) or Moments (way 2) through ShareManager. */
public class WeiXinShareHelper {

    /** Where to go after coming back from a share that asked for a stock page. */
    public interface ShareCallback {
        int getTargetPageId();

        String getTargetStockCode();

        String getTargetStockName();
    }

    public static ShareCallback shareCallback;

    private final Context context;

    public WeiXinShareHelper(Context context) {
        this.context = context;
    }

    public void shareWebPage(ShareHXDataModel data, int way) {
        new ShareManager(context).shareImageAndText(way, data.getTitle(), data.getDesc(),
                data.getLocalPath() == null ? null : BitmapFactory.decodeFile(data.getLocalPath()), data.getUrl());
    }

    public void sharePic(ShareHXDataModel data, int way) {
        shareWebPage(data, way);
    }
}

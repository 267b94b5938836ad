/*
 * Shows or removes a share button on the title bar as a web page requests, and opens the share
 * popup when it is tapped. onEventAction reads isCanShare through parseJson and posts the
 * title-bar change to mHandler. For 1 it marks the Browser to show sharing and sets a click
 * listener on the title bar's right container. For 0 it removes the right item. onInterfaceRemoved
 * cancels pending posts and drops the container reference.
 */
package com.evtanix.android.component.webjs;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebView;

import com.evtanix.android.component.Browser;
import com.evtanix.android.component.share.ShareHXDataModel;
import com.evtanix.android.moneyshot.R;
import com.evtanix.android.webviewjsinterface.BaseJavaScriptInterface;
import com.evtanix.middleware.MiddlewareProxy;
import com.evtanix.plat.android.HexinApplication;
import com.evtanix.util.HexinUtils;

import org.json.JSONException;
import org.json.JSONObject;

import unnamed.ShareDataBuilder;
import unnamed.SharePopWindowFactory;
import unnamed.ToastUtil;
import unnamed.UiManager;

/**
 * 
 * 类描述：根据网页设置在标题栏显示或移除分享按钮，点击分享按钮后弹出分享界面
 * 
 */
public class HXWebShareOnClientJsInterface extends BaseJavaScriptInterface {
	private static final String ISCANSHARE = "isCanShare";
	private static final int SHARE_CLOSE = 0;
	private static final int SHARE_OPEN = 1;

	private ShareHXDataModel shareHXDataModel;
	/**
	 * Bound to the main looper, so the posted title-bar work runs on the UI thread whichever
	 * thread delivers the event.
	 */
	private Handler mHandler = new Handler(Looper.getMainLooper());
	private View rightContainer;

	@Override
	public void onEventAction(final WebView wv, String msgkey, final String message) {
		super.onEventAction(wv, msgkey, message);
		if (TextUtils.isEmpty(message))
			return;
		// parseJson returns -1 only for text that is not JSON. A missing isCanShare yields
		// optInt's 0, which closes the button. Values other than 0 and 1 make the runnable do
		// nothing.
		final int shareState = parseJson(message);
		if (shareState == -1) {
			return;
		}

		mHandler.post(new Runnable() {
			public void run() {
				UiManager uiManager = MiddlewareProxy.getUiManager();
				if (shareState == SHARE_CLOSE && uiManager != null && uiManager.getTitleBar() != null) {
					uiManager.getTitleBar().removeRight();
					if (wv instanceof Browser) {
						((Browser) wv).setShowShareOnTitleBar(false);
						((Browser) wv).toRefreshTitleBar();
					}
				} else if (shareState == SHARE_OPEN && uiManager != null && uiManager.getTitleBar() != null) {
					if (wv instanceof Browser) {
						((Browser) wv).setShowShareOnTitleBar(true);
						((Browser) wv).toRefreshTitleBar();
					}
					rightContainer = uiManager.getTitleBar().getRightContainer();

					if (rightContainer != null) {
						rightContainer.setOnClickListener(new View.OnClickListener() {

							public void onClick(View v) {
								int type = HexinUtils.currentNetworkType(wv.getContext());
								// When currentNetworkType returns 0, a toast with
								// network_not_avaliable is shown and no popup opens.
								if (type == 0) {
									ToastUtil.showToast(wv.getContext(), HexinApplication.getInstance().getString(R.string.network_not_avaliable),
											4000, 4);
									return;
								}
								// Share data is rebuilt from the same captured message on each
								// tap, not when the button was enabled.
								shareHXDataModel = ShareDataBuilder.getInstance(wv.getContext()).buildShareData(message, wv);
								if (shareHXDataModel != null) {
									SharePopWindowFactory.createWebPopWindow(shareHXDataModel, wv.getContext()).show();
								}
							}
						});
					}
				}
			}
		});

	}

	@Override
	public void onInterfaceRemoved() {
		super.onInterfaceRemoved();
		// Passing null removes every runnable still queued, so none touches the title bar after
		// removal.
		mHandler.removeCallbacksAndMessages(null);
		rightContainer = null;
	}

	private int parseJson(String message) {
		int code = -1;
		try {
			JSONObject mainJson = new JSONObject(message);
			code = mainJson.optInt(ISCANSHARE);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return code;
	}
}

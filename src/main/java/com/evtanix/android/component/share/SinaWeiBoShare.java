/*
 * A screen with no layout that runs one Weibo operation chosen by the INTENT_OPERATION extra.
 * Operation 1 posts the title, link and picture with the saved token and leaves finishing to the
 * SDK listener callbacks; without data or a valid token it shows a toast and finishes. Any other
 * value, a missing extra included, signs in and finishes at once with a result code.
 */
package com.evtanix.android.component.share;

import android.app.Activity;
import android.graphics.BitmapFactory;
import android.os.Bundle;

import com.evtanix.android.moneyshot.R;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.WeiboAuthStandIn;

import unnamed.SinaWeiboOperationManager;
import unnamed.TokenStore;
import unnamed.ToastUtil;

/**
 * Weibo screen. INTENT_OPERATION 1 posts the ShareHXDataModel under "sina" with the saved Weibo
 * token; 2 signs in (through the Weibo sign-in when no saved token is valid), answering result 911
 * when a token is saved and 901 when it is not.
 */
public class SinaWeiBoShare extends Activity implements SinaWeiboOperationManager.ThirdSdkListener {
    /**
     * Key under which TokenStore saves and loads the Weibo token.
     */
    private static final String TOKEN_KEY = "sina_weibo_third_login_token";
    private static final String WEIBO_APP_KEY = "YOUR_WEIBO_APP_KEY";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getIntent().getIntExtra("INTENT_OPERATION", 0) == 1) {
            ShareHXDataModel data = getIntent().getParcelableExtra("sina");
            if (data != null && TokenStore.loadWeiboToken(this, TOKEN_KEY).isSessionValid()) {
                // Example: title "Quote" with url "u" gives "Quote u"; a null url leaves only the
                // title.
                String content = data.getUrl() == null ? data.getTitle() : data.getTitle() + " " + data.getUrl();
                new SinaWeiboOperationManager().sendShareMessage(TokenStore.loadWeiboToken(this, TOKEN_KEY), this,
                        content, data.getLocalPath() == null ? null : BitmapFactory.decodeFile(data.getLocalPath()), this);
                // Returns without finish(); one of the three callbacks below finishes the screen.
                return;
            }
            ToastUtil.showToast(this, getString(R.string.third_login_fail_tips), 2000, 4);
        } else {
            Oauth2AccessToken token = TokenStore.loadWeiboToken(this, TOKEN_KEY);
            // Only an invalid saved token starts the sign-in, and its result is saved whether or
            // not it is valid.
            if (!token.isSessionValid()) {
                token = WeiboAuthStandIn.authorize(WEIBO_APP_KEY);
                TokenStore.saveWeiboToken(this, token, TOKEN_KEY);
            }
            // 911 means a valid token is now stored, 901 that the sign-in produced none.
            setResult(token.isSessionValid() ? 911 : 901);
        }
        finish();
    }

    @Override
    public void onThirdSDKRequestSuccess(int requestCode, Object data) {
        finish();
    }

    @Override
    public void onThirdSDKRequestFail(int requestCode, String msg) {
        ToastUtil.showToast(this, msg, 2000, 4);
        finish();
    }

    @Override
    public void onThirdSDKRequestCancel(int requestCode) {
        finish();
    }
}

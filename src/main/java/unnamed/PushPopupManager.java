/*
 * Shows one in-app banner at the top of the current activity for a push. The banner is filled from
 * a content string and a list [icon code, title, extra line, chat flag], then the device vibrates
 * and the banner hides after five seconds. A new popup dismisses the previous one, and the shared
 * timer dismisses whichever popup is current when it fires. A tap on the banner hands the row id
 * back to AppPushManager, to openChat when the chat flag is "true" and to doPushMessage otherwise,
 * except in landscape.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.os.CountDownTimer;
import android.os.Vibrator;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.evtanix.android.moneyshot.R;
import com.evtanix.middleware.MiddlewareProxy;
import com.evtanix.util.HexinUtils;

import java.util.ArrayList;

public class PushPopupManager {

    private static PushPopupManager instance;
    private PushPopupManager(){
    }
    /**
     * Lazily creates the single instance on first call.
     */
    public static PushPopupManager getInstance() {
        if (instance == null) {
            instance = new PushPopupManager();
        }
        return instance;
    }
	private PopupWindow popupWindow = null;
    /**
     * Runs five seconds with ticks ignored; onFinish dismisses whichever popup is current at that
     * moment.
     */
    CountDownTimer dismissTimer = new CountDownTimer(5000, 1000) {
        @Override
        public void onTick(long millisUntilFinished) {
        }
        @Override
        public void onFinish() {
            if (popupWindow != null) {
                popupWindow.dismiss();
            }
        }
    };

    /**
     * Does nothing when there is no current activity. The banner is offset by the status bar
     * height so it sits just below it.
     */
    public void showPopup(String aString, final int pushId,
			ArrayList<String> backReportList) {
    	Activity currActivity = MiddlewareProxy.getCurrentActivity();
		if (currActivity != null) {
			View popupView = buildPopupView(currActivity, aString, pushId, backReportList);

			if (popupWindow != null) {
				popupWindow.dismiss();
			}

			popupWindow = new PopupWindow(popupView, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
			popupWindow.setOutsideTouchable(false);
			popupWindow.setAnimationStyle(R.style.anim_push_popupwindow);
			popupWindow.showAtLocation(popupView, Gravity.TOP, popupView.getWidth(),	
					HexinUtils.getStatusBarHeight(currActivity));
			vibrateDevice(currActivity);
			
			dismissTimer.start();
		}		
	}

    /**
     * Missing list entries read as empty. A null or short list therefore gives an empty title, a
     * hidden extra line, the fallback icon and the non-chat tap path. Icon codes map 1 to success,
     * 3 to failure, 4 to the chat icon, and 2 or anything else to the generic tip icon.
     */
    private View buildPopupView(Context context, String aString, final int pushId,
                                ArrayList<String> backReportList) {
    	LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view = inflater.inflate(R.layout.transaction_backreport_view, null);
		String iconType = "", tishiString = "", kuochanString = "";
		boolean isTougu = false;
		if (backReportList != null) {
			iconType = getListItem(backReportList, 0);
			tishiString = getListItem(backReportList, 1);
			kuochanString = getListItem(backReportList, 2);
			isTougu = TextUtils.equals(getListItem(backReportList, 3), Boolean.toString(true));
		}
		
		((TextView) view.findViewById(R.id.report_content)).setText(aString);
		((TextView) view.findViewById(R.id.tishi_tv)).setText(tishiString);
		TextView tx = ((TextView) view.findViewById(R.id.kuochan_tishi_tv));
		tx.setText(kuochanString);
		int visibility = TextUtils.isEmpty(kuochanString) ? View.GONE : View.VISIBLE;
		tx.setVisibility(visibility);

		ImageView tishiimageview = (ImageView) view.findViewById(R.id.tishi_image);

		int tishiimageType;
		switch (iconType) {
		case "1":
			tishiimageType = 0;
			break;
		case "3":
			tishiimageType = 1;
			break;
		case "4":
			tishiimageType = 2;
			break;
		case "2":
			tishiimageType = 3;
			break;
		default:
			tishiimageType = -1;
			break;
		}
		switch (tishiimageType) {
		case 0:
			tishiimageview.setImageResource(R.drawable.huibao_success);
			break;
		case 1:
			tishiimageview.setImageResource(R.drawable.huibao_fail);
			break;
		case 2:
			tishiimageview.setImageResource(R.drawable.hxim_push_icon);
			break;
		default:tishiimageview.setImageResource(R.drawable.huibao_tishi);
			break;
		}
		
		ImageView closeimageview = (ImageView) view.findViewById(R.id.close_image);

		// Matches the jiaoyi_tougu and jiaoyi_huibao show stats recorded in AppPushManager.
		final String statStr = "jiaoyi" + (isTougu ? "_tougu.close" : "_huibao.close");
		closeimageview.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				StatHelper.recordNamed(statStr, false);
				popupWindow.dismiss();
			}
		});
        
        final boolean touguFlag = isTougu;
        view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
                // In landscape a tap only dismisses the banner.
                if(!HexinUtils.isLandscape()) {
    				if(touguFlag) AppPushManager.getInstance().openChat(pushId);
    				else AppPushManager.getInstance().doPushMessage(pushId);
                }
				popupWindow.dismiss();
			}
		});
        
    	return view;
    }
    
    public void vibrateDevice(Context context) {
		Vibrator vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
		// 200 ms delay, 300 ms on, 200 ms off, 300 ms on; -1 means no repeat.
		long[] pattern = {200, 300, 200, 300};
		vibrator.vibrate(pattern, -1);
	}
    
    /**
     * Returns "" instead of throwing for an index past the end, e.g. index 3 of a three-item list.
     */
    public String getListItem(ArrayList<String> contentList, int index) {
		return contentList.size() >= index + 1 ? contentList.get(index) : "";
	}
    
}

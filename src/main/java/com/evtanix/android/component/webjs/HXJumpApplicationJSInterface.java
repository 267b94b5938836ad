/*
 * Turns a JSON message from a web page into a request to open another installed app, or into an
 * offer to download it when it is missing. onEventAction parses the message with parseData into a
 * JumpApplicationData, keeps it in openaccount, and passes it to jumptoAnotherApp. That method
 * checks the package with HexinUtils.isAppInstalled. When the app is installed it starts either a
 * scheme URI or an intent that carries the parsed parameters as extras. When the app is absent, or
 * starting it throws, it calls showUpdateDialog. Confirming that dialog hands the download URL to
 * ApkDownloadManager, or shows showNeedSdcardDialog when the SD card cannot be used.
 */
package com.evtanix.android.component.webjs;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;

import com.evtanix.android.moneyshot.R;
import com.evtanix.android.service.update.EQSiteInfoBean;
import com.evtanix.android.webviewjsinterface.BaseJavaScriptInterface;
import com.evtanix.middleware.MiddlewareProxy;
import com.evtanix.util.HexinUtils;

import java.util.Hashtable;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

import unnamed.ApkDownloadManager;
import unnamed.DialogFactory;

/**
 * 调起第三方应用的jsbean
 * 
 */
public class HXJumpApplicationJSInterface extends BaseJavaScriptInterface {
	/**
	 * jumptype "0" selects the scheme-URI path in jumptoAnotherApp; any other value, including the
	 * default "1", selects the intent-with-extras path.
	 */
	private static final String SCHEME = "0"; // 是scheme
	private static final String INTENT = "1"; // 是intent
	private static final String JUMPTYPE = "jumptype";// 跳转的类型
	private static final String APPNAME = "appname";// 跳转的应用名称
	/**
	 * Fallback used as both the APK file-name stem and the display name when the message has no
	 * appname.
	 */
	private static final String TEMP = "temp";// 默认跳转的应用名称
	private static final String JUMPSCHEME = "jumpscheme";// 跳转的scheme
	private static final String DOWNLOADURL = "downloadurl";// 跳转的downloadurl
	private static final String PACKAGENAME = "packagename";// 跳转的packagename
	private static final String PARAMSTRING = "paramstring";// 跳转的paramstring

	/**
	 * Holds the last parsed message and is overwritten on each event.
	 */
	private JumpApplicationData openaccount;

	/**
	 * Holds the fields read from one message. mJumpType starts as INTENT and mBundle starts empty,
	 * so a message without jumptype or paramstring still takes the intent path, with no extras.
	 */
	public class JumpApplicationData {
		private String mJumpType;
		private String mJumpscheme;
		private String mAppName;
		private String mDownloadurl;
		private String mPackagename;
		private String mParamstring;
		private Hashtable<String, String> mBundle;

		public JumpApplicationData() {
			mJumpType = INTENT;
			mBundle = new Hashtable<String, String>();
		}

		public String getAppName() {
			return mAppName;
		}

		public void setAppName(String appName) {
			this.mAppName = appName;
		}

		public String getJumpType() {
			return mJumpType;
		}

		public void setJumpType(String jumpType) {
			this.mJumpType = jumpType;
		}

		public String getJumpscheme() {
			return mJumpscheme;
		}

		public void setJumpscheme(String jumpscheme) {
			this.mJumpscheme = jumpscheme;
		}

		public String getDownloadurl() {
			return mDownloadurl;
		}

		public void setDownloadurl(String downloadurl) {
			this.mDownloadurl = downloadurl;
		}

		public String getPackagename() {
			return mPackagename;
		}

		public void setPackagename(String packagename) {
			this.mPackagename = packagename;
		}

		public String getParamstring() {
			return mParamstring;
		}

		public void setParamstring(String paramstring) {
			this.mParamstring = paramstring;
		}

		/**
		 * 内部参数
		 * 
		 * @param key
		 * @param value
		 */
		public void addToBundle(String key, String value) {
			// Hashtable.put replaces an earlier value, so a key repeated in paramstring keeps its
			// last value.
			mBundle.put(key, value);
		}

		/**
		 * 内部参数
		 * 
		 * @return
		 */
		public Hashtable<String, String> getBundle() {
			return mBundle;
		}
	}

	@Override
	public void onEventAction(WebView view, String msgkey, String message) {
		super.onEventAction(view, msgkey, message);
		// With a blank or missing message, or no WebView to take a Context from, the event ends
		// with no jump and no dialog.
		if (view == null || message == null || "".equals(message.trim())) {
			return;
		}
		// parseData returns null only when the message is not valid JSON.
		openaccount = parseData(message.trim(), view.getContext());
		if (null == openaccount || null == view.getContext()) {
			return;
		}
		jumptoAnotherApp(openaccount, view.getContext());
	}

	/**
	 * Each key is copied only when it is present and not JSON null, so absent keys leave the
	 * constructor defaults in place.
	 */
	private JumpApplicationData parseData(String message, Context context) {
		JumpApplicationData jumpApplicationData = new JumpApplicationData();
		if (message != null && !"".equals(message.trim())) {
			try {
				JSONObject mainJson = null;
				mainJson = new JSONObject(message);
				if (!mainJson.isNull(JUMPSCHEME)) {
					jumpApplicationData.setJumpscheme(mainJson
							.optString(JUMPSCHEME));
				}
				if (!mainJson.isNull(JUMPTYPE)) {
					jumpApplicationData.setJumpType(mainJson.optString(JUMPTYPE));
				}
				if (!mainJson.isNull(APPNAME)) {
					jumpApplicationData.setAppName(mainJson.optString(APPNAME));
				}
				if (!mainJson.isNull(JUMPSCHEME)) {
					jumpApplicationData.setJumpscheme(mainJson.optString(JUMPSCHEME));
				}
				if (!mainJson.isNull(DOWNLOADURL)) {
					jumpApplicationData.setDownloadurl(mainJson.optString(DOWNLOADURL));
				}
				if (!mainJson.isNull(PACKAGENAME)) {
					jumpApplicationData.setPackagename(mainJson.optString(PACKAGENAME));
				}
				if (!mainJson.isNull(PARAMSTRING)) {
					// paramstring is kept whole for the scheme path and also split into key=value
					// pairs for the intent path. For example, "a=1&b=&c=2=3" yields the bundle
					// {a=1}: "b=" splits into one part and "c=2=3" into three, so both are
					// dropped.
					String parmas = mainJson.getString(PARAMSTRING);
					if (parmas != null) {
						jumpApplicationData.setParamstring(parmas);
						String[] strs = parmas.split("&");
						if(strs != null){
							for(int i = 0;i<strs.length;i++){
								String[] strs1 = strs[i].split("=");
								if(strs1 != null && strs1.length == 2){
									jumpApplicationData.addToBundle(strs1[0], strs1[1]);
								}
							}
							
						}

					}
					
				}
			} catch (JSONException e) {
				// On malformed JSON the result is null, which stops onEventAction before any jump.
				jumpApplicationData = null;
				e.printStackTrace();
			}
		}

		return jumpApplicationData;
	}

	private void jumptoAnotherApp(final JumpApplicationData data,
			final Context context) {
		String packagename = data.getPackagename();
		boolean appIsInstalled = HexinUtils
				.isAppInstalled(context, packagename);
		if (appIsInstalled == false) {
			showUpdateDialog(data, context);
		} else {
			try {
				String type = data.getJumpType();
				if (type != null && type.equals(SCHEME)) {
					StringBuilder schemestr = new StringBuilder();
					schemestr.append(data.getJumpscheme()).append("://")
							.append(data.getParamstring());
					Uri uri = Uri.parse(schemestr.toString());
					Intent intent = new Intent(Intent.ACTION_VIEW, uri);
					context.startActivity(intent);
				} else {
					// The intent path puts only jumpscheme + "://" in the data URI; the parameters
					// travel as string extras copied from the bundle.
					Intent intent = new Intent();
					StringBuilder schemestr = new StringBuilder();
					schemestr.append(data.getJumpscheme()).append("://");
					Uri uri = Uri.parse(schemestr.toString());
					intent.setData(uri);
					Hashtable<String, String> internalBundles = data.getBundle();
					Iterator<String> itKey = internalBundles.keySet().iterator();
					while (itKey.hasNext()) {
						String key = itKey.next();
						intent.putExtra(key, internalBundles.get(key));
					}
					context.startActivity(intent);
				}
			} catch (Exception e) {
				// Any exception from building or starting the intent, such as no activity matching
				// the URI, falls back to the download dialog.
				e.printStackTrace();
				showUpdateDialog(data, context);
			}

		}

	}

	private void showUpdateDialog(final JumpApplicationData data,
			final Context context) {

		// Both buttons are looked up by R.id.ok_btn and R.id.cancel_btn in the factory's layout.
		// Each button records a behavior string ending in the package name before it dismisses the
		// dialog.
		final Dialog dialog = DialogFactory.createConfirmDialog(
				context,
				context.getString(R.string.revise_notice),
				context.getString(R.string.third_app_download),
				context.getString(R.string.button_cancel),
				context.getString(R.string.button_ok));

		Button okBtn = (Button) dialog.findViewById(R.id.ok_btn);
		okBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				MiddlewareProxy.saveBehaviorStr("jumpapplication.ok."
						+ ((data != null) ? data.getPackagename() : -1));
				if (!HexinUtils.isCanUseSdcard()) {
					showNeedSdcardDialog(context);
				} else {
					// For example, appname "demo" produces the file name "demo.apk"; with no
					// appname the name is "temp.apk".
					String appName = "";
					if (data.getAppName() != null) {
						appName = data.getAppName();
					} else {
						appName = TEMP;
					}
					EQSiteInfoBean updateInfo = HexinUtils.buildEQSiteInfoBean(
							data.getDownloadurl(), appName + ".apk", appName,
							"");
					// A download starts only when buildEQSiteInfoBean returns a bean.
					if (null != updateInfo) {
						ApkDownloadManager.getInstance().download(context,
								updateInfo);
					}
				}
				// The confirm dialog is dismissed on both branches, including after the SD-card
				// prompt has been opened.
				if (dialog != null) {
					dialog.dismiss();
				}
			}
		});

		Button cancelBtn = (Button) dialog.findViewById(R.id.cancel_btn);
		cancelBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				MiddlewareProxy.saveBehaviorStr("jumpapplication.cancel."
						+ ((data != null) ? data.getPackagename() : -1));
				if (dialog != null) {
					dialog.dismiss();
				}
			}
		});
		dialog.show();
	}

	/**
	 * 显示没有sd卡的提示信息
	 * 
	 * @param context
	 */
	private void showNeedSdcardDialog(Context context) {
		// This is a single-button prompt. Nothing is shown for a null Context or when the factory
		// returns no dialog.
		if (context == null) {
			return;
		}
		String title = context.getResources().getString(R.string.notice);
		String content = context.getResources().getString(R.string.needSdcard);
		String buttonText = context.getResources().getString(
				R.string.label_ok_key);

		final Dialog dialog = DialogFactory.createPromptDialog(context, title,
				content, buttonText);
		if (dialog != null) {
			Button okButton = (Button) dialog.findViewById(R.id.ok_btn);
			okButton.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					if (dialog != null) {
						dialog.dismiss();
					}
				}
			});
			dialog.show();
		}
	}

}

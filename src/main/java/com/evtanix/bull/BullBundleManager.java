/*
 * Acts as the process-wide entry point for plugin bundles. init wires together a config manager,
 * the download manager and a PluginUpdater, and it must run before the loading, launching and
 * config calls, which use those fields. A service comes either from a fixed id table of built-in
 * singletons or from loading a bundle package and instantiating a named class with that package's
 * class loader. Launching a bundle activity loads the package and looks up its config entry. It
 * then either starts the plugin activity right away or first asks the user through a dialog posted
 * to the main thread.
 */
package com.evtanix.bull;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.evtanix.bull.config.BullBundleConfigManager;
import com.evtanix.bull.config.BullBundleEntity;
import com.evtanix.bull.module.BigDataHttpClient;
import com.evtanix.bull.module.FileDownloadManager;
import com.evtanix.bull.module.NetworkChangeObserver;
import com.evtanix.bull.module.ObjectBridge;
import com.evtanix.bull.module.VolleyHttpRequest;
import com.evtanix.bull.utils.BullUtils;
import com.ryg.dynamicload.internal.DLIntent;
import com.ryg.dynamicload.internal.DLPluginManager;
import com.ryg.dynamicload.internal.DLPluginPackage;

import java.util.ArrayList;

import unnamed.PluginUpdater;

/**
 * bundle客户端调用
 */
public class BullBundleManager {

	/**
	 * Created lazily under the class lock in getInstance.
	 */
	private static BullBundleManager mInstance;
	private BullBundleConfigManager mBundleConfigManager = null;
	private PluginUpdater mBullBundleLoader = null;

	private Handler mUIHandler = null;
	private Context mContext;

	private BullBundleManager() {
	}

	public void init(Context context) {
		// Keeps the application context, so this long-lived singleton does not hold the caller's
		// activity.
		mContext = context.getApplicationContext();
		mBundleConfigManager = new BullBundleConfigManager(mContext);
		// The download manager is initialized before the config manager's init, and the
		// PluginUpdater is built only after that init has run.
		FileDownloadManager.getInstance().init(mContext);
		mBundleConfigManager.init();
		mBullBundleLoader = new PluginUpdater(mContext, mBundleConfigManager);
		// Bound to the main looper, so launch dialogs can be requested from any thread.
		mUIHandler = new Handler(Looper.getMainLooper());
	}

	public static synchronized BullBundleManager getInstance() {
		if (mInstance == null) {
			mInstance = new BullBundleManager();
		}
		return mInstance;
	}

	public ArrayList<BullBundleEntity> getBullBundleEntities() {
		// Returns null, not an empty list, if init has not run.
		return mBundleConfigManager != null ? mBundleConfigManager.getBundleEntities() : null;
	}

	/**
	 * 获得服务类实例
	 *
	 * @param serviceId 服务类ID
	 * @return 服务类对象
	 */
	public Object peekServiceInstance(int serviceId) {
		// Only ids 2 to 5 map to a service; any other id yields null.
		Object service = handleInnerService(serviceId);
		return service == null ? null : service;
	}

	/**
	 * 获得外部bundle中的服务对象
	 *
	 * @param context
	 * @param packageName 包名
	 * @param serviceName 对外提供的服务类名
	 */
	public Object peekServiceInstance(Context context, String packageName, String serviceName) {
		Object service = null;
		try {
			// The exception thrown here is caught below, so an empty or null package name makes
			// the method return null.
			if (TextUtils.isEmpty(packageName)) {
				throw new NullPointerException("disallow null packageName.");
			} else {
				DLPluginPackage dlpp = mBullBundleLoader.loadPackage(context, packageName, serviceName);
				if (dlpp != null) {
					Class service_class = null;
					try {
						// The class is initialized inside the plugin's class loader. If it is not
						// found, service_class stays null and the method returns null.
						service_class = Class.forName(serviceName, true, dlpp.classLoader);
					} catch (ClassNotFoundException e) {
						e.printStackTrace();
					}
					if (service_class != null) {
						// Needs an accessible no-argument constructor; instantiation failures are
						// printed and null is returned.
						service = service_class.newInstance();
					}
				}
			}
		} catch (InstantiationException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return service;
	}

	/**
	 * 获得内部提供的service实例.
	 *
	 * @param serviceId 服务类ID
	 * @return 服务类对象
	 */
	private Object handleInnerService(int serviceId) {
		Object result = null;
		switch (serviceId) {
			// For example, peekServiceInstance(4) returns the NetworkChangeObserver singleton.
			case 2:
				result = VolleyHttpRequest.getInstance().getRequestQueue();
				break;
			case 3:
				result = BigDataHttpClient.getInstance().getAsyncHttpClient();
				break;
			case 4:
				result = NetworkChangeObserver.getInstance();
				break;
			case 5:
				result = ObjectBridge.getInstance();
				break;

		}
		return result;
	}

	public int getBundleDisplayState(String bundlePackageName, String entryPath) {

		return 0;
	}

	public String getBundleDisplayIcon(String bundlePackageName, String entryPath) {

		return null;
	}

	public void startBundleActivity(Context context, String packageName, String className) {
		// A null context or an empty package or class name is ignored silently.
		if (context != null && !TextUtils.isEmpty(packageName) && !TextUtils.isEmpty(className)) {
			DLIntent intent = new DLIntent(packageName, className);
			startBundleActivity(context, intent);
		}
	}

	public void startBundleActivity(Context context, DLIntent intent) {
		if (context != null && intent != null) {
			// The loader receives the UI handler as well; a null result means the package is
			// unavailable, and only a console message follows.
			DLPluginPackage dlpp = mBullBundleLoader.loadPackageWithTip(mUIHandler, context, intent.getPluginPackage(), intent);
			if (dlpp == null) {
				System.out.println("bundle is null");
			} else {
				BullBundleEntity bundleEntity = mBundleConfigManager.getBundleEntity(intent.getPluginPackage());
				// With no config entry for the package, nothing is started even though the package
				// loaded.
				if (bundleEntity != null) {
					// A launch tip is wanted unless the caller explicitly passes isShowTip=false.
					boolean isShowTip = intent.getBooleanExtra("isShowTip", true);
					intent.addFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
					String tipMessageOnLaunch = bundleEntity.getTipMessageOnLaunch();
					intent.addFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
					// The activity starts directly when tips are off, when the tip text is empty,
					// or when on Wi‑Fi. For example, on mobile data with a non-empty tip and no
					// isShowTip extra, the dialog is shown instead.
					if (!isShowTip || TextUtils.isEmpty(tipMessageOnLaunch) || BullUtils.isNetworkWIFI(context)) {
						DLPluginManager.getInstance(context).startPluginActivity(context, intent);
					} else {
						showLaunchDialog(mUIHandler, tipMessageOnLaunch, context, intent);
					}
				}
			}

		}
	}

	public boolean isSchemeHasReceiver(String urlString) {
		// True only after init and only when some bundle entry matches this URL's scheme.
		return mBundleConfigManager != null && mBundleConfigManager.getBundleEntityByScheme(urlString) != null;
	}

	public void startNormalActivity(Context context, String packageName, String className) {

	}

	private void showLaunchDialog(Handler handler, final String tipMessage, final Context context, final DLIntent intent) {
		// Posting to the main-thread handler builds the dialog on the UI thread. The context must
		// be able to show a dialog, such as an activity.
		handler.post(new Runnable() {
			@Override
			public void run() {
				AlertDialog.Builder builder = new AlertDialog.Builder(context);
				builder.setTitle("提示");
				builder.setMessage(tipMessage);
				builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
				builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Only the confirm button launches the plugin activity; cancel just
						// dismisses the dialog.
						DLPluginManager.getInstance(context).startPluginActivity(context, intent);
						dialog.dismiss();
					}
				});
				AlertDialog dialog = builder.create();
				dialog.show();
			}
		});
	}

	public void downloadConfig(String url, int port, BullBundleConfigManager.PluginConfigUpdateListener listener) {
		// Requires init first, because mBundleConfigManager is null until then.
		mBundleConfigManager.downloadConfigFromWeb(url, port, listener);
	}
}

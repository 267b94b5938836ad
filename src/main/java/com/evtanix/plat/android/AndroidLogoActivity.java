/*
 * Shows the launch screen, optionally replaced by an opening ad, while a worker thread initialises
 * resources, adds a home-screen shortcut once and checks the network, then forwards to Hexin or to
 * a guide view. Control runs from onCreate to run() on that thread, through the numbered steps of
 * runNextStep, to tryLaunch, which schedules MSG_WHAT_SPLASH on the main-thread SplashHandler.
 * canLaunch is set only when the network check passes, and it gates every launch attempt, so ad
 * taps and the skip button do nothing before then. splashSeconds and startTime together decide how
 * long the splash stays, with the wait measured from onCreate rather than from when the ad
 * appears.
 */
package com.evtanix.plat.android;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.evtanix.android.component.ad.OpeningAdvertising;
import com.evtanix.android.moneyshot.R;
import com.evtanix.android.theme.ThemeManager;
import com.evtanix.android.view.GuideView;
import com.evtanix.android.view.LaunchView;
import com.evtanix.middleware.MiddlewareProxy;

import java.util.Iterator;
import java.util.List;

import unnamed.ResInitListener;
import unnamed.DialogFactory;
import unnamed.AppFrame;
import unnamed.ManagerRegistry;
import unnamed.RuntimeDataManager;
import unnamed.LaunchInitializer;
import unnamed.Logger;
import unnamed.FileCacheUtil;
import unnamed.SharedPrefs;
import unnamed.NetChecker;
import unnamed.CbasJumpPageModel;
import unnamed.HttpStatManager;
import unnamed.VersionControlConfig;

/**
 * The callbacks loadFinish and run() are not on the main thread, so their UI work goes through
 * handler, which was created on the main thread in onCreate.
 */
public class AndroidLogoActivity extends Activity implements Runnable, OpeningAdvertising.AdLoadFinishLister {

    /**
     * Only message the handler acts on; removeMessages with this value cancels a pending delayed
     * launch.
     */
    private static final int MSG_WHAT_SPLASH = 21;

    /**
     * These stock fields are read when the launch intent is built, and they are added only when
     * name and code are non-null and stockSource equals "stock_assistant".
     */
    private static String stockName = null;
    private static String stockCode = null;
    private static String stockSource = null;

    private Handler handler = null;
    private LaunchView launchView = null;
    private GuideView guideView = null;

    private OpeningAdvertising openingAd;
    /**
     * Ad picked by openingAd after loading; set in loadFinish and cleared in onDestroy.
     */
    private OpeningAdvertising.ShowOpenAdDataModel adModel;
    /**
     * Minimum splash time in seconds, counted from startTime; it is 2 by default and becomes the
     * ad's showAdTime once an ad is shown.
     */
    private int splashSeconds = 0;

    /**
     * Wall-clock milliseconds taken in onCreate; tryLaunch subtracts it from the current time to
     * get how much of the splash has already elapsed.
     */
    private long startTime;

    private Button skipButton = null;
    private ImageView adImage = null;

    /**
     * Set when the ad image is tapped. It makes tryLaunch launch at once and makes the handler
     * pass jumpUrl and jumpTitle on, after which it is cleared.
     */
    private boolean hasJumpUrl = false;
    private NetChecker networkChecker;

    /**
     * Becomes true only in the network-check success callback; until then tryLaunch returns
     * without scheduling anything.
     */
    private boolean canLaunch = false;
    /**
     * Step counter for runNextStep; startInitFlow resets it to 0 and each call increments it
     * before dispatching, so step 1 runs first.
     */
    private int initStep;

    private String jumpUrl = "";
    private String jumpTitle = "";
    /**
     * Id of the shown ad as text, sent with click reports; it stays empty when no ad was shown.
     */
    private String adId = "";


    /**
     * Created on the main thread, so handleMessage runs there and may touch views and start
     * activities.
     */
    public class SplashHandler extends Handler {

        public SplashHandler(AndroidLogoActivity activity) {

        }

        @Override
        public void handleMessage(Message msg) {

            switch (msg.what) {
                case MSG_WHAT_SPLASH:

                    // A finishing activity, for example after the exit button of the no-network
                    // dialog, must not start the next screen.
                    if (!isFinishing()) {


                        Intent intent = new Intent(AndroidLogoActivity.this, Hexin.class);
                        Bundle data = new Bundle();

                        if (stockName != null && stockCode != null
                                && stockSource.equals("stock_assistant")) {

                            data.putString("param_stock_name", stockName);
                            data.putString("param_stock_code", stockCode);
                        }
                        // Consumes the jump once, so a repeated message does not carry it again.
                        if (hasJumpUrl && !TextUtils.isEmpty(jumpUrl)) {
                            data.putString("jumpurl", jumpUrl);
                            data.putString("title", jumpTitle);
                            hasJumpUrl = false;
                        }
                        intent.putExtras(data);

                        // Compares HEXIN_KAIPING_VERSION with the version last saved under
                        // "sp_key_kaiping_app_version", and a mismatch takes the first-start path.
                        // With an empty image map the app goes straight on through
                        // startWithTransition, which saves the version; otherwise the guide view
                        // is shown and is handed the intent to start later.
                        if (!HEXIN_KAIPING_VERSION
                                .equals(SharedPrefs.getString(getApplicationContext(),
                                        "_sp_kaiping_image_show_info",
                                        "sp_key_kaiping_app_version"))) {
                            if (FileCacheUtil.isKaipingImageMapEmpty()) {
                                startWithTransition(intent);
                            } else {
                                showGuideView(intent);
                            }

                        } else {

                            // The version is already recorded, so the main screen starts directly
                            // and the splash closes.
                            startActivity(intent);
                            finish();
                        }
                    }
                    break;
                default:
                    break;
            }
        }
    }

    @SuppressLint("NewApi")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The translucent status bar lets the launch layout draw behind it on KitKat and later.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }

        // The handler must exist before the worker thread starts, because run() reaches tryLaunch
        // and the no-network dialog through it.
        handler = new SplashHandler(this);

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            requestWindowFeature(Window.FEATURE_NO_TITLE);
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            HexinApplication.getInstance().setBackgroundMode(true);
        }
        LaunchInitializer initializer = new LaunchInitializer(getApplicationContext());
        initializer.init();

        // Taken before the ad request, so an ad that loads late has its display time shortened by
        // the time already spent.
        startTime = System.currentTimeMillis();

        launchView = (LaunchView) LayoutInflater.from(this).inflate(R.layout.launch_layout, null);
        skipButton = (Button) launchView.findViewById(R.id.skip_btn);
        adImage = (ImageView) launchView.findViewById(R.id.launch_ad);

        // Splash time used when no ad is shown.
        splashSeconds = 2;
        launchView.setIsShowAd(true);
        setContentView(launchView);
        openingAd = new OpeningAdvertising(getApplicationContext());
        openingAd.addListener(this);
        // The result arrives through loadFinish, which was registered on the previous line.
        openingAd.requestAdListPic();


        // Resource init, the shortcut step and the network check run on this thread, off the main
        // thread.
        new Thread(this, "AndroidLogoActivity").start();

        final VersionControlConfig mpp = VersionControlConfig.getInstance();
        mpp.reload();
    }

    @Override
    public void loadFinish() {
        // Posting moves ad handling to the main thread. The isFinishing check drops an ad that
        // arrives after the splash has already left.
        handler.post(new Runnable() {
            @Override
            public void run() {
                adModel = openingAd.getOpeningPic();
                if (adModel.showAdPic != null && !isFinishing()) {
                    showOpeningAd();
                }
            }
        });
    }

    /**
     * Displays the ad and switches the splash time to the ad's own duration. It wires the skip
     * button to launch now, reported as click type 0, and, when the ad has a jump URL, wires the
     * image to launch now with that URL, reported as type 1.
     */
    private void showOpeningAd() {
        adImage.setImageBitmap(adModel.showAdPic);
        adId = String.valueOf(adModel.adId);
        splashSeconds = adModel.showAdTime;
        skipButton.setVisibility(View.VISIBLE);
        skipButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                tryLaunch(true);
            }
        });
        if (!TextUtils.isEmpty(adModel.jumpUrl)) {
            adImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    jumpUrl = adModel.jumpUrl;
                    jumpTitle = adModel.title;
                    hasJumpUrl = true;
                    tryLaunch(false);
                }
            });
        }
        // Cancels any delay computed with the old splashSeconds and reschedules with the ad's
        // value; for example, showAdTime 5 with 1200 ms elapsed gives a 3800 ms delay. If the
        // network check has not passed yet, tryLaunch does nothing, and step 3 schedules the
        // launch later with the new value.
        handler.removeMessages(MSG_WHAT_SPLASH);
        tryLaunch(false);
    }

    /**
     * Hands the runtime data manager a jump-page model with source "icon", or only logs when the
     * middleware has none.
     */
    private void reportIconBehavior() {
        RuntimeDataManager rdm = MiddlewareProxy.getmRuntimeDataManager();
        if (rdm != null) {
            rdm.setJumpPageModel(new CbasJumpPageModel("", "icon", null));
        } else {
            Logger.log("UserBehaviorAnalysis",
                    "------  rumtimedataManager is null...");
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // guideView exists only after showGuideView. onResume rebuilds its content and onPause
        // releases its bitmaps with false, while onDestroy releases them with true and drops the
        // stored intent.
        if (guideView != null) {
            guideView.resetView();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();

        if (guideView != null) {
            guideView.removeBitmaps(false);
        }
    }

    @Override
    protected void onDestroy() {
        // Any exception during teardown, including one from the guide view, is printed and
        // swallowed.
        try {
            if (guideView != null) {
                guideView.setTransforData(null, null);
                guideView.removeBitmaps(true);
            }
            super.onDestroy();
            launchView = null;
            guideView = null;
            adModel = null;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds a three-button dialog. Exit finishes the activity, the middle button opens system
     * network settings through networkChecker and then finishes, and retry starts a new check;
     * cancelling the dialog also finishes. networkChecker is set here because the dialog is
     * reached only from the check's failure callback.
     */
    private void showNoNetworkDialog() {
        String title = getResources().getString(R.string.network_not_avaliable);
        String cancelText = getResources().getString(R.string.btn_exit_str);
        String middleText = getResources().getString(R.string.network_noavailable_positivebutton);
        String okBtnText = getResources().getString(R.string.btn_retry_str);
        final TextView msgText = new TextView(this);
        msgText.setText(R.string.network_not_avaliable);
        msgText.setTextColor(ThemeManager.getColor(this, R.color.textcolor_dark));

        final Dialog dialog = DialogFactory.createScrollViewDialog(AndroidLogoActivity.this, title,
                msgText, cancelText, middleText, okBtnText);
        final Button cancelBtn = (Button) dialog.findViewById(R.id.cancel_btn);
        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
                if (dialog != null) {
                    dialog.dismiss();
                }
            }
        });

        final Button middleBtn = (Button) dialog.findViewById(R.id.middle_btn);
        middleBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                networkChecker.openNetworkSettings(AndroidLogoActivity.this);
                finish();
                if (dialog != null) {
                    dialog.dismiss();
                }
            }
        });

        Button okBtn = (Button) dialog.findViewById(R.id.ok_btn);
        okBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Retry leaves initStep at 2, so a passing check advances to step 3 just as on the
                // first try.
                startNetworkCheck();
                if (dialog != null) {
                    dialog.dismiss();
                }
            }
        });

        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                finish();
            }
        });
        dialog.show();
    }

    @Override
    public void run() {
        // Runs on the worker thread. If resource init throws, the activity finishes and none of
        // the startup steps run.
        try {
            ResInitListener mh = new ResInitListener(
                    AndroidLogoActivity.this, null, 0, "");
            AppFrame controller = (AppFrame) ManagerRegistry
                    .getController();
            controller.addListener(mh);
            controller.onInit();
        } catch (Exception e) {
            e.printStackTrace();
            Logger.log("sendlog", "AndroidLogoActivity initRes error msg =" + e.getMessage());
            finish();
            return;
        }

        reportIconBehavior();
        startInitFlow();
    }

    private void startInitFlow() {
        initStep = 0;
        runNextStep();
    }

    // Startup steps: shortcut check, network check, then launch.
    private void runNextStep() {
        initStep++;
        // Step 1 falls through to step 2 synchronously by recursion. Step 2 then waits for the
        // network callback, whose success path calls runNextStep again through
        // startCommunicationService to reach step 3.
        switch (initStep) {
            case 1:
                // Without a function manager the shortcut step is skipped. The "short_cut" value
                // defaults to DEFAULT_SHORTCUT_SWITCH, which is 0, so a missing setting means the
                // shortcut is added.
                if (MiddlewareProxy.getFunctionManager() == null) {
                    runNextStep();
                    break;
                }
                int isAddShort = MiddlewareProxy.getFunctionManager().getFunctionValue(
                        "short_cut", DEFAULT_SHORTCUT_SWITCH);
                if (isAddShort == 0) {
                    addShortcut();
                }
                runNextStep();

                break;
            case 2:
                startNetworkCheck();
                break;
            case 3:
                tryLaunch(false);
                break;
            default:
                break;
        }
    }

    /**
     * The skip button (passLocalCheck true) reports click type 0 and launches at once, and an ad
     * jump does the same with type 1. Otherwise the message is sent at once if splashSeconds have
     * passed since startTime, or delayed by the remainder; for example, a 2 s splash with 700 ms
     * elapsed gives a 1300 ms delay.
     */
    private void tryLaunch(boolean passLocalCheck) {
        if (!canLaunch) {
            return;
        }
        long tempTime = System.currentTimeMillis() - startTime;
        if (passLocalCheck) {
            HttpStatManager.reportClick("kaiping", adId, 0);
            // Removing first keeps a pending delayed message from causing a second launch.
            handler.removeMessages(MSG_WHAT_SPLASH);
            handler.sendEmptyMessage(MSG_WHAT_SPLASH);
        } else if (hasJumpUrl) {
            HttpStatManager.reportClick("kaiping", adId, 1);
            handler.removeMessages(MSG_WHAT_SPLASH);
            handler.sendEmptyMessage(MSG_WHAT_SPLASH);
        } else if (tempTime >= (splashSeconds * 1000)) {
            handler.sendEmptyMessage(MSG_WHAT_SPLASH);
        } else {
            handler.sendEmptyMessageDelayed(MSG_WHAT_SPLASH, (splashSeconds * 1000) - tempTime);
        }
    }

    private void startNetworkCheck() {
        // Each call creates a new checker, replacing the one the dialog's settings button uses.
        networkChecker = new NetChecker(getApplicationContext());

        NetChecker.NetCheckCallback callBack = new NetChecker.NetCheckCallback() {
            @Override
            public void onCheckPassed(int usePort) {
                // canLaunch is set before the service starts, so the step-3 tryLaunch reached from
                // startCommunicationService is not ignored.
                canLaunch = true;
                startCommunicationService();
            }

            @Override
            public void onCheckFailed() {
                onNetworkUnavailable();
            }
        };

        // Sets the service's connect state to 1 before checking, but only when the service already
        // exists; before the service is first created getInstance returns null and this is
        // skipped.
        CommunicationService ser = CommunicationService.getInstance();
        if (ser != null) {
            ser.setConnectState(1);
        }

        networkChecker.startCheck(callBack);
    }

    private void startCommunicationService() {
        // The extra selects the onStartCommand branch in CommunicationService that calls
        // connection.startConnect(); runNextStep then moves to step 3 and schedules the launch.
        Intent intent = new Intent(this, CommunicationService.class);
        intent.putExtra("hexin_connect_hangqing_flag_key",
                "hexin_connect_hangqing_flag");
        startService(intent);
        runNextStep();
    }

    private void onNetworkUnavailable() {
        // The callback's thread is not the main thread, so the dialog is built through handler. If
        // building it fails, the activity finishes rather than staying on the splash.
        if (!isFinishing()) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    try {
                        showNoNetworkDialog();
                    } catch (Exception e) {
                        e.printStackTrace();
                        finish();
                    }
                }
            });
        }
    }

    private static final int DEFAULT_SHORTCUT_SWITCH = 0;
    public static final String HEXIN_KAIPING_VERSION = "GJ037.08.212";

    public void addShortcut() {
        // The "add_short_cut" flag is written only after an install broadcast, so after one
        // install the broadcast is never sent again. If a shortcut is already found, nothing is
        // sent and the check repeats on the next start.
        try {
            if (!getSharedPreferences("_sp_shortcut", Activity.MODE_PRIVATE).getBoolean(
                    "add_short_cut", false)) {
                if (!hasShortcut()) {
                    // Removes any stale shortcut with the same name before installing, and the
                    // "duplicate" false extra asks the launcher not to add a second copy.
                    removeShortcut();
                    Intent shortcut = new Intent(
                            "com.android.launcher.action.INSTALL_SHORTCUT");
                    shortcut.putExtra(Intent.EXTRA_SHORTCUT_NAME,
                            getString(com.evtanix.imsdk.R.string.app_name));

                    Parcelable icon = Intent.ShortcutIconResource.fromContext(this,
                            R.mipmap.ic_launcher);
                    shortcut.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, icon);
                    shortcut.putExtra("duplicate", false);

                    Intent shortcutIntent = new Intent();
                    // The shortcut opens this activity as the launcher entry, resetting an
                    // existing task if needed.
                    shortcutIntent.setComponent(getComponentName());
                    shortcutIntent.setAction(Intent.ACTION_MAIN);
                    shortcutIntent.addCategory(Intent.CATEGORY_LAUNCHER);
                    shortcutIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                            | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);

                    shortcut.putExtra(Intent.EXTRA_SHORTCUT_INTENT, shortcutIntent);
                    sendBroadcast(shortcut);
                    getSharedPreferences("_sp_shortcut", Activity.MODE_PRIVATE).edit()
                            .putBoolean("add_short_cut", true).commit();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void removeShortcut() {
        // Asks the launcher to remove the app-named shortcut that points at the package's launch
        // intent; failures are printed and ignored.
        try {
            Intent addShortcutIntent = new Intent(
                    "com.android.launcher.action.UNINSTALL_SHORTCUT");
            addShortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_NAME,
                    getString(com.evtanix.imsdk.R.string.app_name));
            Intent shortcutIntent = getPackageManager().getLaunchIntentForPackage(
                    getPackageName());
            addShortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_INTENT,
                    shortcutIntent);
            sendBroadcast(addShortcutIntent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // Queries the known launcher providers, then any provider guarded by the launcher's read permission.
    private boolean hasShortcut() {
        // Stays false when every query returns no rows or null, or when any query throws.
        boolean isInstallShortcut = false;
        Cursor c = null;
        try {
            ContentResolver cr = this.getContentResolver();
            Uri CONTENT_URI = Uri
                    .parse("content://com.android.launcher.settings/favorites?notify=true");

            Logger.d("KOP", "packageName=" + this.getPackageName());

            c = cr.query(CONTENT_URI, new String[]{
                    "intent"
            }, "iconPackage = ?", new String[]{this.getPackageName()}, null);

            if (c != null && c.getCount() > 0) {
                isInstallShortcut = true;
            }
            if (!isInstallShortcut) {
                // Each fallback closes the previous cursor first, and the finally block closes
                // whichever cursor is still open.
                if (c != null) {
                    c.close();
                    c = null;
                }
                CONTENT_URI = Uri
                        .parse("content://com.android.launcher2.settings/favorites?notify=true");
                c = cr.query(CONTENT_URI, new String[]{
                        "intent"
                }, "iconPackage = ?", new String[]{this.getPackageName()}, null);
                if (c != null && c.getCount() > 0) {
                    isInstallShortcut = true;
                }
            }
            if (!isInstallShortcut) {

                if (c != null) {
                    c.close();
                    c = null;
                }
                // Looks for another provider guarded by the launcher's read-settings permission,
                // excluding the two authorities already queried.
                String info = findLauncherAuthority(this,
                        "com.android.launcher.permission.READ_SETTINGS");

                CONTENT_URI = Uri.parse("content://" + info + "/favorites?notify=true");
                c = cr.query(CONTENT_URI, new String[]{
                        "intent"
                }, "iconPackage = ?", new String[]{this.getPackageName()}, null);
                if (c != null && c.getCount() > 0) {
                    isInstallShortcut = true;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (c != null) {
                c.close();
            }
        }
        return isInstallShortcut;
    }

    @SuppressLint("InlinedApi")
    private void startWithTransition(final Intent intent) {
        // Saving the version first means the next start takes the direct path in SplashHandler.
        SharedPrefs.saveString(getApplicationContext(),
                "_sp_kaiping_image_show_info",
                "sp_key_kaiping_app_version",
                HEXIN_KAIPING_VERSION
        );
        startActivity(intent);
        finish();

        // The override follows startActivity and finish so that it applies to this transition: the
        // new screen slides in with push_right_in and the splash has no exit animation.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ECLAIR) {
            new Object() {
                public void overrideTransition(Activity activity, int enterAnim, int exitAnim) {
                    activity.overridePendingTransition(enterAnim, exitAnim);
                }
            }.overrideTransition(AndroidLogoActivity.this, R.anim.push_right_in, 0);
        }
    }

    private void showGuideView(final Intent intent) {
        // Replaces the content with the guide view and gives it this activity and the launch
        // intent; on this path the splash does not start the next activity itself.
        guideView = (GuideView) LayoutInflater.from(this).inflate(R.layout.hexin_kaiping_layout,
                null);
        guideView.setTransforData(AndroidLogoActivity.this, intent);
        setContentView(guideView);
    }

    /**
     * Scans the providers of each installed package and returns the authority of the first one
     * whose read or write permission equals v, skipping the two standard launcher authorities.
     * Returns null when the package list is null or no provider matches.
     */
    public static String findLauncherAuthority(Context context, String v) {
        String info = null;
        PackageManager localPackageManager = context.getPackageManager();
        List localList = localPackageManager.getInstalledPackages(8);
        if (localList == null) {
            return info;
        }
        Iterator localIterator = localList.iterator();

        pkgLoop:
        while (localIterator.hasNext()) {
            PackageInfo localPackageInfo = (PackageInfo) localIterator.next();
            ProviderInfo[] arrayOfProviderInfo = localPackageInfo.providers;
            // Packages that declare no providers have a null array and are skipped.
            if (arrayOfProviderInfo == null) {
                continue;
            }

            for (ProviderInfo localProviderInfo : arrayOfProviderInfo) {
                if ((v.equals(localProviderInfo.readPermission))
                        && (!localProviderInfo.authority.equals("com.android.launcher.settings"))
                        && (!localProviderInfo.authority
                        .equals("com.android.launcher2.settings"))) {

                    info = localProviderInfo.authority;
                    // The labelled break leaves both loops at the first match, so the result
                    // depends on the order of the package list.
                    break pkgLoop;
                }
                if ((v.equals(localProviderInfo.writePermission))
                        && (!localProviderInfo.authority.equals("com.android.launcher.settings"))
                        && (!localProviderInfo.authority
                        .equals("com.android.launcher2.settings"))) {
                    info = localProviderInfo.authority;
                    break pkgLoop;
                }
            }
        }

        return info;
    }

}

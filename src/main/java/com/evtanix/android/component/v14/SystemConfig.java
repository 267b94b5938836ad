/*
 * Builds a settings page from an inflated layout. onFinishInflate looks up every row, spinner and
 * switch, loads current values from shared preferences and Android system settings, colours the
 * views from the active theme and registers for user changes. Row clicks go through onClick, which
 * toggles a setting, opens a selection dialog or hands an action to MiddlewareProxy; spinner picks
 * go through onItemSelected. Servers have two numberings, a list position and a server type, which
 * mapServerType converts between. onRemove undoes the user-change registration and detaches the
 * switch listeners, so it must only run after onFinishInflate.
 */
package com.evtanix.android.component.v14;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentResolver;
import android.content.Context;
import android.os.Handler;
import android.provider.Settings;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.evtanix.android.component.CommonBrowserLayout;
import com.evtanix.android.moneyshot.R;
import com.evtanix.android.theme.ThemeManager;
import com.evtanix.android.view.HXSwitchButton;
import com.evtanix.middleware.MiddlewareProxy;
import com.evtanix.util.HexinUtils;

import java.util.ArrayList;

import unnamed.ActionParam;
import unnamed.ActionRequest;
import unnamed.ActionWithFlag;
import unnamed.AutoUpdateManager;
import unnamed.DialogFactory;
import unnamed.FunctionManager;
import unnamed.Logger;
import unnamed.NetChecker;
import unnamed.PageComponent;
import unnamed.StringResourceManager;
import unnamed.RuntimeParam;
import unnamed.SpUtils;
import unnamed.StatHelper;
import unnamed.ToastUtils;
import unnamed.UserChangeListener;
import unnamed.UserInfo;

/**
 * Serves as a PageComponent whose lifecycle callbacks are mostly empty; only onRemove does work.
 * It also listens to its own row clicks and spinner selections.
 */
public class SystemConfig extends LinearLayout implements PageComponent, UserChangeListener, View.OnClickListener, AdapterView.OnItemSelectedListener {

    /**
     * Ids of the rows that onFinishInflate casts to RelativeLayout and hands to onClick. Every id
     * here must exist in the layout as a RelativeLayout, or that loop throws. The keep-alive and
     * day/night rows are not listed and get their click listeners separately.
     */
    public static final int[] RESOURCE_SYSTEM_CONFIG = {
            R.id.system_config_server,
            R.id.system_config_kline,
            R.id.account_login_length_layout,
            R.id.screen_standby_layout,
            R.id.system_config_auto_rotate,
            R.id.system_config_push_setting,
            R.id.system_config_power_saving_setting,
            R.id.system_config_switch_account,
            R.id.system_config_dingpan,
            R.id.system_config_feedback,
            R.id.system_config_about_us,
            R.id.system_config_check_update,
            R.id.system_config_software_share,
    };
    /**
     * Both dialogs are rebuilt on each show and kept in fields so the button listeners can dismiss
     * them.
     */
    private Dialog serverDialog = null;
    private Dialog loginLengthDialog = null;
    private RelativeLayout serverLayout, klineLayout, loginLengthLayout, keepAliveLayout
            , autoRotateLayout, daynightLayout, standbyLayout, powerSavingLayout
            , pushLayout, switchAccountLayout, dingpanLayout, feedbackLayout
            , aboutUsLayout, checkUpdateLayout, shareLayout;
    private TextView serverText;
    TextView settingText, helpItem, selectServerItem, klineItem, loginLengthItem, keepAliveItem, autoRotateItem,
            daynightItem, powerSavingItem, pushItem, switchAccountItem, dingpanItem, feedbackItem,
            aboutUsItem, checkUpdateItem, shareItem, standbyItem;
    /**
     * Index into R.array.select_server for the active server. updateServerText and a confirmed
     * server dialog refresh it, and the server dialog uses it to mark the preselected item.
     */
    private int serverPosition;
    private HXSwitchButton keepAliveSwitch, autoRotateSwitch, daynightSwitch;
    private boolean autoRotateOn = true;
    /**
     * Set when the system screen timeout matches no entry in screenTimeoutValues. The first
     * standby spinner callback then reflects no user choice and must not be written back to the
     * system.
     */
    private boolean skipStandbySelection = false;
    private Spinner loginLengthSpinner, standbySpinner;
    /**
     * Each list runs parallel to R.array.trade_time_out and R.array.screen_time_out respectively.
     * A spinner position indexes both the text array and the list, so their order and length must
     * match.
     */
    private ArrayList<Integer> loginLengthValues, screenTimeoutValues;
    /**
     * Last server type computed in the server dialog; it is set even when the switch is then
     * refused.
     */
    private int serverType;
    /**
     * Bound to the looper of the thread that constructs the view. onSidChanged posts to it so the
     * server text is redrawn on that thread.
     */
    private Handler handler = new Handler();

    /**
     * Screen timeouts are in milliseconds, the unit SCREEN_OFF_TIMEOUT uses, from 15 s up to 30
     * min. The login length list holds the stored preference values 15, 30 and -1; the default of
     * 30 used when nothing is stored maps to position 1.
     */
    private void initTimeoutLists() {
        screenTimeoutValues = new ArrayList<Integer>();

        screenTimeoutValues.add(15000);
        screenTimeoutValues.add(30000);
        screenTimeoutValues.add(60000);
        screenTimeoutValues.add(120000);
        screenTimeoutValues.add(600000);
        screenTimeoutValues.add(1800000);
        loginLengthValues = new ArrayList<Integer>();
        loginLengthValues.add(15);
        loginLengthValues.add(30);
        loginLengthValues.add(-1);
    }

    public SystemConfig(Context context, AttributeSet attr) {
        super(context, attr);
        // Must run before onFinishInflate, because initLoginLengthSpinner and initStandbySpinner
        // call indexOf on these lists.
        initTimeoutLists();
    }

    public SystemConfig(Context context) {
        this(context, null);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        for (int i = 0; i < RESOURCE_SYSTEM_CONFIG.length; i++) {
            RelativeLayout layout = (RelativeLayout) findViewById(RESOURCE_SYSTEM_CONFIG[i]);
            layout.setOnClickListener(this);
        }
        // Each view is looked up before its init method runs, since those methods dereference the
        // field directly.
        loginLengthSpinner = (Spinner) findViewById(R.id.account_login_length);
        serverText = (TextView) findViewById(R.id.select_server);
        updateServerText();
        //登录时长 spinner的数据处理和监听
        initLoginLengthSpinner();
        // The listener is attached after setSelection, but the spinner reports its selection on
        // layout. So onItemSelected can still run once at start and write the shown value back.
        loginLengthSpinner.setOnItemSelectedListener(this);
        //待机时长的spinner的数据处理和监听
        standbySpinner = (Spinner) findViewById(R.id.screen_standby_spinner);
        initStandbySpinner();
        standbySpinner.setOnItemSelectedListener(this);
        //自动旋转屏幕的状态初始化
        autoRotateSwitch = (HXSwitchButton) findViewById(R.id.auto_rotate_screen_setting);
        initAutoRotateSwitch();
        //交易自动保持连接的状态的初始化
        keepAliveSwitch = (HXSwitchButton) findViewById(R.id.trans_auto_keep_alive_check);
        SystemConfig.this.findViewById(R.id.trans_auto_keep_alive).setOnClickListener(this);
        initKeepAliveSwitch();
        //日夜间模式
        daynightSwitch = (HXSwitchButton) findViewById(R.id.switch_daynight_setting);
        SystemConfig.this.findViewById(R.id.system_config_switch_daynight).setOnClickListener(this);
        initDaynightSwitch();

        // bindTextViews and initTagViews must come before changeBackground, which dereferences the
        // fields they fill; only the dividers are null-checked there.
        bindTextViews();
        initTagViews();
        changeBackground();
        hideCheckUpdateIfDisabled();

        // removeUserChangeListener in onRemove matches this registration. Without a UserInfo, no
        // sid changes are received.
        UserInfo info = MiddlewareProxy.getUserInfo();
        if (info != null) {
            info.addUserChangeListener(this);
        }
    }

    private void initTagViews() {
        // Dividers are found by the String tags "30" through "43" and arrows by "60" through "69".
        // findViewWithTag compares with equals, so the layout tags must be exactly those strings.
        // A missing divider stays null and is skipped, but a missing arrow or red line makes
        // changeBackground throw.
        for (int i = 0; i <= 13; i++) {
            dividers[i] = findViewWithTag("" + (30 + i));
        }

        redLines[0] = findViewById(R.id.system_setting_redline0);
        redLines[1] = findViewById(R.id.system_setting_redline1);

        for (int i = 0; i < 10; i++) {
            arrowImages[i] = (ImageView) findViewWithTag("" + (60 + i));
        }
    }

    /**
     * 日夜间模式初始化
     */
    private void initDaynightSwitch() {
        // Only theme 0 clears the flag; any other theme value leaves daynightMode at its initial
        // true, which applyDaynightMode treats as theme 1.
        if (ThemeManager.getCurrentTheme() == 0) {
            daynightMode = false;
        }
        if (daynightSwitch != null) {
            daynightSwitch.setChecked(daynightMode);
            // Switch changes update the shared flag, so a later row click in onClick flips from
            // the value the switch last set.
            daynightSwitch.setOnChangedListener(new HXSwitchButton.OnChangedListener() {
                @Override
                public void onChanged(HXSwitchButton arg0, boolean checked) {
                    daynightMode = checked;
                    applyDaynightMode(checked);
                    StatHelper.trackPage(String.format("yejianmoshi.%s", checked ? "open" : "close"));
                }
            });
        }
    }

    /**
     * Field initialisers run before any constructor body, so this is already true when
     * initDaynightSwitch reads it from onFinishInflate.
     */
    private boolean daynightMode = true;

    private void applyDaynightMode(boolean daynight) {
        int theme = ThemeManager.getCurrentTheme();
        // Example: current theme 0 and daynight true give themeToSet 1, so the preference is saved
        // and changeMode is called. A request for the theme already current finds the two equal
        // and does nothing.
        int themeToSet = daynight ? 1 : 0;
        //主题有变化时才保存并切换
        if (theme != themeToSet) {
            SpUtils.saveInt(getContext(), "_sp_system_theme", "system_theme", themeToSet);
            ThemeManager.changeMode();
        }
    }

    private void hideCheckUpdateIfDisabled() {
        FunctionManager functionManager = MiddlewareProxy.getFunctionManager();
        if (functionManager != null) {
            // A missing entry defaults to 1. Only an explicit 0 hides the row, and with no
            // FunctionManager the row stays visible.
            int connect = functionManager.getFunctionInt("system_check_update", 1);
            if (connect == 0) {
                ((RelativeLayout) findViewById(R.id.system_config_check_update)).setVisibility(View.GONE);
            }
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
    }

    @Override
    public String getUserLicense() {
        return "systemConfig";
    }

    /**
     * 是否支持多screen
     */
    @Override
    public boolean isMultiable() {
        return false;
    }

    /**
     * Always returns 0 and does nothing else.
     */
    public int OnNotifyProcess(String arg0) {
        return 0;
    }

    @Override
    public void lock() {

    }

    @Override
    public void onRemove() {
        UserInfo info = MiddlewareProxy.getUserInfo();
        if (info != null) {
            info.removeUserChangeListener(this);
        }
        //界面移除时清空开关的监听
        autoRotateSwitch.setOnChangedListener(null);
        autoRotateSwitch.clear();
        keepAliveSwitch.setOnChangedListener(null);
        keepAliveSwitch.clear();
        daynightSwitch.setOnChangedListener(null);
        daynightSwitch.clear();
    }


    @Override
    public void onActivity() {
    }

    @Override
    public void parseRuntimeParam(RuntimeParam arg0) {
    }

    @Override
    public void onBackground() {
    }

    @Override
    public void onForeground() {
    }

    @Override
    public void onPageFinishInflate() {
    }

    @Override
    public void unlock() {
    }

    /**
     * 更新服务器显示
     */
    private void updateServerText() {
        if (serverText != null) {
            String currentServer;
            String allTypes[] = getContext().getResources().getStringArray(R.array.select_server);
            //初始化服务器 状态设置
            int lastType = MiddlewareProxy.getUserSelectedServerType();
            // -1 means no server type has been recorded yet, so the default depends on the stored
            // sid: a VIP gets type 6, any other user type 100. Example: a free user gives 100,
            // which mapServerType turns into position 4.
            if (lastType == -1) {
                //当lastType为-1说明 这次是初次登录需要根据收费还是免费来判定  设置行情的服务器
                String sid = MiddlewareProxy.getSidFromLocal();
                boolean isFreeUser = !HexinUtils.isUserVIP(sid);
                lastType = 6;
                if (isFreeUser) {
                    lastType = 100;
                }
            }
            // The position indexes R.array.select_server directly, so that array needs at least
            // five entries.
            serverPosition = mapServerType(2, lastType);
            currentServer = allTypes[serverPosition];
            serverText.setText(currentServer);
        }
    }

    /**
     * flag 1 turns a list position into a server type, flag 2 does the reverse, and any other flag
     * yields 0. Both directions have a default: unknown positions become type 100 and unknown
     * types become position 4.
     */
    private int mapServerType(int flag, int type) {
        int result = 1;
        if (flag == 1) {//from position to server type
            switch (type) {
                case 0:
                    result = 1;
                    break;
                case 1:
                    result = 2;
                    break;
                case 2:
                    result = 3;
                    break;
                case 3:
                    result = 6;
                    break;
                case 4:
                    result = 100;
                    break;
                default:
                    result = 100;
                    break;
            }
        } else if (flag == 2) {//from server type to position
            switch (type) {
                case 1:
                    result = 0;
                    break;
                case 2:
                    // Leaves the initial value 1, so type 2 maps to position 1, which flag 1 maps
                    // back to type 2.
                    break;
                case 3:
                    result = 2;
                    break;
                case 6:
                // Types 6 and 7 share position 3, which maps back only to 6. So a recorded 7 is
                // recorded as 6 once that position is confirmed in the dialog.
                case 7:
                    result = 3;
                    break;
                case 100:
                    result = 4;
                    break;
                default:
                    result = 4;
                    break;
            }
        } else {
            result = 0;
        }
        return result;
    }

    /**
     * 监听个人信息的变化接口
     */
    @Override
    public void onNameChanged(String arg0, String arg1) {
    }

    /**
     * 修改sid信息
     */
    @Override
    public void onSidChanged(final String oldSid, final String newSid) {
        // Nothing happens when either sid is null or both are equal. The redraw is posted to
        // handler rather than run on the callback's thread.
        if (newSid != null && oldSid != null && !oldSid.equals(newSid)) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    updateServerText();
                }
            });
        }
    }

    private void initLoginLengthSpinner() {
        String[] loginLengthTexts = getContext().getResources().getStringArray(R.array.trade_time_out);
        ArrayAdapter<String> loginLengthAdapter = new ArrayAdapter<String>(getContext(), R.layout.simple_spinner_item, loginLengthTexts);
        loginLengthAdapter.setDropDownViewResource(R.layout.simple_spinner_dropdown_item);
        loginLengthSpinner.setAdapter(loginLengthAdapter);
        // Defaults to 30 when nothing is stored. A stored value outside loginLengthValues gives
        // index -1.
        final int loginTimeOut = SpUtils.getInt(getContext(), "_sp_quitweituo_timeout", "quitweituo_timeout", 30);
        int index = loginLengthValues.indexOf(loginTimeOut);
        loginLengthSpinner.setSelection(index);
    }

    private void initStandbySpinner() {
        String[] screenStandbyTexts = getContext().getResources().getStringArray(R.array.screen_time_out);
        ArrayAdapter<String> loginLengthAdapter = new ArrayAdapter<String>(getContext(), R.layout.simple_spinner_item, screenStandbyTexts);
        loginLengthAdapter.setDropDownViewResource(R.layout.simple_spinner_dropdown_item);
        standbySpinner.setAdapter(loginLengthAdapter);
        // If the system has no timeout setting, timeout stays -1, which is in no list entry and so
        // also sets skipStandbySelection.
        int timeout = -1;
        ContentResolver resolver = getContext().getContentResolver();
        try {
            timeout = Settings.System.getInt(resolver, Settings.System.SCREEN_OFF_TIMEOUT);
        } catch (Settings.SettingNotFoundException e) {
            e.printStackTrace();
        }
        int index = screenTimeoutValues.indexOf(timeout);
        // Example: a system timeout of 300000 ms matches no entry, so index is -1. The next
        // spinner callback is then skipped instead of writing a listed value over the system
        // timeout.
        skipStandbySelection = index < 0;
        standbySpinner.setSelection(index);
    }

    /**
     * 保持连接 开关
     */
    private void initKeepAliveSwitch() {
        if (keepAliveSwitch != null) {
            // Defaults to enabled when no preference exists; each later switch change is written
            // back under the same key.
            boolean keepAlive = SpUtils.getBoolean(getContext(), "_sp_config_transaction", "is_trans_auto_keep_alive", true);
            keepAliveSwitch.setChecked(keepAlive);
            keepAliveSwitch.setOnChangedListener(new HXSwitchButton.OnChangedListener() {
                @Override
                public void onChanged(HXSwitchButton arg0, boolean checked) {
                    SpUtils.saveBoolean(getContext(), "_sp_config_transaction", "is_trans_auto_keep_alive", checked);
                    StatHelper.trackPage(String.format("zidongchonglian.%s", checked ? "open" : "close"));
                }
            });
        }
    }

    /**
     * 自动旋转屏幕 开关
     */
    private void initAutoRotateSwitch() {
        if (autoRotateSwitch != null) {
            // A missing setting is treated as on, and any stored value other than 1 counts as off.
            int isAutoRotateON = 1;
            try {
                isAutoRotateON = Settings.System.getInt(getContext().getContentResolver(), Settings.System.ACCELEROMETER_ROTATION);
            } catch (Settings.SettingNotFoundException ex) {
                isAutoRotateON = 1;
                ex.printStackTrace();
            }
            if (isAutoRotateON == 1) {
                autoRotateOn = true;
            } else {
                autoRotateOn = false;
            }
            // Writes the value just read straight back, so a missing setting is stored as 1 before
            // the switch shows it.
            saveSystemSetting(Settings.System.ACCELEROMETER_ROTATION, autoRotateOn ? 1 : 0);
            autoRotateSwitch.setChecked(autoRotateOn);
            autoRotateSwitch.setOnChangedListener(new HXSwitchButton.OnChangedListener() {
                @Override
                public void onChanged(HXSwitchButton arg0, boolean checked) {
                    autoRotateOn = checked;
                    saveSystemSetting(Settings.System.ACCELEROMETER_ROTATION, checked ? 1 : 0);
                    StatHelper.trackPage(String.format("xuanzhuanpingmu.%s", checked ? "open" : "close"));
                }
            });
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.system_config_switch_daynight: // 日夜系统
                // The row click flips the same flag and switch that the switch listener uses, then
                // applies the theme directly.
                daynightMode = !daynightMode;
                daynightSwitch.setChecked(daynightMode);
                applyDaynightMode(daynightMode);
                break;
            case R.id.system_config_auto_rotate:
                // Flips from the tracked flag rather than from the switch, so the two must stay in
                // step; the switch listener keeps them in step on its side.
                autoRotateOn = !autoRotateOn;
                autoRotateSwitch.setChecked(autoRotateOn);
                saveSystemSetting(Settings.System.ACCELEROMETER_ROTATION, autoRotateOn ? 1 : 0);
                break;

            case R.id.system_config_kline:
                StatHelper.trackPage("setkxian");
                // Navigation rows record a statistic where shown and pass an ActionRequest to
                // MiddlewareProxy; the numeric ids are used as given.
                MiddlewareProxy.executorAction(new ActionRequest(1, 1724, false));
                break;
            case R.id.system_config_dingpan:
                MiddlewareProxy.executorAction(new ActionRequest(1, 2285, false));
                break;
            case R.id.system_config_about_us:
                StatHelper.trackPage("guanyu");
                MiddlewareProxy.executorAction(new ActionRequest(1, 2806, false));
                break;
            case R.id.account_login_length_layout:
                StatHelper.trackPage("jiaoyishichang");
                showLoginLengthDialog();
                break;
            case R.id.system_config_server:
                StatHelper.trackPage("qiehuanfuwuqi");
                // Refreshes serverPosition from the recorded server type so the dialog marks the
                // current server.
                updateServerText();
                showServerDialog();
                break;
            case R.id.trans_auto_keep_alive:
                // Flips from the switch's own state and saves under the same key as the switch
                // listener, but unlike the listener records no statistic.
                boolean removeCheck = !keepAliveSwitch.isChecked();
                keepAliveSwitch.setChecked(removeCheck);
                SpUtils.saveBoolean(getContext(), "_sp_config_transaction", "is_trans_auto_keep_alive", removeCheck);
                break;
            case R.id.system_config_power_saving_setting:
                StatHelper.trackPage("shengdianshezhi");
                MiddlewareProxy.executorAction(new ActionRequest(1, 2284, false));
                break;
            case R.id.system_config_push_setting:
                StatHelper.trackPage("xiaoxituisong");
                MiddlewareProxy.executorAction(new ActionRequest(1, 2900, false));
                break;
            case R.id.system_config_switch_account:
                StatHelper.trackPage("qiehuanzhanghao");
                MiddlewareProxy.executorAction(new ActionWithFlag(1, 0, false));
                break;
            case R.id.system_config_feedback: {
                String title = getContext().getResources().getString(R.string.feedback_and_help_title);
                // The feedback page is opened in the common browser with the resource title and
                // URL, passed as an ActionParam with the action's flag set.
                ActionRequest action = new ActionRequest(1, 2804, false);
                String url = StringResourceManager.getString(R.string.feedback_and_help_page_url);
                ActionParam param = new ActionParam(19
                        , CommonBrowserLayout.createCommonBrowserEnity(title, url, "no"));
                action.setParam(param);
                action.setFlag(true);
                MiddlewareProxy.executorAction(action);
                break;
            }
            case R.id.system_config_check_update:
                StatHelper.trackPage("shengji");
                // Without a network, only a toast is shown and no update check starts.
                if (NetChecker.isNetworkAvailable()) {
                    AutoUpdateManager.getInstance().checkAutoUpdate(false);
                } else {
                    ToastUtils.show(getContext(), getContext().getResources().getString(R.string.dialog_loading_nonetwork), 0, 4000);
                }
                break;
            case R.id.system_config_software_share:
                StatHelper.trackPage("ruanjianfenxiang");
                MiddlewareProxy.executorAction(new ActionRequest(1, 2230, false));
                break;
            default:
        }
    }

    /**
     * Last position confirmed in the login length dialog; only that dialog's OK button sets it.
     */
    private int loginLengthPosition = 0;

    /**
     * 显示 登录时长的dialog
     */
    private void showLoginLengthDialog() {
        // Reads the stored value again rather than the spinner, so the dialog marks what is saved;
        // an unknown value gives index -1.
        int loginTimeOut = SpUtils.getInt(getContext(), "_sp_quitweituo_timeout", "quitweituo_timeout", 30);
        int index = loginLengthValues.indexOf(loginTimeOut);
        // The context must be an Activity for this cast; the same holds in showServerDialog.
        final SystemSettingLoginLength loginLengthView = (SystemSettingLoginLength) ((Activity) getContext()).getLayoutInflater().inflate(R.layout.component_login_length, null);
        loginLengthView.changeImageState(index);
        loginLengthDialog = DialogFactory.createSwitchableViewDialog(getContext(), "设置交易登录时长", loginLengthView, "取消", "确定", true);
        ((Button) loginLengthDialog.findViewById(R.id.ok_btn)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Saves the chosen value and moves the spinner to match. A changed selection then
                // reaches onItemSelected, which saves the same value again.
                loginLengthPosition = loginLengthView.getCurrentPisiont();
                SpUtils.saveInt(getContext(), "_sp_quitweituo_timeout", "quitweituo_timeout", loginLengthValues.get(loginLengthPosition));
                loginLengthSpinner.setSelection(loginLengthPosition);
                loginLengthDialog.dismiss();
            }
        });
        ((Button) loginLengthDialog.findViewById(R.id.cancel_btn)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                loginLengthDialog.dismiss();
            }
        });
        // The dialog is shown only while HexinUtils.isHexinActivityFinished() returns false;
        // otherwise it is built but never shown.
        if (!HexinUtils.isHexinActivityFinished()) {
            loginLengthDialog.show();
        }
    }

    /**
     * 切换服务器对话框
     */
    private void showServerDialog() {
        final String[] allTypes = getContext().getResources().getStringArray(R.array.select_server);
        final SystemSettingServierselect serverSelectView = (SystemSettingServierselect) ((Activity) getContext()).getLayoutInflater().inflate(R.layout.component_server_select, null);
        serverSelectView.changeImageState(serverPosition);
        serverDialog = DialogFactory.createSwitchableViewDialog(getContext(), "选择服务器", serverSelectView, "取消", "确定", true);
        ((Button) serverDialog.findViewById(R.id.ok_btn)).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                int currentPositon = serverSelectView.getCurrentPisiont();
                // Computed before the checks, so serverType changes even when the switch is
                // refused.
                serverType = mapServerType(1, currentPositon);
                //如果当前是3座位  则需要获取用户信息首先判断
                int status = 1;//1 直接切换服务器 2 非VIP用户跳转提示页 3 需要重新登录
                // Only position 3 needs the user check; every other position switches at once.
                // With no UserInfo or a temporary one, the account action runs; a non-VIP sid
                // dispatches a separate ActionRequest; a VIP switches.
                if (currentPositon == 3) {
                    UserInfo userInfo = MiddlewareProxy.getUserInfo();
                    //此处要判读 userInfo不为null且不是在登录注销状态下
                    if (userInfo == null || userInfo.isTemporary()) {
                        status = 3;
                    } else {
                        boolean isTempUser = !HexinUtils.isUserVIP(MiddlewareProxy.getSidFromLocal());
                        if (isTempUser) {
                            status = 2;
                        } else {
                            status = 1;
                        }
                    }
                }
                if (status == 1) {
                    serverPosition = currentPositon;
                    Logger.e("sendlog", "SystemConfig 4.0 lastPosition=" + serverPosition);
                    // Connects first, then records the choice so updateServerText shows it later;
                    // the label is updated from the same position.
                    MiddlewareProxy.connectIndicatedServer(serverType);
                    //记录用户选择该服务器
                    MiddlewareProxy.recordUserSelectedServerType(serverType);
                    if (serverText != null) {
                        serverText.setText(allTypes[serverPosition]);
                    }
                } else if (status == 2) {
                    MiddlewareProxy.executorAction(new ActionRequest(0, 2800));
                } else if (status == 3) {
                    MiddlewareProxy.executorAction(new ActionWithFlag(1, 0, false));
                }
                // Every outcome closes the dialog, including the two that do not switch.
                serverDialog.dismiss();
            }
        });
        ((Button) serverDialog.findViewById(R.id.cancel_btn)).setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                serverDialog.dismiss();
            }
        });
        if (!HexinUtils.isHexinActivityFinished()) {
            serverDialog.show();
        }
    }

    /**
     * View 数组
     */
    View[] redLines = new View[2], dividers = new View[14];
    ImageView[] arrowImages = new ImageView[10];

    /**
     * Public so the page can be recoloured after a theme change. Every colour and drawable is
     * looked up again through ThemeManager on each call.
     */
    public void changeBackground() {
        settingText.setTextColor(ThemeManager.getColor(getContext(), R.color.text_dark_color));
        helpItem.setTextColor(ThemeManager.getColor(getContext(),R.color.text_dark_color));
        selectServerItem.setTextColor(ThemeManager.getColor(getContext(), R.color.hangqing_xuangu_rukou_textcolor));
        klineItem.setTextColor(ThemeManager.getColor(getContext(), R.color.hangqing_xuangu_rukou_textcolor));
        loginLengthItem.setTextColor(ThemeManager.getColor(getContext(), R.color.hangqing_xuangu_rukou_textcolor));
        keepAliveItem.setTextColor(ThemeManager.getColor(getContext(), R.color.hangqing_xuangu_rukou_textcolor));
        autoRotateItem.setTextColor(ThemeManager.getColor(getContext(), R.color.hangqing_xuangu_rukou_textcolor));
        daynightItem.setTextColor(ThemeManager.getColor(getContext(), R.color.hangqing_xuangu_rukou_textcolor));
        powerSavingItem.setTextColor(ThemeManager.getColor(getContext(), R.color.hangqing_xuangu_rukou_textcolor));
        pushItem.setTextColor(ThemeManager.getColor(getContext(), R.color.hangqing_xuangu_rukou_textcolor));
        switchAccountItem.setTextColor(ThemeManager.getColor(getContext(), R.color.hangqing_xuangu_rukou_textcolor));
        dingpanItem.setTextColor(ThemeManager.getColor(getContext(), R.color.hangqing_xuangu_rukou_textcolor));
        feedbackItem.setTextColor(ThemeManager.getColor(getContext(), R.color.hangqing_xuangu_rukou_textcolor));
        aboutUsItem.setTextColor(ThemeManager.getColor(getContext(), R.color.hangqing_xuangu_rukou_textcolor));
        checkUpdateItem.setTextColor(ThemeManager.getColor(getContext(), R.color.hangqing_xuangu_rukou_textcolor));
        shareItem.setTextColor(ThemeManager.getColor(getContext(), R.color.hangqing_xuangu_rukou_textcolor));
        standbyItem.setTextColor(ThemeManager.getColor(getContext(), R.color.hangqing_xuangu_rukou_textcolor));
        for (int i = 0; i < dividers.length; i++) {
            if (dividers[i] != null) {
                dividers[i].setBackgroundColor(ThemeManager.getColor(getContext(), R.color.list_divide_color));
            }
        }
        for (int i = 0; i < redLines.length; i++) {
            // Unlike dividers, red lines and arrows are not null-checked, so initTagViews must
            // have found each one.
            redLines[i].setBackgroundColor(ThemeManager.getColor(getContext(), R.color.systemsetting_dividercolor_red));
        }
        int length = arrowImages.length;
        for (int i = 0; i < length; i++) {
            arrowImages[i].setBackgroundResource(ThemeManager.getDrawableRes(getContext(), R.drawable.param_list_arrow));
        }
        // One background drawable is looked up once and shared by all rows.
        int resource = ThemeManager.getDrawableRes(getContext(), R.drawable.system_config_background);
        serverLayout.setBackgroundResource(resource);
        klineLayout.setBackgroundResource(resource);
        loginLengthLayout.setBackgroundResource(resource);
        keepAliveLayout.setBackgroundResource(resource);
        autoRotateLayout.setBackgroundResource(resource);
        daynightLayout.setBackgroundResource(resource);
        standbyLayout.setBackgroundResource(resource);
        powerSavingLayout.setBackgroundResource(resource);
        pushLayout.setBackgroundResource(resource);
        switchAccountLayout.setBackgroundResource(resource);
        dingpanLayout.setBackgroundResource(resource);
        feedbackLayout.setBackgroundResource(resource);
        aboutUsLayout.setBackgroundResource(resource);
        checkUpdateLayout.setBackgroundResource(resource);
        shareLayout.setBackgroundResource(resource);
    }


    /**
     * 更改自动旋转屏幕开关
     */
    public void changeAutoRotateCheckBox() {
        // Re-themes all three switches, not just the auto-rotate one.
        autoRotateSwitch.initTheme();
        keepAliveSwitch.initTheme();
        daynightSwitch.initTheme();
    }

    /**
     * 绑定所有界面显示项
     */
    private void bindTextViews() {
        // Must run before changeBackground. The keep-alive and day/night layouts found here are
        // the same rows that get separate click listeners in onFinishInflate.
        settingText = (TextView) findViewById(R.id.setting_text);
        helpItem = (TextView) findViewById(R.id.item_help);
        selectServerItem = (TextView) findViewById(R.id.item_select_servier);
        klineItem = (TextView) findViewById(R.id.item_kline);
        loginLengthItem = (TextView) findViewById(R.id.item_login_length);
        keepAliveItem = (TextView) findViewById(R.id.item_auto_keep_alive);
        autoRotateItem = (TextView) findViewById(R.id.item_auto_rotate_screen);
        daynightItem = (TextView) findViewById(R.id.item_switch_daynight);
        powerSavingItem = (TextView) findViewById(R.id.item_power_saving);
        pushItem = (TextView) findViewById(R.id.item_push);
        switchAccountItem = (TextView) findViewById(R.id.item_switch_account);
        dingpanItem = (TextView) findViewById(R.id.item_dingpan);
        feedbackItem = (TextView) findViewById(R.id.item_feedback);
        aboutUsItem = (TextView) findViewById(R.id.item_about_us);
        checkUpdateItem = (TextView) findViewById(R.id.item_check_update);
        shareItem = (TextView) findViewById(R.id.item_software_share);
        standbyItem = (TextView) findViewById(R.id.item_screen_standby);
        serverLayout = (RelativeLayout) findViewById(R.id.system_config_server);
        klineLayout = (RelativeLayout) findViewById(R.id.system_config_kline);
        loginLengthLayout = (RelativeLayout) findViewById(R.id.account_login_length_layout);
        keepAliveLayout = (RelativeLayout) findViewById(R.id.trans_auto_keep_alive);
        autoRotateLayout = (RelativeLayout) findViewById(R.id.system_config_auto_rotate);
        daynightLayout = (RelativeLayout) findViewById(R.id.system_config_switch_daynight);
        standbyLayout = (RelativeLayout) findViewById(R.id.screen_standby_layout);
        powerSavingLayout = (RelativeLayout) findViewById(R.id.system_config_power_saving_setting);
        pushLayout = (RelativeLayout) findViewById(R.id.system_config_push_setting);
        switchAccountLayout = (RelativeLayout) findViewById(R.id.system_config_switch_account);
        dingpanLayout = (RelativeLayout) findViewById(R.id.system_config_dingpan);
        feedbackLayout = (RelativeLayout) findViewById(R.id.system_config_feedback);
        aboutUsLayout = (RelativeLayout) findViewById(R.id.system_config_about_us);
        checkUpdateLayout = (RelativeLayout) findViewById(R.id.system_config_check_update);
        shareLayout = (RelativeLayout) findViewById(R.id.system_config_software_share);
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        // Both spinners share this listener and are told apart by the parent id.
        if (parent.getId() == R.id.account_login_length) {
            int value = -1;
            // A position outside the list stores -1. Example: position 1 stores 30 and position 2
            // stores -1.
            if (-1 < position && position < loginLengthValues.size()) {
                value = loginLengthValues.get(position);
            }
            SpUtils.saveInt(getContext(), "_sp_quitweituo_timeout", "quitweituo_timeout", value);
        } else if (parent.getId() == R.id.screen_standby_spinner) {
            // Consumes the flag, so only the first callback after an unmatched system timeout is
            // ignored.
            if (skipStandbySelection) {
                skipStandbySelection = false;
            } else if (-1 < position && position < screenTimeoutValues.size()) {
                // Example: position 2 writes 60000 ms to SCREEN_OFF_TIMEOUT.
                saveSystemSetting(Settings.System.SCREEN_OFF_TIMEOUT, screenTimeoutValues.get(position));
            }
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
    }

    private void saveSystemSetting(String name, int value) {
        // Null or empty names are ignored. Any exception from the write is caught and printed, so
        // callers are never told that a write failed.
        if (name != null && !"".equals(name)) {
            try {
                Settings.System.putInt(getContext().getContentResolver(), name, value);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}

/*
 * Runs a quick order panel. The user enters a price and a volume in two zooming edit fields that
 * are bound to a custom keyboard, and this view passes clicks, step buttons and keyboard actions
 * to a FlashOrderContract presenter, then shows whatever the presenter sends back. initData must
 * run after inflation: it gives orderType and stockInfo to the presenter and the confirm view,
 * then sets up theme, keyboard, labels, a starting price and position limits. The price watcher is
 * the hub, and each accepted price updates the order button, the deposit calculation, the saved
 * runtime price and the max-open request. The presenter can slide in a confirm view or move the
 * order button through its submitting, success and failure states, and removeData tears everything
 * down.
 */
package com.evtanix.android.weituo.flashorder;

import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.text.Editable;
import android.text.Selection;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evtanix.android.component.hangqing.ZoomInAndOutEditText;
import com.evtanix.android.moneyshot.R;
import com.evtanix.android.theme.ThemeManager;
import com.evtanix.android.view.RotateLoadingView;
import com.evtanix.app.event.struct.EQBasicStockInfo;
import com.evtanix.middleware.MiddlewareProxy;
import com.evtanix.util.HexinUtils;
import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.AnimatorSet;
import com.nineoldandroids.animation.ObjectAnimator;
import com.nineoldandroids.view.ViewHelper;

import java.util.Map;

import unnamed.FlashOrderManager;
import unnamed.FlashOrderPresenter;
import unnamed.GoldUtils;
import unnamed.HexinKeyboard;
import unnamed.MultiTypeSoftKeyboard;
import unnamed.DialogFactory;
import unnamed.ToastUtil;
import unnamed.FlashOrderContract;
import unnamed.RuntimeDataManager;
import unnamed.ActionRequest;
import unnamed.SubPageActionRequest;
import unnamed.RuntimeParam;
import unnamed.StatHelper;

/**
 * Panel view that gives the presenter a set of setters (price, volume, limits, button status,
 * dialogs) and sends every user action back to it; orderType values 3 and 4 are the ones
 * isPingCang treats specially.
 */
public class FlashOrderView extends FlashOrderBaseView implements View.OnClickListener {
    private ImageView closeImage;
    private TextView priceSubButton, priceAddButton, position1Button, position2Button, position3Button, position4Button;
    private RelativeLayout orderLayout;
    private TextView orderText, orderPriceText;
    private RotateLoadingView rotateLoading;
    private ImageView orderResultImage;
    private ZoomInAndOutEditText priceEdit, volumeEdit;
    private TextView volumeSubButton, volumeAddButton;
    private View dietingLayout, zhangtingLayout;
    private TextView dietingValue, zhangtingValue, maxVolumeText, baoZhengJinText;
    private RelativeLayout buySellContentLayout;
    /**
     * Sibling layout that holds the confirmation step; setConfirmLayoutView shows it in place of
     * buySellContentLayout and hides it again.
     */
    private FlashOrderConfirmView confirmView;
    private View closeLayout, backLayout;

    /**
     * Custom keyboard built in initKeyboard. It stays null until initData runs, so every use of it
     * is null-guarded.
     */
    private HexinKeyboard keyboard;
    /**
     * Effective order price, which can differ from the edit text: when the field is empty it holds
     * the manager's default price for orderType, or a price passed to setDuiShouJia.
     */
    private String price;
    /**
     * Raw text of the volume field, copied by its watcher; it is null until that watcher first
     * runs.
     */
    private String volume;
    /**
     * Starts at 0 and changes only when setMaxKaiCangDesc or setMaxPingCangDesc receives a digit
     * string; position buttons and keyboard shortcuts send it to the presenter as a string.
     */
    private long maxVolume; //可开仓或者可平仓最大数量
    /**
     * Set true when a custom keyboard panel is shown and false when it is fully hidden.
     */
    private boolean pricePressed;

    private String extraInfo = "";   //展示弹框中额外的消息

    private FlashOrderContract presenter;
    /**
     * Main-looper handler for the delayed back action and the 2000 ms button reset runnables;
     * removeData clears all of its pending callbacks.
     */
    private Handler handler = new Handler(Looper.getMainLooper());

    /**
     * Each constructor creates the presenter at once, so it already exists when onFinishInflate
     * binds the child views.
     */
    public FlashOrderView(Context context) {
        super(context);
        pricePressed = false;
        this.presenter = new FlashOrderPresenter(this);
    }

    public FlashOrderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        pricePressed = false;
        this.presenter = new FlashOrderPresenter(this);
    }

    public FlashOrderView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        pricePressed = false;
        this.presenter = new FlashOrderPresenter(this);
    }

    @Override
    protected void onFinishInflate() {
        // Child views exist only after inflation finishes, so lookups and listeners are wired here
        // and not in the constructors.
        super.onFinishInflate();
        bindViews();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Drops any focus the edit fields got during layout and hides the custom keyboard;
        // hideKeyboard skips the hide when the keyboard has not been built yet.
        clearFocus();
        hideKeyboard();
    }

    /**
     * Looks up every child by id and registers this view as their click listener. It also installs
     * the two text watchers that keep price, volume and the order button state in sync with what
     * is typed.
     */
    private void bindViews() {
        closeImage = (ImageView) findViewById(R.id.close_imageview);
        priceSubButton = (TextView) findViewById(R.id.content_price_sub);
        priceAddButton = (TextView) findViewById(R.id.content_price_add);
        position1Button = (TextView) findViewById(R.id.cangweiTextView1);
        position2Button = (TextView) findViewById(R.id.cangweiTextView2);
        position3Button = (TextView) findViewById(R.id.cangweiTextView3);
        position4Button = (TextView) findViewById(R.id.cangweiTextView4);
        orderLayout = (RelativeLayout) findViewById(R.id.bottom_order_layout);
        orderText = (TextView) findViewById(R.id.orderTextView);
        orderPriceText = (TextView) findViewById(R.id.orderPriceTextView);
        rotateLoading = (RotateLoadingView) findViewById(R.id.rotateView);
        orderResultImage = (ImageView) findViewById(R.id.order_result_imageview);
        priceEdit = (ZoomInAndOutEditText) findViewById(R.id.stockprice);
        // Both edit fields get the same zoom setup: typeface 0, the zoom animation switched on,
        // and a scaling factor of 0.2.
        priceEdit.setTypeface(0);
        priceEdit.setRunAnimator(true);
        priceEdit.setScaling(0.2);
        volumeEdit = (ZoomInAndOutEditText) findViewById(R.id.order_number_text);
        volumeEdit.setTypeface(0);
        volumeEdit.setRunAnimator(true);
        volumeEdit.setScaling(0.2);
        volumeSubButton = (TextView) findViewById(R.id.order_number_sub);
        volumeAddButton = (TextView) findViewById(R.id.order_number_add);
        dietingValue = (TextView) findViewById(R.id.dieting_value);
        zhangtingValue = (TextView) findViewById(R.id.zhangting_value);
        maxVolumeText = (TextView) findViewById(R.id.max_volume_textview);
        baoZhengJinText = (TextView) findViewById(R.id.baoZhengJinTextView);
        dietingLayout = findViewById(R.id.dieting_layout);
        zhangtingLayout = findViewById(R.id.zhangting_layout);
        backLayout = findViewById(R.id.backLayout);
        closeLayout = findViewById(R.id.closeLayout);
        buySellContentLayout = (RelativeLayout) findViewById(R.id.buy_or_sell_content_layout);
        confirmView = (FlashOrderConfirmView) findViewById(R.id.buy_or_sell_confirm_layout);

        backLayout.setOnClickListener(this);
        closeLayout.setOnClickListener(this);
        priceSubButton.setOnClickListener(this);
        priceAddButton.setOnClickListener(this);
        volumeSubButton.setOnClickListener(this);
        volumeAddButton.setOnClickListener(this);
        dietingLayout.setOnClickListener(this);
        zhangtingLayout.setOnClickListener(this);
        position1Button.setOnClickListener(this);
        position2Button.setOnClickListener(this);
        position4Button.setOnClickListener(this);
        position3Button.setOnClickListener(this);
        orderLayout.setOnClickListener(this);

        // The price watcher checks each edit. A rejected edit is rolled back to the text held
        // before it, and an accepted edit updates every value that depends on price.
        priceEdit.addTextChangedListener(new TextWatcher() {

            String previousText;

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int before,
                                          int count, int after) {
                // Saves the text as it was before the edit so afterTextChanged can put it back
                // when the new text is rejected.
                previousText = s.toString();
            }

            @Override
            public void afterTextChanged(Editable s) {
                String sString = s.toString();
                // The code treats -1 from GoldUtils.lastDotIndex as meaning the text has no dot.
                int lastDotIndex = GoldUtils.lastDotIndex(sString);
                // For AGTD any dot is rejected: the previous text is truncated to a whole number
                // and written back. setFlashOrderPrice calls setText, which runs this watcher
                // again with the restored text.
                if (isAGTD() && lastDotIndex != -1) {
                    setFlashOrderPrice(formatPriceValue(true, previousText));
                    String tip = getContext().getResources().getString(R.string.price_ag_must_integer);
                    showToast(tip);
                } else if (lastDotIndex != -1 && (sString.length() - 1 - lastDotIndex) > 2) {//控制输入位数
                    setFlashOrderPrice(formatPriceValue(isAGTD(), previousText));
                    String tip = getContext().getResources().getString(R.string.price_max_decimal_places);
                    showToast(tip);
                } else {
                    // An empty price, or one that no longer equals the value picked from the
                    // manager's selection, removes the highlight from that selection.
                    if (TextUtils.isEmpty(sString) || !TextUtils.equals(sString, FlashOrderManager.getInstance().getSelectedValue())) {
                        clearSelectedWuDangBg();
                    }
                    // An empty field falls back to the manager's price for the current orderType,
                    // so price is the value shown on the order button even while the field is
                    // blank.
                    price = TextUtils.isEmpty(sString) ? FlashOrderManager.getInstance().getPriceForType(orderType) : sString;
                    orderPriceText.setText(price);
                    // The presenter checks the price and volume pair and decides whether the order
                    // button looks enabled.
                    if (presenter.isValidInput(price, volume)) {
                        changeOrderBtnVisible(true);
                    } else {
                        changeOrderBtnVisible(false);
                    }
                    // Every accepted price triggers a deposit calculation, saves the price to
                    // runtime data and the price-line listeners, and starts a new max-open
                    // request, in that order.
                    calculateBaoZhengJin();
                    saveCurrentPrice(price);
                    requestMaxKaiCang();
                }
            }
        });
        // Unlike the price watcher, this one keeps the text unchanged and does not start a new
        // max-open request; a volume change only refreshes button state and the deposit.
        volumeEdit.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int before,
                                          int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Copies the raw text, which may be empty; the presenter's isValidInput decides
                // whether it is usable.
                volume = s.toString();
                if (presenter.isValidInput(price, volume)) {
                    changeOrderBtnVisible(true);
                } else {
                    changeOrderBtnVisible(false);
                }
                calculateBaoZhengJin();
            }
        });
    }

    @Override
    public void onClick(View v) {
        // Hides the custom keyboard first and goes back to the first page only after 180 ms.
        // removeData cancels this pending step if the view is torn down first.
        if (v == backLayout) {
            hideKeyboard();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (presenter != null) presenter.backToFirst();
                }
            }, 180);
        } else if (v == closeLayout) {
            presenter.hideOrderView();
        } else if (v == priceSubButton) {
            // Price steps send the current effective price and stockInfo together with a numeric
            // code that the presenter interprets; the sub and add buttons send different codes.
            presenter.onPriceStep(price, 2, stockInfo);
        } else if (v == priceAddButton) {
            presenter.onPriceStep(price, 1, stockInfo);
        } else if (v == volumeSubButton) {
            // Volume steps read the field text directly, not the cached volume value, and pass a
            // code that the presenter interprets.
            presenter.onVolumeStep(volumeEdit.getText().toString(), 13);
        } else if (v == volumeAddButton) {
            presenter.onVolumeStep(volumeEdit.getText().toString(), 12);
        } else if (v == zhangtingLayout) {
            // Tapping a limit value enters its displayed text as the price through the presenter;
            // while the limits are still unknown, that text is "--".
            presenter.onPriceInput(zhangtingValue.getText().toString());
        } else if (v == dietingLayout) {
            presenter.onPriceInput(dietingValue.getText().toString());
        } else if (v == position1Button) {
            // Each position button sends maxVolume with a code that depends on isPingCang, because
            // updatePositionButtons puts the labels in a different order for the two groups of
            // order types.
            if (isPingCang()) {
                presenter.onVolumeStep("" + maxVolume, 3);
            } else {
                presenter.onVolumeStep("" + maxVolume, 7);
            }
        } else if (v == position2Button) {
            if (isPingCang()) {
                presenter.onVolumeStep("" + maxVolume, 6);
            } else {
                presenter.onVolumeStep("" + maxVolume, 5);
            }
        } else if (v == position3Button) {
            if (isPingCang()) {
                presenter.onVolumeStep("" + maxVolume, 4);
            } else {
                presenter.onVolumeStep("" + maxVolume, 4);
            }
        } else if (v == position4Button) {
            if (isPingCang()) {
                presenter.onVolumeStep("" + maxVolume, 7);
            } else {
                presenter.onVolumeStep("" + maxVolume, 6);
            }
        } else if (v == orderLayout) {
            // When the volume field is empty, focus moves to it and the method returns right away,
            // so this click is not passed to reportOperation.
            if (TextUtils.isEmpty(volumeEdit.getText().toString())) {
                volumeEdit.requestFocus();
                return;
            } else {
                // Submits with the effective price and the cached volume; both watchers keep these
                // in step with the fields.
                presenter.submitOrder(stockInfo.stockCode, price, volume, orderType);
            }
        }
        // Every other click is recorded for statistics after it has been handled.
        reportOperation(v);
    }

    /**
     * Builds a statistics key under "shandian_caozuo." from the view that was clicked. Views it
     * does not recognise, such as backLayout, leave click null and record nothing.
     */
    private void reportOperation(View v) {
        String click = null;
        if (v == closeLayout) {
            click = "close";
        } else if (v == priceSubButton) {
            click = "jiagejian";
        } else if (v == priceAddButton) {
            click = "jiagejia";
        } else if (v == volumeSubButton) {
            click = "shoushujian";
        } else if (v == volumeAddButton) {
            click = "shoushujia";
        } else if (v == zhangtingLayout) {
            click = "zhangting";
        } else if (v == dietingLayout) {
            click = "dieting";
        } else if (v == position1Button || v == position2Button || v == position3Button || v == position4Button) {
            // Position buttons put an order-type prefix before a suffix that depends on the
            // button. For example, orderType 3 with position2Button records
            // "shandian_caozuo.pingduo2f3".
            if (orderType == 1) {
                click = "kaiduo";
            } else if (orderType == 2) {
                click = "kaikong";
            } else if (orderType == 3) {
                click = "pingduo";
            } else if (orderType == 4) {
                click = "pingkong";
            }
            if (v == position1Button) {
                if (!isPingCang()) {
                    click += "1f4";
                } else {
                    click += "quancang";
                }
            } else if (v == position2Button) {
                if (!isPingCang()) {
                    click += "1f3";
                } else {
                    click += "2f3";
                }
            } else if (v == position3Button) {
                if (!isPingCang()) {
                    click += "1f2";
                } else {
                    click += "1f2";
                }
            } else if (v == position4Button) {
                if (!isPingCang()) {
                    click += "2f3";
                } else {
                    click += "1f4";
                }
            }
        } else if (v == orderLayout) {
            if (orderType == 1) {
                click = "kaiduo";
            } else if (orderType == 2) {
                click = "kaikong";
            } else if (orderType == 3) {
                click = "pingduo";
            } else if (orderType == 4) {
                click = "pingkong";
            }
        } else if (v == priceEdit) {
            click = "jiagekuang";
        } else if (v == volumeEdit) {
            click = "shoushukuang";
        }
        if (click != null) StatHelper.recordStockNamed(String.format("shandian_caozuo.%s", click), stockInfo, false);
    }

    /**
     * Records a successful order as a contract letter followed by a type digit; for example, AUTD
     * with orderType 2 gives "a2". Codes not in the list get only the digit, and every orderType
     * other than 1 and 2 maps to "3".
     */
    private void reportOrderSuccess() {
        if (stockInfo != null && !TextUtils.isEmpty(stockInfo.stockCode)) {
            String click = "";
            if ("AUTD".equals(stockInfo.stockCode)) {
                click += "a";
            } else if ("mAUTD".equals(stockInfo.stockCode)) {
                click += "b";
            } else if ("AGTD".equals(stockInfo.stockCode)) {
                click += "c";
            } else if ("AUTN1".equals(stockInfo.stockCode)) {
                click += "d";
            } else if ("AUTN2".equals(stockInfo.stockCode)) {
                click += "e";
            }
            if (orderType == 1) {
                click += "1";
            } else if (orderType == 2) {
                click += "2";
            } else {
                click += "3";
            }
            StatHelper.recordStockNamed(String.format("shandian_caozuo.%s", click), stockInfo, false);
        }
    }

    private void reportOrderFailure() {
        String click = "shibai";
        StatHelper.recordStockNamed(String.format("shandian_caozuo.%s", click), stockInfo, false);
    }

    /**
     * Records under the "jianpan." prefix; code -101 adds "xiadan", and any other code records the
     * bare prefix.
     */
    private void reportKeyboardOrder(int keyCode) {
        String click = "jianpan.";
        if (keyCode == -101) {
            click += "xiadan";
        }
        if (click != null) StatHelper.recordNamed(click, true);
    }

    /**
     * True for orderType 3 or 4. This choice decides the button labels, the step codes, the
     * max-volume text and whether the deposit is calculated.
     */
    private boolean isPingCang() {
        return orderType == 3 || orderType == 4;
    }

    @Override
    public void initData(int orderType, EQBasicStockInfo stockInfo, int wuDangPos) {
        // Fields are set before presenter.init so the presenter and the confirm view both start
        // from the same type and stock.
        this.orderType = orderType;
        this.stockInfo = stockInfo;
        presenter.init(getContext(), this.orderType, this.stockInfo, wuDangPos);
        confirmView.initData(presenter, this.orderType, this.stockInfo, this);
        applyThemeColors();
        updateImeLabels();
        // The keyboard is built before the price is set, because setting the price runs the
        // watcher, and the watcher sets the keyboard display time and reads the validation state
        // through the style provider.
        initKeyboard();
        updateOrderButtonText();
        updatePositionButtons();
        // Price comes before position info, so for isPingCang types the volume prefilled from
        // stockInfo is checked against a price that is already set.
        initPriceFromCache();
        initPositionInfo();
    }

    /**
     * Uses the manager's selected code as the starting price only when it is numeric; otherwise it
     * falls back to the default for orderType. The selected code is then cleared so it applies to
     * one opening only.
     */
    private void initPriceFromCache() {
        String code = FlashOrderManager.getInstance().getSelectedCode();
        if (HexinUtils.isNumerical(code)) {
            setFlashOrderPrice(code);
        } else {
            resetPriceFromCache();
        }
        FlashOrderManager.getInstance().setSelectedCode(null);
    }

    private void resetPriceFromCache() {
        price = FlashOrderManager.getInstance().getPriceForType(orderType);
        // Clearing the field runs the price watcher, which picks the same default price; the
        // explicit assignments that follow make sure the button text and saved price match it.
        priceEdit.setText(null);
        orderPriceText.setText(price);
        saveCurrentPrice(price);
    }

    /**
     * Resets the order button to its idle look for the current orderType, matching status 0 of
     * setOrderBtnStatus except that clickability is left as it is.
     */
    private void updateOrderButtonText() {
        rotateLoading.setVisibility(GONE);
        orderResultImage.setVisibility(GONE);
        orderPriceText.setVisibility(VISIBLE);
        if (orderType == 1) {
            orderText.setText(R.string.flashorder_maiduo);
        } else if (orderType == 2) {
            orderText.setText(R.string.flashorder_maikong);
        } else if (orderType == 3) {
            orderText.setText(R.string.flashorder_pingduo);
        } else if (orderType == 4) {
            orderText.setText(R.string.flashorder_pingkong);
        }
    }

    /**
     * Opening types list the fractions from smallest to largest, and isPingCang types start with
     * "all" and then go from large to small, which is why onClick sends different codes per
     * branch.
     */
    private void updatePositionButtons() {
        if (orderType == 1 || orderType == 2) {
            position1Button.setText(getResources().getString(R.string.one_four_chicang));
            position2Button.setText(getResources().getString(R.string.one_third_chicang));
            position3Button.setText(getResources().getString(R.string.one_two_chicang));
            position4Button.setText(getResources().getString(R.string.two_third_chicang));
        } else if (isPingCang()) {
            position1Button.setText(getResources().getString(R.string.all_chicang));
            position2Button.setText(getResources().getString(R.string.two_third_chicang));
            position3Button.setText(getResources().getString(R.string.one_two_chicang));
            position4Button.setText(getResources().getString(R.string.one_four_chicang));
        }
    }

    /**
     * Applies the theme colours and backgrounds, then puts the order button and both input groups
     * into their disabled, unpressed look; setKeyboardDisplayTime is skipped here because the
     * keyboard is not built yet.
     */
    private void applyThemeColors() {
        int color_888888 = ThemeManager.getColor(getContext(), R.color.color_888888);
        int color_bbbbbb = ThemeManager.getColor(getContext(), R.color.color_bbbbbb);
        int disableTextColor = getResources().getColor(R.color.color_cccccc);
        int baoZhengJinTextColor = getResources().getColor(R.color.bg_ffc600);
        priceEdit.setTextColor(disableTextColor);
        priceEdit.setHintTextColor(color_888888);
        volumeEdit.setTextColor(disableTextColor);
        volumeEdit.setHintTextColor(color_888888);
        dietingValue.setTextColor(ThemeManager.getColor(getContext(), R.color.hangqing_textcolor_green));
        zhangtingValue.setTextColor(ThemeManager.getColor(getContext(), R.color.hangqing_textcolor_red));
        maxVolumeText.setTextColor(color_bbbbbb);
        position1Button.setTextColor(color_bbbbbb);
        position2Button.setTextColor(color_bbbbbb);
        position3Button.setTextColor(color_bbbbbb);
        position4Button.setTextColor(color_bbbbbb);
        baoZhengJinText.setTextColor(baoZhengJinTextColor);
        ((TextView) findViewById(R.id.zhangting_textview)).setTextColor(color_bbbbbb);
        ((TextView) findViewById(R.id.dieting_textview)).setTextColor(color_bbbbbb);
        orderPriceText.setTextColor(ThemeManager.getColor(getContext(), R.color.color_white));
        orderText.setTextColor(ThemeManager.getColor(getContext(), R.color.color_white));

        position1Button.setBackgroundResource(ThemeManager.getDrawableRes(getContext(), R.drawable.flash_trade_chicang_bg));
        position2Button.setBackgroundResource(ThemeManager.getDrawableRes(getContext(), R.drawable.flash_trade_chicang_bg));
        position4Button.setBackgroundResource(ThemeManager.getDrawableRes(getContext(), R.drawable.flash_trade_chicang_bg));
        position3Button.setBackgroundResource(ThemeManager.getDrawableRes(getContext(), R.drawable.flash_trade_chicang_bg));
        baoZhengJinText.setBackgroundResource(ThemeManager.getDrawableRes(getContext(), R.drawable.flashorder_baozhengjin));
        buySellContentLayout.setBackgroundColor(ThemeManager.getColor(getContext(), R.color.titlebar_color_black));
        confirmView.setBackgroundColor(ThemeManager.getColor(getContext(), R.color.titlebar_color_black));
        changeOrderBtnVisible(false);
        setPriceBackground(false);
        setVolumeBackground(false);
    }

    /**
     * Gives both fields a Done action labelled with the order type's text, so the system
     * keyboard's action key names the order it relates to.
     */
    private void updateImeLabels() {
        priceEdit.setImeOptions(EditorInfo.IME_ACTION_DONE);
        volumeEdit.setImeOptions(EditorInfo.IME_ACTION_DONE);

        if (orderType == 1) {
            priceEdit.setImeActionLabel(getResources().getString(R.string.flashorder_maiduo), EditorInfo.IME_ACTION_DONE);
            volumeEdit.setImeActionLabel(getResources().getString(R.string.flashorder_maiduo), EditorInfo.IME_ACTION_DONE);
        } else if (orderType == 2) {
            priceEdit.setImeActionLabel(getResources().getString(R.string.flashorder_maikong), EditorInfo.IME_ACTION_DONE);
            volumeEdit.setImeActionLabel(getResources().getString(R.string.flashorder_maikong), EditorInfo.IME_ACTION_DONE);
        } else if (orderType == 3) {
            priceEdit.setImeActionLabel(getResources().getString(R.string.flashorder_pingduo), EditorInfo.IME_ACTION_DONE);
            volumeEdit.setImeActionLabel(getResources().getString(R.string.flashorder_pingduo), EditorInfo.IME_ACTION_DONE);
        } else if (orderType == 4) {
            priceEdit.setImeActionLabel(getResources().getString(R.string.flashorder_pingkong), EditorInfo.IME_ACTION_DONE);
            volumeEdit.setImeActionLabel(getResources().getString(R.string.flashorder_pingkong), EditorInfo.IME_ACTION_DONE);
        }
    }

    /**
     * Binds priceEdit under code 11 and volumeEdit under code 10; pressListener checks those same
     * codes to decide which input group to highlight.
     */
    private void initKeyboard() {
        keyboard = new HexinKeyboard(getContext());

        HexinKeyboard.KeyboardBinding priceBinding = new HexinKeyboard.KeyboardBinding(priceEdit, 11);
        keyboard.addBinding(priceBinding);

        HexinKeyboard.KeyboardBinding volumeBinding = new HexinKeyboard.KeyboardBinding(volumeEdit, 10);
        keyboard.addBinding(volumeBinding);

        keyboard.setViewListener(pressListener);

        HexinKeyboard.KeyboardActionListener actionListener = new HexinKeyboard.KeyboardActionListener() {
            @Override
            public void onKeyClick(int primaryCode, View view) {
                // The keyboard's order key submits only while orderLayout is clickable, so it
                // follows the same gating as the on-screen button, including the submitting and
                // result states.
                if (primaryCode == -101
                        && orderLayout.isClickable()) {
                    reportKeyboardOrder(primaryCode);
                    presenter.submitOrder(stockInfo.stockCode, price, volume, orderType);
                }
            }

            @Override
            public void onKeyAction(int primaryCode, View view, int[] nextPos) {
                // -60005 clears the price, which sends the watcher back to the default price; the
                // other codes turn into presenter volume steps based on maxVolume.
                if (primaryCode == -60005) {
                    priceEdit.setText(null);
                } else if (primaryCode == -60001) {
                    presenter.onVolumeStep("" + maxVolume, 4);
                } else if (primaryCode == -60000) {
                    presenter.onVolumeStep("" + maxVolume, 3);
                } else if (primaryCode == -60002) {
                    presenter.onVolumeStep("" + maxVolume, 5);
                } else if (primaryCode == -60004) {
                    presenter.onVolumeStep("" + maxVolume, 6);
                } else if (primaryCode == -60003) {
                    presenter.onVolumeStep("" + maxVolume, 7);
                }
            }
        };

        HexinKeyboard.KeyboardStyleProvider styleProvider = new HexinKeyboard.KeyboardStyleProvider() {
            @Override
            public String getValue() {
                return price;
            }

            @Override
            public int getTextColor(int primaryCode) {
                // Only key 100001 gets a custom colour and background, and these follow the same
                // isValidInput check as the order button. Every other key gets -1.
                if (primaryCode == 100001) {
                    return (presenter != null && presenter.isValidInput(price, volume)) ?
                            ThemeManager.getColor(getContext(), R.color.color_white)
                            : ThemeManager.getColor(getContext(), R.color.color_888888);
                }
                return -1;
            }

            @Override
            public int getBackgroundRes(int primaryCode) {
                if (primaryCode == 100001) {
                    if (presenter == null || !presenter.isValidInput(price, volume)) {
                        return ThemeManager.getDrawableRes(getContext(), R.drawable.flash_order_unclickable_bg);
                    }
                    // A valid key gets the selector for its order type; types 3 and 4 share one
                    // selector. A type outside 1 to 4 falls through to -1.
                    if (orderType == 1)
                        return ThemeManager.getDrawableRes(getContext(), R.drawable.flashorder_maiduo_selector);
                    else if (orderType == 2)
                        return ThemeManager.getDrawableRes(getContext(), R.drawable.flashorder_maikong_selector);
                    else if (orderType == 3 || orderType == 4)
                        return ThemeManager.getDrawableRes(getContext(), R.drawable.flashorder_pingcang_selector);
                }
                return -1;
            }
        };

        keyboard.setActionListener(actionListener);
        keyboard.setStyleProvider(styleProvider);
        // Registers the keyboard with the current page so the middleware knows which keyboard
        // belongs to it.
        MiddlewareProxy.registeHexinKeyboardToCurrentPage(keyboard);
    }

    /**
     * Highlights the input group whose bound field is showing the custom keyboard, and hands the
     * system keyboard back to the presenter when the custom one is hidden.
     */
    private MultiTypeSoftKeyboard.ViewListener pressListener = new MultiTypeSoftKeyboard.ViewListener() {
        @Override
        public void onViewShown(int code, View currentView) {
            pricePressed = true;
            // Hides the system input method so it does not show on top of the custom keyboard.
            presenter.hideKeyboard(getContext());
            if (code == 11) {
                setPriceBackground(true);
                setVolumeBackground(false);
            } else if (code == 10) {
                setVolumeBackground(true);
                setPriceBackground(false);
            }
            reportOperation(currentView);
        }

        @Override
        public void onViewHidden(int code, View currentView) {
            // Hiding can happen while switching between the two fields. If the keyboard is still
            // showing, the flags and highlights are left alone.
            if (keyboard != null && keyboard.isShowing()) return;
            pricePressed = false;
            presenter.showKeyboardDelayed(getContext());
            if (code == 11) {
                setPriceBackground(false);
            } else if (code == 10) {
                setVolumeBackground(false);
            }
        }
    };

    /**
     * Limit prices start as white "--" until setViewData supplies values. For isPingCang types the
     * stock's available amount sets both the max text and the starting volume; for the other types
     * the max is shown as unknown.
     */
    private void initPositionInfo() {
        dietingValue.setText("--");
        dietingValue.setTextColor(ThemeManager.getColor(getContext(), R.color.hangqing_textcolor_white));
        zhangtingValue.setText("--");
        zhangtingValue.setTextColor(ThemeManager.getColor(getContext(), R.color.hangqing_textcolor_white));
        if (isPingCang()) {
            setMaxPingCangDesc(stockInfo.getKeYong());
            setFlashOrderVolume(stockInfo.getKeYong());
        } else {
            setMaxKaiCangDesc(null);
        }
    }

    @Override
    public void refreshFlashOrderView() {
        // Asks the presenter for fresh order data; setConfirmLayoutView also calls this when it
        // returns from the confirm view.
        presenter.requestOrder();
    }

    @Override
    public void setViewData(Map<String, String> orderInfoMap) {
        // Applies whatever keys are present. The limits are updated only when both are given,
        // kaicang only for non-isPingCang types, and a baozhengjin value is always passed to
        // showBaoZhengJin.
        if (orderInfoMap != null) {
            if (orderInfoMap.containsKey("dieting") && orderInfoMap.containsKey("zhangting")) {
                String dieting = orderInfoMap.get("dieting");
                String zhangting = orderInfoMap.get("zhangting");
                // For AGTD the limit prices are shown as whole numbers, so "5123.00" becomes
                // "5123".
                dietingValue.setText(formatPriceValue(isAGTD(), dieting));
                dietingValue.setTextColor(ThemeManager.getColor(getContext(), R.color.hangqing_textcolor_green));
                zhangtingValue.setText(formatPriceValue(isAGTD(), zhangting));
                zhangtingValue.setTextColor(ThemeManager.getColor(getContext(), R.color.hangqing_textcolor_red));
            }
            if (orderInfoMap.containsKey("kaicang")) {
                String keyong = orderInfoMap.get("kaicang");
                if (!isPingCang()) {
                    setMaxKaiCangDesc(keyong);
                }
            }
            if (orderInfoMap.containsKey("baozhengjin")) {
                String baozhengjin = orderInfoMap.get("baozhengjin");
                showBaoZhengJin(baozhengjin);
            }
        }
    }

    private boolean isAGTD() {
        if (stockInfo == null) return false;
        return "AGTD".equals(stockInfo.stockCode);
    }

    // 格式化成string
    private String formatPriceValue(boolean isInter, String priceValue) {
        // Truncates toward zero when isInter is set and the text is numeric, so "12.9" becomes
        // "12"; any other text, including null, is returned as it is.
        return isInter && HexinUtils.isNumerical(priceValue) ? "" + (long) (Double.parseDouble(priceValue)) : priceValue;
    }

    /**
     * 计算保证金
     */
    @Override
    public void calculateBaoZhengJin() {
        // The deposit is calculated only for the non-isPingCang types.
        if (presenter != null && !isPingCang()) {
            presenter.calculateDeposit(price, volume);
        }
    }

    private void showBaoZhengJin(String depositPrice) {
        // An empty or null deposit hides the label; otherwise it is formatted into the string
        // resource and the label is resized to fit.
        if (TextUtils.isEmpty(depositPrice)) {
            baoZhengJinText.setVisibility(GONE);
        } else {
            baoZhengJinText.setVisibility(VISIBLE);
            String baoZhengJinStr = String.format(getResources().getString(R.string.flashorder_baozhengjin), depositPrice);
            fitTextWidth(baoZhengJinText, baoZhengJinStr);
            baoZhengJinText.setText(baoZhengJinStr);
        }
    }

    private void fitTextWidth(TextView target, String text) {
        if (!TextUtils.isEmpty(text)) {
            // Fixes the text size at the 12dp dimension, then sets the layout width to the
            // measured text plus horizontal padding. For example, 80 px of text with 6 px padding
            // on each side gives 92 px.
            target.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(R.dimen.dimen_12dp));
            int width = (int) (target.getPaint().measureText(text) + target.getPaddingLeft() + target.getPaddingRight());
            ViewGroup.LayoutParams layoutParams = target.getLayoutParams();
            layoutParams.width = width;
            target.setLayoutParams(layoutParams);
        }
    }

    /**
     * 动态请求可开仓数量
     */
    public void requestMaxKaiCang() {
        // Resets the shown max to "--" while the presenter works again from the new price;
        // maxVolume keeps its old value until a digit string arrives.
        if (!isPingCang()) {
            setMaxKaiCangDesc(null);    //置空重新获取详情
            if (HexinUtils.isNumerical(price)) {
                presenter.onCodeChanged(price);
            }
        }
    }

    private void setMaxKaiCangDesc(String keyongStr) {
        // A digit string updates both maxVolume and the text; anything else shows "--" and leaves
        // maxVolume unchanged.
        if (HexinUtils.isDigital(keyongStr)) {
            maxVolume = Long.valueOf(keyongStr);
            String maxKaiCangStr = String.format(getResources().getString(R.string.flashorder_max_kaicang), keyongStr);
            maxVolumeText.setText(maxKaiCangStr);
        } else {
            String maxKaiCangStr = String.format(getResources().getString(R.string.flashorder_max_kaicang), "--");
            maxVolumeText.setText(maxKaiCangStr);
        }
    }

    /**
     * Same rules as setMaxKaiCangDesc but with the closing text resource; it is called from
     * initPositionInfo with the stock's available amount.
     */
    private void setMaxPingCangDesc(String keyongStr) {
        if (HexinUtils.isDigital(keyongStr)) {
            maxVolume = Long.valueOf(keyongStr);
            String maxPingCangStr = String.format(getResources().getString(R.string.flashorder_max_pingcang), keyongStr);
            maxVolumeText.setText(maxPingCangStr);
        } else {
            String maxPingCangStr = String.format(getResources().getString(R.string.flashorder_max_pingcang), "--");
            maxVolumeText.setText(maxPingCangStr);
        }
    }

    @Override
    public void changeOrderBtnVisible(boolean validPriceAndOrder) {
        if (validPriceAndOrder) {
            orderPriceText.setTextColor(ThemeManager.getColor(getContext(), R.color.color_white));
            orderText.setTextColor(ThemeManager.getColor(getContext(), R.color.color_white));
            // Even when the input is valid, the button can be clicked only while neither the
            // loading spinner nor the result icon is visible, so validation cannot re-enable it
            // during a submit or while a result is shown.
            orderLayout.setClickable(rotateLoading.getVisibility() != VISIBLE && orderResultImage.getVisibility() != VISIBLE);
            if (orderType == 1) {
                orderLayout.setBackgroundResource(ThemeManager.getDrawableRes(getContext(), R.drawable.transaction_maiduo_selector));
            } else if (orderType == 2) {
                orderLayout.setBackgroundResource(ThemeManager.getDrawableRes(getContext(), R.drawable.transaction_maikong_selector));
            } else if (isPingCang()) {
                orderLayout.setBackgroundResource(ThemeManager.getDrawableRes(getContext(), R.drawable.transaction_pingcang_selector));
            }
        } else {
            orderPriceText.setTextColor(ThemeManager.getColor(getContext(), R.color.color_888888));
            orderText.setTextColor(ThemeManager.getColor(getContext(), R.color.color_888888));
            orderLayout.setBackgroundResource(R.drawable.shape_flashorder_unclickable);
        }
        // Every state change sets the keyboard display time to 800.
        setKeyboardDisplayTime(800);
    }

    private void setKeyboardDisplayTime(int keyboardDisplayTime) {
        if (keyboard != null) {
            keyboard.setDisplayTime(keyboardDisplayTime);
        }
    }

    @Override
    public void clearData() {
        // Volume is cleared before price so that when the price watcher runs, it checks against an
        // empty volume.
        volumeEdit.setText("");
        changeOrderBtnVisible(false);
        priceEdit.setText("");
        setSelection(priceEdit);
        zhangtingValue.setText("--");
        dietingValue.setText("--");
    }

    /**
     * Moves the cursor to the end of the field's text.
     */
    private void setSelection(EditText editText) {
        if (editText != null) {
            Editable editable = editText.getText();
            if (editable != null) {
                Selection.setSelection(editable, editable.toString().length());
            }
        }
    }

    @Override
    public void removeData() {
        // Stops the presenter, then removes every pending handler task (the delayed back action
        // and both reset runnables) so none runs after teardown.
        presenter.destroy();
        handler.removeCallbacksAndMessages(null);
        hideKeyboard();
        dismissDialog();
    }

    /**
     * Posted 2000 ms after a failure to put the order button back in its idle, clickable state.
     */
    private Runnable resetFailRunnable = new Runnable() {
        @Override
        public void run() {
            setOrderBtnStatus(0);
        }
    };

    /**
     * Posted 2000 ms after a success to close the whole order view through the manager.
     */
    private Runnable resetSuccessRunnable = new Runnable() {
        @Override
        public void run() {
            FlashOrderManager.getInstance().dismissOrderView();
        }
    };

    @Override
    public void setFlashOrderPrice(String priceValue) {
        // Setting the text runs the price watcher, so all checks and side effects of a typed price
        // apply here as well.
        priceEdit.setText(priceValue);
        setSelection(priceEdit);
    }

    @Override
    public void setFlashOrderVolume(String amount) {
        // Non-numeric input empties the field; either way the volume watcher runs and updates the
        // cached volume.
        if (HexinUtils.isNumerical(amount)) {
            volumeEdit.setText(amount);
        } else {
            volumeEdit.setText(null);
        }
        setSelection(volumeEdit);
    }

    @Override
    public String getPriceEditTextValue() {
        return priceEdit.getText().toString();
    }

    @Override
    public void setDuiShouJia(String price) {
        // Applies the given price only while the price field is empty, so a price the user typed
        // is never replaced. The field stays empty, and only the effective price, the button text
        // and the saved price change.
        if (HexinUtils.isNumerical(price) && TextUtils.isEmpty(priceEdit.getText())) {
            this.price = price;
            orderPriceText.setText(this.price);
            saveCurrentPrice(this.price);
            setKeyboardDisplayTime(800);
        }
    }

    @Override
    public void showConfirmView() {
        setConfirmLayoutView(true);
    }

    @Override
    public boolean setConfirmLayoutView(final boolean isShowConfirm) {
        hideKeyboard();
        // Below API 11 it swaps visibility at once. From API 11 the content fades while the
        // confirm view slides horizontally over the view's width in 150 ms, and visibility is
        // finalised when the animation ends.
        if (Build.VERSION.SDK_INT < 11) {
            if (isShowConfirm) {
                // The confirm view gets a snapshot of the effective price and the volume field
                // text at the moment it opens.
                String buySellPrice = price;
                String buySellVolume = volumeEdit.getText().toString();
                confirmView.updateConfirmData(stockInfo, extraInfo, buySellPrice, buySellVolume);
                confirmView.setVisibility(VISIBLE);
                buySellContentLayout.setVisibility(GONE);
            } else {
                buySellContentLayout.setVisibility(VISIBLE);
                confirmView.setVisibility(GONE);
                refreshFlashOrderView();
            }
        } else {
            int width = getWidth();
            ObjectAnimator objectAnimator1;
            int startX, endX;
            if (isShowConfirm) {
                objectAnimator1 = ObjectAnimator.ofFloat(buySellContentLayout, "alpha", 1, 0);
                String buySellPrice = price;
                String buySellVolume = volumeEdit.getText().toString();
                confirmView.updateConfirmData(stockInfo, extraInfo, buySellPrice, buySellVolume);
                confirmView.setVisibility(VISIBLE);
                // Places the confirm view one full width off to the left before it slides to x =
                // 0; closing slides it back to -width.
                ViewHelper.setX(confirmView, -width);
                startX = -width;
                endX = 0;
            } else {
                buySellContentLayout.setVisibility(VISIBLE);
                objectAnimator1 = ObjectAnimator.ofFloat(buySellContentLayout, "alpha", 0, 1);
                startX = 0;
                endX = -width;
            }
            objectAnimator1.setDuration(150);
            ObjectAnimator objectAnimator2 = ObjectAnimator.ofFloat(confirmView, "x", startX, endX);
            objectAnimator2.setDuration(150);
            AnimatorSet animatorSet = new AnimatorSet();
            animatorSet.playTogether(objectAnimator1, objectAnimator2);
            animatorSet.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animator) {
                }

                @Override
                public void onAnimationEnd(Animator animator) {
                    // The content layout is hidden only after the slide finishes, and closing
                    // refreshes data only once the confirm view has moved away.
                    if (isShowConfirm) {
                        buySellContentLayout.setVisibility(GONE);
                    } else {
                        if (confirmView != null) {
                            confirmView.setVisibility(GONE);
                        }
                        refreshFlashOrderView();
                    }
                }

                @Override
                public void onAnimationCancel(Animator animator) {
                }

                @Override
                public void onAnimationRepeat(Animator animator) {
                }
            });
            animatorSet.start();
        }
        return true;
    }

    @Override
    public void hideKeyboard() {
        if (keyboard != null) {
            keyboard.hide();
        }
    }

    @Override
    public void setOrderBtnStatus(int status) {
        // Status 0 restores the idle button, 1 shows the spinner and blocks clicks, 2 shows
        // success and closes after 2000 ms, and 3 shows failure and resets after 2000 ms.
        if (status == 0) {
            orderLayout.setClickable(true);
            rotateLoading.setVisibility(GONE);
            orderResultImage.setVisibility(GONE);
            orderPriceText.setVisibility(VISIBLE);
            if (orderType == 1) {
                orderText.setText(R.string.flashorder_maiduo);
            } else if (orderType == 2) {
                orderText.setText(R.string.flashorder_maikong);
            } else if (orderType == 3) {
                orderText.setText(R.string.flashorder_pingduo);
            } else if (orderType == 4) {
                orderText.setText(R.string.flashorder_pingkong);
            }
        } else if (status == 1) {
            orderLayout.setClickable(false);
            showSubmitting();
            orderPriceText.setVisibility(GONE);
            orderText.setText(R.string.flashorder_weituo_submitting);
        } else if (status == 2) {
            reportOrderSuccess();
            orderLayout.setClickable(false);
            hideSubmitting();
            orderResultImage.setVisibility(VISIBLE);
            orderResultImage.setBackgroundResource(R.drawable.flashorder_success);
            orderPriceText.setVisibility(GONE);
            orderText.setText(R.string.flashorder_weituo_success);
            // Any earlier pending runnable is removed before posting, so repeated results schedule
            // only one delayed action.
            handler.removeCallbacks(resetSuccessRunnable);
            handler.postDelayed(resetSuccessRunnable, 2000);
        } else if (status == 3) {
            reportOrderFailure();
            orderLayout.setClickable(false);
            hideSubmitting();
            orderResultImage.setVisibility(VISIBLE);
            orderResultImage.setBackgroundResource(R.drawable.flashorder_fail);
            orderPriceText.setVisibility(GONE);
            orderText.setText(R.string.flashorder_weituo_fail);
            handler.removeCallbacks(resetFailRunnable);
            handler.postDelayed(resetFailRunnable, 2000);
        }
    }

    @Override
    public void showDialog(final int action, String title, String content, String cancel, String ok) {
        // Closes any open dialog before building a new one in the shared dialog field.
        dismissDialog();
        dialog = DialogFactory.createConfirmDialog(getContext(), title, content, cancel, ok);
        Button cancelBtn = (Button) dialog.findViewById(R.id.cancel_btn);
        cancelBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissDialog();
            }
        });
        Button okBtn = (Button) dialog.findViewById(R.id.ok_btn);
        okBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissDialog();
                // Action 1 records the confirm click and dispatches the revoke request, action 2
                // dispatches the order request, and any other action only closes the dialog.
                if (action == 1) {
                    reportConfirmClick();
                    submitRevokeRequest();
                } else if (action == 2) {
                    submitOrderRequest();
                }
            }
        });
        dialog.show();
    }

    @Override
    public void clearSelectedWuDangBg() {
        FlashOrderManager.getInstance().clearSelectedBg();
    }

    private void reportConfirmClick() {
        StatHelper.recordStockNamed(String.format("shandian_caozuo.%s", "ksrujin"), stockInfo, false);
    }

    protected void submitRevokeRequest() {
        MiddlewareProxy.executorAction(new SubPageActionRequest(1, 11620, 11621));
    }

    /**
     * Writes the effective price and cached volume into the shared stockInfo object, then attaches
     * it to the sub-page request sent through the middleware.
     */
    protected void submitOrderRequest() {
        ActionRequest actionRequest = new SubPageActionRequest(1, 11605, 11606);
        stockInfo.orderPrice = price;
        stockInfo.orderNum = volume;
        actionRequest.setParam(new RuntimeParam(1, stockInfo));
        MiddlewareProxy.executorAction(actionRequest);
    }

    @Override
    public void showToast(String toast) {
        // Shows the toast for 2000 ms with the last argument set to 0.
        ToastUtil.showToast(getContext(), toast, 2000, 0);
    }

    private void showSubmitting() {
        rotateLoading.setVisibility(View.VISIBLE);
        rotateLoading.startRotate();
    }

    private void hideSubmitting() {
        rotateLoading.setVisibility(View.GONE);
        rotateLoading.stopRotate();
    }

    /**
     * A pressed field group gets the solid drawables for its order type, and an idle group gets
     * selectors and the default field shape; every type other than 1 and 2 uses the closing
     * drawables.
     */
    private void setPriceBackground(boolean isPressed) {
        if (isPressed) {
            if (orderType == 1) {
                priceSubButton.setBackgroundResource(R.drawable.flashorder_maiduo_sub);
                priceEdit.setBackgroundResource(R.drawable.shape_flashorder_price_textview_maiduo);
                priceAddButton.setBackgroundResource(R.drawable.flashorder_maiduo_add);
            } else if (orderType == 2) {
                priceSubButton.setBackgroundResource(R.drawable.flashorder_maikong_sub);
                priceEdit.setBackgroundResource(R.drawable.shape_flashorder_price_textview_maikong);
                priceAddButton.setBackgroundResource(R.drawable.flashorder_maikong_add);
            } else {
                priceSubButton.setBackgroundResource(R.drawable.flashorder_pingcang_sub);
                priceEdit.setBackgroundResource(R.drawable.shape_flashorder_price_textview_pingcang);
                priceAddButton.setBackgroundResource(R.drawable.flashorder_pingcang_add);
            }
        } else {
            if (orderType == 1) {
                priceSubButton.setBackgroundResource(R.drawable.selector_flashorder_maiduo_sub);
                priceEdit.setBackgroundResource(R.drawable.shape_flashorder_price_textview_default);
                priceAddButton.setBackgroundResource(R.drawable.selector_flashorder_maiduo_add);
            } else if (orderType == 2) {
                priceSubButton.setBackgroundResource(R.drawable.selector_flashorder_maikong_sub);
                priceEdit.setBackgroundResource(R.drawable.shape_flashorder_price_textview_default);
                priceAddButton.setBackgroundResource(R.drawable.selector_flashorder_maikong_add);
            } else {
                priceSubButton.setBackgroundResource(R.drawable.selector_flashorder_pingcang_sub);
                priceEdit.setBackgroundResource(R.drawable.shape_flashorder_price_textview_default);
                priceAddButton.setBackgroundResource(R.drawable.selector_flashorder_pingcang_add);
            }
        }
    }

    /**
     * Volume counterpart of setPriceBackground, using the same drawables and the same orderType
     * branches.
     */
    private void setVolumeBackground(boolean isPressed) {
        if (isPressed) {
            if (orderType == 1) {
                volumeSubButton.setBackgroundResource(R.drawable.flashorder_maiduo_sub);
                volumeEdit.setBackgroundResource(R.drawable.shape_flashorder_price_textview_maiduo);
                volumeAddButton.setBackgroundResource(R.drawable.flashorder_maiduo_add);
            } else if (orderType == 2) {
                volumeSubButton.setBackgroundResource(R.drawable.flashorder_maikong_sub);
                volumeEdit.setBackgroundResource(R.drawable.shape_flashorder_price_textview_maikong);
                volumeAddButton.setBackgroundResource(R.drawable.flashorder_maikong_add);
            } else {
                volumeSubButton.setBackgroundResource(R.drawable.flashorder_pingcang_sub);
                volumeEdit.setBackgroundResource(R.drawable.shape_flashorder_price_textview_pingcang);
                volumeAddButton.setBackgroundResource(R.drawable.flashorder_pingcang_add);
            }
        } else {
            if (orderType == 1) {
                volumeSubButton.setBackgroundResource(R.drawable.selector_flashorder_maiduo_sub);
                volumeEdit.setBackgroundResource(R.drawable.shape_flashorder_price_textview_default);
                volumeAddButton.setBackgroundResource(R.drawable.selector_flashorder_maiduo_add);
            } else if (orderType == 2) {
                volumeSubButton.setBackgroundResource(R.drawable.selector_flashorder_maikong_sub);
                volumeEdit.setBackgroundResource(R.drawable.shape_flashorder_price_textview_default);
                volumeAddButton.setBackgroundResource(R.drawable.selector_flashorder_maikong_add);
            } else {
                volumeSubButton.setBackgroundResource(R.drawable.selector_flashorder_pingcang_sub);
                volumeEdit.setBackgroundResource(R.drawable.shape_flashorder_price_textview_default);
                volumeAddButton.setBackgroundResource(R.drawable.selector_flashorder_pingcang_add);
            }
        }
    }

    /**
     * The runtime data manager may be null, in which case only the manager's price-line listeners
     * are told about the new price.
     */
    private void saveCurrentPrice(String price) {
        RuntimeDataManager runtimeDataManager = MiddlewareProxy.getmRuntimeDataManager();
        if (runtimeDataManager != null) {
            runtimeDataManager.setOrderPrice(price);
        }
        FlashOrderManager.getInstance().notifyPriceLine(price);
    }

}

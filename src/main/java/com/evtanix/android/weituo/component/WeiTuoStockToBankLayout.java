/*
 * Implements a transfer form page whose amount field and passwordEdit field feed a server request
 * through MiddlewareProxy, with a custom keyboard in place of the system one. onFinishInflate
 * wires the views; each onForeground themes the page, builds the keyboard when needed and asks for
 * account info. Submitting goes through onTransferClicked, which validates the inputs and calls
 * sendTransfer. receive hands server replies to a main-looper Handler: a DialogMessage with id
 * 3146 opens a confirm dialog whose OK calls sendTransferRequest, and id 3148 clears the form and
 * re-queries the balance. Every request is tagged with the id held in instanceId.
 */
package com.evtanix.android.weituo.component;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evtanix.android.moneyshot.R;
import com.evtanix.android.theme.ThemeManager;
import com.evtanix.exception.QueueFullException;
import com.evtanix.middleware.MiddlewareProxy;
import com.evtanix.util.HexinUtils;

import unnamed.AccountManager;
import unnamed.ActionRequest;
import unnamed.SubPageActionRequest;
import unnamed.ActionWithFlag;
import unnamed.ComponentContainer;
import unnamed.DataChannel;
import unnamed.DialogFactory;
import unnamed.DialogMessage;
import unnamed.FieldDataStruct;
import unnamed.HexinKeyboard;
import unnamed.InstanceIdManager;
import unnamed.ServerMessage;
import unnamed.PageComponent;
import unnamed.RuntimeParam;
import unnamed.MultiTypeSoftKeyboard;
import unnamed.StatHelper;
import unnamed.TitleStruct;

public class WeiTuoStockToBankLayout extends RelativeLayout implements PageComponent, ComponentContainer, DataChannel, View.OnClickListener {
    private String stockToBankTitle;
    private EditText passwordEdit; // 密码编辑框
    private TextView canTransferMoneyText; // 显示可转账金额
    private TextView canTransferMoneyTv;
    private Button transferButton; // 确定转账按钮
    private HexinKeyboard keyboard;
    private RelativeLayout moneyRow; // 转出金额行
    private LinearLayout passwordRow; // 密码行 
    private View divider1; // 分割线1
    private View divider2; // 分割线2
    private View divider3; // 分割线3
    private EditText moneyEdit; // 转出金额编辑区
    /**
     * Starts at -1 and keeps its last value whenever getInstanceid fails to acquire a new id, so
     * requests may carry -1 if no id was ever granted.
     */
    private int instanceId = -1; //在队列类的中的id

    public WeiTuoStockToBankLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public WeiTuoStockToBankLayout(Context context) {
        this(context, null);
    }

    public WeiTuoStockToBankLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Called once from onFinishInflate, so every findViewById here relies on the inflated children
     * already existing.
     */
    private void initViews() {
        stockToBankTitle = getResources().getString(R.string.stock2bank_transfer);
        passwordEdit = (EditText) findViewById(R.id.money_password);
        moneyEdit = (EditText) findViewById(R.id.transfer_money);
        canTransferMoneyText = (TextView) findViewById(R.id.tv_cantransfermoney_text);
        transferButton = (Button) findViewById(R.id.button_transfer);
        moneyRow = (RelativeLayout) findViewById(R.id.transfer_money_row);
        passwordRow = (LinearLayout) findViewById(R.id.money_password_row);
        divider1 = findViewById(R.id.splt1);
        divider2 = findViewById(R.id.splt2);
        divider3 = findViewById(R.id.splt3);
        
        TextWatcher watcher = new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // A lone "." becomes "0." with the cursor at the end; the setText call fires this
                // watcher again, but "0." no longer equals "." so it doesn't loop.
                if (s.toString().equals(".")) {
                    moneyEdit.setText("0.");
                    moneyEdit.setSelection(moneyEdit.getText().length());
                }
            }
        };
        moneyEdit.addTextChangedListener(watcher);
        transferButton.setOnClickListener(this);
        // These IME options are overwritten in onFinishInflate right after this method returns,
        // leaving the amount field on NEXT and passwordEdit on DONE.
        moneyEdit.setImeOptions(EditorInfo.IME_ACTION_DONE);
        moneyEdit.setImeActionLabel(stockToBankTitle, EditorInfo.IME_ACTION_DONE);
        passwordEdit.setImeOptions(EditorInfo.IME_ACTION_NEXT);
        setOnTouchListener(new OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Returning false leaves the touch unconsumed, so the layout still handles it
                // normally after the keyboard is hidden.
                if (v == WeiTuoStockToBankLayout.this && keyboard != null) {
                    keyboard.hide();
                }
                return false;
            }
        });
        // Acquires an instance id up front; request methods call getInstanceid again each time.
        instanceId = getInstanceid();
    }

    /**
     * Runs on every onForeground, and it is also where canTransferMoneyTv is first looked up.
     */
    private void applyTheme() {
        setBackgroundColor(ThemeManager.getColor(getContext(), R.color.guijinshu_global_bg));
        
        int textColor = ThemeManager.getColor(getContext(), R.color.zhuanzhang_color_333333);
        ThemeManager.getColor(getContext(), R.color.zhuanzhang_color_888888);
        int dividerColor = ThemeManager.getColor(getContext(), R.color.zhuanzhang_color_cccccc);
        int normalTextColor = ThemeManager.getColor(getContext(), R.color.zhuanzhang_color_888888);
        int moneyBackground = ThemeManager.getColor(getContext(), R.color.color_white);
        int hintColor = ThemeManager.getColor(getContext(), R.color.zhuanzhang_color_cccccc);
        
        moneyRow.setBackgroundColor(moneyBackground);
        passwordRow.setBackgroundColor(moneyBackground);
        
        passwordEdit.setHintTextColor(hintColor);
        passwordEdit.setTextColor(textColor);
        moneyEdit.setHintTextColor(hintColor);
        moneyEdit.setTextColor(textColor);
        
        //textview的颜色
        ((TextView) findViewById(R.id.transfer_money_tip)).setTextColor(normalTextColor);
        ((TextView) findViewById(R.id.money_password_tip)).setTextColor(normalTextColor);
        ((TextView) findViewById(R.id.time_tip)).setTextColor(ThemeManager.getColor(getContext(), R.color.zhuanzhang_color_555555));
        canTransferMoneyText.setTextColor(ThemeManager.getColor(getContext(), R.color.zhuanzhang_color_555555));
        canTransferMoneyTv = (TextView) findViewById(R.id.tv_canTransferMoney);
        canTransferMoneyTv.setTextColor(ThemeManager.getColor(getContext(), R.color.zhuanzhang_color_555555));
        
        //按钮的颜色
        transferButton.setTextColor(getResources().getColor(R.color.new_white));
        transferButton.setBackgroundResource(ThemeManager.getDrawableRes(getContext(), R.drawable.selector_zhuanzhang_confirm));
        
        //分割线的颜色
        divider1.setBackgroundColor(dividerColor);
        divider2.setBackgroundColor(dividerColor);
        divider3.setBackgroundColor(dividerColor);
        
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        initViews();
        // Must run after initViews, because initViews sets the opposite IME actions and these
        // calls replace them.
        moneyEdit.setImeOptions(EditorInfo.IME_ACTION_NEXT);
        passwordEdit.setImeOptions(EditorInfo.IME_ACTION_DONE);
        passwordEdit.setImeActionLabel(getResources().getString(R.string.stock2bank_transfer), EditorInfo.IME_ACTION_DONE);
    }

    private void clearInput() {
        passwordEdit.setText("");
        moneyEdit.setText("");
    }

    private void initKeyboard() {
        // Rebuilds only when there is no keyboard or the old one is no longer valid; onRemove sets
        // the field to null, so the next onForeground builds a fresh one.
        if (keyboard == null || !keyboard.isValid()) {
            keyboard = new HexinKeyboard(getContext());
            // 金额输入框
            HexinKeyboard.KeyboardBinding moneyBinding = new HexinKeyboard.KeyboardBinding(moneyEdit, 2);
            keyboard.addBinding(moneyBinding);
            // 密码框
            HexinKeyboard.KeyboardBinding passwordBinding = new HexinKeyboard.KeyboardBinding(passwordEdit, 7);
            keyboard.addBinding(passwordBinding);

            MultiTypeSoftKeyboard.ViewListener listener = new MultiTypeSoftKeyboard.ViewListener() {

                // Stores the shift applied on show so that onViewHidden scrolls back by exactly
                // the same amount, even if the layout has changed in between.
                private int scrollOffset = 0;

                @Override
                public void onViewShown(int i, View v) {
                    scrollOffset = calculateScrollOffset(v);
                    scrollBy(getLeft(), scrollOffset);
                }

                @Override
                public void onViewHidden(int i, View v) {
                    scrollBy(getLeft(), -scrollOffset);
                }
            };
            keyboard.setViewListener(listener);

            HexinKeyboard.KeyboardActionListener actionListener = new HexinKeyboard.KeyboardActionListener() {

                @Override
                public void onAction(int i, View v) {
                     onKeyboardAction(i,v);
                }

            };
            keyboard.setActionListener(actionListener);
            // Registers the keyboard with the current page through MiddlewareProxy; this happens
            // only when a new keyboard was created above.
            MiddlewareProxy.registeHexinKeyboardToCurrentPage(keyboard);
        }
    }
    
    // 计算键盘弹出时页面需要上移的距离
    private int calculateScrollOffset(View view) {
        // Returns 0 when the view's visible rect starts above the screen top, so the page then
        // stays where it is.
        int offset = 0;
        Rect rect = new Rect();
        view.getGlobalVisibleRect(rect);
        if (rect.top >= 0) {
            int titleHeight = getContext().getResources().getDimensionPixelSize(R.dimen.titlebar_height);
            // The target top sits 5 px below the title bar; the raw offset is the distance from
            // the view down to that line, also minus the status bar and nav bar heights.
            int top = titleHeight + 5;
            int bottom = getContext().getResources().getDimensionPixelSize(R.dimen.frame_navibar_height);
            Rect r = new Rect();
            if(MiddlewareProxy.getUiManager() != null ) {
                Activity activity = MiddlewareProxy.getUiManager().getActivity();
                if (activity != null && !activity.isFinishing() ) {
                    // If the UI manager or a live activity is missing, r keeps its zero default,
                    // so r.bottom is 0 and upFromBottom comes out negative.
                    activity.getWindow().getDecorView().getWindowVisibleDisplayFrame(r);
                }
            }
            int statusHeight = HexinUtils.getStatusBarHeight(getContext());
            offset = rect.top - top - statusHeight -bottom;
            Rect transBtnRect = new Rect() ;
            transferButton.getGlobalVisibleRect(transBtnRect);
            int upFromBottom = r.bottom - transBtnRect.bottom;
            int keyBoardHeight = 10+getResources().getDimensionPixelSize(R.dimen.key_height)*4;
            // Caps the shift at the part of the four-row keyboard that would cover the transfer
            // button. Example: top 900, title 100 (target 105), status 50, nav 120 gives 625; with
            // key_height 100 the keyboard is 410, and a screen bottom of 1800 with the button
            // bottom at 1500 gives upFromBottom 300, so the offset becomes 110. If upFromBottom
            // were 500, the difference is -90 and the offset becomes 0.
            if(keyBoardHeight - upFromBottom < offset){
                offset = (keyBoardHeight-upFromBottom) >0?keyBoardHeight - upFromBottom:0;
            }
        }
        return offset;
    }

    /**
     * Runs only from the OK button of the dialog shown for reply id 3148.
     */
    private void sendQueryAction() {
        MiddlewareProxy.executorAction(new SubPageActionRequest(1, 11620, 11623));
    }

    @Override
    public void onForeground() {
        applyTheme();
        initKeyboard();
        requestAccountInfo();
    }
    
    private void requestAccountInfo() {
        // When the user info is temporary, fires an ActionWithFlag; otherwise it sends
        // ActionRequest 11601 only if AccountManager has no latest account.
        if (MiddlewareProxy.isUserInfoTemp()) {
            MiddlewareProxy.executorAction(new ActionWithFlag(1, 0, false));
        } else {
            if(AccountManager.getInstance().getLatestAccount() == null){
                MiddlewareProxy.executorAction(new ActionRequest(1, 11601));
            }
        }
    }

    @Override
    public void onRemove() {
        // Frees the instance id and drops the keyboard so it is rebuilt on the next onForeground.
        InstanceIdManager.releaseInstanceId(this);
        keyboard = null;
    }

    @Override
    public void parseRuntimeParam(RuntimeParam param) {
    }

    @Override
    public void receive(ServerMessage msg) {

        // Only DialogMessage (what=1) and FieldDataStruct (what=2) are forwarded; other message
        // types are ignored, and the UI work happens later on the main looper.
        if (msg instanceof DialogMessage) {
            Message m = new Message();
            m.what = 1;
            m.obj = (DialogMessage) msg;
            if (messageHandler != null) {
                messageHandler.sendMessage(m);
            }
        } else if (msg instanceof FieldDataStruct) {
            FieldDataStruct data = (FieldDataStruct) msg;
            Message m = new Message();
            m.what = 2;
            m.obj = data;
            if (messageHandler != null) {
                messageHandler.sendMessage(m);
            }
        }
    }

    /**
     * Bound to the main Looper, so dialog creation and text updates run on the UI thread whatever
     * thread receive was called on.
     */
    private Handler messageHandler = new Handler(Looper.getMainLooper()) {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
            case 1:
                if (msg.obj instanceof DialogMessage) {
                    handleResult((DialogMessage) msg.obj);
                }
                break;
            case 2:
                String balanceText = getBalanceText((FieldDataStruct) msg.obj);
                if (canTransferMoneyText != null) {
                    // Negative balances are shown as zero: "-12.5" gives "0.0元" because the
                    // ternary promotes 0 to double, "1234.5" gives "1234.5元", and "--" or any
                    // non-numeric text gives "--".
                    if (HexinUtils.isNumerical(balanceText)) {
                        double balance = Double.parseDouble(balanceText);
                        canTransferMoneyText.setText((balance < 0 ? 0 : balance) + "元");
                    } else {
                        canTransferMoneyText.setText("--");
                    }
                }
            default:
                break;
            }

        }
    };

    private void handleResult(DialogMessage dm) {
        if (dm != null) {
            final int id = dm.getId();
            // Id 3146 gets only the confirm dialog, not the prompt dialog shown for other ids.
            if (3146 == id) {
                showConfirmDialog(dm);
            } else {
                // For id 3148 the stat is recorded, both fields are cleared and the balance is
                // requested again before the prompt is shown.
                if (3148 == id) {
                    markConfirmed();
                    clearInput();
                    request();
                }
                // Nothing appears if the message has no content, because showDialog returns early.
                showDialog(dm.getTitle(), dm.getContent(), dm.getId());
            }

        }
    }

    private void markConfirmed() {
        StatHelper.recordNamed("queding", true);
    }


    /**
     * Reads field 2272; a null struct or an empty value both give "--", which the handler then
     * shows as "--".
     */
    private String getBalanceText(FieldDataStruct data) {
        if (data != null) {
            String ret = data.getValue(2272);
            if (!TextUtils.isEmpty(ret)) {
                return ret;
            }
        }
        return "--";
    }

    /**
     * <p>
     * 发送转账操作
     * </p>
     * 
     * @param jymm
     *            资金密码
     * @param money
     *            转出金额
     */
    private void sendTransfer(String jymm, String money) {
        // The first control carries jymm and the second carries money, each inserted as-is.
        // Example body: ctrlcount=2, then ctrlid_0=34568 with ctrlvalue_0=jymm, then
        // ctrlid_1=34569 with ctrlvalue_1=money, separated by CRLF.
        String body = String.format("ctrlcount=2\r\n" + "ctrlid_0=34568\r\n" + "ctrlvalue_0=%1$s\r\n" + "ctrlid_1=34569\r\n" + "ctrlvalue_1=%2$s", jymm, money);
        MiddlewareProxy.request(MiddlewareProxy.getCurrentPageId(), 22312, getInstanceid(), body);
    }
    
    /**
     * Sends 22313 with an empty body; it runs only from the OK button of the confirm dialog.
     */
    private void sendTransferRequest(){
        MiddlewareProxy.request(MiddlewareProxy.getCurrentPageId(), 22313,
                getInstanceid(), "");
    }

    /*
     * <p>
     * 请求组合查询,可转出资金
     * </p>
     */
    @Override
    public void request() {
        MiddlewareProxy.request(MiddlewareProxy.getCurrentPageId(), 22315, getInstanceid(), "");
    }
    
    private int getInstanceid() {
        try {
            // Acquires an id on every call; on QueueFullException the previous instanceId is kept
            // and returned.
            instanceId = InstanceIdManager.acquireInstanceId(this);
        } catch (QueueFullException e) {
            e.printStackTrace();
        }
        return instanceId;
    }

    @Override
    public void lock() {
    }

    @Override
    public void unlock() {
    }

    @Override
    public boolean getBottomVisiable() {
        return false;
    }

    @Override
    public void onBackground() {

    }
    
    @Override
    public TitleStruct getTitleStruct() {
        return null;
    }

    @Override
    public void onPageFinishInflate() {
        
    }
    
    public int OnNotifyProcess(String text) {
        return 0;
    }

    @Override
    public void onActivity() {
        
    }

    @Override
    public void onComponentContainerBackground() {
        
    }

    @Override
    public void onComponentContainerForeground() {
        
    }

    @Override
    public void onComponentContainerRemove() {
        
    }

    @Override
    public boolean onMenuItemSelected(MenuItem item) {
        return false;
    }

    @Override
    public void onClick(View v) {
        onTransferClicked(v);
    }

    private void onTransferClicked(View v) {
        // Checks run in order (amount empty, then amount range, then passwordEdit empty), and the
        // first failure shows its message and stops.
        if (v.getId() == R.id.button_transfer) {
            if (keyboard != null) {
                keyboard.hide();
            }
            String money = moneyEdit.getText().toString();
            if (money == null || "".equals(money)) {
                showMessage(getResources().getString(R.string.wt_transfer_money));
            } else {
                // Text that doesn't parse leaves moneyValue at 0, so it is rejected by the range
                // check below.
                double moneyValue = 0;
                try {
                    moneyValue = Double.parseDouble(money);//字符串转double
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                } catch (NullPointerException e) {
                    e.printStackTrace();
                }
                // Accepts amounts in (0, 500000]: "500000" passes, while "0", "500000.01" and
                // "abc" show the limit message.
                if (moneyValue <= 0 || moneyValue > 500000) {
                    showMessage(getResources().getString(R.string.wt_zijin_max_money_zhuanchu_tip));
                } else {
                    String password = passwordEdit.getText().toString();
                    if (password == null || "".equals(password)) {
                        showMessage(getResources().getString(R.string.wt_zijin_password));
                    } else {
                        // The amount is sent as the typed string, not the parsed double.
                        sendTransfer(password, money);
                    }
                }
            }
        }
    }

    private void onKeyboardAction(int primaryCode, View focusView) {
        // Key code -101 moves focus from the amount field to passwordEdit, and submits when it
        // comes from passwordEdit; other codes and other views do nothing.
        if (primaryCode == -101) {
            if (primaryCode == -101) {
                if (focusView == passwordEdit) {
                    onTransferClicked(transferButton);
                } else if (focusView == moneyEdit) {
                    passwordEdit.requestFocus();
                } else if (focusView == passwordEdit) {
                    onTransferClicked(transferButton);
                }
            }
        }
    }
    
    /**
     * 显示消息
     * 
     * @param msg
     *            消息
     * @param title
     *            标题
     * @param requestId 请求号
     * 
     */
    private void showDialog(String title, String msg, final int requestId) {
        // An empty message shows no dialog at all; an empty title falls back to the revise_notice
        // string.
        if (msg == null || "".equals(msg)) {
            return;
        }
        if (title == null || "".equals(title)) {
            title = getResources().getString(R.string.revise_notice);
        }
        final Dialog dialog = DialogFactory.createPromptDialog(getContext(), title, (CharSequence) msg, getResources().getString(R.string.button_ok));

        /* 对话框相关组件事件 */
        dialog.findViewById(R.id.ok_btn).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // Only the 3148 reply triggers the follow-up action; showMessage passes 0, so its
                // dialogs just close.
                if(requestId == 3148) {
                    sendQueryAction();
                }
            }
        });
        dialog.show();
    }
    
    /**
     * 二次确认弹窗，在弹窗中点击确定再发送转账请求
     */
    private void showConfirmDialog(final DialogMessage dm) {
        if (dm != null) {
            final String cancelTitle = getResources().getString(R.string.stock2bank_confirm_title);
            final String cancel = getResources().getString(R.string.button_cancel);
            final String sure = getResources().getString(R.string.button_ok);
            final Dialog dialog = DialogFactory.createConfirmDialog(getContext(), cancelTitle, dm.getContent(), cancel, sure);
            dialog.findViewById(R.id.ok_btn).setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The transfer request is sent before the dialog closes; Cancel only
                    // dismisses, so nothing is sent.
                    sendTransferRequest();
                    dialog.dismiss();
                }                
            });
            dialog.findViewById(R.id.cancel_btn).setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
                
            });            
            dialog.show();
        }
    }
    
    /**
     * Uses request id 0, so the default title is used and OK does nothing beyond closing the
     * dialog.
     */
    private void showMessage(String msg) {
        showDialog(null, msg, 0);
    }
}

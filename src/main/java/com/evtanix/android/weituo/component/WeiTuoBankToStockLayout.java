/*
 * Implements a transfer form with an amount field, a password field and a custom on-screen
 * keyboard. Each page foreground re-applies theme colours, builds and registers the keyboard if it
 * is not already showing, and checks the login state. Pressing the button or the keyboard action
 * validates the input and sends request 22310. Replies arrive through receive, are posted to a
 * main-looper handler and end in handleTransferResult. Code 3146 opens a confirm dialog whose OK
 * sends 22311, and code 3148 clears the form and offers the history page. While the keyboard is
 * shown the whole layout is scrolled up, and it is scrolled back when the keyboard hides.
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
import unnamed.HexinKeyboard;
import unnamed.InstanceIdManager;
import unnamed.ServerMessage;
import unnamed.PageComponent;
import unnamed.RuntimeParam;
import unnamed.MultiTypeSoftKeyboard;
import unnamed.StatHelper;
import unnamed.TitleStruct;

public class WeiTuoBankToStockLayout
  extends RelativeLayout
  implements PageComponent, ComponentContainer, DataChannel, View.OnClickListener
{
  private EditText moneyEdit;
  private EditText passwordEdit;
  private HexinKeyboard keyboard;
  /**
   * Stays -1 until an id is acquired; getInstanceid returns the last value when acquisition fails.
   */
  private int instanceId = -1;
  private Button transferButton;
  private View splitter1;
  private View splitter2;
  private View splitter3;
  private View moneyRow;
  private View passwordRow;
  /**
   * Bound to the main looper so replies delivered to receive on any thread reach the views on the
   * UI thread; what 1 carries a DialogMessage.
   */
  private Handler messageHandler = new Handler(Looper.getMainLooper()){
	@Override
	public void handleMessage(Message paramAnonymousMessage) {
		switch (paramAnonymousMessage.what)
	    {
	    case 1:
	      if ((paramAnonymousMessage.obj instanceof DialogMessage))
	      {
	    	  handleTransferResult((DialogMessage)paramAnonymousMessage.obj);
	      }
	      break;
	    default: 
	      break;
	  }
	}
  };
  
  public WeiTuoBankToStockLayout(Context paramContext)
  {
    this(paramContext, null);
  }
  
  public WeiTuoBankToStockLayout(Context paramContext, AttributeSet paramAttributeSet)
  {
    super(paramContext, paramAttributeSet);
  }
  
  public WeiTuoBankToStockLayout(Context paramContext, AttributeSet paramAttributeSet, int paramInt)
  {
    super(paramContext, paramAttributeSet, paramInt);
  }
  
  /**
   * Colours come from ThemeManager on every page foreground.
   */
  private void applyTheme()
  {
    setBackgroundColor(ThemeManager.getColor(getContext(), R.color.guijinshu_global_bg));
    int j = ThemeManager.getColor(getContext(), R.color.zhuanzhang_color_333333);
    int i = ThemeManager.getColor(getContext(), R.color.zhuanzhang_color_cccccc);
    this.passwordEdit.setHintTextColor(i);
    this.passwordEdit.setTextColor(j);
    this.moneyEdit.setHintTextColor(i);
    this.moneyEdit.setTextColor(j);
    int whiteColor = ThemeManager.getColor(getContext(), R.color.color_white);
    this.transferButton.setTextColor(whiteColor);
    this.transferButton.setBackgroundResource(ThemeManager.getDrawableRes(getContext(), R.drawable.selector_zhuanzhang_confirm));
    i = ThemeManager.getColor(getContext(), R.color.zhuanzhang_color_888888);
    ((TextView)findViewById(R.id.transfer_money_tip)).setTextColor(i);
    ((TextView)findViewById(R.id.deal_password_tip)).setTextColor(i);
    i = ThemeManager.getColor(getContext(), R.color.zhuanzhang_color_555555);
    ((TextView)findViewById(R.id.time_tip)).setTextColor(i);
    this.moneyRow.setBackgroundColor(whiteColor);
    this.passwordRow.setBackgroundColor(whiteColor);
    j = ThemeManager.getColor(getContext(), R.color.zhuanzhang_color_cccccc);
    this.splitter1.setBackgroundColor(j);
    this.splitter2.setBackgroundColor(j);
    this.splitter3.setBackgroundColor(j);
  }
  
  private void clearInputs()
  {
    this.moneyEdit.setText("");
    this.passwordEdit.setText("");
  }
  
  /**
   * Returns how far to scroll so the given field stays above the keyboard, capped at maxOffset.
   * Example: field top 900, title 100+5, status 50, navi 100 gives max 645; display bottom 1800
   * and button bottom 1500 leave 300; key height 120 gives keyboard 490; 490-300=190 is below 645,
   * so the offset is 190. If the space below is at least the keyboard height, or the field is not
   * visible (top below 0), the result is 0.
   */
  private int computeScrollOffset(int paramInt)
  {
    int offset = 0;
    View localView = findViewById(paramInt);
    Rect localRect = new Rect();
    localView.getGlobalVisibleRect(localRect);
    if (localRect.top >= 0)
    {
      int titleBarHeight = getContext().getResources().getDimensionPixelSize(R.dimen.titlebar_height) + 5;
      int naviBarHeight = getContext().getResources().getDimensionPixelSize(R.dimen.frame_navibar_height);
      Rect displayFrame = new Rect();
      if (MiddlewareProxy.getUiManager() != null)
      {
        Activity activity = MiddlewareProxy.getUiManager().getActivity();
        if ((activity != null) && (!activity.isFinishing())) {
          // If no live activity is found, displayFrame stays all zero.
          activity.getWindow().getDecorView().getWindowVisibleDisplayFrame(displayFrame);
        }
      }
      int statusBarHeight = HexinUtils.getStatusBarHeight(getContext());
      int maxOffset = localRect.top - titleBarHeight - statusBarHeight - naviBarHeight;
      Rect buttonRect = new Rect();
      this.transferButton.getGlobalVisibleRect(buttonRect);
      int spaceBelowButton = displayFrame.bottom - buttonRect.bottom;
      // four key rows plus a small margin
      int keyboardHeight = getResources().getDimensionPixelSize(R.dimen.key_height) * 4 + 10;
      if (keyboardHeight - spaceBelowButton < maxOffset)
      {
        if (keyboardHeight - spaceBelowButton > 0) {
          offset = keyboardHeight - spaceBelowButton;
        }
      }
      else
      {
        offset = maxOffset;
      }
    }
    return offset;
  }
  
  /**
   * Code 3146 only asks for confirmation; code 3148 also records the stat and clears the inputs
   * before the notice; any other code is shown as a plain notice.
   */
  private void handleTransferResult(DialogMessage paramDialogMessage)
  {
    if (paramDialogMessage == null) {
      return;
    }
    if (paramDialogMessage.getCode() == 3146)
    {
      showConfirmDialog(paramDialogMessage);
      return;
    }
    int i = paramDialogMessage.getCode();
    if (i == 3148)
    {
      recordConfirmClick();
      clearInputs();
    }
    showNoticeDialog(paramDialogMessage.getTitle(), paramDialogMessage.getMessage(), i);
  }
  
  private void initViews()
  {
    this.passwordEdit = ((EditText)findViewById(R.id.deal_password));
    this.moneyEdit = ((EditText)findViewById(R.id.transfer_money));
    this.transferButton = ((Button)findViewById(R.id.button_transfer));
    this.moneyRow = findViewById(R.id.jine_row);
    this.passwordRow = findViewById(R.id.deal_password_row);
    this.splitter1 = findViewById(R.id.splt1);
    this.splitter2 = findViewById(R.id.splt2);
    this.splitter3 = findViewById(R.id.splt3);
    this.moneyEdit.addTextChangedListener(new TextWatcher()
    {
      @Override
      public void afterTextChanged(Editable paramAnonymousEditable)
      {
        // A lone "." becomes "0." with the cursor at the end; the nested setText call re-enters
        // this watcher, but "0." no longer matches, so it stops.
        if (paramAnonymousEditable.toString().equals("."))
        {
          WeiTuoBankToStockLayout.this.moneyEdit.setText("0.");
          WeiTuoBankToStockLayout.this.moneyEdit.setSelection(WeiTuoBankToStockLayout.this.moneyEdit.getText().length());
        }
      }
      
      @Override
      public void beforeTextChanged(CharSequence paramAnonymousCharSequence, int paramAnonymousInt1, int paramAnonymousInt2, int paramAnonymousInt3) {}
      
      @Override
      public void onTextChanged(CharSequence paramAnonymousCharSequence, int paramAnonymousInt1, int paramAnonymousInt2, int paramAnonymousInt3) {}
    });
    this.transferButton.setOnClickListener(this);
    // Only touches on the layout itself, not on its children, dismiss the keyboard; returning
    // false leaves the event unconsumed.
    setOnTouchListener(new View.OnTouchListener()
    {
      @Override
      public boolean onTouch(View paramAnonymousView, MotionEvent paramAnonymousMotionEvent)
      {
        if ((WeiTuoBankToStockLayout.this == paramAnonymousView) && (WeiTuoBankToStockLayout.this.keyboard != null)) {
          WeiTuoBankToStockLayout.this.keyboard.dismiss();
        }
        return false;
      }
    });
  }
  
  /**
   * Action -101 on the amount field moves focus to the password, and on the password field it
   * starts the transfer; other codes are ignored.
   */
  private void onKeyboardAction(int paramInt, View paramView)
  {
    if (paramInt == -101)
    {
      if (paramView == this.passwordEdit)
      {
        onTransferButtonClick(this.transferButton);
      }
      else if (paramView == this.moneyEdit)
      {
        this.passwordEdit.requestFocus();
      }
      else if (paramView == this.passwordEdit)
      {
        onTransferButtonClick(this.transferButton);
      }
    }
  }
  
  /**
   * Checks run in order: empty amount, parse, range (0, 50000], then empty password. Text that
   * cannot be parsed counts as 0 and fails the range check: "abc" fails, "50000" passes,
   * "50000.01" fails. The raw text, not the parsed double, is what gets sent.
   */
  private void onTransferButtonClick(View paramView)
  {
    if (paramView.getId() != R.id.button_transfer) {
      return;
    }
    if (this.keyboard != null) {
      this.keyboard.dismiss();
    }
    String amountText = this.moneyEdit.getText().toString();
    if ((amountText == null) || ("".equals(amountText)))
    {
      showErrorMessage(getResources().getString(R.string.wt_transfer_money));
      return;
    }
    double amount;
    try
    {
      amount = Double.parseDouble(amountText);
    }
    catch (NumberFormatException localNumberFormatException)
    {
      localNumberFormatException.printStackTrace();
      amount = 0.0D;
    }
    catch (NullPointerException localNullPointerException)
    {
      localNullPointerException.printStackTrace();
      amount = 0.0D;
    }
    if ((amount <= 0.0D) || (amount > 50000.0D))
    {
      showErrorMessage(getResources().getString(R.string.wt_zijin_max_money_zhuanru_tip));
      return;
    }
    String password = this.passwordEdit.getText().toString();
    if ((password == null) || ("".equals(password)))
    {
      showErrorMessage(getResources().getString(R.string.wt_zijin_password));
      return;
    }
    requestTransfer(password, amountText);
  }
  
  private void openTransferHistory()
  {
    MiddlewareProxy.executorAction(new SubPageActionRequest(1, 11620, 11623));
  }
  
  private void recordConfirmClick()
  {
    StatHelper.recordNamed("queding", true);
  }
  
  /**
   * The body lists two controls separated by CRLF: 34568 carries the password and 34569 the amount
   * text.
   */
  private void requestTransfer(String password, String amount)
  {
    MiddlewareProxy.request(MiddlewareProxy.getCurrentPageId(), 22310, getInstanceid(), String.format("ctrlcount=2\r\nctrlid_0=34568\r\nctrlvalue_0=%1$s\r\nctrlid_1=34569\r\nctrlvalue_1=%2$s", new Object[] { password, amount }));
  }
  
  /**
   * Sent with an empty body from the confirm dialog's OK button after a 3146 reply.
   */
  private void submitTransfer()
  {
    MiddlewareProxy.request(MiddlewareProxy.getCurrentPageId(), 22311, getInstanceid(), "");
  }
  
  /**
   * Scrolls back by the amount adjustScrollForView applied when the keyboard appeared.
   */
  private void scrollByOffset(int paramInt)
  {
    scrollBy(getLeft(), -paramInt);
  }
  
  /**
   * Nothing is rebuilt while a keyboard is showing; otherwise a new keyboard replaces any old one,
   * binds the amount field (type 2) and the password field (type 7), then gets the scroll and
   * action listeners before it is registered with the current page.
   */
  private void setupKeyboard()
  {
    if ((this.keyboard != null) && (this.keyboard.isShowing())) {
      return;
    }
    this.keyboard = new HexinKeyboard(getContext());
    HexinKeyboard.KeyboardBinding moneyBinding = new HexinKeyboard.KeyboardBinding(this.moneyEdit, 2);
    this.keyboard.addBinding(moneyBinding);
    this.keyboard.addBinding(moneyBinding);
    this.keyboard.addBinding(new HexinKeyboard.KeyboardBinding(this.passwordEdit, 7));
    MultiTypeSoftKeyboard.ViewListener viewListener = new MultiTypeSoftKeyboard.ViewListener()
    {
      // Holds the offset applied on show so onViewHidden can undo exactly that amount.
      private int lastOffset = 0;
      
      @Override
      public void onViewHidden(int paramAnonymousInt, View paramAnonymousView)
      {
        WeiTuoBankToStockLayout.this.scrollByOffset(this.lastOffset);
      }
      
      @Override
      public void onViewShown(int paramAnonymousInt, View paramAnonymousView)
      {
        this.lastOffset = WeiTuoBankToStockLayout.this.adjustScrollForView(paramAnonymousView);
      }
    };
    this.keyboard.setViewListener(viewListener);
    HexinKeyboard.KeyboardActionListener actionListener = new HexinKeyboard.KeyboardActionListener()
    {
      @Override
      public void onAction(int paramAnonymousInt, View paramAnonymousView)
      {
        WeiTuoBankToStockLayout.this.onKeyboardAction(paramAnonymousInt, paramAnonymousView);
      }
    };
    this.keyboard.setActionListener(actionListener);
    MiddlewareProxy.registeHexinKeyboardToCurrentPage(this.keyboard);
  }
  
  /**
   * OK sends the submit request and then closes the dialog; cancel only closes it.
   */
  private void showConfirmDialog(DialogMessage paramDialogMessage)
  {
    if (paramDialogMessage != null)
    {
      String cancelText = getResources().getString(R.string.button_cancel);
      String okText = getResources().getString(R.string.button_ok);
      String title = getResources().getString(R.string.bank2stock_confirm_title);
      final Dialog localDialog = DialogFactory.createConfirmDialog(getContext(), title, paramDialogMessage.getMessage(), cancelText, okText);
      localDialog.findViewById(R.id.ok_btn).setOnClickListener(new View.OnClickListener()
      {
        @Override
        public void onClick(View paramAnonymousView)
        {
          WeiTuoBankToStockLayout.this.submitTransfer();
          localDialog.dismiss();
        }
      });
      localDialog.findViewById(R.id.cancel_btn).setOnClickListener(new View.OnClickListener()
      {
        @Override
        public void onClick(View paramAnonymousView)
        {
          localDialog.dismiss();
        }
      });
      localDialog.show();
    }
  }
  
  private void showErrorMessage(String paramString)
  {
    showNoticeDialog(null, paramString, 0);
  }
  
  /**
   * Empty or null messages show nothing; the title falls back to the notice string. Only code 3148
   * opens the history page after OK, so showErrorMessage passes 0.
   */
  private void showNoticeDialog(String titleText, String message, final int code)
  {
    if ((message == null) || ("".equals(message))) {
      return;
    }
    String title = (titleText == null) || ("".equals(titleText)) ? getResources().getString(R.string.revise_notice) : titleText;
    String okText = getResources().getString(R.string.button_ok);
    final Dialog localDialog = DialogFactory.createPromptDialog(getContext(), title, (CharSequence)message, okText);
    localDialog.findViewById(R.id.ok_btn).setOnClickListener(new View.OnClickListener()
    {
      @Override
      public void onClick(View paramAnonymousView)
      {
        localDialog.dismiss();
        if (code == 3148) {
          WeiTuoBankToStockLayout.this.openTransferHistory();
        }
      }
    });
    localDialog.show();
  }
  
  public int OnNotifyProcess(String paramString)
  {
    return 0;
  }
  
  @Override
  public void parseRuntimeParam(RuntimeParam paramRuntimeParam)
  {
    // Null, empty and "--" values leave the field as it is; numeric values of 50000 or more become
    // "50000" ("80000" becomes "50000", "300" stays), and text that is not numeric is written
    // unchanged.
    if (paramRuntimeParam instanceof RuntimeParam)
    {
      String value = (String)paramRuntimeParam.getValue();
      if ((!TextUtils.isEmpty(value)) && (!value.equals("--")))
      {
        // amounts above the transfer limit are capped at 50000
        String str = HexinUtils.isNumerical(value) && Double.parseDouble(value) >= 50000.0D ? String.valueOf(50000) : value;
        this.moneyEdit.setText(str);
      }
    }
  }
  
  @Override
  public void lock() {}
  
  @Override
  public void onActivity() {}
  
  @Override
  public void onBackground() {}
  
  @Override
  public void onClick(View paramView)
  {
    onTransferButtonClick(paramView);
  }
  
  /**
   * Theme runs before the keyboard setup, and the login check runs last, so the form is ready even
   * if an action is then dispatched.
   */
  @Override
  public void onForeground()
  {
    applyTheme();
    setupKeyboard();
    checkLoginState();
  }
  
  @Override
  protected void onFinishInflate()
  {
    super.onFinishInflate();
    initViews();
    // The amount field moves on to the next field and the password field finishes.
    this.moneyEdit.setImeOptions(EditorInfo.IME_ACTION_NEXT);
    this.passwordEdit.setImeOptions(EditorInfo.IME_ACTION_DONE);
    this.passwordEdit.setImeActionLabel(getResources().getString(R.string.stock2bank_transfer), EditorInfo.IME_ACTION_DONE);
  }
  
  private void checkLoginState(){
	  if (MiddlewareProxy.isUserInfoTemp())
	  {
	      MiddlewareProxy.executorAction(new ActionWithFlag(1, 0, false));
	      return;
	  }
      if (AccountManager.getInstance().getLatestAccount() == null)
       {
        MiddlewareProxy.executorAction(new ActionRequest(1, 11601));
       }
 }
  
  @Override
  public void onPageFinishInflate() {}
  
  @Override
  public void onRemove()
  {
    // Dropping the keyboard reference makes the next setupKeyboard build a new one.
    InstanceIdManager.releaseInstanceId(this);
    this.keyboard = null;
  }
  
  @Override
  public void receive(ServerMessage paramMessage2)
  {
    // Only DialogMessage replies are forwarded; any other message type is dropped.
    if ((paramMessage2 instanceof DialogMessage))
    {
      Message message = new Message();
      message.what = 1;
      message.obj = ((DialogMessage)paramMessage2);
      if (this.messageHandler != null) {
        this.messageHandler.sendMessage(message);
      }
    }
  }
  
  @Override
  public void request() {}
  
  @Override
  public void unlock() {}
  
  @Override
  public boolean getBottomVisiable()
  {
    return false;
  }
  
  @Override
  public TitleStruct getTitleStruct()
  {
    return null;
  }
  
  @Override
  public boolean onMenuItemSelected(MenuItem paramMenuItem)
  {
    return false;
  }
  
  @Override
  public void onComponentContainerForeground() {}
  
  @Override
  public void onComponentContainerBackground() {}
  
  @Override
  public void onComponentContainerRemove() {}
  
  /**
   * Only the two input fields trigger scrolling; the offset is returned so the hide callback can
   * reverse it.
   */
  private int adjustScrollForView(View paramView)
  {
    int i = 0;
    if ((paramView == this.moneyEdit) || (paramView == this.passwordEdit))
    {
      i = computeScrollOffset(paramView.getId());
      scrollBy(getLeft(), i);
    }
    return i;
  }
  
  private int getInstanceid()
  {
    // Acquires an id on every call; on QueueFullException it returns the previously stored id,
    // which is -1 if none was ever acquired.
    try
    {
      int i = InstanceIdManager.acquireInstanceId(this);
      this.instanceId = i;
      return this.instanceId;
    }
    catch (QueueFullException localQueueFullException)
    {
      localQueueFullException.printStackTrace();
    }
    return this.instanceId;
  }
}

/*
 * Shared change-password screen. It reads the old, new and confirm passwords, checks them locally,
 * and passes them to submitPwdChange, which subclasses implement to send the request. Replies
 * arrive through receive, which posts DialogMessage instances to a main-looper handler that calls
 * handleResult, also left to subclasses. Coming to the foreground registers a custom keyboard
 * bound to all three fields; its next action moves focus field by field and submits from the last
 * one. Going to the background drops the keyboard reference, and removal releases the instance id
 * that subclasses acquire.
 */
package com.evtanix.android.weituo.component;

import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.evtanix.android.moneyshot.R;
import com.evtanix.android.theme.ThemeManager;
import com.evtanix.middleware.MiddlewareProxy;
import com.evtanix.util.HexinUtils;

import unnamed.ComponentContainer;
import unnamed.DataChannel;
import unnamed.DialogFactory;
import unnamed.DialogMessage;
import unnamed.HexinKeyboard;
import unnamed.InstanceIdManager;
import unnamed.ServerMessage;
import unnamed.MultiTypeSoftKeyboard;
import unnamed.TitleStruct;
import unnamed.ToastUtil;

public class ChangePwd extends LinearLayout implements ComponentContainer,
        DataChannel, View.OnClickListener
{

    protected EditText oldPwdInput;

    protected EditText newPwdInput;

    protected EditText confirmPwdInput;

    protected Button submitButton;
    
    private HexinKeyboard keyboard;
    
    /**
     * Bound to the main looper, so handleResult runs on the UI thread whichever thread calls
     * receive; what 1 is its only case.
     */
    private Handler handler = new Handler(Looper.getMainLooper())
    {
        @Override
        public void handleMessage(Message msg)
        {
            switch (msg.what)
            {
                case 1:
                    if (msg.obj instanceof DialogMessage)
                    {
                        handleResult((DialogMessage) msg.obj);
                    }
                    break;
                default:
                    break;
            }
        }
    };

    public ChangePwd(Context context)
    {
        super(context);
    }

    public ChangePwd(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    protected void onFinishInflate()
    {
        super.onFinishInflate();
        initViews();
    }

    /**
     * Runs from onFinishInflate, so the three inputs and the submit button must exist in the
     * inflated layout or the lookups yield null.
     */
    private void initViews()
    {
        setBackgroundColor(getContext().getResources().getColor(R.color.guijinshu_global_bg));
        oldPwdInput = (EditText) findViewById(R.id.et_oldPwd);
        newPwdInput = (EditText) findViewById(R.id.et_newPwd);
        confirmPwdInput = (EditText) findViewById(R.id.et_newPwdConfirm);
        initConfirmButton();
        submitButton = (Button) findViewById(R.id.submitBtn); 
        submitButton.setBackgroundResource(ThemeManager.getDrawableRes(getContext(), R.drawable.selector_zhuanzhang_confirm));
        submitButton.setOnClickListener(this);
       
    }
    
    private void initConfirmButton()
    {        
        // The confirm field gets a Done action labelled "完成".
        confirmPwdInput.setImeOptions(EditorInfo.IME_ACTION_DONE);
        confirmPwdInput.setImeActionLabel("完成", EditorInfo.IME_ACTION_DONE);
    }

    public void onClick(View view)
    {
        onSubmitClick(view);
    }

    /**
     * The keyboard is hidden before the id check, so any click hides it; only the submit button
     * starts validation and submission.
     */
    private void onSubmitClick(View view)
    {
    	dismissKeyboard();
        if (view.getId() == R.id.submitBtn)
        {
            String oldPwd = oldPwdInput.getText().toString();
            String newPwd = newPwdInput.getText().toString();
            String confirmPwd = confirmPwdInput.getText().toString();
            if (validateInput(oldPwd, newPwd, confirmPwd))
            {
                submitPwdChange(oldPwd, newPwd, confirmPwd);
            }
        }
    }
    
    public void request()
    {
    }

    /**
     * Checks stop at the first failure, each with its own toast. The order is: old empty, new
     * empty, new length not 6, new not all digits, confirm empty, mismatch, an ascending or
     * descending run, then three equal digits in a row. For example, 123456 fails as a run, 112233
     * passes, and 111234 fails on repeats.
     */
    private boolean validateInput(String oldPwd, String newPwd, String confirmPwd)
    {
    	boolean ret = false;
    	if(TextUtils.isEmpty(oldPwd))
    	{
    		String toastStr = getContext().getResources().getString(R.string.trade_changepwd_pwd_please_input_oldpwd);
    		ToastUtil.showToast(getContext(), toastStr, 2000, Toast.LENGTH_SHORT);			
    	}    	
    	else
    	{ 
	    	if(TextUtils.isEmpty(newPwd))
	    	{
	    		String toastStr = getContext().getResources().getString(R.string.trade_changepwd_pwd_please_input_newpwd);
	    		ToastUtil.showToast(getContext(), toastStr, 2000, Toast.LENGTH_SHORT);		
	    	}
	    	else if (newPwd.length() != 6) {
	    		String toastStr = getContext().getResources().getString(R.string.trade_changepwd_only_pure_numbers);
	    		ToastUtil.showToast(getContext(), toastStr, 2000, Toast.LENGTH_SHORT);	
	    	}
	    	else if (!HexinUtils.isPureNumeric(newPwd)) {
	    		String toastStr = getContext().getResources().getString(R.string.trade_changepwd_only_pure_numbers);
	    		ToastUtil.showToast(getContext(), toastStr, 2000, Toast.LENGTH_SHORT);	
	    	}
	    	
	    	else
	    	{
	    		if(TextUtils.isEmpty(confirmPwd))
		    	{
		    		String toastStr = getContext().getResources().getString(R.string.trade_changepwd_pwd_please_input_newpwd_confirm);
		    		ToastUtil.showToast(getContext(), toastStr, 2000, Toast.LENGTH_SHORT);			
		    	}
	    		else
	    		{
	    			if(!newPwd.equals(confirmPwd))
	    			{
	    				String toastStr = getContext().getResources().getString(R.string.trade_changepwd_pwd_newpwd_not_identical);
	    				ToastUtil.showToast(getContext(), toastStr, 2000, Toast.LENGTH_SHORT);	
	    			}
	    			else
	    			{
	    				 //错误2：连续的数字
	    				if(isSequentialDigits(newPwd))
	    				{
	    					String toastStr = getContext().getResources().getString(R.string.trade_changepwd_succession_numbers);
	    					ToastUtil.showToast(getContext(), toastStr, 2000, Toast.LENGTH_SHORT);
	    				}
	    				//错误3：三位及三位以上的连续相同数字
	    				else if(hasThreeSameDigits(newPwd))
	    				{
	    					String toastStr = getContext().getResources().getString(R.string.trade_changepwd_three_samle_numbers);
	    					ToastUtil.showToast(getContext(), toastStr, 2000, Toast.LENGTH_SHORT);
	    				}
	    				else
	    				{
	    					ret = true;
	    				}
	    			}
	    		}    			
	    	}
    	}
    	
    	return ret;
    }
    
    /**
     * name：hasThreeSameDigits
     * arguments：@param value
     * arguments：@return
     * return：boolean
     * description：检查三位及以上相同的数字
     */
    private boolean hasThreeSameDigits(String value)
    {
    	// Slides a window of three over the characters; strings shorter than three never enter the
    	// loop and return false. For example, 121112 matches at index 2.
    	boolean ret = false;
    	char[] values =value.toCharArray();
    	int len = values.length;
    	for(int i=0;i<len-2;i++)
    	{
    		char first = values[i];
    		char second = values[i+1];
    		char third = values[i+2];   		
    		if(first==second&&first==third)
    		{
    			ret = true;
    			break;
    		}
    	}
    	
    	return ret;
    }
    
    /**
     * name：isSequentialDigits
     * arguments：@param value
     * arguments：@return
     * return：boolean
     * description：检查是否等差值中的一种
     */
    private boolean isSequentialDigits(String value)
    {
    	// The first pair sets the direction: +1 is ascending, -1 is descending, anything else is
    	// not a run. Every adjacent pair must then keep that step, compared by character code. At
    	// least two characters are needed. For example, 654321 returns true, and 123457 breaks at
    	// the last pair and returns false.
    	boolean ret = false;
    	char[] values = value.toCharArray();
    	int len = values.length;
    	int flag = 0;   //0 无， 1递增，2递减 
    	int first = values[0];
    	char second = values[1];
    	if(first+1==second)
    	{
    		flag = 1;
    	}
    	else if(first-1==second)
    	{
    		flag = 2;
    	}
    	else
    	{
    		flag = 0;
    	}
    	if(flag==0)
    	{
    		ret =false;
    	}
    	else
    	{
    		for(int i=0;i<len-1;i++)
    		{
    			first = values[i];
    			second = values[i+1];
    			if(flag==1)
    			{
    				int num = first + 1;
    				if((num)!=second)
    				{
    					return ret;      					
    				}
    			}
    			else if(flag==2)
    			{
    				int num = first - 1;
    				if((num)!=second)
    				{
    					return ret;
    				}
    			}
    		}
    		ret = true;
    	}
    	
    	return ret;
    }

	/**
	 * Empty here; subclasses build and send the request.
	 */
	protected void submitPwdChange(String oldPwd, String newPwd, String confirmPwd) {

	}

    public void receive(ServerMessage structData)
    {
        // Only DialogMessage data is forwarded. Other ServerMessage types are dropped.
        if (structData instanceof DialogMessage)
        {
            Message msg = new Message();
            msg.what = 1;
            msg.obj = structData;
            if (handler != null)
            {
                handler.sendMessage(msg);
            }
        }
    }

    /**
     * Empty here; subclasses read the error codes.
     */
    protected void handleResult(DialogMessage message) {
		
	}

    /**
     * 标题和内容都不为空时弹出提示对话框
     */
    protected void showMessageDialog(final String title, final String message)
    {
        if (title != null && message != null)
        {
            String buttonText = getContext().getResources().getString(R.string.button_ok);
            // The OK button only dismisses this prompt.
            final Dialog dialog = DialogFactory.createPromptDialog(getContext(), title,
                    (CharSequence) message, buttonText);
            View okButton = dialog.findViewById(R.id.ok_btn);
            okButton.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View paramAnonymousView)
                {
                    if (dialog != null)
                    {
                        dialog.dismiss();
                    }
                }
            });
            dialog.show();

        }
    }

    @Override
    public TitleStruct getTitleStruct()
    {
        return null;
    }

    @Override
    public boolean getBottomVisiable()
    {
        return false;
    }

    @Override
    public boolean onMenuItemSelected(MenuItem item)
    {
        return false;
    }

    @Override
    public void onComponentContainerForeground()
    {
    	// Each foreground builds a new keyboard unless the current one is still registered.
    	showKeyboard();
    }

    @Override
    public void onComponentContainerBackground()
    {
    	// Only drops the reference, so the next foreground builds a fresh keyboard.
    	keyboard = null;
    }

    @Override
    public void onComponentContainerRemove()
    {
    	// Releases the id that subclasses acquire with acquireInstanceIdQuietly(this).
    	InstanceIdManager.releaseInstanceId(this);
    }
    
    private void showKeyboard() {
    	
    	// The early return avoids building a second keyboard while the current one is registered.
    	if (keyboard != null && keyboard.isRegistered()) {
    		return;
    	}
    	
		keyboard = new HexinKeyboard(getContext());
		
		// All three fields use binding type 7.
		HexinKeyboard.KeyboardBinding oldPwdBinding = new HexinKeyboard.KeyboardBinding(oldPwdInput,7);
		keyboard.addBinding(oldPwdBinding);
		
		HexinKeyboard.KeyboardBinding newPwdBinding = new HexinKeyboard.KeyboardBinding(newPwdInput,7);
		keyboard.addBinding(newPwdBinding);
		
		HexinKeyboard.KeyboardBinding confirmPwdBinding = new HexinKeyboard.KeyboardBinding(confirmPwdInput,7);	
		keyboard.addBinding(confirmPwdBinding);
		
		keyboard.setViewListener(new MultiTypeSoftKeyboard.ViewListener() {
			
			private int count = 0;
			
 			@Override
 			public void onViewShown(int keyboardType, View view) {
			}
			@Override
			public void onViewHidden(int keyboardType, View view) {
			}
		});
		
		HexinKeyboard.KeyboardActionListener l = new HexinKeyboard.KeyboardActionListener() {
			@Override
			public void onKeyboardAction(int actionCode, View keyboardTarget) {
				// -101：切换到下一个输入框
				if (actionCode == -101) {
					if (keyboardTarget == oldPwdInput) {
						newPwdInput.requestFocus();
					} else if (keyboardTarget == newPwdInput) {
						confirmPwdInput.requestFocus();
					} else if (keyboardTarget == confirmPwdInput) {
						// From the confirm field the same action submits as if the button were
						// pressed, so validation still runs.
						onSubmitClick(submitButton);
					}
				}
				
			}
		};
		keyboard.setActionListener(l);
		
		// Attaches the keyboard to the page that is current at this moment.
		MiddlewareProxy.registeHexinKeyboardToCurrentPage(keyboard);
    }
    
    private void dismissKeyboard() {
    	// Does nothing when no keyboard has been built yet or it was dropped on background.
    	if (keyboard != null) {
    		keyboard.hide();
    	}
    }

}

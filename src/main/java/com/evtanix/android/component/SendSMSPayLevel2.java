/*
 * Page offering two SMS sends, one per button. parseRuntimeParam takes the mobile number, two SMS
 * commands and two target numbers from a keyed map. Each button sends its message at most once per
 * instance, guarded by a flag. onForeground relabels buttons whose flag was cleared.
 */
package com.evtanix.android.component;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evtanix.android.moneyshot.R;
import com.evtanix.util.HexinUtils;

import java.util.HashMap;
import java.util.Vector;

import unnamed.PageComponent;
import unnamed.RuntimeParam;

/**
 * 
 * 短信付费, 选择 2套Level2行情
 */
public class SendSMSPayLevel2 extends LinearLayout implements PageComponent, View.OnClickListener{
    
    /**
     * Keys into the runtime parameter map; parseRuntimeParam reads the entries under dataIDS[4],
     * dataIDS[7] and dataIDS[8].
     */
    public static int[] dataIDS = {
        0,
        1,
        2,
        3,
        4,
        5,
        6,
        7,
        8,
    };
    
    /**
     * 各个控件
     */
    private TextView mobileText;
    private TextView firstText;
    private TextView secondText;
    private RelativeLayout firstSendLayout;
    private RelativeLayout secondSendLayout;
    
    /**
     * 所需数据
     */
    private String mobileNumber;
    /**
     * Both start empty, so clicks before parseRuntimeParam fail onClick's size check and send
     * nothing.
     */
    private Vector<String> smsCommands = new Vector<String>();
    private Vector<String> smsNumbers = new Vector<String>();
    
    /**
     * 两套Level2是否还可发送短信
     */
    private boolean firstEnabled;
    private boolean secondEnabled;

    public SendSMSPayLevel2(Context context) {
        super(context);
        this.firstEnabled = true;
        this.secondEnabled = true;
    }

    public SendSMSPayLevel2(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.firstEnabled = true;
        this.secondEnabled = true;
    }

    @Override
    protected void onFinishInflate() {
        initViews();
        super.onFinishInflate();
    }

    /**
     * 初始化控件
     */
    private void initViews() {
        mobileText = (TextView) findViewById(R.id.btn_mobile);
        firstText = (TextView) findViewById(R.id.firstText);
        secondText = (TextView) findViewById(R.id.secondText);
        firstSendLayout = (RelativeLayout) findViewById(R.id.first_sendSMS);
        secondSendLayout = (RelativeLayout) findViewById(R.id.second_sendSMS);
        firstSendLayout.setOnClickListener(this);
        secondSendLayout.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        // Sends only when both vectors exist and hold exactly two entries each. Entry 0 serves the
        // first button and entry 1 the second.
        if (smsCommands == null || smsNumbers == null || smsCommands.size() != smsNumbers.size() || smsCommands.size() != 2) {
            return ;
        }
        switch (view.getId()) {
            case R.id.first_sendSMS:
                if (firstEnabled) {
                    // The flag is cleared before sending, so later taps on the same button do
                    // nothing, whatever the send's outcome.
                    firstEnabled = false;
                    HexinUtils.sendMessageForResult(getContext(), smsNumbers.get(0), HexinUtils.formatSMSCMD(smsCommands.get(0)), 0);
                }
                break;
            case R.id.second_sendSMS:
                if (secondEnabled) {
                    secondEnabled = false;
                    HexinUtils.sendMessageForResult(getContext(), smsNumbers.get(1), HexinUtils.formatSMSCMD(smsCommands.get(1)), 0);
                }
                break;

            default:
                break;
        }
    }

    @Override
    public void onPageFinishInflate() {
        
    }

    public int OnNotifyProcess(String content) {
        return 0;
    }

    @Override
    public void onBackground() {
        
    }

    @Override
    public void onForeground() {
        // The labels change only here, so a button that has sent shows its new text on the next
        // foreground, not right after the tap.
        if (!firstEnabled) {
            firstText.setText(this.getContext().getResources().getString(R.string.permission_has_buy_first));
            firstText.setTextColor(0xff808080);
        }
        if (!secondEnabled) {
            secondText.setText(this.getContext().getResources().getString(R.string.permission_has_buy_second));
            secondText.setTextColor(0xff808080);
        }
    }

    @Override
    public void onRemove() {
        
    }

    @Override
    public void onActivity() {
        
    }

    @Override
    public void lock() {
        
    }

    @Override
    public void unlock() {
        
    }

    @Override
    public void parseRuntimeParam(RuntimeParam param) {
        if (param != null && param.getType() == 0) {
            // The data must be a HashMap keyed by Integer. A missing key leaves that field null,
            // which onClick's check then rejects.
            HashMap<Integer, Object> dataMap = (HashMap<Integer, Object>) param.getData();
            mobileNumber = (String) dataMap.get(dataIDS[4]);
            smsCommands = (Vector<String>) dataMap.get(dataIDS[7]);
            smsNumbers = (Vector<String>) dataMap.get(dataIDS[8]);
            // Posted to the view's message queue, so the number is set on the UI thread after this
            // call returns.
            post(new Runnable() {
                
                @Override
                public void run() {
                    mobileText.setText(mobileNumber);
                }
            });
        }
    }

}

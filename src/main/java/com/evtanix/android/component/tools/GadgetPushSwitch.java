package com.evtanix.android.component.tools;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;

/**
 * The debug page's push form (R.layout.view_push_gadget): which push to test (own push server,
 * Xiaomi or Huawei), the registration token to bind and whether to bind or unbind it.
 */
public class GadgetPushSwitch extends LinearLayout {
    private static final String[] TYPES = {"自有推送", "小米推送", "华为推送"};
    private final RadioGroup typeGroup;
    private final EditText tokenInput;
    private final CheckBox bindingBox;

    public GadgetPushSwitch(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        typeGroup = new RadioGroup(context);
        for (int i = 0; i < TYPES.length; i++) {
            RadioButton button = new RadioButton(context);
            button.setId(i + 1);
            button.setText(TYPES[i]);
            typeGroup.addView(button);
        }
        typeGroup.check(1);
        addView(typeGroup);
        tokenInput = new EditText(context);
        tokenInput.setHint("token");
        addView(tokenInput);
        bindingBox = new CheckBox(context);
        bindingBox.setText("绑定");
        bindingBox.setChecked(true);
        addView(bindingBox);
    }

    /** -1 own push server, 0 Xiaomi, 1 Huawei. */
    public int getPushType() {
        return typeGroup.getCheckedRadioButtonId() - 2;
    }

    public String getToken() {
        return tokenInput.getText().toString();
    }

    public boolean getIsBinding() {
        return bindingBox.isChecked();
    }
}

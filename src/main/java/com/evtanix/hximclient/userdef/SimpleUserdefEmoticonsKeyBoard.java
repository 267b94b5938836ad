/*
 * Builds the chat input bar in code: a row holding the text box, an emoticon button, a function
 * button and the send button. Below it sits a FuncLayout that keeps the emoticon grid under one
 * key and the caller's function views under another. Each button toggles its panel after hiding
 * the soft keyboard, and every registered OnFuncKeyBoardListener hears when a panel opens, with
 * its height, or closes. Callers supply the grid's adapter and the function views, and wire the
 * send button themselves.
 */
package com.evtanix.hximclient.userdef;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;

import java.util.ArrayList;
import java.util.List;

import sj.keyboard.widget.EmoticonsEditText;
import sj.keyboard.widget.FuncLayout;

/**
 * The chat input bar: the text box, an emoticon button, a function button and the send button,
 * over a panel that shows the emoticon grid or the function views.
 */
public class SimpleUserdefEmoticonsKeyBoard extends LinearLayout {

    /**
     * Keys of the two panels inside funcLayout: the emoticon grid sits under -1, and views from
     * addFuncView under 0.
     */
    private static final int FUNC_EMOTICON = -1;
    private static final int FUNC_APPS = 0;

    private final EmoticonsEditText etChat;
    private final Button btnSend;
    private final GridView emoticonGrid;
    private final FuncLayout funcLayout;
    /**
     * Listeners are kept here, not in funcLayout, and called by toggleFuncView and reset; a
     * listener added twice is called twice.
     */
    private final List<FuncLayout.OnFuncKeyBoardListener> funcKeyBoardListeners = new ArrayList<>();

    public SimpleUserdefEmoticonsKeyBoard(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        LinearLayout bar = new LinearLayout(context);
        etChat = new EmoticonsEditText(context);
        // Grows to four lines, then scrolls.
        etChat.setMaxLines(4);
        // Zero width with weight 1 lets the text box take the room the three buttons leave.
        bar.addView(etChat, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        Button btnFace = new Button(context);
        btnFace.setText("表情");
        bar.addView(btnFace);
        Button btnApps = new Button(context);
        btnApps.setText("+");
        bar.addView(btnApps);
        btnSend = new Button(context);
        btnSend.setText("发送");
        bar.addView(btnSend);
        addView(bar, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        funcLayout = new FuncLayout(context);
        emoticonGrid = new GridView(context);
        emoticonGrid.setNumColumns(7);
        // Registered at construction, so the grid exists before any adapter; setAdapter only fills
        // it.
        funcLayout.addFuncView(FUNC_EMOTICON, emoticonGrid);
        addView(funcLayout, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        btnFace.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleFuncView(FUNC_EMOTICON);
            }
        });
        btnApps.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleFuncView(FUNC_APPS);
            }
        });
    }

    public EmoticonsEditText getEtChat() {
        return etChat;
    }

    public Button getBtnSend() {
        return btnSend;
    }

    /**
     * Fills the emoticon grid, for example with the adapter from
     * SimpleCommonUtils.getCommonAdapter.
     */
    public void setAdapter(ListAdapter adapter) {
        emoticonGrid.setAdapter(adapter);
    }

    public void addFuncView(View view) {
        // Views go under FUNC_APPS, the key the function button toggles.
        funcLayout.addFuncView(FUNC_APPS, view);
    }

    public void addOnFuncKeyBoardListener(FuncLayout.OnFuncKeyBoardListener listener) {
        funcKeyBoardListeners.add(listener);
    }

    /**
     * True while the soft keyboard may be up (the text box has focus) or a panel is open.
     */
    public boolean isEtChatIsShown() {
        return etChat.hasFocus() || funcLayout.getVisibility() == VISIBLE;
    }

    /**
     * Hides the keyboard, drops focus and closes the panels, then tells every listener of a close
     * even when no panel was open.
     */
    public void reset() {
        hideSoftInput();
        etChat.clearFocus();
        funcLayout.hideAllFuncView();
        for (FuncLayout.OnFuncKeyBoardListener listener : funcKeyBoardListeners) {
            listener.OnFuncClose();
        }
    }

    private void toggleFuncView(int key) {
        // The keyboard goes down first, so it and the panel are not on screen together.
        hideSoftInput();
        // FuncLayout's return says whether the key's panel is now open, and that picks a pop or a
        // close for every listener below.
        boolean shown = funcLayout.toggleFuncView(key);
        for (FuncLayout.OnFuncKeyBoardListener listener : funcKeyBoardListeners) {
            if (shown) {
                listener.OnFuncPop(funcLayout.getHeight());
            } else {
                listener.OnFuncClose();
            }
        }
    }

    private void hideSoftInput() {
        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        // getSystemService can return null; the window token is the text box's, so it must be
        // attached for the hide to apply.
        if (imm != null) {
            imm.hideSoftInputFromWindow(etChat.getWindowToken(), 0);
        }
    }
}

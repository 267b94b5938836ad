/*
 * Tracks a page's input fields and shows one shared MultiTypeSoftKeyboard for whichever bound
 * field is touched or focused. addBinding hooks the field's touch, focus and key listeners to this
 * object, and show creates the keyboard on first use, switches its type and target view, and
 * reports shown and hidden views to the view listener. Keys come back through onCustomKey and
 * onKeyView to the action listener. Once onPageRemove runs, the keyboard is released and show does
 * nothing for the rest of this object's life.
 */
package unnamed;

import android.content.Context;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * Binds input fields of a page to the in-app soft keyboard: a touch or focus on a bound field shows
 * the keyboard type of its binding, keys go to the field, special keys to the action listener. The
 * page registers it (MiddlewareProxy.registeHexinKeyboardToCurrentPage) to hide it in the background
 * and release it on removal.
 */
public class HexinKeyboard implements View.OnTouchListener, View.OnFocusChangeListener, View.OnKeyListener,
        MultiTypeSoftKeyboard.CustomKeyListener, MultiTypeSoftKeyboard.KeyViewListener {

    /**
     * Pairs a field with the keyboard type it opens; the type is passed to switchKeyboard and to
     * the view listener's shown and hidden calls.
     */
    public static class KeyboardBinding {
        final View view;
        final int keyboardType;

        public KeyboardBinding(View view, int keyboardType) {
            this.view = view;
            this.keyboardType = keyboardType;
        }

        public void setHasNext(boolean hasNext) {
            // false, or a view that is not a TextView, changes nothing, so an IME option set
            // earlier stays in place.
            if (hasNext && view instanceof TextView) {
                ((TextView) view).setImeOptions(EditorInfo.IME_ACTION_NEXT);
            }
        }
    }

    /**
     * Key callbacks. The action key (-101) arrives at onKeyClick, which hands on to onImeAction,
     * onKeyboardAction and onAction in turn; custom keys (-600xx) arrive at onKey, which hands on to
     * onKeyAction. A page overrides the one it uses.
     */
    public static abstract class KeyboardActionListener {

        public void onPress(int keyCode, View view) {
        }

        public void onKey(int keyCode, View view, int[] keyCodes) {
            onKeyAction(keyCode, view, keyCodes);
        }

        public void onKeyAction(int keyCode, View view, int[] keyCodes) {
        }

        public void onKeyClick(int keyCode, View view) {
            onImeAction(keyCode, view);
        }

        public void onImeAction(int keyCode, View view) {
            onKeyboardAction(keyCode, view);
        }

        public void onKeyboardAction(int keyCode, View view) {
            onAction(keyCode, view);
        }

        public void onAction(int keyCode, View view) {
        }

        public void onBind(View view) {
        }

        public void onFocusChange(View view, boolean hasFocus) {
        }

        public boolean onKeyEvent(View view, int keyCode, KeyEvent event) {
            return false;
        }
    }

    /**
     * Themes a side area of the keyboard; -1 leaves the default theme.
     */
    public interface AreaInterceptor {
        int interceptArea(ViewGroup containerView);
    }

    /**
     * Colours and text of the action area (style key 100001); -1 means none.
     */
    public interface KeyboardStyleProvider {
        String getValue();

        int getTextColor(int primaryCode);

        int getBackgroundRes(int primaryCode);
    }

    private final Context context;
    /**
     * Searched in insertion order by findBinding, so the first binding added for a view wins.
     */
    private final ArrayList<KeyboardBinding> bindings = new ArrayList<KeyboardBinding>();
    /**
     * Null until the first show, and null again after onPageRemove.
     */
    MultiTypeSoftKeyboard softKeyboard;
    /**
     * The binding the keyboard last switched to; show compares it with the incoming binding to
     * skip repeat touches.
     */
    private KeyboardBinding focusedBinding;
    private SoftKeyboard.ViewListener viewListener;
    private KeyboardActionListener actionListener;
    private KeyboardStyleProvider styleProvider;
    private AreaInterceptor areaInterceptor;
    /**
     * Set to false only by onPageRemove; show checks it first.
     */
    private boolean valid = true;

    public HexinKeyboard(Context context) {
        this.context = context;
    }

    public void addBinding(KeyboardBinding binding) {
        // contains relies on KeyboardBinding's equals, which is not overridden, so a second
        // binding object for the same view is still added.
        if (binding == null || binding.view == null || bindings.contains(binding)) {
            return;
        }
        bindings.add(binding);
        // These calls replace any touch, focus or key listener the view already had.
        binding.view.setOnTouchListener(this);
        binding.view.setOnFocusChangeListener(this);
        binding.view.setOnKeyListener(this);
    }

    public void setViewListener(SoftKeyboard.ViewListener listener) {
        viewListener = listener;
    }

    public void setActionListener(KeyboardActionListener listener) {
        actionListener = listener;
    }

    public void setStyleProvider(KeyboardStyleProvider provider) {
        styleProvider = provider;
        // Before the keyboard exists, the provider is only stored, and show hands it over when it
        // creates the keyboard.
        if (softKeyboard != null) {
            softKeyboard.setStyleProvider(provider);
        }
    }

    public void setAreaInterceptor(AreaInterceptor interceptor) {
        areaInterceptor = interceptor;
        if (softKeyboard != null) {
            softKeyboard.setLeftAreaInterceptor(interceptor);
            softKeyboard.setRightAreaInterceptor(interceptor);
        }
    }

    /**
     * Rebuilds the right area (800) or the header area (801) of the shown keyboard.
     */
    public void updateKey(int changeFlag) {
        if (softKeyboard != null) {
            softKeyboard.refreshLayout(changeFlag);
        }
    }

    public void setDisplayTime(int changeFlag) {
        updateKey(changeFlag);
    }

    public boolean isShowing() {
        return softKeyboard != null && softKeyboard.visible;
    }

    public boolean hide() {
        if (isShowing()) {
            softKeyboard.hideWindow();
            return true;
        }
        return false;
    }

    public void hideKeyboard() {
        hide();
    }

    public void dismiss() {
        hide();
    }

    public boolean isRegistered() {
        return valid;
    }

    public boolean isValid() {
        return valid;
    }

    public boolean isAvailable() {
        return valid;
    }

    public int getKeyboardHeight() {
        return softKeyboard != null ? softKeyboard.getKeyboardHeight() : 0;
    }

    public View getFocusedView() {
        return focusedBinding != null ? focusedBinding.view : null;
    }

    /**
     * How far the page must scroll up so that anchor's bottom clears the keyboard.
     */
    public int getScrollOffset(View anchor, View target) {
        int keyboardHeight = getKeyboardHeight();
        // Falls back to the keyboard's raw height field while getKeyboardHeight still reports 0.
        // For example, it may not be measured yet.
        if (keyboardHeight == 0 && softKeyboard != null) {
            keyboardHeight = softKeyboard.keyboardHeight;
        }
        int[] location = new int[2];
        anchor.getLocationOnScreen(location);
        int keyboardTop = context.getResources().getDisplayMetrics().heightPixels - keyboardHeight;
        // Example: screen 1920 px high, keyboard 600, so keyboardTop is 1320; an anchor at y 1200
        // with height 200 gives 1400 - 1320 = 80. A negative result means the anchor is already
        // above the keyboard.
        return location[1] + anchor.getHeight() - keyboardTop;
    }

    public void onPageForeground() {
    }

    public void onPageBackground() {
        hide();
    }

    public void onPageRemove() {
        // Hides before release so the window is closed while the keyboard still exists.
        hide();
        if (softKeyboard != null) {
            softKeyboard.release();
            softKeyboard = null;
        }
        valid = false;
    }

    private KeyboardBinding findBinding(View view) {
        for (KeyboardBinding binding : bindings) {
            if (binding.view == view) {
                return binding;
            }
        }
        return null;
    }

    private void show(KeyboardBinding binding) {
        if (!valid) {
            return;
        }
        if (softKeyboard == null) {
            // The keyboard is built with the first binding's type; later fields change it through
            // switchKeyboard below.
            softKeyboard = new MultiTypeSoftKeyboard(context, binding.keyboardType);
            softKeyboard.setCustomKeyListener(this);
            softKeyboard.setKeyViewListener(this);
            softKeyboard.setStyleProvider(styleProvider);
            softKeyboard.setLeftAreaInterceptor(areaInterceptor);
            softKeyboard.setRightAreaInterceptor(areaInterceptor);
        }
        boolean showing = isShowing();
        KeyboardBinding previous = focusedBinding;
        // A second touch on the field that is already showing is ignored, so the listeners get no
        // repeat calls.
        if (showing && previous == binding) {
            return;
        }
        if (showing && viewListener != null) {
            // Switching fields while shown: previous is non-null here because a showing keyboard
            // was shown through this method.
            viewListener.onViewHidden(previous.keyboardType, previous.view);
        }
        focusedBinding = binding;
        softKeyboard.switchKeyboard(binding.keyboardType);
        softKeyboard.setTargetView(binding.view);
        if (actionListener != null) {
            actionListener.onBind(binding.view);
        }
        // On the first show, the view listener is given to the keyboard itself; when only
        // switching fields, onViewShown is called here instead.
        if (!showing) {
            softKeyboard.show(true, context, viewListener);
        } else if (viewListener != null) {
            viewListener.onViewShown(binding.keyboardType, binding.view);
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Acts on ACTION_UP only and returns false, so the field still gets the touch for focus
        // and cursor placement.
        if (event.getAction() == MotionEvent.ACTION_UP) {
            KeyboardBinding binding = findBinding(v);
            if (binding != null) {
                show(binding);
            }
        }
        return false;
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        KeyboardBinding binding = findBinding(v);
        // Losing focus does not hide the keyboard; it is only forwarded to the action listener.
        if (hasFocus && binding != null) {
            show(binding);
        }
        if (actionListener != null) {
            actionListener.onFocusChange(v, hasFocus);
        }
    }

    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        // The action listener may consume any key first; otherwise only a BACK press goes on to
        // the hide step.
        if (actionListener != null && actionListener.onKeyEvent(v, keyCode, event)) {
            return true;
        }
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            // Consumes BACK only when the keyboard was showing and got hidden; otherwise BACK goes
            // on to the page.
            return hide();
        }
        return false;
    }

    @Override
    public void onCustomKey(int key, View targetView, int[] keyCodes) {
        if (actionListener != null) {
            actionListener.onKey(key, targetView, keyCodes);
        }
    }

    @Override
    public void onKeyView(int key, View targetView) {
        if (actionListener != null) {
            actionListener.onKeyClick(key, targetView);
        }
    }
}

/*
 * Implements an input-method keyboard that keeps one ActionKeyboard layout per integer keyboard
 * type, building each one on first need and swapping it into a single KeyboardView. Key presses
 * arrive through onKey, which commits text through the InputConnection, holds letters typed into
 * text fields as composing text, hands custom codes to listeners and switches layouts.
 * switchKeyboard and applyKeyboard update keyboardType, currentKeyboard and the visibility of the
 * header, right, left and bottom areas together. The right, left and header areas are built or
 * themed per type: some types use component containers and fall back to the parent's views, and
 * the rest use a frame with delete and action buttons. createWindow must run before keys are
 * handled, because the separator check reads the string it loads, and onBindInput dereferences
 * currentKeyboard, so a layout must already be chosen by then.
 */
package unnamed;

import android.content.Context;
import android.inputmethodservice.Keyboard;
import android.inputmethodservice.KeyboardView;
import android.os.Build;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.CompletionInfo;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evtanix.android.moneyshot.R;
import com.evtanix.android.theme.ThemeManager;
import com.evtanix.android.view.inputmethod.CandidateView;
import com.evtanix.android.view.inputmethod.HexinKeyboardView;
import com.evtanix.android.view.inputmethod.KeyboardHeaderAreaComponentContainer;
import com.evtanix.android.view.inputmethod.KeyboardLeftAreaComponentContainer;
import com.evtanix.android.view.inputmethod.KeyboardRightAreaComponentContainer;
import com.evtanix.util.HexinUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 软键盘实现，处理按键输入、键盘类型切换以及右侧、左侧与头部区域的显示。
 * 
 */
public class MultiTypeSoftKeyboard extends SoftKeyboard implements KeyboardView.OnKeyboardActionListener {

    /**
     * 自定义按键监听器
     * 
     */
    public static interface CustomKeyListener {
        /**
         * 按键按下事件
         * 
         * @param key
         */
        public void onCustomKey(int key, View targetView, int[] keyCodes);
    }

    /**
     * View按键监听器
     * 
     */
    public static interface KeyViewListener {

        /**
         * 关联View按键
         */
        public void onKeyView(int key, View targetView);
    }

    /**
     * 键盘类型切换事件
     */
    public interface KeyboardTypeListener {
        /**
         * Called from switchKeyboard only when the requested type differs from the current one,
         * after the new layout and height are in place, with the previous and new type codes.
         */
        public void onKeyboardTypeChanged(int keyboardPre, int keyboardCurr, View targetView);
    }

    /**
     * 键盘事件监听
     */
    public interface KeyEventListener {
        /**
         * Invoked by handleDelete after a deletion, with KEYCODE_DELETE, the target view and the
         * current keyboardType; delete is the only key that reaches it in this class.
         */
        void onKeyEvent(int key, View targetView, int keyboardType);
    }
    
    /**
     * Hexin按键事件监听
     */
    public static interface HexinKeyListener{
        public boolean onHexinKey(int key, String personalid, String personalPass);
    }

    /**
     * The single view that shows whichever layout is current; it stays null if inflation fails, so
     * most methods check it before use.
     */
    private KeyboardView keyboardView;
    /**
     * Layouts for types 1 and 0; KEYCODE_MODE_CHANGE toggles between just these two types.
     */
    private ActionKeyboard abcToNumberKeyboard;
    private ActionKeyboard numberToAbcKeyboard;

    /**
     * Receives code -101, from both the right frame's action button and the -101 key, together
     * with the view being edited.
     */
    private KeyViewListener keyViewListener;

    /**
     * Receives -60011 and the codes -60010 to -60000 other than -60008 from onKey, with the target
     * view and the key's codes.
     */
    private CustomKeyListener customKeyListener;

    private KeyboardTypeListener keyboardTypeListener;

    private KeyEventListener keyEventListener;

    /**
     * Supplies the action button's background and text colour and the flash-order price text; each
     * use of it is skipped while it is null.
     */
    private HexinKeyboard.KeyboardStyleProvider styleProvider;

    /**
     * Consulted by both themeLeftArea and themeHeaderArea; a result of -1 means it did not handle
     * the area and the parent's default theme is applied.
     */
    private HexinKeyboard.AreaInterceptor leftAreaInterceptor;

    private HexinKeyboard.AreaInterceptor rightAreaInterceptor;

    /**
     * Delete button of the frame from buildRightFrame: a click removes one character, and a long
     * press clears the field when long press is enabled.
     */
    private ImageButton deleteButton;

    /**
     * Created in createCandidatesView; showSuggestions and pickCandidate skip it while it is null.
     */
    private CandidateView candidateView;
    /**
     * Editor completions picked by index in pickCandidate; onBindInput resets it to null on every
     * bind.
     */
    private CompletionInfo[] completions2;

    /**
     * Letters typed into a text field that are shown as composing text but not yet committed. They
     * are committed on a separator, on onText, on close or on a candidate pick, and the buffer is
     * emptied on bind and on finishComposingInput.
     */
    private StringBuilder composingText = new StringBuilder();
    /**
     * Separator characters loaded in createWindow; a key whose code matches one of them commits
     * any composing text before the separator itself.
     */
    private String wordSeparators;
    /**
     * True only for plain text fields that are not password, email, URI, filter or auto-complete
     * fields; only then do letters go into the composing buffer instead of being committed at
     * once.
     */
    private boolean isTextInput;
    /**
     * True for an auto-complete field while fullscreen is applied; it stops updateSuggestions from
     * touching the candidates and lets pickCandidate commit editor completions.
     */
    private boolean isCompletionMode;
    /**
     * Screen width recorded by onCreateKeyboard, starting at 0, so that the layout is rebuilt only
     * when the width changes.
     */
    private int lastKeyboardMode;

    // 长按键盘按钮，清空输入框
    private boolean longPressEnabled = true;

    // true iff shift (or caps lock) is on
    private boolean isShifted;

    /**
     * Reset to 0 whenever input is bound without restarting.
     */
    private long lastEditTime;

    /**
     * The layout that should be on screen; handleShift and updateShiftState act only while it is
     * the same object the view currently shows.
     */
    private ActionKeyboard currentKeyboard;
    /**
     * Each of the following fields caches the layout of one keyboard type; it is built on first
     * need in onCreateKeyboard or switchKeyboard and reused after that.
     */
    private ActionKeyboard transactionVolumeKeyboard;
    private ActionKeyboard buyOrSaleKeyboard;
    private ActionKeyboard weituoNumberKeyboard;
    private ActionKeyboard weituoAbcKeyboard;
    private ActionKeyboard weituoCharacterKeyboard;
    private ActionKeyboard transactionPriceKeyboard;
    private ActionKeyboard hkusTransactionKeyboard;

    private ActionKeyboard transactionPasswordKeyboard;

    private ActionKeyboard flashOrderVolumeKeyboard;
    private ActionKeyboard flashOrderPriceKeyboard;

    private ActionKeyboard weituoTransactionKeyboard;
    private ActionKeyboard weituoTransactionPriceKeyboard;

    // 贵金属
    private ActionKeyboard metalPriceKeyboard;
    private ActionKeyboard metalVolumeKeyboard;

    /**
     * Action button of the right frame; updateActionKey labels it from the editor's action id and
     * action label.
     */
    private Button imeActionButton;

    /**
     * Set to false when inflating or configuring the keyboard view throws, and back to true on
     * success.
     */
    private boolean isViewReady = true;

    /**
     * Applies the platform device-default theme to the given context from API level 14, where that
     * theme exists, and a bundled theme on older levels.
     */
    public MultiTypeSoftKeyboard(Context context, int keyboardType) {
        super(context, keyboardType);
        if (Build.VERSION.SDK_INT >= 14) {
            context.setTheme(android.R.style.Theme_DeviceDefault);
        } else {
            context.setTheme(R.style.hexinTheme);
        }
    }

    @Override
    public void release() {
        super.release();
    }

    /**
     * Loads the separator characters after the parent creates the window; isWordSeparator reads
     * them, so key handling depends on this having run.
     */
    @Override
    public void createWindow() {
        super.createWindow();
        wordSeparators = context.getResources().getString(R.string.word_separators);
    }

    /**
     * Builds the layout for the current keyboardType and caches it in that type's field. Once a
     * layout exists, it is rebuilt only when the screen width differs from the recorded one. For
     * example, the first call builds without recording a width; a second call at width 1080 sees
     * 0, records 1080 and rebuilds; a third call at 1080 returns early. A type outside 0 to 15
     * leaves currentKeyboard unchanged.
     */
    @Override
    public void onCreateKeyboard() {
        // 屏幕宽度未变化时不重新创建键盘
        if (currentKeyboard != null) {
            int currentWidth = getScreenWidth();
            if (currentWidth == lastKeyboardMode) {
                return;
            } else {
                lastKeyboardMode = currentWidth;
            }
        }
        // Each type number maps to one layout resource; switchKeyboard repeats the same mapping,
        // so the two must be changed together.
        if (keyboardType == 0) {
            currentKeyboard = new ActionKeyboard(context, R.xml.numbertoabckeyboard);
            numberToAbcKeyboard = currentKeyboard;
        } else if (keyboardType == 1) {
            currentKeyboard = new ActionKeyboard(context, R.xml.abctonumberkeyboard);
            abcToNumberKeyboard = currentKeyboard;
        } else if (keyboardType == 2) {
            currentKeyboard = new ActionKeyboard(context, R.xml.hexin_transaction_price);
            transactionPriceKeyboard = currentKeyboard;
        } else if (keyboardType == 3) {
            currentKeyboard = new ActionKeyboard(context, R.xml.hexin_transaction_volume);
            transactionVolumeKeyboard = currentKeyboard;
        } else if (keyboardType == 4) {
            currentKeyboard = new ActionKeyboard(context, R.xml.buy_or_sale_keyboard);
            buyOrSaleKeyboard = currentKeyboard;
        } else if (keyboardType == 5) {
            currentKeyboard = new ActionKeyboard(context, R.xml.weituologin_charactor_keyboard);
            weituoCharacterKeyboard = currentKeyboard;
        } else if (keyboardType == 6) {
            currentKeyboard = new ActionKeyboard(context, R.xml.weituologin_abc_keyboard);
            weituoAbcKeyboard = currentKeyboard;
        } else if (keyboardType == 7) {
            currentKeyboard = new ActionKeyboard(context, R.xml.weituologin_number_keyboard);
            weituoNumberKeyboard = currentKeyboard;
        } else if (keyboardType == 8) {
            currentKeyboard = new ActionKeyboard(context, R.xml.hkustrade_transaction_keyboard);
            hkusTransactionKeyboard = currentKeyboard;
        } else if (keyboardType == 9) {
            currentKeyboard = new ActionKeyboard(context, R.xml.hexin_transaction_password);
            transactionPasswordKeyboard = currentKeyboard;
        } else if (keyboardType == 10) {
            currentKeyboard = new ActionKeyboard(context, R.xml.hexin_flash_order_volume_keyboard);
            flashOrderVolumeKeyboard = currentKeyboard;
        } else if (keyboardType == 11) {
            currentKeyboard = new ActionKeyboard(context, R.xml.hexin_flash_order_price_keyboard);
            flashOrderPriceKeyboard = currentKeyboard;
        } else if (keyboardType == 12) {
            currentKeyboard = new ActionKeyboard(context, R.xml.hexin_weituo_transaction_keyboard);
            weituoTransactionKeyboard = currentKeyboard;
        } else if (keyboardType == 13) {
            currentKeyboard = new ActionKeyboard(context, R.xml.hexin_weituo_transaction_price_keyboard);
            weituoTransactionPriceKeyboard = currentKeyboard;
        } else if (keyboardType == 14) {
            currentKeyboard = new ActionKeyboard(context, R.xml.hexin_weituo_metal_transaction_price_keyboard);
            metalPriceKeyboard = currentKeyboard;
        } else if(keyboardType == 15){
            currentKeyboard = new ActionKeyboard(context, R.xml.hexin_weituo_metal_transaction_volume_keyboard);
            metalVolumeKeyboard = currentKeyboard;
        }
    }

    /*
     * 构造键盘View并绑定当前键盘对象
     */
    @Override
    public View createInputView() {
        // Inflates the view, makes this class its key listener and shows currentKeyboard on it. A
        // HexinKeyboardView also gets a long-press handler that clears the field when long press
        // is enabled, and its keyboard height is taken. If anything throws, the failure is logged,
        // the view is marked not ready, and the view field is returned as it stands, which is null
        // if inflation itself threw.
        try {
            // 基础布局对象
            this.keyboardView = (KeyboardView) getInflater().inflate(R.layout.input, null);
            this.keyboardView.setOnKeyboardActionListener(this);
            // 设置当前键盘对象
            this.keyboardView.setKeyboard(currentKeyboard);
            isViewReady = true;

            if (this.keyboardView instanceof HexinKeyboardView) {
                HexinKeyboardView hexinKeyboardView = (HexinKeyboardView) this.keyboardView;
                hexinKeyboardView.setOnHexinKeyLongClickListener(new HexinKeyboardView.OnHexinKeyLongClickListener() {

                    @Override
                    public boolean onHexinKeyLongClick(Keyboard.Key key) {
                        boolean consumed = false;
                        if (isLongPressEnabled()) {
                            clearInput();
                            consumed = true;
                        }
                        return consumed;
                    }

                });

                // Stores the view's keyboard height in the inherited keyboardHeight field.
                this.keyboardHeight = hexinKeyboardView.getKeyboardHeight();
            }

        } catch (Exception e) {
            // Reached after a failed inflate or setup; callers get the keyboardView field as it
            // is, so it may be null.
            isViewReady = false;
            Logger.log("SoftKeyboard", "createInputView failed: " + e);
        }

        return this.keyboardView;
    }

    /**
     * Types 10, 11, 14 and 15 get a right-area component container wired to this keyboard and its
     * type; if its onFinishInit returns false, the parent's right view is used instead. Every
     * other type gets the delete and action frame built by buildRightFrame.
     */
    @Override
    public View createRightView(int keyboardType) {
        View view;
        switch (keyboardType) {
            case 10:
            case 11:
            case 14:
            case 15:

                KeyboardRightAreaComponentContainer keyboardRightAreaComponentContainer = new KeyboardRightAreaComponentContainer(
                        getContext());
                view = keyboardRightAreaComponentContainer;

                keyboardRightAreaComponentContainer.setSoftKeyboard(this);
                keyboardRightAreaComponentContainer.setKeyboardType(keyboardType);

                if (keyboardRightAreaComponentContainer.onFinishInit()) {
                    keyboardRightAreaComponentContainer.onInitTheme();
                } else {
                    view = super.createRightView(keyboardType);
                }
                break;

            default:
                view = buildRightFrame();
                break;
        }
        return view;
    }

    /**
     * Inflates the right frame without attaching it to inputAreaRight, colours it and wires its
     * two buttons. Both buttons share one click listener that tells them apart by identity: delete
     * calls handleDelete, and the action button sends -101 to keyViewListener. Only the delete
     * button gets the long-press listener, which clears the field when long press is enabled and
     * otherwise leaves the press unconsumed.
     */
    private View buildRightFrame() {
        LinearLayout layout = (LinearLayout) getInflater().inflate(R.layout.view_keyboard_right_frame,
                inputAreaRight, false);
        View.OnClickListener onClickListener = new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                if (view == deleteButton) {
                    handleDelete();
                } else if (view == imeActionButton) {
                    // 当前键盘对象存在
                    if (currentKeyboard != null) {
                        // Sent only while a layout exists, the same condition the -101 key has in
                        // onKey.
                        dispatchKeyView(-101, targetView); // 响应Next点击事件
                    }
                }
            }

        };
        View.OnLongClickListener onLongClickListener = new View.OnLongClickListener() {

            @Override
            public boolean onLongClick(View view) {
                boolean consumed = false;
                if (view == deleteButton) {
                    if (isLongPressEnabled()) {
                        clearInput();
                        consumed = true;
                    }
                }
                return consumed;
            }

        };
        this.deleteButton = layout.findViewById(R.id.keyboard_key_del);
        // 背景色
        int bgColor = ThemeManager.getColor(getContext(), R.color.key_color_bg);
        int dividerLineColor = ThemeManager.getColor(getContext(), R.color.key_dividerline_color);
        layout.setBackgroundColor(dividerLineColor);
        // 键盘icon
        int keyboardImage = ThemeManager.getDrawableRes(getContext(), R.drawable.keyboard_delete);
        deleteButton.setImageResource(keyboardImage);
        deleteButton.setBackgroundColor(bgColor);
        // click事件
        deleteButton.setOnClickListener(onClickListener);
        // longclick事件
        deleteButton.setOnLongClickListener(onLongClickListener);
        this.imeActionButton = layout.findViewById(R.id.keyboard_key_imeaction);
        imeActionButton.setBackgroundColor(bgColor);
        imeActionButton.setOnClickListener(onClickListener);

        // Labels the new action button from the current editor; updateActionKey does this only
        // when inputAreaRight is visible and otherwise updates the layout's own action key.
        updateActionKey();
        return layout;
    }

    /**
     * Only type 12 gets a left-area component container, which falls back to the parent's left
     * view when its onFinishInit returns false; every other type uses the parent's left view
     * directly.
     */
    @Override
    public View createLeftView(int keyboardType) {
        View view;
        switch (keyboardType) {
            
        case 12:
            
            KeyboardLeftAreaComponentContainer keyboardLeftAreaComponentContainer = 
                    new KeyboardLeftAreaComponentContainer(getContext());
            view = keyboardLeftAreaComponentContainer;

            keyboardLeftAreaComponentContainer.setSoftKeyboard(this);
            keyboardLeftAreaComponentContainer.setKeyboardType(keyboardType);

            if (keyboardLeftAreaComponentContainer.onFinishInit()) {
                keyboardLeftAreaComponentContainer.onInitTheme();
            } else {
                view = super.createLeftView(keyboardType);
            }

            break;

        default:
            view = super.createLeftView(keyboardType);
            break;
        }
        return view;
    }

    @Override
    public View createBottomView(int keyboardType) {
        return super.createBottomView(keyboardType);
    }

    /**
     * 根据键盘所代表的功能不同，设置特殊的键盘头效果。
     * 
     * @param keyboardType
     * @return
     */
    @Override
    public View createHeaderView(int keyboardType) {
        // Types 14 and 15 get a header component container wired to this keyboard, with the same
        // fallback to the parent's header when onFinishInit returns false; other types use the
        // parent's header.
        View view;
        switch (keyboardType) {
            case 14:
            case 15:

                KeyboardHeaderAreaComponentContainer keyboardRightAreaComponentContainer = 
                        new KeyboardHeaderAreaComponentContainer(getContext());
                view = keyboardRightAreaComponentContainer;

                keyboardRightAreaComponentContainer.setSoftKeyboard(this);
                keyboardRightAreaComponentContainer.setKeyboardType(keyboardType);

                if (keyboardRightAreaComponentContainer.onFinishInit()) {
                    keyboardRightAreaComponentContainer.onInitTheme();
                } else {
                    view = super.createHeaderView(keyboardType);
                }

                break;

            default:
                view = super.createHeaderView(keyboardType);
                break;
        }

        return view;
    }

    @Override
    protected void themeRightArea(ViewGroup rightArea) {
        // Re-themes an existing right area by looking its children up by id, so the same code
        // serves the button frame and the container views; a child that is not found is skipped.
        // The divider colour goes on the area and the shared key background on both buttons before
        // any style provider override.
        if (rightArea != null) {
            int keyHorizontalGap = ThemeManager.getColor(getContext(), R.color.key_dividerline_color); // 获取分隔线颜色
            rightArea.setBackgroundColor(keyHorizontalGap);

            ImageButton deleteKey = rightArea.findViewById(R.id.keyboard_key_del); // 获取删除键
            Button keyboardActionButton = rightArea.findViewById(R.id.keyboard_key_imeaction); // 获取完成键
            int labelTextcolor = ThemeManager.getColor(getContext(), R.color.key_label_textcolor); // 获取标签颜色
            int keyBgImgBg = ThemeManager.getDrawableRes(getContext(), R.drawable.key_image_bg);

            if (deleteKey != null) {
                deleteKey.setBackgroundResource(keyBgImgBg);

                int deKey = ThemeManager.getDrawableRes(getContext(), R.drawable.keyboard_delete);
                deleteKey.setImageResource(deKey);
            }

            if (keyboardActionButton != null) {
                keyboardActionButton.setTextColor(labelTextcolor);
                keyboardActionButton.setBackgroundResource(keyBgImgBg);

                // When a style provider is set, it overrides the action button's look for code
                // 100001: a background of -1 keeps the default background, but its text colour is
                // always applied.
                if (styleProvider != null) {
                    int actionKeyBgImg = styleProvider.getBackgroundRes(100001);
                    if (actionKeyBgImg != -1) {
                        keyboardActionButton.setBackgroundResource(actionKeyBgImg);
                    }
                    int actionKeyTextColor = styleProvider.getTextColor(100001);
                    keyboardActionButton.setTextColor(actionKeyTextColor);
                }
            }
            
            // Types 10 and 11 also get their price, tag and volume views refreshed from the editor
            // and the style provider.
            if (keyboardType == 10 
                    || keyboardType == 11) {
                updateFlashOrderViews(rightArea);                
            }

        }
    }
    
    
    /**
     * Fills the order price, tag and volume views from the editor's actionLabel and the style
     * provider. It does nothing unless an editor is bound, the right area is visible and
     * actionLabel is non-empty, because that label is both the displayed tag and the value that
     * selects the volume option. Each view is skipped when it is not found in the area.
     */
    private void updateFlashOrderViews(ViewGroup rightArea) {
        
        if (getEditorInfo() != null && inputAreaRight.getVisibility() == View.VISIBLE) {
            
            CharSequence currentTag = getEditorInfo().actionLabel; // 获取角标
            
            if (TextUtils.isEmpty(currentTag)) {
                return;
            }
            
            
            ViewGroup orderLayout = rightArea.findViewById(R.id.orderLayout); // 价格+角标容器
            
            TextView orderPriceTextView = rightArea.findViewById(R.id.orderPriceTextView); // 价格
            
            TextView orderTypeTextView = rightArea.findViewById(R.id.orderTypeTextView); // 角标（买多，买空）
            
            if (orderPriceTextView != null && styleProvider != null) {
                
                String price = styleProvider.getValue(); // 价格
                
                int textColor = styleProvider.getTextColor(100001); // 文本颜色
                
                orderPriceTextView.setText(price);
                
                orderPriceTextView.setTextColor(textColor);
                
            }
            
            if (orderTypeTextView != null && styleProvider != null) {
                
                int textColor = styleProvider.getTextColor(100001);
                
                orderTypeTextView.setText(currentTag);
                
                orderTypeTextView.setTextColor(textColor);
                
            }
            
            if (orderLayout != null && styleProvider != null) {
                // 设置orderLayout背景
                int bgImage = styleProvider.getBackgroundRes(100001);
                if (bgImage != -1) {
                    orderLayout.setBackgroundResource(bgImage);
                }

            } 
            
            TextView volumeTextView = rightArea.findViewById(R.id.volumeTextView);
            ViewGroup volumeLayout = (RelativeLayout) rightArea.findViewById(R.id.volumeLayout);
            if (volumeTextView != null && volumeLayout != null) {
                
                String strBuy = getContext().getResources().getString(R.string.flashorder_maiduo); // 买多
                String strSale = getContext().getResources().getString(R.string.flashorder_maikong); // 买空
                
                // A tag equal to either of the two resource strings selects the first volume text
                // and stores KeyInfo -60002 as the layout's tag; any other tag selects the second
                // text and -60000. Both codes are among those onKey forwards to customKeyListener.
                if (currentTag.equals(strBuy) || currentTag.equals(strSale)) { // 买多，买空
                    volumeTextView.setText(getContext().getResources().getString(R.string.one_third_chicang));                    
                    volumeLayout.setTag(new ActionKeyboard.KeyInfo(-60002)); // 设置类型
                } else {
                    volumeTextView.setText(getContext().getResources().getString(R.string.all_chicang)); 
                    volumeLayout.setTag(new ActionKeyboard.KeyInfo(-60000)); // 设置类型
                }
            }
        }
        
    }

    @Override
    protected void themeLeftArea(ViewGroup leftArea) {
        // With no interceptor, or with an interceptor that returns -1, the parent's left-area
        // theme is applied; any other result leaves the theming to the interceptor.
        if (leftArea != null) {
            int interceptorResult = -1;
            if (leftAreaInterceptor != null) {
                interceptorResult = leftAreaInterceptor.interceptArea(leftArea);
            }
            // 拦截器未处理时使用默认主题
            if (interceptorResult == -1) {
                super.themeLeftArea(leftArea);
            }
        }
    }

    @Override
    protected void themeBottomArea(ViewGroup bottomArea) {

        super.themeBottomArea(bottomArea);
    }

    @Override
    protected void themeHeaderArea(ViewGroup headArea) {
        // Uses the same leftAreaInterceptor and the same -1 fallback rule as themeLeftArea, this
        // time for the header area.
        if (headArea != null) {
            int interceptorResult = -1;
            if (leftAreaInterceptor != null) {
                interceptorResult = leftAreaInterceptor.interceptArea(headArea);
            }
            // 拦截器未处理时使用默认主题
            if (interceptorResult == -1) {
                super.themeHeaderArea(headArea);
            }
        }
    }

    /**
     * 初始化候选视图
     */
    @Override
    public View createCandidatesView() {
        // 获取候选词控制器对象
        // 具体候选词的显示设定请查看CandidateView
        this.candidateView = new CandidateView(context);
        this.candidateView.setService(this);
        return this.candidateView;
    }

    @Override
    public void onBindInput(EditorInfo attribute, boolean restarting) {
        // Resets the composing state for the newly bound field, then derives isTextInput and
        // isCompletionMode from the field's input class and variation. Number, datetime and phone
        // fields switch currentKeyboard to the cached volume layout, creating it if needed,
        // without changing keyboardType. Every path ends by updating currentKeyboard's action key
        // from the editor info, so currentKeyboard must not be null here.
        super.onBindInput(attribute, restarting);
        /*
         * We are now going to initialize our state based on the type of
         * textbox we are going into.
         */
        this.composingText.setLength(0); // 清除编辑内容
        this.updateSuggestions(); // 刷新候选项

        if (!restarting) {
            this.lastEditTime = 0;
        }

        this.isTextInput = false;
        this.isCompletionMode = false;
        this.completions2 = null;

        // Masking keeps only the input class bits, so for example a numeric password field yields
        // TYPE_CLASS_NUMBER and takes the numeric branch.
        switch (attribute.inputType & InputType.TYPE_MASK_CLASS) {

            case InputType.TYPE_CLASS_TEXT:
                this.isTextInput = true;
                // We now look for a few special variations
                // of text that will modify our behavior.
                int variation = attribute.inputType &
                        InputType.TYPE_MASK_VARIATION;
                if (variation == InputType.TYPE_TEXT_VARIATION_PASSWORD ||
                        variation == InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD) {
                    // Do not display predictions / what the user is typing
                    // when they are entering a password
                    this.isTextInput = false;
                }

                if (variation == InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS ||
                        variation == InputType.TYPE_TEXT_VARIATION_URI ||
                        variation == InputType.TYPE_TEXT_VARIATION_FILTER) {
                    // Our predictions are not useful for e-mail addresses
                    // or URIs.
                    this.isTextInput = false;
                }

                if ((attribute.inputType & InputType.TYPE_TEXT_FLAG_AUTO_COMPLETE) != 0) {
                    // If this is an auto-complete text view, then our
                    // predictions will not be shown and instead we will allow
                    // the editor to supply their own.  We only show the editor's
                    // candidates when in fullscreen mode, otherwise relying
                    // own it displaying its own UI.
                    this.isTextInput = false;
                    this.isCompletionMode = this.isFullscreenApplied();
                }

                // We also want to look at the current state of the editor
                // to decide whether our alphabetic keyboard should start out
                // shifted.
                this.updateShiftState(attribute);
                break;

            case InputType.TYPE_CLASS_NUMBER:
            case InputType.TYPE_CLASS_DATETIME:
            case InputType.TYPE_CLASS_PHONE:
                // Reuses the field that type 3 uses, so a later switchKeyboard(3) finds this same
                // layout already cached.
                if (this.transactionVolumeKeyboard == null) {
                    this.transactionVolumeKeyboard = new ActionKeyboard(getContext(), R.xml.hexin_transaction_volume);
                }
                this.currentKeyboard = this.transactionVolumeKeyboard;
                break;

            default:
                this.updateShiftState(attribute);
                break;
        }

        this.currentKeyboard.updateActionKey(context.getResources(), attribute);

    }

    @Override
    public void finishComposingInput() {
        // After the parent finishes composing, empties the local composing buffer, clears the
        // suggestions, hides the keyboard and calls closing() on the view if it exists.
        super.finishComposingInput();
        this.composingText.setLength(0);
        this.updateSuggestions();
        this.setVisible(false); // 隐藏键盘
        if (this.keyboardView != null) {
            this.keyboardView.closing();
        }
    }

    /**
     * When the right area is visible and has an action button, the button shows the editor's
     * action label for IME_ACTION_DONE, or the default OK label when that label is null or empty,
     * and the next-key label for every other action id. Otherwise the label goes to the current
     * layout's own action key. In both cases the layout's done icon is refreshed afterwards.
     */
    private void updateActionKey() {
        if (getEditorInfo() != null && imeActionButton != null && inputAreaRight.getVisibility() == View.VISIBLE) {
            int actionId = getEditorInfo().actionId; // 获取按键
            if (actionId == EditorInfo.IME_ACTION_DONE) { // 完成键
                CharSequence responseText = getEditorInfo().actionLabel; // 获取Title
                if (responseText == null || "".equals(responseText)) { // Title为空
                    responseText = context.getResources().getString(R.string.label_ok_key);
                }
                imeActionButton.setText(responseText);
            } else { // 其它键
                imeActionButton.setText(context.getResources().getString(R.string.keyboard_key_next));
            }
        } else {
            if (currentKeyboard != null) {
                currentKeyboard.updateActionKey(context.getResources(), getEditorInfo());
            }
        }

        if (currentKeyboard != null) {
            currentKeyboard.refreshDoneIcon(getContext());
        }

    }

    /**
     * 键盘刷新
     * 
     * @param changeFlag 800刷新右侧区域，801刷新头部区域
     */
    public void refreshLayout(int changeFlag) {
        // Builds each area only on the first call and afterwards just re-themes and re-attaches
        // the cached view. Flag 800 also refreshes the action button label; any other flag is
        // ignored.
        switch (changeFlag) {
            case 800:
                if (rightArea == null) {
                    rightArea = createRightView(keyboardType); // 创建右侧图标
                }
                if (rightArea != null) {
                    themeRightArea((ViewGroup) rightArea);
                    setRightView(rightArea); // 设置到键盘界面
                    updateActionKey(); // 更新按键状态
                }
                break;

            case 801:
                if (headArea == null) {
                    headArea = createHeaderView(keyboardType); // 创建头部图标
                }
                if (headArea != null) {
                    themeHeaderArea((ViewGroup) headArea);
                    setHeaderView(headArea);
                }
                break;

            default:
                break;
        }
    }

    @Override
    public void onStartInput(EditorInfo attribute, boolean restarting) {
        // Refreshes the action key and then shows currentKeyboard, which onBindInput may have
        // replaced for numeric fields, before calling closing() on the view.
        super.onStartInput(attribute, restarting);
        updateActionKey();
        if (this.keyboardView != null) {
            this.keyboardView.setKeyboard(currentKeyboard);
            this.keyboardView.closing();
        }
    }

    /**
     * 提交到输入框编辑状态
     * 
     * @param ic
     */
    private void commitComposing(InputConnection ic) {
        // Commits the whole buffer, then empties it and refreshes the suggestions; with a null
        // connection or an empty buffer nothing changes.
        if (ic != null && this.composingText.length() > 0) {
            ic.commitText(this.composingText, this.composingText.length());
            this.composingText.setLength(0);
            this.updateSuggestions();
        }
    }

    /**
     * Shifts the view when caps is held or the editor's cursor caps mode for this input type is
     * non-zero, for example at the start of a sentence in a field that asks for sentence
     * capitalisation. It acts only while the view shows currentKeyboard. Caps mode counts as 0
     * when the bound editor is TYPE_NULL or there is no connection.
     */
    private void updateShiftState(EditorInfo attr) {
        if (attr != null && this.keyboardView != null &&
                this.currentKeyboard == this.keyboardView.getKeyboard()) {
            int caps = 0;
            EditorInfo ei = getEditorInfo();
            if (ei != null && ei.inputType != InputType.TYPE_NULL && this.getInputConnection() != null) {
                caps = this.getInputConnection().getCursorCapsMode(attr.inputType);
            }

            // Only mirrors isShifted and the caps mode onto the view; it never changes isShifted
            // itself.
            this.keyboardView.setShifted(this.isShifted || (caps != 0));
        }
    }

    /**
     * Decides with Character.isLetter on the raw code, so letters of any script count; only such
     * codes get case-switched labels or join the composing buffer.
     */
    private boolean isLetterCode(int keyCode) {
        return Character.isLetter(keyCode);
    }

    @Override
    public void onKey(int primaryCode, int[] keyCodes) {
        // A separator first commits any pending composing text and then the separator itself.
        // Other codes are dispatched by value: custom codes to customKeyListener, fixed-string
        // codes to commitString, layout codes to switchKeyboard, and anything unmatched to
        // commitKey. Every key, handled or not, is passed to reportKeyStat afterwards.
        if (isWordSeparator(primaryCode)) {
            // Handle separator
            if (this.composingText.length() > 0) {
                commitComposing(getInputConnection());
            }
            commitKey(primaryCode, keyCodes);
            updateShiftState(getEditorInfo());
        } else {
            switch (primaryCode) {
                case -60011: {
                    if (this.customKeyListener != null) {
                        this.customKeyListener.onCustomKey(primaryCode, getTargetView(), keyCodes);
                    }
                    break;
                }

                case -60010:
                case -60009:
                case -60007:
                case -60006:
                case -60005:
                case -60004:
                case -60003:
                case -60002:
                case -60001:
                // The listener runs first and may change the field's text; then the cursor is
                // moved to the end of whatever the field holds, so text of 5 characters puts it at
                // 5. Without a listener these codes do nothing.
                case -60000: {
                    if (this.customKeyListener != null) {
                        this.customKeyListener.onCustomKey(primaryCode, getTargetView(), keyCodes);

                        if (this.targetView instanceof EditText) {
                            EditText editText = (EditText) (this.targetView);
                            String content = editText.getText().toString();
                            int pos = content != null ? content.length() : 0; // 设定选择的位置
                            editText.setSelection(pos);
                        }
                    }
                    break;
                }
                // Each of these codes commits its fixed string in a single step and does not touch
                // the composing buffer.
                case -50001:
                    commitString(primaryCode, "000", keyCodes);
                    break;
                case -50000:
                    commitString(primaryCode, "00", keyCodes);
                    break;
                case -30000:
                    commitString(primaryCode, "300", keyCodes);
                    break;
                case -10000:
                    commitString(primaryCode, "600", keyCodes);
                    break;
                // Codes -104, -103 and -102 select types 7, 5 and 6. switchKeyboard still rebuilds
                // the area views when the type is already shown, but it loads no new layout then.
                case -104:
                    // 切换到数字键盘
                    switchKeyboard(7);
                    break;

                case -103:
                    // 切换到字符键盘
                    switchKeyboard(5);
                    break;

                case -102:
                    // 切换到字母键盘
                    switchKeyboard(6);
                    break;

                case -101:
                    if (currentKeyboard != null) {
                        dispatchKeyView(-101, this.targetView);
                    }
                    break;
                case -100:
                    showKeyboard();
                    break;
                case Keyboard.KEYCODE_DELETE: // 删除按钮
                    handleDelete();
                    break;
                case Keyboard.KEYCODE_CANCEL:
                    handleClose(); // 收起键盘
                    break;
                // Mode change only toggles between types 0 and 1; on any other type this key does
                // nothing.
                case Keyboard.KEYCODE_MODE_CHANGE:
                    // 切换键盘
                    if (keyboardType == 1) {
                        switchKeyboard(0);
                    } else if (keyboardType == 0) {
                        switchKeyboard(1);
                    }
                    break;
                case Keyboard.KEYCODE_SHIFT: // 切换大小写按钮
                    handleShift();
                    break;

                default:
                    commitKey(primaryCode, keyCodes);
                    break;
            }
        }
        // 键盘事件统计
        reportKeyStat(primaryCode);
    }

    /**
     * Maps a key code to a statistics name and records it. Codes without a name, such as letters,
     * -103 or -60000, are not recorded. Each check may overwrite name, but the matched codes and
     * ranges do not overlap, so at most one name applies.
     */
    private void reportKeyStat(int keyCode) {
        String name = null;
        if (keyCode == -60005) {
            name = "jianpan." + "duishoujia";
        }
        if (keyCode == -60006) {
            name = "jianpan." + "paiduijia";
        }

        if (keyCode == -60007) {
            name = "jianpan." + "zuixinjia";
        }

        if (keyCode == -60009) { // 加
            name = "jianpan." + "jia";
        }
        if (keyCode == -60010) { // 减
            name = "jianpan." + "jian";
        }

        if (keyCode == Keyboard.KEYCODE_DELETE) { // 删除
            name = "jianpan." + "qingchu";
        }
        if (keyCode == Keyboard.KEYCODE_CANCEL) { // 收起
            name = "jianpan." + "shouqi";
        }
        if (keyCode == -104) { // -104是123
            name = "jianpan." + "changeTo123";
        }
        if (keyCode == -102) { // -102是abc
            name = "jianpan." + "changeToabc";
        }

        // Codes 48 to 57 are the character codes of '0' to '9'; subtracting 48 gives the digit, so
        // code 55 records the name ending in 7.
        if (keyCode >= 48 && keyCode <= 57 && HexinUtils.isDigital(String.valueOf(keyCode - 48))) { // 数字键
            name = "jianpan." + (keyCode - 48);
        }

        if (keyCode == 46) { // 点
            name = "jianpan." + "dian";
        }

        if (keyCode == -10000) {
            name = "jianpan." + "600";
        }

        if (keyCode == -30000) {
            name = "jianpan." + "300";
        }
        if (keyCode == -50000) {
            name = "jianpan." + "00";
        }
        if (keyCode == -50001) {
            name = "jianpan." + "000";
        }

        if (keyCode == -60002) {
            name = "jianpan." + "1f3";
        }
        // Only a code that matched one of the checks above is recorded, and it is recorded with
        // the flag true.
        if (name != null) {
            StatHelper.recordNamed(name, true);
        }

    }

    /**
     * 清空输入值
     */
    public void clearInput() {
        // Empties the field only when the target view is an EditText, then commits an empty string
        // through the connection if there is one; any other target view is left as it is.
        if (this.targetView instanceof EditText) {
            EditText editText = (EditText) this.targetView;
            editText.setText(""); // 清空
            InputConnection ic = getInputConnection();
            if (ic != null) {
                ic.commitText("", 1);
            }
        }
    }

    /**
     * 切换键盘
     * 
     * @param keyboardType 键盘类型
     */
    public void switchKeyboard(int keyboardType) {
        // Divider colours and area views are refreshed on every call, even when the type does not
        // change. Only a different type loads the layout, records its height and notifies
        // keyboardTypeListener. A type outside 0 to 15 leaves keyboardType and the layout as they
        // are, yet still takes the current layout's height and notifies the listener.
        applyDividerColors();
        this.rebuildViews(keyboardType);

        if (this.keyboardType != keyboardType) {

            int keyboardTypePre = this.keyboardType;

            // Each case builds its layout once and passes the area flags in header, right, left,
            // bottom order. Types 7, 8 and 10 to 15 show the right area, 10 and 11 also show the
            // bottom area, 14 and 15 also show the header, and the left area is hidden for every
            // type.
            switch (keyboardType) {

                case 0:
                    if (numberToAbcKeyboard == null) {
                        numberToAbcKeyboard = new ActionKeyboard(context, R.xml.numbertoabckeyboard);
                    }
                    applyKeyboard(false, false, false, false, keyboardType, numberToAbcKeyboard);
                    break;

                case 1:
                    if (abcToNumberKeyboard == null) {
                        abcToNumberKeyboard = new ActionKeyboard(context, R.xml.abctonumberkeyboard);
                    }
                    applyKeyboard(false, false, false, false, keyboardType, abcToNumberKeyboard);
                    break;

                case 2:
                    if (transactionPriceKeyboard == null) {
                        transactionPriceKeyboard = new ActionKeyboard(getContext(), R.xml.hexin_transaction_price);
                    }
                    applyKeyboard(false, false, false, false, keyboardType, transactionPriceKeyboard);
                    break;

                case 3:
                    if (transactionVolumeKeyboard == null) {
                        transactionVolumeKeyboard = new ActionKeyboard(getContext(), R.xml.hexin_transaction_volume);
                    }
                    applyKeyboard(false, false, false, false, keyboardType, transactionVolumeKeyboard);
                    break;

                case 4:
                    if (buyOrSaleKeyboard == null) {
                        buyOrSaleKeyboard = new ActionKeyboard(getContext(), R.xml.buy_or_sale_keyboard);
                    }
                    applyKeyboard(false, false, false, false, keyboardType, buyOrSaleKeyboard);
                    break;

                case 5:
                    if (weituoCharacterKeyboard == null) {
                        weituoCharacterKeyboard = new ActionKeyboard(context, R.xml.weituologin_charactor_keyboard);
                    }
                    applyKeyboard(false, false, false, false, keyboardType, weituoCharacterKeyboard);

                    break;
                case 6:
                    if (weituoAbcKeyboard == null) {
                        weituoAbcKeyboard = new ActionKeyboard(context, R.xml.weituologin_abc_keyboard);
                    }
                    applyKeyboard(false, false, false, false, keyboardType, weituoAbcKeyboard);
                    break;
                case 7:
                    if (weituoNumberKeyboard == null) {
                        weituoNumberKeyboard = new ActionKeyboard(context, R.xml.weituologin_number_keyboard);
                    }
                    applyKeyboard(false, true, false, false, keyboardType, weituoNumberKeyboard);
                    break;
                case 8:
                    if (hkusTransactionKeyboard == null) {
                        hkusTransactionKeyboard = new ActionKeyboard(getContext(), R.xml.hkustrade_transaction_keyboard);
                    }
                    applyKeyboard(false, true, false, false, keyboardType, hkusTransactionKeyboard);
                    break;

                case 9:
                    if (transactionPasswordKeyboard == null) {
                        transactionPasswordKeyboard = new ActionKeyboard(context, R.xml.hexin_transaction_password);
                    }
                    applyKeyboard(false, false, false, false, keyboardType, transactionPasswordKeyboard);
                    break;

                case 10:
                    if (flashOrderVolumeKeyboard == null) {
                        flashOrderVolumeKeyboard = new ActionKeyboard(context, R.xml.hexin_flash_order_volume_keyboard);
                    }
                    applyKeyboard(false, true, false, true, keyboardType, flashOrderVolumeKeyboard);
                    break;

                case 11:
                    if (flashOrderPriceKeyboard == null) {
                        flashOrderPriceKeyboard = new ActionKeyboard(context, R.xml.hexin_flash_order_price_keyboard);
                    }
                    applyKeyboard(false, true, false, true, keyboardType, flashOrderPriceKeyboard);
                    break;

                case 12:
                    if (weituoTransactionKeyboard == null) {
                        weituoTransactionKeyboard = new ActionKeyboard(context,
                                R.xml.hexin_weituo_transaction_keyboard);
                    }
                    applyKeyboard(false, true, false, false, keyboardType, weituoTransactionKeyboard);
                    break;

                case 13:
                    if (weituoTransactionPriceKeyboard == null) {
                        weituoTransactionPriceKeyboard = new ActionKeyboard(context,
                                R.xml.hexin_weituo_transaction_price_keyboard);
                    }
                    applyKeyboard(false, true, false, false, keyboardType, weituoTransactionPriceKeyboard);
                    break;

                // 贵金属
                case 14:
                    if (metalPriceKeyboard == null) {
                        metalPriceKeyboard = new ActionKeyboard(context,
                                R.xml.hexin_weituo_metal_transaction_price_keyboard);
                    }
                    applyKeyboard(true, true, false, false, keyboardType, metalPriceKeyboard);

                    break;

                case 15:
                    if (metalVolumeKeyboard == null) {
                        metalVolumeKeyboard = new ActionKeyboard(context,
                                R.xml.hexin_weituo_metal_transaction_volume_keyboard);
                    }
                    
                    // Type 15 asks the view for a new layout pass before its layout is swapped in.
                    if(keyboardView != null) {
                        keyboardView.requestLayout();
                    }
                    
                    applyKeyboard(true, true, false, false, keyboardType, metalVolumeKeyboard);

                    break;

                default:
                    break;

            }
            // Taken from the layout that applyKeyboard has just made current, so it is known
            // without waiting for the view to measure.
            this.keyboardHeight = this.currentKeyboard.getHeight(); // 设置KeyboardHeight
            if (keyboardTypeListener != null) {
                keyboardTypeListener.onKeyboardTypeChanged(keyboardTypePre, keyboardType, this.targetView);
            }
        }
                
        
    }
    
    /**
     * Applies a switch: records the new type, puts the layout on the view and, for paired types,
     * forces the view to keep the previous layout's size. It then sets currentKeyboard and the
     * visibility of every area and refreshes the action key. The old size is read before
     * setKeyboard replaces the layout; no previous layout, or a width or height of 0, skips the
     * resize.
     */
    private void applyKeyboard(boolean headAreaVisible, boolean rightAreaVisible, boolean leftAreaVisible, boolean bottomAreaVisible, int keyboardType, ActionKeyboard actionKeyboard) {
        
        // Saved before the new value is written, because needsResize compares the old type with
        // the new this.keyboardType.
        int preKeyboardType = this.keyboardType;
        
        this.keyboardType = keyboardType;

        if (this.keyboardView != null) {
            
            Keyboard keyboard = this.keyboardView.getKeyboard();
            int keyboardWidth = 0;
            int keyboardHeight = 0;

            if (keyboard != null) {
                keyboardWidth = keyboard.getMinWidth();
                keyboardHeight = keyboard.getHeight();
            }

            this.keyboardView.setKeyboard(actionKeyboard); // 切换键盘

            if (this.needsResize(preKeyboardType)) {

                if (this.keyboardView instanceof HexinKeyboardView) {
                    if (keyboardWidth > 0 && keyboardHeight > 0) {
                        ((HexinKeyboardView) this.keyboardView).forceResize(keyboardWidth, keyboardHeight);
                    }
                }

            }

        }
        this.currentKeyboard = actionKeyboard;
        this.setHeaderVisible(headAreaVisible);
        this.setRightAreaVisible(rightAreaVisible);
        this.setLeftAreaVisible(leftAreaVisible);
        this.setBottomVisible(bottomAreaVisible);
        this.updateActionKey(); // 更新状态

    }

    /**
     * True only for a direct switch between 14 and 15, or between 10 and 11, in either direction:
     * 14 to 15 gives true, and 14 to 10 gives false. It reads the new type from this.keyboardType,
     * so it must be called after that field has been updated, as applyKeyboard does.
     */
    private boolean needsResize(int keyboardTypeBefore) {

        boolean needsResize = false;

        if (keyboardTypeBefore == 14 && 
                this.keyboardType == 15
                ||
                
                keyboardTypeBefore == 15 &&
                this.keyboardType == 14) {
            
            needsResize = true;
            
        } 
        
        if (keyboardTypeBefore == 11 && 
                this.keyboardType == 10
                ||
                
                keyboardTypeBefore == 10 &&
                this.keyboardType == 11) {
            
            needsResize = true;
            
        }

        return needsResize;
    }

    // 直接处理键盘上的Text事件，一般是多字符。
    @Override
    public void onText(CharSequence text) {
        // Commits any pending composing text and then the key's text inside one batch edit, so the
        // editor applies the two together; without a connection nothing happens.
        InputConnection ic = getInputConnection();
        if (ic != null) {
            ic.beginBatchEdit();
            if (this.composingText.length() > 0) {
                commitComposing(ic);
            }
            ic.commitText(text, 0);
            ic.endBatchEdit();
            updateShiftState(getEditorInfo());
        }
    }

    /**
     * Shows the composing buffer as the single suggestion, or clears the suggestions when the
     * buffer is empty; in completion mode it leaves the candidates alone.
     */
    private void updateSuggestions() {
        if (!this.isCompletionMode) {
            if (this.composingText.length() > 0) {
                ArrayList<String> stringList = new ArrayList<String>();
                stringList.add(this.composingText.toString());

                showSuggestions(stringList, true, true); // 显示候选词
            } else {

                showSuggestions((List<String>) null, false, false);
            }
        }
    }

    /**
     * 设置候选词
     * 
     * @param list
     * @param completions
     * @param typedWordValid
     */
    public void showSuggestions(List<String> list, boolean completions, boolean typedWordValid) {
        // A non-empty list forces the keyboard visible; a null or empty list makes it visible only
        // while the extract view is shown and otherwise leaves visibility as it is. The candidate
        // view is updated only once createCandidatesView has created it.
        if (list != null && list.size() > 0) {
            this.setVisible(true); // 如果候选不为空，强制显示键盘
        } else {
            if (this.isExtractShown()) {
                this.setVisible(true);
            }
        }
        if (this.candidateView != null) {
            this.candidateView.setSuggestions(list, completions, typedWordValid); // 选择框
        }
    }

    /**
     * 删除键盘
     */
    private void handleDelete() {
        // Deletes from the composing buffer first. With two or more buffered letters it drops the
        // last one and sets the composing text again, so "abc" becomes "ab". With exactly one it
        // empties the buffer and commits an empty string in place of the composing text. With none
        // it deletes one character before the cursor. The delete listener is called afterwards,
        // and only when there is a connection.
        int length = this.composingText.length();
        InputConnection ic = getInputConnection();
        if (ic != null) {
            if (length > 1) {
                this.composingText.delete(length - 1, length);
                ic.setComposingText(this.composingText, 1);
                updateSuggestions(); // 刷新候选项
            } else if (length > 0) {
                this.composingText.setLength(0);
                ic.commitText("", 0);
                updateSuggestions();
            } else {
                ic.deleteSurroundingText(1, 0);
            }
            updateShiftState(getEditorInfo());
            // 回调接口
            if (this.keyEventListener != null) {
                this.keyEventListener.onKeyEvent(Keyboard.KEYCODE_DELETE, this.targetView, this.keyboardType);
            }

            
        }
    }

    /**
     * Flips isShifted, then shifts the view if caps is now on or the view was not shifted before,
     * and relabels the letter keys. Starting unshifted with caps off, one press turns both on; a
     * second press turns isShifted off and, because the view was shifted, unshifts it. Nothing
     * happens unless the view shows currentKeyboard.
     */
    private void handleShift() {
        if (this.keyboardView == null) {
            return;
        }

        Keyboard currentKeyboard = this.keyboardView.getKeyboard(); // 获取键盘
        if (this.currentKeyboard == currentKeyboard) {
            // Alphabet keyboard
            toggleShift();
            this.keyboardView.setShifted(this.isShifted || !this.keyboardView.isShifted());
            updateKeyLabels(); // 刷新所有键的标签
        }
    }

    /**
     * 主要用来有回显的输入框使用的功能。初始化shift 状态
     * @param shift
     */
    public void setShifted(boolean shift) {
        // Sets the caps state directly instead of toggling it as handleShift does; before the view
        // exists the call is ignored and isShifted is not changed.
        if (this.keyboardView == null) {
            return;
        }
        this.isShifted = shift;
        this.keyboardView.setShifted(this.isShifted); // 设置大小写
        this.updateKeyLabels(); // 刷新状态
    }

    // 更新标签状态
    private void updateKeyLabels() {
        // Sets each letter key's label to upper or lower case from the view's shift state and
        // marks shift keys as on or off, looking only at the first code of each key.
        if (this.keyboardView == null) {
            Logger.log("SoftKeyboard", "currentKeyboard is null when handleKeyLabel");
            return;
        }
        Keyboard currentKeyboard = this.keyboardView.getKeyboard(); // 获取键盘
        if (currentKeyboard == null) {
            Logger.log("SoftKeyboard", "currentKeyboard is null when handleKeyLabel");
            return;
        }
        List<Keyboard.Key> keys = currentKeyboard.getKeys();
        for (Keyboard.Key key : keys) {
            int keyCode = key.codes[0];
            if (keyCode == Keyboard.KEYCODE_SHIFT) { // 判断按键类型
                key.on = this.keyboardView.isShifted(); // shift需要特殊管理键盘上key的状态
            }
            if (isLetterCode(keyCode)) { // 字母类型
                key.label = String.valueOf((char) (this.keyboardView.isShifted() ? Character.toUpperCase(keyCode)
                        : Character.toLowerCase(keyCode)));
            }

        }
    }

    /**
     * Upper-cases the code when the input area is shown and the view is shifted. In a text field,
     * letters join the composing buffer and are shown as composing text; every other code, and any
     * code outside a text field, is committed at once as one character, so code 46 commits a dot.
     * Casting to char keeps only the low 16 bits of the code.
     */
    private void commitKey(int primaryCode, int[] keyCodes) {
        if (isInputAreaShown()) {
            if (this.keyboardView.isShifted()) {
                primaryCode = Character.toUpperCase(primaryCode); // 上屏时统一做大写处理
            }
        }

        InputConnection ic = getInputConnection();
        if (ic != null) {
            if (isLetterCode(primaryCode) && this.isTextInput) {
                this.composingText.append((char) primaryCode);
                ic.setComposingText(this.composingText, 1);
                updateShiftState(getEditorInfo());
                updateSuggestions(); // 刷新候选项
            } else {

                ic.commitText(String.valueOf((char) primaryCode), 1);
       
            }
        }
    }

    /**
     * Commits the given string as one piece of text, leaving the composing buffer untouched;
     * without a connection nothing happens.
     */
    private void commitString(int primaryCode, String codes, int[] keyCodes) {
        InputConnection ic = getInputConnection();
        if (ic != null) {
            ic.commitText(String.valueOf(codes), 1);
        }
    }

    /**
     * Commits pending composing text before hiding, so letters already typed stay in the field,
     * then hides the window with the argument 2 and calls closing() on the view.
     */
    private void handleClose() {
        // 收起键盘
        commitComposing(getInputConnection());

        this.onWindowHidden(2);
        if (this.keyboardView != null) {
            this.keyboardView.closing();
        }
    }

    private void dispatchKeyView(int KeyViewCode, View targetView) {
        if (this.keyViewListener != null) {
            this.keyViewListener.onKeyView(KeyViewCode, targetView);
        }
    }

    // Implementation of KeyboardViewListener

    @Override
    public void onPress(int primaryCode) {
    }

    @Override
    public void onRelease(int primaryCode) {
    }

    private void toggleShift() {
        this.isShifted = !this.isShifted;
    }

    private String getWordSeparators() {
        return this.wordSeparators;
    }

    /**
     * Helper to determine if a given character code is a word separator.
     * 
     * @param code 是否为分隔符
     * @return
     */
    public boolean isWordSeparator(int code) {
        // Casts the code to a char and looks for it in the separators loaded by createWindow; a
        // code counts as a separator exactly when that character appears in the string.
        String separators = getWordSeparators();
        return separators.contains(String.valueOf((char) code));
    }

    public void pickFirstCandidate() { // 选取第一个
        pickCandidate(0);
    }

    /**
     * 依据候选项的序号选取内容
     * 
     * @param childCurIndex
     */
    public void pickCandidate(int childCurIndex) {
        // In completion mode with an index from 0 to one below the number of completions, commits
        // that editor completion and clears the candidate view. Otherwise, including an index out
        // of range, it commits the composing buffer as typed if anything is buffered.
        if (this.isCompletionMode && this.completions2 != null && childCurIndex >= 0 &&
                childCurIndex < this.completions2.length) {
            CompletionInfo ci = this.completions2[childCurIndex];
            InputConnection ic = getInputConnection();
            if (ic != null) {
                ic.commitCompletion(ci);
            }
            if (this.candidateView != null) {
                this.candidateView.clear();
            }
            updateShiftState(getEditorInfo());

        } else if (this.composingText.length() > 0) {
            // If we were generating candidate suggestions for the current
            // text, we would commit one of them here.  But for this sample,
            // we will just commit the current text.
            commitComposing(getInputConnection());
        }
    }

    @Override
    public void swipeRight() { // swipe向右边
        // A right swipe picks the first candidate only in completion mode; in every other mode it
        // does nothing.
        if (this.isCompletionMode) {
            pickFirstCandidate();
        }
    }

    @Override
    public void swipeLeft() {
    }

    @Override
    public void swipeDown() {
        // Closes the keyboard through the same path as the cancel key, so pending composing text
        // is committed first.
        handleClose();
    }

    @Override
    public void swipeUp() {
    }

    public void setKeyViewListener(KeyViewListener listener) {
        this.keyViewListener = listener;
    }

    public void setCustomKeyListener(CustomKeyListener listener) {
        this.customKeyListener = listener;
    }

    /**
     * Returns the view's laid-out height, which is 0 before the view exists or has been laid out;
     * the inherited keyboardHeight field instead holds the height taken from the layout.
     */
    public int getKeyboardHeight() {
        int keyboardHeight = 0;
        if (this.keyboardView != null) {
            keyboardHeight = this.keyboardView.getHeight();
        }
        return keyboardHeight;
    }

    public void setKeyboardTypeListener(KeyboardTypeListener listener) {
        this.keyboardTypeListener = listener;
    }

    public void setKeyEventListener(KeyEventListener listener) {
        this.keyEventListener = listener;
    }

    /**
     * 修改长按键盘按钮，清空输入框
     */
    public void setLongPressEnabled(boolean longPressEnabled) {
        // Governs both the keyboard view's long press and the delete button's long press, each of
        // which clears the field when this is enabled.
        this.longPressEnabled = longPressEnabled;
    }

    /**
     * 获取长按键盘按钮，是否清空输入框
     * @return
     */
    public boolean isLongPressEnabled() {
        return this.longPressEnabled;
    }

    public void setStyleProvider(HexinKeyboard.KeyboardStyleProvider styleProvider) {
        // Read each time the right area is themed, so a new provider takes effect on the next
        // themeRightArea call, for example through refreshLayout(800).
        this.styleProvider = styleProvider;
    }

    public void setLeftAreaInterceptor(HexinKeyboard.AreaInterceptor leftAreaInterceptor) {
        this.leftAreaInterceptor = leftAreaInterceptor;
    }

    public void setRightAreaInterceptor(HexinKeyboard.AreaInterceptor rightAreaInterceptor) {
        this.rightAreaInterceptor = rightAreaInterceptor;
    }

}

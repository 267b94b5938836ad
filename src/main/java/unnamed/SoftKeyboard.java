/*
 * Hosts a custom on-screen keyboard in a bottom dialog bound to one target text view, instead of
 * going through the system input method. Construction themes the context and inflates a fixed
 * layout whose extract, input, side, header and bottom areas start hidden. Overridable hooks fill
 * those areas lazily, the first time the input area is shown. setTargetView binds the target,
 * builds an EditorInfo and starts input; show and showWithListener then run doShow, which
 * recomputes fullscreen and area visibility, fires one start hook per show and finally shows the
 * dialog. hideWindow and endInput finish any composing text and reset the started flags, and a
 * registered ViewListener is told when the window appears or disappears.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.TypedArray;
import android.inputmethodservice.ExtractEditText;
import android.os.Build;
import android.os.PowerManager;
import android.text.InputType;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.CompletionInfo;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.ExtractedText;
import android.view.inputmethod.ExtractedTextRequest;
import android.view.inputmethod.InputConnection;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evtanix.android.moneyshot.R;
import com.evtanix.android.theme.ThemeManager;
import com.evtanix.android.view.inputmethod.KeyboardBottomAreaComponentContainer;
import com.evtanix.android.view.inputmethod.KeyboardLeftAreaComponentContainer;

public class SoftKeyboard {

    /*
     * 通过声明一个internal的接口，来描述不同的键盘类型切换时的要处理的动作
     */
    public interface ViewListener {
        /**
         * Called from notifyShown with the current keyboardType and target view, when doShow finds
         * the window was not visible before.
         */
        public void onViewShown(int keyboardMode, View targetView);

        /**
         * Called from notifyHidden after hideWindow has dismissed a visible dialog; the mode
         * passed is keyboardType at that moment.
         */
        public void onViewHidden(int preKeyboardMode, View targetView);
    }

    /**
     * Set on every showWithListener call, even one the busy or screen guard rejects.
     */
    private ViewListener listener = null;

    /**
     * Theme applied to the context and the dialog. The static block overwrites this default,
     * choosing Theme_DeviceDefault_InputMethod from API 14 (ICE_CREAM_SANDWICH) and
     * Theme_InputMethod below it.
     */
    static int themeResId = android.R.style.Theme_DeviceDefault_InputMethod;
    static {
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH){
        	themeResId = android.R.style.Theme_DeviceDefault_InputMethod;
		}
		else {
			themeResId = android.R.style.Theme_InputMethod;
		}
    }
    
	/**
	 * Decides which side, header and bottom areas may appear; the visibility setters compare it
	 * against fixed numbers, and the create hooks receive it.
	 */
	protected int keyboardType;
	/**
	 * Pixel height forced on the input row and its side columns by applyKeyboardHeight; zero or
	 * negative leaves the inflated heights untouched.
	 */
	protected int keyboardHeight;
	
	/**
	 * context must be stored before initialize, because createWindow uses it to theme, inflate and
	 * build the dialog.
	 */
	public SoftKeyboard(Context context, int keyboardType) {
		super();
		this.context = context;
		this.keyboardType = keyboardType;
		initialize();
	}
	
	/**
	 * Builds the dialog and its views, then runs onCreateKeyboard; inflateViews has just cleared
	 * the initialized flag, so the hook runs here exactly once.
	 */
	public void initialize() {
		createWindow();
		ensureInitialized();
	}
	
	public Context getContext() {
		return context;
	}
 	
	/**
	 * Binds the keyboard to v and starts input on it as a restart, so endInput is not run for any
	 * previous target.
	 */
	public void setTargetView(View v) {
		this.targetView = v;
		// Describes the editor the way a system input method would receive it; the input type is
		// filled in further down.
		EditorInfo ei = new EditorInfo();
		ei.packageName = v.getContext().getPackageName();
		ei.fieldId = v.getId();
		if (v instanceof TextView) {
			ei.imeOptions = ((TextView) v).getImeOptions();
			ei.actionId = ((TextView) v).getImeActionId();
			ei.actionLabel = ((TextView) v).getImeActionLabel();
		}
		// Dropping the cached connection makes getInputConnection build a fresh one for the new
		// target.
		inputConnection = null;
		InputConnection inputConnection = getInputConnection();
		// Read after getInputConnection has set the raw type, as the editor reports it then.
		if (v instanceof TextView) {
			ei.inputType = ((TextView) v).getInputType();
		}
		// restarting is true, so startInput skips endInput and only rebinds the connection and
		// EditorInfo.
		startInput(inputConnection,ei,true);
		
		if(v instanceof EditText){
			// Below API 14 the raw type set in getInputConnection is replaced by TYPE_NULL, after
			// ei has already captured the earlier type.
			if(Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH){
				//输入框设置虚拟键盘不显示
				((EditText)v).setRawInputType(InputType.TYPE_NULL);
			}
		}
		
	}
	
	/**
	 * Nulled by release; show() accepts a replacement only while it is null.
	 */
	Context context;

	/**
	 * Editor that receives keys; it is also passed to the ViewListener callbacks.
	 */
	View targetView;
	/**
	 * Side, header and bottom views are cached after their first creation and reused until
	 * rebuildViews is asked for a different type.
	 */
	View rightArea;
	View leftArea;
	View headArea;
	View bottomArea;

	
	/**
	 * The theme must be set on the context before the inflater and dialog are created, so the
	 * inflated layout resolves its styled attributes against it.
	 */
	public void createWindow() {
		/*
		 * Create the Root Window
		 */
		context.setTheme(themeResId);
		inflater = (LayoutInflater)context.getSystemService(
	            Context.LAYOUT_INFLATER_SERVICE);
		
		// The dialog is given the same theme resource as the context.
		dialog = new BottomDialog(context,themeResId);
        inflateViews();
        
        // Full width with wrapped height; updateFullscreen later switches to full height through
        // applyWindowLayout.
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
	}
	
	/*
	 * 初始化窗口内的各个区域，默认全部隐藏
	 */
	void inflateViews() {
		// Resets the lifecycle flags, so the next doShow and updateFullscreen treat the layout as
		// new.
		initialized = false;
		viewsCreated = false;
		fullscreenMode = false;
		inputRequested = false;
		// Read later by index: 0 for the fullscreen background, and 1 or 2 for the animation used
		// when the fullscreen area becomes visible or hidden.
		styledAttributes = context.obtainStyledAttributes(InternalR.styleable.InputMethodService);
		rootView = inflater.inflate(R.layout.input_method, null);
		dialog.setContentView(rootView);
		fullscreenArea = (ViewGroup) rootView.findViewById(R.id.fullscreenArea);
		// The extract UI stays unset until updateFullscreen first applies fullscreen and calls
		// createExtractView.
		extractHidden = false;
		extractArea = (FrameLayout) rootView.findViewById(android.R.id.extractArea);
		extractView = null;
		extractEditText = null;
		extractAccessories = null;
		extractAction = null;
		extractUpdated = false;
		candidatesArea = (FrameLayout) rootView.findViewById(android.R.id.candidatesArea);
		inputAreaLayout = (LinearLayout) rootView.findViewById(R.id.inputAreaLayout);
		inputArea = (LinearLayout) rootView.findViewById(android.R.id.inputArea);
		inputAreaRight = (LinearLayout) rootView.findViewById(R.id.inputAreaRight);
		inputAreaLeft = (LinearLayout) rootView.findViewById(R.id.inputAreaLeft);
		headView = (LinearLayout) rootView.findViewById(R.id.headview);
		bottomLayout = (LinearLayout) rootView.findViewById(R.id.bottomLayout);
		inputHeadline = rootView.findViewById(R.id.input_headline);
		inputLeftLine = rootView.findViewById(R.id.input_leftline);
		inputRightLine = rootView.findViewById(R.id.input_rightline);
		headerHeadline = rootView.findViewById(R.id.header_headline);
		// A null inputView makes updateInputAreaVisibility create the input and side views on the
		// first show.
		inputView = null;
		inputAreaShown = false;
		extractArea.setVisibility(View.GONE);
		// Candidates follow the overridable default, GONE unless a subclass changes it; the other
		// areas start GONE, while the two headline dividers keep their layout visibility.
		candidatesVisibility = getDefaultCandidatesVisibility();
		candidatesArea.setVisibility(candidatesVisibility);
		inputArea.setVisibility(View.GONE);
		inputAreaRight.setVisibility(View.GONE);
		inputRightLine.setVisibility(View.GONE);
		inputAreaLeft.setVisibility(View.GONE);
		inputLeftLine.setVisibility(View.GONE);
		headView.setVisibility(View.GONE);
		bottomLayout.setVisibility(View.GONE);
	}
	
	/**
	 * Container views theme themselves through onInitTheme; any other view only gets the shared
	 * side-area background color. themeBottomArea follows the same pattern.
	 */
	protected void themeLeftArea(ViewGroup leftView) {
		if(leftView != null){

			if(leftView instanceof KeyboardLeftAreaComponentContainer){				
				((KeyboardLeftAreaComponentContainer)leftView).onInitTheme();
			}
			else {
				leftView.setBackgroundColor(ThemeManager.getColor(getContext(), R.color.key_board_rightview_color));
			}
		}
	}
	
	
	
	protected void themeBottomArea(ViewGroup bottomView) {
		
		if(bottomView != null){
			if(bottomView instanceof KeyboardBottomAreaComponentContainer){				
				((KeyboardBottomAreaComponentContainer)bottomView).onInitTheme();
			}
			else {
				bottomView.setBackgroundColor(ThemeManager.getColor(getContext(), R.color.key_board_rightview_color));
			}
		}
	}
	
	/**
	 * The header uses the same container check as the left area but falls back to its own header
	 * color.
	 */
	protected void themeHeaderArea(ViewGroup headView) {
		
		if(headView != null){

			if(headView instanceof KeyboardLeftAreaComponentContainer){				
				((KeyboardLeftAreaComponentContainer)headView).onInitTheme();
			}
			else {
				headView.setBackgroundColor(ThemeManager.getColor(getContext(), R.color.key_board_headerview_color));
			}
		}
	}

	/**
	 * Recolors the right column and, when they are present, its delete and IME-action buttons; a
	 * missing button id is skipped.
	 */
	protected void themeRightArea(ViewGroup rightView){
		if(rightView != null){
			rightView.setBackgroundColor(ThemeManager.getColor(getContext(), R.color.key_board_rightview_color));
			ImageButton delButton = (ImageButton)rightView.findViewById(R.id.keyboard_key_del);
			Button imeaction = (Button)rightView.findViewById(R.id.keyboard_key_imeaction);
			
			int textColor = ThemeManager.getColor(getContext(), R.color.key_label_textcolor);
			// ThemeManager maps the base resource to the theme's variant, and both buttons share
			// the same background.
			int bg = ThemeManager.getDrawableRes(getContext(), R.drawable.key_image_bg);
			if(delButton != null){
				delButton.setBackgroundResource(bg);
				int del = ThemeManager.getDrawableRes(getContext(), R.drawable.keyboard_delete);
				delButton.setImageResource(del);
			}
			if(imeaction != null){
				imeaction.setTextColor(textColor);
				imeaction.setBackgroundResource(bg);
			}
		}
	}
	
	/*
	 * 根据键盘类型设置headview是否显示，默认都不显示
	 */
	public void setHeaderVisible(boolean visible) {
		
		// Only keyboard types 14 and 15 can show a header; for any other type, or with visible
		// false, both the header and its divider line are hidden.
		if (headView != null) {
			if(visible && (keyboardType == 15 || keyboardType == 14)){
				headerHeadline.setVisibility(View.VISIBLE);
				headView.setVisibility(View.VISIBLE);
			}
			else {
				headerHeadline.setVisibility(View.GONE);
				headView.setVisibility(View.GONE);
			}
		}
		
	}

	/**
	 * Gives all four divider lines the themed divider color; lines not found in the layout are
	 * skipped.
	 */
	public void applyDividerColors() {
		if (inputHeadline != null) {
			inputHeadline.setBackgroundColor(ThemeManager.getColor(getContext(), R.color.key_dividerline_color));
		}
		if (inputLeftLine != null) {
			inputLeftLine.setBackgroundColor(ThemeManager.getColor(getContext(), R.color.key_dividerline_color));

		}
		if (inputRightLine != null) {
			inputRightLine.setBackgroundColor(ThemeManager.getColor(getContext(), R.color.key_dividerline_color));

		}
		if (headerHeadline != null) {
			headerHeadline.setBackgroundColor(ThemeManager.getColor(getContext(), R.color.key_dividerline_color));
		}
	}

	/*
	 * 根据键盘类型设置右侧view是否显示，默认不显示
	 */
	public void setRightAreaVisible(boolean visible) {
		if (inputAreaRight != null){
			// Types 7, 8 and 10 through 15 have a right column; type 9, for example, hides it even
			// when visible is true. The divider line follows the column.
			if (visible && (keyboardType == 7 || keyboardType == 8 || keyboardType == 10 || keyboardType == 11 || keyboardType == 12 || keyboardType == 13|| keyboardType == 15 || keyboardType == 14)){
				inputAreaRight.setVisibility(View.VISIBLE);
				inputRightLine.setVisibility(View.VISIBLE);
			}
			else {
				inputAreaRight.setVisibility(View.GONE);
				inputRightLine.setVisibility(View.GONE);
			}
		}
	}
	
	/*
	 * 根据键盘类型设置底部view是否显示，默认不显示
	 */
	public void setBottomVisible(boolean visible) {
		if (bottomLayout != null){
			// Only types 10 and 11 show the bottom bar, which has no divider line.
			if (visible && (keyboardType == 10 || keyboardType == 11)){
				bottomLayout.setVisibility(View.VISIBLE);
			}
			else {
				bottomLayout.setVisibility(View.GONE);
			}
		}
		
	}
	
	/*
	 * 根据键盘类型设置左侧view是否显示，默认不显示
	 */
	public void setLeftAreaVisible(boolean visible) {
		if (inputAreaLeft != null){
			// Only types 10 and 12 show the left column, so type 10 shows the left, right and
			// bottom areas but no header.
			if (visible && (keyboardType == 10 || keyboardType == 12)){
				inputAreaLeft.setVisibility(View.VISIBLE);
				inputLeftLine.setVisibility(View.VISIBLE);
			}
			else {
				inputAreaLeft.setVisibility(View.GONE);
				inputLeftLine.setVisibility(View.GONE);
			}
		}
		
	}
	
	/**
	 * Width in pixels of the default display in its current orientation.
	 */
	public int getScreenWidth() {
		WindowManager wm = (WindowManager) context
				.getSystemService(Context.WINDOW_SERVICE);
		DisplayMetrics dm = new DisplayMetrics();
		wm.getDefaultDisplay().getMetrics(dm);
		return dm.widthPixels;
	}
	
	/**
	 * Subclass hook run from ensureInitialized; the base does nothing.
	 */
	public void onCreateKeyboard(){
		
	}
	
	/**
	 * Several entry points call this before using views, so onCreateKeyboard runs once, whichever
	 * call arrives first.
	 */
	void ensureInitialized() {
        if (!initialized) {
            initialized = true;
            onCreateKeyboard();
        }
    }
	
	/**
	 * initialized guards onCreateKeyboard. windowCreated and viewsCreated make doShow create the
	 * candidates view once, and windowCreated also gates the dismiss in release.
	 */
	boolean initialized;
	boolean windowCreated;
	boolean viewsCreated;
	/**
	 * inputStarted is true between startInput and endInput.
	 */
	boolean inputStarted;
	/**
	 * inputAreaShown records the last input-area state applied, so updateInputAreaVisibility acts
	 * only on a change.
	 */
	boolean inputAreaShown;
	boolean inputRequested;
	/**
	 * fullscreenApplied is the effective state (fullscreen mode and landscape). fullscreenMode is
	 * the requested one, set by doShow and cleared only by inflateViews. lastFullscreenMode lets
	 * updateFullscreen detect a change of request.
	 */
	boolean fullscreenApplied;
	boolean fullscreenMode;
	boolean lastFullscreenMode;
	/**
	 * extractHidden hides the fullscreen area while fullscreen is applied; extractUpdated false
	 * forces the next updateFullscreen to run fully.
	 */
	boolean extractHidden;
	boolean extractUpdated;
	int candidatesVisibility;
	/**
	 * Cleared by endInput.
	 */
	CompletionInfo[] completions;
	/**
     * The token of the currently extracted text.
     */
    int extractToken;
	/**
     * The currently extracted text.
     */
    ExtractedText extractedText;
	/**
	 * Filled by setExtractView from the extract layout; all four are null until fullscreen is
	 * first applied.
	 */
	View extractView;
	ExtractEditText extractEditText;
	ViewGroup extractAccessories;
	Button extractAction;
	LayoutInflater inflater;
	/**
	 * Window that hosts the whole keyboard; doShow shows it, and hideWindow and release dismiss
	 * it.
	 */
	BottomDialog dialog;
	
	View rootView;
	/**
	 * Read by index in applyExtractVisibility and updateFullscreen.
	 */
	TypedArray styledAttributes;
	/**
	 * Its layout params are cast to LinearLayout params in updateFullscreen, so its parent in the
	 * layout must be a LinearLayout.
	 */
	ViewGroup fullscreenArea;
	FrameLayout extractArea;
	FrameLayout candidatesArea;
	/**
	 * applyKeyboardHeight sets the height of inputAreaLayout and both side columns together.
	 */
	LinearLayout inputAreaLayout;
	LinearLayout inputArea;
	LinearLayout inputAreaRight;
	LinearLayout inputAreaLeft;
	LinearLayout headView;
	LinearLayout bottomLayout;
	View inputHeadline;
	View inputLeftLine;
	View inputRightLine;
	View headerHeadline;
	
	public LayoutInflater getInflater() {
		return inflater;
	}
	
	/**
	 * While no connection is cached, each call builds a new TextViewInputConnection for a TextView
	 * target and returns null for any other view; startInput caches the one it receives.
	 */
	public InputConnection getInputConnection() {
		if (inputConnection == null) {
			if (targetView instanceof TextView) {
				TextView edittext = (TextView) targetView;
				EditorInfo ei = new EditorInfo();
				ei.packageName = edittext.getContext().getPackageName();
				ei.fieldId = edittext.getId();
				ei.imeOptions = edittext.getImeOptions();
				ei.actionId = edittext.getImeActionId();
				ei.actionLabel = edittext.getImeActionLabel();
				
				// Blocks the normal Android's soft keyboard
				edittext.setRawInputType(InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);

				return new TextViewInputConnection(edittext);
			}
		}
		return inputConnection;
	}
	
	public boolean isInputStarted() {
		return inputStarted;
	}

	public EditorInfo getEditorInfo() {
		return editorInfo;
	}
	
	public View getTargetView(){
		return targetView;
	}
	
	public int getKeyboardType(){
		return keyboardType;
	}
	
	/**
     * Resizes the dialog window to fill the screen in fullscreen mode,
     * otherwise to wrap its content.
     */
    public void applyWindowLayout(Window win, boolean isFullscreen, boolean isCandidatesOnly) {
    	// Only the dialog's own window is resized: full height in fullscreen, otherwise the height
    	// wraps the content, as createWindow first set it.
    	if(isFullscreen){
            dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
    	}
    	else {
            dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    	}
    }
    
	public boolean isFullscreenApplied(){
		return fullscreenApplied;
	}
	
	/**
     * Returns true when the screen is in landscape orientation.
     */
    public boolean isLandscape() {
        // A null context, as after release, counts as portrait, which keeps fullscreen from being
        // applied.
        return context != null ?
                context.getResources().getConfiguration().orientation
                        == Configuration.ORIENTATION_LANDSCAPE : false;
    }
    
    /**
     * Toggles the extract hidden flag when it currently equals the given value
     * and re-applies the extract visibility.
     */
    public void setExtractHidden(boolean hidden) {
        // Example: with extractHidden false, setExtractHidden(false) flips it to true and
        // re-applies the visibility, while setExtractHidden(true) changes nothing.
        if (extractHidden == hidden) {
            extractHidden = !hidden;
            applyExtractVisibility();
        }
    }

	/**
	 * The extract UI counts as shown only while fullscreen is actually applied.
	 */
	public boolean isExtractShown() {
		return fullscreenApplied && !extractHidden;
	}

	/**
     * Apply (or change) the visibility of the extract ui, based on
     * {@link #extractHidden} and whether the fullscreen state has been applied.
     */
    void applyExtractVisibility() {
        // Outside applied fullscreen the fullscreen area is always visible, and only the extract
        // area is removed.
        int visibility = View.VISIBLE;
        if (isFullscreenApplied()) {
            visibility = extractHidden ? View.INVISIBLE : View.VISIBLE;
            extractArea.setVisibility(View.VISIBLE);
        } else {
            extractArea.setVisibility(View.GONE);
        }
        
        // Whenever the extract ui visibility changes the current candidates
        // visibility must be updated as well.
        updateCandidatesVisibility(candidatesVisibility == View.VISIBLE);
        
        // pendingShow is false while a first show is in progress and after hideWindow, so no
        // animation runs then; it only animates changes to a window that is already showing.
        if (pendingShow && fullscreenArea.getVisibility() != visibility) {
            // Index 2 of the styled attributes is used when the area is being hidden and 1 when it
            // is being shown; a missing resource yields 0 and skips the animation.
            int animationRes = styledAttributes.getResourceId(
                    visibility != View.VISIBLE ? 2 : 1,
                    0);
            if (animationRes != 0) {
                fullscreenArea.startAnimation(AnimationUtils.loadAnimation(
                        context, animationRes));
            }
        }
        fullscreenArea.setVisibility(visibility);
    }
    
    /**
     * 根据FullScreen的模式更新《输入区》是否显示；默认不显示，FullScreen模式下才显示
     */
    public void updateInputAreaVisibility() {
    	
    	// The input area shows only in fullscreen mode, and only when isInputAreaShown accepts the
    	// device keyboard configuration.
    	boolean isshowinput = false;
    	if (fullscreenMode && isInputAreaShown()){
    		isshowinput = true;
    	}
    	else {
    		isshowinput = false;
    	}
    	
    	// Nothing happens while the window is not visible or the state is unchanged.
    	if ((inputAreaShown != isshowinput) && visible){
    		
    		inputAreaShown = isshowinput;
            if(isshowinput){
            	inputArea.setVisibility(View.VISIBLE);
            }
            else {
            	inputArea.setVisibility(View.GONE);
            }
            
            // Input and side views are created once, on the first changed state while visible.
            // Later calls only toggle inputArea, and the side-area visibility is set only here at
            // creation.
            if(inputView == null){
            	
            	// onCreateKeyboard must have run before the subclass creates its input view.
            	ensureInitialized();
            	 View v = createInputView();
 				if (v != null) {
 					setInputView(v);
 					
 					// Applied right after the input view is added, so the row and side columns
 					// take keyboardHeight before layout.
 					applyKeyboardHeight();
 					
 					// Each side view is created for the current keyboardType only if it is not
 					// cached, then themed, placed, and shown or hidden by the type rules.
 					if(rightArea == null){
 						rightArea = createRightView(keyboardType);
 					}
 					if(rightArea != null){
 						themeRightArea((ViewGroup)rightArea);
 						setRightView(rightArea);

 						setRightAreaVisible(isshowinput);
 					}
 					if(leftArea == null){
 						leftArea = createLeftView(keyboardType);
 					}
 					if(leftArea != null){
						themeLeftArea((ViewGroup)leftArea);
 						setLeftView(leftArea);
 						
 						setLeftAreaVisible(isshowinput);
 					}
 					if(headArea == null){
 						headArea = createHeaderView(keyboardType);
 					}
 					if(headArea != null){
 						themeHeaderArea((ViewGroup)headArea);
 						setHeaderView(headArea);
 						
 						setHeaderVisible(isshowinput);
 					}
					if(bottomArea == null){
						bottomArea = createBottomView(keyboardType);
					}
					if(bottomArea != null){
						themeBottomArea((ViewGroup)bottomArea);
						setBottomView(bottomArea);

						setBottomVisible(isshowinput);
					}
 				}
            }
    	}
	}
    
    /**
     * 重新创建相应的BottomView、LeftView、RightView、HeaderView
     */
    public void rebuildViews(int type){
    	// A cached view is reused only when type equals the current keyboardType; any other type
    	// recreates all four. Placed views keep their current visibility, since the visibility
    	// setters are not called here.
    	if(rightArea == null || keyboardType != type){
    		rightArea = createRightView(type);
		}
		if(rightArea != null){
			themeRightArea((ViewGroup)rightArea);
			setRightView(rightArea);
		}
		if(leftArea == null || keyboardType != type){
			leftArea = createLeftView(type);
		}
		if(leftArea != null){
			themeLeftArea((ViewGroup)leftArea);
			setLeftView(leftArea);
		}
		if(headArea == null || keyboardType != type){
			headArea = createHeaderView(type);
		}
		if(headArea != null){
			themeHeaderArea((ViewGroup)headArea);
			setHeaderView(headArea);
		}
		if(bottomArea == null || keyboardType != type){
			bottomArea = createBottomView(type);
		}
		if(bottomArea != null){
			themeBottomArea((ViewGroup)bottomArea);
			setBottomView(bottomArea);
		}
    }
    
    /**
     * Applies keyboardHeight to the input area and its left and right areas.
     */
    public void applyKeyboardHeight() {
    	// Example: keyboardHeight 300 sets height 300 on the row and on both side columns, keeping
    	// the widths of existing params; a view with no params yet gets new ones of MATCH_PARENT
    	// width.
    	if(keyboardHeight > 0){
    		ViewGroup.LayoutParams params = inputAreaLayout.getLayoutParams();
    		if(params == null){
    			params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, keyboardHeight);
    		}
    		else {
    			params.height = keyboardHeight;
			}
    		inputAreaLayout.setLayoutParams(params);

    		ViewGroup.LayoutParams leftParams = inputAreaLeft.getLayoutParams();
    		if(leftParams == null){
    			leftParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, keyboardHeight);
    		}
    		else {
    			leftParams.height = keyboardHeight;
			}
    		inputAreaLeft.setLayoutParams(leftParams);
    		
    		ViewGroup.LayoutParams rightParams = inputAreaRight.getLayoutParams();
    		if(rightParams == null){
    			rightParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, keyboardHeight);
    		}
    		else {
    			rightParams.height = keyboardHeight;
			}
    		inputAreaRight.setLayoutParams(rightParams);
		}
	}
    
    /**
     * True only while the input area was last shown and the window is visible.
     */
    public boolean isInputViewVisible() {
    	return inputAreaShown && visible;
    }
    
    /**
     * Returns true when the input area should be shown for the current
     * keyboard configuration.
     */
    public boolean isInputAreaShown() {
        // True for a device with no keys, with a QWERTY keyboard, or with its hard keyboard
        // hidden; false when context is null.
        return context != null ?
                context.getResources().getConfiguration().keyboard
                        == Configuration.KEYBOARD_NOKEYS
                || context.getResources().getConfiguration().keyboard
                        == Configuration.KEYBOARD_QWERTY
                || context.getResources().getConfiguration().hardKeyboardHidden
                        == Configuration.HARDKEYBOARDHIDDEN_YES : false;
    }
    
    /**
     * visible tracks whether the dialog counts as shown, pendingShow drives animations in
     * applyExtractVisibility, and busy blocks re-entry into showWithListener.
     */
    boolean visible;
    boolean pendingShow;
    boolean busy;
    /**
     * Finishes composing for whichever start hook ran and resets both started flags, then
     * dismisses and notifies only if the window was visible.
     */
    public void hideWindow(){
    	if (fullscreenStarted) {
    		// finishingInput false makes the hook end the composing text on the current
    		// connection.
    		finishComposing(false);
        } else if (normalStarted) {
        	finishNormalComposing(false);
        }
    	fullscreenStarted = false;
        normalStarted = false;
        
        /*
         * 键盘隐藏
         */
        if (visible) {
        	// A dismiss failure is printed and does not stop the state reset below.
        	try {
        		dialog.dismiss();
			} catch (Exception e) {
				e.printStackTrace();
			}
        	
        	visible = false;
        	notifyHidden();
        	// Cleared so that the next show does not animate the fullscreen area until that show
        	// finishes.
        	pendingShow = false;
        }
    }
    
    public void setVisible(boolean visible) {
        updateCandidatesVisibility(visible);
        
        // In fullscreen mode only the candidates visibility follows. Otherwise showing goes
        // through showSimple with fullscreen off, and hiding goes through hideWindow.
        if (!fullscreenMode && this.visible != visible) {
        	if (visible) {
        		showSimple(!visible);
            } else {
            	hideWindow();
            }
        }
    }
    
    /**
     * Shows the keyboard, using the given context if none is set yet.
     */
    public void show(boolean isFullscreen ,Context context, ViewListener listener){
    	// An existing context wins; the argument only fills in after release has cleared it.
    	if (this.context == null) {
    		this.context = context;
		}
    	showWithListener(isFullscreen,listener);
    }
    
    public void showWithListener(boolean isFullscreen, ViewListener listener){
    	
    	this.listener = listener;
    	
    	PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
		// Skipped while another show is running or the screen is off; nothing but the listener
		// changes then.
		if (busy || !pm.isScreenOn()) {
	    	return;
	    }
    	
    	try {
    		/*
			 * 记录键盘此前是否显示
			 */
    		pendingShow = visible;
    		
    		// busy is cleared in the finally block, so an exception in doShow does not block later
    		// shows.
    		busy = true;
            doShow(isFullscreen);
		} finally {
			// After any attempt pendingShow is true, so later visibility changes animate until
			// hideWindow clears it.
			pendingShow = true;
			busy = false;
		}
    }
    
    /**
     * Passes isFullscreen on as doShow's request to enter fullscreen mode, and registers no
     * listener.
     */
    public void showSimple(boolean isFullscreen){
    	showWithListener(isFullscreen,null);
    }
    
    boolean fullscreenStarted;
    boolean normalStarted;
    /**
     * Marks the window visible, lays out its areas, starts input and shows the
     * dialog if it was not visible before.
     */
    void doShow(boolean showInput) {
        // Remembered so the dialog is shown and listeners are notified only on the change from
        // hidden to visible.
        boolean wasVisible = visible;
        boolean doExtract = false;
        
        visible = true;
        
        // Fullscreen is entered only when it is requested and input has started; nothing here
        // leaves it again.
        if (!fullscreenMode) {
            if (inputStarted) {
                if (showInput) {
                    fullscreenMode = true;
                    doExtract = true;
                }
            }
        }
        
        // The fullscreen layout, then the input area, then the candidates view are brought up to
        // date on every show.
        ensureInitialized();
        updateFullscreen();
        updateInputAreaVisibility();
        
        // The candidates view is requested once per inflated layout; a null result leaves the area
        // empty.
        if (!windowCreated || !viewsCreated) {
            windowCreated = true;
            viewsCreated = true;
            ensureInitialized();
            View v = createCandidatesView();
            if (v != null) {
                setCandidatesView(v);
            }
        }
        
        // Only one of the two start hooks runs per show, and only once until hideWindow or
        // endInput resets the flags.
        if (fullscreenMode) {
            if (!fullscreenStarted) {
                fullscreenStarted = true;
                onStartInput(editorInfo, false);
            }
        }
        else if (!normalStarted) {
            normalStarted = true;
            onStartInputView(editorInfo, false);
        }
        
        // Only the show that switched into fullscreen mode refreshes the extract text here.
        if(doExtract){
        	updateExtractText(false);
        }
        
        // Listeners are told before the dialog appears, and the dialog is shown only for an
        // Activity context that is not finishing.
        if (!wasVisible) {
        	notifyShown();
        	
        	// 显示窗口
        	if (context instanceof Activity && !((Activity)context).isFinishing()) {
    			dialog.show();
			}
        }
    }
    
    /**
     * Passes keyboardType and targetView as they are at the moment of the call.
     */
    public void notifyShown() {
    	if(listener != null){
    		listener.onViewShown(keyboardType,targetView);
    	}
	}
    
    public void notifyHidden() {
    	if(listener != null){
    		listener.onViewHidden(keyboardType,targetView);
    	}
	}
    
    /**
     * Called by updateFullscreen when fullscreen is first applied without an extract view.
     */
    public View createExtractView() {
        return inflater.inflate(
            R.layout.input_method_extract_view, null);
    }
    
    /*
     * 生成候选view，默认没有
     */
    public View createCandidatesView() {
        return null;
    }
    
    /**
     * Subclass hook for the main key view; returning null leaves inputView null, so creation is
     * tried again on the next state change.
     */
    public View createInputView() {
        return null;
    }
    
    /**
     * The side and header hooks receive the type they are built for; null leaves that area empty.
     */
    public View createRightView(int keyboardType) {
        return null;
    }
    
    /**
     * 获取顶部Header View，与键盘类型相关
     */
    public View createHeaderView(int keyboardType) {
        return null;
    }
    
    public View createLeftView(int keyboardType) {
        return null;
    }
    
    public View createBottomView(int keyboardType) {
        return null;
    }
    
    /**
     * This is called when the user is done editing a field.  We can use
     * this to reset our state.
     */
    void endInput() {
    	
    	// Passing true skips the composing step in these hooks, because finishComposingInput below
    	// does it once when input had started.
    	if (fullscreenStarted) {
    		finishComposing(true);
        } else if (normalStarted) {
        	finishNormalComposing(true);
        }
    	fullscreenStarted = false;
        normalStarted = false;
    	
        if (inputStarted) {
        	finishComposingInput();
        }
        
        inputStarted = false;
        // The cached connection is dropped, so getInputConnection builds a new one on its next
        // call.
        inputConnection = null;
        completions = null;
    }
    
    /**
     * Ends the current composing text on whatever getInputConnection returns; nothing happens
     * without a TextView target.
     */
    public void finishComposingInput(){
    	InputConnection ic = getInputConnection();
    	if(ic != null){
    		ic.finishComposingText();
    	}
    }
    
    /**
     * This is called when a new client starts editing.
     */
    void startInput(InputConnection ic, EditorInfo attribute, boolean restarting) {
        // A fresh start first tears down the previous input; a restart only swaps the connection
        // and EditorInfo.
        if (!restarting) {
            endInput();
        }
        
        inputStarted = true;
        inputConnection = ic;
        editorInfo = attribute;
        
        ensureInitialized();
        // Runs before the start hooks, so a subclass sees the new editor first.
        onBindInput(attribute, restarting);
        
        // The hooks run here only while the window is showing; otherwise doShow runs them later.
        // In normal mode onStartInputView also needs visible candidates.
        if (visible) {
            if (fullscreenMode) {
                fullscreenStarted = true;
                onStartInput(editorInfo, restarting);
                // Reloads the extract text and, because inputStarted is passed as true, hides the
                // window for a TYPE_NULL editor.
                updateExtractText(true);
            } else if (candidatesVisibility == View.VISIBLE) {
                normalStarted = true;
                onStartInputView(editorInfo, restarting);
            }
        }
    }
    
    /**
     * flags are not consulted; every call hides the window.
     */
    public void onWindowHidden(int flags){
    	hideWindow();
    }
    
    /**
     * Called when input starts on a new editor; the default does nothing.
     */
    public void onBindInput(EditorInfo attribute, boolean restarting) {
        // Intentionally empty
    }
    
    /**
     * Called when input starts while the window is not in fullscreen mode;
     * the default does nothing.
     */
    public void onStartInputView(EditorInfo info, boolean restarting) {
    	
    }
    
    /**
     * Called once per show in fullscreen mode, from doShow or from startInput while visible; the
     * default does nothing.
     */
    public void onStartInput(EditorInfo attribute, boolean restarting) {
        // Intentionally empty
    }
    
    /**
     * With finishingInput true nothing is done, which leaves endInput to finish composing;
     * hideWindow passes false.
     */
    public void finishNormalComposing(boolean finishingInput){
    	if (!finishingInput){
    		InputConnection ic = getInputConnection();
        	if(ic != null){
        		ic.finishComposingText();
        	}
    	}
    }
    
    /**
     * Fullscreen counterpart of finishNormalComposing, called when fullscreenStarted is set; it
     * behaves the same in this class.
     */
    public void finishComposing(boolean finishingInput){
    	if (!finishingInput){
    		InputConnection ic = getInputConnection();
        	if(ic != null){
        		ic.finishComposingText();
        	}
    	}
    }
    
    /**
     * Dismisses only if doShow ever created the window, then drops context, after which only
     * show() can supply a new one.
     */
    public void release(){
    	if (windowCreated) {
    		try {
    			dialog.dismiss();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
    	
    	context = null;
    }
    
    public void showKeyboard() {
        // Hides this keyboard first, then asks the system input method to show for the Activity's
        // focused view; context must be an Activity here.
        onWindowHidden(0);
        InputMethodManager imm = (InputMethodManager) context.getSystemService( Context.INPUT_METHOD_SERVICE );
        imm.showSoftInput(((Activity)context).getCurrentFocus(), 0);
    }
    
    /**
     * Set by setInputView; while it is null, updateInputAreaVisibility still has to create the
     * views.
     */
    View inputView;
    
    public CharSequence getActionLabel(int imeOptions) {
    	CharSequence label = null;
        // Only the action bits count. Example: IME_ACTION_DONE combined with
        // IME_FLAG_NO_EXTRACT_UI masks to DONE and yields the done label; IME_ACTION_NONE yields
        // null, and IME_ACTION_UNSPECIFIED falls to the default label.
        switch (imeOptions & EditorInfo.IME_MASK_ACTION) {
        case EditorInfo.IME_ACTION_NEXT:    label = context.getText(R.string.ime_action_next); break;
        case EditorInfo.IME_ACTION_DONE:    label = context.getText(R.string.ime_action_done); break;
        case EditorInfo.IME_ACTION_GO:      label = context.getText(R.string.ime_action_go); break;
        case EditorInfo.IME_ACTION_SEARCH:  label = context.getText(R.string.ime_action_search); break;
        case EditorInfo.IME_ACTION_SEND:    label = context.getText(R.string.ime_action_send); break;
        case EditorInfo.IME_ACTION_NONE:    label = null; break;
        default:
        	label = context.getText(R.string.ime_action_default);
        }
        return label;
    }
    
    final View.OnClickListener imeActionClickListener = new View.OnClickListener() {
        @Override 
        public void onClick(View c) {
            EditorInfo ei = getEditorInfo();
            InputConnection ic = getInputConnection();
            if (ei != null && ic != null) {
                // An explicit action id wins; otherwise the masked action from imeOptions is sent
                // unless it is IME_ACTION_NONE. Without an EditorInfo or a connection the click
                // does nothing.
                if (ei.actionId != EditorInfo.IME_NULL) {
                    ic.performEditorAction(ei.actionId);
                } else if ((ei.imeOptions&EditorInfo.IME_MASK_ACTION) !=
                        EditorInfo.IME_ACTION_NONE) {
                    ic.performEditorAction(ei.imeOptions&EditorInfo.IME_MASK_ACTION);
                }
            }
        }
    };
    
    /**
     * Updates the extract hidden state from the editor's input type and
     * IME_FLAG_NO_EXTRACT_UI.
     */
    public void updateExtractVisibility(EditorInfo ei) {
        // Editors with a real input type and without IME_FLAG_NO_EXTRACT_UI pass true, all others
        // false; setExtractHidden then flips extractHidden only when it equals that argument.
        if (ei.inputType != InputType.TYPE_NULL && ( ei.imeOptions & EditorInfo.IME_FLAG_NO_EXTRACT_UI ) == 0 ) {
        	setExtractHidden(true);
        }else {
        	setExtractHidden(false);
        }
    }
   
    public void updateActionButton(EditorInfo ei) {
    	// Acts only while the extract UI is shown and has an accessories group; otherwise the
    	// button is left as it is.
    	if (isExtractShown() && extractAccessories != null) {
    		// Example: with no action label, imeOptions IME_ACTION_SEND without the
    		// NO_ACCESSORY_ACTION flag and a non-null input type give an action; any explicit
    		// actionLabel always does.
    		boolean hasAction = (ei.actionLabel != null ||
                    ((ei.imeOptions&EditorInfo.IME_MASK_ACTION)
                            != EditorInfo.IME_ACTION_NONE &&
                            (ei.imeOptions&EditorInfo.IME_FLAG_NO_ACCESSORY_ACTION) == 0 &&
                            ei.inputType != EditorInfo.TYPE_NULL));
    			if (hasAction) {
    				extractAccessories.setVisibility(View.VISIBLE);
    				if (ei.actionLabel != null) {
    					extractAction.setText(ei.actionLabel);
    				} else {
    					extractAction.setText(getActionLabel(ei.imeOptions));
    				}
    				// The shared listener sends the editor action through the current connection.
    				extractAction.setOnClickListener(imeActionClickListener);
    			} else {
    				extractAccessories.setVisibility(View.GONE);
    				// Cleared so that a hidden button keeps no action to send.
    				extractAction.setOnClickListener(null);
    			}
    	}
    }
    
    /**
     * Set by startInput; read by the start hooks, the extract editor and the action listener.
     */
    EditorInfo editorInfo;
    InputConnection inputConnection;
    
    public void handleNoInput(EditorInfo ei) {
    	// Editors that accept no text close the keyboard.
    	if (ei.inputType == InputType.TYPE_NULL) {
    		onWindowHidden(InputMethodManager.HIDE_NOT_ALWAYS);
    	}
    }
    
    /**
     * The parameter shadows the field: it only controls the TYPE_NULL check at the end, while the
     * field is tested through isInputStarted. Needs an extract editor, started input and applied
     * fullscreen.
     */
    void updateExtractText(boolean inputStarted) {
        ExtractEditText eet = extractEditText;
        if (eet != null && isInputStarted() && isFullscreenApplied()) {
            // A new token for each request lets the editor's later updates be matched to this
            // request.
            extractToken++;
            ExtractedTextRequest req = new ExtractedTextRequest();
            req.token = extractToken;
            req.flags = InputConnection.GET_TEXT_WITH_STYLES;
            // These sizes are hints to the editor, not limits enforced here.
            req.hintMaxLines = 10;
            req.hintMaxChars = 10000;
            if (getInputConnection() != null) {
                // The monitor flag asks the editor to keep reporting changes; with no connection,
                // extractedText keeps its value from the last call.
                extractedText = getInputConnection().getExtractedText(req,
                        InputConnection.GET_EXTRACTED_TEXT_MONITOR);
            }
            EditorInfo ei = getEditorInfo();
			try {
				// The changes are bracketed so the extract editor does not report this refresh
				// back as user edits; the finally block closes the bracket even if a step throws.
				eet.startInternalChanges();
				updateExtractVisibility(ei);
				
				updateActionButton(ei);
			
            int inputType = ei.inputType;
            // Multi-line IME text fields get a multi-line extract editor
            if (((inputType & InputType.TYPE_MASK_CLASS) == InputType.TYPE_CLASS_TEXT)
            		&& (inputType & InputType.TYPE_TEXT_FLAG_IME_MULTI_LINE) != 0) {
            	// Example: TYPE_CLASS_TEXT with IME_MULTI_LINE gains MULTI_LINE, so the extract
            	// editor wraps; without that class or flag the type is copied unchanged.
            	inputType |= InputType.TYPE_TEXT_FLAG_MULTI_LINE;
            }
            
            eet.setInputType(inputType);
            eet.setHint(ei.hintText);
            // Without extracted text the editor is disabled and emptied rather than left with old
            // content.
            if (extractedText != null) {
            	eet.setEnabled(true);
                eet.setExtractedText(extractedText);
            } else {
            	eet.setEnabled(false);
                eet.setText("");
            }
			} finally {
				eet.finishInternalChanges();
			}
            
            // Only callers that have just started input close the window for TYPE_NULL editors.
            if (inputStarted) {
            	handleNoInput(ei);
            }
        }
    }
    
    /**
     * Puts the given view into the candidates area.
     */
    public void setCandidatesView(View view) {
    	// Each call replaces the previous child; the candidates span the full width and wrap their
    	// height.
    	candidatesArea.removeAllViews();
        candidatesArea.addView(view, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    }
    
    public void setInputView(View view) {
    	inputArea.removeAllViews();
 		inputArea.addView(view, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        // Recorded so that updateInputAreaVisibility does not create the input view again.
        inputView = view;
    }
    
    /**
     * The side columns fill their container; their height comes from applyKeyboardHeight.
     */
    public void setRightView(View view) {
    	inputAreaRight.removeAllViews();
 		inputAreaRight.addView(view, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }
    public void setLeftView(View view) {
    	inputAreaLeft.removeAllViews();
 		inputAreaLeft.addView(view, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }
    public void setBottomView(View view) {
    	bottomLayout.removeAllViews();
 		// The bottom bar gets a fixed height from the dimen_50dp resource, and the header below
 		// from dimen_40dp.
 		bottomLayout.addView(view, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, getContext().getResources().getDimensionPixelSize(R.dimen.dimen_50dp)));
    }
    public void setHeaderView(View view) {
    	headView.removeAllViews();
    	headView.addView(view, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, getContext().getResources().getDimensionPixelSize(R.dimen.dimen_40dp)));
    }

    void updateCandidatesVisibility(boolean shown) {
        // Hidden candidates fall back to the default visibility, GONE unless overridden; the view
        // is touched only when the value changes.
        int vis = shown ? View.VISIBLE : getDefaultCandidatesVisibility();
        if (candidatesVisibility != vis) {
        	candidatesArea.setVisibility(vis);
            candidatesVisibility = vis;
        }
    }
   
    public int getDefaultCandidatesVisibility() {
        return View.GONE;
    }

    public void updateFullscreen() {
        // Fullscreen takes effect only in landscape; in portrait a requested fullscreen mode
        // leaves fullscreenApplied false.
        boolean isFullscreen = fullscreenMode && isLandscape();
        // Captured before the work below, so a change of requested mode still resizes the window
        // even when the applied state is unchanged.
        boolean changed = lastFullscreenMode != fullscreenMode;
        
        // Runs on a change of applied state, and on the first call after inflateViews, because
        // extractUpdated starts false.
        if (fullscreenApplied != isFullscreen || !extractUpdated) {
        	fullscreenApplied = isFullscreen;
        	InputConnection ic = getInputConnection();
            if (ic != null) {
                // Tells the editor whether it is being shown in fullscreen.
                ic.reportFullscreenMode(isFullscreen);
            }
            extractUpdated = true;
            ensureInitialized();
            LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams)fullscreenArea.getLayoutParams();
            if (isFullscreen) {
                // Fullscreen uses the styled background at index 0 and lets the area take the
                // remaining height, through weight 1 with height 0.
                fullscreenArea.setBackgroundDrawable(styledAttributes.getDrawable(0));
                
                lp.height = 0;
                lp.weight = 1;
            } else {
            	fullscreenArea.setBackgroundDrawable(null);
                lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                lp.weight = 0;
                
            }
            // The parent is laid out again with the changed params, so the new height and weight
            // take effect.
            ViewParent parent = fullscreenArea.getParent();
            ((ViewGroup)parent).updateViewLayout(fullscreenArea, lp);
            if (isFullscreen) {
                // The extract view is created once and then reused; setExtractView refreshes a new
                // view's text, and the refresh below covers an existing one.
                if (extractView == null) {
                    View v = createExtractView();
                    if (v != null) {
                        setExtractView(v);
                    }
                }
                updateExtractText(false);
            }
            // Extract and candidates visibility are applied again after every change of applied
            // state.
            applyExtractVisibility();
            // Forces the window resize below whenever the applied state was recomputed.
            changed = true;
        }
        if (changed) {
            // The window is sized to the applied fullscreen state, not to the requested mode.
            applyWindowLayout(dialog.getWindow(), isFullscreen, !fullscreenMode);
            lastFullscreenMode = fullscreenMode;
        }
    }
    
    /**
     * Puts the given view into the extract area and looks up its editor,
     * action button and accessories.
     */
    public void setExtractView(View view) {
    	// Replaces any previous extract view, and the view fills the extract area.
    	extractArea.removeAllViews();
        extractArea.addView(view, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        this.extractView = view;
        if (view != null) {
            extractEditText = (ExtractEditText)view.findViewById(
                    R.id.inputExtractEditText);
            extractAction = (Button)view.findViewById(
                    R.id.inputExtractAction);
            // Accessories are looked up only when the action button exists.
            if (extractAction != null) {
                extractAccessories = (ViewGroup)view.findViewById(
                        R.id.inputExtractAccessories);
            }
            // Loads the current text into the new editor when fullscreen is applied and input has
            // started.
            updateExtractText(false);
        } else {
        	extractEditText = null;
        	extractAccessories = null;
        	extractAction = null;
        }
    }

}

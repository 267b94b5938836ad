/*
 * Shows a floating overlay window that lists short text lines, one row per showInfo call, and lets
 * the user shrink it to an expand button and restore it. The constructor sizes the window from the
 * screen width and inflates the view. It also hands the view the window manager and layout params,
 * so the view can report back through the FloatViewController callbacks implemented here. show
 * must run before onLayoutChanged or dismiss, since those update or remove an attached view.
 * Delayed scrolling and text updates run through a main-looper handler.
 */
package unnamed;

import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.text.SpannableStringBuilder;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.evtanix.android.cbas.CBASFloatInfoView;
import com.evtanix.android.cbas.CBASScrollContainer;
import com.evtanix.android.cbas.CBASTextView;
import com.evtanix.android.moneyshot.R;

public class CbasFloatInfoController implements CBASFloatInfoView.FloatViewController {
    /**
     * Indexed by CbasInfoItem colorIndex, so items must carry 0, 1 or 2; any other index throws in
     * showInfo.
     */
    private static final int[] highlightColors = {
            R.color.cbasview_userinfo_textcolor_highlight,
            R.color.cbasview_adinfo_textcolor_highlight,
            R.color.cbasview_webinfo_textcolor_highlight};
    public WindowManager.LayoutParams windowParams;
    public WindowManager windowManager;

    private Context context;
    /**
     * Bound to the main looper so the delayed scroll and text updates run on the UI thread.
     */
    private Handler handler = new Handler(Looper.getMainLooper());
    private CBASFloatInfoView floatView;
    private RelativeLayout contentView;
    private LinearLayout infoList;
    private CBASScrollContainer scrollContainer;
    private LinearLayout expandView;
    private int screenWidth;
    private Runnable scrollToBottom;
    /**
     * Text of the newest row, compared in showInfo so an identical line replaces that row instead
     * of repeating it; starts empty.
     */
    private String lastText = "";

    public CbasFloatInfoController(Context context) {
        this.context = context;
        initWindowParams();
        floatView = (CBASFloatInfoView) LayoutInflater.from(this.context).inflate(R.layout.float_cbas_info_view, null);
        floatView.setWindowManagerParams(windowParams);
        floatView.setWindowManager(windowManager);
        // Passes the same 70% of screen width that the window starts with.
        floatView.setMinSizeParams((int) (screenWidth * 0.7f));
        floatView.setFloatViewCtrler(this);
        contentView = (RelativeLayout) floatView.findViewById(R.id.cbas_content_view);
        infoList = (LinearLayout) floatView.findViewById(R.id.cbas_infolist);
        // The scroll container is taken as the row list's direct parent in the inflated layout, so
        // that nesting must stay.
        scrollContainer = (CBASScrollContainer) infoList.getParent();
        expandView = (LinearLayout) floatView.findViewById(R.id.expand_view);
        floatView.findViewById(R.id.expand_img).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                expand();
            }
        });

        scrollToBottom = new Runnable() {
            @Override
            public void run() {
                // Scrolls just far enough to show the last row: a list measured at 900px in a
                // 600px container scrolls to y=300, and a list that fits does not scroll.
                int scrollAmount = infoList.getMeasuredHeight() - scrollContainer.getHeight();
                if (scrollAmount > 0)
                    scrollContainer.smoothScrollTo(0, scrollAmount);
            }
        };
    }

    /**
     * 初始化窗口管理器，布局属性参数
     */
    private void initWindowParams() {
        windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        windowParams = new WindowManager.LayoutParams();
        DisplayMetrics dm = new DisplayMetrics();
        windowManager.getDefaultDisplay().getMetrics(dm);
        screenWidth = dm.widthPixels;
        // 设置window type
        windowParams.type = WindowManager.LayoutParams.TYPE_TOAST;
        // 设置图片格式，效果为背景透明
        windowParams.format = PixelFormat.RGBA_8888;
        // 调整悬浮窗显示的停靠位置为左侧置顶
        windowParams.gravity = Gravity.LEFT | Gravity.TOP;
        // 以屏幕左上角为原点，设置x、y初始值，相对于gravity
        windowParams.x = 0;
        windowParams.y = 0;
        // 设置悬浮窗口长宽
        windowParams.width = (int) (screenWidth * 0.7f);
        // Height is 0.75 of the width, a 4:3 box: on a 1080px-wide screen the window is 756 by 567
        // pixels.
        windowParams.height = (int) (screenWidth * 0.525f);
        // Touches outside the window go to whatever lies behind it, and the window never takes key
        // focus.
        windowParams.flags = windowParams.FLAG_NOT_TOUCH_MODAL | windowParams.FLAG_NOT_FOCUSABLE;
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT)
            windowParams.type = WindowManager.LayoutParams.TYPE_PHONE;
    }

    public void show() {
        windowManager.addView(floatView, windowParams);
        // Starts expanded, with the expand button hidden until collapse shows it.
        expandView.setVisibility(View.GONE);
    }

    public void collapse() {
        contentView.setVisibility(View.GONE);
        expandView.setVisibility(View.VISIBLE);
    }

    public void expand() {
        contentView.setVisibility(View.VISIBLE);
        expandView.setVisibility(View.GONE);
    }

    public void dismiss() {
        // Rows are cleared before the view leaves the window, so a later show starts with an empty
        // list.
        onClear();
        windowManager.removeView(floatView);
    }

    public void showInfo(CbasInfoItem item) {
        // Drops a scroll still pending from the previous call, so one scroll runs 500ms after the
        // latest row.
        handler.removeCallbacks(scrollToBottom);
        // The check uses only the remembered text, so a duplicate is caught only against the
        // newest row.
        if (lastText.equals(item.getText())
                && infoList.getChildCount() != 0)
            infoList.removeViewAt(infoList.getChildCount() - 1);
        CBASTextView textView = new CBASTextView(context);
        // The row first shows plain text in the item's palette color, and TextUpdateTask swaps in
        // the styled text one second later. Later calls do not cancel that task, so each row gets
        // its own swap.
        textView.setText(item.getText());
        textView.setTextColor(context.getResources().getColor(highlightColors[item.getColorIndex()]));
        TextUpdateTask updateTask = new TextUpdateTask(textView, item.getSpannable());
        infoList.addView(textView);
        lastText = item.getText();
        // Scrolls at 500ms, once the new row has been laid out and measured.
        handler.postDelayed(scrollToBottom, 500);
        handler.postDelayed(updateTask, 1000);
    }

    @Override
    public void onClose() {
        // Closing is handed to the BehaviorManager instance for this context rather than removing
        // the view here.
        BehaviorManager.getInstance(context).closeFloatView();
    }

    @Override
    public void onCollapse() {
        collapse();
    }

    @Override
    public void onClear() {
        infoList.removeAllViews();
    }

    @Override
    public void onLayoutChanged(WindowManager.LayoutParams params) {
        // Applies the params the float view passes back to the attached window; WindowManager
        // throws if show has not added the view.
        windowManager.updateViewLayout(floatView, params);
    }

    /**
     * Runnable that replaces one row's text with its styled version when the handler runs it,
     * holding the row view until then.
     */
    class TextUpdateTask implements Runnable {
        private CBASTextView textView;
        private SpannableStringBuilder text;

        public TextUpdateTask(CBASTextView textView, SpannableStringBuilder text) {
            this.textView = textView;
            this.text = text;
        }

        @Override
        public void run() {
            textView.setText(text);
        }
    }

}

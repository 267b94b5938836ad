/*
 * Builds a title bar out of three horizontal containers pinned left, center and right inside a
 * relative layout, and refills them from a TitleStruct each time setTitleBarStruct runs. Each call
 * empties all three containers and takes out the previous custom bar first, so the bar shows only
 * what the latest struct asked for. Views taken from the struct are pulled out of any previous
 * parent before being added. The back button built here asks the BackActionListener first and
 * falls back to a middleware back action. Pages may also add their own views to the right
 * container between calls.
 */
package com.evtanix.android.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evtanix.android.moneyshot.R;
import com.evtanix.android.theme.ThemeManager;
import com.evtanix.middleware.MiddlewareProxy;

import unnamed.ActionBack;
import unnamed.TitleStruct;

/**
 * The main activity's title bar: a back button on the left, the page's title or its own middle
 * view, and a right container that pages fill.
 */
public class TitleBar extends RelativeLayout {

    public interface BackActionListener {
        void onBackAction();
    }

    private final LinearLayout leftContainer;
    private final LinearLayout middleContainer;
    private final LinearLayout rightContainer;
    private BackActionListener backActionListener;
    /**
     * The full-size bar view added by the last setTitleBarStruct, kept so the next call can take
     * it out again; null when none is shown.
     */
    private View customBar;

    public TitleBar(Context context) {
        this(context, null);
    }

    public TitleBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Created in this order, so the left, middle and right containers are children 0 to 2
        // until a custom bar is inserted ahead of them.
        leftContainer = addContainer(RelativeLayout.ALIGN_PARENT_LEFT);
        middleContainer = addContainer(RelativeLayout.CENTER_IN_PARENT);
        rightContainer = addContainer(RelativeLayout.ALIGN_PARENT_RIGHT);
    }

    private LinearLayout addContainer(int rule) {
        LinearLayout container = new LinearLayout(getContext());
        container.setGravity(Gravity.CENTER_VERTICAL);
        // Wrap-content width with match-parent height makes each container only as wide as its
        // views, while the vertical centering gravity lines them up across the bar's full height.
        LayoutParams params = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
        params.addRule(rule);
        addView(container, params);
        return container;
    }

    public void setBackActionListener(BackActionListener listener) {
        backActionListener = listener;
    }

    public void setBackgroundRes(int resId) {
        setBackgroundResource(resId);
    }

    /**
     * With a struct, its left, middle and right views replace the bar's, its custom bar view spans
     * the bar in place of the title (a bar view that is not a custom title goes on the right), and
     * it may hide the back button, the right side or the whole bar; without one the bar shows
     * title between a back button and an empty right side.
     */
    public void setTitleBarStruct(TitleStruct struct, String title) {
        // Clearing everything first makes repeated calls replace the bar's contents instead of
        // stacking views from earlier pages.
        leftContainer.removeAllViews();
        middleContainer.removeAllViews();
        rightContainer.removeAllViews();
        removeView(customBar);
        setVisibility(struct == null || struct.isTitleVisible() ? VISIBLE : GONE);
        View bar = struct != null ? struct.getTitleBarView() : null;
        // A bar view that is not a custom title stays in bar and may still end up on the right
        // below.
        customBar = bar != null && struct.isUseCustomTitle() ? detach(bar) : null;
        if (customBar != null) {
            // Inserting at index 0 puts the custom bar under the three containers, so anything
            // they hold is drawn on top of it.
            addView(customBar, 0, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }
        View left = struct != null ? struct.getLeftView() : null;
        View middle = struct != null ? struct.getMiddleView() : null;
        View right = struct != null ? struct.getRightView() : null;
        if (right == null && customBar == null) {
            right = bar;
        }
        // A left view given by the struct is shown even when isLeftVisible is false; only the
        // default back button obeys that flag.
        if (left != null || struct == null || struct.isLeftVisible()) {
            leftContainer.addView(left != null ? detach(left) : createBackButton());
        }
        if (middle != null) {
            middleContainer.addView(detach(middle));
        } else if (customBar == null) {
            TextView text = new TextView(getContext());
            text.setText(title);
            text.setTextColor(ThemeManager.getColor(getContext(), R.color.titlebar_textcolor));
            middleContainer.addView(text);
        }
        // A non-null right view implies a struct, so isRightVisible is never called on null here.
        if (right != null && struct.isRightVisible()) {
            rightContainer.addView(detach(right));
        }
    }

    /**
     * Adding a view that still has a parent throws, so the view is removed from any ViewGroup
     * parent first; a view without one passes through unchanged.
     */
    private static View detach(View view) {
        if (view.getParent() instanceof ViewGroup) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
        return view;
    }

    private View createBackButton() {
        TextView back = new TextView(getContext());
        back.setText(R.string.button_back);
        back.setTextColor(ThemeManager.getColor(getContext(), R.color.titlebar_textcolor));
        back.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (backActionListener != null) {
                    backActionListener.onBackAction();
                } else {
                    // With no listener set, the middleware performs the back action.
                    MiddlewareProxy.executorAction(new ActionBack(1));
                }
            }
        });
        return back;
    }

    /**
     * Views added here stay until removeRight or the next setTitleBarStruct clears the container.
     */
    public LinearLayout getRightContainer() {
        return rightContainer;
    }

    public void removeRight() {
        rightContainer.removeAllViews();
    }

    public void addSetFontView() {
        TextView font = new TextView(getContext());
        font.setText(R.string.font_setting_title);
        font.setTextColor(ThemeManager.getColor(getContext(), R.color.titlebar_textcolor));
        font.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                MiddlewareProxy.showFontSettingDialog(getContext());
            }
        });
        rightContainer.addView(font);
    }
}

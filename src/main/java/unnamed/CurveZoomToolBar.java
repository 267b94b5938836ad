/*
 * Builds a five-button chart toolbar (collapse/expand, zoom up, zoom down, move left, move right)
 * as a CurveGroup of CurveMarkerViews. It replaces the group's layout logic: dispatchMeasure only
 * fixes the bar's origin and width, and dispatchDraw re-spaces and draws the buttons itself on
 * every frame, all of them when expanded or only the toggle when collapsed. Each button reports
 * touches back to this bar as its listener; the bar flips the expanded state for the toggle code
 * and forwards every action to its own listener.
 */
package unnamed;

import android.content.Context;
import android.graphics.Canvas;
import android.view.MotionEvent;

import com.evtanix.android.moneyshot.R;
import com.evtanix.android.theme.ThemeManager;
import com.evtanix.plat.android.HexinApplication;

import java.util.List;

/**
 * 控制曲线的缩放和移动
 *
 */
public class CurveZoomToolBar extends CurveGroup implements ChartElement.ChartElementListener {

    /**展开收起的按钮项目**/    
    private CurveMarkerView toggleButton = null;

    /**左移按钮*/
    private CurveMarkerView leftMoveButton = null;
    
    /**右移按钮*/
    private CurveMarkerView rightMoveButton = null;

    /***缩小按钮**/
    private CurveMarkerView zoomUpButton = null;
    
    /***放大按钮**/
    private CurveMarkerView zoomDownButton = null;
    
    /**
     * Read only in dispatchDraw, so a toggle becomes visible on the next draw.
     */
    private boolean expanded = true;
    
    /**
     * Side length shared by every button; starts from the page config size table and may be
     * reassigned by dispatchMeasure and dispatchDraw.
     */
    private int buttonSize = 0;
    
    public CurveZoomToolBar(Context context) {

        super();
        buttonSize = CurvePageConfig.sizes[11]; 
        initButtons();
    }

    private void initButtons() {

        HexinApplication context = HexinApplication.getInstance();
        // All five buttons are given this single LayoutParams object, so a change made through one
        // button's params is seen by all of them.
        CurveGroup.LayoutParams params = new CurveGroup.LayoutParams();
        params.height = buttonSize;
        params.width = buttonSize;
        params.group = 1;

        toggleButton = new CurveMarkerView();
        toggleButton.height = buttonSize;
        toggleButton.width = buttonSize;
        toggleButton.setIconRes(ThemeManager.getDrawableRes(context, R.drawable.btn_zoom_down_default));

        toggleButton.setLayoutParams(params);
        toggleButton.setElementListener(this);
        // 展开收起
        toggleButton.actionCode = 12;
        // Adding order is drawing order: the toggle is drawn first, at the bar's left, when
        // expanded.
        addChild(toggleButton);

        zoomUpButton = new CurveMarkerView();
        zoomUpButton.height = buttonSize;
        zoomUpButton.width = buttonSize;
        zoomUpButton.setIconRes(ThemeManager.getDrawableRes(context, R.drawable.btn_zoom_up_default));
        zoomUpButton.setLayoutParams(params);
        // The four buttons other than the toggle are marked collapsible.
        zoomUpButton.setCollapsible(true);
        zoomUpButton.setElementListener(this);
        zoomUpButton.actionCode = 7;
        addChild(zoomUpButton);

        zoomDownButton = new CurveMarkerView();
        zoomDownButton.height = buttonSize;
        zoomDownButton.width = buttonSize;
        zoomDownButton.setIconRes(ThemeManager.getDrawableRes(context, R.drawable.btn_zoom_down_default));
        zoomDownButton.setLayoutParams(params);
        zoomDownButton.setElementListener(this);
        zoomDownButton.setCollapsible(true);
        zoomDownButton.actionCode = 8;
        addChild(zoomDownButton);

        leftMoveButton = new CurveMarkerView();
        leftMoveButton.height = buttonSize;
        leftMoveButton.width = buttonSize;
        leftMoveButton.setIconRes(ThemeManager.getDrawableRes(context, R.drawable.btn_left_move_default));
        leftMoveButton.setLayoutParams(params);
        leftMoveButton.setCollapsible(true);
        leftMoveButton.setElementListener(this);
        leftMoveButton.actionCode = 9;
        addChild(leftMoveButton);

        rightMoveButton = new CurveMarkerView();
        rightMoveButton.height = buttonSize;
        rightMoveButton.width = buttonSize;
        rightMoveButton.setIconRes(ThemeManager.getDrawableRes(context, R.drawable.btn_right_move_default));
        rightMoveButton.setLayoutParams(params);
        rightMoveButton.setElementListener(this);
        rightMoveButton.setCollapsible(true);
        rightMoveButton.actionCode = 10;
        addChild(rightMoveButton);
        
    }

    /**
     * Theme icons are re-resolved before every draw so a theme change is picked up; the toggle
     * icon is set separately in dispatchDraw by expanded state.
     */
    private void refreshButtonIcons() {
        HexinApplication context = HexinApplication.getInstance();
        zoomUpButton.setIconRes(ThemeManager.getDrawableRes(context, R.drawable.btn_zoom_up_default));
        zoomDownButton.setIconRes(ThemeManager.getDrawableRes(context, R.drawable.btn_zoom_down_default));
        leftMoveButton.setIconRes(ThemeManager.getDrawableRes(context, R.drawable.btn_left_move_default));
        rightMoveButton.setIconRes(ThemeManager.getDrawableRes(context, R.drawable.btn_right_move_default));
    }

    @Override
    public void dispatchMeasure(int startTop, int startLeft) {

        Logger.d("curveview", "curveview_CurveZoomToolBar_dispatchMeasure:1" );
    	// Only the left margin is applied; top is taken as given, and no child is measured here.
    	left = startLeft + layoutParams.leftMargin;
        top = startTop;
        
    	//宽度优先使用布局参数中的宽度,否则使用容器宽度
        int parentWidth = layoutParams.width > 0 ? layoutParams.width : containerWidth;
        // Width spans from left to the chosen width: container 720 with left 20 gives 700.
        width = parentWidth - left;
        
        //按钮尺寸大于布局高度时,按当前高度设置按钮尺寸
        if (buttonSize > layoutParams.height) {

            // The button size is replaced by the bar's current height field and pushed to every
            // child.
            buttonSize = height;

            setChildSize(buttonSize, buttonSize);
            Logger.d("curveview", "curveview_CurveZoomToolBar_dispatchMeasure:2" );
        }
        
    }
    
    @Override
    public void dispatchDraw(int startTop, int startLeft, Canvas canvas) {
    	Logger.d("curveview", "curveview_CurveZoomToolBar_dispatchDraw:mTop="+top+",mLeft="+left );
        refreshButtonIcons();
        // Every child's bounds are zeroed first, so buttons not drawn this frame carry no size
        // from an earlier frame.
        List<ChartElement> mChilds = getChildren();
        for (ChartElement elem: mChilds) {
            elem.left = 0;
            elem.top = 0;
            elem.height = 0;
            elem.width = 0;
        }

        if (expanded) {
        	Logger.d("curveview", "curveview_CurveZoomToolBar_dispatchDraw:open:mTop="+top+",mLeft="+left );
            //完全展开的情况
            toggleButton.setIconRes(ThemeManager.getDrawableRes(HexinApplication.getInstance(), R.drawable.btn_pack_up_default));
            //五个按钮平分宽度
            int diff = width / 5;
            // Each button owns a slot of width/5 starting at left, e.g. width 700 gives 140-pixel
            // slots.
            int offset = left;
            // Slots narrower than a button shrink every button to the slot width and draw them
            // edge to edge.
            if (diff < buttonSize) {
            	buttonSize = diff;
                //说明不能平铺了,按平分的宽度缩小按钮
                setChildSize(buttonSize, buttonSize);
                for (ChartElement elem: mChilds) {
                    ((CurveMarkerView) elem).drawAt(top, offset, canvas);
                    offset += diff;
                }
            } else {

                //左右的间距一样,平分 diff - buttonSize
                int padding = (diff - buttonSize) / 2;
                // Otherwise buttons keep their size and step by the slot width: slot 140, size 100
                // gives padding 20 and offsets advancing by 100 + 40 = 140, with the first button
                // at left and no leading padding.
                for (ChartElement elem: mChilds) {
                    ((CurveMarkerView) elem).drawAt(top, offset, canvas);
                    offset = offset + buttonSize + padding * 2;
                }
            }
        } else {
            //展开按钮
        	toggleButton.setIconRes(ThemeManager.getDrawableRes(HexinApplication.getInstance(), R.drawable.btn_deploy_default));
        	// Collapsed: only the toggle is drawn, at the bar's top-left.
        	toggleButton.drawAt(top, left, canvas);
        }
    }
    
    

    /**
     * CurveToolBar面向业务的按钮接口
     * @param cv
     * @param id
     * @param event
     */
    @Override
    public void onTouchAction(ChartElement cv, int id, MotionEvent event) {

        // The toggle code flips the state; every code, the toggle included, is then forwarded to
        // the bar's listener when one is set.
        switch(id) {
        case 12:
            //切换展开和收起状态
            if (expanded) {
                expanded = false;
            }
            else {
                expanded = true;
            }
            if (listener != null) {
                listener.onTouchAction(cv, id, event);
            }
            break;
        default:
            if (listener != null) {
                listener.onTouchAction(cv, id, event);
            }
            break;
        }
    }


    public void setChildSize(int width, int height) {

        // Non-positive sizes are ignored and leave every child unchanged.
        if (width > 0 && height > 0) {
            List<ChartElement> children = getChildren();
            if (children == null) {
                return;
            }
            for (ChartElement elem: children) {
                elem.width = width;
                elem.height = height;
            }
        }
    }
    
    public boolean isExpanded() {
    	return expanded;
    }
    
    public void setExpanded(boolean expanded) {
        this.expanded = expanded;
    }
}

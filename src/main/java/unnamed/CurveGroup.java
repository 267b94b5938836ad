/*
 * Lays out and draws a tree of chart elements as a container. dispatchMeasure offsets the group
 * from its parent by its own margins, then places group-0 children either against a preset width
 * or height or one after another in the layoutMode direction, and finally positions a group-1
 * child by its alignment flags. dispatchDraw paints the group's background, then draws group-0
 * children before group-1 children so the latter appear on top, recursing into nested groups. Size
 * accumulates in the inherited width and height fields, so they must be zeroed by resetLayout
 * before a fresh in-order measure. Touches go to children in list order until one consumes them.
 */
package unnamed;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.view.View;

import com.evtanix.android.moneyshot.R;
import com.evtanix.plat.android.HexinApplication;

import java.util.ArrayList;
import java.util.List;

public class CurveGroup extends ChartElement {

    /**是否绘制背景*/
    private boolean drawBackground = false;

    /**
     * 设置是否绘制背景
     * @param draw
     */
    public void setDrawBackground(boolean draw) {
        this.drawBackground = draw;
    }

    /**组布局模式,1为垂直方向布局,2为水平方向布局,默认为水平布局*/
    public int layoutMode = 2;

    /**
     * Insertion order decides stacking position, draw order within each group, and which child is
     * offered a touch first.
     */
    private List<ChartElement> children = new ArrayList<ChartElement>();

    /**
     * 设置摆放模式,公有属性
     * @param mode
     */
    public void setLayoutMode(int mode) {
        // Only 1 selects vertical stacking; every other value takes the horizontal branch of
        // layoutChildrenInOrder.
        this.layoutMode = mode;
    }

    @Override
    public void onSizeChanged(int width, int height) {

        // Each child is passed the same width and height the group receives, not a share of them.
        super.onSizeChanged(width, height);

        for (ChartElement elem : children) {
            elem.onSizeChanged(width, height);
        }
    }

    /**
     * 绘制子项目、包括子组,先绘制分组0,再绘制分组1
     * @param startTop
     * @param startLeft
     * @param canvas
     */
    public void dispatchDraw(int startTop, int startLeft, Canvas canvas) {

        // Both checks run before the visibility test, so even a hidden group without layout params
        // or children throws.
        if (layoutParams == null) {
            // 抛出异常
            throw new IllegalStateException("CurveLayoutParams 不能为空!");
        }

        if (children == null || children.size() == 0) {
            // 抛出异常
            throw new IllegalStateException("mChilds 不能为空!");
        }

        if (getVisibility() != View.VISIBLE) {
            return;
        }

        // The group's own background is painted first so every child draws over it.
        onDraw(startTop, startLeft, canvas);

        // 先绘制0,再绘制1
        for (int i = 0; i < children.size(); i++) {

            // First pass, group 0 only: nested groups are always dispatched and apply their own
            // visibility check, while leaf children are skipped unless VISIBLE.
            if (children.get(i).layoutParams.group == 0) {

                ChartElement child = children.get(i);

                if (child instanceof CurveGroup) {
                    ((CurveGroup) child).dispatchDraw(startTop, startLeft, canvas);
                } else {

                    if (child.visibility == View.VISIBLE) {
                        child.onDraw(startTop, startLeft, canvas);
                    }
                }
            }
        }

        // Second pass draws group-1 children after all group-0 ones, so they overlay them whatever
        // their position in the list.
        for (int i = 0; i < children.size(); i++) {

            if (children.get(i).layoutParams.group == 1) {

                ChartElement child = children.get(i);
                if (child instanceof CurveGroup) {
                    ((CurveGroup) child).dispatchDraw(startTop, startLeft, canvas);
                } else {
                    if (child.visibility == View.VISIBLE) {
                        child.onDraw(startTop, startLeft, canvas);
                    }
                }
            }
        }
    }

    /**
     * 计算位置和大小
     * @param parentTop
     * @param parentLeft
     */
    public synchronized void dispatchMeasure(int parentTop, int parentLeft) {

        if (layoutParams == null) {
            // 抛出异常
            throw new IllegalStateException("CurveLayoutParams 不能为空!");
        }

        if (children == null || children.size() == 0) {
            // 抛出异常
            throw new IllegalStateException("mChilds 不能为空!");
        }

        // The group's origin is the parent's origin shifted by its own top and left margins; all
        // children are measured from this origin.
        top = parentTop + layoutParams.topMargin;
        left = parentLeft + layoutParams.leftMargin;

        // 已有固定的宽度或高度时按固定尺寸布局,否则按顺序布局
        if (height > 0 || width > 0) {

            // Either dimension being positive selects the fixed layout, and inside it a positive
            // height takes precedence over width.
            layoutChildrenFixed(top, left);
        } else {
            layoutChildrenInOrder(top, left);
        }

        // Group-1 placement runs last because right and bottom alignment read the width and height
        // just accumulated from group 0.
        layoutRelativeToParent(top, left);

    }

    /**
     * Layout settings for any chart element; unset fields are zero or false, so by default an
     * element belongs to group 0, has no margins or alignment, and is stacked in order.
     */
    public static class LayoutParams implements Cloneable {

        /** 宽度,-1表示填充父容器 */
        public int width;

        /** 宽度占父容器的百分比 */
        public int percentWidth;

        /** 高度,-1表示填充父容器 */
        public int height;

        /** 高度占父容器的百分比 */
        public int percentHeight;

        public int maxWidth;
        
        public  int maxHeight;

        public  int minWidth;
        
        public  int minHeight;

        public int topMargin;

        public int offsetX;

        public int offsetY;

        public int weight;

        public int bottomMargin;

        public int leftMargin;

        public int rightMargin;

        //和父相比对齐方式,同一个维度不能同时靠两端
        public boolean alignLeft;

        public boolean alignTop;

        public boolean alignRight;

        public boolean alignBottom;
        
        /**
         * Read by layoutChildrenInOrder: after stacking, a group-0 child with this flag has its
         * top reset so it is centred vertically in the group's height.
         */
        public boolean centerInParent; 

        /**
         * 所属的分组,分组0底层,分组1上层
         **/
        public int group = 0;

        /**
         * Shallow field copy through Object.clone; because the class implements Cloneable, the
         * catch path, which would return null, is not reached.
         */
        @Override
        protected Object clone() {
            Object o = null;
            try {
                o = super.clone();
            } catch (CloneNotSupportedException e) {
                e.printStackTrace();
            }

            return o;
        }
    }

    /**
     * 处理预先提供了宽度或者高度的布局
     * 
     * @param startTop
     * @param startLeft
     */
    private void layoutChildrenFixed(int startTop, int startLeft) {

        // Preset height: every group-0 child gets the group's height and is measured at the same
        // origin, so children overlap rather than stack, and the group width becomes the widest
        // child's.
        if (height > 0) {

            // Unlike the in-order layout, this loop skips group-1 children instead of stopping at
            // the first one.
            for (int i = 0; i < children.size(); i++) {

                if (children.get(i).layoutParams.group == 0) {
                    ChartElement child = children.get(i);

                    child.layoutParams.height = height;
                    if (child instanceof CurveGroup) {
                        // Nested groups also receive the height in their own height field, not
                        // only in their layout params.
                        child.height = child.layoutParams.height;
                    }

                    child.onMeasure(startTop, startLeft);
                    // 累计宽度与上一个比较
                    width = child.getWidth() > width ? child.getWidth() : width;
                }
            }
        } else if (width > 0) {

            // Only reached when height is not positive; group-1 children are skipped here as well.
            for (int i = 0; i < children.size(); i++) {

                if (children.get(i).layoutParams.group == 0) {
                    ChartElement child = children.get(i);

                    child.layoutParams.width = width;
                    // The child is measured at startLeft, and the group
                    // height grows to the tallest child.
                    child.onMeasure(startTop, startLeft);
                    // 记录最大的高度
                    height = child.height > height ? child.height : height;
                }
            }
        }
    }

    /**
     * 按照组的布局模式依次摆放分组0的子项目
     * 
     * @param startTop
     * @param startLeft
     */
    private void layoutChildrenInOrder(int startTop, int startLeft) {

        //暂时只假定两个方向的摆法
        if (layoutMode == 1) {

            // i is declared outside the loop so the centring pass below covers exactly the
            // children stacked before the first group-1 child or the end of the list.
            int i = 0;
            for (; i < children.size(); i++) {

                // Stacking stops at the first group-1 child, so group-0 children listed after it
                // are not measured here.
                if (children.get(i).layoutParams.group == 0) {

                    ChartElement child = children.get(i);
                    if (i == children.size() - 1) {

                        // Fill applies only to the final list entry, and only when the group's
                        // height is -1 with a nonzero percentHeight: percentHeight 50 of
                        // containerHeight 800 gives 400, and with 300 already stacked and margins
                        // 10+10 the last child gets 400-300-20 = 80.
                        if (layoutParams.percentHeight != 0 && layoutParams.height == -1) {

                            int parentHeigh = layoutParams.percentHeight * containerHeight / 100;

                            //如果是最后一个项目则占领剩下的填充
                            child.layoutParams.height = parentHeigh - height - getMarginSize(child, 1);

                            if (child instanceof CurveGroup) {
                                child.height = child.layoutParams.height;
                            }
                        }
                    }
                    if (child instanceof CurveGroup) {

                        // A hidden nested group is skipped and adds nothing to the stack; hidden
                        // leaf elements are still measured and still take space.
                        if (child.getVisibility() == View.VISIBLE) {
                            ((CurveGroup) child).dispatchMeasure(startTop + height, startLeft);
                        } else {
                            continue;
                        }

                    } else {
                        // Each leaf is placed at the running height below the group's top, i.e.
                        // under the previous child's bottom margin.
                        child.onMeasure(startTop + height, startLeft);
                    }

                    // Height is recomputed from the child's bottom edge rather than summed: top
                    // 100, child bottom 180, bottom margin 5 gives height 85.
                    height = child.getBottom() + child.layoutParams.bottomMargin - top;

                    width = child.getWidth() > width ? child.getWidth() : width;
                } else {
                    break;
                }
            }

            // Centring needs the final stacked height, so it runs after all children are measured:
            // top 100, height 85, child height 20 gives 100 + 42 - 10 = 132.
            for (int m = 0; m < i; m++) {

                if (children.get(m).layoutParams.centerInParent == true) {

                    children.get(m).top = top + height / 2 - children.get(m).height / 2;
                }
            }
        } else {
            int i = 0;

            // Set when the last child is right-aligned; the entry before it then has its layout
            // width stretched toward that child.
            boolean relayoutRight = false;
            for (; i < children.size(); i++) {

                if (children.get(i).layoutParams.group == 0) {

                    ChartElement child = children.get(i);

                    //加入支持靠右的摆放
                    if (i == children.size() - 1) {

                        // Width fill mirrors the vertical case: percentWidth 50 of containerWidth
                        // 1000 is 500, and with 320 already used and no margins the last child
                        // gets 180.
                        if (layoutParams.percentWidth != 0 && layoutParams.width == -1) {

                            int parentWidth = layoutParams.percentWidth * containerWidth / 100;

                            //如果是最后一个项目则占领剩下的填充
                            child.layoutParams.width = parentWidth - width - getMarginSize(child, 2);

                            if (child instanceof CurveGroup) {
                                child.width = parentWidth - width - getMarginSize(child, 2);
                            }
                        }

                        //最后一个元素是需要靠右的,则将剩下的布局全部复写
                        if (child.layoutParams.alignRight && child instanceof ChartElement) {

                            //宽度靠最右对齐
                            width = containerWidth - child.layoutParams.width - getMarginSize(child, 2);
                            // The running width was overwritten so the last child starts at
                            // containerWidth minus its width and margins from startLeft, e.g. 1000
                            // - 180 - 10 = 810.
                            relayoutRight = true;
                        }
                    }

                    if (child instanceof CurveGroup) {

                        if (child.getVisibility() == View.VISIBLE) {
                            ((CurveGroup) child).dispatchMeasure(startTop, startLeft + width);
                        } else {
                            continue;
                        }

                    } else {
                        // Leaf children are placed at the running width to the right of the
                        // group's left edge.
                        child.onMeasure(startTop, startLeft + width);
                    }

                    // Running width becomes the child's right edge plus right margin measured from
                    // startLeft, kept only if larger than the current value.
                    final int tmp_width = child.getRight() + child.layoutParams.rightMargin;

                    width = tmp_width - startLeft > width ? tmp_width - startLeft : width;

                    final int tmp_height = child.getBottom() + child.layoutParams.bottomMargin;

                    // Group height is the tallest child's height; vertical margins are not
                    // included on this axis.
                    height = child.height > height ? child.height : height;

                    // Only the preceding entry's layout params change, to containerWidth minus its
                    // left, the right child's width and that child's margins; it is not
                    // re-measured here.
                    if (relayoutRight == true && children.size() > 1) {

                        ChartElement pre = children.get(i - 1);
                        pre.layoutParams.width = containerWidth - pre.left - child.width - getMarginSize(child, 2);
                    }
                } else {
                    break;
                }
            }

            // Same centring pass as the vertical branch, using the tallest child's height.
            for (int m = 0; m < i; m++) {

                if (children.get(m).layoutParams.centerInParent == true) {

                    children.get(m).top = top + height / 2 - children.get(m).height / 2;
                }
            }
        }
    }

    /**
     * 独立的位置布局,相对父的对齐方式
     * @param startTop
     * @param startLeft
     */
    private void layoutRelativeToParent(int startTop, int startLeft) {

        ChartElement child = null;
        for (int i = 0; i < children.size(); i++) {

            // Group 1 children are found wherever they sit in the list and the last one kept;
            // group 0 children are skipped.
            if (children.get(i).layoutParams.group == 1) {
                child = children.get(i);
            } else {
                continue;
            }
        }

        // Only that single group-1 child is positioned, and aligning to both ends of one axis is
        // rejected.
        if (child != null && child.getLayoutParams() != null) {

            CurveGroup.LayoutParams params = child.getLayoutParams();
            if (params.alignTop && params.alignBottom) {
                
                throw new IllegalArgumentException("can not both topOfParent and bottomOfParent");
            }

            if (params.alignLeft && params.alignRight) {
                throw new IllegalArgumentException("can not both leftOfParent and rightOfParent");
            }

            int childTop = 0;
            int childLeft = 0;
            if (params.alignTop) {
                childTop = params.topMargin + startTop;
            } else if (params.alignBottom) {
                // Bottom alignment uses the height from group-0 layout: start 100, height 85,
                // child height 20, bottom margin 5 gives 100 + 60 = 160.
                childTop = height - params.height - params.bottomMargin + startTop;
            }

            if (params.alignLeft) {
                childLeft = params.leftMargin + startLeft;
            } else if (params.alignRight) {
                childLeft = width - params.width - params.rightMargin + startLeft;
            }

            // A computed coordinate of 0 is treated as unset and replaced by the group origin, so
            // without alignment flags the child sits at the group's top-left.
            childTop = childTop == 0 ? startTop : childTop;
            childLeft = childLeft == 0 ? startLeft : childLeft;

            if (child instanceof CurveGroup) {
                ((CurveGroup) child).dispatchMeasure(childTop, childLeft);
            } else {
                child.onMeasure(childTop, childLeft);
            }
        }
    }

    /**
     * 布局模式1返回上下边距之和,否则返回左右边距之和
     */
    private int getMarginSize(ChartElement child, int layoutMode) {

        int margin = 0;

        // A GONE child reserves no margin space in fill calculations; INVISIBLE children still
        // count.
        if (child.getVisibility() == View.GONE) {

            return 0;
        }
        if (layoutMode == 1) {

            margin = child.layoutParams.topMargin + child.layoutParams.bottomMargin;
        } else {
            margin = child.layoutParams.leftMargin + child.layoutParams.rightMargin;
        }
        return margin;
    }

    /**
     * 重置自身及子项目的位置和大小
     */
    public void resetLayout() {
        
        this.height = 0;
        this.width = 0;
        this.left = 0;
        this.top = 0;

        if (children == null) {
            return;
        }

        // Nested groups are reset recursively; leaf children lose only position and size, and
        // their layout params are kept.
        for (ChartElement elem : children) {
            if (elem instanceof CurveGroup) {
                ((CurveGroup) elem).resetLayout();
            } else {
                elem.height = 0;
                elem.width = 0;
                elem.left = 0;
                elem.top = 0;
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Children are offered the event in list order and the first true result ends the search,
        // with no group or visibility check here.
        for (ChartElement ct: children) {
            if (ct.onTouchEvent(event)) {
                return true;
            }
        }
        return false;
    }

    public void addChild(ChartElement elem) {
        if (children == null) {
            children = new ArrayList<ChartElement>();
        }
        children.add(elem);
    }

    public int getChildCount() {
        return (children == null) ? 0 : children.size();
    }

    /**
     * Returns the group's own list object, so changes made through it alter layout, drawing and
     * touch order.
     */
    public List<ChartElement> getChildren() {
        return children;
    }

	@Override
	protected void onDraw(int startTop, int startLeft, Canvas canvas) {
		//绘制整个组的背景
        if (drawBackground) {
            Paint bgPaint = new Paint();
            bgPaint.setColor(HexinApplication.getInstance().getApplicationContext().getResources().getColor(R.color.bg_color_182125));
            // The background covers the group's measured rectangle at its own left and top, not at
            // the startTop and startLeft arguments.
            RectF rectf = new RectF(left, top, left + getWidth(), top + getHeight());
            canvas.drawRect(rectf, bgPaint);
        }
    
	}

}

/*
 * Holds a page's title bar request: an optional whole custom bar view, left, middle, right and
 * bottom views, a title string and visibility flags. Many setters are aliases for one field, so
 * setTitleView, setCustomView and setMiddleView all replace the same middle view and the last call
 * wins. The struct only stores values and lays nothing out itself.
 */
package unnamed;

import android.view.View;

/**
 * What a page puts in the title bar: a whole custom bar, or left, middle and right views, and
 * which parts show.
 */
public class TitleStruct {

    private View titleBarView;
    private View leftView;
    private View middleView;
    private View rightView;
    private View bottomView;
    /**
     * Title, left and right parts start visible, so a page only sets the flags for parts it hides.
     */
    private boolean titleVisible = true;
    private boolean leftVisible = true;
    private boolean rightVisible = true;
    private boolean useCustomTitle;
    /**
     * Nothing in this class assigns it, so it stays null.
     */
    private String title;
    /**
     * Starts true and has no setter in this class, so isCancelable returns true.
     */
    private boolean cancelable = true;

    public void setTitleBarView(View view) {
        titleBarView = view;
    }

    public View getTitleBarView() {
        return titleBarView;
    }

    public void setLeftView(View view) {
        leftView = view;
    }

    /**
     * Despite its name this replaces the left view instead of adding another one.
     */
    public void addLeftView(View view) {
        leftView = view;
    }

    public View getLeftView() {
        return leftView;
    }

    public void setMiddleView(View view) {
        middleView = view;
    }

    public void setTitleView(View view) {
        middleView = view;
    }

    public void setCustomView(View view) {
        middleView = view;
    }

    public View getMiddleView() {
        return middleView;
    }

    public void setRightView(View view) {
        rightView = view;
    }

    public void addRightView(View view) {
        rightView = view;
    }

    public View getRightView() {
        return rightView;
    }

    public void setBottomView(View view) {
        bottomView = view;
    }

    public View getBottomView() {
        return bottomView;
    }

    public void setTitleVisible(boolean visible) {
        titleVisible = visible;
    }

    public void setTitleBarVisible(boolean visible) {
        titleVisible = visible;
    }

    public void setShowTitle(boolean visible) {
        titleVisible = visible;
    }

    /**
     * setVisible controls the whole title, not the left or right part.
     */
    public void setVisible(boolean visible) {
        titleVisible = visible;
    }

    public boolean isTitleVisible() {
        return titleVisible;
    }

    public void setLeftVisible(boolean visible) {
        leftVisible = visible;
    }

    public void setLeftViewVisible(boolean visible) {
        leftVisible = visible;
    }

    public void setBackVisible(boolean visible) {
        leftVisible = visible;
    }

    public boolean isLeftVisible() {
        return leftVisible;
    }

    public void setRightViewVisible(boolean visible) {
        rightVisible = visible;
    }

    public boolean isRightVisible() {
        return rightVisible;
    }

    public void setUseCustomTitle(boolean useCustomTitle) {
        this.useCustomTitle = useCustomTitle;
    }

    public boolean isUseCustomTitle() {
        return useCustomTitle;
    }

    /** The title a dialog page shows; null for none. */
    public String getTitle() {
        return title;
    }

    public boolean isCancelable() {
        return cancelable;
    }
}

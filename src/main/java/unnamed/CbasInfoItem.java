/*
 * Holds one line for the floating info list: the plain text shown first, a palette index for its
 * color and the styled text that replaces it later.
 */
package unnamed;

import android.text.SpannableStringBuilder;

/**
 * 记录浮窗即时显示info信息的数据结构
 * text属性记录显示在浮窗中的实时信息文本，用于埋点数据显示
 * colorIndex属性记录每条text需要显示的字符颜色
 * spannable属性记录text高亮的状态，用于在
 * text显示后异步设置高亮效果
 */
public class CbasInfoItem {
    //info数据文本
    private String text;
    //字符颜色，对应浮窗颜色数组
    private int colorIndex;
    //记录高亮状态
    private SpannableStringBuilder spannable;

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public int getColorIndex() {
        return colorIndex;
    }

    /**
     * The controller indexes a three-color palette with this value, so only 0, 1 or 2 are usable.
     */
    public void setColorIndex(int colorIndex) {
        this.colorIndex = colorIndex;
    }

    public SpannableStringBuilder getSpannable() {
        return spannable;
    }

    public void setSpannable(SpannableStringBuilder spannable) {
        this.spannable = spannable;
    }
}

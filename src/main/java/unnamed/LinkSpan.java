/*
 * A clickable text span that draws its text in a theme color.
 */
package unnamed;

import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

import com.evtanix.android.moneyshot.R;
import com.evtanix.android.theme.ThemeManager;
import com.evtanix.plat.android.HexinApplication;

public class LinkSpan extends ClickableSpan {
    private String tag;
    private String text;
    private int textColor;

    public LinkSpan() {
        super();
        // The color is resolved once at construction, so a theme change does not recolor a span
        // that already exists.
        textColor = ThemeManager.getColor(HexinApplication.getInstance(), R.color.lgt_blue_4692ee);
    }

    public LinkSpan(String tag, String text) {
        this.tag = tag;
        this.text = text;
        textColor = ThemeManager.getColor(HexinApplication.getInstance(), R.color.lgt_blue_4692ee);
    }
    /**
     * 点击事件,目前各类型均不做处理
     *
     * @param widget 被点击的View
     */
    @Override
    public void onClick(View widget) {
        if (tag != null ) {
            if (!"".equals(tag) && !"@".equals(tag) && !"img".equals(tag) && !"#".equals(tag)) {
                if ("url".equals(tag)) {
                    // do nothing
                }
            }
        }
    }

    /**
     * 设置链接文字的颜色
     *
     * @param ds 绘制用的画笔
     */
    @Override
    public void updateDrawState(TextPaint ds) {
        // Only the color is set and super is not called, so ClickableSpan's default link color and
        // underline are not applied.
        ds.setColor(textColor);
    }
}

/*
 * Binds one row of the technical-indicator settings list, which has a remove flag, a setting icon,
 * a drag handle and a level2 label. onFinishInflate finds the four icons and gives them default
 * themed drawables. setData then changes their visibility and images for each item, based on the
 * TechNameRegistry id sets and the row position. On big screens, doSomthingForMACD replaces the
 * drag handle with a placeholder and re-anchors the setting layout. setData relies on
 * onFinishInflate having already bound these views.
 */
package com.evtanix.android.component;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evtanix.android.moneyshot.R;
import com.evtanix.android.theme.ThemeManager;
import com.evtanix.util.HexinUtils;

import unnamed.TechNameRegistry;

public class MyTechSettingItemView extends RelativeLayout {

    private ImageView removeFlagView;

    private ImageView settingView;

    private ImageView draggerView;

    private ImageView level2View;


    public MyTechSettingItemView(Context context) {
        super(context);
    }

    public MyTechSettingItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MyTechSettingItemView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        removeFlagView = ((ImageView) findViewById(R.id.view_touchinterceptor_removeflag));
        // Unlike the other three icons, this drawable is used directly and is not resolved through
        // ThemeManager.
        removeFlagView.setBackgroundResource(R.drawable.check_delete_icon_night);
        settingView = ((ImageView) findViewById(R.id.image_setting));
        settingView.setBackgroundResource(ThemeManager.getDrawableRes(getContext(),R.drawable.setting_image));
        draggerView = ((ImageView) findViewById(R.id.view_touchinterceptor_dragger));
        draggerView.setBackgroundResource(ThemeManager.getDrawableRes(getContext(),R.drawable.ic_mp_move));
        level2View = ((ImageView) findViewById(R.id.img_level2));
        level2View.setBackgroundResource(ThemeManager.getDrawableRes(getContext(),R.drawable.level2_img_label));
    }

    /**
     * A null item returns at once and leaves the row showing whatever it last displayed. location
     * is the row position: positions 0, 1 and 2 never show the remove flag.
     */
    public void setData(MyTechSetting.TechItem item, int location) {
        if (item != null) {
        	// This background colour comes from the plain resources and not from ThemeManager, so
        	// it does not change with the theme.
        	setBackgroundColor(getContext().getResources().getColor(R.color.global_bg_color_111314));
            TextView gridItemNameView = (TextView) findViewById(R.id.view_touchinterceptor_techname);
            TextView subIntroductionView = (TextView) findViewById(R.id.sub_introduction);

            gridItemNameView.setText(item.getTechName());
            subIntroductionView.setTextColor(ThemeManager.getColor(getContext(),R.color.hangqing_xuangu_rukou_textcolor));
            gridItemNameView.setTextColor(ThemeManager.getColor(getContext(),R.color.textblack));
            final int techId = item.getTechId();
            // INVISIBLE keeps the label's space in the layout, unlike GONE, so the row layout
            // stays the same whether or not the id is in the level2 set.
            if (TechNameRegistry.LEVEL2_TECH_IDS.contains(techId)) {
                level2View.setVisibility(View.VISIBLE);
            } else {
                level2View.setVisibility(View.INVISIBLE);
            }

            //固定的指标以及前三项不显示删除标记
            if (!TechNameRegistry.FIXED_TECH_IDS.contains(techId)  && (location > 2)) {
                removeFlagView.setVisibility(View.VISIBLE);
            } else {
                removeFlagView.setVisibility(View.INVISIBLE);
            }
            //不可设置的指标显示不可设置图标
            if (TechNameRegistry.NO_SETTING_TECH_IDS.contains(techId)) {
                // Both branches set the drawable, so calling setData again with a different id
                // always replaces the icon left by the earlier call.
                settingView.setBackgroundResource(ThemeManager.getDrawableRes(getContext(),R.drawable.nosetting_image));
            } else {
                settingView.setBackgroundResource(ThemeManager.getDrawableRes(getContext(),R.drawable.setting_image));
            }
            //总量买卖指标在界面中新增一行描述文字
            if (7133 == techId) {
                subIntroductionView.setVisibility(View.VISIBLE);
                subIntroductionView.setText(R.string.zlmm_introduction);
            } else {
                subIntroductionView.setVisibility(View.GONE);
            }
            //在大屏幕上给macd指标的拖动图标添加占位
            doSomthingForMACD(techId);
        }
    }

    /**
     * Has no effect unless HexinUtils.isBigScreen() is true. For id 7103 the real handle is GONE
     * and the placeholder is INVISIBLE, so the placeholder keeps the space. The setting layout is
     * then placed to the left of the placeholder, or to the left of the real handle for any other
     * id.
     */
    public void doSomthingForMACD(int techId) {
        if (HexinUtils.isBigScreen()) {
            View draggerReplaceView = findViewById(R.id.layout_dragger_replace);
            View settingLayout = findViewById(R.id.layout_setting);
            // This is RelativeLayout.LayoutParams, reached through inheritance. Creating fresh
            // params on each call drops the rules from earlier calls, so a LEFT_OF rule from a
            // previous id does not carry over.
            LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);

            if (7103 == techId) {
                draggerView.setVisibility(View.GONE);
                draggerReplaceView.setVisibility(View.INVISIBLE);
                params.addRule(RelativeLayout.LEFT_OF, R.id.layout_dragger_replace);
            } else {
                draggerView.setVisibility(View.VISIBLE);
                draggerReplaceView.setVisibility(View.GONE);
                params.addRule(RelativeLayout.LEFT_OF, R.id.layout_dragger);
            }
            params.addRule(RelativeLayout.CENTER_VERTICAL);
            settingLayout.setLayoutParams(params);
        }
    }
}

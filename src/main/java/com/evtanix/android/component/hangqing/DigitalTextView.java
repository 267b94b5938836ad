/*
 * A TextView that always applies a font loaded from the assets path FONT, in every constructor.
 * The Typeface is cached on the application object, so only the first view creates it and later
 * views reuse it. Any exception is logged, including a missing asset or an application context of
 * another class, and the view then keeps its default typeface.
 */
package com.evtanix.android.component.hangqing;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

import com.evtanix.plat.android.HexinApplication;

import unnamed.Logger;

/**
 * 数据控件
 */
public class DigitalTextView  extends TextView {

    public final static String FONT = "fonts/digital.ttf";

    public DigitalTextView(Context context, AttributeSet attrs, int defStyle){
        super(context, attrs, defStyle);

        loadDigitalFont(context);

    }

    public DigitalTextView(Context context, AttributeSet attrs){
        super(context, attrs);

        loadDigitalFont(context);
    }

    public DigitalTextView(Context context){
        super(context);

        loadDigitalFont(context);
    }

    /**
     * 加载数字字体
     * @param context
     */
    private void loadDigitalFont(Context context) {
        try {
            Typeface Tf = ((HexinApplication)context.getApplicationContext()).getFontTypeface();
            if(Tf == null){
                // The first view to need the font creates it from assets and stores it on the
                // application object for every later view.
                Tf = Typeface.createFromAsset(context.getAssets(), FONT);
                ((HexinApplication)context.getApplicationContext()).setFontTypeface(Tf);
            }
            setTypeface(Tf);
        }catch (Exception e){
            Logger.error("hqinfo","FONT_TTF CAN NOIT SUPPORT");
        }
    }
}

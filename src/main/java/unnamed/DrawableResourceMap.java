/*
 * Resolves drawable resource ids from string names. A static table, built once when the class
 * loads, maps lower-case names to R.drawable ids. getDrawableId looks a name up case-insensitively
 * and falls back to an id the caller supplies. Several names share one id, so the table also acts
 * as an alias list.
 */
package unnamed;

import com.evtanix.android.moneyshot.R;

import java.util.HashMap;

public class DrawableResourceMap {
    /**
     * The static initializer fills this map when the class is first loaded. It is public and
     * mutable. getDrawableId lower-cases its key, so any entry added here needs an all-lower-case
     * key or it can never be found. A repeated put with the same key replaces the earlier id.
     */
    public static HashMap<String, Integer> resourceIdsByName = new HashMap<String, Integer>();

    static {
        // In this group each key matches its drawable name one to one. Later groups map some keys
        // to a drawable with a different name.
        resourceIdsByName.put("tab_homepage_bg", R.drawable.tab_homepage_bg);
        resourceIdsByName.put("tab_hangqing_bg", R.drawable.tab_hangqing_bg);
        resourceIdsByName.put("tab_serve_bg", R.drawable.tab_serve_bg);
        resourceIdsByName.put("tab_news_bg", R.drawable.tab_news_bg);
        resourceIdsByName.put("tab_trade_bg", R.drawable.tab_trade_bg);
        resourceIdsByName.put("stocks_color", R.drawable.stocks_color);
        resourceIdsByName.put("about_logo", R.drawable.about_logo);
        resourceIdsByName.put("bg_chedan_confirm", R.drawable.bg_chedan_confirm);
        resourceIdsByName.put("font_zoom_in", R.drawable.font_zoom_in);
        resourceIdsByName.put("font_zoom_out", R.drawable.font_zoom_out);
        resourceIdsByName.put("stock_price_warning_tab", R.drawable.stock_price_warning_tab);
        resourceIdsByName.put("selfstock_setting", R.drawable.selfstock_setting);
        resourceIdsByName.put("add_selfstock", R.drawable.add_selfstock);
        resourceIdsByName.put("delete_select_stock", R.drawable.delete_select_stock);
        resourceIdsByName.put("softshare", R.drawable.softshare);
        resourceIdsByName.put("detail_price", R.drawable.detail_price);
        resourceIdsByName.put("f10", R.drawable.f10);
        resourceIdsByName.put("fast_buy", R.drawable.fast_buy);
        resourceIdsByName.put("fast_sale", R.drawable.fast_sale);
        resourceIdsByName.put("add_to_select_stock", R.drawable.add_to_select_stock);
        resourceIdsByName.put("my_select_stock", R.drawable.my_select_stock);
        resourceIdsByName.put("change_skill_index", R.drawable.change_skill_index);
        resourceIdsByName.put("remove_power", R.drawable.remove_power);
        resourceIdsByName.put("resume_power", R.drawable.resume_power);
        resourceIdsByName.put("k_line", R.drawable.k_line);
        resourceIdsByName.put("bbd_fenshi", R.drawable.bbd_fenshi);
        resourceIdsByName.put("hengsheng_index", R.drawable.hengsheng_index);
        resourceIdsByName.put("market_sort", R.drawable.market_sort);
        resourceIdsByName.put("add_yyb", R.drawable.add_yyb);
        resourceIdsByName.put("delete_yyb", R.drawable.delete_yyb);

        // Here the key and the drawable name differ: looking up stock_list_databg gives the
        // data_normal_bac id.
        resourceIdsByName.put("stock_list_databg", R.drawable.data_normal_bac);
        resourceIdsByName.put("fenshi", R.drawable.fenshi);
        resourceIdsByName.put("fast_trade", R.drawable.fast_trade);
        resourceIdsByName.put("price", R.drawable.price);
        resourceIdsByName.put("guzhi", R.drawable.guzhi);
        resourceIdsByName.put("market", R.drawable.market);
        resourceIdsByName.put("bankuai", R.drawable.bankuai);
        resourceIdsByName.put("zhuanqu", R.drawable.zhuanqu);
        resourceIdsByName.put("font", R.drawable.font);
        resourceIdsByName.put("param_teach_setting", R.drawable.param_teach_setting);

        // Keys starting with stock_icon_ map a stock or index code to an icon. Codes without an
        // icon of their own reuse another one: stock_icon_default gives the f10 drawable,
        // stock_icon_399300 gives stock_icon_24, and stock_icon_hszs gives stock_icon_hsi.
        resourceIdsByName.put("stock_icon_default", R.drawable.f10);
        resourceIdsByName.put("stock_icon_1b0300", R.drawable.stock_icon_1b0300);
        resourceIdsByName.put("stock_icon_399300", R.drawable.stock_icon_24);
        resourceIdsByName.put("stock_icon_chklci", R.drawable.stock_icon_176);
        resourceIdsByName.put("stock_icon_dji", R.drawable.stock_icon_dji);
        resourceIdsByName.put("stock_icon_fchi", R.drawable.stock_icon_fchi);
        resourceIdsByName.put("stock_icon_ftse", R.drawable.stock_icon_ftse);
        resourceIdsByName.put("stock_icon_gdaxi", R.drawable.stock_icon_gdaxi);
        resourceIdsByName.put("stock_icon_hsi", R.drawable.stock_icon_hsi);
        resourceIdsByName.put("stock_icon_hszs", R.drawable.stock_icon_hsi);
        // This key and stock_icon_spx below both resolve to the stock_icon_dji id.
        resourceIdsByName.put("stock_icon_ixic", R.drawable.stock_icon_dji);
        resourceIdsByName.put("stock_icon_n225", R.drawable.stock_icon_n225);
        resourceIdsByName.put("stock_icon_spx", R.drawable.stock_icon_dji);

        // Of the numeric keys, only 16, 32, 24 and 176 have a drawable of their own. The keys 64,
        // 128, 144 and 208 all resolve to stock_icon_24.
        resourceIdsByName.put("stock_icon_16", R.drawable.stock_icon_16);
        resourceIdsByName.put("stock_icon_32", R.drawable.stock_icon_32);
        resourceIdsByName.put("stock_icon_24", R.drawable.stock_icon_24);
        resourceIdsByName.put("stock_icon_64", R.drawable.stock_icon_24);
        resourceIdsByName.put("stock_icon_128", R.drawable.stock_icon_24);
        resourceIdsByName.put("stock_icon_144", R.drawable.stock_icon_24);
        resourceIdsByName.put("stock_icon_176", R.drawable.stock_icon_176);
        resourceIdsByName.put("stock_icon_208", R.drawable.stock_icon_24);

        // All three bar positions resolve to one drawable, so callers get the same id whichever
        // key they ask for.
        resourceIdsByName.put("button_bar_left", R.drawable.news_selectitem_nevigationbar);
        resourceIdsByName.put("button_bar_middle", R.drawable.news_selectitem_nevigationbar);
        resourceIdsByName.put("button_bar_right", R.drawable.news_selectitem_nevigationbar);

        // Normal and pressed sort arrows are separate entries, so a caller picks the key that
        // matches the state it draws.
        resourceIdsByName.put("sort_asc", R.drawable.sort_asc);
        resourceIdsByName.put("sort_desc", R.drawable.sort_desc);
        resourceIdsByName.put("sort_asc_pressed", R.drawable.sort_asc_pressed);
        resourceIdsByName.put("sort_desc_pressed", R.drawable.sort_desc_pressed);
        resourceIdsByName.put("horizon_left_normal", R.drawable.horizon_left_normal);
        resourceIdsByName.put("horizon_left_click", R.drawable.horizon_left_click);

        resourceIdsByName.put("horizon_right_click", R.drawable.horizon_right_click);
        resourceIdsByName.put("horizon_right_normal", R.drawable.horizon_right_normal);

        resourceIdsByName.put("zx_left_button_disable", R.drawable.zx_left_button_disable);
        resourceIdsByName.put("zx_left_button", R.drawable.zx_left_button);
        resourceIdsByName.put("zx_right_button_disable", R.drawable.zx_right_button_disable);
        resourceIdsByName.put("zx_right_button", R.drawable.zx_right_button);

        // 持仓相关icon
        resourceIdsByName.put("chicang_delete_account", R.drawable.chicang_delete_account);
        resourceIdsByName.put("chicang_help", R.drawable.chicang_help);
        resourceIdsByName.put("chicang_set", R.drawable.chicang_set);
        resourceIdsByName.put("chicang_add", R.drawable.chicang_add);

        resourceIdsByName.put("stock_price_icon", R.drawable.stock_price_icon);

        resourceIdsByName.put("tech_add", R.drawable.tech_add);
        resourceIdsByName.put("tech_del", R.drawable.tech_del);

        // 微信分享icon
        resourceIdsByName.put("weixin_share", R.drawable.weixin_share);
    }

    /**
     * getDrawableId does not read this field; it falls back to whatever id its caller passes. This
     * value is available to callers as such a fallback.
     */
    public static int defaultBackground = R.drawable.tab_news_bg;

    /**
     * get res id from map with given string
     */
    public static int getDrawableId(String key, int defaultId) {
        // Lower-casing makes the lookup case-insensitive: Tab_News_Bg and TAB_NEWS_BG both find
        // the tab_news_bg entry. A null key skips this step and is looked up as is.
        if (key != null) {
            key = key.toLowerCase();
        }
        // HashMap accepts a null key, so a null or unknown name gives a null result here rather
        // than an exception.
        Integer resourceId = resourceIdsByName.get(key);

        // Returns the found id, or defaultId if there was none. For example, getDrawableId("f10",
        // 0) returns R.drawable.f10, and getDrawableId("missing", 0) returns 0.
        return resourceId != null ? resourceId : defaultId;
    }
}

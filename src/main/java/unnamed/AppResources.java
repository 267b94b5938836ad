/*
 * Holds only integer data: Drawable2 gives each drawable name one int, and Styleable pairs each
 * int[] of attribute values with index constants that name positions inside that array. Nothing
 * here computes, caches or changes state, so no call order is needed; every value is fixed once
 * the class initializes. A caller reads a Drawable2 constant directly, or takes a Styleable array
 * with one of its Array_attr indexes. For example, AdView_adShowAnimation is 1, so it selects
 * AdView[1], which is 0x7f010002. Both nested classes list entries by name, not by value, so
 * source position does not reliably give numeric order.
 */
package unnamed;

/**
 * AppResources declares no field, method or constructor of its own, so Java supplies a public
 * no-argument constructor. An instance would carry no state, and every use goes through the two
 * static nested classes.
 */
public final class AppResources {

  /**
   * Drawable2 has 1212 constants. Each value has 0x7f02 as its upper 16 bits, and the lower halves
   * run without gaps from 0x0000 to 0x04bb, so no two names share a value. Entries follow ASCII
   * name order, which is why floatView_ sorts before float_window. Values follow that order except
   * for sixteen entries, 0x7f0204ac to 0x7f0204bb, which sit at their alphabetical places but hold
   * the highest numbers. Code must not assume that a later name means a larger value.
   */
  public static final class Drawable2 {
    /**
     * Every field here is static final int with a literal initializer, so it is a compile-time
     * constant that javac copies into each class that reads it. A change made here reaches other
     * classes only after they are recompiled as well. about_logo holds 0x7f020000, the lowest
     * value in Drawable2.
     */
    public static final int about_logo = 0x7f020000;
    public static final int aboutus_logo = 0x7f020001;
    public static final int account_type_arrow_night = 0x7f020002;
    public static final int account_type_bg_night = 0x7f020003;
    public static final int add_bg = 0x7f020004;
    public static final int add_night = 0x7f020005;
    public static final int add_param_bg = 0x7f020006;
    public static final int add_param_bg_night = 0x7f020007;
    public static final int add_param_icon = 0x7f020008;
    public static final int add_param_junxian_icon = 0x7f020009;
    public static final int add_param_plus = 0x7f02000a;
    public static final int add_param_plus_night = 0x7f02000b;
    public static final int add_press_night = 0x7f02000c;
    public static final int add_qs_arrow_right_night = 0x7f02000d;
    public static final int add_selfstock = 0x7f02000e;
    public static final int add_stroke = 0x7f02000f;
    public static final int add_tech_button = 0x7f020010;
    public static final int add_tech_button_night = 0x7f020011;
    public static final int add_to_select_stock = 0x7f020012;
    public static final int add_to_selfcode = 0x7f020013;
    public static final int add_yyb = 0x7f020014;
    public static final int added_to_selfcode = 0x7f020015;
    /**
     * The four ah_ entries, 0x7f020016 to 0x7f020019, all end in _night and none has an unsuffixed
     * partner. account_type_arrow_night and account_type_bg_night above are the same. Appending or
     * stripping _night therefore does not reliably name another constant that exists.
     */
    public static final int ah_a_night = 0x7f020016;
    public static final int ah_h_night = 0x7f020017;
    public static final int ah_img_arrow_night = 0x7f020018;
    public static final int ah_img_new_night = 0x7f020019;
    public static final int all_chedan_night = 0x7f02001a;
    public static final int all_chedan_press_night = 0x7f02001b;
    public static final int analysis = 0x7f02001c;
    public static final int analysis_redpoint = 0x7f02001d;
    public static final int apply_disable_night = 0x7f02001e;
    public static final int approved_dw_night = 0x7f02001f;
    public static final int arrow_right = 0x7f020020;
    public static final int arrow_up = 0x7f020021;
    public static final int bankuai = 0x7f020022;
    public static final int bankuaihangqing_icon_night = 0x7f020023;
    public static final int bbd_fenshi = 0x7f020024;
    public static final int bg = 0x7f020025;
    public static final int bg_chedan_confirm = 0x7f020026;
    public static final int bg_common_list_item = 0x7f020027;
    public static final int bg_common_list_item_night = 0x7f020028;
    /**
     * bg_drawable_111314 is the first of the sixteen out-of-run values. It holds 0x7f0204ac even
     * though its neighbours hold 0x7f020028 and 0x7f020029, so in numeric order it comes right
     * after zx_right_button_pressed, 0x7f0204ab. Its _night partner takes the next number,
     * 0x7f0204ad.
     */
    public static final int bg_drawable_111314 = 0x7f0204ac;
    public static final int bg_drawable_111314_night = 0x7f0204ad;
    /**
     * Numbering resumes at 0x7f020029, exactly one past bg_common_list_item_night at 0x7f020028.
     * The inserted pair above therefore took fresh high numbers instead of shifting later entries
     * up by two.
     */
    public static final int bg_drop_gradient_selfstock = 0x7f020029;
    public static final int bg_drop_gradient_selfstock_night = 0x7f02002a;
    public static final int bg_emoticon = 0x7f02002b;
    public static final int bg_emoticon_pressed = 0x7f02002c;
    public static final int bg_kline_title_night = 0x7f02002d;
    public static final int bg_raise_gradient_selfstock = 0x7f02002e;
    public static final int bg_raise_gradient_selfstock_night = 0x7f02002f;
    public static final int bg_stock_headline = 0x7f020030;
    public static final int bg_stockbottom_click = 0x7f020031;
    public static final int bg_stockprice_bottom = 0x7f020032;
    public static final int bg_stockprice_bottom_night = 0x7f020033;
    /**
     * The four blue_arrow entries run 0x7f020034 to 0x7f020037, and each _night name is one above
     * its base: blue_arrow is 0x34 and blue_arrow_night is 0x35, blue_arrow_thin is 0x36 and
     * blue_arrow_thin_night is 0x37. That plus-one link holds only because name order places each
     * pair side by side.
     */
    public static final int blue_arrow = 0x7f020034;
    public static final int blue_arrow_night = 0x7f020035;
    public static final int blue_arrow_thin = 0x7f020036;
    public static final int blue_arrow_thin_night = 0x7f020037;
    public static final int blue_btn_night = 0x7f020038;
    public static final int blue_btn_pressed_night = 0x7f020039;
    public static final int btn_check_off_night = 0x7f02003a;
    public static final int btn_check_on_night = 0x7f02003b;
    /**
     * btn_deploy_default and btn_left_move_default each sit directly before their _night forms
     * (0x3c/0x3d and 0x3e/0x3f). btn_pack_up_default, at 0x44, is five above
     * btn_left_move_default_night, because btn_login_normal, btn_login_pressed, btn_multi_bg and
     * btn_navigationbar_unselected sort between them.
     */
    public static final int btn_deploy_default = 0x7f02003c;
    public static final int btn_deploy_default_night = 0x7f02003d;
    public static final int btn_left_move_default = 0x7f02003e;
    public static final int btn_left_move_default_night = 0x7f02003f;
    public static final int btn_login_normal = 0x7f020040;
    public static final int btn_login_pressed = 0x7f020041;
    public static final int btn_multi_bg = 0x7f020042;
    public static final int btn_navigationbar_unselected = 0x7f020043;
    public static final int btn_pack_up_default = 0x7f020044;
    public static final int btn_pack_up_default_night = 0x7f020045;
    public static final int btn_right_move_default = 0x7f020046;
    public static final int btn_right_move_default_night = 0x7f020047;
    /**
     * The selected and unselected left and right backgrounds do not form one block.
     * btn_select_left_bg is 0x7f020048 while btn_unselect_left_bg is 0x7f02004f, seven apart,
     * because btn_send_bg, btn_send_bg_disable and btn_toolbtn_bg sort between them.
     */
    public static final int btn_select_left_bg = 0x7f020048;
    public static final int btn_select_left_bg_night = 0x7f020049;
    public static final int btn_select_right_bg = 0x7f02004a;
    public static final int btn_select_right_bg_night = 0x7f02004b;
    public static final int btn_send_bg = 0x7f02004c;
    public static final int btn_send_bg_disable = 0x7f02004d;
    public static final int btn_toolbtn_bg = 0x7f02004e;
    public static final int btn_unselect_left_bg = 0x7f02004f;
    public static final int btn_unselect_left_bg_night = 0x7f020050;
    public static final int btn_unselect_right_bg = 0x7f020051;
    public static final int btn_unselect_right_bg_night = 0x7f020052;
    /**
     * The five btn_voice names hold 0x7f020053 to 0x7f020057. Spellings such as nomal are part of
     * the identifier, and any name used elsewhere must match them exactly.
     */
    public static final int btn_voice = 0x7f020053;
    public static final int btn_voice_nomal = 0x7f020054;
    public static final int btn_voice_or_text = 0x7f020055;
    public static final int btn_voice_or_text_keyboard = 0x7f020056;
    public static final int btn_voice_press = 0x7f020057;
    public static final int btn_zoom_down_default = 0x7f020058;
    public static final int btn_zoom_down_default_night = 0x7f020059;
    public static final int btn_zoom_up_default = 0x7f02005a;
    public static final int btn_zoom_up_default_night = 0x7f02005b;
    /**
     * button_bar_left, button_bar_middle and button_bar_right take 0x5c, 0x5d and 0x5e in that
     * order. button_middle_normal (0x5f) and button_middle_selected (0x60) are separate constants
     * with similar names, not aliases of button_bar_middle.
     */
    public static final int button_bar_left = 0x7f02005c;
    public static final int button_bar_middle = 0x7f02005d;
    public static final int button_bar_right = 0x7f02005e;
    public static final int button_middle_normal = 0x7f02005f;
    public static final int button_middle_selected = 0x7f020060;
    public static final int button_resume = 0x7f020061;
    public static final int button_resume_night = 0x7f020062;
    public static final int button_zixuan_dp_nomal_night = 0x7f020063;
    public static final int button_zixuan_dp_selected_night = 0x7f020064;
    /**
     * buy is 0x7f020065 and buy_night is 0x7f020066, adjacent. The sale pair further down is not
     * adjacent: sale is 0x7f0202da and sale_night is 0x7f0202dd, because the sale_add_ names sort
     * between them.
     */
    public static final int buy = 0x7f020065;
    public static final int buy_night = 0x7f020066;
    public static final int caculate = 0x7f020067;
    public static final int cancel_bg = 0x7f020068;
    public static final int capital_share_icon = 0x7f020069;
    public static final int capital_share_icon_night = 0x7f02006a;
    public static final int cbas_float_view_background = 0x7f02006b;
    public static final int cc_function_button_bg = 0x7f02006c;
    public static final int cc_function_button_bg_night = 0x7f02006d;
    public static final int change_skill_index = 0x7f02006e;
    public static final int chat_bg_left_arrow = 0x7f02006f;
    public static final int chat_bg_right_arrow = 0x7f020070;
    public static final int chat_time_bg = 0x7f020071;
    public static final int chatting_apps = 0x7f020072;
    public static final int chatting_emoticons = 0x7f020073;
    public static final int chatting_softkeyboard = 0x7f020074;
    public static final int check_delete_icon_night = 0x7f020075;
    public static final int checkbox_checked_night = 0x7f020076;
    public static final int checkbox_unchecked_night = 0x7f020077;
    public static final int checkboxtheme = 0x7f020078;
    public static final int checkboxtheme_night = 0x7f020079;
    public static final int chedan = 0x7f02007a;
    public static final int chedan_night = 0x7f02007b;
    /**
     * The eleven chicang_ entries hold 0x7f02007c to 0x7f020086 and mix plain and _night names.
     * chicang_help (0x7f) and chicang_help_icon_night (0x80) share a stem but differ by more than
     * the suffix, so neither can be derived from the other by name.
     */
    public static final int chicang_add = 0x7f02007c;
    public static final int chicang_bg_pressed_night = 0x7f02007d;
    public static final int chicang_delete_account = 0x7f02007e;
    public static final int chicang_help = 0x7f02007f;
    public static final int chicang_help_icon_night = 0x7f020080;
    public static final int chicang_set = 0x7f020081;
    public static final int chicang_shanchu_icon_night = 0x7f020082;
    public static final int chicang_tongbu_icon_night = 0x7f020083;
    public static final int chicang_zichan_yincang_night = 0x7f020084;
    public static final int chicang_zichan_zhangkai_night = 0x7f020085;
    public static final int chicang_zixuan_titile_night = 0x7f020086;
    /**
     * chicangpk_share and its three suffixed forms hold the consecutive values 0x7f020087 to
     * 0x7f02008a.
     */
    public static final int chicangpk_share = 0x7f020087;
    public static final int chicangpk_share_pyq = 0x7f020088;
    public static final int chicangpk_share_weibo = 0x7f020089;
    public static final int chicangpk_share_weixin = 0x7f02008a;
    public static final int clear = 0x7f02008b;
    /**
     * The eight click_button_ entries fill 0x7f02008c to 0x7f020093 in the order left normal, left
     * normal night, left selected, left selected night, then the same four for right.
     * click_button_right_selected_night therefore equals 0x8c plus 7.
     */
    public static final int click_button_left_normal = 0x7f02008c;
    public static final int click_button_left_normal_night = 0x7f02008d;
    public static final int click_button_left_selected = 0x7f02008e;
    public static final int click_button_left_selected_night = 0x7f02008f;
    public static final int click_button_right_normal = 0x7f020090;
    public static final int click_button_right_normal_night = 0x7f020091;
    public static final int click_button_right_selected = 0x7f020092;
    public static final int click_button_right_selected_night = 0x7f020093;
    public static final int collection_active_icon = 0x7f020094;
    public static final int collection_active_icon_night = 0x7f020095;
    public static final int collection_normal_icon = 0x7f020096;
    public static final int collection_normal_icon_night = 0x7f020097;
    public static final int com_sina_weibo_sdk_button_blue = 0x7f020098;
    public static final int com_sina_weibo_sdk_login_button_with_account_text = 0x7f020099;
    public static final int com_sina_weibo_sdk_login_button_with_frame_logo = 0x7f02009a;
    public static final int com_sina_weibo_sdk_login_button_with_original_logo = 0x7f02009b;
    public static final int common_chat_left = 0x7f02009c;
    public static final int common_chat_right = 0x7f02009d;
    /**
     * curve_button is 0x9e and curve_button_night is 0x9f. The curvecover_ run that follows keeps
     * the same plus-one spacing.
     */
    public static final int curve_button = 0x7f02009e;
    public static final int curve_button_night = 0x7f02009f;
    /**
     * In the curvecover run every base is followed by its _night form at base plus 1: cloud
     * 0xa0/0xa1, dxb 0xa2/0xa3, fsby 0xa4/0xa5, level2 0xa6/0xa7, radiowave 0xa8/0xa9, and
     * curvecovericon 0xaa/0xab. This spacing holds only inside this block.
     */
    public static final int curvecover_cloud = 0x7f0200a0;
    public static final int curvecover_cloud_night = 0x7f0200a1;
    public static final int curvecover_dxb = 0x7f0200a2;
    public static final int curvecover_dxb_night = 0x7f0200a3;
    public static final int curvecover_fsby = 0x7f0200a4;
    public static final int curvecover_fsby_night = 0x7f0200a5;
    public static final int curvecover_level2 = 0x7f0200a6;
    public static final int curvecover_level2_night = 0x7f0200a7;
    public static final int curvecover_radiowave = 0x7f0200a8;
    public static final int curvecover_radiowave_night = 0x7f0200a9;
    public static final int curvecovericon = 0x7f0200aa;
    public static final int curvecovericon_night = 0x7f0200ab;
    public static final int data_normal_bac = 0x7f0200ac;
    public static final int default_image = 0x7f0200ad;
    public static final int default_ptr_flip = 0x7f0200ae;
    public static final int default_ptr_rotate = 0x7f0200af;
    public static final int default_user_icon = 0x7f0200b0;
    /**
     * del_selfcode is 0xb1 and its night form is 0xb2. delate_account_night (0xb3) and
     * delete_account_night (0xb5) differ by one letter but are two distinct values, so using one
     * for the other picks a different drawable.
     */
    public static final int del_selfcode = 0x7f0200b1;
    public static final int del_selfcode_night = 0x7f0200b2;
    public static final int delate_account_night = 0x7f0200b3;
    public static final int delete_account = 0x7f0200b4;
    public static final int delete_account_night = 0x7f0200b5;
    public static final int delete_select_stock = 0x7f0200b6;
    public static final int delete_yyb = 0x7f0200b7;
    public static final int deposit_night = 0x7f0200b8;
    public static final int detail_price = 0x7f0200b9;
    /**
     * The seven dialog_ entries run 0xba to 0xc0. The four dialog_loadding_ names, spelled as
     * written, take 0xbc to 0xbf between dialog_err_icon and dialog_tanchuang_close.
     */
    public static final int dialog_alert_icon = 0x7f0200ba;
    public static final int dialog_err_icon = 0x7f0200bb;
    public static final int dialog_loadding_close = 0x7f0200bc;
    public static final int dialog_loadding_refresh = 0x7f0200bd;
    public static final int dialog_loadding_shape_bg = 0x7f0200be;
    public static final int dialog_loadding_split = 0x7f0200bf;
    public static final int dialog_tanchuang_close = 0x7f0200c0;
    public static final int dianzan = 0x7f0200c1;
    /**
     * dingpan_bottom, dingpan_category and dingpan_center take 0xc2 to 0xc4. dingpanlogo comes
     * after them at 0xc5 because '_' (0x5f) sorts below 'l' (0x6c).
     */
    public static final int dingpan_bottom = 0x7f0200c2;
    public static final int dingpan_category = 0x7f0200c3;
    public static final int dingpan_center = 0x7f0200c4;
    public static final int dingpanlogo = 0x7f0200c5;
    public static final int dot = 0x7f0200c6;
    public static final int download24 = 0x7f0200c7;
    public static final int downloadicon = 0x7f0200c8;
    public static final int dpqyb_qing = 0x7f0200c9;
    public static final int dpqyb_yu = 0x7f0200ca;
    public static final int dpqyb_yun = 0x7f0200cb;
    /**
     * dragable_list_title_bg is 0xcc and its night form 0xcd. The four drawable_ names that follow
     * take 0xce to 0xd1, and drawable_topbt (0xcf) is distinct from the topbt constant at
     * 0x7f020428.
     */
    public static final int dragable_list_title_bg = 0x7f0200cc;
    public static final int dragable_list_title_bg_night = 0x7f0200cd;
    public static final int drawable_chicang_tip = 0x7f0200ce;
    public static final int drawable_topbt = 0x7f0200cf;
    public static final int drawable_topbt_night = 0x7f0200d0;
    public static final int drawable_webview_progress = 0x7f0200d1;
    public static final int drivewealth_cancel_night = 0x7f0200d2;
    public static final int drivewealth_phone_night = 0x7f0200d3;
    public static final int edit_set_param = 0x7f0200d4;
    public static final int edit_set_param_night = 0x7f0200d5;
    public static final int enter_the_positionicon_night = 0x7f0200d6;
    public static final int extract_edit_text = 0x7f0200d7;
    public static final int f10 = 0x7f0200d8;
    /**
     * fast_buy, fast_sale and fast_trade take 0xd9, 0xda and 0xdb. They are unrelated to buy
     * (0x65) and sale (0x2da) despite the shared words.
     */
    public static final int fast_buy = 0x7f0200d9;
    public static final int fast_sale = 0x7f0200da;
    public static final int fast_trade = 0x7f0200db;
    /**
     * The fourteen feedback_ names fill 0xdc to 0xe9. feedback_item is 0xdd but
     * feedback_item_night is 0xe0, three above, because the two feedback_item_content_bg names
     * sort between them.
     */
    public static final int feedback_add_pic_bg = 0x7f0200dc;
    public static final int feedback_item = 0x7f0200dd;
    public static final int feedback_item_content_bg = 0x7f0200de;
    public static final int feedback_item_content_bg_night = 0x7f0200df;
    public static final int feedback_item_night = 0x7f0200e0;
    public static final int feedback_jump_btn_bg = 0x7f0200e1;
    public static final int feedback_jump_btn_bg_night = 0x7f0200e2;
    public static final int feedback_kline_close_night = 0x7f0200e3;
    public static final int feedback_sendbtn_bg = 0x7f0200e4;
    public static final int feedback_sendbtn_bg_pressed = 0x7f0200e5;
    public static final int feedback_submit_btn = 0x7f0200e6;
    public static final int feedback_submit_disable_bg = 0x7f0200e7;
    public static final int feedback_ths_icon = 0x7f0200e8;
    public static final int feedback_user_icon = 0x7f0200e9;
    /**
     * The sixteen fenshi entries span 0xea to 0xf9. fenshi_you/fenshi_you_night (0xf6/0xf7) and
     * fenshi_zuo/fenshi_zuo_night (0xf8/0xf9) are adjacent pairs. fenshi_refresh_night (0xf1) has
     * no plain partner.
     */
    public static final int fenshi = 0x7f0200ea;
    public static final int fenshi_news_item_background_night = 0x7f0200eb;
    public static final int fenshi_news_item_time_background = 0x7f0200ec;
    public static final int fenshi_news_item_time_background_night = 0x7f0200ed;
    public static final int fenshi_openaccount = 0x7f0200ee;
    public static final int fenshi_order = 0x7f0200ef;
    public static final int fenshi_prewarning = 0x7f0200f0;
    public static final int fenshi_refresh_night = 0x7f0200f1;
    public static final int fenshi_share = 0x7f0200f2;
    public static final int fenshi_share_night = 0x7f0200f3;
    public static final int fenshi_symbol_pressed = 0x7f0200f4;
    public static final int fenshi_symbol_pressed_night = 0x7f0200f5;
    public static final int fenshi_you = 0x7f0200f6;
    public static final int fenshi_you_night = 0x7f0200f7;
    public static final int fenshi_zuo = 0x7f0200f8;
    public static final int fenshi_zuo_night = 0x7f0200f9;
    /**
     * first_page_, with an underscore, takes 0xfa to 0xfc and comes before every firstpage_ name,
     * since '_' sorts below 'p'. Searching one prefix will not find the other.
     */
    public static final int first_page_datacenter_icon_night = 0x7f0200fa;
    public static final int first_page_right_icon_night = 0x7f0200fb;
    public static final int first_page_tzck_icon_night = 0x7f0200fc;
    /**
     * The firstpage_ block holds twenty-five sequential values, 0xfd to 0x115. Five more
     * firstpage_ names inside it carry out-of-run values from 0x7f0204ae to 0x7f0204b2.
     */
    public static final int firstpage_arrow_right_hangqing_table = 0x7f0200fd;
    public static final int firstpage_arrow_right_line = 0x7f0200fe;
    public static final int firstpage_arrow_right_news = 0x7f0200ff;
    public static final int firstpage_arrow_right_yellow = 0x7f020100;
    public static final int firstpage_entrylist_icon_default = 0x7f020101;
    public static final int firstpage_feedback_button_bg = 0x7f020102;
    public static final int firstpage_feedback_button_bg_night = 0x7f020103;
    public static final int firstpage_feedback_button_bg_normal = 0x7f020104;
    public static final int firstpage_feedback_button_bg_normal_night = 0x7f020105;
    public static final int firstpage_feedback_button_bg_pressed = 0x7f020106;
    public static final int firstpage_feedback_button_bg_pressed_night = 0x7f020107;
    public static final int firstpage_grideviewitem_bg = 0x7f020108;
    public static final int firstpage_gridview_item_pressed = 0x7f020109;
    public static final int firstpage_hangqing_add = 0x7f02010a;
    /**
     * firstpage_hangqing_content_background_pressed holds 0x7f0204ae although its neighbours are
     * 0x10a and 0x10b. The four firstpage_hangqing_overlay and title names below continue the
     * out-of-run values 0x7f0204af to 0x7f0204b2 before firstpage_line_icon_default resumes at
     * 0x10c.
     */
    public static final int firstpage_hangqing_content_background_pressed = 0x7f0204ae;
    public static final int firstpage_hangqing_gridview_item_bg = 0x7f02010b;
    public static final int firstpage_hangqing_overlay_bg_green = 0x7f0204af;
    public static final int firstpage_hangqing_overlay_bg_red = 0x7f0204b0;
    public static final int firstpage_hangqing_title_background = 0x7f0204b1;
    public static final int firstpage_hangqing_title_background_pressed = 0x7f0204b2;
    public static final int firstpage_line_icon_default = 0x7f02010c;
    public static final int firstpage_list_bg_night = 0x7f02010d;
    public static final int firstpage_live_answer_icon = 0x7f02010e;
    public static final int firstpage_live_headimage_default = 0x7f02010f;
    public static final int firstpage_live_question_icon = 0x7f020110;
    public static final int firstpage_message_has = 0x7f020111;
    public static final int firstpage_message_no = 0x7f020112;
    public static final int firstpage_node_bg_img_night = 0x7f020113;
    public static final int firstpage_node_bg_img_selected = 0x7f020114;
    public static final int firstpage_node_bg_img_selected_night = 0x7f020115;
    /**
     * flash_order_unclickable_bg and its night form take 0x7f0204b3 and 0x7f0204b4. They sit here
     * because "flash_order" sorts before "flash_trade", while flash_trade_buy continues the
     * regular run at 0x116, one past 0x115.
     */
    public static final int flash_order_unclickable_bg = 0x7f0204b3;
    public static final int flash_order_unclickable_bg_night = 0x7f0204b4;
    /**
     * The flash_trade_ block holds forty-six consecutive values, 0x116 to 0x143. flash_trade_buy
     * is 0x116 but flash_trade_buy_night is 0x119, because buy_bg and buy_bg_night sort between
     * them.
     */
    public static final int flash_trade_buy = 0x7f020116;
    public static final int flash_trade_buy_bg = 0x7f020117;
    public static final int flash_trade_buy_bg_night = 0x7f020118;
    public static final int flash_trade_buy_night = 0x7f020119;
    public static final int flash_trade_buy_pressed = 0x7f02011a;
    public static final int flash_trade_buy_pressed_night = 0x7f02011b;
    public static final int flash_trade_cancel_bg = 0x7f02011c;
    public static final int flash_trade_cancel_bg_night = 0x7f02011d;
    public static final int flash_trade_chedan = 0x7f02011e;
    public static final int flash_trade_chedan_bg = 0x7f02011f;
    public static final int flash_trade_chedan_bg_night = 0x7f020120;
    public static final int flash_trade_chedan_night = 0x7f020121;
    public static final int flash_trade_chedan_pressed = 0x7f020122;
    public static final int flash_trade_chedan_pressed_night = 0x7f020123;
    /**
     * The flash_trade_chicang_ group shows that _night is not always base plus 1. bg is 0x124,
     * bg_color 0x125, bg_color_night 0x126, bg_night 0x127 (bg plus 3), bg_press_color 0x128 and
     * bg_press_color_night 0x129.
     */
    public static final int flash_trade_chicang_bg = 0x7f020124;
    public static final int flash_trade_chicang_bg_color = 0x7f020125;
    public static final int flash_trade_chicang_bg_color_night = 0x7f020126;
    public static final int flash_trade_chicang_bg_night = 0x7f020127;
    public static final int flash_trade_chicang_bg_press_color = 0x7f020128;
    public static final int flash_trade_chicang_bg_press_color_night = 0x7f020129;
    /**
     * first_cancel (0x12a to 0x12f), first_jiaoyi (0x130 to 0x135) and zhangting (0x13e to 0x143)
     * repeat the six-name pattern above. In each of them bg_night is bg plus 3 and
     * bg_press_color_night is the group's last value.
     */
    public static final int flash_trade_first_cancel_bg = 0x7f02012a;
    public static final int flash_trade_first_cancel_bg_color = 0x7f02012b;
    public static final int flash_trade_first_cancel_bg_color_night = 0x7f02012c;
    public static final int flash_trade_first_cancel_bg_night = 0x7f02012d;
    public static final int flash_trade_first_cancel_bg_press_color = 0x7f02012e;
    public static final int flash_trade_first_cancel_bg_press_color_night = 0x7f02012f;
    public static final int flash_trade_first_jiaoyi_bg = 0x7f020130;
    public static final int flash_trade_first_jiaoyi_bg_color = 0x7f020131;
    public static final int flash_trade_first_jiaoyi_bg_color_night = 0x7f020132;
    public static final int flash_trade_first_jiaoyi_bg_night = 0x7f020133;
    public static final int flash_trade_first_jiaoyi_bg_press_color = 0x7f020134;
    public static final int flash_trade_first_jiaoyi_bg_press_color_night = 0x7f020135;
    /**
     * The eight flash_trade_sale names take 0x136 to 0x13d. sale_money_bg and its night form
     * (0x139/0x13a) sort between sale_bg_night and sale_night, which puts flash_trade_sale_night
     * at 0x13b.
     */
    public static final int flash_trade_sale = 0x7f020136;
    public static final int flash_trade_sale_bg = 0x7f020137;
    public static final int flash_trade_sale_bg_night = 0x7f020138;
    public static final int flash_trade_sale_money_bg = 0x7f020139;
    public static final int flash_trade_sale_money_bg_night = 0x7f02013a;
    public static final int flash_trade_sale_night = 0x7f02013b;
    public static final int flash_trade_sale_pressed = 0x7f02013c;
    public static final int flash_trade_sale_pressed_night = 0x7f02013d;
    public static final int flash_trade_zhangting_bg = 0x7f02013e;
    public static final int flash_trade_zhangting_bg_color = 0x7f02013f;
    public static final int flash_trade_zhangting_bg_color_night = 0x7f020140;
    public static final int flash_trade_zhangting_bg_night = 0x7f020141;
    public static final int flash_trade_zhangting_bg_press_color = 0x7f020142;
    public static final int flash_trade_zhangting_bg_press_color_night = 0x7f020143;
    /**
     * The twenty-three flashorder_ names fill 0x144 to 0x15a. maiduo, maikong and pingcang each
     * take four values in the order add, selector, selector_night, sub: 0x14c to 0x14f, 0x150 to
     * 0x153, and 0x154 to 0x157.
     */
    public static final int flashorder_back = 0x7f020144;
    public static final int flashorder_baozhengjin = 0x7f020145;
    public static final int flashorder_baozhengjin_night = 0x7f020146;
    public static final int flashorder_close = 0x7f020147;
    public static final int flashorder_default_add = 0x7f020148;
    public static final int flashorder_default_sub = 0x7f020149;
    public static final int flashorder_fail = 0x7f02014a;
    public static final int flashorder_guide = 0x7f02014b;
    public static final int flashorder_maiduo_add = 0x7f02014c;
    public static final int flashorder_maiduo_selector = 0x7f02014d;
    public static final int flashorder_maiduo_selector_night = 0x7f02014e;
    public static final int flashorder_maiduo_sub = 0x7f02014f;
    public static final int flashorder_maikong_add = 0x7f020150;
    public static final int flashorder_maikong_selector = 0x7f020151;
    public static final int flashorder_maikong_selector_night = 0x7f020152;
    public static final int flashorder_maikong_sub = 0x7f020153;
    public static final int flashorder_pingcang_add = 0x7f020154;
    public static final int flashorder_pingcang_selector = 0x7f020155;
    public static final int flashorder_pingcang_selector_night = 0x7f020156;
    public static final int flashorder_pingcang_sub = 0x7f020157;
    public static final int flashorder_price = 0x7f020158;
    public static final int flashorder_success = 0x7f020159;
    public static final int flashorder_volume = 0x7f02015a;
    /**
     * floatView_background_drawable and its night form (0x7f0204b5/0x7f0204b6) are out of the run.
     * The capital V (0x56) sorts before '_', so they come before float_window_big_bg, which
     * continues the run at 0x15b.
     */
    public static final int floatView_background_drawable = 0x7f0204b5;
    public static final int floatView_background_drawable_night = 0x7f0204b6;
    public static final int float_window_big_bg = 0x7f02015b;
    public static final int float_window_big_item_bg_green = 0x7f02015c;
    public static final int float_window_big_item_bg_red = 0x7f02015d;
    public static final int float_window_big_item_bg_white = 0x7f02015e;
    /**
     * The eleven floatwindow_ names fill 0x15f to 0x169. The green, red and white smallview
     * drawables each have a plain and a _pressed value side by side (0x162/0x163, 0x165/0x166,
     * 0x167/0x168), while smallview_offline (0x164) has no pressed form.
     */
    public static final int floatwindow_logo = 0x7f02015f;
    public static final int floatwindow_selected = 0x7f020160;
    public static final int floatwindow_settings = 0x7f020161;
    public static final int floatwindow_smallview_green = 0x7f020162;
    public static final int floatwindow_smallview_green_pressed = 0x7f020163;
    public static final int floatwindow_smallview_offline = 0x7f020164;
    public static final int floatwindow_smallview_red = 0x7f020165;
    public static final int floatwindow_smallview_red_pressed = 0x7f020166;
    public static final int floatwindow_smallview_white = 0x7f020167;
    public static final int floatwindow_smallview_white_pressed = 0x7f020168;
    public static final int floatwindow_unselected = 0x7f020169;
    public static final int floatwindowbig_setting = 0x7f02016a;
    /**
     * font is 0x16b and the six font_ names follow up to 0x171. font_setting_select and
     * font_setting_unselect each sit directly before their night forms.
     */
    public static final int font = 0x7f02016b;
    public static final int font_setting_select = 0x7f02016c;
    public static final int font_setting_select_night = 0x7f02016d;
    public static final int font_setting_unselect = 0x7f02016e;
    public static final int font_setting_unselect_night = 0x7f02016f;
    public static final int font_zoom_in = 0x7f020170;
    public static final int font_zoom_out = 0x7f020171;
    public static final int gainianjiexi_icon_night = 0x7f020172;
    public static final int gangmeigu_down_night = 0x7f020173;
    public static final int gangmeigu_up_night = 0x7f020174;
    public static final int ggqq_jiaoyi_right_arrow_expand_night = 0x7f020175;
    public static final int ggqq_jiaoyi_right_arrow_night = 0x7f020176;
    public static final int ggqq_jiaoyi_right_arrow_up_night = 0x7f020177;
    public static final int ggqq_list_group_close_night = 0x7f020178;
    public static final int ggqq_list_group_expand_night = 0x7f020179;
    public static final int ggqq_yindao_bg = 0x7f02017a;
    public static final int gjs_img_sp_night = 0x7f02017b;
    public static final int global_bg_night = 0x7f02017c;
    public static final int gold_zhengshu_icon = 0x7f02017d;
    public static final int grade500icon = 0x7f02017e;
    public static final int grade500icon_night = 0x7f02017f;
    public static final int gsrd = 0x7f020180;
    public static final int guzhi = 0x7f020181;
    /**
     * The eight gznhg_buttonbar_ names fill 0x182 to 0x189 as left click, left click night, left
     * normal, left normal night, then the same four for right. The right_normal_night value is the
     * left_click value plus 7.
     */
    public static final int gznhg_buttonbar_left_click = 0x7f020182;
    public static final int gznhg_buttonbar_left_click_night = 0x7f020183;
    public static final int gznhg_buttonbar_left_normal = 0x7f020184;
    public static final int gznhg_buttonbar_left_normal_night = 0x7f020185;
    public static final int gznhg_buttonbar_right_click = 0x7f020186;
    public static final int gznhg_buttonbar_right_click_night = 0x7f020187;
    public static final int gznhg_buttonbar_right_normal = 0x7f020188;
    public static final int gznhg_buttonbar_right_normal_night = 0x7f020189;
    /**
     * The twenty-five hangqing_ names run 0x18a to 0x1a2. Among them the nine selfstock_ names
     * fill 0x195 to 0x19d.
     */
    public static final int hangqing_hushen_guzhi_item_bg = 0x7f02018a;
    public static final int hangqing_hushen_guzhi_item_bg_night = 0x7f02018b;
    public static final int hangqing_label_grey_expand = 0x7f02018c;
    public static final int hangqing_label_grey_expand_night = 0x7f02018d;
    public static final int hangqing_normal = 0x7f02018e;
    public static final int hangqing_normal_img = 0x7f02018f;
    public static final int hangqing_rectangle_btn_bg_pressed = 0x7f020190;
    public static final int hangqing_rectangle_btn_bg_pressed_night = 0x7f020191;
    public static final int hangqing_select_img = 0x7f020192;
    public static final int hangqing_self_msg_tip_bg = 0x7f020193;
    public static final int hangqing_self_msg_tip_delete_icon = 0x7f020194;
    public static final int hangqing_selfstock_add = 0x7f020195;
    public static final int hangqing_selfstock_add_night = 0x7f020196;
    public static final int hangqing_selfstock_add_pressed = 0x7f020197;
    public static final int hangqing_selfstock_add_pressed_night = 0x7f020198;
    /**
     * hangqing_selfstock_drag_icon is 0x199, its night form 0x19a, and drag_icon_pressed_night
     * 0x19b. No plain drag_icon_pressed exists, so a pressed variant is available only under the
     * night name.
     */
    public static final int hangqing_selfstock_drag_icon = 0x7f020199;
    public static final int hangqing_selfstock_drag_icon_night = 0x7f02019a;
    public static final int hangqing_selfstock_drag_icon_pressed_night = 0x7f02019b;
    public static final int hangqing_selfstock_remove = 0x7f02019c;
    public static final int hangqing_selfstock_remove_night = 0x7f02019d;
    public static final int hangqing_tab_bar_bg_night = 0x7f02019e;
    public static final int hangqing_tab_bar_selected_line_night = 0x7f02019f;
    public static final int hangqing_tab_bar_vline_bg_night = 0x7f0201a0;
    public static final int hangqing_table_header_arrow = 0x7f0201a1;
    public static final int hangqing_table_header_arrow_night = 0x7f0201a2;
    public static final int headline_arrow = 0x7f0201a3;
    public static final int help_feedback = 0x7f0201a4;
    public static final int help_feedback_night = 0x7f0201a5;
    public static final int hengsheng_index = 0x7f0201a6;
    public static final int hexin_kaiping_tip_point_normal = 0x7f0201a7;
    public static final int hexin_kaiping_tip_point_selected = 0x7f0201a8;
    public static final int hexin_keyboard_buy = 0x7f0201a9;
    public static final int hexin_keyboard_sell = 0x7f0201aa;
    public static final int hexin_middle_tip_dialog_bg = 0x7f0201ab;
    public static final int hgt = 0x7f0201ac;
    public static final int hk = 0x7f0201ad;
    public static final int hk_refresh_img_night = 0x7f0201ae;
    public static final int hkus_hangqing_title_arrow = 0x7f0201af;
    public static final int hkus_hangqing_title_arrow_night = 0x7f0201b0;
    /**
     * The seven horizon_ names take 0x1b1 to 0x1b7. horizon_down_night stands alone. Each side has
     * click, click_bar and normal in that order: left is 0x1b2 to 0x1b4, right is 0x1b5 to 0x1b7.
     */
    public static final int horizon_down_night = 0x7f0201b1;
    public static final int horizon_left_click = 0x7f0201b2;
    public static final int horizon_left_click_bar = 0x7f0201b3;
    public static final int horizon_left_normal = 0x7f0201b4;
    public static final int horizon_right_click = 0x7f0201b5;
    public static final int horizon_right_click_bar = 0x7f0201b6;
    public static final int horizon_right_normal = 0x7f0201b7;
    public static final int hotattention_night = 0x7f0201b8;
    /**
     * huibao_close, huibao_fail, huibao_success and huibao_tishi hold 0x1b9 to 0x1bc.
     */
    public static final int huibao_close = 0x7f0201b9;
    public static final int huibao_fail = 0x7f0201ba;
    public static final int huibao_success = 0x7f0201bb;
    public static final int huibao_tishi = 0x7f0201bc;
    public static final int hx_toast_background = 0x7f0201bd;
    public static final int hx_two_dimension_code = 0x7f0201be;
    /**
     * The nine hxim_ names fill 0x1bf to 0x1c7. hxim_star_nice (0x1c4) and hxim_star_nice_half
     * (0x1c5) are distinct values.
     */
    public static final int hxim_arrow_zhankai = 0x7f0201bf;
    public static final int hxim_arrow_zhedie = 0x7f0201c0;
    public static final int hxim_chat_input_bg = 0x7f0201c1;
    public static final int hxim_push_icon = 0x7f0201c2;
    public static final int hxim_star_low = 0x7f0201c3;
    public static final int hxim_star_nice = 0x7f0201c4;
    public static final int hxim_star_nice_half = 0x7f0201c5;
    public static final int hxim_zan_low = 0x7f0201c6;
    public static final int hxim_zan_nice = 0x7f0201c7;
    public static final int ic_com_sina_weibo_sdk_button_blue_focused = 0x7f0201c8;
    public static final int ic_com_sina_weibo_sdk_button_blue_normal = 0x7f0201c9;
    public static final int ic_com_sina_weibo_sdk_button_blue_pressed = 0x7f0201ca;
    public static final int ic_com_sina_weibo_sdk_login_button_with_frame_logo_focused = 0x7f0201cb;
    public static final int ic_com_sina_weibo_sdk_login_button_with_frame_logo_normal = 0x7f0201cc;
    public static final int ic_com_sina_weibo_sdk_login_button_with_frame_logo_pressed = 0x7f0201cd;
    public static final int ic_com_sina_weibo_sdk_login_with_account_text_focused = 0x7f0201ce;
    public static final int ic_com_sina_weibo_sdk_login_with_account_text_normal = 0x7f0201cf;
    public static final int ic_com_sina_weibo_sdk_login_with_account_text_pressed = 0x7f0201d0;
    public static final int ic_com_sina_weibo_sdk_logo = 0x7f0201d1;
    public static final int ic_mp_move = 0x7f0201d2;
    public static final int ic_mp_move_night = 0x7f0201d3;
    /**
     * The thirteen icon_ names run 0x1d4 to 0x1e0. The nomal/press pairs sit next to each other:
     * add is 0x1d4/0x1d5, softkeyboard 0x1dc/0x1dd, voice 0x1df/0x1e0.
     */
    public static final int icon_add_nomal = 0x7f0201d4;
    public static final int icon_add_press = 0x7f0201d5;
    public static final int icon_aud = 0x7f0201d6;
    public static final int icon_edit_clear = 0x7f0201d7;
    public static final int icon_face_nomal = 0x7f0201d8;
    public static final int icon_face_pop = 0x7f0201d9;
    public static final int icon_push_notify = 0x7f0201da;
    public static final int icon_share_zone = 0x7f0201db;
    public static final int icon_softkeyboard_nomal = 0x7f0201dc;
    public static final int icon_softkeyboard_press = 0x7f0201dd;
    public static final int icon_user = 0x7f0201de;
    public static final int icon_voice_nomal = 0x7f0201df;
    public static final int icon_voice_press = 0x7f0201e0;
    public static final int image_key_capital = 0x7f0201e1;
    public static final int image_key_exit = 0x7f0201e2;
    public static final int image_nodiscuss = 0x7f0201e3;
    public static final int img_th = 0x7f0201e4;
    public static final int index_arrow_up = 0x7f0201e5;
    /**
     * indexbar_down is 0x1e6 and indexbar_down_night 0x1e7. indexbar_drag_bg_night (0x1e8) and
     * indexbar_up_night (0x1e9) have no plain forms.
     */
    public static final int indexbar_down = 0x7f0201e6;
    public static final int indexbar_down_night = 0x7f0201e7;
    public static final int indexbar_drag_bg_night = 0x7f0201e8;
    public static final int indexbar_up_night = 0x7f0201e9;
    /**
     * The five indicator_ names fill 0x1ea to 0x1ee. indicator_point_nomal and
     * indicator_point_select are the last two.
     */
    public static final int indicator_arrow = 0x7f0201ea;
    public static final int indicator_bg_bottom = 0x7f0201eb;
    public static final int indicator_bg_top = 0x7f0201ec;
    public static final int indicator_point_nomal = 0x7f0201ed;
    public static final int indicator_point_select = 0x7f0201ee;
    public static final int info_night = 0x7f0201ef;
    public static final int infotip_us_night = 0x7f0201f0;
    public static final int input_bg_gray = 0x7f0201f1;
    public static final int input_bg_green = 0x7f0201f2;
    public static final int introduction = 0x7f0201f3;
    public static final int ipo_new_bg_night = 0x7f0201f4;
    public static final int item_backgroud_night = 0x7f0201f5;
    public static final int item_click_night = 0x7f0201f6;
    public static final int item_detail_click_bg = 0x7f0201f7;
    public static final int item_shape_backgroud = 0x7f0201f8;
    /**
     * The thirty-one jiaoyi_ names fill 0x1f9 to 0x217. Many of them exist only in a _night form,
     * such as jiaoyi_btn_buy_normal_night at 0x1fb.
     */
    public static final int jiaoyi_addqs_input_bg = 0x7f0201f9;
    public static final int jiaoyi_addqs_input_bg_night = 0x7f0201fa;
    public static final int jiaoyi_btn_buy_normal_night = 0x7f0201fb;
    public static final int jiaoyi_btn_sale_normal_night = 0x7f0201fc;
    public static final int jiaoyi_dialog_btn_bg = 0x7f0201fd;
    public static final int jiaoyi_dialog_btn_bg_night = 0x7f0201fe;
    public static final int jiaoyi_fenlei_title_bar_bg_night = 0x7f0201ff;
    public static final int jiaoyi_input_buy_bg_night = 0x7f020200;
    public static final int jiaoyi_input_sale_bg_night = 0x7f020201;
    public static final int jiaoyi_login_arrow_down_night = 0x7f020202;
    public static final int jiaoyi_login_arrow_up_night = 0x7f020203;
    /**
     * jiaoyi_login_btn_bg 0x204, bg_night 0x205, normal 0x206, normal_night 0x207, pressed 0x208.
     * No pressed_night exists, so a name built as pressed plus _night would have no constant.
     */
    public static final int jiaoyi_login_btn_bg = 0x7f020204;
    public static final int jiaoyi_login_btn_bg_night = 0x7f020205;
    public static final int jiaoyi_login_btn_normal = 0x7f020206;
    public static final int jiaoyi_login_btn_normal_night = 0x7f020207;
    public static final int jiaoyi_login_btn_pressed = 0x7f020208;
    public static final int jiaoyi_login_icon_account = 0x7f020209;
    public static final int jiaoyi_login_icon_account_night = 0x7f02020a;
    public static final int jiaoyi_login_icon_kouling_night = 0x7f02020b;
    public static final int jiaoyi_login_icon_pwd = 0x7f02020c;
    public static final int jiaoyi_login_icon_pwd_night = 0x7f02020d;
    public static final int jiaoyi_login_pulldown_listview_addqs_icon = 0x7f02020e;
    public static final int jiaoyi_login_pulldown_listview_addqs_icon_night = 0x7f02020f;
    public static final int jiaoyi_login_pulldown_listview_bg = 0x7f020210;
    public static final int jiaoyi_login_pulldown_listview_bg_night = 0x7f020211;
    /**
     * The five jiaoyi_login_round_rectangle_ names fill 0x212 to 0x216. Only normal has a plain
     * form (0x213); the left, right and plain pressed variants exist only as _night names.
     */
    public static final int jiaoyi_login_round_rectangle_left_pressed_night = 0x7f020212;
    public static final int jiaoyi_login_round_rectangle_normal = 0x7f020213;
    public static final int jiaoyi_login_round_rectangle_normal_night = 0x7f020214;
    public static final int jiaoyi_login_round_rectangle_pressed_night = 0x7f020215;
    public static final int jiaoyi_login_round_rectangle_right_pressed_night = 0x7f020216;
    public static final int jiaoyi_login_unable_btn_night = 0x7f020217;
    public static final int jieduantj_select_night = 0x7f020218;
    public static final int jieduantj_unselect_night = 0x7f020219;
    public static final int jump_view_icon = 0x7f02021a;
    public static final int k_line = 0x7f02021b;
    /**
     * The key_bg group runs 0x21c to 0x21f (bg, bg_night, bg_pressed, bg_pressed_night).
     * key_hide_keyboard then continues at 0x220 even though two out-of-run names sit between them
     * in the source.
     */
    public static final int key_bg = 0x7f02021c;
    public static final int key_bg_night = 0x7f02021d;
    public static final int key_bg_pressed = 0x7f02021e;
    public static final int key_bg_pressed_night = 0x7f02021f;
    /**
     * key_drawable_bg and its night form hold 0x7f0204b7 and 0x7f0204b8. Numerically they come
     * after floatView_background_drawable_night, 0x7f0204b6, not near the key_ run.
     */
    public static final int key_drawable_bg = 0x7f0204b7;
    public static final int key_drawable_bg_night = 0x7f0204b8;
    public static final int key_hide_keyboard = 0x7f020220;
    public static final int key_image_bg = 0x7f020221;
    public static final int key_image_bg_header = 0x7f020222;
    public static final int key_image_bg_header_night = 0x7f020223;
    public static final int key_image_bg_night = 0x7f020224;
    public static final int key_image_bg_right = 0x7f020225;
    public static final int key_image_bg_right_night = 0x7f020226;
    /**
     * The nine keyboard_ names fill 0x227 to 0x22f. Only keyboard_delete has a night form (0x22a,
     * one above 0x229).
     */
    public static final int keyboard_accessory_bg_landscape = 0x7f020227;
    public static final int keyboard_add = 0x7f020228;
    public static final int keyboard_delete = 0x7f020229;
    public static final int keyboard_delete_night = 0x7f02022a;
    public static final int keyboard_key_bg = 0x7f02022b;
    public static final int keyboard_key_nopress_bg = 0x7f02022c;
    public static final int keyboard_right_key_bg = 0x7f02022d;
    public static final int keyboard_sub = 0x7f02022e;
    public static final int keyboard_textfield_selected = 0x7f02022f;
    /**
     * The twenty-one kline_ names fill 0x230 to 0x244. The last fifteen of them, 0x236 to 0x244,
     * are kline_toolbar_ names.
     */
    public static final int kline_cje_guide_double = 0x7f020230;
    public static final int kline_cje_guide_single = 0x7f020231;
    public static final int kline_dk_d = 0x7f020232;
    public static final int kline_dk_k = 0x7f020233;
    public static final int kline_symbol_pressed = 0x7f020234;
    public static final int kline_symbol_pressed_night = 0x7f020235;
    public static final int kline_toolbar_black_down = 0x7f020236;
    public static final int kline_toolbar_black_up = 0x7f020237;
    public static final int kline_toolbar_detail = 0x7f020238;
    public static final int kline_toolbar_down = 0x7f020239;
    public static final int kline_toolbar_down_night = 0x7f02023a;
    public static final int kline_toolbar_period_bg = 0x7f02023b;
    public static final int kline_toolbar_period_item_selected_bg = 0x7f02023c;
    public static final int kline_toolbar_period_item_selector = 0x7f02023d;
    public static final int kline_toolbar_period_text_selector = 0x7f02023e;
    public static final int kline_toolbar_set = 0x7f02023f;
    public static final int kline_toolbar_set_arrow = 0x7f020240;
    public static final int kline_toolbar_set_arrow_night = 0x7f020241;
    public static final int kline_toolbar_set_night = 0x7f020242;
    public static final int kline_toolbar_up = 0x7f020243;
    public static final int kline_toolbar_up_night = 0x7f020244;
    public static final int kuaixun = 0x7f020245;
    public static final int label_close_night = 0x7f020246;
    public static final int label_expand_night = 0x7f020247;
    public static final int labelbackgroud = 0x7f020248;
    public static final int labelbackgroud_night = 0x7f020249;
    /**
     * The twelve land_ names fill 0x24a to 0x255, each base followed by its night form:
     * curve_page_arrow_down 0x24a/0x24b through land_tech 0x254/0x255.
     */
    public static final int land_curve_page_arrow_down = 0x7f02024a;
    public static final int land_curve_page_arrow_down_night = 0x7f02024b;
    public static final int land_curve_page_arrow_up = 0x7f02024c;
    public static final int land_curve_page_arrow_up_night = 0x7f02024d;
    public static final int land_curve_page_popup_bg = 0x7f02024e;
    public static final int land_curve_page_popup_bg_night = 0x7f02024f;
    public static final int land_kline_access = 0x7f020250;
    public static final int land_kline_access_night = 0x7f020251;
    public static final int land_kline_close = 0x7f020252;
    public static final int land_kline_close_night = 0x7f020253;
    public static final int land_tech = 0x7f020254;
    public static final int land_tech_night = 0x7f020255;
    public static final int last_month_night = 0x7f020256;
    public static final int launch_logo = 0x7f020257;
    public static final int level2_img_label = 0x7f020258;
    public static final int level2_img_label_night = 0x7f020259;
    /**
     * The nineteen lgt_ names span 0x25a to 0x26c. lgt_comment_background_night (0x262) and
     * lgt_comment_bg_night (0x263) are separate values.
     */
    public static final int lgt_arrow_down = 0x7f02025a;
    public static final int lgt_arrow_down_night = 0x7f02025b;
    public static final int lgt_arrow_up = 0x7f02025c;
    public static final int lgt_arrow_up_night = 0x7f02025d;
    public static final int lgt_bottom_refresh = 0x7f02025e;
    public static final int lgt_bottom_refresh_icon_night = 0x7f02025f;
    public static final int lgt_bottom_refresh_icon_pressed_night = 0x7f020260;
    public static final int lgt_comment_background = 0x7f020261;
    public static final int lgt_comment_background_night = 0x7f020262;
    public static final int lgt_comment_bg_night = 0x7f020263;
    public static final int lgt_comment_icon = 0x7f020264;
    public static final int lgt_iwdm_bg_night = 0x7f020265;
    public static final int lgt_link = 0x7f020266;
    public static final int lgt_link_night = 0x7f020267;
    public static final int lgt_not_care_bg = 0x7f020268;
    public static final int lgt_not_care_bg_night = 0x7f020269;
    public static final int lgt_post_type_arrow_down_night = 0x7f02026a;
    public static final int lgt_post_type_arrow_up_night = 0x7f02026b;
    public static final int lgt_sendpost_bg_night = 0x7f02026c;
    /**
     * list_item_backgroud, list_item_bg and list_item_pressed_bg each pair with a night form:
     * 0x26d/0x26e, 0x26f/0x270, 0x271/0x272.
     */
    public static final int list_item_backgroud = 0x7f02026d;
    public static final int list_item_backgroud_night = 0x7f02026e;
    public static final int list_item_bg = 0x7f02026f;
    public static final int list_item_bg_night = 0x7f020270;
    public static final int list_item_pressed_bg = 0x7f020271;
    public static final int list_item_pressed_bg_night = 0x7f020272;
    public static final int loading_bg_night = 0x7f020273;
    /**
     * The eight login_ names fill 0x274 to 0x27b. login_and_register_button_background takes three
     * of them (plain, normal, pressed), and login_btn_qt_bg_press and login_qt_btn_bg are
     * different constants.
     */
    public static final int login_and_register_button_background = 0x7f020274;
    public static final int login_and_register_button_background_normal = 0x7f020275;
    public static final int login_and_register_button_background_pressed = 0x7f020276;
    public static final int login_btn_qt_bg_press = 0x7f020277;
    public static final int login_btn_qt_bg_press_night = 0x7f020278;
    public static final int login_button = 0x7f020279;
    public static final int login_qt_btn_bg = 0x7f02027a;
    public static final int login_qt_btn_bg_night = 0x7f02027b;
    public static final int lookatmarket_click_night = 0x7f02027c;
    public static final int lookatmarket_icon_night = 0x7f02027d;
    public static final int lungutang_comment = 0x7f02027e;
    public static final int lungutang_write = 0x7f02027f;
    public static final int market = 0x7f020280;
    public static final int market_sort = 0x7f020281;
    /**
     * The four mgkh_ names, 0x282 to 0x285, all end in _night with no plain partners.
     */
    public static final int mgkh_advantage_chinese_night = 0x7f020282;
    public static final int mgkh_advantage_quick_night = 0x7f020283;
    public static final int mgkh_advantage_safity_night = 0x7f020284;
    public static final int mgkh_array_down_night = 0x7f020285;
    public static final int mobile_register_night = 0x7f020286;
    public static final int moni_login_logo_night = 0x7f020287;
    public static final int moni_login_status_tip_bg_night = 0x7f020288;
    public static final int more_add_btn_night = 0x7f020289;
    public static final int more_leftarrow_night = 0x7f02028a;
    public static final int more_yellowpoint = 0x7f02028b;
    public static final int morebackgroud = 0x7f02028c;
    public static final int morebackgroud_night = 0x7f02028d;
    public static final int msg_icon_selector = 0x7f02028e;
    public static final int my_select_stock = 0x7f02028f;
    /**
     * The six mytrade_ names fill 0x290 to 0x295. The create and getaccount logos each have select
     * and unselect forms, all night-only.
     */
    public static final int mytrade_add_night = 0x7f020290;
    public static final int mytrade_create_logo_select_night = 0x7f020291;
    public static final int mytrade_create_logo_unselect_night = 0x7f020292;
    public static final int mytrade_getaccount_logo_select_night = 0x7f020293;
    public static final int mytrade_getaccount_logo_unselect_night = 0x7f020294;
    public static final int mytrade_service_night = 0x7f020295;
    /**
     * navi_background is 0x296, navi_divider 0x297, navi_divider_night 0x298. navibar_left_arrow
     * and navibar_right_arrow follow at 0x299 and 0x29a.
     */
    public static final int navi_background = 0x7f020296;
    public static final int navi_divider = 0x7f020297;
    public static final int navi_divider_night = 0x7f020298;
    public static final int navibar_left_arrow = 0x7f020299;
    public static final int navibar_right_arrow = 0x7f02029a;
    public static final int network_error_refresh_btn_bg_night = 0x7f02029b;
    public static final int newmsg_icon_selector = 0x7f02029c;
    /**
     * news_default_img and its night form are 0x29d/0x29e. news_selectitem_nevigationbar (0x29f)
     * and news_tool_bar (0x2a0) follow.
     */
    public static final int news_default_img = 0x7f02029d;
    public static final int news_default_img_night = 0x7f02029e;
    public static final int news_selectitem_nevigationbar = 0x7f02029f;
    public static final int news_tool_bar = 0x7f0202a0;
    /**
     * The three month names are spread out: next_month is 0x2a1 (night 0x2a2), prev_month is 0x2bc
     * with no night form, and last_month_night is 0x256 with no plain form.
     */
    public static final int next_month = 0x7f0202a1;
    public static final int next_month_night = 0x7f0202a2;
    public static final int nosetting_image = 0x7f0202a3;
    public static final int nosetting_image_night = 0x7f0202a4;
    public static final int one_key_apply_arrow_night = 0x7f0202a5;
    public static final int onekey_account = 0x7f0202a6;
    public static final int onekey_pass = 0x7f0202a7;
    public static final int onekey_qq = 0x7f0202a8;
    public static final int onekey_sina = 0x7f0202a9;
    public static final int onekey_weixin = 0x7f0202aa;
    public static final int online_to_offline_night = 0x7f0202ab;
    /**
     * order_asc 0x2ac, order_asc_night 0x2ad, order_desc 0x2ae, order_desc_night 0x2af. The sort_
     * group at 0x364 to 0x369 has click and pressed forms instead of night forms.
     */
    public static final int order_asc = 0x7f0202ac;
    public static final int order_asc_night = 0x7f0202ad;
    public static final int order_desc = 0x7f0202ae;
    public static final int order_desc_night = 0x7f0202af;
    public static final int pankou_bankuai_item_bg_night = 0x7f0202b0;
    public static final int param_list_arrow = 0x7f0202b1;
    public static final int param_list_arrow_night = 0x7f0202b2;
    public static final int param_teach_setting = 0x7f0202b3;
    /**
     * The four period_l2_tech_button names, 0x2b4 to 0x2b7, follow name order: plain, normal,
     * pressed, selected.
     */
    public static final int period_l2_tech_button = 0x7f0202b4;
    public static final int period_l2_tech_button_normal = 0x7f0202b5;
    public static final int period_l2_tech_button_pressed = 0x7f0202b6;
    public static final int period_l2_tech_button_selected = 0x7f0202b7;
    public static final int pinglun = 0x7f0202b8;
    public static final int popup_showwindow_night = 0x7f0202b9;
    public static final int poup_bg_arrow_up_night = 0x7f0202ba;
    public static final int premium = 0x7f0202bb;
    public static final int prev_month = 0x7f0202bc;
    public static final int prewarning_icon = 0x7f0202bd;
    public static final int price = 0x7f0202be;
    public static final int progress_drawable = 0x7f0202bf;
    /**
     * pull_to_refresh_header_background is 0x2c0. The three pulltorefresh_ names, written without
     * underscores, follow at 0x2c1 to 0x2c3.
     */
    public static final int pull_to_refresh_header_background = 0x7f0202c0;
    public static final int pulltorefresh_down_arrow = 0x7f0202c1;
    public static final int pulltorefresh_up_arrow = 0x7f0202c2;
    public static final int pulltorefresh_white = 0x7f0202c3;
    public static final int push_big_icon = 0x7f0202c4;
    public static final int qihuo_zhengshu_icon = 0x7f0202c5;
    public static final int qiquan_list_type_bg_night = 0x7f0202c6;
    public static final int qiquan_unselect_img_night = 0x7f0202c7;
    public static final int question_click_night = 0x7f0202c8;
    public static final int question_normal_night = 0x7f0202c9;
    public static final int red_btn_night = 0x7f0202ca;
    public static final int red_btn_pressed_night = 0x7f0202cb;
    public static final int refresh_button_img_night = 0x7f0202cc;
    public static final int rejected_dw_night = 0x7f0202cd;
    public static final int remove_power = 0x7f0202ce;
    public static final int reply_item_content_bg = 0x7f0202cf;
    public static final int reply_item_content_bg_night = 0x7f0202d0;
    public static final int resume_normal_night = 0x7f0202d1;
    public static final int resume_power = 0x7f0202d2;
    public static final int rili = 0x7f0202d3;
    public static final int rili_img_night = 0x7f0202d4;
    public static final int row = 0x7f0202d5;
    /**
     * rzrq is 0x2d6, followed by three rzrq_ names up to 0x2d9. Two of those exist only as night
     * names.
     */
    public static final int rzrq = 0x7f0202d6;
    public static final int rzrq_function_item_right_arrow = 0x7f0202d7;
    public static final int rzrq_index_logo_night = 0x7f0202d8;
    public static final int rzrq_new_night = 0x7f0202d9;
    /**
     * sale 0x2da, sale_add_night 0x2db, sale_add_press_night 0x2dc, sale_night 0x2dd,
     * sale_sub_night 0x2de, sale_sub_press_night 0x2df. The add and sub forms exist only as night
     * names.
     */
    public static final int sale = 0x7f0202da;
    public static final int sale_add_night = 0x7f0202db;
    public static final int sale_add_press_night = 0x7f0202dc;
    public static final int sale_night = 0x7f0202dd;
    public static final int sale_sub_night = 0x7f0202de;
    public static final int sale_sub_press_night = 0x7f0202df;
    public static final int salesdepartment_location_bottom_bg_night = 0x7f0202e0;
    public static final int scrollbar_handle_accelerated_anim2 = 0x7f0202e1;
    /**
     * search_normal, search_normal_img and search_select_img are 0x2e2 to 0x2e4. seekbar_style and
     * its night form (0x2e5/0x2e6) and seekbar_thumb (0x2e7) follow.
     */
    public static final int search_normal = 0x7f0202e2;
    public static final int search_normal_img = 0x7f0202e3;
    public static final int search_select_img = 0x7f0202e4;
    public static final int seekbar_style = 0x7f0202e5;
    public static final int seekbar_style_night = 0x7f0202e6;
    public static final int seekbar_thumb = 0x7f0202e7;
    public static final int select_heyue_close_night = 0x7f0202e8;
    public static final int select_heyue_close_press_night = 0x7f0202e9;
    public static final int selected_state_night = 0x7f0202ea;
    /**
     * The twenty-one selector_ names fill 0x2eb to 0x2ff. Only selector_hangqing_selfstock_add and
     * selector_zhuanzhang_confirm have _night partners.
     */
    public static final int selector_checkbox_trade_direct_start_jyzx = 0x7f0202eb;
    public static final int selector_dialog_item_left_bg = 0x7f0202ec;
    public static final int selector_dialog_item_middle_bg = 0x7f0202ed;
    public static final int selector_dialog_item_right_bg = 0x7f0202ee;
    public static final int selector_dialog_only_one_item_bg = 0x7f0202ef;
    public static final int selector_firstpage_hangqing_table_title = 0x7f0202f0;
    public static final int selector_firstpage_item_bg = 0x7f0202f1;
    /**
     * The six selector_flashorder_ names, 0x2f2 to 0x2f7, take add then sub for maiduo, maikong
     * and pingcang in turn. The matching flashorder_*_add/sub names at 0x14c to 0x157 are
     * different values.
     */
    public static final int selector_flashorder_maiduo_add = 0x7f0202f2;
    public static final int selector_flashorder_maiduo_sub = 0x7f0202f3;
    public static final int selector_flashorder_maikong_add = 0x7f0202f4;
    public static final int selector_flashorder_maikong_sub = 0x7f0202f5;
    public static final int selector_flashorder_pingcang_add = 0x7f0202f6;
    public static final int selector_flashorder_pingcang_sub = 0x7f0202f7;
    public static final int selector_hangqing_selfstock_add = 0x7f0202f8;
    public static final int selector_hangqing_selfstock_add_night = 0x7f0202f9;
    public static final int selector_popwindow_cancal_bg = 0x7f0202fa;
    public static final int selector_popwindow_ok_bg = 0x7f0202fb;
    public static final int selector_share_dialog_item_left_bg = 0x7f0202fc;
    public static final int selector_trade_login_delete_password = 0x7f0202fd;
    public static final int selector_zhuanzhang_confirm = 0x7f0202fe;
    public static final int selector_zhuanzhang_confirm_night = 0x7f0202ff;
    /**
     * selfcode_edit_ names fill 0x300 to 0x307. selfcodedit_drag_bg, with no underscore, follows
     * at 0x308/0x309 because '_' (0x5f) sorts below 'd'.
     */
    public static final int selfcode_edit_delt_night = 0x7f020300;
    public static final int selfcode_edit_deltbar_night = 0x7f020301;
    public static final int selfcode_edit_drag = 0x7f020302;
    public static final int selfcode_edit_drag_night = 0x7f020303;
    public static final int selfcode_edit_guide_image = 0x7f020304;
    public static final int selfcode_edit_pop_bg = 0x7f020305;
    public static final int selfcode_edit_totop = 0x7f020306;
    public static final int selfcode_edit_totop_night = 0x7f020307;
    public static final int selfcodedit_drag_bg = 0x7f020308;
    public static final int selfcodedit_drag_bg_night = 0x7f020309;
    public static final int selfstock_gg_stock_bg = 0x7f02030a;
    public static final int selfstock_setting = 0x7f02030b;
    public static final int sell_icon_click_night = 0x7f02030c;
    public static final int sell_icon_night = 0x7f02030d;
    public static final int send_fail = 0x7f02030e;
    /**
     * set_param_edit_foused, foused_night, nomal and nomal_night take 0x30f to 0x312, spelled as
     * written.
     */
    public static final int set_param_edit_foused = 0x7f02030f;
    public static final int set_param_edit_foused_night = 0x7f020310;
    public static final int set_param_edit_nomal = 0x7f020311;
    public static final int set_param_edit_nomal_night = 0x7f020312;
    public static final int setting_image = 0x7f020313;
    public static final int setting_image_night = 0x7f020314;
    /**
     * The sixty-six shape_ names form the largest uninterrupted stretch, 0x315 to 0x356.
     */
    public static final int shape_bg = 0x7f020315;
    /**
     * shape_bg_flashorder_maiduo, maikong and pingcang each have a plain and a _pressed value:
     * 0x316/0x317, 0x318/0x319, 0x31a/0x31b. The shorter shape_bg_maiduo family at 0x31d onward is
     * separate.
     */
    public static final int shape_bg_flashorder_maiduo = 0x7f020316;
    public static final int shape_bg_flashorder_maiduo_pressed = 0x7f020317;
    public static final int shape_bg_flashorder_maikong = 0x7f020318;
    public static final int shape_bg_flashorder_maikong_pressed = 0x7f020319;
    public static final int shape_bg_flashorder_pingcang = 0x7f02031a;
    public static final int shape_bg_flashorder_pingcang_pressed = 0x7f02031b;
    public static final int shape_bg_kuaisurujin = 0x7f02031c;
    public static final int shape_bg_maiduo = 0x7f02031d;
    public static final int shape_bg_maiduo_pressed = 0x7f02031e;
    public static final int shape_bg_maikong = 0x7f02031f;
    public static final int shape_bg_maikong_pressed = 0x7f020320;
    public static final int shape_bg_nochicang = 0x7f020321;
    public static final int shape_bg_pingcang = 0x7f020322;
    public static final int shape_bg_pingcang_pressed = 0x7f020323;
    public static final int shape_bg_price = 0x7f020324;
    public static final int shape_bg_price_pressed = 0x7f020325;
    public static final int shape_bg_report_back = 0x7f020326;
    public static final int shape_bg_type = 0x7f020327;
    public static final int shape_bg_type_pressed = 0x7f020328;
    public static final int shape_bg_userinfo_outside = 0x7f020329;
    public static final int shape_bottom_bg_report_back = 0x7f02032a;
    public static final int shape_chicang_listview_button = 0x7f02032b;
    public static final int shape_chicang_listview_button_night = 0x7f02032c;
    /**
     * The four shape_circle_ names fill 0x32d to 0x330. pingcang_no_chicang (0x330) is distinct
     * from pingcang (0x32f).
     */
    public static final int shape_circle_maiduo = 0x7f02032d;
    public static final int shape_circle_maikong = 0x7f02032e;
    public static final int shape_circle_pingcang = 0x7f02032f;
    public static final int shape_circle_pingcang_no_chicang = 0x7f020330;
    public static final int shape_dialog_bg = 0x7f020331;
    public static final int shape_dialog_item_left = 0x7f020332;
    public static final int shape_dialog_item_left_pressed = 0x7f020333;
    public static final int shape_dialog_item_right = 0x7f020334;
    public static final int shape_dialog_item_right_pressed = 0x7f020335;
    public static final int shape_dialog_only_one_item = 0x7f020336;
    public static final int shape_dialog_only_one_item_pressed = 0x7f020337;
    public static final int shape_divider_fenshi_bottombar = 0x7f020338;
    public static final int shape_divider_floatwindow_big_bottom_layout = 0x7f020339;
    public static final int shape_flash_order_chedan = 0x7f02033a;
    public static final int shape_flash_order_jiaoyi_xiadan = 0x7f02033b;
    /**
     * The nine shape_flashorder_ names fill 0x33c to 0x344, from ordertype_maiduo to unclickable.
     */
    public static final int shape_flashorder_ordertype_maiduo = 0x7f02033c;
    public static final int shape_flashorder_ordertype_maikong = 0x7f02033d;
    public static final int shape_flashorder_ordertype_pingcang = 0x7f02033e;
    public static final int shape_flashorder_pingcang_listview_operation = 0x7f02033f;
    public static final int shape_flashorder_price_textview_default = 0x7f020340;
    public static final int shape_flashorder_price_textview_maiduo = 0x7f020341;
    public static final int shape_flashorder_price_textview_maikong = 0x7f020342;
    public static final int shape_flashorder_price_textview_pingcang = 0x7f020343;
    public static final int shape_flashorder_unclickable = 0x7f020344;
    public static final int shape_onekey_account_bg = 0x7f020345;
    public static final int shape_onekey_loginbt_able_bg = 0x7f020346;
    public static final int shape_onekey_loginbt_disable_bg = 0x7f020347;
    /**
     * The eight shape_prewarning_ names fill 0x348 to 0x34f. The add_edittext and edittext pairs
     * each have a night form, while the button shapes have normal/pressed pairs instead.
     */
    public static final int shape_prewarning_add_btn_normal = 0x7f020348;
    public static final int shape_prewarning_add_btn_pressed = 0x7f020349;
    public static final int shape_prewarning_add_edittext = 0x7f02034a;
    public static final int shape_prewarning_add_edittext_night = 0x7f02034b;
    public static final int shape_prewarning_edittext = 0x7f02034c;
    public static final int shape_prewarning_edittext_night = 0x7f02034d;
    public static final int shape_prewarning_mywarning_btn_normal = 0x7f02034e;
    public static final int shape_prewarning_mywarning_btn_pressed = 0x7f02034f;
    public static final int shape_share_dialog_item_left = 0x7f020350;
    public static final int shape_share_dialog_item_left_pressed = 0x7f020351;
    public static final int shape_top_bg_report_back = 0x7f020352;
    public static final int shape_trade_query = 0x7f020353;
    public static final int shape_trade_query_night = 0x7f020354;
    public static final int shape_zhuanzhang_confirm_normal = 0x7f020355;
    public static final int shape_zhuanzhang_confirm_pressed = 0x7f020356;
    /**
     * share_icon is 0x357 with its night form at 0x358. share_send_bg and its night form take
     * 0x35b/0x35c, after two other share_ names.
     */
    public static final int share_icon = 0x7f020357;
    public static final int share_icon_night = 0x7f020358;
    public static final int share_qqfriend = 0x7f020359;
    public static final int share_qqzone = 0x7f02035a;
    public static final int share_send_bg = 0x7f02035b;
    public static final int share_send_bg_night = 0x7f02035c;
    public static final int sina_share = 0x7f02035d;
    public static final int sina_share_night = 0x7f02035e;
    /**
     * skip is 0x35f, skip_progress 0x360 and skipprogress 0x361. The last two differ only by an
     * underscore and are distinct values.
     */
    public static final int skip = 0x7f02035f;
    public static final int skip_progress = 0x7f020360;
    public static final int skipprogress = 0x7f020361;
    public static final int slip_btn = 0x7f020362;
    public static final int softshare = 0x7f020363;
    /**
     * sort_asc 0x364, asc_click 0x365, asc_pressed 0x366, then the same for desc at 0x367 to
     * 0x369.
     */
    public static final int sort_asc = 0x7f020364;
    public static final int sort_asc_click = 0x7f020365;
    public static final int sort_asc_pressed = 0x7f020366;
    public static final int sort_desc = 0x7f020367;
    public static final int sort_desc_click = 0x7f020368;
    public static final int sort_desc_pressed = 0x7f020369;
    public static final int spinner_ab_default_holo_dark = 0x7f02036a;
    public static final int spinner_ab_disabled_holo_dark = 0x7f02036b;
    /**
     * The ten standout_ names fill 0x36c to 0x375. standout_close is 0x36c but
     * standout_close_night is 0x36f, three above, because the two close_clicked names sort between
     * them. scale shows the same spacing: 0x370 and 0x373.
     */
    public static final int standout_close = 0x7f02036c;
    public static final int standout_close_clicked = 0x7f02036d;
    public static final int standout_close_clicked_night = 0x7f02036e;
    public static final int standout_close_night = 0x7f02036f;
    public static final int standout_scale = 0x7f020370;
    public static final int standout_scale_clicked = 0x7f020371;
    public static final int standout_scale_clicked_night = 0x7f020372;
    public static final int standout_scale_night = 0x7f020373;
    public static final int standout_sm = 0x7f020374;
    public static final int standout_sm_night = 0x7f020375;
    public static final int start_end_time_img_night = 0x7f020376;
    public static final int start_trade_night = 0x7f020377;
    /**
     * stock_biji, stock_cq and stock_fq each pair with a night form: 0x378/0x379, 0x37a/0x37b,
     * 0x37c/0x37d.
     */
    public static final int stock_biji = 0x7f020378;
    public static final int stock_biji_night = 0x7f020379;
    public static final int stock_cq = 0x7f02037a;
    public static final int stock_cq_night = 0x7f02037b;
    public static final int stock_fq = 0x7f02037c;
    public static final int stock_fq_night = 0x7f02037d;
    /**
     * The eleven stock_icon_ names fill 0x37e to 0x388. Their suffixes sort as text, not as
     * numbers, so stock_icon_176 (0x37f) comes before stock_icon_24 (0x381).
     */
    public static final int stock_icon_16 = 0x7f02037e;
    public static final int stock_icon_176 = 0x7f02037f;
    public static final int stock_icon_1b0300 = 0x7f020380;
    public static final int stock_icon_24 = 0x7f020381;
    public static final int stock_icon_32 = 0x7f020382;
    public static final int stock_icon_dji = 0x7f020383;
    public static final int stock_icon_fchi = 0x7f020384;
    public static final int stock_icon_ftse = 0x7f020385;
    public static final int stock_icon_gdaxi = 0x7f020386;
    public static final int stock_icon_hsi = 0x7f020387;
    public static final int stock_icon_n225 = 0x7f020388;
    public static final int stock_price_icon = 0x7f020389;
    public static final int stock_price_mmdl_popupbg = 0x7f02038a;
    public static final int stock_price_mmdl_popupbg_night = 0x7f02038b;
    public static final int stock_price_warning_tab = 0x7f02038c;
    public static final int stock_tixing = 0x7f02038d;
    /**
     * The fourteen stock_warning_ names fill 0x38e to 0x39b. stock_price_warning_tab at 0x38c is
     * not part of this prefix.
     */
    public static final int stock_warning_condition_new_icon = 0x7f02038e;
    public static final int stock_warning_del_btn_normal_night = 0x7f02038f;
    public static final int stock_warning_del_btn_pressed_night = 0x7f020390;
    public static final int stock_warning_edit_bg_night = 0x7f020391;
    /**
     * stock_warning_menu_left, middle and right each have normal and selected, taking 0x392/0x393,
     * 0x394/0x395 and 0x396/0x397.
     */
    public static final int stock_warning_menu_left_normal = 0x7f020392;
    public static final int stock_warning_menu_left_selected = 0x7f020393;
    public static final int stock_warning_menu_middle_normal = 0x7f020394;
    public static final int stock_warning_menu_middle_selected = 0x7f020395;
    public static final int stock_warning_menu_right_normal = 0x7f020396;
    public static final int stock_warning_menu_right_selected = 0x7f020397;
    public static final int stock_warning_type_left_icon = 0x7f020398;
    public static final int stock_warning_type_left_icon_night = 0x7f020399;
    public static final int stock_warning_type_menu_bg_night = 0x7f02039a;
    public static final int stock_warning_type_menu_selected_night = 0x7f02039b;
    public static final int stock_yujing = 0x7f02039c;
    public static final int stock_yujing_night = 0x7f02039d;
    public static final int stockprice_head = 0x7f02039e;
    public static final int stocks_color = 0x7f02039f;
    public static final int stocksearch_background = 0x7f0203a0;
    public static final int stocksearch_background_night = 0x7f0203a1;
    /**
     * sub_night and sub_press_night (0x3a2/0x3a3) have no plain forms. sub_selfstockbtn pairs with
     * its night form at 0x3a4/0x3a5.
     */
    public static final int sub_night = 0x7f0203a2;
    public static final int sub_press_night = 0x7f0203a3;
    public static final int sub_selfstockbtn = 0x7f0203a4;
    public static final int sub_selfstockbtn_night = 0x7f0203a5;
    /**
     * The twelve switch_ names fill 0x3a6 to 0x3b1. switch_off is 0x3ac but switch_off_night is
     * 0x3ae, because switch_off_bkg sorts between. switch_on (0x3af) and switch_on_night (0x3b1)
     * have the same gap.
     */
    public static final int switch_btn_off_drawable = 0x7f0203a6;
    public static final int switch_btn_off_drawable_night = 0x7f0203a7;
    public static final int switch_btn_on_drawable = 0x7f0203a8;
    public static final int switch_btn_on_drawable_night = 0x7f0203a9;
    public static final int switch_btn_thumb_drawable = 0x7f0203aa;
    public static final int switch_btn_thumb_drawable_night = 0x7f0203ab;
    public static final int switch_off = 0x7f0203ac;
    public static final int switch_off_bkg = 0x7f0203ad;
    public static final int switch_off_night = 0x7f0203ae;
    public static final int switch_on = 0x7f0203af;
    public static final int switch_on_bkg = 0x7f0203b0;
    public static final int switch_on_night = 0x7f0203b1;
    /**
     * sym_keyboard_done with its night form and sym_keyboard_search take 0x3b2 to 0x3b4. The five
     * system_ names that follow fill 0x3b5 to 0x3b9.
     */
    public static final int sym_keyboard_done = 0x7f0203b2;
    public static final int sym_keyboard_done_night = 0x7f0203b3;
    public static final int sym_keyboard_search = 0x7f0203b4;
    public static final int system_config_background = 0x7f0203b5;
    public static final int system_config_background_night = 0x7f0203b6;
    public static final int system_config_drop = 0x7f0203b7;
    public static final int system_drop = 0x7f0203b8;
    public static final int system_drop_pressed = 0x7f0203b9;
    /**
     * The nineteen tab_ names fill 0x3ba to 0x3cc. hangqing, news, serve and trade each take bg,
     * normal and pressed in three consecutive values (for example 0x3be to 0x3c0). firstpage has
     * only normal and pressed, and homepage only bg.
     */
    public static final int tab_button_selected = 0x7f0203ba;
    public static final int tab_button_unselected = 0x7f0203bb;
    public static final int tab_firstpage_normal = 0x7f0203bc;
    public static final int tab_firstpage_pressed = 0x7f0203bd;
    public static final int tab_hangqing_bg = 0x7f0203be;
    public static final int tab_hangqing_normal = 0x7f0203bf;
    public static final int tab_hangqing_pressed = 0x7f0203c0;
    public static final int tab_homepage_bg = 0x7f0203c1;
    public static final int tab_indicator = 0x7f0203c2;
    public static final int tab_indicator_text = 0x7f0203c3;
    public static final int tab_news_bg = 0x7f0203c4;
    public static final int tab_news_normal = 0x7f0203c5;
    public static final int tab_news_pressed = 0x7f0203c6;
    public static final int tab_serve_bg = 0x7f0203c7;
    public static final int tab_serve_normal = 0x7f0203c8;
    public static final int tab_serve_pressed = 0x7f0203c9;
    public static final int tab_trade_bg = 0x7f0203ca;
    public static final int tab_trade_normal = 0x7f0203cb;
    public static final int tab_trade_pressed = 0x7f0203cc;
    public static final int tabbar_bg_img_night = 0x7f0203cd;
    public static final int tabbar_item_select_img_night = 0x7f0203ce;
    /**
     * tech_add 0x3cf, tech_del 0x3d0, tech_setting_add_bg 0x3d1 and its night form 0x3d2.
     */
    public static final int tech_add = 0x7f0203cf;
    public static final int tech_del = 0x7f0203d0;
    public static final int tech_setting_add_bg = 0x7f0203d1;
    public static final int tech_setting_add_bg_night = 0x7f0203d2;
    public static final int tele_register_night = 0x7f0203d3;
    public static final int tem_shape_backgroud_night = 0x7f0203d4;
    public static final int textfield_disabled = 0x7f0203d5;
    public static final int textsize_setting_img = 0x7f0203d6;
    public static final int textsize_setting_img_night = 0x7f0203d7;
    /**
     * The third_login_ names run from 0x3d8 to 0x3f1, and the thirdlogin_ names without the middle
     * underscore follow at 0x3f2 to 0x3f4.
     */
    public static final int third_login_press_background = 0x7f0203d8;
    public static final int third_login_press_bg = 0x7f0203d9;
    public static final int third_login_qq_small_img = 0x7f0203da;
    public static final int third_login_qq_small_img_night = 0x7f0203db;
    public static final int third_login_sina_imageview = 0x7f0203dc;
    public static final int third_login_sina_imageview_bg = 0x7f0203dd;
    public static final int third_login_sina_imageview_bg_night = 0x7f0203de;
    public static final int third_login_sina_imageview_night = 0x7f0203df;
    public static final int third_login_sina_imageview_press = 0x7f0203e0;
    public static final int third_login_sina_imageview_press_night = 0x7f0203e1;
    public static final int third_login_sina_small_img = 0x7f0203e2;
    public static final int third_login_sina_small_img_night = 0x7f0203e3;
    public static final int third_login_tencent_imageview = 0x7f0203e4;
    public static final int third_login_tencent_imageview_bg = 0x7f0203e5;
    public static final int third_login_tencent_imageview_bg_night = 0x7f0203e6;
    public static final int third_login_tencent_imageview_night = 0x7f0203e7;
    public static final int third_login_tencent_imageview_press = 0x7f0203e8;
    public static final int third_login_tencent_imageview_press_night = 0x7f0203e9;
    public static final int third_login_weixin_imageview = 0x7f0203ea;
    public static final int third_login_weixin_imageview_bg = 0x7f0203eb;
    public static final int third_login_weixin_imageview_bg_night = 0x7f0203ec;
    public static final int third_login_weixin_imageview_night = 0x7f0203ed;
    public static final int third_login_weixin_imageview_press = 0x7f0203ee;
    public static final int third_login_weixin_imageview_press_night = 0x7f0203ef;
    public static final int third_login_weixin_small_img = 0x7f0203f0;
    public static final int third_login_weixin_small_img_night = 0x7f0203f1;
    public static final int thirdlogin_imgview = 0x7f0203f2;
    public static final int thirdlogin_imgview_bg = 0x7f0203f3;
    public static final int thirdlogin_imgview_bg_night = 0x7f0203f4;
    public static final int ths_login_background = 0x7f0203f5;
    public static final int ths_login_background_night = 0x7f0203f6;
    public static final int ths_login_bg = 0x7f0203f7;
    public static final int ths_login_bg_night = 0x7f0203f8;
    public static final int ths_login_passwd_imgeview = 0x7f0203f9;
    public static final int ths_login_passwd_imgeview_night = 0x7f0203fa;
    public static final int ths_login_press_bg = 0x7f0203fb;
    public static final int ths_login_press_bg_night = 0x7f0203fc;
    public static final int ths_login_user_imgeview = 0x7f0203fd;
    public static final int ths_login_user_imgeview_night = 0x7f0203fe;
    public static final int ths_login_username_expand_imgview = 0x7f0203ff;
    public static final int ths_quick_login_imgeview = 0x7f020400;
    public static final int ths_quick_login_imgeview_night = 0x7f020401;
    public static final int ths_quick_login_small_img = 0x7f020402;
    public static final int ths_quick_login_small_img_night = 0x7f020403;
    public static final int ths_register_bg_night = 0x7f020404;
    public static final int ths_register_press_bg_night = 0x7f020405;
    public static final int time_choose_select_night = 0x7f020406;
    public static final int tips = 0x7f020407;
    /**
     * The nineteen title_bar_ names fill 0x408 to 0x41a. title_bar_search is 0x415 and
     * title_bar_search_night is 0x417, because title_bar_search_focus (0x416) sorts between them.
     */
    public static final int title_bar_back_arrow = 0x7f020408;
    public static final int title_bar_back_arrow_normal = 0x7f020409;
    public static final int title_bar_back_arrow_pressed = 0x7f02040a;
    public static final int title_bar_bg = 0x7f02040b;
    public static final int title_bar_button = 0x7f02040c;
    public static final int title_bar_button_focus = 0x7f02040d;
    public static final int title_bar_button_normal = 0x7f02040e;
    public static final int title_bar_button_press = 0x7f02040f;
    public static final int title_bar_fenline = 0x7f020410;
    public static final int title_bar_fenline_night = 0x7f020411;
    public static final int title_bar_leftview_press = 0x7f020412;
    public static final int title_bar_leftview_textbg = 0x7f020413;
    public static final int title_bar_leftview_textbg_night = 0x7f020414;
    public static final int title_bar_search = 0x7f020415;
    public static final int title_bar_search_focus = 0x7f020416;
    public static final int title_bar_search_night = 0x7f020417;
    public static final int title_bar_search_normal = 0x7f020418;
    public static final int title_bar_search_normal_night = 0x7f020419;
    public static final int title_bar_search_press = 0x7f02041a;
    public static final int titlebar_add_imgview_bg_night = 0x7f02041b;
    public static final int titlebar_back_normal_img = 0x7f02041c;
    public static final int titlebar_back_normal_img_night = 0x7f02041d;
    /**
     * titlebar_bg_normal_black and its night form hold 0x7f0204b9 and 0x7f0204ba. The surrounding
     * titlebar_ entries run on from 0x41d to 0x41e without a gap.
     */
    public static final int titlebar_bg_normal_black = 0x7f0204b9;
    public static final int titlebar_bg_normal_black_night = 0x7f0204ba;
    public static final int titlebar_item_bg = 0x7f02041e;
    public static final int titlebar_item_bg_night = 0x7f02041f;
    public static final int titlebar_item_press_img = 0x7f020420;
    public static final int titlebar_normal_bg_img = 0x7f020421;
    public static final int titlebar_normal_bg_img_night = 0x7f020422;
    public static final int titlebar_vip_bg_img = 0x7f020423;
    public static final int titlebar_vip_bg_img_night = 0x7f020424;
    /**
     * to_top_icon 0x425, toast_frame 0x426, toggle 0x427, then topbt 0x428, topbt_night 0x429,
     * topbt_pressed 0x42a and topbt_pressed_night 0x42b.
     */
    public static final int to_top_icon = 0x7f020425;
    public static final int toast_frame = 0x7f020426;
    public static final int toggle = 0x7f020427;
    public static final int topbt = 0x7f020428;
    public static final int topbt_night = 0x7f020429;
    public static final int topbt_pressed = 0x7f02042a;
    public static final int topbt_pressed_night = 0x7f02042b;
    public static final int tougu_image_default = 0x7f02042c;
    /**
     * The twenty-one trade_ names fill 0x42d to 0x441. trade_refresh (0x43b) and its night form
     * (0x43c) are the only plain/night pair among them.
     */
    public static final int trade_chicangline = 0x7f02042d;
    public static final int trade_close_download = 0x7f02042e;
    public static final int trade_close_tip = 0x7f02042f;
    public static final int trade_exit = 0x7f020430;
    public static final int trade_flexible = 0x7f020431;
    public static final int trade_info_setting = 0x7f020432;
    public static final int trade_kuaisurujin_close = 0x7f020433;
    public static final int trade_kuaisurujin_close_night = 0x7f020434;
    public static final int trade_leverage = 0x7f020435;
    public static final int trade_normal = 0x7f020436;
    public static final int trade_normal_img = 0x7f020437;
    public static final int trade_password_delete_normal = 0x7f020438;
    public static final int trade_password_delete_pressed = 0x7f020439;
    public static final int trade_query = 0x7f02043a;
    public static final int trade_refresh = 0x7f02043b;
    public static final int trade_refresh_night = 0x7f02043c;
    public static final int trade_select_img = 0x7f02043d;
    public static final int trade_setting = 0x7f02043e;
    public static final int trade_transfer = 0x7f02043f;
    public static final int trade_twoway = 0x7f020440;
    public static final int trade_various_choice = 0x7f020441;
    public static final int tradecaptial_more_night = 0x7f020442;
    /**
     * The seventeen transaction_ names fill 0x443 to 0x453. The add, sub and type groups each take
     * normal, pressed and selector in consecutive values: 0x444 to 0x446, 0x44e to 0x450, 0x451 to
     * 0x453.
     */
    public static final int transaction = 0x7f020443;
    public static final int transaction_add_normal = 0x7f020444;
    public static final int transaction_add_pressed = 0x7f020445;
    public static final int transaction_add_selector = 0x7f020446;
    public static final int transaction_keyboard = 0x7f020447;
    public static final int transaction_maiduo_selector = 0x7f020448;
    public static final int transaction_maiduo_selector_night = 0x7f020449;
    public static final int transaction_maikong_selector = 0x7f02044a;
    public static final int transaction_maikong_selector_night = 0x7f02044b;
    public static final int transaction_pingcang_selector = 0x7f02044c;
    public static final int transaction_pingcang_selector_night = 0x7f02044d;
    public static final int transaction_sub_normal = 0x7f02044e;
    public static final int transaction_sub_pressed = 0x7f02044f;
    public static final int transaction_sub_selector = 0x7f020450;
    public static final int transaction_type_normal = 0x7f020451;
    public static final int transaction_type_pressed = 0x7f020452;
    public static final int transaction_type_selector = 0x7f020453;
    /**
     * transparent holds 0x7f0204bb, the highest value in Drawable2, although it sits between
     * transaction_type_selector (0x453) and tv_floatwindow_bg_notselected (0x454).
     */
    public static final int transparent = 0x7f0204bb;
    public static final int tv_floatwindow_bg_notselected = 0x7f020454;
    public static final int tv_floatwindow_bg_selected = 0x7f020455;
    public static final int unicom_register_night = 0x7f020456;
    public static final int unloading_bg_night = 0x7f020457;
    public static final int unselected_state_night = 0x7f020458;
    public static final int us = 0x7f020459;
    /**
     * vip_icon_bright, vip_title_background and vip_toast_pic take 0x45a to 0x45c.
     */
    public static final int vip_icon_bright = 0x7f02045a;
    public static final int vip_title_background = 0x7f02045b;
    public static final int vip_toast_pic = 0x7f02045c;
    public static final int waiting = 0x7f02045d;
    public static final int warning_pic_night = 0x7f02045e;
    /**
     * The thirty-four weituo_ names fill 0x45f to 0x480, and most of them exist only as _night
     * names.
     */
    public static final int weituo_bind_pwd_input_bg = 0x7f02045f;
    public static final int weituo_bind_pwd_input_bg_night = 0x7f020460;
    public static final int weituo_btn_cha_night = 0x7f020461;
    public static final int weituo_buy_addicon_night = 0x7f020462;
    public static final int weituo_buy_border_night = 0x7f020463;
    public static final int weituo_buy_subicon_night = 0x7f020464;
    public static final int weituo_chaxun_arrow = 0x7f020465;
    public static final int weituo_chaxun_arrow_night = 0x7f020466;
    public static final int weituo_chaxun_edit_bg_night = 0x7f020467;
    /**
     * weituo_chicang_round_point_normal 0x468, normal_night 0x469, selected_night 0x46a. No plain
     * selected form exists.
     */
    public static final int weituo_chicang_round_point_normal = 0x7f020468;
    public static final int weituo_chicang_round_point_normal_night = 0x7f020469;
    public static final int weituo_chicang_round_point_selected_night = 0x7f02046a;
    public static final int weituo_firstpage_icon_arrow_right_night = 0x7f02046b;
    public static final int weituo_leftdirection_night = 0x7f02046c;
    public static final int weituo_login_addqs_iton_night = 0x7f02046d;
    /**
     * The six weituo_login_sliding_ names fill 0x46e to 0x473 as bg_checked, bg_normal and ring,
     * each followed by its night form.
     */
    public static final int weituo_login_sliding_bg_checked = 0x7f02046e;
    public static final int weituo_login_sliding_bg_checked_night = 0x7f02046f;
    public static final int weituo_login_sliding_bg_normal = 0x7f020470;
    public static final int weituo_login_sliding_bg_normal_night = 0x7f020471;
    public static final int weituo_login_sliding_ring = 0x7f020472;
    public static final int weituo_login_sliding_ring_night = 0x7f020473;
    public static final int weituo_multiaccount_icon_night = 0x7f020474;
    public static final int weituo_multilogin_bind_btn_night = 0x7f020475;
    public static final int weituo_multilogin_bind_btn_pressed_night = 0x7f020476;
    public static final int weituo_multilogin_tips_bg_night = 0x7f020477;
    public static final int weituo_rightdirection_night = 0x7f020478;
    public static final int weituo_rzrq_down_arrow_night = 0x7f020479;
    public static final int weituo_rzrq_shijiaweituo_night = 0x7f02047a;
    public static final int weituo_sale_addicon_night = 0x7f02047b;
    public static final int weituo_sale_border_night = 0x7f02047c;
    public static final int weituo_sale_subicon_night = 0x7f02047d;
    public static final int weituo_unclick_middle_night = 0x7f02047e;
    public static final int weituo_withdrawals_buy_icon_night = 0x7f02047f;
    public static final int weituo_withdrawals_sale_icon_night = 0x7f020480;
    public static final int weixin_friend = 0x7f020481;
    public static final int weixin_friends = 0x7f020482;
    public static final int weixin_share = 0x7f020483;
    public static final int weixin_share_night = 0x7f020484;
    public static final int wheel_bg = 0x7f020485;
    public static final int wheel_val = 0x7f020486;
    public static final int wtyk_data_loading_fail = 0x7f020487;
    public static final int wtyk_data_reload_night = 0x7f020488;
    public static final int wx_share_friends_icon = 0x7f020489;
    /**
     * xiadan is 0x48a, and xiadan_dialog with its night form take 0x48b/0x48c.
     */
    public static final int xiadan = 0x7f02048a;
    public static final int xiadan_dialog = 0x7f02048b;
    public static final int xiadan_dialog_night = 0x7f02048c;
    public static final int xuanfu1 = 0x7f02048d;
    public static final int xuanfu2 = 0x7f02048e;
    /**
     * xuangu_peroid_bg and its night form are 0x48f/0x490. xuangu_tips_bg_night (0x491) has no
     * plain form.
     */
    public static final int xuangu_peroid_bg = 0x7f02048f;
    public static final int xuangu_peroid_bg_night = 0x7f020490;
    public static final int xuangu_tips_bg_night = 0x7f020491;
    public static final int yellow_btn_night = 0x7f020492;
    public static final int yellow_btn_pressed_night = 0x7f020493;
    public static final int yingyebu_edit_delete_icon_night = 0x7f020494;
    public static final int yingyebu_edit_search_icon_night = 0x7f020495;
    public static final int yyblist_openaccount_btn_bg_normal_night = 0x7f020496;
    public static final int zhengquan_zhengshu_icon = 0x7f020497;
    public static final int zhengu = 0x7f020498;
    public static final int zhibo = 0x7f020499;
    public static final int zhuanqu = 0x7f02049a;
    /**
     * The four zixuan_icon_ names, 0x49b to 0x49e, exist only as _night names.
     */
    public static final int zixuan_icon_gonggao_night = 0x7f02049b;
    public static final int zixuan_icon_xinwen_night = 0x7f02049c;
    public static final int zixuan_icon_zichan_night = 0x7f02049d;
    public static final int zixuan_icon_zijin_night = 0x7f02049e;
    /**
     * zixun_gundong_title_bg and its night form take 0x49f/0x4a0, and zixun_image_default takes
     * 0x4a1.
     */
    public static final int zixun_gundong_title_bg = 0x7f02049f;
    public static final int zixun_gundong_title_bg_night = 0x7f0204a0;
    public static final int zixun_image_default = 0x7f0204a1;
    public static final int zt_analysis_bk_tv_bg = 0x7f0204a2;
    public static final int zt_analysis_list_item_bg_night = 0x7f0204a3;
    /**
     * The eight zx_ names fill 0x4a4 to 0x4ab, the left and right groups each in the order plain,
     * disable, normal, pressed. zx_right_button_pressed, 0x7f0204ab, is the last value in the
     * regular run.
     */
    public static final int zx_left_button = 0x7f0204a4;
    public static final int zx_left_button_disable = 0x7f0204a5;
    public static final int zx_left_button_normal = 0x7f0204a6;
    public static final int zx_left_button_pressed = 0x7f0204a7;
    public static final int zx_right_button = 0x7f0204a8;
    public static final int zx_right_button_disable = 0x7f0204a9;
    public static final int zx_right_button_normal = 0x7f0204aa;
    public static final int zx_right_button_pressed = 0x7f0204ab;
  }

  /**
   * Styleable holds int arrays of attribute values whose upper 16 bits are 0x7f01, each followed
   * by index constants named Array_attr. Every index set is exactly 0 to length minus 1, each used
   * once, so adding an element means renumbering. Within each array the values ascend. Together
   * the arrays cover 0x7f010000 to 0x7f01011f, each value in one array except 0x7f0100fb to
   * 0x7f0100fd, which appear in two. final fixes only the array reference: an element write would
   * change the one shared array for every reader.
   */
  public static final class Styleable {
    /**
     * AdView_adBackgroundColor is 0, which selects 0x7f010001. adShowAnimation is 1, which selects
     * 0x7f010002. adHiddenAnimation is 2, which selects 0x7f010003. The index constants are listed
     * by name, so source order (0, 2, 1) differs from position order.
     */
    public static final int[] AdView = {
            0x7f010001, 0x7f010002, 0x7f010003
    };
    public static final int AdView_adBackgroundColor = 0x00000000;
    public static final int AdView_adHiddenAnimation = 0x00000002;
    public static final int AdView_adShowAnimation = 0x00000001;
    /**
     * AdsYunYing has one element, so its only valid index is AdsYunYing_type, 0, which selects
     * 0x7f010004.
     */
    public static final int[] AdsYunYing = {
            0x7f010004
    };
    public static final int AdsYunYing_type = 0x00000000;
    /**
     * AndroidCJTJList has nine elements, 0x7f010005 to 0x7f01000d. AndroidCJTJList_cjtjItemHeight
     * is 5, so it selects the sixth element, 0x7f01000a. cjtjItemPaddingLeft is 0 and selects
     * 0x7f010005.
     */
    public static final int[] AndroidCJTJList = {
            0x7f010005, 0x7f010006, 0x7f010007, 0x7f010008, 0x7f010009,
            0x7f01000a, 0x7f01000b, 0x7f01000c, 0x7f01000d
    };
    public static final int AndroidCJTJList_cjtjItemHeight = 0x00000005;
    public static final int AndroidCJTJList_cjtjItemPaddingBetweenTwo = 0x00000004;
    public static final int AndroidCJTJList_cjtjItemPaddingBottom = 0x00000003;
    public static final int AndroidCJTJList_cjtjItemPaddingLeft = 0x00000000;
    public static final int AndroidCJTJList_cjtjItemPaddingRight = 0x00000001;
    public static final int AndroidCJTJList_cjtjItemPaddingTop = 0x00000002;
    public static final int AndroidCJTJList_cjtjItemPercentCharSize = 0x00000008;
    public static final int AndroidCJTJList_cjtjItemTextSize = 0x00000007;
    public static final int AndroidCJTJList_cjtjItemWidth = 0x00000006;
    /**
     * AndroidColorText_orientation is 0, which selects 0x7f01000e. newLineIndex is 3, the last
     * position, which selects 0x7f010011.
     */
    public static final int[] AndroidColorText = {
            0x7f01000e, 0x7f01000f, 0x7f010010, 0x7f010011
    };
    public static final int AndroidColorText_cellSpaceingExtra = 0x00000001;
    public static final int AndroidColorText_cellSpaceingMultiplier = 0x00000002;
    public static final int AndroidColorText_newLineIndex = 0x00000003;
    public static final int AndroidColorText_orientation = 0x00000000;
    /**
     * AndroidColumnDragableTable_enableFastScrollColumn is 0 (0x7f010012), fontType is 1
     * (0x7f010013) and sortable is 2 (0x7f010014).
     */
    public static final int[] AndroidColumnDragableTable = {
            0x7f010012, 0x7f010013, 0x7f010014
    };
    public static final int AndroidColumnDragableTable_enableFastScrollColumn = 0x00000000;
    public static final int AndroidColumnDragableTable_fontType = 0x00000001;
    public static final int AndroidColumnDragableTable_sortable = 0x00000002;
    /**
     * AndroidCursorCtrl_cursorMode is 0, which selects 0x7f010015. cursorLadius, spelled as
     * written, is 2 and selects 0x7f010017.
     */
    public static final int[] AndroidCursorCtrl = {
            0x7f010015, 0x7f010016, 0x7f010017
    };
    public static final int AndroidCursorCtrl_cursorLadius = 0x00000002;
    public static final int AndroidCursorCtrl_cursorLineColor = 0x00000001;
    public static final int AndroidCursorCtrl_cursorMode = 0x00000000;
    /**
     * AndroidCurve has two elements. Its index constants appear much further down, after the
     * AndroidCurveScale group, because "AndroidCurveScale" sorts before "AndroidCurve_". curvetype
     * is 0 (0x7f010018) and curveperiod is 1 (0x7f010019).
     */
    public static final int[] AndroidCurve = {
            0x7f010018, 0x7f010019
    };
    /**
     * AndroidCurveBuoy_timeout is 0, which selects the array's one element, 0x7f01001a.
     */
    public static final int[] AndroidCurveBuoy = {
            0x7f01001a
    };
    public static final int AndroidCurveBuoy_timeout = 0x00000000;
    /**
     * AndroidCurveButton_buttonType is 0 (0x7f01001b) and techSettingType is 1 (0x7f01001c).
     */
    public static final int[] AndroidCurveButton = {
            0x7f01001b, 0x7f01001c
    };
    public static final int AndroidCurveButton_buttonType = 0x00000000;
    public static final int AndroidCurveButton_techSettingType = 0x00000001;
    /**
     * AndroidCurveCtrl_statCQ is 0 (0x7f01001d) and statCQG is 1 (0x7f01001e).
     */
    public static final int[] AndroidCurveCtrl = {
            0x7f01001d, 0x7f01001e
    };
    public static final int AndroidCurveCtrl_statCQ = 0x00000000;
    public static final int AndroidCurveCtrl_statCQG = 0x00000001;
    /**
     * AndroidCurveFloater has ten elements, 0x7f01001f to 0x7f010028. frameColor is 0 and selects
     * 0x7f01001f. horizontalScroll is 9 and selects the last element, 0x7f010028.
     */
    public static final int[] AndroidCurveFloater = {
            0x7f01001f, 0x7f010020, 0x7f010021, 0x7f010022, 0x7f010023,
            0x7f010024, 0x7f010025, 0x7f010026, 0x7f010027, 0x7f010028
    };
    public static final int AndroidCurveFloater_alwaysVisible = 0x00000007;
    public static final int AndroidCurveFloater_backgroundColor = 0x00000001;
    public static final int AndroidCurveFloater_frameColor = 0x00000000;
    public static final int AndroidCurveFloater_hasFrameBorder = 0x00000004;
    public static final int AndroidCurveFloater_horizontalScroll = 0x00000009;
    public static final int AndroidCurveFloater_indentation = 0x00000002;
    public static final int AndroidCurveFloater_roundX = 0x00000005;
    public static final int AndroidCurveFloater_roundY = 0x00000006;
    public static final int AndroidCurveFloater_scrollAnimation = 0x00000008;
    public static final int AndroidCurveFloater_wrap = 0x00000003;
    /**
     * AndroidCurveGraph_graphTextSize is 0 (0x7f010029). scrollable is 3 and selects 0x7f01002c,
     * the last of the four.
     */
    public static final int[] AndroidCurveGraph = {
            0x7f010029, 0x7f01002a, 0x7f01002b, 0x7f01002c
    };
    public static final int AndroidCurveGraph_graphLineWidth = 0x00000002;
    public static final int AndroidCurveGraph_graphTextColor = 0x00000001;
    public static final int AndroidCurveGraph_graphTextSize = 0x00000000;
    public static final int AndroidCurveGraph_scrollable = 0x00000003;
    /**
     * AndroidCurveGrid has eleven elements. row is 0 (0x7f01002d) and col is 1 (0x7f01002e).
     * hiddenHorizontalIndex is 0xa and selects the last element, 0x7f010037.
     */
    public static final int[] AndroidCurveGrid = {
            0x7f01002d, 0x7f01002e, 0x7f01002f, 0x7f010030, 0x7f010031,
            0x7f010032, 0x7f010033, 0x7f010034, 0x7f010035, 0x7f010036,
            0x7f010037
    };
    public static final int AndroidCurveGrid_col = 0x00000001;
    public static final int AndroidCurveGrid_dottedLineWidth = 0x00000002;
    public static final int AndroidCurveGrid_gridColor = 0x00000008;
    public static final int AndroidCurveGrid_gridType = 0x00000004;
    public static final int AndroidCurveGrid_hiddenHorizontalIndex = 0x0000000a;
    public static final int AndroidCurveGrid_hiddenVerticalIndex = 0x00000009;
    public static final int AndroidCurveGrid_offset = 0x00000005;
    public static final int AndroidCurveGrid_reference = 0x00000006;
    public static final int AndroidCurveGrid_referenceWidth = 0x00000007;
    public static final int AndroidCurveGrid_row = 0x00000000;
    public static final int AndroidCurveGrid_solidLineWidth = 0x00000003;
    /**
     * AndroidCurveScale has thirteen elements. scaleAlign is 0 and selects 0x7f010038. frameAlign
     * is 0xc and selects 0x7f010044, the last one.
     */
    public static final int[] AndroidCurveScale = {
            0x7f010038, 0x7f010039, 0x7f01003a, 0x7f01003b, 0x7f01003c,
            0x7f01003d, 0x7f01003e, 0x7f01003f, 0x7f010040, 0x7f010041,
            0x7f010042, 0x7f010043, 0x7f010044
    };
    public static final int AndroidCurveScale_dupScale = 0x00000008;
    public static final int AndroidCurveScale_frameAlign = 0x0000000c;
    public static final int AndroidCurveScale_hiddenScaleIndex = 0x0000000b;
    public static final int AndroidCurveScale_isOnlyShowPercentage = 0x00000006;
    public static final int AndroidCurveScale_maxScaleLength = 0x00000003;
    public static final int AndroidCurveScale_scaleAlign = 0x00000000;
    public static final int AndroidCurveScale_scaleIndex = 0x00000005;
    public static final int AndroidCurveScale_scaleOrientation = 0x00000001;
    public static final int AndroidCurveScale_showSacleCount = 0x00000007;
    public static final int AndroidCurveScale_singleColor = 0x00000009;
    public static final int AndroidCurveScale_singleTextColor = 0x0000000a;
    public static final int AndroidCurveScale_textSize = 0x00000002;
    public static final int AndroidCurveScale_totalSacleCount = 0x00000004;
    /**
     * These two constants belong to the two-element AndroidCurve array, not to AndroidCurveScale
     * above them. Index 1 here selects 0x7f010019, whereas index 1 in AndroidCurveScale
     * (scaleOrientation) selects 0x7f010039.
     */
    public static final int AndroidCurve_curveperiod = 0x00000001;
    public static final int AndroidCurve_curvetype = 0x00000000;
    /**
     * AndroidGraduation_bgcolor is 0 (0x7f010045), gracolor is 1 (0x7f010046), bordercolor is 2
     * (0x7f010047) and isBuy is 3 (0x7f010048).
     */
    public static final int[] AndroidGraduation = {
            0x7f010045, 0x7f010046, 0x7f010047, 0x7f010048
    };
    public static final int AndroidGraduation_bgcolor = 0x00000000;
    public static final int AndroidGraduation_bordercolor = 0x00000002;
    public static final int AndroidGraduation_gracolor = 0x00000001;
    public static final int AndroidGraduation_isBuy = 0x00000003;
    /**
     * AndroidListView_inflatedId is 0, which selects 0x7f010049. SimpleNaviBar_inflatedLayoutId
     * further down selects a different value, 0x7f0100f8.
     */
    public static final int[] AndroidListView = {
            0x7f010049
    };
    public static final int AndroidListView_inflatedId = 0x00000000;
    /**
     * AndroidRadio_checked is 0 (0x7f01004a) and noticeMode is 1 (0x7f01004b).
     */
    public static final int[] AndroidRadio = {
            0x7f01004a, 0x7f01004b
    };
    public static final int AndroidRadio_checked = 0x00000000;
    public static final int AndroidRadio_noticeMode = 0x00000001;
    /**
     * AndroidSlidingSpace_padding_max_height is 0 (0x7f01004c), padding_min_height is 1
     * (0x7f01004d) and isMax is 2 (0x7f01004e).
     */
    public static final int[] AndroidSlidingSpace = {
            0x7f01004c, 0x7f01004d, 0x7f01004e
    };
    public static final int AndroidSlidingSpace_isMax = 0x00000002;
    public static final int AndroidSlidingSpace_padding_max_height = 0x00000000;
    public static final int AndroidSlidingSpace_padding_min_height = 0x00000001;
    /**
     * AndroidTable has twenty-one elements, 0x7f01004f to 0x7f010063. cursorOn is 0 and selects
     * the first. verticalDecile is 0x14, which is 20, and selects the last. requestRows is 0x10,
     * so it selects 0x4f plus 16, which is 0x7f01005f.
     */
    public static final int[] AndroidTable = {
            0x7f01004f, 0x7f010050, 0x7f010051, 0x7f010052, 0x7f010053,
            0x7f010054, 0x7f010055, 0x7f010056, 0x7f010057, 0x7f010058,
            0x7f010059, 0x7f01005a, 0x7f01005b, 0x7f01005c, 0x7f01005d,
            0x7f01005e, 0x7f01005f, 0x7f010060, 0x7f010061, 0x7f010062,
            0x7f010063
    };
    /**
     * AndroidTable_align is 0xf, which is 15, so it selects 0x4f plus 15, which is 0x7f01005e.
     * showLeftBorder is 9 and selects 0x7f010058.
     */
    public static final int AndroidTable_align = 0x0000000f;
    public static final int AndroidTable_bgColor = 0x00000011;
    public static final int AndroidTable_cellCursorEnable = 0x00000002;
    public static final int AndroidTable_colPadding = 0x0000000d;
    public static final int AndroidTable_cursorColor = 0x00000001;
    public static final int AndroidTable_cursorOn = 0x00000000;
    public static final int AndroidTable_headersColor = 0x00000003;
    public static final int AndroidTable_headersSize = 0x00000004;
    public static final int AndroidTable_lineColor = 0x00000005;
    public static final int AndroidTable_lineWidth = 0x00000006;
    public static final int AndroidTable_requestRows = 0x00000010;
    public static final int AndroidTable_rowPadding = 0x0000000e;
    public static final int AndroidTable_showHorizontalLine = 0x00000008;
    public static final int AndroidTable_showLeftAngle = 0x00000012;
    public static final int AndroidTable_showLeftBorder = 0x00000009;
    public static final int AndroidTable_showRightAngle = 0x00000013;
    public static final int AndroidTable_showTopBorder = 0x0000000a;
    public static final int AndroidTable_showVerticalLine = 0x00000007;
    public static final int AndroidTable_valuesColor = 0x0000000b;
    public static final int AndroidTable_valuesSize = 0x0000000c;
    public static final int AndroidTable_verticalDecile = 0x00000014;
    /**
     * Apply_apply_frameid is 0 (0x7f010064) and apply_pageid is 1 (0x7f010065). StockSearch below
     * puts these two roles the other way round.
     */
    public static final int[] Apply = {
            0x7f010064, 0x7f010065
    };
    public static final int Apply_apply_frameid = 0x00000000;
    public static final int Apply_apply_pageid = 0x00000001;
    /**
     * AutoScaleTextView_minTextSize is 0 (0x7f010066), defalutTextSize, spelled as written, is 1
     * (0x7f010067) and showMode is 2 (0x7f010068).
     */
    public static final int[] AutoScaleTextView = {
            0x7f010066, 0x7f010067, 0x7f010068
    };
    public static final int AutoScaleTextView_defalutTextSize = 0x00000001;
    public static final int AutoScaleTextView_minTextSize = 0x00000000;
    public static final int AutoScaleTextView_showMode = 0x00000002;
    /**
     * Browser_url is 0 (0x7f010069), fontZoom is 1 (0x7f01006a), addAppAndFor is 2 (0x7f01006b)
     * and cookieFlag is 3 (0x7f01006c).
     */
    public static final int[] Browser = {
            0x7f010069, 0x7f01006a, 0x7f01006b, 0x7f01006c
    };
    public static final int Browser_addAppAndFor = 0x00000002;
    public static final int Browser_cookieFlag = 0x00000003;
    public static final int Browser_fontZoom = 0x00000001;
    public static final int Browser_url = 0x00000000;
    /**
     * ButtonBar has twenty-four elements, 0x7f01006d to 0x7f010084. itemPaddingBottom is 0 and
     * selects 0x7f01006d. buttonBackgroundColor is 0x14 (20) and selects 0x7f010081.
     * unSelectTextColor is 0x17 (23) and selects the last, 0x7f010084.
     */
    public static final int[] ButtonBar = {
            0x7f01006d, 0x7f01006e, 0x7f01006f, 0x7f010070, 0x7f010071,
            0x7f010072, 0x7f010073, 0x7f010074, 0x7f010075, 0x7f010076,
            0x7f010077, 0x7f010078, 0x7f010079, 0x7f01007a, 0x7f01007b,
            0x7f01007c, 0x7f01007d, 0x7f01007e, 0x7f01007f, 0x7f010080,
            0x7f010081, 0x7f010082, 0x7f010083, 0x7f010084
    };
    public static final int ButtonBar_bottomBarHeight = 0x00000002;
    public static final int ButtonBar_bottomBarWidth = 0x00000001;
    public static final int ButtonBar_buttonBackgroundColor = 0x00000014;
    public static final int ButtonBar_buttonHeight = 0x0000000b;
    public static final int ButtonBar_buttonSplitHeight = 0x00000003;
    public static final int ButtonBar_buttonWidth = 0x0000000a;
    public static final int ButtonBar_buttonbarType = 0x0000000c;
    /**
     * In ButtonBar each pressed background sits one position before its normal one.
     * firstButtonPressed is 0xe (0x7f01007b) and firstButtonNormal is 0xf (0x7f01007c). The middle
     * pair is 0x10/0x11 (0x7d/0x7e) and the last pair 0x12/0x13 (0x7f/0x80).
     */
    public static final int ButtonBar_firstButtonNormalBackground = 0x0000000f;
    public static final int ButtonBar_firstButtonPressedBackground = 0x0000000e;
    public static final int ButtonBar_hasImageBackground = 0x0000000d;
    public static final int ButtonBar_isChildWidthAverage = 0x00000015;
    public static final int ButtonBar_isPageNaviTitle = 0x00000007;
    public static final int ButtonBar_isParamForAll = 0x00000009;
    public static final int ButtonBar_isRoundedCorner = 0x00000008;
    public static final int ButtonBar_itemLinkMenuId = 0x00000006;
    public static final int ButtonBar_itemPaddingBottom = 0x00000000;
    public static final int ButtonBar_itemSelectTextSize = 0x00000005;
    public static final int ButtonBar_itemTextSize = 0x00000004;
    public static final int ButtonBar_lastButtonNormalBackground = 0x00000013;
    public static final int ButtonBar_lastButtonPressedBackground = 0x00000012;
    public static final int ButtonBar_middleButtonNormalBackground = 0x00000011;
    public static final int ButtonBar_middleButtonPressedBackground = 0x00000010;
    public static final int ButtonBar_selectTextColor = 0x00000016;
    public static final int ButtonBar_unSelectTextColor = 0x00000017;
    /**
     * ColumnDragableListView reuses 0x7f0100fb to 0x7f0100fd, which also appear in SimpleTable, at
     * different positions. enableFastScroll is 0 here but SimpleTable_enableFastScroll is 1, and
     * both select 0x7f0100fb. popTipInterval is 1 versus 2, and popTipItemCount is 2 versus 3.
     */
    public static final int[] ColumnDragableListView = {
            0x7f0100fb, 0x7f0100fc, 0x7f0100fd
    };
    public static final int ColumnDragableListView_enableFastScroll = 0x00000000;
    public static final int ColumnDragableListView_popTipInterval = 0x00000001;
    public static final int ColumnDragableListView_popTipItemCount = 0x00000002;
    /**
     * CommonBrowserLayout_has_font_setting is 0, which selects the array's single element,
     * 0x7f010085.
     */
    public static final int[] CommonBrowserLayout = {
            0x7f010085
    };
    public static final int CommonBrowserLayout_has_font_setting = 0x00000000;
    /**
     * CompanyNotice_company_news_title_textsize is 0 (0x7f010086), source_textsize is 1
     * (0x7f010087) and line_height is 2 (0x7f010088).
     */
    public static final int[] CompanyNotice = {
            0x7f010086, 0x7f010087, 0x7f010088
    };
    public static final int CompanyNotice_company_news_line_height = 0x00000002;
    public static final int CompanyNotice_company_news_source_textsize = 0x00000001;
    public static final int CompanyNotice_company_news_title_textsize = 0x00000000;
    /**
     * CurveType_rid is 0 and selects 0x7f010089. The two one-element arrays that follow hold
     * 0x7f01008a and 0x7f01008b.
     */
    public static final int[] CurveType = {
            0x7f010089
    };
    public static final int CurveType_rid = 0x00000000;
    public static final int[] DBXGTable = {
            0x7f01008a
    };
    public static final int DBXGTable_dbxgType = 0x00000000;
    public static final int[] DianBoXuanGuLandscape = {
            0x7f01008b
    };
    public static final int DianBoXuanGuLandscape_xuanGuType = 0x00000000;
    /**
     * DragSortListView has eighteen elements, 0x7f01008c to 0x7f01009d. collapsed_height is 0 and
     * selects 0x7f01008c. use_default_controller is 0x11 (17) and selects 0x7f01009d.
     * click_remove_id is 0x10 (16) and selects 0x7f01009c.
     */
    public static final int[] DragSortListView = {
            0x7f01008c, 0x7f01008d, 0x7f01008e, 0x7f01008f, 0x7f010090,
            0x7f010091, 0x7f010092, 0x7f010093, 0x7f010094, 0x7f010095,
            0x7f010096, 0x7f010097, 0x7f010098, 0x7f010099, 0x7f01009a,
            0x7f01009b, 0x7f01009c, 0x7f01009d
    };
    public static final int DragSortListView_click_remove_id = 0x00000010;
    public static final int DragSortListView_collapsed_height = 0x00000000;
    public static final int DragSortListView_drag_enabled = 0x0000000a;
    /**
     * DragSortListView_drag_handle_id is 0xe (14) and selects 0x7f01009a. fling_handle_id, just
     * below it, is 0xf and selects 0x7f01009b.
     */
    public static final int DragSortListView_drag_handle_id = 0x0000000e;
    public static final int DragSortListView_drag_scroll_start = 0x00000001;
    public static final int DragSortListView_drag_start_mode = 0x0000000d;
    public static final int DragSortListView_drop_animation_duration = 0x00000009;
    public static final int DragSortListView_fling_handle_id = 0x0000000f;
    public static final int DragSortListView_float_alpha = 0x00000006;
    public static final int DragSortListView_float_background_drawable_resid = 0x00000003;
    public static final int DragSortListView_item_remove_mode = 0x00000004;
    public static final int DragSortListView_max_drag_scroll_speed = 0x00000002;
    public static final int DragSortListView_remove_animation_duration = 0x00000008;
    public static final int DragSortListView_remove_enabled = 0x0000000c;
    public static final int DragSortListView_slide_shuffle_speed = 0x00000007;
    public static final int DragSortListView_sort_enabled = 0x0000000b;
    public static final int DragSortListView_track_drag_sort = 0x00000005;
    public static final int DragSortListView_use_default_controller = 0x00000011;
    /**
     * DragableListViewItem_cellHeight is 0 (0x7f01009e) and fixCount is 1 (0x7f01009f).
     * DragableListViewItemExt below is a separate one-element array holding 0x7f0100a0.
     */
    public static final int[] DragableListViewItem = {
            0x7f01009e, 0x7f01009f
    };
    public static final int DragableListViewItem_cellHeight = 0x00000000;
    public static final int DragableListViewItem_fixCount = 0x00000001;
    public static final int[] DragableListViewItemExt = {
            0x7f0100a0
    };
    public static final int DragableListViewItemExt_isRestoreButton = 0x00000000;
    /**
     * DrawLine_drawLine_lineWidth is 0 (0x7f0100a1) and drawLine_colors is 1 (0x7f0100a2),
     * although colors is listed first by name.
     */
    public static final int[] DrawLine = {
            0x7f0100a1, 0x7f0100a2
    };
    public static final int DrawLine_drawLine_colors = 0x00000001;
    public static final int DrawLine_drawLine_lineWidth = 0x00000000;
    /**
     * EmoticonsIndicatorView_bmpNomal is 0 (0x7f0100a3) and bmpSelect is 1 (0x7f0100a4).
     */
    public static final int[] EmoticonsIndicatorView = {
            0x7f0100a3, 0x7f0100a4
    };
    public static final int EmoticonsIndicatorView_bmpNomal = 0x00000000;
    public static final int EmoticonsIndicatorView_bmpSelect = 0x00000001;
    /**
     * FiveGearsTable_showLeftBorderFiveGears is 0 (0x7f0100a5) and showRightAngleFiveGears is 4
     * (0x7f0100a9). These values are separate from AndroidTable's similar attributes:
     * AndroidTable_showLeftBorder selects 0x7f010058.
     */
    public static final int[] FiveGearsTable = {
            0x7f0100a5, 0x7f0100a6, 0x7f0100a7, 0x7f0100a8, 0x7f0100a9
    };
    public static final int FiveGearsTable_bgColorFiveGears = 0x00000002;
    public static final int FiveGearsTable_requestRowsFiveGears = 0x00000001;
    public static final int FiveGearsTable_showLeftAngleFiveGears = 0x00000003;
    public static final int FiveGearsTable_showLeftBorderFiveGears = 0x00000000;
    public static final int FiveGearsTable_showRightAngleFiveGears = 0x00000004;
    /**
     * GgqqTransaction_ggqqType is 0, which selects 0x7f0100aa.
     */
    public static final int[] GgqqTransaction = {
            0x7f0100aa
    };
    public static final int GgqqTransaction_ggqqType = 0x00000000;
    /**
     * HXRatingBar has eleven elements. starImageSize is 0 (0x7f0100ab), starCount is 4
     * (0x7f0100af), and halfstart is 0xa (0x7f0100b5), the last one.
     */
    public static final int[] HXRatingBar = {
            0x7f0100ab, 0x7f0100ac, 0x7f0100ad, 0x7f0100ae, 0x7f0100af,
            0x7f0100b0, 0x7f0100b1, 0x7f0100b2, 0x7f0100b3, 0x7f0100b4,
            0x7f0100b5
    };
    public static final int HXRatingBar_clickable = 0x00000009;
    public static final int HXRatingBar_halfstart = 0x0000000a;
    public static final int HXRatingBar_starCount = 0x00000004;
    public static final int HXRatingBar_starEmpty = 0x00000006;
    public static final int HXRatingBar_starFill = 0x00000007;
    public static final int HXRatingBar_starHalf = 0x00000008;
    public static final int HXRatingBar_starImageHeight = 0x00000002;
    public static final int HXRatingBar_starImagePadding = 0x00000003;
    public static final int HXRatingBar_starImageSize = 0x00000000;
    public static final int HXRatingBar_starImageWidth = 0x00000001;
    public static final int HXRatingBar_starNum = 0x00000005;
    /**
     * HXSwitchButton_text_on is 0 (0x7f0100b6), text_off is 1 (0x7f0100b7), and thumbDrawable is
     * 7, which selects the last element, 0x7f0100bd.
     */
    public static final int[] HXSwitchButton = {
            0x7f0100b6, 0x7f0100b7, 0x7f0100b8, 0x7f0100b9, 0x7f0100ba,
            0x7f0100bb, 0x7f0100bc, 0x7f0100bd
    };
    public static final int HXSwitchButton_offDrawable = 0x00000006;
    public static final int HXSwitchButton_onDrawable = 0x00000005;
    public static final int HXSwitchButton_onStatus = 0x00000004;
    public static final int HXSwitchButton_switch_textColor = 0x00000002;
    public static final int HXSwitchButton_switch_textSize = 0x00000003;
    public static final int HXSwitchButton_text_off = 0x00000001;
    public static final int HXSwitchButton_text_on = 0x00000000;
    public static final int HXSwitchButton_thumbDrawable = 0x00000007;
    /**
     * HangqingItem_hangqingItem_groupindex is 0 (0x7f0100be) and childindex is 1 (0x7f0100bf).
     */
    public static final int[] HangqingItem = {
            0x7f0100be, 0x7f0100bf
    };
    public static final int HangqingItem_hangqingItem_childindex = 0x00000001;
    public static final int HangqingItem_hangqingItem_groupindex = 0x00000000;
    /**
     * InputMethodService_imeFullscreenBackground is 0 (0x7f0100c0), imeExtractEnterAnimation is 1
     * (0x7f0100c1) and imeExtractExitAnimation is 2 (0x7f0100c2).
     */
    public static final int[] InputMethodService = {
            0x7f0100c0, 0x7f0100c1, 0x7f0100c2
    };
    public static final int InputMethodService_imeExtractEnterAnimation = 0x00000001;
    public static final int InputMethodService_imeExtractExitAnimation = 0x00000002;
    public static final int InputMethodService_imeFullscreenBackground = 0x00000000;
    /**
     * LineGridView_dividerLineColor is 0, which selects 0x7f0100c3.
     */
    public static final int[] LineGridView = {
            0x7f0100c3
    };
    public static final int LineGridView_dividerLineColor = 0x00000000;
    /**
     * ListMenuItem_menuimage is 0 (0x7f0100c4), menutext is 1 (0x7f0100c5) and menuid is 2
     * (0x7f0100c6).
     */
    public static final int[] ListMenuItem = {
            0x7f0100c4, 0x7f0100c5, 0x7f0100c6
    };
    public static final int ListMenuItem_menuid = 0x00000002;
    public static final int ListMenuItem_menuimage = 0x00000000;
    public static final int ListMenuItem_menutext = 0x00000001;
    /**
     * MultiDirectionSlidingDrawer holds 0x7f010000, the lowest value of any array, yet it sits
     * near the end because arrays are ordered by name. Its direction index is 0.
     */
    public static final int[] MultiDirectionSlidingDrawer = {
            0x7f010000
    };
    public static final int MultiDirectionSlidingDrawer_direction = 0x00000000;
    /**
     * NewsBase_requestUrl is 0 (0x7f0100c7) and newsItemLayout is 1 (0x7f0100c8).
     */
    public static final int[] NewsBase = {
            0x7f0100c7, 0x7f0100c8
    };
    public static final int NewsBase_newsItemLayout = 0x00000001;
    public static final int NewsBase_requestUrl = 0x00000000;
    /**
     * NewsGroup_groupType is 0 (0x7f0100c9). OpenAccountType and PanKouHangQing below are
     * one-element arrays holding 0x7f0100ca and 0x7f0100cb.
     */
    public static final int[] NewsGroup = {
            0x7f0100c9
    };
    public static final int NewsGroup_groupType = 0x00000000;
    public static final int[] OpenAccountType = {
            0x7f0100ca
    };
    public static final int OpenAccountType_accountType = 0x00000000;
    public static final int[] PanKouHangQing = {
            0x7f0100cb
    };
    public static final int PanKouHangQing_hqtype = 0x00000000;
    /**
     * PullToRefresh2 has twenty-five elements, 0x7f0100cc to 0x7f0100e4. adapterViewBackground is
     * 0 and selects 0x7f0100cc. ptrDrawableBottom is 0x18 (24) and selects the last, 0x7f0100e4.
     */
    public static final int[] PullToRefresh2 = {
            0x7f0100cc, 0x7f0100cd, 0x7f0100ce, 0x7f0100cf, 0x7f0100d0,
            0x7f0100d1, 0x7f0100d2, 0x7f0100d3, 0x7f0100d4, 0x7f0100d5,
            0x7f0100d6, 0x7f0100d7, 0x7f0100d8, 0x7f0100d9, 0x7f0100da,
            0x7f0100db, 0x7f0100dc, 0x7f0100dd, 0x7f0100de, 0x7f0100df,
            0x7f0100e0, 0x7f0100e1, 0x7f0100e2, 0x7f0100e3, 0x7f0100e4
    };
    public static final int PullToRefresh2_adapterViewBackground = 0x00000000;
    public static final int PullToRefresh2_headerBackground = 0x00000001;
    public static final int PullToRefresh2_headerTextColor = 0x00000002;
    public static final int PullToRefresh2_mode = 0x00000003;
    public static final int PullToRefresh2_msgtype = 0x00000004;
    /**
     * The ptr-prefixed names are separate attributes from their plain twins. adapterViewBackground
     * is 0 (0x7f0100cc), but ptrAdapterViewBackground is 0x16 (22), which selects 0x7f0100e2.
     * headerBackground is 1 (0x7f0100cd), while ptrHeaderBackground is 7 (0x7f0100d3).
     */
    public static final int PullToRefresh2_ptrAdapterViewBackground = 0x00000016;
    public static final int PullToRefresh2_ptrAnimationStyle = 0x00000012;
    public static final int PullToRefresh2_ptrDrawable = 0x0000000c;
    public static final int PullToRefresh2_ptrDrawableBottom = 0x00000018;
    public static final int PullToRefresh2_ptrDrawableEnd = 0x0000000e;
    public static final int PullToRefresh2_ptrDrawableStart = 0x0000000d;
    public static final int PullToRefresh2_ptrDrawableTop = 0x00000017;
    public static final int PullToRefresh2_ptrHeaderBackground = 0x00000007;
    public static final int PullToRefresh2_ptrHeaderSubTextColor = 0x00000009;
    public static final int PullToRefresh2_ptrHeaderTextAppearance = 0x00000010;
    public static final int PullToRefresh2_ptrHeaderTextColor = 0x00000008;
    public static final int PullToRefresh2_ptrListViewExtrasEnabled = 0x00000014;
    public static final int PullToRefresh2_ptrMode = 0x0000000a;
    public static final int PullToRefresh2_ptrOverScroll = 0x0000000f;
    public static final int PullToRefresh2_ptrRefreshableViewBackground = 0x00000006;
    public static final int PullToRefresh2_ptrRotateDrawableWhilePulling = 0x00000015;
    public static final int PullToRefresh2_ptrScrollingWhileRefreshingEnabled = 0x00000013;
    public static final int PullToRefresh2_ptrShowIndicator = 0x0000000b;
    public static final int PullToRefresh2_ptrSubHeaderTextAppearance = 0x00000011;
    public static final int PullToRefresh2_refreshView = 0x00000005;
    /**
     * Queue_fillcolor is 0 (0x7f0100e5), fontcolor is 1 (0x7f0100e6) and isSell is 2 (0x7f0100e7).
     */
    public static final int[] Queue = {
            0x7f0100e5, 0x7f0100e6, 0x7f0100e7
    };
    public static final int Queue_fillcolor = 0x00000000;
    public static final int Queue_fontcolor = 0x00000001;
    public static final int Queue_isSell = 0x00000002;
    /**
     * RZRQDBPRollInAndOut_pageType is 0 and selects 0x7f0100e8. RevisePassword_pageTag, below,
     * selects 0x7f0100e9.
     */
    public static final int[] RZRQDBPRollInAndOut = {
            0x7f0100e8
    };
    public static final int RZRQDBPRollInAndOut_pageType = 0x00000000;
    public static final int[] RevisePassword = {
            0x7f0100e9
    };
    public static final int RevisePassword_pageTag = 0x00000000;
    /**
     * RoundImage has twelve elements. riBorderRadius is 0 (0x7f0100ea), riShowBorder is 1
     * (0x7f0100eb), and riShowArrowMinWith, spelled as written, is 0xb, which selects the last,
     * 0x7f0100f5.
     */
    public static final int[] RoundImage = {
            0x7f0100ea, 0x7f0100eb, 0x7f0100ec, 0x7f0100ed, 0x7f0100ee,
            0x7f0100ef, 0x7f0100f0, 0x7f0100f1, 0x7f0100f2, 0x7f0100f3,
            0x7f0100f4, 0x7f0100f5
    };
    public static final int RoundImage_riBorderAlpha = 0x00000004;
    public static final int RoundImage_riBorderColor = 0x00000003;
    public static final int RoundImage_riBorderRadius = 0x00000000;
    public static final int RoundImage_riBorderWidth = 0x00000002;
    public static final int RoundImage_riShowArrow = 0x00000005;
    public static final int RoundImage_riShowArrowDirect = 0x00000009;
    public static final int RoundImage_riShowArrowHeight = 0x00000008;
    public static final int RoundImage_riShowArrowMinWith = 0x0000000b;
    public static final int RoundImage_riShowArrowRadius = 0x0000000a;
    public static final int RoundImage_riShowArrowTop = 0x00000006;
    public static final int RoundImage_riShowArrowWidth = 0x00000007;
    public static final int RoundImage_riShowBorder = 0x00000001;
    /**
     * RzrqChangePassword_isJiaoYiMiMa is 0 and selects 0x7f0100f6. SelectStockList_componentId
     * selects 0x7f0100f7.
     */
    public static final int[] RzrqChangePassword = {
            0x7f0100f6
    };
    public static final int RzrqChangePassword_isJiaoYiMiMa = 0x00000000;
    public static final int[] SelectStockList = {
            0x7f0100f7
    };
    public static final int SelectStockList_componentId = 0x00000000;
    /**
     * SimpleNaviBar_inflatedLayoutId is 0 (0x7f0100f8) and textId is 1 (0x7f0100f9).
     */
    public static final int[] SimpleNaviBar = {
            0x7f0100f8, 0x7f0100f9
    };
    public static final int SimpleNaviBar_inflatedLayoutId = 0x00000000;
    public static final int SimpleNaviBar_textId = 0x00000001;
    /**
     * SimpleTable has seven elements, 0x7f0100fa to 0x7f010100. item_layout is 0 and selects
     * 0x7f0100fa. sortType is 6 and selects 0x7f010100. Positions 1 to 3 hold the values also held
     * by ColumnDragableListView.
     */
    public static final int[] SimpleTable = {
            0x7f0100fa, 0x7f0100fb, 0x7f0100fc, 0x7f0100fd, 0x7f0100fe,
            0x7f0100ff, 0x7f010100
    };
    public static final int SimpleTable_contextMenuId = 0x00000005;
    public static final int SimpleTable_contextMenuName = 0x00000004;
    public static final int SimpleTable_enableFastScroll = 0x00000001;
    public static final int SimpleTable_item_layout = 0x00000000;
    public static final int SimpleTable_popTipInterval = 0x00000002;
    public static final int SimpleTable_popTipItemCount = 0x00000003;
    public static final int SimpleTable_sortType = 0x00000006;
    /**
     * StockListBoardSimpleIndustry_bkgg_frameid is 0 and selects 0x7f010101.
     * StockMarketType_marketType selects 0x7f010102.
     */
    public static final int[] StockListBoardSimpleIndustry = {
            0x7f010101
    };
    public static final int StockListBoardSimpleIndustry_bkgg_frameid = 0x00000000;
    public static final int[] StockMarketType = {
            0x7f010102
    };
    public static final int StockMarketType_marketType = 0x00000000;
    /**
     * StockSearch_pageid is 0 (0x7f010103) and frameid is 1 (0x7f010104), the reverse of Apply,
     * where frameid is 0. Passing an Apply index into StockSearch would therefore read the other
     * attribute.
     */
    public static final int[] StockSearch = {
            0x7f010103, 0x7f010104
    };
    public static final int StockSearch_frameid = 0x00000001;
    public static final int StockSearch_pageid = 0x00000000;
    /**
     * TableHeader_whoseHead is 0, which selects 0x7f010105.
     */
    public static final int[] TableHeader = {
            0x7f010105
    };
    public static final int TableHeader_whoseHead = 0x00000000;
    /**
     * ToolBar has eight elements. toolBar_itemPaddingBottom is 0 (0x7f010106) and
     * toolBar_hasRedPoint is 7 (0x7f01010d). These are separate from the ButtonBar attributes of
     * similar name; ButtonBar_itemPaddingBottom selects 0x7f01006d.
     */
    public static final int[] ToolBar = {
            0x7f010106, 0x7f010107, 0x7f010108, 0x7f010109, 0x7f01010a,
            0x7f01010b, 0x7f01010c, 0x7f01010d
    };
    public static final int ToolBar_toolBar_bottomBarHeight = 0x00000004;
    public static final int ToolBar_toolBar_bottomBarWidth = 0x00000003;
    public static final int ToolBar_toolBar_buttonSplitHeight = 0x00000005;
    public static final int ToolBar_toolBar_hasRedPoint = 0x00000007;
    public static final int ToolBar_toolBar_isPageNaviTitle = 0x00000006;
    public static final int ToolBar_toolBar_itemPaddingBottom = 0x00000000;
    public static final int ToolBar_toolBar_itemTextLargeSize = 0x00000002;
    public static final int ToolBar_toolBar_itemTextSize = 0x00000001;
    /**
     * Transaction_transType is 0 and selects 0x7f01010e. ViewPagerPK_orientationPK selects
     * 0x7f01010f, distinct from AndroidColorText_orientation's 0x7f01000e.
     */
    public static final int[] Transaction = {
            0x7f01010e
    };
    public static final int Transaction_transType = 0x00000000;
    public static final int[] ViewPagerPK = {
            0x7f01010f
    };
    public static final int ViewPagerPK_orientationPK = 0x00000000;
    /**
     * ViewScroller_defaultScreen is 0 (0x7f010110), drawPageIndex is 1, canMoveInBoundry is 2,
     * alignParentDirection is 3, and hasNavibar is 4, which selects 0x7f010114.
     */
    public static final int[] ViewScroller = {
            0x7f010110, 0x7f010111, 0x7f010112, 0x7f010113, 0x7f010114
    };
    public static final int ViewScroller_alignParentDirection = 0x00000003;
    public static final int ViewScroller_canMoveInBoundry = 0x00000002;
    public static final int ViewScroller_defaultScreen = 0x00000000;
    public static final int ViewScroller_drawPageIndex = 0x00000001;
    public static final int ViewScroller_hasNavibar = 0x00000004;
    /**
     * WTQUERY_wt_frameid is 0 (0x7f010115), wt_pageid is 1 (0x7f010116) and wt_isHistoryQuery is 2
     * (0x7f010117). Frame comes before page here, as in Apply.
     */
    public static final int[] WTQUERY = {
            0x7f010115, 0x7f010116, 0x7f010117
    };
    public static final int WTQUERY_wt_frameid = 0x00000000;
    public static final int WTQUERY_wt_isHistoryQuery = 0x00000002;
    public static final int WTQUERY_wt_pageid = 0x00000001;
    /**
     * gridPasswordView starts with a lowercase letter and so sorts after every uppercase name.
     * passwordtextColor is 0 (0x7f010118), passwordLength is 5 (0x7f01011d), and passwordType is
     * 7, which selects 0x7f01011f, the highest value in Styleable.
     */
    public static final int[] gridPasswordView = {
            0x7f010118, 0x7f010119, 0x7f01011a, 0x7f01011b, 0x7f01011c,
            0x7f01011d, 0x7f01011e, 0x7f01011f
    };
    public static final int gridPasswordView_passwordLength = 0x00000005;
    public static final int gridPasswordView_passwordTransformation = 0x00000006;
    public static final int gridPasswordView_passwordType = 0x00000007;
    public static final int gridPasswordView_passwordtextColor = 0x00000000;
    public static final int gridPasswordView_paswordgridColor = 0x00000003;
    public static final int gridPasswordView_paswordlineColor = 0x00000002;
    public static final int gridPasswordView_paswordlineWidth = 0x00000004;
    public static final int gridPasswordView_paswordtextSize = 0x00000001;
  }
}

/*
 * Maps numeric page ids to the Android layout resource inflated for each page. A fixed table of
 * {pageId, layoutId} pairs is searched linearly by getLayoutId, and 0 means no layout is known for
 * that id. Several ids share one layout: 82, 86 and 186 all use page_zx_webview, 203 and 310 use
 * page_common_browser, 311 and 340 use page_feedback_sendmessage, and 8 and 337 use page_dp_kline.
 * Pages are therefore told apart by id, not by layout.
 */
package unnamed;

import com.evtanix.android.moneyshot.R;

public class PageLayouts {

	/**
	 * Each row holds exactly two ints: the page id in column 0 and the layout resource in column
	 * 1. The rows are not sorted (368 sits before 324, and 24 after 25), so any lookup must scan
	 * the whole table rather than bisect it. If an id were listed twice, only its first row would
	 * ever be found. A new page needs its own row here before getLayoutId can return a layout for
	 * it.
	 */
	public static final int[][] layoutTable = {
		{ 5,R.layout.page_gg_kline_new },
		{ 8,R.layout.page_dp_kline },
		{ 12,R.layout.page_gg_kline_h_new },
		{ 13,R.layout.page_gg_fenshi_h_new },
		{ 22,R.layout.page_system_config },
		{ 23,R.layout.page_electric_setting },
		{ 25,R.layout.page_setting_floatwindow },
		{ 24,R.layout.page_product_introduce },
		{ 34,R.layout.page_gg_stock_price },
		{ 36,R.layout.page_stock_cjmx },
		{ 38,R.layout.page_statement },
		{ 39,R.layout.page_light_setting },
		{ 41,R.layout.page_push_setting },
		{ 72,R.layout.page_selfstock_setting },
		{ 76,R.layout.page_hangqing_jieduantj_table },
		{ 77,R.layout.page_software_share },
		{ 82,R.layout.page_zx_webview },
		{ 84,R.layout.page_new_column_lm },
		{ 86,R.layout.page_zx_webview },
		{ 97,R.layout.page_font_setting },
		{ 103,R.layout.page_forgetpwd },
		{ 106,R.layout.page_update_force_first},
		{ 107,R.layout.page_update_friendly},
		{ 108,R.layout.page_download_progress},
		{ 109,R.layout.page_update_install},
		{ 110,R.layout.page_update_force},
		{ 111,R.layout.page_push_notice},
		{ 112,R.layout.page_push_webview},
		{ 113,R.layout.page_userinfo_webview },
		{ 114,R.layout.page_update_install_force},
		{ 139,R.layout.page_push_notice_no_check_btn},
		{ 142,R.layout.page_two_step_send_sms},
		{ 143,R.layout.page_three_step_send_sms},
		{ 145,R.layout.page_feedback_list},
		{ 147,R.layout.page_index_setting},
		{ 148,R.layout.component_my_param_setting},
		{ 149,R.layout.page_add_tech},
		{ 156,R.layout.page_mytech_setting},
		{ 157,R.layout.page_msgcenter_layout},
		{ 158,R.layout.page_message_webview},//消息中心里面的webview
		{ 161,R.layout.page_stock_pool_web},
		{ 162,R.layout.page_xugu},
		{ 169,R.layout.page_force_com_pwd },
		{ 170,R.layout.component_pull_to_refresh_expandable_list_zyxx },
		{ 171,R.layout.component_pull_to_refresh_expandable_list_txxx },
		{ 172,R.layout.componet_collection_listview },
		{ 175,R.layout.page_msgcenter_gjyj_view },
		{ 176,R.layout.page_simple_browser },
		{ 177,R.layout.page_letter_list },
		{ 178,R.layout.page_operation_webview},//通用的活動banner頁面
		{ 186,R.layout.page_zx_webview},//消息中心大的通用的頁面
		{ 187,R.layout.page_macd_cloud_jcal_webview},//macd雲模型提醒

		
		//商城
		{ 199,R.layout.page_zhengu_browser },
		{ 200,R.layout.page_ordervip_web },
		{ 201,R.layout.page_vip_news },
		{ 203,R.layout.page_common_browser },
		{ 204,R.layout.page_tzck_browser },//投资参考
		{ 212,R.layout.page_setting_customservice},//客服
		{ 213,R.layout.page_setting_aboutus},//关于我们
		{ 226,R.layout.page_common_blank}, //	空白页面
		{ 244,R.layout.view_channelad}, //渠道广告
		
		{ 300, R.layout.pagequeue_firstpage_frame },
		
		// 贵金属的K线和分时
		{ 301,R.layout.page_metal_jgs_fenshi },
		{ 302,R.layout.page_metal_jgs_kline },
		{ 303, R.layout.page_metal_jgs_fenshi_h_new },
		{ 304, R.layout.page_metal_jgs_kline_h_new },		
		// 其他的贵金属的K线和分时
		{ 305,R.layout.page_metal_sjs_fenshi_portrait },			
		{ 306, R.layout.page_metal_sjs_kline_portrait },
		{ 307, R.layout.page_metal_sjs_kline_h_new },			
		// (silverOrPlantinum)那个铂金白银的K线和分时
		{ 308,R.layout.page_metal_sjs_fenshi_h_new },
		//预警web页面

		{ 309, R.layout.page_stock_warning_webview},
		//将浏览器集成到app内
		{ 310, R.layout.page_common_browser},
		//提交反馈意见
		{ 311, R.layout.page_feedback_sendmessage},
		
		{ 312, R.layout.page_landscape_webview},
		
		//交易登录界面
		{ 313, R.layout.page_trade_login},
		
		//行情导航页
		{ 314, R.layout.pagenavi_hangqing },
		//A股贵金属
		{ 315,R.layout.page_hangqing_guijinshu_table},
		//国际金价
		{ 316,R.layout.page_hangqing_gj_guijinshu_table},		
		//白银铂金
		{ 317,R.layout.page_hangqing_sjs_guijinshu_table},
		
		//自选股
		{ 318, R.layout.page_selfstock},
		
		//一站式服务
		{ 319, R.layout.page_serve},
		{ 320, R.layout.page_pull_to_refresh_news_real_time},
	    //咨讯评论页面
		{ 321, R.layout.page_pull_to_refresh_news_comment},
	    //交易秘技页面
		{ 322, R.layout.page_pull_to_refresh_news_trade_skill},
	    //咨讯头条页面
		{ 323, R.layout.page_pull_to_refresh_news_headline},
	   //参考资料页面
		{ 368, R.layout.page_pull_to_refresh_news_cankao},
		
		//交易导航页
		{ 324, R.layout.pagenavi_trade },
		//交易页
		{325, R.layout.page_transaction },
		//金融委托撤单
		{326, R.layout.page_weituo_chedan },
		//金融交易成交页
		{327, R.layout.page_weituo_chengjiao },
		//转账导航页
		{328, R.layout.pagenavi_transfer },
		//银行到证券
		{329, R.layout.page_weituo_bankto_stock },
		//证券到银行
		{330, R.layout.page_weituo_stockto_bank },
		//银行到证券结果页
		{331, R.layout.page_pull_to_refresh_transfer_results },
		//资金流水
		{332, R.layout.page_pull_to_refresh_transfer_money_flow },
		//价格预警
		{333, R.layout.component_check_prewraning_list },
		{334, R.layout.component_add_prewraning_condition },
		
		{336, R.layout.page_dp_fenshi },
		{337, R.layout.page_dp_kline },
		{338, R.layout.page_dp_kline_h_new },
		{339, R.layout.page_dp_fenshi_h_new },
		
		//意见反馈
		{340, R.layout.page_feedback_sendmessage},
		
		{341, R.layout.page_hexin_hide_funciton},
		//横屏下的自选股
		{342, R.layout.page_selfstock_landscape},
		//外汇 K线
	    {343, R.layout.page_waihui_huobi_fenshi},
		{344, R.layout.page_waihui_huobi_kline},
		{345, R.layout.page_waihui_huobi_fenshi_h_new},
		{346, R.layout.page_waihui_huobi_kline_h_new},
		
		//交易设置页
		{347, R.layout.page_trade_setting},
		
		{348, R.layout.page_trade_info_setting},
		
		{349, R.layout.page_change_trade_password},
		
		{350, R.layout.page_change_capital_password},
		
		//原油 分时
		{351, R.layout.page_yuanyou_fenshi},
		{352, R.layout.page_yuanyou_fenshi_h_new},
		
		//原油 K 线
		{353, R.layout.page_yuanyou_kline},
		{354, R.layout.page_yuanyou_kline_h_new},
		
		{355, R.layout.page_unopen_account},
		
		{356, R.layout.pagenavi_trade_query},
	    //历史成交
		{357, R.layout.page_hisotry_chengjiao},
		//历史委托
		{358, R.layout.page_hisotry_weituo},
		{359, R.layout.page_trade_closed},
		
		{ 1001, R.layout.pagequeue_stock },
		{ 1002, R.layout.pagequeue_zixun },
		{ 1003,R.layout.pagequeue_messagecenter },
		{ 2001, R.layout.page_hxim_chat },
		{ 2002, R.layout.page_lunjintang },
		
	};
	
	/**
	 * Delegates to findLayoutId. Callers must treat a result of 0 as an unknown page, because 0 is
	 * never a valid resource id.
	 */
	public static int getLayoutId(int pageId){
		int layoutId = 0;
		layoutId = findLayoutId(pageId);
		return layoutId;
	}

	/**
	 * Scans the table from the top. For pageId 324 the loop passes the row for 368, matches the
	 * row for 324, and returns R.layout.pagenavi_trade. For an id that is not listed, such as 999,
	 * no row matches and result keeps its initial value of 0.
	 */
	private static int findLayoutId(int pageId) {
		int result=0;
		for(int i=0; i<layoutTable.length; i++){
			if(pageId == layoutTable[i][0]){
				result = layoutTable[i][1];
				// Stops at the first match, so an earlier duplicate row would hide any later one.
				break;
			}
		}
		return result;
	}
}

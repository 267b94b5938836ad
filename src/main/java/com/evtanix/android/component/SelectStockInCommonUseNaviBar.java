/*
 * A navigation bar that shows a subtitle for a stock-screening page. parseRuntimeParam reads a
 * model id and a sub type from an IntPair parameter and builds the subtitle at once. onForeground
 * later copies that subtitle into the text view found after inflation. The text comes from
 * getSelectStockSubTitle, which joins a period prefix chosen by the sub id with a suffix chosen
 * from getSelectStockTypeFromModelId. The other page lifecycle callbacks do nothing.
 */
package com.evtanix.android.component;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evtanix.android.moneyshot.R;

import unnamed.IntPair;
import unnamed.PageComponent;
import unnamed.RuntimeParam;

public class SelectStockInCommonUseNaviBar extends RelativeLayout implements PageComponent {

    private TextView subTitleView;
    /**
     * Null until parseRuntimeParam runs; after that it is never null, though it may be empty.
     */
    private String subTitle;

    public SelectStockInCommonUseNaviBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public SelectStockInCommonUseNaviBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SelectStockInCommonUseNaviBar(Context context) {
        super(context);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        initViews();
    }

    private void initViews() {
        subTitleView = (TextView) findViewById(R.id.select_stock_sub_title);
    }

    public int OnNotifyProcess(String message) {
        return 0;
    }

    @Override
    public void lock() {

    }

    @Override
    public void onActivity() {

    }

    @Override
    public void onBackground() {

    }

    /**
     * Skipped while subTitle is null, so a bar that never received a parameter keeps whatever text
     * its view already has.
     */
    @Override
    public void onForeground() {
        if (subTitle != null) {
            subTitleView.setText(subTitle);
        }
    }

    @Override
    public void onPageFinishInflate() {

    }

    @Override
    public void onRemove() {

    }

    @Override
    public void parseRuntimeParam(RuntimeParam param) {
        // Both ids stay 0 when the parameter has another value type or a non-IntPair value; model
        // id 0 matches no case, so the subtitle becomes the empty string.
        int freeInfoModelId = 0;
        int subType = 0;
        Object obj = param.getValue();
        if (param.getValueType() == 31 && (obj instanceof IntPair)) {
            IntPair pair = (IntPair) obj;
            freeInfoModelId = ((IntPair) obj).getFirst();
            subType = pair.getSecond();
        }
        subTitle = getSelectStockSubTitle(freeInfoModelId, subType);
    }

    @Override
    public void unlock() {

    }

    /**
     * The result is never null. For model ids 4961, 4963, 4964 and 4965 it joins a period prefix
     * for sub ids 5 to 10 with a suffix from the derived type. For example, 4963 with sub id 7
     * gives type 2, and so "60日" followed by "跌". Sub ids outside 5 to 10 add no prefix.
     */
    public String getSelectStockSubTitle(int freeModelId, int subModelId) {

        StringBuffer strSubTitle = new StringBuffer();
        int selectStockType = getSelectStockTypeFromModelId(freeModelId, subModelId);
        switch (freeModelId) {
            case 4961: // 新高新低
            case 4963: // 涨幅异动
            case 4964: // 换手异动
            case 4965: // 量比异动
                switch (subModelId) {
                    case 5: // 250周期
                        strSubTitle.append("250日");
                        break;
                    case 6:// 100周期
                        strSubTitle.append("100日");
                        break;
                    case 7:// 60周期
                        strSubTitle.append("60日");
                        break;
                    case 8:// 30周期
                        strSubTitle.append("30日");
                        break;
                    case 9:// 10周期
                        strSubTitle.append("10日");
                        break;
                    case 10:// 5周期
                        strSubTitle.append("5日");
                        break;

                    default:
                        break;
                }

                switch (selectStockType) {
                    case 1: //新高、涨幅
                        strSubTitle.append("涨");
                        break;
                    case 2:// 新低、跌幅
                        strSubTitle.append("跌");
                        break;
                    case 3://换手异动
                        strSubTitle.append("换");
                        break;
                    case 4://量比异动
                        strSubTitle.append("高");
                        break;

                    default:
                        break;
                }
                break;
            // Here the derived type is the sub id itself, so only sub ids 10, 11 and 12 produce
            // text; 4962 with sub id 12 yields "MACD", and any other sub id gives an empty string.
            case 4962: // 牛熊突破
                switch (selectStockType) {
                    case 10:// KDJ 牛熊
                        strSubTitle.append("KDJ");
                        break;
                    case 11: // 布林 牛熊
                        strSubTitle.append("布林线");
                        break;
                    case 12: //MACD 牛熊
                        strSubTitle.append("MACD");
                        break;

                    default:
                        break;
                }

                break;

            // Model ids 65019 and 65020 get types of their own from the mapping but have no case
            // here, so their subtitle is empty.
            default:
                break;
        }


        return strSubTitle.toString();
    }

    /**
     * Maps each listed model id to a fixed type number, except 4962, which passes the sub id
     * through unchanged; unlisted ids give 0.
     */
    public static int getSelectStockTypeFromModelId(int modelId, int subModelId) {
        int selectStockType = 0;
        switch (modelId) {
            case 4961: //新高新低
                selectStockType = 1;
                break;
            case 4962: //牛熊突破
                selectStockType = subModelId;
                break;
            case 4963: // 涨幅异动
                selectStockType = 2;
                break;
            case 4964: // 换手异动
                selectStockType = 3;
                break;
            case 4965: // 量比异动
                selectStockType = 4;
                break;
            case 65019: // 指标新高
                selectStockType = 101;
                break;
            case 65020: // 指标新低
                selectStockType = 102;
                break;
            default:
                break;
        }
        return selectStockType;
    }

}

/*
 * Shows sell and buy price rows for the current stock on top of StockBaseMMPriceView, which
 * supplies tableData, colorData and selectedIndex. request() buffers a query with code 1269 under
 * the id from getFrameId(). receive() copies the twenty fieldIds of the returned table into new
 * arrays, which a posted runnable swaps in before invalidating. clear() and onForeground() reset
 * the rows to "--" placeholders depending on pageState, and onForeground also reapplies theme
 * colors to nearby border views.
 */
package com.evtanix.android.component;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.evtanix.android.moneyshot.R;
import com.evtanix.android.theme.ThemeManager;
import com.evtanix.middleware.MiddlewareProxy;
import com.evtanix.middleware.data.mobile.StuffTableStruct;
import com.evtanix.util.HexinUtils;

import unnamed.LandFrameIdListener;
import unnamed.ServerMessage;
import unnamed.StatHelper;

/**
 * 分时页面盘口显示控件
 *
 */
public class StockYDMM extends StockBaseMMPriceView implements LandFrameIdListener{
	/**
	 * Placeholder text. getCurrenrPrice treats a row that still holds it as having no price.
	 */
	public static final String defalutValue = "--";

	/**
	 * 从mobile表中取数据的フィールドID
	 */
	private static final int[] fieldIds = new int[] { 156, 157, 152, 153, 34, 35, 32, 33, 30, 31,
	    24,  25, 26,  27, 28, 29, 150, 151, 154, 155};

	protected static String[] labels = new String[] { "卖价", "买价" };

	/**
	 * -1 means no landscape frame id has been set through setmCurLandFrameid.
	 */
	private int landscapeFrameId = -1;


	public StockYDMM(Context context) {
		super(context);
		this.priceLabels = labels;
	}

	public StockYDMM(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.priceLabels = labels;
	}


	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();

		setOnLongClickListener(new OnLongClickListener() {

			@Override
			public boolean onLongClick(View v) {
				return handleLongClickEvent();
			}
		});
	}

	@Override
	public boolean handleLongClickEvent(){
        boolean result = false;
        // The statistic is sent only when the base class reports the long click as handled.
        if(super.handleLongClickEvent()){
            StatHelper.sendStockEventFlagged(1, "maimaixiadan", stockInfo, true);
            result = true;
        }
        return result;
	}

	@Override
	public void receive(ServerMessage message) {
		// Every table is taken; there is no needSetData gate here. The new arrays are assigned
		// inside the posted runnable, so the fields change on the UI thread and a plain
		// invalidate() is enough there.
		if (message instanceof StuffTableStruct) {
			int count = fieldIds.length;
			final String[][] prices = new String[count][];
			final int[][] colors = new int[count][];
			StuffTableStruct stuffTableStruct = (StuffTableStruct) message;
			for (int i = 0; i < count; i++) {
				prices[i] = stuffTableStruct.getData(fieldIds[i]);
				colors[i] = stuffTableStruct.getDataColor(fieldIds[i]);
			}
			if (prices != null && colors != null && prices.length > 0
					&& prices.length == colors.length) {
				post(new Runnable() {

                    @Override
                    public void run() {
                        tableData = prices;
                        colorData = colors;
                        invalidate();
                    }
                });
			}
		}
	}

	private int getFrameId() {
		int id;
		// In landscape with an id set, that id is used. Otherwise the current page's frame id is
		// used, or 2205 when there is no UI manager or page.
		if(HexinUtils.isLandscape() && this.landscapeFrameId != -1){
			id = this.landscapeFrameId;
		}else{
			if (MiddlewareProxy.getUiManager() != null
					&& MiddlewareProxy.getUiManager().getCurrentPage() != null) {
				id = MiddlewareProxy.getUiManager().getCurrentPage().getFrameId();
			} else {
				id = 2205;
			}
		}
		return id;
	}

	@Override
	public void request() {
		// Hidden views and views without a stock code add nothing. The query is only buffered, not
		// sent.
		if(this.getVisibility() != View.VISIBLE || this.stockInfo == null || this.stockInfo.stockCode == null
				|| TextUtils.equals("", this.stockInfo.stockCode)){
			return;
		}
		final StringBuilder builder = new StringBuilder();
		builder.append("\r\nstockcode=").append(this.stockInfo.stockCode);
		MiddlewareProxy.addRequestToBuffer(getFrameId(), 1269,
				getInstanceid(), builder.toString());
	}
	
	@Override
	public void removeRequestStruct(){
		MiddlewareProxy.removeRequestStruct(getFrameId(),1269,getInstanceid());
	}

	@Override
	public void onForeground() {
		// State 2 comes from clear() acting on state 3, so returning from it rebuilds the
		// placeholders before the view is marked shown (1).
		super.onForeground();
		//当由后台切换到前台时
		if(pageState == 2){
			createDividerPaint();
		}
		pageState = 1;
		setBackgroundColor(ThemeManager.getColor(getContext(), R.color.bg_color_182125));
		dispatchPriceChange();
	}

	/**
	 * 通知分割线颜色变化
	 */
	private void dispatchPriceChange(){
		// middle_border and bottom_border are looked up under the parent, and left_border under
		// the grandparent. Any that are missing are skipped.
		ViewGroup parent = (ViewGroup) this.getParent();
		if(parent != null){
			View child = parent.findViewById(R.id.middle_border);
			if(child != null){
				child.setBackgroundColor(ThemeManager.getColor(getContext(), R.color.wd_divider));
			}
			child = parent.findViewById(R.id.bottom_border);
			if(child != null){
				child.setBackgroundColor(ThemeManager.getColor(getContext(), R.color.wd_divider));
			}
			parent = (ViewGroup) parent.getParent();
			if(parent != null){
				child = parent.findViewById(R.id.left_border);
				if(child != null){
					child.setBackgroundColor(ThemeManager.getColor(getContext(), R.color.wd_divider));
				}
			}
		}
	}

	@Override
	public int getPageType() {
		return 3;
	}

	/**
	 * 清空数据
	 */
	@Override
	public void clear() {
		// The buffered request is removed in every state, but only state 1 also resets the rows.
		removeRequestStruct();
		if(pageState == 1){
			createDividerPaint();
		}else if(pageState == 3){
			pageState = 2;
		}
	}

	/**
	 * 重新生成空数据
	 */
	private void createDividerPaint() {
		// Fills all twenty rows with a single "--" in white, clears the selection and redraws.
		this.selectedIndex = -1;
		int labelLength = fieldIds.length;
		tableData = new String[labelLength][1];
		colorData = new int[labelLength][1];
		for (int i = 0; i < labelLength; i++) {
			tableData[i][0] = defalutValue;
			colorData[i][0] = 0xffffffff;
		}
		postInvalidate();
	}


	@Override
	public String getCurrenrPrice(boolean isBuy) {
		String value = "";
		// isBuy reads row 8; otherwise row 10 is read. A missing row or a placeholder gives null.
		int buysellindex = 8;
		if (isBuy) {
			buysellindex = 8;
		}else{
			buysellindex = 10;
		}
		if (tableData != null && tableData.length > buysellindex) {
			String[] buyPrice = tableData[buysellindex];
			if (buyPrice != null && buyPrice.length > 0 && !defalutValue.equals(buyPrice[0])) {
				value = buyPrice[0];
			}else{
				return null;
			}
		}else{
			return null;
		}
		return value;
	}

	@Override
	public String getCurrentSelectValueString() {
		int indexRow = -1;
		// Selection 0 maps to row 4 and selection 1 to row 5, which are read at tableData indexes
		// 8 and 10. Any other selection returns null.
		if (selectedIndex == 0) {
			//卖一行
			indexRow = 4;
		}else if(selectedIndex == 1){
			//买一行
			indexRow = 5;
		}

		if (tableData != null && tableData.length > 0 && indexRow >= 0 && indexRow * 2 < tableData.length ) {
			String[] todayPrices = tableData[indexRow * 2];
			if (todayPrices != null && todayPrices.length > 0) {
				return todayPrices[0];
			}
		}else{
			return null;
		}
		return null;
	}

	@Override
	public void sendCbasWhenClick() {
	}

	@Override
	public void notifyFlashOrderStatus(boolean status){
		// A false status drops the selection and redraws without the highlight.
		if(!status){
			selectedIndex = -1;
			invalidate();
		}
	}

    @Override
    public void handleBuyEvent() {
        super.handleBuyEvent();
        // After the base handling, this sends the event name fenshi_maimaixiadan.mairu.
        StatHelper.sendStockEventFlagged(1, String.format("fenshi_%s.mairu", "maimaixiadan"), null, false);
    }

    @Override
    public void handleSellEvent() {
        super.handleSellEvent();
        StatHelper.sendStockEventFlagged(1, String.format("fenshi_%s.maichu", "maimaixiadan"), null, false);
    }

    @Override
	public void setmCurLandFrameid(int landFrameId) {
		this.landscapeFrameId = landFrameId;
	}
}

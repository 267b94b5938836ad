/*
 * Static registry of five contract types, built once in the static initializer and kept in an
 * ordered list. It is indexed two ways: codeMap by getCode and nameMap by getTradeCode.
 * findByCode, findByName and the helpers built on findByName return null for empty keys or unknown
 * entries, and indexOf gives a type's position in the list. The class also holds trading helpers:
 * a forgotten-password dialog that can start a phone call, numeric user id parsing, fee
 * calculation from strings, last-dot search and a retry-limit check. The maps and the list are
 * returned directly, so callers share these mutable instances.
 */
package unnamed;

import android.app.Dialog;
import android.content.Context;
import android.content.res.Resources;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.evtanix.android.moneyshot.R;
import com.evtanix.android.weituo.component.Transaction;
import com.evtanix.middleware.MiddlewareProxy;
import com.evtanix.util.HexinUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 黄金交易工具类
 * 
 */
public class GoldUtils {
	private static Map<String, Transaction.StockType> codeMap = new HashMap<String, Transaction.StockType>();
	private static Map<String, Transaction.StockType> nameMap = new HashMap<String, Transaction.StockType>();
	private static List<Transaction.StockType> transactions = new ArrayList<Transaction.StockType>();
	/**
	 * Plain code lists separate from the registry; for example "AU9999" is listed here but has no
	 * entry in codeMap.
	 */
	public static final String[] auCodes = new String[]{"AUTD","mAUTD","AUTN1","AUTN2","AU100","AU9995","AU9999","AU50","Au995","iAu100","iAu995","iAu999"};
	public static final String[] agCodes = new String[]{"AGTD","AG9999","AG999"};
	
	static{
		
		// 创建标的列表。
        transactions.add(new Transaction.StockType("黄金延期", "Au(T+D)", "AUTD", 1000, 1));
        transactions.add(new Transaction.StockType("迷你黄金延期", "mAu(T+D)", "mAUTD", 100, 1));
        transactions.add(new Transaction.StockType("白银延期", "Ag(T+D)", "AGTD", 1000, 0.001f));
        transactions.add(new Transaction.StockType("黄金T+N1", "Au(T+N1)", "AUTN1", 100, 1));
        transactions.add(new Transaction.StockType("黄金T+N2", "Au(T+N2)", "AUTN2", 100, 1));

        // Each type is indexed by getCode in codeMap and by getTradeCode in nameMap; a later
        // duplicate key would overwrite the earlier entry in its map.
        final int size = transactions.size();
        for (int i = 0; i < size; i++) {
            final Transaction.StockType special = transactions.get(i);
            codeMap.put(special.getCode(), special);
            nameMap.put(special.getTradeCode(), special);
        }
	}
	
	
	/**
	 * 获取以Code为键的黄金标的表
	 * @return
	 */
	public static Map<String, Transaction.StockType> getCodeMap(){
		return codeMap;
	}
	
	/**
	 * 根据Code查找黄金标的
	 * @param	String	code	标的代码
	 * @return	StockType			标的对象
	 */
	public static Transaction.StockType findByCode(String code) {
		// Null and empty codes both return null without a map lookup.
		return !TextUtils.isEmpty(code) ? codeMap.get(code) : null;
	}
	
	/**
	 * 根据Name查找黄金标的
	 * @param	String	name	交易代码
	 * @return	StockType			标的对象
	 */
	public static Transaction.StockType findByName(String name) {
		return !TextUtils.isEmpty(name) ? nameMap.get(name) : null;
	}
	
	/**
	 * 根据Name查找黄金标的
	 * @param	String	name	交易代码
	 * @return	String				标的显示名称
	 */
	public static String getDisplayNameByName(String name){
		Transaction.StockType type = findByName(name);
   		return type != null ? type.getName() : null;
	}
	
	/**
	 * 根据Name查找黄金标的
	 * @param	String	name	交易代码
	 * @return	String				标的代码
	 */
	public static String getCodeByName(String name){
		Transaction.StockType type = findByName(name);
   		return type != null ? type.getCode() : null;
	}
	
	/**
	 * 获取所有黄金标的
	 * @return List<StockType>	标的列表
	 */
    public static List<Transaction.StockType> getTransactions() {
        return transactions;
    }
    
    /**
	 * 展示忘记密码提示
	 */
    public static void showForgetPwdDialog(final Context context,final String phoneNum){
    	
    	Resources res = context.getResources();
    	String leftBtnText = res.getString(R.string.button_cancel);
		String rightBtnText = res.getString(R.string.wt_call_phone);
		String title = "";
		String content = phoneNum;
		
		final Dialog dlg = DialogFactory.createConfirmDialog(context, title, content, leftBtnText, rightBtnText);
		
		Button leftButton = (Button)dlg.findViewById(R.id.cancel_btn);
		Button rightButton = (Button)dlg.findViewById(R.id.ok_btn);
		TextView promptContent = (TextView)dlg.findViewById(R.id.prompt_content);
		// The prompt shows the resource text with the phone number substituted, replacing the raw
		// number passed in as content.
		String confirmMsg = String .format(context.getResources ().getString(R.string.wt_forget_pwd_dialog_conetent), phoneNum);
		int margin = res.getDimensionPixelOffset(R.dimen.mgkh_default_320dp_of_5);
		promptContent.setPadding(0, margin, 0, margin);
		promptContent.setText(confirmMsg);
		promptContent.setGravity(Gravity.CENTER);
		
		//去掉title
		View title_layout = dlg.findViewById(R.id.dialog_title);
		title_layout.setVisibility(View.GONE);
		
		View top_line = dlg.findViewById(R.id.top_line);
		top_line.setVisibility(View.GONE);
		
		leftButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dlg.dismiss();
			}
		});
		
		// The right button starts a call to the same number and then closes the dialog; the left
		// button only closes it.
		rightButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				HexinUtils.startPhoneCallActivity(context, phoneNum);
				dlg.dismiss();
			}
		});
		
		dlg.show();
    }
    
    /**
     * 是否包含某个交易代码
     * @return
     */
    public static boolean containsName(String code)
    {
    	// Looks up the trade-code keys in nameMap, not codeMap.
    	return nameMap.containsKey(code);
    }
    
    /**
     * Returns 0 when there is no user, when the user is temporary, when HexinUtils.isNumerical
     * rejects the id, or when the id overflows int (for example "99999999999" throws
     * NumberFormatException, which is caught).
     */
    public static int getUserNumber(){
    	UserInfo userInfo = MiddlewareProxy.getUserInfo();
    	int userId = 0;
    	if(userInfo != null && !userInfo.isTemporary() ){
    		String userCode= userInfo.getUserId();
    		if(HexinUtils.isNumerical(userCode)){
    			try{
    				userId = Integer.valueOf(userCode);
    			}catch (NumberFormatException e) {
					e.printStackTrace();
				}
    		}
    	}
    	return userId;
    }
    
    /**
     * 标的在列表中的位置（下标）
     * @param stockType
     * @return
     */
    public static int indexOf(Transaction.StockType stockType)
    {
    	// Matches by code only, so a different StockType object with the same code gets that
    	// entry's index. A null type, an empty code or no match gives -1.
    	if( stockType != null && !TextUtils.isEmpty(stockType.getCode()) )
    	{
			final int size = transactions.size();
	        for (int i = 0; i < size; i++)
	        {
	            final Transaction.StockType special = transactions.get(i);
	            if( stockType.getCode().equals(special.getCode()) )
	            {
	            	return i;
	            }
	        }
    	}
    	return -1;
    }
    
    /**
     * 计算金额
     * @param price 价格
     * @param amount 数量
     * @param feeRatio 费率
     * @param factor 交易乘数
     * @param close_today 是否平今
     * @return
     */
    public static String calcAmount(String price,String amount,String feeRatio,String factor,String close_today)
    {
    	String totalAmount = null;
    	if(HexinUtils.isNumerical(price,amount,feeRatio,factor,close_today)){
			
			try{
				double dPrice = Double.valueOf(price);
				double dAmount = Double.valueOf(amount);
				double dFeeRatio = Double.valueOf(feeRatio);
				double dFeeTradefactor = Double.valueOf(factor);
				// A close_today such as "1.0" that reaches here makes Integer.valueOf throw; the
				// exception is caught and null is returned.
				int dCloseToday = Integer.valueOf(close_today);
				// Fee is closeToday × factor × price × amount × ratio, formatted by
				// HexinUtils.formatDouble to 2 decimals. Example: price 300, amount 2, ratio
				// 0.0005, factor 1000, close_today 1 gives 300; close_today 0 gives 0.
				double dFeeMoney = dCloseToday*dFeeTradefactor*dPrice*dAmount*dFeeRatio;
				totalAmount = HexinUtils.formatDouble(dFeeMoney,2);
			}catch (Exception e) {
				e.printStackTrace();
			}
		}
    	return totalAmount;
    }
    
    /**
     * 查找最后一个小数点的位置
     * @param str 字符串
     * @return
     */
    public static int lastDotIndex(String str)
    {
    	if(TextUtils.isEmpty(str))
    		return -1;
    	
        // Scans the whole string and keeps the last '.' seen; for example "12.3.4" gives 4 and
        // "123" gives -1.
        int pointIndex = -1;
        for (int i = 0; i < str.length(); i++) {
            if (str.charAt(i) == '.') {
                pointIndex = i;
            }
        }
        return pointIndex;
    }
    
    public static boolean exceedsLimit(String amount)
    {
    	int limit = VersionControlConfig.getTradeRetryLimit();
    	boolean flag = false;
    	// A limit of 0 or below disables the check. Otherwise an amount equal to the limit already
    	// counts: with limit 5, "5" is true and "4.9" is false.
    	if(limit>0&&HexinUtils.isNumerical(amount)){
    		flag = Double.parseDouble(amount)>=limit;
    	}
    	return flag;
    }
}

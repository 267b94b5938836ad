/*
 * Backs a list of saved account names held in a string array. Each row shows the trimmed name,
 * centred or left-aligned according to gravityMode, with a delete icon only in mode 2. Tapping the
 * icon opens a confirm dialog. Confirming removes the stored user name; when that succeeds, a copy
 * of the array without the row is built and the spinner listener is told. The list then either
 * shows the remaining names and puts the first one into the edit text, or asks the popup to close
 * once none are left.
 */
package unnamed;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.evtanix.android.moneyshot.R;
import com.evtanix.android.theme.ThemeManager;
import com.evtanix.android.weituo.component.HexinSpinnerExpandView;
import com.evtanix.util.HexinUtils;

/**
 * 账号列表显示项的适配器，显示账号以及删除图标，主要处理删除功能的监听处理以及界面显示的处理
 *
 */
public class LoginAccountAdapter extends BaseAdapter {
	/**
	 * The last confirm dialog opened; a new delete tap closes any one still showing before opening
	 * another.
	 */
	private Dialog dialog;

	private HexinSpinnerExpandView.OnSpinnerItemDeleteListener spinnerListener;

	private HexinSpinnerExpandView.OnEditTextChangeListener editTextListener;

    /**
     * 删除图标的显示模式，默认是不显示，2为显示
     * */
	private int mode = 0;

	/**
	 * 居中显示模式，0为居左，1为居中,默认是居左
	 */
	private int gravityMode = 0;

	private Context context;

	/**
	 * Replaced by a shorter array after each successful delete; getCount and getItem read it
	 * directly, so it must not be null.
	 */
	private String[] accounts;

	/**
	 * @param mode 删除图标的显示模式，默认是不显示，2为显示
	 */
	public LoginAccountAdapter(Context context,String[] accounts,int mode){
		this.context = context;
		this.accounts = accounts;
		this.mode = mode;
	}

	public LoginAccountAdapter(Context context,String[] accounts,int mode,int gravityMode){
		this(context,accounts,mode);
		// Any gravityMode other than 1 keeps rows left-aligned and vertically centred.
		this.gravityMode = gravityMode;
	}

	public int getMode() {
		return mode;
	}

	@Override
	public int getCount() {
		return accounts.length;
	}

	@Override
	public Object getItem(int position) {
		return accounts[position];
	}

	/**
	 * 设置弹出框的监听
	 * @param listener
     */
	public void setSpinnerListener(HexinSpinnerExpandView.OnSpinnerItemDeleteListener listener){
		spinnerListener = listener;
	}

	/**
	 * 设置输入框的监听
	 * @param listener
     */
	public void setEditTextListener(HexinSpinnerExpandView.OnEditTextChangeListener listener){
		editTextListener = listener;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		String account  = accounts[position];
		ViewHolder holder = null;
		// A new row is inflated and themed only when no recycled view is given; recycled rows
		// reuse the holder stored in their tag.
		if(convertView==null){
			holder = new ViewHolder();

			convertView = LayoutInflater.from(context).inflate(R.layout.component_weituo_login_yyb_list_item, null);
			holder.iconView=(ImageView)convertView.findViewById(R.id.image_icon);
			holder.yybText =(TextView) convertView.findViewById(R.id.yyb_text);
			holder.deleteIcon = (ImageView)convertView.findViewById(R.id.delete_icon);
			holder.iconView.setImageResource(ThemeManager.getDrawableRes(context, R.drawable.jiaoyi_login_pulldown_listview_addqs_icon));
			holder.deleteIcon.setImageResource(ThemeManager.getDrawableRes(context, R.drawable.delete_account));
			holder.yybText.setTextColor(ThemeManager.getColor(context, R.color.text_dark_color));
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder)convertView.getTag();
		}
		// The leading icon is hidden on every row.
		holder.iconView.setVisibility(View.GONE);
		// A null entry is shown as empty text.
		holder.yybText.setText(account != null?account.trim():"");

		if(gravityMode == 1){
			holder.yybText.setGravity(Gravity.CENTER);
		}else{
			holder.yybText.setGravity(Gravity.CENTER_VERTICAL);
		}

		if(mode == 2){
			holder.deleteIcon.setVisibility(View.VISIBLE);
			// The listener is set again on every bind because a recycled row may now stand for a
			// different position.
			holder.deleteIcon.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View arg0) {
					if (dialog != null && dialog.isShowing()){
						dialog.dismiss();
					}
					StatHelper.trackPage("shipanjiaoyi.shanchuzijinhao");
					deleteAccount(context, accounts, position);
				}
			});
		}else{
			holder.deleteIcon.setVisibility(View.GONE);
		}
		return convertView;
	}

	/**
	 * 弹出确认对话框，确认后删除指定位置的账号
	 * @param context
	 * @param accounts
	 * @param position
     */
	private void deleteAccount(final Context context, final String[] accounts, final int position){

		// The dialog is stored in the field so later taps and its own buttons can close it.
		dialog = DialogFactory.createConfirmDialog(context,
				context.getString(R.string.login_account_dialog_title),
				context.getString(R.string.login_account_dialog_message),
				context.getString(R.string.login_account_dialog_cancel),
				context.getString(R.string.login_account_dialog_ok));

		Window window = dialog.getWindow();
		int type = 1003;
		window.setType(type);

		Button okBtn = (Button)dialog.findViewById(R.id.ok_btn);
		okBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// The array and position captured at tap time are checked again before use, since
				// the adapter's data may have been replaced in the meantime.
				if(accounts!=null&&position>=0&&position<accounts.length){
					String account = accounts[position] != null?accounts[position].trim():"";
					// The list is changed only when the stored name was actually removed.
					boolean deleteFalg = HexinUtils.deleteTHSLastUserName(context, account);
					if(deleteFalg){
						//剩余被删除后的账户号
						String[] newAccounts = new String[accounts.length-1];
						int count = 0;
						for(int i=0;i<accounts.length;i++){
							if(i!=position){
								newAccounts[count] = accounts[i];
								count++;
							}
						}

						// The spinner is told the deleted position before the adapter's data is
						// replaced.
						if(spinnerListener!=null){
							spinnerListener.deleteSpinnerItem(position);
						}
						// If names remain, the list refreshes and the first one goes to the edit
						// text; if none remain, the popup is closed.
						if(newAccounts.length>=1){
							LoginAccountAdapter.this.accounts = newAccounts;
							notifyDataSetChanged();
							if(editTextListener!=null){
								editTextListener.notifyEditTextChanged(newAccounts[0]);
							}
						}else{//全部删除后关闭列表
							if(spinnerListener!=null){
								spinnerListener.closePopupWindow();
							}
						}

					}
					StatHelper.trackPage("shipanjiaoyi.querenshanchu");
					// The dialog closes whether or not the delete succeeded.
					dialog.dismiss();
				}
			}
		});

		Button cancelBtn = (Button)dialog.findViewById(R.id.cancel_btn);
		cancelBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				StatHelper.trackPage("shipanjiaoyi.quxiaoshanchu");
				dialog.dismiss();
			}
		});
		dialog.show();

	}
	static class ViewHolder{
		ImageView iconView ;
		TextView yybText;
		ImageView deleteIcon;
	}

}

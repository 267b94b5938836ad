/*
 * Shows a two-row settings list. The first row toggles an automatic power-saving flag kept in the
 * private preferences file "electric_setting.dat"; the second sends an ActionRequest through
 * MiddlewareProxy. initView fills a SettingAdapter with the fixed items and registers this view as
 * the item click listener. getView reloads the flag from preferences before drawing the first row,
 * and onItemClick flips that in-memory flag, writes it back and updates the check mark. The
 * PageComponent lifecycle hooks have empty bodies.
 */
package com.evtanix.android.component;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckedTextView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evtanix.android.moneyshot.R;
import com.evtanix.android.theme.ThemeManager;
import com.evtanix.android.view.HexinAbsListView;
import com.evtanix.middleware.MiddlewareProxy;

import java.util.ArrayList;

import unnamed.ActionRequest;
import unnamed.PageComponent;
import unnamed.RuntimeParam;

/**
 * 电量设置组件
 * 
 */
public class ElectricSetting extends HexinAbsListView implements PageComponent, AdapterView.OnItemClickListener {
	private SettingAdapter adapter;

	/**
	 * An item's index here is the row position handled in onItemClick and getView: 0 is the toggle
	 * row and 1 is the action row.
	 */
	private final SettingItem[] settingItems = new SettingItem[] {
			new SettingItem("自动省电", "电量低于15%时停止自动刷新"), new SettingItem("屏幕亮度", "设置屏幕亮度") };
	/**
	 * In-memory copy of the stored flag; initView resets it to false, and getView reloads it from
	 * preferences.
	 */
	private boolean automatic;

	class SettingItem {
		public String name;
		public String hint;

		public SettingItem(String name, String hint) {
			this.name = name;
			this.hint = hint;
		}
	}

	public ElectricSetting(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initView();
	}

	public ElectricSetting(Context context) {
		this(context, null);
	}

	public ElectricSetting(Context context, AttributeSet attrs) {
		this(context, attrs, 0);

	}

	private void initView() {
		this.automatic = false;
		this.setBackgroundColor(ThemeManager.getColor(getContext(),
				R.color.global_bg));
		this.setDivider(new ColorDrawable(ThemeManager.getColor(getContext(),
				R.color.list_divide_color)));
		// A 1 px divider in the theme's list divider color separates the rows.
		this.setDividerHeight(1);
		adapter = new SettingAdapter();
		adapter.setItems(settingItems);
		setAdapter(adapter);
		setOnItemClickListener(this);
	}

	@Override
	public void onPageFinishInflate() {

	}

	@Override
	public void parseRuntimeParam(RuntimeParam paramPiar) {

	}

	@Override
	public void onActivity() {

	}

	@Override
	public void onRemove() {

	}

	@Override
	public void onBackground() {

	}

	@Override
	public void onForeground() {

	}

	@Override
	public void lock() {

	}

	@Override
	public void unlock() {

	}

	public int OnNotifyProcess(String s) {

		return 0;
	}

	@Override
	public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
		switch (position) {
		case 0:
			// Flipping relies on getView having loaded the stored value first. The new value is
			// committed before the check mark changes.
			this.automatic = !this.automatic;
			setInitInfo("isautomatic", this.automatic);
			// The check mark is set directly on the tapped row, so the list does not need to be
			// redrawn.
			if (view instanceof LinearLayout) {
				LinearLayout layout = (LinearLayout) view;
				CheckedTextView checkedTextView = (CheckedTextView) layout
						.findViewById(R.id.electric_check);
				checkedTextView.setChecked(automatic);
			}
			break;
		case 1:
			if (view instanceof LinearLayout) {
				// The request is sent only when the tapped row is a LinearLayout.
				ActionRequest actionRequest = new ActionRequest(1, 2288, false);
				MiddlewareProxy.executorAction(actionRequest);
			}
			break;
		default:
			break;
		}
	}

	class SettingAdapter extends BaseAdapter {
		private ArrayList<SettingItem> items = new ArrayList<SettingItem>();

		@Override
		public boolean isEnabled(int position) {
			return true;
		}

		public void setItems(SettingItem[] items) {
			// A null array leaves the current items as they are; otherwise the items are copied
			// into a new list and the list is redrawn.
			if (items != null) {
				ArrayList<SettingItem> list = new ArrayList<SettingItem>();
				for (int i = 0; i < items.length; i++) {
					list.add(items[i]);
				}
				this.items = list;
				notifyDataSetChanged();
			}
		}

		@Override
		public int getCount() {
			return items.size();
		}

		@Override
		public Object getItem(int position) {
			return items.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			LayoutInflater inflater = LayoutInflater
					.from(ElectricSetting.this.getContext());
			LinearLayout view = null;
			// Recycled rows are reused, and new rows are inflated from view_electric_setting.
			if (convertView == null) {
				view = (LinearLayout) inflater.inflate(
						R.layout.view_electric_setting, null);
			} else {
				view = (LinearLayout) convertView;
			}
			SettingItem item = (SettingItem) getItem(position);
			TextView nameTv = (TextView) view.findViewById(R.id.electric_name);
			TextView hintTv = (TextView) view.findViewById(R.id.electric_hint);
			CheckedTextView checkTv = (CheckedTextView) view
					.findViewById(R.id.electric_check);
			checkTv.setCheckMarkDrawable(ThemeManager.getDrawableRes(
					getContext(), R.drawable.checkboxtheme));
			nameTv.setTextColor(ThemeManager.getColor(getContext(),
					R.color.text_dark_color));
			hintTv.setTextColor(ThemeManager.getColor(getContext(),
					R.color.hangqing_xuangu_rukou_textcolor));
			if (nameTv != null)
				nameTv.setText(item.name);
			if (hintTv != null)
				hintTv.setText(item.hint);
			if (checkTv != null) {
				// The action row hides its check mark but keeps its space, while other rows read
				// the stored flag from preferences each time they are drawn.
				if (position == 1) {
					checkTv.setVisibility(View.INVISIBLE);
				} else {
					getInitInfo();
					checkTv.setChecked(ElectricSetting.this.automatic);
				}
			}
			view.setTag(""+position);
			return view;
		}
	}

	/**
	 * 获取界面的初始化信息
	 */
	public void getInitInfo() {

		SharedPreferences pres = getContext().getSharedPreferences(
				"electric_setting.dat", Context.MODE_PRIVATE);
		if (pres != null) {
			// A missing key reads as false.
			this.automatic = pres.getBoolean("isautomatic", false);
		}
	}

	/**
	 * 保存界面的初始化信息
	 */
	public void setInitInfo(String key, boolean isSelected) {

		SharedPreferences pres = getContext().getSharedPreferences(
				"electric_setting.dat", Context.MODE_PRIVATE);
		if (pres != null) {
			SharedPreferences.Editor editor = pres.edit();
			editor.putBoolean(key, isSelected);
			// commit writes synchronously, so the value is stored before onItemClick updates the
			// check mark.
			editor.commit();
		}
	}

	/**
	 * 保存界面的初始化信息
	 */
	public void setInitInfo(String key, int goals) {

		// Uses the same file as the boolean overload but stores an int under the given key.
		SharedPreferences pres = getContext().getSharedPreferences(
				"electric_setting.dat", Context.MODE_PRIVATE);
		if (pres != null) {
			SharedPreferences.Editor editor = pres.edit();
			editor.putInt(key, goals);
			editor.commit();
		}
	}

}

/*
 * Builds and maintains the header row of a column-dragable table. The scrollable group gets one
 * cell per column, and the fixed-column cell can act as a restore-sort button. A cell is created
 * the first time setValue reaches its position and is only updated after that. Tapping a sortable
 * header switches between the descending arrow (sortOrder 0) and the ascending arrow (1).
 * saveSelect then stores the choice in ColumnDragableTable's per-kind sort map, and the
 * DragableHeaderViewOnClickListener is told. setModel must run before any setValue or click, since
 * both read the model's ids, titles and kind, and initTheme relies on onFinishInflate having found
 * the arrow and divider views.
 */
package com.evtanix.android.component;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evtanix.android.moneyshot.R;
import com.evtanix.android.theme.ThemeManager;

import unnamed.Logger;
import unnamed.SortIdNames;
import unnamed.StatHelper;
import unnamed.SortData;
import unnamed.TableDisplayData;

/**
 * Serves as the click listener for every sortable header cell and for the side icons, and tells
 * them apart by view id.
 */
public class DragableListViewItemExt extends DragableListViewItem implements View.OnClickListener
{

	public DragableListViewItemExt(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	public DragableListViewItemExt(Context context)
	{
		super(context);
	}

	/**
	 * The market id goes into both the saved sort string and the SortData written by saveSelect;
	 * it stays -1 until set.
	 */
	public void setmMarketId(int mMarketId)
	{
		this.marketId = mMarketId;
	}

	/**
	 * Header position of the sorted column, which is also the view id of its TextView; -1 means
	 * none is chosen. Header position p corresponds to model id and title index p + 1.
	 */
	private int selectedIndex = -1;

	/**
	 * 保存上次选中的位置
	 */
	private int lastSelectedIndex = -1;

	/**
	 * 保存上次选中的View
	 */
	private View selectedView;

	/**
	 * Sort id of the chosen column, taken from the model ids or restored from saved SortData; -1
	 * while nothing is chosen.
	 */
	private int sortId = -1;

	private String sortName;

	/**
	 * 0 shows the descending arrow and 1 the ascending arrow.
	 */
	private int sortOrder = 0;

	/**
	 * 标题是否可排序
	 */
	private boolean sortable = true;

	/**
	 * When true, the fixed-column cell works as a restore-sort button instead of a plain title.
	 */
	protected boolean restoreEnabled = false;

	/**
	 * 是否恢复排序
	 */
	private boolean sortResumed = false;// 恢复排序

	/**
	 * Cache for getFontSize; 0 means the size has not been computed yet.
	 */
	private float fontSize = 0.0f;

	/**
	 * 固定列是否可以显示
	 * */
	private boolean fixColumnVisible = false;

	/**
	 * -1 makes initTheme use the themed background drawable instead of a color resource.
	 */
	private int backgroundColorResId = -1;

	/**
	 * Loaded at construction as a first value; initTheme reloads both arrows for the current theme
	 * and gives them bounds.
	 */
	private Drawable descDrawable = getResources().getDrawable(
			ThemeManager.getDrawableRes(getContext(),
					R.drawable.order_desc));
	private Drawable ascDrawable = getResources().getDrawable(
			ThemeManager.getDrawableRes(getContext(),
					R.drawable.order_asc));
	/**
	 * Divisor applied to the arrow sizes, read from a string resource in onFinishInflate.
	 */
	float magnification = 1;
	private int marketId = -1;

	protected View topDivider;
	protected View bottomDivider;
	/**
	 * 0 uses the theme divider color, -1 hides the divider, and any other value is a color
	 * resource id.
	 */
	private int topDividerColorResId = 0;
	private int bottomDividerColorResId = 0;
	protected ImageView rightArrow;
	private int textColor = ThemeManager.getColor(getContext(),
			R.color.text_dark_color);// 设置列头文字的颜色

	/**
	 * Per-position flags that decide whether a header cell shows its side icon; null shows none.
	 */
	private boolean[] sideDrawableFlags;

	/**
	 * 恢复排序按钮
	 */
	private TextView resumeButton;

	@Override
	protected void onFinishInflate()
	{
		super.onFinishInflate();
		magnification = Float.valueOf(getContext().getResources().getString(
				R.string.img_magnification));
		rightArrow = (ImageView) findViewById(R.id.item_right_arrow);
		topDivider = findViewById(R.id.top_divider);
		bottomDivider = findViewById(R.id.bottom_divider);
		// Values of zero or below become 1, so the division in initTheme keeps the arrows at a
		// positive size.
		if (magnification <= 0)
			magnification = 1;
	}

	public void initTheme()
	{
		if (backgroundColorResId != -1) {
			this.setBackgroundColor(getContext().getResources().getColor(
					backgroundColorResId));
		}else
			this.setBackgroundResource(ThemeManager.getDrawableRes(getContext(),
					R.drawable.dragable_list_title_bg));
		rightArrow.setImageResource(ThemeManager.getDrawableRes(getContext(),
				R.drawable.hangqing_table_header_arrow));
		descDrawable = getResources().getDrawable(
				ThemeManager.getDrawableRes(getContext(),
						R.drawable.order_desc));
		ascDrawable = getResources().getDrawable(
				ThemeManager.getDrawableRes(getContext(),
						R.drawable.order_asc));
		// Bounds shrink each arrow by magnification: a 30 px wide arrow with magnification 1.5
		// ends up 20 px wide. setCompoundDrawables needs these bounds to draw the arrow.
		ascDrawable.setBounds(0, 0,
				(int) (ascDrawable.getMinimumWidth() / magnification),
				(int) (ascDrawable.getMinimumHeight() / magnification));
		descDrawable.setBounds(0, 0,
				(int) (descDrawable.getMinimumWidth() / magnification),
				(int) (descDrawable.getMinimumHeight() / magnification));

		// Each divider is checked for null before its color rule is applied.
		if (topDivider != null) {
			// 当topDividerColorResId 为默认值0时，采用此方法赋值
			if (topDividerColorResId == 0) {
				topDivider.setBackgroundColor(ThemeManager.getColor(
						getContext(), R.color.list_divide_color));
			} else if (topDividerColorResId == -1) {// 当topDividerColorResId 为-1
													// 时，隐藏divider
				topDivider.setVisibility(View.GONE);
			} else {// 其他颜色
				topDivider
						.setBackgroundColor(getContext().getResources()
								.getColor(topDividerColorResId));
			}

		}

		if (bottomDivider != null) {
			if (bottomDividerColorResId == 0) {
				bottomDivider.setBackgroundColor(ThemeManager.getColor(
						getContext(), R.color.list_divide_color));
			} else if (bottomDividerColorResId == -1) {
				bottomDivider.setVisibility(View.GONE);
			} else {
				bottomDivider
						.setBackgroundColor(getContext().getResources()
								.getColor(bottomDividerColorResId));
			}

		}

	}

	public void setBackgroundColorResId(int backgroundColorResId) {
		// Storing the id makes later initTheme calls use this color instead of the themed
		// background.
		this.backgroundColorResId = backgroundColorResId;
		setBackgroundColor(ThemeManager.getColor(getContext(),
				this.backgroundColorResId));
	}

	/**
	 * reset theme
	 */
	public void notifyReInitTheme() {
		// After the themed resources are reloaded, the model's titles go through setValues again
		// so existing cells pick up the new color and arrows.
		initTheme();
		if (model != null) {
			this.setValues(model.titles, model.selectedPositions);
		}

	}

	public void setSortable(boolean sortable)
	{
		this.sortable = sortable;
	}

	public void setFixColumnVisisble(boolean visible)
	{
		fixColumnVisible = visible;
	}

	private TableDisplayData model;

	public void setModel(TableDisplayData mod)
	{
		model = mod;
		// initDefaultSelect runs at once, so the saved sort column is known before the cells are
		// built.
		initDefaultSelect();
	}

	public void setRightArrowVisiable(boolean visiable)
	{
		if (visiable)
			rightArrow.setVisibility(View.VISIBLE);
		else
			rightArrow.setVisibility(View.GONE);
	}

	public void reSetSelectView()
	{
		// Moves the arrow from the previously selected cell to the current one. The new cell gets
		// an arrow only while sortResumed is true, and nothing happens when sorting is switched
		// off.
		if (sortable) {
			// Cells are looked up by id because every sortable cell's id equals its header
			// position.
			if (lastSelectedIndex != selectedIndex && lastSelectedIndex != -1) {
				TextView selectedTextView = (TextView) this
						.findViewById(lastSelectedIndex);
				selectedTextView.setCompoundDrawables(null, null, null, null);
			}
			TextView selectedTextView = (TextView) this
					.findViewById(selectedIndex);

			if (selectedTextView != null) {
				lastSelectedIndex = selectedIndex;
				selectedView = selectedTextView;
				if (sortResumed) {
					if (sortOrder == 1) {
						selectedTextView.setCompoundDrawables(null, null,
								ascDrawable, null);
					} else {
						selectedTextView.setCompoundDrawables(null, null,
								descDrawable, null);
					}
				}

			}
		}
	}

	public void setRestoreButtonVisibility(boolean rev)
	{
		restoreEnabled = rev;
	}

	/**
	 * 设置点击回调
	 */

	public void clearmDragableHeaderViewOnClickListener()
	{

		mDragableHeaderViewOnClickListener = null;
	}

	public void setmDragableHeaderViewOnClickLister(
			DragableHeaderViewOnClickListener mDragableHeaderViewOnClickListener)
	{

		this.mDragableHeaderViewOnClickListener = mDragableHeaderViewOnClickListener;
	}

	private DragableHeaderViewOnClickListener mDragableHeaderViewOnClickListener;

	@Override
	public void onClick(View v)
	{
		// Taps on the side icon go to the side-drawable listener and do not change sorting.
		if (v.getId() == R.id.imageViewLayout) {// 说明drawable
			StatHelper.recordNamed("shuoming", true);
			if (sideDrawableClickListener != null) {
				sideDrawableClickListener.onSideDrawableClicked(v);
			}
		} else {// 按排序列头
			// Cell id p maps to model index p + 1 because index 0 belongs to the fixed column. For
			// example, tapping the cell with id 2 reads ids[3]. Taps that fall outside the ids
			// array are ignored.
			int pos = v.getId() + 1;
			int[] ids = model.getIds();
			if (ids != null && pos >= 0 && pos < ids.length) {
				int id = ids[pos];
				// A tap on a column whose sort id is listed in disabledSortIds returns without any
				// change.
				if (disabledSortIds != null) {
					for (int disId : disabledSortIds) {
						if (id == disId)
							return;
					}
				}
				// A new sort turns the fixed cell into an active restore button.
				if (restoreEnabled) {
					sortResumed = true;
					resumeButton.setText(getResources().getString(
							R.string.btn_resume));
					resumeButton
							.setBackgroundResource(ThemeManager.getDrawableRes(getContext(), R.drawable.button_resume));
					resumeButton.setClickable(true);
				}
				if (v != null) {
					// Clears the arrow from every header cell before drawing one on the tapped
					// cell, treating each cell's first child as its TextView.
					for (int idx = 0; idx < listView.getChildCount(); idx++) {
						View currView = listView.getChildAt(idx);
						if (currView instanceof ViewGroup) {
							ViewGroup currViewGroup = (ViewGroup) currView;
							TextView currTextView = (TextView) currViewGroup
									.getChildAt(0);
							currTextView.setCompoundDrawables(null, null, null,
									null);
						}
					}

					selectedView = v;
					// A repeat tap on the same column flips the order, for example from 1
					// (ascending) to 0 (descending). A different column always starts descending.
					if (selectedIndex == v.getId()) {

						if (sortOrder == 1) {
							sortOrder = 0;
							((TextView) v).setCompoundDrawables(null, null,
									descDrawable, null);

						} else {
							sortOrder = 1;
							((TextView) v).setCompoundDrawables(null, null,
									ascDrawable, null);
						}
					} else {
						sortOrder = 0;
						((TextView) v).setCompoundDrawables(null, null,
								descDrawable, null);
					}

					selectedIndex = v.getId();

					// The chosen id and title are saved under the model kind, so initDefaultSelect
					// and updateResumeState can restore them later.
					sortId = model.getIds()[selectedIndex + 1];
					sortName = model.getTitles()[selectedIndex + 1];

					lastSelectedIndex = selectedIndex;
					saveSelect();

					if (mDragableHeaderViewOnClickListener != null) {
						mDragableHeaderViewOnClickListener.dataSetChanged(sortId);
					}
				}			
			} 
		}
	}

	/**
	 * Restores the sortId and sortOrder saved for this model kind, then looks for the header
	 * position whose id matches. The search starts at index 1 to skip the fixed column, so a match
	 * at ids[4] selects position 3. If nothing matches, selectedIndex keeps its previous value.
	 */
	public void initDefaultSelect()
	{

		if (ColumnDragableTable.ctrlIdSortItemData.containsKey(model.kind)) {

			SortData sd = ColumnDragableTable
					.getSortStateData(model.kind);

			sortId = sd.getSortId();
			sortOrder = sd.getSortOrder();
		}

		// 从数据索引中找列头index

		int idsLen = model.getIds() != null ? model.getIds().length : 0;

		for (int idx = 1; idx < idsLen; idx++) {
			if (sortId == model.getIds()[idx]) {
				selectedIndex = idx - 1;
				break;
			}
		}

	}

	public String getSortByName()
	{
		String ret = SortIdNames.map.get(sortId);

		// A sort id with no entry in the map falls back to the name "moren".
		ret = ret == null ? "moren" : ret;

		return ret;
	}

	public int getSortOrder()
	{
		return sortOrder;
	}

	public void saveSelect()
	{
		int frameId = model.getKind();
		// The array order sortOrder, marketId, sortId must match the three keys returned by
		// getSortKeys.
		saveSortState(frameId, new int[] { sortOrder, marketId, sortId }, sortName, marketId);
	}

	/**
	 * 保存列排序信息
	 */
	private void saveSortState(int frameId, int[] sortValues, String sortName, int marketId)
	{
		// Nothing is saved when the kind is zero or below or when fewer than two values are given.
		if (frameId > 0 && sortValues != null && sortValues.length > 1) {
			String[] keys = this.getSortKeys(sortValues.length);
			if (keys != null) {
				int keyLen = keys.length;
				// With values {0, 5, 10} the buffer becomes "sortorder=0\nmarketid=5\nsortid=10",
				// with no newline after the last pair.
				StringBuffer buffer = new StringBuffer();
				for (int i = 0; i < keyLen; i++) {
					buffer.append(keys[i]).append(sortValues[i]);
					if (i < keyLen - 1) {
						buffer.append("\n");
					}
				}
				// An existing entry for the kind is updated in place; otherwise a new SortData is
				// registered.
				if (ColumnDragableTable.ctrlIdSortItemData
						.containsKey(frameId)) {
					ColumnDragableTable.getSortStateData(frameId).update(
							sortOrder, sortId, sortName, buffer.toString(),
							marketId);
				} else {
					SortData sd = new SortData(sortOrder, sortId, sortName,
							buffer.toString(), marketId);
					ColumnDragableTable.addFrameSortData(frameId, sd);
				}
			}
		}
	}

	/**
	 * 排序关键字
	 */
	private String[] getSortKeys(int number)
	{
		// Only counts of two or three have keys; any other count returns null, and saveSortState
		// then skips saving.
		String[] result = null;
		if (number == 3) {
			result = new String[] { "sortorder=", "marketid=", "sortid=" };
		} else if (number == 2) {
			result = new String[] { "sortorder=", "sortid=" };
		}
		return result;
	}

	/*
	 * 获取资产 持仓 成交列的滚动条标题字号根据字号设定
	 */
	private float getFontSize()
	{
		// The size is computed once and cached, so a later change to displayMode does not change
		// it.
		if (fontSize == 0.0f) {
			// Modes 2 and 4 use the title size minus a fixed difference, mode 3 uses its own size,
			// and every other mode uses the plain title size.
			if (displayMode == 2 || displayMode == 4) {// 融资融券查询tab采用这个字号
				fontSize = getResources().getDimensionPixelSize(
						R.dimen.dragablelist_title_textsize)
						- getResources()
								.getDimensionPixelSize(
										R.dimen.rzrq_column_dragable_item_fontdiff_size);
			} else if (displayMode == 3) {
				fontSize = getResources().getDimensionPixelSize(
						R.dimen.weituo_font_size_medium);
			} else {
				fontSize = getResources().getDimensionPixelSize(
						R.dimen.dragablelist_title_textsize);
			}
		}
		return fontSize;
	}

	@Override
	public void setValue(final ViewGroup viewGroup, int pos,
			final String value, int tag)
	{

		// A position at or beyond the current child count creates a new cell; a lower position
		// updates the cell already there.
		int cnt = viewGroup.getChildCount();
		if (cnt <= pos) {

			LinearLayout linear = (LinearLayout) inflater.inflate(
					R.layout.column_dragable_list_item_header_cell, null);
			View rightToLeftibon = linear.findViewById(R.id.imageViewLayout);
			setSideDrawableVisibility(rightToLeftibon, pos);
			TextView tv = (TextView) linear.findViewById(R.id.textview);
			tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, getFontSize());
			tv.setContentDescription(value);// 为无障碍朗读提供文字
			if (displayMode == 2) {
				tv.setSingleLine(false);
			}
			tv.setTextColor(textColor);
			if (viewGroup == listView) {
				// Scrolling-header cells get id = pos, which lets onClick and reSetSelectView find
				// them by position.
				tv.setId(pos);
				if (sortable && isSortable(pos)) {
					tv.setOnClickListener(this);

					tv.setCompoundDrawables(null, null, null, null);
					// A cell created at the saved position shows its arrow at once and becomes the
					// tracked selection.
					if (pos == selectedIndex) {
						if (sortOrder == 0) {
							tv.setCompoundDrawables(null, null, descDrawable,
									null);
						} else if (sortOrder == 1) {
							tv.setCompoundDrawables(null, null, ascDrawable,
									null);
						}
						
						lastSelectedIndex = pos;
						selectedView = tv;
					}
				}
				LinearLayout.LayoutParams llp = new LinearLayout.LayoutParams(ColumnDragableTable.getColumnWidth(),
						itemHeight);
				tv.setText(value);
				linear.setLayoutParams(llp);
				viewGroup.addView(linear);

			} else {
				LinearLayout.LayoutParams llp = new LinearLayout.LayoutParams(
						ColumnDragableTable.getFixColumnWidth(), itemHeight);
				// With restore enabled, the fixed cell becomes a centered, clickable button that
				// fills the row height.
				if (restoreEnabled) {
					LinearLayout.LayoutParams llp_sp = new LinearLayout.LayoutParams(
							ColumnDragableTable.getFixColumnWidth(),
							LinearLayout.LayoutParams.MATCH_PARENT);
					tv.setText(getResources().getString(R.string.btn_resume));
					tv.setGravity(Gravity.CENTER);
					tv.setClickable(true);
					llp = new LinearLayout.LayoutParams(ColumnDragableTable
							.getFixColumnWidth(), LinearLayout.LayoutParams.MATCH_PARENT);
					tv.setLayoutParams(llp_sp);
					// Restoring puts back the title captured when the cell was created and
					// disables the button. It also removes the saved state for this kind, asks the
					// listener for the default data and clears the arrow from the selected cell.
					tv.setOnClickListener(new View.OnClickListener()
					{

						@Override
						public void onClick(View arg0)
						{
							// 取消排序按钮发统计
							StatHelper.recordNamed("quxiaopaixu", true);
							resumeButton.setText(value);
							resumeButton.setBackgroundResource(0);
							resumeButton.setClickable(false);
							sortResumed = false;
							sortOrder = 1;

							clearSelectState(model.getKind());// 恢复排序，清除排序状态
							if (mDragableHeaderViewOnClickListener != null) {
								mDragableHeaderViewOnClickListener.defaultRequest();
							}
							/* 还原排序灰色按钮置灰 */
							if (selectedView != null) {
								((TextView) selectedView)
										.setCompoundDrawables(null, null, null,
												null);
							}

						}
					});
				} else if (fixColumnVisible) {
					tv.setText(value);
					tv.setVisibility(View.VISIBLE);
					linear.setLayoutParams(llp);
					viewGroup.addView(linear);
					return;
				}
				// In every other case the cell is kept as resumeButton. Its look follows the saved
				// state: it is active only when a saved sort exists and restore is enabled.
				resumeButton = tv;
				updateResumeState(this.model.getKind());
				if (sortResumed && restoreEnabled) {
					resumeButton.setText(getResources().getString(
							R.string.btn_resume));
					resumeButton
							.setBackgroundResource(ThemeManager.getDrawableRes(getContext(), R.drawable.button_resume));
					resumeButton.setClickable(true);
				} else {
					resumeButton.setText(value);
					resumeButton.setBackgroundResource(0);
					resumeButton.setClickable(false);
				}
				linear.setLayoutParams(llp);
				viewGroup.addView(linear);

			}
		} else {
			LinearLayout linear = (LinearLayout) viewGroup.getChildAt(pos);
			if (linear.getChildCount() > 0) {
				// The fixed cell is refreshed only when restore is on and a sort is active, and it
				// then follows the SortData saved for this kind.
				if (viewGroup == fixColumnGroup) {
					// 起用恢复按钮才更新
					if (restoreEnabled) {
						if (sortResumed) {
							if (ColumnDragableTable.ctrlIdSortItemData
									.containsKey(model.getKind())) {
								SortData sd = ColumnDragableTable.ctrlIdSortItemData
										.get(model.getKind());
								// 判断是否恢复排序模式
								if (sd.getSortId() == -1) {// 当前模式为（-1）恢复状态（即置灰）-设置所有字段为无效
									TextView tv = resumeButton;
									tv.setText(value);
									tv.setBackgroundResource(0);
									tv.setClickable(false);
									selectedIndex = -1;
									lastSelectedIndex = -1;
									if (selectedView != null) {
										((TextView) selectedView)
												.setCompoundDrawables(null,
														null, null, null);
									}

								} else {// 恢复排序模式
									// Otherwise the button becomes active again, and the selected
									// cell's arrow is redrawn from the saved order.
									Drawable drawable1 = getResources()
											.getDrawable(
													ThemeManager.getDrawableRes(getContext(),
											                R.drawable.button_resume));
									((TextView) linear.getChildAt(0))
											.setBackgroundDrawable(drawable1);
									TextView tv = resumeButton;
									tv.setText(getResources().getString(
											R.string.btn_resume));
									tv.setBackgroundResource(ThemeManager.getDrawableRes(getContext(), R.drawable.button_resume));
									tv.setClickable(true);

									if (selectedView != null) {

										int tsrtOrder = sd.getSortOrder();
										if (tsrtOrder == 0) {
											((TextView) selectedView)
													.setCompoundDrawables(null,
															null, descDrawable,
															null);
										} else if (tsrtOrder == 1) {
											((TextView) selectedView)
													.setCompoundDrawables(null,
															null, ascDrawable,
															null);
										}
									}

								}
							}
						}

					}

				} else {
					// Scrolling cells only take the new title, text color and spoken description.
					TextView tv = (TextView) linear.getChildAt(0);
					tv.setText(value);
					tv.setTextColor(textColor);
					tv.setContentDescription(value);// 为无障碍提供数据
				}
			}
		}
	}

	/**
	 * 根据存储的排序状态更新当前列头按钮状态
	 */
	private void updateResumeState(int frameId)
	{
		// 根据id获取存储的排序状态
		SortData sd = ColumnDragableTable.getSortStateData(frameId);
		// sortResumed becomes true only when a real sort id is saved and restore is enabled. When
		// no data is saved for the kind, sortResumed keeps its current value.
		if (sd != null) {

			if (sd.getSortId() != -1) {// 恢复排序状态所有字段变为无效，区分手动恢复和恢复排序状态
				if (restoreEnabled) {
					sortResumed = true;
				} else {
					sortResumed = false;
				}
			} else {
				sortResumed = false;
			}
		}
	}

	private void clearSelectState(int ctrlId)
	{
		Logger.log( "AM_HQ_TABLE",
                "DragableListViewItemExt,clearSelectState");

		// Once the entry is removed, initDefaultSelect and updateResumeState find no saved sort
		// for this kind.
		if (ColumnDragableTable.ctrlIdSortItemData.containsKey(ctrlId)) {
			ColumnDragableTable.ctrlIdSortItemData.remove(ctrlId);
		}
	}

	private boolean[] sortableItems;

	public void setItemsSortable(boolean[] sortable)
	{

		sortableItems = sortable;
	}

	private boolean isSortable(int i)
	{
		// A null array makes every column sortable, while positions outside a given array are not
		// sortable.
		if (sortableItems == null) {
			return true;
		} else {
			if (i >= 0 && i < sortableItems.length) {
				return sortableItems[i];
			} else {
				return false;
			}
		}
	}

	/**
	 * 设置列头右上角向右向左提示箭头
	 * 
	 * */
	private void setSideDrawableVisibility(View rightToLeftibon, int index)
	{

		// Enabled icons get this object as their click listener, and onClick recognises them by
		// the imageViewLayout id.
		if (isSideDrawableEnabled(index)) {
			rightToLeftibon.setVisibility(View.VISIBLE);
			rightToLeftibon.setOnClickListener(this);
		} else {
			rightToLeftibon.setVisibility(View.GONE);
		}

	}

	private boolean isSideDrawableEnabled(int i)
	{
		// Null flags or an out-of-range position keep the icon hidden.
		if (sideDrawableFlags == null) {
			return false;
		} else {
			if (i >= 0 && i < sideDrawableFlags.length) {
				return sideDrawableFlags[i];
			} else {
				return false;
			}
		}
	}

	public void setIsSideDrawable(boolean[] sideDrawable)
	{
		sideDrawableFlags = sideDrawable;

	}

	/**
	 * 禁用排序id
	 */
	private int[] disabledSortIds = null;

	/**
	 * 设置禁用排序id
	 * 
	 * @param ids
	 */
	public void setDisableSortIds(int[] ids)
	{
		this.disabledSortIds = ids;
	}

	public void setTopDividerColorResId(int topDividerColorResId)
	{
		this.topDividerColorResId = topDividerColorResId;
	}

	public void setBottomDividerColorResId(int bottomDividerColorResId)
	{
		this.bottomDividerColorResId = bottomDividerColorResId;
	}

	/**
	 * 设置上下divider的颜色
	 * 
	 * @param topAndBottomDividerColorResId
	 *            范围是 -1，0以及颜色, 当为-1时隐藏divider，当为0时，颜色采用主题颜色
	 */
	public void setTopAndBottomDividerColorResId(
			int topAndBottomDividerColorResId) {
		setTopDividerColorResId(topAndBottomDividerColorResId);
		setBottomDividerColorResId(topAndBottomDividerColorResId);

	}

	public void setTextColor(int textColor)
	{
		this.textColor = textColor;
	}

	private OnSideDrawableClickListener sideDrawableClickListener;

	public interface OnSideDrawableClickListener
	{
		void onSideDrawableClicked(View sideDrawableView);
	}

	public void setOnSideDrawableClickListener(OnSideDrawableClickListener sideDrawableClickListener)
	{
		this.sideDrawableClickListener = sideDrawableClickListener;

	}
	/**
	 * dataSetChanged receives the chosen sort id after a header tap; defaultRequest is called
	 * after the restore button clears sorting.
	 */
	public interface DragableHeaderViewOnClickListener{
		void dataSetChanged(int sortId);
		
		void defaultRequest();
	}
}

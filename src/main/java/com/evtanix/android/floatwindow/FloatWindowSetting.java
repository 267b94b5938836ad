/*
 * A settings page for a floating window. It holds an on/off switch, a bottom-or-center position
 * choice and a list of self-stock items, of which one or two can be tapped into selection. The
 * switch state and position are stored in SharedPrefs under "sp_floatWindow". Turning the switch
 * on starts a permission request and a confirm dialog; their callbacks either revert the switch at
 * once or set pending flags. onForeground settles those flags later, the permission one directly
 * and the self-stock one through a 200 ms delayed task on the main-thread handler. Each selection
 * change saves the item list through FloatWindowManager and notifies the floating small view if it
 * exists.
 */
package com.evtanix.android.floatwindow;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evtanix.android.moneyshot.R;
import com.evtanix.android.view.HXSwitchButton;
import com.evtanix.middleware.MiddlewareProxy;

import java.util.List;

import unnamed.ActionRequest;
import unnamed.ComponentContainer;
import unnamed.FloatWindowManager;
import unnamed.FloatWindowViews;
import unnamed.PageComponent;
import unnamed.PermissionManager;
import unnamed.RuntimeParam;
import unnamed.SelfStockListener;
import unnamed.SharedPrefs;
import unnamed.StatHelper;
import unnamed.TitleStruct;
import unnamed.ToastUtil;

public class FloatWindowSetting extends LinearLayout implements PageComponent, ComponentContainer, SelfStockListener, View.OnClickListener
{
    private HXSwitchButton switchButton;
    private ListView listView;
    private StockItemAdapter adapter;
    /**
     * Upper bound on selected rows; the row click handler also refuses to drop the last one, so
     * taps keep the count at one or two.
     */
    private final int maxSelectedCount=2;
    private TextView bottomText, centerText;
    private ImageView bottomIcon, centerIcon;
    /**
     * Set when the permission result type is 2; applyPendingPermissionResult reads it on the next
     * onForeground and then clears it.
     */
    private boolean permissionPending = false;
    /**
     * Set when the user confirms the dialog and is not a temporary user; switchCheckTask reads it
     * and then clears it.
     */
    private boolean selfStockCheckPending = false;
    /**
     * Bound to the main looper so posted work touches views on the UI thread whichever thread
     * posts it.
     */
    private Handler handler;

    public FloatWindowSetting(Context context)
    {
        super(context);
        // Both constructors create the handler so it exists before any callback can post to it.
        handler = new Handler(Looper.getMainLooper());
    }

    public FloatWindowSetting(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        handler = new Handler(Looper.getMainLooper());
    }

    @Override
    public void onPageFinishInflate()
    {

    }

    @Override
    protected void onFinishInflate()
    {
        super.onFinishInflate();
        // Views must be looked up only after inflation has finished, so initViews runs here and
        // not in the constructors.
        initViews();
        // Paired with the removal in onRemove.
        MiddlewareProxy.addSelfStockChangeListener(this);
    }

    private void initViews()
    {

        switchButton=(HXSwitchButton)findViewById(R.id.switch_button);
        // With no stored value the switch starts checked.
        switchButton.setChecked(SharedPrefs.getBoolean("sp_floatWindow", "sp_key_floatWindow_state", true));

        switchButton.setOnChangedListener(new HXSwitchButton.OnChangedListener()
        {
            @Override
            public void onChanged(HXSwitchButton view, boolean enabled)
            {
                // The on state is stored before the permission flow, and the callbacks below may
                // turn the switch back off; the kaiqi event is reported only on enabling.
                if (enabled)
                {
                    SharedPrefs.putBoolean("sp_floatWindow", "sp_key_floatWindow_state", true);
                    requestFloatPermission();
                    reportSelection("_shezhi.kaiqi");
                }
                else
                {
                    SharedPrefs.putBoolean("sp_floatWindow", "sp_key_floatWindow_state", false);
                    // Turning off also closes any open floating window right away.
                    FloatWindowManager.closeFloatWindow();
                }
            }
        });

        bottomText=(TextView)findViewById(R.id.floatwindow_bottom);
        centerText=(TextView)findViewById(R.id.floatwindow_center);
        bottomIcon=(ImageView)findViewById(R.id.iv_dingpan_bottom);
        centerIcon=(ImageView)findViewById(R.id.iv_dingpan_center);

        centerText.setOnClickListener(this);
        bottomText.setOnClickListener(this);
        centerIcon.setOnClickListener(this);
        bottomIcon.setOnClickListener(this);

        // A missing value counts as bottom.
        boolean selectBottom=SharedPrefs.getBoolean("sp_floatWindow", "sp_key_floatWindow_position", true);
        setPositionBtnBackground(selectBottom);

        listView=(ListView) findViewById(R.id.floatwindowListview);
        listView.setDivider(null);
        adapter=new StockItemAdapter();
        List<DataItemModel> items = FloatWindowManager.getSelfStockItems();
        // Flags must be set before the list reaches the adapter so the first layout already shows
        // stored selections.
        markSelectedItems(items);
        adapter.setItems(items);
        listView.setAdapter(adapter);
    }

    @Override
    public void onClick(View v)
    {
        // The text and the icon of each position share a case, so tapping either one gives the
        // same result.
        switch (v.getId())
        {
            case R.id.floatwindow_center:
            case R.id.iv_dingpan_center:
                setPositionBtnBackground(false);
                SharedPrefs.putBoolean("sp_floatWindow", "sp_key_floatWindow_position", false);
                reportSelection("_shezhi.juzhong");
                break;

            case R.id.floatwindow_bottom:
            case R.id.iv_dingpan_bottom:
                setPositionBtnBackground(true);
                SharedPrefs.putBoolean("sp_floatWindow", "sp_key_floatWindow_position", true);
                reportSelection("_shezhi.dibu");
                break;
        }

    }

    private void requestFloatPermission()
    {
        PermissionManager.getInstance().requestPermission(
                getContext(),
                new PermissionManager.ResultCallback()
                {
                    @Override
                    public void onResult(int resultType)
                    {
                        // Types 0 and 3 uncheck the switch, 3 also tells the user to grant the
                        // permission by hand, and 2 defers the decision to onForeground; any other
                        // type leaves the switch as it is.
                        if (resultType == 0)
                        {
                            switchButton.setChecked(false);
                        }
                        else if (resultType == 2)
                        {
                            permissionPending = true;
                        }
                        else if (resultType == 3)
                        {
                            switchButton.setChecked(false);
                            String tips = getResources().getString(R.string.floatwindow_permission_request_manually);
                            ToastUtil.showToast(getContext(), tips, 2000,
                                    0);
                        }
                    }
                },
                new FloatWindowManager.ConfirmCallback()
                {
                    @Override
                    public void onDialogResult(int state)
                    {
                        // State 0 unchecks the switch. State 1 sends a temporary user to login
                        // with the switch off; otherwise it marks the self-stock check pending
                        // before dispatching the action, so the check runs on the next
                        // onForeground.
                        if (state == 0)
                        {
                            switchButton.setChecked(false);
                        }
                        else if (state == 1)
                        {
                            if (MiddlewareProxy.isUserInfoTemp())
                            {
                                switchButton.setChecked(false);
                                MiddlewareProxy.gotoLoginActivity();
                            }
                            else
                            {
                                selfStockCheckPending = true;
                                MiddlewareProxy.executorAction(new ActionRequest(1,
                                        2228));
                            }
                        }
                    }
                });
    }

    /**
     * Marks each item whose code equals a non-empty stored code, by a nested scan over both lists.
     * It never clears flags. Example: stored codes [A, B] and items [B, C] leave only B marked;
     * duplicate codes in items are all marked.
     */
    private void markSelectedItems(List<DataItemModel> items)
    {
        List<DataItemModel> tempItems = FloatWindowManager.loadFloatWindowItems((FloatWindowManager.ConfirmCallback) null);
        for (int i = 0; i < tempItems.size(); i++)
        {
            DataItemModel itemModel = tempItems.get(i);
            for (int j = 0; j < items.size(); j++)
            {
                if (!TextUtils.isEmpty(itemModel.code) && itemModel.code.equals(items.get(j).code))
                {
                    items.get(j).selected = true;
                }
            }
        }
    }

    public int OnNotifyProcess(String param)
    {
        // Always returns 0 and ignores the parameter.
        return 0;
    }

    @Override
    public void onForeground()
    {
        // Order matters: a missing permission unchecks the switch first, then a pending permission
        // result is applied, then the self-stock check is queued.
        syncSwitchWithPermission();
        applyPendingPermissionResult();
        scheduleSwitchCheck();
    }

    private void syncSwitchWithPermission()
    {
        if (!PermissionManager.getInstance().checkPermission(getContext()))
        {
            switchButton.setChecked(false);
        }
    }

    private void applyPendingPermissionResult()
    {
        if (permissionPending)
        {
            if (PermissionManager.getInstance().checkPermission(getContext()))
            {
                switchButton.setChecked(true);
            }
            else
            {
                String tips = getResources().getString(R.string.floatwindow_permission_request_fail);
                ToastUtil.showToast(getContext(), tips, 2000,
                        0);
                switchButton.setChecked(false);
            }
        }
        // Cleared even when nothing was pending, so a later foreground never reapplies an old
        // result.
        permissionPending = false;
    }

    private void scheduleSwitchCheck()
    {
        // Removing first means repeated foregrounding within 200 ms leaves one queued run, not
        // several.
        handler.removeCallbacks(switchCheckTask);
        handler.postDelayed(switchCheckTask, 200);
    }

    // After returning from the self-stock sync, the switch stays on only if self stocks exist
    private final Runnable switchCheckTask = new Runnable()
    {
        @Override
        public void run()
        {
            if (selfStockCheckPending)
            {
                if (MiddlewareProxy.getSelfStockInfoSize() > 0)
                {
                    switchButton.setChecked(true);
                }
                else
                {
                    String tips = getResources().getString(R.string.floatwindow_not_added_selfstock);
                    ToastUtil.showToast(getContext(), tips, 2000,
                            0);
                    switchButton.setChecked(false);
                }
            }
            // Cleared after every run, pending or not.
            selfStockCheckPending = false;
        }
    };

    @Override
    public void onBackground()
    {
    }

    @Override
    public void onRemove()
    {
        // Balances the registration in onFinishInflate so this page stops receiving self-stock
        // events.
        MiddlewareProxy.removeSelfStockChangeListener(this);
    }

    @Override
    public void onActivity()
    {
    }

    @Override
    public void onComponentContainerForeground()
    {
    }

    @Override
    public void onComponentContainerBackground()
    {
    }

    @Override
    public void onComponentContainerRemove()
    {
    }

    @Override
    public void lock()
    {
    }

    @Override
    public void unlock()
    {
    }

    @Override
    public void parseRuntimeParam(RuntimeParam param)
    {
    }

    @Override
    public TitleStruct getTitleStruct()
    {
        // No title structure and no bottom bar; menu items are not handled.
        return null;
    }

    @Override
    public boolean getBottomVisiable()
    {
        return false;
    }

    @Override
    public boolean onMenuItemSelected(MenuItem item)
    {
        return false;
    }


    /**
     * Single add or remove events are ignored; the list refreshes only on a full sync.
     */
    @Override
    public void selfStockChange(boolean op, String code)
    {

    }

    @Override
    public void syncSelfStockSuccess()
    {
        // Posted to the main-thread handler because it changes the list and the switch.
        handler.post(new Runnable()
        {
            @Override
            public void run()
            {
                // The list refresh is skipped if the adapter has not been created yet.
                if (adapter != null)
                {
                    List<DataItemModel> items = FloatWindowManager.getSelfStockItems();
                    markSelectedItems(items);
                    adapter.setItems(items);
                    adapter.notifyDataSetChanged();
                }
                // Turns the switch on only when the stored state is on and at least one self stock
                // exists; it never turns the switch off.
                if (SharedPrefs.getBoolean("sp_floatWindow", "sp_key_floatWindow_state", true)
                        && MiddlewareProxy.getSelfStockInfoSize() > 0)
                {
                    switchButton.setChecked(true);
                }
            }
        });
    }

    private void refreshSelectedStocks()
    {
        // The whole list with its flags is saved first, then the floating view is told about the
        // change.
        saveSelectedStocks();
        notifyFloatWindowChanged();
    }

    private void saveSelectedStocks()
    {
        if (adapter != null)
        {
            FloatWindowManager.saveSelectedMetals(adapter.getItems());
        }
    }

    private void notifyFloatWindowChanged()
    {
        FloatWindowSmallView smallView = FloatWindowViews.getSmallView();
        // No open small view means nothing to notify; the saved list is still updated.
        if (smallView != null)
        {
            smallView.onSelectedMetalsChanged();
        }
    }

    /**
     * Holds the caller's list as given, and row taps change the selected flags of those same
     * items; saveSelectedStocks passes that list on.
     */
    public class StockItemAdapter extends BaseAdapter
    {
        private List<DataItemModel> items;

        @Override
        public Object getItem(int position)
        {
            return getItemAt(position);
        }

        public void setItems(List<DataItemModel> items)
        {
            this.items = items;
            notifyDataSetChanged();
        }

        public List<DataItemModel> getItems()
        {
            return items;
        }

        @Override
        public int getCount()
        {
            // A null list counts as empty.
            return items == null ? 0 : items.size();
        }

        public DataItemModel getItemAt(int position)
        {
            // Out-of-range positions and a null list give null, which getView shows as "--".
            if (items == null || position < 0 || position >= items.size())
                return null;
            return items.get(position);
        }

        @Override
        public long getItemId(int id)
        {
            // The position itself serves as the row id.
            return id;
        }

        @Override
        public View getView(int position, View convView, ViewGroup parent)
        {
            RelativeLayout itemLayout = null;
            // Reuses a recycled row when there is one; the layout root must be a RelativeLayout
            // for these casts to succeed.
            if (convView == null)
            {
                itemLayout = (RelativeLayout) LayoutInflater.from(getContext()).inflate(
                        R.layout.floatwindow_setting_item, null);
                convView = itemLayout;
            }
            else
            {
                itemLayout = (RelativeLayout) convView;
            }
            itemLayout.setTag("" + position);
            final DataItemModel item = getItemAt(position);

            TextView nameTV = (TextView) itemLayout.findViewById(R.id.heyue_name);
            nameTV.setText(item != null ? item.name : "--");

            final RadioButton switchRB = (RadioButton) itemLayout.findViewById(R.id.heyue_switch);
            // The listener is replaced on every bind so it acts on this position's item and radio
            // button, not those of the row the view was recycled from.
            itemLayout.setOnClickListener(new OnClickListener()
            {

                @Override
                public void onClick(View v)
                {
                    if (switchRB.isChecked())
                    {
                        // A checked row is unchecked only if another row stays selected. Example:
                        // with two selected, count is 2 and the tap proceeds; with one, it shows
                        // the minimum-count toast.
                        if (countSelected() == 1)
                        {
                            ToastUtil.showToast(getContext(), getResources().getString(R.string.dingpang_min_count),
                                    2000, 0);
                        }
                        else
                        {
                            if (item != null)
                            {
                                item.selected = false;
                            }
                            switchRB.setChecked(false);
                            switchRB.setBackgroundResource(R.drawable.floatwindow_unselected);
                            refreshSelectedStocks();
                        }
                    }
                    else
                    {
                        // Example: with two already selected, 2 + 1 = 3 exceeds 2, so a third tap
                        // shows the maximum-count toast and changes nothing.
                        if (countSelected() + 1 > maxSelectedCount)
                        {
                            ToastUtil.showToast(getContext(), getResources().getString(R.string.dingpang_max_count),
                                    2000, 0);
                        }
                        else
                        {
                            if (item != null)
                            {
                                item.selected = true;
                                // Only new selections are reported, using the item code as the
                                // event suffix.
                                reportSelection("_shezhi." + item.code);
                            }
                            switchRB.setChecked(true);
                            switchRB.setBackgroundResource(R.drawable.floatwindow_selected);
                            refreshSelectedStocks();
                        }
                    }
                }
            });

            // State comes from the item flag on every bind, so a recycled row never keeps the
            // previous row's check or background.
            if (item != null && item.selected)
            {
                switchRB.setChecked(true);
                switchRB.setBackgroundResource(R.drawable.floatwindow_selected);
            }
            else
            {
                switchRB.setChecked(false);
                switchRB.setBackgroundResource(R.drawable.floatwindow_unselected);
            }

            return convView;
        }

        /**
         * Counts flagged items across the whole list, not only visible rows.
         */
        private int countSelected()
        {
            int count = 0;
            if (items != null)
            {
                for (int i = 0; i < items.size(); i++)
                {
                    if (getItemAt(i) != null && getItemAt(i).selected)
                    {
                        count++;
                    }
                }
            }
            return count;
        }
    }

    private void setPositionBtnBackground(boolean selectBottom)
    {

        // The two position buttons are styled as an exclusive pair: the chosen one gets the
        // selected colour and background, the other the unselected ones.
        if (selectBottom)
        {
            bottomText.setTextColor(getResources().getColor(R.color.bg_ffc600));
            bottomText.setBackgroundResource(R.drawable.tv_floatwindow_bg_selected);
            centerText.setTextColor(getResources().getColor(R.color.color_3a4c56));
            centerText.setBackgroundResource(R.drawable.tv_floatwindow_bg_notselected);
        }
        else
        {
            bottomText.setTextColor(getResources().getColor(R.color.color_3a4c56));
            bottomText.setBackgroundResource(R.drawable.tv_floatwindow_bg_notselected);
            centerText.setTextColor(getResources().getColor(R.color.bg_ffc600));
            centerText.setBackgroundResource(R.drawable.tv_floatwindow_bg_selected);
        }
    }

    private void reportSelection(String code)
    {
        // Prefixes "dingpan" to the suffix, so "_shezhi.dibu" is recorded as
        // "dingpan_shezhi.dibu".
        StatHelper.recordNamed("dingpan" + code, false);
    }
}

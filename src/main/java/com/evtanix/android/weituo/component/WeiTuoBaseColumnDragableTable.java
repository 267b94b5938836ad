/*
 * Base column-draggable table for trade-list screens: it applies its own header colours and theme,
 * checks login and shows server dialog messages, and renders rows from a TableDisplayData model.
 * Subclasses build a TableDisplayData off the UI thread and send it to tableDataHandler as message
 * 1. The handler, on the main looper, stores it in model, pushes it into the adapter and header,
 * and shows the no-data tip instead of the list when it has no rows. The handler also calls the
 * requestCompleteListener and the showChicangDialog hook. onRemove clears pending handler
 * messages, so a model that arrives late never reaches the views.
 */
package com.evtanix.android.weituo.component;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.AttributeSet;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evtanix.android.component.ColumnDragableTable;
import com.evtanix.android.component.DragableListViewItem;
import com.evtanix.android.moneyshot.R;
import com.evtanix.android.theme.ThemeManager;
import com.evtanix.middleware.MiddlewareProxy;

import java.util.ArrayList;

import unnamed.ActionRequest;
import unnamed.ActionWithFlag;
import unnamed.AccountManager;
import unnamed.ComponentContainer;
import unnamed.DialogFactory;
import unnamed.DialogMessage;
import unnamed.Logger;
import unnamed.ServerMessage;
import unnamed.TableDataBuilder;
import unnamed.TableDisplayData;
import unnamed.TitleStruct;

/**
 * 规则列命名的表格
 * 
 */
public class WeiTuoBaseColumnDragableTable extends ColumnDragableTable implements ComponentContainer {

    /**
     * Page size passed to the base data collect by subclasses; this class only stores it.
     */
    protected int pageSize = 8;

    private TextView noDataTipView;

    protected String[] titleArray = null;

    protected RequestCompleteListener requestCompleteListener;

    /**
     * Bound to the main looper, so the model swap and every view update below run on the UI
     * thread, whichever thread sent the message.
     */
    protected Handler tableDataHandler = new Handler(Looper.getMainLooper()) {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    notifyDataReceive();
                    // Messages whose obj is not a TableDisplayData only notify the listener and
                    // leave the current model in place.
                    if (msg.obj instanceof TableDisplayData) {
                        model = (TableDisplayData) msg.obj;
                        if (getSimpleListAdapter() != null) {
                            getSimpleListAdapter().setData(model);
                            // Header titles and fixed-column positions are taken from the same
                            // model, so header and rows stay aligned after each update.
                            setHeaderValues(model.getTitles(), model.getSelectedPositions());
                            setListState();
                        }

                        // A model with zero rows hides the list and shows the subclass's tip text;
                        // any row count of one or more reverses this.
                        if (model.getRowCount() < 1) {
                            showNoDataTip(true, getNoDataTipStr());
                        }
                        else {
                            showNoDataTip(false, getNoDataTipStr());
                        }
                        // Hook for subclasses that runs after every applied model; it does nothing
                        // here.
                        showChicangDialog();
                    }
                    break;
            }
        }
    };

    public WeiTuoBaseColumnDragableTable(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public WeiTuoBaseColumnDragableTable(Context context) {
        super(context);
    }

    /**
     * Runs before the model is checked, so the listener fires for every message 1, even one
     * without a usable model.
     */
    private void notifyDataReceive() {
        if (requestCompleteListener != null) {
            requestCompleteListener.onDataReceive();
        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        // Font type 2 is read later by getListItemView for each recycled row view.
        fontType = 2;
        setHeaderFixColumnVisisble(true);
        noDataTipView = (TextView) findViewById(R.id.nodata_tips);
        if (noDataTipView != null) {
            noDataTipView.setTextColor(ThemeManager.getColor(getContext(), R.color.text_dark_color));
        }
        header.setBackgroundColorResId(R.color.chicang_header_bg_color);
        header.setTopDividerColorResId(R.color.black);
        // Passes -1 instead of a colour resource id to the header's bottom divider.
        header.setBottomDividerColorResId(-1);
        header.setTextColor(getContext().getResources().getColor(R.color.transaction_listview_header_textcolor));

    }

    @Override
    protected void applyTheme() {
        super.applyTheme();
        // The background is set on every call; the divider and header work below runs only when
        // the theme has changed since the last call.
        setBackgroundColor(getContext().getResources().getColor(R.color.transaction_bg_111314));
        if (currentTheme != ThemeManager.getCurrentTheme()) {
            currentTheme = ThemeManager.getCurrentTheme();
            setBackgroundColor(getContext().getResources().getColor(R.color.transaction_bg_111314));
            if (null != listView) {
                listView.setDivider(null);
                listView.setDividerHeight(0);
            }
            if (header != null) {
                header.initTheme();
            }
        }
    }

    /**
     * @return the columnDragableTableRequestCompleteListener
     */
    public RequestCompleteListener getColumnDragableTableRequestCompleteListener() {
        return requestCompleteListener;
    }

    /**
     * @param requestCompleteListener the columnDragableTableRequestCompleteListener to set
     */
    public void setColumnDragableTableRequestCompleteListener(RequestCompleteListener requestCompleteListener) {
        this.requestCompleteListener = requestCompleteListener;
    }

    /**
     * Empty hook called from the handler after each model update.
     */
    protected void showChicangDialog() {
    }

    /**
     * The tip view and the list are shown opposite each other: isShow true hides the list, and
     * false shows it. A missing tip view still lets the list visibility change.
     */
    protected void showNoDataTip(boolean isShow, String tip) {
        if (isShow) {
            if (noDataTipView != null) {
                noDataTipView.setText(tip);
                noDataTipView.setVisibility(View.VISIBLE);
            }
        }
        else {
            if (noDataTipView != null) {
                noDataTipView.setVisibility(View.GONE);
            }

        }

        // The tip text is only set when showing, so hiding leaves the old text in place.
        if (getListView() != null) {
            getListView().setVisibility(isShow ? View.GONE : View.VISIBLE);
        }
    }

    @Override
    protected void requestDataOnScroll() {

    }

    @Override
    public String getExtrRequestStr(boolean isOnload) {
        return null;
    }

    /**
     * 收集 dataIds 中属于固定ID列表的位置
     * 
     * @param dataIds
     * @param fixedIds
     * @param selectedPositions
     */
    protected void collectMatchedIndexes(int[] dataIds, ArrayList<Integer> fixedIds, ArrayList<Integer> selectedPositions) {
        // Appends each index i whose dataIds[i] is in fixedIds, in ascending order. Null dataIds
        // or null fixedIds add nothing. Example: dataIds {5, 7, 9} with fixedIds [9, 5] adds 0 and
        // 2.
        if (dataIds != null) {
            int length = dataIds.length;
            for (int i = 0; i < length; i++) {
                if (fixedIds != null && fixedIds.contains(dataIds[i])) {
                    selectedPositions.add(i);
                }
            }
        }
    }

    /**
     * 请求刷新数据
     */
    public void requestRefreshData() {

    }

    @Override
    public void onForeground() {

        // The login check runs before super.onForeground, so a login action is issued before the
        // base class resumes.
        requestLoginIfNeeded();
        super.onForeground();

        if (noDataTipView != null) {
            if (getNoDataTipStr() != null) {
                noDataTipView.setText(getNoDataTipStr());
            }
        }

    }

    /**
     * A temporary user gets the flagged action. A user with no latest account gets action request
     * 11601. A user with an account triggers nothing.
     */
    private void requestLoginIfNeeded() {
        if (MiddlewareProxy.isUserInfoTemp()) {
            MiddlewareProxy.executorAction(new ActionWithFlag(1, 0, false));
        }
        else {
            if (AccountManager.getInstance().getLatestAccount() == null) {
                MiddlewareProxy.executorAction(new ActionRequest(1, 11601));
            }

        }
    }

    /**
     * Returns true only for a non-temporary user who has a latest account. A temporary user gets
     * false and no action. A user with no account gets false, and the 11601 action is fired.
     */
    protected boolean checkLogin() {
        boolean ret = false;
        if (!MiddlewareProxy.isUserInfoTemp()) {
            if (AccountManager.getInstance().getLatestAccount() == null) {
                MiddlewareProxy.executorAction(new ActionRequest(1, 11601));
            }
            else {
                ret = true;
            }

        }
        return ret;
    }

    protected String getNoDataTipStr() {
        return null;
    }

    @Override
    public void onRemove() {
        super.onRemove();
        if (tableDataHandler != null) {
            // Drops any queued model message, so the handler cannot update the views after
            // removal.
            tableDataHandler.removeCallbacksAndMessages(null);
        }
    }

    /**
     * Only DialogMessage is handled here; every other message is logged and ignored.
     */
    @Override
    public void receive(ServerMessage message) {
        Logger.d("CommunicationManager", "receive22");
        if (message instanceof DialogMessage) {
            DialogMessage dm = ((DialogMessage) message);
            // Code 3000 issues a non-silent action request instead of showing a dialog.
            if (dm.getCode() == 3000) {
                ActionRequest request = new ActionRequest(0, 11601);
                request.setSilent(false);
                MiddlewareProxy.executorAction(request);
            }
            else {
                final String title = dm.getTitle();
                final String content = dm.getContent();
                // The title and content are copied to finals and posted, because receive may run
                // off the UI thread and the dialog must be built on it.
                post(new Runnable() {
                    @Override
                    public void run() {
                        showTipsDialog(title, content);
                    }
                });
            }
        }
    }

    public void showTipsDialog(String title, String tipStr) {
        // Keeps a single tip dialog in the shared field by dismissing any dialog still showing
        // before creating a new one.
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        String okBtnStr = getResources().getString(R.string.button_ok);
        dialog = DialogFactory.createPromptDialog(getContext(), title, (CharSequence) tipStr, okBtnStr);
        if (dialog != null) {
            View okBtn = dialog.findViewById(R.id.ok_btn);
            // The OK button closes whichever dialog the field holds when it is clicked.
            okBtn.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            dialog.show();
        }
    }

    @Override
    public View getListItemView(final int Cposition, View convertView, ViewGroup parent, final TableDisplayData model,
            String[] keys, int[] ids) {
        // List positions are shifted down by the model's frozenRight count. Example: with
        // frozenRight 2, list position 5 shows model row 3, and positions 0 and 1 become negative
        // and take the loading branch.
        int position = Cposition;
        int frozenRows = model.getFrozenRight();
        if (frozenRows > 0) {
            position = position - frozenRows;
        }
        if (model instanceof TableDisplayData) {
            DragableListViewItem view;
            if (convertView == null) {
                // Recycled views are reused as they are; only a null convertView inflates a new
                // row.
                convertView = inflater.inflate(R.layout.column_dragable_list_item, null);
                view = (DragableListViewItem) convertView;
            }
            else {
                view = (DragableListViewItem) convertView;
            }
            view.setFontType(fontType);

            // 正常数据
            if (position >= 0 && position < model.getRowCount()) {
                // A position outside 0 to rowCount-1 falls to the else branch, which fills the row
                // with loadingText placeholders.
                setItemValues(view, position, model);
            }
            else { // loading

                String[] rowValues = model.buildRowValues(loadingText);
                setLoadingItemValues(view, model, rowValues, ids);

            }
        }

        return convertView;
    }

    @Override
    protected void setItemValues(DragableListViewItem view, int position, TableDisplayData model) {
        if (model != null) {
            int[] ids = model.getIds();
            String[] rowValues = model.getValues()[position];
            if (ids != null && rowValues != null) {
                // Every column gets the extra flag 1.
                byte[] idsExtra = new byte[ids.length];
                for (int i = 0; i < ids.length; i++) {
                    idsExtra[i] = 1;
                }

                // The font style is 1 only for the 4059 column, and only when the same row's 3001
                // column is exactly "1". Example: ids {2102, 4059, 3001} with row values {x, y,
                // "1"} give styles {0, 1, 0}.
                int[] idsExtra_fontStyle = new int[ids.length];
                for (int i = 0; i < ids.length; i++) {
                    idsExtra_fontStyle[i] = 0;
                    if (ids[i] == 4059) {
                        boolean isCanbeCancel = false;
                        for (int j = 0; j < ids.length; j++) {
                            if (ids[j] == 3001 && "1".equals(rowValues[j])) {
                                isCanbeCancel = true;
                            }
                        }
                        if (isCanbeCancel) {
                            idsExtra_fontStyle[i] = 1;
                        }
                    }

                }

                // The row's colours are converted with toOpaqueColors before drawing, and
                // model.selectedPositions marks the fixed columns.
                view.setValuesWithOneLine(rowValues, TableDataBuilder.toOpaqueColors(model.getColors()[position]),
                        mColumnWidth, mColumnFixWidth, null, model.selectedPositions, idsExtra, idsExtra_fontStyle);
            }
        }
    }

    @Override
    public TitleStruct getTitleStruct() {
        return null;
    }

    @Override
    public boolean getBottomVisiable() {
        return false;
    }

    @Override
    public void onComponentContainerForeground() {

    }

    @Override
    public void onComponentContainerBackground() {

    }

    @Override
    public void onComponentContainerRemove() {

    }

    @Override
    public boolean onMenuItemSelected(MenuItem item) {
        return false;
    }

    /*
     * (non-Javadoc)
     * @see com.evtanix.android.component.ColumnDragableTable#getBaseDataCollect()
     */
    @Override
    public BaseDataCollect getBaseDataCollect() {
        return null;
    }

    @Override
    public View getFooterView() {
        return null;
    }

    /**
     * Called from the handler once per table-data message, on the main thread.
     */
    public interface RequestCompleteListener {
        /**
         * 表格数据到达时回调
         */
        public void onDataReceive();
    }
}

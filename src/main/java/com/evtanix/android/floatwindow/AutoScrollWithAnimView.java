/*
 * Shows a list of items inside a ViewAnimator and flips between them every five seconds; each item
 * is an inflated row whose tag holds its DataItemModel. initData rebuilds all rows and starts
 * flipping only when there are at least two. updateData copies new values into the tagged models
 * whose code matches and redraws those rows. A main-thread Handler reposts one Runnable to drive
 * the flips. Every data change and flip is reported to the attached FloatWindowSmallView, whose
 * state also picks the text colors, so the window should be attached with setmSmallWindow before
 * initData.
 */
package com.evtanix.android.floatwindow;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.ViewAnimator;

import com.evtanix.android.moneyshot.R;

import java.util.List;

import unnamed.Logger;

/**
 * 带动画实现自动滚动的容器
 */
public class AutoScrollWithAnimView extends ViewAnimator {
    private final String TAG = "AutoScrollWithAnimView";
    public static final int DIRECTION_UP = 0;//向上滚动
    public static final int DIRECTION_DOWN = 1;//向下滚动
    // 自动滚动方向:若为向上滚动，则调用父类的showNext方法,若为向下滚动，则调用showPrevious方法
    private int direction = DIRECTION_UP;
    /**
     * Receives the data-change and current-item callbacks and supplies the state used to color
     * rows; may be null.
     */
    private FloatWindowSmallView smallWindow;

    /**
     * Bound to the main looper, so the scroll Runnable, which changes child views, runs on the UI
     * thread.
     */
    private Handler handler;
    /**
     * Stops startRunning from posting a second copy of the Runnable, which would double the flip
     * rate.
     */
    private boolean running = false;

    public AutoScrollWithAnimView(Context context) {
        super(context);
        handler = new Handler(Looper.getMainLooper());
    }

    public AutoScrollWithAnimView(Context context, AttributeSet attrs) {
        super(context, attrs);
        handler = new Handler(Looper.getMainLooper());
    }

    /**
     * 用新的股票数据重建所有itemView
     */
    public void initData(final List<DataItemModel> dataItemModelList) {
        Logger.log(TAG, "initData(), dataItemModelList=" + dataItemModelList);
        // Old rows are dropped before new ones are added; the flip timer is not reset if it is
        // already running.
        removeAllViews();
        addItems(dataItemModelList);
        notifyDataChanged();
        refreshRunning(dataItemModelList);
    }

    /**
     * 更新已有itemView的数据
     */
    public void updateData(final List<DataItemModel> newDataItemModelList) {
        Logger.log(TAG, "updateData(), newDataItemModelList=" + newDataItemModelList);
        // 只更新股票代码与已有itemView相同的数据
        int childCount = this.getChildCount();
        // Each child's tagged model is changed in place, so getCurrentDisplayedData returns the
        // new values. Entries whose code matches no row are ignored, and if two entries share a
        // code the later one wins. TextUtils.equals also treats two null codes as equal.
        for (int i = 0; i < childCount; i++) {
            View itemView = getChildAt(i);
            DataItemModel itemModel = (DataItemModel) itemView.getTag();
            for (int j = 0; j < newDataItemModelList.size(); j++) {
                DataItemModel dim = newDataItemModelList.get(j);
                if (TextUtils.equals(dim.code, itemModel.code)) {
                    DataItemModel.copyFrom(newDataItemModelList.get(j), itemModel);
                    setItemViewData(itemView);
                }
            }
        }
        notifyDataChanged();
    }

    /**
     * 通知股票产品自动滚动数据发生改变
     */
    private void notifyDataChanged() {
        if (this.smallWindow != null) {
            this.smallWindow.onDataChanged();
        }
    }

    /**
     * 添加多条自选股item数据
     */
    private void addItems(List<DataItemModel> dataItemModelList) {
        if (dataItemModelList != null) {
            for (int i = 0; i < dataItemModelList.size(); i++) {
                addItemView(dataItemModelList.get(i));
            }
        }
    }

    /**
     * 添加一个股票数据item
     *
     * @param dataItemModel 股票数据
     */
    private void addItemView(DataItemModel dataItemModel) {
        // Inflated with no parent, so layout attributes on the row's root are not applied; addView
        // gives it the container's default params.
        View itemView = LayoutInflater.from(getContext()).inflate(R.layout.floatwindow_smallview_item, null);
        // 设置相关数据
        itemView.setTag(dataItemModel);
        setItemViewData(itemView);
        // 添加到容器中
        this.addView(itemView);
    }

    /**
     * 设置股票名称和股价
     */
    private void setItemViewData(View itemView) {
        // Rows whose tag is not a DataItemModel are left unchanged.
        if (null != itemView && itemView.getTag() instanceof DataItemModel) {
            DataItemModel dataItemModel = (DataItemModel) itemView.getTag();
            // itemView布局上的textView
            TextView textView1 = (TextView) itemView.findViewById(R.id.textView1);
            TextView textView2 = (TextView) itemView.findViewById(R.id.textView2);
            textView1.setText(dataItemModel.name);
            textView2.setText(dataItemModel.price);
            setOneItemViewTextColor(itemView);
        }
    }

    /**
     * 刷新动画开始或动画停止
     */
    private void refreshRunning(List<DataItemModel> dataItemModelList) {
        // A single row has nothing to flip to, so one item or none stops the timer.
        if (dataItemModelList.size() >= 2) {
            startRunning();
        } else {
            stopRunning();
        }
    }

    /**
     * 得到当前正在显示的股票
     */
    public DataItemModel getCurrentDisplayedData() {
        // Returns null when there are no rows or the row in front has no model tag.
        View view = this.getCurrentView();
        if (view != null) {
            if (view.getTag() instanceof DataItemModel) {
                return (DataItemModel) view.getTag();
            }
        }
        return null;
    }


    /**
     * 开始自动滚动
     */
    public void startRunning() {
        if (!running) {
            // The first flip comes five seconds after starting, not at once.
            handler.postDelayed(scrollRunnable, 5 * 1000);
            running = true;
        }
    }

    /**
     * 停止动画
     */
    public void stopRunning() {
        // Removes any pending flip and clears the flag, so a later startRunning posts afresh.
        handler.removeCallbacks(scrollRunnable);
        running = false;
    }

    @Override
    public void showNext() {
        // The animations are set before super.showNext so this transition uses them; ViewAnimator
        // wraps from the last row back to the first.
        this.setOutAnimation(getContext(), R.anim.floatwindow_slide_out_up);
        this.setInAnimation(getContext(), R.anim.floatwindow_slide_in_down);
        super.showNext();
        // Reports the row now in front, after the switch has happened.
        notifyCurrentPlayedDataChanged();
    }

    @Override
    public void showPrevious() {
        this.setOutAnimation(getContext(), R.anim.floatwindow_slide_out_down);
        this.setInAnimation(getContext(), R.anim.floatwindow_slide_in_up);
        super.showPrevious();
        notifyCurrentPlayedDataChanged();
    }

    /**
     * 按照设定的滚动方向切换显示，5秒后再次执行
     */
    private Runnable scrollRunnable = new Runnable() {
        @Override
        public void run() {
            // 根据方向信息显示下一个或上一个
            if (direction == DIRECTION_UP) {
                showNext();
            } else if (direction == DIRECTION_DOWN) {
                showPrevious();
            }
            // Reposting from inside run keeps the five-second cycle going until stopRunning or
            // destroy removes it. A direction other than the two constants skips the flip but
            // still reposts.
            if (handler != null) {
                handler.postDelayed(this, 5000);
            }
        }
    };

    public void setmSmallWindow(FloatWindowSmallView smallWindow) {
        this.smallWindow = smallWindow;
    }

    private void notifyCurrentPlayedDataChanged() {
        if (smallWindow != null) {
            smallWindow.onCurrentPlayedDataChanged(getCurrentDisplayedData());
        }
    }

    public void onStateChanged(int newState) {
        setAllItemViewTextColor(newState);
    }

    /**
     * 修改所有的itemView的TextView的字体颜色
     */
    private void setAllItemViewTextColor(int state) {
        int childCount = getChildCount();
        Logger.log(TAG, "childCount=" + childCount);
        // States 0 and 1 share one activated color for both texts; any other state gives the name
        // and price texts separate colors.
        switch (state) {
            case 0:
            case 1:
                for (int i = 0; i < childCount; i++) {
                    View itemView = getChildAt(i);
                    TextView placeHolder1 = (TextView) itemView.findViewById(R.id.textView1);
                    TextView placeHolder2 = (TextView) itemView.findViewById(R.id.textView2);
                    placeHolder1.setTextColor(getResources().getColor(R.color.float_window_small_activated_textcolor));
                    placeHolder2.setTextColor(getResources().getColor(R.color.float_window_small_activated_textcolor));
                }
                break;

            default:
                for (int i = 0; i < childCount; i++) {
                    View itemView = getChildAt(i);
                    TextView placeHolder1 = (TextView) itemView.findViewById(R.id.textView1);
                    TextView placeHolder2 = (TextView) itemView.findViewById(R.id.textView2);
                    placeHolder1.setTextColor(getResources().getColor(R.color.float_window_small_anchorside_textcolor1));
                    placeHolder2.setTextColor(getResources().getColor(R.color.float_window_small_anchorside_textcolor2));
                }
                break;
        }
    }

    /**
     * 在添加itemView时改变该View的TextView的字体颜色
     */
    private void setOneItemViewTextColor(View itemView) {
        if (itemView == null) {
            return;
        } else {
            TextView placeHolder1 = (TextView) itemView.findViewById(R.id.textView1);
            TextView placeHolder2 = (TextView) itemView.findViewById(R.id.textView2);
            // Without an attached window the row keeps its layout's colors until onStateChanged
            // recolors all rows.
            if (smallWindow == null) {
                return;
            } else {
                int state = smallWindow.getState();
                switch (state) {
                    case 0:
                    case 1:
                        placeHolder1.setTextColor(getResources().getColor(R.color.float_window_small_activated_textcolor));
                        placeHolder2.setTextColor(getResources().getColor(R.color.float_window_small_activated_textcolor));
                        break;

                    default:
                        placeHolder1.setTextColor(getResources().getColor(R.color.float_window_small_anchorside_textcolor1));
                        placeHolder2.setTextColor(getResources().getColor(R.color.float_window_small_anchorside_textcolor2));
                }
            }
        }
    }

    public int getDirection() {
        return direction;
    }

    public void setDirection(int direction) {
        this.direction = direction;
    }

    public void destroy() {
        // Clears every pending post on this handler and drops the window reference, so no more
        // callbacks reach that window.
        handler.removeCallbacksAndMessages(null);
        smallWindow = null;
    }
}

/*
 * Shows the comment rows under one post of a list and pages them in steps of
 * COMMENT_REQUEST_COUNT. It either reveals more rows of the current CommentItem locally or fetches
 * another page over the network. Control clicks post a message to the Handler or call
 * requestMoreComments, whose worker thread posts the response back. handleMessage then updates the
 * item's show count, has-more flag and load status and calls the CommentLoadFinishListener;
 * showComments and showLookMoreCommentButton redraw the rows and the control row from what they
 * are given. position picks the post and pageIndex counts revealed pages, and setDataModel must
 * come first, otherwise every item lookup yields null and the controls do nothing.
 */
package com.evtanix.android.lgt;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Message;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evtanix.android.moneyshot.R;
import com.evtanix.util.HexinUtils;

import java.io.File;
import java.util.List;

import unnamed.CommentItem;
import unnamed.CommentParser;
import unnamed.LgtDataModel;
import unnamed.StringResourceManager;
import unnamed.ToastUtil;

public class CommentView extends LinearLayout implements Handler.Callback, View.OnClickListener {
    
    public static final String TAG = "CommentView";
    
    /**
     * Static, so every constructed instance overwrites it with the app cache directory plus "lgt"
     * and a trailing separator.
     */
    public static String BASE_FOLDER;
    
    private Handler handler;
    private LgtDataModel dataModel;
    private int position;
    /**
     * Count of COMMENT_REQUEST_COUNT-sized pages revealed so far. It is one counter for the view
     * rather than one per post, it is reset to 0 on collapse and when the last page is reached,
     * and showLookMoreCommentButton reads it to compute the remaining count.
     */
    private int pageIndex = 0;
    /**
     * Rows kept for a collapsed post: message 4 restores showNum to it, and the look-more label
     * subtracts it while pageIndex is 0.
     */
    private int defaultShowNum = 4;
    
    private View loadingView;
    private TextView loadFailView;
    private LookMoreLayout lookMoreLayout;
    private CommentClickListener commentClickListener;
    private CommentLoadFinishListener commentLoadFinishListener;
    
    private int textColor;
    /**
     * Page size: the limit of every request made here and the step by which showNum grows.
     */
    public static final int COMMENT_REQUEST_COUNT = 20;
    
    public CommentView(Context context) {
        super(context);
        initView();
    }
    
    public CommentView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }
    
    public void setDefaultShowNum(int defaultShowNum) {
        this.defaultShowNum = defaultShowNum;
    }
    
    /**
     * Re-reads the comment color for text set from now on; rows already showing keep their old
     * color until showComments sets it again.
     */
    public void initTheme() {
        setBackgroundResource(R.drawable.lgt_comment_background);
        textColor = getResources().getColor(R.color.lgt_comment_color);
        if (loadFailView != null) {
            loadFailView.setTextColor(textColor);
        }
    }
    
    /**
     * Runs from both constructors. The Handler gets no Looper argument, so it binds to the
     * constructing thread's Looper, and handleMessage runs there even for results posted by the
     * worker thread. The loading, fail and look-more views are built once here and are only
     * attached or detached later.
     */
    private void initView() {
        handler = new Handler(this);
        textColor = getResources().getColor(R.color.lgt_comment_color);
        final String cacheFolder = getContext().getCacheDir().getAbsolutePath();
        BASE_FOLDER = cacheFolder + File.separator + "lgt" + File.separator;
        loadingView = LayoutInflater.from(getContext()).inflate(R.layout.view_lgt_loading, null);
        lookMoreLayout = createLookMoreLayout();
        loadFailView = new TextView(getContext());
        loadFailView.setText(getResources().getString(R.string.lgt_load_fail_click_to_reload));
        loadFailView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getContext().getResources().getDimension(R.dimen.dimen_15dp));
        loadFailView.setGravity(Gravity.CENTER);
        loadFailView.setTextColor(textColor);
        // Tapping the failure text retries the fetch for the current post with a full page limit.
        loadFailView.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                CommentItem currentItem = getCurrentItem(position);
                if (currentItem != null) {
                    requestMoreComments(currentItem.getPid(), currentItem.getCid(), COMMENT_REQUEST_COUNT);
                }
            }
        });
    }
    
    /**
     * Looks up by list position, while getItemAt looks up by post id; both return null when no
     * data model is set.
     */
    private CommentItem getCurrentItem(int position) {
        CommentItem commentItem = null;
        if (dataModel != null) {
            commentItem = dataModel.getPost(position);
        }
        return commentItem;
    }
    
    private CommentItem getItemAt(int pid) {
        CommentItem item = null;
        if (dataModel != null) {
            item = dataModel.getPostById(pid);
        }
        return item;
    }
    
    /**
     * handleMessage passes -1 after a network result and position after a local expand or
     * collapse; nothing happens without a listener.
     */
    private void notifyLoadFinish(int position) {
        if (commentLoadFinishListener != null) {
            commentLoadFinishListener.notifyCommentLoadFinish(position);
        }
    }
    
    /**
     * Dispatches on msg.what: 3 carries a network response, 4 collapses the current post and 5
     * reveals another page without a request. Any other value is the timeout posted by
     * requestMoreComments. Returning false lets the Handler go on to its own handleMessage.
     */
    @Override
    public boolean handleMessage(Message msg) {
        if (msg != null) {
            switch (msg.what) {
            case 3:
                removeView(loadingView);
                // arg2 holds the timeout message's what value, so this cancels the pending timeout
                // before its default branch can mark the post failed. If the timeout already
                // fired, the post was set to status 6 and this response is still processed below.
                removeHandlerMessages(msg);
                String commentInfoStr = (String) msg.obj;
                // arg1 is the post id the request was made for, not a list position, so the result
                // lands on that post even if position has changed since.
                CommentItem pid = getItemAt(msg.arg1);
                if (pid != null) {
                    if (commentInfoStr != null && !"".equals(commentInfoStr)) {
                        // Status 7 is set before parsing, so an error code other than 0, 2 or -8
                        // leaves the post at 7 and notifies no one.
                        pid.setLoadStatus(7);
                        int errorCode = CommentParser.parseComments(dataModel, msg.arg1, commentInfoStr);
                        if (errorCode == 0) {
                            //更多评论
                            if (pid.getCommentCount() > pid.getLoadedCount()) {
                                // More remain than are loaded, so one more page is revealed.
                                // Example with 45 comments: after the first page pageIndex goes 0
                                // to 1 and showNum becomes 20; after the second, 2 and 40. Once
                                // getLoadedCount reaches 45, the else branch shows all 45 and
                                // resets pageIndex.
                                pageIndex++;
                                pid.setHasMore(true);
                                pid.setShowNum(pageIndex * COMMENT_REQUEST_COUNT);
                                notifyLoadFinish(-1);
                            } else {
                                pid.setHasMore(false);
                                pid.setShowNum(pid.getLoadedCount());
                                notifyLoadFinish(-1);
                                pageIndex = 0;
                            }
                        } else if (errorCode == 2) {
                            // Error code 2 ends like an empty response, with status 6.
                            pid.setLoadStatus(6);
                            notifyLoadFinish(-1);
                        } else if (errorCode == -8) {
                            // -8 keeps status 7 and reapplies the item's snapshot before
                            // notifying.
                            pid.setLoadStatus(7);
                            pid.applySnapshot(pid.getSnapshot());
                            notifyLoadFinish(-1);
                        }
                    } else {
                        // A null or empty body marks the post with status 6.
                        pid.setLoadStatus(6);
                        notifyLoadFinish(-1);
                    }
                }
                break;
            
            case 4:
                // Sent by the collapse text: removes the loading view, shrinks the current post
                // back to defaultShowNum rows and resets pageIndex.
                removeView(loadingView);
                CommentItem commentItem = getCurrentItem(position);
                if (commentItem != null) {
                    commentItem.setHasMore(false);
                    commentItem.setShowNum(defaultShowNum);
                    pageIndex = 0;
                    notifyLoadFinish(position);
                }
                break;
            
            case 5:
                removeView(loadingView);
                CommentItem commentItem2 = getCurrentItem(position);
                if (commentItem2 != null) {
                    // Pages locally: the remainder is commentCount - pageIndex * 20, and while it
                    // exceeds 20 one more page is shown, otherwise all of them. Example with 50:
                    // pageIndex 0 to 1 and showNum 20, then 1 to 2 and 40, then 50 - 40 = 10 gives
                    // showNum 50 and pageIndex 0.
                    if (commentItem2.getCommentCount() - pageIndex * COMMENT_REQUEST_COUNT > COMMENT_REQUEST_COUNT) {
                        commentItem2.setHasMore(false);
                        pageIndex++;
                        commentItem2.setShowNum(pageIndex * COMMENT_REQUEST_COUNT);
                        notifyLoadFinish(position);
                    } else {
                        commentItem2.setHasMore(false);
                        commentItem2.setShowNum(commentItem2.getCommentCount());
                        notifyLoadFinish(position);
                        pageIndex = 0;
                    }
                }
                break;
            
            default:
                // Reached by the timeout message, whose arg1 is the post id. Example: pid 37 gives
                // what 11410037, which matches none of the cases above, so the post gets status 6.
                if (dataModel != null) {
                    pid = dataModel.getPostById(msg.arg1);
                    if (pid != null) {
                        pid.setLoadStatus(6);
                        notifyLoadFinish(-1);
                    }
                }
                break;
            }
        }
        return false;
    }
    
    /**
     * Number of comment rows: the child count minus each control view that is attached.
     * showComments treats children 0 through this count minus one as comment TextViews, which
     * holds while the control views sit after them.
     */
    private int getViewCount() {
        int viewCount = getChildCount();
        if (-1 != indexOfChild(lookMoreLayout)) {
            viewCount--;
        }
        if (-1 != indexOfChild(loadingView)) {
            viewCount--;
        }
        if (-1 != indexOfChild(loadFailView)) {
            viewCount--;
        }
        return viewCount;
    }
    
    /**
     * Fills the comment rows from list and tags each with the comelist2 entry at the same index,
     * which onClick later reports. Rows are reused, added or hidden, but never removed here.
     * Example: 4 rows and 6 lines update 4 and add 2, while 6 rows and 2 lines update 2 and hide
     * 4. A null list, a null comelist2 or lookMore false hides the whole view instead.
     */
    public void showComments(List<SpannableString> list, int loadState, boolean lookMore, List<CommentItem.Item> comelist2, int commentNum) {
        if (list != null && lookMore && comelist2 != null) {
            int viewCount = getViewCount();
            int listCount = list.size();
            // A list longer than comelist2 would have lines without a tag, so the call changes
            // nothing.
            if (listCount > comelist2.size()) {
                return;
            }
            if (viewCount <= listCount) {
                TextView txtTemp;
                for (int i = 0; i < viewCount; i++) {
                    txtTemp = (TextView) getChildAt(i);
                    txtTemp.setClickable(true);
                    txtTemp.setText(list.get(i));
                    txtTemp.setTextColor(textColor);
                    txtTemp.setTag(comelist2.get(i));
                    txtTemp.setOnClickListener(this);
                    txtTemp.setVisibility(View.VISIBLE);
                }
                float lineMargin = getResources().getDimension(R.dimen.dimen_15dp);
                int lineSpaceing = getResources().getDimensionPixelOffset(R.dimen.dimen_5dp);
                // New rows are appended and may land after a control view that is still attached;
                // showLookMoreCommentButton below detaches the controls and re-adds them at the
                // end.
                for (int i1 = viewCount; i1 < listCount; i1++) {
                    TextView textView = new TextView(getContext());
                    textView.setClickable(true);
                    textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, lineMargin);
                    textView.setIncludeFontPadding(false);
                    setPadding(getResources().getDimensionPixelOffset(R.dimen.dimen_13dp),
                            getResources().getDimensionPixelOffset(R.dimen.dimen_2dp),
                            getResources().getDimensionPixelOffset(R.dimen.dimen_13dp),
                            getResources().getDimensionPixelOffset(R.dimen.dimen_2dp));
                    textView.setPadding(0, getResources().getDimensionPixelOffset(R.dimen.dimen_5dp), 0,
                            getResources().getDimensionPixelOffset(R.dimen.dimen_5dp));
                    textView.setLineSpacing(lineSpaceing, 1);
                    textView.setTextColor(textColor);
                    textView.setText(list.get(i1));
                    textView.setTag(comelist2.get(i1));
                    textView.setOnClickListener(this);
                    textView.setVisibility(View.VISIBLE);
                    // LinkMovementMethod lets ClickableSpans in the SpannableString receive taps;
                    // reused rows keep whatever movement method they were created with.
                    textView.setMovementMethod(LinkMovementMethod.getInstance());
                    addView(textView);
                }
            } else {
                for (int i = 0; i < listCount; i++) {
                    TextView textView = (TextView) getChildAt(i);
                    textView.setClickable(true);
                    textView.setText(list.get(i));
                    textView.setTextColor(textColor);
                    textView.setVisibility(View.VISIBLE);
                    textView.setTag(comelist2.get(i));
                    textView.setOnClickListener(this);
                }
                for (int j = listCount; j < viewCount; j++) {
                    TextView textView01 = (TextView) getChildAt(j);
                    textView01.setVisibility(View.GONE);
                }
            }
            showLookMoreCommentButton(loadState, commentNum);
            setVisibility(View.VISIBLE);
        } else {
            setVisibility(View.GONE);
        }
    }
    
    /**
     * Builds the control row once. Both texts first report their click through
     * LgtRelativeLayout.sendCbasInfo; the collapse text then posts message 4.
     */
    private LookMoreLayout createLookMoreLayout() {
        LookMoreLayout look = new LookMoreLayout(getContext());
        TextView shrinkTextView = new TextView(getContext());
        TextView lookMoreTextView = new TextView(getContext());
        shrinkTextView.setClickable(true);
        lookMoreTextView.setClickable(true);
        look.addView(shrinkTextView);
        look.addView(lookMoreTextView);
        look.closeView = shrinkTextView;
        look.lookMoreView = lookMoreTextView;
        shrinkTextView.setText(getResources().getString(R.string.lgt_post_content_close));
        shrinkTextView.setIncludeFontPadding(false);
        shrinkTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getContext().getResources().getDimension(R.dimen.dimen_15dp));
        shrinkTextView.setTextColor(getResources().getColor(R.color.lgt_blue_4692ee));
        shrinkTextView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                LgtRelativeLayout.sendCbasInfo(".shouqi");
                handler.sendEmptyMessage(4);
            }
        });
        lookMoreTextView.setText(getResources().getString(R.string.lgt_look_more));
        lookMoreTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getContext().getResources().getDimension(R.dimen.dimen_15dp));
        lookMoreTextView.setIncludeFontPadding(false);
        lookMoreTextView.setTextColor(getResources().getColor(R.color.lgt_blue_4692ee));
        lookMoreTextView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                LgtRelativeLayout.sendCbasInfo(".gengduo");
                CommentItem commentItem = getCurrentItem(position);
                if (commentItem != null) {
                    // When needRequestMore is false, the next page is revealed through message 5
                    // without a request; when true, another COMMENT_REQUEST_COUNT comments are
                    // fetched for this post.
                    if (!commentItem.needRequestMore()) {
                        handler.sendEmptyMessage(5);
                    } else {
                        requestMoreComments(commentItem.getPid(), commentItem.getCid(), COMMENT_REQUEST_COUNT);
                    }
                }
            }
        });
        return look;
    }

    /**
     * All three control views are detached first, so each is attached at most once and the chosen
     * one becomes the last child. Then the one matching loadState is added; STATE_NONE and unknown
     * states leave none attached.
     */
    public void showLookMoreCommentButton(int loadState, int commentNum) {
        removeView(lookMoreLayout);
        removeView(loadingView);
        removeView(loadFailView);
        int topMargin = getResources().getDimensionPixelOffset(R.dimen.dimen_7dp);
        int bottomMargin = getResources().getDimensionPixelOffset(R.dimen.dimen_7dp);
        switch (loadState) {
        case LookMoreLayout.STATE_NONE:
            break;
        case LookMoreLayout.STATE_UP:
            addView(lookMoreLayout);
            lookMoreLayout.closeView.setPadding(0, topMargin, 0, bottomMargin);
            lookMoreLayout.setChildVisibility(lookMoreLayout.closeView, View.VISIBLE);
            lookMoreLayout.lookMoreView.setPadding(0, topMargin, 0, 0);
            lookMoreLayout.setChildVisibility(lookMoreLayout.lookMoreView, View.VISIBLE);
            break;
        case LookMoreLayout.STATE_DOWN:
            addView(lookMoreLayout);
            lookMoreLayout.closeView.setPadding(0, topMargin, 0, bottomMargin);
            lookMoreLayout.setChildVisibility(lookMoreLayout.closeView, View.VISIBLE);
            lookMoreLayout.setChildVisibility(lookMoreLayout.lookMoreView, View.GONE);
            break;
        case LookMoreLayout.STATE_MORE_DOWN:
            addView(lookMoreLayout);
            lookMoreLayout.setChildVisibility(lookMoreLayout.closeView, View.GONE);
            lookMoreLayout.lookMoreView.setPadding(0, topMargin, 0, bottomMargin);
            // Remaining count in the label. At pageIndex 0 it is commentNum - defaultShowNum, e.g.
            // 30 - 4 = 26; otherwise it is commentNum - pageIndex * 20, e.g. 30 - 20 = 10 at
            // pageIndex 1.
            if (pageIndex == 0) {
                lookMoreLayout.lookMoreView.setText(getResources().getString(R.string.lgt_look_more) + (commentNum - defaultShowNum) + getResources().getString(R.string.lgt_comment_unit));
            } else {
                lookMoreLayout.lookMoreView.setText(getResources().getString(R.string.lgt_look_more) + (commentNum - pageIndex * COMMENT_REQUEST_COUNT) + getResources().getString(R.string.lgt_comment_unit));
            }
            lookMoreLayout.setChildVisibility(lookMoreLayout.lookMoreView, View.VISIBLE);
            break;
        // Both loading states attach only the loading layout; the control row stays detached.
        case LookMoreLayout.STATE_LOADING_MORE:
        case LookMoreLayout.STATE_LOADING:
            addView(loadingView);
            break;
        case LookMoreLayout.STATE_LOAD_FAILD:
            // Wrap-content params with center gravity keep the retry text at its own size and
            // centered.
            LinearLayout.LayoutParams layoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            layoutParams.gravity = Gravity.CENTER;
            loadFailView.setLayoutParams(layoutParams);
            addView(loadFailView);
            break;
        default:
            break;
        }
    }

    /**
     * The index check stops loadingView from being added twice, since addView throws for a view
     * that already has a parent.
     */
    public void showLoadingView() {
        if (-1 != indexOfChild(lookMoreLayout)) {
            removeView(lookMoreLayout);
        }
        if (-1 != indexOfChild(loadFailView)) {
            removeView(loadFailView);
        }
        if (-1 == indexOfChild(loadingView)) {
            addView(loadingView);
        }
    }

    /**
     * Holds the collapse and look-more texts, which createLookMoreLayout assigns; the STATE
     * constants are the loadState values that showLookMoreCommentButton handles.
     */
    static class LookMoreLayout extends LinearLayout {
        public static final int STATE_NONE = 0;
        public static final int STATE_UP = 1;
        public static final int STATE_DOWN = 2;
        public static final int STATE_MORE_DOWN = 3;
        public static final int STATE_LOADING_MORE = 4;
        public static final int STATE_LOADING = 5;
        public static final int STATE_LOAD_FAILD = 6;
        
        TextView closeView;
        TextView lookMoreView;
        
        public LookMoreLayout(Context context) {
            super(context);
        }
        
        public void setChildVisibility(View child, int vi) {
            if (child != null) {
                child.setVisibility(vi);
            }
        }
    }
    
    /**
     * Removes pending messages whose what equals msg.arg2; for a response, that is the timeout id
     * built in requestMoreComments.
     */
    private void removeHandlerMessages(Message msg) {
        if (msg == null) {
            return;
        }
        int what = msg.arg2;
        if (handler != null) {
            handler.removeMessages(what);
        }
    }
    
    /**
     * True only when an active network exists and reports connected or connecting; a missing
     * service or no active network gives false.
     */
    public boolean isConnected(Context context) {
        ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivity != null) {
            NetworkInfo info = connectivity.getActiveNetworkInfo();
            if (info != null) {
                return info.isConnectedOrConnecting();
            }
        }
        return false;
    }
    
    /**
     * Returns null if any argument is negative. Otherwise it appends the three parameters to the
     * base URL from resources; e.g. pid 12, cid 3 and limit 20 add &pid=12&cid=3&limit=20.
     */
    private String buildCommentUrl(int pid, int cid, int limit) {
        String url = null;
        if (pid >= 0 && cid >= 0 && limit >= 0) {
            String requestBaseUrl = StringResourceManager.getInstance().getStringById(R.string.lgt_request_comment_base_url);
            StringBuilder sb = new StringBuilder(requestBaseUrl);
            sb.append("&pid=");
            sb.append(pid);
            sb.append("&cid=");
            sb.append(cid);
            sb.append("&limit=");
            sb.append(limit);
            url = sb.toString();
        }
        return url;
    }
    
    /**
     * Without a network only a toast appears. For a known post it shows the loading view, sets
     * status 4 and starts a worker thread that schedules a timeout message and then blocks on the
     * request, posting the body as message 3. Both messages carry the post id in arg1 and the
     * timeout id in arg2, which is how handleMessage finds the post and cancels the timeout.
     */
    public void requestMoreComments(final int pid, final int cid, final int limit) {
        if (!isConnected(getContext())) {
            ToastUtil.showToast(getContext(), getResources().getString(R.string.network_not_avaliable), 2000, 1);
        } else {
            CommentItem pidData = getItemAt(pid);
            if (pidData != null) {
                showLoadingView();
                pidData.setLoadStatus(4);
                final String commentUrl = buildCommentUrl(pid, cid, limit);
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        
                        // 超时消息，10秒内未收到结果则按加载失败处理
                        Message outTimemsg = Message.obtain();
                        // Timeout id: 114 followed by pid % 10000 + 10000, so pids equal modulo
                        // 10000 share an id. Example: pid 37 gives 10037 and then 11410037.
                        int msgId = Integer.parseInt("114" + (pid % 10000 + 10000));
                        outTimemsg.what = msgId;
                        outTimemsg.arg1 = pid;
                        outTimemsg.arg2 = msgId;
                        // Posted before the blocking call, so the delay counts from the start of
                        // the fetch.
                        handler.sendMessageDelayed(outTimemsg, 10000);
                        
                        String response = HexinUtils.requestJsonString(commentUrl);
                        Message msg = Message.obtain();
                        msg.what = 3;
                        msg.obj = response;
                        msg.arg1 = pid;
                        msg.arg2 = msgId;
                        handler.sendMessage(msg);
                    }
                }).start();
            }
        }
    }
    
    /**
     * Only TextViews tagged with a CommentItem.Item are forwarded, along with the current post
     * position; any other click, or no listener, does nothing.
     */
    @Override
    public void onClick(View v) {
        if (v != null 
                && v instanceof TextView 
                && v.getTag() != null 
                && v.getTag() instanceof CommentItem.Item 
                && commentClickListener != null) {
            CommentItem.Item tag = (CommentItem.Item) v.getTag();
            commentClickListener.onCommentClick(position, tag, v);
        }
    }
    
    public interface CommentClickListener {
        void onCommentClick(int postPosition, CommentItem.Item item, View v);
    }
    
    /**
     * 设置评论被点击监听
     */
    public void onCommentClickListener(CommentClickListener listener) {
        commentClickListener = listener;
    }
    
    public interface CommentLoadFinishListener {
        void notifyCommentLoadFinish(int position);
    }
    
    /**
     * 设置评论加载完成结果监听
     */
    public void setCommentLoadFinishedListener(CommentLoadFinishListener listener) {
        commentLoadFinishListener = listener;
    }
    
    public LgtDataModel getDataModel() {
        return dataModel;
    }

    public void setDataModel(LgtDataModel dataModel) {
        this.dataModel = dataModel;
    }

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }
}

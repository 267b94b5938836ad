/*
 * Shows a topic's post list, lets the user page through it, and lets the user write new posts and
 * reply to posts or comments. Blocking network calls run on a HandlerThread through workHandler,
 * using message codes 22, 10, 11 and 16. Results return to mainHandler, which this class handles
 * itself, under codes 0, 9 and 12 to 15. Codes 21 and 24 are delayed triggers for a refresh and a
 * load-more. The expected order is parseRuntimeParam, then onForeground (URL template, user info,
 * initData), and finally release, which stops both handlers and the thread. postList is the shared
 * model: refresh results replace it, load-more pages merge into it, and local sends extend it.
 */
package com.evtanix.android.lgt;

import android.app.Dialog;
import android.content.Context;
import android.os.Build;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evtanix.android.component.CommonBrowserLayout;
import com.evtanix.android.moneyshot.R;
import com.evtanix.app.event.struct.EQBasicStockInfo;
import com.evtanix.middleware.MiddlewareProxy;
import com.evtanix.middleware.cache.BitmapCacheManager;
import com.evtanix.util.HexinUtils;

import java.net.URLEncoder;
import java.util.List;

import unnamed.StringResourceManager;
import unnamed.PageComponent;
import unnamed.ComponentContainer;
import unnamed.TitleStruct;
import unnamed.ToastUtils;
import unnamed.UserInfo;
import unnamed.ActionBase;
import unnamed.ActionWithFlag;
import unnamed.ActionRequest;
import unnamed.ActionParam;
import unnamed.RuntimeParam;
import unnamed.Logger;
import unnamed.SpUtils;
import unnamed.NetChecker;
import unnamed.StatHelper;
import unnamed.TitleBarViews;
import unnamed.CommentParser;
import unnamed.PostPopupWindow;
import unnamed.PostListAdapter;
import unnamed.CommentPopupWindow;
import unnamed.LgtUtils;
import unnamed.LgtDataModel;
import unnamed.CommentItem;
import unnamed.LgtUserInfo;

/**
 * The class is its own main-thread Handler.Callback and the listener for clicks, touches and
 * scrolls. It is also the callback target for rows and comment views, so every UI reaction funnels
 * back into the same fields.
 */
public class LgtRelativeLayout extends RelativeLayout
        implements PageComponent,
        ComponentContainer,
        Handler.Callback,
        View.OnClickListener,
        View.OnTouchListener,
        AbsListView.OnScrollListener,
        CommentView.CommentLoadFinishListener,
        CommentView.CommentClickListener,
        LgtListView.ScrollDirectionListener,
        PostView.PostClickListener {
    /**
     * Set only by parseRuntimeParam when the value type is 1. Its stockName and stockCode become
     * the list title and topic id in onForeground, and getTitleStruct reads its extra params.
     */
    private EQBasicStockInfo basicStockInfo;
    private String listName;
    private RelativeLayout addPostButton;
    private TextView noDataView;
    private ImageView toTopButton;
    /**
     * Banner shown briefly after a full refresh succeeds, animated in and out by the two
     * animations below.
     */
    private TextView refreshedView = null;
    private Animation showInAnim;
    private Animation showOutAnim;

    /**
     * Blocks a second no-data swipe from queuing another refresh. It is cleared when a full list
     * result arrives (code 0) or when the offline timer fires.
     */
    private boolean touchRefreshing = false;
    /**
     * Y of the last ACTION_DOWN on the empty area, compared with the ACTION_UP Y to detect a
     * downward swipe.
     */
    private float touchStartY = 0.0f;

    /**
     * Progress area shown while a refresh started from the empty-list swipe is running.
     */
    private RelativeLayout noDataRefreshView;
    private LinearLayout noDataArea;
    private RelativeLayout headerView;
    /**
     * Blank padding footer added by itemToPosition so a row near the end can scroll above the
     * comment input. The comment window's dismiss listener removes it.
     */
    private RelativeLayout tempFooterView;
    private RelativeLayout footerView;
    /**
     * One inflated progress view, reused as list header (refresh) or footer (load-more) on API
     * 19+. hideLoadingViews detaches it from either position.
     */
    private View pullProgressView;
    private TextView pullText;
    private LgtListView listView;
    /**
     * Current data model. Code 0 replaces it, code 9 merges into it, and new posts and comments
     * are added locally. It is also the source of user names.
     */
    private LgtDataModel postList;
    private PostPopupWindow postWindow;
    private CommentPopupWindow commentWindow;
    /**
     * Reset to true by every requestPost and set false only when a load-more returns status -8.
     */
    protected boolean hasMore = true;
    private PostListAdapter postAdapter;
    /**
     * Background thread whose looper backs workHandler; quit in release.
     */
    private HandlerThread workThread;
    private Handler workHandler;
    /**
     * Handler on the thread that built it (the UI thread, from onFinishInflate). It is the target
     * for all results and delayed triggers, and is null after release, so late results are
     * dropped.
     */
    private Handler mainHandler;
    /**
     * Count of load-more pages merged successfully. The next page request uses pageIndex + 1, and
     * initData resets it to 0.
     */
    private int pageIndex = 0;
    private int refreshMode = 1;
    /**
     * Set while the pull-to-refresh header shows, so a repeated pull at the top doesn't start
     * another refresh.
     */
    private boolean headerLoading = false;
    /**
     * Set while the load-more footer shows, so repeated scrolling at the bottom queues only one
     * load-more.
     */
    private boolean footerLoading = false;
    /**
     * When above 0, a refresh sends it as the last id with REQUEST_NEEDPID_PARAM appended. Pull
     * gestures and initData reset it to 0.
     */
    private int lastPostId = 0;

    /**
     * Topic whose refresh is queued. On an offline refresh, postList is kept only when topicId
     * equals this value. It is cleared when there is no topic, and also offline unless
     * keepPendingTopic is set.
     */
    private String pendingTopicId;
    /**
     * Topic id used in every list, post and reply URL. initData overwrites it only with a
     * non-empty value.
     */
    private String topicId;

    private Dialog bindMobileDialog;
    /**
     * Appended to refresh URLs only when lastPostId is above 0.
     */
    public static final String REQUEST_NEEDPID_PARAM = "&needpid=1";
    /**
     * Nickname from the middleware UserInfo, returned by getUserNickName while the fetched
     * nickname is still empty.
     */
    private String userNickname;

    /**
     * Ensures the saved comment draft is restored only into the first comment window created.
     */
    private boolean firstCommentTip = true;
    private String userId;
    /**
     * Despite the name, holds plain nickname text, either from the user-info cache or parsed by
     * loadUserInfo. checkLoginState clears it when the login check fails.
     */
    private String userInfoJson;
    /**
     * Format template for list requests, taking page index, topic id, last post id and user id in
     * that order. Must be loaded before requestPost formats it.
     */
    private String newPostUrl;
    private boolean firstPostTip = true;
    /**
     * When true, an offline refresh leaves pendingTopicId set instead of clearing it.
     */
    private boolean keepPendingTopic = false;

    private long lastRefreshTime;

    public LgtRelativeLayout(Context context) {
        super(context);
    }

    public LgtRelativeLayout(Context paramContext, AttributeSet paramAttributeSet) {
        super(paramContext, paramAttributeSet);
    }

    /**
     * Child views exist only after inflation, so lookups and listener wiring have to wait until
     * here.
     */
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        initViews();
    }

    /**
     * Handlers come first, so they exist before any listener can post to them. Every id looked up
     * here must exist in the inflated layout, or the later casts and calls fail with a null view.
     */
    private void initViews() {
        initHandlers();
        listView = (LgtListView) findViewById(R.id.lunjin_listview);
        noDataView = (TextView) findViewById(R.id.nodata_view);
        addPostButton = (RelativeLayout) findViewById(R.id.addpost);
        // Inflated without a parent so the same view can later be attached to the list as either
        // header or footer.
        pullProgressView = inflate(getContext(), R.layout.view_pull_progressbar, null);
        pullText = (TextView) pullProgressView.findViewById(R.id.pull_to_refresh_text);
        pullText.setTextColor(getResources().getColor(R.color.textcolor_dark));
        toTopButton = (ImageView) findViewById(R.id.to_top_btn);
        refreshedView = (TextView) findViewById(R.id.refreshed_view);
        showInAnim = AnimationUtils.loadAnimation(getContext(), R.anim.lgt_view_showinfo_in);
        showOutAnim = AnimationUtils.loadAnimation(getContext(), R.anim.lgt_view_showinfo_out);
        noDataRefreshView = (RelativeLayout) findViewById(R.id.lgt_nodata_refresh_view);
        noDataArea = (LinearLayout) findViewById(R.id.nodata_area);
        headerView = (RelativeLayout) findViewById(R.id.lgt_header_view);
        footerView = (RelativeLayout) findViewById(R.id.lgt_footer_view);
        // The fixed footer used below API 19 gets its load-more text once, while pullText is
        // retitled on each use.
        TextView footerText = (TextView) footerView.findViewById(R.id.pull_to_refresh_text);
        footerText.setText(getResources().getString(R.string.lgt_in_request_more));
        // Touches on the empty-list area go to onTouch, where a downward swipe triggers a refresh.
        noDataArea.setOnTouchListener(this);
        toTopButton.setOnClickListener(this);
        addPostButton.setOnClickListener(this);
        listView.setOnScrollDirectionListener(this);
        listView.setOnScrollListener(this);
    }

    /**
     * Resets paging and the cached nickname, and creates a fresh adapter that gets its model when
     * the first result arrives. Title and topic are replaced only when non-empty, so initData(-1,
     * "", null) keeps the previous topic and sets refreshMode to 1. A refresh starts only when
     * some topic is known.
     */
    public void initData(int mode, String listTitle, String topic) {
        pageIndex = 0;
        userInfoJson = MiddlewareProxy.getUserInfoManager().getCachedNickname();
        lastPostId = 0;
        postAdapter = new PostListAdapter(this);
        if (mode != -1) {
            refreshMode = mode;
        } else {
            refreshMode = 1;
        }
        if (!TextUtils.isEmpty(listTitle)) {
            listName = listTitle;
        }
        if (!TextUtils.isEmpty(topic)) {
            topicId = topic;
        }
        // The guard matters because refreshPosts calls topicId.equals.
        if (topicId != null) {
            refreshPosts(1);
        }
    }

    /**
     * Creates mainHandler on the calling UI thread, and a started HandlerThread whose looper runs
     * the work handler. Messages to the work thread are handled one at a time in send order.
     */
    private void initHandlers() {
        mainHandler = new Handler(this);
        workThread = new HandlerThread("Comment Requst Thread");
        workThread.start();
        // Network requests run on the work thread; results are posted back to mainHandler
        workHandler = new Handler(workThread.getLooper(), new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                // Codes: 22 fetches a list (URL in obj, mode in arg1), 10 sends a post (content in
                // obj), 11 sends a comment (submit object in obj), and 16 loads the nickname.
                if (msg != null) switch (msg.what) {
                    case 22:
                        String url = (String) msg.obj;
                        fetchPostList(url, msg.arg1);
                        break;
                    case 10:
                        String postContent = (String) msg.obj;
                        sendNewPost(postContent, mainHandler);
                        break;
                    case 11:
                        CommentParser.CommentSubmitListener submit = (CommentParser.CommentSubmitListener) msg.obj;
                        sendNewComment(submit, mainHandler);
                        break;
                    case 16: {
                        // Reads the userId field when the message runs, not when it was queued.
                        loadUserInfo(userId);
                    }
                    break;
                }
                return false;
            }
        });
    }

    /**
     * Copies the logged-in id and nickname. When the middleware returns no user, the previous
     * values stay.
     */
    public void initUserInfo() {
        UserInfo userInfo = MiddlewareProxy.getUserInfo();
        if (userInfo != null) {
            userId = userInfo.getUserId();
            userNickname = userInfo.getNickName();
        }
    }

    /**
     * onForeground calls this before initData, so the template is ready when the first refresh is
     * formatted.
     */
    private void loadNewPostUrl() {
        newPostUrl = StringResourceManager.getInstance()
                                  .getStringById(R.string.lgt_newpost_url);
    }

    /**
     * Blocking request, run on the work thread through code 16. The stored and cached nickname is
     * overwritten only when the parsed name is non-empty, so a failed fetch keeps the old value.
     */
    private void loadUserInfo(String userId) {
        if (userId != null && userId.length() > 0) {
            String url = String.format(StringResourceManager.getInstance()
                                                    .getStringById(R.string.lgt_request_user_info_url), userId);
            String json = HexinUtils.requestJsonString(url);
            String info = CommentParser.parseNickName(json);
            if (!TextUtils.isEmpty(info)) {
                userInfoJson = info;
                MiddlewareProxy.getUserInfoManager()
                               .saveNickname(userInfoJson);
            }
        }
    }

    /**
     * Builds a list URL and hands it to the work thread. Mode 2 asks for page pageIndex + 1 after
     * the last non-top post, e.g. pageIndex 2 gives index 3. Modes 1 and 3 ask for index 0, with
     * lastId 0, or lastPostId plus REQUEST_NEEDPID_PARAM when that is above 0. Without a topic,
     * only pendingTopicId is cleared.
     */
    public void requestPost(int mode) {
        if (!TextUtils.isEmpty(topicId)) {
            int index = 0;
            String needpid = "";
            int lastId = getLastPostId();
            hasMore = true;
            switch (mode) {
                case 2:
                    index = pageIndex + 1;
                    // Stat event carries the requested page number, e.g. ".load.3".
                    sendCbasInfo(".load." + index);
                    break;
                case 1:
                case 3:
                    if (lastPostId > 0) {
                        lastId = lastPostId;
                        lastRefreshTime = -1;
                        needpid = REQUEST_NEEDPID_PARAM;
                    } else {
                        lastId = index = 0;
                    }
                    break;
            }
            // Temporary users send an empty user id, so the request is anonymous.
            String userId = MiddlewareProxy.isUserInfoTemp() ? "" : MiddlewareProxy.getUserId();
            // Argument order must match the template: page index, topic id, last id, user id.
            String url = String.format(newPostUrl, index, topicId, lastId, userId) + needpid;
            if (!TextUtils.isEmpty(url)) {
                if (workHandler != null) {
                    Message msg = Message.obtain();
                    msg.what = 22;
                    msg.obj = url;
                    msg.arg1 = mode;
                    workHandler.sendMessage(msg);
                } else if (mainHandler != null) {
                    Message msg = Message.obtain();
                    if (mode == 1) {
                        msg.what = 0;
                    } else if (mode == 2) {
                        msg.what = 9;
                    }
                    msg.obj = null;
                    if (mainHandler != null) {
                        mainHandler.sendMessage(msg);
                    }
                }
            } else {
                pendingTopicId = null;
            }
        } else {
            pendingTopicId = null;
        }
    }

    /**
     * Runs on the work thread and blocks on the request before parsing. Mode 1 maps to code 0
     * (replace) and mode 2 to code 9 (merge). Any other mode, such as 3, keeps the default what of
     * 0 and is treated as a replace. After release mainHandler is null and the result is dropped.
     */
    private void fetchPostList(String url, int mode) {
        LgtDataModel list = CommentParser.parsePostList(0, HexinUtils.requestJsonString(url));
        Message msg = Message.obtain();
        if (mode == 1) {
            msg.what = 0;
        } else if (mode == 2) {
            msg.what = 9;
        }
        msg.obj = list;
        if (mainHandler != null) {
            mainHandler.sendMessage(msg);
        }
    }

    /**
     * Queues the nickname fetch ahead of the send message the caller posts next. The work looper
     * is FIFO, so the name is loaded before the send's result is handled.
     */
    private void fetchUserInfoIfEmpty() {
        if (TextUtils.isEmpty(userInfoJson) && workHandler != null) {
            workHandler.sendEmptyMessage(16);
        }
    }

    /**
     * Toast shown for 2000 ms.
     */
    private void showToast(String msg) {
        ToastUtils.show(getContext(), msg, 2 * 1000, 1);
    }

    /**
     * Runs on the work thread. When buildNewPostUrl returns null (missing topic, content or
     * encoded user name), code 12 is posted and no request is made. Otherwise the blocking request
     * runs, and code 14 carries the content, raw response and sender id back to the UI thread.
     */
    public void sendNewPost(String postContent, Handler mainHandler) {
        if (mainHandler != null) {
            String encoding = LgtUtils.getEncodedUserName();
            String url = buildNewPostUrl(topicId, postContent, encoding);
            Logger.d("LgtRelativeLayout", "sendNewPost:url:" + url);
            if (url == null) {
                Message errorMsg = Message.obtain();
                errorMsg.what = 12;
                CommentParser.PostSubmitResult result = new CommentParser.PostSubmitResult();
                result.content = postContent;
                errorMsg.obj = result;
                mainHandler.sendMessage(errorMsg);
            } else {
                String json = HexinUtils.requestJsonString(url);
                Message msg = Message.obtain();
                msg.what = 14;
                CommentParser.PostSubmitResult result = new CommentParser.PostSubmitResult();
                result.content = postContent;
                result.response = json;
                result.userId = userId;
                msg.obj = result;
                mainHandler.sendMessage(msg);
            }
        }
    }

    /**
     * Walks the posts from the end and returns the id of the last one that isn't a top post. E.g.
     * ids [30 top, 21, 18, 40 top] give 18. A missing model, an empty list, or only top posts give
     * 0.
     */
    private int getLastPostId() {
        int lastId = 0;
        if (postList != null) {
            List<CommentItem> list = postList.getPosts();
            if (list != null) {
                int count = list.size();
                if (count > 0) {
                    for (int i = count - 1; i >= 0; i--) {
                        CommentItem post = list.get(i);
                        if (!post.isTopPost()) {
                            lastId = post.getPostId();
                            break;
                        }
                    }
                }
            }
        }
        return lastId;
    }

    /**
     * Same pattern as sendNewPost, with codes 13 and 15. The submit object itself carries the
     * response and sender id back, so the UI-thread handler sees the original target ids and
     * content.
     */
    public void sendNewComment(CommentParser.CommentSubmitListener submit, Handler mainHandler) {
        if (mainHandler != null) {
            String encoding = LgtUtils.getEncodedUserName();
            String url = LgtUtils.buildReplyUrl(topicId, submit.postId, submit.replyId, submit.fromUserId,
                    submit.toUserId, submit.content, encoding);
            Logger.d("LgtRelativeLayout", "sendNewComment:url:" + url);
            if (url == null) {
                Message errorMsg = Message.obtain();
                errorMsg.what = 13;
                errorMsg.obj = submit;
                mainHandler.sendMessage(errorMsg);
            } else {
                String json = HexinUtils.requestJsonString(url);
                Message msg = Message.obtain();
                msg.what = 15;
                submit.response = json;
                submit.userId = userId;
                msg.obj = submit;
                mainHandler.sendMessage(msg);
            }
        }
    }

    /**
     * Returns null unless topic, content and encoded user name are all non-empty. Content is
     * URL-encoded as UTF-8. If encoding throws, the raw text is used and the stack trace is
     * logged.
     */
    private String buildNewPostUrl(String topicId, String postContent, String encoding) {
        String url = null;
        if (!TextUtils.isEmpty(topicId) && !TextUtils.isEmpty(postContent) && !TextUtils.isEmpty(encoding)) {
            String src = StringResourceManager.getInstance()
                                      .getStringById(R.string.lgt_send_newpost_url);
            try {
                postContent = URLEncoder.encode(postContent, "utf-8");
            } catch (Exception exception) {
                Logger.printStackTrace(exception);
            }
            url = String.format(src, topicId, postContent, encoding);
        }
        return url;
    }

    /**
     * Counts as logged in only with a non-empty encoded user name and a non-temporary account.
     * Otherwise it clears the nickname, dispatches ActionWithFlag(1, 0, false) and returns false,
     * so callers skip the action.
     */
    private boolean checkLoginState() {
        boolean login = false;
        boolean isTempUser = MiddlewareProxy.isUserInfoTemp();
        String encoding = LgtUtils.getEncodedUserName();
        if (TextUtils.isEmpty(encoding) || isTempUser) {
            userInfoJson = null;
            MiddlewareProxy.executorAction(new ActionWithFlag(1, 0, false));
        } else {
            login = true;
        }
        return login;
    }

    /**
     * Offline, the model is dropped unless this topic was the pending one. After 800 ms the empty
     * view, the toast and the flag resets appear, so loading indicators show briefly. Online, any
     * queued code 21 is removed and a new one is sent after 500 ms, so rapid triggers collapse
     * into one request.
     */
    private void refreshPosts(int mode) {
        sendCbasInfo(".shuaxin");
        if (!NetChecker.isNetworkAvailable()) {
            // Requires a non-null topicId.
            if (!topicId.equals(pendingTopicId)) {
                postList = null;
            }
            CountDownTimer timer = new CountDownTimer(800, 800) {
                @Override
                public void onTick(long millisUntilFinished) {
                }

                @Override
                public void onFinish() {
                    noDataRefreshView.setVisibility(GONE);
                    listView.setEmptyView(noDataArea);
                    showToast(getResources().getString(R.string.network_not_avaliable));
                    touchRefreshing = false;
                    hideLoadingViews();
                }
            };
            timer.start();
            if (!keepPendingTopic) {
                pendingTopicId = null;
            }
        } else {
            pendingTopicId = topicId;
            if (mainHandler != null) {
                mainHandler.removeMessages(21);
                Message msg = Message.obtain();
                msg.what = 21;
                msg.arg1 = mode;
                // Case 21 in handleMessage always calls requestPost(1); arg1 isn't read there.
                mainHandler.sendMessageDelayed(msg, 500);
            }
        }
    }

    /**
     * Runs on the UI thread for every result and delayed trigger. It returns true for all codes,
     * including unknown ones, so the Handler's own handleMessage is never reached.
     */
    @Override
    public boolean handleMessage(Message msg) {
        if (msg == null) {
            return false;
        }
        switch (msg.what) {
            case 0:
                // Full replace: the model may be null from the fallback path. Re-setting the
                // adapter rebinds the whole list, and noDataView shows when the adapter reports 0
                // rows.
                postList = (LgtDataModel) msg.obj;
                postAdapter.setDataModel(postList);
                listView.setAdapter(postAdapter);
                listView.setEmptyView(noDataArea);
                noDataRefreshView.setVisibility(GONE);
                if (postAdapter.getCount() != 0) {
                    noDataView.setVisibility(GONE);
                } else if (postAdapter.getCount() == 0) {
                    noDataView.setVisibility(VISIBLE);
                }
                // Loading views are hidden before the banner because showAndCloseRefreshedView
                // skips the banner while headerLoading is still set.
                hideLoadingViews();
                showAndCloseRefreshedView();
                touchRefreshing = false;
                break;
            case 9:
                // Load-more result, merged by onPostListResult.
                LgtDataModel list = (LgtDataModel) msg.obj;
                onPostListResult(list);
                break;
            case 12:
                showToast(getResources().getString(R.string.lgt_send_new_post_fail));
                break;
            case 13:
                showToast(getResources().getString(R.string.lgt_send_comment_fail));
                break;
            case 14:
                CommentParser.PostSubmitResult postResult = (CommentParser.PostSubmitResult) msg.obj;
                onNewPostResult(postResult);
                break;
            case 15:
                CommentParser.CommentSubmitListener submit = (CommentParser.CommentSubmitListener) msg.obj;
                onCommentResult(submit);
                break;
            case 21:
                // Delayed refresh queued by refreshPosts.
                requestPost(1);
                break;
            case 24:
                // Delayed load-more queued by onScrollUp.
                requestMorePost();
                break;
        }
        return true;
    }

    /**
     * A negative position rebinds everything through notifyDataSetChanged. Otherwise only a
     * visible row is redrawn, by passing its existing child to getView as the convert view. The
     * child index is position minus the first visible position: first 4, position 6 gives child 2.
     * Off-screen rows are left to bind normally when scrolled in.
     */
    public void refreshItemView(int position) {
        if (position < 0) {
            postAdapter.notifyDataSetChanged();
        } else {
            int first = listView.getFirstVisiblePosition();
            int last = listView.getLastVisiblePosition();
            if (position >= first && position <= last) {
                View v = listView.getChildAt(position - first);
                if (v instanceof PostView) {
                    listView.getAdapter()
                            .getView(position, v, listView);
                }
            }
        }
    }

    /**
     * A row's comment view finished loading, so only that row is redrawn.
     */
    @Override
    public void notifyCommentLoadFinish(int pos) {
        refreshItemView(pos);
    }

    /**
     * The end bound is exclusive. A negative start clamps to 0 and a negative end means the
     * adapter's count. onPostListResult passes (20 - 1, 30) after growing from 20 to 30 posts,
     * redrawing rows 19 through 29.
     */
    protected void refreshItemRange(int start, int end) {
        hideLoadingViews();
        if (start < 0) {
            start = 0;
        }
        if (end < 0) {
            end = postAdapter.getCount();
        }
        for (int i = start; i < end; i++) {
            refreshItemView(i);
        }
    }

    /**
     * Detaches the shared progress view from whichever side holds it on API 19+, hides the fixed
     * header and footer used below 19, and clears the matching flags.
     */
    protected void hideLoadingViews() {
        if (listView.getFooterViewsCount() != 0) {
            listView.removeFooterView(pullProgressView);
            footerLoading = false;
        }
        if (listView.getHeaderViewsCount() != 0) {
            listView.removeHeaderView(pullProgressView);
            headerLoading = false;
        }
        if (headerView.getVisibility() == VISIBLE) {
            headerView.setVisibility(GONE);
            headerLoading = false;
        }
        if (footerView.getVisibility() == VISIBLE) {
            footerView.setVisibility(GONE);
            footerLoading = false;
        }
    }

    /**
     * True while either a pull-to-refresh or a load-more indicator is up.
     */
    public boolean isRefreshing() {
        return footerLoading || headerLoading;
    }

    /**
     * Replies to a comment. Ignored while loading or when the login check fails. The sender id is
     * parsed from userId with Integer.valueOf, which throws on non-numeric text. The target is the
     * comment's author, and replyId is the comment id. An unknown target name falls back to an
     * empty hint.
     */
    @Override
    public void onCommentClick(final int position, final CommentItem.Item toReplyItem, final View v) {
        if (toReplyItem != null) {
            if (!isRefreshing() && checkLoginState()) {
                final CommentParser.CommentSubmitListener submit = new CommentParser.CommentSubmitListener();
                int uid = 0;
                if (userId != null) {
                    uid = Integer.valueOf(userId);
                }
                submit.fromUserId = uid;
                int reply = toReplyItem.getFromUserId();
                submit.toUserId = reply;
                int pid = toReplyItem.getPostId();
                submit.postId = pid;
                int rid = toReplyItem.getCommentId();
                submit.replyId = rid;
                String replyname = null;
                if (postList != null) {
                    replyname = postList.getUserName(reply);
                }
                if (replyname == null) {
                    replyname = "";
                }
                showCommentPopup(submit, replyname, position, v);
            }
        }
    }

    /**
     * Replies to a post: replyId is 0 and the target is the post's author. An unknown author name
     * falls back to the numeric id as the hint.
     */
    @Override
    public void onClick(View v, final CommentItem post, final int position) {
        if (checkLoginState() && post != null) {
            final CommentParser.CommentSubmitListener submit = new CommentParser.CommentSubmitListener();
            int uid = 0;
            if (userId != null) {
                uid = Integer.valueOf(userId);
            }
            submit.fromUserId = uid;
            int topicid = post.getPostId();
            int replyid = 0;
            int replyuser = post.getUserId();
            submit.postId = topicid;
            submit.replyId = replyid;
            submit.toUserId = replyuser;
            String replyname = null;
            if (postList != null) {
                replyname = postList.getUserName(replyuser);
            }
            if (replyname == null) {
                replyname = "" + replyuser;
            }
            showCommentPopup(submit, replyname, position, v);
        }
    }

    /**
     * Opens the input method, then after 50 ms builds or reuses the comment window. After 800 ms
     * it scrolls the tapped row above it; itemToPosition needs the window, which exists by then.
     * The window is built once, and later calls only swap hint and send listener. The send button
     * reads the listener back from the window, so it always targets the latest tapped item.
     */
    private void showCommentPopup(final CommentParser.CommentSubmitListener submitListener, final String replyname, final int position, final View v) {
        HexinUtils.setInputMethod(true);
        mainHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (commentWindow == null) {
                    commentWindow = new CommentPopupWindow(getContext());
                    commentWindow.setSendListener(submitListener);
                    commentWindow.setCommentHint(replyname);
                    // Removes the padding footer added by itemToPosition once input ends.
                    commentWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
                        @Override
                        public void onDismiss() {
                            if (listView.getFooterViewsCount() != 0) {
                                listView.removeFooterView(tempFooterView);
                            }
                        }
                    });
                    // The saved comment draft goes only into the first window, since
                    // firstCommentTip is cleared here.
                    if (firstCommentTip) {
                        String topic = MiddlewareProxy.getmRuntimeDataManager()
                                                      .getCommentDraft();
                        if (!TextUtils.isEmpty(topic)) {
                            commentWindow.setCommentText(topic);
                        }
                        firstCommentTip = false;
                    }
                    TextView btn = commentWindow.getSendButton();
                    if (btn != null) {
                        btn.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                // Rejects empty text and text of 2000 characters or more; 1999
                                // characters pass.
                                if (TextUtils.isEmpty(commentWindow.getCommentText()) || commentWindow.getCommentText()
                                                                                         .length() >= 2000) {
                                    if (TextUtils.isEmpty(commentWindow.getCommentText())) {
                                        showToast(getResources().getString(R.string.lgt_comment_is_null));
                                    } else {
                                        showToast(getResources().getString(R.string.lgt_post_word_count_more_than_2000));
                                    }
                                } else if (!NetChecker.isNetworkAvailable()) {
                                    showToast(getResources().getString(R.string.network_not_avaliable));
                                    commentWindow.hideKeyboard();
                                    commentWindow.dismiss();
                                } else {
                                    if (commentWindow != null) {
                                        String content = commentWindow.getCommentText();
                                        CommentParser.CommentSubmitListener submit = commentWindow.getSendListener();
                                        if (submit != null && workHandler != null && !TextUtils.isEmpty(content)) {
                                            // Nickname fetch is queued before code 11, so the
                                            // result handler can name the sender.
                                            fetchUserInfoIfEmpty();
                                            submit.content = content;
                                            Message msg1 = Message.obtain();
                                            msg1.what = 11;
                                            msg1.obj = submit;
                                            workHandler.sendMessage(msg1);
                                            if (commentWindow != null) {
                                                commentWindow.hideKeyboard();
                                                commentWindow.dismiss();
                                            }
                                            return;
                                        }
                                    }
                                    // Reached when there is no listener, no work handler or no
                                    // content.
                                    showToast(getResources().getString(R.string.lgt_send_comment_fail));
                                }
                            }
                        });
                    }

                }
                // A window already showing keeps its current target.
                if (!commentWindow.isShowing()) {
                    commentWindow.setCommentHint(replyname);
                    commentWindow.setSendListener(submitListener);
                    commentWindow.showAtView(LgtRelativeLayout.this);
                }
            }
        }, 50);
        mainHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                itemToPosition(position, v);
            }
        }, 800);
    }

    /**
     * Parses the reply result as type 2. On code 0 with a positive id and a known user, it builds
     * the comment locally and adds it under its post, redrawing only that row. The sender name
     * comes from the model, then getUserNickName, then the numeric id; the target name from the
     * model, then the numeric id. A non-empty server message overrides each local toast text.
     */
    private void onCommentResult(CommentParser.CommentSubmitListener submit) {
        CommentParser.CommentParseResult result = CommentParser.parseSendResult(submit.response, 2);
        String errorMsg = result.message;
        if (result.code == 0) {
            int id = result.id;
            if (id > 0 && !TextUtils.isEmpty(userId)) {
                CommentItem.Item item = new CommentItem.Item();
                item.setPostId(submit.postId);
                item.setFromUserId(submit.fromUserId);
                item.setCommentId(id);
                item.setTime(System.currentTimeMillis());
                item.setContent(submit.content);
                item.setReplyId(submit.replyId);
                item.setToUserId(submit.toUserId);
                String fusername = null, tusername = null;
                if (postList != null) {
                    fusername = postList.getUserName(submit.fromUserId);
                    if (fusername == null || fusername.trim()
                                                      .length() <= 0) {
                        fusername = getUserNickName();
                    }
                    tusername = postList.getUserName(submit.toUserId);
                }
                if (fusername == null) {
                    fusername = "" + submit.fromUserId;
                }
                if (tusername == null) {
                    tusername = "" + submit.toUserId;
                }
                item.setFromUserName(fusername);
                item.setToUserName(tusername);
                // Without a model, the successful reply isn't shown and the input keeps its text.
                if (postList != null) {
                    postList.addComment(item);
                    int position = postList.indexOfPost(submit.postId);
                    refreshItemView(position);
                    if (commentWindow != null) {
                        commentWindow.clearComment();
                    }
                    showToast(TextUtils.isEmpty(errorMsg) ? getResources().getString(R.string.lgt_send_comment_success) : errorMsg);
                    sendCbasInfo(".pinglun");
                }
            }
        } else if (result.code == -4) {
            // Codes -9 and -99 clear the input; -4 and other failures keep the text for a retry.
            showToast(TextUtils.isEmpty(errorMsg) ? getResources().getString(R.string.lgt_refresh_no_posts) : errorMsg);
        } else if (result.code == -9) {
            if (commentWindow != null) {
                commentWindow.clearComment();
            }
            showToast(TextUtils.isEmpty(errorMsg) ? getResources().getString(R.string.lgt_posts_checking) : errorMsg);
        } else if (result.code == -99) {
            if (commentWindow != null) {
                commentWindow.clearComment();
            }
            errorMsg = TextUtils.isEmpty(errorMsg) ? getResources().getString(R.string.lgt_bind_mobile_dialog_title) : errorMsg;
            // The toast is the fallback when the bind dialog isn't shown.
            if (!showBindMobileDialog(errorMsg)) {
                showToast(errorMsg);
            }
        } else {
            showToast(TextUtils.isEmpty(errorMsg) ? getResources().getString(R.string.lgt_send_comment_fail) : errorMsg);
        }
    }

    /**
     * Shows the bind-mobile dialog at most once per day. It reads a per-user timestamp, stored
     * only when the user picks "not show", and opens only on a different day and when no dialog is
     * already showing. Returns whether it was shown, so callers toast otherwise.
     */
    private boolean showBindMobileDialog(final String msg) {
        boolean dialogIsShow = false;
        long time = SpUtils.getLong(getContext(), "_sp_selfcode_tip", LgtUtils.appendUserSuffix("lgt_bindmobile_time"));
        if (LgtUtils.isDifferentDay(time) && (bindMobileDialog == null || !bindMobileDialog.isShowing())) {
            bindMobileDialog = LgtUtils.createBindMobileDialog(getContext(), msg);
            if (bindMobileDialog != null) {
                Button bindmobile = (Button) bindMobileDialog.findViewById(R.id.btn_bind_now);
                Button notshow = (Button) bindMobileDialog.findViewById(R.id.btn_bind_notshow);
                bindmobile.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        gotoBindMobile();
                    }
                });
                notshow.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        SpUtils.putLong(getContext(), "_sp_selfcode_tip", LgtUtils.appendUserSuffix("lgt_bindmobile_time"), System.currentTimeMillis());
                        if (bindMobileDialog != null) {
                            bindMobileDialog.dismiss();
                        }
                    }
                });
                Button cancel = (Button) bindMobileDialog.findViewById(R.id.cancel_btn);
                cancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (bindMobileDialog != null) {
                            bindMobileDialog.dismiss();
                        }
                    }
                });
                bindMobileDialog.show();
                dialogIsShow = true;
            }
        }
        return dialogIsShow;
    }

    /**
     * Closes the dialog, then dispatches ActionRequest(0, 2804), whose param (type 19) wraps a
     * browser entity with the bind-mobile title and URL.
     */
    private void gotoBindMobile() {
        if (bindMobileDialog != null && bindMobileDialog.isShowing()) {
            bindMobileDialog.dismiss();
        }
        ActionBase action = new ActionRequest(0, 2804);
        RuntimeParam param = new ActionParam(19, null);
        String url = StringResourceManager.getInstance()
                                  .getStringById(R.string.zone_url_bindMobile);
        param.setValue(CommonBrowserLayout.createCommonBrowserEnity(getContext().getResources()
                                                                         .getString(R.string.mobile_bind_title), url, "no"));
        action.setRuntimeParam(param);
        MiddlewareProxy.executorAction(action);
    }

    /**
     * Tries the stored name, then the cache. If both are empty, it queues a background fetch and
     * returns the UserInfo nickname for now, so later calls can use the fetched one.
     */
    private String getUserNickName() {
        if (TextUtils.isEmpty(userInfoJson)) {
            userInfoJson = MiddlewareProxy.getUserInfoManager()
                                          .getCachedNickname();
            if (TextUtils.isEmpty(userInfoJson) && workHandler != null) {
                workHandler.sendEmptyMessage(16);
                return userNickname;
            }
        }
        return userInfoJson;
    }

    /**
     * The add button needs a passed login check before opening the post window; the top button
     * just jumps to the first row.
     */
    @Override
    public void onClick(View v) {
        if (v == addPostButton) {
            if (checkLoginState()) {
                showNewPostDialog();
                sendCbasInfo(".taolun");
            }
        }
        if (v == toTopButton) {
            gotoFirstItemPosition();
        }
    }

    /**
     * Builds the post window once and reuses it. Send accepts 5 to 1999 characters: "abcd" gets
     * the too-short toast and 2000 characters the too-long one. Offline it closes with the text
     * kept. Otherwise the nickname fetch and code 10 are queued in that order and the window
     * closes.
     */
    private void showNewPostDialog() {
        HexinUtils.setInputMethod(true);
        if (postWindow == null) {
            postWindow = new PostPopupWindow(getContext());
            postWindow.setSendButtonText(getResources().getString(R.string.lgt_sendpost_btn_text));
            if (firstPostTip) {
                String topic = MiddlewareProxy.getmRuntimeDataManager()
                                              .getPostDraft();
                if (!TextUtils.isEmpty(topic)) {
                    postWindow.setCommentText(topic);
                }
                firstPostTip = false;
            }
            TextView btn = postWindow.getSendButton();
            if (btn != null) {
                btn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (TextUtils.isEmpty(postWindow.getCommentText()) || postWindow.getCommentText()
                                                                             .length() < 5 || postWindow.getCommentText()
                                                                                                  .length() >= 2000) {
                            if (postWindow.getCommentText()
                                          .length() < 5) {
                                showToast(getResources().getString(R.string.lgt_post_word_count_less_than_five));
                            } else {
                                showToast(getResources().getString(R.string.lgt_post_word_count_more_than_2000));
                            }
                        } else if (!NetChecker.isNetworkAvailable()) {
                            showToast(getResources().getString(R.string.network_not_avaliable));
                            postWindow.hideKeyboard();
                            postWindow.dismiss();
                        } else {
                            if (postWindow != null) {
                                String postContent = postWindow.getCommentText();
                                if (workHandler != null && !TextUtils.isEmpty(postContent)) {
                                    fetchUserInfoIfEmpty();
                                    Message msg = Message.obtain();
                                    msg.what = 10;
                                    msg.obj = postContent;
                                    workHandler.sendMessage(msg);
                                    if (postWindow != null) {
                                        postWindow.hideKeyboard();
                                        postWindow.dismiss();
                                    }
                                    return;
                                }
                            }
                            showToast(getResources().getString(R.string.lgt_send_new_post_fail));
                        }
                    }
                });
            }
        }
        // A window already showing is left as is.
        if (!postWindow.isShowing()) {
            postWindow.showAtView(this);
        }
    }

    /**
     * Parses the post result as type 1. On code 0 with a positive id and a known user, it builds
     * the post locally (time in seconds, reply count 0). It adds a placeholder author entry with
     * nickname and avatar URL when the model lacks one, adds the post, redraws everything and
     * jumps to the top. Failure codes match onCommentResult.
     */
    private void onNewPostResult(CommentParser.PostSubmitResult postResult) {
        CommentParser.CommentParseResult result = CommentParser.parseSendResult(postResult.response, 1);
        String errorMsg = result.message;
        if (result.code == 0) {
            int id = result.id;
            if (id > 0 && !TextUtils.isEmpty(userId)) {
                CommentItem post = new CommentItem();
                post.setContent(postResult.content);
                post.setTime(System.currentTimeMillis() / 1000);
                post.setSource("android");
                post.setPostId(id);
                Logger.d("LgtRelativeLayout", "afterSendNewPost:newpostid:" + id);
                int uid = 0;
                if (userId != null) {
                    uid = Integer.valueOf(userId);
                }
                post.setUserId(uid);
                CommentItem.PostReplyInfo replyInfo = new CommentItem.PostReplyInfo();
                replyInfo.setPostId(id);
                replyInfo.setReplyCount(0);
                post.setReplyInfo(replyInfo);
                // A first post on an empty topic creates an empty model and attaches the adapter,
                // so the post has somewhere to go.
                if (postList == null) {
                    postList = new LgtDataModel();
                    postList.setTotalCount(0);
                    postAdapter.setDataModel(postList);
                    listView.setAdapter(postAdapter);
                }
                if (postList != null) {
                    if (postList.getUserInfo(uid) == null) {
                        LgtUserInfo tmpInfo = new LgtUserInfo();
                        tmpInfo.setUserId(uid);
                        tmpInfo.setNickName(getUserNickName());
                        tmpInfo.setAvatarUrl(LgtUtils.buildAvatarUrl(String.valueOf(uid)));
                        postList.addUserInfo(tmpInfo);
                    }
                    postList.addPost(post);
                    refreshItemView(-1);
                    if (postWindow != null) {
                        postWindow.clearComment();
                    }
                    showToast(TextUtils.isEmpty(errorMsg) ? getResources().getString(R.string.lgt_send_new_post_success) : errorMsg);
                    gotoFirstItemPosition();
                    sendCbasInfo("_taolun.fasong");
                }
            }
        } else if (result.code == -4) {
            showToast(TextUtils.isEmpty(errorMsg) ? getResources().getString(R.string.lgt_refresh_no_posts) : errorMsg);
        } else if (result.code == -9) {
            if (postWindow != null) {
                postWindow.clearComment();
            }
            showToast(TextUtils.isEmpty(errorMsg) ? getResources().getString(R.string.lgt_posts_checking) : errorMsg);
        } else if (result.code == -99) {
            if (postWindow != null) {
                postWindow.clearComment();
            }
            errorMsg = TextUtils.isEmpty(errorMsg) ? getResources().getString(R.string.lgt_bind_mobile_dialog_title) : errorMsg;
            if (!showBindMobileDialog(errorMsg)) {
                showToast(errorMsg);
            }
        } else {
            showToast(TextUtils.isEmpty(errorMsg) ? getResources().getString(R.string.lgt_send_new_post_fail) : errorMsg);
        }
    }

    /**
     * The parsed total count doubles as a status: 0 means success, -8 means no more pages (hasMore
     * false), and -4 has its own toast. A null list or any other value gives the generic error
     * toast. Only success merges the page and advances pageIndex. With no model yet, the page
     * becomes the model.
     */
    private void onPostListResult(LgtDataModel list) {
        String errorMsg = getContext().getString(R.string.data_request_error);
        if (list != null) {
            int code = list.getTotalCount();
            if (code == 0) {
                if (postList != null) {
                    int postCount = 0;
                    if (postList.getPosts() != null) {
                        postCount = postList.getPosts()
                                            .size();
                    }

                    postList.mergeFrom(list);

                    pageIndex++;

                    int newPostCount = 0;
                    if (postList.getPosts() != null) {
                        newPostCount = postList.getPosts()
                                               .size();
                    }

                    // Redraws from the row before the old end through the new end.
                    refreshItemRange(postCount - 1, newPostCount);
                } else {
                    postList = list;
                    postAdapter.setDataModel(postList);
                    refreshItemView(-1);
                }
                errorMsg = getContext().getString(R.string.lgt_load_more_success);
            } else if (code == -8) {
                hasMore = false;
                errorMsg = getContext().getString(R.string.lgt_no_more_post);
            } else if (code == -4) {
                errorMsg = getContext().getString(R.string.lgt_refresh_no_posts);
            }
        }
        hideLoadingViews();
        showToast(errorMsg);
    }

    /**
     * Toggles stack-from-bottom on and off to return the list to its first row. Used by the top
     * button and after a new post.
     */
    public void gotoFirstItemPosition() {
        if (!listView.isStackFromBottom()) {
            listView.setStackFromBottom(true);
        }
        listView.setStackFromBottom(false);
    }

    @Override
    public void onScrollStateChanged(AbsListView listView, int i) {

    }

    /**
     * The top button shows once the first visible row index exceeds 2, e.g. from row 3 on.
     */
    @Override
    public void onScroll(AbsListView listView, int i, int i1, int i2) {
        if (i > 2) {
            toTopButton.setVisibility(VISIBLE);
        } else {
            toTopButton.setVisibility(GONE);
        }
    }

    /**
     * Starts a load-more only when the last row is visible with its bottom flush with the list,
     * the list holds more rows than fit on screen, and none is running. Pending refresh and
     * load-more triggers are removed before queuing a new 24 after 500 ms, so the load-more
     * replaces a queued refresh.
     */
    @Override
    public void onScrollUp() {
        int count = listView.getCount();
        int lastVisibleItem = listView.getLastVisiblePosition();
        int firstvisibleItem = listView.getFirstVisiblePosition();
        int visibleItemCount = lastVisibleItem - firstvisibleItem + 1;
        // Equals the last child's index when the last visible row is the final row. The condition
        // below is short-circuited and checks that before this view is used.
        View lastItemView = listView.getChildAt(count - firstvisibleItem - 1);
        if (!footerLoading && (listView.getLastVisiblePosition() == listView.getCount() - 1) && visibleItemCount < listView.getCount() && lastItemView.getBottom() == listView.getHeight()) {
            footerLoading = true;
            if (Build.VERSION.SDK_INT < 19) {
                footerView.setVisibility(VISIBLE);
            } else {
                pullText.setText(getResources().getString(R.string.lgt_in_request_more));
                listView.addFooterView(pullProgressView);
            }
            if (mainHandler != null) {
                mainHandler.removeMessages(21);
                mainHandler.removeMessages(24);
                Message msg = Message.obtain();
                msg.what = 24;
                mainHandler.sendMessageDelayed(msg, 500);
            }
        }
    }

    /**
     * Fires only at the very top (first row visible with its top at 0) and not already refreshing.
     * It shows the header and does a full refresh from scratch by resetting lastPostId.
     */
    @Override
    public void onScrollDown() {
        if (!headerLoading && listView.getFirstVisiblePosition() == 0 && listView.getChildAt(0)
                                                                                .getTop() == 0) {
            headerLoading = true;
            if (Build.VERSION.SDK_INT < 19) {
                headerView.setVisibility(VISIBLE);
            } else {
                pullText.setText(getResources().getString(R.string.lgt_in_refresh));
                listView.addHeaderView(pullProgressView);
            }
            lastPostId = 0;
            refreshPosts(1);
        }
    }

    /**
     * Offline, the footer just set by onScrollUp is removed again and a toast explains why.
     */
    public void requestMorePost() {
        if (NetChecker.isNetworkAvailable()) {
            requestPost(2);
        } else {
            hideLoadingViews();
            showToast(getResources().getString(R.string.network_not_avaliable));
        }
    }

    /**
     * The banner stays up for about one second and then plays the out animation. It is skipped
     * while a header refresh is still marked running.
     */
    public void showAndCloseRefreshedView() {
        if (!headerLoading) {
            refreshedView.setVisibility(VISIBLE);
            refreshedView.startAnimation(showInAnim);
            CountDownTimer timer = new CountDownTimer(1000, 1000) {
                @Override
                public void onTick(long millisUntilFinished) {
                }

                @Override
                public void onFinish() {
                    refreshedView.setVisibility(GONE);
                    refreshedView.startAnimation(showOutAnim);
                }
            };
            timer.start();
        }
    }

    /**
     * Measures the tapped row (one level higher when the view sits in a CommentView) against the
     * comment edit text, then scrolls by row height plus their vertical gap minus the status bar.
     * E.g. row at y 1000, edit text at 700, height 200 and bar 50 give 450 px over 500 ms.
     */
    public void itemToPosition(int position, View v) {
        int[] location = new int[2];
        int[] statusLocation = new int[2];
        View currentView = (View) v.getParent();
        if (currentView instanceof CommentView) {
            currentView = (View) currentView.getParent();
        }
        View statusView = commentWindow.getEditText();
        currentView.getLocationInWindow(location);
        statusView.getLocationInWindow(statusLocation);
        int offsetDis = location[1] - statusLocation[1];
        int scrollDis = currentView.getHeight() + offsetDis - HexinUtils.getStatusBarHeight(getContext());
        // Near the end of the list, pad with an empty footer so the item can scroll above the input window
        if (position > postAdapter.getCount() - 3 && Build.VERSION.SDK_INT >= 19) {
            tempFooterView = new RelativeLayout(getContext());
            AbsListView.LayoutParams footerParams = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, scrollDis);
            tempFooterView.setLayoutParams(footerParams);
            // A footer as tall as the scroll distance gives the list room to move the row up. With
            // 10 rows this applies to positions 8 and 9.
            listView.addFooterView(tempFooterView);
        }
        listView.smoothScrollBy(scrollDis, 500);
    }

    /**
     * Handles touches on the empty-list area. An upward-to-downward drag of more than 100 px
     * starts a refresh. Returning true consumes the DOWN event, which is needed to receive the
     * matching UP.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                touchStartY = event.getY();
                break;
            case MotionEvent.ACTION_UP:
                float touchEndY = event.getY();
                if (touchEndY - touchStartY > 100 && !touchRefreshing) {
                    touchRefreshing = true;
                    noDataRefreshView.setVisibility(VISIBLE);
                    lastPostId = 0;
                    refreshPosts(1);
                }
                break;
        }
        return true;
    }

    /**
     * Prefixes every event id before recording, e.g. ".shuaxin" becomes "lunjin.shuaxin".
     */
    public static void sendCbasInfo(String eventid) {
        StatHelper.sendStockEventFlagged(1, ("lunjin" + eventid), null, false);
    }

    private void hidePopup(PopupWindow window) {
        if (window != null && window.isShowing()) {
            window.dismiss();
        }
    }

    /**
     * The order matters: the URL template and user id must be set before initData triggers a
     * request.
     */
    @Override
    public void onForeground() {
        loadNewPostUrl();
        initUserInfo();
        if (basicStockInfo != null) {
            initData(1, basicStockInfo.stockName, basicStockInfo.stockCode);
        }
    }

    /**
     * Only closes the input windows. Data, handlers and the thread stay alive for the next
     * foreground.
     */
    @Override
    public void onBackground() {
        dismissPopupWind(postWindow);
        dismissPopupWind(commentWindow);
    }

    /**
     * Stops both handlers first so no queued message runs against cleared state, then quits the
     * thread. Unsent text from either window is saved as a draft, restored by the next
     * first-opened window. Finally it recycles bitmap group 2.
     */
    public void release() {
        if (workHandler != null) {
            workHandler.removeCallbacksAndMessages(null);
            workHandler = null;
        }
        if (mainHandler != null) {
            mainHandler.removeCallbacksAndMessages(null);
            mainHandler = null;
        }
        if (postList != null) {
            postList.clear();
            postList = null;
        }
        if (workThread != null) {
            workThread.quit();
            workThread = null;
        }
        if (postAdapter != null) {
            postAdapter = null;
        }
        // Text has to be read before the windows are dropped, since the drafts are saved
        // afterward.
        String postContent = null;
        String replyContent = null;
        if (postWindow != null) {
            postContent = postWindow.getCommentText();
            hidePopup(postWindow);
            postWindow = null;
        }
        if (commentWindow != null) {
            replyContent = commentWindow.getCommentText();
            hidePopup(commentWindow);
            commentWindow = null;
        }
        if (postContent != null) {
            MiddlewareProxy.getmRuntimeDataManager()
                           .setPostDraft(postContent);
        }
        if (replyContent != null) {
            MiddlewareProxy.getmRuntimeDataManager()
                           .setCommentDraft(replyContent);
        }
        postWindow = null;
        commentWindow = null;
        bindMobileDialog = null;
        BitmapCacheManager.getInstance()
                          .recycleBitmap(2);
    }

    @Override
    public void onActivity() {

    }

    /**
     * Removal from the page runs the full teardown.
     */
    @Override
    public void onRemove() {
        release();
    }

    public void dismissPopupWind(PopupWindow popWindow) {
        if (popWindow != null) {
            popWindow.dismiss();
        }
    }

    public int OnNotifyProcess(String s) {
        return 0;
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

    /**
     * Needs parseRuntimeParam to have set basicStockInfo first. It returns null when the title key
     * is missing or empty, so no middle title view is built.
     */
    @Override
    public TitleStruct getTitleStruct() {
        String title = basicStockInfo.getMoreParams()
                                              .get("lgt_title_name_key");
        TitleStruct titleStruct = null;
        if (!TextUtils.isEmpty(title)) {
            titleStruct = new TitleStruct();
            titleStruct.setTitleView(TitleBarViews.createMiddleTitleView(getContext(), title));
        }
        return titleStruct;
    }

    @Override
    public boolean getBottomVisiable() {
        return false;
    }

    @Override
    public boolean onMenuItemSelected(MenuItem menuItem) {
        return false;
    }

    @Override
    public void onPageFinishInflate() {

    }

    @Override
    public void lock() {

    }

    @Override
    public void unlock() {

    }

    /**
     * Only value type 1 is accepted; other params leave the stock info unchanged.
     */
    @Override
    public void parseRuntimeParam(RuntimeParam runtimeParam) {
        if (runtimeParam.getValueType() == 1) {
            basicStockInfo = (EQBasicStockInfo) runtimeParam.getValue();
        }
    }
}

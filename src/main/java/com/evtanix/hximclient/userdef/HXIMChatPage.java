/*
 * A chat page that logs the current user into an IM service, asks the service to assign a
 * counterpart, and then shows and sends messages in one private conversation with that
 * counterpart. parseRuntimeParam starts the chain. A login leads to onLoginHXIMSuccess, which
 * requests an allocation and arms a two-minute timeout. onLoadInfoSuccess then builds the
 * Conversation and a ClientMessageLogic, and that logic pages history into onMessageList. New and
 * status-updated messages arrive through onNewMessage and onUpdateMessage, which append or patch
 * rows in the shared SuperListAdapter. A disconnect triggers up to three automatic relogins, and
 * the counter is cleared after a wait. Sending is allowed only while a conversation exists and the
 * user has not been kicked offline; otherwise a clickable banner offers to retry login or
 * allocation.
 */
package com.evtanix.hximclient.userdef;

import android.app.Activity;
import android.content.Context;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.evtanix.android.moneyshot.R;
import com.evtanix.android.view.PullToRefreshExpandableListView;
import com.evtanix.hximclient.common.SimpleCommonUtils;
import com.evtanix.hximclient.common.adapter.SuperItemView;
import com.evtanix.hximclient.common.adapter.SuperListAdapter;
import com.evtanix.hximclient.common.adapter.view.BindingSuperItemView;
import com.evtanix.hximclient.common.data.AppBean;
import com.evtanix.hximclient.common.data.ImMsgBean;
import com.evtanix.hximclient.common.data.SystemMessage;
import com.evtanix.hximclient.common.utils.MessageUtil;
import com.evtanix.hximclient.common.widget.ReFreshCompleteInfoLayout;
import com.evtanix.hximclient.common.widget.TitleBarView;
import com.evtanix.hximclient.constant.HXIMConstants;
import com.evtanix.hximclient.manager.HXIMManager;
import com.evtanix.hximclient.photo.Photo;
import com.evtanix.hximclient.photo.PhotoResult;
import com.evtanix.hximclient.presenter.ClientMessageLogic;
import com.evtanix.hximclient.presenter.LoinHXIMPresenter;
import com.evtanix.hximclient.presenter.model.AlocationInfo;
import com.evtanix.imsdk.HXIMClient;
import com.evtanix.imsdk.ipc.exception.IpcExcption;
import com.evtanix.imsdk.ipc.listener.OnIpcActionListener;
import com.evtanix.imsdk.logic.MessageLogic;
import com.evtanix.imsdk.msg.handler.MessageHandler;
import com.evtanix.imsdk.msg.listener.OnStatusListener;
import com.evtanix.imsdk.msg.listener.OnSystemMessageListener;
import com.evtanix.imsdk.msg.listener.OnUpdateMessageListener;
import com.evtanix.imsdk.msg.model.Conversation;
import com.evtanix.imsdk.msg.model.Status;
import com.evtanix.imsdk.msg.persistence.dao.MessageDAO;
import com.evtanix.middleware.MiddlewareProxy;
import com.evtanix.plat.android.CommunicationService;
import com.evtanix.util.HexinUtils;
import com.sj.emoji.EmojiBean;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import sj.keyboard.data.EmoticonEntity;
import sj.keyboard.interfaces.EmoticonClickListener;
import sj.keyboard.widget.EmoticonsEditText;
import sj.keyboard.widget.FuncLayout;

import unnamed.PageComponent;
import unnamed.ComponentContainer;
import unnamed.TitleStruct;
import unnamed.ToastUtil;
import unnamed.RuntimeDataManager;
import unnamed.UserInfo;
import unnamed.RuntimeParam;
import unnamed.RuntimeParamReceiver;
import unnamed.FileUtil;
import unnamed.Logger;
import unnamed.NetChecker;

/**
 * Description HXIM聊天页面
 *
 */
public class HXIMChatPage extends RelativeLayout implements PageComponent, ComponentContainer, RuntimeParamReceiver, PullToRefreshExpandableListView.OnRefreshListener,
        PhotoResult.Listener, LoinHXIMPresenter.IView, MessageLogic.I, OnStatusListener, OnSystemMessageListener, OnUpdateMessageListener,FuncLayout.OnFuncKeyBoardListener {
    /**
     * Banner used by showInfoMessage for progress and error text; its message view's tag holds the
     * banner type that a click will retry.
     */
    private ReFreshCompleteInfoLayout mMessageToolBar;
    /**
     * Chat rows; pulling it down calls onRefresh, which loads older history into the top of the
     * adapter.
     */
    private ChatPullListView mChatListView;
    private TitleBarView mTitleBarView;
    //重连次数，最大重连次数是3次，，当重连3次，还是失败的话，就不需要重连
    private int mRetryConnectTimes=0;
    /**
     * Limit checked against mRetryConnectTimes in onStatusChange; the int counter is widened to
     * long for the comparison.
     */
    private static final long MAX_RETRY_CONNECT_TIMES = 3;
    //清除重连的次数的时间
    private static final long CLEAR_RETRY_CONNEXT_TIMES_TIME = 1000*60*2;
    /**
     * Null until an allocation succeeds. While null, every send path shows the allocation-failure
     * banner instead of sending, and container removal sets it back to null.
     */
    private Conversation mConversation = null;
    /**
     * Loads history pages for mConversation; a fresh one replaces it, after detaching the old one,
     * each time an allocation succeeds.
     */
    private MessageLogic mMessageLogic = null;
    private SuperListAdapter mSuperListAdapter = null;
    private LoinHXIMPresenter mLoinHXIMPresenter;
    /**
     * Cleared when a history page returns fewer than 10 messages, after which onRefresh stops
     * requesting pages and only adds a leading time row.
     */
    private boolean isHasMore = true;
    private String mUserId = null;
    private String mUserNickName = null;
    /**
     * Durations passed to mMessageToolBar.show: this one for progress and error banners,
     * INFO_SHOW_TIME_NOMAL for brief notices such as the allocation greeting.
     */
    private static final int INFO_SHOW_TIME_ALWAYS = -1;
    private static final int INFO_SHOW_TIME_NOMAL = 500;
    /**
     * Banner types for showInfoMessage. Only LOGIN_HXIM_ERROR and ALOCATION_USER_FAIL make the
     * banner clickable, and the type is stored as a decimal string tag that is parsed back on
     * click.
     */
    private static final int MSG_TYPE_DEFAULT = 0;
    private static final int MSG_TYPE_LOGIN_HXIM_SUCCESS = 1;
    private static final int MSG_TYPE_LOGIN_HXIM_ING = 2;
    private static final int MSG_TYPE_LOGIN_HXIM_ERROR = 3;
    private static final int MSG_TYPE_ALOCATION_USER_SUCCESS = 4;
    private static final int MSG_TYPE_ALOCATION_USER_ING = 5;
    private static final int MSG_TYPE_ALOCATION_USER_FAIL = 6;
    /**
     * Handler "what" codes. This one is the allocation timeout and belongs to a different value
     * space from the MSG_TYPE banner types, though both use 1.
     */
    private static final int HANDLE_REQUET_ALOCATION_USER = 1;
    /**
     * Delay before scrolling to the bottom, used after a send, after an edit box resize, and when
     * a function panel pops up.
     */
    private static final long DELAY_TIME_150 = 150;
    /***分配用户超时时间2分钟*/
    private static final int HANDLE_REQUET_ALOCATION_USER_TIMEOUT = 1000 * 60 * 2;
    /**处理滚动到底部的消息*/
    private static final int HANDLE_SCROLLTOBOTTOM = 10;
    /**处理清除重连次数的消息*/
    private static final int HANDLE_CLEAR_RETRY = 11;
    /**
     * Emoticon keyboard bar, which provides the edit box, the send button, the emoticon panels and
     * the app grid.
     */
    private SimpleUserdefEmoticonsKeyBoard mEkBar;
    /**
     * True for the first history page of each conversation, so the greeting message is appended
     * only once per allocation.
     */
    private boolean mIsFirst = true;
    /**
     * Set by an offline system message. While true, sends are refused and a disconnect shows the
     * banner instead of relogging; it is cleared by a successful allocation or by onForeground.
     */
    private boolean mIsKickOffline = false;
    /**
     * Runs the timeouts and posted UI work on the looper of the thread that creates this view.
     * Returning false hands the message on to Handler.handleMessage, which does nothing for a
     * plain Handler.
     */
    private Handler mHandler = new Handler(Looper.myLooper(), new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case HANDLE_REQUET_ALOCATION_USER:
                    // The allocation timed out; it is handled like a failed allocation, with a
                    // null status and message, so the clickable retry banner appears.
                    onLoadInfoFail(null, null);
                    break;
                case HANDLE_SCROLLTOBOTTOM:
                    scrollToBottom(0);
                    break;
                // Arrives CLEAR_RETRY_CONNEXT_TIMES_TIME after the retry limit is hit, so the next
                // disconnect may relogin again.
                case HANDLE_CLEAR_RETRY:
                    //将重连的次数置为0
                    mRetryConnectTimes = 0;
                    break;
                default:
                    break;
            }
            return false;
        }
    });

    public HXIMChatPage(Context context) {
        super(context);
    }

    public HXIMChatPage(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        // Children exist only once inflation has finished, so the findViewById lookups in initView
        // must run here and not in the constructors.
        super.onFinishInflate();
        initView();
    }

    private void initView() {
        mTitleBarView = (TitleBarView) findViewById(R.id.titlebarview);
        mTitleBarView.setTitle(null, "3");
        mMessageToolBar = (ReFreshCompleteInfoLayout) findViewById(R.id.show_info_layout);
        mChatListView = (ChatPullListView) findViewById(R.id.lv_chat);
        mEkBar = (SimpleUserdefEmoticonsKeyBoard) findViewById(R.id.ek_bar);
        initEmoticonsKeyBoardBar();
        initListView();
    }


    /**
     * Wires the keyboard bar: the emoticon adapter, an app grid whose gallery and camera entries
     * start the pickers, a scroll to the bottom when the edit box resizes, and the send button.
     */
    private void initEmoticonsKeyBoardBar() {
        SimpleCommonUtils.initEmoticonsEditText(mEkBar.getEtChat());
        mEkBar.setAdapter(SimpleCommonUtils.getCommonAdapter(getContext(), emoticonClickListener));
        //自定义表情、功能面板监听
        mEkBar.addOnFuncKeyBoardListener(this);
        //扩展功能
        SimpleUserDefAppsGridView simpleUserDefAppsGridView=new SimpleUserDefAppsGridView(getContext());
        // The grid's adapter is cast to ChattingAppsAdapter; when it is null, the app entries get
        // no click handling.
        ChattingAppsAdapter<AppBean> chattingAppsAdapter = (ChattingAppsAdapter<AppBean>)simpleUserDefAppsGridView.getGridView().getAdapter();
        if(chattingAppsAdapter!=null){
            chattingAppsAdapter.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Each app cell carries its AppBean as a keyed tag, and the entry is chosen by
                    // icon resource: the photo icon opens the gallery, the camera icon opens the
                    // camera, and any other icon does nothing.
                    if(v.getTag(268435456) instanceof AppBean){
                        AppBean appBean = (AppBean) v.getTag(268435456);
                        if(appBean.getIcon() == R.mipmap.chating_photo){
                            selectImg();
                        }else if(appBean.getIcon() ==  R.mipmap.chating_camera){
                            selectPhoto();
                        }
                    }
                }
            });
        }
        mEkBar.addFuncView(simpleUserDefAppsGridView);
        mEkBar.getEtChat().setOnSizeChangedListener(new EmoticonsEditText.OnSizeChangedListener() {
            @Override
            public void onSizeChanged(int w, int h, int oldw, int oldh) {
                Logger.d("HXIMManager", "mEkBar.getEtChat:onSizeChanged:w:" + w + " h:" + h + " oldw:" + oldw + " oldh:" + oldh);
                // When the edit box grows or shrinks, for example on a line wrap, the list is
                // rescrolled so the newest message stays visible.
                scrollToBottom(DELAY_TIME_150);
            }
        });
        mEkBar.getBtnSend().setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // 当未分配成功时,未进入df业务
                if (mConversation == null) {
                    // With no conversation the click still goes through OnSendBtnClick, so
                    // isLoadAlocationSucess shows the allocation-failure banner; the typed text is
                    // not cleared.
                    OnSendBtnClick(mEkBar.getEtChat().getText().toString());
                } else {//成功进入df业务,获取网络状态
                    // Without a network only a toast is shown and the text stays in the box.
                    if (!NetChecker.isNetAvailable()) {
                        ToastUtil.show(getContext(), getResources().getString(R.string.network_not_avaliable), 2000, 1);
                    } else {
                        OnSendBtnClick(mEkBar.getEtChat().getText().toString());
                        // When kicked offline, sendTextMsg refused the text, so it is left in the
                        // box instead of being lost.
                        if (!mIsKickOffline) {
                            mEkBar.getEtChat().setText("");
                        }
                    }
                }
            }
        });
    }

    private void initListView() {
        // Attaching this page as the presenter's view makes login and allocation results return
        // through onLoginHXIM* and onLoadInfo*.
        mLoinHXIMPresenter = new LoinHXIMPresenter();
        mLoinHXIMPresenter.onAttach(this);
        mSuperListAdapter = new SuperListAdapter();
        mChatListView.getRefreshableView().setAdapter(mSuperListAdapter);
        mChatListView.setOnRefreshListener(this);
        mChatListView.setOnRefreshListener(this);
        mChatListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

                switch (scrollState) {
                    // A finger drag on the list closes the soft keyboard and any open panel.
                    case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:// 手指拖动列表时隐藏键盘
                        mEkBar.reset();
                        break;
                    default:
                        break;
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

            }

        });
    }

    /**
     * Empty text is ignored. Non-empty text goes to sendTextMsg, and the list scrolls after
     * DELAY_TIME_150 whether or not the send was allowed.
     */
    private void OnSendBtnClick(String input) {
        if (!TextUtils.isEmpty(input)) {
            ImMsgBean msg = new ImMsgBean();
            msg.setContent(input);
            sendTextMsg(input);
            Logger.d("HXIMManager", "scrollToBottom OnSendBtnClick");
            scrollToBottom(DELAY_TIME_150);
        }
    }
    /**
     * Posted to mHandler after the delay. The adapter is refreshed before selecting, so the count
     * includes rows added in the meantime.
     */
    private void scrollToBottom(long delaytime){
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                ListView listView= mChatListView.getRefreshableView();
                mSuperListAdapter.notifyDataSetChanged();
                listView.setSelection(mSuperListAdapter.getCount());
            }
        },delaytime);
    }

    /**
     * The delete key is handed to SimpleCommonUtils.delClick. A big-image emoticon, signalled by
     * position EMOTICON_CLICK_BIGIMAGE, is sent as an image message. Emoji and text emoticons are
     * inserted into the edit box, and an empty content is dropped.
     */
    EmoticonClickListener emoticonClickListener = new EmoticonClickListener() {
        @Override
        public void onEmoticonClick(Object o, int position, boolean isDelBtn) {

            if (isDelBtn) {
                SimpleCommonUtils.delClick(mEkBar.getEtChat());
            } else {
                if (o == null) {
                    return;
                }
                if (position == HXIMConstants.EMOTICON_CLICK_BIGIMAGE) {
                    if (o instanceof EmoticonEntity) {
                        OnSendImage(((EmoticonEntity) o).getIconUri());
                    }
                } else {
                    String content = null;
                    if (o instanceof EmojiBean) {
                        content = ((EmojiBean) o).emoji;
                    } else if (o instanceof EmoticonEntity) {
                        content = ((EmoticonEntity) o).getContent();
                    }

                    if (TextUtils.isEmpty(content)) {
                        return;
                    }
                    // Inserts at the selection start, so with a selected range the emoticon goes
                    // in front of it and does not replace it.
                    int index = mEkBar.getEtChat().getSelectionStart();
                    Editable editable = mEkBar.getEtChat().getText();
                    editable.insert(index, content);
                }
            }
        }
    };

    @Override
    public void OnFuncPop(int height) {
        // Cancelling the pending scroll first means several panel pops within 150 ms produce a
        // single scroll.
        mHandler.removeMessages(HANDLE_SCROLLTOBOTTOM);
        mHandler.sendEmptyMessageDelayed(HANDLE_SCROLLTOBOTTOM, DELAY_TIME_150);

    }
    public void OnFuncClose() {
    }
    /**
     * Does nothing without a live, non-finishing activity. Otherwise it registers this page with
     * the runtime data manager, when one exists, and starts the gallery picker from the current
     * activity.
     */
    private void selectImg() {
        Activity activity = MiddlewareProxy.getCurrentActivity();

        if (activity != null && !activity.isFinishing()) {
            RuntimeDataManager runtimeDataManager = MiddlewareProxy.getmRuntimeDataManager();
            if (runtimeDataManager != null) {
                runtimeDataManager.addReceiver(this);
            }
            Photo.getInstance().startSelect(activity, HXIMConstants.ACTIVITY_REQUEST_CODE_GALLERY, false);
        }
    }

    /**
     * Same checks and registration as selectImg, but it starts the camera under the camera request
     * code.
     */
    private void selectPhoto() {
        Activity activity = MiddlewareProxy.getCurrentActivity();

        if (activity != null && !activity.isFinishing()) {
            RuntimeDataManager runtimeDataManager = MiddlewareProxy.getmRuntimeDataManager();
            if (runtimeDataManager != null) {
                runtimeDataManager.addReceiver(this);
            }
            Photo.getInstance().startTake(activity, HXIMConstants.ACTIVITY_REQUEST_CODE_CAMARA, false);
        }
    }

    public boolean isHasMore() {
        return isHasMore;
    }
    /**
     * Sends only when isLoadAlocationSucess passes, addressed by the conversation's rtype and rid;
     * no result listener is given, so delivery state arrives later through onUpdateMessage.
     */
    private void sendTextMsg(String msgContent) {
        if(isLoadAlocationSucess()){
            HXIMClient.get().sendTextMessage(getContext(), mConversation.getRtype(), mConversation.getRid(), msgContent, false, null);
        }
    }
    /**
     * Has a side effect: on refusal it shows a persistent banner. A missing conversation is
     * checked before the kicked state, so that message wins when both apply.
     */
    private boolean isLoadAlocationSucess(){
        boolean isAlocationSucess = false;
        //请求分配未成功时,显示信息提示
        if (mConversation == null) {
            Logger.d("HXIMManager", "isLoadAlocationSucess false");
            showInfoMessage(getResources().getString(R.string.load_alocation_fail), INFO_SHOW_TIME_ALWAYS, MSG_TYPE_ALOCATION_USER_FAIL);
        } else if (mIsKickOffline) {
            //被踢处理
            showInfoMessage(getResources().getString(R.string.login_kick_offline), INFO_SHOW_TIME_ALWAYS, MSG_TYPE_LOGIN_HXIM_ERROR);
        } else {
            isAlocationSucess = true;
        }
        return isAlocationSucess;
    }
    /**
     * The work is posted to mHandler, so the banner is touched on the handler's thread whatever
     * thread calls this. Error types get a retry click handler; every other type clears the
     * handler and tag, so an old retry cannot fire from a progress or notice banner.
     */
    private void showInfoMessage(final String desc, final int duration, final int type) {
        if (mHandler == null) {
            return;
        }
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                //当有错误信息显示,点击错误信息，将重新登录im服务器或重新请求分配
                if (type == MSG_TYPE_LOGIN_HXIM_ERROR || type == MSG_TYPE_ALOCATION_USER_FAIL) {
                    mMessageToolBar.getMessageView().setTag(String.valueOf(type));
                    OnClickListener onClickListener = new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (v.getTag() != null) {
                                String tag = (String) v.getTag();
                                // isNumber guards Integer.valueOf against a non-numeric or missing
                                // tag.
                                if (isNumber(tag)) {
                                    int tagindex = Integer.valueOf(tag);
                                    //登录HXIMServer出错,点击错误重登录IM服务器
                                    if (tagindex == MSG_TYPE_LOGIN_HXIM_ERROR) {
                                        // The banner switches to a non-clickable progress state
                                        // before the retry, which stops repeated taps, and the
                                        // outcome comes back through onLoginHXIMSuccess or
                                        // onLoginHXIMFail.
                                        showInfoMessage(getResources().getString(R.string.login_hxim_ing), INFO_SHOW_TIME_ALWAYS, MSG_TYPE_LOGIN_HXIM_ING);
                                        mLoinHXIMPresenter.login(mUserId);
                                    } else if (tagindex == MSG_TYPE_ALOCATION_USER_FAIL) {
                                        showInfoMessage(getResources().getString(R.string.load_alocation_ing), INFO_SHOW_TIME_ALWAYS, MSG_TYPE_ALOCATION_USER_ING);
                                        // Retries the allocation with a progress banner, and the
                                        // outcome comes back through onLoadInfoSuccess or
                                        // onLoadInfoFail.
                                        mLoinHXIMPresenter.requestAllocationUser(getContext());
                                    }
                                }
                            }
                        }
                    };
                    mMessageToolBar.click(onClickListener);
                } else {
                    mMessageToolBar.click(null);
                    mMessageToolBar.getMessageView().setTag(null);
                }
                mMessageToolBar.show(desc, duration);
            }
        });
    }

    @Override
    public void onLoadInfoSuccess(final AlocationInfo alocationInfo) {
        // A successful allocation resets both the reconnect counter and the kicked flag,
        // re-enabling sends and automatic relogin.
        mRetryConnectTimes=0;
        mIsKickOffline = false;
        HXIMManager.get().setAlocationInfo(alocationInfo);
        Logger.d("HXIMManager", "onLoadInfoSuccess(final AlocationInfo alocationInfo)");
        if (mHandler != null) {
            // Cancels the two-minute allocation timeout armed in onLoginHXIMSuccess.
            mHandler.removeMessages(HANDLE_REQUET_ALOCATION_USER);
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    // Job title followed by the name with nothing between them; for example a
                    // title "T" and name "N" give "TN", and a null name gives just "T".
                    String currentWorkPosition = alocationInfo.getWorkZhiWei() + (alocationInfo.getName() == null ? "" : alocationInfo.getName());
                    String content = String.format(getResources().getString(R.string.alocation_user), currentWorkPosition);
                    mMessageToolBar.show(content, INFO_SHOW_TIME_NOMAL);
                    //加载成功,初始化会话及message
                    mConversation = new Conversation();
                    mConversation.setRname(alocationInfo.getName());
                    mConversation.setRtype("private");
                    mConversation.setRid(alocationInfo.getUserId());
                    mConversation.setUid(mUserId);
                    // The conversation id joins type and counterpart id; for example a rid of "42"
                    // gives "private_42".
                    mConversation.setCid(mConversation.getRtype() + "_" + mConversation.getRid());
                    // Title is the show name, then a space and the name when a name exists.
                    String title = alocationInfo.getShowName() + (TextUtils.isEmpty(alocationInfo.getName()) ? "" : (" " + alocationInfo.getName()));
                    mTitleBarView.setTitle(title, alocationInfo.getType());
                    isHasMore = true;
                    // Rows from a previous conversation are dropped before the new history loads.
                    mSuperListAdapter.removeAll();
                    mSuperListAdapter.notifyDataSetChanged();
                    //如果已经初始化过消息监听提需要先注销再重新创建和绑定生命周期
                    if (mMessageLogic != null) {
                        // Detaching the old logic stops the previous conversation from delivering
                        // into this page.
                        mMessageLogic.onDettach();
                    }
                    mMessageLogic = new ClientMessageLogic(mConversation);
                    mMessageLogic.onAttach(HXIMChatPage.this);
                    mIsFirst = true;
                    // Asks for 10 messages, which matches the size threshold onMessageList uses to
                    // decide that no more history exists.
                    mMessageLogic.nextPage(getContext(), 10);
                }
            });
        }
    }

    @Override
    public void onLoadInfoFail(String status, String message) {
        HXIMManager.get().setAlocationInfo(null);
        // Cancels the timeout so a real failure and the timer do not both report.
        mHandler.removeMessages(HANDLE_REQUET_ALOCATION_USER);
        showInfoMessage(getResources().getString(R.string.load_alocation_fail), INFO_SHOW_TIME_ALWAYS, MSG_TYPE_ALOCATION_USER_FAIL);
    }

    @Override
    public void onLoginHXIMSuccess(Bundle result) {
        Logger.d("HXIMManager", "onLoginHXIMSuccess");
        // After login, the allocation is requested and a two-minute timeout is armed. Any earlier
        // timer is removed first so only one is pending.
        showInfoMessage(getResources().getString(R.string.load_alocation_ing), INFO_SHOW_TIME_ALWAYS, MSG_TYPE_ALOCATION_USER_ING);
        HXIMClient.get().setUserNickname(mUserNickName);
        mLoinHXIMPresenter.requestAllocationUser(getContext());
        mHandler.removeMessages(HANDLE_REQUET_ALOCATION_USER);
        mHandler.sendEmptyMessageDelayed(HANDLE_REQUET_ALOCATION_USER, HANDLE_REQUET_ALOCATION_USER_TIMEOUT);
    }

    @Override
    public void onLoginHXIMFail(String status, String message) {
        Logger.d("HXIMManager", "onLoginHXIMFail");
        // A persistent, clickable banner; tapping it calls mLoinHXIMPresenter.login again.
        showInfoMessage(getResources().getString(R.string.login_hxim_fail), INFO_SHOW_TIME_ALWAYS, MSG_TYPE_LOGIN_HXIM_ERROR);
    }

    @Override
    public boolean onMessageIntercept(com.evtanix.imsdk.msg.model.Message message) {
        return false;
    }

    @Override
    public void onMessageList(List<com.evtanix.imsdk.msg.model.Message> messages) {
        Logger.d("HXIMManager", "onMessageList:" + messages.size());
        if (messages.size() < 10) {
            isHasMore = false;
        }
        int before = mSuperListAdapter.getCount();
        List<SuperItemView<?>> realmessages = new ArrayList<SuperItemView<?>>();
        for (int i = messages.size() - 1; i >= 0; i--) {
            BindingSuperItemView view = MessageUtil.generateItemViewByMessage(messages.get(i), mConversation);
            if (view != null) {
                realmessages.add(view);
            }
        }
        List<SuperItemView<?>> showmessages = MessageUtil.getHistoryMessageItems(realmessages, mConversation);
        mSuperListAdapter.addAll(0, showmessages);
        //获取欢迎语
        if (mIsFirst) {
            mIsFirst = false;
            com.evtanix.imsdk.msg.model.Message greetingMessage = MessageUtil.generateGreetingMessage(mUserId);
            if (greetingMessage != null) {
                addNewMessageViewItemToAdapter(greetingMessage);
            }
        }
        //如果没有更多的历史的消息需要查询,将在数据集的前部部加入时间item
        if (messages.size() == 0 && mSuperListAdapter.getCount() > 0) {
            BindingSuperItemView view = (BindingSuperItemView) mSuperListAdapter.getItem(0);
            if (view != null) {
                com.evtanix.imsdk.msg.model.Message data = (com.evtanix.imsdk.msg.model.Message) view.getData();
                if (data != null && !"time".equals(data.getMtype()) && mConversation != null) {
                    view = MessageUtil.generateTimeMessageItemView(view, mConversation);
                    if (view != null) {
                        mSuperListAdapter.add(0, view);
                    }
                }
            }
        }
        int after = mSuperListAdapter.getCount();
        mSuperListAdapter.notifyDataSetChanged();
        // Selecting the number of rows added keeps the old top row in view. For example, with 5
        // rows before and 15 after, index 10 is selected.
        mChatListView.getRefreshableView().setSelection(after - before);
        completePullToRefresh();
    }

    @Override
    public void onStatusChange(Status status) {
        Logger.i("HXIMManager", "onStatusListener:message:" + status.toString() + "code:" + status.getCode() + "status.isDisconnected()):" + status.isDisconnected() + " mIsKickOffline:" + mIsKickOffline);
        //如果断开连接，则需要判断是否需要重连
        if (status.isDisconnected()) {
            if (mIsKickOffline) {
                showInfoMessage(getResources().getString(R.string.login_kick_offline), INFO_SHOW_TIME_ALWAYS, MSG_TYPE_LOGIN_HXIM_ERROR);
            } else {
                mHandler.removeMessages(HANDLE_CLEAR_RETRY);
                if (mRetryConnectTimes<MAX_RETRY_CONNECT_TIMES){
                    mLoinHXIMPresenter.login(mUserId);
                    mRetryConnectTimes++;
                }else{
                    Logger.i("HXIMManager", "retryConnect times is more than 3 times");
                    //2分钟后清除重连次数
                    mHandler.sendEmptyMessageDelayed(HANDLE_CLEAR_RETRY, CLEAR_RETRY_CONNEXT_TIMES_TIME);
                }
            }
        }
    }

    @Override
    public void onNewMessage(com.evtanix.imsdk.msg.model.Message message) {
        Logger.d("HXIMManager", "onNewMessage:" + message.toString());
        // Command messages of the ZAN type or of a negative, unrecognised type are deleted from
        // the user's local store and not shown; every other message is appended and the list jumps
        // to its end.
        if (message != null&& "cmd".equals(message.getMtype()) ) {
            int type=MessageUtil.getCmdMsgType(message.getBody().getExt());
            if(type==HXIMConstants.CMD_MSG_TYPE_ZAN){
                MessageDAO.get(mUserId).delateMessage(HXIMManager.get().getApplication(), message);
                return;
            }else if(type<0){
                MessageDAO.get(mUserId).delateMessage(HXIMManager.get().getApplication(), message);
                return;
            }
        }
        addNewMessageViewItemToAdapter(message);
        updateListAdapter();
    }

    @Override
    public void onUpdateMessage(com.evtanix.imsdk.msg.model.Message message) {
        Logger.i("HXIMManager", "OnUpdateMessageListener:message:" + message.toString());
        updateMessageItemViewAfterUpdateMsg(message);
    }

    /**
     * @param srcmessage
     * @功能 更新消息状态
     */
    private void updateMessageItemViewAfterUpdateMsg(com.evtanix.imsdk.msg.model.Message srcmessage) {
        if (mSuperListAdapter != null && srcmessage != null) {
            List<SuperItemView> items = mSuperListAdapter.getItems();
            if (items != null && items.size() > 0) {
                for (int i = items.size() - 1; i >= 0; i--) {
                    SuperItemView siv = items.get(i);
                    if (TextUtils.equals(((com.evtanix.imsdk.msg.model.Message) siv.getData()).getMid(), srcmessage.getMid())) {
                        ((com.evtanix.imsdk.msg.model.Message) siv.getData()).setStatus(srcmessage.getStatus());
                        updateListAdapter();
                        return;
                    }
                }
            }
        }
    }

    /**
     * @功能 将message转换成itemView并加入到adapter
     */
    private void addNewMessageViewItemToAdapter(com.evtanix.imsdk.msg.model.Message messages) {
        // A time row may be appended first, so the separator sits above the new message.
        BindingSuperItemView view = MessageUtil.generateItemViewByMessage(messages, mConversation);
        if (view != null && mSuperListAdapter != null) {
            //消息相关因为有消息时间需要
            filterAddTimeItemView();
            mSuperListAdapter.add(view);
        }
    }

    /**
     * Appends a time row stamped now when the last row is a non-time Message older than 600000 ms,
     * which is ten minutes. For example, a last message from 11 minutes ago adds a row, and one
     * from 5 minutes ago adds none.
     */
    private void filterAddTimeItemView() {
        int count = mSuperListAdapter.getCount();
        if (count > 0) {
            SuperItemView lastview = mSuperListAdapter.getItem(count - 1);
            //判断消息是否是message的实例，如果是，则对时间进行处理
            if ((lastview.getData() instanceof com.evtanix.imsdk.msg.model.Message) && !((com.evtanix.imsdk.msg.model.Message) lastview.getData()).getMtype().equals("time") && System.currentTimeMillis() - ((com.evtanix.imsdk.msg.model.Message) lastview.getData()).getStime() > 600000L) {
                com.evtanix.imsdk.msg.model.Message timeitem = new com.evtanix.imsdk.msg.model.Message();
                timeitem.setMtype("time");
                timeitem.setStime(System.currentTimeMillis());
                BindingSuperItemView timerview = MessageUtil.generateItemViewByMessage(timeitem, mConversation);
                if (timerview != null) {
                    mSuperListAdapter.add(timerview);
                }
            }
        }
    }

    private void updateListAdapter() {
        if (mSuperListAdapter != null && mChatListView != null) {
            mSuperListAdapter.notifyDataSetChanged();
            // Jumps to the last row; with an empty adapter the index passed is -1.
            mChatListView.getRefreshableView().setSelection(mSuperListAdapter.getCount() - 1);
        }
    }

    @Override
    public TitleStruct getTitleStruct() {
        TitleStruct titleStruct = new TitleStruct();
        titleStruct.setShowTitle(false);
        return titleStruct;
    }

    @Override
    public boolean getBottomVisiable() {
        return false;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        //如果键盘处于显示状态，当点击到内容区域时隐藏软键盘
        if (mEkBar.isEtChatIsShown()) {
            View targetview = HexinUtils.obtainEventView(this, event);
            //当点击到title时隐藏键盘
            if (targetview != null && targetview.getId() == R.id.titlebarview) {
                mEkBar.reset();
                return true;
            } else if (targetview instanceof SimpleUserdefEmoticonsKeyBoard) {
                //点击到键盘bar，看是否是在键盘掉，当不是在键盘上是，隐藏键盘
                targetview = HexinUtils.obtainEventView(targetview, event);
                if (targetview != null && targetview.getId() == R.id.list_parent) {
                    mEkBar.reset();
                    return true;
                }
            }
        }
        return super.dispatchTouchEvent(event);
    }
    /**
     * @return true正在使用
     * @功能 键码值处理, true代表不下传
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean ret = false;
        // Back first closes an open keyboard and consumes the key; only when none is open does it
        // fall through to the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK && mEkBar.isEtChatIsShown()) {
            mEkBar.reset();
            ret = true;
        } else {
            ret = super.onKeyDown(keyCode, event);
        }
        return ret;
    }

    @Override
    public boolean onMenuItemSelected(MenuItem item) {
        return false;
    }

    @Override
    public void onComponentContainerForeground() {
        // On foreground the input method is enabled and network callbacks are registered;
        // onComponentContainerBackground reverses both and closes the keyboard.
        HexinUtils.setInputMethod(true);
        CommunicationService communicationService = CommunicationService.getInstance();
        if (communicationService != null) {
            communicationService.addNetworkListener(this);
        }
    }

    @Override
    public void onComponentContainerBackground() {
        mEkBar.reset();
        HexinUtils.setInputMethod(false);
        CommunicationService communicationService = CommunicationService.getInstance();
        if (communicationService != null) {
            communicationService.removeNetworkListener(this);
        }
    }

    @Override
    public void onComponentContainerRemove() {
        mLoinHXIMPresenter.onDettach();
        if (mMessageLogic != null) {
            mMessageLogic.onDettach();
            mMessageLogic = null;
            mConversation = null;
        }
        MessageHandler.get().removeSystemMessageListener(this);
        HXIMClient.get().getPersistence().removeStatusListener(this);
        HXIMManager.destory();
    }

    @Override
    public void onPageFinishInflate() {
    }

    @Override
    public void onBackground() {

    }

    @Override
    public void onForeground() {
        //将重连三次的次数清空
        mRetryConnectTimes=0;
        mIsKickOffline = false;
    }

    @Override
    public void onRemove() {
        // Drops every pending timeout, scroll, retry reset and posted runnable, so none run after
        // removal.
        mHandler.removeCallbacksAndMessages(null);
    }


    public int OnNotifyProcess(String msg) {
        return 0;
    }


    @Override
    public void onActivity() {
    }

    @Override
    public void lock() {

    }

    @Override
    public void unlock() {

    }

    @Override
    public void parseRuntimeParam(RuntimeParam param) {
        initHXIMLogin();
        HXIMClient.get().getPersistence().addStatusListener(this);
        MessageHandler.get().addSystemMessageListener(this);
    }

    private void initHXIMLogin() {
        //登录IM服务器并打开
        UserInfo userInfo = MiddlewareProxy.getUserInfo();
        if (userInfo != null) {
            mUserId = userInfo.getUserId();
            mUserNickName = userInfo.getNickName();
            mLoinHXIMPresenter.login(mUserId);
        }
    }

    @Override
    public void onResult(PhotoResult photoResult) {
        // The picked or captured image path is sent as an image message.
        OnSendImage(photoResult.getPath());
    }

    //文件上传OnSendImage
    private void OnSendImage(String image) {
        Logger.d("HXIMManager", "OnSendImage(String image) image:" + image);
        if (isLoadAlocationSucess()&&!TextUtils.isEmpty(image)) {
            final String realPath = FileUtil.getRealPath(image);
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(realPath, options);
            Logger.d("HXIMManager", "sendImgMessage before:realpath:" + realPath + " realheight:" + options.outHeight + " realwidth:" + options.outWidth);
            HXIMClient.get().sendImgMessage(getContext(), mConversation.getRtype(), mConversation.getRid(), realPath, options.outWidth, options.outHeight, new OnIpcActionListener() {
                @Override
                public void onSuccess(Bundle bundle) {
                    Logger.d("HXIMManager", "sendImgMessage sucess realpath:" + realPath);
                    File file = new File(realPath);
                    if (file != null && file.exists()) {
                        file.delete();
                    }
                }
                @Override
                public void onFailure(IpcExcption ipcExcption) {
                    Logger.d("HXIMManager", "sendImgMessage onFailure: " + ipcExcption.toString() + "realpath:" + realPath);
                    if (!NetChecker.isNetAvailable()) {
                        String msg = getResources().getString(R.string.network_not_avaliable);
                        ToastUtil.show(getContext(), msg, 2000, 1);
                    }
                }
            });

        }
    }

    @Override
    public void onRefresh(int direction) {
        Logger.d("HXIMManager", "onRefresh isHasMore:" + isHasMore());
        if (isHasMore()) {
            if (mMessageLogic != null&&isLoadAlocationSucess()) {
                mMessageLogic.nextPage(getContext(), 10);
            }else{
                completePullToRefresh();
            }
        } else {
            //如果没有更多的历史的消息需要查询,将在数据集的前部部加入时间item
            if (mSuperListAdapter.getCount() > 0) {
                BindingSuperItemView view = (BindingSuperItemView) mSuperListAdapter.getItem(0);
                if (view != null) {
                    com.evtanix.imsdk.msg.model.Message data = (com.evtanix.imsdk.msg.model.Message) view.getData();
                    if (data != null && !"time".equals(data.getMtype()) && mConversation != null) {
                        view = MessageUtil.generateTimeMessageItemView(view, mConversation);
                        if (view != null) {
                            mSuperListAdapter.add(0, view);
                            mSuperListAdapter.notifyDataSetChanged();
                        }
                    }
                }
            }
            showInfoMessage(getResources().getString(R.string.message_has_no_mores), INFO_SHOW_TIME_NOMAL, MSG_TYPE_DEFAULT);
            completePullToRefresh();
        }
    }

    @Override
    public void onNetworkConnected(int netType) {
        // Network changes are only logged; reconnection is driven by onStatusChange.
        Logger.d("HXIMManager", "onNetworkConnected:networkType:" + netType);

    }

    @Override
    public void onNetWorkDisConnedted(int netType) {
        Logger.d("HXIMManager", "onNetWorkDisConnedted:networkType:" + netType);
    }

    @Override
    public void onSystemMessage(String source, byte[] msg) {
        // The payload is logged by decoding it with the platform default charset.
        Logger.d("HXIMManager", "onSystemMessage:" + new String(msg));
        // The kicked flag is only ever set here; onLoadInfoSuccess and onForeground clear it.
        SystemMessage systemMessage = MessageUtil.parseSystemPayloadToSystemMessage(msg);
        //判断是否被踢
        if (systemMessage != null && systemMessage.isOffLine()) {
            //当被踢时修改标志位
            mIsKickOffline = true;
        }
    }

    private void completePullToRefresh() {
        // Posted so that the list's refresh state is ended on the handler's thread.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                mChatListView.onRefreshComplete();
            }
        });

    }
    /**
     * True only when the string parses as an int; for example "3" is true, while "abc" or
     * "99999999999" (int overflow) are false.
     */
    private boolean isNumber(String destString) {
        boolean ret = false;
        if (!TextUtils.isEmpty(destString)) {
            try {
                int result = Integer.valueOf(destString);
                ret = true;
            } catch (NumberFormatException e) {
            }
        }
        return ret;
    }
}

package com.evtanix.android.component;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evtanix.android.moneyshot.R;
import com.evtanix.middleware.MiddlewareProxy;
import com.evtanix.plat.android.AppLauncher;
import com.evtanix.plat.android.Hexin;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import com.evtanix.android.lgt.LgtRelativeLayout;
import com.evtanix.android.lgt.PostView;
import com.evtanix.app.event.struct.EQBasicStockInfo;

import java.net.HttpURLConnection;
import java.net.URL;

import standin.HttpStandIn;
import unnamed.RuntimeParam;
import unnamed.ActionParam;
import unnamed.ActionRequest;

@RunWith(RobolectricTestRunner.class)
public class NewsAndWebPagesTest {
    private AppLauncher launcher;
    private Hexin hexin;

    @Before
    public void startApp() throws Exception {
        launcher = new AppLauncher();
        hexin = launcher.launch(null);
    }

    @After
    public void stopApp() {
        launcher.stop();
    }

    private <T extends View> T show(int layout) throws Exception {
        @SuppressWarnings("unchecked")
        T view = (T) LayoutInflater.from(hexin).inflate(layout, null);
        hexin.addContentView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        AppLauncher.idle(300);
        return view;
    }

    @Test
    public void headlineListLoadsItsFeedAndOpensAnArticle() throws Exception {
        NewsTouTiao list = show(R.layout.page_pull_to_refresh_news_headline);
        list.onForeground();
        for (int i = 0; i < 30 && list.getAdapter().getCount() < 5; i++) {
            AppLauncher.idle(200);
        }
        assertTrue(list.getAdapter().getCount() >= 5);
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("Headline 1", ((TextView) row.findViewById(R.id.view_newsgroup_item_title)).getText().toString());

        list.performItemClick(row, 0, 0);
        AppLauncher.idle(500);
        assertEquals(2704, hexin.getUiManager().getCurrentTabItem().getId());
    }

    @Test
    public void commonBrowserLoadsTheGivenPageAndFallsBackToTheErrorPage() throws Exception {
        String url = "http://127.0.0.1:" + HttpStandIn.PORT + "/feedback_and_help_page_url";
        ActionRequest open = new ActionRequest(1, 2804);
        open.setActionParam(new ActionParam(19, CommonBrowserLayout.createCommonBrowserEnity("Help", url)));
        MiddlewareProxy.executorAction(open);
        AppLauncher.idle(500);
        Browser browser = (Browser) hexin.findViewById(R.id.browser);
        assertEquals(url, shadowOf(browser).getLastLoadedUrl());

        shadowOf(browser).getWebViewClient().onPageStarted(browser, url, null);
        AppLauncher.idle(21000);
        assertEquals(hexin.getString(R.string.webview_requesterror_url), shadowOf(browser).getLastLoadedUrl());
    }

    private static int postAs(String path) throws Exception {
        HttpURLConnection get = (HttpURLConnection) new URL("http://127.0.0.1:" + HttpStandIn.PORT + "/" + path).openConnection();
        assertEquals(200, get.getResponseCode());
        try (java.util.Scanner in = new java.util.Scanner(get.getInputStream(), "UTF-8")) {
            return new org.json.JSONObject(in.useDelimiter("\\A").next()).getInt("id");
        }
    }

    @Test
    public void stockCommentBoardListsPostsAndLoadsMoreComments() throws Exception {
        int pid = postAs("lgt_send_newpost_url?topic=AUTD&content=gold%20will%20rise&uid=7");
        for (int i = 0; i < 6; i++) {
            postAs("lgt_reply_comment_url?topic=AUTD&pid=" + pid + "&replyid=0&fromuid=8&touid=7&content=reply" + i + "&uid=8");
        }
        LgtRelativeLayout board = show(R.layout.page_lunjintang);
        board.parseRuntimeParam(new RuntimeParam(1, new EQBasicStockInfo("Gold T+D", "AUTD")));
        board.onForeground();
        android.widget.ListView list = (android.widget.ListView) board.findViewById(R.id.lunjin_listview);
        for (int i = 0; i < 30 && (list.getAdapter() == null || list.getAdapter().getCount() == 0); i++) {
            AppLauncher.idle(200);
        }
        assertEquals(1, list.getAdapter().getCount());
        PostView row = (PostView) list.getAdapter().getView(0, null, list);
        assertEquals("gold will rise", ((TextView) row.findViewById(R.id.lgt_content)).getText().toString());
        assertEquals("u7", row.getUsername().getText().toString());
        assertEquals(4, countShown(row.getCommentView()));

        unnamed.CommentItem post = (unnamed.CommentItem) list.getAdapter().getItem(0);
        row.getCommentView().requestMoreComments(pid, post.getCid(), 20);
        for (int i = 0; i < 30 && ((unnamed.CommentItem) list.getAdapter().getItem(0)).getLoadedCount() < 6; i++) {
            AppLauncher.idle(200);
        }
        assertEquals(6, ((unnamed.CommentItem) list.getAdapter().getItem(0)).getLoadedCount());
    }

    private static int countShown(ViewGroup comments) {
        int shown = 0;
        for (int i = 0; i < comments.getChildCount(); i++) {
            View child = comments.getChildAt(i);
            if (child.getClass() == TextView.class && child.getVisibility() == View.VISIBLE && child.getTag() != null) {
                shown++;
            }
        }
        return shown;
    }
}

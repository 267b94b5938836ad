/*
 * Drives the launched app through Robolectric against a local HTTP server (HttpStandIn) to check
 * news lists, the common browser page, login cookies, the stock comment board and the JavaScript
 * bridge that pages call into. startApp launches the app before each test and stopApp stops it
 * afterwards. Tests move between pages by passing ActionRequests to
 * MiddlewareProxy.executorAction, then wait with AppLauncher.idle or waitFor before asserting on
 * page ids or views. Robolectric's WebView fetches nothing, so loaded fires the web view client's
 * callbacks by hand. pageCalls plays a page calling the bridge and parses the javascript: URL the
 * app answers with.
 */
package com.evtanix.android.component;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evtanix.android.component.fenshitab.component.GGNewsComponent;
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
import com.evtanix.util.business.CookieUpdateWebView;

import java.net.HttpURLConnection;
import java.net.URL;

import standin.HttpStandIn;
import unnamed.RuntimeParam;
import unnamed.ActionParam;
import unnamed.ActionRequest;

@RunWith(RobolectricTestRunner.class)
public class NewsAndWebPagesTest {
    /**
     * Replaced before each test; hexin is the activity that every view lookup and page-id check
     * uses.
     */
    private AppLauncher launcher;
    private Hexin hexin;

    @Before
    public void startApp() throws Exception {
        launcher = new AppLauncher();
        hexin = launcher.launch(null);
    }

    @After
    public void stopApp() {
        // Stopping here keeps one test's launched app from staying up into the next.
        launcher.stop();
    }

    /**
     * Help page on the loopback port; openBrowser loads it, and the back-navigation test compares
     * the browser's URL against it.
     */
    private static final String URL = "http://127.0.0.1:" + HttpStandIn.PORT + "/feedback_and_help_page_url";

    /** The common browser page (2804) opened on the stand-in's help page. */
    private Browser openBrowser() throws Exception {
        // Page 2804 is opened with parameter type 19 carrying a browser entity titled Help for
        // URL. The 500 ms idle lets the page be shown before its Browser view is looked up.
        ActionRequest open = new ActionRequest(1, 2804);
        open.setActionParam(new ActionParam(19, CommonBrowserLayout.createCommonBrowserEnity("Help", URL)));
        MiddlewareProxy.executorAction(open);
        AppLauncher.idle(500);
        return (Browser) hexin.findViewById(R.id.browser);
    }

    /**
     * Inflates the layout with no parent, lays it over the activity's content at full size and
     * idles so it gets laid out. The cast is unchecked, so a wrong T fails only where the caller
     * uses the result.
     */
    private <T extends View> T show(int layout) throws Exception {
        @SuppressWarnings("unchecked")
        T view = (T) LayoutInflater.from(hexin).inflate(layout, null);
        hexin.addContentView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        AppLauncher.idle(300);
        return view;
    }

    @Test
    public void newsTabPagesItsHeadlinesOnScrollAndItsColumnsOpenAListWhoseArticleOpens() throws Exception {
        ((ViewGroup) hexin.findViewById(R.id.hexin_tabbar)).getChildAt(2).performClick();
        // Tab-bar child 2 must lead to the news page, id 2700.
        AppLauncher.idle(300);
        assertEquals(2700, AppLauncher.currentPageId(hexin));
        View page = hexin.findViewById(R.id.hexin_page_container);
        NewsTouTiao headlines = AppLauncher.findShown(page, NewsTouTiao.class);
        // Waiting for more than 5 rows ensures the first feed page has loaded before row 0's title
        // is read.
        AppLauncher.waitFor(() -> headlines.getAdapter().getCount() > 5);
        View row = headlines.getAdapter().getView(0, null, headlines);
        assertEquals("Headline 1", ((TextView) row.findViewById(R.id.view_newsgroup_item_title)).getText().toString());
        // Selecting the last row and then reporting an idle scroll is what should ask for the next
        // page, and the list must grow to exactly 10 rows.
        headlines.setSelection(headlines.getAdapter().getCount() - 1);
        AppLauncher.idle(300);
        headlines.onScrollStateChanged(headlines, android.widget.AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        AppLauncher.waitFor(() -> headlines.getAdapter().getCount() == 10);

        ViewGroup tabs = (ViewGroup) page.findViewById(R.id.tool_bar);
        // Tool-bar child 4 is the column tab, and its list must hold 2 columns.
        AppLauncher.find(tabs.getChildAt(4), TextView.class).performClick();
        NewsColumn columns = AppLauncher.findShown(page, NewsColumn.class);
        AppLauncher.waitFor(() -> columns.getAdapter().getCount() == 2);
        // Column 0 opens list page 2707; row 1 of that list then opens article page 2704.
        columns.performItemClick(columns.getAdapter().getView(0, null, columns), 0, 0);
        AppLauncher.idle(300);
        assertEquals(2707, AppLauncher.currentPageId(hexin));
        NewsGroup column = AppLauncher.findShown(page, NewsGroup.class);
        AppLauncher.waitFor(() -> column.getAdapter().getCount() > 5);
        column.performItemClick(column.getAdapter().getView(1, null, column), 1, 0);
        AppLauncher.idle(500);
        assertEquals(2704, AppLauncher.currentPageId(hexin));
        String article = shadowOf((Browser) hexin.findViewById(R.id.browser)).getLastLoadedUrl();
        // The article URL the browser loaded must answer 200, so the list carried a working link;
        // the URL doubles as the failure message.
        assertEquals(article, 200, ((HttpURLConnection) new URL(article).openConnection()).getResponseCode());
    }

    @Test
    public void headlinesWithoutCommentAndLikeCountsListEveryRow() throws Exception {
        // %d fills the seq suffix, the title number and the article path, so String.format(row, 1,
        // 1, 1) gives seq 1001, Headline 1 and news_article_1; no row has comment or like counts.
        String row = "{\"seq\": \"100%d\", \"title\": \"Headline %d\", \"ctime\": \"2026-12-16 01:30:00\", \"source\": \"Desk\","
                + " \"url\": \"http://127.0.0.1:18080/news_article_%d\", \"imgurl\": \"\"}";
        // The headline endpoint is swapped for a one-page feed of two such rows, and the list must
        // show exactly 2.
        HttpStandIn.addEndpoint("url_news_headline", params -> "{\"columnName\": \"url_news_headline\", \"pages\": \"1\","
                + " \"currentPage\": \"1\", \"nextPage\": \"\", \"data\": [" + String.format(row, 1, 1, 1) + ", "
                + String.format(row, 2, 2, 2) + "]}");
        try {
            ((ViewGroup) hexin.findViewById(R.id.hexin_tabbar)).getChildAt(2).performClick();
            AppLauncher.idle(300);
            NewsTouTiao headlines = AppLauncher.findShown(hexin.findViewById(R.id.hexin_page_container), NewsTouTiao.class);
            AppLauncher.waitFor(() -> headlines.getAdapter().getCount() == 2);
        } finally {
            // The finally block restores the endpoint from the headline JSON file even if the wait
            // fails, so later tests get the usual feed.
            HttpStandIn.addEndpoint("url_news_headline", params -> new String(java.nio.file.Files.readAllBytes(
                    new java.io.File("stubs/standin/web/url_news_headline.json").toPath()), "UTF-8"));
        }
    }

    /** What a device's WebView does on a load and Robolectric's doesn't: reports it (a new page also goes into its history). */
    private static void loaded(Browser browser, String url, boolean newPage) {
        // Only a new page is pushed into the shadow history; a revisit passes false, so it adds no
        // history entry.
        if (newPage) {
            shadowOf(browser).pushEntryToHistory(url);
        }
        // Started is reported before finished, the order a device's WebView uses.
        shadowOf(browser).getWebViewClient().onPageStarted(browser, url, null);
        shadowOf(browser).getWebViewClient().onPageFinished(browser, url);
    }

    @Test
    public void titleBarBackFromAFollowedLinkReturnsToTheFirstPageThenClosesTheBrowser() throws Exception {
        Browser browser = openBrowser();
        // The first page enters history as a real load would.
        loaded(browser, URL, true);
        // A load that starts within half a second of the last one counts as its redirect: the
        // user reads the page before following its link.
        Thread.sleep(600);
        // The link reaches the client as a followed link; the URL it then loaded is reported as a
        // second history entry.
        shadowOf(browser).getWebViewClient().shouldOverrideUrlLoading(browser, "http://127.0.0.1:" + HttpStandIn.PORT + "/servepage_help");
        loaded(browser, shadowOf(browser).getLastLoadedUrl(), true);
        AppLauncher.idle(300);

        // The title bar's first child holds the back button as its own first child.
        View back = ((ViewGroup) hexin.getUiManager().getTitleBar().getChildAt(0)).getChildAt(0);
        back.performClick();
        AppLauncher.idle(300);
        // The first back press must stay on 2804 and return the browser to the first page.
        assertEquals(2804, AppLauncher.currentPageId(hexin));
        assertEquals(URL, browser.getOriginalUrl());

        // The revisit is reported without a new history entry, and the second back press must
        // leave page 2804.
        loaded(browser, URL, false);
        back.performClick();
        AppLauncher.idle(300);
        assertTrue(AppLauncher.currentPageId(hexin) != 2804);
    }

    @Test
    public void commonBrowserLoadsTheGivenPageAndFallsBackToTheErrorPage() throws Exception {
        Browser browser = openBrowser();
        // Opening the browser must load URL straight away.
        assertEquals(URL, shadowOf(browser).getLastLoadedUrl());

        // A page that starts and never finishes: after 21 s of idling, the browser must have
        // loaded the error URL from resources.
        shadowOf(browser).getWebViewClient().onPageStarted(browser, URL, null);
        AppLauncher.idle(21000);
        assertEquals(hexin.getString(R.string.webview_requesterror_url), shadowOf(browser).getLastLoadedUrl());
    }

    @Test
    public void commonBrowserTakesTheFontSizeItIsOpenedWith() throws Exception {
        ActionRequest open = new ActionRequest(1, 2804);
        // The entity carries URL, -1 and 3, and the resulting page must set a text zoom of 120.
        open.setActionParam(new ActionParam(19, CommonBrowserLayout.createCommonBrowserEnity(URL, -1, 3)));
        MiddlewareProxy.executorAction(open);
        AppLauncher.idle(500);
        assertEquals(120, ((Browser) hexin.findViewById(R.id.browser)).getSettings().getTextZoom());
    }

    /** A stock news list's and a news column's cached feed is handed to the list on the UI thread. */
    @Test
    public void cachedNewsReachesTheListOnTheUiThread() throws Exception {
        // Writes an empty JSON object as the cached news file, so both loaders have a file to
        // read.
        java.io.File cache = new java.io.File(hexin.getCacheDir(), "infomationCache");
        cache.mkdirs();
        java.nio.file.Files.write(new java.io.File(cache, "news").toPath(), "{}".getBytes("UTF-8"));
        // Slot 0 records the thread for the stock news component and slot 1 for the headline list;
        // each anonymous subclass fills its own slot from onCacheStructLoaded.
        final Thread[] loadedOn = new Thread[2];
        GGNewsComponent news = new GGNewsComponent(hexin) {
            @Override
            protected void onCacheStructLoaded(unnamed.InfoStruct struct) {
                loadedOn[0] = Thread.currentThread();
            }
        };
        NewsTouTiao column = new NewsTouTiao(hexin, org.robolectric.Robolectric.buildAttributeSet().build()) {
            @Override
            protected void onCacheStructLoaded(unnamed.InfoStruct struct) {
                loadedOn[1] = Thread.currentThread();
            }
        };
        // The parser lambdas ignore their input and return an empty struct, because only the
        // thread the callback runs on is checked.
        news.loadInfomaitionCache("news", in -> new unnamed.InfoStruct() { });
        column.loadInformationCache("news", in -> new unnamed.InfoStruct() { });
        AppLauncher.waitFor(() -> loadedOn[0] != null && loadedOn[1] != null);
        // Both callbacks must have run on the main looper's thread.
        assertEquals(android.os.Looper.getMainLooper().getThread(), loadedOn[0]);
        assertEquals(android.os.Looper.getMainLooper().getThread(), loadedOn[1]);
    }

    /**
     * Sends a GET straight to the server path, requires 200 and returns the JSON body's id field.
     * The \A delimiter makes Scanner read the whole body as one token.
     */
    private static int postAs(String path) throws Exception {
        HttpURLConnection get = (HttpURLConnection) new URL("http://127.0.0.1:" + HttpStandIn.PORT + "/" + path).openConnection();
        assertEquals(200, get.getResponseCode());
        try (java.util.Scanner in = new java.util.Scanner(get.getInputStream(), "UTF-8")) {
            return new org.json.JSONObject(in.useDelimiter("\\A").next()).getInt("id");
        }
    }

    /**
     * The stock page's comment board (2993): Post sends a guest to the login; after a password login
     * the login cookie is fetched and posts go out under the user, an empty one is refused, and a
     * post's further comments load.
     */
    @Test
    public void stockCommentBoardPostsAfterAPasswordLoginAndLoadsMoreComments() throws Exception {
        // Seeds the AUTD board with one post by user 7 and six replies to it by user 8, so the
        // post has more comments than its row first shows.
        int pid = postAs("lgt_send_newpost_url?topic=AUTD&content=gold%20will%20rise&uid=7");
        for (int i = 0; i < 6; i++) {
            postAs("lgt_reply_comment_url?topic=AUTD&pid=" + pid + "&replyid=0&fromuid=8&touid=7&content=reply" + i + "&uid=8");
        }
        standin.AccountDesk.register("poster", "pw3");
        ActionRequest stockPage = new ActionRequest(1, 2351);
        // Stock page 2351 is opened for AUTD. Its lunjintang button shows the board, which must
        // list just the one seeded post.
        stockPage.setParam(new ActionParam(1, new EQBasicStockInfo("Gold T+D", "AUTD", "81")));
        MiddlewareProxy.executorAction(stockPage);
        AppLauncher.idle(500);
        hexin.findViewById(R.id.lunjintang).performClick();
        AppLauncher.idle(500);
        LgtRelativeLayout board = AppLauncher.findShown(hexin.getWindow().getDecorView(), LgtRelativeLayout.class);
        android.widget.ListView list = (android.widget.ListView) board.findViewById(R.id.lunjin_listview);
        AppLauncher.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 1);

        // As a guest, Post starts the login activity, which is then built from the intent Post
        // started.
        board.findViewById(R.id.addpost).performClick();
        com.evtanix.plat.android.LoginAndRegisterActivity login = org.robolectric.Robolectric.buildActivity(
                com.evtanix.plat.android.LoginAndRegisterActivity.class, shadowOf(hexin).getNextStartedActivity()).setup().get();
        ((android.widget.EditText) login.findViewById(R.id.user_name_input)).setText("poster");
        ((android.widget.EditText) login.findViewById(R.id.password_input)).setText("pw3");
        login.findViewById(R.id.btn_login).performClick();
        // The login must finish before the cookie web view is looked up.
        AppLauncher.waitFor(login::isFinishing);
        // This host's web view fetches nothing: the test loads the cookie page as a web view would.
        CookieUpdateWebView cookies = AppLauncher.find(hexin.getWindow().getDecorView(), CookieUpdateWebView.class);
        AppLauncher.waitFor(() -> shadowOf(cookies).getLastLoadedUrl() != null);
        String cookieUrl = shadowOf(cookies).getLastLoadedUrl();
        java.net.URLConnection page = new URL(cookieUrl).openConnection();
        // Keys start at index 1 because a URLConnection's index 0 is the status line, and the loop
        // stops at the first null key. Every Set-Cookie header is copied into CookieManager for
        // the cookie URL.
        for (int i = 1; page.getHeaderFieldKey(i) != null; i++) {
            if ("Set-Cookie".equalsIgnoreCase(page.getHeaderFieldKey(i))) {
                android.webkit.CookieManager.getInstance().setCookie(cookieUrl, page.getHeaderField(i));
            }
        }
        // The cookie page is then reported finished, as a web view would do after fetching it.
        shadowOf(cookies).getWebViewClient().onPageFinished(cookies, cookieUrl);

        // The empty post must be refused with the too-few-words toast, while the two real posts go
        // out, so the list grows from 1 to 3.
        for (String post : new String[] {"", "silver follows gold", "gold holds at 300"}) {
            board.findViewById(R.id.addpost).performClick();
            android.view.View editor = shadowOf(hexin.getApplication()).getLatestPopupWindow().getContentView();
            ((TextView) editor.findViewById(R.id.comment_edit)).setText(post);
            editor.findViewById(R.id.comment_sendmsg).performClick();
            AppLauncher.idle(300);
            // A non-empty post passes this check outright; only the empty one must match the
            // toast.
            assertTrue(!post.isEmpty() || hexin.getString(R.string.lgt_post_word_count_less_than_five)
                    .equals(org.robolectric.shadows.ShadowToast.getTextOfLatestToast()));
        }
        AppLauncher.waitFor(() -> list.getAdapter().getCount() == 3);
        // Item 0 is the newest post, and it must carry the logged-in user's id.
        unnamed.CommentItem latest = (unnamed.CommentItem) list.getAdapter().getItem(0);
        assertEquals("gold holds at 300", latest.getContent());
        assertEquals(MiddlewareProxy.getUserId(), String.valueOf(latest.getUserId()));

        // populateItems lays out the rows so that child 2, the seeded post by user 7, can be read.
        shadowOf(list).populateItems();
        PostView row = (PostView) list.getChildAt(2);
        assertEquals("u7", row.getUsername().getText().toString());
        // Of the six replies, 4 are shown as tagged TextViews. The last child's second child loads
        // more, after which at least 6 comments must be loaded.
        assertEquals(4, countShown(row.getCommentView()));
        ViewGroup comments = row.getCommentView();
        ((ViewGroup) comments.getChildAt(comments.getChildCount() - 1)).getChildAt(1).performClick();
        AppLauncher.waitFor(() -> ((unnamed.CommentItem) list.getAdapter().getItem(2)).getLoadedCount() >= 6);
    }

    /** Logs "saver" in with a password holding a plus sign; answers the cookie web view once it loads his page. */
    private CookieUpdateWebView logInSaver() throws Exception {
        // The plus sign in the password is the case under test; the cookie page URL must still
        // sign this user in.
        standin.AccountDesk.register("saver", "gold+silver");
        com.evtanix.plat.android.LoginAndRegisterActivity login = org.robolectric.Robolectric.buildActivity(
                com.evtanix.plat.android.LoginAndRegisterActivity.class).setup().get();
        AppLauncher.idle(300);
        ((android.widget.EditText) login.findViewById(R.id.user_name_input)).setText("saver");
        ((android.widget.EditText) login.findViewById(R.id.password_input)).setText("gold+silver");
        login.findViewById(R.id.btn_login).performClick();
        AppLauncher.waitFor(login::isFinishing);
        CookieUpdateWebView cookies = AppLauncher.find(hexin.getWindow().getDecorView(), CookieUpdateWebView.class);
        // String.valueOf turns a null URL into "null", so the check stays false until the cookie
        // page for saver is loaded.
        AppLauncher.waitFor(() -> String.valueOf(shadowOf(cookies).getLastLoadedUrl()).contains("uname=saver&"));
        return cookies;
    }

    /** The login-cookie page signs in a user whose password holds a plus sign. */
    @Test
    public void cookiePageSignsInAUserWhosePasswordHasAPlus() throws Exception {
        CookieUpdateWebView cookies = logInSaver();
        java.net.URLConnection page = new URL(shadowOf(cookies).getLastLoadedUrl()).openConnection();
        // The cookie page's headers must set userid to the logged-in user's id, followed by a
        // semicolon.
        assertTrue(String.valueOf(page.getHeaderFields()).contains("userid=" + MiddlewareProxy.getUserId() + ";"));
    }

    /** The user center opened once the cookie page has loaded for the user asks for the cookies no more. */
    @Test
    public void userCenterOpenedAfterTheCookiePageLoadedAsksForNoNewCookies() throws Exception {
        CookieUpdateWebView cookies = logInSaver();
        // Marks the cookie page finished, then points the web view at about:blank; a fresh cookie
        // request from the user center would change that last URL.
        shadowOf(cookies).getWebViewClient().onPageFinished(cookies, shadowOf(cookies).getLastLoadedUrl());
        cookies.loadUrl("about:blank");
        android.content.Intent intent = new android.content.Intent(hexin, com.evtanix.plat.android.WebViewActivity.class)
                .putExtra("param", MiddlewareProxy.getUserCenterUrl(hexin));
        org.robolectric.Robolectric.buildActivity(com.evtanix.plat.android.WebViewActivity.class, intent).setup();
        AppLauncher.idle(500);
        // The web view must still be on about:blank after the user center has opened.
        assertEquals("about:blank", shadowOf(cookies).getLastLoadedUrl());
    }

    /** A listed post without a pid still gets a row, so the board does not crash on it. */
    @Test
    public void commentBoardGivesAPostWithoutIdARow() throws Exception {
        // Parses a post list whose single post has only content and no pid, and getView must still
        // build a PostView for it.
        LgtRelativeLayout board = show(R.layout.page_lunjintang);
        unnamed.PostListAdapter adapter = new unnamed.PostListAdapter(board);
        adapter.setDataModel(unnamed.CommentParser.parsePostList(0, "{\"code\":0,\"posts\":[{\"content\":\"gold\"}]}"));
        assertTrue(adapter.getView(0, null, board) instanceof PostView);
    }

    /**
     * Counts only children whose class is exactly TextView (subclasses are skipped) that are
     * visible and carry a tag, i.e. the comments shown in a post row.
     */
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

    /**
     * Looks up the object the web view exposes under the bridge name and calls its callNative by
     * reflection with callback id cb1. It then polls up to 40 times at 100 ms (about 4 s) for a
     * newly loaded URL, and returns null if none comes.
     */
    private static String pageCalls(android.webkit.WebView webView, String name, String params) throws Exception {
        Object bridge = shadowOf(webView).getJavascriptInterface(
                com.evtanix.android.webviewjsinterface.WebviewJavaScriptBridge.JS_OBJECT_NAME);
        java.lang.reflect.Method callNative = bridge.getClass().getMethod("callNative", String.class, String.class, String.class);
        // Lets the reflective call go through even if the bridge class is not public.
        callNative.setAccessible(true);
        String before = shadowOf(webView).getLastLoadedUrl();
        callNative.invoke(bridge, name, "cb1", params);
        for (int i = 0; i < 40; i++) {
            AppLauncher.idle(100);
            String last = shadowOf(webView).getLastLoadedUrl();
            // Any change of the last loaded URL counts as the answer, which must be a javascript:
            // call of the callback function with "cb1" first.
            if (last != null && !last.equals(before)) {
                String prefix = "javascript:" + com.evtanix.android.webviewjsinterface.WebviewJavaScriptBridge.CALLBACK_FUNCTION + "(\"cb1\",";
                assertTrue(last, last.startsWith(prefix));
                // Cuts off the prefix and the closing parenthesis and parses what is left; a JSON
                // string answer thus comes back without its quotes.
                Object answer = new org.json.JSONTokener(last.substring(prefix.length(), last.length() - 1)).nextValue();
                return answer.toString();
            }
        }
        return null;
    }

    /** A page adds two stocks to the self-stock list and deletes them; each answer comes once the list is synced. */
    @Test
    public void browserPageAddsAndDeletesSelfStocks() throws Exception {
        Browser browser = openBrowser();
        String stocks = "[{\"stockcode\":\"600000\"},{\"stockcode\":\"300033\"}]";
        // Adding the two stocks must answer state 1, and deleting them state 10.
        assertEquals(1, new org.json.JSONObject(pageCalls(browser, "selfCodeAction",
                "{\"action\":\"addStocks\",\"selfCodeListAdd\":" + stocks + "}")).getInt("state"));
        AppLauncher.idle(1000);
        // After the add the list must read 300033 then 600000; after the delete it must be null,
        // not empty.
        assertEquals("[300033, 600000]", java.util.Arrays.toString(MiddlewareProxy.getSelfCodeList()));
        assertEquals(10, new org.json.JSONObject(pageCalls(browser, "selfCodeAction",
                "{\"action\":\"delStocks\",\"selfCodeListDel\":" + stocks + "}")).getInt("state"));
        AppLauncher.idle(1000);
        assertEquals(null, MiddlewareProxy.getSelfCodeList());
    }

    @Test
    public void browserPageFetchesOverTheQuoteSocketSavesSharesAndGoesBack() throws Exception {
        Browser browser = openBrowser();

        // The socket answer's content is URL-encoded JSON that echoes the request text under url.
        org.json.JSONObject data = new org.json.JSONObject(pageCalls(browser, "socketCCDataDownload",
                "{\"requestText\":\"mobi_getdata_t.php?func=get_account\"}"));
        assertEquals("1", data.getString("code"));
        assertEquals("mobi_getdata_t.php?func=get_account", new org.json.JSONObject(
                java.net.URLDecoder.decode(data.getString("content"), "utf-8")).getString("url"));

        org.json.JSONObject saved = new org.json.JSONObject(pageCalls(browser, "saveFile",
                "{\"filename\":\"notes.txt\",\"content\":\"gold 300\"}"));
        assertEquals("1", saved.getString("code"));
        // saveFile writes into the external cache, in a folder named by the user id, and a name
        // with ../ must be refused with code -1.
        java.io.File file = new java.io.File(hexin.getExternalCacheDir(), MiddlewareProxy.getUserInfo().getUserId() + "/notes.txt");
        assertEquals("gold 300", new String(java.nio.file.Files.readAllBytes(file.toPath()), "UTF-8"));
        assertEquals("-1", new org.json.JSONObject(pageCalls(browser, "saveFile",
                "{\"filename\":\"../escape.txt\",\"content\":\"x\"}")).getString("code"));

        // A page that allows sharing makes the title bar's right container open a dialog.
        pageCalls(browser, "webViewPageShare", "{\"isCanShare\":1,\"type\":1,\"title\":\"Help\",\"url\":\"" + URL + "\"}");
        hexin.getUiManager().getTitleBar().getRightContainer().performClick();
        AppLauncher.idle(300);
        assertTrue(org.robolectric.shadows.ShadowDialog.getLatestDialog().isShowing());
        org.robolectric.shadows.ShadowDialog.getLatestDialog().dismiss();

        // goback of type component must answer 0 and then leave page 2804.
        org.json.JSONObject back = new org.json.JSONObject(pageCalls(browser, "goback", "{\"type\":\"component\"}"));
        assertEquals(0, back.getInt("responsecode"));
        AppLauncher.idle(500);
        assertTrue(hexin.getUiManager().getCurrentTabItem().getId() != 2804);
    }

    @Test
    public void vipServerChoiceOfAPlainUserOpensTheOrderVipPageWhichClosesBack() throws Exception {
        // A plain account logs in and opens page 1726, which holds the server choice.
        standin.AccountDesk.register("plain", "pw1");
        com.evtanix.plat.android.LoginAndRegisterActivity login = org.robolectric.Robolectric.buildActivity(
                com.evtanix.plat.android.LoginAndRegisterActivity.class).setup().get();
        AppLauncher.idle(300);
        ((android.widget.EditText) login.findViewById(R.id.user_name_input)).setText("plain");
        ((android.widget.EditText) login.findViewById(R.id.password_input)).setText("pw1");
        login.findViewById(R.id.btn_login).performClick();
        AppLauncher.waitFor(login::isFinishing);
        MiddlewareProxy.executorAction(new ActionRequest(1, 1726));
        AppLauncher.idle(500);

        hexin.findViewById(R.id.system_config_server).performClick();
        android.app.Dialog dialog = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        // Child 3 of the server list is picked; for a plain user, OK must open page 2800 on the
        // order-VIP URL, which must answer 200.
        AppLauncher.find(dialog.getWindow().getDecorView(), com.evtanix.android.component.v14.SystemSettingServierselect.class)
                .getChildAt(3).performClick();
        dialog.findViewById(R.id.ok_btn).performClick();
        AppLauncher.idle(500);
        assertEquals(2800, hexin.getUiManager().getCurrentTabItem().getId());
        WYDGWebView page = AppLauncher.find(hexin.getWindow().getDecorView(), WYDGWebView.class);

        Browser browser = (Browser) page.findViewById(R.id.browser);
        String vip = shadowOf(browser).getLastLoadedUrl();
        assertEquals(hexin.getString(R.string.order_vip_url), vip);
        assertEquals(200, ((HttpURLConnection) new URL(vip).openConnection()).getResponseCode());
        // The close_window link must return the user to page 1726.
        shadowOf(browser).getWebViewClient().shouldOverrideUrlLoading(browser, "http://eqhexin/close_window");
        AppLauncher.idle(500);
        assertEquals(1726, hexin.getUiManager().getCurrentTabItem().getId());
    }

    @Test
    public void newsPageFontButtonFromItsScriptZoomsItsTextToTheSizeChosenInTheDialog() throws Exception {
        // The news page 2704 is opened with parameter type 24 for URL, and it must start at a text
        // zoom of 100.
        unnamed.NewsInfo news = new unnamed.NewsInfo();
        news.setTitle("Headline 1");
        news.setUrl(URL);
        ActionRequest open = new ActionRequest(1, 2704);
        open.setActionParam(new ActionParam(24, news));
        MiddlewareProxy.executorAction(open);
        AppLauncher.idle(500);
        Browser browser = (Browser) hexin.findViewById(R.id.browser);
        assertEquals(100, browser.getSettings().getTextZoom());

        // Switch 1 sent from the page's script adds the font button as the right container's last
        // child; picking option 4 in its dialog must set the zoom to 120.
        pageCalls(browser, "webViewFontController", "{\"switch\":1}");
        ViewGroup right = hexin.getUiManager().getTitleBar().getRightContainer();
        right.getChildAt(right.getChildCount() - 1).performClick();
        android.app.Dialog dialog = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        AppLauncher.find(dialog.getWindow().getDecorView(), FontSettingLayout.class).check(4);
        dialog.findViewById(R.id.ok_btn).performClick();
        AppLauncher.idle(300);
        assertEquals(120, browser.getSettings().getTextZoom());
    }
}

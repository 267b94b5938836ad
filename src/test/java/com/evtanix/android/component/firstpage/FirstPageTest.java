/*
 * Builds the first page from the config that FirstpageNodeManager loads, inside a plain
 * Robolectric activity. It checks which node views the page creates and how many news rows show
 * once the HttpStandIn news endpoint answers. Each test registers its news reply and starts the
 * server before it loads the config and inflates the page. stop shuts the server down after every
 * test.
 */
package com.evtanix.android.component.firstpage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import java.util.HashMap;
import java.util.Map;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import android.app.Activity;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.evtanix.android.moneyshot.R;

import standin.HttpStandIn;
import unnamed.FirstpageNodeManager;

@RunWith(RobolectricTestRunner.class)
public class FirstPageTest {

    @After
    public void stop() {
        // Stopped after every test because each test starts the server again with its own
        // endpoint.
        HttpStandIn.stop();
    }

    @Test
    public void firstPageBuildsTheConfiguredNodesAndShowsTheFetchedNews() throws Exception {
        // The news feed serves four items where the bundled copy has three.
        HttpStandIn.addEndpoint("firstpage_news", params -> "[{\"position\":0,\"newstitle\":\"a\"},{\"position\":1,\"newstitle\":\"b\"},"
                + "{\"position\":2,\"newstitle\":\"c\"},{\"position\":3,\"newstitle\":\"d\"}]");
        HttpStandIn.start();
        FirstpageNodeManager.getInstance().loadConfig();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        FirstPage page = (FirstPage) LayoutInflater.from(activity).inflate(R.layout.pagequeue_firstpage_frame, null);

        // The first child of the scroll view holds the nodes, one child view for each configured
        // node.
        ViewGroup container = (ViewGroup) page.getRefreshableView().getChildAt(0);
        // Keyed by class, so two nodes of one kind keep only the last view; the check below needs
        // only that each kind is present.
        Map<Class<?>, View> nodes = new HashMap<Class<?>, View>();
        for (int i = 0; i < container.getChildCount(); i++) {
            nodes.put(container.getChildAt(i).getClass(), container.getChildAt(i));
        }
        // The message passed to assertNotNull names the kind that is missing.
        for (Class<?> kind : new Class<?>[] {AdsYunYing.class, HangQingTable.class, EntryList.class, News.class, Live.class, Line.class}) {
            assertNotNull(kind.getSimpleName(), nodes.get(kind));
        }

        // Four items take three rows: the first row shows two of them. The page scrolls, so the
        // list lays out all its rows.
        activity.setContentView(page);
        ListView news = (ListView) nodes.get(News.class).findViewById(R.id.lv_news);
        // Up to 100 rounds of a 100 ms sleep and a main-looper idle, about 10 seconds, give the
        // background fetch time to post its result. The loop stops as soon as the adapter reports
        // the three rows that four items make.
        for (int i = 0; i < 100 && news.getAdapter().getCount() != 3; i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(3, news.getAdapter().getCount());
        // getChildCount checks that all three rows were laid out as views, not only counted by the
        // adapter.
        assertEquals(3, news.getChildCount());
    }

    @Test
    public void aSingleFetchedHeadlineIsShown() throws Exception {
        HttpStandIn.addEndpoint("firstpage_news", params -> "[{\"position\":0,\"newstitle\":\"a\"}]");
        HttpStandIn.start();
        FirstpageNodeManager.getInstance().loadConfig();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        FirstPage page = (FirstPage) LayoutInflater.from(activity).inflate(R.layout.pagequeue_firstpage_frame, null);
        activity.setContentView(page);
        // Found from the page directly, since this test does not look up the News node.
        ListView news = (ListView) page.findViewById(R.id.lv_news);
        for (int i = 0; i < 100 && news.getAdapter().getCount() != 1; i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(1, news.getAdapter().getCount());
        // The first title of row 0 holds the newstitle of the single fetched item.
        assertEquals("a", ((TextView) news.getChildAt(0).findViewById(R.id.item_title1)).getText().toString());
    }
}

package com.evtanix.android.component;

import static org.junit.Assert.assertEquals;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import android.view.LayoutInflater;
import android.widget.ListView;

import com.evtanix.android.moneyshot.R;

import standin.MetalCloudDesk;

@RunWith(RobolectricTestRunner.class)
public class PriceWarningListTest {

    private final QuoteTestSupport app = new QuoteTestSupport();

    @Before
    public void start() throws Exception {
        app.start();
    }

    @After
    public void stop() {
        app.stop();
    }

    @Test
    public void warningListShowsTheUsersAlarmsNewestFirst() {
        MetalCloudDesk cloud = new MetalCloudDesk();
        cloud.register(app.server);
        cloud.addAlarm(QuoteTestSupport.USER_ID, new MetalCloudDesk.Alarm(11, "黄金T+D", "AUTD", "价格高于", 1, "290"));
        cloud.addAlarm(QuoteTestSupport.USER_ID, new MetalCloudDesk.Alarm(12, "白银T+D", "AGTD", "价格低于", 2, "3900"));

        CheckPreWarningListView page = app.show((CheckPreWarningListView) LayoutInflater.from(app.activity())
                .inflate(R.layout.component_check_prewraning_list, null));
        page.onForeground();
        page.request();
        final ListView list = ((com.handmark.pulltorefresh.library.PullToRefreshListView) page
                .findViewById(R.id.prewarning_refreshlist)).getRefreshableView();
        QuoteTestSupport.await("alarms listed", () -> list.getAdapter() != null && list.getAdapter().getCount() == 2);
        assertEquals("AGTD", ((unnamed.PreWarningModel) list.getAdapter().getItem(0)).stockCode);
    }
}

/*
 * Refreshes the nodes of ServePageNodeManager, inflates the serve page in a Robolectric activity
 * and checks the class names of the first node views in its container, in order.
 */
package com.evtanix.android.component.servepage;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.evtanix.android.moneyshot.R;

import unnamed.ServePageNodeManager;

@RunWith(RobolectricTestRunner.class)
public class ServePageTest {

    @Test
    public void servePageBuildsItsNodesInConfiguredOrder() {
        ServePageNodeManager.getInstance().refreshNodes();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ServePage page = (ServePage) LayoutInflater.from(activity).inflate(R.layout.page_serve, null);

        // Only the first four are compared, so the page may hold more nodes after them; toString
        // on the list gives the bracketed, comma-separated form.
        ViewGroup container = (ViewGroup) page.getRefreshableView().getChildAt(0);
        List<String> kinds = new ArrayList<String>();
        for (int i = 0; i < container.getChildCount(); i++) {
            kinds.add(container.getChildAt(i).getClass().getSimpleName());
        }
        assertEquals("[AdsYunYing, EntryList, TwoLineNode, Line]", kinds.subList(0, 4).toString());
    }
}

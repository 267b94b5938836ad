package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.HttpStandIn;

@RunWith(RobolectricTestRunner.class)
public class NewsFeedTest {
    @BeforeClass
    public static void startWeb() throws Exception {
        HttpStandIn.start();
    }

    @AfterClass
    public static void stopWeb() {
        HttpStandIn.stop();
    }

    private static List<Object> load(String url) throws Exception {
        // A copy-on-write list, because the listener may be called from the manager's worker
        // thread while the test reads the list.
        final List<Object> seen = new CopyOnWriteArrayList<Object>();
        NewsRequestManager manager = new NewsRequestManager(RuntimeEnvironment.getApplication(), "NewsFeedTest");
        manager.setListener(new NewsRequestManager.StatusListener() {
            public void changeInfoStatus(int status) {
                seen.add(status);
            }

            public void handleStruct(InfoStruct struct) {
                seen.add(struct);
            }
        });
        // The request runs in the background, so the loop below waits on isRequesting.
        manager.request(url, new JsonNewsParser(), null, null, false);
        // Waits at most 200 × 20 ms = 4 s. If the request is still running after that, the method
        // returns whatever was seen so far and the assertions fail.
        for (int i = 0; i < 200 && manager.isRequesting(); i++) {
            Thread.sleep(20);
        }
        return seen;
    }

    @Test
    public void headlineFeedLoadsAsRowsOfItsFields() throws Exception {
        List<Object> seen = load("http://127.0.0.1:" + HttpStandIn.PORT + "/url_news_headline");

        // Order matters: status 1 comes before the structure and status 2 comes after it.
        assertEquals(1, seen.get(0));
        JsonResponseData data = (JsonResponseData) seen.get(1);
        assertEquals(2, seen.get(2));
        // Five items over two pages. getValues returns one entry per item, so seq has length 5.
        assertEquals(5, data.getCount());
        assertEquals("url_news_headline", data.getValue("columnName"));
        assertEquals(2, data.getPageCount());
        assertEquals(5, data.getValues("seq").length);
        assertEquals("Headline 1", data.getValues("title")[0]);
        // Numeric fields come back as strings.
        assertEquals("2", data.getValues("likenum")[0]);
    }

    @Test
    public void missingFeedReportsBadReplyWithoutData() throws Exception {
        List<Object> seen = load("http://127.0.0.1:" + HttpStandIn.PORT + "/no_such_feed");

        assertEquals(2, seen.size());
        assertEquals(NewsRequestManager.STATUS_BAD_REPLY, seen.get(1));
    }

    @Test
    public void parserReadsColumnsAndRejectsBrokenJson() throws Exception {
        // Two rows under data; getColumn returns the named field of each row in row order.
        String columns = "{\"data\":[{\"name\":\"A\",\"today\":\"3\",\"url\":\"u1\"},{\"name\":\"B\",\"today\":\"0\",\"url\":\"u2\"}]}";
        JsonResponseData data = (JsonResponseData) new JsonNewsParser().parse(new ByteArrayInputStream(columns.getBytes("utf-8")));
        assertEquals(2, data.getRowCount());
        assertArrayEquals(new String[] {"A", "B"}, data.getColumn("name"));
        assertArrayEquals(new String[] {"u1", "u2"}, data.getColumn("url"));

        // Malformed JSON yields null rather than an exception, and a field name that does not
        // exist also yields null.
        assertNull(new JsonNewsParser().parse(new ByteArrayInputStream("{oops".getBytes("utf-8"))));
        assertTrue(data.getValues("missing") == null);
    }
}

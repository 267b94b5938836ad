/*
 * Checks CommentParser against fixed server replies: a post list with replies and authors, comment
 * pages added to a post of an LgtDataModel, send results and nickname lookups. The model from
 * parsePostList is passed back into parseComments, so each page changes the post that the list
 * created.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CommentParserTest {

    /**
     * One post 12 with top 1, replycount 6 and one reply by user 8, plus a users array whose
     * nicknames name the comment authors.
     */
    private static final String LIST = "{\"code\":0,\"msg\":\"\",\"posts\":[{\"pid\":12,\"uid\":7,\"content\":\"gold up\","
            + "\"ctime\":1700000000,\"source\":\"android\",\"top\":1,\"likes\":3,\"replycount\":6,\"replies\":["
            + "{\"cid\":40,\"pid\":12,\"uid\":8,\"touid\":7,\"rid\":0,\"content\":\"agree\",\"ctime\":1700000100}]}],"
            + "\"users\":[{\"uid\":7,\"nickname\":\"ann\",\"avatar\":\"\"},{\"uid\":8,\"nickname\":\"bob\",\"avatar\":\"\"}]}";

    @Test
    public void postListCarriesPostsCommentsAndAuthors() {
        LgtDataModel model = CommentParser.parsePostList(0, LIST);

        assertEquals(0, model.getTotalCount());
        CommentItem post = model.getPost(0);
        assertEquals(12, post.getPostId());
        assertEquals(6, post.getCommentCount());
        assertEquals(1, post.getLoadedCount());
        assertEquals(true, post.isTopPost());
        assertEquals("ann", model.getUserName(7));
        // A comment text is the author's nickname, a colon and the content.
        assertEquals("bob: agree", post.getCommentTexts().get(0).toString());
        assertEquals(40, post.getCid());
    }

    @Test
    public void commentPagesAppendOnceAndReportTheEnd() {
        LgtDataModel model = CommentParser.parsePostList(0, LIST);
        String page = "{\"code\":0,\"total\":7,\"comments\":[{\"cid\":40,\"pid\":12,\"uid\":8,\"content\":\"agree\"},"
                + "{\"cid\":41,\"pid\":12,\"uid\":9,\"touid\":8,\"rid\":40,\"content\":\"no\"}],\"users\":[{\"uid\":9,\"nickname\":\"cy\"}]}";

        // The page repeats cid 40 and adds cid 41, yet the loaded count goes only from 1 to 2, so
        // a known comment is not added twice; total 7 becomes the comment count.
        assertEquals(0, CommentParser.parseComments(model, 12, page));
        assertEquals(2, model.getPost(0).getLoadedCount());
        assertEquals(7, model.getPost(0).getCommentCount());
        // A non-zero code is returned as it is, while an unknown post id 99 or a body that is not
        // JSON both return 2.
        assertEquals(-8, CommentParser.parseComments(model, 12, "{\"code\":-8}"));
        assertEquals(2, CommentParser.parseComments(model, 99, page));
        assertEquals(2, CommentParser.parseComments(model, 12, "not json"));
    }

    @Test
    public void sendResultsAndNicknames() {
        CommentParser.CommentParseResult sent = CommentParser.parseSendResult("{\"code\":0,\"msg\":\"\",\"id\":55}", 1);
        assertEquals(0, sent.code);
        assertEquals(55, sent.id);
        assertEquals(-99, CommentParser.parseSendResult("{\"code\":-99,\"msg\":\"bind\"}", 2).code);
        // A null reply gives code -1.
        assertEquals(-1, CommentParser.parseSendResult(null, 2).code);
        assertEquals("ann", CommentParser.parseNickName("{\"code\":0,\"nickname\":\"ann\"}"));
        // Without a nickname field the result is null.
        assertNull(CommentParser.parseNickName("{\"code\":-1}"));
    }
}

/*
 * Turns the comment server's JSON replies into CommentItem posts and comments inside an
 * LgtDataModel, and into small result objects for sends and nicknames. The users array of each
 * reply is read first into a map by user id. parseItems then uses that map to attach sender and
 * target nicknames to each comment. Unreadable JSON is caught in every public method and turned
 * into null or a failure code rather than thrown.
 */
package unnamed;

import android.util.SparseArray;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Reads the comment server's JSON: post lists {code,msg,posts[],users[]}, comment pages
 * {code,total,comments[],users[]}, send results {code,msg,id} and nicknames {code,nickname}. Codes:
 * 0 done, -4 nothing there, -8 nothing more, -9 under review, -99 mobile not bound.
 */
public class CommentParser {

    /** What a new comment or reply is sent with, and the server's answer. */
    public static class CommentSubmitListener {
        public int postId;
        public int replyId;
        public int fromUserId;
        public int toUserId;
        public String content;
        public String response;
        public String userId;
    }

    /** A new post sent, and the server's answer. */
    public static class PostSubmitResult {
        public String content;
        public String response;
        public String userId;
    }

    /** The result of a send: code, the new post or comment id, the server's message. */
    public static class CommentParseResult {
        /**
         * Stays -1 when there is no reply text or the text cannot be read.
         */
        public int code = -1;
        public int id;
        public String message;
    }

    /** The posts of a list reply; the model's total count holds the reply's code. Null for no reply. */
    public static LgtDataModel parsePostList(int type, String json) {
        if (json == null || json.length() == 0) {
            return null;
        }
        try {
            JSONObject root = new JSONObject(json);
            LgtDataModel model = new LgtDataModel();
            // The reply's code, or -1 when it is absent, is carried in the total count field for
            // the caller to check.
            model.setTotalCount(root.optInt("code", -1));
            SparseArray<LgtUserInfo> users = parseUsers(root.optJSONArray("users"));
            model.addUserInfos(users);
            List<CommentItem> posts = new ArrayList<CommentItem>();
            JSONArray list = root.optJSONArray("posts");
            // A missing posts array gives an empty post list. An element that is not an object
            // throws, and the whole reply then becomes null.
            for (int i = 0; list != null && i < list.length(); i++) {
                JSONObject p = list.getJSONObject(i);
                CommentItem post = new CommentItem();
                // pid is set before the comment count so that the reply info created by
                // setCommentNum gets this post's id.
                post.setPostId(p.optInt("pid"));
                post.setUserId(p.optInt("uid"));
                post.setContent(p.optString("content"));
                post.setTime(p.optLong("ctime"));
                post.setSource(p.optString("source"));
                // Only a top value of exactly 1 marks a top post.
                post.setTopPost(p.optInt("top") == 1);
                post.setLikeCount(p.optInt("likes"));
                post.setCommentNum(p.optInt("replycount"));
                post.setReplies(parseItems(p.optJSONArray("replies"), users));
                posts.add(post);
            }
            model.setPosts(posts);
            return model;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Adds a comment page to post pid: 0 added, -8 no more comments, 2 an unreadable reply or an
     * unknown post.
     */
    public static int parseComments(LgtDataModel model, int pid, String json) {
        CommentItem post = model == null ? null : model.getPostById(pid);
        if (post == null || json == null) {
            return 2;
        }
        try {
            JSONObject root = new JSONObject(json);
            // A reply without a code counts as failure 2, and every nonzero code other than -8,
            // including -4 and -9, is reported as 2.
            int code = root.optInt("code", 2);
            if (code != 0) {
                return code == -8 ? -8 : 2;
            }
            SparseArray<LgtUserInfo> users = parseUsers(root.optJSONArray("users"));
            model.addUserInfos(users);
            // Comments go straight into the post's live list, so a failure part way through keeps
            // the comments already added.
            List<CommentItem.Item> replies = post.getReplies();
            for (CommentItem.Item item : parseItems(root.optJSONArray("comments"), users)) {
                // Drops any comment whose id is already loaded, including one repeated within this
                // same page, because earlier additions are in the scanned list. Each check scans
                // the whole list.
                boolean known = false;
                for (CommentItem.Item old : replies) {
                    known |= old.getCommentId() == item.getCommentId();
                }
                if (!known) {
                    replies.add(item);
                }
            }
            // Without a total field the post keeps its current count.
            post.setCommentNum(root.optInt("total", post.getCommentCount()));
            return 0;
        } catch (Exception e) {
            return 2;
        }
    }

    public static CommentParseResult parseSendResult(String json, int type) {
        CommentParseResult result = new CommentParseResult();
        if (json != null) {
            try {
                JSONObject root = new JSONObject(json);
                result.code = root.optInt("code", -1);
                // id and message stay 0 and null when the text cannot be read as JSON.
                result.id = root.optInt("id");
                result.message = root.optString("msg", null);
            } catch (Exception e) {
                result.code = -1;
            }
        }
        return result;
    }

    public static String parseNickName(String json) {
        if (json == null) {
            return null;
        }
        try {
            JSONObject root = new JSONObject(json);
            // The nickname counts only when the code is 0; any other code, a missing code or a
            // missing nickname gives null.
            return root.optInt("code", -1) == 0 ? root.optString("nickname", null) : null;
        } catch (Exception e) {
            return null;
        }
    }

    private static SparseArray<LgtUserInfo> parseUsers(JSONArray array) throws Exception {
        SparseArray<LgtUserInfo> users = new SparseArray<LgtUserInfo>();
        for (int i = 0; array != null && i < array.length(); i++) {
            JSONObject u = array.getJSONObject(i);
            LgtUserInfo user = new LgtUserInfo();
            user.setUserId(u.optInt("uid"));
            user.setNickName(u.optString("nickname", null));
            user.setAvatarUrl(u.optString("avatar", null));
            // Keyed by uid, so a repeated uid keeps the later entry and a missing uid is stored
            // under 0.
            users.put(user.getUserId(), user);
        }
        return users;
    }

    private static List<CommentItem.Item> parseItems(JSONArray array, SparseArray<LgtUserInfo> users) throws Exception {
        List<CommentItem.Item> items = new ArrayList<CommentItem.Item>();
        for (int i = 0; array != null && i < array.length(); i++) {
            JSONObject c = array.getJSONObject(i);
            CommentItem.Item item = new CommentItem.Item();
            item.setPostId(c.optInt("pid"));
            item.setCommentId(c.optInt("cid"));
            item.setReplyId(c.optInt("rid"));
            item.setFromUserId(c.optInt("uid"));
            item.setToUserId(c.optInt("touid"));
            item.setContent(c.optString("content"));
            item.setTime(c.optLong("ctime"));
            // A sender or target not in the users map leaves that name null, and toText then shows
            // the sender's numeric id.
            LgtUserInfo from = users.get(c.optInt("uid"));
            LgtUserInfo to = users.get(c.optInt("touid"));
            item.setFromUserName(from == null ? null : from.getNickname());
            item.setToUserName(to == null ? null : to.getNickname());
            items.add(item);
        }
        return items;
    }
}

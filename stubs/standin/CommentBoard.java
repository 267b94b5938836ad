// Stand-in for the stock comment server (HTTP lgt_*): keeps posts and comments per topic in
// memory and answers the post list, new posts, replies, comment pages and nicknames in the JSON
// that unnamed.CommentParser reads. A user's nickname is "u<id>". The poster's uid is the login
// cookie (its userid) or a plain user id.
package standin;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Static handlers share one map from topic to posts and one counter that numbers both posts and
 * comments, so ids rise across all topics. Every handler except nickname locks the class. postList
 * walks a topic newest first, skips ids at or above lastId, and returns up to 20 posts, each with
 * its first four comments and a user list without repeats; an empty page gives -8 when paging and
 * -4 otherwise. reply and comments find a post by id in any topic, and comments returns those with
 * a cid above the one given, at least one per page.
 */
public class CommentBoard {

    static final int PAGE = 20;

    static class Post {
        int pid;
        int uid;
        String content;
        long ctime;
        final List<JSONObject> comments = new ArrayList<JSONObject>();
    }

    private static final Map<String, List<Post>> TOPICS = new ConcurrentHashMap<String, List<Post>>();
    private static int nextId = 1;

    public static void install() {
        HttpStandIn.addEndpoint("lgt_newpost_url", CommentBoard::postList);
        HttpStandIn.addEndpoint("lgt_send_newpost_url", CommentBoard::newPost);
        HttpStandIn.addEndpoint("lgt_reply_comment_url", CommentBoard::reply);
        HttpStandIn.addEndpoint("lgt_request_comment_base_url", CommentBoard::comments);
        HttpStandIn.addEndpoint("lgt_request_user_info_url", CommentBoard::nickname);
    }

    static synchronized List<Post> topic(String topic) {
        List<Post> posts = TOPICS.get(topic);
        if (posts == null) {
            posts = new ArrayList<Post>();
            TOPICS.put(topic, posts);
        }
        return posts;
    }

    static int number(String value) {
        try {
            return Integer.parseInt(value);
        } catch (Exception e) {
            return 0;
        }
    }

    /** The user id in a login cookie ("userid=800001; uname=..."), or the number itself. */
    static int uid(String value) {
        return number(value != null && value.contains("userid=") ? value.replaceAll(".*userid=(\\d+).*", "$1") : value);
    }

    static JSONObject user(int uid) throws Exception {
        return new JSONObject().put("uid", uid).put("nickname", "u" + uid).put("avatar", "");
    }

    static synchronized String postList(Map<String, String> params) throws Exception {
        List<Post> posts = topic(params.get("topic"));
        int lastId = number(params.get("lastId"));
        JSONArray list = new JSONArray();
        Map<Integer, JSONObject> users = new LinkedHashMap<Integer, JSONObject>();
        for (int i = posts.size() - 1; i >= 0 && list.length() < PAGE; i--) {
            Post post = posts.get(i);
            if (lastId > 0 && post.pid >= lastId) {
                continue;
            }
            JSONArray replies = new JSONArray();
            for (int c = 0; c < post.comments.size() && c < 4; c++) {
                replies.put(post.comments.get(c));
                users.put(post.comments.get(c).getInt("uid"), user(post.comments.get(c).getInt("uid")));
            }
            list.put(new JSONObject().put("pid", post.pid).put("uid", post.uid).put("content", post.content)
                    .put("ctime", post.ctime).put("source", "android").put("top", 0).put("likes", 0)
                    .put("replycount", post.comments.size()).put("replies", replies));
            users.put(post.uid, user(post.uid));
        }
        int code = list.length() > 0 ? 0 : (lastId > 0 ? -8 : -4);
        return new JSONObject().put("code", code).put("msg", "").put("posts", list)
                .put("users", new JSONArray(users.values())).toString();
    }

    static synchronized String newPost(Map<String, String> params) throws Exception {
        String content = params.get("content");
        if (content == null || content.trim().length() < 5) {
            return new JSONObject().put("code", -1).put("msg", "too short").toString();
        }
        Post post = new Post();
        post.pid = nextId++;
        post.uid = uid(params.get("uid"));
        post.content = content;
        post.ctime = System.currentTimeMillis() / 1000;
        topic(params.get("topic")).add(post);
        return new JSONObject().put("code", 0).put("msg", "").put("id", post.pid).toString();
    }

    static synchronized Post find(int pid) {
        for (List<Post> posts : TOPICS.values()) {
            for (Post post : posts) {
                if (post.pid == pid) {
                    return post;
                }
            }
        }
        return null;
    }

    static synchronized String reply(Map<String, String> params) throws Exception {
        Post post = find(number(params.get("pid")));
        if (post == null) {
            return new JSONObject().put("code", -4).put("msg", "").toString();
        }
        JSONObject comment = new JSONObject().put("cid", nextId++).put("pid", post.pid)
                .put("rid", number(params.get("replyid"))).put("uid", number(params.get("fromuid")))
                .put("touid", number(params.get("touid"))).put("content", params.get("content"))
                .put("ctime", System.currentTimeMillis() / 1000);
        post.comments.add(comment);
        return new JSONObject().put("code", 0).put("msg", "").put("id", comment.getInt("cid")).toString();
    }

    static synchronized String comments(Map<String, String> params) throws Exception {
        Post post = find(number(params.get("pid")));
        if (post == null) {
            return new JSONObject().put("code", -4).toString();
        }
        int after = number(params.get("cid"));
        int limit = Math.max(1, number(params.get("limit")));
        JSONArray page = new JSONArray();
        Map<Integer, JSONObject> users = new LinkedHashMap<Integer, JSONObject>();
        for (JSONObject comment : post.comments) {
            if (comment.getInt("cid") > after && page.length() < limit) {
                page.put(comment);
                users.put(comment.getInt("uid"), user(comment.getInt("uid")));
            }
        }
        return new JSONObject().put("code", page.length() > 0 ? 0 : -8).put("total", post.comments.size())
                .put("comments", page).put("users", new JSONArray(users.values())).toString();
    }

    static String nickname(Map<String, String> params) throws Exception {
        int uid = number(params.get("userid"));
        return new JSONObject().put("code", 0).put("nickname", user(uid).getString("nickname")).toString();
    }
}

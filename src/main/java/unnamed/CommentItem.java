/*
 * Holds one post with its comments and works out how the post's row shows them. CommentParser
 * appends comment pages to the live reply list. The number shown is showNum, capped by how many
 * comments are loaded. The look-more bar state comes from comparing the server total in replyInfo
 * with DEFAULT_SHOW_NUM and showNum. Setting load status 4 saves showNum and hasMore in a
 * Snapshot, so a caller can put them back with applySnapshot when the request brings nothing new.
 */
package unnamed;

import android.text.SpannableString;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * A post of a stock's comment board with its loaded comments. Load status: 4 loading more,
 * 6 failed, 7 loaded; showNum is how many comments the row shows.
 */
public class CommentItem {

    /**
     * Rows start collapsed at this many comments, and a total at or below it never shows the
     * look-more bar.
     */
    public static final int DEFAULT_SHOW_NUM = 4;

    /** A comment on a post, or a reply to another comment (replyId). */
    public static class Item {
        private int postId;
        private int commentId;
        private int replyId;
        private int fromUserId;
        private int toUserId;
        private String fromUserName;
        private String toUserName;
        private String content;
        private long time;

        public int getPostId() {
            return postId;
        }

        public void setPostId(int postId) {
            this.postId = postId;
        }

        public int getCommentId() {
            return commentId;
        }

        public int getItemId() {
            return commentId;
        }

        public void setCommentId(int commentId) {
            this.commentId = commentId;
        }

        public void setReplyId(int replyId) {
            this.replyId = replyId;
        }

        public int getFromUserId() {
            return fromUserId;
        }

        public void setFromUserId(int fromUserId) {
            this.fromUserId = fromUserId;
        }

        public void setToUserId(int toUserId) {
            this.toUserId = toUserId;
        }

        public void setFromUserName(String fromUserName) {
            this.fromUserName = fromUserName;
        }

        public void setToUserName(String toUserName) {
            this.toUserName = toUserName;
        }

        public void setContent(String content) {
            this.content = content;
        }

        public void setTime(long time) {
            this.time = time;
        }

        /** Sort key: newer comments first. */
        public long getValue() {
            return time;
        }

        SpannableString toText() {
            String from = fromUserName == null ? String.valueOf(fromUserId) : fromUserName;
            String head = replyId > 0 && toUserName != null ? from + " @" + toUserName : from;
            return new SpannableString(head + ": " + (content == null ? "" : content));
        }
    }

    /** The comment count of a post. */
    public static class PostReplyInfo {
        private int postId;
        private int count;

        public void setPostId(int postId) {
            this.postId = postId;
        }

        public int getCount() {
            return count;
        }

        public void setCount(int count) {
            this.count = count;
        }

        public void setReplyCount(int count) {
            this.count = count;
        }
    }

    /** What a comment request changes, kept to restore when it brings nothing new. */
    public static class Snapshot {
        final int showNum;
        final boolean hasMore;

        Snapshot(int showNum, boolean hasMore) {
            this.showNum = showNum;
            this.hasMore = hasMore;
        }
    }

    private int postId;
    private int userId;
    private String content;
    private long time;
    private String source;
    private boolean topPost;
    private int likeCount;
    private PostReplyInfo replyInfo;
    /**
     * Never null, because setReplies swaps null for an empty list. This is the list that callers
     * and CommentParser add to, so its order is load order.
     */
    private List<Item> replies = new ArrayList<Item>();
    private int loadStatus;
    private int showNum = DEFAULT_SHOW_NUM;
    private boolean hasMore;
    private Snapshot snapshot;

    public int getId() {
        return postId;
    }

    public int getPostId() {
        return postId;
    }

    public int getPid() {
        return postId;
    }

    public void setPostId(int postId) {
        this.postId = postId;
    }

    /** The id of the last loaded comment; more comments are asked for after it. */
    public int getCid() {
        // Relies on the list being in load order; with no comments it gives 0.
        return replies.isEmpty() ? 0 : replies.get(replies.size() - 1).getCommentId();
    }

    public int getUserId() {
        return userId;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    /** Seconds since 1970. */
    public void setTime(long time) {
        this.time = time;
    }

    public void setSource(String source) {
        this.source = source;
    }

    public String getTimeAndFrom() {
        // time is in seconds, so it is scaled to milliseconds and formatted in the device's
        // default time zone. A null or empty source leaves just the time; otherwise the source
        // follows after one space.
        String when = new SimpleDateFormat("MM-dd HH:mm").format(new Date(time * 1000));
        return source == null || source.length() == 0 ? when : when + " " + source;
    }

    public boolean isTopPost() {
        return topPost;
    }

    public void setTopPost(boolean topPost) {
        this.topPost = topPost;
    }

    public boolean isPlaceholder() {
        // A missing pid reads as 0 through optInt, so such a post counts as a placeholder.
        return postId <= 0;
    }

    public int getLikeCount() {
        return likeCount;
    }

    public void setLikeCount(int likeCount) {
        this.likeCount = likeCount;
    }

    public PostReplyInfo getReplyInfo() {
        return replyInfo;
    }

    public void setReplyInfo(PostReplyInfo replyInfo) {
        this.replyInfo = replyInfo;
    }

    public int getCommentCount() {
        // Reads the server total, not the loaded list; with no reply info yet it is 0.
        return replyInfo == null ? 0 : replyInfo.getCount();
    }

    public int getTotalCommentCount() {
        return getCommentCount();
    }

    public int getCommentNum() {
        return getCommentCount();
    }

    public void setCommentNum(int count) {
        // Reply info is made on first use and tagged with the postId at that moment, so setPostId
        // must come first.
        if (replyInfo == null) {
            replyInfo = new PostReplyInfo();
            replyInfo.setPostId(postId);
        }
        replyInfo.setCount(count);
    }

    public List<Item> getReplies() {
        return replies;
    }

    public void setReplies(List<Item> replies) {
        this.replies = replies == null ? new ArrayList<Item>() : replies;
    }

    public int getLoadedCount() {
        return replies.size();
    }

    /** The texts of the comments the row shows. */
    public List<SpannableString> getCommentTexts() {
        List<SpannableString> texts = new ArrayList<SpannableString>();
        // showNum caps the loaded comments: showNum 4 with 10 loaded gives 4 texts, and showNum 8
        // with 6 loaded gives 6.
        int count = Math.min(showNum, replies.size());
        for (int i = 0; i < count; i++) {
            texts.add(replies.get(i).toText());
        }
        return texts;
    }

    public void setShowNum(int showNum) {
        this.showNum = showNum;
    }

    public void setHasMore(boolean hasMore) {
        this.hasMore = hasMore;
    }

    /** Whether the comments the next page shows are not all loaded yet. */
    public boolean needRequestMore() {
        // Compares the loaded comments with the server total: 6 loaded of 10 gives true, and a
        // total of 0 never asks for more.
        return getLoadedCount() < getCommentCount();
    }

    public void setLoadStatus(int loadStatus) {
        // Each status 4 replaces the snapshot, so it holds the values from just before the latest
        // load-more.
        if (loadStatus == 4) {
            snapshot = new Snapshot(showNum, hasMore);
        }
        this.loadStatus = loadStatus;
    }

    public void setStatus(int status) {
        setLoadStatus(status);
    }

    /**
     * The look-more bar state of the row: 4 loading, 6 failed, 0 nothing more, 3 more below the
     * collapsed comments, 1 expanded with more to show, 2 all shown.
     */
    public int getLoadStatus() {
        // Loading and failed pass through as stored; any other stored value, 7 included, is
        // replaced by a state worked out from the counts.
        if (loadStatus == 4 || loadStatus == 6) {
            return loadStatus;
        }
        int total = getCommentCount();
        // Examples with total 10: showNum 4 gives 3, showNum 8 gives 1, and showNum 10 gives 2
        // unless hasMore is set, which gives 1. A total of 3 gives 0 whatever showNum is.
        if (total <= DEFAULT_SHOW_NUM) {
            return 0;
        }
        if (showNum <= DEFAULT_SHOW_NUM) {
            return 3;
        }
        return showNum < total || hasMore ? 1 : 2;
    }

    public Snapshot getSnapshot() {
        return snapshot;
    }

    public void applySnapshot(Snapshot snapshot) {
        // A null snapshot changes nothing, and the load status is left as it is, so it must be set
        // separately.
        if (snapshot != null) {
            showNum = snapshot.showNum;
            hasMore = snapshot.hasMore;
        }
    }
}

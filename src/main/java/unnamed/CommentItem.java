package unnamed;

public class CommentItem {
    public static class Item {
    }

    public static class PostReplyInfo {
    }
}

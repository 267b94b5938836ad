package unnamed;

/**
 * A message-center item opened in the news detail page (value type 37): an in-site letter
 * (OPERATYPE_ZNX) at its url, or a push message (OPERATYPE_PUSH) whose push types 1 and 2 carry
 * their text and others a page.
 */
public class MessageData {

    public static final int OPERATYPE_ZNX = 1;
    public static final int OPERATYPE_PUSH = 2;

    public String shareTitle;
    public String shareId;
    private int operaType;
    private int pushType;
    private String url;
    private String pushUrl;
    private String seq;
    private String time;
    private String content;

    public MessageData(int operaType, int pushType, String url, String pushUrl, String seq, String time,
            String content) {
        this.operaType = operaType;
        this.pushType = pushType;
        this.url = url;
        this.pushUrl = pushUrl;
        this.seq = seq;
        this.time = time;
        this.content = content;
    }

    public int getOperaType() {
        return operaType;
    }

    public int getPushType() {
        return pushType;
    }

    public String getUrl() {
        return url;
    }

    public String getPushUrl() {
        return pushUrl;
    }

    public String getSeq() {
        return seq;
    }

    public String getTime() {
        return time;
    }

    public String getContent() {
        return content;
    }
}

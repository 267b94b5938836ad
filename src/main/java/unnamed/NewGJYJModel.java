/*
 * Holds one notice's time, content and detail strings, set once by the constructor and read back
 * only through getters, which return whatever was passed, null included.
 */
package unnamed;

/**
 * A message-center notice shown by MessageCenterNewGJYJ (value type 35).
 */
public class NewGJYJModel {

    private final String time;
    private final String content;
    private final String detail;

    public NewGJYJModel(String time, String content, String detail) {
        this.time = time;
        this.content = content;
        this.detail = detail;
    }

    public String getTime() {
        return time;
    }

    public String getContent() {
        return content;
    }

    public String getDetail() {
        return detail;
    }
}

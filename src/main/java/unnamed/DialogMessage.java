package unnamed;

import java.util.Map;

/**
 * A text reply to be shown to the user: a code (id), a title and a content.
 */
public class DialogMessage extends DataStruct {

    private final Map<String, String> attributes;

    public DialogMessage(Map<String, String> attributes) {
        this.attributes = attributes;
    }

    public int getId() {
        return KeyManager.intValue(attributes, "id");
    }

    public int getCode() {
        return getId();
    }

    public int getErrorCode() {
        return getId();
    }

    public int getType() {
        return getId();
    }

    public String getTitle() {
        return attributes.get("title");
    }

    public String getContent() {
        return attributes.get("content");
    }

    public String getText() {
        return getContent();
    }

    public String getMessage() {
        return getContent();
    }

    /** 2: shown as an alert dialog, otherwise as a toast. */
    public int getShowType() {
        return KeyManager.intValue(attributes, "showtype");
    }

    public int getPageId() {
        return KeyManager.intValue(attributes, "pageid");
    }
}

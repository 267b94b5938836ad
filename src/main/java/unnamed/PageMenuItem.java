package unnamed;

/** An entry of a page's menu: its kind, label, value, style, group, id and flags. */
public class PageMenuItem {
    public final int type;
    public final String name;
    public final Object value;
    public final int style;
    public final int groupId;
    public final int id;
    public final int flag;

    public PageMenuItem(int type, String name, Object value, int style, int groupId, int id, int flag) {
        this.type = type;
        this.name = name;
        this.value = value;
        this.style = style;
        this.groupId = groupId;
        this.id = id;
        this.flag = flag;
    }
}

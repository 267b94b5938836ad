package unnamed;

/** One button of a NodeList: shown name, the page (data) id it opens, its button id, cbas id and icon. */
public class NodeItem {
    private final String name;
    private final int dataId;
    private final int buttonId;
    private final String cbasId;
    private final String drawableName;

    public NodeItem(String name, int dataId, int buttonId, String cbasId, String drawableName) {
        this.name = name;
        this.dataId = dataId;
        this.buttonId = buttonId;
        this.cbasId = cbasId;
        this.drawableName = drawableName;
    }

    public String getName() {
        return name;
    }

    public int getDataId() {
        return dataId;
    }

    public int getButtonId() {
        return buttonId;
    }

    public String getCbasId() {
        return cbasId;
    }

    public String getDrawableName() {
        return drawableName;
    }
}

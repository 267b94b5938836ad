package unnamed;

/** An entry of the node configuration (assets/nodes.txt), known by its id. */
public class NodeConfig {
    protected int id;

    public NodeConfig(int id) {
        this.id = id;
    }

    public int getId() {
        return id;
    }
}

package unnamed;

/** A child entry of a page node that names another node. */
public class NodeReference extends NodeConfig {

    public NodeReference(int referencedId) {
        super(referencedId);
    }

    public int getReferencedId() {
        return id;
    }
}

package unnamed;

/** Builds the page of a node id; TabViewFactory is the one the app uses. */
public abstract class TabFactoryBase {
    protected NodeManager nodeManager = ManagerRegistry.getController().getNodeManager();

    public abstract AbstractTab createTab(int pageId, int mappingId);
}

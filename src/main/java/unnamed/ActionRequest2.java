package unnamed;

/**
 * Opens frame pageId showing its sub page subId (e.g. the trade frame 11605 on page 11606).
 */
public class ActionRequest2 extends ActionRequest {

    public ActionRequest2(int actionType, int pageId, int subId) {
        super(actionType, pageId);
        this.subId = subId;
    }
}

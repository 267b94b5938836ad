package unnamed;

/**
 * Opens frame pageId showing its sub page subId (e.g. the trade frame 11605 on page 11606).
 */
public class SubPageActionRequest extends ActionRequest {

    public SubPageActionRequest(int actionType, int pageId, int subId) {
        super(actionType, pageId);
        this.subId = subId;
    }
}

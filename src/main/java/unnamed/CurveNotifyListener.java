package unnamed;

/** A curve page as the curve controller tells it: bound to its curve key, redraw, rights mode changed. */
public interface CurveNotifyListener {
    void notifyCurveCtrlInitComplete(String curveId, DataRequester requester, boolean bind);

    void notifyDraw();

    void notifyCFQChanage();
}

package unnamed;

/**
 * A navigation action handed to MiddlewareProxy.executorAction. actionType 1 is a user
 * navigation, 0 one the program starts by itself.
 */
public class ActionBase {
    protected int actionType;
    protected RuntimeParam param;

    public ActionBase(int actionType) {
        this.actionType = actionType;
    }

    public int getActionType() {
        return actionType;
    }

    public RuntimeParam getParam() {
        return param;
    }

    public void setParam(RuntimeParam param) {
        this.param = param;
    }

    public void addParam(RuntimeParam param) {
        this.param = param;
    }

    public void setRuntimeParam(RuntimeParam param) {
        this.param = param;
    }
}

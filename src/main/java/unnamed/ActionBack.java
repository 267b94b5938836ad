package unnamed;

/** Goes back one page, as the back key does. */
public class ActionBack extends ActionBase {

    public ActionBack(int actionType) {
        super(actionType);
    }
}

package unnamed;

/** The update pages' name for a back action. */
public class BackAction extends ActionBack {

    public BackAction(int actionType) {
        super(actionType);
    }
}

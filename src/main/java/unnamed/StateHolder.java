package unnamed;

/** The price tab bar's current state, shared with its click handlers. */
public class StateHolder {
    public int state;
}

package unnamed;

/** Lifecycle state of a page: 2 shown, 3 hidden, 4 recycled, 5 finished. */
public class TabState {
    public int state;
}

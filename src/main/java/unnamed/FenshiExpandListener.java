/*
 * Callback that receives a boolean asking the implementer to expand or fold a fenshi view.
 */
package unnamed;

public interface FenshiExpandListener {
    public void expandFoldFenshi(boolean  mFlag);
}

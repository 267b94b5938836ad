/*
 * Callback that receives a component id and returns a cbas id string for it.
 */
package unnamed;

public interface ComponentCbasIdListener {

    public abstract String onComponentCreateCbasId(String id);
}

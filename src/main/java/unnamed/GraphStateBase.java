/*
 * Base for per-graph state helpers. refresh runs updateFloater and then updateCfq for one index,
 * subclasses fill the shared GraphState, and callers read it through hasCfqValue and getCfqValues.
 */
package unnamed;

import java.util.ArrayList;
import java.util.List;

public abstract class GraphStateBase {

    public static class GraphState {
        public boolean hasValue = false;
        public List<String> values = new ArrayList<String>();
    }

    protected CurveGraph graph; // 通过该graph拿到当前的iunit
    protected GraphState state = new GraphState(); // 当前显示信息

    public void refresh(int index) {
        updateFloater(index);
        updateCfq(index);
    }

    public boolean hasCfqValue() {
        return (state.hasValue && state.values != null && !state.values.isEmpty());
    }

    public List<String> getCfqValues() {
        return state.values;
    }

    public abstract void updateFloater(int index);

    public abstract void updateCfq(int index);

    public CurveUnit getCurveUnit() {
        // Throws instead of returning null when the graph is missing or has no CurveUnit.
        if (graph == null || !(graph.getUnit() instanceof CurveUnit)) {
            throw new NullPointerException("getCurveUnit() return null!");
        }
        return graph.getUnit();
    }

}

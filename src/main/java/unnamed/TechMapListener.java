/*
 * Callbacks for a loaded nested id map and for the set of visible ids.
 */
package unnamed;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Set;

public interface TechMapListener {
    void onTechMapLoaded(HashMap<Integer, HashMap<Integer, ArrayList<Integer>>> techMap);

    void onVisibleTechs(Set<Integer> techs);
}

package unnamed;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * The curve data controller as a curve page and its units see it: under the page's curve key the
 * units register their requests and listeners, and the page sends, cancels and binds them.
 */
public interface DataRequester {
    void addCurveListener(String key, CurveEventListener listener);

    void addEventListener(String key, CurveEventListener listener);

    void addTechMapListener(String key, TechMapListener listener);

    /** Keeps the request of a unit (one per instance id) to send with the key's requests. */
    void addRequest(String key, CurveRequest request);

    /** Sends every request kept under the key. */
    void request(String key);

    /** Stops the server sending the key's requests. */
    void cancelRequest(String key);

    void bindListener(String key, CurveNotifyListener listener);

    /** Makes the page the shown one: it gets a new curve key and binds its units to it. */
    void setCurrentListener(CurveNotifyListener listener);

    /** Indicator ids by unit type (rid) and unit window mode (0 main, 1 indicator unit). */
    HashMap<Integer, HashMap<Integer, ArrayList<Integer>>> getTechMap();
}

package unnamed;

/** Told a curve's events (move, zoom, period, tech change) and, for units, its data. */
public interface CurveEventListener {
    void onEventAction(int actionCode, ActionEvent event);

    default void receiveData(CurveDataPacket data) {
    }
}

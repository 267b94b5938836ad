package unnamed;

/** An indicator action handed to a curve page (param type 30): the indicator and a rights type (272 forward, 274 backward). */
public class TechParam {
    private final int techId;
    private final int cfqType;

    public TechParam(int techId, int cfqType) {
        this.techId = techId;
        this.cfqType = cfqType;
    }

    public int getTechId() {
        return techId;
    }

    public int getCfqType() {
        return cfqType;
    }
}

package unnamed;

import java.util.HashMap;
import java.util.Map;

/**
 * A curve unit's request: the unit (instance id, unit type), the indicator, the stock lines
 * (stockcode, marketid, stockname, period, klinecount, pinterval) and whether the server keeps
 * sending updates.
 */
public class CurveRequest {
    private int instanceId = -1;
    private int unitType = -1;
    private int techId;
    private int defaultTechId;
    private boolean needPush;
    private boolean needFull;
    private HashMap<String, String> params = new HashMap<String, String>();
    private CurveEventListener listener;

    public int getInstanceId() {
        return instanceId;
    }

    public void setInstanceId(int instanceId) {
        this.instanceId = instanceId;
    }

    public int getUnitType() {
        return unitType;
    }

    public void setUnitType(int unitType) {
        this.unitType = unitType;
    }

    public int getTechId() {
        return techId;
    }

    public void setTechId(int techId) {
        this.techId = techId;
    }

    public void setDefaultTechId(int defaultTechId) {
        this.defaultTechId = defaultTechId;
    }

    public boolean isNeedPush() {
        return needPush;
    }

    public void setNeedPush(boolean needPush) {
        this.needPush = needPush;
    }

    public void setNeedFull(boolean needFull) {
        this.needFull = needFull;
    }

    public HashMap<String, String> getParams() {
        return params;
    }

    @SuppressWarnings({"rawtypes", "unchecked"})
    public void setParams(HashMap params) {
        this.params = params;
    }

    public CurveEventListener getListener() {
        return listener;
    }

    public void setListener(CurveEventListener listener) {
        this.listener = listener;
    }

    /**
     * The request body: CRLF key=value lines the quote server reads, with the indicator's parameters
     * as the user set them (the candles' 7101 take the K-line averages', the volume's 7102 the VOL ones).
     */
    public String toBody() {
        StringBuilder body = new StringBuilder();
        body.append("\r\ntechid=").append(techId);
        TechManager techs = TechManager.getInstance();
        TechManager.TechStruct tech = techs.getTechStruct(techs.getTechNameById(techId == 7101 ? 6010 : techId == 7102 ? 6011 : techId));
        if (tech != null) {
            for (Map.Entry<String, String> param : tech.getChildMap().entrySet()) {
                body.append("\r\n").append(param.getKey()).append('=').append(param.getValue());
            }
        }
        if (defaultTechId != 0) {
            body.append("\r\ndefaulttechid=").append(defaultTechId);
        }
        for (Map.Entry<String, String> line : params.entrySet()) {
            if (line.getValue() != null) {
                body.append("\r\n").append(line.getKey()).append('=').append(line.getValue());
            }
        }
        if (needFull) {
            body.append("\r\nneedfull=1");
        }
        return body.toString();
    }
}

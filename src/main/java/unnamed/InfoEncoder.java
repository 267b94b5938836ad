package unnamed;

import com.evtanix.performancemonitor.Configuration;
import com.evtanix.performancemonitor.MonitorInfo;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * Puts a monitor record in the form it is uploaded in: "monitorType=" and "monitorInfo=" lines,
 * the record's fields URL-encoded into one line, so that the saved file's lines joined by "&"
 * make the POST form.
 */
public class InfoEncoder {

    public String encode(MonitorInfo info) {
        try {
            return Configuration.MONITOR_TYPE + Configuration.KV + info.getMonitorType() + Configuration.SEPARATOR
                    + Configuration.MONITOR_INFO + Configuration.KV
                    + URLEncoder.encode(info.infoString(), Configuration.UTF_8);
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }
}

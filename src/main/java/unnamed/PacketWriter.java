/*
 * Appends request text to a caller's StringBuffer: a frameid line, a pageList line of comma-joined
 * instance ids, then one block per request. writePageList collects the instance ids of the request
 * items, adds refresh ids not already present, and hands them to writePageIds. writeRequests then
 * appends each block and records its page id.
 */
package unnamed;

import java.util.Vector;

/**
 * Writes a request packet's text: CRLF-separated key=value lines.
 * <pre>
 * frameid=2350
 * pageList=10005,10006        (instance ids the frame keeps for real-time data)
 * instanceid=10005            (one block a request: its instance id, page id, then its own lines)
 * pageid=1206
 * stocklist=600000
 * </pre>
 */
public class PacketWriter {

    public static void writeFrameId(StringBuffer out, int frameId) {
        out.append("frameid=").append(frameId).append("\r\n");
    }

    /**
     * A null or empty array writes "pageList=" with an empty value; commas go only between ids.
     */
    public static void writePageIds(StringBuffer out, int[] instanceIds, boolean refresh, int frameId) {
        out.append("pageList=");
        for (int i = 0; instanceIds != null && i < instanceIds.length; i++) {
            out.append(i > 0 ? "," : "").append(instanceIds[i]);
        }
        out.append("\r\n");
    }

    public static void writePageList(StringBuffer out, Vector<CommunicationManager.RequestItem> requests, boolean refresh, int frameId) {
        writePageList(out, requests, refresh, frameId, null);
    }

    public static void writePageList(StringBuffer out, Vector<CommunicationManager.RequestItem> requests, boolean refresh, int frameId,
                                     Vector<Integer> refreshIds) {
        // Request ids keep their order, duplicates included; a refresh id is appended only when
        // absent. Example: requests 5,6 and refresh ids 6,7 give pageList=5,6,7.
        Vector<Integer> ids = new Vector<Integer>();
        for (CommunicationManager.RequestItem item : requests) {
            ids.add(item.instanceId);
        }
        if (refreshIds != null) {
            for (Integer id : refreshIds) {
                if (!ids.contains(id)) {
                    ids.add(id);
                }
            }
        }
        int[] instanceIds = new int[ids.size()];
        for (int i = 0; i < instanceIds.length; i++) {
            instanceIds[i] = ids.get(i);
        }
        writePageIds(out, instanceIds, refresh, frameId);
    }

    public static void writeRequest(StringBuffer out, int pageId, int instanceId, String params) {
        out.append("instanceid=").append(instanceId).append("\r\n");
        out.append("pageid=").append(pageId).append("\r\n");
        // Null or empty params write only the two header lines; otherwise a CRLF is added if the
        // params lack one, so the next block starts on its own line.
        if (params != null && params.length() > 0) {
            out.append(params);
            if (!params.endsWith("\r\n")) {
                out.append("\r\n");
            }
        }
    }

    /** Writes every request and adds its page id to pageIds; returns how many were written. */
    public static int writeRequests(StringBuffer out, Vector<CommunicationManager.RequestItem> requests, Vector<Integer> pageIds) {
        for (CommunicationManager.RequestItem item : requests) {
            writeRequest(out, item.pageId, item.instanceId, item.text);
            // pageIds is appended to, not cleared, so repeated calls accumulate.
            pageIds.add(item.pageId);
        }
        return requests.size();
    }

    public static int writeRefreshRequests(StringBuffer out, Vector<CommunicationManager.RequestItem> requests, Vector<Integer> pageIds) {
        return writeRequests(out, requests, pageIds);
    }
}

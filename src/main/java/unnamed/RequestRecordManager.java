/*
 * Keeps the bytes and parameters of sent requests so they can be sent again. save stores both
 * under the package id, resend looks them up and passes them to the CommunicationService
 * connection manager, and remove or clearAll drops them; records stay until removed, even after a
 * resend.
 */
package unnamed;

import com.evtanix.plat.android.CommunicationService;

import java.util.concurrent.ConcurrentHashMap;

public class RequestRecordManager
{

    public static RequestRecordManager instance = null;

    /**
     * Both maps are keyed by package id; resend and remove use their requestId argument as that
     * key, so they find a record only when given the id that save stored under.
     */
    private ConcurrentHashMap<Integer, byte[]> packageIdMapRecord = new ConcurrentHashMap<Integer, byte[]>();// <packageID,byte[]
    private ConcurrentHashMap<Integer, RequestParams> requestIdMapRecord = new ConcurrentHashMap<Integer, RequestParams>();

    private RequestRecordManager()
    {

    }

    public static synchronized RequestRecordManager getInstance()
    {
        if (instance == null)
        {
            instance = new RequestRecordManager();
        }
        return instance;
    }

    public void save(int requestId, int packageId, byte[] content, RequestParams params)
    {
        // requestId only gates storage, so a zero value saves nothing; ConcurrentHashMap rejects
        // null values, so content and params must be non-null.
        if (requestId != 0)
        {
            Logger.debug("REQUESTCONTENTRECORDMANAGER", "recordSendInfo" + "packageId = " + packageId);
            packageIdMapRecord.put(packageId, content);
            requestIdMapRecord.put(packageId, params);
            Logger.debug("REQUESTCONTENTRECORDMANAGER", "save_" + "packageIdMapRecord and requestIdMapRecord");
        }
    }

    public void clearAll()
    {
        if (packageIdMapRecord != null)
        {
            packageIdMapRecord.clear();
        }
        if (requestIdMapRecord != null)
        {
            requestIdMapRecord.clear();
        }
    }

    public void resend(int requestId)
    {
        if (requestId != 0)
        {
            try
            {
                Logger.debug("REQUESTCONTENTRECORDMANAGER", "resetResendInfo = " + requestId);
                byte[] content = packageIdMapRecord.get(requestId);
                RequestParams params = requestIdMapRecord.get(requestId);
                Logger.debug("REQUESTCONTENTRECORDMANAGER", "resend_" + "packageIdMapRecord and requestIdMapRecord");
                // With no stored record params is null, and once the connection is authenticated
                // the resulting NullPointerException is caught below.
                resendBuffer(content, requestId, params);
            } catch (NullPointerException e)
            {
                e.printStackTrace();
            }
        }
    }

    private void resendBuffer(byte[] content, int requestId, RequestParams params)
    {
        CommunicationService commService = CommunicationService.getInstance();
        if (commService != null)
        {
            CommunicationManager conn = commService.getConnectionManager();

            // Nothing is sent unless a connection manager exists and isHangqingAuthed() is true;
            // the record is kept either way.
            if (conn != null && conn.isHangqingAuthed())
            {
                conn.sendBuffer(content, params.isReady(), params.getKind(), requestId);
                Logger.debug("REQUESTCONTENTRECORDMANAGER", "resend_" + "Buffer");
            }
        }
    }

    public void remove(int requestId)
    {
        if (requestId != 0)
        {
            packageIdMapRecord.remove(requestId);
            requestIdMapRecord.remove(requestId);
            Logger.debug("REQUESTCONTENTRECORDMANAGER", "delete_" + "packageIdMapRecord and requestIdMapRecord");
        }
    }
}

/*
 * Resolves a host name to the text form of each of its IP addresses when run, and holds the result
 * for later reads. As a Runnable it can run on another thread; setAddresses and getAddresses are
 * synchronized so a reader sees what that thread stored.
 */
package unnamed;

import java.net.InetAddress;
import java.net.UnknownHostException;

class HostResolver implements Runnable {
    private String host = "";
    /**
     * Stays null until a lookup succeeds; it also stays null if the lookup throws, because the
     * exceptions are only printed.
     */
    private String[] addresses = null;

    public HostResolver(String host) {
        this.host = host;
    }

    @Override
    public void run() {
        try {
            InetAddress[] hosts = InetAddress.getAllByName(host);
            String[] strHosts = null;
            if (hosts != null && hosts.length > 0) {
                strHosts = new String[hosts.length];
                int i = 0;
                for (InetAddress ia : hosts) {
                    strHosts[i] = ia.getHostAddress();
                    i++;
                }
            }
            // The array is published in one synchronized call, so a reader never sees it half
            // filled.
            setAddresses(strHosts);
        } catch (UnknownHostException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public synchronized void setAddresses(String[] addresses) {
        this.addresses = addresses;
    }

    public synchronized String[] getAddresses() {
        return addresses;
    }
}

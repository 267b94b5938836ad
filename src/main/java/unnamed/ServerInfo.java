/*
 * Describes one server address, either read from configuration or produced by DNS resolution.
 * Name, address, TCP port, VIP flag, network class and server type are fixed at construction. The
 * list position and the address actually connected to can still be changed. toString prints every
 * field, and ServerManager's log lines use it.
 */
package unnamed;

public final class ServerInfo {

    private final String name;
    private final String ip;
    private final int tcpPort;
    private final boolean vip;
    private final int net;
    private final int serverType;// 0 --- quote server: 1--- here is a cbas server( BCT http )

    /**
     * ServerManager.getServerByIndex sets this to the position the entry was handed out from; it
     * is 0 until then.
     */
    private int serverIndex;//索引
    /**
     * Starts null and changes only through setConnectedIp.
     */
    private String connectedIp = null;

    public ServerInfo(String name, String ip, int tcpPort, boolean vip, int net, int serverType) {
        this.name = name;
        this.ip = ip;
        this.tcpPort = tcpPort;
        this.vip = vip;
        this.net = net;
        this.serverType = serverType;
    }

    public String getConnectedIp() {
        return connectedIp;
    }

    public void setConnectedIp(String connectedIp) {
        this.connectedIp = connectedIp;
    }

    public String getName() {
        return name;
    }

    public String getIp() {
        return ip;
    }

    public int getTcpPort() {
        return tcpPort;
    }

    public boolean isVip() {
        return vip;
    }

    public int getNet() {
        return net;
    }

    public int getServerIndex() {
        return serverIndex;
    }

    public void setServerIndex(int serverIndex) {
        this.serverIndex = serverIndex;
    }

    public int getServerType() {
        return serverType;
    }

    @Override
    public String toString() {
        return "ServerInfo{" + "name='" + name + '\'' + ", ip='" + ip + '\'' + ", tcpPort=" + tcpPort + ", vip=" + vip + ", net=" + net + ", serverType=" + serverType
                + ", serverIndex=" + serverIndex + ", " + "connectedIP='" + connectedIp + '\'' + '}';
    }
}

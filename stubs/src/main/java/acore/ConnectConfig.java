/*
 * Setters store each value as given and getters return it; nothing is checked.
 */
package acore;

/** Stands in for the proxy core's server address (host, port, protocol, server name). */
public class ConnectConfig {
    private String host;
    private int port;
    private String protocol;
    private String serverName;

    public void setHost(String host) {
        this.host = host;
    }

    public void setPort(int port) {
        this.port = port;
    }

    public void setProtocol(String protocol) {
        this.protocol = protocol;
    }

    public void setServerName(String serverName) {
        this.serverName = serverName;
    }

    public String getHost() {
        return host;
    }

    public int getPort() {
        return port;
    }

    public String getProtocol() {
        return protocol;
    }

    public String getServerName() {
        return serverName;
    }
}

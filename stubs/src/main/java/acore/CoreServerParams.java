/*
 * Setters store values unchecked; only DNS, UID and proxy can be read back.
 */
package acore;

/** Stands in for the proxy core's session parameters (DNS, UDP over TCP, user, proxy kind). */
public class CoreServerParams {
    private String dns;
    private boolean uot;
    private int alterID;
    private String uid;
    private String user;
    private String proxy;

    public void setDNS(String dns) {
        this.dns = dns;
    }

    public void setUot(boolean uot) {
        this.uot = uot;
    }

    public void setAlterID(int alterID) {
        this.alterID = alterID;
    }

    public void setUID(String uid) {
        this.uid = uid;
    }

    public void setUser(String user) {
        this.user = user;
    }

    public void setProxy(String proxy) {
        this.proxy = proxy;
    }

    public String getDNS() {
        return dns;
    }

    public String getUID() {
        return uid;
    }

    public String getProxy() {
        return proxy;
    }
}

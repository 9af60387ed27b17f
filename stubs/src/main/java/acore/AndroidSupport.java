package acore;

/** Stands in for the proxy core's callback that keeps its sockets out of the VPN. */
public interface AndroidSupport {
    boolean protect(long fd);
}

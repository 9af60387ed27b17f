package acore;

/**
 * Stands in for the native proxy core. It keeps what it is given and whether it runs (as a tunnel
 * on a descriptor, or as a local socks server) and opens no socket.
 */
public class Acore {
    public static boolean running;
    public static int fd = -1;
    public static String socks5Address;
    public static CoreServerParams params;
    public static AndroidSupport support;
    public static ConnectConfig connectInfo;
    public static String chinaDomains;
    public static String chinaIPs;
    public static boolean gip;
    public static boolean fakeDNS;
    public static boolean proxyWhite;

    public static void setConnectInfo(ConnectConfig config) {
        connectInfo = config;
    }

    public static void setFD(int tunFd) {
        fd = tunFd;
    }

    public static void setChinaDomains(String domains) {
        chinaDomains = domains;
    }

    public static void setChinaIPs(String ips) {
        chinaIPs = ips;
    }

    public static void setGIP(boolean enabled) {
        gip = enabled;
    }

    public static void setFakeDNSState(boolean enabled) {
        fakeDNS = enabled;
    }

    public static void setProxyWhite(boolean enabled) {
        proxyWhite = enabled;
    }

    /** Runs the core on the descriptor given by setFD; the last two arguments are passed as null. */
    public static void start(CoreServerParams serverParams, AndroidSupport androidSupport, Object a, Object b) {
        params = serverParams;
        support = androidSupport;
        running = true;
    }

    /** Runs the core without a tunnel; the second argument is passed as null. */
    public static void socketStart(CoreServerParams serverParams, AndroidSupport androidSupport) {
        start(serverParams, androidSupport, null, null);
    }

    public static void startSocks5Server(String address) {
        socks5Address = address;
    }

    public static void stop() {
        running = false;
        socks5Address = null;
        fd = -1;
    }
}

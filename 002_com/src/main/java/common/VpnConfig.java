/*
 * Moves the VPN server settings to and from intent extras. writeToIntent and readFromIntent use
 * the same keys, so a config written on one side reads back field for field on the other. The
 * optional relay travels as relayHost and relayPort.
 */
package common;

import android.content.Intent;

import java.util.ArrayList;

/** The VPN server settings, carried as intent extras to RayKuVpnService. */
public class VpnConfig {

    /** A relay server; when set, the tunnel connects to it instead of host and port. */
    public static class Relay {
        public String host;
        public int port;

        public Relay(String host, int port) {
            this.host = host;
            this.port = port;
        }
    }

    public String host;
    public int port;
    public String protocol;
    public String serverName;
    public String uid;
    public int alterId;
    public Relay relay;
    public ArrayList<String> proxyPackages;
    public ArrayList<String> chinaDomains;
    public ArrayList<String> chinaIps;

    public void readFromIntent(Intent intent) {
        host = intent.getStringExtra("host");
        // A missing port or alterId reads as 0, and a missing string or list reads as null.
        port = intent.getIntExtra("port", 0);
        protocol = intent.getStringExtra("protocol");
        serverName = intent.getStringExtra("serverName");
        uid = intent.getStringExtra("uid");
        alterId = intent.getIntExtra("alterId", 0);
        // The relay exists only when relayHost was put. writeToIntent puts it only for a non-null
        // relay, so a null relay reads back as null.
        relay = intent.hasExtra("relayHost")
                ? new Relay(intent.getStringExtra("relayHost"), intent.getIntExtra("relayPort", 0)) : null;
        proxyPackages = intent.getStringArrayListExtra("proxyPackages");
        chinaDomains = intent.getStringArrayListExtra("chinaDomains");
        chinaIps = intent.getStringArrayListExtra("chinaIps");
    }

    public void writeToIntent(Intent intent) {
        intent.putExtra("host", host);
        intent.putExtra("port", port);
        intent.putExtra("protocol", protocol);
        intent.putExtra("serverName", serverName);
        intent.putExtra("uid", uid);
        intent.putExtra("alterId", alterId);
        if (relay != null) {
            intent.putExtra("relayHost", relay.host);
            intent.putExtra("relayPort", relay.port);
        }
        // A null list is written as a null extra and reads back as null.
        intent.putStringArrayListExtra("proxyPackages", proxyPackages);
        intent.putStringArrayListExtra("chinaDomains", chinaDomains);
        intent.putStringArrayListExtra("chinaIps", chinaIps);
    }
}

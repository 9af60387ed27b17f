// Stands in for the virtual engine's VPN package lists that RayKuVpnService sets through
// VirtualCore.g(): the apps hidden from and shown to the VPN, and the apps routed through the proxy.
package com.elrozo.virtual.client.core;

import java.util.ArrayList;
import java.util.List;

public class VpnPackages {
    public List<String> hiddenPackages = new ArrayList<>();
    public List<String> visiblePackages = new ArrayList<>();
    public List<String> proxyPackages = new ArrayList<>();

    public void H0(List<String> packages) {
        hiddenPackages = packages == null ? new ArrayList<>() : new ArrayList<>(packages);
    }

    public void J0(List<String> packages) {
        visiblePackages = packages == null ? new ArrayList<>() : new ArrayList<>(packages);
    }

    public void I0(List<String> packages) {
        proxyPackages = packages == null ? new ArrayList<>() : new ArrayList<>(packages);
    }
}

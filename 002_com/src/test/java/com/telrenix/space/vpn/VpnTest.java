/*
 * Robolectric tests of RayKuVpnService: a VpnConfig is written into an intent, the service runs
 * it, and the test reads what was handed to Acore, whose static fields keep the last values given.
 * granted() makes VpnService.prepare report permission before each test, and noPermission sets it
 * back to asking. Other tests cover the relay, protocol mapping and the socks path that runs
 * without a tunnel.
 */
package com.telrenix.space.vpn;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Process;

import com.elrozo.virtual.client.core.VirtualCore;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowVpnService;

import java.util.ArrayList;
import java.util.List;

import acore.Acore;
import common.VpnConfig;
import shadow.ShadowVpnBuilder;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowVpnBuilder.class)
public class VpnTest {
    Application ctx = RuntimeEnvironment.getApplication();

    /**
     * Base config with host h, port 1, uid u and one proxied package p; each test picks the
     * protocol and extras.
     */
    VpnConfig config(String protocol) {
        VpnConfig c = new VpnConfig();
        c.host = "h";
        c.port = 1;
        c.protocol = protocol;
        c.uid = "u";
        c.proxyPackages = new ArrayList<>(List.of("p"));
        return c;
    }

    /** The user has granted the VPN permission, unless a test takes it back. */
    @Before
    public void granted() {
        ShadowVpnService.setPrepareResult(null);
    }

    /**
     * startVpnService only records a started service here, so the test builds the service from
     * that intent and runs create and startCommand itself.
     */
    RayKuVpnService start(VpnConfig c) {
        Intent in = new Intent();
        c.writeToIntent(in);
        RayKuVpnService.startVpnService(ctx, in);
        Intent out = shadowOf(ctx).getNextStartedService();
        return Robolectric.buildService(RayKuVpnService.class, out).create().startCommand(0, 1).get();
    }

    @Test
    public void vpn() throws Exception {
        VpnConfig c = config("j");
        // With a relay set, Acore gets the relay's host and port r:2 instead of h:1, and protocol
        // j becomes proxy t.
        c.relay = new VpnConfig.Relay("r", 2);
        c.chinaDomains = new ArrayList<>(List.of("a.cn", "b.cn"));
        c.chinaIps = new ArrayList<>(List.of("1.0.1.0/24"));
        RayKuVpnService s = start(c);
        assertEquals("r", Acore.connectInfo.getHost());
        assertEquals(2, Acore.connectInfo.getPort());
        assertEquals("t", Acore.params.getProxy());
        assertEquals("u", Acore.params.getUID());
        // Domain lists are joined with single spaces, and the tunnel's descriptor reaches Acore.
        assertEquals("a.cn b.cn", Acore.chinaDomains);
        assertEquals("1.0.1.0/24", Acore.chinaIPs);
        assertEquals(s.tunInterface.getFd(), Acore.fd);
        assertTrue(Acore.running);
        // Starting also sets the proxy packages on VirtualCore.g() and broadcasts vpn_started.
        assertEquals(List.of("p"), VirtualCore.g().proxyPackages);
        assertEquals("vpn_started", shadowOf(ctx).getBroadcastIntents().get(0).getAction());
        // Once the main looper runs, stopping closes the tunnel, stops Acore and kills the current
        // process; the service is declared in its own :vpn process.
        RayKuVpnService.stopVpnService(ctx);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertNull(s.tunInterface);
        assertFalse(Acore.running);
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
        assertEquals(ctx.getPackageName() + ":vpn", s.getPackageManager()
                .getServiceInfo(new android.content.ComponentName(ctx, RayKuVpnService.class), 0).processName);
    }

    @Test
    public void noPermission() {
        // A non-null prepare result means no permission, so the service stops itself with no
        // tunnel and no broadcast.
        ShadowVpnService.setPrepareResult(new Intent());
        RayKuVpnService s = start(config("j"));
        assertNull(s.tunInterface);
        assertTrue(shadowOf(s).isStoppedBySelf());
        assertTrue(shadowOf(ctx).getBroadcastIntents().isEmpty());
    }

    @Test
    public void protocols() {
        // Without a relay Acore gets the config's own host and port; protocol l stays l and x
        // becomes v.
        start(config("l"));
        assertEquals("l", Acore.params.getProxy());
        assertEquals("h", Acore.connectInfo.getHost());
        assertEquals(1, Acore.connectInfo.getPort());
        start(config("x"));
        assertEquals("v", Acore.params.getProxy());
    }

    @Test
    public void proxy() {
        // startProxy with a config runs without a tunnel and opens a socks address; with null it
        // stops the core and clears that address.
        RayKuVpnService.startProxy(ctx, config("j"));
        assertTrue(RayKuVpnService.vpnRunning);
        assertNotNull(Acore.socks5Address);
        RayKuVpnService.startProxy(ctx, null);
        assertFalse(RayKuVpnService.vpnRunning);
        assertFalse(Acore.running);
        assertNull(Acore.socks5Address);
    }
}

package com.telrenix.space.vpn;

import acore.Acore;
import acore.AndroidSupport;
import acore.ConnectConfig;
import acore.CoreServerParams;

import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.VpnService;
import android.os.Build;
import android.os.ParcelFileDescriptor;

import com.elrozo.virtual.client.core.VirtualCore;

import java.util.ArrayList;
import java.util.List;

import androidx.annotation.RequiresApi;
import common.VpnConfig;

public class RayKuVpnService extends VpnService {

    /**
     * Set by builder.establish() in onStartCommand; closed and set to null in stopVpn.
     */
    public ParcelFileDescriptor tunInterface;
    /**
     * Only startProxy reads or writes this flag. It tracks the in-process SOCKS proxy, not the
     * tunnel service.
     */
    public static boolean vpnRunning = false;
    /**
     * Created on the first onStartCommand only, so redelivered or repeated start intents do not
     * register a second receiver.
     */
    public BroadcastReceiver stopReceiver = null;

    public static boolean isServiceRunning(Context context) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // Scans at most 40 services and compares a hard-coded class name, so moving or renaming
        // this class makes the method return false.
        List<ActivityManager.RunningServiceInfo> runningServices = manager.getRunningServices(40);

        if (runningServices.size() < 1) {
            return false;
        }

        for (int i = 0; i < runningServices.size(); i++) {
            if (runningServices.get(i).service.getClassName()
                    .equals("com.telrenix.space.vpn.RayKuVpnService")) {
                return true;
            }
        }

        return false;
    }

    public static void setHiddenPackages(List<String> packages) {
        VirtualCore.g().H0(packages);
    }

    public static void setVisiblePackages(List<String> packages) {
        VirtualCore.g().J0(packages);
    }

    public static void startProxy(Context context, VpnConfig config) {
        try {

            // 如果服务已经运行了，先断开
            if (vpnRunning) {
                Acore.stop();
                vpnRunning = false;
            }

            // With a null config the method only stops a running proxy, so startProxy(context,
            // null) works as a stop call.
            if (config == null) return;

            CoreServerParams params = new CoreServerParams();
            params.setDNS("223.5.5.5,114.114.114.114,8.8.8.8");
            params.setUot(true);
            params.setAlterID(config.alterId);
            params.setUID(config.uid);
            params.setUser(config.uid);
            // "j" becomes proxy "t", "l" stays "l", and any other value becomes "v". The raw
            // protocol string still goes to ConnectConfig unchanged.
            if (config.protocol.equals("j")) {
                params.setProxy("t");
            } else if (config.protocol.equals("l")) {
                params.setProxy("l");
            } else {
                params.setProxy("v");
            }

            ConnectConfig connectConfig = new ConnectConfig();
            // When a relay is present, its host and port replace config.host and config.port.
            // serverName always comes from config.
            if (config.relay == null) {
                connectConfig.setPort(config.port);
                connectConfig.setHost(config.host);
            } else {
                connectConfig.setPort(config.relay.port);
                connectConfig.setHost(config.relay.host);
            }

            connectConfig.setProtocol(config.protocol);
            connectConfig.setServerName(config.serverName);

            Acore.setGIP(true);
            Acore.setFakeDNSState(false);

            Acore.setConnectInfo(connectConfig);

            // vpnRunning is set and vpn_started is broadcast only after both calls return. An
            // exception leaves the flag false after the earlier stop, and no broadcast is sent.
            Acore.socketStart(params, null);
            Acore.startSocks5Server("127.0.0.1:9527");

            vpnRunning = true;
            context.sendBroadcast(new Intent("vpn_started"));
            VirtualCore.g().I0(config.proxyPackages);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void startVpnService(Context context, Intent intent) {
        // Passing the config through a VpnConfig read/write round trip forwards only the fields
        // VpnConfig handles, on a new explicit intent.
        Intent vpnIntent = new Intent(context, RayKuVpnService.class);

        VpnConfig config = new VpnConfig();
        config.readFromIntent(intent);
        config.writeToIntent(vpnIntent);

        context.startService(vpnIntent);
        VirtualCore.g().I0(config.proxyPackages);
    }

    public static void stopVpnService(Context context) {
        Intent stopIntent = new Intent(context, RayKuVpnService.class);
        context.stopService(stopIntent);
        // A running service can be reached twice here: through onDestroy from stopService, and
        // through its receiver from this broadcast. Both paths lead to stopVpn.
        context.sendBroadcast(new Intent("virtual_space_stop_vpn"));
    }

    public void stopVpn() {
        try {
            if (tunInterface != null) {
                tunInterface.close();
            }
            tunInterface = null;
            Acore.stop();

            sendBroadcast(new Intent("vpn_stopped"));
            unregisterReceiver(stopReceiver);
            stopReceiver = null;
            stopSelf();
            // Runs last, after the broadcast and unregistering, because it ends the service's
            // whole process.
            android.os.Process.killProcess(android.os.Process.myPid());
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        stopVpn();
    }

    @Override
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (stopReceiver == null) {
            stopReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    if ("virtual_space_stop_vpn".equals(intent.getAction())) {
                        stopVpn();
                    }
                }
            };
            registerReceiver(stopReceiver, new IntentFilter("virtual_space_stop_vpn"));
        }

        VpnConfig config = new VpnConfig();

        config.readFromIntent(intent);
        Builder builder = new Builder();
        builder.setSession("咕咕空间");
        builder.setMtu(1500);
        builder.addAddress("10.233.233.233", 30);
        builder.addRoute("0.0.0.0", 0);
        builder.addDnsServer("223.5.5.5");

        try {
            // If either package is not installed, addAllowedApplication throws before establish.
            // tunInterface stays null, and the service stops in the check below.
            builder.addAllowedApplication("com.telrenix.space");
            builder.addAllowedApplication("com.telrenix.space.addon.arm64");
            tunInterface = builder.establish();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // No tunnel (VPN permission not granted or revoked): the service stops, reporting vpn_stopped.
        if (tunInterface == null) {
            stopSelf();
            return START_NOT_STICKY;
        }

        // Acore uses this to exempt its own upstream sockets from the tunnel through
        // VpnService.protect. Otherwise its traffic would loop back into the tun device.
        ProtectSupport protectSupport = new ProtectSupport(this);

        CoreServerParams params = new CoreServerParams();
        params.setDNS("223.5.5.5");
        params.setUot(true);
        params.setAlterID(config.alterId);
        params.setUID(config.uid);
        params.setUser(config.uid);
        if (config.protocol.equals("j")) {
            params.setProxy("t");
        } else if (config.protocol.equals("l")) {
            params.setProxy("l");
        } else {
            params.setProxy("v");
        }

        ConnectConfig connectConfig = new ConnectConfig();
        if (config.relay == null) {
            connectConfig.setPort(config.port);
            connectConfig.setHost(config.host);
        } else {
            connectConfig.setPort(config.relay.port);
            connectConfig.setHost(config.relay.host);
        }
        connectConfig.setProtocol(config.protocol);
        connectConfig.setServerName(config.serverName);

        ArrayList<String> chinaDomains = config.chinaDomains;
        // The list is joined with single spaces, so ["a.cn","b.cn"] becomes "a.cn b.cn". A null or
        // empty list skips the call entirely.
        if (chinaDomains != null && chinaDomains.size() > 0) {
            Acore.setChinaDomains(String.join(" ", chinaDomains));
        }

        ArrayList<String> chinaIps = config.chinaIps;
        if (chinaIps != null && chinaIps.size() > 0) {
            Acore.setChinaIPs(String.join(" ", chinaIps));
        }

        Acore.setConnectInfo(connectConfig);
        // Only the raw descriptor number is passed. The ParcelFileDescriptor stays in tunInterface
        // and is closed by stopVpn.
        Acore.setFD(tunInterface.getFd());

        Acore.setProxyWhite(false);
        Acore.setGIP(true);
        try {
            // If start throws, the error is only printed. The tunnel stays established, and
            // vpn_started is not broadcast.
            Acore.start(params, protectSupport, null, null);
            sendBroadcast(new Intent("vpn_started"));
        } catch (Exception e) {
            e.printStackTrace();
        }

        // A restart after the process is killed gets this intent again, as it carries the config.
        return START_REDELIVER_INTENT;
    }

    /**
     * Bridges the AndroidSupport callback to the owning VpnService.
     */
    public class ProtectSupport implements AndroidSupport {

        public VpnService vpnService;

        public ProtectSupport(VpnService service) {
            this.vpnService = service;
        }

        @Override
        public boolean protect(long fd) {
            // Acore supplies descriptors as long. They are narrowed to int because
            // VpnService.protect takes an int.
            return this.vpnService.protect((int) fd);
        }
    }
}

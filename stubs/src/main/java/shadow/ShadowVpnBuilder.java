package shadow;

import android.net.VpnService;
import android.os.ParcelFileDescriptor;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Stands in for the device's tun interface: a Robolectric shadow of VpnService.Builder (whose
 * address calls fail under Robolectric) that keeps what it is given and establishes a pipe's
 * descriptor, or none while VpnService.prepare asks for the permission. Enable it with
 * @Config(shadows = ShadowVpnBuilder.class); last is the latest builder.
 */
@Implements(VpnService.Builder.class)
public class ShadowVpnBuilder {
    public static ShadowVpnBuilder last;

    @RealObject
    private VpnService.Builder realBuilder;

    public final List<String> addresses = new ArrayList<>();
    public final List<String> routes = new ArrayList<>();
    public final List<String> dnsServers = new ArrayList<>();
    public final List<String> allowedApplications = new ArrayList<>();
    public ParcelFileDescriptor established;

    @Implementation
    protected VpnService.Builder addAddress(String address, int prefixLength) {
        // The address and prefix are not checked, where Android throws IllegalArgumentException on
        // bad ones.
        last = this;
        addresses.add(address + "/" + prefixLength);
        return realBuilder;
    }

    @Implementation
    protected VpnService.Builder addRoute(String address, int prefixLength) {
        last = this;
        routes.add(address + "/" + prefixLength);
        return realBuilder;
    }

    @Implementation
    protected VpnService.Builder addDnsServer(String address) {
        last = this;
        dnsServers.add(address);
        return realBuilder;
    }

    @Implementation
    protected VpnService.Builder addAllowedApplication(String packageName) {
        // A package that is not installed is accepted here, where Android throws
        // NameNotFoundException.
        last = this;
        allowedApplications.add(packageName);
        return realBuilder;
    }

    @Implementation
    protected ParcelFileDescriptor establish() throws IOException {
        last = this;
        // As on a device, there is no tunnel while the app is not prepared (holds no VPN permission).
        if (VpnService.prepare(RuntimeEnvironment.getApplication()) != null) {
            return null;
        }
        ParcelFileDescriptor[] pipe = ParcelFileDescriptor.createPipe();
        pipe[1].close();
        established = pipe[0];
        return established;
    }
}

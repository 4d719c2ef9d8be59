package io.velradex.onpremise.agents.commons.environment;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The addresses of this machine's network interfaces that are up, loopback left out.
 */
public class LocalNetworkInterfaceInfo {

    private LocalNetworkInterfaceInfo() {
    }

    public static List<String> get() {
        List<String> addresses = new ArrayList<>();
        try {
            for (NetworkInterface networkInterface : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                if (!networkInterface.isUp() || networkInterface.isLoopback()) {
                    continue;
                }
                for (InetAddress address : Collections.list(networkInterface.getInetAddresses())) {
                    addresses.add(address.getHostAddress());
                }
            }
        } catch (Exception e) {
            // no interface information: an empty list
        }
        return addresses;
    }
}

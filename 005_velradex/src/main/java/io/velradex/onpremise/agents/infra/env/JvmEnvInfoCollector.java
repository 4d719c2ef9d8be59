package io.velradex.onpremise.agents.infra.env;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** What the agents report about the machine and the JVM they run in. */
public final class JvmEnvInfoCollector {

    private JvmEnvInfoCollector() {
    }

    public static String getMachineName() {
        return LocalHostInfo.get();
    }

    public static String getArch() {
        return System.getProperty("os.arch");
    }

    public static String getOs() {
        return System.getProperty("os.name");
    }

    public static String getOsVersion() {
        return System.getProperty("os.version");
    }

    public static String getJavaVersion() {
        return System.getProperty("java.version");
    }

    public static String getJavaVendor() {
        return System.getProperty("java.vendor");
    }

    public static String getJvmName() {
        return System.getProperty("java.vm.name");
    }

    /** True on Java 8 and older (java.specification.version 1.x). */
    public static boolean isPreJava9() {
        // Java 8 reports "1.8", later versions "9", "11" and so on; a missing property counts as
        // Java 9 or newer.
        return System.getProperty("java.specification.version", "").startsWith("1.");
    }

    /** The addresses of the machine's interfaces that are up, loopback aside. */
    public static List<String> getIpAddresses() {
        List<String> addresses = new ArrayList<>();
        try {
            // Any exception in the loop ends it and keeps the addresses gathered so far, possibly
            // none.
            for (NetworkInterface networkInterface : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                if (networkInterface.isUp() && !networkInterface.isLoopback()) {
                    for (InetAddress address : Collections.list(networkInterface.getInetAddresses())) {
                        // Both IPv4 and IPv6 addresses are added; a scoped IPv6 address carries
                        // its "%scope" suffix.
                        addresses.add(address.getHostAddress());
                    }
                }
            }
        } catch (Exception e) {
            // no interface can be listed: no addresses
        }
        return addresses;
    }
}

/*
 * Returns the hardware address of the first network interface that reports exactly six bytes, each
 * byte written as two upper-case hex digits and joined by colons, for example "0A:1B:2C:3D:4E:5F".
 * If no interface qualifies, or listing the interfaces throws, it returns the empty string.
 */
package unnamed;

import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Collections;

/**
 * The box's id: its MAC address, as upper-case hex pairs joined by ':'.
 */
public final class DeviceIdProvider {

    public static String getMacAddress() {
        try {
            for (NetworkInterface networkInterface : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                byte[] mac = networkInterface.getHardwareAddress();
                if (mac == null || mac.length != 6) {
                    continue;
                }
                StringBuilder builder = new StringBuilder();
                for (byte b : mac) {
                    if (builder.length() > 0) {
                        builder.append(':');
                    }
                    builder.append(String.format("%02X", b));
                }
                return builder.toString();
            }
        } catch (SocketException e) {
            e.printStackTrace();
        }
        return "";
    }
}

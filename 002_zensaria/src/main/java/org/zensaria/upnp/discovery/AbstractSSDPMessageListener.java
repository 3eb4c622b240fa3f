package org.zensaria.upnp.discovery;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.SocketAddress;
import java.net.URL;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.zensaria.util.StringUtils;

public abstract class AbstractSSDPMessageListener extends Multicaster {

    private static final Pattern usnPattern = Pattern.compile("uuid:(.+)::urn:.+", Pattern.CASE_INSENSITIVE);

    /**
     * Returns the lowercased text between "uuid:" and "::urn:". For example, "uuid:AB12::urn:x"
     * gives "ab12". Returns null for a null or non-matching USN.
     */
    protected String getDeviceUuidFromUSN(String usn) {
        if (usn != null) {
            Matcher m = usnPattern.matcher(usn);
            if (m.find()) {
                return StringUtils.localeSafeToLowercase(m.group(1));
            }
        }
        return null;
    }

    /**
     * Try to determine IP address of the device that sent the message. First, try to extract the information from the
     * Description URL. If that is not possible, use the address from which the packet was sent.
     */
    protected String getDeviceIPAddress(String descriptionURL, SocketAddress fallbackSocketAddress) {
        if (descriptionURL == null) {
            return getIPFromSocketAddress(fallbackSocketAddress);
        }

        try {
            // The URL host may be a name and is resolved by DNS. A malformed URL or an
            // unresolvable host falls back to the packet's sender address.
            InetAddress address = InetAddress.getByName(new URL(descriptionURL).getHost());
            return address.getHostAddress();
        } catch (Exception e) {
            return getIPFromSocketAddress(fallbackSocketAddress);
        }
    }

    /**
     * The caller must pass an InetSocketAddress, or the cast fails.
     */
    private String getIPFromSocketAddress(SocketAddress address) {
        return ((InetSocketAddress) address).getAddress().getHostAddress();
    }

}

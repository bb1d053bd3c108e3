/*
 * Stand-in for android.net.DhcpInfoInternal, the Android 4.0 framework class that SDK 35 lacks:
 * DHCP-style results held as strings and a prefix length, turned into the int form of
 * android.net.DhcpInfo by makeDhcpInfo, as the framework did.
 */
package android.net;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.List;

public class DhcpInfoInternal {
	public String ipAddress;
	public int prefixLength;
	public String dns1;
	private final List<RouteInfo> mRoutes = new ArrayList<RouteInfo>();

	public void addRoute(RouteInfo routeInfo) {
		mRoutes.add(routeInfo);
	}

	public DhcpInfo makeDhcpInfo() {
		DhcpInfo info = new DhcpInfo();
		info.ipAddress = toInt(ipAddress);
		info.netmask = NetworkUtils.prefixLengthToNetmaskInt(prefixLength);
		for (RouteInfo route : mRoutes) {
			if (route.isDefaultRoute() && route.getGateway() instanceof Inet4Address) {
				info.gateway = NetworkUtils.inetAddressToInt((Inet4Address) route.getGateway());
				break;
			}
		}
		info.dns1 = toInt(dns1);
		return info;
	}

	/** An IPv4 address string as DhcpInfo holds it; empty, invalid or IPv6 gives 0. */
	private static int toInt(String address) {
		try {
			InetAddress inetAddress = NetworkUtils.numericToInetAddress(address);
			if (inetAddress instanceof Inet4Address) {
				return NetworkUtils.inetAddressToInt((Inet4Address) inetAddress);
			}
		} catch (IllegalArgumentException e) {
			// not a numeric address
		}
		return 0;
	}
}

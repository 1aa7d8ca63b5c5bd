// Stands in for the Android Proxy Library's com.shouldit.proxy.lib.APL (not served here): tells which proxy a
// connection to a URI would go through. It asks the JVM's java.net.ProxySelector, so setup needs nothing.
package com.shouldit.proxy.lib;

import android.content.Context;

import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.URI;

public final class APL {

	private APL() {
	}

	public static void setup(Context context) {
	}

	public static ProxyConfiguration getCurrentProxyConfiguration(URI uri) throws Exception {
		ProxySelector selector = ProxySelector.getDefault();
		if (selector != null) {
			for (Proxy proxy : selector.select(uri)) {
				if (proxy.type() != Proxy.Type.DIRECT && proxy.address() instanceof InetSocketAddress) {
					return new ProxyConfiguration(((InetSocketAddress) proxy.address()).getHostString());
				}
			}
		}
		return new ProxyConfiguration(null);
	}
}

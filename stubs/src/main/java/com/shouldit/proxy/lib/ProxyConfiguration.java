// Stands in for the Android Proxy Library's com.shouldit.proxy.lib.ProxyConfiguration (not served here): the
// proxy found for a URI by APL.getCurrentProxyConfiguration.
package com.shouldit.proxy.lib;

public final class ProxyConfiguration {

	private final String proxyHost;

	ProxyConfiguration(String proxyHost) {
		this.proxyHost = proxyHost;
	}

	/** The proxy's host, or null for a direct connection. */
	public String getProxyHost() {
		return proxyHost;
	}
}

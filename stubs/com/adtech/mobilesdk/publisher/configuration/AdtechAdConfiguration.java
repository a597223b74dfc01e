// Stand-in for the AdTech mobile SDK's ad placement settings: keeps what it is given; see README.
package com.adtech.mobilesdk.publisher.configuration;

public class AdtechAdConfiguration {

	private final String appName;
	private String domain;
	private String alias;
	private int networkId;
	private int subnetworkId;
	private boolean imageBannerResize;

	public AdtechAdConfiguration(String appName) {
		this.appName = appName;
	}

	public void setDomain(String domain) {
		this.domain = domain;
	}

	public void setAlias(String alias) {
		this.alias = alias;
	}

	public void setNetworkId(int networkId) {
		this.networkId = networkId;
	}

	public void setSubnetworkId(int subnetworkId) {
		this.subnetworkId = subnetworkId;
	}

	public void enableImageBannerResize(boolean enable) {
		this.imageBannerResize = enable;
	}

	@Override
	public String toString() {
		return appName + " " + domain + " alias=" + alias + " network=" + networkId + "/" + subnetworkId
				+ (imageBannerResize ? " resize" : "");
	}
}

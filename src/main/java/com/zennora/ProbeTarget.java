/*
 * Pairs a probe URL string with a flag saying whether it is enabled.
 */
package com.zennora;

public class ProbeTarget {
	public String url;
	public boolean enabled;
	
	public ProbeTarget(String url, boolean enabled){
		this.url = url;
		this.enabled = enabled;
	}

}

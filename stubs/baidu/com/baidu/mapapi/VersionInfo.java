// Stand-in for the outside Baidu SDK (not the real one): a plain local substitute.
package com.baidu.mapapi;

public class VersionInfo {
	public static String getApiVersion() {
		// This returns a fixed string; the Baidu SDK returns its API version.
		return "stand-in";
	}
}

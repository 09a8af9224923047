// Stand-in for the outside Baidu SDK (not the real one): a plain local substitute.
package com.baidu.location;

public interface BDLocationListener {
	void onReceiveLocation(BDLocation location);
}

// Stand-in for the outside Baidu SDK (not the real one): a plain local substitute.
package com.baidu.mapapi.map;

public class Overlay {
	Overlay() {
	}
}

// Stand-in for the outside Baidu SDK (not the real one): a plain local substitute.
package com.baidu.mapapi.map;

import android.graphics.Typeface;

import com.baidu.mapapi.model.LatLng;

/**
 * Every setting is dropped here, so the added overlay carries no text, unlike the Baidu SDK's.
 */
public class TextOptions extends OverlayOptions {
	public TextOptions position(LatLng position) {
		return this;
	}

	public TextOptions text(String text) {
		return this;
	}

	public TextOptions fontSize(int size) {
		return this;
	}

	public TextOptions fontColor(int color) {
		return this;
	}

	public TextOptions typeface(Typeface typeface) {
		return this;
	}

	@Override
	Overlay newOverlay() {
		return new Overlay();
	}
}

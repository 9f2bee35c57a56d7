// Stand-in for the Google Maps v1 add-on's ItemizedOverlay: draws a list of markers and passes a tap on one
// of them to onTap(int).
package com.google.android.maps;

import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** A layer of markers; subclasses supply the items through size() and createItem(int). */
public abstract class ItemizedOverlay<Item extends OverlayItem> extends Overlay {

	private final Drawable defaultMarker;
	/** The items as the last populate() built them. */
	private volatile List<Item> items = Collections.emptyList();

	public ItemizedOverlay(Drawable defaultMarker) {
		this.defaultMarker = defaultMarker;
	}

	/** Sets the bounds so the drawable's bottom centre sits on the point; returns it. */
	protected static Drawable boundCenterBottom(Drawable marker) {
		if (marker != null) {
			int w = marker.getIntrinsicWidth();
			int h = marker.getIntrinsicHeight();
			marker.setBounds(-w / 2, -h, w - w / 2, 0);
		}
		return marker;
	}

	/** Builds the item for index i; called by populate(). */
	protected abstract Item createItem(int i);

	/** Number of items populate() builds. */
	public abstract int size();

	/** Rebuilds the items from size() and createItem(int). */
	protected final void populate() {
		int n = size();
		List<Item> list = new ArrayList<Item>(n);
		for (int i = 0; i < n; i++) {
			list.add(createItem(i));
		}
		items = list;
	}

	/** The item at index i as last populated. */
	public final Item getItem(int i) {
		return items.get(i);
	}

	/** Called when the item at index is tapped; the default does nothing. */
	protected boolean onTap(int index) {
		return false;
	}

	/** Passes a tap on a marker to onTap(int), the last-drawn (topmost) marker first. */
	@Override
	public boolean onTap(GeoPoint p, MapView mapView) {
		List<Item> list = items;
		Projection projection = mapView.getProjection();
		Point tap = projection.toPixels(p, null);
		Point at = new Point();
		for (int i = list.size() - 1; i >= 0; i--) {
			Drawable marker = markerOf(list.get(i));
			if (marker == null) {
				continue;
			}
			projection.toPixels(list.get(i).getPoint(), at);
			Rect b = marker.getBounds();
			int x = tap.x - at.x;
			int y = tap.y - at.y;
			if (x >= b.left && x <= b.right && y >= b.top && y <= b.bottom) {
				return onTap(i);
			}
		}
		return false;
	}

	/** Draws each item's marker at its point, in index order; no shadows. */
	@Override
	public void draw(Canvas canvas, MapView mapView, boolean shadow) {
		if (shadow) {
			return;
		}
		Projection projection = mapView.getProjection();
		Point at = new Point();
		// The Maps add-on by default draws items sorted by latitude; this stub draws them in index
		// order, so the tap test's topmost marker differs too.
		for (Item item : items) {
			Drawable marker = markerOf(item);
			if (marker == null) {
				continue;
			}
			projection.toPixels(item.getPoint(), at);
			canvas.save();
			canvas.translate(at.x, at.y);
			marker.draw(canvas);
			canvas.restore();
		}
	}

	private Drawable markerOf(Item item) {
		return item.marker != null ? item.marker : defaultMarker;
	}
}

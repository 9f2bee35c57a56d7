// Stand-in for the Google Maps v1 add-on's MapView: no tiles and no network; it draws a plain background and
// then its overlays through a Web Mercator Projection of its centre and zoom, and hands touches and taps to the
// overlays. The API key is ignored.
package com.google.android.maps;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** A map view built in code. */
public class MapView extends ViewGroup {

	static final int MIN_ZOOM = 1;
	static final int MAX_ZOOM = 21;
	private static final int BACKGROUND = Color.rgb(0xEA, 0xE6, 0xDC);

	volatile GeoPoint center = new GeoPoint(0, 0);
	volatile int zoom = MIN_ZOOM;

	private final List<Overlay> overlays = Collections.synchronizedList(new ArrayList<Overlay>());
	private final MapController controller = new MapController(this);
	private final Projection projection = new Projection(this);
	private final int touchSlop;

	/** Tap in progress: where it went down, or tapping false once it moved or a second finger came. */
	private boolean tapping;
	private float downX, downY;

	public MapView(Context context, String apiKey) {
		super(context);
		setWillNotDraw(false);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	/** The stand-in shows no zoom controls. */
	public void setBuiltInZoomControls(boolean on) {
	}

	/** The layers, drawn in list order (the last is on top); safe to change from any thread. */
	public final List<Overlay> getOverlays() {
		return overlays;
	}

	public MapController getController() {
		return controller;
	}

	/** Converts between map points and this view's pixels at the current centre and zoom. */
	public Projection getProjection() {
		return projection;
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		for (int i = 0; i < getChildCount(); i++) {
			getChildAt(i).layout(0, 0, r - l, b - t);
		}
	}

	/** Background, then every overlay's shadow pass, then every overlay's normal pass. */
	@Override
	protected void onDraw(Canvas canvas) {
		canvas.drawColor(BACKGROUND);
		Overlay[] layers = layers();
		for (Overlay o : layers) {
			if (o != null) {
				o.draw(canvas, this, true);
			}
		}
		for (Overlay o : layers) {
			if (o != null) {
				o.draw(canvas, this, false);
			}
		}
	}

	/**
	 * Gives the event to the overlays, topmost first, until one returns true. If none does, a
	 * down then up within the touch slop (one finger) is a tap: its point goes through the
	 * projection to the overlays' onTap, topmost first, until one returns true.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent e) {
		Overlay[] layers = layers();
		for (int i = layers.length - 1; i >= 0; i--) {
			if (layers[i] != null && layers[i].onTouchEvent(e, this)) {
				tapping = false;
				return true;
			}
		}
		switch (e.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			tapping = true;
			downX = e.getX();
			downY = e.getY();
			break;
		case MotionEvent.ACTION_MOVE:
			if (Math.abs(e.getX() - downX) > touchSlop || Math.abs(e.getY() - downY) > touchSlop) {
				tapping = false;
			}
			break;
		case MotionEvent.ACTION_POINTER_DOWN:
		case MotionEvent.ACTION_CANCEL:
			tapping = false;
			break;
		case MotionEvent.ACTION_UP:
			if (tapping) {
				tapping = false;
				GeoPoint p = projection.fromPixels((int) e.getX(), (int) e.getY());
				for (int i = layers.length - 1; i >= 0; i--) {
					if (layers[i] != null && layers[i].onTap(p, this)) {
						break;
					}
				}
			}
			break;
		}
		return true;
	}

	private Overlay[] layers() {
		synchronized (overlays) {
			return overlays.toArray(new Overlay[0]);
		}
	}
}

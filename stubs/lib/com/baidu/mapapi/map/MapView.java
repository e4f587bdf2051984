package com.baidu.mapapi.map;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import com.baidu.mapapi.BMapManager;
import com.baidu.platform.comapi.basestruct.GeoPoint;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the Baidu map SDK (a renderer): it draws only a plain background, but keeps the
 * centre, zoom and overlays, works out the visible span from its zoom and size, finds the marker
 * under a tap, and calls its listener as a map would: load finished once laid out, move finished
 * after the centre is set or the map dragged by a finger, animation finished after an animated move.
 */
public class MapView extends View {
	float zoom = 12;
	private GeoPoint center = new GeoPoint(0, 0);
	private List<Overlay> overlays = new ArrayList<Overlay>();
	private MapController controller = new MapController(this);
	private MKMapViewListener listener;
	private boolean loaded = false;
	private float downX, downY;
	private GeoPoint downCenter;
	private boolean dragged;

	public MapView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setBackgroundColor(Color.rgb(0xE8, 0xE4, 0xD8));
	}

	public MapController getController() {
		return controller;
	}

	public List<Overlay> getOverlays() {
		return overlays;
	}

	public void refresh() {
		invalidate();
	}

	public void regMapViewListener(BMapManager manager, MKMapViewListener listener) {
		this.listener = listener;
	}

	public GeoPoint getMapCenter() {
		return center;
	}

	/** Degrees of longitude a pixel spans at this zoom, as on a 256-pixel tile map. */
	private double degreesPerPixel() {
		return 360.0 / (256 * Math.pow(2, zoom));
	}

	private double latitudeScale() {
		return Math.cos(Math.toRadians(center.getLatitudeE6() / 1E6));
	}

	public int getLatitudeSpan() {
		return (int) (getHeight() * degreesPerPixel() * latitudeScale() * 1E6);
	}

	public int getLongitudeSpan() {
		return (int) (getWidth() * degreesPerPixel() * 1E6);
	}

	/** An animated move tells the listener its animation finished, not a move by the user. */
	void animateTo(GeoPoint point) {
		center = point;
		invalidate();
		if (listener != null && loaded)
			post(new Runnable() {
				@Override
				public void run() {
					listener.onMapAnimationFinish();
				}
			});
	}

	void moveTo(final GeoPoint point) {
		center = point;
		invalidate();
		if (listener != null && loaded)
			post(new Runnable() {
				@Override
				public void run() {
					listener.onMapMoveFinish();
				}
			});
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		if (!loaded && getWidth() > 0 && listener != null) {
			loaded = true;
			listener.onMapLoadFinish();
		}
	}

	/** Where a point is on the view. */
	private int[] toPixels(GeoPoint point) {
		double dx = (point.getLongitudeE6() - center.getLongitudeE6()) / 1E6 / degreesPerPixel();
		double dy = (point.getLatitudeE6() - center.getLatitudeE6()) / 1E6 / degreesPerPixel() / latitudeScale();
		return new int[] { (int) (getWidth() / 2 + dx), (int) (getHeight() / 2 - dy) };
	}

	private GeoPoint fromPixels(float x, float y) {
		double lng = center.getLongitudeE6() / 1E6 + (x - getWidth() / 2) * degreesPerPixel();
		double lat = center.getLatitudeE6() / 1E6 - (y - getHeight() / 2) * degreesPerPixel() * latitudeScale();
		return new GeoPoint((int) (lat * 1E6), (int) (lng * 1E6));
	}

	/**
	 * A drag moves the centre with the finger and reports the move on release; a tap goes to the
	 * topmost marker under it, else to each layer as a tap on the map.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			downX = event.getX();
			downY = event.getY();
			downCenter = center;
			dragged = false;
			return true;
		}
		float dx = event.getX() - downX, dy = event.getY() - downY;
		dragged |= Math.hypot(dx, dy) > ViewConfiguration.get(getContext()).getScaledTouchSlop();
		if (dragged) {
			center = downCenter;
			GeoPoint to = fromPixels(getWidth() / 2 - dx, getHeight() / 2 - dy);
			if (event.getAction() == MotionEvent.ACTION_UP)
				moveTo(to);
			else {
				center = to;
				invalidate();
			}
			return true;
		}
		if (event.getAction() != MotionEvent.ACTION_UP)
			return true;
		for (int i = overlays.size() - 1; i >= 0; i--) {
			if (!(overlays.get(i) instanceof ItemizedOverlay))
				continue;
			ItemizedOverlay<?> overlay = (ItemizedOverlay<?>) overlays.get(i);
			for (int j = overlay.size() - 1; j >= 0; j--) {
				OverlayItem item = overlay.getItem(j);
				if (item.getMarker() == null)
					continue;
				int[] at = toPixels(item.getPoint());
				Rect bounds = item.getMarker().getBounds();
				Rect hit = new Rect(at[0] - bounds.width() / 2, at[1] - bounds.height(), at[0] + bounds.width() / 2, at[1]);
				if (hit.contains((int) event.getX(), (int) event.getY()) && overlay.onTap(j))
					return true;
			}
		}
		GeoPoint point = fromPixels(event.getX(), event.getY());
		for (int i = overlays.size() - 1; i >= 0; i--)
			if (overlays.get(i) instanceof ItemizedOverlay && ((ItemizedOverlay<?>) overlays.get(i)).onTap(point, this))
				return true;
		return true;
	}

	public void onPause() {
	}

	public void onResume() {
	}

	public void destroy() {
		listener = null;
	}

	public void onSaveInstanceState(Bundle state) {
	}

	public void onRestoreInstanceState(Bundle state) {
	}
}

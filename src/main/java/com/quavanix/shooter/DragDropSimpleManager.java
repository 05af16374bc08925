package com.quavanix.shooter;

import android.app.Activity;
import android.view.MotionEvent;
import android.view.View;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Drags a view's touch gesture over registered drop zones: a zone is hit when the finger's raw
 * screen position lies in the zone's on-screen rectangle.
 */
public class DragDropSimpleManager {

	public interface DropZoneListener {
		void OnDragZoneEntered(View zone, Object item);

		void OnDragZoneLeft(View zone, Object item);

		void OnDropped(View zone, Object item);
	}

	private static DragDropSimpleManager instance;
	private final Map<View, DropZoneListener> dropZones = new LinkedHashMap<View, DropZoneListener>();

	public static DragDropSimpleManager getInstance() {
		if (instance == null) {
			instance = new DragDropSimpleManager();
		}
		return instance;
	}

	/** Starts afresh for the screen, forgetting the drop zones of an earlier one. */
	public void init(Activity activity) {
		dropZones.clear();
	}

	public void addDropZone(View zone, DropZoneListener listener) {
		dropZones.put(zone, listener);
	}

	/** The rest of the touch gesture on view drags item, until the finger lifts. */
	public void startDragging(final View view, final Object item) {
		view.setOnTouchListener(new View.OnTouchListener() {
			View currentZone;

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				View zone = zoneAt(event.getRawX(), event.getRawY());
				int action = event.getActionMasked();
				if (action == MotionEvent.ACTION_UP
						|| action == MotionEvent.ACTION_CANCEL) {
					view.setOnTouchListener(null);
					if (zone != null && action == MotionEvent.ACTION_UP) {
						dropZones.get(zone).OnDropped(zone, item);
					}
				} else if (zone != currentZone) {
					if (currentZone != null) {
						dropZones.get(currentZone).OnDragZoneLeft(currentZone, item);
					}
					if (zone != null) {
						dropZones.get(zone).OnDragZoneEntered(zone, item);
					}
					currentZone = zone;
				}
				return false;
			}
		});
	}

	private View zoneAt(float rawX, float rawY) {
		int[] location = new int[2];
		for (View zone : dropZones.keySet()) {
			zone.getLocationOnScreen(location);
			if (rawX >= location[0] && rawX < location[0] + zone.getWidth()
					&& rawY >= location[1]
					&& rawY < location[1] + zone.getHeight()) {
				return zone;
			}
		}
		return null;
	}
}

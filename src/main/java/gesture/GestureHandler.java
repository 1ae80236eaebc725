package gesture;

import android.content.Context;
import android.graphics.PointF;
import android.view.MotionEvent;

/**
 * Defines base methods for handling gestures
 */
public abstract class GestureHandler {

	/**
	 * The host is required for gesture management that interacts with
	 * it. This interface doesn't restrict the host from implementing
	 * other interfaces in order to enhance this gesture manager.
	 */
	public interface GestureHost {
		int getMinPointers();

		int getMaxPointers();

		Context getContext();
	}

	/**
	 * Clamps value into [min, max], then pulls it onto snapTo when it lies within one hundredth of
	 * the range. Example: min 0 and max 100 give an offset of 1, so 50.9 becomes 50 while 51.2
	 * stays.
	 */
	private static float snap(float snapTo, float value, float min, float max) {
		if (value < min) {
			value = min;
		}

		if (value > max) {
			value = max;
		}

		float offset = (max - min) / 50f / 2f;

		if (value >= snapTo - offset && value <= snapTo + offset) {
			value = snapTo;
		}
		return value;
	}

	GestureType type;

	/**
	 * False until setEnabled(true) is called. While false, onTouchEvent returns false and
	 * subclasses see no events.
	 */
	private boolean enabled;

	private PointF[] points;

	/**
	 * Sole constructor of this handler
	 *
	 * @param host the host that manages this gesture
	 */
	GestureHandler(GestureHost host, int pointers) {
		//Creates a series of "PointF" entries, with a count
		//specified by "pointers". The handling subclasses
		//store the tracked pointer positions in them.
		points = new PointF[pointers];
		// Each slot gets its own PointF, so getPoint never returns null for an index below
		// pointers. Higher indices throw.
		for (int i = 0; i < pointers; i++) {
			points[i] = new PointF(0, 0);
		}
	}

	/**
	 * Resolves input from this gesture to the given values.
	 *
	 * @param progress progress value to compute
	 * @param min      minimum value
	 * @param max      maximum value
	 * @return an updated progress value
	 */
	public final float resolve(float progress, float min, float max) {
		//The computed target is clamped to [min, max] and
		//snapped back to the current progress when it lies
		//within a small offset of it.
		return snap(progress, computeTarget(progress, min, max), min, max);
	}

	/**
	 * Computes a target progress value
	 *
	 * @param progress progress value to compute
	 * @param min      minimum value
	 * @param max      maximum value
	 * @return an updated progress value
	 */
	protected abstract float computeTarget(float progress, float min, float max);

	/**
	 * Gets this gesture's type
	 *
	 * @return {@link GestureType}
	 */
	public final GestureType getType() {
		return type;
	}

	/**
	 * Gets a point from this gesture
	 *
	 * @param p the point to fetch
	 * @return a {@link PointF}
	 */
	protected final PointF getPoint(int p) {
		return points[p];
	}

	/**
	 * Gets all points from this gesture
	 *
	 * @return an array of {@link PointF} elements
	 */
	public final PointF[] getPoints() {
		// Returns the live array, not a copy, so writes through it change the tracked positions.
		return points;
	}

	/**
	 * Handles a touch event from this gesture
	 *
	 * @return whether the touch event was handled or not
	 */
	protected abstract boolean handleTouch(MotionEvent event);

	/**
	 * Pass MotionEvent's to this gesture handler
	 *
	 * @param event MotionEvent to pass
	 */
	public final boolean onTouchEvent(MotionEvent event) {
		if (!enabled) {
			return false;
		}
		return handleTouch(event);
	}

	public void setEnabled(boolean isEnabled) {
		enabled = isEnabled;
	}

	protected final void setType(GestureType gestureType) {
		type = gestureType;
	}

}

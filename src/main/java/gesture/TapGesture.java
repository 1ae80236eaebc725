package gesture;

import android.view.GestureDetector;
import android.view.MotionEvent;

/**
 * Implement tap gesture capabilities. This includes:
 * <p>
 * - Tap
 * - Long tap
 */
public class TapGesture extends GestureHandler {

	private boolean touched;

	//Detects single taps and long presses
	private GestureDetector detector;

	public TapGesture(GestureHost host) {
		super(host, 1);

		detector = new GestureDetector(host.getContext(), new GestureDetector.SimpleOnGestureListener() {
			@Override
			public void onLongPress(MotionEvent event) {
				touched = true;
				// The type is set only here or on a single tap, so getType returns null until the
				// first tap or long press.
				setType(GestureType.LONG_TAP);
			}

			@Override
			public boolean onSingleTapUp(MotionEvent event) {
				touched = true;
				setType(GestureType.TAP);
				return true;
			}
		});

		detector.setIsLongpressEnabled(true);
	}

	/**
	 * Tap and long tap gestures do return 0f when
	 * a progress value is queried
	 */
	@Override
	public float computeTarget(float progress, float min, float max) {
		return 0f;
	}

	@Override
	protected boolean handleTouch(MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			// Cleared at finger down. Once a tap or long press fires, later events of the same
			// gesture still return true.
			touched = false;
		}

		detector.onTouchEvent(event);
		if (touched) {
			getPoint(0).x = event.getX();
			getPoint(0).y = event.getY();

			return true;
		}
		return false;
	}
}

package gesture;

import android.os.Build;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

/**
 * Implements pinch gesture capabilities
 */
public class PinchGesture extends GestureHandler {

	private boolean scaled;
	private float scaleDelta = 0f;
	private ScaleGestureDetector detector;

	public PinchGesture(GestureHost host) {
		super(host, 2);

		setType(GestureType.PINCH);

		detector = new ScaleGestureDetector(host.getContext(), new ScaleGestureDetector.SimpleOnScaleGestureListener() {
			@Override
			public boolean onScale(ScaleGestureDetector detector) {
				scaled = true;
				// Maps the detector's factor to a signed delta. A factor of 1.1 gives 0.2, which
				// over a 0 to 100 range moves progress by 20. A factor of 0.95 gives -0.1.
				scaleDelta = (detector.getScaleFactor() - 1) * 2;
				return true;
			}
		});

		//Quick scale (double tap + drag) is disabled
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			detector.setQuickScaleEnabled(false);
		}
	}

	@Override
	public float computeTarget(float progress, float min, float max) {
		//The scale delta is applied proportionally to the
		//whole value range
		return progress + (getScaleDelta() * (max - min));
	}

	@Override
	protected boolean handleTouch(MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			// Reset only at the first finger down, so scaled stays true for the rest of the
			// gesture once a scale is seen.
			scaled = false;
		}

		detector.onTouchEvent(event);
		if (scaled) {
			//Input is tracked at X/Y
			getPoint(0).x = event.getX(0);
			getPoint(0).y = event.getY(0);

			if (event.getPointerCount() > 1) {
				//The second pointer is tracked as well
				getPoint(1).x = event.getX(1);
				getPoint(1).y = event.getY(1);
			}
		}
		return scaled;
	}

	protected float getScaleDelta() {
		return scaleDelta;
	}
}

/*
 * Constants mapping the gesture mode names to their R.styleable.GestureView indexes, so code
 * reading those attributes avoids the generated names.
 */
package attrs;

import com.pridevio.progress.R;

/**
 * Indexes of the gesture mode attributes within R.styleable.GestureView (res/values/attrs.xml).
 */
public final class Styleable {
	public static final int PINCH_MODE = R.styleable.GestureView_pinchMode;
	public static final int SCROLL_HORIZONTAL_MODE = R.styleable.GestureView_scrollHorizontalMode;
	public static final int SCROLL_VERTICAL_MODE = R.styleable.GestureView_scrollVerticalMode;
	public static final int TAP_MODE = R.styleable.GestureView_tapMode;
	public static final int LONG_TAP_MODE = R.styleable.GestureView_longTapMode;

	/**
	 * The private constructor keeps the constant holder from being created.
	 */
	private Styleable() {
	}
}

/*
 * Reads five gesture-mode integers from a TypedArray once, in the constructor, and each one falls
 * back to the value of its GestureAction default. The integers are stored raw and converted
 * through GestureAction.fromValue on every getter call, so how a value maps to an action is
 * decided there.
 */
package gesture;

import android.content.res.TypedArray;

import attrs.Styleable;

/**
 * Creates a "gesture configuration" object from the given
 * attributes. Each value is stored as an integer and resolved
 * to its mode when queried.
 *
 * @see GestureAction
 */
public class GestureConfig {

	private int pinchMode, scrollHorizontalMode, scrollVerticalMode, tapMode, longTapMode;

	/**
	 * Only reads from the TypedArray and does not keep it, so the caller still owns it and is
	 * responsible for recycling it.
	 */
	public GestureConfig(TypedArray attrs) {
		pinchMode = attrs.getInteger(Styleable.PINCH_MODE, GestureAction.DEFAULT_PINCH.getValue());
		scrollHorizontalMode = attrs.getInteger(Styleable.SCROLL_HORIZONTAL_MODE, GestureAction.DEFAULT_SCROLL_HORIZONTAL.getValue());
		tapMode = attrs.getInteger(Styleable.TAP_MODE, GestureAction.DEFAULT_TAP.getValue());
		longTapMode = attrs.getInteger(Styleable.LONG_TAP_MODE, GestureAction.DEFAULT_LONG_TAP.getValue());
		scrollVerticalMode = attrs.getInteger(Styleable.SCROLL_VERTICAL_MODE, GestureAction.DEFAULT_SCROLL_VERTICAL.getValue());
	}

	private GestureAction modeOf(int value) {
		return GestureAction.fromValue(value);
	}

	public GestureAction getScrollHorizontalMode() {
		return modeOf(scrollHorizontalMode);
	}

	public GestureAction getTapMode() {
		return modeOf(tapMode);
	}

	public GestureAction getLongTapMode() {
		return modeOf(longTapMode);
	}

	public GestureAction getPinchMode() {
		return modeOf(pinchMode);
	}

	public GestureAction getScrollVerticalMode() {
		return modeOf(scrollVerticalMode);
	}
}

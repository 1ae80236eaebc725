package gesture;

/**
 * This class defines the gesture types supported out
 * of the box.
 */
public enum GestureType {

	PINCH(GestureMode.CONTINUOUS),
	TAP(GestureMode.ONE_SHOT),
	LONG_TAP(GestureMode.ONE_SHOT),
	SCROLL_HORIZONTAL(GestureMode.CONTINUOUS),
	SCROLL_VERTICAL(GestureMode.CONTINUOUS);

	private GestureMode mode;

	GestureType(GestureMode mode) {
		this.mode = mode;
	}

	/**
	 * Checks if this gesture type supports the given mode.
	 * If the provided value is NONE, this method must return
	 * "true".
	 *
	 * @param otherMode mode to check against
	 * @return whether the mode is supported or not
	 */
	public boolean supports(GestureAction otherMode) {
		// NONE short-circuits, so its mode is never read; any other action must share this type's
		// mode. A null argument throws NullPointerException.
		return otherMode == GestureAction.NONE || otherMode.getMode() == mode;
	}
}

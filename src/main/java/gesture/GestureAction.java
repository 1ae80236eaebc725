package gesture;

/**
 * What a gesture does to its host's progress value. Each action has the value of the matching
 * enum of the mode attributes in res/values/attrs.xml and the {@link GestureMode} of the gestures
 * that can carry it.
 */
public enum GestureAction {
	/**
	 * The gesture is ignored. Every gesture type supports it.
	 */
	NONE(0, null),
	/**
	 * The gesture moves the progress value while it lasts (pinch, scroll).
	 */
	ADJUST_PROGRESS(1, GestureMode.CONTINUOUS),
	/**
	 * The gesture sets the progress value once, to what its handler resolves (tap, long tap).
	 */
	RESET_PROGRESS(2, GestureMode.ONE_SHOT);

	public static final GestureAction DEFAULT_PINCH = ADJUST_PROGRESS;
	public static final GestureAction DEFAULT_SCROLL_HORIZONTAL = ADJUST_PROGRESS;
	public static final GestureAction DEFAULT_SCROLL_VERTICAL = NONE;
	public static final GestureAction DEFAULT_TAP = RESET_PROGRESS;
	public static final GestureAction DEFAULT_LONG_TAP = NONE;

	private final int value;
	private final GestureMode mode;

	GestureAction(int value, GestureMode mode) {
		this.value = value;
		this.mode = mode;
	}

	public int getValue() {
		return value;
	}

	public GestureMode getMode() {
		return mode;
	}

	/**
	 * The action with the given attribute value; NONE for a value no action has.
	 */
	public static GestureAction fromValue(int value) {
		for (GestureAction action : values()) {
			if (action.value == value) {
				return action;
			}
		}
		return NONE;
	}
}

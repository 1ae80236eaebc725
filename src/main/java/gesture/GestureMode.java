package gesture;

/**
 * Defines gesture modes
 */
public enum GestureMode {
	/**
	 * One shot mode. The gesture is handled once.
	 */
	ONE_SHOT,
	/**
	 * The gesture has to be continuously tracked
	 */
	CONTINUOUS
}

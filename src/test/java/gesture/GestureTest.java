/*
 * Robolectric tests that check the gesture settings read from GestureView styled attributes, which
 * actions each gesture type accepts, and how the pinch and tap handlers react to built
 * MotionEvents. Every handler shares one host that allows one or two pointers and supplies the
 * application context. Events come from the fingers and touch helpers, and the tap tests advance
 * the main looper past the long-press timeout so delayed work runs before the type is read. Each
 * handler is switched on with setEnabled(true) before it is fed events; the last test expects a
 * handler left off to ignore them.
 */
package gesture;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.PointF;
import android.os.Looper;
import android.os.SystemClock;
import android.view.InputDevice;
import android.view.MotionEvent;
import android.view.MotionEvent.PointerCoords;
import android.view.MotionEvent.PointerProperties;
import android.view.ViewConfiguration;

import com.pridevio.progress.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class GestureTest {
	/**
	 * Shared by every handler here; allowing one or two pointers covers what fingers builds, which
	 * is never more than two.
	 */
	private final GestureHandler.GestureHost host = new GestureHandler.GestureHost() {
		public int getMinPointers() {
			return 1;
		}

		public int getMaxPointers() {
			return 2;
		}

		public Context getContext() {
			return RuntimeEnvironment.getApplication();
		}
	};
	/**
	 * Read once when the test instance is built; the long-press half of the tap test takes a fresh
	 * time instead, because idlePastLongPress has moved Robolectric's clock forward by then.
	 */
	private final long down = SystemClock.uptimeMillis();

	/**
	 * Resolves the built attributes against R.styleable.GestureView, so GestureConfig reads a
	 * TypedArray the same way a view would during inflation.
	 */
	private GestureConfig config(Robolectric.AttributeSetBuilder attributes) {
		TypedArray array = RuntimeEnvironment.getApplication()
				.obtainStyledAttributes(attributes.build(), R.styleable.GestureView);
		return new GestureConfig(array);
	}

	@Test
	public void configGivesEachGestureItsOwnActionOrItsDefault() {
		GestureConfig set = config(Robolectric.buildAttributeSet()
				.addAttribute(R.attr.scrollHorizontalMode, "none")
				.addAttribute(R.attr.scrollVerticalMode, "adjustProgress")
				.addAttribute(R.attr.tapMode, "none")
				.addAttribute(R.attr.longTapMode, "resetProgress"));
		// pinchMode is never set above, so this checks its default; each of the other four is set
		// to a value that differs from its default below (tapMode, for example, defaults to
		// RESET_PROGRESS but is set to NONE).
		assertEquals(GestureAction.ADJUST_PROGRESS, set.getPinchMode());
		assertEquals(GestureAction.NONE, set.getScrollHorizontalMode());
		assertEquals(GestureAction.ADJUST_PROGRESS, set.getScrollVerticalMode());
		assertEquals(GestureAction.NONE, set.getTapMode());
		assertEquals(GestureAction.RESET_PROGRESS, set.getLongTapMode());

		// With no attributes at all, pinch and horizontal scroll adjust progress, tap resets it,
		// and vertical scroll and long tap do nothing.
		GestureConfig defaults = config(Robolectric.buildAttributeSet());
		assertEquals(GestureAction.ADJUST_PROGRESS, defaults.getPinchMode());
		assertEquals(GestureAction.ADJUST_PROGRESS, defaults.getScrollHorizontalMode());
		assertEquals(GestureAction.NONE, defaults.getScrollVerticalMode());
		assertEquals(GestureAction.RESET_PROGRESS, defaults.getTapMode());
		assertEquals(GestureAction.NONE, defaults.getLongTapMode());
	}

	@Test
	public void typesSupportNoneAndTheActionsOfTheirOwnMode() {
		for (GestureType type : GestureType.values()) {
			// TAP and LONG_TAP are expected to support RESET_PROGRESS and not ADJUST_PROGRESS,
			// every other type the reverse, and all of them NONE.
			boolean oneShot = type == GestureType.TAP || type == GestureType.LONG_TAP;
			assertTrue(type.supports(GestureAction.NONE));
			assertEquals(!oneShot, type.supports(GestureAction.ADJUST_PROGRESS));
			assertEquals(oneShot, type.supports(GestureAction.RESET_PROGRESS));
		}
	}

	/** Fingers at 500 -/+ span / 2 on a line, the first alone at ACTION_DOWN. */
	private MotionEvent fingers(int action, float span) {
		// ACTION_DOWN carries only the first finger; every other action carries both, so the
		// pointer-down event can name the second at index 1.
		int count = action == MotionEvent.ACTION_DOWN ? 1 : 2;
		PointerProperties[] properties = new PointerProperties[count];
		PointerCoords[] coords = new PointerCoords[count];
		for (int i = 0; i < count; i++) {
			properties[i] = new PointerProperties();
			properties[i].id = i;
			properties[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
			coords[i] = new PointerCoords();
			// Example: span 200 puts finger 0 at x 400 and finger 1 at x 600; span 440 gives 280
			// and 720.
			coords[i].x = 500 + (i == 0 ? -span : span) / 2;
			coords[i].y = 500;
		}
		// Every event of one pinch shares the down time and the event time down + 10; only the
		// coordinates tell the moves apart.
		return MotionEvent.obtain(down, down + 10, action, count, properties, coords, 0, 0, 1, 1, 0, 0,
				InputDevice.SOURCE_TOUCHSCREEN, 0);
	}

	/** Fingers put down 200 apart that move apart to each span in turn. */
	private PinchGesture pinch(float... spans) {
		PinchGesture pinch = new PinchGesture(host);
		pinch.setEnabled(true);
		pinch.onTouchEvent(fingers(MotionEvent.ACTION_DOWN, 200));
		// Shifting 1 by ACTION_POINTER_INDEX_SHIFT packs pointer index 1 into the action, marking
		// finger 1 as the one going down.
		pinch.onTouchEvent(fingers(MotionEvent.ACTION_POINTER_DOWN | 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT, 200));
		for (float span : spans) {
			// Each move has to be consumed, or the calling test fails here.
			assertTrue(pinch.onTouchEvent(fingers(MotionEvent.ACTION_MOVE, span)));
		}
		return pinch;
	}

	@Test
	public void pinchMovesProgressByItsScaleAndATinyOneSnapsBack() {
		// The first move starts the scale (factor 1), the second scales by 440 / 400 = 1.1.
		assertEquals(70, pinch(400, 440).resolve(50, 0, 100), 0.01);
		// 401.6 / 400 is a factor of 1.004; at the rate above, where 1.1 adds 20, that adds 0.8,
		// giving a computed target of 50.8, which resolve is expected to drop as too small,
		// keeping 50.
		PinchGesture tiny = pinch(400, 401.6f);
		assertEquals(50.8, tiny.computeTarget(50, 0, 100), 0.01);
		assertEquals(50, tiny.resolve(50, 0, 100), 0);
	}

	private static MotionEvent touch(int action, long downTime, long time) {
		// One pointer at (30, 40) with no meta state; DOWN and UP of one tap are given the same
		// down time.
		return MotionEvent.obtain(downTime, time, action, 30, 40, 0);
	}

	@Test
	public void tapSetsTapAndItsPointAndALongPressSetsLongTap() {
		TapGesture tap = new TapGesture(host);
		tap.setEnabled(true);
		tap.onTouchEvent(touch(MotionEvent.ACTION_DOWN, down, down));
		assertTrue(tap.onTouchEvent(touch(MotionEvent.ACTION_UP, down, down + 50)));
		// Letting a pending long-press check run after the quick UP proves that a fast release
		// stays TAP.
		idlePastLongPress();
		assertEquals(GestureType.TAP, tap.getType());
		assertEquals(new PointF(30, 40), tap.getPoints()[0]);

		TapGesture press = new TapGesture(host);
		press.setEnabled(true);
		long now = SystemClock.uptimeMillis();
		// The DOWN on its own is expected not to be consumed; LONG_TAP appears only after the
		// looper passes the timeout.
		assertFalse(press.onTouchEvent(touch(MotionEvent.ACTION_DOWN, now, now)));
		idlePastLongPress();
		assertEquals(GestureType.LONG_TAP, press.getType());
		// The UP after a long press is expected to be consumed without turning the type back into
		// TAP.
		assertTrue(press.onTouchEvent(touch(MotionEvent.ACTION_UP, now, SystemClock.uptimeMillis())));
		assertEquals(GestureType.LONG_TAP, press.getType());
	}

	private static void idlePastLongPress() {
		// Runs the main looper and Robolectric's clock 100 ms past the platform's long-press
		// timeout, so messages delayed up to then are handled.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getLongPressTimeout() + 100));
	}

	@Test
	public void handlerNotEnabledIgnoresEvents() {
		TapGesture tap = new TapGesture(host);
		// setEnabled is never called, so both events are expected to be refused and no type
		// recorded.
		assertFalse(tap.onTouchEvent(touch(MotionEvent.ACTION_DOWN, down, down)));
		assertFalse(tap.onTouchEvent(touch(MotionEvent.ACTION_UP, down, down + 50)));
		assertNull(tap.getType());
	}
}

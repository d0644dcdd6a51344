/*
 * Gives a three-sensor device a common base. Subclasses supply the three readings and register and
 * unregister their sources, while start and stop simply call those two methods. The P reading
 * comes from a touch listener that callers attach to their view. That reading changes only while
 * consumeTouch is true, and it is then the last touch pressure times 100, rounded.
 */
package pl.garrevo.sajer.smartdevice;

import android.app.Activity;
import android.view.MotionEvent;
import android.view.View;

/**
 * A pen with three sensors, read through getValue1..3 while it is registered. Sensor P is the
 * touch pressure on the view given the touch listener, in percent; it is followed only while the
 * device consumes touches, and drops to 0 when the touch ends.
 */
public abstract class DeviceBase {

	protected Activity activity;
	/**
	 * While false, the listener returns false so touches reach the view as usual and sensorP keeps
	 * its last value.
	 */
	protected boolean consumeTouch = false;
	/**
	 * Volatile because the touch listener writes it on the UI thread while getSensorP may be read
	 * from another thread.
	 */
	private volatile int sensorP = 0;

	private final View.OnTouchListener touchListener = new View.OnTouchListener() {
		@Override
		public boolean onTouch(View view, MotionEvent event) {
			if (!consumeTouch) {
				return false;
			}
			int action = event.getActionMasked();
			// A lifted or cancelled touch resets the reading, so a released pen never keeps
			// reporting its last pressure.
			if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
				sensorP = 0;
			} else {
				// A pressure of 0.42 gives 42; the value is not clamped, so a pressure above 1.0
				// yields more than 100.
				sensorP = Math.round(event.getPressure() * 100);
			}
			// Returning true consumes the event, so the view's own touch handling does not run
			// while the device consumes touches.
			return true;
		}
	};

	public DeviceBase(final Activity activity) {

		this.activity = activity;
	}

	public abstract int getValue1();

	public abstract int getValue2();

	public abstract int getValue3();

	public abstract void register();

	public abstract void unregister();

	public int getSensorA() {

		return getValue1();
	}

	public int getSensorB() {

		return getValue2();
	}

	public int getSensorC() {

		return getValue3();
	}

	public int getSensorP() {

		return sensorP;
	}

	public View.OnTouchListener getTouchListener() {

		return touchListener;
	}

	public void start() {

		register();
	}

	public void stop() {

		unregister();
	}
}

/*
 * Stand-in for android-wheel's OnWheelChangedListener (no registry serves android-wheel): told
 * when a WheelView's current item changes.
 */
package kankan.wheel.widget;

public interface OnWheelChangedListener {
    void onChanged(WheelView wheel, int oldValue, int newValue);
}

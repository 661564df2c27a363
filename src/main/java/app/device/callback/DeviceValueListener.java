/*
 * Callbacks for pressure, temperature and on/off switch changes from a device.
 */
package app.device.callback;

public interface DeviceValueListener {
    void onPressureChanged(int value);
    void onTemperatureChanged(int value);
    void onSwitchChanged(boolean isOn);
}

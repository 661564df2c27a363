/*
 * Callback that DataFrame.parse calls once for each frame that passes its checks.
 */
package protocol;

/**
 * Receives the frames that DataFrame.parse takes from the device's notifications.
 */
public interface BleDataListener {

    void onDataReceived(DataFrame frame);
}

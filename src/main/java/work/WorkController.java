/*
 * Joins the screen to WorkPresenter by passing itself to the presenter as its ValueCallback and
 * forwarding the values it receives to the DeviceValueListener. The screen drives the presenter
 * through the methods below. The only state kept here is the paused flag: setPaused sets it, and
 * startWork, stopWork and release clear it.
 */
package work;

import app.callback2.ValueCallback;
import app.device.callback.DeviceValueListener;

import device.cww.WorkPresenter;

/**
 * Drives the cww work screen: the device frames and the one-second order countdown run in
 * WorkPresenter, whose callbacks reach the screen as remaining seconds (onPressureChanged), elapsed
 * seconds (onTemperatureChanged) and the alert state (onSwitchChanged, false while alerting).
 */
public class WorkController implements ValueCallback {
    private final DeviceValueListener listener;
    private final WorkPresenter presenter;
    private boolean paused;

    public WorkController(DeviceValueListener listener) {
        this.listener = listener;
        this.presenter = new WorkPresenter(this);
    }

    @Override
    public void setFirst(int remaining) {
        listener.onPressureChanged(remaining);
    }

    @Override
    public void setSecond(int elapsed) {
        listener.onTemperatureChanged(elapsed);
    }

    @Override
    public void setEnabled(boolean enabled) {
        listener.onSwitchChanged(enabled);
    }

    /** The device reported that its output stopped. */
    @Override
    public void onStop() {
        // Unlike stopWork, this leaves paused as it was.
        presenter.stopRunning();
    }

    /**
     * The third value is ignored; nothing forwards it to the listener.
     */
    @Override
    public void setThird(int temperature) {
    }

    public void onDataReceived(byte[] data) {
        presenter.onBleData(data);
    }

    public void setRemainingSeconds(int seconds) {
        presenter.setRemainingTime(seconds);
    }

    public int getRemainingSeconds() {
        return presenter.getRemainingTime();
    }

    public int getElapsedSeconds() {
        return presenter.getElapsedTime();
    }

    /** A granted order time makes the screen ready to work and starts the countdown thread. */
    public void resetCountdown() {
        // Readiness is taken from hasRemainingTime at this moment, and the timer thread is started
        // either way.
        presenter.setReady(presenter.hasRemainingTime());
        presenter.startTimerThread();
    }

    public void clearRecords() {
        presenter.resetElapsedTime();
    }

    /** After the order time ran out a new verification is needed. */
    public void refreshState() {
        presenter.reset();
        // Setting readiness last makes it false whatever reset leaves behind.
        presenter.setReady(false);
    }

    public void startWork() {
        // Clearing paused here means a start after a pause no longer reports as paused.
        paused = false;
        presenter.startRunning();
    }

    public void stopWork() {
        paused = false;
        presenter.stopRunning();
    }

    /**
     * Pause and resume reuse stopRunning and startRunning, so paused is the only thing that tells
     * a pause apart from stopWork.
     */
    public void setPaused(boolean paused) {
        this.paused = paused;
        if (paused) {
            presenter.stopRunning();
        } else {
            presenter.startRunning();
        }
    }

    public boolean isPaused() {
        return paused;
    }

    public boolean isRunning() {
        return presenter.isRunning();
    }

    public boolean isReady() {
        return presenter.isReady();
    }

    public boolean isBusy() {
        return presenter.isBusy();
    }

    /** The link dropped: output stops and a pending alert is cleared. */
    public void release() {
        // stopWork also clears paused, so a link drop during a pause leaves no paused state.
        stopWork();
        presenter.markIdle();
    }

    /** The screen is closing: the countdown thread ends. */
    public void disconnect() {
        presenter.stopTimer();
    }
}

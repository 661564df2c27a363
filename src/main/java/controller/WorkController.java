/*
 * Wraps the device presenter one to one and adds only the paused flag. start, stop and setPaused
 * all end in startRunning or stopRunning. initCountdown must run before work, so the presenter is
 * marked ready and its timer thread exists. release ends that thread when the screen closes.
 */
package controller;

import app.callback.WorkCallback;

/**
 * Drives the K23 work screen over device.k23.WorkController, which parses the device frames and
 * runs the one-second order countdown; its callbacks reach the screen as remaining seconds
 * (setFirst), operation seconds (setSecond) and the water state (setEnabled, false while the
 * bottle alarm is on).
 */
public class WorkController {
    private final device.k23.WorkController presenter;
    /**
     * Known only here; the presenter sees a pause as an ordinary stop.
     */
    private boolean paused;

    public WorkController(WorkCallback listener) {
        presenter = new device.k23.WorkController(listener);
    }

    public void handleResponse(byte[] data) {
        presenter.onBleData(data);
    }

    public void setRemainingTime(int seconds) {
        presenter.setRemainingTime(seconds);
    }

    /** A granted order time authorizes work and starts the countdown thread. */
    public void initCountdown() {
        // Ready only if hasRemainingTime holds, so setRemainingTime must come first.
        presenter.setReady(presenter.hasRemainingTime());
        presenter.startTimerThread();
    }

    public int getOperationTime() {
        return presenter.getElapsedTime();
    }

    /**
     * Same value as getOperationTime; both read the presenter's elapsed time.
     */
    public int getElapsedTime() {
        return presenter.getElapsedTime();
    }

    public void resetOperationTime() {
        presenter.resetElapsedTime();
    }

    /** The order time ran out: a new verification is needed before the next start. */
    public void finishOrder() {
        // Resets the presenter first, then withdraws readiness, so isAuthorized is false
        // afterwards.
        presenter.reset();
        presenter.setReady(false);
    }

    public boolean isAuthorized() {
        return presenter.isReady();
    }

    public boolean isBusy() {
        return presenter.isBusy();
    }

    public boolean isRunning() {
        return presenter.isRunning();
    }

    public void start() {
        paused = false;
        presenter.startRunning();
    }

    public void stop() {
        // A stop also clears the pause, so isPaused is false after stop or onDisconnected.
        paused = false;
        presenter.stopRunning();
    }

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

    /** The link dropped: output stops and a pending alarm is cleared. */
    public void onDisconnected() {
        stop();
        presenter.markIdle();
    }

    /** The screen is closing: the countdown thread ends. */
    public void release() {
        presenter.stopTimer();
    }
}

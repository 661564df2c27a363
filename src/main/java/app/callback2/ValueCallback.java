/*
 * Declares setters for three integers and a first-only flag, plus a stop notification.
 */
package app.callback2;

public interface ValueCallback {
    void setFirst(int id);

    void setSecond(int multiplier);

    void setEnabled(boolean firstOnly);

    void onStop();

    void setThird(int value);
}

/*
 * Declares the setters a caller uses to pass two integers and an enabled flag.
 */
package app.callback;

public interface WorkCallback {
    void setFirst(int id);

    void setSecond(int offset);

    void setEnabled(boolean enabled);
}

/*
 * Declares a single refresh callback for implementers to update themselves.
 */
package app.offsets;

public interface Updatable {
    public void refresh();
}

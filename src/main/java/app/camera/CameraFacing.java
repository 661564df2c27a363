/*
 * Two camera directions, indexed by ordinal from Android's facing value in CameraOpener.
 */
package app.camera;

public enum CameraFacing {
    BACK,
    FRONT
}

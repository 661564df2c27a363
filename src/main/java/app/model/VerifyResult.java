/*
 * Exposes only success, which stays false unless a value is filled in.
 */
package app.model;

/**
 * 换粉验证接口返回
 */
public class VerifyResult {
    private boolean success;

    public boolean isSuccess() {
        return success;
    }
}

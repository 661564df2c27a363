/*
 * Read-only carrier: both fields have getters only and stay null until filled in.
 */
package app.model.program;

/**
 * 换粉接口返回: data 可为空, 失败时 messages 为提示
 */
public class PowderResponse {
    private PowderData data;
    private String messages;

    public PowderData getData() {
        return data;
    }

    public String getMessages() {
        return messages;
    }
}

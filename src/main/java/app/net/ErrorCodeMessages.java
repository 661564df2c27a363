/*
 * Turns a server error code string into a localized message from the app's string resources, and
 * falls back to the message the caller already holds. The single static method walks a chain of
 * exact string comparisons: the first match replaces msg, and an unknown code passes msg through
 * untouched. It keeps no state, and Context is used only to resolve resources.
 */
package app.net;

import android.content.Context;

import com.dj.djmshare.R;

public class ErrorCodeMessages {

    /**
     * 根据codes获取对应的提示信息
     */
    public static String getMessage(Context context, String codes, String msg) {
        // codes must not be null, or equals throws before any branch is tried; matching is exact,
        // so " 501" or "12001 " fall through to the caller's msg.
        if (codes.equals("501")) {
            msg = context.getString(R.string.response_code_tips_501);
        } else if (codes.equals("-1001")) {
            msg = context.getString(R.string.response_code_tips_1001);
        } else if (codes.equals("11001")) {
            msg = context.getString(R.string.response_code_tips_11001);
        } else if (codes.equals("12001")) {
            msg = context.getString(R.string.response_code_tips_12001);
        } else if (codes.equals("12002")) {
            msg = context.getString(R.string.response_code_tips_12002);
        } else if (codes.equals("12003")) {
            msg = context.getString(R.string.response_code_tips_12003);
        } else if (codes.equals("12004")) {
            msg = context.getString(R.string.response_code_tips_12004);
        } else if (codes.equals("12005")) {
            msg = context.getString(R.string.response_code_tips_12005);
        } else if (codes.equals("12006")) {
            msg = context.getString(R.string.response_code_tips_12006);
        } else if (codes.equals("12007")) {
            msg = context.getString(R.string.response_code_tips_12007);
        } else if (codes.equals("12008")) {
            msg = context.getString(R.string.response_code_tips_12008);
        } else if (codes.equals("12009")) {
            msg = context.getString(R.string.response_code_tips_12009);
        } else if (codes.equals("12010")) {
            msg = context.getString(R.string.response_code_tips_12010);
        } else if (codes.equals("12011")) {
            msg = context.getString(R.string.response_code_tips_12011);
        } else if (codes.equals("12012")) {
            msg = context.getString(R.string.response_code_tips_12012);
        } else if (codes.equals("12013")) {
            msg = context.getString(R.string.response_code_tips_12013);
        } else if (codes.equals("12014")) {
            msg = context.getString(R.string.response_code_tips_12014);
        } else if (codes.equals("12015")) {
            msg = context.getString(R.string.response_code_tips_12015);
        } else if (codes.equals("12016")) {
            msg = context.getString(R.string.response_code_tips_12016);
        } else if (codes.equals("12017")) {
            msg = context.getString(R.string.response_code_tips_12017);
        } else if (codes.equals("12018")) {
            msg = context.getString(R.string.response_code_tips_12018);
        } else if (codes.equals("12019")) {
            msg = context.getString(R.string.response_code_tips_12019);
        }
        // For an unmatched code the result is msg exactly as passed, including null; for example
        // ("12020", "timeout") returns "timeout".
        return msg;
    }

}

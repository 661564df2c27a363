/*
 * Maps a status code given as a string to a localized message, and can show it as a toast.
 * getMessage walks a chain of exact string comparisons, starting from the status itself, so an
 * unknown code comes back as its own text rather than as an empty string. showMessage feeds that
 * result to a toast. For every code it handles, the resource matches the one ResponseCodeMessages
 * uses for the same integer. That class, however, returns "" for unknown codes and covers more
 * codes.
 */
package app.net;

import android.content.Context;
import android.text.TextUtils;

import app.util.ToastUtils;

import com.dj.djmshare.R;

public class StatusCodeMessages {

    /**
     * 根据状态码动态获取对应的提示信息
     */
    public static String getMessage(Context context, String status) {
        // Seeding with the status means an unmatched code is returned unchanged; for example "404"
        // returns "404". ResponseCodeMessages would return "" for 404.
        String message = status;
        // status must not be null, or equals throws; matching is exact and case-sensitive, so
        // "0200" or "200 " fall through and come back as typed.
        if (status.equals("200")) {
            message = context.getString(R.string.response_code_tips_SUCCESS);
        } else if (status.equals("201")) {
            message = context.getString(R.string.response_code_tips_VERIFYMSG);
        } else if (status.equals("202")) {
            message = context.getString(R.string.response_code_tips_UPDATEFAILED);
        } else if (status.equals("203")) {
            message = context.getString(R.string.response_code_tips_DEVICEERROR);
        } else if (status.equals("204")) {
            message = context.getString(R.string.response_code_tips_EMPLOYEEERROR);
        } else if (status.equals("205")) {
            message = context.getString(R.string.response_code_tips_VERIFICATIONERROR);
        } else if (status.equals("206")) {
            message = context.getString(R.string.response_code_tips_DEVICECODE);
        } else if (status.equals("207")) {
            message = context.getString(R.string.response_code_tips_CALLBACKADDRESS);
        } else if (status.equals("208")) {
            message = context.getString(R.string.response_code_tips_VERIFICATIONRESULT);
        } else if (status.equals("209")) {
            message = context.getString(R.string.response_code_tips_NULLMESSAGES);
        } else if (status.equals("210")) {
            message = context.getString(R.string.response_code_tips_CUSTOMERURLERROR);
        } else if (status.equals("300")) {
            message = context.getString(R.string.response_code_tips_VERSIONBIG);
        } else if (status.equals("301")) {
            message = context.getString(R.string.response_code_tips_VERSIONNOTEXIST);
        } else if (status.equals("403")) {
            message = context.getString(R.string.response_code_tips_DECRYPTIONERROR);
        } else if (status.equals("407")) {
            // There is no branch for 401, 411 or 414, so these come back as the raw code string.
            message = context.getString(R.string.response_code_tips_DDVICECODEERROR);
        } else if (status.equals("409")) {
            message = context.getString(R.string.response_code_tips_SHOPNOTEXIST);
        } else if (status.equals("410")) {
            message = context.getString(R.string.response_code_tips_SHOPORGNOTCUSTOM);
        } else if (status.equals("412")) {
            message = context.getString(R.string.response_code_tips_DEVICENOTSHOP);
        } else if (status.equals("413")) {
            message = context.getString(R.string.response_code_tips_DEVICENOTORG);
        } else if (status.equals("415")) {
            message = context.getString(R.string.response_code_tips_DEVICESAVESUCCESS);
        } else if (status.equals("416")) {
            message = context.getString(R.string.response_code_tips_SHOPNOTDEVICRTYPE);
        } else if (status.equals("417")) {
            message = context.getString(R.string.response_code_tips_ORGNOTEXIT);
        } else if (status.equals("418")) {
            message = context.getString(R.string.response_code_tips_DEVICEISSUPPORT);
        } else if (status.equals("419")) {
            message = context.getString(R.string.response_code_tips_DEVICEDEL);
        } else if (status.equals("420")) {
            message = context.getString(R.string.response_code_tips_DEVICETYPEFORBIDDEN);
        } else if (status.equals("421")) {
            message = context.getString(R.string.response_code_tips_DEVICESALEALL);
        } else if (status.equals("422")) {
            message = context.getString(R.string.response_code_tips_DEVICEBUYNUM);
        } else if (status.equals("423")) {
            message = context.getString(R.string.response_code_tips_DEVICENOTYEAR);
        } else if (status.equals("424")) {
            message = context.getString(R.string.response_code_tips_DEVICENOTNUM);
        } else if (status.equals("425")) {
            message = context.getString(R.string.response_code_tips_DEVICENOTSALE);
        } else if (status.equals("426")) {
            message = context.getString(R.string.response_code_tips_CONSUMABLEANALYSIS);
        } else if (status.equals("500")) {
            message = context.getString(R.string.response_code_tips_ERROR);
        } else if (status.equals("501")) {
            message = context.getString(R.string.response_code_tips_DEFAULT);
        } else if (status.equals("502")) {
            message = context.getString(R.string.response_code_tips_DEVICEFAIL);
        } else if (status.equals("503")) {
            message = context.getString(R.string.response_code_tips_OTHERORGERROR);
        } else if (status.equals("504")) {
            message = context.getString(R.string.response_code_tips_USERNAMEFIAL);
        } else if (status.equals("505")) {
            message = context.getString(R.string.response_code_tips_PASSWORDFIAL);
        } else if (status.equals("506")) {
            message = context.getString(R.string.response_code_tips_USRD);
        } else if (status.equals("507")) {
            message = context.getString(R.string.response_code_tips_CONSUMABLEERROR);
        } else if (status.equals("508")) {
            message = context.getString(R.string.response_code_tips_USEING);
        } else if (status.equals("509")) {
            message = context.getString(R.string.response_code_tips_SYSTEMERROR);
        }
        // Either a resource string or the original status, never null for a non-null input.
        return message;
    }

    /**
     * 显示针对返回码的提示
     */
    public static void showMessage(Context context, String status) {
        // Unknown codes arrive here as their own text, not as "".
        String message = getMessage(context, status);
        // Because unknown codes return themselves, this check only suppresses the toast when
        // status is empty or a resource text is empty; any other status shows a toast, either a
        // message or the bare code.
        if (!TextUtils.isEmpty(message)) {
            ToastUtils.showToast(context, message);
        }
    }
}

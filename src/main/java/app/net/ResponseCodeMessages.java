/*
 * Maps an integer response code to a localized message from string resources, and can show that
 * message as a toast. getMessageForCode is a plain switch: each listed code returns one resource
 * string, and any other code returns an empty string. showMessageForCode calls it and shows a
 * toast only when the text is not empty, so unknown codes give no feedback at all. Every code that
 * StatusCodeMessages handles maps to the same resource here, and this table also covers codes that
 * one lacks, such as 220 to 390, 401 and -2 to -6.
 */
package app.net;

import android.content.Context;
import android.text.TextUtils;

import app.util.ToastUtils;

import com.dj.djmshare.R;

public class ResponseCodeMessages {
    /**
     * 根据响应码动态获取对应的提示信息
     */
    public static String getMessageForCode(Context context, int code) {
        // Case order has no effect on matching, and the labels are only loosely grouped. A label
        // that already exists is a compile error, so search the whole switch before adding a code.
        switch (code) {
            case 390:
                return context.getString(R.string.response_code_tips_RESPONSE_CODE_390);
            case 290:
                return context.getString(R.string.response_code_tips_RESPONSE_CODE_290);
            case 281:
                return context.getString(R.string.response_code_tips_RESPONSE_CODE_281);
            case 280:
                return context.getString(R.string.response_code_tips_RESPONSE_CODE_280);
            case 270:
                return context.getString(R.string.response_code_tips_RESPONSE_CODE_270);
            case 260:
                return context.getString(R.string.response_code_tips_RESPONSE_CODE_260);
            case 240:
                return context.getString(R.string.response_code_tips_RESPONSE_CODE_240);
            case 220:
                return context.getString(R.string.response_code_tips_RESPONSE_CODE_220);
            case 210:
                return context.getString(R.string.response_code_tips_CUSTOMERURLERROR);
            case 209:
                return context.getString(R.string.response_code_tips_NULLMESSAGES);
            case 208:
                return context.getString(R.string.response_code_tips_VERIFICATIONRESULT);
            case 207:
                return context.getString(R.string.response_code_tips_CALLBACKADDRESS);
            case 206:
                return context.getString(R.string.response_code_tips_DEVICECODE);
            case 205:
                return context.getString(R.string.response_code_tips_VERIFICATIONERROR);
            case 204:
                return context.getString(R.string.response_code_tips_EMPLOYEEERROR);
            case 203:
                return context.getString(R.string.response_code_tips_DEVICEERROR);
            case 202:
                return context.getString(R.string.response_code_tips_UPDATEFAILED);
            case 201:
                return context.getString(R.string.response_code_tips_VERIFYMSG);
            // 200 also has a message, so showMessageForCode shows a toast on success as well as on
            // errors.
            case 200:
                return context.getString(R.string.response_code_tips_SUCCESS);
            case 410:
                return context.getString(R.string.response_code_tips_SHOPORGNOTCUSTOM);
            case 409:
                return context.getString(R.string.response_code_tips_SHOPNOTEXIST);
            case 412:
                return context.getString(R.string.response_code_tips_DEVICENOTSHOP);
            case 413:
                return context.getString(R.string.response_code_tips_DEVICENOTORG);
            case 415:
                return context.getString(R.string.response_code_tips_DEVICESAVESUCCESS);
            case 416:
                return context.getString(R.string.response_code_tips_SHOPNOTDEVICRTYPE);
            case 417:
                return context.getString(R.string.response_code_tips_ORGNOTEXIT);
            case 418:
                return context.getString(R.string.response_code_tips_DEVICEISSUPPORT);
            case 419:
                return context.getString(R.string.response_code_tips_DEVICEDEL);
            case 420:
                return context.getString(R.string.response_code_tips_DEVICETYPEFORBIDDEN);
            case 421:
                return context.getString(R.string.response_code_tips_DEVICESALEALL);
            case 422:
                return context.getString(R.string.response_code_tips_DEVICEBUYNUM);
            case 423:
                return context.getString(R.string.response_code_tips_DEVICENOTYEAR);
            case 424:
                return context.getString(R.string.response_code_tips_DEVICENOTNUM);
            case 425:
                return context.getString(R.string.response_code_tips_DEVICENOTSALE);
            case 426:
                return context.getString(R.string.response_code_tips_CONSUMABLEANALYSIS);

            // 接口请求结果返回码
            case 401:
                return context.getString(R.string.response_code_tips_RESPONSE_CODE_401);
            case 403:
                return context.getString(R.string.response_code_tips_DECRYPTIONERROR);

            case 300:
                return context.getString(R.string.response_code_tips_VERSIONBIG);
            case 301:
                return context.getString(R.string.response_code_tips_VERSIONNOTEXIST);
            case 302:
                return context.getString(R.string.response_code_tips_RESPONSE_CODE_302);
            case 303:
                return context.getString(R.string.response_code_tips_RESPONSE_CODE_303);
            case 304:
                return context.getString(R.string.response_code_tips_RESPONSE_CODE_304);
            case 305:
                return context.getString(R.string.response_code_tips_RESPONSE_CODE_305);
            case 306:
                return context.getString(R.string.response_code_tips_RESPONSE_CODE_306);
            case 307:
                return context.getString(R.string.response_code_tips_RESPONSE_CODE_307);
            case 308:
                return context.getString(R.string.response_code_tips_RESPONSE_CODE_308);
            case 309:
                return context.getString(R.string.response_code_tips_RESPONSE_CODE_309);
            case 310:
                return context.getString(R.string.response_code_tips_RESPONSE_CODE_310);

            case 320:
                return context.getString(R.string.response_code_tips_RESPONSE_CODE_320);
            case 330:
                return context.getString(R.string.response_code_tips_RESPONSE_CODE_330);
            case 315:
                return context.getString(R.string.response_code_tips_RESPONSE_CODE_315);
            case 407:
                return context.getString(R.string.response_code_tips_DDVICECODEERROR);

            // The only negative codes handled are -2 to -6; -1, -7 and any other negative value
            // reach the default.
            case -6:
                return context.getString(R.string.response_code_tips_ON_NOT_UPDATE);
            case -5:
                return context.getString(R.string.response_code_tips_ON_DATA_ANALYSIS_FAIL);
            case -4:
                return context.getString(R.string.response_code_tips_ON_DATA_FAIL);
            case -3:
                return context.getString(R.string.response_code_tips_ON_ERROR);
            case -2:
                return context.getString(R.string.response_code_tips_ON_ERROR_TIMEOUT);


            case 500:
                return context.getString(R.string.response_code_tips_ERROR);
            case 509:
                return context.getString(R.string.response_code_tips_SYSTEMERROR);
            // Here 501 gives the DEFAULT text, while ErrorCodeMessages maps the string "501" to
            // its own response_code_tips_501 resource, so the same code can show different text
            // depending on which helper is called.
            case 501:
                return context.getString(R.string.response_code_tips_DEFAULT);
            case 502:
                return context.getString(R.string.response_code_tips_DEVICEFAIL);
            case 503:
                return context.getString(R.string.response_code_tips_OTHERORGERROR);
            case 504:
                return context.getString(R.string.response_code_tips_USERNAMEFIAL);
            case 505:
                return context.getString(R.string.response_code_tips_PASSWORDFIAL);
            case 506:
                return context.getString(R.string.response_code_tips_USRD);
            case 507:
                return context.getString(R.string.response_code_tips_CONSUMABLEERROR);
            case 508:
                return context.getString(R.string.response_code_tips_USEING);
            // 其他可能的返回码
            default:
                // Unknown codes return an empty string, never null; for example 404, 411 and 414
                // are not listed and yield "". Callers that show the result directly must check
                // for it.
                return "";
        }
    }

    /**
     * 显示针对返回码的提示
     */
    public static void showMessageForCode(Context context, int code) {
        // Context serves both to resolve the resource and to show the toast.
        String message = getMessageForCode(context, code);
        // Skips the toast for unknown codes, and also for any listed code whose resource text is
        // empty.
        if (!TextUtils.isEmpty(message)) {
            ToastUtils.showToast(context, message);
        }
    }
}

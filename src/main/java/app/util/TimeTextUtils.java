/*
 * Formats counts of minutes or seconds into display strings: a hex hours-and-minutes code, clock
 * strings in HH:MM:SS or MM:SS form with different hour limits, and localized minute and second
 * text. Each public method splits the count itself and relies on the private padding helpers,
 * which differ in how wide a range of hour values they accept.
 */
package app.util;

import com.dj.djmshare.R;
import com.dj.djmshare.app.BaseApplication;

public class TimeTextUtils {
    /**
     * 格式化  x小时x分钟 为16进制数
     * @param tempMinues 分钟数
     * @return 时与分的16进制字符串
     */
    public static String  formatHexMinutes(int tempMinues){
        String hours = "";     // 时
        String res = "";       // 返回值
        String minutes = ""; // 分
        // Hours are capped at 99 but minutes are not, and each part becomes two hex digits with no
        // separator: 90 minutes gives 1 and 30, so "011E", and 125 gives "0205".
        int hr = tempMinues/60 ;// 获取小时
        int min = tempMinues%60;// 获取分钟

        if(hr > 99)
            hr = 99;
        hours =Integer.toHexString(hr).toUpperCase();  // 将 10进制转为16进制并转为大写

        minutes =Integer.toHexString(min).toUpperCase();  // 将 10进制转为16进制

        if(hours.length() == 1){
            hours ="0"+hours;
        }
        if(minutes.length() == 1){
            minutes = "0"+minutes;
        }

        // 返回值， 注意，时与分之间没有 “：”
        res =hours + minutes;
        return res;
    }
    // 格式化x时x分x秒 的字符串显示
    public static String formatHms(int time){

        if(time <=0)
            return "00:00:00";
        if(time < 60){  // 不到60秒
            return  "00:00:" + padTwo(time);
        }
        if(time / 60 < 60){  // 不到一小时
            return   "00:" + padTwo(time / 60)  + ":" + padTwo(time%60);
        }else { // 一小时以上
            // This method always returns three fields: 3725 seconds gives h 1, m 2, s 5, so
            // "01:02:05". At 360000 seconds or more, h reaches 100 and the cap is returned.
            int h  = time/3600;
            if(h > 99)
                return "99:59:59";
            int m = (time%3600)/60;
            int s = time - h*3600 - m*60;
            return  padTwo(h ) + ":" + padTwo(m ) + ":" + padTwo(s);
        }
    }


    // 格式化为 mm:ss，一小时以上为 x时x分x秒，最大99:59:59
    public static String formatHoursMinutesSeconds(int time){

        if(time <=0)
            return "00:00";
        if(time < 60){  // 不到60秒
            return  "00:" + padTwo(time);
        }
        // Under an hour the hours field is left out, so the string has two fields below 3600
        // seconds and three from then on: 600 gives "10:00" and 3600 gives "01:00:00".
        if( time/60 < 60 ){// 不到一小时
            int  m = time/60;
            int s = time - m*60;
            return  padTwo( m) +":"+padTwo(s);

        }else { // 一小时以上
            int h  = time/3600;
            if(h > 99)
                return "99:59:59";
            int m = (time%3600)/60;
            int s = time - h*3600 - m*60;
            // h is at most 99 here, so padHours only ever takes its first two branches.
            return  padHours(h ) + ":" + padTwo(m ) + ":" + padTwo(s);
        }
    }



    // 格式化为 mm:ss，一小时以上为 x时x分x秒，小时数不设上限
    public static String formatHoursMinutesSecondsLong(int time){


        if(time <=0)
            return "00:00";
        if(time < 60){  // 不到60秒
            return  "00:" + padTwo(time);
        }

        if( time/60 < 60 ){// 不到一小时
            int  m = time/60;
            int s = time - m*60;
            return  padTwo( m) +":"+padTwo(s);

        }else { // 一小时以上
            int h  = time/3600;
            // time is at least 3600 in this branch, so m always starts at 60 or more and is
            // reduced to the minutes within the hour: 400000 gives h 111, m 6, s 40, so
            // "111:06:40".
            int m = time/60;
            if(m >= 60){
                m = (time%3600)/60;
            }
            int s = time%60;
            return  padHoursLong(h ) + ":" + padTwo(m ) + ":" + padTwo(s);
        }
    }

    // 格式化 x时x分x秒 的 00:00 最大99:59:59的格式
    public static String formatHoursMinutesSecondsCapped(int time){

        if(time <=0)
            return "00:00";
        if(time < 60){  // 不到60秒
            return  "00:" + padTwo(time);
        }
        if( time/60 < 60){// 不到一小时
            int  m = time/60;
            int s = time - m*60;
            return  padTwo( m) +":"+padTwo(s);

        }else { // 一小时以上

            // Same steps as formatHoursMinutesSeconds, so both return the same string for every
            // input.
            int h  = time/3600;
            if(h > 99)
                return "99:59:59";
            int m = (time%3600)/60;
            int s = time - h*3600 - m*60;
            return  padHours(h ) + ":" + padTwo(m ) + ":" + padTwo(s);
        }
    }


    // 格式化为 x分x秒 的文本
    public static String  formatMinutesSecondsText(int tempSecond) {
        // A zero remainder drops the seconds part: 120 gives 2 plus the min text, and 125 gives 2,
        // the min text, 5 and the second text, joined directly.
        int m = tempSecond/60;
        int s = tempSecond%60;

        if(s==0){
            return m + BaseApplication.getInstance().getResources().getString(R.string.min);
        }else {
            return m + BaseApplication.getInstance().getResources().getString(R.string.min) + s + BaseApplication.getInstance().getResources().getString(R.string.second);
        }
    }
    //  个位数补零
    private static  String  padTwo(int number) {
        String result = "";
        // Only 0 to 9 get a leading zero; negatives and larger numbers come back as plain digits,
        // such as -5 or 123.
        if (number >= 0 && number < 10) {
            result = "0" + Integer.toString(number);
        } else{
            result = number + "";
        }
        return result;
    }
    //  两位数小时补零
    private static  String  padHours(int number) {
        String result = null;
        // Values outside 0 to 9999 match no branch and return null.
        if (number >= 0 && number < 10) {
            result = "0" + Integer.toString(number);
        }else if(number >= 10 && number < 100){
            result = ""+Integer.toString(number);
        } else if (number >= 100 && number < 1000) {
            result = "" + Integer.toString(number);
        }else if (number >= 1000 && number < 10000) {
            result = "" + Integer.toString(number);
        }
        return result;
    }
    //  两位数小时补零
    private static  String  padHoursLong(int number) {
        String result = "";
        if (number >= 0 && number < 10) {
            result = "0" + Integer.toString(number);
        } else if (number >= 10 && number < 100) {
            result = "" + Integer.toString(number);
        } else if (number >= 100 && number < 1000) {
            result = "" + Integer.toString(number);
        } else if (number >= 1000 && number < Integer.MAX_VALUE) {
            result = "" + Integer.toString(number);
        }

        return result;
    }
}

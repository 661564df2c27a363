package app.offsets;

import android.content.Context;
import android.content.SharedPreferences;

import com.dj.djmshare.R;

import java.util.Calendar;
import java.util.GregorianCalendar;

public class StemBranchCalendar {
    private double julianCycle;

    private SharedPreferences prefs;
    private double julianSpan;
    private int baseYear;
    private double adjustedJd;
    private double dayJd;
    String monthNote;
    String hourMinuteAlt;

    private double baseJd;

    private int baseDay;
    private int baseHour;
    private int baseMinute;
    private String extraText;

    private String dateTimeText;
    private String dateTimeTextAlt;

    private boolean earlyZiEnabled = false;
    private boolean leapMonth = false;

    private int minutesToNextHour;
    private boolean dirty = false;
    Calendar calendar2 = new GregorianCalendar();

    private double hourOffset;
    private int baseDayNumber;
    private boolean ready = true;

    private int baseMonth;

    Calendar calendar;
    private double fractionB;
    private boolean lateZiEnabled = true;

    private double fractionA;
    private double dayJdLate;

    public String yearStem;
    public String yearBranch;
    public String dayStem;
    public String hourBranch;
    public String[][] ganZhiTable;
    public String[][] branchNames;
    public String[][] branchTable;

    public long roundHalfDown(double value) {
        return Math.round(value - 0.5);
    }

    /**
     * Converts a Gregorian date to a day number. The month is 0-based, as in java.util.Calendar,
     * so the formula adds 1. Each division is integer division before roundHalfDown, which returns
     * whole non-negative values unchanged. For example, (2000, 0, 1) gives a=1, y=6799, m=10, and
     * 1+306+2481635+1699-67+16-32045 = 2451545.
     */
    public int toJulianDay(int year, int month, int day) {
        // 1 for January and February, 0 otherwise, so the counted year starts in March.
        long a = roundHalfDown((14 - (month + 1)) / 12);
        long y = year + 4800 - a;
        long m = (month + 1) + 12 * a - 3;
        double j = day + roundHalfDown((153 * m + 2) / 5) + 365 * y
                + roundHalfDown(y / 4) - roundHalfDown(y / 100)
                + roundHalfDown(y / 400) - 32045;
        return (int) j;
    }

    /**
     * Splits only the fractional part of jd into hour, minute and second fields. The whole part is
     * ignored, and the return value is always 1. A day number plus hour/24 means the fraction
     * counts from midnight: 0.5 gives 12:00:00.
     */
    public int splitTime(double jd) {
        // Truncates to whole seconds, so 0.99999 of a day yields 23:59:59, never 24:00.
        int seconds = (int) ((jd - (int) jd) * 24 * 60 * 60);
        self().hour = seconds / 3600;
        int remainder = seconds - self().hour * 60 * 60;
        self().minute = remainder / 60;
        self().second = remainder - self().minute * 60;
        return 1;
    }

    /**
     * Swaps each name with its fixed partner in four two-way pairs. Any other name, including one
     * from a different locale's resources, returns "".
     */
    public String pairedName(String name) {
        if (name.equals(appContext.getResources().getString(R.string.gongsun))) {
            return appContext.getResources().getString(R.string.neiguan);
        }
        if (name.equals(appContext.getResources().getString(R.string.neiguan))) {
            return appContext.getResources().getString(R.string.gongsun);
        }
        if (name.equals(appContext.getResources().getString(R.string.waiguan))) {
            return appContext.getResources().getString(R.string.linqi);
        }
        if (name.equals(appContext.getResources().getString(R.string.linqi))) {
            return appContext.getResources().getString(R.string.waiguan);
        }
        if (name.equals(appContext.getResources().getString(R.string.lieque))) {
            return appContext.getResources().getString(R.string.zhaohai);
        }
        if (name.equals(appContext.getResources().getString(R.string.zhaohai))) {
            return appContext.getResources().getString(R.string.lieque);
        }
        if (name.equals(appContext.getResources().getString(R.string.houxi))) {
            return appContext.getResources().getString(R.string.shenmai);
        }
        if (name.equals(appContext.getResources().getString(R.string.shenmai))) {
            return appContext.getResources().getString(R.string.houxi);
        }
        return "";
    }

    /**
     * Inverse of toJulianDay: sets year, 1-based month and day from a day number. The return value
     * is always 1.
     */
    public int computeDate(int julianDay) {
        baseDayNumber = toJulianDay(1900, 0, 1);
        int delta = julianDay - baseDayNumber;
        // A year lies between 365 and 366 days, so dividing the distance from 1900-01-01 by 366
        // and by 365 brackets the year offset. Only that range is scanned. If no year matches, for
        // example before 1900, year keeps its previous value.
        int lowIndex = delta / 366;
        int highIndex = delta / 365;
        for (int i = lowIndex + 1900; i <= highIndex + 1900; i++) {
            if (toJulianDay(i, 0, 1) <= julianDay && toJulianDay(i + 1, 0, 1) > julianDay) {
                year = i;
                break;
            }
        }
        // -1 marks "not found yet", so only the first matching month interval is taken.
        month = -1;
        if (toJulianDay(year, 0, 1) <= julianDay && toJulianDay(year, 1, 1) > julianDay) {
            month = 1;
        }
        if (month == -1 && toJulianDay(year, 1, 1) <= julianDay && toJulianDay(year, 2, 1) > julianDay) {
            month = 2;
        }
        if (self().month == -1 && toJulianDay(self().year, 2, 1) <= julianDay && toJulianDay(self().year, 3, 1) > julianDay) {
            self().month = 3;
        }
        if (self().month == -1 && toJulianDay(self().year, 3, 1) <= julianDay && toJulianDay(self().year, 4, 1) > julianDay) {
            self().month = 4;
        }
        if (self().month == -1 && toJulianDay(self().year, 4, 1) <= julianDay && toJulianDay(self().year, 5, 1) > julianDay) {
            self().month = 5;
        }
        if (self().month == -1 && toJulianDay(self().year, 5, 1) <= julianDay && toJulianDay(self().year, 6, 1) > julianDay) {
            self().month = 6;
        }
        if (self().month == -1 && toJulianDay(self().year, 6, 1) <= julianDay && toJulianDay(self().year, 7, 1) > julianDay) {
            self().month = 7;
        }
        if (self().month == -1 && toJulianDay(self().year, 7, 1) <= julianDay && toJulianDay(self().year, 8, 1) > julianDay) {
            self().month = 8;
        }
        if (self().month == -1 && toJulianDay(self().year, 8, 1) <= julianDay && toJulianDay(self().year, 9, 1) > julianDay) {
            self().month = 9;
        }
        if (self().month == -1 && toJulianDay(self().year, 9, 1) <= julianDay && toJulianDay(self().year, 10, 1) > julianDay) {
            self().month = 10;
        }
        if (self().month == -1 && toJulianDay(self().year, 10, 1) <= julianDay && toJulianDay(self().year, 11, 1) > julianDay) {
            self().month = 11;
        }
        if (self().month == -1 && toJulianDay(self().year, 11, 1) <= julianDay && toJulianDay(self().year + 1, 0, 1) > julianDay) {
            self().month = 12;
        }
        // Day of month is 1-based: the first day of the month gives 1.
        self().day = julianDay - toJulianDay(self().year, self().month - 1, 1) + 1;
        return 1;
    }

    /**
     * Re-expresses the current time of calendar2 through each stored offset from baseJd. It then
     * calls recalculate once the year, month, day or hour seen through dayJd's offset no longer
     * matches dayJd.
     */
    public void updateDisplay() {
        Calendar calendar = calendar2;
        double jd = toJulianDay(calendar.get(Calendar.YEAR),
                calendar.get(Calendar.MONTH),
                calendar.get(Calendar.DATE)) + (double) calendar.get(Calendar.HOUR_OF_DAY) / 24 + (double) calendar.get(Calendar.MINUTE) / (60 * 24) + ((double) calendar.get(Calendar.SECOND) / (24 * 60 * 60));
        double jdA = self().fractionB - self().baseJd + jd;
        double jdB = self().adjustedJd - self().baseJd + jd;
        double jdC = jd + (self().dayJd - self().baseJd);

        computeDate((int) jdA);
        splitTime(jdA);
        String monthStr = self().month < 10 ? ("0" + self().month) : ("" + self().month);
        String dayStr = self().day < 10 ? ("0" + self().day) : ("" + self().day);
        String hourStr = self().hour < 10 ? ("0" + self().hour) : ("" + self().hour);
        String minuteStr = self().minute < 10 ? ("0" + self().minute) : ("" + self().minute);
        dateTimeText =  self().year + "-" + monthStr
                + "-" + dayStr + " " + hourStr
                + ":" + minuteStr;

        monthNote = hourStr + ":" + minuteStr;

        computeDate((int) jdB);
        splitTime(jdB);
        monthStr = self().month < 10 ? ("0" + self().month) : ("" + self().month);
        dayStr = self().day < 10 ? ("0" + self().day) : ("" + self().day);
        hourStr = self().hour < 10 ? ("0" + self().hour) : ("" + self().hour);
        minuteStr = self().minute < 10 ? ("0" + self().minute) : ("" + self().minute);
        dateTimeTextAlt = self().year + "-" + monthStr
                + "-" + dayStr + " " + hourStr
                + ":" + minuteStr;
        hourMinuteAlt = hourStr + ":" + minuteStr;
        // Minutes left until the next two-hour period starts, counted on the even hour. For
        // example, 13:20 gives 1*60 + 40 = 100, and 14:20 gives 40.
        minutesToNextHour = self().hour % 2 * 60 + (60 - self().minute);
        computeDate((int) self().dayJd);
        splitTime(self().dayJd);
        String currentDateTime = self().year + "年" + self().month + "月" + self().day + "日" + self().hour + "时";
        computeDate((int) jdC);
        splitTime(jdC);
        String nextDateTime = self().year + "年" + self().month + "月" + self().day + "日" + self().hour + "时";
        // Compared at hour resolution only, so minute changes within the same hour do not trigger
        // recalculate.
        if (!currentDateTime.equals(nextDateTime)) {
            recalculate();
        }
    }

    /**
     * Both calendars are moved together so updateDisplay and recalculate keep measuring from the
     * same instant.
     */
    public void addHours(int count) {
        calendar2.add(Calendar.HOUR_OF_DAY, count);
        calendar.add(Calendar.HOUR_OF_DAY, count);
        baseDayNumber = toJulianDay(1900, 0, 1);
        recalculate();
    }

    public void addSeconds(int count) {
        calendar2.add(Calendar.SECOND, count);
        calendar.add(Calendar.SECOND, count);
        baseDayNumber = toJulianDay(1900, 0, 1);
        recalculate();
    }

    public void setExtraText(String text) {
        extraText = text;
    }

    public void saveLongitude(double longitude) {
        // commit writes synchronously, so a recalculate right after sees the new value under
        // "east".
        prefs.edit().putString("east", "" + longitude).commit();
    }

    /**
     * Rebuilds every derived day number and the stem/branch fields from calendar and the stored
     * location and time zone preferences. Missing preference keys fall back to 120°E and
     * "(GMT+08:00)".
     */
    public void recalculate() {
        self().baseYear = self().calendar.get(Calendar.YEAR);
        baseMonth = calendar.get(Calendar.MONTH) + 1;
        baseDay = calendar.get(Calendar.DATE);
        baseHour = calendar.get(Calendar.HOUR_OF_DAY);
        baseMinute = calendar.get(Calendar.MINUTE);
        // The added 30 seconds keep the value inside the intended minute, so truncation in
        // splitTime does not fall back one minute.
        baseJd = toJulianDay(self().calendar.get(Calendar.YEAR),
                calendar.get(Calendar.MONTH),
                calendar.get(Calendar.DATE)) + (double) calendar.get(Calendar.HOUR_OF_DAY) / 24 + (double) calendar.get(Calendar.MINUTE) / (60 * 24) + ((double) 30 / (24 * 60 * 60));
        String longitude = prefs.getString("east", "120");//default
        String tz_offset = prefs.getString("ischinaok", "yeschina");
        String direction = prefs.getString("ew", "e");//default
        String tz_Summer = prefs.getString("suma", "0");//default
        String longtitude_Saved = prefs.getString("ewjing", "120");//default
        String tz_GMT = prefs.getString("GMT", "(GMT+08:00)");//default

        String fp;
        String ds;
        String tzStr2;
        int sumTV;
        int inttv;
        double tzcheng = 480;
        double tzdfz = 0;
        // "yeschina" uses the "east" longitude against a fixed 120° meridian. Otherwise the saved
        // longitude, direction, zone and summer offset are used.
        if (tz_offset.equals("yeschina")) {
            self().fractionB =
                    toJulianDay(self().baseYear, baseMonth - 1, baseDay)
                            + (double) baseHour / 24
                            + (double) baseMinute / (60 * 24)
                            + ((double) 30 / (24 * 60 * 60));
            self().fractionC = fractionB;
            self().adjustedJd = self().fractionB;
            self().fractionA = Double.parseDouble(longitude);
            fp = "120";//default
            // local mean time: 4 minutes per degree away from 120°E
            if (self().fractionA < Double.parseDouble(fp)) {
                // Four minutes of clock time per degree of longitude. For example, 116°E gives 16
                // minutes, which are subtracted.
                julianBase = (120 - self().fractionA) * 4;
                hourOffset = (int) ((julianBase - julianCycle) / 60);
                julianCycle = (int) (julianBase - hourOffset * 60);
                julianSpan = (int) ((julianBase - hourOffset * 60 - julianCycle) * 60);
                self().fractionC = (fractionB - (0 + hourOffset / 24.0)
                        - julianCycle / (24 * 60.0));
            }

            // East of the meridian, the same minutes are added instead. Exactly 120 leaves
            // fractionC equal to fractionB.
            if (self().fractionA > Double.parseDouble(fp)) {
                julianBase = (self().fractionA - 120) * 4;
                hourOffset = (int) ((julianBase - julianCycle) / 60);
                julianCycle = (int) (julianBase - hourOffset * 60);
                julianSpan = (int) ((julianBase - hourOffset * 60 - julianCycle) * 60);
                self().fractionC = (fractionB + (0 + hourOffset / 24.0)
                        + julianCycle / (24 * 60.0));

            }
            computeDate((int) self().fractionC);

            // signed minute offset for the date, e.g. "+12分..." or "－3分..."
            ds = offsetForDate(self().month + "月" + self().day + "日");

            // Only "+" counts as positive. Any other string, including one with the full-width
            // "－", is treated as negative.
            if (ds.contains("+")) {
                sumTV = 1;
            } else {
                sumTV = -1;
            }
            tzStr2 = ds.replace("+", "").replace("－", "");
            // Takes the digits before "分". A string without "分" makes indexOf return -1, and
            // substring then throws.
            inttv = Integer.parseInt(tzStr2.substring(0, tzStr2.indexOf("分")));
            self().adjustedJd = self().fractionC + sumTV * inttv
                    / (24 * 60.0);
            computeDate((int) self().adjustedJd);
            splitTime(self().adjustedJd);
            // When both flags are set, dirty wins because its assignment comes last.
            if (ready) {
                self().dayJd = self().fractionB;
            }
            if (dirty) {
                self().dayJd = self().adjustedJd;
            }

            self().dayJdLate = self().dayJd;
            double dayJdMid = self().dayJd;

            splitTime(self().dayJd);
            // 23:00 and later belongs to the next day for dayJdMid in every case. For dayJdLate,
            // it does so only when lateZiEnabled is set.
            if (self().hour == 23) {
                dayJdMid = self().dayJd + 1;
            }
            if (lateZiEnabled) {
                if (self().hour == 23) {
                    self().dayJdLate = self().dayJd + 1;
                }
            }
            computeDate((int) self().dayJdLate);
            // Day count since 1901-01-06, taken modulo 10. A date before that origin gives a
            // negative remainder, and heavenlyStem returns "default".
            self().yearStem = heavenlyStem(
                    (toJulianDay(self().year, self().month - 1, self().day)
                            - toJulianDay(1901, 0, 6)) % 10);
            // The same day count, shifted by 4 and taken modulo 12.
            self().yearBranch = earthlyBranch(
                    (toJulianDay(self().year, self().month - 1, self().day)
                            - toJulianDay(1901, 0, 6) - 4) % 12);
            computeDate((int) dayJdMid);
            String yearStemForGanZhi = heavenlyStem(
                    (toJulianDay(self().year, self().month - 1, self().day)
                            - toJulianDay(1901, 0, 6)) % 10);
            splitTime(self().dayJd);
            // All three flags write the same two fields. The last enabled one in this order
            // decides the result.
            if (lateZiEnabled) {
                self().hourBranch = branchOfHour(self().hour);
                self().dayStem = heavenlyStem(
                        (wuxingIndex(yearStemForGanZhi)
                                + branchIndex(self().hourBranch)) % 10);
            }

            if (earlyZiEnabled) {
                self().hourBranch = branchOfHour(self().hour);
                self().dayStem = heavenlyStem(
                        (wuxingIndex(yearStemForGanZhi)
                                + branchIndex(self().hourBranch)) % 10);
            }
            // This branch uses yearStem, which follows dayJdLate, rather than the dayJdMid-based
            // stem the other two branches use.
            if (leapMonth) {
                self().hourBranch = branchOfHourShifted(self().hour);
                self().dayStem = heavenlyStem(
                        (wuxingIndex(self().yearStem) + branchIndex(self().hourBranch)) % 10);
            }

        } else {
            self().fractionB =
                    toJulianDay(self().baseYear, baseMonth - 1, baseDay)
                            + (double) baseHour / 24
                            + (double) baseMinute / (60 * 24)
                            + ((double) 30 / (24 * 60 * 60));
            // Summer time in minutes, subtracted so fractionB is standard zone time.
            double summerMinutes = Double.parseDouble(tz_Summer);
            if (tz_GMT.contains("(GMT)")) {
                tzcheng = 480 - 0;// 计算固定值
            } else {
                if (tz_GMT.contains("+")) {
                    // Reads hours at characters 5-6 and minutes at 8-9 of a string shaped like
                    // "(GMT+08:00)". tzcheng is 480 minus the zone offset in minutes: +08:00 gives
                    // 0, and +05:30 gives 150. A string of another shape can throw.
                    tzcheng = 480 - (60 * Double.parseDouble(tz_GMT
                            .substring(5, 7)) + Double
                            .parseDouble(tz_GMT.substring(8, 10)));
                } else if (tz_GMT.contains("-")) {
                    // A negative zone flips the sign: -05:00 gives 480 + 300 = 780.
                    tzcheng = 480 - (60 * Double.parseDouble(tz_GMT
                            .substring(5, 7)) + Double
                            .parseDouble(tz_GMT.substring(8, 10))) * -1;
                }
            }
            self().fractionB = self().fractionB - summerMinutes / (60 * 24.0);
            // Shifts the zone time by tzcheng minutes onto the UTC+8 clock.
            double tt = self().fractionB + tzcheng / (60 * 24.0);
            self().fractionC = self().fractionB;
            self().adjustedJd = self().fractionB;
            self().fractionA = Double.parseDouble(longtitude_Saved);
            // The zone's central meridian in degrees, at 15° per hour: tzcheng 0 gives 120, and
            // 150 gives 82.5.
            tzdfz = (480 - tzcheng) * 15 / 60;
            // West longitudes are stored unsigned, so "w" negates them to compare with tzdfz.
            if (direction.equals("w")) {
                self().fractionA = (self().fractionA * -1);
            }

            if (self().fractionA < tzdfz) {
                julianBase = (tzdfz - self().fractionA) * 4;
                hourOffset = (int) ((julianBase - julianCycle) / 60);
                julianCycle = (int) (julianBase - hourOffset * 60);
                julianSpan = (int) ((julianBase - hourOffset * 60 - julianCycle) * 60);

                self().fractionC = (fractionB - (0 + hourOffset / 24.0)
                        - julianCycle / (24 * 60.0));
            }
            if (self().fractionA > tzdfz) {

                julianBase = (self().fractionA - tzdfz) * 4;
                hourOffset = (int) ((julianBase - julianCycle) / 60);
                julianCycle = (int) (julianBase - hourOffset * 60);
                julianSpan = (int) ((julianBase - hourOffset * 60 - julianCycle) * 60);

                self().fractionC = (fractionB + (0 + hourOffset / 24.0)
                        + julianCycle / (24 * 60.0));
            }

            computeDate((int) self().fractionC);
            ds = offsetForDate(self().month + "月" + self().day + "日");
            if (ds.contains("+")) {
                sumTV = 1;
            } else {
                sumTV = -1;
            }

            tzStr2 = ds.replace("+", "").replace("－", "");
            inttv = Integer.parseInt(tzStr2.substring(0, tzStr2.indexOf("分")));
            self().adjustedJd = self().fractionC + sumTV * inttv
                    / (24 * 60.0);

            computeDate((int) self().adjustedJd);
            splitTime(self().adjustedJd);
            computeDate((int) tt);
            splitTime(tt);

            // Here the plain time is tt, the UTC+8 value, not fractionB as in the "yeschina"
            // branch.
            if (ready) {
                self().dayJd = tt;
            }
            if (dirty) {
                self().dayJd = self().adjustedJd;
            }

            self().dayJdLate = self().dayJd;
            double dayJdMid = self().dayJd;

            splitTime(self().dayJd);
            if (self().hour == 23) {
                dayJdMid = self().dayJd + 1;
            }
            if (lateZiEnabled) {
                if (self().hour == 23) {
                    self().dayJdLate = self().dayJd + 1;// 转第二天
                }
            }
            computeDate((int) self().dayJdLate);

            self().yearStem = heavenlyStem(
                    (toJulianDay(self().year, self().month - 1, self().day)
                            - toJulianDay(1901, 0, 6)) % 10);

            self().yearBranch = earthlyBranch(
                    (toJulianDay(self().year, self().month - 1, self().day)
                            - toJulianDay(1901, 0, 6) - 4) % 12);
            computeDate((int) dayJdMid);
            String yearStemForGanZhi = heavenlyStem(
                    (toJulianDay(self().year, self().month - 1, self().day)
                            - toJulianDay(1901, 0, 6)) % 10);
            splitTime(self().dayJd);
            if (lateZiEnabled) {
                self().hourBranch = branchOfHour(self().hour);
                self().dayStem = heavenlyStem(
                        (wuxingIndex(yearStemForGanZhi)
                                + branchIndex(self().hourBranch)) % 10);
            }
            if (earlyZiEnabled) {

                self().hourBranch = branchOfHour(self().hour);
                self().dayStem = heavenlyStem(
                        (wuxingIndex(yearStemForGanZhi)
                                + branchIndex(self().hourBranch)) % 10);
            }
            if (leapMonth) {
                self().hourBranch = branchOfHourShifted(self().hour);
                self().dayStem = heavenlyStem(
                        (wuxingIndex(self().yearStem) + branchIndex(self().hourBranch)) % 10);
            }
            // After this, fractionB holds the UTC+8 time. updateDisplay's jdA then shows the time
            // on that clock.
            self().fractionB = tt;
        }
    }

    private int year;
    private double julianBase;
    private int month;
    static Context appContext;

    /**
     * Maps 0..11 to the twelve branches. Any other value, including a negative remainder, returns
     * "default".
     */
    public static String earthlyBranch(int value) {
        switch (value) {
            case 0:
                return "子";
            case 1:
                return "丑";
            case 2:
                return "寅";
            case 3:
                return "卯";
            case 4:
                return "辰";
            case 5:
                return "巳";
            case 6:
                return "午";
            case 7:
                return "未";
            case 8:
                return "申";
            case 9:
                return "酉";
            case 10:
                return "戌";
            case 11:
                return "亥";
            default:
                return "default";
        }
    }

    /**
     * Maps 0..9 to the ten stems. Any other value returns "default".
     */
    public static String heavenlyStem(int value) {
        switch (value) {
            case 0:
                return "甲";
            case 1:
                return "乙";
            case 2:
                return "丙";
            case 3:
                return "丁";
            case 4:
                return "戊";
            case 5:
                return "已";
            case 6:
                return "庚";
            case 7:
                return "辛";
            case 8:
                return "壬";
            case 9:
                return "癸";
            default:
                return "default";
        }
    }

    private StemBranchCalendar self() {
        return this;
    }

    /**
     * Each branch covers two clock hours starting on an odd hour, so 23 and 0 both map to 子. A
     * value outside 0..23 returns "default".
     */
    public String branchOfHour(int hour) {
        switch (hour) {
            case 0:
                return "子";
            case 1:
                return "丑";
            case 2:
                return "丑";
            case 3:
                return "寅";
            case 4:
                return "寅";
            case 5:
                return "卯";
            case 6:
                return "卯";
            case 7:
                return "辰";
            case 8:
                return "辰";
            case 9:
                return "巳";
            case 10:
                return "巳";
            case 11:
                return "午";
            case 12:
                return "午";
            case 13:
                return "未";
            case 14:
                return "未";
            case 15:
                return "申";
            case 16:
                return "申";
            case 17:
                return "酉";
            case 18:
                return "酉";
            case 19:
                return "戌";
            case 20:
                return "戌";
            case 21:
                return "亥";
            case 22:
                return "亥";
            case 23:
                return "子";
            default:
                return "default";
        }
    }

    /**
     * Here each branch covers two hours starting on an even hour, so 0-1 is 子 and 22-23 is 亥.
     */
    public String branchOfHourShifted(int hourShifted) {
        switch (hourShifted) {
            case 0:
                return "子";
            case 1:
                return "子";
            case 2:
                return "丑";
            case 3:
                return "丑";
            case 4:
                return "寅";
            case 5:
                return "寅";
            case 6:
                return "卯";
            case 7:
                return "卯";
            case 8:
                return "辰";
            case 9:
                return "辰";
            case 10:
                return "巳";
            case 11:
                return "巳";
            case 12:
                return "午";
            case 13:
                return "午";
            case 14:
                return "未";
            case 15:
                return "未";
            case 16:
                return "申";
            case 17:
                return "申";
            case 18:
                return "酉";
            case 19:
                return "酉";
            case 20:
                return "戌";
            case 21:
                return "戌";
            case 22:
                return "亥";
            case 23:
                return "亥";
            default:
                return "default";
        }
    }
}

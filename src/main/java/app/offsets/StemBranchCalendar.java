/*
 * Keeps one shared instance that turns its clock into day numbers with a fractional time of day,
 * moves that moment by a longitude correction and a per-date minute offset from offsetForDate, and
 * derives four stem and branch strings from it. The constructor and every add method run
 * recalculate, which reads location and zone settings from SharedPreferences and fills those
 * strings. updateDisplay formats shifted date-time texts for the getters and reruns recalculate
 * when the hour it was based on no longer matches. getHourLuck sums the four strings into a
 * resource name and its partner. computeDate and splitTime share the year-to-second fields as
 * scratch output.
 */
package app.offsets;

import android.content.Context;
import android.content.SharedPreferences;

import com.dj.djmshare.R;

import java.util.Calendar;
import java.util.GregorianCalendar;

/**
 * The constructor is private and getInstance is the only place that calls it, so one object
 * carries all state; recalculate and updateDisplay overwrite its mutable fields on every call
 * rather than returning values.
 */
public class StemBranchCalendar {
    /**
     * Public and not final; getInstance creates it once and current() returns it, so getHourLuck
     * reads the fields of this object whichever receiver it is called on.
     */
    public static StemBranchCalendar instance;
    private SharedPreferences prefs;
    /**
     * Set only by the first getInstance call, after the constructor has run; getHourLuck and
     * pairedName look up every resource string through it, while recalculate does not use it.
     */
    static Context appContext;

    /**
     * Scratch output: computeDate writes year, month (1 to 12) and day, splitTime writes hour,
     * minute and second, and each later call overwrites them, so updateDisplay and recalculate
     * format or use the values right after the pair of calls that set them.
     */
    private int year;
    private int month;
    private int day;
    private int hour;
    private int minute;
    private int second;

    /**
     * The four strings recalculate produces and getHourLuck and getHourLabel read. yearStem and
     * yearBranch come from the day count of a date that may be moved to the next day at hour 23;
     * hourBranch comes from the hour, and dayStem from a stem index plus the hour's branch index.
     */
    public String yearStem;
    public String yearBranch;
    public String dayStem;
    public String hourBranch;

    public String[][] ganZhiTable;
    public String[][] branchNames;
    public String[][] branchTable;
    /**
     * baseJd is the base calendar as a day number plus time fraction with a fixed 30 seconds in
     * place of the real seconds; baseYear to baseMinute are that calendar's fields with the month
     * made 1-based. baseDayNumber is the day number of 1900-01-01, which is 2415021.
     */
    private double baseJd;
    private int baseYear;
    private int baseMonth;
    private int baseDay;
    private int baseHour;
    private int baseMinute;
    private int baseDayNumber;
    /**
     * fractionA holds the longitude in degrees, fractionB the clock moment (left at the +08:00
     * moment tt after recalculate's second branch), fractionC fractionB moved by the longitude
     * correction, and adjustedJd fractionC moved again by the whole minutes from offsetForDate.
     */
    private double fractionA;
    private double fractionB;
    private double fractionC;
    private double adjustedJd;
    /**
     * dayJd is the moment the hour branch comes from, chosen by ready and dirty; dayJdLate is
     * dayJd pushed one day ahead when its hour is 23 and lateZiEnabled is set, and yearStem and
     * yearBranch are counted from it.
     */
    private double dayJd;
    private double dayJdLate;
    /**
     * Working values of the longitude correction: julianBase is the distance in minutes at 4
     * minutes per degree, split into hourOffset whole hours, julianCycle whole minutes and
     * julianSpan seconds. julianCycle keeps its last value between calls and enters the next
     * hourOffset, yet hourOffset * 60 + julianCycle still equals the whole minutes of julianBase,
     * because julianCycle absorbs whatever hourOffset leaves.
     */
    private double hourOffset;
    private double julianSpan;
    private double julianBase;
    private double julianCycle;
    /**
     * Formatted by updateDisplay and returned by getYearSign and getPillarNote; both stay null
     * until updateDisplay has run once, since the constructor only runs recalculate.
     */
    private String dateTimeText;
    private String dateTimeTextAlt;
    /**
     * The HH:mm parts of dateTimeText and dateTimeTextAlt, returned by getMonthNote and
     * getDayNote; they are also null before the first updateDisplay.
     */
    String monthNote;
    String dayNote;
    /**
     * Minutes left until the next even hour, set by updateDisplay from the jdB moment.
     */
    private int minutesToNextHour;
    private String extraText;
    /**
     * ready makes recalculate take dayJd from the unshifted clock moment; dirty is checked after
     * it and takes adjustedJd instead, so dirty wins when both are set, and with both false dayJd
     * keeps its previous value.
     */
    private boolean ready = true;
    private boolean dirty = false;
    /**
     * lateZiEnabled lets yearStem and yearBranch move to the next date at hour 23; lateZiEnabled
     * and earlyZiEnabled each set hourBranch from branchOfHour and dayStem from the dayJdMid stem;
     * leapMonth, checked last, overrides both with branchOfHourShifted and yearStem.
     */
    private boolean lateZiEnabled = true;
    private boolean earlyZiEnabled = false;
    private boolean leapMonth = false;

    /**
     * Two clocks: updateDisplay reads calendar2 and recalculate reads calendar; every add method
     * moves both by the same amount, so the gap between them stays what it was at construction.
     */
    Calendar calendar2 = new GregorianCalendar();
    Calendar calendar;

    /**
     * 使用Preferences创建一个StemBranchCalendar
     */
    private StemBranchCalendar(SharedPreferences prefs) {
        // prefs is stored and calendar created before recalculate runs, because recalculate reads
        // both; init only resets calendar2, which recalculate does not touch.
        this.prefs = prefs;
        init();
        calendar = new GregorianCalendar();
        // Set before recalculate even though computeDate sets it again itself on each call.
        baseDayNumber = toJulianDay(1900, 0, 1);
        recalculate();
    }

    /**
     * 获取类的唯一实例
     */
    public static StemBranchCalendar getInstance(SharedPreferences preferences, Context context) {
        // Only the first call builds the instance and keeps its preferences and context; later
        // calls return that same instance and ignore both arguments. The constructor runs
        // recalculate before the context is stored, which works because recalculate makes no
        // resource lookups.
        if (instance == null) {
            instance = new StemBranchCalendar(preferences);
            appContext = context;
        }
        return instance;
    }

    //返回单个五行的索引
    public static int wuxingIndex(String ganzhi) {
        // Maps stems in pairs to the even numbers 0 to 8: 甲 and 已 give 0, 乙 and 庚 give 2, up to 戊
        // and 癸 giving 8; any other text, branches included, gives 0. recalculate adds the hour's
        // branch index and takes the sum modulo 10 to pick a stem, e.g. 乙 (2) with 寅 (2) gives 4,
        // which heavenlyStem turns into 戊.
        int result = 0;
        if (ganzhi.equals("甲") || ganzhi.equals("已") ) {
            result = 0;
        }
        else if (ganzhi.equals("乙") || ganzhi.equals("庚")) {
            result = 2;
        }
        else if (ganzhi.equals("丙") || ganzhi.equals("辛")) {
            result = 4;
        }
        else if (ganzhi.equals("丁") || ganzhi.equals("壬")) {
            result = 6;
        }
        else if (ganzhi.equals("戊") || ganzhi.equals("癸")) {
            result = 8;
        }

        return result;
    }

    //获取天干的序号
    public int stemIndex(String text) {
        // 1-based position in heavenlyStem's order, 甲 being 1 and 癸 10, so it equals
        // heavenlyStem's input plus one; unknown text gives 0, which each getHourLuck switch sends
        // to its default case.
        if (text.equals("甲"))
            return 1;
        else if (text.equals("乙"))
            return 2;
        else if (text.equals("丙"))
            return 3;
        else if (text.equals("丁"))
            return 4;
        else if (text.equals("戊"))
            return 5;
        else if (text.equals("已"))
            return 6;
        else if (text.equals("庚"))
            return 7;
        else if (text.equals("辛"))
            return 8;
        else if (text.equals("壬"))
            return 9;
        else if (text.equals("癸"))
            return 10;
        else return 0;
    }

    //获取地支的索引，未知时为 -1
    public int branchIndex(String text) {
        // Counts 子 to 亥 as 1 to 12 and subtracts one at the end, so the result is 0-based and
        // matches earthlyBranch's input, while unknown text such as "default" gives -1;
        // getHourLuck adds the one back to use 1-based cases.
        int result = 0;
        if (text.equals("子"))
            result = 1;
        else if (text.equals("丑"))
            result = 2;
        else if (text.equals("寅"))
            result = 3;
        else if (text.equals("卯"))
            result = 4;
        else if (text.equals("辰"))
            result = 5;
        else if (text.equals("巳"))
            result = 6;
        else if (text.equals("午"))
            result = 7;
        else if (text.equals("未"))
            result = 8;
        else if (text.equals("申"))
            result = 9;
        else if (text.equals("酉"))
            result = 10;
        else if (text.equals("戌"))
            result = 11;
        else if (text.equals("亥"))
            result = 12;

        return result - 1;
    }

    /**
     * Returns the jdA text from the last updateDisplay, in the form yyyy-MM-dd HH:mm.
     */
    public String getYearSign() {
        return dateTimeText;
    }

    //由四个干支求出穴位名称
    public String getHourLuck() {
        // Reads the four strings from the shared instance, adds one number per string, with the
        // first also choosing the divisor through xi, reduces the sum modulo 9 or 6 and maps the
        // result to a resource name. Worked example with 甲, 子, 甲, 子: start at 10 with xi 1, then
        // add 7, 9 and 9 to get 35, and 35 % 9 = 8 selects neiguan, so the result is neiguan,
        // three spaces, then gongsun.
        int stem = stemIndex(current().yearStem);
        int luck = 10;
        int xi = 0;
        int index = 9;

        //前一个天干的赋值会落入下一个 case
        switch (stem) {
            case 9:
                luck = 8;
            case 1:
                xi = 1;
                break;
            case 7:
                xi = 1;
            case 2:
                luck = 9;
                break;
            case 3:
            case 5:
                xi = 1;
            case 8:
            case 10:
                luck = 7;
                break;
            case 4:
                luck = 8;
                break;
            case 6:
                break;
            default:
                luck = 0;
                break;
        }

        // Branches six places apart add the same amount except the middle pairs: 子, 巳, 午, 亥 add 7;
        // 丑, 辰, 未, 戌 add 10; 寅, 卯 add 8; 申, 酉 add 9. An unknown branch becomes case 0 and adds
        // nothing.
        switch (branchIndex(current().yearBranch) + 1) {
            case 1:
            case 6:
            case 7:
            case 12:
                luck = luck + 7;
                break;
            case 2:
            case 5:
            case 8:
            case 11:
                luck = luck + 10;
                break;
            case 3:
            case 4:
                luck = luck + 8;
                break;
            case 9:
            case 10:
                luck = luck + 9;
                break;
            default:
                break;
        }

        // stemIndex is already 1-based; stems five apart add the same amount, from 9 for 甲 and 已
        // down to 5 for 戊 and 癸.
        switch (stemIndex(current().dayStem)) {
            case 1:
            case 6:
                luck = luck + 9;
                break;
            case 2:
            case 7:
                luck = luck + 8;
                break;
            case 3:
            case 8:
                luck = luck + 7;
                break;
            case 4:
            case 9:
                luck = luck + 6;
                break;
            case 5:
            case 10:
                luck = luck + 5;
                break;
            default:
                break;
        }

        // Branches six apart add the same amount, from 9 for 子 and 午 down to 4 for 巳 and 亥.
        switch (branchIndex(current().hourBranch) + 1) {
            case 1:
            case 7:
                luck = luck + 9;
                break;
            case 2:
            case 8:
                luck = luck + 8;
                break;
            case 3:
            case 9:
                luck = luck + 7;
                break;
            case 4:
            case 10:
                luck = luck + 6;
                break;
            case 5:
            case 11:
                luck = luck + 5;
                break;
            case 6:
            case 12:
                luck = luck + 4;
                break;
            default:
                break;
        }

        // xi picks the divisor: with xi 1 the remainder lies in 0 to 8, with xi 0 in 0 to 5; every
        // step above adds a non-negative amount, so the remainder is never negative.
        if (xi == 1) {
            luck = luck % 9;
        }

        if (xi == 0) {
            luck = luck % 6;
        }

        // A remainder of 0 with xi 1 leaves index at 9; with xi 0 the 0 is copied into index and
        // the switch below turns it into 6, so xi 1 chooses among cases 1 to 9 and xi 0 among
        // cases 1 to 6.
        if (xi != 1 || luck != 0) {
            index = luck;
        }

        String mingluck;
        switch (xi == 0 && index == 0 ? 6 : index) {
            case 1:
                mingluck = appContext.getResources().getString(com.dj.djmshare.R.string.shenmai);
                break;
            case 2:
                mingluck = appContext.getResources().getString(com.dj.djmshare.R.string.zhaohai);
                break;
            case 3:
                mingluck = appContext.getResources().getString(com.dj.djmshare.R.string.waiguan);
                break;
            case 4:
                mingluck = appContext.getResources().getString(com.dj.djmshare.R.string.linqi);
                break;
            case 5:
                mingluck = appContext.getResources().getString(com.dj.djmshare.R.string.zhaohai);
                break;
            case 6:
                mingluck = appContext.getResources().getString(com.dj.djmshare.R.string.gongsun);
                break;
            case 7:
                mingluck = appContext.getResources().getString(com.dj.djmshare.R.string.houxi);
                break;
            case 8:
                mingluck = appContext.getResources().getString(com.dj.djmshare.R.string.neiguan);
                break;
            case 9:
                mingluck = appContext.getResources().getString(com.dj.djmshare.R.string.lieque);
                break;
            default:
                mingluck = "";
                break;
        }

        // pairedName gives the partner of the chosen name, e.g. zhaohai from case 2 or 5 gives
        // lieque, and an empty string for a name without a partner.
        return mingluck + "   " + pairedName(mingluck);
    }

    public String getDayNote() {
        return dayNote;
    }

    //返回时辰文字
    public String getHourLabel() {
        String hourLabel;
        // hourBranch is filled by the constructor's recalculate, so this returns a branch followed
        // by 时, e.g. 巳时 for hour 9 or 10.
        hourLabel = hourBranch + "时";
        return hourLabel;
    }

    public String getPillarNote() {
        return dateTimeTextAlt;
    }

    public String getMonthNote() {
        return monthNote;
    }

    public long roundHalfDown(double value) {
        // Math.round(value - 0.5) works out to Math.floor(value), e.g. 2.7 gives round(2.2) = 2
        // and -1.5 gives round(-2.0) = -2; toJulianDay passes it integer quotients, which come
        // back unchanged.
        return Math.round(value - 0.5);
    }

    public int toJulianDay(int year, int month, int day) {
        // Month is 0-based as in Calendar.MONTH; the result is the Gregorian day number of that
        // date, and callers add the time of day as a fraction counted from midnight. Trace for
        // 1900, month 0, day 1: a = 1, y = 6699, m = 10, then 1 + 306 + 2445135 + 1674 - 66 + 16 -
        // 32045 = 2415021, where the year divisions by 4, 100 and 400 are long divisions.
        long a = roundHalfDown((14 - (month + 1)) / 12);
        long y = year + 4800 - a;
        long m = (month + 1) + 12 * a - 3;
        double j = day + roundHalfDown((153 * m + 2) / 5) + 365 * y
                + roundHalfDown(y / 4) - roundHalfDown(y / 100)
                + roundHalfDown(y / 400) - 32045;
        return (int) j;
    }

    public int splitTime(double jd) {
        // Keeps only the fraction after the whole day and truncates it to whole seconds, e.g. 0.75
        // gives 64800 s, hour 18, minute 0, second 0; the whole-day part is ignored, so callers
        // pair it with computeDate on the same value. It returns 1 on every call.
        int seconds = (int) ((jd - (int) jd) * 24 * 60 * 60);
        this.hour = seconds / 3600;
        int remainder = seconds - this.hour * 60 * 60;
        this.minute = remainder / 60;
        this.second = remainder - this.minute * 60;
        return 1;
    }

    public String pairedName(String name) {
        // Swaps four pairs of resource names by comparing their text: gongsun with neiguan,
        // waiguan with linqi, lieque with zhaohai, houxi with shenmai; any other text gives an
        // empty string.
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

    public int computeDate(int julianDay) {
        // Inverse of toJulianDay for the whole-day part: the year comes from scanning candidate
        // years, the month from testing each month's first day in turn, and the day from the
        // distance to that first day. For 2415021 the delta is 0, the only candidate is 1900, and
        // the result is 1900, month 1, day 1.
        baseDayNumber = toJulianDay(1900, 0, 1);
        int delta = julianDay - baseDayNumber;
        // A year has 365 or 366 days, so dividing the delta by 366 and by 365 brackets the number
        // of whole years since 1900, and the loop tests each candidate's January 1st. For a day
        // before 1900 the scan may find no year, and year then keeps the value from the previous
        // call.
        int lowIndex = delta / 366;
        int highIndex = delta / 365;
        for (int i = lowIndex + 1900; i <= highIndex + 1900; i++) {
            if (toJulianDay(i, 0, 1) <= julianDay && toJulianDay(i + 1, 0, 1) > julianDay) {
                year = i;
                break;
            }
        }
        // month starts at -1 so each later test only runs while no earlier test has matched; the
        // result is 1-based, January being 1, and the December test compares against January 1st
        // of the next year.
        month = -1;
        if (toJulianDay(year, 0, 1) <= julianDay && toJulianDay(year, 1, 1) > julianDay) {
            month = 1;
        }
        if (month == -1 && toJulianDay(year, 1, 1) <= julianDay && toJulianDay(year, 2, 1) > julianDay) {
            month = 2;
        }
        if (this.month == -1 && toJulianDay(this.year, 2, 1) <= julianDay && toJulianDay(this.year, 3, 1) > julianDay) {
            this.month = 3;
        }
        if (this.month == -1 && toJulianDay(this.year, 3, 1) <= julianDay && toJulianDay(this.year, 4, 1) > julianDay) {
            this.month = 4;
        }
        if (this.month == -1 && toJulianDay(this.year, 4, 1) <= julianDay && toJulianDay(this.year, 5, 1) > julianDay) {
            this.month = 5;
        }
        if (this.month == -1 && toJulianDay(this.year, 5, 1) <= julianDay && toJulianDay(this.year, 6, 1) > julianDay) {
            this.month = 6;
        }
        if (this.month == -1 && toJulianDay(this.year, 6, 1) <= julianDay && toJulianDay(this.year, 7, 1) > julianDay) {
            this.month = 7;
        }
        if (this.month == -1 && toJulianDay(this.year, 7, 1) <= julianDay && toJulianDay(this.year, 8, 1) > julianDay) {
            this.month = 8;
        }
        if (this.month == -1 && toJulianDay(this.year, 8, 1) <= julianDay && toJulianDay(this.year, 9, 1) > julianDay) {
            this.month = 9;
        }
        if (this.month == -1 && toJulianDay(this.year, 9, 1) <= julianDay && toJulianDay(this.year, 10, 1) > julianDay) {
            this.month = 10;
        }
        if (this.month == -1 && toJulianDay(this.year, 10, 1) <= julianDay && toJulianDay(this.year, 11, 1) > julianDay) {
            this.month = 11;
        }
        if (this.month == -1 && toJulianDay(this.year, 11, 1) <= julianDay && toJulianDay(this.year + 1, 0, 1) > julianDay) {
            this.month = 12;
        }
        // Day of the month, 1-based: the first of the month itself gives 1.
        this.day = julianDay - toJulianDay(this.year, this.month - 1, 1) + 1;
        return 1;
    }

    public void updateDisplay() {
        // Converts calendar2 with its real seconds to a day number, then moves it by three
        // differences recalculate stored against baseJd: jdA by fractionB, which equals baseJd
        // when ischinaok is yeschina and carries the zone shift otherwise; jdB by the longitude
        // and date-offset shift in adjustedJd; jdC by the shift of dayJd.
        Calendar calendar = calendar2;
        double jd = toJulianDay(calendar.get(Calendar.YEAR),
                calendar.get(Calendar.MONTH),
                calendar.get(Calendar.DATE)) + (double) calendar.get(Calendar.HOUR_OF_DAY) / 24 + (double) calendar.get(Calendar.MINUTE) / (60 * 24) + ((double) calendar.get(Calendar.SECOND) / (24 * 60 * 60));
        double jdA = this.fractionB - this.baseJd + jd;
        double jdB = this.adjustedJd - this.baseJd + jd;
        double jdC = jd + (this.dayJd - this.baseJd);

        // Each computeDate and splitTime pair overwrites the shared fields, so each text is built
        // before the next pair runs; values below 10 get a leading zero, so month 3 and minute 7
        // appear as 03 and 07.
        computeDate((int) jdA);
        splitTime(jdA);
        String monthStr = this.month < 10 ? ("0" + this.month) : ("" + this.month);
        String dayStr = this.day < 10 ? ("0" + this.day) : ("" + this.day);
        String hourStr = this.hour < 10 ? ("0" + this.hour) : ("" + this.hour);
        String minuteStr = this.minute < 10 ? ("0" + this.minute) : ("" + this.minute);
        dateTimeText =  this.year + "-" + monthStr
                + "-" + dayStr + " " + hourStr
                + ":" + minuteStr;

        // monthNote keeps only the HH:mm of the jdA moment.
        monthNote = hourStr + ":" + minuteStr;

        computeDate((int) jdB);
        splitTime(jdB);
        monthStr = this.month < 10 ? ("0" + this.month) : ("" + this.month);
        dayStr = this.day < 10 ? ("0" + this.day) : ("" + this.day);
        hourStr = this.hour < 10 ? ("0" + this.hour) : ("" + this.hour);
        minuteStr = this.minute < 10 ? ("0" + this.minute) : ("" + this.minute);
        dateTimeTextAlt = this.year + "-" + monthStr
                + "-" + dayStr + " " + hourStr
                + ":" + minuteStr;
        dayNote = hourStr + ":" + minuteStr;
        // Minutes left until the next even hour: hour 13, minute 20 gives 1 * 60 + 40 = 100, while
        // hour 14, minute 0 gives 60.
        minutesToNextHour = this.hour % 2 * 60 + (60 - this.minute);
        // Compares the date and hour of dayJd, the moment recalculate took the branches from, with
        // the same fields of jdC; when they differ the stored strings no longer belong to the
        // current hour, so recalculate runs again.
        computeDate((int) this.dayJd);
        splitTime(this.dayJd);
        String currentDateTime = this.year + "年" + this.month + "月" + this.day + "日" + this.hour + "时";
        computeDate((int) jdC);
        splitTime(jdC);
        String nextDateTime = this.year + "年" + this.month + "月" + this.day + "日" + this.hour + "时";
        if (!currentDateTime.equals(nextDateTime)) {
            recalculate();
        }
    }

    public void addHours(int count) {
        // Moves both clocks by the same signed amount, where Calendar.add carries overflow into
        // the larger fields and a negative count goes back in time, then recomputes at once so the
        // stem and branch fields follow every step.
        calendar2.add(Calendar.HOUR_OF_DAY, count);
        calendar.add(Calendar.HOUR_OF_DAY, count);
        baseDayNumber = toJulianDay(1900, 0, 1);
        recalculate();
    }

    public void addMinutes(int count) {
        // Same as addHours, in minutes.
        calendar2.add(Calendar.MINUTE, count);
        calendar.add(Calendar.MINUTE, count);
        baseDayNumber = toJulianDay(1900, 0, 1);
        recalculate();
    }

    public void addSeconds(int count) {
        // Same as addHours, in seconds.
        calendar2.add(Calendar.SECOND, count);
        calendar.add(Calendar.SECOND, count);
        baseDayNumber = toJulianDay(1900, 0, 1);
        recalculate();
    }

    public void setExtraText(String text) {
        extraText = text;
    }

    public void saveLongitude(double longitude) {
        // Stores the value as text under "east", the key recalculate reads for the longitude when
        // ischinaok is yeschina; commit writes it synchronously, and the value only takes effect
        // on the next recalculate.
        prefs.edit().putString("east", "" + longitude).commit();
    }

    public void recalculate() {
        // Converts calendar to a day number with a fixed 30 seconds, reads the settings, then in
        // either branch shifts the moment by longitude, applies the date offset, chooses dayJd and
        // derives the four strings. The first branch measures longitude against 120 degrees; the
        // second first moves the clock by the summer minutes and the GMT label and measures
        // against the zone's own longitude.
        this.baseYear = this.calendar.get(Calendar.YEAR);
        baseMonth = calendar.get(Calendar.MONTH) + 1;
        baseDay = calendar.get(Calendar.DATE);
        baseHour = calendar.get(Calendar.HOUR_OF_DAY);
        baseMinute = calendar.get(Calendar.MINUTE);
        baseJd = toJulianDay(this.calendar.get(Calendar.YEAR),
                calendar.get(Calendar.MONTH),
                calendar.get(Calendar.DATE)) + (double) calendar.get(Calendar.HOUR_OF_DAY) / 24 + (double) calendar.get(Calendar.MINUTE) / (60 * 24) + ((double) 30 / (24 * 60 * 60));
        // Settings with their defaults: east and ewjing are longitudes in degrees, ischinaok picks
        // the branch, ew set to "w" negates ewjing, suma is minutes taken off the clock, and GMT
        // is a label such as (GMT+08:00). A non-numeric east, ewjing or suma makes
        // Double.parseDouble throw NumberFormatException.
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
        if (tz_offset.equals("yeschina")) {
            // Built from the same base fields and constant as baseJd, so here it equals baseJd and
            // updateDisplay's jdA adds no shift.
            this.fractionB =
                    toJulianDay(this.baseYear, baseMonth - 1, baseDay)
                            + (double) baseHour / 24
                            + (double) baseMinute / (60 * 24)
                            + ((double) 30 / (24 * 60 * 60));
            this.fractionC = fractionB;
            this.adjustedJd = this.fractionB;
            this.fractionA = Double.parseDouble(longitude);
            fp = "120";//default
            // local mean time: 4 minutes per degree away from 120°E
            if (this.fractionA < Double.parseDouble(fp)) {
                // West of 120 the moment moves earlier. Example at longitude 116.4: julianBase is
                // about 14.4 minutes, hourOffset comes out 0 and julianCycle 14, so fractionC lies
                // 14 minutes before fractionB; at 105, julianBase is 60 and fractionC lies one
                // hour before.
                julianBase = (120 - this.fractionA) * 4;
                hourOffset = (int) ((julianBase - julianCycle) / 60);
                julianCycle = (int) (julianBase - hourOffset * 60);
                julianSpan = (int) ((julianBase - hourOffset * 60 - julianCycle) * 60);
                this.fractionC = (fractionB - (0 + hourOffset / 24.0)
                        - julianCycle / (24 * 60.0));
            }

            // East of 120 the same split moves the moment later; at exactly 120 neither block runs
            // and fractionC stays equal to fractionB.
            if (this.fractionA > Double.parseDouble(fp)) {
                julianBase = (this.fractionA - 120) * 4;
                hourOffset = (int) ((julianBase - julianCycle) / 60);
                julianCycle = (int) (julianBase - hourOffset * 60);
                julianSpan = (int) ((julianBase - hourOffset * 60 - julianCycle) * 60);
                this.fractionC = (fractionB + (0 + hourOffset / 24.0)
                        + julianCycle / (24 * 60.0));

            }
            // The offset is looked up for the shifted moment's month and day, written without zero
            // padding to match the table keys, such as 3月5日.
            computeDate((int) this.fractionC);

            // signed minute offset for the date, e.g. "+12分..." or "－3分..."
            ds = offsetForDate(this.month + "月" + this.day + "日");

            // Any text without a plus sign counts as negative, which covers the entries that start
            // with the full-width minus.
            if (ds.contains("+")) {
                sumTV = 1;
            } else {
                sumTV = -1;
            }
            // Only the whole minutes before 分 are used and the seconds are dropped: "－14分1秒" gives
            // sign -1 and 14, moving adjustedJd 14 minutes earlier. A text without 分 makes
            // substring(0, -1) throw StringIndexOutOfBoundsException.
            tzStr2 = ds.replace("+", "").replace("－", "");
            inttv = Integer.parseInt(tzStr2.substring(0, tzStr2.indexOf("分")));
            this.adjustedJd = this.fractionC + sumTV * inttv
                    / (24 * 60.0);
            computeDate((int) this.adjustedJd);
            splitTime(this.adjustedJd);
            // With the defaults, ready true and dirty false, dayJd is the unshifted clock, so the
            // hour branch follows the clock hour rather than the longitude-adjusted one.
            if (ready) {
                this.dayJd = this.fractionB;
            }
            if (dirty) {
                this.dayJd = this.adjustedJd;
            }

            // At hour 23 dayJdMid moves to the next day in every case and dayJdLate only with
            // lateZiEnabled; the hour itself is still read from dayJd below, so 23 maps to 子
            // through branchOfHour.
            this.dayJdLate = this.dayJd;
            double dayJdMid = this.dayJd;

            splitTime(this.dayJd);
            if (this.hour == 23) {
                dayJdMid = this.dayJd + 1;
            }
            if (lateZiEnabled) {
                if (this.hour == 23) {
                    this.dayJdLate = this.dayJd + 1;
                }
            }
            computeDate((int) this.dayJdLate);
            // Counts days from 1901-01-06: the difference mod 10 picks the stem and, four days
            // back, mod 12 the branch, e.g. a difference of 36154 gives 4 (戊) and 36150 % 12 = 6
            // (午). Java's % keeps the sign, so a negative remainder, as for differences below 4 in
            // the branch, falls into the "default" case.
            this.yearStem = heavenlyStem(
                    (toJulianDay(this.year, this.month - 1, this.day)
                            - toJulianDay(1901, 0, 6)) % 10);
            this.yearBranch = earthlyBranch(
                    (toJulianDay(this.year, this.month - 1, this.day)
                            - toJulianDay(1901, 0, 6) - 4) % 12);
            // The stem of dayJdMid's date, which follows the next-day move at hour 23 even when
            // lateZiEnabled is off.
            computeDate((int) dayJdMid);
            String yearStemForGanZhi = heavenlyStem(
                    (toJulianDay(this.year, this.month - 1, this.day)
                            - toJulianDay(1901, 0, 6)) % 10);
            // Example: hour 10 maps to 巳, index 5; with 戊, whose wuxingIndex is 8, the stem is (8
            // + 5) % 10 = 3, which is 丁.
            splitTime(this.dayJd);
            if (lateZiEnabled) {
                this.hourBranch = branchOfHour(this.hour);
                this.dayStem = heavenlyStem(
                        (wuxingIndex(yearStemForGanZhi)
                                + branchIndex(this.hourBranch)) % 10);
            }

            // Computes the same two values as the lateZiEnabled block, so it only changes the
            // result when lateZiEnabled is off.
            if (earlyZiEnabled) {
                this.hourBranch = branchOfHour(this.hour);
                this.dayStem = heavenlyStem(
                        (wuxingIndex(yearStemForGanZhi)
                                + branchIndex(this.hourBranch)) % 10);
            }
            // Checked last, so it overrides both blocks above; it pairs the even-hour table with
            // yearStem instead of the dayJdMid stem.
            if (leapMonth) {
                this.hourBranch = branchOfHourShifted(this.hour);
                this.dayStem = heavenlyStem(
                        (wuxingIndex(this.yearStem) + branchIndex(this.hourBranch)) % 10);
            }

        } else {
            this.fractionB =
                    toJulianDay(this.baseYear, baseMonth - 1, baseDay)
                            + (double) baseHour / 24
                            + (double) baseMinute / (60 * 24)
                            + ((double) 30 / (24 * 60 * 60));
            // suma is a number of minutes, subtracted from the clock once tzcheng is known.
            double summerMinutes = Double.parseDouble(tz_Summer);
            // tzcheng is 480 minus the label's offset in minutes: (GMT+08:00) reads 08 and 00 from
            // the fixed positions 5-6 and 8-9 and gives 0, (GMT-05:00) gives 480 + 300 = 780, and
            // (GMT) gives 480. A label with neither sign keeps the initial 480.
            if (tz_GMT.contains("(GMT)")) {
                tzcheng = 480 - 0;// 计算固定值
            } else {
                if (tz_GMT.contains("+")) {
                    tzcheng = 480 - (60 * Double.parseDouble(tz_GMT
                            .substring(5, 7)) + Double
                            .parseDouble(tz_GMT.substring(8, 10)));
                } else if (tz_GMT.contains("-")) {
                    tzcheng = 480 - (60 * Double.parseDouble(tz_GMT
                            .substring(5, 7)) + Double
                            .parseDouble(tz_GMT.substring(8, 10))) * -1;
                }
            }
            this.fractionB = this.fractionB - summerMinutes / (60 * 24.0);
            // Adding tzcheng expresses the clock at +08:00, e.g. 13 hours later for a -05:00 label
            // and no shift for +08:00.
            double tt = this.fractionB + tzcheng / (60 * 24.0);
            this.fractionC = this.fractionB;
            this.adjustedJd = this.fractionB;
            this.fractionA = Double.parseDouble(longtitude_Saved);
            // The zone's offset in degrees at 15 per hour: tzcheng 0 gives 120 and 780 gives -75;
            // it replaces 120 as the reference longitude below.
            tzdfz = (480 - tzcheng) * 15 / 60;
            // Only "w" negates the longitude; any other value keeps it positive as east.
            if (direction.equals("w")) {
                this.fractionA = (this.fractionA * -1);
            }

            // Same split as in the first branch, measured from tzdfz: west of the zone's longitude
            // the moment moves earlier, east of it later, and on it fractionC stays equal to
            // fractionB.
            if (this.fractionA < tzdfz) {
                julianBase = (tzdfz - this.fractionA) * 4;
                hourOffset = (int) ((julianBase - julianCycle) / 60);
                julianCycle = (int) (julianBase - hourOffset * 60);
                julianSpan = (int) ((julianBase - hourOffset * 60 - julianCycle) * 60);

                this.fractionC = (fractionB - (0 + hourOffset / 24.0)
                        - julianCycle / (24 * 60.0));
            }
            if (this.fractionA > tzdfz) {

                julianBase = (this.fractionA - tzdfz) * 4;
                hourOffset = (int) ((julianBase - julianCycle) / 60);
                julianCycle = (int) (julianBase - hourOffset * 60);
                julianSpan = (int) ((julianBase - hourOffset * 60 - julianCycle) * 60);

                this.fractionC = (fractionB + (0 + hourOffset / 24.0)
                        + julianCycle / (24 * 60.0));
            }

            computeDate((int) this.fractionC);
            // The lookup and the sign and minute parsing follow the same rules as in the first
            // branch.
            ds = offsetForDate(this.month + "月" + this.day + "日");
            if (ds.contains("+")) {
                sumTV = 1;
            } else {
                sumTV = -1;
            }

            tzStr2 = ds.replace("+", "").replace("－", "");
            inttv = Integer.parseInt(tzStr2.substring(0, tzStr2.indexOf("分")));
            this.adjustedJd = this.fractionC + sumTV * inttv
                    / (24 * 60.0);

            computeDate((int) this.adjustedJd);
            splitTime(this.adjustedJd);
            computeDate((int) tt);
            splitTime(tt);

            // ready takes dayJd from tt, the clock at +08:00, so the branches follow that hour
            // rather than the local one.
            if (ready) {
                this.dayJd = tt;
            }
            if (dirty) {
                this.dayJd = this.adjustedJd;
            }

            this.dayJdLate = this.dayJd;
            double dayJdMid = this.dayJd;

            splitTime(this.dayJd);
            if (this.hour == 23) {
                dayJdMid = this.dayJd + 1;
            }
            if (lateZiEnabled) {
                if (this.hour == 23) {
                    this.dayJdLate = this.dayJd + 1;// 转第二天
                }
            }
            computeDate((int) this.dayJdLate);

            this.yearStem = heavenlyStem(
                    (toJulianDay(this.year, this.month - 1, this.day)
                            - toJulianDay(1901, 0, 6)) % 10);

            this.yearBranch = earthlyBranch(
                    (toJulianDay(this.year, this.month - 1, this.day)
                            - toJulianDay(1901, 0, 6) - 4) % 12);
            computeDate((int) dayJdMid);
            String yearStemForGanZhi = heavenlyStem(
                    (toJulianDay(this.year, this.month - 1, this.day)
                            - toJulianDay(1901, 0, 6)) % 10);
            splitTime(this.dayJd);
            if (lateZiEnabled) {
                this.hourBranch = branchOfHour(this.hour);
                this.dayStem = heavenlyStem(
                        (wuxingIndex(yearStemForGanZhi)
                                + branchIndex(this.hourBranch)) % 10);
            }
            if (earlyZiEnabled) {

                this.hourBranch = branchOfHour(this.hour);
                this.dayStem = heavenlyStem(
                        (wuxingIndex(yearStemForGanZhi)
                                + branchIndex(this.hourBranch)) % 10);
            }
            if (leapMonth) {
                this.hourBranch = branchOfHourShifted(this.hour);
                this.dayStem = heavenlyStem(
                        (wuxingIndex(this.yearStem) + branchIndex(this.hourBranch)) % 10);
            }
            // fractionB is left at tt so that updateDisplay's jdA carries the zone shift; the next
            // recalculate rebuilds it from the base fields first.
            this.fractionB = tt;
        }
    }

    /**
     * Inverse of branchIndex for 0 to 11, 子 to 亥; every other value, negative remainders included,
     * gives "default".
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
     * Inverse of stemIndex minus one for 0 to 9; every other value gives "default". The sixth
     * entry uses the same character that stemIndex and wuxingIndex compare against, so the round
     * trip matches.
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

    /**
     * Returns the shared instance, so getHourLuck reads its fields regardless of the receiver.
     */
    private static StemBranchCalendar current() {
        return instance;
    }

    /**
     * Starts from the present moment: the tables stay unfilled, as no caller reads them.
     */
    private void init() {
        calendar2 = new GregorianCalendar();
    }

    public String branchOfHour(int hour) {
        // Two-hour blocks start on odd hours: 23 and 0 give 子, 1 and 2 give 丑, up to 21 and 22
        // giving 亥; hours outside 0 to 23 give "default".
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

    public String branchOfHourShifted(int hourShifted) {
        // Blocks start on even hours instead: 0 and 1 give 子, 2 and 3 give 丑, up to 22 and 23
        // giving 亥; recalculate uses it only when leapMonth is set.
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
    private double value;

    /**
     * 「10月1日」のような月日の文字列に対応する時差(分・秒)の文字列を返します。<br />
     * 該当する月日がない場合は空文字を返します。
     *
     * @return 月日に対応する時差の文字列
     */
    public String offsetForDate(String text) {
		// Compares exact keys one after another, so a zero-padded text such as 03月05日 matches
		// nothing and gets the empty string at the end; the local holds the text returned for both
		// 2月4日 and 2月16日. recalculate keeps only the sign and the whole minutes of each entry.
		String midnightOffset = "－14分1秒";
        if (text.equals("10月10日")) return "+13分16秒";
        if (text.equals("10月11日")) return "+13分16秒";
        if (text.equals("10月12日")) return "+13分31秒";
        if (text.equals("10月13日")) return "+13分45秒";
        if (text.equals("10月14日")) return "+13分59秒";
        if (text.equals("10月15日")) return "+14分13秒";
        if (text.equals("10月16日")) return "+14分26秒";
        if (text.equals("10月17日")) return "+14分38秒";
        if (text.equals("10月18日")) return "+14分50秒";
        if (text.equals("10月19日")) return "+15分1秒";
        if (text.equals("10月1日")) return "+10分59秒";
        if (text.equals("10月20日")) return "+15分12秒";
        if (text.equals("10月21日")) return "+11分21秒";
        if (text.equals("10月22日")) return "+15分31秒";
        if (text.equals("10月23日")) return "+15分40秒";
        if (text.equals("10月24日")) return "+15分48秒";
        if (text.equals("10月25日")) return "+15分55秒";
        if (text.equals("10月26日")) return "+16分1秒";
        if (text.equals("10月27日")) return "+16分7秒";
        if (text.equals("10月28日")) return "+16分12秒";
        if (text.equals("10月29日")) return "+16分16秒";
        if (text.equals("10月2日")) return "+11分18秒";
        if (text.equals("10月30日")) return "+16分20秒";
        if (text.equals("10月31日")) return "+16分22秒";
        if (text.equals("10月3日")) return "+11分36秒";
        if (text.equals("10月4日")) return "+11分36秒";
        if (text.equals("10月5日")) return "+11分53秒";
        if (text.equals("10月6日")) return "+12分11秒";
        if (text.equals("10月7日")) return "+12分28秒";
        if (text.equals("10月8日")) return "+12分44秒";
        if (text.equals("10月9日")) return "+12分60秒";
        if (text.equals("11月10日")) return "+16分3秒";
        if (text.equals("11月11日")) return "+15分56秒";
        if (text.equals("11月12日")) return "+15分49秒";
        if (text.equals("11月13日")) return "+15分41秒";
        if (text.equals("11月14日")) return "+15分32秒";
        if (text.equals("11月15日")) return "+15分22秒";
        if (text.equals("11月16日")) return "+15分11秒";
        if (text.equals("11月17日")) return "+14分60秒";
        if (text.equals("11月18日")) return "+14分47秒";
        if (text.equals("11月19日")) return "+14分34秒";
        if (text.equals("11月1日")) return "+16分24秒";
        if (text.equals("11月20日")) return "+14分20秒";
        if (text.equals("11月21日")) return "+14分6秒";
        if (text.equals("11月22日")) return "+13分50秒";
        if (text.equals("11月23日")) return "+13分34秒";
        if (text.equals("11月24日")) return "+13分17秒";
        if (text.equals("11月25日")) return "+12分59秒";
        if (text.equals("11月26日")) return "+12分40秒";
        if (text.equals("11月27日")) return "+12分21秒";
        if (text.equals("11月28日")) return "+12分1秒";
        if (text.equals("11月29日")) return "+11分40秒";
        if (text.equals("11月2日")) return "+16分25秒";
        if (text.equals("11月30日")) return "+11分18秒";
        if (text.equals("11月3日")) return "+16分25秒";
        if (text.equals("11月4日")) return "+16分24秒";
        if (text.equals("11月5日")) return "+16分23秒";
        if (text.equals("11月6日")) return "+16分21秒";
        if (text.equals("11月7日")) return "+16分17秒";
        if (text.equals("11月8日")) return "+16分13秒";
        if (text.equals("11月9日")) return "+16分9秒";
        if (text.equals("12月10日")) return "+7分9秒";
        if (text.equals("12月11日")) return "+6分42秒";
        if (text.equals("12月12日")) return "+6分14秒";
        if (text.equals("12月13日")) return "+5分46秒";
        if (text.equals("12月14日")) return "+5分17秒";
        if (text.equals("12月15日")) return "+4分48秒";
        if (text.equals("12月16日")) return "+4分19秒";
        if (text.equals("12月17日")) return "+3分50秒";
        if (text.equals("12月18日")) return "+3分21秒";
        if (text.equals("12月19日")) return "+2分51秒";
        if (text.equals("12月1日")) return "+10分56秒";
        if (text.equals("12月20日")) return "+2分22秒";
        if (text.equals("12月21日")) return "+1分52秒";
        if (text.equals("12月22日")) return "+1分22秒";
        if (text.equals("12月23日")) return "+0分52秒";
        if (text.equals("12月24日")) return "+0分23秒";
        if (text.equals("12月25日")) return "+0分7秒";
        if (text.equals("12月26日")) return "+0分37秒";
        if (text.equals("12月27日")) return "－1分6秒";
        if (text.equals("12月28日")) return "－1分36秒";
        if (text.equals("12月29日")) return "－2分5秒";
        if (text.equals("12月2日")) return "+10分33秒";
        if (text.equals("12月30日")) return "－2分34秒";
        if (text.equals("12月31日")) return "－3分3秒";
        if (text.equals("12月3日")) return "+10分9秒";
        if (text.equals("12月4日")) return "+9分45秒";
        if (text.equals("12月5日")) return "+9分21秒";
        if (text.equals("12月6日")) return "+8分55秒";
        if (text.equals("12月7日")) return "+8分29秒";
        if (text.equals("12月8日")) return "+8分3秒";
        if (text.equals("12月9日")) return "+7分36秒";
        if (text.equals("1月10日")) return "－7分10秒";
        if (text.equals("1月11日")) return "－7分35秒";
        if (text.equals("1月12日")) return "－7分59秒";
        if (text.equals("1月13日")) return "－8分22秒";
        if (text.equals("1月14日")) return "－8分45秒";
        if (text.equals("1月15日")) return "－9分7秒";
        if (text.equals("1月16日")) return "－9分28秒";
        if (text.equals("1月17日")) return "－9分49秒";
        if (text.equals("1月18日")) return "－10分9秒";
        if (text.equals("1月19日")) return "－10分28秒";
        if (text.equals("1月1日")) return "－3分9秒";
        if (text.equals("1月20日")) return "－10分47秒";
        if (text.equals("1月21日")) return "－11分5秒";
        if (text.equals("1月22日")) return "－11分22秒";
        if (text.equals("1月23日")) return "－11分38秒";
        if (text.equals("1月24日")) return "－11分54秒";
        if (text.equals("1月25日")) return "－12分8秒";
        if (text.equals("1月26日")) return "－12分22秒";
        if (text.equals("1月27日")) return "－12分35秒";
        if (text.equals("1月28日")) return "－12分59秒";
        if (text.equals("1月29日")) return "－13分10秒";
        if (text.equals("1月2日")) return "－3分38秒";
        if (text.equals("1月30日")) return "－13分19秒";
        if (text.equals("1月31日")) return "－13分37秒";
        if (text.equals("1月3日")) return "－4分6秒";
        if (text.equals("1月4日")) return "－4分33秒";
        if (text.equals("1月5日")) return "－5分1秒";
        if (text.equals("1月6日")) return "－5分27秒";
        if (text.equals("1月7日")) return "－5分54秒";
        if (text.equals("1月8日")) return "－6分20秒";
        if (text.equals("1月9日")) return "－6分45秒";
        if (text.equals("2月10日")) return "－14分15秒";
        if (text.equals("2月11日")) return "－14分14秒";
        if (text.equals("2月12日")) return "－14分13秒";
        if (text.equals("2月13日")) return "－14分11秒";
        if (text.equals("2月14日")) return "－14分8秒";
        if (text.equals("2月15日")) return "－14分5秒";
        if (text.equals("2月16日")) return midnightOffset;
        if (text.equals("2月17日")) return "－13分56秒";
        if (text.equals("2月18日")) return "－13分51秒";
        if (text.equals("2月19日")) return "－13分44秒";
        if (text.equals("2月1日")) return "－13分44秒";
        if (text.equals("2月20日")) return "－13分38秒";
        if (text.equals("2月21日")) return "－13分30秒";
        if (text.equals("2月22日")) return "－13分22秒";
        if (text.equals("2月23日")) return "－13分13秒";
        if (text.equals("2月24日")) return "－11分4秒";
        if (text.equals("2月25日")) return "－12分54秒";
        if (text.equals("2月26日")) return "－12分43秒";
        if (text.equals("2月27日")) return "－12分32秒";
        if (text.equals("2月28日")) return "－12分21秒";
        if (text.equals("2月29日")) return "－12分8秒";
        if (text.equals("2月2日")) return "－13分50秒";
        if (text.equals("2月3日")) return "－13分56秒";
        if (text.equals("2月4日")) return midnightOffset;
        if (text.equals("2月5日")) return "－14分5秒";
        if (text.equals("2月6日")) return "－14分9秒";
        if (text.equals("2月7日")) return "－14分11秒";
        if (text.equals("2月8日")) return "－14分13秒";
        if (text.equals("2月9日")) return "－14分14秒";
        if (text.equals("3月10日")) return "－9分45秒";
        if (text.equals("3月11日")) return "－9分28秒";
        if (text.equals("3月12日")) return "－9分12秒";
        if (text.equals("3月13日")) return "－8分55秒";
        if (text.equals("3月14日")) return "－8分38秒";
        if (text.equals("3月15日")) return "－8分21秒";
        if (text.equals("3月16日")) return "－8分4秒";
        if (text.equals("3月17日")) return "－7分46秒";
        if (text.equals("3月18日")) return "－7分29秒";
        if (text.equals("3月19日")) return "－7分11秒";
        if (text.equals("3月1日")) return "－11分56秒";
        if (text.equals("3月20日")) return "－6分53秒";
        if (text.equals("3月21日")) return "－6分35秒";
        if (text.equals("3月22日")) return "－6分17秒";
        if (text.equals("3月23日")) return "－5分58秒";
        if (text.equals("3月24日")) return "－5分40秒";
        if (text.equals("3月25日")) return "－5分22秒";
        if (text.equals("3月26日")) return "－5分4秒";
        if (text.equals("3月27日")) return "－4分45秒";
        if (text.equals("3月28日")) return "－4分27秒";
        if (text.equals("3月29日")) return "－4分9秒";
        if (text.equals("3月2日")) return "－11分43秒";
        if (text.equals("3月30日")) return "－3分51秒";
        if (text.equals("3月31日")) return "－3分33秒";
        if (text.equals("3月3日")) return "－11分29秒";
        if (text.equals("3月4日")) return "－11分15秒";
        if (text.equals("3月5日")) return "－11分 1秒";
        if (text.equals("3月6日")) return "－10分47秒";
        if (text.equals("3月7日")) return "－10分32秒";
        if (text.equals("3月8日")) return "－10分16秒";
        if (text.equals("3月9日")) return "－10分1秒";
        if (text.equals("4月10日")) return "+0分46秒";
        if (text.equals("4月11日")) return "+0分30秒";
        if (text.equals("4月12日")) return "+0分16秒";
        if (text.equals("4月13日")) return "+0分1秒";
        if (text.equals("4月14日")) return "+0分13秒";
        if (text.equals("4月15日")) return "+0分27秒";
        if (text.equals("4月16日")) return "+0分41秒";
        if (text.equals("4月17日")) return "+0分54秒";
        if (text.equals("4月18日")) return "+1分6秒";
        if (text.equals("4月19日")) return "+1分19秒";
        if (text.equals("4月1日")) return "－3分16秒";
        if (text.equals("4月20日")) return "+1分31秒";
        if (text.equals("4月21日")) return "+1分42秒";
        if (text.equals("4月22日")) return "+1分53秒";
        if (text.equals("4月23日")) return "+2分4秒";
        if (text.equals("4月24日")) return "+2分14秒";
        if (text.equals("4月25日")) return "+2分23秒";
        if (text.equals("4月26日")) return "+2分33秒";
        if (text.equals("4月27日")) return "+2分41秒";
        if (text.equals("4月28日")) return "+2分49秒";
        if (text.equals("4月29日")) return "+2分57秒";
        if (text.equals("4月2日")) return "－2分58秒";
        if (text.equals("4月30日")) return "+3分4秒";
        if (text.equals("4月3日")) return "－2分41秒";
        if (text.equals("4月4日")) return "－2分24秒";
        if (text.equals("4月5日")) return "－2分7秒";
        if (text.equals("4月6日")) return "－1分50秒";
        if (text.equals("4月7日")) return "－1分33秒";
        if (text.equals("4月8日")) return "－1分17秒";
        if (text.equals("4月9日")) return "－1分1秒";
        if (text.equals("5月10日")) return "+3分42秒";
        if (text.equals("5月11日")) return "+3分42秒";
        if (text.equals("5月12日")) return "+3分42秒";
        if (text.equals("5月13日")) return "+3分42秒";
        if (text.equals("5月14日")) return "+3分41秒";
        if (text.equals("5月15日")) return "+3分39秒";
        if (text.equals("5月16日")) return "+3分37秒";
        if (text.equals("5月17日")) return "+3分34秒";
        if (text.equals("5月18日")) return "+3分31秒";
        if (text.equals("5月19日")) return "+3分27秒";
        if (text.equals("5月1日")) return "+1分10秒";
        if (text.equals("5月20日")) return "+3分23秒";
        if (text.equals("5月21日")) return "+3分18秒";
        if (text.equals("5月22日")) return "+3分13秒";
        if (text.equals("5月23日")) return "+3分7秒";
        if (text.equals("5月24日")) return "+3分1秒";
        if (text.equals("5月25日")) return "+2分54秒";
        if (text.equals("5月26日")) return "+2分47秒";
        if (text.equals("5月27日")) return "+2分39秒";
        if (text.equals("5月28日")) return "+2分31秒";
        if (text.equals("5月29日")) return "+2分22秒";
        if (text.equals("5月2日")) return "+3分16秒";
        if (text.equals("5月30日")) return "+2分13秒";
        if (text.equals("5月31日")) return "+2分4秒";
        if (text.equals("5月3日")) return "+3分21秒";
        if (text.equals("5月4日")) return "+3分26秒";
        if (text.equals("5月5日")) return "+3分30秒";
        if (text.equals("5月6日")) return "+3分37秒";
        if (text.equals("5月7日")) return "+3分36秒";
        if (text.equals("5月8日")) return "+3分39秒";
        if (text.equals("5月9日")) return "+3分40秒";
        if (text.equals("6月10日")) return "+0分12秒";
        if (text.equals("6月11日")) return "+0分1秒";
        if (text.equals("6月12日")) return "+0分14秒";
        if (text.equals("6月13日")) return "+0分39秒";
        if (text.equals("6月14日")) return "+0分52秒";
        if (text.equals("6月15日")) return "－1分5秒";
        if (text.equals("6月16日")) return "－1分18秒";
        if (text.equals("6月17日")) return "－1分31秒";
        if (text.equals("6月18日")) return "－1分45秒";
        if (text.equals("6月19日")) return "－1分57秒";
        if (text.equals("6月1日")) return "+1分54秒";
        if (text.equals("6月20日")) return "－2分10秒";
        if (text.equals("6月21日")) return "－2分23秒";
        if (text.equals("6月22日")) return "－2分36秒";
        if (text.equals("6月23日")) return "－2分48秒";
        if (text.equals("6月24日")) return "－3分1秒";
        if (text.equals("6月25日")) return "－3分13秒";
        if (text.equals("6月26日")) return "－3分25秒";
        if (text.equals("6月27日")) return "－3分37秒";
        if (text.equals("6月28日")) return "－3分49秒";
        if (text.equals("6月29日")) return "－4分0秒";
        if (text.equals("6月2日")) return "+1分44秒";
        if (text.equals("6月30日")) return "－4分11秒";
        if (text.equals("6月3日")) return "+1分34秒";
        if (text.equals("6月4日")) return "+1分23秒";
        if (text.equals("6月5日")) return "+1分12秒";
        if (text.equals("6月6日")) return "+1分0秒";
        if (text.equals("6月7日")) return "+0分48秒";
        if (text.equals("6月8日")) return "+0分36秒";
        if (text.equals("6月9日")) return "+0分24秒";
        if (text.equals("7月10日")) return "－5分43秒";
        if (text.equals("7月11日")) return "－5分50秒";
        if (text.equals("7月12日")) return "－5分56秒";
        if (text.equals("7月13日")) return "－6分2秒";
        if (text.equals("7月14日")) return "－6分8秒";
        if (text.equals("7月15日")) return "－6分12秒";
        if (text.equals("7月16日")) return "－6分16秒";
        if (text.equals("7月17日")) return "－6分20秒";
        if (text.equals("7月18日")) return "－6分23秒";
        if (text.equals("7月19日")) return "－6分25秒";
        if (text.equals("7月1日")) return "－4分22秒";
        if (text.equals("7月20日")) return "－6分27秒";
        if (text.equals("7月21日")) return "－6分29秒";
        if (text.equals("7月22日")) return "－6分29秒";
        if (text.equals("7月23日")) return "－6分29秒";
        if (text.equals("7月24日")) return "－6分29秒";
        if (text.equals("7月25日")) return "－6分28秒";
        if (text.equals("7月26日")) return "－6分26秒";
        if (text.equals("7月27日")) return "－6分24秒";
        if (text.equals("7月28日")) return "－6分21秒";
        if (text.equals("7月29日")) return "－6分17秒";
        if (text.equals("7月2日")) return "－4分33秒";
        if (text.equals("7月30日")) return "－6分13秒";
        if (text.equals("7月31日")) return "－6分8秒";
        if (text.equals("7月3日")) return "－4分43秒";
        if (text.equals("7月4日")) return "－4分53秒";
        if (text.equals("7月5日")) return "－5分2秒";
        if (text.equals("7月6日")) return "－5分11秒";
        if (text.equals("7月7日")) return "－5分20秒";
        if (text.equals("7月8日")) return "－5分28秒";
        if (text.equals("7月9日")) return "－5分36秒";
        if (text.equals("8月10日")) return "－4分50秒";
        if (text.equals("8月11日")) return "－4分39秒";
        if (text.equals("8月12日")) return "－4分27秒";
        if (text.equals("8月13日")) return "－4分15秒";
        if (text.equals("8月14日")) return "－4分2秒";
        if (text.equals("8月15日")) return "－3分49秒";
        if (text.equals("8月16日")) return "－3分36秒";
        if (text.equals("8月17日")) return "－3分21秒";
        if (text.equals("8月18日")) return "－3分7秒";
        if (text.equals("8月19日")) return "－2分51秒";
        if (text.equals("8月1日")) return "－6分3秒";
        if (text.equals("8月20日")) return "－2分36秒";
        if (text.equals("8月21日")) return "－2分20秒";
        if (text.equals("8月22日")) return "－2分3秒";
        if (text.equals("8月23日")) return "－1分47秒";
        if (text.equals("8月24日")) return "－1分29秒";
        if (text.equals("8月25日")) return "－1分12秒";
        if (text.equals("8月26日")) return "+0分54秒";
        if (text.equals("8月27日")) return "+0分35秒";
        if (text.equals("8月28日")) return "+0分17秒";
        if (text.equals("8月29日")) return "+0分2秒";
        if (text.equals("8月2日")) return "－5分57秒";
        if (text.equals("8月30日")) return "+0分21秒";
        if (text.equals("8月31日")) return "+0分41秒";
        if (text.equals("8月3日")) return "－5分51秒";
        if (text.equals("8月4日")) return "－5分44秒";
        if (text.equals("8月5日")) return "－5分36秒";
        if (text.equals("8月6日")) return "－5分28秒";
        if (text.equals("8月7日")) return "－5分19秒";
        if (text.equals("8月8日")) return "－5分10秒";
        if (text.equals("8月9日")) return "－5分0秒";
        if (text.equals("9月10日")) return "+3分45秒";
        if (text.equals("9月11日")) return "+4分6秒";
        if (text.equals("9月12日")) return "+4分27秒";
        if (text.equals("9月13日")) return "+4分48秒";
        if (text.equals("9月14日")) return "+5分10秒";
        if (text.equals("9月15日")) return "+5分31秒";
        if (text.equals("9月16日")) return "+5分53秒";
        if (text.equals("9月17日")) return "+6分14秒";
        if (text.equals("9月18日")) return "+6分35秒";
        if (text.equals("9月19日")) return "+6分57秒";
        if (text.equals("9月1日")) return "+1分0秒";
        if (text.equals("9月20日")) return "+7分18秒";
        if (text.equals("9月21日")) return "+7分39秒";
        if (text.equals("9月22日")) return "+8分0秒";
        if (text.equals("9月23日")) return "+8分21秒";
        if (text.equals("9月24日")) return "+8分42秒";
        if (text.equals("9月25日")) return "+9分2秒";
        if (text.equals("9月26日")) return "+9分22秒";
        if (text.equals("9月27日")) return "+9分42秒";
        if (text.equals("9月28日")) return "+10分2秒";
        if (text.equals("9月29日")) return "+10分21秒";
        if (text.equals("9月2日")) return "+1分20秒";
        if (text.equals("9月30日")) return "+10分40秒";
        if (text.equals("9月3日")) return "+1分40秒";
        if (text.equals("9月4日")) return "+2分1秒";
        if (text.equals("9月5日")) return "+2分21秒";
        if (text.equals("9月6日")) return "+2分42秒";
        if (text.equals("9月7日")) return "+3分3秒";
        if (text.equals("9月8日")) return "+3分3秒";
        if (text.equals("9月9日")) return "+3分24秒";
        return "";
    }
}

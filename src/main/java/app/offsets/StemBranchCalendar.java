package app.offsets;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Calendar;
import java.util.GregorianCalendar;

public class StemBranchCalendar {
    public static StemBranchCalendar instance;
    private SharedPreferences prefs;
    static Context appContext;

    private int year;
    private int month;
    private int day;
    private int hour;
    private int minute;
    private int second;

    public String yearStem;
    public String yearBranch;
    public String dayStem;
    public String hourBranch;

    public String[][] ganZhiTable;
    public String[][] branchNames;
    public String[][] branchTable;
    private double baseJd;
    private int baseYear;
    private int baseMonth;
    private int baseDay;
    private int baseHour;
    private int baseMinute;
    private int baseDayNumber;
    private double fractionA;
    private double fractionB;
    private double fractionC;
    private double adjustedJd;
    private double dayJd;
    private double dayJdLate;
    private double hourOffset;
    private double julianSpan;
    private double julianBase;
    private double julianCycle;
    private String dateTimeText;
    private String dateTimeTextAlt;
    String monthNote;
    String dayNote;
    private int minutesToNextHour;
    private String extraText;
    private boolean ready = true;
    private boolean dirty = false;
    private boolean lateZiEnabled = true;
    private boolean earlyZiEnabled = false;
    private boolean leapMonth = false;

    Calendar calendar2 = new GregorianCalendar();
    Calendar calendar;

    /**
     * 使用Preferences创建一个StemBranchCalendar
     */
    private StemBranchCalendar(SharedPreferences prefs) {
        this.prefs = prefs;
        init();
        calendar = new GregorianCalendar();
        // Day number of 1 January 1900 (month 0 in Calendar numbering), kept as the base for later
        // day counts; init must run first and recalculate after it.
        baseDayNumber = toJulianDay(1900, 0, 1);
        recalculate();
    }

    /**
     * 获取类的唯一实例
     */
    public static StemBranchCalendar getInstance(SharedPreferences preferences, Context context) {
        // The first caller fixes both the preferences and the context; later calls return the same
        // object and ignore their arguments. Not guarded against concurrent first calls.
        if (instance == null) {
            instance = new StemBranchCalendar(preferences);
            // getHourLuck reads string resources through this static context, so it must be set
            // before that method runs.
            appContext = context;
        }
        return instance;
    }

    //返回单个五行的索引
    public static int wuxingIndex(String ganzhi) {
        int result = 0;
        // Stems are paired five apart (first with sixth, second with seventh and so on) onto even
        // slots 0 to 8; any other text also falls back to 0, so an unknown stem cannot be told
        // apart from the first pair.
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
        // Numbering starts at 1; unknown text gives 0, which the switches in getHourLuck treat as
        // their default.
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

        // Known branches map to 0 to 11; any other text, including an empty string, gives -1.
        return result - 1;
    }

    public String getYearSign() {
        return dateTimeText;
    }

    //由四个干支求出穴位名称
    public String getHourLuck() {
        // Each of the four parts reads the instance from current(), so all must be filled before
        // this is called.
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

        // branchIndex returns -1 for unknown text, so adding 1 brings it back to 0 and hits the
        // default, leaving luck unchanged.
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

        // After the four sums luck is at least 21 (stem 0 default plus three minimal additions
        // would be lower, but known inputs give 7 to 10 first). Example: luck 10 + 7 + 9 + 9 = 35
        // gives 35 % 9 = 8 with xi 1, or 35 % 6 = 5 with xi 0.
        if (xi == 1) {
            luck = luck % 9;
        }

        if (xi == 0) {
            luck = luck % 6;
        }

        // With xi 1 a remainder of 0 keeps index at 9, so the ninth slot stands in for a full
        // cycle; any other result is used as is.
        if (xi != 1 || luck != 0) {
            index = luck;
        }

        String mingluck;
        // An xi-0 remainder of 0 is read as slot 6, so xi 0 only ever reaches slots 1 to 6, while
        // xi 1 reaches 1 to 9.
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

        // The chosen name is followed by three spaces and its paired name; with no match both
        // parts come from the empty string.
        return mingluck + "   " + pairedName(mingluck);
    }

    public String getDayNote() {
        return dayNote;
    }

    //返回时辰文字
    public String getHourLabel() {
        String hourLabel;
        hourLabel = hourBranch + "时";
        return hourLabel;
    }

    public String getPillarNote() {
        return dateTimeTextAlt;
    }

    public String getMonthNote() {
        return monthNote;
    }
}

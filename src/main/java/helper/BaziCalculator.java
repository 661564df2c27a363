/*
 * Derives all four pillars as stem and branch indexes (stems 0..9 from 甲, branches 0..11 from 子)
 * and keeps them in two arrays, index 0 for the year to 3 for the hour; StemBranchCalendar only
 * turns indexes into characters. The constructor fixes year, month and day. The hour exists only
 * after getTimeText, and calculate must follow it, because the element text and the counts read
 * whatever the hour slot holds.
 */
package helper;

import android.content.Context;
import android.icu.util.ChineseCalendar;

import java.util.Arrays;
import java.util.Calendar;
import java.util.GregorianCalendar;

import app.offsets.StemBranchCalendar;

/**
 * The eight characters of a birth: year, month, day and hour pillars, each a heavenly stem and an
 * earthly branch, and the five elements they carry. The year and month follow the Chinese lunar
 * calendar; the day pillar counts days as StemBranchCalendar does.
 */
public class BaziCalculator {
    /**
     * Stems map to elements in pairs through index stem / 2, so 甲乙 give 木 and 壬癸 give 水.
     */
    private static final String[] ELEMENTS = {"木", "火", "土", "金", "水"};
    // element of each branch, 子 to 亥
    private static final int[] BRANCH_ELEMENTS = {4, 2, 0, 0, 2, 1, 1, 2, 3, 3, 2, 4};

    private final int[] stems = new int[4];
    private final int[] branches = new int[4];
    private final int[] elementCounts = new int[5];
    private final int lunarMonth;

    public BaziCalculator(Calendar birthday, Context context) {
        ChineseCalendar lunar = new ChineseCalendar(birthday.getTime());
        // YEAR runs 1..60 through the sexagenary cycle, 1 being 甲子.
        int cycleYear = lunar.get(ChineseCalendar.YEAR) - 1;
        // E.g. YEAR 41 gives cycleYear 40, stem 0 and branch 4: 甲辰.
        stems[0] = cycleYear % 10;
        branches[0] = cycleYear % 12;
        // MONTH is zero-based; a leap month carries the number of the month before it, so it gets
        // that month's pillar.
        lunarMonth = lunar.get(ChineseCalendar.MONTH) + 1;
        // The first month is 寅; its stem follows the year stem (甲/己 years start at 丙).
        branches[1] = (lunarMonth + 1) % 12;
        stems[1] = (stems[0] % 5 * 2 + 2 + lunarMonth - 1) % 10;
        // 1901-01-06 was a 甲申 day.
        int days = toDayNumber(birthday) - toDayNumber(new GregorianCalendar(1901, 0, 6));
        // Adding 10 here, and 12 below, keeps days before the reference in range: days -1 gives
        // stem 9 and branch 7, 癸未.
        stems[2] = ((days % 10) + 10) % 10;
        branches[2] = ((days + 8) % 12 + 12) % 12;
    }

    private static int toDayNumber(Calendar c) {
        // The zone and DST offsets count the day in local time, and floorDiv keeps instants before
        // 1970 on the right day.
        return (int) Math.floorDiv(c.getTimeInMillis() + c.get(Calendar.ZONE_OFFSET) + c.get(Calendar.DST_OFFSET), 86400000L);
    }

    private static String pillar(int stem, int branch) {
        return StemBranchCalendar.heavenlyStem(stem) + StemBranchCalendar.earthlyBranch(branch);
    }

    /**
     * Fixes the hour pillar from the two-hour period (1 for 子 to 12 for 亥) and returns the four
     * pillars, e.g. "甲子 丙寅 戊辰 壬子".
     */
    public String getTimeText(int period) {
        // Period must be 1..12: 1 gives 子 (0) and 12 gives 亥 (11).
        branches[3] = (period - 1) % 12;
        // The 子 hour's stem follows the day stem (甲/己 days start at 甲).
        stems[3] = (stems[2] % 5 * 2 + branches[3]) % 10;
        return pillar(stems[0], branches[0]) + " " + pillar(stems[1], branches[1]) + " "
                + pillar(stems[2], branches[2]) + " " + pillar(stems[3], branches[3]);
    }

    /**
     * The elements of the four pillars, stem then branch, e.g. "木水 火木 土土 水水".
     */
    public String getWuxingText() {
        StringBuilder text = new StringBuilder();
        for (int i = 0; i < 4; i++) {
            text.append(i > 0 ? " " : "").append(ELEMENTS[stems[i] / 2]).append(ELEMENTS[BRANCH_ELEMENTS[branches[i]]]);
        }
        return text.toString();
    }

    /**
     * Counts how many of the eight characters carry each element.
     */
    public void calculate() {
        // Cleared first so repeated calls do not add up.
        Arrays.fill(elementCounts, 0);
        for (int i = 0; i < 4; i++) {
            elementCounts[stems[i] / 2]++;
            elementCounts[BRANCH_ELEMENTS[branches[i]]]++;
        }
    }

    /**
     * The element counts, e.g. "木2 火1 土3 金0 水2".
     */
    public String getScbzText() {
        StringBuilder text = new StringBuilder();
        for (int i = 0; i < 5; i++) {
            text.append(i > 0 ? " " : "").append(ELEMENTS[i]).append(elementCounts[i]);
        }
        return text.toString();
    }

    /**
     * Names the elements the eight characters lack, or says all five are present.
     */
    public String getDescription() {
        StringBuilder missing = new StringBuilder();
        for (int i = 0; i < 5; i++) {
            if (elementCounts[i] == 0) {
                missing.append(ELEMENTS[i]);
            }
        }
        // E.g. counts 木2 火1 土3 金0 水2 give 五行缺金.
        return missing.length() == 0 ? "五行齐全" : "五行缺" + missing;
    }

    public String getYearPillar() {
        return pillar(stems[0], branches[0]);
    }

    public String getDayStem() {
        return StemBranchCalendar.heavenlyStem(stems[2]);
    }

    /**
     * The lunar month number 1..12, unlike getLunarMonth, which returns the element plan.
     */
    public int getBirthMonth() {
        return lunarMonth;
    }

    /**
     * The plan of the birth month: 1 to 5 for the element of its branch, in the order 木 火 土 金 水
     * (寅 and 卯 months give 1, 巳 and 午 give 2, 辰 未 戌 丑 give 3, 申 and 酉 give 4, 亥 and 子 give 5).
     */
    public int getLunarMonth() {
        return BRANCH_ELEMENTS[branches[1]] + 1;
    }
}

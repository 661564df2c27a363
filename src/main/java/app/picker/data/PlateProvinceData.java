/*
 * Supplies a two-level licence-plate picker: getItems gives the 31 province abbreviations, and
 * getPage(index) builds the letter list for the abbreviation at that index. indexOf maps an
 * abbreviation back to that index, which is the page number getPage expects, and add maps a letter
 * to its position inside one page. The only state is the constant array; every list returned is
 * built fresh on each call, so callers may change it freely.
 */
package app.picker.data;

import androidx.annotation.NonNull;

import app.callback.CollectionAdapter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 车牌省份数据适配器
 */
public class PlateProvinceData implements CollectionAdapter {

    /**
     * Position in this array is the page number used by getPage and returned by indexOf, e.g.
     * index 0 is "京" and index 2 is "冀"; the 31 entries give pages 0..30.
     */
    private static final String[] PROVINCE_NAMES = new String[]{
            "京", "津", "冀", "晋", "蒙", "辽", "吉", "黑",
            "沪", "苏", "浙", "皖", "闽", "赣", "鲁", "豫", "鄂", "湘",
            "粤", "桂", "琼",
            "渝", "川", "贵", "云", "藏",
            "陕", "甘", "青", "宁", "新"};

    @NonNull
    @Override
    public List<String> getItems() {
        // A new list per call, so changes made by a caller never reach PROVINCE_NAMES.
        List<String> items = new ArrayList<>();
        Collections.addAll(items, PROVINCE_NAMES);
        return items;
    }

    @NonNull
    @Override
    public List<?> subList(int fromIndex, int toIndex) {
        return new ArrayList<>();
    }

    /**
     * PROVINCE_NAMES is a fixed array with 31 entries, so the data is never empty.
     */
    @Override
    public boolean isEmpty() {
        return false;
    }

    @Override
    public boolean hasMore() {
        return true;
    }

    @Override
    public int indexOf(Object object) {
        // Guards the toString call below; a null lookup simply reports not found.
        if (object == null) {
            return -1;
        }
        for (int i = 0; i < PROVINCE_NAMES.length; i++) {
            // Matches on toString, so any object whose text equals an abbreviation is found; the
            // first match wins and its index is also that province's page number.
            if (PROVINCE_NAMES[i].equals(object.toString())) {
                return i;
            }
        }
        return -1;
    }

    @NonNull
    @Override
    public List<String> getPage(int page) {
        // Built fresh for every call; add relies on this and rebuilds it on each lookup.
        List<String> data = new ArrayList<>();
        // -1 is treated as the first page ("京"); any other value outside 0..30 makes the get below
        // throw IndexOutOfBoundsException.
        if (page == -1) {
            page = 0;
        }
        String item = getItems().get(page);
        // Each case first adds a contiguous run of letters with a char loop, then adjusts it;
        // remove(String) uses List.remove(Object), so it drops by equality, not by index, and
        // appended letters go to the end.
        switch (item) {
            case "京":
                for (char c = 'A'; c <= 'M'; c++) {
                    data.add(String.valueOf(c));
                }
                data.remove("I");
                data.add("Y");
                break;
            // A..H (8 letters) plus J, R, S and T gives 12 entries.
            case "冀":
                for (char c = 'A'; c <= 'H'; c++) {
                    data.add(String.valueOf(c));
                }
                data.add("J");
                data.add("R");
                data.add("S");
                data.add("T");
                break;
            case "晋":
                for (char c = 'A'; c <= 'M'; c++) {
                    data.add(String.valueOf(c));
                }
                data.remove("G");
                data.remove("I");
                break;
            case "蒙":
                for (char c = 'A'; c <= 'M'; c++) {
                    data.add(String.valueOf(c));
                }
                data.remove("I");
                break;
            case "辽":
                for (char c = 'A'; c <= 'P'; c++) {
                    data.add(String.valueOf(c));
                }
                data.remove("I");
                data.remove("O");
                break;
            case "吉":
                for (char c = 'A'; c <= 'K'; c++) {
                    data.add(String.valueOf(c));
                }
                data.remove("I");
                break;
            case "黑":
                for (char c = 'A'; c <= 'R'; c++) {
                    data.add(String.valueOf(c));
                }
                data.remove("I");
                data.remove("O");
                break;
            case "川":
                for (char c = 'A'; c <= 'Z'; c++) {
                    data.add(String.valueOf(c));
                }
                data.remove("G");
                data.remove("I");
                data.remove("O");
                break;
            case "赣":
                for (char c = 'A'; c <= 'M'; c++) {
                    data.add(String.valueOf(c));
                }
                data.remove("I");
                break;
            case "豫":
                for (char c = 'A'; c <= 'U'; c++) {
                    data.add(String.valueOf(c));
                }
                data.remove("I");
                data.remove("O");
                break;
            case "浙":
                for (char c = 'A'; c <= 'L'; c++) {
                    data.add(String.valueOf(c));
                }
                data.remove("I");
                break;
            case "苏":
                for (char c = 'A'; c <= 'N'; c++) {
                    data.add(String.valueOf(c));
                }
                data.remove("I");
                break;
            case "陕":
                for (char c = 'A'; c <= 'K'; c++) {
                    data.add(String.valueOf(c));
                }
                data.remove("I");
                data.add("V");
                break;
            case "鲁":
                for (char c = 'A'; c <= 'V'; c++) {
                    data.add(String.valueOf(c));
                }
                data.remove("I");
                data.remove("O");
                data.add("Y");
                break;
            case "云":
                data.add("A-V");
                for (char c = 'A'; c <= 'S'; c++) {
                    data.add(String.valueOf(c));
                }
                data.remove("B");
                data.remove("I");
                data.remove("O");
                break;
            case "闽":
                for (char c = 'A'; c <= 'K'; c++) {
                    data.add(String.valueOf(c));
                }
                data.remove("I");
                break;
            case "津":
                for (char c = 'A'; c <= 'H'; c++) {
                    data.add(String.valueOf(c));
                }
                break;
            case "粤":
                for (char c = 'A'; c <= 'Z'; c++) {
                    data.add(String.valueOf(c));
                }
                data.remove("I");
                data.remove("O");
                break;
            case "贵":
                for (char c = 'A'; c <= 'J'; c++) {
                    data.add(String.valueOf(c));
                }
                data.remove("I");
                break;
            case "藏":
                for (char c = 'A'; c <= 'J'; c++) {
                    data.add(String.valueOf(c));
                }
                data.remove("I");
                break;
            case "鄂":
                for (char c = 'A'; c <= 'S'; c++) {
                    data.add(String.valueOf(c));
                }
                data.remove("I");
                data.remove("O");
                break;
            case "琼":
                for (char c = 'A'; c <= 'E'; c++) {
                    data.add(String.valueOf(c));
                }
                break;
            case "桂":
                for (char c = 'A'; c <= 'P'; c++) {
                    data.add(String.valueOf(c));
                }
                data.remove("I");
                data.remove("O");
                data.add("R");
                break;
            case "甘":
                for (char c = 'A'; c <= 'P'; c++) {
                    data.add(String.valueOf(c));
                }
                data.remove("I");
                data.remove("O");
                break;
            case "皖":
                for (char c = 'A'; c <= 'S'; c++) {
                    data.add(String.valueOf(c));
                }
                data.remove("I");
                data.remove("O");
                break;
            case "湘":
                for (char c = 'A'; c <= 'N'; c++) {
                    data.add(String.valueOf(c));
                }
                data.remove("I");
                data.remove("O");
                data.add("U");
                break;
            // Gives A, B, C, D then R, five entries.
            case "沪":
                for (char c = 'A'; c <= 'D'; c++) {
                    data.add(String.valueOf(c));
                }
                data.add("R");
                break;
            case "新":
                for (char c = 'A'; c <= 'R'; c++) {
                    data.add(String.valueOf(c));
                }
                data.remove("I");
                data.remove("O");
                break;
            case "宁":
                for (char c = 'A'; c <= 'E'; c++) {
                    data.add(String.valueOf(c));
                }
                break;
            // The list ends up as A, B, C.
            case "渝":
                for (char c = 'A'; c <= 'D'; c++) {
                    data.add(String.valueOf(c));
                }
                data.remove("D");
                data.remove("E");
                break;
            case "青":
                for (char c = 'A'; c <= 'H'; c++) {
                    data.add(String.valueOf(c));
                }
                break;
            // Every name in PROVINCE_NAMES has a case above, so this branch, which returns an
            // empty list, is reached only for a name without one.
            default:
                break;
        }

        return data;
    }

    @Override
    public int add(int page, Object item) {
        if (item == null) {
            return -1;
        }
        List<String> items = getPage(page);
        int size = items.size();
        for (int position = 0; position < size; position++) {
            if (items.get(position).equals(item.toString())) {
                return position;
            }
        }
        return -1;
    }

    @Override
    public int set(int page, int position, Object item) {
        return 0;
    }

}

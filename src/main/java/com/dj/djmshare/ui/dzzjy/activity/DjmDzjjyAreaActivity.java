/*
 * Shows a searchable, letter-indexed list of area names and returns the one the user taps to the
 * calling activity. initViews loads names from a string array resource, wraps each in a SortModel
 * tagged with the upper-cased first letter of its pinyin, sorts them and hands them to a
 * SortedListAdapter. Typing in the search box re-filters that list, and touching a side-bar letter
 * scrolls to the first item of that letter's section. A tap returns the chosen name under the
 * extra key "area" with RESULT_OK and closes the screen.
 */
package com.dj.djmshare.ui.dzzjy.activity;

import android.content.Intent;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.ListView;

import app.offsets.CharacterParser;
import app.offsets.SortLetterComparator;
import app.offsets.SortModel;
import app.offsets.SortedListAdapter;
import app.util.LogUtil;
import app.util.StatusBarHelper;

import com.dj.djmshare.R;
import com.dj.djmshare.base.BaseDjmActivity;
import com.dj.djmshare.ui.dzzjy.widget.DjmDzjjyClearEditText;
import com.dj.djmshare.ui.dzzjy.widget.DjmDzjjySideBar;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * @Description:　区域
 *
 */
public class DjmDzjjyAreaActivity extends BaseDjmActivity {

    /**
     * Letter list given to the side bar in loadCityNames; it is public, static and mutable, so a
     * change made anywhere applies to every instance of this screen.
     */
    public static   String[] areaLetters = {"A", "B", "C", "D",  "F", "G", "H", "J", "K", "L", "M", "N", "Q", "S", "T", "W", "X", "Y",  "Z"};

    private DjmDzjjySideBar sideBar;

    private DjmDzjjyClearEditText searchEdit;

    private ListView listView;

    private SortedListAdapter adapter;
    private CharacterParser characterParser;
    private SortLetterComparator pinyinComparator;

    /**
     * Full sorted list built once in initViews; on an empty query filterItems hands this same list
     * to the adapter and re-sorts it in place.
     */
    private List<SortModel> allItems;
    private List<String> cityNames = new ArrayList<>();
    /**
     * Name of the tapped item, sent back as the "area" extra.
     */
    String selectedName;

    /**
     * Rebuilds the adapter's list for query s. An empty query restores allItems; otherwise an item
     * is kept when its name contains s or the name's pinyin starts with s, and the same test is
     * then run on its content when that is non-null. Example: query "bei" keeps a name whose
     * pinyin starts with "bei" even though the Chinese text itself has no "bei".
     */
    private void filterItems(String s) {
        List<SortModel> filterDataList = new ArrayList<>();
        if (TextUtils.isEmpty(s)) {

            filterDataList = allItems;
        } else {
            filterDataList.clear();
            for (SortModel sortModel : allItems) {
                String name = sortModel.getName();
                String content = sortModel.getContent();
                // The Chinese test is a substring match anywhere in the name, while the pinyin
                // test is a prefix match on the whole name.
                if (name.indexOf(s.toString()) != -1 || characterParser.toPinyin(name).startsWith(s)) {

                    filterDataList.add(sortModel);
                }
                if (content != null) {
                    if (content.indexOf(s) != -1 || characterParser.toPinyin(content).startsWith(s)) {

                        filterDataList.add(sortModel);
                    }

                }

            }
        }

        // Sorting again keeps the filtered result in the same comparator order as the full list.
        Collections.sort(filterDataList, pinyinComparator);
        adapter.setItems(filterDataList);
    }

    @Override
    public void setSecureWindow() {
        // Status-bar styling is applied here through the base-class hook.
        StatusBarHelper.applyStatusBar(this);
    }

    @Override
    public void initListeners() {
        // A touched letter is mapped to the first adapter position of its section; -1 means no
        // shown item has that letter, so the list stays where it is.
        sideBar
                .setOnTouchingLetterChangedListener(new DjmDzjjySideBar.OnTouchingLetterChangedListener() {
                    @Override
                    public void onTouchingLetterChanged(String s) {
                        int position = adapter.getPositionForSection(s.charAt(0));
                        if (position != -1) {
                            listView.setSelection(position);
                        }

                    }
                });

        // Filtering runs on every keystroke from onTextChanged; the other two callbacks are left
        // empty.
        searchEdit.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // 当输入框里面的值为空，更新为原来的列表，否则为过滤数据列表
                filterItems(s.toString());
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    @Override
    public void initViews() {
        // Views must be bound before loadCityNames, which passes areaLetters to sideBar.
        sideBar = findViewById(R.id.djm_dzjjy_area_sidebar);
        searchEdit = findViewById(R.id.djm_dzjjy_area_clear_et);
        listView = findViewById(R.id.djm_dzjjy_area_lv_side);
        loadCityNames();
        // The parser must be set before buildItems, which calls toPinyin for each name.
        characterParser = CharacterParser.getInstance();
        pinyinComparator = new SortLetterComparator();

        pinyinComparator = new SortLetterComparator();
        // The displayed items come from the string array resource, not from cityNames.
        allItems = buildItems(getResources().getStringArray(R.array.djm_dzjjy_area_data));
        Collections.sort(allItems, pinyinComparator);
        adapter = new SortedListAdapter(this, allItems);
        // position indexes the adapter's current list, so after a search the tap resolves against
        // the filtered items.
        adapter.setOnContentItemClickListener(new SortedListAdapter.OnContentItemClickListener() {
            @Override
            public void onItemClick(int position) {
                selectedName=((SortModel) adapter.getItem(position)).getName();
                LogUtil.infoDetail("test", ((SortModel) adapter.getItem(position)).getName() + "------dddd----" + ((SortModel) adapter.getItem(position)).getName() + "---" + cityNames.get(position));
                // The caller receives the name under "area" with RESULT_OK, and this screen then
                // closes.
                setResult(RESULT_OK, new Intent().putExtra("area", selectedName));
                finish();
            }
        });
        listView.setAdapter(adapter);
    }


    @Override
    public int getLayoutId() {
        // Layout resource this screen uses, supplied through the base-class hook.
        return R.layout.djm_activity_dzjjy_area;
    }

    /**
     * Wraps each name in a SortModel whose sort letter is the upper-cased first character of its
     * pinyin, or "#" when that character is not A to Z. Example: pinyin starting with "s" gives
     * "S"; one starting with a digit gives "#". toPinyin must return at least one character, or
     * substring(0, 1) throws StringIndexOutOfBoundsException. Output keeps input order; the caller
     * sorts it.
     */
    private List<SortModel> buildItems(String[] names) {

        List<SortModel> currentItems = new ArrayList<SortModel>();
        for (int i = 0; i < names.length; i++) {

            SortModel sortModel = new SortModel();
            sortModel.setName(names[i]);
            String pinyin = characterParser.toPinyin(names[i]);
            String sortString = pinyin.substring(0, 1).toUpperCase();

            if (sortString.matches("[A-Z]")) {
                sortModel.setSortLetters(sortString.toUpperCase());
            } else {
                sortModel.setSortLetters("#");
            }

            currentItems.add(sortModel);
        }
        return currentItems;
    }

    /**
     * Fills cityNames with a fixed list and hands areaLetters to the side bar, so sideBar must
     * already be bound. Calling it again would append every name a second time.
     */
    private void loadCityNames()
    {
        cityNames.add("安庆");
        cityNames.add("鞍山");
        cityNames.add("澳门");
        cityNames.add("包头");
        cityNames.add("宝鸡");
        cityNames.add("保定");
        cityNames.add("北京");
        cityNames.add("常德");
        cityNames.add("沈阳");
        cityNames.add("成都");
        cityNames.add("承德");
        cityNames.add("达孜");
        cityNames.add("大连");
        cityNames.add("大同");
        cityNames.add("福州");
        cityNames.add("赣州");
        cityNames.add("贡嘎");
        cityNames.add("广州");
        cityNames.add("贵阳");
        cityNames.add("桂林");
        cityNames.add("哈尔滨");
        cityNames.add("哈密");
        cityNames.add("海口");
        cityNames.add("海拉尔");
        cityNames.add("杭州");
        cityNames.add("合肥");
        cityNames.add("和田");
        cityNames.add("衡阳");
        cityNames.add("呼和浩特");
        cityNames.add("吉林");
        cityNames.add("济南");
        cityNames.add("监利");
        cityNames.add("金华");
        cityNames.add("锦州");
        cityNames.add("九江");
        cityNames.add("酒泉");
        cityNames.add("开封");
        cityNames.add("克拉玛依");
        cityNames.add("昆明");
        cityNames.add("拉萨");
        cityNames.add("兰州");
        cityNames.add("林芝");
        cityNames.add("林周");
        cityNames.add("临汾");
        cityNames.add("林周");
        cityNames.add("柳州");
        cityNames.add("泸州");
        cityNames.add("洛阳");
        cityNames.add("牡丹江");
        cityNames.add("那曲");
        cityNames.add("南昌");
        cityNames.add("南京");
        cityNames.add("南宁");
        cityNames.add("内江");
        cityNames.add("宁波");
        cityNames.add("齐齐哈尔");
        cityNames.add("秦皇岛");
        cityNames.add("青岛");
        cityNames.add("曲水");
        cityNames.add("泉州");
        cityNames.add("沙市");
        cityNames.add("厦门");
        cityNames.add("汕头");
        cityNames.add("上海");
        cityNames.add("韶关");
        cityNames.add("绍兴");
        cityNames.add("深圳");
        cityNames.add("石家庄");
        cityNames.add("苏州");
        cityNames.add("台北");
        cityNames.add("太原");
        cityNames.add("唐山");
        cityNames.add("天津");
        cityNames.add("天水");
        cityNames.add("万县");
        cityNames.add("温州");
        cityNames.add("乌鲁木齐");
        cityNames.add("无锡");
        cityNames.add("芜湖");
        cityNames.add("梧州");
        cityNames.add("武汉");
        cityNames.add("西安");
        cityNames.add("西宁");
        cityNames.add("香港");
        cityNames.add("湘潭");
        cityNames.add("新乡");
        cityNames.add("徐州");
        cityNames.add("许昌");
        cityNames.add("烟台");
        cityNames.add("延安");
        cityNames.add("宜昌");
        cityNames.add("银川");
        cityNames.add("张家口");
        cityNames.add("长春");
        cityNames.add("长沙");
        cityNames.add("长治");
        cityNames.add("郑州");
        cityNames.add("重庆");
        cityNames.add("珠海");
        cityNames.add("遵义");

        sideBar.setLetterList(areaLetters);
    }

    /**
     * Public with a View parameter, the shape an android:onClick layout attribute needs; finishing
     * without setResult leaves the caller with RESULT_CANCELED.
     */
    public void onDjmAreaBack(View view) {
        finish();
    }

}

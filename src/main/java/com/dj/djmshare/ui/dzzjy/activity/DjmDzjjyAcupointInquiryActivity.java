/*
 * Lists acupoints from one of two tables in an indexed, searchable list. Each tab's names,
 * optional contents and photos are joined by index into SortModel items, grouped by the first
 * pinyin letter and sorted. The side bar jumps to a letter's first item, and the search box
 * filters on every text change. Switching tabs rebuilds allItems and points the static
 * acupointPhotos at the new table, then re-applies any search text. Tapping an item opens its
 * photo in a detail dialog, and results for request codes 1 and 2 are stored in the PhoneVerifier
 * singleton.
 */
package com.dj.djmshare.ui.dzzjy.activity;

import android.content.Intent;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.ListView;
import android.widget.RadioGroup;

import app.acupoint.AcupointPhoto;
import app.acupoint.AcupointTables;
import app.acupoint.dialog.AcupointDetailDialog;
import app.offsets.CharacterParser;
import app.offsets.SortLetterComparator;
import app.offsets.SortModel;
import app.offsets.SortedListAdapter;
import app.util.LogUtil;
import app.util.PhoneVerifier;
import app.util.StatusBarHelper;

import com.dj.djmshare.R;
import com.dj.djmshare.base.BaseDjmActivity;
import com.dj.djmshare.ui.dzzjy.widget.DjmDzjjyClearEditText;
import com.dj.djmshare.ui.dzzjy.widget.DjmDzjjySideBar;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * @Description:　经络穴位查询
 *
 */
public class DjmDzjjyAcupointInquiryActivity extends BaseDjmActivity implements RadioGroup.OnCheckedChangeListener,PhoneVerifier.DismissListener {


    /**
     * Side bar letters for the left tab; a letter with no matching item makes
     * getPositionForSection return -1 and the tap is ignored.
     */
    public static String[] leftLetters = {"C", "D", "E", "F", "G", "H", "J", "K", "L", "N", "Q", "R", "S", "T", "W", "X", "Y", "Z"};

    /**
     * Letters for the right tab, set on the side bar when that tab is checked.
     */
    public static String[] rightLetters = {"G", "H", "L", "N", "S", "W", "Z"};

    /**
     * Static and reassigned on every tab switch, so it always points at the table of the tab last
     * shown, not one fixed per instance.
     */
    public static ArrayList<AcupointPhoto> acupointPhotos;

    private DjmDzjjySideBar sideBar;

    private DjmDzjjyClearEditText searchEdit;

    private ListView listView;

    private SortedListAdapter adapter;
    /**
     * Shared parser used both to group items by first pinyin letter and to match typed search
     * text.
     */
    private CharacterParser characterParser;
    private SortLetterComparator pinyinComparator;

    /**
     * The full list for the current tab; filterItems always searches this, never the filtered list
     * on screen.
     */
    private List<SortModel> allItems;
    private RadioGroup radioGroup;
    private View bottomView;

    /**
     * Holds the list returned by the last buildItems call, which is the unsorted build order.
     */
    List<SortModel> currentItems;
    /**
     * Key for the string extras read under request codes 1 and 2.
     */
    private  final String codedContentKey = "codedContent";

    @Override
    public void setSecureWindow() {
        StatusBarHelper.applyStatusBar(this);
    }

    @Override
    public void initListeners() {
        // Starts with the left letters to match the left tab checked in initViews.
        sideBar.setLetterList(leftLetters);
        sideBar
                .setOnTouchingLetterChangedListener(new DjmDzjjySideBar.OnTouchingLetterChangedListener() {
                    @Override
                    public void onTouchingLetterChanged(String s) {
                        // Only the first character of the touched letter is used to find its
                        // group.
                        int position = adapter.getPositionForSection(s.charAt(0));
                        if (position != -1) {
                            listView.setSelection(position);
                        }

                    }
                });

        searchEdit.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Filters on every change, including deletions, so clearing the box restores the
                // full sorted list.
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
        sideBar = findViewById(R.id.djm_dzjjy_acupoint_inquiry_sidebar);
        searchEdit = findViewById(R.id.djm_dzjjy_acupoint_inquiry_clear_et);
        listView = findViewById(R.id.djm_dzjjy_acupoint_inquiry_lv_side);
        radioGroup = findViewById(R.id.djm_dzjjy_acupoint_inquiry_rg_top);
        bottomView = findViewById(R.id.djm_dzjjy_acupoint_inquiry_bootom);
        characterParser = CharacterParser.getInstance();
        pinyinComparator = new SortLetterComparator();

        pinyinComparator = new SortLetterComparator();
        // The name array, content array and photo table are read by the same index i, so the
        // content array and the photo table must each have at least as many entries as the name
        // array.
        allItems = buildItems(getResources().getStringArray(R.array.djm_dzjjy_ziwuliuzhu_data1), getResources().getStringArray(R.array.djm_dzjjy_ziwuliuzhu_data2),
               AcupointTables.allAcupointOptions);
        // Sorting reorders allItems in place, and allItems is the same object as currentItems.
        Collections.sort(allItems, pinyinComparator);
        // The adapter starts on allItems itself; later updates go through setItems.
        adapter = new SortedListAdapter(this, allItems);
        adapter.setOnContentItemClickListener(new SortedListAdapter.OnContentItemClickListener() {
            @Override
            public void onItemClick(int position) {
                // Reads the item through the adapter, so the position refers to the filtered,
                // sorted list on screen, not to build order.
                AcupointDetailDialog.showAcupointDetail(DjmDzjjyAcupointInquiryActivity.this,((SortModel) adapter.getItem(position)).getAcupointPhoto());
                // Logs the whole table of the last shown tab, not just the tapped item.
                LogUtil.infoDetail("test", "acupoint_photo----------------------"  + acupointPhotos.toString());
            }
        });
        listView.setAdapter(adapter);
        // Checked before the listener is attached, so this initial selection does not trigger a
        // rebuild of the list already built above.
        radioGroup.check(R.id.djm_dzjjy_acupoint_inquiry_rb_left);
        radioGroup.setOnCheckedChangeListener(this);
        // Points the static table at the left tab, matching the initial check above.
        acupointPhotos = AcupointTables.allAcupointOptions;
    }


    @Override
    public int getLayoutId() {
        return R.layout.djm_activity_dzjjy_acupoint_inquiry;
    }



    /**
     * Builds one SortModel per name; contents and photos are optional and skipped when null, so
     * names alone decide how many items there are.
     */
    private List<SortModel> buildItems(String[] names, String[] contents, ArrayList<AcupointPhoto> acupoint_photo) {

        // Replaces the field on every call, so each tab switch changes what a later item click
        // looks up.
        currentItems = new ArrayList<SortModel>();
        for (int i = 0; i < names.length; i++) {

            SortModel sortModel = new SortModel();
            sortModel.setName(names[i]);
            if (contents != null) {
                sortModel.setContent(contents[i]);
            }
            if (acupoint_photo != null) {
                sortModel.setAcupointPhoto(acupoint_photo.get(i));


            }
            String pinyin = characterParser.toPinyin(names[i]);
            // Takes the first pinyin letter as the group key; an empty name makes substring throw,
            // so every name must yield at least one character.
            String sortString = pinyin.substring(0, 1).toUpperCase();

            // Anything not A to Z after upper-casing falls into the "#" group.
            if (sortString.matches("[A-Z]")) {
                // For example a pinyin of "abc" gives the group letter "A".
                sortModel.setSortLetters(sortString.toUpperCase());
            } else {
                sortModel.setSortLetters("#");
            }

            currentItems.add(sortModel);
        }
        return currentItems;
    }


    /**
     * An empty query shows every item; otherwise an item matches on its name first and on its
     * content only if the name misses.
     */
    private void filterItems(String s) {
        List<SortModel> filterDataList = new ArrayList<>();
        if (TextUtils.isEmpty(s)) {

            // On empty input this reuses allItems itself, so the sort below reorders the full list
            // in place.
            filterDataList = allItems;
        } else {
            filterDataList.clear();
            for (SortModel sortModel : allItems) {
                String name = sortModel.getName();
                String content = sortModel.getContent();
                // Matches either a substring of the name or a prefix of its pinyin; the pinyin
                // check is case-sensitive, so typed letters must match the parser's case.
                if (name.indexOf(s.toString()) != -1 || characterParser.toPinyin(name).startsWith(s)) {

                    filterDataList.add(sortModel);
                } else if (content != null) {
                    // Content is checked only when the name did not match, so each model appears
                    // at most once.
                    if (content.indexOf(s) != -1 || characterParser.toPinyin(content).startsWith(s)) {

                        filterDataList.add(sortModel);
                    }

                }

            }
        }

        // Sorting the result keeps the letter groups in order, so side bar lookups still find the
        // first item of each letter.
        Collections.sort(filterDataList, pinyinComparator);
        adapter.setItems(filterDataList);
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 1 returns an order number and 2 a consumable number, both read from the
        // "codedContent" extra; other codes or a cancelled result are ignored.
        if (requestCode == 1 && resultCode == RESULT_OK) {

            if (data != null) {
                String bar_code = data.getStringExtra(codedContentKey);
                // The order number is kept in the PhoneVerifier singleton, not in this activity,
                // so it outlives this screen.
                PhoneVerifier.getInstance().setOrderNumber(bar_code);
                LogUtil.infoDetail("test", "----------onActivityResult------setOrder--" + bar_code);

            }
        }

        if (requestCode == 2 && resultCode == RESULT_OK) {
            if (data != null) {
                String bar_code = data.getStringExtra(codedContentKey);
                LogUtil.infoDetail("test", "----------onActivityResult----setProduce----" + bar_code);
                // Stores the consumable number in the same singleton as the order number.
                PhoneVerifier.getInstance().setConsumableNumber(bar_code);

            }
        }
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {

        // Reads the checked id from the group rather than checkedId; both give the same value for
        // a single-choice group.
        switch (group.getCheckedRadioButtonId()) {
            case R.id.djm_dzjjy_acupoint_inquiry_rb_left:
                sideBar.setLetterList(leftLetters);
                // The static table is repointed before the list is rebuilt, so both follow the
                // newly checked tab.
                acupointPhotos = AcupointTables.allAcupointOptions;
                allItems = buildItems(getResources().getStringArray(R.array.djm_dzjjy_ziwuliuzhu_data1), getResources().getStringArray(R.array.djm_dzjjy_ziwuliuzhu_data2),
                        AcupointTables.allAcupointOptions);
                // Re-applies the current search text to the new table so switching tabs keeps the
                // filter.
                if (searchEdit.getText().toString().length() > 0) {
                    filterItems(searchEdit.getText().toString().toString());
                } else {
                    Collections.sort(allItems, pinyinComparator);
                    adapter.setItems(allItems);
                }
                LogUtil.infoDetail("test", "子午流柱开穴----------------------");
                break;
            case R.id.djm_dzjjy_acupoint_inquiry_rb_right:
                sideBar.setLetterList(rightLetters);
                // The right tab uses its own table, and its item count comes from the lingguibafa
                // name array.
                acupointPhotos = AcupointTables.extraAcupointOptions;
                // The right tab has no content array, so search there matches on name and pinyin
                // only.
                allItems = buildItems(getResources().getStringArray(R.array.djm_dzjjy_lingguibafa_data), null, AcupointTables.extraAcupointOptions);
                if (searchEdit.getText().toString().length() > 0) {
                    filterItems(searchEdit.getText().toString().toString());
                } else {
                    Collections.sort(allItems, pinyinComparator);
                    adapter.setItems(allItems);
                }
                LogUtil.infoDetail("test", "灵龟八方----------------------");
                break;
            default:
                break;
        }


    }

    @Override
    public void onDismiss() {
        // Dismisses the static popup held by the dialog class; nothing assigns it, so it may
        // still be null.
        if (AcupointDetailDialog.popupWindow != null) {
            AcupointDetailDialog.popupWindow.dismiss();
        }
    }

    public void onDjmDzjjyAcupointInquiryBack(View view) {
        // Closes the inquiry screen; no result is set here.
        finish();
    }


}

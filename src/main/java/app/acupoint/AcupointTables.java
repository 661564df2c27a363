/*
 * Static acupoint tables for each treatment project, kept in public static fields that callers
 * read directly, so every caller shares the same arrays, lists and card objects. For each project
 * the static block appends AcupointPhoto cards to a private list, writes a ten-slot
 * DjmDzjjyAcipoint array and a shorter DjmDzzjyAcupointItem array naming the same points in the
 * same order, and then wraps the list in a DjmDzjjProjectDetail. Two public pools hold cards
 * outside any project. In every table shown, a point keeps one number wherever it appears: hegu is
 * always 3 and fengchi always 6, for example.
 */
package app.acupoint;

import com.dj.djmshare.R;
import com.dj.djmshare.ui.dzzjy.bean.DjmDzjjProjectDetail;
import com.dj.djmshare.ui.dzzjy.bean.DjmDzjjyAcipoint;
import com.dj.djmshare.ui.dzzjy.bean.DjmDzzjyAcupointItem;

import java.util.ArrayList;

/**
 * Static tables for each treatment project. Each project has three parts that must stay aligned: a
 * list of AcupointPhoto cards, an array of DjmDzjjyAcipoint slots, and an array of
 * DjmDzzjyAcupointItem entries. They are all built once in the static block when the class loads.
 */
public class AcupointTables {

    /**
     * 可供选择的穴位
     */
    private static ArrayList<AcupointPhoto> headachePoints = new ArrayList<AcupointPhoto>();

    /**
     * The lists from here on are raw ArrayLists, but they only ever receive AcupointPhoto
     * instances.
     */
    private static ArrayList insomniaPoints = new ArrayList();

    /**
     * Five cards in the order piyu, xinyu, taichong, shenmen, sanyinjiao. depressionAcupoints
     * slots 0 to 4 and depressionItems entries 0 to 4 repeat that order. These list fields are
     * created in their declarations, which must stay above the static block because the block adds
     * to them by simple name.
     */
    private static ArrayList depressionPoints = new ArrayList();

    /**
     * Six cards. A card's list index equals its slot index in waistLegPainAcupoints and its entry
     * index in waistLegPainItems: chengshan 0, weizhong 1, the -1 card 2, the -2 card 3, shenyu 4,
     * yaoyangguan 5. Inserting a card shifts every later index in all three tables.
     */
    private static ArrayList waistLegPainPoints = new ArrayList();

    /**
     * Five cards: hegu, tianzong, jianjingxue, fengchi, houxi. Hegu and fengchi also appear in
     * other project lists as separate AcupointPhoto objects, so editing the card here leaves those
     * other cards unchanged.
     */
    private static ArrayList neckPoints = new ArrayList();

    /**
     * Three cards, ending with the -2 card. This list and waistLegPainPoints are the only project
     * lists that hold a card without an R.id value.
     */
    private static ArrayList backachePoints = new ArrayList();

    /**
     * Nine cards, the most of any project list. With ten slots in obesityAcupoints, this leaves
     * exactly one padding slot, slot 9, so a tenth point would use the last free slot.
     */
    private static ArrayList obesityPoints = new ArrayList();

    /**
     * Four cards: shenyu, zusanli, piyu, qihai. They match kidneyAcupoints slots 0 to 3 and the
     * four kidneyItems entries.
     */
    private static ArrayList kidneyPoints = new ArrayList();

    /**
     * Three cards: zhongwan, neiguan, zusanli. They match nursingAcupoints slots 0 to 2 and the
     * three nursingItems entries.
     */
    private static ArrayList nursingPoints = new ArrayList();

    /**
     * Four cards: shenque, tianshu, zusanli, gongsunxue. extraAcupointOptions also holds a
     * gongsunxue card, with the number 2, the same number diarrheaAcupoints slot 3 gives that
     * point.
     */
    private static ArrayList diarrheaPoints = new ArrayList();

    /**
     * Five cards: tianshu, guilai, dachangyu, zhigou, shangjuxu. They match
     * acceleratingAbsorptionAcupoints slots 0 to 4.
     */
    private static ArrayList acceleratingAbsorptionPoints = new ArrayList();

    /**
     * Three cards: guanyuan, shenyu, sanyinjiao. They match impotenceAcupoints slots 0 to 2.
     */
    private static ArrayList impotencePoints = new ArrayList();

    /**
     * Five cards: tanzhong, wuyi, hegu, zusanli, taichong. mastitisAcupoints and mastitisItems use
     * the same order.
     */
    private static ArrayList mastitisPoints = new ArrayList();

    /**
     * Eight cards. The last four all carry the baliao name and description strings, while
     * dysmenorrheaAcupoints names them separately as shangliao, ciliao, zhongliao and xialiao in
     * slots 4 to 7.
     */
    private static ArrayList dysmenorrheaPoints = new ArrayList();

    /**
     * Lists A to F feed menstruationDetail1 to menstruationDetail6 in that order. List A holds
     * seven cards (sanyinjiao, xuehai, zusanli and the four liao cards), matching
     * menstruationAcupoints1 slots 0 to 6.
     */
    private static ArrayList menstruationPointsA = new ArrayList();

    /**
     * List B, five cards: lieque, jingqu, taiyuan, yuji, shaoshang. All five carry the number 3 in
     * menstruationAcupoints2 and menstruationItems2.
     */
    private static ArrayList menstruationPointsB = new ArrayList();

    /**
     * List C, four cards: taichong, ganyu, taixi, dadun. It is paired with menstruationAcupoints3
     * and menstruationItems3.
     */
    private static ArrayList menstruationPointsC = new ArrayList();

    /**
     * List D, four cards: shenyu, yongquan, sanyinjiao, taixi. Its yongquan card passes 0 as the
     * last argument, while the insomnia yongquan card passes R.string.yongquan, so the two cards
     * differ in getAcupoint_name.
     */
    private static ArrayList menstruationPointsD = new ArrayList();

    /**
     * List E, two cards: neiguan and quze. It is the shortest project list, which leaves
     * menstruationAcupoints5 with eight padding slots.
     */
    private static ArrayList menstruationPointsE = new ArrayList();

    /**
     * List F, three cards: xuehai, yinlingquan, sanyinjiao. Each carries the number 2 in
     * menstruationAcupoints6.
     */
    private static ArrayList menstruationPointsF = new ArrayList();

    /**
     * Three cards: shenque, sanyinjiao, zusanli. The same three points, in the same order, fill
     * abdominalAcupoints slots 0 to 2 and abdominalItems.
     */
    private static ArrayList infantileEnuresisPoints = new ArrayList();

    /**
     * General pool of cards, each with a second dialog view id and a nonzero number in the sixth
     * argument. The project lists above pass 0 in both places instead.
     */
    public static ArrayList<AcupointPhoto> allAcupointOptions = new ArrayList<AcupointPhoto>();

    /**
     * Additional cards built the same way as allAcupointOptions. Houxi and zulinqi appear in both
     * pools, so code that merges the pools can see those ids twice.
     */
    public static ArrayList<AcupointPhoto> extraAcupointOptions = new ArrayList<AcupointPhoto>();

    /**
     * Each *Acupoints array has exactly ten slots, indexed 0 to 9. The first slots hold the
     * project's points in card-list order. Every remaining slot is padding with -1 as name, -1 as
     * count and 0 as id.
     */
    public static DjmDzjjyAcipoint[] headacheAcupoints;
    /**
     * Each *Items array holds only the real points, with no padding. Entry k carries the same view
     * id and the same number as slot k of the matching *Acupoints array.
     */
    public static DjmDzzjyAcupointItem[] headacheItems;
    /**
     * Each *Detail bundles a project's text resources with its card list. The fourth argument is 0
     * for every project here.
     */
    public static DjmDzjjProjectDetail headacheDetail;


    /**
     * Slots 0 to 5 hold piyu, xinyu, ganyu, shenmen, fengchi and yongquan. Shenmen and yongquan
     * are the two real slots that pass false as the flag. These array fields are public and not
     * final, so any caller can replace an element or the whole array, and every other reader sees
     * the change.
     */
    public static DjmDzjjyAcipoint[] insomniaAcupoints;

    /**
     * Its length equals the number of real insomnia slots, a count the ten-slot array does not
     * give directly.
     */
    public static DjmDzzjyAcupointItem[] insomniaItems;

    /**
     * Holds the insomnia text resources and insomniaPoints, including the yongquan card with its
     * special string.
     */
    public static DjmDzjjProjectDetail insomniaDetail;

    /**
     * Ten slots, five real. Piyu and xinyu pass true; taichong, shenmen and sanyinjiao pass false.
     */
    public static DjmDzjjyAcipoint[] depressionAcupoints;
    /**
     * Five entries: piyu 4, xinyu 4, taichong 2, shenmen 3, sanyinjiao 2.
     */
    public static DjmDzzjyAcupointItem[] depressionItems;
    /**
     * Wraps depressionPoints with the depression text resources.
     */
    public static DjmDzjjProjectDetail depressionDetail;

    /**
     * Ten slots, six real. Slots 2 and 3 are the special points, whose id arguments are -1 and -2
     * instead of R.id constants.
     */
    public static DjmDzjjyAcipoint[] waistLegPainAcupoints;
    /**
     * Six entries. Entries 2 and 3 carry the negative ids, each paired with 1.
     */
    public static DjmDzzjyAcupointItem[] waistLegPainItems;
    /**
     * Wraps waistLegPainPoints, so its card list includes both special cards.
     */
    public static DjmDzjjProjectDetail waistLegPainDetail;

    /**
     * Five real slots: hegu 3, tianzong 4, jianjingxue 4, fengchi 6, houxi 3. Only jianjingxue and
     * fengchi pass true.
     */
    public static DjmDzjjyAcipoint[] neckAcupoints;
    /**
     * Five entries in neckAcupoints order.
     */
    public static DjmDzzjyAcupointItem[] neckItems;
    public static DjmDzjjProjectDetail neckDetail;

    /**
     * Three real slots: dazhui, jianjingxue and the -2 point. Padding starts at slot 3, which
     * passes true as the flag, while padding slots 4 to 9 pass false.
     */
    public static DjmDzjjyAcipoint[] backacheAcupoints;
    /**
     * Three entries, the last carrying id -2 with the number 1.
     */
    public static DjmDzzjyAcupointItem[] backacheItems;
    public static DjmDzjjProjectDetail backacheDetail;

    /**
     * Nine real slots and one padding slot. Xiajuxu in slot 8 is the only real slot that passes
     * true, and padding slot 9 also passes true.
     */
    public static DjmDzjjyAcipoint[] obesityAcupoints;
    /**
     * Nine entries, one for each real slot.
     */
    public static DjmDzzjyAcupointItem[] obesityItems;
    public static DjmDzjjProjectDetail obesityDetail;

    /**
     * Four real slots. Shenyu passes false; zusanli, piyu and qihai pass true.
     */
    public static DjmDzjjyAcipoint[] kidneyAcupoints;
    /**
     * Four entries: shenyu 4, zusanli 2, piyu 4, qihai 4.
     */
    public static DjmDzzjyAcupointItem[] kidneyItems;
    public static DjmDzjjProjectDetail kidneyDetail;


    /**
     * Three real slots, all passing false: zhongwan 1, neiguan 3, zusanli 2.
     */
    public static DjmDzjjyAcipoint[] nursingAcupoints;
    /**
     * Three entries that match nursingAcupoints slots 0 to 2.
     */
    public static DjmDzzjyAcupointItem[] nursingItems;
    public static DjmDzjjProjectDetail nursingDetail;


    /**
     * Four real slots, all passing false. Among the padding slots, 5 and 6 pass true and 4, 7, 8
     * and 9 pass false.
     */
    public static DjmDzjjyAcipoint[] diarrheaAcupoints;
    /**
     * Four entries: shenque 1, tianshu 1, zusanli 2, gongsunxue 2.
     */
    public static DjmDzzjyAcupointItem[] diarrheaItems;
    public static DjmDzjjProjectDetail diarrheaDetail;


    /**
     * Five real slots: tianshu 1, guilai 1, dachangyu 4, zhigou 3, shangjuxu 2.
     */
    public static DjmDzjjyAcipoint[] acceleratingAbsorptionAcupoints;
    public static DjmDzzjyAcupointItem[] acceleratingAbsorptionItems;
    public static DjmDzjjProjectDetail acceleratingAbsorptionDetail;


    /**
     * Three real slots: guanyuan 1, shenyu 4 (passing true) and sanyinjiao 2.
     */
    public static DjmDzjjyAcipoint[] impotenceAcupoints;
    public static DjmDzzjyAcupointItem[] impotenceItems;
    public static DjmDzjjProjectDetail impotenceDetail;


    /**
     * Five real slots, all passing false: tanzhong 1, wuyi 1, hegu 3, zusanli 2, taichong 2.
     */
    public static DjmDzjjyAcipoint[] mastitisAcupoints;
    public static DjmDzzjyAcupointItem[] mastitisItems;
    public static DjmDzjjProjectDetail mastitisDetail;


    /**
     * Eight real slots and two padding slots, 8 and 9.
     */
    public static DjmDzjjyAcipoint[] dysmenorrheaAcupoints;
    public static DjmDzzjyAcupointItem[] dysmenorrheaItems;
    public static DjmDzjjProjectDetail dysmenorrheaDetail;


    /**
     * Variant 1 holds seven real slots. Variants 1 to 6 pair with menstruationPointsA to
     * menstruationPointsF.
     */
    public static DjmDzjjyAcipoint[] menstruationAcupoints1;
    public static DjmDzzjyAcupointItem[] menstruationItems1;
    /**
     * All six menstruation Detail fields use the same three text resources and 0, so only their
     * card lists tell them apart.
     */
    public static DjmDzjjProjectDetail menstruationDetail1;

    /**
     * Variant 2 has five real slots, all with the number 3.
     */
    public static DjmDzjjyAcipoint[] menstruationAcupoints2;
    public static DjmDzzjyAcupointItem[] menstruationItems2;
    public static DjmDzjjProjectDetail menstruationDetail2;

    /**
     * Variant 3 has four real slots: taichong 2, ganyu 4, taixi 2, dadun 2.
     */
    public static DjmDzjjyAcipoint[] menstruationAcupoints3;
    public static DjmDzzjyAcupointItem[] menstruationItems3;
    public static DjmDzjjProjectDetail menstruationDetail3;

    /**
     * Variant 4 has four real slots: shenyu 4, yongquan 2, sanyinjiao 2, taixi 2.
     */
    public static DjmDzjjyAcipoint[] menstruationAcupoints4;
    public static DjmDzzjyAcupointItem[] menstruationItems4;
    public static DjmDzjjProjectDetail menstruationDetail4;

    /**
     * Variant 5 has two real slots: neiguan 3 and quze 3.
     */
    public static DjmDzjjyAcipoint[] menstruationAcupoints5;
    public static DjmDzzjyAcupointItem[] menstruationItems5;
    public static DjmDzjjProjectDetail menstruationDetail5;

    /**
     * Variant 6 has three real slots, all with the number 2.
     */
    public static DjmDzjjyAcipoint[] menstruationAcupoints6;
    public static DjmDzzjyAcupointItem[] menstruationItems6;
    public static DjmDzjjProjectDetail menstruationDetail6;


    /**
     * The abdominal tables have no card list or Detail of their own in this class.
     */
    public static DjmDzjjyAcipoint[] abdominalAcupoints;
    /**
     * placeholderAcupoints, placeholderItems and placeholderDetail use -1, 0 or null where the
     * other projects hold resources.
     */
    public static DjmDzjjyAcipoint[] placeholderAcupoints;
    /**
     * Holds one entry rather than none, so a loop over this array runs exactly once.
     */
    public static DjmDzzjyAcupointItem[] placeholderItems;
    public static DjmDzjjProjectDetail placeholderDetail;
    /**
     * Three entries, shenque 1, sanyinjiao 2 and zusanli 2, matching abdominalAcupoints slots 0 to
     * 2 index for index.
     */
    public static DjmDzzjyAcupointItem[] abdominalItems;


    /**
     * Wraps infantileEnuresisPoints. abdominalAcupoints is the slot array whose real slots follow
     * that list's order.
     */
    public static DjmDzjjProjectDetail infantileEnuresisDetail;
    /**
     * Five entries: guanyuan 1, zigong 1, shenyu 4, zusanli 2, sanyinjiao 2. Zusanli and
     * sanyinjiao carry the same numbers as in every other table.
     */
    public static DjmDzzjyAcupointItem[] infantileEnuresisItems;
    /**
     * Longer item list that shares guanyuan, zigong and shenyu with infantileEnuresisItems. It
     * adds several further ids with the number 4.
     */
    public static DjmDzzjyAcupointItem[] enuresisExtendedItems;

    /**
     * Holds the same three entries as abdominalItems, in the same order.
     */
    public static DjmDzzjyAcupointItem[] abdominalItemsAlt;


    static {

        // Argument order here: card view id, name string, description string, dialog view id, a
        // second dialog view id, a number, and a special card string. Project cards pass 0 for the
        // second dialog id and for the number.
        headachePoints.add(new AcupointPhoto(
                R.id.djm_dzzjy_phy_acupoint_cb_yintang,//穴位卡片
                R.string.select_acupoint_yintang,//穴位名称
                R.string.experience_application_yintang,//穴位说明
                R.id.djm_dzzjy_dialog_phy_acupoint_cb_yintang,//穴位展示弹窗
                0,
                0,//穴位对应的投针部位图
                0)//穴位特殊卡片图（疼痛点及阿是穴）
        );
        // Index 1 of headachePoints. It is paired with headacheAcupoints slot 1 and headacheItems
        // entry 1, both carrying 6.
        headachePoints.add(new AcupointPhoto(
                R.id.djm_dzzjy_phy_acupoint_cb_taiyang,//穴位卡片
                R.string.select_acupoint_taiyang,//穴位名称
                R.string.experience_application_taiyang,//穴位说明
                R.id.djm_dzzjy_dialog_phy_acupoint_cb_taiyang,//穴位展示弹窗
                0,
                0,//穴位对应的投针部位图
                0)//穴位特殊卡片图
        );
        // Index 2. Hegu carries 3 in headache slot 2, neck slot 0, mastitis slot 2 and the
        // allAcupointOptions hegu card, so changing its number means changing all four places.
        headachePoints.add(new AcupointPhoto(
                R.id.djm_dzzjy_phy_acupoint_cb_hegu,//穴位卡片
                R.string.select_acupoint_hegu,//穴位名称
                R.string.experience_application_hegu,//穴位说明
                R.id.djm_dzzjy_dialog_phy_acupoint_cb_hegu,//穴位展示弹窗
                0,
                0,//穴位对应的投针部位图
                0)//穴位特殊卡片图
        );
        // Index 3, the last real headache point, so headacheAcupoints padding begins at slot 4.
        headachePoints.add(new AcupointPhoto(
                R.id.djm_dzzjy_phy_acupoint_cb_lieque,//穴位卡片
                R.string.select_acupoint_lieque,//穴位名称
                R.string.experience_application_lieque,//穴位说明
                R.id.djm_dzzjy_dialog_phy_acupoint_cb_lieque,//穴位展示弹窗
                0,
                0,//穴位对应的投针部位图
                0)//穴位特殊卡片图
        );

        // Insomnia index 0. Piyu also opens depressionPoints and sits at kidney index 2. Each list
        // gets its own AcupointPhoto object, and because equals is not overridden those objects
        // compare unequal.
        insomniaPoints.add(new AcupointPhoto(
                R.id.djm_dzzjy_phy_acupoint_cb_piyu,//穴位卡片
                R.string.select_acupoint_piyu,//穴位名称
                R.string.experience_application_piyu,//穴位说明
                R.id.djm_dzzjy_dialog_phy_acupoint_cb_piyu,//穴位展示弹窗
                0,
                0,//穴位对应的投针部位图
                0)//穴位特殊卡片图
        );
        // Insomnia index 1, xinyu, with the number 4 in slot 1 and item 1.
        insomniaPoints.add(new AcupointPhoto(
                R.id.djm_dzzjy_phy_acupoint_cb_xinyu,//穴位卡片
                R.string.select_acupoint_xinyu,//穴位名称
                R.string.experience_application_xinyu,//穴位说明
                R.id.djm_dzzjy_dialog_phy_acupoint_cb_xinyu,//穴位展示弹窗
                0,
                0,//穴位对应的投针部位图
                0)//穴位特殊卡片图
        );
        // Insomnia index 2, ganyu. menstruationPointsC holds another ganyu card at index 1, also
        // with 4.
        insomniaPoints.add(new AcupointPhoto(
                R.id.djm_dzzjy_phy_acupoint_cb_ganyu,//穴位卡片
                R.string.select_acupoint_ganyu,//穴位名称
                R.string.experience_application_ganyu,//穴位说明
                R.id.djm_dzzjy_dialog_phy_acupoint_cb_ganyu,//穴位展示弹窗
                0,
                0,//穴位对应的投针部位图
                0)//穴位特殊卡片图
        );
        // Insomnia index 3, shenmen. Its slot is one of the two insomnia slots that pass false.
        insomniaPoints.add(new AcupointPhoto(
                R.id.djm_dzzjy_phy_acupoint_cb_shenmen,//穴位卡片
                R.string.select_acupoint_shenmen,//穴位名称
                R.string.experience_application_shenmen,//穴位说明
                R.id.djm_dzzjy_dialog_phy_acupoint_cb_shenmen,//穴位展示弹窗
                0,
                0,//穴位对应的投针部位图
                0)//穴位特殊卡片图
        );
        // Insomnia index 4, fengchi, with the number 6, as in neck slot 3.
        insomniaPoints.add(new AcupointPhoto(
                R.id.djm_dzzjy_phy_acupoint_cb_fengchi,//穴位卡片
                R.string.select_acupoint_fengchi,//穴位名称
                R.string.experience_application_fengchi,//穴位说明
                R.id.djm_dzzjy_dialog_phy_acupoint_cb_fengchi,//穴位展示弹窗
                0,
                0,//穴位对应的投针部位图
                0)//穴位特殊卡片图
        );
        // Yongquan is the one insomnia card whose last argument is a string resource
        // (R.string.yongquan) rather than 0.
        insomniaPoints.add(new AcupointPhoto(
                R.id.djm_dzzjy_phy_acupoint_cb_yongquan,//穴位卡片
                R.string.select_acupoint_yongquan,//穴位名称
                R.string.experience_application_yongquan,//穴位说明
                R.id.djm_dzzjy_dialog_phy_acupoint_cb_yongquan,//穴位展示弹窗
                0,
                0,//穴位对应的投针部位图
                R.string.yongquan)//穴位特殊卡片图
        );



        // Depression index 0. The first two depression cards match the first two insomnia cards,
        // but depressionAcupoints sets their flags and numbers again instead of sharing the
        // insomnia slots.
        depressionPoints.add(new AcupointPhoto(
                R.id.djm_dzzjy_phy_acupoint_cb_piyu,//穴位卡片
                R.string.select_acupoint_piyu,//穴位名称
                R.string.experience_application_piyu,//穴位说明
                R.id.djm_dzzjy_dialog_phy_acupoint_cb_piyu,//穴位展示弹窗
                0,
                0,//穴位对应的投针部位图
                0)//穴位特殊卡片图
        );
        // Depression index 1, xinyu, with the number 4.
        depressionPoints.add(new AcupointPhoto(
                R.id.djm_dzzjy_phy_acupoint_cb_xinyu,//穴位卡片
                R.string.select_acupoint_xinyu,//穴位名称
                R.string.experience_application_xinyu,//穴位说明
                R.id.djm_dzzjy_dialog_phy_acupoint_cb_xinyu,//穴位展示弹窗
                0,
                0,//穴位对应的投针部位图
                0)//穴位特殊卡片图
        );
        // Depression index 2, taichong, with the number 2, the same number the allAcupointOptions
        // taichong card carries.
        depressionPoints.add(new AcupointPhoto(
                R.id.djm_dzzjy_phy_acupoint_cb_taichong,//穴位卡片
                R.string.select_acupoint_taichong,//穴位名称
                R.string.experience_application_taichong,//穴位说明
                R.id.djm_dzzjy_dialog_phy_acupoint_cb_taichong,//穴位展示弹窗
                0,
                0,//穴位对应的投针部位图
                0)//穴位特殊卡片图
        );
        // Depression index 3, shenmen, with the number 3, matching the pool's shenmen card.
        depressionPoints.add(new AcupointPhoto(
                R.id.djm_dzzjy_phy_acupoint_cb_shenmen,//穴位卡片
                R.string.select_acupoint_shenmen,//穴位名称
                R.string.experience_application_shenmen,//穴位说明
                R.id.djm_dzzjy_dialog_phy_acupoint_cb_shenmen,//穴位展示弹窗
                0,
                0,//穴位对应的投针部位图
                0)//穴位特殊卡片图
        );
        // Depression index 4, the last card, so depressionAcupoints padding starts at slot 5.
        depressionPoints.add(new AcupointPhoto(
                R.id.djm_dzzjy_phy_acupoint_cb_sanyinjiao,//穴位卡片
                R.string.select_acupoint_sanyinjiao,//穴位名称
                R.string.experience_application_sanyinjiao,//穴位说明
                R.id.djm_dzzjy_dialog_phy_acupoint_cb_sanyinjiao,//穴位展示弹窗
                0,
                0,//穴位对应的投针部位图
                0)//穴位特殊卡片图
        );



        // Waist and leg index 0, chengshan, with the number 5 in slot 0 and item 0.
        waistLegPainPoints.add(new AcupointPhoto(
                R.id.djm_dzzjy_phy_acupoint_cb_chengshan,//穴位卡片
                R.string.select_acupoint_chengshan,//穴位名称
                R.string.experience_application_chengshan,//穴位说明
                R.id.djm_dzzjy_dialog_phy_acupoint_cb_chengshan,//穴位展示弹窗
                0,
                0,//穴位对应的投针部位图
                0)//穴位特殊卡片图
        );
        // Index 1, weizhong, with the number 5. The weizhong card in allAcupointOptions also
        // carries 5.
        waistLegPainPoints.add(new AcupointPhoto(
                R.id.djm_dzzjy_phy_acupoint_cb_weizhong,//穴位卡片
                R.string.select_acupoint_weizhong,//穴位名称
                R.string.experience_application_weizhong,//穴位说明
                R.id.djm_dzzjy_dialog_phy_acupoint_cb_weizhong,//穴位展示弹窗
                0,
                0,//穴位对应的投针部位图
                0)//穴位特殊卡片图
        );
        // This card has no layout view, so -1 stands in for both the card id and the dialog id.
        // The same -1 is used for this point's slot id and item id below, so all three must change
        // together.
        waistLegPainPoints.add(new AcupointPhoto(
                -1,
                R.string.select_acupoint_yaotongdian,//穴位名称
                R.string.experience_application_yaotongdian,//穴位说明
                -1,//穴位展示弹窗
                -1,
                1,//穴位对应的投针部位图
                R.string.yaotongdian)//穴位特殊卡片图
        );
        // This card uses -2 in the same way, which keeps it distinct from the -1 card. Both
        // special cards pass -1 and 1 where normal cards pass 0 and 0.
        waistLegPainPoints.add(new AcupointPhoto(
                -2,
                R.string.select_acupoint_eshixue,//穴位名称
                R.string.experience_application_eshixue,//穴位说明
                -2,//穴位展示弹窗
                -1,
                1,//穴位对应的投针部位图
                R.string.eshixue)//穴位特殊卡片图
        );
        // Shenyu and yaoyangguan follow the two special cards, so they sit in slots 4 and 5 of the
        // waist and leg arrays.
        waistLegPainPoints.add(new AcupointPhoto(
                R.id.djm_dzzjy_phy_acupoint_cb_shenyu,//穴位卡片
                R.string.select_acupoint_shenyu,//穴位名称
                R.string.experience_application_shenyu,//穴位说明
                R.id.djm_dzzjy_dialog_phy_acupoint_cb_shenyu,//穴位展示弹窗
                0,
                0,//穴位对应的投针部位图
                0)//穴位特殊卡片图
        );
        // Index 5, the last real waist and leg point. Padding follows in slots 6 to 9.
        waistLegPainPoints.add(new AcupointPhoto(
                R.id.djm_dzzjy_phy_acupoint_cb_yaoyangguan,//穴位卡片
                R.string.select_acupoint_yaoyangguan,//穴位名称
                R.string.experience_application_yaoyangguan,//穴位说明
                R.id.djm_dzzjy_dialog_phy_acupoint_cb_yaoyangguan,//穴位展示弹窗
                0,
                0,//穴位对应的投针部位图
                0)//穴位特殊卡片图
        );




        // Neck index 0, hegu, with the number 3, as in headache slot 2.
        neckPoints.add(new AcupointPhoto(
                R.id.djm_dzzjy_phy_acupoint_cb_hegu,//穴位卡片
                R.string.select_acupoint_hegu,//穴位名称
                R.string.experience_application_hegu,//穴位说明
                R.id.djm_dzzjy_dialog_phy_acupoint_cb_hegu,//穴位展示弹窗
                0,
                0,//穴位对应的投针部位图
                0)//穴位特殊卡片图
        );
        // Neck index 1, tianzong, with the number 4. No other list here contains tianzong.
        neckPoints.add(new AcupointPhoto(
                R.id.djm_dzzjy_phy_acupoint_cb_tianzong,//穴位卡片
                R.string.select_acupoint_tianzong,//穴位名称
                R.string.experience_application_tianzong,//穴位说明
                R.id.djm_dzzjy_dialog_phy_acupoint_cb_tianzong,//穴位展示弹窗
                0,
                0,//穴位对应的投针部位图
                0)//穴位特殊卡片图
        );
        // Neck index 2, jianjingxue. backachePoints index 1 holds another jianjingxue card, and
        // both projects give it the number 4 and the flag true.
        neckPoints.add(new AcupointPhoto(
                R.id.djm_dzzjy_phy_acupoint_cb_jianjingxue,//穴位卡片
                R.string.select_acupoint_jianjingxue,//穴位名称
                R.string.experience_application_jianjingxue,//穴位说明
                R.id.djm_dzzjy_dialog_phy_acupoint_cb_jianjingxue,//穴位展示弹窗
                0,
                0,//穴位对应的投针部位图
                0)//穴位特殊卡片图
        );
        // Neck index 3, fengchi, with the number 6 and the flag true.
        neckPoints.add(new AcupointPhoto(
                R.id.djm_dzzjy_phy_acupoint_cb_fengchi,//穴位卡片
                R.string.select_acupoint_fengchi,//穴位名称
                R.string.experience_application_fengchi,//穴位说明
                R.id.djm_dzzjy_dialog_phy_acupoint_cb_fengchi,//穴位展示弹窗
                0,
                0,//穴位对应的投针部位图
                0)//穴位特殊卡片图
        );
        // Neck index 4, houxi, with the number 3. Houxi also appears in allAcupointOptions and
        // extraAcupointOptions, each time with 3.
        neckPoints.add(new AcupointPhoto(
                R.id.djm_dzzjy_phy_acupoint_cb_houxi,//穴位卡片
                R.string.select_acupoint_houxi,//穴位名称
                R.string.experience_application_houxi,//穴位说明
                R.id.djm_dzzjy_dialog_phy_acupoint_cb_houxi,//穴位展示弹窗
                0,
                0,//穴位对应的投针部位图
                0)//穴位特殊卡片图
        );


        // Backache index 0, dazhui, with the number 4 in slot 0 and item 0. No other list here
        // contains dazhui.
        backachePoints.add(new AcupointPhoto(
                R.id.djm_dzzjy_phy_acupoint_cb_dazhui,//穴位卡片
                R.string.select_acupoint_dazhui,//穴位名称
                R.string.experience_application_dazhui,//穴位说明
                R.id.djm_dzzjy_dialog_phy_acupoint_cb_dazhui,//穴位展示弹窗
                0,
                0,//穴位对应的投针部位图
                0)//穴位特殊卡片图
        );
        // Backache index 1, jianjingxue, with the number 4.
        backachePoints.add(new AcupointPhoto(
                R.id.djm_dzzjy_phy_acupoint_cb_jianjingxue,//穴位卡片
                R.string.select_acupoint_jianjingxue,//穴位名称
                R.string.experience_application_jianjingxue,//穴位说明
                R.id.djm_dzzjy_dialog_phy_acupoint_cb_jianjingxue,//穴位展示弹窗
                0,
                0,//穴位对应的投针部位图
                0)//穴位特殊卡片图
        );
        // Backache reuses the -2 card, and backacheItems carries the matching -2 id.
        backachePoints.add(new AcupointPhoto(
                -2,
                R.string.select_acupoint_eshixue,//穴位名称
                R.string.experience_application_eshixue,//穴位说明
                -2,//穴位展示弹窗
                -1,
                1,//穴位对应的投针部位图
                R.string.eshixue)//穴位特殊卡片图
        );



        // Obesity index 0, tianshu, with the number 1. Tianshu also opens
        // acceleratingAbsorptionPoints and sits at diarrhea index 1, always with 1.
        obesityPoints.add(new AcupointPhoto(
                R.id.djm_dzzjy_phy_acupoint_cb_tianshu,//穴位卡片
                R.string.select_acupoint_tianshu,//穴位名称
                R.string.experience_application_tianshu,//穴位说明
                R.id.djm_dzzjy_dialog_phy_acupoint_cb_tianshu,//穴位展示弹窗
                0,
                0,//穴位对应的投针部位图
                0)//穴位特殊卡片图
        );
        // Obesity index 1, guanyuan, with the number 1, as in impotence slot 0 and
        // infantileEnuresisItems entry 0.
        obesityPoints.add(new AcupointPhoto(
                R.id.djm_dzzjy_phy_acupoint_cb_guanyuan,//穴位卡片
                R.string.select_acupoint_guanyuan,//穴位名称
                R.string.experience_application_guanyuan,//穴位说明
                R.id.djm_dzzjy_dialog_phy_acupoint_cb_guanyuan,//穴位展示弹窗
                0,
                0,//穴位对应的投针部位图
                0)//穴位特殊卡片图
        );
        // Obesity index 2, zhongji, with the number 1.
        obesityPoints.add(new AcupointPhoto(
                R.id.djm_dzzjy_phy_acupoint_cb_zhongji,//穴位卡片
                R.string.select_acupoint_zhongji,//穴位名称
                R.string.experience_application_zhongji,//穴位说明
                R.id.djm_dzzjy_dialog_phy_acupoint_cb_zhongji,//穴位展示弹窗
                0,
                0,//穴位对应的投针部位图
                0)//穴位特殊卡片图
        );
        // Obesity index 3, qihai, with the number 4, as in kidney slot 3 and dysmenorrhea slot 2.
        obesityPoints.add(new AcupointPhoto(
                R.id.djm_dzzjy_phy_acupoint_cb_qihai,//穴位卡片
                R.string.select_acupoint_qihai,//穴位名称
                R.string.experience_application_qihai,//穴位说明
                R.id.djm_dzzjy_dialog_phy_acupoint_cb_qihai,//穴位展示弹窗
                0,
                0,//穴位对应的投针部位图
                0)//穴位特殊卡片图
        );
        // Obesity index 4, huaroumen, with the number 1.
        obesityPoints.add(new AcupointPhoto(
                R.id.djm_dzzjy_phy_acupoint_cb_huaroumen,//穴位卡片
                R.string.select_acupoint_huaroumen,//穴位名称
                R.string.experience_application_huaroumen,//穴位说明
                R.id.djm_dzzjy_dialog_phy_acupoint_cb_huaroumen,//穴位展示弹窗
                0,
                0,//穴位对应的投针部位图
                0)//穴位特殊卡片图
        );
        // Obesity index 5, zusanli, with the number 2. Zusanli appears in seven project lists and
        // carries 2 in every one.
        obesityPoints.add(new AcupointPhoto(
                R.id.djm_dzzjy_phy_acupoint_cb_zusanli,//穴位卡片
                R.string.select_acupoint_zusanli,//穴位名称
                R.string.experience_application_zusanli,//穴位说明
                R.id.djm_dzzjy_dialog_phy_acupoint_cb_zusanli,//穴位展示弹窗
                0,
                0,//穴位对应的投针部位图
                0)//穴位特殊卡片图
        );
        // Obesity index 6, quchi, with the number 3, matching the pool's quchi card.
        obesityPoints.add(new AcupointPhoto(
                R.id.djm_dzzjy_phy_acupoint_cb_quchi,//穴位卡片
                R.string.select_acupoint_quchi,//穴位名称
                R.string.experience_application_quchi,//穴位说明
                R.id.djm_dzzjy_dialog_phy_acupoint_cb_quchi,//穴位展示弹窗
                0,
                0,//穴位对应的投针部位图
                0)//穴位特殊卡片图
        );
        // Obesity index 7, shangjuxu, with the number 2. acceleratingAbsorption index 4 is also
        // shangjuxu with 2.
        obesityPoints.add(new AcupointPhoto(
                R.id.djm_dzzjy_phy_acupoint_cb_shangjuxu,//穴位卡片
                R.string.select_acupoint_shangjuxu,//穴位名称
                R.string.experience_application_shangjuxu,//穴位说明
                R.id.djm_dzzjy_dialog_phy_acupoint_cb_shangjuxu,//穴位展示弹窗
                0,
                0,//穴位对应的投针部位图
                0)//穴位特殊卡片图
        );
        // Obesity index 8, xiajuxu. It is the last real slot and the only real obesity slot that
        // passes true.
        obesityPoints.add(new AcupointPhoto(
                R.id.djm_dzzjy_phy_acupoint_cb_xiajuxu,//穴位卡片
                R.string.select_acupoint_xiajuxu,//穴位名称
                R.string.experience_application_xiajuxu,//穴位说明
                R.id.djm_dzzjy_dialog_phy_acupoint_cb_xiajuxu,//穴位展示弹窗
                0,
                0,//穴位对应的投针部位图
                0)//穴位特殊卡片图
        );



        // Kidney index 0, shenyu, with the number 4. Shenyu carries 4 in every slot and item table
        // that lists it.
        kidneyPoints.add(new AcupointPhoto(
                R.id.djm_dzzjy_phy_acupoint_cb_shenyu,//穴位卡片
                R.string.select_acupoint_shenyu,//穴位名称
                R.string.experience_application_shenyu,//穴位说明
                R.id.djm_dzzjy_dialog_phy_acupoint_cb_shenyu,//穴位展示弹窗
                0,
                0,//穴位对应的投针部位图
                0)//穴位特殊卡片图
        );
        // Kidney index 1, zusanli, with the number 2 and the flag true.
        kidneyPoints.add(new AcupointPhoto(
                R.id.djm_dzzjy_phy_acupoint_cb_zusanli,//穴位卡片
                R.string.select_acupoint_zusanli,//穴位名称
                R.string.experience_application_zusanli,//穴位说明
                R.id.djm_dzzjy_dialog_phy_acupoint_cb_zusanli,//穴位展示弹窗
                0,
                0,//穴位对应的投针部位图
                0)//穴位特殊卡片图
        );

        // Kidney index 2, piyu, with the number 4.
        kidneyPoints.add(new AcupointPhoto(
                R.id.djm_dzzjy_phy_acupoint_cb_piyu,//穴位卡片
                R.string.select_acupoint_piyu,//穴位名称
                R.string.experience_application_piyu,//穴位说明
                R.id.djm_dzzjy_dialog_phy_acupoint_cb_piyu,//穴位展示弹窗
                0,
                0,//穴位对应的投针部位图
                0)//穴位特殊卡片图
        );

        // Kidney index 3, qihai, with the number 4. Padding starts at slot 4.
        kidneyPoints.add(new AcupointPhoto(
                R.id.djm_dzzjy_phy_acupoint_cb_qihai,//穴位卡片
                R.string.select_acupoint_qihai,//穴位名称
                R.string.experience_application_qihai,//穴位说明
                R.id.djm_dzzjy_dialog_phy_acupoint_cb_qihai,//穴位展示弹窗
                0,
                0,//穴位对应的投针部位图
                0)//穴位特殊卡片图
        );



        // Nursing index 0, zhongwan, with the number 1. No other list here contains zhongwan.
        nursingPoints.add(new AcupointPhoto(
                R.id.djm_dzzjy_phy_acupoint_cb_zhongwan,//穴位卡片
                R.string.select_acupoint_zhongwan,//穴位名称
                R.string.experience_application_zhongwan,//穴位说明
                R.id.djm_dzzjy_dialog_phy_acupoint_cb_zhongwan,//穴位展示弹窗
                0,
                0,//穴位对应的投针部位图
                0)//穴位特殊卡片图
        );
        // Nursing index 1, neiguan, with the number 3. menstruationPointsE and
        // extraAcupointOptions also hold neiguan cards with 3.
        nursingPoints.add(new AcupointPhoto(
                R.id.djm_dzzjy_phy_acupoint_cb_neiguan,//穴位卡片
                R.string.select_acupoint_neiguan,//穴位名称
                R.string.experience_application_neiguan,//穴位说明
                R.id.djm_dzzjy_dialog_phy_acupoint_cb_neiguan,//穴位展示弹窗
                0,
                0,//穴位对应的投针部位图
                0)//穴位特殊卡片图
        );
        // Nursing index 2, zusanli, with the number 2. It is the last real nursing slot.
        nursingPoints.add(new AcupointPhoto(
                R.id.djm_dzzjy_phy_acupoint_cb_zusanli,//穴位卡片
                R.string.select_acupoint_zusanli,//穴位名称
                R.string.experience_application_zusanli,//穴位说明
                R.id.djm_dzzjy_dialog_phy_acupoint_cb_zusanli,//穴位展示弹窗
                0,
                0,//穴位对应的投针部位图
                0)//穴位特殊卡片图
        );


        // Diarrhea index 0, shenque, with the number 1, as in abdominal slot 0.
        diarrheaPoints.add(new AcupointPhoto(
                R.id.djm_dzzjy_phy_acupoint_cb_shenque,//穴位卡片
                R.string.select_acupoint_shenque,//穴位名称
                R.string.experience_application_shenque,//穴位说明
                R.id.djm_dzzjy_dialog_phy_acupoint_cb_shenque,//穴位展示弹窗
                0,
                0,//穴位对应的投针部位图
                0)//穴位特殊卡片图
        );
        // Diarrhea index 1, tianshu, with the number 1.
        diarrheaPoints.add(new AcupointPhoto(
                R.id.djm_dzzjy_phy_acupoint_cb_tianshu,//穴位卡片
                R.string.select_acupoint_tianshu,//穴位名称
                R.string.experience_application_tianshu,//穴位说明
                R.id.djm_dzzjy_dialog_phy_acupoint_cb_tianshu,//穴位展示弹窗
                0,
                0,//穴位对应的投针部位图
                0)//穴位特殊卡片图
        );
        // Diarrhea index 2, zusanli, with the number 2.
        diarrheaPoints.add(new AcupointPhoto(
                R.id.djm_dzzjy_phy_acupoint_cb_zusanli,//穴位卡片
                R.string.select_acupoint_zusanli,//穴位名称
                R.string.experience_application_zusanli,//穴位说明
                R.id.djm_dzzjy_dialog_phy_acupoint_cb_zusanli,//穴位展示弹窗
                0,
                0,//穴位对应的投针部位图
                0)//穴位特殊卡片图
        );
        // Diarrhea index 3, gongsunxue, with the number 2. It is the last real diarrhea slot.
        diarrheaPoints.add(new AcupointPhoto(
                R.id.djm_dzzjy_phy_acupoint_cb_gongsunxue,//穴位卡片
                R.string.select_acupoint_gongsunxue,//穴位名称
                R.string.experience_application_gongsunxue,//穴位说明
                R.id.djm_dzzjy_dialog_phy_acupoint_cb_gongsunxue,//穴位展示弹窗
                0,
                0,//穴位对应的投针部位图
                0)//穴位特殊卡片图
        );



        // Accelerating absorption index 0, tianshu, with the number 1.
        acceleratingAbsorptionPoints.add(new AcupointPhoto(
                R.id.djm_dzzjy_phy_acupoint_cb_tianshu,//穴位卡片
                R.string.select_acupoint_tianshu,//穴位名称
                R.string.experience_application_tianshu,//穴位说明
                R.id.djm_dzzjy_dialog_phy_acupoint_cb_tianshu,//穴位展示弹窗
                0,
                0,//穴位对应的投针部位图
                0)//穴位特殊卡片图
        );
        // Index 1, guilai, with the number 1, as in dysmenorrhea slot 1.
        acceleratingAbsorptionPoints.add(new AcupointPhoto(
                R.id.djm_dzzjy_phy_acupoint_cb_guilai,//穴位卡片
                R.string.select_acupoint_guilai,//穴位名称
                R.string.experience_application_guilai,//穴位说明
                R.id.djm_dzzjy_dialog_phy_acupoint_cb_guilai,//穴位展示弹窗
                0,
                0,//穴位对应的投针部位图
                0)//穴位特殊卡片图
        );
        // Index 2, dachangyu, with the number 4. No other list here contains dachangyu.
        acceleratingAbsorptionPoints.add(new AcupointPhoto(
                R.id.djm_dzzjy_phy_acupoint_cb_dachangyu,//穴位卡片
                R.string.select_acupoint_dachangyu,//穴位名称
                R.string.experience_application_dachangyu,//穴位说明
                R.id.djm_dzzjy_dialog_phy_acupoint_cb_dachangyu,//穴位展示弹窗
                0,
                0,//穴位对应的投针部位图
                0)//穴位特殊卡片图
        );
        // Index 3, zhigou, with the number 3, matching the pool's zhigou card.
        acceleratingAbsorptionPoints.add(new AcupointPhoto(
                R.id.djm_dzzjy_phy_acupoint_cb_zhigou,//穴位卡片
                R.string.select_acupoint_zhigou,//穴位名称
                R.string.experience_application_zhigou,//穴位说明
                R.id.djm_dzzjy_dialog_phy_acupoint_cb_zhigou,//穴位展示弹窗
                0,
                0,//穴位对应的投针部位图
                0)//穴位特殊卡片图
        );
        // Index 4, shangjuxu, with the number 2. It is the last real slot.
        acceleratingAbsorptionPoints.add(new AcupointPhoto(
                R.id.djm_dzzjy_phy_acupoint_cb_shangjuxu,//穴位卡片
                R.string.select_acupoint_shangjuxu,//穴位名称
                R.string.experience_application_shangjuxu,//穴位说明
                R.id.djm_dzzjy_dialog_phy_acupoint_cb_shangjuxu,//穴位展示弹窗
                0,
                0,//穴位对应的投针部位图
                0)//穴位特殊卡片图
        );


        // Impotence index 0, guanyuan, with the number 1.
        impotencePoints.add(new AcupointPhoto(
                R.id.djm_dzzjy_phy_acupoint_cb_guanyuan,//穴位卡片
                R.string.select_acupoint_guanyuan,//穴位名称
                R.string.experience_application_guanyuan,//穴位说明
                R.id.djm_dzzjy_dialog_phy_acupoint_cb_guanyuan,//穴位展示弹窗
                0,
                0,//穴位对应的投针部位图
                0)//穴位特殊卡片图
        );
        // Impotence index 1, shenyu, with the number 4. It is the only impotence slot that passes
        // true.
        impotencePoints.add(new AcupointPhoto(
                R.id.djm_dzzjy_phy_acupoint_cb_shenyu,//穴位卡片
                R.string.select_acupoint_shenyu,//穴位名称
                R.string.experience_application_shenyu,//穴位说明
                R.id.djm_dzzjy_dialog_phy_acupoint_cb_shenyu,//穴位展示弹窗
                0,
                0,//穴位对应的投针部位图
                0)//穴位特殊卡片图
        );
        // Impotence index 2, sanyinjiao, with the number 2.
        impotencePoints.add(new AcupointPhoto(
                R.id.djm_dzzjy_phy_acupoint_cb_sanyinjiao,//穴位卡片
                R.string.select_acupoint_sanyinjiao,//穴位名称
                R.string.experience_application_sanyinjiao,//穴位说明
                R.id.djm_dzzjy_dialog_phy_acupoint_cb_sanyinjiao,//穴位展示弹窗
                0,
                0,//穴位对应的投针部位图
                0)//穴位特殊卡片图
        );


        // Mastitis index 0, tanzhong, with the number 1.
        mastitisPoints.add(new AcupointPhoto(
                R.id.djm_dzzjy_phy_acupoint_cb_tanzhong,//穴位卡片
                R.string.select_acupoint_tanzhong,//穴位名称
                R.string.experience_application_tanzhong,//穴位说明
                R.id.djm_dzzjy_dialog_phy_acupoint_cb_tanzhong,//穴位展示弹窗
                0,
                0,//穴位对应的投针部位图
                0)//穴位特殊卡片图
        );
        // Mastitis index 1, wuyi, with the number 1.
        mastitisPoints.add(new AcupointPhoto(
                R.id.djm_dzzjy_phy_acupoint_cb_wuyi,//穴位卡片
                R.string.select_acupoint_wuyi,//穴位名称
                R.string.experience_application_wuyi,//穴位说明
                R.id.djm_dzzjy_dialog_phy_acupoint_cb_wuyi,//穴位展示弹窗
                0,
                0,//穴位对应的投针部位图
                0)//穴位特殊卡片图
        );
        // Mastitis index 2, hegu, with the number 3.
        mastitisPoints.add(new AcupointPhoto(
                R.id.djm_dzzjy_phy_acupoint_cb_hegu,//穴位卡片
                R.string.select_acupoint_hegu,//穴位名称
                R.string.experience_application_hegu,//穴位说明
                R.id.djm_dzzjy_dialog_phy_acupoint_cb_hegu,//穴位展示弹窗
                0,
                0,//穴位对应的投针部位图
                0)//穴位特殊卡片图
        );
        // Mastitis index 3, zusanli, with the number 2.
        mastitisPoints.add(new AcupointPhoto(
                R.id.djm_dzzjy_phy_acupoint_cb_zusanli,//穴位卡片
                R.string.select_acupoint_zusanli,//穴位名称
                R.string.experience_application_zusanli,//穴位说明
                R.id.djm_dzzjy_dialog_phy_acupoint_cb_zusanli,//穴位展示弹窗
                0,
                0,//穴位对应的投针部位图
                0)//穴位特殊卡片图
        );


        // Mastitis index 4, taichong, with the number 2. The blank lines above it do not change
        // its position.
        mastitisPoints.add(new AcupointPhoto(
                R.id.djm_dzzjy_phy_acupoint_cb_taichong,//穴位卡片
                R.string.select_acupoint_taichong,//穴位名称
                R.string.experience_application_taichong,//穴位说明
                R.id.djm_dzzjy_dialog_phy_acupoint_cb_taichong,//穴位展示弹窗
                0,
                0,//穴位对应的投针部位图
                0)//穴位特殊卡片图
        );


        // Dysmenorrhea index 0, sanyinjiao, with the number 2.
        dysmenorrheaPoints.add(new AcupointPhoto(
                R.id.djm_dzzjy_phy_acupoint_cb_sanyinjiao,//穴位卡片
                R.string.select_acupoint_sanyinjiao,//穴位名称
                R.string.experience_application_sanyinjiao,//穴位说明
                R.id.djm_dzzjy_dialog_phy_acupoint_cb_sanyinjiao,//穴位展示弹窗
                0,
                0,//穴位对应的投针部位图
                0)//穴位特殊卡片图
        );
        // Dysmenorrhea index 1, guilai, with the number 1.
        dysmenorrheaPoints.add(new AcupointPhoto(
                R.id.djm_dzzjy_phy_acupoint_cb_guilai,//穴位卡片
                R.string.select_acupoint_guilai,//穴位名称
                R.string.experience_application_guilai,//穴位说明
                R.id.djm_dzzjy_dialog_phy_acupoint_cb_guilai,//穴位展示弹窗
                0,
                0,//穴位对应的投针部位图
                0)//穴位特殊卡片图
        );
        // Dysmenorrhea index 2, qihai, with the number 4.
        dysmenorrheaPoints.add(new AcupointPhoto(
                R.id.djm_dzzjy_phy_acupoint_cb_qihai,//穴位卡片
                R.string.select_acupoint_qihai,//穴位名称
                R.string.experience_application_qihai,//穴位说明
                R.id.djm_dzzjy_dialog_phy_acupoint_cb_qihai,//穴位展示弹窗
                0,
                0,//穴位对应的投针部位图
                0)//穴位特殊卡片图
        );
        // Dysmenorrhea index 3, zhongshu, with the number 4. enuresisExtendedItems also lists
        // zhongshu with 4.
        dysmenorrheaPoints.add(new AcupointPhoto(
                R.id.djm_dzzjy_phy_acupoint_cb_zhongshu,//穴位卡片
                R.string.select_acupoint_zhongshu,//穴位名称
                R.string.experience_application_zhongshu,//穴位说明
                R.id.djm_dzzjy_dialog_phy_acupoint_cb_zhongshu,//穴位展示弹窗
                0,
                0,//穴位对应的投针部位图
                0)//穴位特殊卡片图
        );
        // The four liao cards (shangliao, ciliao, zhongliao, xialiao) share one name and one
        // description string, baliao. Only their view ids tell them apart.
        dysmenorrheaPoints.add(new AcupointPhoto(
                R.id.djm_dzzjy_phy_acupoint_cb_shangliao,//穴位卡片
                R.string.select_acupoint_baliao,//穴位名称
                R.string.experience_application_baliao,//穴位说明
                R.id.djm_dzzjy_dialog_phy_acupoint_cb_shangliao,//穴位展示弹窗
                0,
                0,//穴位对应的投针部位图
                0)//穴位特殊卡片图
        );
        // Index 5, ciliao. Telling it apart from the other liao cards needs getId or getDialog_id,
        // because getAcupoint_selection returns the same baliao string for all four.
        dysmenorrheaPoints.add(new AcupointPhoto(
                R.id.djm_dzzjy_phy_acupoint_cb_ciliao,//穴位卡片
                R.string.select_acupoint_baliao,//穴位名称
                R.string.experience_application_baliao,//穴位说明
                R.id.djm_dzzjy_dialog_phy_acupoint_cb_ciliao,//穴位展示弹窗
                0,
                0,//穴位对应的投针部位图
                0)//穴位特殊卡片图
        );
        // Index 6, zhongliao, with the number 4 in slot 6.
        dysmenorrheaPoints.add(new AcupointPhoto(
                R.id.djm_dzzjy_phy_acupoint_cb_zhongliao,//穴位卡片
                R.string.select_acupoint_baliao,//穴位名称
                R.string.experience_application_baliao,//穴位说明
                R.id.djm_dzzjy_dialog_phy_acupoint_cb_zhongliao,//穴位展示弹窗
                0,
                0,//穴位对应的投针部位图
                0)//穴位特殊卡片图
        );
        // Index 7, xialiao, the last real dysmenorrhea slot. Padding fills slots 8 and 9.
        dysmenorrheaPoints.add(new AcupointPhoto(
                R.id.djm_dzzjy_phy_acupoint_cb_xialiao,//穴位卡片
                R.string.select_acupoint_baliao,//穴位名称
                R.string.experience_application_baliao,//穴位说明
                R.id.djm_dzzjy_dialog_phy_acupoint_cb_xialiao,//穴位展示弹窗
                0,
                0,//穴位对应的投针部位图
                0)//穴位特殊卡片图
        );



        // List A index 0, sanyinjiao, with the number 2 in menstruationAcupoints1 slot 0.
        menstruationPointsA.add(new AcupointPhoto(
                R.id.djm_dzzjy_phy_acupoint_cb_sanyinjiao,//穴位卡片
                R.string.select_acupoint_sanyinjiao,//穴位名称
                R.string.experience_application_sanyinjiao,//穴位说明
                R.id.djm_dzzjy_dialog_phy_acupoint_cb_sanyinjiao,//穴位展示弹窗
                0,
                0,//穴位对应的投针部位图
                0)//穴位特殊卡片图
        );
        // List A index 1, xuehai, with the number 2. menstruationPointsF opens with another xuehai
        // card.
        menstruationPointsA.add(new AcupointPhoto(
                R.id.djm_dzzjy_phy_acupoint_cb_xuehai,//穴位卡片
                R.string.select_acupoint_xuehai,//穴位名称
                R.string.experience_application_xuehai,//穴位说明
                R.id.djm_dzzjy_dialog_phy_acupoint_cb_xuehai,//穴位展示弹窗
                0,
                0,//穴位对应的投针部位图
                0)//穴位特殊卡片图
        );
        // List A index 2, zusanli, with the number 2.
        menstruationPointsA.add(new AcupointPhoto(
                R.id.djm_dzzjy_phy_acupoint_cb_zusanli,//穴位卡片
                R.string.select_acupoint_zusanli,//穴位名称
                R.string.experience_application_zusanli,//穴位说明
                R.id.djm_dzzjy_dialog_phy_acupoint_cb_zusanli,//穴位展示弹窗
                0,
                0,//穴位对应的投针部位图
                0)//穴位特殊卡片图
        );
        // The same four baliao cards are repeated here, with their own view ids, in the same order
        // as in the dysmenorrhea list.
        menstruationPointsA.add(new AcupointPhoto(
                R.id.djm_dzzjy_phy_acupoint_cb_shangliao,//穴位卡片
                R.string.select_acupoint_baliao,//穴位名称
                R.string.experience_application_baliao,//穴位说明
                R.id.djm_dzzjy_dialog_phy_acupoint_cb_shangliao,//穴位展示弹窗
                0,
                0,//穴位对应的投针部位图
                0)//穴位特殊卡片图
        );
        // List A index 4, ciliao, with the number 4. The liao cards start at index 3 here rather
        // than 4, so their slot indexes are one lower than in dysmenorrhea.
        menstruationPointsA.add(new AcupointPhoto(
                R.id.djm_dzzjy_phy_acupoint_cb_ciliao,//穴位卡片
                R.string.select_acupoint_baliao,//穴位名称
                R.string.experience_application_baliao,//穴位说明
                R.id.djm_dzzjy_dialog_phy_acupoint_cb_ciliao,//穴位展示弹窗
                0,
                0,//穴位对应的投针部位图
                0)//穴位特殊卡片图
        );
        // List A index 5, zhongliao, with the number 4.
        menstruationPointsA.add(new AcupointPhoto(
                R.id.djm_dzzjy_phy_acupoint_cb_zhongliao,//穴位卡片
                R.string.select_acupoint_baliao,//穴位名称
                R.string.experience_application_baliao,//穴位说明
                R.id.djm_dzzjy_dialog_phy_acupoint_cb_zhongliao,//穴位展示弹窗
                0,
                0,//穴位对应的投针部位图
                0)//穴位特殊卡片图
        );
        // List A index 6, xialiao, the last real slot of variant 1.
        menstruationPointsA.add(new AcupointPhoto(
                R.id.djm_dzzjy_phy_acupoint_cb_xialiao,//穴位卡片
                R.string.select_acupoint_baliao,//穴位名称
                R.string.experience_application_baliao,//穴位说明
                R.id.djm_dzzjy_dialog_phy_acupoint_cb_xialiao,//穴位展示弹窗
                0,
                0,//穴位对应的投针部位图
                0)//穴位特殊卡片图
        );



        // List B index 0, lieque, with the number 3, as in headache slot 3.
        menstruationPointsB.add(new AcupointPhoto(
                R.id.djm_dzzjy_phy_acupoint_cb_lieque,//穴位卡片
                R.string.select_acupoint_lieque,//穴位名称
                R.string.experience_application_lieque,//穴位说明
                R.id.djm_dzzjy_dialog_phy_acupoint_cb_lieque,//穴位展示弹窗
                0,
                0,//穴位对应的投针部位图
                0)//穴位特殊卡片图
        );
        // List B index 1, jingqu, with the number 3, matching the pool's jingqu card.
        menstruationPointsB.add(new AcupointPhoto(
                R.id.djm_dzzjy_phy_acupoint_cb_jingqu,//穴位卡片
                R.string.select_acupoint_jingqu,//穴位名称
                R.string.experience_application_jingqu,//穴位说明
                R.id.djm_dzzjy_dialog_phy_acupoint_cb_jingqu,//穴位展示弹窗
                0,
                0,//穴位对应的投针部位图
                0)//穴位特殊卡片图
        );
        // List B index 2, taiyuan, with the number 3.
        menstruationPointsB.add(new AcupointPhoto(
                R.id.djm_dzzjy_phy_acupoint_cb_taiyuan,//穴位卡片
                R.string.select_acupoint_taiyuan,//穴位名称
                R.string.experience_application_taiyuan,//穴位说明
                R.id.djm_dzzjy_dialog_phy_acupoint_cb_taiyuan,//穴位展示弹窗
                0,
                0,//穴位对应的投针部位图
                0)//穴位特殊卡片图
        );
        // List B index 3, yuji, with the number 3.
        menstruationPointsB.add(new AcupointPhoto(
                R.id.djm_dzzjy_phy_acupoint_cb_yuji,//穴位卡片
                R.string.select_acupoint_yuji,//穴位名称
                R.string.experience_application_yuji,//穴位说明
                R.id.djm_dzzjy_dialog_phy_acupoint_cb_yuji,//穴位展示弹窗
                0,
                0,//穴位对应的投针部位图
                0)//穴位特殊卡片图
        );
        // List B index 4, shaoshang, the last real slot of variant 2.
        menstruationPointsB.add(new AcupointPhoto(
                R.id.djm_dzzjy_phy_acupoint_cb_shaoshang,//穴位卡片
                R.string.select_acupoint_shaoshang,//穴位名称
                R.string.experience_application_shaoshang,//穴位说明
                R.id.djm_dzzjy_dialog_phy_acupoint_cb_shaoshang,//穴位展示弹窗
                0,
                0,//穴位对应的投针部位图
                0)//穴位特殊卡片图
        );


        // List C index 0, taichong, with the number 2.
        menstruationPointsC.add(new AcupointPhoto(
                R.id.djm_dzzjy_phy_acupoint_cb_taichong,//穴位卡片
                R.string.select_acupoint_taichong,//穴位名称
                R.string.experience_application_taichong,//穴位说明
                R.id.djm_dzzjy_dialog_phy_acupoint_cb_taichong,//穴位展示弹窗
                0,
                0,//穴位对应的投针部位图
                0)//穴位特殊卡片图
        );
        // List C index 1, ganyu, with the number 4. It is the only variant 3 slot that does not
        // carry 2.
        menstruationPointsC.add(new AcupointPhoto(
                R.id.djm_dzzjy_phy_acupoint_cb_ganyu,//穴位卡片
                R.string.select_acupoint_ganyu,//穴位名称
                R.string.experience_application_ganyu,//穴位说明
                R.id.djm_dzzjy_dialog_phy_acupoint_cb_ganyu,//穴位展示弹窗
                0,
                0,//穴位对应的投针部位图
                0)//穴位特殊卡片图
        );
        // List C index 2, taixi, with the number 2. List D holds taixi at index 3.
        menstruationPointsC.add(new AcupointPhoto(
                R.id.djm_dzzjy_phy_acupoint_cb_taixi,//穴位卡片
                R.string.select_acupoint_taixi,//穴位名称
                R.string.experience_application_taixi,//穴位说明
                R.id.djm_dzzjy_dialog_phy_acupoint_cb_taixi,//穴位展示弹窗
                0,
                0,//穴位对应的投针部位图
                0)//穴位特殊卡片图
        );
        // List C index 3, dadun, with the number 2.
        menstruationPointsC.add(new AcupointPhoto(
                R.id.djm_dzzjy_phy_acupoint_cb_dadun,//穴位卡片
                R.string.select_acupoint_dadun,//穴位名称
                R.string.experience_application_dadun,//穴位说明
                R.id.djm_dzzjy_dialog_phy_acupoint_cb_dadun,//穴位展示弹窗
                0,
                0,//穴位对应的投针部位图
                0)//穴位特殊卡片图
        );


        // List D index 0, shenyu, with the number 4.
        menstruationPointsD.add(new AcupointPhoto(
                R.id.djm_dzzjy_phy_acupoint_cb_shenyu,//穴位卡片
                R.string.select_acupoint_shenyu,//穴位名称
                R.string.experience_application_shenyu,//穴位说明
                R.id.djm_dzzjy_dialog_phy_acupoint_cb_shenyu,//穴位展示弹窗
                0,
                0,//穴位对应的投针部位图
                0)//穴位特殊卡片图
        );
        // List D index 1, yongquan, with 0 as its special-card string and the number 2 in slot 1.
        menstruationPointsD.add(new AcupointPhoto(
                R.id.djm_dzzjy_phy_acupoint_cb_yongquan,//穴位卡片
                R.string.select_acupoint_yongquan,//穴位名称
                R.string.experience_application_yongquan,//穴位说明
                R.id.djm_dzzjy_dialog_phy_acupoint_cb_yongquan,//穴位展示弹窗
                0,
                0,//穴位对应的投针部位图
                0)//穴位特殊卡片图
        );
        // List D index 2, sanyinjiao, with the number 2.
        menstruationPointsD.add(new AcupointPhoto(
                R.id.djm_dzzjy_phy_acupoint_cb_sanyinjiao,//穴位卡片
                R.string.select_acupoint_sanyinjiao,//穴位名称
                R.string.experience_application_sanyinjiao,//穴位说明
                R.id.djm_dzzjy_dialog_phy_acupoint_cb_sanyinjiao,//穴位展示弹窗
                0,
                0,//穴位对应的投针部位图
                0)//穴位特殊卡片图
        );
        // List D index 3, taixi, with the number 2.
        menstruationPointsD.add(new AcupointPhoto(
                R.id.djm_dzzjy_phy_acupoint_cb_taixi,//穴位卡片
                R.string.select_acupoint_taixi,//穴位名称
                R.string.experience_application_taixi,//穴位说明
                R.id.djm_dzzjy_dialog_phy_acupoint_cb_taixi,//穴位展示弹窗
                0,
                0,//穴位对应的投针部位图
                0)//穴位特殊卡片图
        );


        // List E index 0, neiguan, with the number 3.
        menstruationPointsE.add(new AcupointPhoto(
                R.id.djm_dzzjy_phy_acupoint_cb_neiguan,//穴位卡片
                R.string.select_acupoint_neiguan,//穴位名称
                R.string.experience_application_neiguan,//穴位说明
                R.id.djm_dzzjy_dialog_phy_acupoint_cb_neiguan,//穴位展示弹窗
                0,
                0,//穴位对应的投针部位图
                0)//穴位特殊卡片图
        );
        // List E index 1, quze, with the number 3. The pool's quze card also carries 3.
        menstruationPointsE.add(new AcupointPhoto(
                R.id.djm_dzzjy_phy_acupoint_cb_quze,//穴位卡片
                R.string.select_acupoint_quze,//穴位名称
                R.string.experience_application_quze,//穴位说明
                R.id.djm_dzzjy_dialog_phy_acupoint_cb_quze,//穴位展示弹窗
                0,
                0,//穴位对应的投针部位图
                0)//穴位特殊卡片图
        );


        // List F index 0, xuehai, with the number 2.
        menstruationPointsF.add(new AcupointPhoto(
                R.id.djm_dzzjy_phy_acupoint_cb_xuehai,//穴位卡片
                R.string.select_acupoint_xuehai,//穴位名称
                R.string.experience_application_xuehai,//穴位说明
                R.id.djm_dzzjy_dialog_phy_acupoint_cb_xuehai,//穴位展示弹窗
                0,
                0,//穴位对应的投针部位图
                0)//穴位特殊卡片图
        );
        // List F index 1, yinlingquan, with the number 2, matching the pool's yinlingquan card.
        menstruationPointsF.add(new AcupointPhoto(
                R.id.djm_dzzjy_phy_acupoint_cb_yinlingquan,//穴位卡片
                R.string.select_acupoint_yinlingquan,//穴位名称
                R.string.experience_application_yinlingquan,//穴位说明
                R.id.djm_dzzjy_dialog_phy_acupoint_cb_yinlingquan,//穴位展示弹窗
                0,
                0,//穴位对应的投针部位图
                0)//穴位特殊卡片图
        );
        // List F index 2, sanyinjiao, with the number 2.
        menstruationPointsF.add(new AcupointPhoto(
                R.id.djm_dzzjy_phy_acupoint_cb_sanyinjiao,//穴位卡片
                R.string.select_acupoint_sanyinjiao,//穴位名称
                R.string.experience_application_sanyinjiao,//穴位说明
                R.id.djm_dzzjy_dialog_phy_acupoint_cb_sanyinjiao,//穴位展示弹窗
                0,
                0,//穴位对应的投针部位图
                0)//穴位特殊卡片图
        );



        // Infantile enuresis index 0, shenque, with the number 1 in abdominalAcupoints slot 0.
        infantileEnuresisPoints.add(new AcupointPhoto(
                R.id.djm_dzzjy_phy_acupoint_cb_shenque,//穴位卡片
                R.string.select_acupoint_shenque,//穴位名称
                R.string.experience_application_shenque,//穴位说明
                R.id.djm_dzzjy_dialog_phy_acupoint_cb_shenque,//穴位展示弹窗
                0,
                0,//穴位对应的投针部位图
                0)//穴位特殊卡片图
        );
        // Index 1, sanyinjiao, with the number 2 in abdominalAcupoints slot 1.
        infantileEnuresisPoints.add(new AcupointPhoto(
                R.id.djm_dzzjy_phy_acupoint_cb_sanyinjiao,//穴位卡片
                R.string.select_acupoint_sanyinjiao,//穴位名称
                R.string.experience_application_sanyinjiao,//穴位说明
                R.id.djm_dzzjy_dialog_phy_acupoint_cb_sanyinjiao,//穴位展示弹窗
                0,
                0,//穴位对应的投针部位图
                0)//穴位特殊卡片图
        );
        // Index 2, zusanli. It is the last project card before the pools.
        infantileEnuresisPoints.add(new AcupointPhoto(
                R.id.djm_dzzjy_phy_acupoint_cb_zusanli,//穴位卡片
                R.string.select_acupoint_zusanli,//穴位名称
                R.string.experience_application_zusanli,//穴位说明
                R.id.djm_dzzjy_dialog_phy_acupoint_cb_zusanli,//穴位展示弹窗
                0,
                0,//穴位对应的投针部位图
                0)//穴位特殊卡片图
        );



        // From here on, the sixth argument is a small number (2, 3 or 5) and the last argument is
        // the point's own string resource. Entries are roughly alphabetical by pinyin, with
        // hangjian placed after xiaxi.
        allAcupointOptions.add((new AcupointPhoto(R.id.djm_dzzjy_phy_acupoint_cb_chize,//穴位卡片
                                R.string.select_acupoint_chize,//穴位名称
                                R.string.experience_application_chize,//穴位说明
                                R.id.djm_dzzjy_dialog_phy_acupoint_cb_chize,//穴位展示弹窗
                                R.id.djm_dzzjy_zwlz_dialog_phy_acupoint_cb_chize,//穴位展示弹窗
                                3,//穴位对应的投针部位图
                                R.string.chize
                        )
        ));
        // Index 1, chongyang, with the number 2. Each pool card supplies two dialog ids, one from
        // the dialog family and one from the zwlz_dialog family, which end up in dialog_id and
        // zwlz_dialog_id.
        allAcupointOptions.add((new AcupointPhoto(R.id.djm_dzzjy_phy_acupoint_cb_chongyang,//穴位卡片
                                R.string.select_acupoint_chongyang,//穴位名称
                                R.string.experience_application_chongyang,//穴位说明
                                R.id.djm_dzzjy_dialog_phy_acupoint_cb_chongyang,//穴位展示弹窗
                                R.id.djm_dzzjy_zwlz_dialog_phy_acupoint_cb_chongyang,//穴位展示弹窗
                                2,//穴位对应的投针部位图
                                R.string.chongyang
                        )
        ));
        // Index 2, dadu, with the number 2.
        allAcupointOptions.add((new AcupointPhoto(R.id.djm_dzzjy_phy_acupoint_cb_dadu,//穴位卡片
                                R.string.select_acupoint_dadu,//穴位名称
                                R.string.experience_application_dadu,//穴位说明
                                R.id.djm_dzzjy_dialog_phy_acupoint_cb_dadu,//穴位展示弹窗
                                R.id.djm_dzzjy_zwlz_dialog_phy_acupoint_cb_dadu,//穴位展示弹窗
                                2,//穴位对应的投针部位图
                                R.string.dadu
                        )
        ));
        // Index 3, dadun, with the number 2. menstruationPointsC index 3 is also dadun, and its
        // slot carries the same 2.
        allAcupointOptions.add((new AcupointPhoto(R.id.djm_dzzjy_phy_acupoint_cb_dadun,//穴位卡片
                                R.string.select_acupoint_dadun,//穴位名称
                                R.string.experience_application_dadun,//穴位说明
                                R.id.djm_dzzjy_dialog_phy_acupoint_cb_dadun,//穴位展示弹窗
                                R.id.djm_dzzjy_zwlz_dialog_phy_acupoint_cb_dadun,//穴位展示弹窗
                                2,//穴位对应的投针部位图
                                R.string.dadun
                        )
        ));
        // Index 4, daleng, with the number 3.
        allAcupointOptions.add((new AcupointPhoto(R.id.djm_dzzjy_phy_acupoint_cb_daleng,//穴位卡片
                                R.string.select_acupoint_daleng,//穴位名称
                                R.string.experience_application_daleng,//穴位说明
                                R.id.djm_dzzjy_dialog_phy_acupoint_cb_daleng,//穴位展示弹窗
                                R.id.djm_dzzjy_zwlz_dialog_phy_acupoint_cb_daleng,//穴位展示弹窗
                                3,//穴位对应的投针部位图
                                R.string.daleng
                        )
        ));
        // Index 5, erjian, with the number 3.
        allAcupointOptions.add((new AcupointPhoto(R.id.djm_dzzjy_phy_acupoint_cb_erjian,//穴位卡片
                                R.string.select_acupoint_erjian,//穴位名称
                                R.string.experience_application_erjian,//穴位说明
                                R.id.djm_dzzjy_dialog_phy_acupoint_cb_erjian,//穴位展示弹窗
                                R.id.djm_dzzjy_zwlz_dialog_phy_acupoint_cb_erjian,//穴位展示弹窗
                                3,//穴位对应的投针部位图
                                R.string.erjian
                        )
        ));
        // Index 6, fuliu, with the number 2.
        allAcupointOptions.add((new AcupointPhoto(R.id.djm_dzzjy_phy_acupoint_cb_fuliu,//穴位卡片
                                R.string.select_acupoint_fuliu,//穴位名称
                                R.string.experience_application_fuliu,//穴位说明
                                R.id.djm_dzzjy_dialog_phy_acupoint_cb_fuliu,//穴位展示弹窗
                                R.id.djm_dzzjy_zwlz_dialog_phy_acupoint_cb_fuliu,//穴位展示弹窗
                                2,//穴位对应的投针部位图
                                R.string.fuliu
                        )
        ));
        // Index 7, guanchong, with the number 3.
        allAcupointOptions.add((new AcupointPhoto(R.id.djm_dzzjy_phy_acupoint_cb_guanchong,//穴位卡片
                                R.string.select_acupoint_guanchong,//穴位名称
                                R.string.experience_application_guanchong,//穴位说明
                                R.id.djm_dzzjy_dialog_phy_acupoint_cb_guanchong,//穴位展示弹窗
                                R.id.djm_dzzjy_zwlz_dialog_phy_acupoint_cb_guanchong,//穴位展示弹窗
                                3,//穴位对应的投针部位图
                                R.string.guanchong
                        )
        ));
        // Index 8, hegu, with the number 3. The project hegu cards pass 0 where this one passes
        // the zwlz dialog id and 3, so they are not interchangeable with it.
        allAcupointOptions.add((new AcupointPhoto(R.id.djm_dzzjy_phy_acupoint_cb_hegu,//穴位卡片
                                R.string.select_acupoint_hegu,//穴位名称
                                R.string.experience_application_hegu,//穴位说明
                                R.id.djm_dzzjy_dialog_phy_acupoint_cb_hegu,//穴位展示弹窗
                                R.id.djm_dzzjy_zwlz_dialog_phy_acupoint_cb_hegu,//穴位展示弹窗
                                3,//穴位对应的投针部位图
                                R.string.hegu
                        )
        ));
        // Index 9, houxi, with the number 3. extraAcupointOptions index 1 holds a card with the
        // same seven values.
        allAcupointOptions.add((new AcupointPhoto(R.id.djm_dzzjy_phy_acupoint_cb_houxi,//穴位卡片
                                R.string.select_acupoint_houxi,//穴位名称
                                R.string.experience_application_houxi,//穴位说明
                                R.id.djm_dzzjy_dialog_phy_acupoint_cb_houxi,//穴位展示弹窗
                                R.id.djm_dzzjy_zwlz_dialog_phy_acupoint_cb_houxi,//穴位展示弹窗
                                3,//穴位对应的投针部位图
                                R.string.houxi
                        )
        ));
        // Index 10, jianshi, with the number 3.
        allAcupointOptions.add((new AcupointPhoto(R.id.djm_dzzjy_phy_acupoint_cb_jianshi,//穴位卡片
                                R.string.select_acupoint_jianshi,//穴位名称
                                R.string.experience_application_jianshi,//穴位说明
                                R.id.djm_dzzjy_dialog_phy_acupoint_cb_jianshi,//穴位展示弹窗
                                R.id.djm_dzzjy_zwlz_dialog_phy_acupoint_cb_jianshi,//穴位展示弹窗
                                3,//穴位对应的投针部位图
                                R.string.jianshi
                        )
        ));
        // Index 11, jiexi, with the number 2.
        allAcupointOptions.add((new AcupointPhoto(R.id.djm_dzzjy_phy_acupoint_cb_jiexi,//穴位卡片
                                R.string.select_acupoint_jiexi,//穴位名称
                                R.string.experience_application_jiexi,//穴位说明
                                R.id.djm_dzzjy_dialog_phy_acupoint_cb_jiexi,//穴位展示弹窗
                                R.id.djm_dzzjy_zwlz_dialog_phy_acupoint_cb_jiexi,//穴位展示弹窗
                                2,//穴位对应的投针部位图
                                R.string.jiexi
                        )
        ));
        // Index 12, jinggu, the first card in this pool with the number 5.
        allAcupointOptions.add((new AcupointPhoto(R.id.djm_dzzjy_phy_acupoint_cb_jinggu,//穴位卡片
                                R.string.select_acupoint_jinggu,//穴位名称
                                R.string.experience_application_jinggu,//穴位说明
                                R.id.djm_dzzjy_dialog_phy_acupoint_cb_jinggu,//穴位展示弹窗
                                R.id.djm_dzzjy_zwlz_dialog_phy_acupoint_cb_jinggu,//穴位展示弹窗
                                5,//穴位对应的投针部位图
                                R.string.jinggu
                        )
        ));
        // Index 13, jingqu, with the number 3.
        allAcupointOptions.add((new AcupointPhoto(R.id.djm_dzzjy_phy_acupoint_cb_jingqu,//穴位卡片
                                R.string.select_acupoint_jingqu,//穴位名称
                                R.string.experience_application_jingqu,//穴位说明
                                R.id.djm_dzzjy_dialog_phy_acupoint_cb_jingqu,//穴位展示弹窗
                                R.id.djm_dzzjy_zwlz_dialog_phy_acupoint_cb_jingqu,//穴位展示弹窗
                                3,//穴位对应的投针部位图
                                R.string.jingqu
                        )
        ));
        // Index 14, kunlun, with the number 5.
        allAcupointOptions.add((new AcupointPhoto(R.id.djm_dzzjy_phy_acupoint_cb_kunlun,//穴位卡片
                                R.string.select_acupoint_kunlun,//穴位名称
                                R.string.experience_application_kunlun,//穴位说明
                                R.id.djm_dzzjy_dialog_phy_acupoint_cb_kunlun,//穴位展示弹窗
                                R.id.djm_dzzjy_zwlz_dialog_phy_acupoint_cb_kunlun,//穴位展示弹窗
                                5,//穴位对应的投针部位图
                                R.string.kunlun
                        )
        ));
        // Index 15, laogong, with the number 3.
        allAcupointOptions.add((new AcupointPhoto(R.id.djm_dzzjy_phy_acupoint_cb_laogong,//穴位卡片
                                R.string.select_acupoint_laogong,//穴位名称
                                R.string.experience_application_laogong,//穴位说明
                                R.id.djm_dzzjy_dialog_phy_acupoint_cb_laogong,//穴位展示弹窗
                                R.id.djm_dzzjy_zwlz_dialog_phy_acupoint_cb_laogong,//穴位展示弹窗
                                3,//穴位对应的投针部位图
                                R.string.laogong
                        )
        ));
        // Index 16, lidui, with the number 5.
        allAcupointOptions.add((new AcupointPhoto(R.id.djm_dzzjy_phy_acupoint_cb_lidui,//穴位卡片
                                R.string.select_acupoint_lidui,//穴位名称
                                R.string.experience_application_lidui,//穴位说明
                                R.id.djm_dzzjy_dialog_phy_acupoint_cb_lidui,//穴位展示弹窗
                                R.id.djm_dzzjy_zwlz_dialog_phy_acupoint_cb_lidui,//穴位展示弹窗
                                5,//穴位对应的投针部位图
                                R.string.lidui
                        )
        ));
        // Index 17, lingdao, with the number 3.
        allAcupointOptions.add((new AcupointPhoto(R.id.djm_dzzjy_phy_acupoint_cb_lingdao,//穴位卡片
                                R.string.select_acupoint_lingdao,//穴位名称
                                R.string.experience_application_lingdao,//穴位说明
                                R.id.djm_dzzjy_dialog_phy_acupoint_cb_lingdao,//穴位展示弹窗
                                R.id.djm_dzzjy_zwlz_dialog_phy_acupoint_cb_lingdao,//穴位展示弹窗
                                3,//穴位对应的投针部位图
                                R.string.lingdao
                        )
        ));
        // Index 18, neiting, with the number 2.
        allAcupointOptions.add((new AcupointPhoto(R.id.djm_dzzjy_phy_acupoint_cb_neiting,//穴位卡片
                                R.string.select_acupoint_neiting,//穴位名称
                                R.string.experience_application_neiting,//穴位说明
                                R.id.djm_dzzjy_dialog_phy_acupoint_cb_neiting,//穴位展示弹窗
                                R.id.djm_dzzjy_zwlz_dialog_phy_acupoint_cb_neiting,//穴位展示弹窗
                                2,//穴位对应的投针部位图
                                R.string.neiting
                        )
        ));
        // Index 19, qiangu, with the number 3.
        allAcupointOptions.add((new AcupointPhoto(R.id.djm_dzzjy_phy_acupoint_cb_qiangu,//穴位卡片
                                R.string.select_acupoint_qiangu,//穴位名称
                                R.string.experience_application_qiangu,//穴位说明
                                R.id.djm_dzzjy_dialog_phy_acupoint_cb_qiangu,//穴位展示弹窗
                                R.id.djm_dzzjy_zwlz_dialog_phy_acupoint_cb_qiangu,//穴位展示弹窗
                                3,//穴位对应的投针部位图
                                R.string.qiangu
                        )
        ));
        // Index 20, qiuxu, with the number 5.
        allAcupointOptions.add((new AcupointPhoto(R.id.djm_dzzjy_phy_acupoint_cb_qiuxu,//穴位卡片
                                R.string.select_acupoint_qiuxu,//穴位名称
                                R.string.experience_application_qiuxu,//穴位说明
                                R.id.djm_dzzjy_dialog_phy_acupoint_cb_qiuxu,//穴位展示弹窗
                                R.id.djm_dzzjy_zwlz_dialog_phy_acupoint_cb_qiuxu,//穴位展示弹窗
                                5,//穴位对应的投针部位图
                                R.string.qiuxu
                        )
        ));
        // Index 21, quchi, with the number 3, as in obesity slot 6.
        allAcupointOptions.add((new AcupointPhoto(R.id.djm_dzzjy_phy_acupoint_cb_quchi,//穴位卡片
                                R.string.select_acupoint_quchi,//穴位名称
                                R.string.experience_application_quchi,//穴位说明
                                R.id.djm_dzzjy_dialog_phy_acupoint_cb_quchi,//穴位展示弹窗
                                R.id.djm_dzzjy_zwlz_dialog_phy_acupoint_cb_quchi,//穴位展示弹窗
                                3,//穴位对应的投针部位图
                                R.string.quchi
                        )
        ));
        // Index 22, ququan, with the number 2.
        allAcupointOptions.add((new AcupointPhoto(R.id.djm_dzzjy_phy_acupoint_cb_ququan,//穴位卡片
                                R.string.select_acupoint_ququan,//穴位名称
                                R.string.experience_application_ququan,//穴位说明
                                R.id.djm_dzzjy_dialog_phy_acupoint_cb_ququan,//穴位展示弹窗
                                R.id.djm_dzzjy_zwlz_dialog_phy_acupoint_cb_ququan,//穴位展示弹窗
                                2,//穴位对应的投针部位图
                                R.string.ququan
                        )
        ));
        // Index 23, quze, with the number 3, as in menstruationAcupoints5 slot 1.
        allAcupointOptions.add((new AcupointPhoto(R.id.djm_dzzjy_phy_acupoint_cb_quze,//穴位卡片
                                R.string.select_acupoint_quze,//穴位名称
                                R.string.experience_application_quze,//穴位说明
                                R.id.djm_dzzjy_dialog_phy_acupoint_cb_quze,//穴位展示弹窗
                                R.id.djm_dzzjy_zwlz_dialog_phy_acupoint_cb_quze,//穴位展示弹窗
                                3,//穴位对应的投针部位图
                                R.string.quze
                        )
        ));
        // Index 24, rangu, with the number 2.
        allAcupointOptions.add((new AcupointPhoto(R.id.djm_dzzjy_phy_acupoint_cb_rangu,//穴位卡片
                                R.string.select_acupoint_rangu,//穴位名称
                                R.string.experience_application_rangu,//穴位说明
                                R.id.djm_dzzjy_dialog_phy_acupoint_cb_rangu,//穴位展示弹窗
                                R.id.djm_dzzjy_zwlz_dialog_phy_acupoint_cb_rangu,//穴位展示弹窗
                                2,//穴位对应的投针部位图
                                R.string.rangu
                        )
        ));
        // Index 25, sanjian, with the number 3.
        allAcupointOptions.add((new AcupointPhoto(R.id.djm_dzzjy_phy_acupoint_cb_sanjian,//穴位卡片
                                R.string.select_acupoint_sanjian,//穴位名称
                                R.string.experience_application_sanjian,//穴位说明
                                R.id.djm_dzzjy_dialog_phy_acupoint_cb_sanjian,//穴位展示弹窗
                                R.id.djm_dzzjy_zwlz_dialog_phy_acupoint_cb_sanjian,//穴位展示弹窗
                                3,//穴位对应的投针部位图
                                R.string.sanjian
                        )
        ));
        // Index 26, shangqiu, with the number 2.
        allAcupointOptions.add((new AcupointPhoto(R.id.djm_dzzjy_phy_acupoint_cb_shangqiu,//穴位卡片
                                R.string.select_acupoint_shangqiu,//穴位名称
                                R.string.experience_application_shangqiu,//穴位说明
                                R.id.djm_dzzjy_dialog_phy_acupoint_cb_shangqiu,//穴位展示弹窗
                                R.id.djm_dzzjy_zwlz_dialog_phy_acupoint_cb_shangqiu,//穴位展示弹窗
                                2,//穴位对应的投针部位图
                                R.string.shangqiu
                        )
        ));
        // Index 27, shangyang, with the number 3.
        allAcupointOptions.add((new AcupointPhoto(R.id.djm_dzzjy_phy_acupoint_cb_shangyang,//穴位卡片
                                R.string.select_acupoint_shangyang,//穴位名称
                                R.string.experience_application_shangyang,//穴位说明
                                R.id.djm_dzzjy_dialog_phy_acupoint_cb_shangyang,//穴位展示弹窗
                                R.id.djm_dzzjy_zwlz_dialog_phy_acupoint_cb_shangyang,//穴位展示弹窗
                                3,//穴位对应的投针部位图
                                R.string.shangyang
                        )
        ));
        // Index 28, shaochong, with the number 3.
        allAcupointOptions.add((new AcupointPhoto(R.id.djm_dzzjy_phy_acupoint_cb_shaochong,//穴位卡片
                                R.string.select_acupoint_shaochong,//穴位名称
                                R.string.experience_application_shaochong,//穴位说明
                                R.id.djm_dzzjy_dialog_phy_acupoint_cb_shaochong,//穴位展示弹窗
                                R.id.djm_dzzjy_zwlz_dialog_phy_acupoint_cb_shaochong,//穴位展示弹窗
                                3,//穴位对应的投针部位图
                                R.string.shaochong
                        )
        ));
        // Index 29, shaofu, with the number 3.
        allAcupointOptions.add((new AcupointPhoto(R.id.djm_dzzjy_phy_acupoint_cb_shaofu,//穴位卡片
                                R.string.select_acupoint_shaofu,//穴位名称
                                R.string.experience_application_shaofu,//穴位说明
                                R.id.djm_dzzjy_dialog_phy_acupoint_cb_shaofu,//穴位展示弹窗
                                R.id.djm_dzzjy_zwlz_dialog_phy_acupoint_cb_shaofu,//穴位展示弹窗
                                3,//穴位对应的投针部位图
                                R.string.shaofu
                        )
        ));
        // Index 30, shaohai, with the number 3.
        allAcupointOptions.add((new AcupointPhoto(R.id.djm_dzzjy_phy_acupoint_cb_shaohai,//穴位卡片
                                R.string.select_acupoint_shaohai,//穴位名称
                                R.string.experience_application_shaohai,//穴位说明
                                R.id.djm_dzzjy_dialog_phy_acupoint_cb_shaohai,//穴位展示弹窗
                                R.id.djm_dzzjy_zwlz_dialog_phy_acupoint_cb_shaohai,//穴位展示弹窗
                                3,//穴位对应的投针部位图
                                R.string.shaohai
                        )
        ));
        // Index 31, shaoshang, with the number 3, as in menstruationAcupoints2 slot 4.
        allAcupointOptions.add((new AcupointPhoto(R.id.djm_dzzjy_phy_acupoint_cb_shaoshang,//穴位卡片
                                R.string.select_acupoint_shaoshang,//穴位名称
                                R.string.experience_application_shaoshang,//穴位说明
                                R.id.djm_dzzjy_dialog_phy_acupoint_cb_shaoshang,//穴位展示弹窗
                                R.id.djm_dzzjy_zwlz_dialog_phy_acupoint_cb_shaoshang,//穴位展示弹窗
                                3,//穴位对应的投针部位图
                                R.string.shaoshang
                        )
        ));
        // Index 32, shaoze, with the number 3.
        allAcupointOptions.add((new AcupointPhoto(R.id.djm_dzzjy_phy_acupoint_cb_shaoze,//穴位卡片
                                R.string.select_acupoint_shaoze,//穴位名称
                                R.string.experience_application_shaoze,//穴位说明
                                R.id.djm_dzzjy_dialog_phy_acupoint_cb_shaoze,//穴位展示弹窗
                                R.id.djm_dzzjy_zwlz_dialog_phy_acupoint_cb_shaoze,//穴位展示弹窗
                                3,//穴位对应的投针部位图
                                R.string.shaoze
                        )
        ));
        // Index 33, shenmen, with the number 3, as in insomnia slot 3 and depression slot 3.
        allAcupointOptions.add((new AcupointPhoto(R.id.djm_dzzjy_phy_acupoint_cb_shenmen,//穴位卡片
                                R.string.select_acupoint_shenmen,//穴位名称
                                R.string.experience_application_shenmen,//穴位说明
                                R.id.djm_dzzjy_dialog_phy_acupoint_cb_shenmen,//穴位展示弹窗
                                R.id.djm_dzzjy_zwlz_dialog_phy_acupoint_cb_shenmen,//穴位展示弹窗
                                3,//穴位对应的投针部位图
                                R.string.shenmen
                        )
        ));
        // Index 34, shugu, with the number 5.
        allAcupointOptions.add((new AcupointPhoto(R.id.djm_dzzjy_phy_acupoint_cb_shugu,//穴位卡片
                                R.string.select_acupoint_shugu,//穴位名称
                                R.string.experience_application_shugu,//穴位说明
                                R.id.djm_dzzjy_dialog_phy_acupoint_cb_shugu,//穴位展示弹窗
                                R.id.djm_dzzjy_zwlz_dialog_phy_acupoint_cb_shugu,//穴位展示弹窗
                                5,//穴位对应的投针部位图
                                R.string.shugu
                        )
        ));
        // Index 35, taibai, with the number 2.
        allAcupointOptions.add((new AcupointPhoto(R.id.djm_dzzjy_phy_acupoint_cb_taibai,//穴位卡片
                                R.string.select_acupoint_taibai,//穴位名称
                                R.string.experience_application_taibai,//穴位说明
                                R.id.djm_dzzjy_dialog_phy_acupoint_cb_taibai,//穴位展示弹窗
                                R.id.djm_dzzjy_zwlz_dialog_phy_acupoint_cb_taibai,//穴位展示弹窗
                                2,//穴位对应的投针部位图
                                R.string.taibai
                        )
        ));
        // Index 36, taichong, with the number 2, as in depression, mastitis and menstruation
        // variant 3.
        allAcupointOptions.add((new AcupointPhoto(R.id.djm_dzzjy_phy_acupoint_cb_taichong,//穴位卡片
                                R.string.select_acupoint_taichong,//穴位名称
                                R.string.experience_application_taichong,//穴位说明
                                R.id.djm_dzzjy_dialog_phy_acupoint_cb_taichong,//穴位展示弹窗
                                R.id.djm_dzzjy_zwlz_dialog_phy_acupoint_cb_taichong,//穴位展示弹窗
                                2,//穴位对应的投针部位图
                                R.string.taichong
                        )
        ));
        // Index 37, taixi, with the number 2.
        allAcupointOptions.add((new AcupointPhoto(R.id.djm_dzzjy_phy_acupoint_cb_taixi,//穴位卡片
                                R.string.select_acupoint_taixi,//穴位名称
                                R.string.experience_application_taixi,//穴位说明
                                R.id.djm_dzzjy_dialog_phy_acupoint_cb_taixi,//穴位展示弹窗
                                R.id.djm_dzzjy_zwlz_dialog_phy_acupoint_cb_taixi,//穴位展示弹窗
                                2,//穴位对应的投针部位图
                                R.string.taixi
                        )
        ));
        // Index 38, taiyuan, with the number 3.
        allAcupointOptions.add((new AcupointPhoto(R.id.djm_dzzjy_phy_acupoint_cb_taiyuan,//穴位卡片
                                R.string.select_acupoint_taiyuan,//穴位名称
                                R.string.experience_application_taiyuan,//穴位说明
                                R.id.djm_dzzjy_dialog_phy_acupoint_cb_taiyuan,//穴位展示弹窗
                                R.id.djm_dzzjy_zwlz_dialog_phy_acupoint_cb_taiyuan,//穴位展示弹窗
                                3,//穴位对应的投针部位图
                                R.string.taiyuan
                        )
        ));
        // Index 39, tianjing, with the number 3.
        allAcupointOptions.add((new AcupointPhoto(R.id.djm_dzzjy_phy_acupoint_cb_tianjing,//穴位卡片
                                R.string.select_acupoint_tianjing,//穴位名称
                                R.string.experience_application_tianjing,//穴位说明
                                R.id.djm_dzzjy_dialog_phy_acupoint_cb_tianjing,//穴位展示弹窗
                                R.id.djm_dzzjy_zwlz_dialog_phy_acupoint_cb_tianjing,//穴位展示弹窗
                                3,//穴位对应的投针部位图
                                R.string.tianjing
                        )
        ));
        // Index 40, wangu, with the number 3.
        allAcupointOptions.add((new AcupointPhoto(R.id.djm_dzzjy_phy_acupoint_cb_wangu,//穴位卡片
                                R.string.select_acupoint_wangu,//穴位名称
                                R.string.experience_application_wangu,//穴位说明
                                R.id.djm_dzzjy_dialog_phy_acupoint_cb_wangu,//穴位展示弹窗
                                R.id.djm_dzzjy_zwlz_dialog_phy_acupoint_cb_wangu,//穴位展示弹窗
                                3,//穴位对应的投针部位图
                                R.string.wangu
                        )
        ));
        // Index 41, weizhong, with the number 5, as in waist and leg slot 1.
        allAcupointOptions.add((new AcupointPhoto(R.id.djm_dzzjy_phy_acupoint_cb_weizhong,//穴位卡片
                                R.string.select_acupoint_weizhong,//穴位名称
                                R.string.experience_application_weizhong,//穴位说明
                                R.id.djm_dzzjy_dialog_phy_acupoint_cb_weizhong,//穴位展示弹窗
                                R.id.djm_dzzjy_zwlz_dialog_phy_acupoint_cb_weizhong,//穴位展示弹窗
                                5,//穴位对应的投针部位图
                                R.string.weizhong
                        )
        ));
        // Index 42, xiangu, with the number 2.
        allAcupointOptions.add((new AcupointPhoto(R.id.djm_dzzjy_phy_acupoint_cb_xiangu,//穴位卡片
                                R.string.select_acupoint_xiangu,//穴位名称
                                R.string.experience_application_xiangu,//穴位说明
                                R.id.djm_dzzjy_dialog_phy_acupoint_cb_xiangu,//穴位展示弹窗
                                R.id.djm_dzzjy_zwlz_dialog_phy_acupoint_cb_xiangu,//穴位展示弹窗
                                2,//穴位对应的投针部位图
                                R.string.xiangu
                        )
        ));
        // Index 43, xiaohai, with the number 3.
        allAcupointOptions.add((new AcupointPhoto(R.id.djm_dzzjy_phy_acupoint_cb_xiaohai,//穴位卡片
                                R.string.select_acupoint_xiaohai,//穴位名称
                                R.string.experience_application_xiaohai,//穴位说明
                                R.id.djm_dzzjy_dialog_phy_acupoint_cb_xiaohai,//穴位展示弹窗
                                R.id.djm_dzzjy_zwlz_dialog_phy_acupoint_cb_xiaohai,//穴位展示弹窗
                                3,//穴位对应的投针部位图
                                R.string.xiaohai
                        )
        ));
        // Index 44, xiaxi, with the number 2.
        allAcupointOptions.add((new AcupointPhoto(R.id.djm_dzzjy_phy_acupoint_cb_xiaxi,//穴位卡片
                                R.string.select_acupoint_xiaxi,//穴位名称
                                R.string.experience_application_xiaxi,//穴位说明
                                R.id.djm_dzzjy_dialog_phy_acupoint_cb_xiaxi,//穴位展示弹窗
                                R.id.djm_dzzjy_zwlz_dialog_phy_acupoint_cb_xiaxi,//穴位展示弹窗
                                2,//穴位对应的投针部位图
                                R.string.xiaxi
                        )
        ));
        // Index 45, hangjian, with the number 2.
        allAcupointOptions.add((new AcupointPhoto(R.id.djm_dzzjy_phy_acupoint_cb_hangjian,//穴位卡片
                                R.string.select_acupoint_hangjian,//穴位名称
                                R.string.experience_application_hangjian,//穴位说明
                                R.id.djm_dzzjy_dialog_phy_acupoint_cb_hangjian,//穴位展示弹窗
                                R.id.djm_dzzjy_zwlz_dialog_phy_acupoint_cb_hangjian,//穴位展示弹窗
                                2,//穴位对应的投针部位图
                                R.string.hangjian
                        )
        ));
        // Index 46, yangchi, with the number 3.
        allAcupointOptions.add((new AcupointPhoto(R.id.djm_dzzjy_phy_acupoint_cb_yangchi,//穴位卡片
                                R.string.select_acupoint_yangchi,//穴位名称
                                R.string.experience_application_yangchi,//穴位说明
                                R.id.djm_dzzjy_dialog_phy_acupoint_cb_yangchi,//穴位展示弹窗
                                R.id.djm_dzzjy_zwlz_dialog_phy_acupoint_cb_yangchi,//穴位展示弹窗
                                3,//穴位对应的投针部位图
                                R.string.yangchi
                        )
        ));
        // Index 47, yangfu, with the number 5.
        allAcupointOptions.add((new AcupointPhoto(R.id.djm_dzzjy_phy_acupoint_cb_yangfu,//穴位卡片
                                R.string.select_acupoint_yangfu,//穴位名称
                                R.string.experience_application_yangfu,//穴位说明
                                R.id.djm_dzzjy_dialog_phy_acupoint_cb_yangfu,//穴位展示弹窗
                                R.id.djm_dzzjy_zwlz_dialog_phy_acupoint_cb_yangfu,//穴位展示弹窗
                                5,//穴位对应的投针部位图
                                R.string.yangfu
                        )
        ));
        // Index 48, yanggu, with the number 3.
        allAcupointOptions.add((new AcupointPhoto(R.id.djm_dzzjy_phy_acupoint_cb_yanggu,//穴位卡片
                                R.string.select_acupoint_yanggu,//穴位名称
                                R.string.experience_application_yanggu,//穴位说明
                                R.id.djm_dzzjy_dialog_phy_acupoint_cb_yanggu,//穴位展示弹窗
                                R.id.djm_dzzjy_zwlz_dialog_phy_acupoint_cb_yanggu,//穴位展示弹窗
                                3,//穴位对应的投针部位图
                                R.string.yanggu
                        )
        ));
        // Index 49, yanglingquan, with the number 5.
        allAcupointOptions.add((new AcupointPhoto(R.id.djm_dzzjy_phy_acupoint_cb_yanglingquan,//穴位卡片
                                R.string.select_acupoint_yanglingquan,//穴位名称
                                R.string.experience_application_yanglingquan,//穴位说明
                                R.id.djm_dzzjy_dialog_phy_acupoint_cb_yanglingquan,//穴位展示弹窗
                                R.id.djm_dzzjy_zwlz_dialog_phy_acupoint_cb_yanglingquan,//穴位展示弹窗
                                5,//穴位对应的投针部位图
                                R.string.yanglingquan
                        )
        ));
        // Index 50, yangxi, with the number 3.
        allAcupointOptions.add((new AcupointPhoto(R.id.djm_dzzjy_phy_acupoint_cb_yangxi,//穴位卡片
                                R.string.select_acupoint_yangxi,//穴位名称
                                R.string.experience_application_yangxi,//穴位说明
                                R.id.djm_dzzjy_dialog_phy_acupoint_cb_yangxi,//穴位展示弹窗
                                R.id.djm_dzzjy_zwlz_dialog_phy_acupoint_cb_yangxi,//穴位展示弹窗
                                3,//穴位对应的投针部位图
                                R.string.yangxi
                        )
        ));
        // Index 51, yemen, with the number 3.
        allAcupointOptions.add((new AcupointPhoto(R.id.djm_dzzjy_phy_acupoint_cb_yemen,//穴位卡片
                                R.string.select_acupoint_yemen,//穴位名称
                                R.string.experience_application_yemen,//穴位说明
                                R.id.djm_dzzjy_dialog_phy_acupoint_cb_yemen,//穴位展示弹窗
                                R.id.djm_dzzjy_zwlz_dialog_phy_acupoint_cb_yemen,//穴位展示弹窗
                                3,//穴位对应的投针部位图
                                R.string.yemen
                        )
        ));
        // Index 52, yinbai, with the number 2.
        allAcupointOptions.add((new AcupointPhoto(R.id.djm_dzzjy_phy_acupoint_cb_yinbai,//穴位卡片
                                R.string.select_acupoint_yinbai,//穴位名称
                                R.string.experience_application_yinbai,//穴位说明
                                R.id.djm_dzzjy_dialog_phy_acupoint_cb_yinbai,//穴位展示弹窗
                                R.id.djm_dzzjy_zwlz_dialog_phy_acupoint_cb_yinbai,//穴位展示弹窗
                                2,//穴位对应的投针部位图
                                R.string.yinbai
                        )
        ));
        // Index 53, yingu, with the number 2.
        allAcupointOptions.add((new AcupointPhoto(R.id.djm_dzzjy_phy_acupoint_cb_yingu,//穴位卡片
                                R.string.select_acupoint_yingu,//穴位名称
                                R.string.experience_application_yingu,//穴位说明
                                R.id.djm_dzzjy_dialog_phy_acupoint_cb_yingu,//穴位展示弹窗
                                R.id.djm_dzzjy_zwlz_dialog_phy_acupoint_cb_yingu,//穴位展示弹窗
                                2,//穴位对应的投针部位图
                                R.string.yingu
                        )
        ));
        // Index 54, yinlingquan, with the number 2.
        allAcupointOptions.add((new AcupointPhoto(R.id.djm_dzzjy_phy_acupoint_cb_yinlingquan,//穴位卡片
                                R.string.select_acupoint_yinlingquan,//穴位名称
                                R.string.experience_application_yinlingquan,//穴位说明
                                R.id.djm_dzzjy_dialog_phy_acupoint_cb_yinlingquan,//穴位展示弹窗
                                R.id.djm_dzzjy_zwlz_dialog_phy_acupoint_cb_yinlingquan,//穴位展示弹窗
                                2,//穴位对应的投针部位图
                                R.string.yinlingquan
                        )
        ));
        // Index 55, yongquan, with the number 2 and R.string.yongquan as its last argument, like
        // the insomnia yongquan card.
        allAcupointOptions.add((new AcupointPhoto(R.id.djm_dzzjy_phy_acupoint_cb_yongquan,//穴位卡片
                                R.string.select_acupoint_yongquan,//穴位名称
                                R.string.experience_application_yongquan,//穴位说明
                                R.id.djm_dzzjy_dialog_phy_acupoint_cb_yongquan,//穴位展示弹窗
                                R.id.djm_dzzjy_zwlz_dialog_phy_acupoint_cb_yongquan,//穴位展示弹窗
                                2,//穴位对应的投针部位图
                                R.string.yongquan
                        )
        ));
        // Index 56, yuji, with the number 3.
        allAcupointOptions.add((new AcupointPhoto(R.id.djm_dzzjy_phy_acupoint_cb_yuji,//穴位卡片
                                R.string.select_acupoint_yuji,//穴位名称
                                R.string.experience_application_yuji,//穴位说明
                                R.id.djm_dzzjy_dialog_phy_acupoint_cb_yuji,//穴位展示弹窗
                                R.id.djm_dzzjy_zwlz_dialog_phy_acupoint_cb_yuji,//穴位展示弹窗
                                3,//穴位对应的投针部位图
                                R.string.yuji
                        )
        ));
        // Index 57, zhigou, with the number 3.
        allAcupointOptions.add((new AcupointPhoto(R.id.djm_dzzjy_phy_acupoint_cb_zhigou,//穴位卡片
                                R.string.select_acupoint_zhigou,//穴位名称
                                R.string.experience_application_zhigou,//穴位说明
                                R.id.djm_dzzjy_dialog_phy_acupoint_cb_zhigou,//穴位展示弹窗
                                R.id.djm_dzzjy_zwlz_dialog_phy_acupoint_cb_zhigou,//穴位展示弹窗
                                3,//穴位对应的投针部位图
                                R.string.zhigou
                        )
        ));
        // Index 58, zhiyin, with the number 5.
        allAcupointOptions.add((new AcupointPhoto(R.id.djm_dzzjy_phy_acupoint_cb_zhiyin,//穴位卡片
                                R.string.select_acupoint_zhiyin,//穴位名称
                                R.string.experience_application_zhiyin,//穴位说明
                                R.id.djm_dzzjy_dialog_phy_acupoint_cb_zhiyin,//穴位展示弹窗
                                R.id.djm_dzzjy_zwlz_dialog_phy_acupoint_cb_zhiyin,//穴位展示弹窗
                                5,//穴位对应的投针部位图
                                R.string.zhiyin
                        )
        ));
        // Index 59, zhongchong, with the number 3.
        allAcupointOptions.add((new AcupointPhoto(R.id.djm_dzzjy_phy_acupoint_cb_zhongchong,//穴位卡片
                                R.string.select_acupoint_zhongchong,//穴位名称
                                R.string.experience_application_zhongchong,//穴位说明
                                R.id.djm_dzzjy_dialog_phy_acupoint_cb_zhongchong,//穴位展示弹窗
                                R.id.djm_dzzjy_zwlz_dialog_phy_acupoint_cb_zhongchong,//穴位展示弹窗
                                3,//穴位对应的投针部位图
                                R.string.zhongchong
                        )
        ));
        // Index 60, zhongfeng, with the number 2.
        allAcupointOptions.add((new AcupointPhoto(R.id.djm_dzzjy_phy_acupoint_cb_zhongfeng,//穴位卡片
                                R.string.select_acupoint_zhongfeng,//穴位名称
                                R.string.experience_application_zhongfeng,//穴位说明
                                R.id.djm_dzzjy_dialog_phy_acupoint_cb_zhongfeng,//穴位展示弹窗
                                R.id.djm_dzzjy_zwlz_dialog_phy_acupoint_cb_zhongfeng,//穴位展示弹窗
                                2,//穴位对应的投针部位图
                                R.string.zhongfeng
                        )
        ));
        // Index 61, zhongzhu, with the number 3.
        allAcupointOptions.add((new AcupointPhoto(R.id.djm_dzzjy_phy_acupoint_cb_zhongzhu,//穴位卡片
                                R.string.select_acupoint_zhongzhu,//穴位名称
                                R.string.experience_application_zhongzhu,//穴位说明
                                R.id.djm_dzzjy_dialog_phy_acupoint_cb_zhongzhu,//穴位展示弹窗
                                R.id.djm_dzzjy_zwlz_dialog_phy_acupoint_cb_zhongzhu,//穴位展示弹窗
                                3,//穴位对应的投针部位图
                                R.string.zhongzhu
                        )
        ));
        // Index 62, zulinqi, with the number 5. extraAcupointOptions index 7 repeats it with the
        // same values.
        allAcupointOptions.add((new AcupointPhoto(R.id.djm_dzzjy_phy_acupoint_cb_zulinqi,//穴位卡片
                                R.string.select_acupoint_zulinqi,//穴位名称
                                R.string.experience_application_zulinqi,//穴位说明
                                R.id.djm_dzzjy_dialog_phy_acupoint_cb_zulinqi,//穴位展示弹窗
                                R.id.djm_dzzjy_zwlz_dialog_phy_acupoint_cb_zulinqi,//穴位展示弹窗
                                5,//穴位对应的投针部位图
                                R.string.zulinqi
                        )
        ));
        // Index 63, zuqiaoyin, with the number 5.
        allAcupointOptions.add((new AcupointPhoto(R.id.djm_dzzjy_phy_acupoint_cb_zuqiaoyin,//穴位卡片
                                R.string.select_acupoint_zuqiaoyin,//穴位名称
                                R.string.experience_application_zuqiaoyin,//穴位说明
                                R.id.djm_dzzjy_dialog_phy_acupoint_cb_zuqiaoyin,//穴位展示弹窗
                                R.id.djm_dzzjy_zwlz_dialog_phy_acupoint_cb_zuqiaoyin,//穴位展示弹窗
                                5,//穴位对应的投针部位图
                                R.string.zuqiaoyin
                        )
        ));
        // Index 64, zusanli, with the number 2.
        allAcupointOptions.add((new AcupointPhoto(R.id.djm_dzzjy_phy_acupoint_cb_zusanli,//穴位卡片
                                R.string.select_acupoint_zusanli,//穴位名称
                                R.string.experience_application_zusanli,//穴位说明
                                R.id.djm_dzzjy_dialog_phy_acupoint_cb_zusanli,//穴位展示弹窗
                                R.id.djm_dzzjy_zwlz_dialog_phy_acupoint_cb_zusanli,//穴位展示弹窗
                                2,//穴位对应的投针部位图
                                R.string.zusanli
                        )
        ));
        // Index 65, zutonggu, with the number 5. It is the last card, giving the pool 66 entries:
        // 21 with the number 2, 33 with 3 and 12 with 5.
        allAcupointOptions.add((new AcupointPhoto(R.id.djm_dzzjy_phy_acupoint_cb_zutonggu,//穴位卡片
                                R.string.select_acupoint_zutonggu,//穴位名称
                                R.string.experience_application_zutonggu,//穴位说明
                                R.id.djm_dzzjy_dialog_phy_acupoint_cb_zutonggu,//穴位展示弹窗
                                R.id.djm_dzzjy_zwlz_dialog_phy_acupoint_cb_zutonggu,//穴位展示弹窗
                                5,//穴位对应的投针部位图
                                R.string.zutonggu
                        )
        ));

        // Extra cards are kept separate from allAcupointOptions. Adding one to both lists yields a
        // duplicate card.
        extraAcupointOptions.add(
                new AcupointPhoto(R.id.djm_dzzjy_phy_acupoint_cb_gongsunxue,//穴位卡片
                        R.string.select_acupoint_gongsunxue,//穴位名称
                        R.string.experience_application_gongsunxue,//穴位说明
                        R.id.djm_dzzjy_dialog_phy_acupoint_cb_gongsunxue,//穴位展示弹窗
                        R.id.djm_dzzjy_zwlz_dialog_phy_acupoint_cb_gongsunxue,//穴位展示弹窗
                        2,//穴位对应的投针部位图
                        R.string.gongsunxue
                )
        );
        // Index 1, houxi, with the number 3. Joining allAcupointOptions and this list gives two
        // houxi cards that are distinct objects with equal values, so removing duplicates has to
        // compare getId rather than rely on equals.
        extraAcupointOptions.add(new AcupointPhoto(R.id.djm_dzzjy_phy_acupoint_cb_houxi,//穴位卡片
                R.string.select_acupoint_houxi,//穴位名称
                R.string.experience_application_houxi,//穴位说明
                R.id.djm_dzzjy_dialog_phy_acupoint_cb_houxi,//穴位展示弹窗
                R.id.djm_dzzjy_zwlz_dialog_phy_acupoint_cb_houxi,//穴位展示弹窗
                3,//穴位对应的投针部位图
                R.string.houxi

                )
                );
        // Index 2, lieque, with the number 3. allAcupointOptions has no lieque card, so this is
        // the only lieque card in either pool.
        extraAcupointOptions.add(new AcupointPhoto(R.id.djm_dzzjy_phy_acupoint_cb_lieque,//穴位卡片
                R.string.select_acupoint_lieque,//穴位名称
                R.string.experience_application_lieque,//穴位说明
                R.id.djm_dzzjy_dialog_phy_acupoint_cb_lieque,//穴位展示弹窗
                R.id.djm_dzzjy_zwlz_dialog_phy_acupoint_cb_lieque,//穴位展示弹窗
                3,//穴位对应的投针部位图
                R.string.lieque
                 )
        );

        // Index 3, neiguan, with the number 3, the same number used by nursing slot 1 and
        // menstruationAcupoints5 slot 0.
        extraAcupointOptions.add(new AcupointPhoto(R.id.djm_dzzjy_phy_acupoint_cb_neiguan,//穴位卡片
                R.string.select_acupoint_neiguan,//穴位名称
                R.string.experience_application_neiguan,//穴位说明
                R.id.djm_dzzjy_dialog_phy_acupoint_cb_neiguan,//穴位展示弹窗
                R.id.djm_dzzjy_zwlz_dialog_phy_acupoint_cb_neiguan,//穴位展示弹窗
                3,//穴位对应的投针部位图
                R.string.neiguan
                )
        );
        // Index 4, shenmai, with the number 5.
        extraAcupointOptions.add(new AcupointPhoto(R.id.djm_dzzjy_phy_acupoint_cb_shenmai,//穴位卡片
                R.string.select_acupoint_shenmai,//穴位名称
                R.string.experience_application_shenmai,//穴位说明
                R.id.djm_dzzjy_dialog_phy_acupoint_cb_shenmai,//穴位展示弹窗
                R.id.djm_dzzjy_zwlz_dialog_phy_acupoint_cb_shenmai,//穴位展示弹窗
                5,//穴位对应的投针部位图
                R.string.shenmai
                        )
        );
        // Index 5, waiguan, with the number 3.
        extraAcupointOptions.add(new AcupointPhoto(R.id.djm_dzzjy_phy_acupoint_cb_waiguan,//穴位卡片
                R.string.select_acupoint_waiguan,//穴位名称
                R.string.experience_application_waiguan,//穴位说明
                R.id.djm_dzzjy_dialog_phy_acupoint_cb_waiguan,//穴位展示弹窗
                R.id.djm_dzzjy_zwlz_dialog_phy_acupoint_cb_waiguan,//穴位展示弹窗
                3,//穴位对应的投针部位图
                R.string.waiguan
                )
        );
        // Index 6, zhaohai, with the number 2.
        extraAcupointOptions.add(new AcupointPhoto(R.id.djm_dzzjy_phy_acupoint_cb_zhaohai,//穴位卡片
                R.string.select_acupoint_zhaohai,//穴位名称
                R.string.experience_application_zhaohai,//穴位说明
                R.id.djm_dzzjy_dialog_phy_acupoint_cb_zhaohai,//穴位展示弹窗
                R.id.djm_dzzjy_zwlz_dialog_phy_acupoint_cb_zhaohai,//穴位展示弹窗
                2,//穴位对应的投针部位图
                R.string.zhaohai
                )
        );
        // Index 7, zulinqi, with the number 5. It is the second zulinqi card across the two pools,
        // and it ends this list at eight cards.
        extraAcupointOptions.add(new AcupointPhoto(R.id.djm_dzzjy_phy_acupoint_cb_zulinqi,//穴位卡片
                R.string.select_acupoint_zulinqi,//穴位名称
                R.string.experience_application_zulinqi,//穴位说明
                R.id.djm_dzzjy_dialog_phy_acupoint_cb_zulinqi,//穴位展示弹窗
                R.id.djm_dzzjy_zwlz_dialog_phy_acupoint_cb_zulinqi,//穴位展示弹窗
                5,//穴位对应的投针部位图
                R.string.zulinqi
                )
        );
        // Slot arguments: index, name string, a selection flag, a number, and the card view id.
        // The index must equal the slot's array position, 0 to 9.
        headacheAcupoints = new DjmDzjjyAcipoint[]{
                new DjmDzjjyAcipoint(
                        0,//index
                        R.string.yintang,//穴位
                        true,//选择
                        6,
                        R.id.djm_dzzjy_phy_acupoint_cb_yintang
                ),
                new DjmDzjjyAcipoint(
                        1,//index
                        R.string.taiyang,//穴位
                        true,//选择
                        6,
                        R.id.djm_dzzjy_phy_acupoint_cb_taiyang
                ),
                new DjmDzjjyAcipoint(
                        2,//index
                        R.string.hegu,//穴位
                        true,//选择
                        3,
                        R.id.djm_dzzjy_phy_acupoint_cb_hegu
                ),
                new DjmDzjjyAcipoint(
                        3,//index
                        R.string.lieque,//穴位
                        true,//选择
                        3,
                        R.id.djm_dzzjy_phy_acupoint_cb_lieque
                ),
                new DjmDzjjyAcipoint(
                        4,
                        -1,
                        false,
                        -1,
                        0
                ),
                new DjmDzjjyAcipoint(
                        5,//index
                        -1,
                        false,//选择
                        -1,
                        0
                ),
                new DjmDzjjyAcipoint(
                        6,//index
                        -1,
                        false,//选择
                        -1,
                        0
                ),
                new DjmDzjjyAcipoint(
                        7,//index
                        -1,
                        false,//选择
                        -1,
                        0
                ),
                new DjmDzjjyAcipoint(
                        8,//index
                        -1,
                        false,//选择
                        -1,
                        0
                ),
                new DjmDzjjyAcipoint(
                        9,//index
                        -1,
                        false,//选择
                        -1,
                        0
                ),
        };
        // Four items, one per real headache slot: 0 to 3, in the same order.
        headacheItems = new DjmDzzjyAcupointItem[]{
                new DjmDzzjyAcupointItem(
                        0,
                        R.id.djm_dzzjy_phy_acupoint_cb_yintang,
                        6
                ),
                new DjmDzzjyAcupointItem(
                        0,
                        R.id.djm_dzzjy_phy_acupoint_cb_taiyang,
                        6
                ),
                new DjmDzzjyAcupointItem(
                        0,
                        R.id.djm_dzzjy_phy_acupoint_cb_hegu,
                        3
                ),
                new DjmDzzjyAcupointItem(
                        0,
                        R.id.djm_dzzjy_phy_acupoint_cb_lieque,
                        3
                )
        };
        // Headache text resources and its card list. Other projects follow the same five-argument
        // pattern.
        headacheDetail = new DjmDzjjProjectDetail(R.string.heaache_therapeutic_principle,
                R.string.headache_alveolus,
                headachePoints,
                0,
                R.string.headache_summary_of_symptoms);


        // Six real insomnia slots, padded to ten with four empty slots (6 to 9).
        insomniaAcupoints = new DjmDzjjyAcipoint[]{
                new DjmDzjjyAcipoint(
                        0,//index
                        R.string.piyu,//穴位
                        true,//选择
                        4,
                        R.id.djm_dzzjy_phy_acupoint_cb_piyu
                ),
                new DjmDzjjyAcipoint(
                        1,//index
                        R.string.xinyu,//穴位
                        true,//选择
                        4,
                        R.id.djm_dzzjy_phy_acupoint_cb_xinyu
                ),
                new DjmDzjjyAcipoint(
                        2,//index
                        R.string.ganyu,//穴位
                        true,//选择
                        4,
                        R.id.djm_dzzjy_phy_acupoint_cb_ganyu
                ),
                new DjmDzjjyAcipoint(
                        3,//index
                        R.string.shenmen,//穴位
                        false,//选择
                        3,
                        R.id.djm_dzzjy_phy_acupoint_cb_shenmen
                ),
                new DjmDzjjyAcipoint(
                        4,//index
                        R.string.fengchi,//穴位
                        true,//选择
                        6,
                        R.id.djm_dzzjy_phy_acupoint_cb_fengchi
                ),
                new DjmDzjjyAcipoint(
                        5,//index
                        R.string.yongquan,//穴位
                        false,//选择
                        2,
                        R.id.djm_dzzjy_phy_acupoint_cb_yongquan
                ),
                new DjmDzjjyAcipoint(
                        6,
                        -1,
                        false,
                        -1,
                        0
                ),
                new DjmDzjjyAcipoint(
                        7,//index
                        -1,
                        false,//选择
                        -1,
                        0
                ),
                new DjmDzjjyAcipoint(
                        8,//index
                        -1,
                        false,//选择
                        -1,
                        0
                ),
                new DjmDzjjyAcipoint(
                        9,//index
                        -1,
                        false,//选择
                        -1,
                        0
                ),
        };

        // Items keep insomnia slot order. For example, fengchi is slot 4 with 6 and item 4 with 6.
        insomniaItems = new DjmDzzjyAcupointItem[]{
                new DjmDzzjyAcupointItem(
                        0,
                        R.id.djm_dzzjy_phy_acupoint_cb_piyu,
                        4
                ),
                new DjmDzzjyAcupointItem(
                        0,
                        R.id.djm_dzzjy_phy_acupoint_cb_xinyu,
                        4
                ),
                new DjmDzzjyAcupointItem(
                        0,
                        R.id.djm_dzzjy_phy_acupoint_cb_ganyu,
                        4
                ),
                new DjmDzzjyAcupointItem(
                        0,
                        R.id.djm_dzzjy_phy_acupoint_cb_shenmen,
                        3
                ),
                new DjmDzzjyAcupointItem(
                        0,
                        R.id.djm_dzzjy_phy_acupoint_cb_fengchi,
                        6
                ),
                new DjmDzzjyAcupointItem(
                        0,
                        R.id.djm_dzzjy_phy_acupoint_cb_yongquan,
                        2
                )
        };
        // Built after insomniaPoints holds all six cards, so the list it receives is complete at
        // construction.
        insomniaDetail = new DjmDzjjProjectDetail(R.string.insomnia_therapeutic_principle,
                R.string.insomnia_alveolus,
                insomniaPoints,
                0,
                R.string.insomnia_summary_of_symptoms);



        // Five real slots, with padding in slots 5 to 9. In headache every real slot passes true,
        // but here only piyu and xinyu do.
        depressionAcupoints = new DjmDzjjyAcipoint[]{
                new DjmDzjjyAcipoint(
                        0,//index
                        R.string.piyu,//穴位
                        true,//选择
                        4,
                        R.id.djm_dzzjy_phy_acupoint_cb_piyu
                ),
                new DjmDzjjyAcipoint(
                        1,//index
                        R.string.xinyu,//穴位
                        true,//选择
                        4,
                        R.id.djm_dzzjy_phy_acupoint_cb_xinyu
                ),
                new DjmDzjjyAcipoint(
                        2,//index
                        R.string.taichong,//穴位
                        false,//选择
                        2,
                        R.id.djm_dzzjy_phy_acupoint_cb_taichong
                ),
                new DjmDzjjyAcipoint(
                        3,//index
                        R.string.shenmen,//穴位
                        false,//选择
                        3,
                        R.id.djm_dzzjy_phy_acupoint_cb_shenmen
                ),
                new DjmDzjjyAcipoint(
                        4,//index
                        R.string.sanyinjiao,//穴位
                        false,//选择
                        2,
                        R.id.djm_dzzjy_phy_acupoint_cb_sanyinjiao
                ),
                new DjmDzjjyAcipoint(
                        5,//index
                        -1,//穴位
                        false,//选择
                        -1,
                        0
                ),
                new DjmDzjjyAcipoint(
                        6,//index
                        -1,//穴位
                        false,//选择
                        -1,
                        0
                ),
                new DjmDzjjyAcipoint(
                        7,//index
                        -1,//穴位
                        false,//选择
                        -1,
                        0
                ),
                new DjmDzjjyAcipoint(
                        8,//index
                        -1,//穴位
                        false,//选择
                        -1,
                        0
                ),
                new DjmDzjjyAcipoint(
                        9,//index
                        -1,//穴位
                        false,//选择
                        -1,
                        0
                )
        };

        // Five entries; item k matches slot k. For example, taichong is slot 2 and item 2, both
        // with 2.
        depressionItems = new DjmDzzjyAcupointItem[]{
                new DjmDzzjyAcupointItem(
                        0,
                        R.id.djm_dzzjy_phy_acupoint_cb_piyu,
                        4
                ),
                new DjmDzzjyAcupointItem(
                        0,
                        R.id.djm_dzzjy_phy_acupoint_cb_xinyu,
                        4
                ),
                new DjmDzzjyAcupointItem(
                        0,
                        R.id.djm_dzzjy_phy_acupoint_cb_taichong,
                        2
                ),
                new DjmDzzjyAcupointItem(
                        0,
                        R.id.djm_dzzjy_phy_acupoint_cb_shenmen,
                        3
                ),
                new DjmDzzjyAcupointItem(
                        0,
                        R.id.djm_dzzjy_phy_acupoint_cb_sanyinjiao,
                        2
                )
        };
        // Built after depressionPoints is complete, the same order every project follows.
        depressionDetail = new DjmDzjjProjectDetail(R.string.depression_therapeutic_principle,
                R.string.idepression_alveolus,
                depressionPoints,
                0,
                R.string.depression_summary_of_symptoms);

        // Slots 2 and 3 use -1 and -2 as their ids, matching the special cards. Their count
        // argument is -1, while the matching items carry 1.
        waistLegPainAcupoints = new DjmDzjjyAcipoint[]{
                new DjmDzjjyAcipoint(
                        0,//index
                        R.string.chengshan,//穴位
                        false,//选择
                        5,
                        R.id.djm_dzzjy_phy_acupoint_cb_chengshan
                ),
                new DjmDzjjyAcipoint(
                        1,//index
                        R.string.weizhong,//穴位
                        false,//选择
                        5,
                        R.id.djm_dzzjy_phy_acupoint_cb_weizhong
                ),
                new DjmDzjjyAcipoint(
                        2,//index
                        R.string.yaotongdian,//穴位
                        false,//选择
                        -1,
                        -1
                ),
                new DjmDzjjyAcipoint(
                        3,//index
                        R.string.eshixue,//穴位
                        true,//选择
                        -1,
                        -2
                ),
                new DjmDzjjyAcipoint(
                        4,//index
                        R.string.shenyu,//穴位
                        false,//选择
                        4,
                        R.id.djm_dzzjy_phy_acupoint_cb_shenyu
                ),
                new DjmDzjjyAcipoint(
                        5,//index
                        R.string.yaoyangguan,//穴位
                        false,//选择
                        4,
                        R.id.djm_dzzjy_phy_acupoint_cb_yaoyangguan
                ),
                new DjmDzjjyAcipoint(
                        6,//index
                        -1,//穴位
                        false,//选择
                        -1,
                        0
                ),
                new DjmDzjjyAcipoint(
                        7,//index
                        -1,//穴位
                        false,//选择
                        -1,
                        0
                ),
                new DjmDzjjyAcipoint(
                        8,//index
                        -1,//穴位
                        false,//选择
                        -1,
                        0
                ),
                new DjmDzjjyAcipoint(
                        9,//index
                        -1,//穴位
                        false,//选择
                        -1,
                        0
                )
        };

        // Entries 2 and 3 reuse the -1 and -2 ids with the number 1, the same number the special
        // cards pass.
        waistLegPainItems = new DjmDzzjyAcupointItem[]{
                new DjmDzzjyAcupointItem(
                        0,
                        R.id.djm_dzzjy_phy_acupoint_cb_chengshan,
                        5
                ),
                new DjmDzzjyAcupointItem(
                        0,
                        R.id.djm_dzzjy_phy_acupoint_cb_weizhong,
                        5
                ),
                new DjmDzzjyAcupointItem(
                        0,
                        -1,
                        1
                ),
                new DjmDzzjyAcupointItem(
                        0,
                        -2,
                        1
                ),
                new DjmDzzjyAcupointItem(
                        0,
                        R.id.djm_dzzjy_phy_acupoint_cb_shenyu,
                        4
                ),
                new DjmDzzjyAcupointItem(
                        0,
                        R.id.djm_dzzjy_phy_acupoint_cb_yaoyangguan,
                        4
                )
        };
        // The card list passed here holds both special cards, so code that walks this Detail's
        // cards meets ids -1 and -2 alongside R.id values.
        waistLegPainDetail = new DjmDzjjProjectDetail(R.string.waistAndLegPains_therapeutic_principle,
                R.string.waistAndLegPains_alveolus,
                waistLegPainPoints,
                0,
                R.string.waistAndLegPains_summary_of_symptoms);


        // Five real slots in neckPoints order. Slot 3, fengchi with 6 and true, matches insomnia
        // slot 4 in both number and flag.
        neckAcupoints = new DjmDzjjyAcipoint[]{
                new DjmDzjjyAcipoint(
                        0,//index
                        R.string.hegu,//穴位
                        false,//选择
                        3,
                        R.id.djm_dzzjy_phy_acupoint_cb_hegu
                ),
                new DjmDzjjyAcipoint(
                        1,//index
                        R.string.tianzong,//穴位
                        false,//选择
                        4,
                        R.id.djm_dzzjy_phy_acupoint_cb_tianzong
                ),
                new DjmDzjjyAcipoint(
                        2,//index
                        R.string.jianjingxue,//穴位
                        true,//选择
                        4,
                        R.id.djm_dzzjy_phy_acupoint_cb_jianjingxue
                ),
                new DjmDzjjyAcipoint(
                        3,//index
                        R.string.fengchi,//穴位
                        true,//选择
                        6,
                        R.id.djm_dzzjy_phy_acupoint_cb_fengchi
                ),
                new DjmDzjjyAcipoint(
                        4,//index
                        R.string.houxi,//穴位
                        false,//选择
                        3,
                        R.id.djm_dzzjy_phy_acupoint_cb_houxi
                ),
                new DjmDzjjyAcipoint(
                        5,//index
                        -1,//穴位
                        false,//选择
                        -1,
                        0
                ),
                new DjmDzjjyAcipoint(
                        6,//index
                        -1,//穴位
                        false,//选择
                        -1,
                        0
                ),
                new DjmDzjjyAcipoint(
                        7,//index
                        -1,//穴位
                        false,//选择
                        -1,
                        0
                ),
                new DjmDzjjyAcipoint(
                        8,//index
                        -1,//穴位
                        false,//选择
                        -1,
                        0
                ),
                new DjmDzjjyAcipoint(
                        9,//index
                        -1,//穴位
                        false,//选择
                        -1,
                        0
                )
        };

        // Five entries: hegu 3, tianzong 4, jianjingxue 4, fengchi 6, houxi 3.
        neckItems = new DjmDzzjyAcupointItem[]{
                new DjmDzzjyAcupointItem(
                        0,
                        R.id.djm_dzzjy_phy_acupoint_cb_hegu,
                        3
                ),
                new DjmDzzjyAcupointItem(
                        0,
                        R.id.djm_dzzjy_phy_acupoint_cb_tianzong,
                        4
                ),
                new DjmDzzjyAcupointItem(
                        0,
                        R.id.djm_dzzjy_phy_acupoint_cb_jianjingxue,
                        4
                ),
                new DjmDzzjyAcupointItem(
                        0,
                        R.id.djm_dzzjy_phy_acupoint_cb_fengchi,
                        6
                ),
                new DjmDzzjyAcupointItem(
                        0,
                        R.id.djm_dzzjy_phy_acupoint_cb_houxi,
                        3
                )
        };
        // Wraps neckPoints with the neck text resources.
        neckDetail = new DjmDzjjProjectDetail(R.string.neck_therapeutic_principle,
                R.string.neck_alveolus,
                neckPoints,
                0,
                R.string.neck_summary_of_symptoms);



        // Only slots 0 to 2 are real backache points. The eshixue slot's id argument here is -2,
        // and backacheItems uses -2 for the same point.
        backacheAcupoints = new DjmDzjjyAcipoint[]{
                new DjmDzjjyAcipoint(
                        0,//index
                        R.string.dazhui,//穴位
                        false,//选择
                        4,
                        R.id.djm_dzzjy_phy_acupoint_cb_dazhui
                ),
                new DjmDzjjyAcipoint(
                        1,//index
                        R.string.jianjingxue,//穴位
                        true,//选择
                        4,
                        R.id.djm_dzzjy_phy_acupoint_cb_jianjingxue
                ),
                new DjmDzjjyAcipoint(
                        2,//index
                        R.string.eshixue,//穴位
                        true,//选择
                        -1,
                        -2
                ),
                new DjmDzjjyAcipoint(
                        3,//index
                        -1,//穴位
                        true,//选择
                        -1,
                        0
                ),
                new DjmDzjjyAcipoint(
                        4,//index
                        -1,//穴位
                        false,//选择
                        -1,
                        0
                ),
                new DjmDzjjyAcipoint(
                        5,//index
                        -1,//穴位
                        false,//选择
                        -1,
                        0
                ),
                new DjmDzjjyAcipoint(
                        6,//index
                        -1,//穴位
                        false,//选择
                        -1,
                        0
                ),
                new DjmDzjjyAcipoint(
                        7,//index
                        -1,//穴位
                        false,//选择
                        -1,
                        0
                ),
                new DjmDzjjyAcipoint(
                        8,//index
                        -1,//穴位
                        false,//选择
                        -1,
                        0
                ),
                new DjmDzjjyAcipoint(
                        9,//index
                        -1,//穴位
                        false,//选择
                        -1,
                        0
                )
        };
        // Three entries. Entry 2 carries -2 with 1, the same pair as waistLegPainItems entry 3.
        backacheItems = new DjmDzzjyAcupointItem[]{
                new DjmDzzjyAcupointItem(
                        0,
                        R.id.djm_dzzjy_phy_acupoint_cb_dazhui,
                        4
                ),
                new DjmDzzjyAcupointItem(
                        0,
                        R.id.djm_dzzjy_phy_acupoint_cb_jianjingxue,
                        4
                ),
                new DjmDzzjyAcupointItem(
                        0,
                        -2,
                        1
                )
        };
        // Wraps backachePoints, whose third card is the -2 card.
        backacheDetail = new DjmDzjjProjectDetail(R.string.backache_therapeutic_principle,
                R.string.backache_alveolus,
                backachePoints,
                0,
                R.string.backache_summary_of_symptoms);

        // Nine real obesity slots leave one padding slot, 9. Adding a tenth point would take all
        // ten slots.
        obesityAcupoints = new DjmDzjjyAcipoint[]{
                new DjmDzjjyAcipoint(
                        0,//index
                        R.string.tianshu,//穴位
                        false,//选择
                        1,
                        R.id.djm_dzzjy_phy_acupoint_cb_tianshu
                ),
                new DjmDzjjyAcipoint(
                        1,//index
                        R.string.guanyuan,//穴位
                        false,//选择
                        1,
                        R.id.djm_dzzjy_phy_acupoint_cb_guanyuan
                ),
                new DjmDzjjyAcipoint(
                        2,//index
                        R.string.zhongji,//穴位
                        false,//选择
                        1,
                        R.id.djm_dzzjy_phy_acupoint_cb_zhongji
                ),
                new DjmDzjjyAcipoint(
                        3,//index
                        R.string.qihai,//穴位
                        false,//选择
                        4,
                        R.id.djm_dzzjy_phy_acupoint_cb_qihai
                ),
                new DjmDzjjyAcipoint(
                        4,//index
                        R.string.huaroumen,//穴位
                        false,//选择
                        1,
                        R.id.djm_dzzjy_phy_acupoint_cb_huaroumen
                ),
                new DjmDzjjyAcipoint(
                        5,//index
                        R.string.zusanli,//穴位
                        false,//选择
                        2,
                        R.id.djm_dzzjy_phy_acupoint_cb_zusanli
                ),
                new DjmDzjjyAcipoint(
                        6,//index
                        R.string.quchi,//穴位
                        false,//选择
                        3,
                        R.id.djm_dzzjy_phy_acupoint_cb_quchi
                ),
                new DjmDzjjyAcipoint(
                        7,//index
                        R.string.shangjuxu,//穴位
                        false,//选择
                        2,
                        R.id.djm_dzzjy_phy_acupoint_cb_shangjuxu
                ),
                new DjmDzjjyAcipoint(
                        8,//index
                        R.string.xiajuxu,//穴位
                        true,//选择
                        2,
                        R.id.djm_dzzjy_phy_acupoint_cb_xiajuxu
                ),
                new DjmDzjjyAcipoint(
                        9,//index
                        -1,//穴位
                        true,//选择
                        -1,
                        0
                )
        };

        // Nine obesity items, one for each real slot 0 to 8.
        obesityItems = new DjmDzzjyAcupointItem[]{
                new DjmDzzjyAcupointItem(
                        0,
                        R.id.djm_dzzjy_phy_acupoint_cb_tianshu,
                        1
                ),
                new DjmDzzjyAcupointItem(
                        0,
                        R.id.djm_dzzjy_phy_acupoint_cb_guanyuan,
                        1
                ),
                new DjmDzzjyAcupointItem(
                        0,
                        R.id.djm_dzzjy_phy_acupoint_cb_zhongji,
                        1
                ),
                new DjmDzzjyAcupointItem(
                        0,
                        R.id.djm_dzzjy_phy_acupoint_cb_qihai,
                        4
                ),
                new DjmDzzjyAcupointItem(
                        0,
                        R.id.djm_dzzjy_phy_acupoint_cb_huaroumen,
                        1
                ),
                new DjmDzzjyAcupointItem(
                        0,
                        R.id.djm_dzzjy_phy_acupoint_cb_zusanli,
                        2
                ),
                new DjmDzzjyAcupointItem(
                        0,
                        R.id.djm_dzzjy_phy_acupoint_cb_quchi,
                        3
                ),
                new DjmDzzjyAcupointItem(
                        0,
                        R.id.djm_dzzjy_phy_acupoint_cb_shangjuxu,
                        2
                ),
                new DjmDzzjyAcupointItem(
                        0,
                        R.id.djm_dzzjy_phy_acupoint_cb_xiajuxu,
                        2
                )
        };
        // Wraps obesityPoints and its nine cards.
        obesityDetail = new DjmDzjjProjectDetail(R.string.obesity_therapeutic_principle,
                R.string.obesity_alveolus,
                obesityPoints,
                0,
                R.string.obesity_summary_of_symptoms);


        // Four real slots in kidneyPoints order. Slots 1 to 3 pass true and slot 0 passes false.
        kidneyAcupoints = new DjmDzjjyAcipoint[]{
                new DjmDzjjyAcipoint(
                        0,//index
                        R.string.shenyu,//穴位
                        false,//选择
                        4,
                        R.id.djm_dzzjy_phy_acupoint_cb_shenyu
                ),
                new DjmDzjjyAcipoint(
                        1,//index
                        R.string.zusanli,//穴位
                        true,//选择
                        2,
                        R.id.djm_dzzjy_phy_acupoint_cb_zusanli
                ),
                new DjmDzjjyAcipoint(
                        2,//index
                        R.string.piyu,//穴位
                        true,//选择
                        4,
                        R.id.djm_dzzjy_phy_acupoint_cb_piyu
                ),
                new DjmDzjjyAcipoint(
                        3,//index
                        R.string.qihai,//穴位
                        true,//选择
                        4,
                        R.id.djm_dzzjy_phy_acupoint_cb_qihai
                ),
                new DjmDzjjyAcipoint(
                        4,//index
                        -1,//穴位
                        false,//选择
                        -1,
                        0
                ),
                new DjmDzjjyAcipoint(
                        5,//index
                        -1,//穴位
                        false,//选择
                        -1,
                        0
                ),
                new DjmDzjjyAcipoint(
                        6,//index
                        -1,//穴位
                        false,//选择
                        -1,
                        0
                ),
                new DjmDzjjyAcipoint(
                        7,//index
                        -1,//穴位
                        false,//选择
                        -1,
                        0
                ),
                new DjmDzjjyAcipoint(
                        8,//index
                        -1,//穴位
                        false,//选择
                        -1,
                        0
                ),
                new DjmDzjjyAcipoint(
                        9,//index
                        -1,//穴位
                        false,//选择
                        -1,
                        0
                )
        };
        // Four entries matching kidneyAcupoints slots 0 to 3.
        kidneyItems = new DjmDzzjyAcupointItem[]{
                new DjmDzzjyAcupointItem(
                        0,
                        R.id.djm_dzzjy_phy_acupoint_cb_shenyu,
                        4
                ),
                new DjmDzzjyAcupointItem(
                        0,
                        R.id.djm_dzzjy_phy_acupoint_cb_zusanli,
                        2
                ),
                new DjmDzzjyAcupointItem(
                        0,
                        R.id.djm_dzzjy_phy_acupoint_cb_piyu,
                        4
                ),
                new DjmDzzjyAcupointItem(
                        0,
                        R.id.djm_dzzjy_phy_acupoint_cb_qihai,
                        4
                )
        };
        // Wraps kidneyPoints with the kidney text resources.
        kidneyDetail = new DjmDzjjProjectDetail(R.string.kidney_therapeutic_principle,
                R.string.kidney_alveolus,
                kidneyPoints,
                0,
                R.string.kidney_summary_of_symptoms);

        // Three real slots followed by seven padding slots.
        nursingAcupoints = new DjmDzjjyAcipoint[]{
                new DjmDzjjyAcipoint(
                        0,//index
                        R.string.zhongwan,//穴位
                        false,//选择
                        1,
                        R.id.djm_dzzjy_phy_acupoint_cb_zhongwan
                ),
                new DjmDzjjyAcipoint(
                        1,//index
                        R.string.neiguan,//穴位
                        false,//选择
                        3,
                        R.id.djm_dzzjy_phy_acupoint_cb_neiguan
                ),
                new DjmDzjjyAcipoint(
                        2,//index
                        R.string.zusanli,//穴位
                        false,//选择
                        2,
                        R.id.djm_dzzjy_phy_acupoint_cb_zusanli
                ),
                new DjmDzjjyAcipoint(
                        3,//index
                        -1,//穴位
                        false,//选择
                        -1,
                        0
                ),
                new DjmDzjjyAcipoint(
                        4,//index
                        -1,//穴位
                        false,//选择
                        -1,
                        0
                ),
                new DjmDzjjyAcipoint(
                        5,//index
                        -1,//穴位
                        false,//选择
                        -1,
                        0
                ),
                new DjmDzjjyAcipoint(
                        6,//index
                        -1,//穴位
                        false,//选择
                        -1,
                        0
                ),
                new DjmDzjjyAcipoint(
                        7,//index
                        -1,//穴位
                        false,//选择
                        -1,
                        0
                ),
                new DjmDzjjyAcipoint(
                        8,//index
                        -1,//穴位
                        false,//选择
                        -1,
                        0
                ),
                new DjmDzjjyAcipoint(
                        9,//index
                        -1,//穴位
                        false,//选择
                        -1,
                        0
                )
        };
        // Three entries: zhongwan 1, neiguan 3, zusanli 2.
        nursingItems = new DjmDzzjyAcupointItem[]{
                new DjmDzzjyAcupointItem(
                        0,
                        R.id.djm_dzzjy_phy_acupoint_cb_zhongwan,
                        1
                ),
                new DjmDzzjyAcupointItem(
                        0,
                        R.id.djm_dzzjy_phy_acupoint_cb_neiguan,
                        3
                ),
                new DjmDzzjyAcupointItem(
                        0,
                        R.id.djm_dzzjy_phy_acupoint_cb_zusanli,
                        2
                )
        };
        // Wraps nursingPoints with the nursing text resources.
        nursingDetail = new DjmDzjjProjectDetail(R.string.nursing_therapeutic_principle,
                R.string.nursing_alveolus,
                nursingPoints,
                0,
                R.string.nursing_summary_of_symptoms);

        // Four real slots, all passing false. Padding starts at slot 4, and of the padding slots
        // only 5 and 6 pass true.
        diarrheaAcupoints = new DjmDzjjyAcipoint[]{
                new DjmDzjjyAcipoint(
                        0,//index
                        R.string.shenque,//穴位
                        false,//选择
                        1,
                        R.id.djm_dzzjy_phy_acupoint_cb_shenque
                ),
                new DjmDzjjyAcipoint(
                        1,//index
                        R.string.tianshu,//穴位
                        false,//选择
                        1,
                        R.id.djm_dzzjy_phy_acupoint_cb_tianshu
                ),
                new DjmDzjjyAcipoint(
                        2,//index
                        R.string.zusanli,//穴位
                        false,//选择
                        2,
                        R.id.djm_dzzjy_phy_acupoint_cb_zusanli
                ),
                new DjmDzjjyAcipoint(
                        3,//index
                        R.string.gongsunxue,//穴位
                        false,//选择
                        2,
                        R.id.djm_dzzjy_phy_acupoint_cb_gongsunxue
                ),
                new DjmDzjjyAcipoint(
                        4,//index
                        -1,//穴位
                        false,//选择
                        -1,
                        0
                ),
                new DjmDzjjyAcipoint(
                        5,//index
                        -1,//穴位
                        true,//选择
                        -1,
                        0
                ),
                new DjmDzjjyAcipoint(
                        6,//index
                        -1,//穴位
                        true,//选择
                        -1,
                        0
                ),
                new DjmDzjjyAcipoint(
                        7,//index
                        -1,//穴位
                        false,//选择
                        -1,
                        0
                ),
                new DjmDzjjyAcipoint(
                        8,//index
                        -1,//穴位
                        false,//选择
                        -1,
                        0
                ),
                new DjmDzjjyAcipoint(
                        9,//index
                        -1,//穴位
                        false,//选择
                        -1,
                        0
                )
        };
        // Four entries in diarrheaAcupoints order.
        diarrheaItems = new DjmDzzjyAcupointItem[]{
                new DjmDzzjyAcupointItem(
                        0,
                        R.id.djm_dzzjy_phy_acupoint_cb_shenque,
                        1
                ),
                new DjmDzzjyAcupointItem(
                        0,
                        R.id.djm_dzzjy_phy_acupoint_cb_tianshu,
                        1
                ),
                new DjmDzzjyAcupointItem(
                        0,
                        R.id.djm_dzzjy_phy_acupoint_cb_zusanli,
                        2
                ),
                new DjmDzzjyAcupointItem(
                        0,
                        R.id.djm_dzzjy_phy_acupoint_cb_gongsunxue,
                        2
                )
        };
        // Wraps diarrheaPoints with the diarrhea text resources.
        diarrheaDetail = new DjmDzjjProjectDetail(R.string.diarrhea_therapeutic_principle,
                R.string.diarrhea_alveolus,
                diarrheaPoints,
                0,
                R.string.diarrhea_summary_of_symptoms);


        // Five real slots, all passing false, with padding from slot 5.
        acceleratingAbsorptionAcupoints = new DjmDzjjyAcipoint[]{
                new DjmDzjjyAcipoint(
                        0,//index
                        R.string.tianshu,//穴位
                        false,//选择
                        1,
                        R.id.djm_dzzjy_phy_acupoint_cb_tianshu
                ),
                new DjmDzjjyAcipoint(
                        1,//index
                        R.string.guilai,//穴位
                        false,//选择
                        1,
                        R.id.djm_dzzjy_phy_acupoint_cb_guilai
                ),
                new DjmDzjjyAcipoint(
                        2,//index
                        R.string.dachangyu,//穴位
                        false,//选择
                        4,
                        R.id.djm_dzzjy_phy_acupoint_cb_dachangyu
                ),
                new DjmDzjjyAcipoint(
                        3,//index
                        R.string.zhigou,//穴位
                        false,//选择
                        3,
                        R.id.djm_dzzjy_phy_acupoint_cb_zhigou
                ),
                new DjmDzjjyAcipoint(
                        4,//index
                        R.string.shangjuxu,//穴位
                        false,//选择
                        2,
                        R.id.djm_dzzjy_phy_acupoint_cb_shangjuxu
                ),
                new DjmDzjjyAcipoint(
                        5,//index
                        -1,//穴位
                        false,//选择
                        -1,
                        0
                ),
                new DjmDzjjyAcipoint(
                        6,//index
                        -1,//穴位
                        false,//选择
                        -1,
                        0
                ),
                new DjmDzjjyAcipoint(
                        7,//index
                        -1,//穴位
                        false,//选择
                        -1,
                        0
                ),
                new DjmDzjjyAcipoint(
                        8,//index
                        -1,//穴位
                        false,//选择
                        -1,
                        0
                ),
                new DjmDzjjyAcipoint(
                        9,//index
                        -1,//穴位
                        false,//选择
                        -1,
                        0
                )
        };
        // Five entries matching slots 0 to 4.
        acceleratingAbsorptionItems = new DjmDzzjyAcupointItem[]{
                new DjmDzzjyAcupointItem(
                        0,
                        R.id.djm_dzzjy_phy_acupoint_cb_tianshu,
                        1
                ),
                new DjmDzzjyAcupointItem(
                        0,
                        R.id.djm_dzzjy_phy_acupoint_cb_guilai,
                        1
                ),
                new DjmDzzjyAcupointItem(
                        0,
                        R.id.djm_dzzjy_phy_acupoint_cb_dachangyu,
                        4
                ),
                new DjmDzzjyAcupointItem(
                        0,
                        R.id.djm_dzzjy_phy_acupoint_cb_zhigou,
                        3
                ),
                new DjmDzzjyAcupointItem(
                        0,
                        R.id.djm_dzzjy_phy_acupoint_cb_shangjuxu,
                        2
                )
        };
        // Wraps acceleratingAbsorptionPoints with its text resources.
        acceleratingAbsorptionDetail = new DjmDzjjProjectDetail(R.string.acceleratingAbsorption_therapeutic_principle,
                R.string.acceleratingAbsorption_alveolus,
                acceleratingAbsorptionPoints,
                0,
                R.string.acceleratingAbsorption_summary_of_symptoms);

        // Three real slots. Shenyu in slot 1 is the only one that passes true.
        impotenceAcupoints = new DjmDzjjyAcipoint[]{
                new DjmDzjjyAcipoint(
                        0,//index
                        R.string.guanyuan,//穴位
                        false,//选择
                        1,
                        R.id.djm_dzzjy_phy_acupoint_cb_guanyuan
                ),
                new DjmDzjjyAcipoint(
                        1,//index
                        R.string.shenyu,//穴位
                        true,//选择
                        4,
                        R.id.djm_dzzjy_phy_acupoint_cb_shenyu
                ),
                new DjmDzjjyAcipoint(
                        2,//index
                        R.string.sanyinjiao,//穴位
                        false,//选择
                        2,
                        R.id.djm_dzzjy_phy_acupoint_cb_sanyinjiao
                ),
                new DjmDzjjyAcipoint(
                        3,//index
                        -1,//穴位
                        false,//选择
                        -1,
                        0
                ),
                new DjmDzjjyAcipoint(
                        4,//index
                        -1,//穴位
                        false,//选择
                        -1,
                        0
                ),
                new DjmDzjjyAcipoint(
                        5,//index
                        -1,//穴位
                        false,//选择
                        -1,
                        0
                ),
                new DjmDzjjyAcipoint(
                        6,//index
                        -1,//穴位
                        false,//选择
                        -1,
                        0
                ),
                new DjmDzjjyAcipoint(
                        7,//index
                        -1,//穴位
                        false,//选择
                        -1,
                        0
                ),
                new DjmDzjjyAcipoint(
                        8,//index
                        -1,//穴位
                        false,//选择
                        -1,
                        0
                ),
                new DjmDzjjyAcipoint(
                        9,//index
                        -1,//穴位
                        false,//选择
                        -1,
                        0
                )
        };
        // Three entries: guanyuan 1, shenyu 4, sanyinjiao 2.
        impotenceItems = new DjmDzzjyAcupointItem[]{
                new DjmDzzjyAcupointItem(
                        0,
                        R.id.djm_dzzjy_phy_acupoint_cb_guanyuan,
                        1
                ),
                new DjmDzzjyAcupointItem(
                        0,
                        R.id.djm_dzzjy_phy_acupoint_cb_shenyu,
                        4
                ),
                new DjmDzzjyAcupointItem(
                        0,
                        R.id.djm_dzzjy_phy_acupoint_cb_sanyinjiao,
                        2
                )
        };
        // Wraps impotencePoints with the impotence text resources.
        impotenceDetail = new DjmDzjjProjectDetail(R.string.impotence_therapeutic_principle,
                R.string.impotence_alveolus,
                impotencePoints,
                0,
                R.string.impotence_summary_of_symptoms);


        // Five real slots, all passing false, with padding from slot 5.
        mastitisAcupoints = new DjmDzjjyAcipoint[]{
                new DjmDzjjyAcipoint(
                        0,//index
                        R.string.tanzhong,//穴位
                        false,//选择
                        1,
                        R.id.djm_dzzjy_phy_acupoint_cb_tanzhong
                ),
                new DjmDzjjyAcipoint(
                        1,//index
                        R.string.wuyi,//穴位
                        false,//选择
                        1,
                        R.id.djm_dzzjy_phy_acupoint_cb_wuyi
                ),
                new DjmDzjjyAcipoint(
                        2,//index
                        R.string.hegu,//穴位
                        false,//选择
                        3,
                        R.id.djm_dzzjy_phy_acupoint_cb_hegu
                ),
                new DjmDzjjyAcipoint(
                        3,//index
                        R.string.zusanli,//穴位
                        false,//选择
                        2,
                        R.id.djm_dzzjy_phy_acupoint_cb_zusanli
                ),
                new DjmDzjjyAcipoint(
                        4,//index
                        R.string.taichong,//穴位
                        false,//选择
                        2,
                        R.id.djm_dzzjy_phy_acupoint_cb_taichong
                ),
                new DjmDzjjyAcipoint(
                        5,//index
                        -1,//穴位
                        false,//选择
                        -1,
                        0
                ),
                new DjmDzjjyAcipoint(
                        6,//index
                        -1,//穴位
                        false,//选择
                        -1,
                        0
                ),
                new DjmDzjjyAcipoint(
                        7,//index
                        -1,//穴位
                        false,//选择
                        -1,
                        0
                ),
                new DjmDzjjyAcipoint(
                        8,//index
                        -1,//穴位
                        false,//选择
                        -1,
                        0
                ),
                new DjmDzjjyAcipoint(
                        9,//index
                        -1,//穴位
                        false,//选择
                        -1,
                        0
                )
        };
        // Five entries matching mastitisAcupoints slots 0 to 4.
        mastitisItems = new DjmDzzjyAcupointItem[]{
                new DjmDzzjyAcupointItem(
                        0,
                        R.id.djm_dzzjy_phy_acupoint_cb_tanzhong,
                        1
                ),
                new DjmDzzjyAcupointItem(
                        0,
                        R.id.djm_dzzjy_phy_acupoint_cb_wuyi,
                        1
                ),
                new DjmDzzjyAcupointItem(
                        0,
                        R.id.djm_dzzjy_phy_acupoint_cb_hegu,
                        3
                ),
                new DjmDzzjyAcupointItem(
                        0,
                        R.id.djm_dzzjy_phy_acupoint_cb_zusanli,
                        2
                ),
                new DjmDzzjyAcupointItem(
                        0,
                        R.id.djm_dzzjy_phy_acupoint_cb_taichong,
                        2
                )
        };
        // Wraps mastitisPoints with the mastitis text resources.
        mastitisDetail = new DjmDzjjProjectDetail(R.string.mastitis_therapeutic_principle,
                R.string.mastitis_alveolus,
                mastitisPoints,
                0,
                R.string.mastitis_summary_of_symptoms);

        // Eight real dysmenorrhea slots. The four liao points occupy slots 4 to 7, all with the
        // number 4.
        dysmenorrheaAcupoints = new DjmDzjjyAcipoint[]{
                new DjmDzjjyAcipoint(
                        0,//index
                        R.string.sanyinjiao,//穴位
                        false,//选择
                        2,
                        R.id.djm_dzzjy_phy_acupoint_cb_sanyinjiao
                ),
                new DjmDzjjyAcipoint(
                        1,//index
                        R.string.guilai,//穴位
                        false,//选择
                        1,
                        R.id.djm_dzzjy_phy_acupoint_cb_guilai
                ),
                new DjmDzjjyAcipoint(
                        2,//index
                        R.string.qihai,//穴位
                        false,//选择
                        4,
                        R.id.djm_dzzjy_phy_acupoint_cb_qihai
                ),
                new DjmDzjjyAcipoint(
                        3,//index
                        R.string.zhongshu,//穴位
                        false,//选择
                        4,
                        R.id.djm_dzzjy_phy_acupoint_cb_zhongshu
                ),
                new DjmDzjjyAcipoint(
                        4,//index
                        R.string.shangliao,//穴位
                        false,//选择
                        4,
                        R.id.djm_dzzjy_phy_acupoint_cb_shangliao
                ),
                new DjmDzjjyAcipoint(
                        5,//index
                        R.string.ciliao,//穴位
                        false,//选择
                        4,
                        R.id.djm_dzzjy_phy_acupoint_cb_ciliao
                ),
                new DjmDzjjyAcipoint(
                        6,//index
                        R.string.zhongliao,//穴位
                        false,//选择
                        4,
                        R.id.djm_dzzjy_phy_acupoint_cb_zhongliao
                ),
                new DjmDzjjyAcipoint(
                        7,//index
                        R.string.xialiao,//穴位
                        false,//选择
                        4,
                        R.id.djm_dzzjy_phy_acupoint_cb_xialiao
                ),
                new DjmDzjjyAcipoint(
                        8,//index
                        -1,//穴位
                        false,//选择
                        -1,
                        0
                ),
                new DjmDzjjyAcipoint(
                        9,//index
                        -1,//穴位
                        false,//选择
                        -1,
                        0
                )
        };
        // Eight entries, one per real dysmenorrhea slot. The liao entries 4 to 7 each carry 4.
        dysmenorrheaItems = new DjmDzzjyAcupointItem[]{
                new DjmDzzjyAcupointItem(
                        0,
                        R.id.djm_dzzjy_phy_acupoint_cb_sanyinjiao,
                        2
                ),
                new DjmDzzjyAcupointItem(
                        0,
                        R.id.djm_dzzjy_phy_acupoint_cb_guilai,
                        1
                ),
                new DjmDzzjyAcupointItem(
                        0,
                        R.id.djm_dzzjy_phy_acupoint_cb_qihai,
                        4
                ),
                new DjmDzzjyAcupointItem(
                        0,
                        R.id.djm_dzzjy_phy_acupoint_cb_zhongshu,
                        4
                ),
                new DjmDzzjyAcupointItem(
                        0,
                        R.id.djm_dzzjy_phy_acupoint_cb_shangliao,
                        4
                ),
                new DjmDzzjyAcupointItem(
                        0,
                        R.id.djm_dzzjy_phy_acupoint_cb_ciliao,
                        4
                ),
                new DjmDzzjyAcupointItem(
                        0,
                        R.id.djm_dzzjy_phy_acupoint_cb_zhongliao,
                        4
                ),
                new DjmDzzjyAcupointItem(
                        0,
                        R.id.djm_dzzjy_phy_acupoint_cb_xialiao,
                        4
                )
        };

        // Wraps dysmenorrheaPoints and its eight cards.
        dysmenorrheaDetail = new DjmDzjjProjectDetail(R.string.dysmenorrheal_therapeutic_principle,
                R.string.dysmenorrheal_alveolus,
                dysmenorrheaPoints,
                0,
                R.string.dysmenorrheal_summary_of_symptoms);

        // Menstruation variants 1 to 6 each pair with card lists A to F in order. They share one
        // set of text resources.
        menstruationAcupoints1 = new DjmDzjjyAcipoint[]{
                new DjmDzjjyAcipoint(
                        0,//index
                        R.string.sanyinjiao,//穴位
                        false,//选择
                        2,
                        R.id.djm_dzzjy_phy_acupoint_cb_sanyinjiao
                ),
                new DjmDzjjyAcipoint(
                        1,//index
                        R.string.xuehai,//穴位
                        false,//选择
                        2,
                        R.id.djm_dzzjy_phy_acupoint_cb_xuehai
                ),
                new DjmDzjjyAcipoint(
                        2,//index
                        R.string.zusanli,//穴位
                        false,//选择
                        2,
                        R.id.djm_dzzjy_phy_acupoint_cb_zusanli
                ),
                new DjmDzjjyAcipoint(
                        3,//index
                        R.string.shangliao,//穴位
                        false,//选择
                        4,
                        R.id.djm_dzzjy_phy_acupoint_cb_shangliao
                ),
                new DjmDzjjyAcipoint(
                        4,//index
                        R.string.ciliao,//穴位
                        false,//选择
                        4,
                        R.id.djm_dzzjy_phy_acupoint_cb_ciliao
                ),
                new DjmDzjjyAcipoint(
                        5,//index
                        R.string.zhongliao,//穴位
                        false,//选择
                        4,
                        R.id.djm_dzzjy_phy_acupoint_cb_zhongliao
                ),
                new DjmDzjjyAcipoint(
                        6,//index
                        R.string.xialiao,//穴位
                        false,//选择
                        4,
                        R.id.djm_dzzjy_phy_acupoint_cb_xialiao
                ),
                new DjmDzjjyAcipoint(
                        7,//index
                        -1,//穴位
                        false,//选择
                        -1,
                        0
                ),
                new DjmDzjjyAcipoint(
                        8,//index
                        -1,//穴位
                        false,//选择
                        -1,
                        0
                ),
                new DjmDzjjyAcipoint(
                        9,//index
                        -1,//穴位
                        false,//选择
                        -1,
                        0
                )
        };
        // Seven entries matching menstruationAcupoints1 slots 0 to 6.
        menstruationItems1 = new DjmDzzjyAcupointItem[]{
                new DjmDzzjyAcupointItem(
                        0,
                        R.id.djm_dzzjy_phy_acupoint_cb_sanyinjiao,
                        2
                ),
                new DjmDzzjyAcupointItem(
                        0,
                        R.id.djm_dzzjy_phy_acupoint_cb_xuehai,
                        2
                ),
                new DjmDzzjyAcupointItem(
                        0,
                        R.id.djm_dzzjy_phy_acupoint_cb_zusanli,
                        2
                ),
                new DjmDzzjyAcupointItem(
                        0,
                        R.id.djm_dzzjy_phy_acupoint_cb_shangliao,
                        4
                ),
                new DjmDzzjyAcupointItem(
                        0,
                        R.id.djm_dzzjy_phy_acupoint_cb_ciliao,
                        4
                ),
                new DjmDzzjyAcupointItem(
                        0,
                        R.id.djm_dzzjy_phy_acupoint_cb_zhongliao,
                        4
                ),
                new DjmDzzjyAcupointItem(
                        0,
                        R.id.djm_dzzjy_phy_acupoint_cb_xialiao,
                        4
                )
        };

        // Pairs the shared menstruation text resources with list A.
        menstruationDetail1 = new DjmDzjjProjectDetail(R.string.menstruation_therapeutic_principle,
                R.string.menstruation_alveolus,
                menstruationPointsA,
                0,
                R.string.menstruation_summary_of_symptoms);

        // Five real slots, each with 3 and false.
        menstruationAcupoints2 = new DjmDzjjyAcipoint[]{
                new DjmDzjjyAcipoint(
                        0,//index
                        R.string.lieque,//穴位
                        false,//选择
                        3,
                        R.id.djm_dzzjy_phy_acupoint_cb_lieque
                ),
                new DjmDzjjyAcipoint(
                        1,//index
                        R.string.jingqu,//穴位
                        false,//选择
                        3,
                        R.id.djm_dzzjy_phy_acupoint_cb_jingqu
                ),
                new DjmDzjjyAcipoint(
                        2,//index
                        R.string.taiyuan,//穴位
                        false,//选择
                        3,
                        R.id.djm_dzzjy_phy_acupoint_cb_taiyuan
                ),
                new DjmDzjjyAcipoint(
                        3,//index
                        R.string.yuji,//穴位
                        false,//选择
                        3,
                        R.id.djm_dzzjy_phy_acupoint_cb_yuji
                ),
                new DjmDzjjyAcipoint(
                        4,//index
                        R.string.shaoshang,//穴位
                        false,//选择
                        3,
                        R.id.djm_dzzjy_phy_acupoint_cb_shaoshang
                ),
                new DjmDzjjyAcipoint(
                        5,//index
                        -1,//穴位
                        false,//选择
                        -1,
                        0
                ),
                new DjmDzjjyAcipoint(
                        6,//index
                        -1,//穴位
                        false,//选择
                        -1,
                        0
                ),
                new DjmDzjjyAcipoint(
                        7,//index
                        -1,//穴位
                        false,//选择
                        -1,
                        0
                ),
                new DjmDzjjyAcipoint(
                        8,//index
                        -1,//穴位
                        false,//选择
                        -1,
                        0
                ),
                new DjmDzjjyAcipoint(
                        9,//index
                        -1,//穴位
                        false,//选择
                        -1,
                        0
                )
        };
        // Five entries, each with 3.
        menstruationItems2 = new DjmDzzjyAcupointItem[]{
                new DjmDzzjyAcupointItem(
                        0,
                        R.id.djm_dzzjy_phy_acupoint_cb_lieque,
                        3
                ),
                new DjmDzzjyAcupointItem(
                        0,
                        R.id.djm_dzzjy_phy_acupoint_cb_jingqu,
                        3
                ),
                new DjmDzzjyAcupointItem(
                        0,
                        R.id.djm_dzzjy_phy_acupoint_cb_taiyuan,
                        3
                ),
                new DjmDzzjyAcupointItem(
                        0,
                        R.id.djm_dzzjy_phy_acupoint_cb_yuji,
                        3
                ),
                new DjmDzzjyAcupointItem(
                        0,
                        R.id.djm_dzzjy_phy_acupoint_cb_shaoshang,
                        3
                )
        };
        // Pairs the shared menstruation text resources with list B.
        menstruationDetail2 = new DjmDzjjProjectDetail(R.string.menstruation_therapeutic_principle,
                R.string.menstruation_alveolus,
                menstruationPointsB,
                0,
                R.string.menstruation_summary_of_symptoms);

        // Four real slots. Ganyu in slot 1 carries 4 and the others carry 2.
        menstruationAcupoints3 = new DjmDzjjyAcipoint[]{
                new DjmDzjjyAcipoint(
                        0,//index
                        R.string.taichong,//穴位
                        false,//选择
                        2,
                        R.id.djm_dzzjy_phy_acupoint_cb_taichong
                ),
                new DjmDzjjyAcipoint(
                        1,//index
                        R.string.ganyu,//穴位
                        false,//选择
                        4,
                        R.id.djm_dzzjy_phy_acupoint_cb_ganyu
                ),
                new DjmDzjjyAcipoint(
                        2,//index
                        R.string.taixi,//穴位
                        false,//选择
                        2,
                        R.id.djm_dzzjy_phy_acupoint_cb_taixi
                ),
                new DjmDzjjyAcipoint(
                        3,//index
                        R.string.dadun,//穴位
                        false,//选择
                        2,
                        R.id.djm_dzzjy_phy_acupoint_cb_dadun
                ),
                new DjmDzjjyAcipoint(
                        4,//index
                        -1,//穴位
                        false,//选择
                        -1,
                        0
                ),
                new DjmDzjjyAcipoint(
                        5,//index
                        -1,//穴位
                        false,//选择
                        -1,
                        0
                ),
                new DjmDzjjyAcipoint(
                        6,//index
                        -1,//穴位
                        false,//选择
                        -1,
                        0
                ),
                new DjmDzjjyAcipoint(
                        7,//index
                        -1,//穴位
                        false,//选择
                        -1,
                        0
                ),
                new DjmDzjjyAcipoint(
                        8,//index
                        -1,//穴位
                        false,//选择
                        -1,
                        0
                ),
                new DjmDzjjyAcipoint(
                        9,//index
                        -1,//穴位
                        false,//选择
                        -1,
                        0
                )
        };
        // Four entries matching slots 0 to 3.
        menstruationItems3 = new DjmDzzjyAcupointItem[]{
                new DjmDzzjyAcupointItem(
                        0,
                        R.id.djm_dzzjy_phy_acupoint_cb_taichong,
                        2
                ),
                new DjmDzzjyAcupointItem(
                        0,
                        R.id.djm_dzzjy_phy_acupoint_cb_ganyu,
                        4
                ),
                new DjmDzzjyAcupointItem(
                        0,
                        R.id.djm_dzzjy_phy_acupoint_cb_taixi,
                        2
                ),
                new DjmDzzjyAcupointItem(
                        0,
                        R.id.djm_dzzjy_phy_acupoint_cb_dadun,
                        2
                )
        };
        // Pairs the shared menstruation text resources with list C.
        menstruationDetail3 = new DjmDzjjProjectDetail(R.string.menstruation_therapeutic_principle,
                R.string.menstruation_alveolus,
                menstruationPointsC,
                0,
                R.string.menstruation_summary_of_symptoms);

        // Four real slots in list D order.
        menstruationAcupoints4 = new DjmDzjjyAcipoint[]{
                new DjmDzjjyAcipoint(
                        0,//index
                        R.string.shenyu,//穴位
                        false,//选择
                        4,
                        R.id.djm_dzzjy_phy_acupoint_cb_shenyu
                ),
                new DjmDzjjyAcipoint(
                        1,//index
                        R.string.yongquan,//穴位
                        false,//选择
                        2,
                        R.id.djm_dzzjy_phy_acupoint_cb_yongquan
                ),
                new DjmDzjjyAcipoint(
                        2,//index
                        R.string.sanyinjiao,//穴位
                        false,//选择
                        2,
                        R.id.djm_dzzjy_phy_acupoint_cb_sanyinjiao
                ),
                new DjmDzjjyAcipoint(
                        3,//index
                        R.string.taixi,//穴位
                        false,//选择
                        2,
                        R.id.djm_dzzjy_phy_acupoint_cb_taixi
                ),
                new DjmDzjjyAcipoint(
                        4,//index
                        -1,//穴位
                        false,//选择
                        -1,
                        0
                ),
                new DjmDzjjyAcipoint(
                        5,//index
                        -1,//穴位
                        false,//选择
                        -1,
                        0
                ),
                new DjmDzjjyAcipoint(
                        6,//index
                        -1,//穴位
                        false,//选择
                        -1,
                        0
                ),
                new DjmDzjjyAcipoint(
                        7,//index
                        -1,//穴位
                        false,//选择
                        -1,
                        0
                ),
                new DjmDzjjyAcipoint(
                        8,//index
                        -1,//穴位
                        false,//选择
                        -1,
                        0
                ),
                new DjmDzjjyAcipoint(
                        9,//index
                        -1,//穴位
                        false,//选择
                        -1,
                        0
                )
        };
        // Four entries: shenyu 4, yongquan 2, sanyinjiao 2, taixi 2.
        menstruationItems4 = new DjmDzzjyAcupointItem[]{
                new DjmDzzjyAcupointItem(
                        0,
                        R.id.djm_dzzjy_phy_acupoint_cb_shenyu,
                        4
                ),
                new DjmDzzjyAcupointItem(
                        0,
                        R.id.djm_dzzjy_phy_acupoint_cb_yongquan,
                        2
                ),
                new DjmDzzjyAcupointItem(
                        0,
                        R.id.djm_dzzjy_phy_acupoint_cb_sanyinjiao,
                        2
                ),
                new DjmDzzjyAcupointItem(
                        0,
                        R.id.djm_dzzjy_phy_acupoint_cb_taixi,
                        2
                )
        };
        // Pairs the shared menstruation text resources with list D.
        menstruationDetail4 = new DjmDzjjProjectDetail(R.string.menstruation_therapeutic_principle,
                R.string.menstruation_alveolus,
                menstruationPointsD,
                0,
                R.string.menstruation_summary_of_symptoms);


        // Variant 5 has only two real slots, so padding fills slots 2 to 9.
        menstruationAcupoints5 = new DjmDzjjyAcipoint[]{
                new DjmDzjjyAcipoint(
                        0,//index
                        R.string.neiguan,//穴位
                        false,//选择
                        3,
                        R.id.djm_dzzjy_phy_acupoint_cb_neiguan
                ),
                new DjmDzjjyAcipoint(
                        1,//index
                        R.string.quze,//穴位
                        false,//选择
                        3,
                        R.id.djm_dzzjy_phy_acupoint_cb_quze
                ),
                new DjmDzjjyAcipoint(
                        2,//index
                        -1,//穴位
                        false,//选择
                        -1,
                        0
                ),
                new DjmDzjjyAcipoint(
                        3,//index
                        -1,//穴位
                        false,//选择
                        -1,
                        0
                ),
                new DjmDzjjyAcipoint(
                        4,//index
                        -1,//穴位
                        false,//选择
                        -1,
                        0
                ),
                new DjmDzjjyAcipoint(
                        5,//index
                        -1,//穴位
                        false,//选择
                        -1,
                        0
                ),
                new DjmDzjjyAcipoint(
                        6,//index
                        -1,//穴位
                        false,//选择
                        -1,
                        0
                ),
                new DjmDzjjyAcipoint(
                        7,//index
                        -1,//穴位
                        false,//选择
                        -1,
                        0
                ),
                new DjmDzjjyAcipoint(
                        8,//index
                        -1,//穴位
                        false,//选择
                        -1,
                        0
                ),
                new DjmDzjjyAcipoint(
                        9,//index
                        -1,//穴位
                        false,//选择
                        -1,
                        0
                )
        };
        // Two entries, neiguan and quze, each with 3.
        menstruationItems5 = new DjmDzzjyAcupointItem[]{
                new DjmDzzjyAcupointItem(
                        0,
                        R.id.djm_dzzjy_phy_acupoint_cb_neiguan,
                        3
                ),
                new DjmDzzjyAcupointItem(
                        0,
                        R.id.djm_dzzjy_phy_acupoint_cb_quze,
                        3
                )
        };
        // Pairs the shared menstruation text resources with list E.
        menstruationDetail5 = new DjmDzjjProjectDetail(R.string.menstruation_therapeutic_principle,
                R.string.menstruation_alveolus,
                menstruationPointsE,
                0,
                R.string.menstruation_summary_of_symptoms);


        // Three real slots, all with 2 and false, with padding from slot 3.
        menstruationAcupoints6 = new DjmDzjjyAcipoint[]{
                new DjmDzjjyAcipoint(
                        0,//index
                        R.string.xuehai,//穴位
                        false,//选择
                        2,
                        R.id.djm_dzzjy_phy_acupoint_cb_xuehai
                ),
                new DjmDzjjyAcipoint(
                        1,//index
                        R.string.yinlingquan,//穴位
                        false,//选择
                        2,
                        R.id.djm_dzzjy_phy_acupoint_cb_yinlingquan
                ),
                new DjmDzjjyAcipoint(
                        2,//index
                        R.string.sanyinjiao,//穴位
                        false,//选择
                        2,
                        R.id.djm_dzzjy_phy_acupoint_cb_sanyinjiao
                ),
                new DjmDzjjyAcipoint(
                        3,//index
                        -1,//穴位
                        false,//选择
                        -1,
                        0
                ),
                new DjmDzjjyAcipoint(
                        4,//index
                        -1,//穴位
                        false,//选择
                        -1,
                        0
                ),
                new DjmDzjjyAcipoint(
                        5,//index
                        -1,//穴位
                        false,//选择
                        -1,
                        0
                ),
                new DjmDzjjyAcipoint(
                        6,//index
                        -1,//穴位
                        false,//选择
                        -1,
                        0
                ),
                new DjmDzjjyAcipoint(
                        7,//index
                        -1,//穴位
                        false,//选择
                        -1,
                        0
                ),
                new DjmDzjjyAcipoint(
                        8,//index
                        -1,//穴位
                        false,//选择
                        -1,
                        0
                ),
                new DjmDzjjyAcipoint(
                        9,//index
                        -1,//穴位
                        false,//选择
                        -1,
                        0
                )
        };
        // Three entries, each with 2.
        menstruationItems6 = new DjmDzzjyAcupointItem[]{
                new DjmDzzjyAcupointItem(
                        0,
                        R.id.djm_dzzjy_phy_acupoint_cb_xuehai,
                        2
                ),
                new DjmDzzjyAcupointItem(
                        0,
                        R.id.djm_dzzjy_phy_acupoint_cb_yinlingquan,
                        2
                ),
                new DjmDzzjyAcupointItem(
                        0,
                        R.id.djm_dzzjy_phy_acupoint_cb_sanyinjiao,
                        2
                )
        };
        // Pairs the shared menstruation text resources with list F, the last variant.
        menstruationDetail6 = new DjmDzjjProjectDetail(R.string.menstruation_therapeutic_principle,
                R.string.menstruation_alveolus,
                menstruationPointsF,
                0,
                R.string.menstruation_summary_of_symptoms);


        // Three abdominal slots. Their ids and numbers match the abdominalItems and
        // abdominalItemsAlt entries.
        abdominalAcupoints = new DjmDzjjyAcipoint[]{
                new DjmDzjjyAcipoint(
                        0,//index
                        R.string.shenque,//穴位
                        false,//选择
                        1,
                        R.id.djm_dzzjy_phy_acupoint_cb_shenque
                ),
                new DjmDzjjyAcipoint(
                        1,//index
                        R.string.sanyinjiao,//穴位
                        false,//选择
                        2,
                        R.id.djm_dzzjy_phy_acupoint_cb_sanyinjiao
                ),
                new DjmDzjjyAcipoint(
                        2,//index
                        R.string.zusanli,//穴位
                        false,//选择
                        2,
                        R.id.djm_dzzjy_phy_acupoint_cb_zusanli
                ),
                new DjmDzjjyAcipoint(
                        3,//index
                        -1,//穴位
                        true,//选择
                        -1,
                        0
                ),
                new DjmDzjjyAcipoint(
                        4,//index
                        -1,//穴位
                        false,//选择
                        -1,
                        0
                ),
                new DjmDzjjyAcipoint(
                        5,//index
                        -1,//穴位
                        false,//选择
                        -1,
                        0
                ),
                new DjmDzjjyAcipoint(
                        6,//index
                        -1,//穴位
                        false,//选择
                        -1,
                        0
                ),
                new DjmDzjjyAcipoint(
                        7,//index
                        -1,//穴位
                        false,//选择
                        -1,
                        0
                ),
                new DjmDzjjyAcipoint(
                        8,//index
                        -1,//穴位
                        false,//选择
                        -1,
                        0
                ),
                new DjmDzjjyAcipoint(
                        9,//index
                        -1,//穴位
                        false,//选择
                        -1,
                        0
                )
        };


        // Every slot here is padding. Slot 0 passes 1 as its number where the other slots pass -1.
        placeholderAcupoints = new DjmDzjjyAcipoint[]{
                new DjmDzjjyAcipoint(
                        0,//index
                        -1,//穴位
                        false,//选择
                        1,
                        0
                ),
                new DjmDzjjyAcipoint(
                        1,//index
                        -1,//穴位
                        false,//选择
                        -1,
                        0
                ),
                new DjmDzjjyAcipoint(
                        2,//index
                        -1,//穴位
                        false,//选择
                        -1,
                        0
                ),
                new DjmDzjjyAcipoint(
                        3,//index
                        -1,//穴位
                        true,//选择
                        -1,
                        0
                ),
                new DjmDzjjyAcipoint(
                        4,//index
                        -1,//穴位
                        false,//选择
                        -1,
                        0
                ),
                new DjmDzjjyAcipoint(
                        5,//index
                        -1,//穴位
                        false,//选择
                        -1,
                        0
                ),
                new DjmDzjjyAcipoint(
                        6,//index
                        -1,//穴位
                        false,//选择
                        -1,
                        0
                ),
                new DjmDzjjyAcipoint(
                        7,//index
                        -1,//穴位
                        false,//选择
                        -1,
                        0
                ),
                new DjmDzjjyAcipoint(
                        8,//index
                        -1,//穴位
                        false,//选择
                        -1,
                        0
                ),
                new DjmDzjjyAcipoint(
                        9,//index
                        -1,//穴位
                        false,//选择
                        -1,
                        0
                )
        };


        // A single entry with all three values 0.
        placeholderItems = new DjmDzzjyAcupointItem[]{
                new DjmDzzjyAcupointItem(
                        0,
                        0,
                        0
                )
        };


        // Passes -1 for all three text resources and null for the card list. Reading strings or
        // cards from this object needs a check first.
        placeholderDetail = new DjmDzjjProjectDetail(-1,
                -1,
                null,
                0,
                -1);


        // Built after the placeholder tables but holds real ids: shenque 1, sanyinjiao 2, zusanli
        // 2, index for index with abdominalAcupoints slots 0 to 2.
        abdominalItems = new DjmDzzjyAcupointItem[]{
                new DjmDzzjyAcupointItem(
                        0,
                        R.id.djm_dzzjy_phy_acupoint_cb_shenque,
                        1
                ),
                new DjmDzzjyAcupointItem(
                        0,
                        R.id.djm_dzzjy_phy_acupoint_cb_sanyinjiao,
                        2
                ),
                new DjmDzzjyAcupointItem(
                        0,
                        R.id.djm_dzzjy_phy_acupoint_cb_zusanli,
                        2
                )
        };


        // Wraps infantileEnuresisPoints, whose three points are the ones in abdominalAcupoints,
        // not the ones in infantileEnuresisItems.
        infantileEnuresisDetail = new DjmDzjjProjectDetail(R.string.infantileEnuresis_therapeutic_principle,
                R.string.infantileEnuresis_alveolus,
                infantileEnuresisPoints,
                0,
                R.string.infantileEnuresis_summary_of_symptoms);

        // These ids do not all come from infantileEnuresisPoints. That list holds shenque,
        // sanyinjiao and zusanli, while these items hold guanyuan, zigong, shenyu, zusanli and
        // sanyinjiao.
        infantileEnuresisItems = new DjmDzzjyAcupointItem[]{
                new DjmDzzjyAcupointItem(
                        0,
                        R.id.djm_dzzjy_phy_acupoint_cb_guanyuan,
                        1
                ),
                new DjmDzzjyAcupointItem(
                        0,
                        R.id.djm_dzzjy_phy_acupoint_cb_zigong,
                        1
                ),
                new DjmDzzjyAcupointItem(
                        0,
                        R.id.djm_dzzjy_phy_acupoint_cb_shenyu,
                        4
                ),
                new DjmDzzjyAcupointItem(
                        0,
                        R.id.djm_dzzjy_phy_acupoint_cb_zusanli,
                        2
                ),
                new DjmDzzjyAcupointItem(
                        0,
                        R.id.djm_dzzjy_phy_acupoint_cb_sanyinjiao,
                        2
                )
        };



        // Entry order is guanyuanshu, guanyuan, zigong, shenyu, shangshu, cishu, zhongshu, xiashu.
        // The shared points therefore sit one index later than in infantileEnuresisItems: shenyu
        // is entry 3 here and entry 2 there.
        enuresisExtendedItems = new DjmDzzjyAcupointItem[]{
                new DjmDzzjyAcupointItem(
                        0,
                        R.id.djm_dzzjy_phy_acupoint_cb_guanyuanshu,
                        4
                ),
                new DjmDzzjyAcupointItem(
                        0,
                        R.id.djm_dzzjy_phy_acupoint_cb_guanyuan,
                        1
                ),
                new DjmDzzjyAcupointItem(
                        0,
                        R.id.djm_dzzjy_phy_acupoint_cb_zigong,
                        1
                ),
                new DjmDzzjyAcupointItem(
                        0,
                        R.id.djm_dzzjy_phy_acupoint_cb_shenyu,
                        4
                ),
                new DjmDzzjyAcupointItem(
                        0,
                        R.id.djm_dzzjy_phy_acupoint_cb_shangshu,
                        4
                ),
                new DjmDzzjyAcupointItem(
                        0,
                        R.id.djm_dzzjy_phy_acupoint_cb_cishu,
                        4
                ),
                new DjmDzzjyAcupointItem(
                        0,
                        R.id.djm_dzzjy_phy_acupoint_cb_zhongshu,
                        4
                ),
                new DjmDzzjyAcupointItem(
                        0,
                        R.id.djm_dzzjy_phy_acupoint_cb_xiashu,
                        4
                )
        };


        // A separate array with separately constructed entries, so replacing an element here
        // leaves abdominalItems untouched even though the two hold equal values.
        abdominalItemsAlt = new DjmDzzjyAcupointItem[]{
                new DjmDzzjyAcupointItem(
                        0,
                        R.id.djm_dzzjy_phy_acupoint_cb_shenque,
                        1
                ),
                new DjmDzzjyAcupointItem(
                        0,
                        R.id.djm_dzzjy_phy_acupoint_cb_sanyinjiao,
                        2
                ),
                new DjmDzzjyAcupointItem(
                        0,
                        R.id.djm_dzzjy_phy_acupoint_cb_zusanli,
                        2
                )
        };



    }

}

/*
 * Classifies the activity's current locale: one method maps it to a three-way code, the other also
 * checks a translated resource string; both log the language first.
 */
package app.util;

import android.app.Activity;

import com.dj.djmshare.R;

/**
 * @title: 语言工具
 */
public class LanguageUtil {
    /**
     * 获取语言CODE
     * 0: 中文（中国）
     * 1: 其他地区的中文
     * 2: 非中文
     */
    public static int getLanguageCode(Activity activity) {
        // The comparison ignores case, so zh and ZH both count; Chinese with any country other
        // than CN, or with an empty country, yields 1.
        String language = activity.getResources().getConfiguration().locale.getLanguage();
        LogUtil.infoDetail("语言设置", "我的语言" + language);
        if (language.equalsIgnoreCase("zh")) {
            String country = activity.getResources().getConfiguration().locale.getCountry();
            if (country.equalsIgnoreCase("CN")) {
                return 0;
            } else {
                return 1;
            }
        } else {
            return 2;
        }

    }

    public static boolean isChinese(Activity activity) {

        boolean isChinese = false;

        String language = activity.getResources().getConfiguration().locale.getLanguage();
        LogUtil.infoDetail("语言设置", "我的语言     = " + language);

        if (language.equalsIgnoreCase("zh")) {
            String country = activity.getResources().getConfiguration().locale.getCountry();
            LogUtil.infoDetail("语言设置", "我的语言   country  = " + country);

            // Locale alone is not enough: true needs R.string.Chinese, as resolved for the current
            // configuration, to equal the literal compared below.
            if (country.equalsIgnoreCase("CN")) {
                //获取当前语言下的资源字符串
                String chinese = activity.getString(R.string.Chinese);
                //判断该字符串如果是中文
                if ("中国".equalsIgnoreCase(chinese)) {
                    isChinese = true;
                }
            }
        }
        return isChinese;
    }
}

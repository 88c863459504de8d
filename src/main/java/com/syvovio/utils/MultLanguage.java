/*
 * Keeps one process-wide language choice in static fields and answers whether it is Chinese. isZh
 * looks up the system language lazily, on its first call only. Calling setLanguageId earlier skips
 * that lookup, and calling it later overwrites the result.
 */
package com.syvovio.utils;

import android.util.Log;

// 多语言设置状态
public class MultLanguage {

    /**
     * 语言ID：未知
     */
    public static final int LANGUAGE_UNKNOWN = 0;
    /**
     * 语言ID：英语
     */
    public static final int LANGUAGE_ENGLISH = 1;
    /**
     * 语言ID：中文
     */
    public static final int LANGUAGE_CHINESE = 2;

    private static int iLanguageId = LANGUAGE_ENGLISH;
    private static boolean bInitLanguageId = false;

    public static boolean isZh() {
        if (!bInitLanguageId) {
            bInitLanguageId = true;
            iLanguageId = getSysCurLanguage();
        }

        // Any id other than English counts as Chinese, including LANGUAGE_UNKNOWN, so a failed
        // lookup or a language such as fr makes this return true.
        if (iLanguageId == LANGUAGE_ENGLISH)
            return false;
        else
            return true;
    }

    public static void setLanguageId(int languageId) {
        iLanguageId = languageId;
        bInitLanguageId = true;
    }

    private static int getSysCurLanguage() {
        String currentLanguage = ""; // 当前系统语言

        int languageid = LANGUAGE_UNKNOWN;
        try {
            // Reaches the locale in the system configuration through reflection on framework
            // classes; any failure lands in the catch below.
            Class<?> activityManagerNative = Class.forName("android.app.ActivityManagerNative");
            Object am = activityManagerNative.getMethod("getDefault").invoke(activityManagerNative);
            Object config = am.getClass().getMethod("getConfiguration").invoke(am);
            Object locale = config.getClass().getDeclaredField("locale").get(config);
            Object language = locale.getClass().getMethod("getLanguage").invoke(locale);
            currentLanguage = language.toString();
            Log.i("getSysCurLanguage", "currentLanguage: " + currentLanguage);
            if (currentLanguage.equals(""))
                languageid = LANGUAGE_UNKNOWN;
            else if (currentLanguage.equals("zh"))
                languageid = LANGUAGE_CHINESE;
            else if (currentLanguage.equals("en"))
                languageid = LANGUAGE_ENGLISH;

        } catch (Exception e) {
            e.printStackTrace();
        }

        // Stays LANGUAGE_UNKNOWN after an exception, or for any language code other than zh and
        // en.
        return languageid;
    }
}

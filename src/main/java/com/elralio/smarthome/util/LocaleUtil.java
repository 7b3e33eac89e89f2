/*
 * Maps the app's configured language to a short code: iw becomes he, ja and en pass through,
 * Chinese is split by country, and every other language falls back to en.
 */
package com.elralio.smarthome.util;

import android.content.res.Configuration;

import com.elralio.smarthome.base.MainApplication;

import java.util.Locale;

public class LocaleUtil {
    public static String getLanguageCode() {
        Configuration config = MainApplication.getInstance().getResources().getConfiguration();
        String language = config.locale.getLanguage();
        switch(language) {
            case "iw":
                language = "he";
                break;
            case "ja":
            case "en":
                break;
            case "zh":
                // The country comes from the process default locale, not from the configuration
                // locale that supplied the language.
                String country = Locale.getDefault().getCountry();//"CN":简体
                // Chinese with country CN gives zh-cn; any other country, such as TW or HK, gives
                // zh-tw.
                language = "CN".equals(country) ? "zh-cn" : "zh-tw";
                break;
            default:
                language = "en";
                break;
        }
        return language;
    }

    /**
     * Same mapping as getLanguageCode, except that Chinese outside CN gives cnt instead of zh-tw.
     */
    public static String getLanguageCodeAlt() {
        Configuration config = MainApplication.getInstance().getResources().getConfiguration();
        String language = config.locale.getLanguage();
        switch(language) {
            case "iw":
                language = "he";
                break;
            case "ja":
            case "en":
                break;
            case "zh":
                String country = Locale.getDefault().getCountry();//"CN":简体
                language = "CN".equals(country) ? "zh-cn" : "cnt";
                break;
            default:
                language = "en";
                break;
        }
        return language;
    }
}

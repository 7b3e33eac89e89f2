/*
 * Turns a server result code, given as a string, into a localized message. A fixed table pairs
 * each code with a string resource id. A static block copies the table into a HashMap once, when
 * the class loads, and getResultDescByCode looks codes up in that map. A code missing from the
 * table falls back to the caller's default text if that text is non-empty, and otherwise to a
 * generic unknown-error string. The method therefore answers with either a resource string or the
 * caller's own default.
 */
package com.elralio.smarthome.support.api;

import android.text.TextUtils;

import com.xinqihome.smarthome.R;
import com.elralio.smarthome.base.MainApplication;

import java.util.HashMap;

/**
 * Desc: http 相关错误码提示
 */

public class HttpResultCodeUtil {
    /**
     * Filled only by the static block and read only by getResultDescByCode. Keys are the code
     * strings exactly as written in the table, so "10001" matches but " 10001" with a leading
     * space does not.
     */
    private static final HashMap<String, Integer> dataMap = new HashMap<>();
    /**
     * Each row is {code string, resource id}. The Object[][] form means the static block must cast
     * each cell. A row holding any other types would throw a ClassCastException there and make the
     * class fail to initialize.
     */
    private static final Object[][] data = {
            {"10001", R.string.http_result_code_10001},
            {"10101", R.string.http_result_code_10101},
            {"10201", R.string.http_result_code_10201},
            {"10301", R.string.http_result_code_10301},
            {"20101", R.string.http_result_code_20101},
            {"20102", R.string.http_result_code_20102},
            {"20110", R.string.http_result_code_20110},
            {"20112", R.string.http_result_code_20112},
            {"20201", R.string.http_result_code_20201},
            {"20301", R.string.http_result_code_20301},
            {"30101", R.string.http_result_code_30101},
            {"30102", R.string.http_result_code_30102},
            {"30103", R.string.http_result_code_30103},
            {"30104", R.string.http_result_code_30104},
            {"30105", R.string.http_result_code_30105},
            {"30106", R.string.http_result_code_30106},
            {"30107", R.string.http_result_code_30107},
            {"30108", R.string.http_result_code_30108},
            {"30109", R.string.http_result_code_30109},
            {"30201", R.string.http_result_code_30201},
            {"30202", R.string.http_result_code_30202},
            {"30301", R.string.http_result_code_30301},
            {"40124", R.string.http_result_code_40124},
            {"40125", R.string.http_result_code_40125},
            {"40301", R.string.http_result_code_40301},
            {"40201", R.string.http_result_code_40201},
            {"40101", R.string.http_result_code_40101},
            {"40103", R.string.http_result_code_40103},
            {"40110", R.string.http_result_code_40110},
            {"40111", R.string.http_result_code_40111},
            {"40112", R.string.http_result_code_40112},
            {"40113", R.string.http_result_code_40113},
            {"40114", R.string.http_result_code_40114},
            {"40115", R.string.http_result_code_40115},
            {"40117", R.string.http_result_code_40117},
            {"40118", R.string.http_result_code_40118},
            {"40121", R.string.http_result_code_40121},
            {"50001", R.string.http_result_code_50001},
            {"50002", R.string.http_result_code_50002},
            {"50003", R.string.http_result_code_50003},
            {"50004", R.string.http_result_code_50004},
            {"50005", R.string.http_result_code_50005},
            {"50006", R.string.http_result_code_50006},
            {"50007", R.string.http_result_code_50007},
            {"50131", R.string.http_result_code_50131},
            {"50133", R.string.http_result_code_50133},
            {"50134", R.string.http_result_code_50134},
            {"50135", R.string.http_result_code_50135},
            {"50136", R.string.http_result_code_50136},
            {"60101", R.string.http_result_code_60101},
            {"60102", R.string.http_result_code_60102},
            {"60103", R.string.http_result_code_60103},
            {"60104", R.string.http_result_code_60104},
            {"60105", R.string.http_result_code_60105},
            {"60106", R.string.http_result_code_60106},
            {"60107", R.string.http_result_code_60107},
            {"60108", R.string.http_result_code_60108},
            {"60109", R.string.http_result_code_60109},
            {"60111", R.string.http_result_code_60111},
            {"60112", R.string.http_result_code_60112},
            {"60120", R.string.http_result_code_60120},
            {"60121", R.string.http_result_code_60121},
            {"70101", R.string.http_result_code_70101},
            {"70102", R.string.http_result_code_70102}
    };

    static {
        // Rows are put in table order. If a code were listed twice, the later resource id would
        // replace the earlier one in the map.
        for (int i = 0; i < data.length; i++) {
            dataMap.put((String) data[i][0], (Integer) data[i][1]);
        }
    }

    /**
     * The method looks the code up first and falls back only after that.
     * getResultDescByCode("10001", "x") returns the text of http_result_code_10001, while
     * getResultDescByCode("99999", "x") returns "x" because 99999 is not in the table.
     */
    public static String getResultDescByCode(String code, String def) {
        // A null code finds no entry, since no null key is ever put, so it also takes the fallback
        // path.
        Integer value = dataMap.get(code);
        if (value != null) {
            return MainApplication.getInstance().getString(value);
        } else {
            // TextUtils.isEmpty treats a null default the same as an empty one. So
            // getResultDescByCode("99999", null) returns the http_error_unknown text.
            if (!TextUtils.isEmpty(def)) {
                return def;
            } else {
                return MainApplication.getInstance().getString(R.string.http_error_unknown);
            }
        }
    }

}

/*
 * Province and city wheels fed from RegionCodes tables whose rows hold a numeric code at index 0
 * and a display name at index 1. Picking a province reloads the city wheel, and the view starts on
 * the first province. getSelectedCity returns the row under the city wheel, while setSelectedCity
 * maps a city code back to both wheel positions.
 */
package com.elralio.smarthome.support.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;

import com.aigestudio.wheelpicker.WheelPicker;
import com.xinqihome.smarthome.R;
import com.elralio.smarthome.util.RegionCodes;

import java.util.ArrayList;
import java.util.List;

public class CityPickerView extends FrameLayout {

    private WheelPicker wheel_province;
    private WheelPicker wheel_city;

    /**
     * Rows currently loaded into each wheel; cities is replaced together with the city wheel's
     * data, so wheel positions index it directly.
     */
    private Object[][] provinces;
    private Object[][] cities;

    public CityPickerView(Context context) {
        super(context);
        initView(context);
    }

    public CityPickerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public CityPickerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    public CityPickerView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initView(context);
    }

    private void initView(Context activity) {
        LayoutInflater.from(activity).inflate(R.layout.view_city_picker, this);
        wheel_province = (WheelPicker) findViewById(R.id.wheel_province);
        wheel_city = (WheelPicker) findViewById(R.id.wheel_city);

        wheel_province.setOnWheelChangeListener(new WheelPicker.OnWheelChangeListener() {
            @Override
            public void onWheelScrolled(int offset) {
            }

            @Override
            public void onWheelSelected(int position) {
                setCityData(position);
            }

            @Override
            public void onWheelScrollStateChanged(int state) {
            }
        });

        setProvinceData();
        setCityData(0);
    }

    private void setProvinceData() {
        List<String> list = new ArrayList<>();
        provinces = RegionCodes.getProvinces();
        for (Object[] province : provinces) {
            list.add((String)province[1]);
        }
        wheel_province.setData(list);
    }

    private void setCityData(int provinceIndex) {
        cities = RegionCodes.getCityRange(provinces[provinceIndex]);
        List<String> list = new ArrayList<>();
        for (Object[] city : cities) {
            list.add((String)city[1]);
        }
        wheel_city.setData(list);
    }

    public Object[] getSelectedCity() {
        return cities[wheel_city.getCurrentItemPosition()];
    }

    public void setSelectedCity(int city) {
        if (city < 0) {
            return;
        }

        int provinceIndex;
        int cityIndex;

        // binary search for the city code in the sorted city table
        Object[][] cityData = RegionCodes.getCities();
        // Bisects [n, m] until the code is hit or one index remains. With codes 10, 20, 30, 40 and
        // city 30: middle 1 holds 20, so n becomes 2; middle 2 holds 30 and the loop breaks. An
        // absent 25 ends at index 2, the first larger code.
        int n = 0;
        int m = cityData.length - 1;
        while (n != m) {
            cityIndex = (n + m) / 2;
            int code = (int)cityData[cityIndex][0];
            if (city == code) {
                break;
            } else if (city < code) {
                m = cityIndex;
            } else {
                n = cityIndex + 1;
            }
        }
        // Recomputing the middle gives the match after a break, because n and m were left
        // unchanged, or the single remaining index otherwise.
        cityIndex = (n + m) / 2;

        // the province is the last one whose code is not greater than the city code
        provinces = RegionCodes.getProvinces();
        int i=0;
        for (; i<provinces.length; i++) {
            if (city < (int)provinces[i][0]) {
                break;
            }
        }
        // A code at or above the last province's start selects the last province. A code below
        // the first gives i 0 and is not selected.
        if (i == 0) {
            return;
        }
        provinceIndex = i - 1;
        wheel_province.setSelectedItemPosition(provinceIndex);
        // Reloads the city wheel and the cities array for the new province before the city
        // position is set.
        setCityData(provinceIndex);
        // Index 2 of a province row is subtracted from a full-table index to give the position in
        // that province's list: offset 12 and city index 15 select the fourth entry.
        wheel_city.setSelectedItemPosition(cityIndex - (int)provinces[provinceIndex][2]);
    }
}

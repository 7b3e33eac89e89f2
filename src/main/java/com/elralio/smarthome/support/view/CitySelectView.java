package com.elralio.smarthome.support.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.FrameLayout;

import com.aigestudio.wheelpicker.WheelPicker;
import com.elralio.smarthome.util.RegionCodes;
import com.xinqihome.smarthome.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Two linked wheels: picking a province reloads the city wheel with that province's cities. Each
 * row is an Object[] with its name in column 1.
 */
public class CitySelectView extends FrameLayout{

    private WheelPicker provinceWheel;
    private WheelPicker cityWheel;

    private Object[][] provinceData;
    private Object[][] cityData;

    public CitySelectView(Context context) {
        super(context);
        initView(context);
    }

    private void initView(Context context) {
        LayoutInflater.from(context).inflate(R.layout.view_city_picker, this);
        provinceWheel = findViewById(R.id.wheel_province);
        cityWheel = findViewById(R.id.wheel_city);
        provinceWheel.setOnWheelChangeListener(new WheelPicker.OnWheelChangeListener() {
            @Override
            public void onWheelScrolled(int position) {

            }

            @Override
            public void onWheelScrollStateChanged(int position) {

            }

            @Override
            public void onWheelSelected(int position) {
                // Reload the city wheel for the province at this position.
                setCityData(position);
            }
        });
        loadProvinces();
        // Fill the city wheel for the first province so both wheels have data before any scroll.
        // This needs at least one province row.
        setCityData(0);
    }

    private void loadProvinces(){
        List<String> list = new ArrayList<>();
        provinceData = RegionCodes.getProvinces();
        for (Object[] data : provinceData) {
            list.add((String) data[1]);
        }
        provinceWheel.setData(list);
    }

    private void setCityData(int provinceIndex){
        // City rows for one province. Positions on the city wheel are indexes into this array.
        cityData = RegionCodes.getCityRange(provinceData[provinceIndex]);
        List<String> list = new ArrayList<>();
        for (Object[] data : cityData) {
            list.add((String) data[1]);
        }
        cityWheel.setData(list);
    }

    public Object[] getSelectedCity(){
        // The position is relative to the current province's city list, so this is only valid
        // after setCityData has run for that province.
        return cityData[cityWheel.getCurrentItemPosition()];
    }

    public void setSelectedCity(int cityCode){
        if(cityCode<0)
            return ;
        // Binary search for the city's index in the table of all cities
        Object[][] allcities = RegionCodes.getCities();
        int head = 0;
        int foot = allcities.length-1;
        int current = 0;
        while(head!=foot){
            current = (head + foot)/2;
            int c = (int) allcities[current][0];
            if(cityCode==c){
                break;
            }else if (cityCode<c){
                foot = current;
            }else {
                head = current + 1;
                current = head;
            }
        }

        // The province is the one before the first province whose code is greater than the city code
        Object[][] allProvinces = RegionCodes.getProvinces();
        // Reset to the full province table so setCityData below indexes the same rows as pindex.
        provinceData = allProvinces;
        int pindex = 0;
        // Province rows must also be ascending by code. The loop stops at the first province whose
        // code is above cityCode.
        for (; pindex < allProvinces.length; pindex++) {
            if(cityCode<(int)allProvinces[pindex][0])
                break;
        }
        // A code at or above the last province's code selects the last province.
        pindex -= 1 ;
        provinceWheel.setSelectedItemPosition(pindex);
        setCityData(pindex);
        // Column 2 of a province row is the index of its first city in the full city table. For
        // example, with a start of 30 and current 34, the city wheel goes to 4.
        cityWheel.setSelectedItemPosition(current - (int)allProvinces[pindex][2]);
    }
}

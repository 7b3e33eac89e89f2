/*
 * Lets the user pick a product from a two-pane catalog and sends the chosen type to the screen
 * that adds it. The left list shows categories. Picking one refills the two-column product grid
 * from a static per-category cache, which is built once by scanning DeviceInfoMap. A tapped type
 * either opens an add screen directly or first opens QRCodeActivity. Scan results come back in
 * onActivityResult, are matched to a type and device id, and go through a bind-state check whose
 * CheckBindCallback decides whether startAddActivity runs. A URL code instead leads to an
 * authorization screen whose result can close this activity or start another scan.
 */
package com.elralio.smarthome.ui.device;

import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.View;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.elralio.smarthome.api.ApiUrls;
import com.elralio.smarthome.api.DeviceRepository;
import com.elralio.smarthome.base.BaseActivity;
import com.elralio.smarthome.support.device.DeviceInfoMap;
import com.elralio.smarthome.support.device.DeviceInfoMap.DeviceInfoDataBean;
import com.elralio.smarthome.support.device.DeviceTypeIdUtil;
import com.elralio.smarthome.support.view.TitleView;
import com.elralio.smarthome.support.zxing.QRCodeActivity;
import com.elralio.smarthome.ui.device.adddevice.gatewayorvibo.GatewayOrviboAddActivity;
import com.elralio.smarthome.ui.device.adddevice.gatewaywl.GatewayWLAddActivity;
import com.elralio.smarthome.ui.device.adddevice.nb_iot.NBIOTAddActivity;
import com.elralio.smarthome.ui.device.adddevice.wifiwozai.ElralioWifiAddActivity;
import com.elralio.smarthome.ui.device.adddevice.zigbee30.Zigbee30AddActivity;
import com.elralio.smarthome.ui.device.adddevice.zigbeeorvibo.ZigbeeOrviboAddActivity;
import com.elralio.smarthome.ui.device.adddevice.zigbeewl.ZigbeeWLAddActivity;
import com.elralio.smarthome.ui.device.adddevice.zigbeewozai.ZigbeeElralioAddActivity;
import com.elralio.smarthome.ui.device.adddevice.zigbeeyq.ZigbeeYQAddActivity;
import com.elralio.smarthome.ui.device.adddevice.zigbeezt.ZigbeeZTAddActivity;
import com.elralio.smarthome.ui.device.ezviz.add.EzvizAddActivity;
import com.elralio.smarthome.ui.device.gateway.add.LegrandGatewayAddActivity;
import com.elralio.smarthome.ui.device.gateway.add.YQGatewayAddActivity;
import com.elralio.smarthome.ui.device.gateway.add.ZTGatewayAddActivity;
import com.elralio.smarthome.ui.device.heating.add.ElsonicWifiAddActivity;
import com.elralio.smarthome.ui.device.lorreno.add.K5LockAddActivity;
import com.elralio.smarthome.ui.device.lorreno.add.LorrenoAddActivity;
import com.elralio.smarthome.ui.device.lock.add.LSLockAddActivity;
import com.elralio.smarthome.ui.device.loudspeakerbox.add.LoudspeakerBoxAddActivity;
import com.elralio.smarthome.ui.device.music.add.XWMusicAddActivity;
import com.elralio.smarthome.ui.device.remotecontrol.add.OrviboCubeAddActivity;
import com.elralio.smarthome.ui.device.sensor.add.AirRadioAddActivity;
import com.elralio.smarthome.ui.device.wozailock.add.WozailockAddActivity;
import com.elralio.smarthome.ui.device.wozaipad.add.WozaipadAuthActivity;
import com.elralio.smarthome.util.ToastUtil;
import com.elralio.smarthome.support.view.dialog.DialogManager;
import com.xinqihome.smarthome.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Set;

public class AddDeviceActivity extends BaseActivity {

    /**
     * Request codes that tell onActivityResult which launched screen is answering: a scan whose
     * content decides the type, a scan checked against the type that started it, and the pad
     * authorization screen.
     */
    private static final int REQ_SCAN_QR_CODE = 2;
    private static final int REQ_SCAN_QR_CODE_OTHER = 3;
    private static final int REQ_GO_PAD_AUTH = 4;

    /**
     * Also returned as the status bar padding view, so that method returns null until initView has
     * run.
     */
    private TitleView titleView;

    // 分类列表
    private RecyclerView typeListView;
    // 产品列表
    private RecyclerView deviceListView;
    // Adapter
    private DeviceAddAdapter deviceAdapter;
    /**
     * Kept as a field so onNewIntent can move the category selection; its click listener refills
     * deviceAdapter.
     */
    private CategoryAdapter typeAdapter;

    // 缓存 避免每次都要去扫描整个Map
    private static SparseArray<ArrayList<DeviceInfoDataBean>> categoryCache = new SparseArray<>();

    @Override
    protected int getLayoutId() {
        return R.layout.activity_add_device;
    }

    @Override
    protected View getStatusBarPaddingView() {
        return titleView;
    }

    /**
     * Sets up the title, the two-column product grid and the category list. The grid starts on the
     * first supported category, so supportedThingCategory needs at least one entry or the index
     * throws.
     */
    @Override
    protected void initView() {
        titleView = findViewById(R.id.title_view);
        titleView.setTitle(getString(R.string.add_device)).setBackListener(this);

        deviceListView = findViewById(R.id.rv_device_list);
        GridLayoutManager layoutManager = new GridLayoutManager(this, 2);
        deviceListView.setLayoutManager(layoutManager);
        // A tapped product passes on only its type string; the choice of add flow is made entirely
        // from that string.
        deviceAdapter = new DeviceAddAdapter(new DeviceAddAdapter.DeviceAddListener() {
            @Override
            public void onDeviceTypeClick(DeviceInfoDataBean dataBean) {
                AddDeviceActivity.this.onDeviceTypeSelected(dataBean.type);
            }
        });
        // The list handed over is the cached instance itself, so the adapter and categoryCache
        // share the same object.
        deviceAdapter.setItems(getCategoryDevices(DeviceInfoMap.supportedThingCategory[0]));
        deviceListView.setAdapter(deviceAdapter);

        typeListView = findViewById(R.id.rv_type_list);
        LinearLayoutManager categoryLayoutManager = new LinearLayoutManager(this);
        typeListView.setLayoutManager(categoryLayoutManager);
        // Selecting a category swaps the grid's items for that category's list, building the list
        // on first use, then redraws the whole grid.
        typeAdapter = new CategoryAdapter(new CategoryAdapter.CategoryListener() {
            @Override
            public void onCategoryClick(int category) {
                // 选择分类
                deviceAdapter.setItems(getCategoryDevices(category));
                // The grid is told to redraw after its items are replaced, so the new category
                // shows at once.
                deviceAdapter.notifyDataSetChanged();
            }
        });
        typeAdapter.setCategories(Arrays.asList(DeviceInfoMap.supportedThingCategory));
        typeListView.setAdapter(typeAdapter);
    }

    /**
     * Returns the addable products of one category sorted by typeId, building the list only once
     * per category. The result is stored in the static categoryCache, so it outlives this activity
     * instance, and later calls from any instance get the same list object.
     */
    private ArrayList<DeviceInfoDataBean> getCategoryDevices(int category) {
        ArrayList<DeviceInfoDataBean> categoryDevices = categoryCache.get(category);
        // A cached empty list is not null, so a category with no addable products is also scanned
        // only once.
        if (categoryDevices != null) {
            return categoryDevices;
        }
        ArrayList<DeviceInfoDataBean> list = new ArrayList<>();
        // Every entry of deviceDataMap is visited; the map's iteration order does not matter
        // because the list is sorted afterwards.
        Set<String> keySet = DeviceInfoMap.deviceDataMap.keySet();
        for (String key : keySet) {
            DeviceInfoMap.DeviceInfoDataBean dataBean = DeviceInfoMap.deviceDataMap.get(key);
            // Leaves out entries that are null, that belong to another category, or whose add icon
            // is the unknown-device icon.
            if (dataBean != null && dataBean.category == category && dataBean.addIconRes != R.mipmap.icon_device_unknown) {
                list.add(dataBean);
            }
        }
        // Sorts ascending by typeId, so typeIds 7, 3, 5 come out as 3, 5, 7. Entries with equal
        // typeId compare as 0 and keep their relative order, because Collections.sort is stable.
        Collections.sort(list, new Comparator<DeviceInfoDataBean>() {
            @Override
            public int compare(DeviceInfoDataBean dataBean, DeviceInfoDataBean dataBean2) {
                return dataBean.typeId - dataBean2.typeId;
            }
        });
        categoryCache.put(category, list);
        return list;
    }

    @Override
    public boolean isFullScreen() {
        return true;
    }

    /**
     * Nothing to do here: both lists deliver their taps through adapter listeners, not view
     * clicks.
     */
    @Override
    public void onClickView(View view) {
    }

    /**
     * Runs when an already running instance receives a new intent; the "category" extra picks
     * which category to show.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // An absent extra gives 0, which is then offered to the category adapter like any other
        // value.
        int category = intent.getIntExtra("category", 0);
        // The grid is refilled only when the category adapter reports that it selected the
        // requested category; otherwise the current list stays.
        if (typeAdapter.selectCategory(category)) {
            deviceAdapter.setItems(getCategoryDevices(category));
            deviceAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Decides whether a tapped type needs a QR code first. ZJ_PAD and GW_PAD scan under
     * REQ_SCAN_QR_CODE, where the content itself decides the type. LC_AH and LC_AY scan under
     * REQ_SCAN_QR_CODE_OTHER, where the code must fit the tapped type. Every other type opens its
     * add screen at once.
     */
    private void onDeviceTypeSelected(String deviceType) {
        switch (deviceType) {
            // 二维码添加
            case "ZJ_PAD":
            case "GW_PAD": {
                // 二维码扫描
                startActivityForResult(new Intent(this, QRCodeActivity.class)
                        .putExtra("type", deviceType), REQ_SCAN_QR_CODE);
                break;
            }
            case "LC_AH":
            case "LC_AY": {
                Intent intent = new Intent();
                intent.putExtra("type", deviceType);
                intent.setClass(this, QRCodeActivity.class);
                startActivityForResult(intent, REQ_SCAN_QR_CODE_OTHER);
                break;
            }
            // No device id is known yet, so add screens that read "deviceId" receive null on this
            // path.
            default:
                startAddActivity(deviceType, null);
                break;
        }
    }

    /**
     * 根据设备类型打开对应的添加页面
     */
    final void startAddActivity(String type, String deviceId) {
        // Maps a type string to its add screen. Each started screen gets "type", and some also get
        // the device id found by a scan. A type that matches no case starts nothing. This activity
        // calls it, and so do CheckBindCallback and ContinueAddListener after a bind check. type
        // must not be null, since a switch on a null String throws NullPointerException.
        switch (type) {
            // This group, like the other groups that put "deviceId", hands on the scanned id; the
            // extra is null when the type was tapped directly.
            case "IC_LG1":
            case "IC_WL2":
            case "IC_WL3":
            case "ID_WL2":
            case "LC_WL3":
            case "SW_LG1":
            case "SW_LG2":
            case "SW_LG3":
            case "SW_LG4":
            case "SW_LG5":
            case "SW_LG6":
            case "SW_LG7":
            case "SW_LG8":
            case "SW_LG9":
            case "SW_WL1":
            case "SW_WL2":
            case "SW_WL3":
            case "SW_WL4":
            case "SW_WL5":
            case "SW_WL6":
            case "SW_WL7":
            case "SW_WL8":
            case "SW_WL9":
            case "SW_WL10":
            case "SW_WL11":
            case "DM_WL":
            case "EB_WL":
            case "EM_WL":
            case "EN_WL":
            case "GM_WL":
            case "HM_WL":
            case "IC_WL":
            case "ID_WL":
            case "IR_WL":
            case "LC_DT":
            case "LC_KS":
            case "RC_LG":
            case "SC_LG":
            case "SC_WL":
            case "SD_WL":
            case "VL_WL":
            case "WD_WL":
            case "AC_WL1":
            case "AC_WL2": {
                Intent intent = new Intent();
                intent.putExtra("type", type);
                intent.putExtra("deviceId", deviceId);
                intent.setClass(this, ZigbeeWLAddActivity.class);
                startActivity(intent);
                break;
            }
            case "IC_SX1":
            case "IC_SX2":
            case "ID_LF1":
            case "ID_TY1":
            case "IC_BT02":
            case "SW_RY1":
            case "SC_ZJ01":
            case "SW_DS01":
            case "SW_ZJ01":
            case "SW_ZJ02":
            case "SW_ZJ03":
            case "SW_ZJ04":
            case "SW_ZJ05":
            case "SW_ZJ06":
            case "SW_ZJ07":
            case "SW_ZJ08":
            case "AC_ZH":
            case "DM_HM":
            case "EB_HM":
            case "EN_HM":
            case "GM_HM":
            case "HM_HM":
            case "HS_MR":
            case "IR_HM":
            case "LC_MM":
            case "LS_XF":
            case "SC_HM":
            case "SD_HM":
            case "TH_HM":
            case "VL_HM":
            case "WD_HM": {
                Intent intent = new Intent();
                intent.putExtra("type", type);
                intent.putExtra("deviceId", deviceId);
                intent.setClass(this, Zigbee30AddActivity.class);
                startActivity(intent);
                break;
            }
            case "SW_OR1":
            case "SW_OR2":
            case "SW_OR3":
            case "DM_OR":
            case "EB_OR":
            case "GM_OR":
            case "HM_OR":
            case "SC_OR":
            case "SD_OR":
            case "WD_OR": {
                Intent intent = new Intent();
                intent.putExtra("type", type);
                intent.putExtra("deviceId", deviceId);
                intent.setClass(this, ZigbeeOrviboAddActivity.class);
                startActivity(intent);
                break;
            }
            // These types carry only "type", so any device id passed in is dropped on this route.
            case "SW_WZ1":
            case "SW_WZ2":
            case "SW_WZ3":
            case "AC_GR":
            case "AC_SS":
            case "EN_HD":
            case "EN_PS":
            case "GW_TH":
            case "IC_BT":
            case "IC_DY":
            case "GW_ZIG": {
                //WiFi设备添加
                Intent wifiIntent = new Intent();
                wifiIntent.putExtra("type", type);
                wifiIntent.setClass(this, ElralioWifiAddActivity.class);
                startActivity(wifiIntent);
                break;
            }
            case "SW_WZ4":
            case "SW_WZ5":
            case "SW_WZ6": {
                Intent intent = new Intent();
                intent.putExtra("type", type);
                intent.putExtra("deviceId", deviceId);
                intent.setClass(this, ZigbeeElralioAddActivity.class);
                startActivity(intent);
                break;
            }
            case "SW_YQ1":
            case "SW_YQ2":
            case "SW_YQ3":
            case "SW_YQ4":
            case "SW_YQ5":
            case "GM_YQ":
            case "WD_YQ": {
                Intent intent = new Intent();
                intent.putExtra("type", type);
                intent.putExtra("deviceId", deviceId);
                intent.setClass(this, ZigbeeYQAddActivity.class);
                startActivity(intent);
                break;
            }
            case "SW_ZT1":
            case "SW_ZT2":
            case "SW_ZT3":
            case "SW_ZT4": {
                Intent intent = new Intent();
                intent.putExtra("type", type);
                intent.putExtra("deviceId", deviceId);
                intent.setClass(this, ZigbeeZTAddActivity.class);
                startActivity(intent);
                break;
            }
            // From here down, most groups likewise pass only "type"; the ones that also put
            // "deviceId" are the lock groups below.
            case "AC_FA":
            case "AC_HC": {
                Intent intent = new Intent(this, ElsonicWifiAddActivity.class);
                intent.putExtra("type", type);
                startActivity(intent);
                break;
            }
            case "BM_S7":
            case "BM_XW": {
                Intent xwIntent = new Intent();
                xwIntent.putExtra("type", type);
                xwIntent.setClass(this, XWMusicAddActivity.class);
                startActivity(xwIntent);
                break;
            }
            case "CM_DH":
            case "CA_LC3":
            case "CM_DH7": {
                Intent dhIntent = new Intent();
                dhIntent.putExtra("type", type);
                dhIntent.setClass(this, LorrenoAddActivity.class);
                startActivity(dhIntent);
                break;
            }
            case "CM_HK": {
                Intent intent = new Intent();
                intent.putExtra("type", type);
                intent.setClass(this, EzvizAddActivity.class);
                startActivity(intent);
                break;
            }
            case "EN_HW": {
                Intent intent = new Intent(this, AirRadioAddActivity.class);
                intent.putExtra("type", type);
                startActivity(intent);
                break;
            }
            case "GM_HW":
            case "GM_KD":
            case "SD_HW":
            case "SD_KD":
            case "GW_ZJ01": {
                Intent intent = new Intent();
                intent.putExtra("type", type);
                intent.setClass(this, NBIOTAddActivity.class);
                startActivity(intent);
                break;
            }
            case "GW_LG": {
                Intent intent = new Intent(this, LegrandGatewayAddActivity.class);
                intent.putExtra("type", type);
                startActivity(intent);
                break;
            }
            case "GW_OR": {
                Intent intent = new Intent();
                intent.putExtra("type", type);
                intent.setClass(this, GatewayOrviboAddActivity.class);
                startActivity(intent);
                break;
            }
            case "GW_YQ": {
                Intent intent = new Intent();
                intent.putExtra("type", type);
                intent.setClass(this, YQGatewayAddActivity.class);
                startActivity(intent);
                break;
            }
            case "GW_ZT": {
                Intent intent = new Intent(AddDeviceActivity.this, ZTGatewayAddActivity.class);
                intent.putExtra("type", type);
                startActivity(intent);
                break;
            }
            case "LB_TM":
            case "LB_XB":
            case "LB_XD": {
                Intent intent = new Intent();
                intent.putExtra("type", type);
                intent.setClass(this, LoudspeakerBoxAddActivity.class);
                startActivity(intent);
                break;
            }
            // These types reach this point only after a scan. onDeviceTypeSelected sends them to
            // QRCodeActivity first, and this branch then runs from the bind-check callback or from
            // ContinueAddListener, with the scanned id.
            case "LC_AH":
            case "LC_AY": {
                Intent intent = new Intent();
                intent.putExtra("type", type);
                intent.putExtra("deviceId", deviceId);
                intent.setClass(this, WozailockAddActivity.class);
                startActivity(intent);
                break;
            }
            case "LC_DH": {
                Intent intent = new Intent();
                intent.putExtra("type", type);
                intent.putExtra("deviceId", deviceId);
                intent.setClass(this, K5LockAddActivity.class);
                startActivity(intent);
                break;
            }
            case "LC_LS": {
                Intent intent = new Intent();
                intent.putExtra("type", type);
                intent.setClass(this, LSLockAddActivity.class);
                startActivity(intent);
                break;
            }
            case "RC_OC":
            case "RC_OR": {
                Intent rcintent = new Intent();
                rcintent.putExtra("type", type);
                rcintent.setClass(this, OrviboCubeAddActivity.class);
                startActivity(rcintent);
                break;
            }
            case "GW_WL02":
            case "GW_WL04": {
                Intent gatewayIntent = new Intent(this, GatewayWLAddActivity.class);
                gatewayIntent.putExtra("type", type);
                startActivity(gatewayIntent);
                break;
            }
            // Unlisted types fall through silently, so a catalog entry with an unmapped type does
            // nothing when chosen.
            default:
                break;
        }
    }

    /**
     * 处理二维码的结果
     *
     * @param content  扫描内容
     * @param typeDesc 设备类型
     */
    private void handleScanResult(String content, String typeDesc) {
        if (TextUtils.isEmpty(content)) {
            return;
        }
        if (content.startsWith("https://") || content.startsWith("http://localhost")) {
            openPadAuth(content, typeDesc);
            return;
        }
        // 匹配id在二维码中编码的情况
        String deviceType = DeviceTypeIdUtil.findTypeByDeviceId(content);
        // When the id matches a known type, the bind state is checked before adding; otherwise a
        // toast reports an unrecognised code and nothing starts.
        if (deviceType != null) {
            checkBindAndAdd(deviceType, content);
        } else {
            ToastUtil.showToast("无法识别的二维码");
        }
    }

    /**
     * 打开授权页面认证
     */
    private void openPadAuth(String data, String type) {
        // Accepts only URLs that begin with baseUrl + "?key=", or localhost URLs containing
        // "?key="; any other https content from handleScanResult is dropped with no feedback.
        if (data.startsWith(ApiUrls.baseUrl + "?key=") ||
                (data.startsWith("http://localhost") && data.contains("?key="))) {
            Uri uri = Uri.parse(data);
            String qrCode = uri.getQueryParameter("key");
            Intent intent = new Intent();
            intent.putExtra("qrCode", qrCode);
            intent.putExtra("device_type", type);
            intent.setClass(this, WozaipadAuthActivity.class);
            startActivityForResult(intent, REQ_GO_PAD_AUTH);
        }
    }

    /**
     * 检查设备绑定状态后跳转
     */
    private void checkBindAndAdd(String type, String deviceId) {
        // Shows a loading dialog tagged "get_data". CheckBindCallback dismisses it under the same
        // tag on both success and failure, so the two tags must stay equal.
        DialogManager.showLoading(this, "get_data");
        // The callback keeps this activity, the type and the id, so the add screen can be started
        // from here once the reply arrives.
        DeviceRepository.getInstance().checkBindState(deviceId, new CheckBindCallback(this, type, deviceId));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results other than RESULT_OK are ignored for all three request codes.
        if (resultCode == RESULT_OK) {
            // 获取二维码内容请求
            if (requestCode == REQ_SCAN_QR_CODE) {
                // The scanned text decides the type here; the returned "type" matters only if the
                // content turns out to be a URL.
                String qrContent = data.getStringExtra("content");
                String qrCodeType = data.getStringExtra("type");
                handleScanResult(qrContent, qrCodeType);
            }  else if (requestCode == REQ_SCAN_QR_CODE_OTHER) {

                String qrCodeType = data.getStringExtra("type");
                String code = data.getStringExtra("content");
                // Here the code must be a valid id for the type returned with it before the bind
                // check runs; a mismatch shows a toast and stops.
                if(DeviceTypeIdUtil.isValidDeviceIdForType(qrCodeType,code)){
                    checkBindAndAdd(qrCodeType, code);
                }else{
                    ToastUtil.showToast("二维码与设备类型不符合，无法识别");
                }


            } else if (requestCode == REQ_GO_PAD_AUTH) {
                if (data != null) {
                    // Reads the authorization screen's "type": 1 finishes this activity, and 2
                    // starts a new scan for the returned "device_type" under REQ_SCAN_QR_CODE. Any
                    // other value, including the default 0, does nothing.
                    int resultType = data.getIntExtra("type", 0);
                    if (resultType == 1) {
                        finish();
                    } else if (resultType == 2) {
                        String deviceType = data.getStringExtra("device_type");
                        startActivityForResult(new Intent(this, QRCodeActivity.class)
                                .putExtra("type", deviceType), REQ_SCAN_QR_CODE);
                    }
                }
            }
        }
    }

}

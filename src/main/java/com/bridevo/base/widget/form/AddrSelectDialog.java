/*
 * Dialog with two wheels that picks a province and then a city in it, returning or accepting the
 * pair as one joined string. Two parallel arrays give each province a key and a display name; the
 * key is used to find that province's city string array. The city wheel's items are reloaded
 * whenever the province wheel changes.
 */
package com.bridevo.base.widget.form;

import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;

import com.jayfeng.lesscode.core.ac;
import com.jayfeng.lesscode.core.t;
import com.bridevo.base.R;
import com.bridevo.base.widget.CommonDialog;
import com.bridevo.base.widget.wheel.OnWheelChangedListener;
import com.bridevo.base.widget.wheel.WheelView;
import com.bridevo.base.widget.wheel.adapters.ArrayWheelAdapter;

public class AddrSelectDialog extends CommonDialog implements OnWheelChangedListener {

    private View container;
    private WheelView provinceWheelView;
    private WheelView cityWheelView;

    /**
     * Same order and length as provinceText (34 entries), so index i in one matches index i in the
     * other.
     */
    private String[] provinceKey = new String[]{
            "Beijing", "Shanghai", "Tianjin", "Chongqing", "Hebei", "Shanxi",
            "Neimenggu", "Liaoning", "Jilin", "Heilongjiang", "Jiangsu", "Zhejiang",
            "Anhui", "Fujian", "Jiangxi", "Shandong", "Henan", "Hubei", "Hunan", "Guangdong",
            "Guangxi", "Hainan", "Sichuan", "Guizhou", "Yunnan", "Xizang", "Shanx",
            "Gansu", "Ningxia", "Qinghai", "Xinjiang", "Xianggang", "Aomen", "Taiwan"
    };

    private String[] provinceText = new String[]{
            "北京", "上海", "天津", "重庆", "河北", "山西", "内蒙古", "辽宁", "吉林", "黑龙江",
            "江苏", "浙江", "安徽", "福建", "江西", "山东", "河南", "湖北", "湖南", "广东",
            "广西", "海南", "四川", "贵州", "云南", "西藏", "陕西", "甘肃", "宁夏", "青海",
            "新疆", "香港", "澳门", "台湾"
    };

    public AddrSelectDialog(Context ctx) {
        super(ctx);
        init();
    }

    public AddrSelectDialog(Context ctx, int themeRes) {
        super(ctx, themeRes);
        init();
    }

    public AddrSelectDialog(Context ctx, boolean cancel, DialogInterface.OnCancelListener canListener) {
        super(ctx, cancel, canListener);
        init();
    }

    private void init() {
        container = LayoutInflater.from(getContext()).inflate(R.layout.view_dialog_select_scope, null);

        provinceWheelView = ac.a(container, R.id.wheelview_min);
        cityWheelView = ac.a(container, R.id.wheelview_max);

        provinceWheelView.addChangingListener(this);
        provinceWheelView.setViewAdapter(new ArrayWheelAdapter(getContext(), provinceText));
        // Starts with the Beijing cities because the province wheel starts at index 0, which is
        // Beijing.
        cityWheelView.setViewAdapter(new ArrayWheelAdapter(getContext(),
                getContext().getResources().getStringArray(R.array.Beijing)));

        customContainer.addView(container);
        customContainer.setVisibility(View.VISIBLE);
        textContainer.setVisibility(View.GONE);
        hideCancelButton();
    }

    @Override
    public void onChanged(WheelView wv, int oldV, int newV) {
        // Reads the province wheel's current item rather than using newV. It moves the city wheel
        // back to its first item because the old city index may not exist in the new list.
        int i = provinceWheelView.getCurrentItem();
        String key = provinceKey[i];
        cityWheelView.setViewAdapter(new ArrayWheelAdapter(getContext(),
                getContext().getResources().getStringArray(t.a(getContext(), key, t.a_2.ARRAY))));
        cityWheelView.setCurrentItem(0);
    }

    public String getSelectedValue() {
        String s1, s2;
        int i1 = provinceWheelView.getCurrentItem();
        String key = provinceKey[i1];
        s1 = provinceText[i1];
        int i2 = cityWheelView.getCurrentItem();
        // The city array is loaded again for the current province, so the city index matches the
        // wheel's list. For example, province index 0 gives 北京 followed by the chosen city's name.
        s2 = getContext().getResources().getStringArray(t.a(getContext(), key, t.a_2.ARRAY))[i2];
        return s1 + s2;
    }

    public void setSelectedValue(String value) {
        if (TextUtils.isEmpty(value))
            return;

        // The first province whose name appears in value wins, with index 0 when none does. The
        // city search also falls back to 0 and skips empty entries.
        int p = 0;
        String pt;
        for (int i = 0; i < provinceText.length; i++) {
            pt = provinceText[i];
            if (value.contains(pt)) {
                p = i;
                break;
            }
        }

        String pk = provinceKey[p];
        String[] arr = getContext().getResources().getStringArray(t.a(getContext(), pk, t.a_2.ARRAY));
        int c = 0;
        for (int i = 0; i < arr.length; i++) {
            if (!TextUtils.isEmpty(arr[i]) && value.contains(arr[i])) {
                c = i;
                break;
            }
        }

        // The city is set last, because any onChanged call from the province wheel resets the city
        // to item 0.
        provinceWheelView.setCurrentItem(p);
        cityWheelView.setCurrentItem(c);
    }
}

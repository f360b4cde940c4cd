/*
 * Shows two pages, a boy tab and a girl tab, in a ViewPager kept in step with two radio buttons,
 * and fetches the personals list from the server. requestNetworkData runs on every onCreateView
 * and on each UpdatePersonals event. It hands its result to subscribers by posting
 * UpdateNewPersonals on the default EventBus rather than touching views. Each
 * UpdateNoticeVisitEvent is forwarded to the server as a posted JSON string. onCreate registers
 * with EventBus and gives the activity to the inherited spiceManager; onDestroy calls
 * unRegistEventBus and stopSpiceManager.
 */
package com.bridevo.base.fragment;

import android.os.Bundle;
import android.support.v4.b.ah;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.RadioButton;
import android.widget.TextView;

import com.g.a.a.c.a.e;
import com.g.a.a.e.b.c_2;
import com.jayfeng.lesscode.core.ac;
import com.jayfeng.lesscode.core.x;
import com.bridevo.base.R;
import com.bridevo.base.adapter.PersonalsSortPagerAdapter;
import com.bridevo.base.config.WebConfig;
import com.bridevo.base.event.UpdateNewPersonals;
import com.bridevo.base.event.UpdateNoticeVisitEvent;
import com.bridevo.base.event.UpdatePersonals;
import com.bridevo.base.webservices.JsonRequest;
import com.bridevo.base.webservices.json.NewPersonalsDataListJson;
import com.bridevo.base.webservices.json.NewPersonalsListJson;
import com.bridevo.base.webservices.json.StringJson;

import de.greenrobot.event.EventBus;
import java.util.HashMap;

public class TabNoticeFragment extends ExtendBaseFragment implements
        CompoundButton.OnCheckedChangeListener {

    /**
     * These are page indexes in the pager. onPageSelected compares against the literals 0 and 1,
     * which must match them.
     */
    public static final int TAB_POS_BOY = 0;    // 男生标签页
    public static final int TAB_POS_GIRL = 1;   // 女生标签页

    /**
     * 内容viewPager控件
     */
    private ViewPager viewPager;

    /**
     * 男生标签按钮
     */
    RadioButton boyTabBtn;
    /**
     * 女生标签按钮
     */
    RadioButton girlTabBtn;

    /**
     * viewpager适配器
     */
    private ah pagerAdapter;

    private TextView moreView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        registEventBus();
        // spiceManager is inherited from ExtendBaseFragment. It gets the activity here, before
        // onCreateView issues the first request.
        spiceManager.a(getActivity());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_tab_notice, container, false);
        viewPager = ac.a(view, R.id.viewpager);

        boyTabBtn = ac.a(view, R.id.notice_boy_btn);
        girlTabBtn = ac.a(view, R.id.notice_girl_btn);

        moreView = ac.a(view, R.id.more_details);

        boyTabBtn.setOnCheckedChangeListener(this);
        girlTabBtn.setOnCheckedChangeListener(this);

        // This runs on every view creation, so rebuilding the view after it was destroyed requests
        // the list again.
        requestNetworkData();

        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Built on getChildFragmentManager, so the page fragments are children of this fragment.
        pagerAdapter = new PersonalsSortPagerAdapter(getChildFragmentManager());
        // Keeps up to ten pages on each side of the current one alive, so with two pages neither
        // is destroyed when switching tabs.
        viewPager.setOffscreenPageLimit(10);
        viewPager.setAdapter(pagerAdapter);
        viewPager.setOnPageChangeListener(new ViewPager.f() {
            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {
            }

            @Override
            public void onPageSelected(int arg0) {
                // Swiping checks the matching button, whose onCheckedChanged calls setCurrentItem
                // on the page already shown. ViewPager returns early for the current item, so the
                // two listeners do not loop.
                if (arg0 == 0) {
                    boyTabBtn.setChecked(true);
                } else if (arg0 == 1) {
                    girlTabBtn.setChecked(true);
                }
            }

            @Override
            public void onPageScrollStateChanged(int arg0) {

            }
        });


        moreView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });


    }


    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

        // Unchecking a button also fires this listener; the guard lets only the newly checked
        // button move the pager.
        if (isChecked) {
            int id = buttonView.getId();

            if (id == R.id.notice_boy_btn) {
                viewPager.setCurrentItem(TAB_POS_BOY);

            } else if (id == R.id.notice_girl_btn) {
                viewPager.setCurrentItem(TAB_POS_GIRL);
            }
        }

    }


    /**
     * 请求服务器的数据
     */
    private void requestNetworkData() {

        JsonRequest personalsInfoJsonRequest = new JsonRequest(NewPersonalsListJson.class);
        personalsInfoJsonRequest.setUrl(WebConfig.getPersonalsInfoListUrl(1, "101", 100));
        spiceManager.a(personalsInfoJsonRequest,
                new c_2<NewPersonalsListJson>() {
                    @Override
                    public void onRequestFailure(e spiceException) {
                        x.a(getActivity(), "加载征友数据失败");
                        spiceException.printStackTrace();
                    }

                    @Override
                    public void onRequestSuccess(NewPersonalsListJson billDetailListJson) {
                        // 获取数据
                        NewPersonalsDataListJson BillList = WebConfig.getJsonResult(billDetailListJson);

                        if (BillList == null) {
                            x.a(getActivity(), "加载征友数据失败");
                        } else {
                            UpdateNewPersonals personals = new UpdateNewPersonals();
                            personals.setPersonalsList(BillList.getData());
                            // The list is published as UpdateNewPersonals on the default EventBus
                            // instead of being bound to a view here.
                            EventBus.getDefault().post(personals);
                        }

                    }
                });
    }


    /**
     * 更新用户征友浏览数据
     */
    private void updataUserRersonalsData(String type, String ids) {
        JsonRequest requestUpdate = new JsonRequest(StringJson.class);
        HashMap hashMap = new HashMap();
        // The data value is a JSON string built by concatenation. For example, type "2" and ids
        // "10" give { "type" :"2" ,"ids":"10" }.
        hashMap.put("data", "{ \"type\" :\"" + type + "\" ,\"ids\":\"" + ids + "\" }");
        requestUpdate.setPostParameters(hashMap);
        requestUpdate.setUrl(WebConfig.getUpdataUserRersonalsUrl());
        spiceManager.a(requestUpdate,
                new c_2<StringJson>() {
                    @Override
                    public void onRequestFailure(e spiceException) {
                        spiceException.printStackTrace();
                    }

                    @Override
                    public void onRequestSuccess(StringJson requestJson) {
                        if (requestJson.getCode() == 200) {
                        }
                    }
                });
    }

    @Override
    public void onDestroy() {
        // Unregisters from EventBus and stops spiceManager before super.onDestroy.
        unRegistEventBus();
        stopSpiceManager();
        super.onDestroy();
    }


    /**
     * 更新浏览过的个人信息
     */
    public void onEvent(UpdateNoticeVisitEvent updateNoticeVisitEvent) {

        // Appending "" turns the event's type into a string, so 2 becomes "2".
        updataUserRersonalsData(updateNoticeVisitEvent.getType() + "", updateNoticeVisitEvent.getIds());

    }


    /**
     * 更新征友数据
     */
    public void onEvent(UpdatePersonals psersonals) {
        // 重新请求网络数据
        requestNetworkData();
    }


}

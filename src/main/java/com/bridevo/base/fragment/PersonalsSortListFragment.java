/*
 * Shows a ranked list of Personals for one sex, chosen by the "sex" fragment argument. The data
 * does not come from a direct request here: pulling to refresh posts UpdatePersonals on the
 * EventBus, and the list is rebuilt when an UpdateNewPersonals event arrives. Tapping a row opens
 * the profile activity only when the list's sex equals Config.getRevertSex(). The fragment
 * registers on the bus in onCreate and unregisters in onDestroy, and it calls spiceManager.a in
 * onStart and stopSpiceManager in onStop.
 */
package com.bridevo.base.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.f.a.b.d_2;
import com.jayfeng.lesscode.core.ac;
import com.jayfeng.lesscode.core.c_2;
import com.jayfeng.lesscode.core.j;
import com.bridevo.base.R;
import com.bridevo.base.config.Config;
import com.bridevo.base.config.WebConfig;
import com.bridevo.base.event.UpdateNewPersonals;
import com.bridevo.base.event.UpdatePersonals;
import com.bridevo.base.model.Personals;
import com.bridevo.base.util.TimeUtil;

import de.greenrobot.event.EventBus;
import in.srain.cube.views.ptr.PtrClassicFrameLayout;
import in.srain.cube.views.ptr.b_2;

import java.util.ArrayList;
import java.util.List;

public class PersonalsSortListFragment extends ExtendBaseFragment {

    String sex;
    Intent intent;
    View errorView;
    ListView listView;
    PtrClassicFrameLayout ptrFrame;
    private View footerView;
    private List<Personals> listData;
    private BaseAdapter adapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        registEventBus();

        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        // Builds listViewPullHeader, which must exist before setHeaderView and ptrFrame.a use it
        // below.
        initListViewPullHeader();

        // Requires arguments carrying "sex"; that value decides both which list onEvent shows and
        // whether rows respond to taps.
        sex = getArguments().getString("sex");
        // Inflate the layout for this fragment
        View root = inflater.inflate(R.layout.fragment_personals_sort, container, false);
        listView = (ListView) ac.a(root, R.id.listview);
        errorView = ac.a(root, R.id.error);
        footerView = LayoutInflater.from(getActivity()).inflate(R.layout.app_list_footer, null, false);

        ptrFrame = (PtrClassicFrameLayout) ac.a(root, R.id.fragment_rotate_header_with_listview_frame);
        ptrFrame.setLastUpdateTimeRelateObject(this);
        ptrFrame.setPtrHandler(new b_2() {
            @Override
            public void onRefreshBegin(in.srain.cube.views.ptr.c_2 frame) {
                // A refresh only asks for new data; the list changes later in onEvent, and the
                // error view is hidden in the meantime.
                EventBus.getDefault().post(new UpdatePersonals());

                errorView.setVisibility(View.GONE);

                if (ptrFrame.c())
                    ptrFrame.d();
            }

            @Override
            public boolean checkCanDoRefresh(in.srain.cube.views.ptr.c_2 frame, View content, View header) {
                // Whether a pull may start is judged on listView, the scrollable content inside
                // the frame.
                return b_2.checkContentCanBePulledDown(frame, listView, header);
            }
        });
        ptrFrame.setHeaderView(listViewPullHeader);
        ptrFrame.a(listViewPullHeader);

        return root;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    final void goInfo(int position) {
        intent = new Intent();
        intent.setClassName(getActivity().getPackageName(), getString(
                R.string.class_profile_activity));
        // position indexes listData, the list last passed to fillAdapterToListView, so this works
        // only after data has arrived.
        intent.putExtra("user_id", listData.get(position).getId());
        intent.putExtra("user_name", listData.get(position).getUser_name());
        getActivity().startActivity(intent);
    }

    private void fillAdapterToListView(ArrayList<Personals> listCache) {
        if (listCache == null) {
            return;
        }

        listData = listCache;
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, final int position,
                    long id) {
                // Taps open a profile only on the list whose sex matches Config.getRevertSex(); on
                // the other list they do nothing.
                if (Config.getRevertSex().equals(sex)) {
                    goInfo(position);
                }
            }
        });

        adapter = c_2.a(getActivity(), listData, R.layout.fragment_personals_sort_list_item, new c_2.a_2<Personals>() {

            @Override
            public View getView(int position, View convertView, c_2.f helper, Personals item) {
                ImageView img = (ImageView) helper.a(convertView, R.id.img);
                ImageView sortImgv = (ImageView) helper.a(convertView, R.id.sort_imgv);
                TextView titleTextv = (TextView) helper.a(convertView, R.id.title);
                TextView profileTextv = (TextView) helper.a(convertView, R.id.profile_text);
                TextView updateTimeTextv = (TextView) helper.a(convertView, R.id.update_time);
                TextView sortTextView = (TextView) helper.a(convertView, R.id.sort_texv);

                // The tag holds the raw img path, not the built URL, so a recycled row with the
                // same path skips the load call.
                if (img.getTag() == null || !img.getTag().equals(item.getImg())) {
                    String imgUrl = WebConfig.getSuitableImageUrlByWidth(
                            WebConfig.sDomainMuaiImage + item.getImg(), j.a(66.0F));
                    d_2.a().a(imgUrl, img);
                    img.setTag(item.getImg());
                }

                try {
                    // update_time is in seconds and is multiplied by 1000 to get milliseconds,
                    // e.g. "1500" becomes 1500000. A value that does not parse is printed, and the
                    // text view keeps whatever it showed before.
                    updateTimeTextv
                            .setText(TimeUtil.getDescTime(Long.parseLong(item.getUpdate_time()) * 1000L));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                titleTextv.setText(item.getUser_name());
                profileTextv.setText(Config.formatUserAgeHeightIncome(item.getAge(),
                        item.getHeight(), null));

                // The first three rows show rank images 1 to 3, and later rows show their 1-based
                // rank as text, e.g. position 3 shows "4".
                if (position == 0) {
                    sortImgv.setVisibility(View.VISIBLE);
                    sortTextView.setVisibility(View.GONE);
                    sortImgv.setImageResource(R.mipmap.find_im_ranking1);
                } else if (position == 1) {
                    sortImgv.setVisibility(View.VISIBLE);
                    sortTextView.setVisibility(View.GONE);
                    sortImgv.setImageResource(R.mipmap.find_im_ranking2);
                } else if (position == 2) {
                    sortImgv.setVisibility(View.VISIBLE);
                    sortTextView.setVisibility(View.GONE);
                    sortImgv.setImageResource(R.mipmap.find_im_ranking3);
                } else {
                    sortImgv.setVisibility(View.GONE);
                    sortTextView.setVisibility(View.VISIBLE);
                    sortTextView.setText((position + 1) + "");
                }
                return convertView;
            }

        });

        listView.setAdapter(adapter);
    }

    @Override
    public void onStart() {
        spiceManager.a(getActivity());

        super.onStart();
    }

    @Override
    public void onStop() {
        stopSpiceManager();

        super.onStop();
    }

    @Override
    public void onDestroy() {
        unRegistEventBus();

        super.onDestroy();
    }

    public void onEvent(UpdateNewPersonals event) {
        // "1" selects the male list, and any other sex, including null, gets the female list; the
        // error view is hidden whichever list is shown.
        if ("1".equals(sex)) {
            fillAdapterToListView(event.getPersonalsList().getMale());
        } else {
            fillAdapterToListView(event.getPersonalsList().getFemale());
        }

        errorView.setVisibility(View.GONE);
    }
}

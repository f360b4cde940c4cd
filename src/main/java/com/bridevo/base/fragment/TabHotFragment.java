/*
 * Builds a menu screen with a fixed header title and a set of tappable containers, each of which
 * opens another activity. onCreateView looks up the views, sets the task title by the current
 * user's sex and registers this fragment as the single click listener for every container. onClick
 * then routes on the clicked view's id. One entry first checks a user power and shows a VIP dialog
 * instead when it is lacking.
 */
package com.bridevo.base.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jayfeng.lesscode.core.ac;
import com.bridevo.base.R;
import com.bridevo.base.activity.FlyPlayActivity;
import com.bridevo.base.activity.HornActivity;
import com.bridevo.base.activity.NearByActivity;
import com.bridevo.base.activity.QiangBangActivity;
import com.bridevo.base.activity.SearchActivity;
import com.bridevo.base.config.Config;
import com.bridevo.base.widget.HeaderView;

public class TabHotFragment extends BaseFragment implements View.OnClickListener{

    private HeaderView headerView;
    private View focusContainer, taskContainer, hornContainer, beautyMallContainer;
    private TextView task_title;
    private RelativeLayout red_juguangdeng,red_zhenxinhua;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_pl_hot, container, false);

        headerView = (HeaderView) ac.a(view, R.id.header);
        headerView.setTitle("寻找");

        focusContainer = ac.a(view, R.id.focus_container);
        taskContainer = ac.a(view, R.id.task_container);
        hornContainer = ac.a(view, R.id.horn_container);

        red_juguangdeng = (RelativeLayout) ac.a(view, R.id.red_juguangdeng);
        red_zhenxinhua = (RelativeLayout) ac.a(view, R.id.red_zhenxinhua);
        task_title = (TextView) ac.a(view, R.id.task_title);

        hornContainer = ac.a(view, R.id.horn_container);
        beautyMallContainer = ac.a(view, R.id.beauty_mall_container);

        // getSex must be non-null; "0" selects the first title and any other value the second.
        if (Config.getUser().getSex().equals("0")) {
            task_title.setText("众里寻他");
        } else {
            task_title.setText("众里寻她");
        }

        focusContainer.setOnClickListener(this);
        taskContainer.setOnClickListener(this);
        hornContainer.setOnClickListener(this);
        beautyMallContainer.setOnClickListener(this);


        red_juguangdeng.setOnClickListener(this);
        red_zhenxinhua.setOnClickListener(this);


        return view;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.focus_container) {
            Intent intent = new Intent();
            // The target activity is named by a string resource rather than a class reference, so
            // it is set in resources.
            intent.setClassName(getActivity().getPackageName(), getActivity().getString(R.string.class_focus_activity));
            startActivity(intent);
        } else if (id == R.id.task_container) {
            startActivity(new Intent(getActivity(), SearchActivity.class));
        } else if (id == R.id.horn_container) {
            startActivity(new Intent(getActivity(), HornActivity.class));
        } else if (id == R.id.red_juguangdeng) {
            Intent i = new Intent();
            startActivity(new Intent(getActivity(), QiangBangActivity.class));
        } else if (id == R.id.red_zhenxinhua) {
            // Without power 22 the user sees the VIP dialog with the "private" tag instead of the
            // activity.
            if (!Config.haveUserPower(22)) {
                showVipCommonDialog(getString(R.string.dialog_private_truth_condition_text), "private");
            } else {
                startActivity(new Intent(getActivity(), FlyPlayActivity.class));
            }
        } else if (id == R.id.beauty_mall_container) {
            // The beauty mall container opens NearByActivity.
            startActivity(new Intent(getActivity(), NearByActivity.class));
        }
    }
}

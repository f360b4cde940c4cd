/*
 * Fills the inherited nearby-users list with one row per User, showing photo, name, distance,
 * height, education, a video or audio badge and a greeting button. It overrides the
 * HomeNearbyFragment hook that receives a loaded page of users, replaces listData and adapter, and
 * attaches the new adapter to listView; a null list leaves the current adapter in place.
 */
package com.bridevo.base.fragment;

import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.f.a.b.d_2;
import com.jayfeng.lesscode.core.c_2;
import com.jayfeng.lesscode.core.j;
import com.bridevo.base.R;
import com.bridevo.base.business.HelloBusiness;
import com.bridevo.base.config.WebConfig;
import com.bridevo.base.model.User;
import com.bridevo.base.webservices.json.wapper.PagerJson;

import java.util.List;

public class PLNearbyFragment extends HomeNearbyFragment {

    @Override
    protected void fillAdapterToListView(List<User> userList, PagerJson pager) {
        if (userList == null) {
            return;
        }

        listData = userList;

        // A new adapter is built on each call, bound to the list just passed in, and the row
        // layout is inflated from home_fragment_main_list_item_right.
        adapter = c_2.a(getActivity(), listData, R.layout.home_fragment_main_list_item_right, new c_2.a_2<User>() {

            @Override
            public View getView(int position, View convertView, c_2.f helper, User item) {
                ImageView imgImgv = (ImageView) helper.a(convertView, R.id.img);
                ImageView hiLikeImgv = (ImageView) helper.a(convertView, R.id.hi_like);

                TextView titleTextv = (TextView) helper.a(convertView, R.id.title);
                TextView ageTextv = (TextView) helper.a(convertView, R.id.age);
                TextView heightTexv = (TextView) helper.a(convertView, R.id.height);
                TextView addressTextv = (TextView) helper.a(convertView, R.id.address);
                TextView distanceTextv = (TextView) helper.a(convertView, R.id.distance);
                ImageView audioBg1 = (ImageView) helper.a(convertView, R.id.audio_bg1);
                ImageView videoBg1 = (ImageView) helper.a(convertView, R.id.video_bg1);

                if (item != null) {
                    // The video badge takes priority over the audio one: a non-empty URL other
                    // than "0" shows video and hides audio, and the audio URL is checked only when
                    // there is no video.
                    if (!TextUtils.isEmpty(item.getVideo_url()) && !"0".equals(item.getVideo_url())) {
                        videoBg1.setVisibility(View.VISIBLE);
                        audioBg1.setVisibility(View.GONE);
                    } else {
                        videoBg1.setVisibility(View.GONE);
                        if (!TextUtils.isEmpty(item.getAudio_url()) && !"0".equals(item.getAudio_url())) {
                            audioBg1.setVisibility(View.VISIBLE);
                        } else {
                            audioBg1.setVisibility(View.GONE);
                        }
                    }

                    // The built URL is stored as the view's tag, so a recycled row that already
                    // shows the same URL skips the load call.
                    String imgUrl = WebConfig.getSuitableImageUrlByWidth(WebConfig.sDomainMuaiImage + item.getImg(), j.a(160.0F));
                    if (imgImgv.getTag() == null || !imgImgv.getTag().equals(imgUrl)) {
                        d_2.a().a(imgUrl, imgImgv);
                        imgImgv.setTag(imgUrl);
                    }
                    imgImgv.setVisibility(View.VISIBLE);

                    titleTextv.setText(item.getUser_name());
                    // Distance is shown as given with "km" appended, e.g. "3.2" becomes "3.2km".
                    distanceTextv.setText(item.getDistance() + "km");

                    // A height of "0" means unset and hides the view; any other value is shown
                    // with "cm", e.g. "170" becomes "170cm".
                    if ("0".equals(item.getHeight())) {
                        heightTexv.setVisibility(View.GONE);
                    } else {
                        heightTexv.setText(item.getHeight() + "cm");
                        heightTexv.setVisibility(View.VISIBLE);
                    }

                    // the address field shows the education
                    if (TextUtils.isEmpty(item.getEdu())) {
                        addressTextv.setVisibility(View.GONE);
                    } else {
                        addressTextv.setVisibility(View.VISIBLE);
                        addressTextv.setText(item.getEdu());
                    }

                    // Users already greeted get the on icon, a disabled button and no click
                    // listener; others get likeClickListener. In both cases the row's User is
                    // stored as the button's tag.
                    boolean isHello = HelloBusiness.isHelloed(item.getId());
                    hiLikeImgv.setImageResource(isHello ? R.mipmap.hi_on_big : R.mipmap.hi_off_big);
                    hiLikeImgv.setEnabled(!isHello);
                    hiLikeImgv.setOnClickListener(!isHello ? likeClickListener : null);
                    hiLikeImgv.setTag(item);
                }
                return convertView;
            }
        });

        listView.setAdapter(adapter);
    }

}

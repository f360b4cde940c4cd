package com.bridevo.base.adapter;

import android.os.Handler;
import android.support.v4.view.ak;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.f.a.b.d_2;
import com.jayfeng.lesscode.core.ac;
import com.bridevo.base.R;
import com.bridevo.base.config.Config;
import com.bridevo.base.config.WebConfig;

import java.util.List;

/**
 * 相册大图浏览: one prepared page view per image. Each page loads its url (a path under the image
 * domain, or a full http/file url) into its image, and a tap on it sends an empty message to
 * the handler (the gallery toggles its header).
 */
public class AlbumPagerAdapter extends ak {

    private List<View> views;
    private Handler handler;
    private List<String> urls;

    public AlbumPagerAdapter(List<View> views, Handler handler, List<String> urls) {
        this.views = views;
        this.handler = handler;
        this.urls = urls;
    }

    @Override
    public int getCount() {
        return views == null ? 0 : views.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View page = views.get(position);
        if (page.getParent() == null) {
            container.addView(page);
        }
        ImageView imageView = (ImageView) ac.a(page, R.id.image);
        if (position < urls.size()) {
            String url = urls.get(position);
            if (url != null && !url.startsWith("http") && !url.startsWith("file://")) {
                url = WebConfig.sDomainMuaiImage + url;
            }
            d_2.a().a(url, imageView, Config.getFullScreenImageOptions());
        }
        page.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (handler != null) {
                    handler.sendEmptyMessage(0);
                }
            }
        });
        return page;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }
}

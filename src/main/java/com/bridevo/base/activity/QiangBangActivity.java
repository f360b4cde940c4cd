/*
 * Shows a two-page ViewPager under two tab headers whose text and underline colours mark the
 * current page. Taps on a header and swipes both go through changeState, so the headers and the
 * pager stay in step. A tap sets the colours and then the page, and a swipe reports its page
 * through onPageSelected. The two tab labels trade places when the user's sex setting is "0", and
 * the back icon is tinted white and closes the screen.
 */
package com.bridevo.base.activity;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jayfeng.lesscode.core.ac;
import com.jayfeng.lesscode.core.k;
import com.bridevo.base.R;
import com.bridevo.base.adapter.QiangBangPagerAdapter;
import com.bridevo.base.config.Config;

public class QiangBangActivity extends ExtendBaseActivity {

	private TextView tv_tuijian, tv_fujing;
	private View line_tuijian, line_fujing;
	private LinearLayout ll_tuijian;
	private LinearLayout ll_fujing ;
	private ImageView left;
	/**
	 * Assigned only after the header listeners are set. They can still use it, because taps arrive
	 * after onCreate returns.
	 */
	ViewPager viewPager;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_qiangbang);
		ll_tuijian = (LinearLayout) ac.a(this,R.id.ll_tuijian);
		tv_tuijian = (TextView) ac.a(this,R.id.tv_tuijian);
		line_tuijian = ac.a(this,R.id.line_tuijian);

		ll_fujing = (LinearLayout) ac.a(this,R.id.ll_fujing);
		tv_fujing = (TextView) ac.a(this,R.id.tv_fujing);
		line_fujing = ac.a(this,R.id.line_fujing);

		ll_tuijian.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				changeState(0);
				viewPager.setCurrentItem(0);
			}
		});
		ll_fujing.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				changeState(1);
				viewPager.setCurrentItem(1);
			}
		});

		// Colours the first tab as current before the pager exists, which works because
		// changeState touches only the header views.
		changeState(0);

		left = (ImageView) ac.a(this, R.id.left);
		Drawable icon = k.a(getResources().getDrawable(R.mipmap.nav_btn_return_normal),getResources().getColorStateList(R.color.global_primary_text_color_white));  
		left.setImageDrawable(icon);
		left.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		viewPager = (ViewPager) ac.a(this,R.id.viewpager);
		
		// The first tab reads "女神榜" and the second "男神榜", unless getUserSex() returns "0", in
		// which case they trade places. equals is called on that result, so it must not be null.
		String tuijian = "女神榜";
		String fujing = "男神榜";
		
		if(Config.getUserSex().equals("0")){
			tuijian = "男神榜";
			fujing = "女神榜";
		}
		tv_tuijian.setText(tuijian);
		tv_fujing.setText(fujing);
		
		
		
		viewPager.setAdapter(new QiangBangPagerAdapter(getSupportFragmentManager()));
		viewPager.setOffscreenPageLimit(0);
		viewPager.setOnPageChangeListener(new ViewPager.f() {
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

			}

			@Override
			public void onPageSelected(int position) {
				// Swipes land here, so the headers follow the pager without a tap. A tap may also
				// reach this with the page it already set, and that only re-applies the same
				// colours.
				changeState(position);
			}

			@Override
			public void onPageScrollStateChanged(int state) {

			}
		});
	}

	/**
	 * Page 0 whitens the first tab's text and underline and dims the second; page 1 does the
	 * reverse. Any other value changes nothing, so a third page would leave the colours as they
	 * were.
	 */
	final void changeState(int page) {
		if (page == 0) {
			tv_tuijian.setTextColor(getResources().getColor(R.color.global_primary_text_color_white));
			line_tuijian.setBackgroundColor(getResources().getColor(R.color.global_primary_text_color_white));

			tv_fujing.setTextColor(getResources().getColor(R.color.uncheck));
			line_fujing.setBackgroundColor(getResources().getColor(R.color.global_primary_color));
		} else if (page == 1) {
			tv_tuijian.setTextColor(getResources().getColor(R.color.uncheck));
			line_fujing.setBackgroundColor(getResources().getColor(R.color.global_primary_text_color_white));

			tv_fujing.setTextColor(getResources().getColor(R.color.global_primary_text_color_white));
			line_tuijian.setBackgroundColor(getResources().getColor(R.color.global_primary_color));
		}
	}

}

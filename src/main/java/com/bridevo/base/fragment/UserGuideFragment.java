/*
 * Displays one page of a user guide, showing the drawable whose id arrives in the fragment
 * arguments under KEY. The enter button is visible only on the page whose drawable matches the
 * last entry of Config.getUserGuideDrawable(). Tapping it opens the main activity when the host
 * activity's intent carried user_guide=1 and the registration activity otherwise, then finishes
 * the host.
 */
package com.bridevo.base.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.jayfeng.lesscode.core.t;
import com.bridevo.base.R;
import com.bridevo.base.config.Config;

public class UserGuideFragment extends ExtendBaseFragment{
	
	public static final String KEY="user_guide_fragment";
	private int mDrawableId;
	private ImageView mImage;
	private TextView mEnter;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// getArguments() must be non-null here; a missing KEY gives 0.
		mDrawableId=getArguments().getInt(KEY);
		// The extra is read once, at creation; any value other than 1, including the default 0
		// when the extra is absent, sends the enter button to registration.
		toActivity=getActivity().getIntent().getIntExtra("user_guide", 0);
	}
	
	int toActivity=0;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view=inflater.inflate(R.layout.fragment_user_guide, container, false);
		
		mImage=(ImageView) view.findViewById(R.id.image);
		mImage.setImageResource(mDrawableId);
		mEnter=(TextView) view.findViewById(R.id.enter);
		mEnter.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(toActivity==1){
					Intent intent=new Intent();
					// The target class name comes from a string resource and is resolved inside
					// this app's own package.
					intent.setClassName(getActivity().getPackageName(), getString(R.string.class_main_activity));
					startActivity(intent);
				}else{
					Intent intent=new Intent();
					intent.setClassName(getActivity().getPackageName(), getString(R.string.class_regist_activity));
					startActivity(intent);
				}
				// Runs after either branch, so the guide host is closed whichever activity was
				// opened.
				getActivity().finish();
			}
		});
		if(mDrawableId==t.a(getActivity(), Config.getUserGuideDrawable()[Config.getUserGuideDrawable().length-1],t.a_2.MIPMAP)){
			mEnter.setVisibility(View.VISIBLE);
		}else{
			mEnter.setVisibility(View.GONE);
		}
		
		return view;
	}

	
}

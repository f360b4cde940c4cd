/*
 * Shows the nearby screen by setting its layout and placing a new PLNearbyFragment into the
 * R.id.fragments container under the tag "home" in onCreate.
 */
package com.bridevo.base.activity;

import android.os.Bundle;

import com.bridevo.base.R;
import com.bridevo.base.fragment.PLNearbyFragment;

public class NearByActivity extends ExtendBaseActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_nearby);

		initFragment();
	}

	protected void initFragment(){
		PLNearbyFragment nearbyFragment = new PLNearbyFragment();
		getSupportFragmentManager().a().a(R.id.fragments, nearbyFragment, "home").b();
	}
}

package com.bridevo.base.activity;

import android.view.View;

class ChanPingActivity$12 implements android.view.View.OnClickListener {
	final ChanPingActivity activity;
	
	ChanPingActivity$12(ChanPingActivity chanpingactivity) {
		activity = chanpingactivity;
	}

	@Override
	public void onClick(View v) {
	}
}

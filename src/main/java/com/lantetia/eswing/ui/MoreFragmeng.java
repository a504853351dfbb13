/*
 * A tab of rows that each open their own screen. onCreateView makes the fragment the click
 * listener of six rows, and onClick picks the activity to start from the clicked view's id.
 */
package com.lantetia.eswing.ui;

import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.lantetia.eswing.R;

/**
 * MainActivity's third tab: rows that open the information screens.
 */
public class MoreFragmeng extends Fragment implements View.OnClickListener {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_more, container, false);
		// Each id registered here needs a case in onClick; an id with no case falls to default and
		// does nothing.
		rootView.findViewById(R.id.more_introduction).setOnClickListener(this);
		rootView.findViewById(R.id.more_guide).setOnClickListener(this);
		rootView.findViewById(R.id.more_video).setOnClickListener(this);
		rootView.findViewById(R.id.more_help).setOnClickListener(this);
		rootView.findViewById(R.id.more_wechat).setOnClickListener(this);
		rootView.findViewById(R.id.more_facebook).setOnClickListener(this);
		return rootView;
	}

	@Override
	public void onClick(View v) {
		// A switch on resource ids needs them to be compile-time constants, which they are in an
		// app module but not in an Android library module.
		switch (v.getId()) {
			case R.id.more_introduction:
				startActivity(new Intent(getActivity(), IntroductionActivity.class));
				break;
			// The guide is the first-launch welcome screen, opened again with the reviewMode extra
			// set.
			case R.id.more_guide:
				// In review mode the guide only closes; the first-launch flag stays as it is.
				startActivity(new Intent(getActivity(), WelcomeIntroductionActivity.class)
						.putExtra("reviewMode", true));
				break;
			case R.id.more_video:
				startActivity(new Intent(getActivity(), SettingVideoActivity.class));
				break;
			case R.id.more_help:
				startActivity(new Intent(getActivity(), HelpActivity.class));
				break;
			case R.id.more_wechat:
				startActivity(new Intent(getActivity(), SettingChatActivity.class));
				break;
			case R.id.more_facebook:
				startActivity(new Intent(getActivity(), SettingFacebook.class));
				break;
			default:
				break;
		}
	}
}

/*
 * Upgrade notice for members who are not premium. It shows an animated HTML message, a logout
 * button and a Continue button that only closes this screen.
 */
package com.evranor.ui;

import android.os.Bundle;
import android.text.Html;
import android.view.Menu;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.evranor.common.AppState;

public class PremiumUpgradeActivity extends MainActivity implements View.OnClickListener {
	
	private ImageView ivLogout;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		setOrientation();
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_premium_upgrade);
		initialization();
	}

	private void initialization() {
		// The user name row is hidden, although its text is still filled in below.
		findViewById(R.id.llUserName).setVisibility(View.GONE);
		ivLogout = (ImageView) findViewById(R.id.ivLogout);
		ivLogout.setOnClickListener(this);
		findViewById(R.id.btnContinue).setOnClickListener(this);
		((TextView) findViewById(R.id.tvMessage)).setText(Html.fromHtml(getString(R.string.upgrade_message)));
		Animation anim = AnimationUtils.loadAnimation(this, R.anim.scaleanim);
		((TextView) findViewById(R.id.tvMessage)).startAnimation(anim);
		// LoginActivity opens this screen before it sets AppState's loginData, so that value can
		// be null here. The exception is then caught and the greeting is left unset.
		try {
			((TextView) findViewById(R.id.tvUserName)).setText("Welcome, " + AppState.getInstance().loginData.fullName + "!");
		} catch (Exception er) {
			er.printStackTrace();
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.premium_upgrade, menu);
		return true;
	}

	@Override
	public void onClick(View v) {
		if (v == ivLogout) {
			logoutAndExit();
		} else if (v == findViewById(R.id.btnContinue)) {
			
			// Continue only finishes this screen and starts no other activity.
			finish();
		}
	}

}

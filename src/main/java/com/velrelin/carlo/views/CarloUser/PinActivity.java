/*
 * Has no logic of its own: it installs its layout, and the screens shown there choose their steps
 * from this activity's intent.
 */
package com.velrelin.carlo.views.CarloUser;

import android.os.Bundle;

import com.velrelin.carlo.R;

/**
 * Hosts the PIN flow (graph res/xml/nav_pin.xml): set or change the payment PIN, switch biometric
 * unlock on or off, and the PIN-protected account changes. The fragments read the "navigate_to"
 * extra to choose how the flow ends: "from_menu" goes back to the PIN start screen,
 * "from_signing" opens HomeActivity, anything else finishes with RESULT_OK.
 */
public final class PinActivity extends HiltBaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Set before super.onCreate, as in every activity of this package; swapping the two would
		// leave the base class without a content view during its onCreate.
		setContentView(R.layout.activity_pin);
		super.onCreate(savedInstanceState);
	}
}

/*
 * Shows the wallet fragment inside the container. It is added only on first creation, because
 * after recreation the FragmentManager restores the existing fragment.
 */
package com.dalrerio.tabhost.persontab;

import android.app.Activity;
import android.app.FragmentManager;
import android.os.Bundle;

import com.dalrerio.R;

public class PersonWallet extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.person_wallet_container);
		FragmentManager manager = getFragmentManager();
		if (savedInstanceState == null) {
			manager.beginTransaction().add(R.id.container, new PersonWalletFragment()).commit();
		}
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();

	}
}

/*
 * Hosts the game download screen: the activity inflates its layout and, only when there is no
 * saved state, adds a LifeGameDownloadFragment to the container view under the tag "download".
 */
package com.dalrerio.tabhost.lifetab;

import android.app.Activity;
import android.app.FragmentManager;
import android.os.Bundle;

import com.dalrerio.R;

public class LifeGameDownload extends Activity {
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.life_game_download);
		
		LifeGameDownloadFragment lifeGameDownloadFragment=new LifeGameDownloadFragment();
		FragmentManager fragmentManager=getFragmentManager();
		if (savedInstanceState == null) {
			fragmentManager.beginTransaction().add(R.id.container, lifeGameDownloadFragment,"download").commit();
		}
	}

	
}

/*
 * Shows the gm_mediainfo_header layout through BaseActivity, with no other behaviour.
 */
package net.welvetix.app;

import android.os.Bundle;

public class MediaInfoActivity extends BaseActivity{

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.gm_mediainfo_header);
		
		
	}
}

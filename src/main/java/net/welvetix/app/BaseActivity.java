/*
 * Base for the app's activities: it logs each subclass's class name on creation and gives
 * subclasses an empty click handler to override.
 */
package net.welvetix.app;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.View;

public class BaseActivity extends Activity implements View.OnClickListener{

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.i("TAG", getClass().getName());
	}

	@Override
	public void onClick(View v) {
		
	}

}

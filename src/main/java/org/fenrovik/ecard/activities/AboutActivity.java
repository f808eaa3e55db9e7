/*
 * Sets the content view from the layout AppSkinConfig picks for this activity. It titles the
 * screen with the about string and fills the version view with the version label, a space and the
 * app version string.
 */
package org.fenrovik.ecard.activities;

import android.os.Bundle;
import android.widget.TextView;

import org.fenrovik.ecard.AppSkinConfig;
import org.fenrovik.ecard.R;

/**
 * Shows the app's version and the about texts.
 */
public class AboutActivity extends ECardActivity
{
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(AppSkinConfig.getLayout(this));
		setTitle(R.string.about);
		((TextView) findViewById(R.id.about_version)).setText(getString(R.string.version) + " " + getString(R.string.app_version));
	}
}

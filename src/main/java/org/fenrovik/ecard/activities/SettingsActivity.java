/*
 * Settings screen where two toggles store their preference the moment they change and the other
 * buttons open sub-screens or outside pages. Nothing is saved when the screen closes, because each
 * toggle change is written as it happens.
 */
package org.fenrovik.ecard.activities;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.ToggleButton;

import org.fenrovik.ecard.AppSkinConfig;
import org.fenrovik.ecard.R;
import org.fenrovik.ecard.Settings;
import org.fenrovik.ecard.tools.Helper;

public class SettingsActivity extends ECardActivity
{
	/**
	 * Writes the toggle state at once, with no separate confirm step.
	 */
	private OnCheckedChangeListener toggleMyEcardListener = new OnCheckedChangeListener()
	{
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
		{
			Settings.setMyEcardOnStart(getApplicationContext(), isChecked);
		}
	};
	private OnCheckedChangeListener toggleFullscreenListener = new OnCheckedChangeListener()
	{
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
		{
			Settings.setFullscreen(getApplicationContext(), isChecked);
			// The warning toast appears on every change, whether fullscreen is turned on or off.
			Helper.toast(getApplicationContext(), R.string.fullscreen_warning);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(AppSkinConfig.getLayout(this));
		setTitle(R.string.settings);
		ToggleButton toggleMyEcard = (ToggleButton) findViewById(R.id.toggle_myecard);
		ToggleButton toggleFullscreen = (ToggleButton) findViewById(R.id.toggle_fullscreen);
		toggleMyEcard.setChecked(Settings.isMyEcardOnStart(this));
		toggleFullscreen.setChecked(Settings.isFullscreen(this));
		// Listeners are attached only after setChecked, so restoring the saved state neither
		// writes it back nor shows the fullscreen toast.
		toggleMyEcard.setOnCheckedChangeListener(toggleMyEcardListener);
		toggleFullscreen.setOnCheckedChangeListener(toggleFullscreenListener);
	}

	public void onManageGroupsClick(View v)
	{
		Intent intent = new Intent(this, ManageTagsActivity.class);
		startActivity(intent);
	}

	public void onNameFormatClick(View v)
	{
		Intent intent = new Intent(this, NameFormatConfigActivity.class);
		startActivity(intent);
	}

	public void onAppSkinClick(View v)
	{
		Intent intent = new Intent(this, AppSkinConfigActivity.class);
		startActivity(intent);
	}

	public void onDonateClick(View v)
	{
		// The donate page address is a fixed base plus the donate_link string resource, opened by
		// whatever app handles the view intent.
		startActivity(new Intent(Intent.ACTION_VIEW,
				Uri.parse("https://www.paypal.com/cgi-bin/webscr?cmd=_s-xclick&hosted_button_id=" + getString(R.string.donate_link))));
	}

	public void onFeedbackClick(View v)
	{
		try {
			// The market URI needs an installed app to handle it. Without one, startActivity
			// throws ActivityNotFoundException, which shows a toast instead of crashing.
			startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + getString(R.string.app_ref))));
		} catch (ActivityNotFoundException e) {
			Helper.toast(this, R.string.no_app);
		}
	}

	public void onHelpClick(View v)
	{
		Intent intent = new Intent(this, HelpActivity.class);
		startActivity(intent);
	}

	public void onAboutClick(View v)
	{
		Intent intent = new Intent(this, AboutActivity.class);
		startActivity(intent);
	}

}

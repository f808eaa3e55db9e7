/*
 * Lets the user pick the app skin from a radio group. On creation the stored skin is pre-checked,
 * and Done or Back saves the choice, sets the skin-changed flag and closes the screen.
 */
package org.fenrovik.ecard.activities;

import android.os.Bundle;
import android.view.View;
import android.widget.RadioGroup;

import org.fenrovik.ecard.AppSkinConfig;
import org.fenrovik.ecard.AppSkinConfig.AppSkin;
import org.fenrovik.ecard.R;
import org.fenrovik.ecard.Settings;

public class AppSkinConfigActivity extends ECardActivity
{
	private RadioGroup radioGroup;
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(AppSkinConfig.getLayout(this));
		
		setTitle(R.string.app_skin);
		showDoneButton();
		radioGroup	= (RadioGroup) findViewById(R.id.radio_group);
		AppSkin	appSkin = Settings.getAppSkin(this);
		if (AppSkin.SKIN_LIGHT.equals(appSkin))
			radioGroup.check(R.id.light);
		else if (AppSkin.SKIN_DARK.equals(appSkin))
			radioGroup.check(R.id.dark);
	}
	

	
	public void onDoneClick(View view)
	{
		int	id	= radioGroup.getCheckedRadioButtonId();
		// Falls back to light when neither button is checked.
		AppSkin	appSkin = AppSkin.SKIN_LIGHT;
		if (id == R.id.light)
			appSkin	= AppSkin.SKIN_LIGHT;
		else if (id == R.id.dark)
			appSkin	= AppSkin.SKIN_DARK;
		Settings.setAppSkin(this, appSkin);
		// Set on every save, even when the chosen skin matches the stored one.
		AppSkinConfig.skinChanged = true;
		finish();
	}
	@Override
	public void onBackPressed()
	{
		// Back saves the choice just as Done does. The null view is fine because onDoneClick never
		// reads its argument.
		onDoneClick(null);
	}
	
}

/*
 * Shows a radio group of name formats with the saved one checked, and stores the checked one on
 * Done or Back. The i-th radio child stands for NameFormat.values()[i], so the layout's buttons
 * must follow the enum's order.
 */
package org.fenrovik.ecard.activities;

import android.os.Bundle;
import android.view.View;
import android.widget.RadioGroup;

import org.fenrovik.ecard.AppSkinConfig;
import org.fenrovik.ecard.ECard.NameFormat;
import org.fenrovik.ecard.R;
import org.fenrovik.ecard.Settings;

public class NameFormatConfigActivity extends ECardActivity
{
	private RadioGroup radioGroup;

	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(AppSkinConfig.getLayout(this));
		setTitle(R.string.name_format);
		showDoneButton();
		radioGroup = (RadioGroup) findViewById(R.id.radio_group);
		NameFormat nameFormat = Settings.getNameFormat(this);
		// The ordinal picks the child by index, and check() needs that child's view id.
		radioGroup.check(radioGroup.getChildAt(nameFormat.ordinal()).getId());
	}

	public void onDoneClick(View v)
	{
		int radioButtonId = radioGroup.getCheckedRadioButtonId();
		// If no child matches the checked id, for example -1 when nothing is checked, the default
		// format is stored.
		NameFormat nameFormat = NameFormat.getDefault();
		for (int i = 0; i < radioGroup.getChildCount(); i++) {
			if (radioGroup.getChildAt(i).getId() == radioButtonId)
				nameFormat = NameFormat.values()[i];
		}
		Settings.setNameFormat(this, nameFormat);
		finish();
	}

	@Override
	public void onBackPressed()
	{
		onDoneClick(null);
	}

}

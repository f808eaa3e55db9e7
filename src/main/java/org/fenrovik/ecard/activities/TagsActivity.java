/*
 * Shows a checkbox for each available tag, pre-checks the ones passed in the "tags" extra, and
 * returns the edited list with RESULT_DONE. The `initializing` flag mutes the shared checkbox
 * listener while onCreate sets the starting states, so only user taps change `tags`.
 */
package org.fenrovik.ecard.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.LinearLayout;

import java.util.ArrayList;

import org.fenrovik.ecard.AppSkinConfig;
import org.fenrovik.ecard.R;
import org.fenrovik.ecard.Settings;

public class TagsActivity extends ECardActivity
{
	private boolean initializing = true;
	private ArrayList<String> tags;

	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(AppSkinConfig.getLayout(this));
		setTitle(R.string.select_tags);
		showDoneButton();
		LinearLayout layout = (LinearLayout) findViewById(R.id.layout);
		tags = getIntent().getStringArrayListExtra("tags");
		// Without a "tags" extra, every box starts unchecked.
		if (tags == null)
			tags = new ArrayList<String>();
		ArrayList<String> availableTags = Settings.getAvailableTags(getApplicationContext());
		for (String availableTag : availableTags) {
			// A delimiter goes before every checkbox except the first, since the layout is empty
			// only before the first item is added.
			if (layout.getChildCount() > 0)
				getLayoutInflater().inflate(AppSkinConfig.getLayout(this, R.layout.list_delimiter), layout, true);
			// attachToRoot is false so inflate returns the CheckBox itself rather than the parent
			// layout, which lets it be cast and set up before addView.
			CheckBox tagItem = (CheckBox) getLayoutInflater().inflate(AppSkinConfig.getLayout(this, R.layout.tag_item), layout, false);
			tagItem.setText(availableTag);
			tagItem.setOnCheckedChangeListener(tagCheckedListener);
			tagItem.setChecked(tags.contains(availableTag));
			layout.addView(tagItem);
		}
		initializing = false;
	}

	public void onDoneClick(View v)
	{
		Intent data = new Intent();
		data.putExtra("tags", tags);
		setResult(RESULT_DONE, data);
		finish();
	}

	private OnCheckedChangeListener tagCheckedListener = new OnCheckedChangeListener()
	{
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
		{
			if (initializing)
				return;
			String tag = buttonView.getText().toString();
			if (isChecked) {
				// Duplicates are never added. Passed-in tags that are not among the available tags
				// have no checkbox, so they stay in the result untouched.
				if (!tags.contains(tag))
					tags.add(tag);
			} else
				while (tags.remove(tag));
		}
	};
}

/*
 * Lets the user edit, add, remove and reorder the list of available tags. Each stored tag string
 * is wrapped in a TagHolder, and the adapter works on the same `tags` list, so its edits, removals
 * and drops change that list directly. Finishing by Done or Back writes the list back to Settings.
 */
package org.fenrovik.ecard.activities;

import android.os.Bundle;
import android.view.View;

import java.util.ArrayList;

import org.fenrovik.ecard.AppSkinConfig;
import org.fenrovik.ecard.R;
import org.fenrovik.ecard.Settings;
import org.fenrovik.ecard.adapters.ManageTagsAdapter;
import org.fenrovik.ecard.tools.TouchListView;
import org.fenrovik.ecard.tools.TouchListView.DropListener;

public class ManageTagsActivity extends ECardActivity implements DropListener
{
	/**
	 * Mutable box for one tag, so the adapter's text watcher can overwrite the text in place as
	 * the user types.
	 */
	public class TagHolder
	{
		public String tag;

		public TagHolder(String tag)
		{
			this.tag = tag;
		}
	}

	private ArrayList<TagHolder> tags;
	private ManageTagsAdapter adapter;

	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(AppSkinConfig.getLayout(this));
		setTitle(R.string.manage_tags);
		showDoneButton();
		TouchListView list = (TouchListView) findViewById(R.id.list);
		ArrayList<String> tagStrs = Settings.getAvailableTags(getApplicationContext());
		tags = new ArrayList<TagHolder>();
		for (String tagStr : tagStrs) {
			tags.add(new TagHolder(tagStr));
		}
		adapter = new ManageTagsAdapter(this, tags);
		// The footer holds the add row and sits after all tag rows, so list positions at or past
		// tags.size() belong to it.
		list.addFooterView(getLayoutInflater().inflate(AppSkinConfig.getLayout(this, R.layout.tag_add), null));
		list.setAdapter(adapter);
		list.setDropListener(this);
	}

	public void onDoneClick(View v)
	{
		ArrayList<String> tagStrs = new ArrayList<String>();
		// Blank tags, such as rows added by onAddClick but never typed into, are skipped when
		// saving.
		for (TagHolder tag : tags)
			if (!tag.tag.equals(""))
				tagStrs.add(tag.tag);
		Settings.setAvailableTags(getApplicationContext(), tagStrs);
		finish();
	}

	@Override
	public void onBackPressed()
	{
		// Back saves exactly as Done does, so leaving the screen always keeps the edits.
		onDoneClick(null);
	}

	public void onAddClick(View v)
	{
		adapter.add(new TagHolder(""));
	}

	public void drop(int from, int to)
	{
		// A drop past the last tag, for example onto the footer, is clamped: with 4 tags, to = 6
		// becomes 3 and the item moves to the end.
		if (to >= tags.size())
			to = tags.size() - 1;
		if (from == to)
			return;
		// Remove-then-insert shifts the indices: with A,B,C, dragging from 0 to 2 removes A to get
		// B,C and then inserts at 2, giving B,C,A.
		TagHolder item = adapter.getItem(from);
		adapter.remove(item);
		adapter.insert(item, to);
	}

}

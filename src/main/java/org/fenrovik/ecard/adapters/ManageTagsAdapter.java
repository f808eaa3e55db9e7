/*
 * Shows each TagHolder as an editable row with a remove icon, working on the same list the
 * activity holds. Typing writes straight into the holder, and add, insert and remove are
 * overridden to change that list and then refresh the view. The super constructor gets no list, so
 * the overridden getCount and getItem feed the rows, not ArrayAdapter's own storage.
 */
package org.fenrovik.ecard.adapters;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.EditText;

import java.util.ArrayList;

import org.fenrovik.ecard.AppSkinConfig;
import org.fenrovik.ecard.R;
import org.fenrovik.ecard.activities.ManageTagsActivity.TagHolder;

public class ManageTagsAdapter extends ArrayAdapter<TagHolder> implements OnClickListener
{
	private final LayoutInflater inflater;
	private ArrayList<TagHolder> items;

	public ManageTagsAdapter(Context context, ArrayList<TagHolder> items)
	{
		super(context, R.layout.tag_item_manage, R.id.text1);
		inflater = LayoutInflater.from(context);
		this.items = items;
	}

	public View getView(int position, View convertView, ViewGroup parent)
	{
		// A fresh row is inflated on every call and convertView is never reused. A reused EditText
		// would keep an earlier holder's TextWatcher and write edits into the wrong tag.
		View v = inflater.inflate(AppSkinConfig.getLayout(getContext(), R.layout.tag_item_manage), null);
		EditText text = (EditText) v.findViewById(R.id.text1);
		View removeIcon = v.findViewById(R.id.remove_icon);
		final TagHolder item = items.get(position);
		text.setText(item.tag);
		removeIcon.setOnClickListener(this);
		// The holder is stored on the icon's view tag, so the single shared onClick knows which
		// row to remove.
		removeIcon.setTag(item);
		text.addTextChangedListener(new TextWatcher()
		{
			public void onTextChanged(CharSequence s, int start, int before, int count)
			{
				// Each keystroke is stored right away, so the activity sees the current text
				// whenever it saves.
				item.tag = s.toString();
			}

			public void beforeTextChanged(CharSequence s, int start, int count, int after)
			{
			}

			public void afterTextChanged(Editable s)
			{
			}
		});
		return v;
	}

	public int getCount()
	{
		return items.size();
	}

	public TagHolder getItem(int position)
	{
		return items.get(position);
	}

	public long getItemId(int position)
	{
		return position;
	}

	@Override
	public void insert(TagHolder object, int index)
	{
		items.add(index, object);
		notifyDataSetChanged();
	}

	@Override
	public void remove(TagHolder object)
	{
		// Matching uses TagHolder's inherited identity equals, so of two holders with the same
		// text only the chosen one is removed.
		items.remove(object);
		notifyDataSetChanged();
	}

	@Override
	public void add(TagHolder object)
	{
		items.add(object);
		notifyDataSetChanged();
	}

	public void onClick(View v)
	{
		final TagHolder item = (TagHolder) v.getTag();
		showRemoveDialog(item);
	}

	private void showRemoveDialog(final TagHolder item)
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
		// The question is followed by the tag's text on a second line.
		builder.setMessage(getContext().getResources().getString(R.string.remove_tag_question) + "\n" + item.tag).setCancelable(true)
				.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener()
				{
					public void onClick(final DialogInterface dialog, final int id)
					{
						// Going through the overridden remove updates the shared list and
						// refreshes the rows.
						remove(item);
					}
				}).setNegativeButton(R.string.no, null);
		builder.create().show();
	}

}

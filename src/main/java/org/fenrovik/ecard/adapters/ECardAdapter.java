/*
 * Renders a mixed list: ECard items become name rows with an arrow, and String items become bold
 * section headers. Both kinds share one TextView layout, and a recycled convertView may come from
 * either kind, so each branch resets the text, drawable, background and typeface. The name format
 * is read once in the constructor, so a later settings change shows only in a new adapter.
 */
package org.fenrovik.ecard.adapters;

import android.content.Context;
import android.graphics.Typeface;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.ArrayList;

import org.fenrovik.ecard.AppSkinConfig;
import org.fenrovik.ecard.ECard;
import org.fenrovik.ecard.ECard.NameFormat;
import org.fenrovik.ecard.R;
import org.fenrovik.ecard.Settings;

public class ECardAdapter extends ArrayAdapter<Object>
{
	private LayoutInflater inflater;
	private ArrayList<Object> items;
	private NameFormat nameFormat;

	public ECardAdapter(Context context, ArrayList<Object> items)
	{
		super(context, 0, items);
		inflater = LayoutInflater.from(context);
		this.items = items;
		nameFormat = Settings.getNameFormat(context);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		// The ecard_item layout must inflate to a bare TextView, as the cast below requires.
		if (convertView == null)
			convertView = inflater.inflate(AppSkinConfig.getLayout(getContext(), R.layout.ecard_item), null);
		TextView textView = (TextView) convertView;
		Object item = items.get(position);
		if (item instanceof ECard) {
			ECard ecardItem = (ECard) item;
			String name = ecardItem.getDisplayName(nameFormat);
			// The card stored as "mine.vcf" gets the me_note text added in parentheses after its
			// display name.
			if ("mine.vcf".equals(ecardItem.fileName))
				name += " (" + inflater.getContext().getString(R.string.me_note) + ")";
			textView.setText(name);
			textView.setCompoundDrawablesWithIntrinsicBounds(0, 0, AppSkinConfig.getDrawable(getContext(), R.drawable.arrow_r), 0);
			textView.setBackgroundColor(AppSkinConfig.getColor(getContext(), R.color.list_item));
			textView.setTypeface(Typeface.DEFAULT);
		} else if (item instanceof String) {
			String stringItem = (String) item;
			// Headers are wrapped in <big> and parsed as HTML, so any markup characters in the
			// header string are interpreted rather than shown literally.
			textView.setText(Html.fromHtml("<big>" + stringItem + "</big>"));
			textView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
			textView.setBackgroundColor(AppSkinConfig.getColor(getContext(), R.color.list_header));
			textView.setTypeface(Typeface.DEFAULT_BOLD);
		} else
			throw new RuntimeException("Bad type for ECardAdapter: " + item.getClass().getCanonicalName());
		return convertView;
	}

	public int getCount()
	{
		return items.size();
	}

	public Object getItem(int position)
	{
		return items.get(position);
	}

	public long getItemId(int position)
	{
		// Ids are just positions, so they do not stay with an item when the list changes.
		return position;
	}

}

/*
 * Shows every stored contact in a list grouped by tag and, in landscape, in a page-by-page pager
 * built from the same cards. showEcards builds `items`, a flat list of section-header strings and
 * ECard objects. The list adapter, both click handlers and the pager all read that one list, so
 * list positions index straight into it. onResume rebuilds it only when the tag list or name
 * format changed or the shared refresh flag is set. A result of RESULT_REFRESH or a removal from
 * the long-press menu also rebuilds it.
 */
package org.fenrovik.ecard.activities;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.Collections;

import org.fenrovik.ecard.AppSkinConfig;
import org.fenrovik.ecard.ECard;
import org.fenrovik.ecard.ECardActions;
import org.fenrovik.ecard.R;
import org.fenrovik.ecard.Settings;
import org.fenrovik.ecard.adapters.ECardAdapter;
import org.fenrovik.ecard.adapters.ECardPagerAdapter;

public class ContactsActivity extends ECardFragmentActivity implements
		android.widget.AdapterView.OnItemClickListener,
		android.widget.AdapterView.OnItemLongClickListener {

	private View mainLayout;
	private ListView list;
	private View emptyText;
	private ViewPager pager;
	private ECardPagerAdapter adapter;
	
	/**
	 * Page source for the pager adapter. It is cleared and refilled in place, and the pager
	 * adapter is created with it only once.
	 */
	private ArrayList<ECard> ecards = new ArrayList<ECard>();
	private ArrayList<String> availableTags;
	private ECard.NameFormat nameFormat;
	/**
	 * Header strings sit right before the cards of their section, and positions here must match
	 * what the list adapter shows.
	 */
	private ArrayList<Object> items; // ECard or string (tag name passed to list)

	/**
	 * Passed to the long-press action menu so the list and pager are rebuilt after that menu runs
	 * it.
	 */
	private Runnable afterRemoveAction = new Runnable() {
		@Override
		public void run() {
			showEcards();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(AppSkinConfig.getLayout(this));
		showPlusButton();

		list = (ListView) findViewById(R.id.list);
		emptyText = findViewById(R.id.empty_text);
		pager = (ViewPager)findViewById(R.id.pager);
		mainLayout = findViewById(R.id.main_layout);
		list.setOnItemClickListener(this);
		list.setOnItemLongClickListener(this);
	}

	@Override
	protected void onResume() {
		ArrayList<String> newAvailableTags = Settings.getAvailableTags(getApplicationContext());
		ECard.NameFormat newNameFormat = Settings
				.getNameFormat(getApplicationContext());

		// ArrayList.equals is order-sensitive, so a reordered but otherwise equal tag list also
		// forces a rebuild.
		if (availableTags == null || !availableTags.equals(newAvailableTags)
				|| nameFormat == null || nameFormat != newNameFormat
				|| ECard.mineChangedRefreshContacts) {
			availableTags = newAvailableTags;
			nameFormat = newNameFormat;
			// Clearing the static flag before rebuilding makes one change trigger exactly one
			// refresh.
			ECard.mineChangedRefreshContacts = false;
			showEcards();
		}
		
		// Runs on every resume, whether or not the list was rebuilt.
		updateGuiByOrientation(getResources().getConfiguration());
		
		super.onResume();
	}

	private void showEcards() {
		ArrayList<ECard> ecards = Settings.getAllEcards(getApplicationContext());
		// Publishes the chosen format through a static field before the sort and before the list
		// adapter is built.
		ECard.currentNameFormat = nameFormat;
		Collections.sort(ecards);
		items = new ArrayList<Object>();

		boolean untaggedLabelShown = false;
		// First pass collects cards with no tag list, or with none of the available tags, under a
		// single UNTAGGED header. The header is added only when at least one such card exists.
		// Example: available [work, family] and a card tagged [old] lands here.
		for (ECard ecard : ecards) {
			if (ecard.tags != null
					&& hasSomeAvailableTag(availableTags, ecard.tags))
				continue;
			if (!untaggedLabelShown) {
				items.add(getString(R.string.UNTAGGED));
				untaggedLabelShown = true;
			}
			items.add(ecard);
		}

		ArrayList<String> availableTags = Settings.getAvailableTags(getApplicationContext());
		// Second pass adds one section per available tag in settings order, with a header only
		// when the tag has cards. A card tagged [work, family] appears in both sections, and so
		// twice in items.
		for (String availableTag : availableTags) {
			boolean tagLabelShown = false;
			for (ECard ecard : ecards) {
				// A card without a tag list was listed as untagged above.
				if (ecard.tags == null || !ecard.tags.contains(availableTag)) {
					continue;
				}
				if (!tagLabelShown) {
					items.add(availableTag);
					tagLabelShown = true;
				}
				items.add(ecard);
			}
		}

		list.setAdapter(new ECardAdapter(this, items));

		// The empty message shows only when neither pass added anything.
		emptyText.setVisibility(items.size() == 0 ? View.VISIBLE : View.GONE);

		showWebECards();
	}

	/**
	 * Returns true on the first card tag found among the available ones. An empty card tag list
	 * gives false.
	 */
	private boolean hasSomeAvailableTag(ArrayList<String> availableTags,
			ArrayList<String> ecardTags) {
		for (String ecardTag : ecardTags) {
			if (availableTags.contains(ecardTag))
				return true;
		}
		return false;
	}

	/**
	 * Copies only ECard entries from items in list order, duplicates included, so pages follow the
	 * list without headers. Any exception is printed and the pager is left as it was.
	 */
	private void showWebECards() {
		try {
			ecards.clear();
			for(Object item : items) {
				if(item instanceof ECard) {
					ecards.add((ECard)item);
				}
			}
			if(adapter == null) {
				adapter = new ECardPagerAdapter(getSupportFragmentManager(), ecards);
				pager.setAdapter(adapter);
			} else {
				adapter.notifyDataSetChanged();
			}
		} catch(Exception ex) {
			ex.printStackTrace();
		}
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		Object objectItem = items.get(position);
		// Taps on header rows are ignored.
		if (objectItem instanceof ECard) {
			ECard ecardItem = (ECard) objectItem;
			Intent intent = new Intent(this, ContactActivity.class);
			intent.putExtra(ECARD, ecardItem);
			startActivityForResult(intent, 0);
		}
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view,
			int position, long id) {
		// Returning false for a header row leaves the long press unconsumed.
		boolean processed = false;
		Object objectItem = items.get(position);
		if (objectItem instanceof ECard) {
			ECard ecardItem = (ECard) objectItem;
			ECardActions.showMenu(this, ecardItem, afterRemoveAction);
			processed = true;
		}
		return processed;
	}
	
	public void onPlusClick(View view) {
		// Opens the editor with request code 0; the rebuild on return comes from onActivityResult.
		Intent intent = new Intent(this, ContactEditActivity.class);
		startActivityForResult(intent, 0);
	}
	
	@Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
    	// requestCode is not checked, so any launched activity returning RESULT_REFRESH rebuilds
    	// the list.
    	if(resultCode == RESULT_REFRESH) {
    		showEcards();	
    	}
    }
	
	@Override
    public void onConfigurationChanged(final Configuration newConfig)	{
        updateGuiByOrientation(newConfig);
        super.onConfigurationChanged(newConfig);
    }
	
	private void updateGuiByOrientation(Configuration configuration) {
        // The main layout shows only in portrait and the pager only in landscape. Any other
        // orientation value hides both.
        mainLayout.setVisibility((configuration.orientation == Configuration.ORIENTATION_PORTRAIT) ?  View.VISIBLE : View.GONE);
        pager.setVisibility((configuration.orientation != Configuration.ORIENTATION_LANDSCAPE) ?  View.GONE : View.VISIBLE);
    }
}

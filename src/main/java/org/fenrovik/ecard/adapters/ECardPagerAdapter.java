/*
 * Supplies one ECardFragment per card in the given list, passing the card and that card's own skin
 * id as fragment arguments.
 */
package org.fenrovik.ecard.adapters;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import java.util.ArrayList;

import org.fenrovik.ecard.ECard;
import org.fenrovik.ecard.ECardFragment;

public class ECardPagerAdapter extends FragmentStatePagerAdapter
{
	private ArrayList<ECard> ecards;

	public ECardPagerAdapter(FragmentManager fm, ArrayList<ECard> ecards)
	{
		super(fm);
		this.ecards = ecards;
	}

	@Override
	public int getItemPosition(Object object)
	{
		// POSITION_NONE makes every notifyDataSetChanged recreate all pages, so changes to the
		// cards or to the list show even though item positions are not tracked.
		return POSITION_NONE;
	}

	public int getCount()
	{
		return ecards.size();
	}

	public Fragment getItem(int position)
	{
		Fragment fragment = new ECardFragment();
		Bundle args = new Bundle();
		args.putParcelable("ecard", ecards.get(position));
		args.putInt("skinId", ecards.get(position).getSkinId());
		fragment.setArguments(args);
		return fragment;
	}

}

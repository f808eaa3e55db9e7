/*
 * Pages show one card once per skin, with position n drawn using skin n, for skinCount pages in
 * all. As a FragmentPagerAdapter it keeps the visited page fragments alive rather than recreating
 * them from saved state.
 */
package org.fenrovik.ecard.adapters;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import org.fenrovik.ecard.ECard;
import org.fenrovik.ecard.ECardFragment;

public class ECardSkinPagerAdapter extends FragmentPagerAdapter
{
	private ECard ecard;
	private int skinCount;

	public ECardSkinPagerAdapter(FragmentManager fm, ECard ecard, int skinCount)
	{
		super(fm);
		this.ecard = ecard;
		this.skinCount = skinCount;
	}

	public int getCount()
	{
		return skinCount;
	}

	public Fragment getItem(int position)
	{
		Fragment fragment = new ECardFragment();
		Bundle args = new Bundle();
		args.putParcelable("ecard", ecard);
		args.putInt("skinId", position);
		fragment.setArguments(args);
		return fragment;
	}

}

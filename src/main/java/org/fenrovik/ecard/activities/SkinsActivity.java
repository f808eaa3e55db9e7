/*
 * Lets the user page through every skin applied to one card and returns the chosen skin index. The
 * pager position and skinId are the same number throughout. onCreate starts the pager at the
 * incoming skin, onPageSelected follows the current page, and onDoneClick returns it as the
 * "skinId" extra with RESULT_DONE.
 */
package org.fenrovik.ecard.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.view.View;

import org.fenrovik.ecard.AppSkinConfig;
import org.fenrovik.ecard.Config;
import org.fenrovik.ecard.ECard;
import org.fenrovik.ecard.R;
import org.fenrovik.ecard.adapters.ECardSkinPagerAdapter;

public class SkinsActivity extends ECardFragmentActivity implements OnPageChangeListener
{
	private ViewPager pager;
	private int skinId;

	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(AppSkinConfig.getLayout(this));
		setTitle(R.string.select_skin);
		showDoneButton();
		pager = (ViewPager) findViewById(R.id.pager);
		ECard ecard = getIntent().getParcelableExtra("ecard");
		// Without a "skinId" extra, the default skin is selected.
		skinId = getIntent().getIntExtra("skinId", Config.SKIN_DEFAULT);
		updateTitle();
		// Every page shows the same card, drawn with the skin whose id equals the page position.
		ECardSkinPagerAdapter adapter = new ECardSkinPagerAdapter(getSupportFragmentManager(), ecard, Config.SKIN_COUNT);
		pager.setAdapter(adapter);
		pager.setCurrentItem(skinId);
		pager.setOnPageChangeListener(this);
	}

	private void updateTitle()
	{
		// The count shown is 1-based: with skinId 0 and a SKIN_COUNT of 5, the title ends in ":
		// 1/5".
		setTitle(getString(R.string.select_skin) + ": " + (skinId + 1) + "/" + Config.SKIN_COUNT);
	}

	public void onPageScrollStateChanged(int state)
	{
	}

	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels)
	{
	}

	public void onPageSelected(int position)
	{
		skinId = position;
		updateTitle();
	}

	public void onDoneClick(View v)
	{
		Intent data = new Intent();
		data.putExtra("skinId", skinId);
		setResult(RESULT_DONE, data);
		finish();
	}

}

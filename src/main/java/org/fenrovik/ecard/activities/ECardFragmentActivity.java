/*
 * Fragment-capable copy of the base activity with the same extra keys, request and result codes,
 * fullscreen handling and title-bar helpers. ContactsActivity extends it for its fragment pager.
 * The constants here are separate from ECardActivity's, so a changed value must be changed in both
 * classes. super.onCreate has to run before setContentView because it may request a window
 * feature.
 */
package org.fenrovik.ecard.activities;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import org.fenrovik.ecard.R;
import org.fenrovik.ecard.Settings;

public class ECardFragmentActivity extends FragmentActivity  {
	protected static final String ECARD_SKIN = "skinId";
	protected static final String ECARD_MINE = "mine";
	protected static final String ECARD_TAGS = "tags";
	protected static final String ECARD = "ecard";

	protected static final int REQ_PICK_SKIN = 201;
	protected static final int REQ_PICK_TAGS = 200;
	public static final int REQ_PICK_IMAGE = 201;

	/**
	 * Compared against resultCode in ContactsActivity.onActivityResult to decide whether to
	 * rebuild the list.
	 */
	protected static int RESULT_REFRESH = 100;
	protected static int RESULT_DONE = 101;
	
	@Override
	protected void onCreate(final Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    if(Settings.isFullscreen(this)) {
    	requestWindowFeature(Window.FEATURE_NO_TITLE);
		  WindowManager.LayoutParams attrs = getWindow().getAttributes();
		  // Fullscreen hides the status bar, and the layout flags let content extend under the
		  // screen edges.
		  attrs.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN
				  | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN
				  | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS;
		  getWindow().setAttributes(attrs);
    }
  }

  /**
   * Needs top_title in the current layout; it writes to that view rather than the system title.
   */
  public void setTitle(final String title) {
    ((TextView)findViewById(R.id.top_title)).setText(title);
  }

  @Override
  public void setTitle(int titleId) {
    ((TextView)findViewById(R.id.top_title)).setText(titleId);
  }

  protected void showPlusButton() {
    // Buttons exist hidden in the shared layouts, and each screen reveals only the ones it uses.
    findViewById(R.id.plus_button).setVisibility(View.VISIBLE);
  }

  protected void showMenuButton() {
    findViewById(R.id.menu_button).setVisibility(View.VISIBLE);
  }

  protected void showDoneButton() {
    findViewById(R.id.done_button).setVisibility(View.VISIBLE);
  }
}

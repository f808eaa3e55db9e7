/*
 * Base class for the app's plain activities. It holds the intent-extra keys and the request and
 * result codes shared by screens, applies the fullscreen setting in onCreate, and writes titles
 * into the layout's own title bar. requestWindowFeature must run before content is set, so
 * subclasses call super.onCreate before setContentView.
 */
package org.fenrovik.ecard.activities;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import org.fenrovik.ecard.R;
import org.fenrovik.ecard.Settings;

public class ECardActivity extends Activity {
	public static final String ECARD_SKIN = "skinId";
	public static final String ECARD_MINE = "mine";
	public static final String ECARD_TAGS = "tags";
	public static final String ECARD = "ecard";

	public static final int REQ_PICK_SKIN = 201;
	public static final int REQ_PICK_TAGS = 200;
	public static final int REQ_PICK_IMAGE = 201;

	/**
	 * Result code a child activity returns so its caller reloads its data.
	 */
	public static int RESULT_REFRESH = 100;
	public static int RESULT_DONE = 101;
	
	@Override
	protected void onCreate(final Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    if(Settings.isFullscreen(this)) {
    	requestWindowFeature(Window.FEATURE_NO_TITLE);
		  WindowManager.LayoutParams attrs = getWindow().getAttributes();
		  // The flags are OR-ed into the existing window attributes, which keeps flags already
		  // set.
		  attrs.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN
				  | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN
				  | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS;
		  getWindow().setAttributes(attrs);
    }
  }

  /**
   * Writes into the custom top_title view, so it works only after a layout containing that view
   * has been set.
   */
  public void setTitle(final String title) {
    ((TextView)findViewById(R.id.top_title)).setText(title);
  }

  @Override
  public void setTitle(int titleId) {
    ((TextView)findViewById(R.id.top_title)).setText(titleId);
  }

  protected void showPlusButton() {
    // The plus, menu and done buttons are made visible here only; none of these methods hides them
    // again.
    findViewById(R.id.plus_button).setVisibility(View.VISIBLE);
  }

  protected void showMenuButton() {
    findViewById(R.id.menu_button).setVisibility(View.VISIBLE);
  }

  protected void showDoneButton() {
    findViewById(R.id.done_button).setVisibility(View.VISIBLE);
  }
}

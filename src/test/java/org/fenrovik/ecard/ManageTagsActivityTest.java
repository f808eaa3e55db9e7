/*
 * Edits the manage-tags list by touch and click, then checks what Settings stores; new storage
 * starts with Family, Friends and Work. The helpers read the visible row texts and send touch
 * events at a view's centre in list coordinates. They also force a measure and layout so the list
 * rebuilds its children after each adapter change. A drag starts only from a row's sort icon, and
 * the edits are saved when the screen is left by back or Done.
 */
package org.fenrovik.ecard;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

import org.fenrovik.ecard.activities.ManageTagsActivity;
import org.fenrovik.ecard.activities.TagsActivity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class ManageTagsActivityTest {

	private final Context context = RuntimeEnvironment.getApplication();

	private ManageTagsActivity open() {
		ManageTagsActivity activity = Robolectric.buildActivity(ManageTagsActivity.class).setup().get();
		// Idling lets posted work finish before the list is read.
		shadowOf(Looper.getMainLooper()).idle();
		return activity;
	}

	private static List<String> rows(ListView list) {
		List<String> rows = new ArrayList<String>();
		for (int i = 0; i < list.getChildCount(); i++) {
			// Rows without a text1 field, such as the add footer, are skipped.
			EditText text = list.getChildAt(i).findViewById(R.id.text1);
			if (text != null)
				rows.add(text.getText().toString());
		}
		return rows;
	}

	private static void touch(ListView list, int action, View target) {
		int[] listAt = new int[2], targetAt = new int[2];
		list.getLocationOnScreen(listAt);
		target.getLocationOnScreen(targetAt);
		// List-relative coordinates come from the target's screen position minus the list's, plus
		// half the target's size; for example, a list at y 100 and a 50 px row at y 200 give y
		// 225.
		float x = targetAt[0] - listAt[0] + target.getWidth() / 2f;
		float y = targetAt[1] - listAt[1] + target.getHeight() / 2f;
		list.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), action, x, y, 0));
	}

	private static void relayout(ListView list) {
		shadowOf(Looper.getMainLooper()).idle();
		// Measuring and laying out at the same bounds makes the list rebuild its children from the
		// adapter, so getChildAt sees the new order.
		list.measure(View.MeasureSpec.makeMeasureSpec(list.getWidth(), View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(list.getHeight(), View.MeasureSpec.EXACTLY));
		list.layout(list.getLeft(), list.getTop(), list.getRight(), list.getBottom());
	}

	@Test
	public void tagsAreAddedRenamedRemovedMovedAndStored() {
		ManageTagsActivity activity = open();
		ListView list = activity.findViewById(R.id.list);
		assertEquals(List.of("Family", "Friends", "Work"), rows(list));

		// drag Work by its grabber onto Family's place
		touch(list, MotionEvent.ACTION_DOWN, list.getChildAt(2).findViewById(R.id.sort_icon));
		touch(list, MotionEvent.ACTION_MOVE, list.getChildAt(0));
		// Releasing over the first row drops Work there, and the other rows shift down.
		touch(list, MotionEvent.ACTION_UP, list.getChildAt(0));
		relayout(list);
		assertEquals(List.of("Work", "Family", "Friends"), rows(list));

		// a touch on the text itself drags nothing
		touch(list, MotionEvent.ACTION_DOWN, list.getChildAt(2).findViewById(R.id.text1));
		touch(list, MotionEvent.ACTION_UP, list.getChildAt(0));
		relayout(list);
		assertEquals(List.of("Work", "Family", "Friends"), rows(list));

		((EditText) list.getChildAt(1).findViewById(R.id.text1)).setText("Kin");
		list.getChildAt(2).findViewById(R.id.remove_icon).performClick();
		AlertDialog question = ShadowAlertDialog.getLatestAlertDialog();
		// The confirm dialog puts the tag name on a new line under its question.
		assertEquals(context.getString(R.string.remove_tag_question) + "\nFriends", shadowOf(question).getMessage().toString());
		question.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		relayout(list);
		assertEquals(List.of("Work", "Kin"), rows(list));

		list.getChildAt(list.getChildCount() - 1).performClick(); // the tag_add footer
		relayout(list);
		// The footer adds an empty row, but the blank tag is not stored when the screen is left.
		assertEquals(List.of("Work", "Kin", ""), rows(list));
		activity.onBackPressed();
		assertTrue(activity.isFinishing());
		assertEquals(List.of("Work", "Kin"), Settings.getAvailableTags(context));
	}

	@Test
	public void removingEveryTagLeavesNoBlankTag() {
		ManageTagsActivity activity = open();
		ListView list = activity.findViewById(R.id.list);
		// Always removes row 0, because the remaining rows move up after each removal.
		for (int i = 0; i < 3; i++) {
			list.getChildAt(0).findViewById(R.id.remove_icon).performClick();
			ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
			relayout(list);
		}
		activity.findViewById(R.id.done_button).performClick();
		assertEquals(List.of(), Settings.getAvailableTags(context));

		// Both a reopened manage screen and the tag picker show nothing, so an empty stored list
		// does not come back as a single blank tag.
		assertEquals(List.of(), rows(open().<ListView>findViewById(R.id.list)));
		TagsActivity tags = Robolectric.buildActivity(TagsActivity.class).setup().get();
		assertEquals(0, ((LinearLayout) tags.findViewById(R.id.layout)).getChildCount());
	}
}

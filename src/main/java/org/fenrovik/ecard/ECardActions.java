/*
 * Shows a pop-up menu for one card offering export, edit and remove, and carries out the chosen
 * action. Export and edit open other screens and pass the card as a Parcelable extra under the key
 * "ecard". Remove asks for confirmation first and then runs the caller's callback.
 */
package org.fenrovik.ecard;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;

import org.fenrovik.ecard.activities.ContactEditActivity;
import org.fenrovik.ecard.activities.ExportActivity;

public class ECardActions {
	public static void showMenu(final Activity activity, final ECard ecard, final Runnable afterRemoveAction) {
    	String[] items = new String[] {
    			activity.getString(R.string.export), 
    			activity.getString(R.string.edit),
    			activity.getString(R.string.remove)
    	};

        // The positions of items and the case numbers below must stay in step: 0 export, 1 edit, 2
        // remove.
        new AlertDialog.Builder(activity).setItems(items, new DialogInterface.OnClickListener() {
        	public void onClick(DialogInterface dialog, int which) {
        		switch (which) {
				case 0:
					export(activity, ecard);
					break;

				case 1:
					editEcard(activity, ecard);
					break;

				case 2:
					removeEcard(activity, ecard, afterRemoveAction);
					break; 

				default:
					break;
				}
        	}
        }).create().show();
	}
	
	private static void export(Activity activity, ECard ecard) {
		Intent intent = new Intent(activity, ExportActivity.class);
		intent.putExtra("ecard", ecard);
		activity.startActivity(intent);
	}

	private static void editEcard(Activity activity, ECard ecard) {
		Intent intent = new Intent(activity, ContactEditActivity.class);
		intent.putExtra("ecard", ecard);
		// Request code 0 makes the result of the edit screen come back to this activity's
		// onActivityResult.
		activity.startActivityForResult(intent, 0);
	}

	private static void removeEcard(final Activity activity, final ECard ecard, final Runnable afterRemoveAction) {
		// The confirmation names the card using the name format from Settings; choosing No simply
		// closes the dialog.
		new AlertDialog.Builder(activity)
		.setMessage(activity.getString(R.string.remove_ecard_question) + "\n" + ecard.getDisplayName(Settings.getNameFormat(activity)))
		.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				Settings.removeEcard(activity, ecard);
				// The callback runs on the UI thread after the card has been removed, so the
				// caller can refresh its views.
				activity.runOnUiThread(afterRemoveAction);
			}
		})
		
		.setNegativeButton(R.string.no, null)
		.create().show();
	}
}

/*
 * Decides on each app launch whether to ask the user for a store rating, keeping the launch count,
 * prompt count, last prompt time and an opt-out flag in the private "apprater" preferences.
 * appLaunched reads these values, updates them through one Editor, and calls showRateDialog once
 * both thresholds are met. The same Editor is passed to the dialog, so its positive button can
 * later store the opt-out and commit a second time.
 */
package org.fenrovik.ecard.tools;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.net.Uri;

import org.fenrovik.ecard.R;


public class AppRater 
{
    private static final int DAYS_UNTIL_PROMPT = 3;
    private static final int LAUNCHES_UNTIL_PROMPT = 7;
    /**
     * Once this many dialogs have been shown, appLaunched stops counting launches and returns
     * false at once.
     */
    private static final int MAX_PROMPTS = 2;


    public static boolean appLaunched(final Context mContext) 
    {
    	
    	
        boolean willBeShown = false;

        SharedPreferences prefs = mContext.getSharedPreferences("apprater", Context.MODE_PRIVATE);
        
        
        int promptCount = prefs.getInt("prompt_count",0);
        
        // if prevously shown 2 times, then do nothing
        if (promptCount>=MAX_PROMPTS)
        	return false;
        
        // only if previousely choosen that never schow again, then do nothing
        boolean neverShowAgain = prefs.getBoolean("dontshowagain",false);
        if (neverShowAgain)
        	return false;
        
        
        Editor editor = prefs.edit();

        // Increment launch counter
        long launch_count = prefs.getLong("launch_count",0) + 1;
        editor.putLong("launch_count", launch_count);
                
        // Get date of last prompt, defaults to now
        long now = System.currentTimeMillis();
        // When no prompt time is stored, the default equals now, so the check below saves the
        // first launch time and the day wait counts from that point.
        long date_lastprompt = prefs.getLong("date_lastprompt",now);
        
        if (date_lastprompt==now)
        	editor.putLong("date_lastprompt", now);
            
        // Wait at least n days before opening
        if (launch_count>=((promptCount+1)*LAUNCHES_UNTIL_PROMPT)) 
        {
            // Three days in milliseconds is 3 * 86,400,000 = 259,200,000, which still fits in an
            // int.
            if (now >= date_lastprompt + DAYS_UNTIL_PROMPT * 24 * 60 * 60 * 1000) 
            {
                // showRateDialog returns as soon as the dialog is shown; the counter updates below
                // go into the same editor and are committed below.
                showRateDialog(mContext, editor);
                
                editor.putInt("prompt_count", promptCount+1);
                editor.putLong("date_lastprompt", now);
                
                
                willBeShown = true;
            }
        }
        
        
        // The commit runs on every call, so the launch count is saved even when no dialog appears.
        editor.commit();
        return willBeShown;
    }   


    

    public static void showRateDialog(final Context mContext, final Editor editor) 
    {
        final AlertDialog.Builder dlg = new AlertDialog.Builder(mContext);

        dlg.setTitle(R.string.rating_title);
        dlg.setMessage(R.string.rating_text);
        
        dlg.setPositiveButton(R.string.rate_now,
        	new DialogInterface.OnClickListener() 
        	{
        		public void onClick(DialogInterface dialog, int id) 
        		{
        			// The opt-out is set before leaving for the store, so prompting stops even if
        			// no store app is found.
        			editor.putBoolean("dontshowagain", true);
        			editor.commit();
        			
        			try {
        				mContext.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + mContext.getString(R.string.app_ref))));
        			} catch (ActivityNotFoundException e) {
        				Helper.toast(mContext, R.string.no_app);
        			}
        			dialog.dismiss();
        		}
        	}
        );

        dlg.setNegativeButton(R.string.rate_later, 
        	new DialogInterface.OnClickListener() 
        	{
        		public void onClick(DialogInterface dialog, int id) 
        		{
        			dialog.dismiss();
        		}
        	}
        );

        dlg.show();
    }
}

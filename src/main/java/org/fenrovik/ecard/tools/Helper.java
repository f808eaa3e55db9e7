/*
 * Static helpers shared by the app: logging under one tag, keyboard and string utilities, simple
 * dialogs and toasts, launching other apps for mail, dialing, maps and web pages, and reading text
 * from assets or streams. The launch helpers wrap startActivity in try/catch and report failure
 * through a return value or a toast instead of throwing.
 */
package org.fenrovik.ecard.tools;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Locale;

import org.fenrovik.ecard.R;

public class Helper
{
	
	/**
	 * Both log methods use this tag, so all app output can be filtered together.
	 */
	private static String TAG="eBusinessCard";
	
	public static void logError(String msg)
	{
		Log.e(TAG, "ERROR: "+ msg);
		
	}
	
	public static void logMessage(String msg)
	{
		Log.v(TAG, msg);
	}

	
	public static void hideKeyboard(Context context, View view)
	{
		InputMethodManager imm = (InputMethodManager)context.getSystemService(Context.INPUT_METHOD_SERVICE); 
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
	}
	
	public static boolean isNullOrEmpty(String str)
	{
		return (str==null || str.length()==0 );
	}
	
	/**
	 * Needs at least one character, because substring(0,1) throws on an empty string; for example,
	 * "anna" becomes "Anna".
	 */
	public static String upcaseFirst(String str)
	{
		return (str.substring(0,1).toUpperCase(Locale.getDefault())+str.substring(1));
	}
	
	

	public static void messageDialog(Activity activity, String msg)
	{
		
		AlertDialog.Builder dialog = new AlertDialog.Builder(activity);
		dialog.setMessage(msg);
		// A null listener makes OK simply close the dialog.
		dialog.setPositiveButton(R.string.ok, null);
		
		dialog.show();
	}


	public static void toast(Context context, String str)	
	{
		Toast.makeText(context, str, Toast.LENGTH_SHORT).show();
	}
	
	public static void toast(Context context, int id)
	{
		Toast.makeText(context, id, Toast.LENGTH_SHORT).show();
	}
	
	
	
	/**
	 * send email message
	 */
    public static boolean sendMail(Context context, String address, String subject, String text)
    {
    	boolean result=false;

    	try
    	{
    	    // ACTION_SENDTO with a mailto URI limits the chooser to apps that handle email.
    	    Intent email = new Intent(Intent.ACTION_SENDTO);  
    	    email.setData(Uri.parse("mailto:"+address));  
    	    if (address!=null)
    	    	email.putExtra(Intent.EXTRA_EMAIL, address);
    	    
    	    if (subject!=null)
    	    	email.putExtra(Intent.EXTRA_SUBJECT, subject);
    	    if (text!=null)
    	    	email.putExtra(Intent.EXTRA_TEXT, text);
    	    
    	    context.startActivity(Intent.createChooser(email, context.getString(R.string.send_email)));
    	    
			// True only means the chooser was started; whether any mail is sent is not known here.
			result=true;
    	}
    	catch (Exception ex)
    	{
    		ex.printStackTrace();
    	}
		
		return result;
		
    }
    
    
    public static boolean makeCall(Context context, String number)
    {
    	boolean result=false;
    	
    	try
    	{
        	// ACTION_DIAL opens the dialer with the number filled in but does not place the call,
        	// so no call permission is needed.
        	Intent callIntent = new Intent(Intent.ACTION_DIAL);
        	callIntent.setData(Uri.parse("tel:"+number));
        	context.startActivity(callIntent);
        	result=true;
    	}
    	catch (Exception ex)
    	{
    		ex.printStackTrace();
    	}
    	
    	return result;
    }
    
    
    
    public static boolean showOnMap(Context context, String coord, String description)
    {
    	
    	boolean result=true;
    	
    	try
    	{
    		// For example, coord "1.5,2.5" and description "Office" give
    		// geo:1.5,2.5?q=1.5,2.5(Office); a null description leaves out the label.
    		Intent intent = new Intent(Intent.ACTION_VIEW, 
    			  Uri.parse("geo:"+coord+"?q="+coord+
    			      (description!=null?("("+description+")"):"")));
    		context.startActivity(intent);
        
    	}
    	catch (Exception ex)
    	{
    		ex.printStackTrace();
    		result=false;
    	}
    	return result;
    }
    
    
    public static String readAsset(Context context, String file)
    {
    	// Returns "" when the asset cannot be opened or read.
    	String result="";
    	try
		{
    		AssetManager am = context.getAssets();
    	
        	InputStream inputStream = am.open(file);
    	
        	BufferedReader in = new BufferedReader(new InputStreamReader(inputStream));
        	StringBuilder buf = new StringBuilder();
        	String str;

        	while ((str = in.readLine()) != null) 
        		buf.append(str);
        	in.close();

        	result=buf.toString();
		}
    	catch (Exception ex)
    	{
    		ex.printStackTrace();
    	}
    	
    	return result;
    	
    	
    }
    
    
    public static void browseURL(Activity activity, String url)
    {
	    	try
	    	{
	    	 	Intent intent = new Intent(Intent.ACTION_VIEW);
	    	 	intent.setData(Uri.parse(url));
	    	 	// The NEW_TASK flag starts the browser in its own task.
	    	 	intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		    	activity.startActivity(intent);
	    	}
	    catch (Exception ex)
	    	{
	    		// Any failure, usually no app for the URL, shows a toast instead of throwing.
	    		toast(activity, R.string.no_app);
	    	}
    }
    
    public static String readFile(InputStream inputStream)
    {
    	// Unlike readAsset, this returns null on failure and adds "\n" after every line, so
    	// non-empty output ends with a newline.
    	String result=null;
    	BufferedReader in=null;
    	try
		{
        	in = new BufferedReader(new InputStreamReader(inputStream));
        	StringBuilder buf = new StringBuilder();
        	String str;

        	while ((str = in.readLine()) != null) 
        		buf.append(str+"\n");

        	
        	inputStream.close();
        	
        	result=buf.toString();
        	
		}
    	catch (Exception ex)
    	{
    		ex.printStackTrace();
    	}
    	finally
    	{
    		// The finally block closes the reader even when reading throws, and any error from
    		// closing is ignored.
    		if (in!=null)
    		{
    			try {
					in.close();
				} catch (Exception ignore) {
					
				}
    		}
    	}
    	
    	return result;
    	
    }
    
    /**
     * convert a byte array to a bitmap
     * @param imgBytes byte array of the image
     * @return converted bitmap, null if not convertable
     */
    public static Bitmap getBitmap(byte[] imgBytes)
    {
    	// A null array is not accepted, because the ByteArrayInputStream constructor reads its
    	// length.
    	ByteArrayInputStream bais = new ByteArrayInputStream(imgBytes);
        Bitmap bitmap = BitmapFactory.decodeStream(bais);
        return bitmap;
    }
    
    
}

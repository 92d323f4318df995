/*
 * Opens the device's mail app with a prefilled feedback message to the address in the
 * feedback_email string resource. feedback builds a mailto SENDTO intent and starts it. The
 * subject comes from buildFeedbackTitle and the body is a comma-separated device report from
 * buildFeedbackText. Any exception thrown while building or starting it is caught in feedback.
 */
package com.priremex.applock.style;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.widget.Toast;

import com.rcplatform.moreapp.util.RCAppUtils;
import com.rcplatform.myphoto.applock.R;

public class FeedBackUtil{
	public static void feedback(Context context){
        try {
        	Intent intent=new Intent(Intent.ACTION_SENDTO, 
        			Uri.fromParts("mailto", context.getString(R.string.feedback_email), null));
        	intent.putExtra(Intent.EXTRA_TEXT, buildFeedbackText(context));
        	intent.putExtra(Intent.EXTRA_SUBJECT, buildFeedbackTitle(context));
        	context.startActivity(intent);
        } catch (Exception e) {
            // Class names are compared, so only that exact class shows the toast. Subclasses and
            // every other failure, including a NameNotFoundException from buildFeedbackText, end
            // here silently.
            if (e.getClass().getName().equals(ActivityNotFoundException.class.getName())) {
                Toast.makeText(context, com.rcplatform.ad.R.string.rc_apps_no_email_client, Toast.LENGTH_SHORT).show();
            }
        }
    }
	
	private static String buildFeedbackText(Context context) throws PackageManager.NameNotFoundException{
    	final String comma = ",";
    	StringBuilder sb = new StringBuilder();
    	// The body fields are always in this order, joined by bare commas with no trailing comma:
    	// version code, model, OS release, screen size, language.
    	sb.append(RCAppUtils.getApplicationVersionCode(context))
    		.append(comma)
    		.append(Build.MODEL)
    		.append(comma)
    		.append(Build.VERSION.RELEASE)
    		.append(comma)
    		.append(RCAppUtils.getScreenSizeStr(context))
    		.append(comma)
    		.append(RCAppUtils.getLanguage());
    	return sb.toString();
    }
	
	private static String buildFeedbackTitle(Context context){
    	StringBuilder sb = new StringBuilder();
    	// The subject is the app name, then two spaces, then the feedback string.
    	sb.append(context.getString(com.rcplatform.ad.R.string.app_name))
    		.append("  ")
    		.append(context.getString(R.string.feedback));
    	return sb.toString();
    }
}

package com.elrotec.android.bell365hybrid.gcm.util;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.elrotec.android.bell365hybrid.PopupGcmMessageActivity;
import com.elrotec.android.bell365hybrid.util.LogPrintUtil;

/**
 * Helper class with GCM constants and message display helpers.
 */
public final class CommonUtilities {

	public static final String TAG = "[CommonUtilities]";

    /**
     * Base URL of the server.
     */
    public static final String SERVER_URL = "http://localhost:8365/gcm";

    /**
     * Google API project id registered to use GCM.
     */
    public static final String SENDER_ID = "YOUR_GCM_SENDER_ID";

    /**
     * Intent used to display a message in the screen.
     */
    public static final String DISPLAY_MESSAGE_ACTION =
            "com.elrotec.android.bell365hybrid.gcm.DISPLAY_MESSAGE";

    /**
     * Intent's extra that contains the message to be displayed.
     */
    public static final String EXTRA_MESSAGE = "message";

    public static final String EXTRA_TITLE = "title";

    public static final String EXTRA_PUSH_ID = "pushId";

    public static final String EXTRA_LINK_TYPE = "linkType";

    public static final String EXTRA_LINK_URL = "linkUrl";

    public static final String EXTRA_BIG_IMAGE_URL = "bigImgUrl";

    public static final String EXTRA_IMAGE_URL = "imgUrl";

    /**
     * Logs the message.
     *
     * @param context application's context.
     */
    public static void displayMessage(Context context, String message) {
    	// This only logs the message; the context is not used.
    	LogPrintUtil.d(TAG, "" + message);
    }
    
    public static void displayBell365GcmMessage(Context context, int pushId, String message, String linkType, String linkUrl, String imgUrl) {
		Intent intent = new Intent(context, PopupGcmMessageActivity.class);
		// These literal keys equal the EXTRA_ constants above and must stay in step with them.
		intent.putExtra("message", message);
		intent.putExtra("linkType", linkType);
		intent.putExtra("linkUrl", linkUrl);
		intent.putExtra("imgUrl", imgUrl);
		intent.putExtra("pushId", pushId);

		LogPrintUtil.d(TAG, "displayBell365GcmMessage : " + message);
        // pushId doubles as the request code, which keeps the pending intents for different pushes
        // apart. FLAG_ONE_SHOT lets each one be sent only once.
        PendingIntent pending = PendingIntent.getActivity(context, pushId, intent, 
        			PendingIntent.FLAG_ONE_SHOT);
        
        // send() throws if the intent was cancelled. The exception is only printed, and no popup
        // is shown.
        try{
        	pending.send();
        }catch(Exception e){
        	e.printStackTrace();
        }
        
	}
}

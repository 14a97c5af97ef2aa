/*
 * Shows a push message as a dialog over a transparent, untitled activity, filled from the
 * launching intent's message, pushId, linkType, linkUrl and imgUrl extras. The confirm button
 * sends a push-log request unless a preferences flag says one was already sent. It then opens the
 * link, either in Bell365HybridIntro or in an external viewer. Both buttons dismiss the dialog,
 * and its dismiss listener finishes the activity, so the activity lasts only as long as the
 * dialog.
 */
package com.elrotec.android.bell365hybrid;

import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxStatus;
import com.elrotec.android.bell365hybrid.util.LogPrintUtil;

import org.json.JSONObject;

/**
 * PopupGcmMessageActivity
 * @Description: GCM 푸쉬메시지 수신후 팝업을 보여주는 액티비티
 *
 */
public class PopupGcmMessageActivity extends Activity {
    
    private static final String TAG = "[PopupGcmMessageActivity]";
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Window features must be requested before setContentView. The transparent background
        // leaves only the dialog visible.
        getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        setContentView(R.layout.dialog_empty);
        
        final AQuery aq = new AQuery(this);
        /* 메시지 전달 받기 */
        String gcmMessage = getIntent().getStringExtra("message");
        // A missing pushId extra reads as 0.
        final int pushId = getIntent().getIntExtra("pushId", 0);
        final String linkType = getIntent().getStringExtra("linkType");
        final String linkUrl = getIntent().getStringExtra("linkUrl");
        String imgUrl = getIntent().getStringExtra("imgUrl");
        LogPrintUtil.d(TAG, "message = " + gcmMessage + ", linkType = " + linkType 
            + ", linkUrl = " + linkUrl + ", imgUrl" + imgUrl);
        
        /* 다이얼로그 팝업 */
        LayoutInflater inflater = (LayoutInflater) this.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        View DefaultDialogView = inflater.inflate(R.layout.dialog_gcm_message, null);
        
        final ImageButton confirmDialogButton = (ImageButton)DefaultDialogView.findViewById(R.id.button_confirm);
        confirmDialogButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                /* 푸쉬로그 전송 */
                SharedPreferences pref = getSharedPreferences(
                    getString(R.string.key_pref_name), Context.MODE_PRIVATE);
                // The flag defaults to false. Once it is set true below, later clicks send no log,
                // and nothing in this class clears it.
                boolean pushLogSave = pref.getBoolean(getString(R.string.key_push_log_save), false);
                if (!pushLogSave) {
                    int pushId = getIntent().getIntExtra("pushId", 0);
                    LogPrintUtil.d(TAG, "팝업로그저장 : " + pushId);
                    // The pushId is substituted into the format specifier of the URL template
                    // resource.
                    final String pushLogUrl = String.format(getString(R.string.url_connected_push_log)
                        , pushId);
                    // AQuery sends the request asynchronously and calls back by method name, so
                    // connectedPushLogResult must keep that name and signature. The flag below is
                    // stored when the request starts, not when it succeeds.
                    aq.ajax(pushLogUrl, JSONObject.class, 
                        PopupGcmMessageActivity.this, "connectedPushLogResult");
                    
                    pref = getSharedPreferences(
                        getString(R.string.key_pref_name), Context.MODE_PRIVATE);
                    final SharedPreferences.Editor editor = pref.edit();
                    editor.putBoolean(getString(R.string.key_push_log_save), true);
                    editor.commit();
                }
                Intent intent = null;
                // Only "pageLink", in any letter case, opens the app's intro screen with the link.
                // Any other or missing type opens linkUrl, if there is one, in an external viewer.
                if (linkType != null && linkType.equalsIgnoreCase("pageLink")) {
                    intent = new Intent(PopupGcmMessageActivity.this, Bell365HybridIntro.class);
                    // If Bell365HybridIntro is already in the task, the activities above it are
                    // cleared. Because of SINGLE_TOP, the running instance then receives this
                    // intent through onNewIntent instead of a new instance being created.
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    intent.putExtra("linkUrl", linkUrl);
                    intent.putExtra("pushId", pushId);
                    intent.putExtra(getString(R.string.key_is_connected_push_url), true);
                } else if (linkUrl != null) {
                    /* URL 링크 */
                    intent = new Intent(Intent.ACTION_VIEW, 
                        Uri.parse(linkUrl));
                }
                try {
                    if (intent != null) {
                        PopupGcmMessageActivity.this.startActivity(intent);
                    }
                } catch (ActivityNotFoundException e) {
                    // 링크를 열 앱이 없으면 팝업만 닫는다
                }
                // Dismissing fires the dismiss listener, which finishes this activity.
                dialog.dismiss();
            }
        });
        ImageButton closeButton = (ImageButton)DefaultDialogView.findViewById(R.id.button_close);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        
        TextView contentsText = (TextView)DefaultDialogView.findViewById(R.id.gcmMessage);
        contentsText.setText(gcmMessage);
        try {
            final ImageView albumImageView = (ImageView)DefaultDialogView.findViewById(R.id.gcmImage);
            // A null or empty imgUrl hides the image; otherwise AQuery loads it into the view. Any
            // exception is ignored so the dialog still shows with its text.
            if (imgUrl == null || imgUrl.equalsIgnoreCase("")) {
                aq.id(albumImageView).gone();
            } else {                
                aq.id(albumImageView).image(imgUrl).visible();
            }
        } catch (Exception e) {
        }
        
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(DefaultDialogView);
        
        /* 종료 리스너 */
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                // Runs however the dialog closes, including a back-key cancel, so the transparent
                // activity does not stay behind on its own.
                PopupGcmMessageActivity.this.finish();
            }
        });
        
        dialog.show();
    }
    
    /**
     * Named in the ajax call above; it only logs the returned JSON.
     */
    public void connectedPushLogResult(String url, JSONObject json, AjaxStatus status) {
        LogPrintUtil.d(TAG, "push connected log result = " + json);
    }
    
    /*전체 화면적용 */
    @Override
    protected void onApplyThemeResource(Resources.Theme theme, int resid, boolean first) 
    {
        super.onApplyThemeResource(theme, resid, first);
        // Theme_Panel is forced over the activity's theme each time a theme is applied.
        theme.applyStyle(android.R.style.Theme_Panel, true);
    }
}

/*
 * On any broadcast it receives, logs the action and brings MainActivity forward.
 * FLAG_ACTIVITY_NEW_TASK is needed because a receiver's context is not an activity.
 * FLAG_ACTIVITY_CLEAR_TOP removes any activities stacked above an existing MainActivity.
 */
package com.selvevio.android.geltaksi_user;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class LanguageReceiver extends BroadcastReceiver {

	private static final String TAG = "LanguageReceiver";

	@Override
	public void onReceive(Context context, Intent received) {
        Log.d(TAG, "onReceive called" );
        Log.d(TAG, "Intent.getAction() is " +received.getAction());
        
        Intent intent = new Intent(context, MainActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        context.startActivity(intent);
	}

}

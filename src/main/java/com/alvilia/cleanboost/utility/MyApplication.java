/*
 * Application subclass that stores itself in a static field on creation so that static helpers can
 * reach a Context through app(). It shows or cancels one custom notification and logs uncaught
 * exceptions before handing them to the previous default handler. app() returns null until
 * onCreate has run, and the notification methods dereference the instance, so they must not be
 * called earlier. Both notification methods use NOTIFICATION_ID, so a new notification replaces
 * the old one, and hide removes whichever one is showing.
 */
package com.alvilia.cleanboost.utility;

import android.annotation.SuppressLint;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.support.v4.app.NotificationCompat;
import android.util.Log;
import android.widget.RemoteViews;

import com.alvilia.cleanboost.R;
import com.alvilia.cleanboost.activity.NotificationView;

public final class MyApplication extends Application{
    public static final int NOTIFICATION_ID = 12345678;
    static NotificationManager notificationManager = null;
	
	private static MyApplication instance = null;

	public static final MyApplication app(){
		return MyApplication.instance;
	}
	
    @SuppressLint("WrongConstant") 
	public static void hideNotification() {
	    //make sure to keep the same notification id
	    notificationManager = (NotificationManager) instance.getSystemService(Context.NOTIFICATION_SERVICE);
		notificationManager.cancel(NOTIFICATION_ID);
	}
	

	@SuppressLint("WrongConstant") 
	public static void showNotification(String strInfo, String key) {
	    
	    // Custom layout for the notification body; its image and text views are filled in below,
	    // before builder.build() is called.
	    RemoteViews contentView = new RemoteViews(instance.getPackageName(), R.layout.customnotification);
	    
		// Tapping the notification opens NotificationView, which receives key in the "packageName"
		// extra.
		Intent intent = new Intent(instance, NotificationView.class);	
		//send a parameter to child activity
		intent.putExtra("packageName", key);		
		
	    NotificationCompat.Builder builder = new NotificationCompat.Builder(instance)
	        .setPriority(Notification.PRIORITY_HIGH)// set this to make it pop up as heads up Device must be running L for this to work
	        .setSmallIcon(R.drawable.logosmall)
	        .setTicker(instance.getString(R.string.scanner_activity_scanning).trim()	+ strInfo)
	        .setAutoCancel(true)
	        .setContentIntent(PendingIntent.getActivity(instance, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT))
	        .setContent(contentView);

		contentView.setImageViewResource(R.id.imagenotileft, R.drawable.ic_launcher);
		contentView.setImageViewResource(R.id.imagenotiright, R.drawable.antiviruse_small);		 
	
		contentView.setTextViewText(R.id.title, instance.getString(R.string.app_name));
		String notitext = "\"" + strInfo + "\"" + instance.getString(R.string.scanner_notification_realtimeprotection_message);
		contentView.setTextColor(R.id.title, Color.WHITE);
		
		contentView.setTextViewText(R.id.text, notitext);
		
	    // Notification
	    notificationManager =
	        (NotificationManager) instance.getSystemService(Context.NOTIFICATION_SERVICE);
	    notificationManager.notify(NOTIFICATION_ID, builder.build());
	}

	
	@Override
	public void onCreate() {

		super.onCreate();
		MyApplication.instance = this;

        // Captured before it is replaced so that crashes still reach the earlier handler after
        // being logged; String.valueOf turns a null message into the text null.
        final Thread.UncaughtExceptionHandler defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
        
        Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
            @Override
            public void uncaughtException(Thread thread, Throwable ex) {
            	Log.e("Error", String.valueOf(ex.getMessage()));//  means crash
                defaultHandler.uncaughtException(thread, ex);
            }
        });
		
	}
    
}

/*
 * Builds and keeps alive an ongoing, non-clearable notification. Its collapsed view shows up to
 * seven recently used apps, and its expanded view adds a row of tool buttons. buildNotification
 * creates both RemoteViews, wires the fixed buttons and starts a background thread that loops
 * while running is true. Each time the shared refresh counter is positive, the thread takes one
 * off it and calls refreshAppIcons, which redraws the app slots, badges and click targets and
 * reposts the notification. Other code calls updateNotificationRefreshNumber to ask for another
 * pass and cancelNotification to end the loop and remove the notification.
 */
package com.galmera.applauncher.utils;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.preference.PreferenceManager;
import android.support.v4.app.NotificationCompat;
import android.util.Log;
import android.view.View;
import android.widget.RemoteViews;

import com.galmera.applauncher.AppManagerActivity;
import com.galmera.applauncher.DialogPanda;
import com.galmera.applauncher.R;
import com.galmera.applauncher.SingleNotificationActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * expandable is protected, so a subclass can clear it before calling buildNotification to post
 * only the collapsed view.
 */
public class NotificationLauncherBarExpandable {

	private Context context;
	private NotificationManager notificationManager;
	private NotificationCompat.Builder notifyBuilder;
	/**
	 * Built once per buildNotification call; every refresh changes its contentView and reposts
	 * this same object under Utility.notificationID.
	 */
	private Notification notification;
	private SharedPreferences sharedPrefs;
	private int screenWidth;
	// changed from other threads while the refresh thread loops
	private volatile int notificationRefreshNumber = 0;
	
	/**
	 * Set to true by other code. The next refresh that reaches the headphones slot shows an empty
	 * badge there and resets the flag, so each setting lights the badge for one refresh only.
	 */
	public boolean actionHeadphonePlugged = false;
	/**
	 * Read by the refresh thread at the top of every pass; volatile so that a false written from
	 * another thread ends the loop.
	 */
	public volatile boolean running = false;
	// false for NotificationLauncherBar: the big view is filled but never attached, and has no tool menu
	protected boolean expandable = true;
	/**
	 * Kept in a field as well as on the notification because refreshAppIcons writes to it even
	 * when it is not attached.
	 */
	private RemoteViews bigContentView;
	
	
	/**
	 * Only stores dependencies; nothing is posted until buildNotification runs. screenWidth sets
	 * the pixel size of the app icons.
	 */
	public NotificationLauncherBarExpandable(Context context, int screenWidth) {
		this.context = context;
		this.notificationManager = (NotificationManager) this.context.getSystemService(Context.NOTIFICATION_SERVICE); 
		this.sharedPrefs = PreferenceManager.getDefaultSharedPreferences(context);
		this.screenWidth = screenWidth;
		running = false;
	}
	
	/**
	 * Synchronized on this instance, like the decrement in the refresh thread, so a request made
	 * while the thread takes one off is not lost. Three calls between passes queue three
	 * refreshes.
	 */
	public synchronized void updateNotificationRefreshNumber(){
		notificationRefreshNumber++;
	}

	/**
	 * Clearing running lets the refresh thread leave its loop the next time it checks the flag,
	 * which happens at the top of each pass.
	 */
	public void cancelNotification() {
		running = false;
		notificationManager.cancel(Utility.notificationID);
	}
	
	/**
	 * Must run before getNotification, refreshAppIcons or updateFlashlightStatus, because those
	 * use the notification created here.
	 */
	public void buildNotification(){	
		
		Intent intent = new Intent();
		// The body's content intent wraps an empty Intent; a tap on a wired view uses that view's
		// own pending intent instead.
		PendingIntent pIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_CANCEL_CURRENT);
		notifyBuilder = new NotificationCompat.Builder(context)
			.setContentTitle(context.getResources().getString(R.string.app_name))
			.setContentIntent(pIntent)
			.setContentText("Powered by Panda Brothers Lab")
			.setPriority(Notification.PRIORITY_MAX)
			.setSmallIcon(Build.VERSION.SDK_INT < Build.VERSION_CODES.M ? R.drawable.ic_launcher : R.drawable.ic_launcher_notification);		

		notification = notifyBuilder.build();
        // Together, the ongoing and no-clear flags keep the bar from being swiped away or removed
        // by clear-all.
        notification.flags |= Notification.FLAG_ONGOING_EVENT;
		notification.flags |= Notification.FLAG_NO_CLEAR;
		RemoteViews contentView = new RemoteViews(context.getPackageName(), R.layout.notification_launcher_bar);
		notification.contentView = contentView;
		
		bigContentView = new RemoteViews(context.getPackageName(),R.layout.notification_launcher_bar_expandable);
		// When not expandable, the big view is still built so refreshAppIcons can write to it, but
		// the notification never shows it.
		if (expandable) notification.bigContentView = bigContentView;

		// Panda dialog
        Intent intent0 = new Intent(context, DialogPanda.class);
        intent0.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // The fixed buttons use request codes 8 to 16 and the app slots use 1 to 7, so with
        // FLAG_CANCEL_CURRENT one button's intent does not cancel another's.
        PendingIntent pendingIntent0 = PendingIntent.getActivity(context, 8, intent0, PendingIntent.FLAG_CANCEL_CURRENT);
        notification.contentView.setOnClickPendingIntent(R.id.layout8, pendingIntent0);
        // Everything up to the matching brace wires the expanded view only; on the collapsed view,
        // only layout8 gets a click target.
        if (expandable) {
        notification.bigContentView.setOnClickPendingIntent(R.id.layout8, pendingIntent0);

        //1 Flashlight
        Intent intent1 = new Intent("flashlightBroadcastEvent");
        // The tap sends a broadcast with this action and starts no activity.
        PendingIntent pendingIntent1 = PendingIntent.getBroadcast(context, 9, intent1,  PendingIntent.FLAG_UPDATE_CURRENT);
        notification.bigContentView.setOnClickPendingIntent(R.id.notification_menu_button1, pendingIntent1);
		
        // 2 files
        Intent intent2 = Utility.getLaunchIntent(context, sharedPrefs.getString("fileManagerPackage", ""));
        if (intent2 != null){
            intent2.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            PendingIntent pendingIntent2 = PendingIntent.getActivity(context, 10,intent2,PendingIntent.FLAG_CANCEL_CURRENT);
            notification.bigContentView.setOnClickPendingIntent(R.id.notification_menu_button2, pendingIntent2);
        }
        
        // 3 app manager
        Intent intent3 = new Intent(context, AppManagerActivity.class);
        intent3.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        PendingIntent pendingIntent3 = PendingIntent.getActivity(context, 11, intent3, PendingIntent.FLAG_CANCEL_CURRENT);
        notification.bigContentView.setOnClickPendingIntent(R.id.notification_menu_button3, pendingIntent3);

        //4 clock
        Intent intent4 = Utility.getLaunchIntent(context, sharedPrefs.getString("clockPackage", ""));
        if (intent4 != null){
            intent4.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            PendingIntent pendingIntent4 = PendingIntent.getActivity(context, 12,intent4,PendingIntent.FLAG_CANCEL_CURRENT);
            notification.bigContentView.setOnClickPendingIntent(R.id.notification_menu_button4, pendingIntent4);
        }
        
        //5 Google Map
        Intent intent5 = Utility.getLaunchIntent(context, "com.google.android.apps.maps");
        if (intent5 != null){
            intent5.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            PendingIntent pendingIntent5 = PendingIntent.getActivity(context, 13,intent5,PendingIntent.FLAG_CANCEL_CURRENT);
            notification.bigContentView.setOnClickPendingIntent(R.id.notification_menu_button5, pendingIntent5);
        }

        //6 Google GMail
        Intent intent6 = Utility.getLaunchIntent(context, "com.google.android.gm");
        if (intent6 != null){
        	intent6.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        	PendingIntent pendingIntent6 = PendingIntent.getActivity(context, 14,intent6,PendingIntent.FLAG_CANCEL_CURRENT);
        	notification.bigContentView.setOnClickPendingIntent(R.id.notification_menu_button6, pendingIntent6);
        }
       
        //7 Browser
        Intent intent7 = Utility.getLaunchIntent(context, sharedPrefs.getString("browserPackage", ""));
        if (intent7 != null){
            intent7.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            PendingIntent pendingIntent7 = PendingIntent.getActivity(context, 15,intent7,PendingIntent.FLAG_CANCEL_CURRENT);
            notification.bigContentView.setOnClickPendingIntent(R.id.notification_menu_button7, pendingIntent7);
        }
        
        
        //8 camera
        Intent intent8 = Utility.getLaunchIntent(context, sharedPrefs.getString("cameraPackage", ""));
        if (intent8 != null){
            intent8.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            PendingIntent pendingIntent8 = PendingIntent.getActivity(context, 16,intent8,PendingIntent.FLAG_CANCEL_CURRENT);
            notification.bigContentView.setOnClickPendingIntent(R.id.notification_menu_button8, pendingIntent8);
        }
        }
		
        // running must be true before the thread starts, because the thread's loop exits at once
        // when it reads false.
        running = true;
        
		// Queues exactly one refresh so the thread's first pass fills the app slots; any count
		// left from earlier calls is overwritten.
		notificationRefreshNumber = 1;
        // The tool-button icons and their visibility are set before the thread first posts the
        // notification.
        if (expandable) updateExpandableIcons();
        sendNotifications();
	}

	public Notification getNotification(){
		
		return notification;
	}
	
	/**
	 * Redraws all seven app slots in both views from the ';'-separated recentPackages preference
	 * and posts the result once at the end. Slots fill in list order and skip packages with no
	 * launch intent, so the slot index count can lag behind the list index i: with a;b;c where b
	 * has no launch intent, a fills slot 0 and c fills slot 1.
	 */
	public void refreshAppIcons(){	
		
		List<NotificationInfo> notificationInfoList = Utility.getNotificationList(context);
		Bitmap applicationIconBitmap;
		// Matches the length of each of the four id arrays below; count must stay below it to
		// index them.
		int buttonCount = 7;
        int count = 0;
        String recentPackages = sharedPrefs.getString("recentPackages", "");
        String newPackages = sharedPrefs.getString("newPackages", "");
        int[] snButtons = {R.id.snBtn1,R.id.snBtn2,R.id.snBtn3,R.id.snBtn4,R.id.snBtn5,R.id.snBtn6,R.id.snBtn7};
        int[] newImageViews = {R.id.newImageView1,R.id.newImageView2,R.id.newImageView3,R.id.newImageView4,R.id.newImageView5,R.id.newImageView6,R.id.newImageView7};
        int[] layoutNotifications = {R.id.ll_notification_dot1,R.id.ll_notification_dot2,R.id.ll_notification_dot3,R.id.ll_notification_dot4,R.id.ll_notification_dot5,R.id.ll_notification_dot6,R.id.ll_notification_dot7};
        int[] notificationTextViews = {R.id.notification_number_textview1,R.id.notification_number_textview2,R.id.notification_number_textview3,R.id.notification_number_textview4,R.id.notification_number_textview5,R.id.notification_number_textview6,R.id.notification_number_textview7};
        

        String[] items = recentPackages.split(";");
        for (int i = 0;i < items.length;i++){
			// packages without a launch intent are skipped
			Intent intent = Utility.getLaunchIntent(context, items[i]);
			if (intent != null){
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				// Request code count+1 gives slots 0 to 6 the codes 1 to 7, keeping each slot's
				// pending intent separate.
				PendingIntent pendingIntent = PendingIntent.getActivity(context, count+1, intent, PendingIntent.FLAG_CANCEL_CURRENT);
	            //refresh NEW
	       	    if (newPackages.contains(items[i] + ";")){
	      		    notification.contentView.setViewVisibility(newImageViews[count], View.VISIBLE);
		            bigContentView.setViewVisibility(newImageViews[count], View.VISIBLE);
	       	    }else{
	       		    notification.contentView.setViewVisibility(newImageViews[count], View.GONE);
		            bigContentView.setViewVisibility(newImageViews[count], View.GONE);
	       	    }		    
	       	    
	       	    //refresh Notification
	       	    int notificationNumber = getNotificationNumber(notificationInfoList, items[i]);
	       	    if (notificationNumber > 0){
	       	    	notification.contentView.setViewVisibility(layoutNotifications[count], View.VISIBLE);
		            notification.contentView.setTextViewText(notificationTextViews[count], String.valueOf(notificationNumber));
		            bigContentView.setViewVisibility(layoutNotifications[count], View.VISIBLE);            
		            bigContentView.setTextViewText(notificationTextViews[count], String.valueOf(notificationNumber));
	       	    }
	       	    else{
	       	    	notification.contentView.setViewVisibility(layoutNotifications[count], View.GONE);
		            bigContentView.setViewVisibility(layoutNotifications[count], View.GONE);
	       	    }
	       	    
	       	    //refresh Headphone Event
	       	    if (items[i].equals("com.galmera.applauncher.headphones")){
	   		    	if (actionHeadphonePlugged){
	   		    	    actionHeadphonePlugged = false;
	       	    	    notification.contentView.setViewVisibility(layoutNotifications[count], View.VISIBLE);
	      	            notification.contentView.setTextViewText(notificationTextViews[count], "");
	      	            bigContentView.setViewVisibility(layoutNotifications[count], View.VISIBLE);
	      	            bigContentView.setTextViewText(notificationTextViews[count], "");
	   		    	}else{
	   		    		notification.contentView.setViewVisibility(layoutNotifications[count], View.GONE);
	   		    		notification.contentView.setTextViewText(notificationTextViews[count], "");
		      	        bigContentView.setViewVisibility(layoutNotifications[count], View.GONE);
		      	        bigContentView.setTextViewText(notificationTextViews[count], "");
	   		    	}
	   		    	       
	       	    }
	       	    
	        	// The app's internal icon is tried first, then the installed package's icon. If
	        	// the package is not found, the slot keeps whatever image it had before.
	        	Drawable drawable = Utility.getAppInternalIcon(context, items[i]);
	        	if (drawable == null){
	                try {
						drawable = context.getPackageManager().getApplicationIcon(items[i]);
						Bitmap bitmap = Utility.drawableToBitmap(drawable);
		        	    // Icons are squares of screenWidth / Utility.iconScaleNotificationBar
		        	    // pixels; for example, a width of 1080 with a scale of 10 gives 108 by
		        	    // 108.
		        	    applicationIconBitmap = Bitmap.createScaledBitmap(bitmap, screenWidth/Utility.iconScaleNotificationBar, screenWidth/Utility.iconScaleNotificationBar, true);
		        	    notification.contentView.setImageViewBitmap(snButtons[count], applicationIconBitmap);
		        	    bigContentView.setImageViewBitmap(snButtons[count], applicationIconBitmap);
					} catch (PackageManager.NameNotFoundException e) {
						e.printStackTrace();
					}
	        	}
	        	else{
	        		Bitmap bitmap = Utility.drawableToBitmap(drawable);
	        		applicationIconBitmap = Bitmap.createScaledBitmap(bitmap, screenWidth/Utility.iconScaleNotificationBar, screenWidth/Utility.iconScaleNotificationBar, true);
	        		notification.contentView.setImageViewBitmap(snButtons[count], applicationIconBitmap);
		            bigContentView.setImageViewBitmap(snButtons[count], applicationIconBitmap);
	        	}
	        	
				// When the app has notifications, the tap opens a notification's own content
				// intent if one can be picked, and the plain launch intent otherwise.
				if (notificationNumber > 0){
			   		pendingIntent = getNotificationPendingIntent(items[i], notificationNumber);
					// The fallback re-creates the launch intent under request code 1.
					if (pendingIntent == null) pendingIntent = PendingIntent.getActivity(context, 1, intent,PendingIntent.FLAG_CANCEL_CURRENT);
					
					// For a single notification from one of these four fixed packages, the tap
					// goes to SingleNotificationActivity with the package name as an extra,
					// overriding the choice above.
					if ((notificationNumber == 1) &&
						(items[i].equals("com.netease.newsreader.activity") ||
					    items[i].equals("com.hipu.yidian") ||
					    items[i].equals("com.particlenews.news") ||
					    items[i].equals("com.google.android.googlequicksearchbox"))){
					    Intent notificationIntent = new Intent(context, SingleNotificationActivity.class);
	            		notificationIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
	            		notificationIntent.putExtra("packageName", items[i]);
	            		pendingIntent = PendingIntent.getActivity(context, count+1, notificationIntent,PendingIntent.FLAG_CANCEL_CURRENT);
					}
				}
				
	        
	            notification.contentView.setOnClickPendingIntent(snButtons[count], pendingIntent);
	            bigContentView.setOnClickPendingIntent(snButtons[count], pendingIntent);
	            Log.d("Panda", "update snButtons = " + count + " " + items[i] + " " + notificationNumber);
	        	count++;
	            // Stops at seven filled slots, before the sleep, so the remaining packages are
	            // never looked at.
	            if (count == buttonCount) break;
			}

        	try {
				// Runs after every list item, including skipped ones, so one refresh of n items
				// blocks the calling thread for about n times notificationIconUpdateInterval.
				Thread.sleep(Utility.notificationIconUpdateInterval);
			} catch (Exception e) {
				e.printStackTrace();
			}
        }
        // slots past the list are emptied as a new bar shows them
        for (RemoteViews views : new RemoteViews[]{notification.contentView, bigContentView}){
        	// With two usable packages, slots 2 through 6 lose their icon, click target and
        	// markers.
        	for (int k = count; k < buttonCount; k++){
        		views.setImageViewResource(snButtons[k], 0);
        		views.setOnClickPendingIntent(snButtons[k], null);
        		views.setViewVisibility(newImageViews[k], View.GONE);
        		views.setViewVisibility(layoutNotifications[k], View.GONE);
        	}
        }
        // The notification is posted once per refresh, after every slot in both views has been
        // set.
        notificationManager.notify(Utility.notificationID, notification);		
	}
    
    /**
     * Returns the count of the first entry whose package equals the name, or 0 when none does;
     * later duplicates are ignored.
     */
    private int getNotificationNumber(List<NotificationInfo> notificationInfoList, String packageName) {
    	for (NotificationInfo item : notificationInfoList) {
    		if (item.getNotificationPackage().equals(packageName)) {
    			return item.getNotificationNumber();
    		}
    	}
		return 0;
	}

	/**
	 * Picks the content intent of a still-unread notification from the package in
	 * Utility.notificationList, or returns null when none fits. For num 1, it takes the first
	 * unread match that has a notification attached. For more, it collects every unread match and
	 * returns the first one's intent only if all share its id: ids 5,5,5 give that intent, while
	 * ids 5,7 give null and the caller falls back to launching the app.
	 */
	private PendingIntent getNotificationPendingIntent(String packageName, int num){
    	if (num == 1){
			for (int j = 0;j < Utility.notificationList.size();j++){
				
		    	if ((!Utility.notificationList.get(j).isRead()) && 
		    		Utility.notificationList.get(j).getStatusBarNotification() != null && 
		    		Utility.notificationList.get(j).getStatusBarNotification().getPackageName().equals(packageName)){
	        	    if (Utility.notificationList.get(j).getStatusBarNotification().getNotification() != null){      		        
	        		    return Utility.notificationList.get(j).getStatusBarNotification().getNotification().contentIntent;
	        	    }
		    	}
			}
    	}    	
    	else{
    		List<MessageInfo> newNotificationList = new ArrayList<MessageInfo>();
    		for (int i = 0;i < Utility.notificationList.size();i++){
		    	if ((!Utility.notificationList.get(i).isRead()) && 
		    		Utility.notificationList.get(i).getStatusBarNotification() != null && 
			    	Utility.notificationList.get(i).getStatusBarNotification().getPackageName().equals(packageName)){
		    		newNotificationList.add(Utility.notificationList.get(i));
		    	}
    		}
			if (newNotificationList.size() > 0){
				int nid = newNotificationList.get(0).getStatusBarNotification().getId();
				// Stays true only while every later unread entry carries the first entry's
				// notification id.
				boolean isSamePeople = true;
		    	for (int i = 1; i < newNotificationList.size();i++){
		    		if ((!newNotificationList.get(i).isRead()) &&
		    			nid != newNotificationList.get(i).getStatusBarNotification().getId()){
		    			isSamePeople = false;
		    		}
		    	}
		    	if (isSamePeople){
                    if (newNotificationList.get(0).getStatusBarNotification().getNotification() != null){
	        		    return newNotificationList.get(0).getStatusBarNotification().getNotification().contentIntent;
		    	    }
		    	}   
			}			
    	}
    	
    	return null;
    }

	/**
	 * Starts one anonymous thread per call. Each pass logs, runs at most one refresh when the
	 * counter is positive, then sleeps for Utility.updateInterval, so queued requests drain one
	 * per pass: a counter of 3 takes three passes.
	 */
	private void sendNotifications(){
		
		new Thread(){
			@Override
			public void run(){
				while (running){
	        	    Log.d("Panda", "refreshAppIcons ... " + System.currentTimeMillis() + " " + notificationRefreshNumber);
	        	    if (notificationRefreshNumber > 0){
	        	    	// The counter drops before the refresh, so a request that arrives during
	        	    	// refreshAppIcons is kept for the next pass.
	        	    	synchronized (NotificationLauncherBarExpandable.this) { notificationRefreshNumber --; }
	            	    refreshAppIcons();		
	        	    }
        				        	    
	        	    try {
		        		Thread.sleep(Utility.updateInterval);
		        	} catch(Exception e){
		        		Log.d("Panda", e.toString());
		        		
		        	}
				}
			}
		}.start();

	}
	
	/**
	 * Needs the expanded view attached, since it writes through notification.bigContentView;
	 * buildNotification calls it only when expandable is true.
	 */
	private void updateExpandableIcons() {		
		
		int style = sharedPrefs.getInt(Utility.panelThemeStyle, 0);
		// Style 1 swaps all eight tool icons for the alternate set; any other style keeps the
		// layout's own images.
		if (style == 1){
		    notification.bigContentView.setImageViewResource(R.id.notification_menu_button1, R.drawable.flashlight_off_notification2);
		    notification.bigContentView.setImageViewResource(R.id.notification_menu_button2, R.drawable.now_storage_notification2);
		    notification.bigContentView.setImageViewResource(R.id.notification_menu_button3, R.drawable.now_uninstall_notification2);
		    notification.bigContentView.setImageViewResource(R.id.notification_menu_button4, R.drawable.alarm_clock_notification2);
		    notification.bigContentView.setImageViewResource(R.id.notification_menu_button5, R.drawable.map_notification2);
		    notification.bigContentView.setImageViewResource(R.id.notification_menu_button6, R.drawable.email_notification2);
		    notification.bigContentView.setImageViewResource(R.id.notification_menu_button7, R.drawable.chrome_notification2);
		    notification.bigContentView.setImageViewResource(R.id.notification_menu_button8, R.drawable.camera_notification2);
		}
		// one character per menu entry, "0" hides it; six-character values get two hidden entries inserted
		String expandables = sharedPrefs.getString(Utility.expandableNotification, "11110011");
		// For example, "111111" becomes "1111" + "00" + "11" = "11110011", which equals the
		// default and hides entries 5 and 6.
		if (expandables.length() == 6){
			expandables = expandables.substring(0,4) + "00" + expandables.substring(4,6);
		}
		// Entries are only hidden here, never shown again, which relies on buildNotification
		// creating a fresh view each time. After the six-character step, the value needs at least
		// eight characters.
		if (expandables.substring(0, 1).equals("0")){
		    notification.bigContentView.setViewVisibility(R.id.notification_menu_layout1, View.GONE);
		}
        if (expandables.substring(1, 2).equals("0")){
		    notification.bigContentView.setViewVisibility(R.id.notification_menu_layout2, View.GONE);
        }
        if (expandables.substring(2, 3).equals("0")){
		    notification.bigContentView.setViewVisibility(R.id.notification_menu_layout3, View.GONE);
        }
        if (expandables.substring(3, 4).equals("0")){
		    notification.bigContentView.setViewVisibility(R.id.notification_menu_layout4, View.GONE);
        }
        if (expandables.substring(4, 5).equals("0")){
		    notification.bigContentView.setViewVisibility(R.id.notification_menu_layout5, View.GONE);
        }
        if (expandables.substring(5, 6).equals("0")){
		    notification.bigContentView.setViewVisibility(R.id.notification_menu_layout6, View.GONE);
        }
        if (expandables.substring(6, 7).equals("0")){
		    notification.bigContentView.setViewVisibility(R.id.notification_menu_layout7, View.GONE);
        }
        if (expandables.substring(7, 8).equals("0")){
		    notification.bigContentView.setViewVisibility(R.id.notification_menu_layout8, View.GONE);
        }
	}
	
	/**
	 * Needs an earlier buildNotification call with expandable true. Style 0 uses the plain
	 * flashlight pair and any other style uses the alternate pair; the notification is then
	 * reposted.
	 */
	public void updateFlashlightStatus(boolean onOff){
		int style = sharedPrefs.getInt(Utility.panelThemeStyle, 0);
		if (style == 0){
	         notification.bigContentView.setImageViewResource(R.id.notification_menu_button1, onOff? R.drawable.flashlight_on_notification : R.drawable.flashlight_off_notification);
		}
		else
	         notification.bigContentView.setImageViewResource(R.id.notification_menu_button1, onOff? R.drawable.flashlight_on_notification2 : R.drawable.flashlight_off_notification2);
        notificationManager.notify(Utility.notificationID, notification);		
	}
}

package net.bramevia.android.affairtresor;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Vibrator;
import android.telephony.PhoneNumberUtils;
import android.telephony.SmsMessage;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Date;

/**
 * Handles incoming SMS. Messages from numbers in the filter rules are stored with status 1
 * (unread), and the broadcast is aborted so that lower-priority receivers of this ordered
 * broadcast do not get it.
 */
public class SmsReceiver extends BroadcastReceiver {
	
	private static ArrayList<String> numberList = new ArrayList<String>();
	
	@Override
	public void onReceive(Context context, Intent intent) {
		String date_time, phone = "", body = "";
		String strMessage = "";
		
		DateFormat dateFormat = DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.SHORT);
        date_time = dateFormat.format(new Date());
       
        final SharedPreferences prefs = context.getSharedPreferences("AWTSettings", Context.MODE_PRIVATE);
        
        // Load settings
		prefs.getString("blacklist", "");
		
		String notification_entry = prefs.getString("notification", "New message!");
		boolean notification_led = prefs.getBoolean("led", false);
		boolean notification_vib = prefs.getBoolean("vibration", false);
        
        // Retrieve the SMS message received
        Bundle bundle = intent.getExtras();
        if (bundle != null) {
            // Retrieve the SMS 
            Object[] pdus = (Object[]) bundle.get("pdus");
            // A long SMS arrives as several PDUs. Their bodies are joined in order into one
            // message, and phone ends up as the sender of the last part.
            SmsMessage[] msgs = new SmsMessage[pdus.length];

            for (int i = 0; i < msgs.length; i++) {
                msgs[i] = SmsMessage.createFromPdu((byte[]) pdus[i]);
                phone = msgs[i].getOriginatingAddress();
                body = msgs[i].getMessageBody().toString();
                
                strMessage += body;
            }
            
            // Filter addresses
			getFilters(context);
			boolean doFilter = false;

			for (String n : numberList) {
				// PhoneNumberUtils.compare matches loosely, so numbers that differ only in
				// formatting can still match.
				if (PhoneNumberUtils.compare(phone, n))
					doFilter = true;
			}
			
			if (doFilter) {
	            DBAdapter my_db = new DBAdapter(context);
	            
	            my_db.open();
	            my_db.insertTitle(phone, strMessage, date_time, 1);
	            
				my_db.close();
	            this.abortBroadcast();
	            
	            // Show Notification
		    	NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE); 
		    	// The ticker text comes from the "notification" setting, which defaults to "New
		    	// message!".
		    	Notification notification = new Notification(R.drawable.ic_menu_info_details, notification_entry, System.currentTimeMillis()); 
		    	
		    	// LED Support
		    	if(notification_led)
		    		notification.defaults |= Notification.DEFAULT_LIGHTS;
		    	
		    	// Vibration Support
		    	if(notification_vib) {
		    		Vibrator vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
		    		vibrator.vibrate(300);
		    	}
		    	
		    	PendingIntent contentIntent = PendingIntent.getActivity(context, 0, new Intent(context, SMS.class), 0); 
		    	notification.setLatestEventInfo(context, "", notification_entry, contentIntent);
	
		    	// Insistent notification
		    	notification.flags = Notification.FLAG_INSISTENT; 
	
		    	// The fixed id 12 makes each new notification replace the previous one. renderList
		    	// in either activity cancels it.
		    	mNotificationManager.notify(12, notification);
	    	
			}
        }
	}

	private void getFilters(Context ctx) {
		FilterDBAdapter my_db = new FilterDBAdapter(ctx);

		numberList.clear();
		
		my_db.open();
		Cursor c;

		c = my_db.getAllRules();
				
		if (c.moveToFirst()) {
			do {
				pushFilter(c);
			} while (c.moveToNext());
		}

		my_db.close();
		c.close();
	}

	public void pushFilter(Cursor c) {
		// Column 1 of each rule holds the number compared against the sender.
		numberList.add(c.getString(1));
	}

}

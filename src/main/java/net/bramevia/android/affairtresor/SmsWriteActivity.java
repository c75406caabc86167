package net.bramevia.android.affairtresor;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Intent;
import android.os.Bundle;
import android.telephony.PhoneNumberUtils;
import android.telephony.SmsManager;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Date;

/**
 * Composer screen. The recipient field is prefilled from the "receptor" extra, which must be
 * present because getExtras is not null-checked.
 */
public class SmsWriteActivity extends Activity {
	
	Button btnSendMsg ; 
	EditText txtPhoneNo ; 
	EditText txtMessage ;
	
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        setContentView(R.layout.write_sms);
        
        btnSendMsg = (Button) findViewById(R.id.btnSendMsg);
 		txtPhoneNo = (EditText) findViewById(R.id.receptor);
 		txtMessage = (EditText) findViewById(R.id.body);
 		
 		final String receptor = this.getIntent().getExtras().getString("receptor");
 		
 		txtPhoneNo.setText(receptor);
        
        btnSendMsg.setOnClickListener(new View.OnClickListener() {
		    public void onClick(View v) { 
		    	String phoneNo = txtPhoneNo.getText().toString();
				String message = txtMessage.getText().toString();
				
				//---sends an SMS message to another device---
				if (phoneNo.length()>0 && message.length()>0) {                
					// The message is sent only when both fields are non-empty and the number is
					// well formed. Otherwise a toast is shown and the screen stays open.
					if(PhoneNumberUtils.isWellFormedSmsAddress(phoneNo)) {
				    	sendSMS(phoneNo, message);
				    	// Stored with status 5, which ViewThreadActivity shows with the plain
				    	// avatar as written in this app. It is stored once the send call returns,
				    	// not when delivery is confirmed.
				    	saveToOutbox(phoneNo,message);
				    	
			            SmsWriteActivity.this.finish();
			            
					} else {
						Toast.makeText(getBaseContext(), 
		            			"Invalid phone number format, please check and try again.", 
		            			Toast.LENGTH_SHORT).show();
					}
			    } else {                
		            Toast.makeText(getBaseContext(), 
		            			"Please enter both phone number and message.", 
		            			Toast.LENGTH_SHORT).show();
			    }
		    }  
		});
	}
	/**
	 * Write message to outbox
	 * @param phone Receiver
	 * @param body Message Text
	 */
	private void saveToOutbox(String phone, String body) {
		String date_time;
		DateFormat dateFormat = DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.SHORT);
        date_time = dateFormat.format(new Date());
		
		DBAdapter my_db = new DBAdapter(getApplicationContext());
        
        my_db.open();
        
        my_db.insertTitle(phone, body, date_time, 5);
        
		my_db.close();
	}
	
	/**
	 * Send message
	 * @param phoneNumber Receiver
	 * @param message Text
	 */
	private void sendSMS(String phoneNumber, String message) {
		SmsManager sms = SmsManager.getDefault();
        // divideMessage splits text longer than one SMS into parts. One sent intent is built per
        // part so that both lists have the same size.
        ArrayList<String> messages = sms.divideMessage(message);

        ArrayList<PendingIntent> listOfIntents = new ArrayList<PendingIntent>();
        
        for(int i = 0; i < messages.size(); i++) {
	        Intent sentIntent = new Intent();
	        
	        PendingIntent sentPI = PendingIntent.getBroadcast(SmsWriteActivity.this, i,
	                sentIntent, PendingIntent.FLAG_CANCEL_CURRENT);
	        
	        listOfIntents.add(sentPI);
        }
        
        // A null service centre means the default one is used. Null delivery intents means no
        // delivery reports.
        sms.sendMultipartTextMessage(phoneNumber, null, messages, listOfIntents, null);
	}
}

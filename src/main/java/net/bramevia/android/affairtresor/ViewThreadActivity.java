package net.bramevia.android.affairtresor;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * Shows the messages of one thread. The five static lists run in parallel: index i in each
 * describes the same message, and pushMessage fills them together.
 */
public class ViewThreadActivity extends Activity {
	
	private static ArrayList<String> messageList = new ArrayList<String>();
	private static ArrayList<String> senderList = new ArrayList<String>();
	private static ArrayList<String> dateList = new ArrayList<String>();
	private static ArrayList<Integer> statusList = new ArrayList<Integer>();
	private static ArrayList<Integer> idList = new ArrayList<Integer>();

	/**
	 * Holds the "thread" extra. It is also passed as the reply recipient, so it must be a usable
	 * phone number.
	 */
	static String thread;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        setContentView(R.layout.showthread);
        
        Button btnGetMessage = (Button) findViewById(R.id.btnGetMsg);
        Button btnReply = (Button) findViewById(R.id.btnReply);
        
        registerForContextMenu(findViewById(R.id.ThreadList));
        
        thread = this.getIntent().getExtras().getString("thread");
        
        // The list is drawn before updateStatusRead runs, so unread messages still show in bold on
        // first open. Only a later refresh shows them as read.
        renderList(thread);
        
        DBAdapter my_db = new DBAdapter(getBaseContext());

		my_db.open();
		my_db.updateStatusRead(thread);
		my_db.close();
		
		btnGetMessage.setOnClickListener(new View.OnClickListener() {
		    public void onClick(View v) { 
		    	renderList(thread);
		    }  
		});
		
		btnReply.setOnClickListener(new View.OnClickListener() {
		    public void onClick(View v) {
		    	Bundle smsbundle = new Bundle();
		    	smsbundle.putString("receptor", thread);
		    	
		    	
		    	final Intent smsWriteActivity = new Intent(getBaseContext(), SmsWriteActivity.class);
		    	smsWriteActivity.putExtras(smsbundle);
				startActivity(smsWriteActivity);
		    }  
		});
	}
	
	@Override
    public void onCreateContextMenu (ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
    	menu.add(Menu.NONE, 1, Menu.NONE, "Delete message");
		
	}

	@Override
    public boolean onContextItemSelected (MenuItem item) {
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
		switch(item.getItemId()) {
			case 1:
				// info.id here is the database id from getItemId, not the row position.
				deleteMessage(info.id);
				renderList(thread);
				return true;
			default:
				return super.onOptionsItemSelected(item);
		}
	}
	
	/**
	 * Reloads the lists before attaching the adapter, then clears this app's notifications.
	 */
	public void renderList(String thread) {
		ListView listView = (ListView) findViewById(R.id.ThreadList);

		showThread(thread);

		listView.setAdapter(new EfficientAdapter(this));
		NotificationManager mNotificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE); 
		mNotificationManager.cancelAll();
	}
	
	private void deleteMessage(long id) {
		DBAdapter my_db = new DBAdapter(ViewThreadActivity.this);
        
        my_db.open();
        my_db.deleteTitle(id);
        
		my_db.close();
	}
	private void showThread(String thread) {
		//Create a new DBAdapter
        DBAdapter my_db = new DBAdapter(ViewThreadActivity.this);
        
        messageList.clear();
        senderList.clear();
        dateList.clear();
        statusList.clear();
        idList.clear();
        
        my_db.open();
        Cursor c;
        
        c = my_db.getThread(thread);

        if (c.moveToFirst()) {
            do {
               pushMessage(c);
            } while (c.moveToNext());
        }
        
        my_db.close();
        c.close();
	}
     
	/**
	 * Expected column order from getThread: 0 id, 1 sender, 2 body, 3 date, 4 status.
	 */
	public void pushMessage(Cursor c) {
		DBAdapter my_db = new DBAdapter(ViewThreadActivity.this);
		
		idList.add(c.getInt(0));
        messageList.add(c.getString(2));
        senderList.add(c.getString(1));
        dateList.add(c.getString(3));
        statusList.add(c.getInt(4));
        
        my_db.open();
        my_db.close();
    }
	
	private static class EfficientAdapter extends BaseAdapter {
        private LayoutInflater mInflater;

        public EfficientAdapter(Context context) {
            mInflater = LayoutInflater.from(context);
        }

        public int getCount() {
            return messageList.size();
        }

        public Object getItem(int position) {
            return position;
        }

        /**
         * Returns the database id so that a context-menu delete targets the right row.
         */
        public long getItemId(int position) {
            return idList.get(position);
        }

        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.list_item, null);
                holder = new ViewHolder();
                holder.sender = (TextView) convertView.findViewById(R.id.sender);
                holder.message = (TextView) convertView.findViewById(R.id.message);
                holder.date = (TextView) convertView.findViewById(R.id.date);
                holder.avatar = (ImageView) convertView.findViewById(R.id.avatar);

                // Only a default set at inflation. Every bind overwrites it below.
                holder.avatar.setImageResource(R.drawable.avatar_red);
                convertView.setTag(holder);
          }
          else {
                holder = (ViewHolder) convertView.getTag();
          } 

          holder.sender.setText(senderList.get(position).toString());
          holder.message.setText(messageList.get(position).toString());
          holder.date.setText(dateList.get(position).toString());

          // Status 1 is unread and is drawn bold. Both branches set the typeface because a
          // recycled view keeps the previous row's style.
          if(statusList.get(position) == 1) {
        	  // MESSAGE NOT READ
        	  holder.sender.setTypeface(null, Typeface.BOLD);
        	  holder.date.setTypeface(null, Typeface.BOLD);
          } else {
        	  holder.sender.setTypeface(null, Typeface.NORMAL);
        	  holder.date.setTypeface(null, Typeface.NORMAL);
          }
          // Both branches set the image for the same reason: a recycled view would otherwise keep
          // the previous row's avatar.
          if(statusList.get(position) == 5) {
        	  // Message written in this app
        	  holder.avatar.setImageResource(R.drawable.avatar);
          } else {
        	  holder.avatar.setImageResource(R.drawable.avatar_red);
          }
              
          
          
            return convertView;
        }

        static class ViewHolder {
            TextView sender;
            TextView message;
            TextView date;
            ImageView avatar;
        }
    }
}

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
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * Main screen with one row per thread. threadList is static and shared with the nested adapter. It
 * is rebuilt on every renderList, so a row position indexes straight into it.
 */
public class SMS extends Activity {
	Button btnSms_send ;
	Button btnGetMsg ;
	
	private static ArrayList<String> threadList = new ArrayList<String>();
	private static ArrayList<Integer> statusList = new ArrayList<Integer>();
					
	/** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        setContentView(R.layout.main);
        
        // A long press on a row opens the menu built in onCreateContextMenu.
        registerForContextMenu(findViewById(R.id.ListView01));

		btnGetMsg = (Button) findViewById(R.id.btnGetMsg);
		btnSms_send = (Button)findViewById(R.id.btnSms_send);

        renderList();
        
		btnGetMsg.setOnClickListener(new View.OnClickListener() {
		    public void onClick(View v) { 
		    	renderList();
		    }  
		});
		
		btnSms_send.setOnClickListener(new View.OnClickListener() {
		    public void onClick(View v) { 
		    	Bundle smsbundle = new Bundle();
		    	// The key must be present, because SmsWriteActivity reads this extra without a
		    	// null check; this value leaves the recipient field blank.
		    	smsbundle.putString("receptor", "");
		    	
		    	final Intent myIntent = new Intent();
		    	myIntent.putExtras(smsbundle);
		    	myIntent.setClass(getBaseContext(), SmsWriteActivity.class);
				startActivity(myIntent);
		    }  
		});
    } // end onCreate

    @Override
    public void onCreateContextMenu (ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
    	// Item id 1 is the one matched in onContextItemSelected.
    	menu.add(Menu.NONE, 1, Menu.NONE, "Delete thread");
		
	}

	@Override
    public boolean onContextItemSelected (MenuItem item) {
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
		switch(item.getItemId()) {
			case 1:
				// info.id equals the row position here, because EfficientAdapter.getItemId returns
				// the position, so it indexes threadList directly.
				deleteThread(threadList.get((int)info.id));
				renderList();
				return true;
			default:
				return super.onOptionsItemSelected(item);
		}
	}
	
	private void deleteThread(String thread) {
		DBAdapter my_db = new DBAdapter(SMS.this);
        
        my_db.open();
        my_db.deleteThread(thread);

		my_db.close();
		
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Reloads on return so that deletions, read state set in ViewThreadActivity and newly
		// received messages show up.
		renderList();
	}
    
    @Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.options, menu);
		return true;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.configure:
			// Config activity
			final Intent myIntent = new Intent();
			myIntent.setClass(getBaseContext(), BlacklistActivity.class);
			startActivity(myIntent);
			return true;
		case R.id.delete_all:
			deleteAll();
			renderList();
			return true;
		case R.id.filter:
			// Filter activity
			final Intent myFilterIntent = new Intent();
			myFilterIntent.setClass(getBaseContext(), FilterActivity.class);
			startActivity(myFilterIntent);
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
	
	/**
	 * Reloads threadList before the new adapter is attached, since the adapter takes its count and
	 * rows from that list. It also clears all of this app's notifications, because the list now
	 * shows the new messages.
	 */
	public void renderList() {
		ListView listView = (ListView) findViewById(R.id.ListView01);
		
		showThreads();
		
		listView.setAdapter(new EfficientAdapter(this));

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				Bundle bundle = new Bundle();
                // position indexes the threadList filled by the last showThreads call.
                bundle.putString("thread", threadList.get(position));
				final Intent threadActivity = new Intent(getBaseContext(), ViewThreadActivity.class);
				threadActivity.putExtras(bundle);
				startActivity(threadActivity);
			}
			
	    });
		
		NotificationManager mNotificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE); 
		mNotificationManager.cancelAll();
	}
	
	private void deleteAll() {
		DBAdapter my_db = new DBAdapter(SMS.this);
        
        my_db.open();
        my_db.deleteAll();
        
		my_db.close();
	}

	/**
	 * Fills threadList with column 0 of each row from getThreadList. An empty cursor leaves the
	 * list empty and the screen blank.
	 */
	private void showThreads() {
		//Create a new DBAdapter
        DBAdapter my_db = new DBAdapter(SMS.this);
        
        threadList.clear();
        statusList.clear();
        
        my_db.open();
        Cursor c;
        
        c = my_db.getThreadList();

        if (c.moveToFirst()) {
            do {
               pushMessage(c);
            } while (c.moveToNext());
        }
        
        my_db.close();
        c.close();
	}
	
	/**
	 * Returns column 0 of the last row from getThreadStatus, or 0 when no row matches. A result of
	 * 1 draws the thread in bold as unread.
	 */
	public static int getThreadStatus(String thread, Context ctx) {
		DBAdapter my_db = new DBAdapter(ctx);
		int status = 0;
        
        my_db.open();
        Cursor c;
        
        c = my_db.getThreadStatus(thread);

        if (c.moveToFirst()) {
            do {
            	status = c.getInt(0);
            } while (c.moveToNext());
        }
        
        my_db.close();
        c.close();
        
        return status;
	}
     
	public void pushMessage(Cursor c) {
        threadList.add(c.getString(0));
    }
	
	
	
	private static class EfficientAdapter extends BaseAdapter {
        private LayoutInflater mInflater;
        Context basectx;

        public EfficientAdapter(Context ctx) {
            mInflater = LayoutInflater.from(ctx);
            basectx = ctx;
        }

        public int getCount() {
            return threadList.size();
        }

        public Object getItem(int position) {
            return threadList.get(position);
        }

        /**
         * The position doubles as the item id, and onContextItemSelected relies on this.
         */
        public long getItemId(int position) {
            return position;
        }

        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.list_threads, null);
                holder = new ViewHolder();
                holder.thread = (TextView) convertView.findViewById(R.id.thread);  
                convertView.setTag(holder);
          }
          else {
                holder = (ViewHolder) convertView.getTag();
          } 

          holder.thread.setText(threadList.get(position));
          
          // Opens the database and runs one query for every row drawn. Both branches set the
          // typeface because a recycled view keeps the previous row's style.
          if(getThreadStatus(threadList.get(position), basectx) == 1) {
        	  // MESSAGE NOT READ
        	  holder.thread.setTypeface(null, Typeface.BOLD);
          } else {
        	  holder.thread.setTypeface(null, Typeface.NORMAL);
          }

            return convertView;
        }

        static class ViewHolder {
            TextView thread;
        }
    }

	

}

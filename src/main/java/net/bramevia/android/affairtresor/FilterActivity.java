package net.bramevia.android.affairtresor;

import android.app.Activity;
import android.database.Cursor;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Toast;

import java.util.ArrayList;

/**
 * Filter rules screen: a number is added with the Add button, and removed by a long press on its
 * row. idList and numberList run in parallel, so a row position indexes both.
 */
public class FilterActivity extends Activity {

	private static ArrayList<String> numberList = new ArrayList<String>();
	private static ArrayList<Long> idList = new ArrayList<Long>();

	EditText txtNumber ;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.filter);

		txtNumber = (EditText) findViewById(R.id.number);
		Button btnAddRule = (Button) findViewById(R.id.btnAddRule);

		registerForContextMenu(findViewById(R.id.RuleList));

		renderList();

		btnAddRule.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				String number = txtNumber.getText().toString();

				if (number.length() > 0) {
					FilterDBAdapter my_db = new FilterDBAdapter(FilterActivity.this);

					my_db.open();
					my_db.insertRule(number);
					my_db.close();

					txtNumber.setText("");
					renderList();
				} else {
					Toast.makeText(getBaseContext(), "Please enter a phone number.", Toast.LENGTH_SHORT).show();
				}
			}
		});
	}

	@Override
	public void onCreateContextMenu (ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		menu.add(Menu.NONE, 1, Menu.NONE, "Delete rule");
	}

	@Override
	public boolean onContextItemSelected (MenuItem item) {
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
		switch(item.getItemId()) {
			case 1:
				FilterDBAdapter my_db = new FilterDBAdapter(FilterActivity.this);

				my_db.open();
				my_db.deleteRule(idList.get(info.position));
				my_db.close();

				renderList();
				return true;
			default:
				return super.onContextItemSelected(item);
		}
	}

	public void renderList() {
		FilterDBAdapter my_db = new FilterDBAdapter(FilterActivity.this);

		numberList.clear();
		idList.clear();

		my_db.open();
		Cursor c = my_db.getAllRules();

		if (c.moveToFirst()) {
			do {
				idList.add(c.getLong(0));
				numberList.add(c.getString(1));
			} while (c.moveToNext());
		}

		my_db.close();
		c.close();

		ListView listView = (ListView) findViewById(R.id.RuleList);
		listView.setAdapter(new ArrayAdapter<String>(this, R.layout.list_threads, R.id.thread, numberList));
	}
}

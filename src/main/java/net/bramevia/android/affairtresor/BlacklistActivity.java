package net.bramevia.android.affairtresor;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;

/**
 * Settings screen. It keeps, in the preferences "AWTSettings", the notification text and the LED
 * and vibration switches that SmsReceiver reads, under the same keys and defaults.
 */
public class BlacklistActivity extends Activity {

	EditText txtNotification ;
	CheckBox chkLed ;
	CheckBox chkVibration ;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.settings);

		txtNotification = (EditText) findViewById(R.id.notification);
		chkLed = (CheckBox) findViewById(R.id.led);
		chkVibration = (CheckBox) findViewById(R.id.vibration);
		Button btnSave = (Button) findViewById(R.id.btnSave);

		final SharedPreferences prefs = getSharedPreferences("AWTSettings", MODE_PRIVATE);

		txtNotification.setText(prefs.getString("notification", "New message!"));
		chkLed.setChecked(prefs.getBoolean("led", false));
		chkVibration.setChecked(prefs.getBoolean("vibration", false));

		btnSave.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				SharedPreferences.Editor editor = prefs.edit();
				editor.putString("notification", txtNotification.getText().toString());
				editor.putBoolean("led", chkLed.isChecked());
				editor.putBoolean("vibration", chkVibration.isChecked());
				editor.commit();

				BlacklistActivity.this.finish();
			}
		});
	}
}

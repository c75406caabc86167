package net.bramevia.android.affairtresor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.Typeface;
import android.os.Looper;
import android.os.Vibrator;
import android.telephony.SmsManager;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.internal.telephony.EncodeException;
import com.android.internal.telephony.GsmAlphabet;
import com.android.internal.telephony.ISms;

import java.io.ByteArrayOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.shadows.ShadowServiceManager;
import org.robolectric.shadows.ShadowSmsManager;
import org.robolectric.shadows.ShadowToast;

/** Each job of the app, run from the launcher activity or the SMS broadcast as a user meets it. */
@RunWith(RobolectricTestRunner.class)
public class JobsTest {
	private final Context ctx = RuntimeEnvironment.getApplication();

	@Test
	public void threadListShowsUnreadBoldAndRefreshReloads() {
		store("111", "hello", 1);
		store("222", "sent", 5);
		SMS sms = launch();
		assertEquals(2, list(sms, R.id.ListView01).getCount());
		assertTrue(bold(row(sms, R.id.ListView01, indexOf(sms, "111"), R.id.thread)));
		assertFalse(bold(row(sms, R.id.ListView01, indexOf(sms, "222"), R.id.thread)));

		store("333", "later", 1);
		click(sms, R.id.btnGetMsg);
		assertEquals(3, list(sms, R.id.ListView01).getCount());
	}

	@Test
	public void openingThreadShowsMessagesAndMarksItRead() {
		store("111", "incoming", 1);
		store("111", "outgoing", 5);
		store("222", "other", 1);
		SMS sms = launch();
		ViewThreadActivity view = open(sms, "111");

		assertEquals(2, list(view, R.id.ThreadList).getCount());
		assertEquals("111", row(view, R.id.ThreadList, 0, R.id.sender).getText().toString());
		assertEquals("incoming", row(view, R.id.ThreadList, 0, R.id.message).getText().toString());
		assertEquals("1/2/26, 3:04 PM", row(view, R.id.ThreadList, 0, R.id.date).getText().toString());
		assertTrue(bold(row(view, R.id.ThreadList, 0, R.id.sender)));
		assertEquals(R.drawable.avatar_red, avatar(view, 0));
		assertEquals(R.drawable.avatar, avatar(view, 1));

		click(view, R.id.btnGetMsg);
		assertFalse(bold(row(view, R.id.ThreadList, 0, R.id.sender)));
		assertEquals(R.drawable.avatar, avatar(view, 1));
		click(sms, R.id.btnGetMsg);
		assertFalse(bold(row(sms, R.id.ListView01, indexOf(sms, "111"), R.id.thread)));
		assertTrue(bold(row(sms, R.id.ListView01, indexOf(sms, "222"), R.id.thread)));
	}

	@Test
	public void deleteThreadFromContextMenu() {
		store("111", "a", 1);
		store("111", "b", 0);
		store("222", "c", 1);
		SMS sms = launch();
		sms.onContextItemSelected(contextItem(list(sms, R.id.ListView01), indexOf(sms, "111")));
		assertEquals(1, list(sms, R.id.ListView01).getCount());
		assertEquals("222", row(sms, R.id.ListView01, 0, R.id.thread).getText().toString());
	}

	@Test
	public void deleteAllFromOptionsMenu() {
		store("111", "a", 1);
		store("222", "b", 5);
		SMS sms = launch();
		shadowOf(sms).clickMenuItem(R.id.delete_all);
		assertEquals(0, list(sms, R.id.ListView01).getCount());
		assertEquals("", thread("111") + thread("222"));
	}

	@Test
	public void writeAndSendKeepsSentMessage() {
		// The SMS service that the device would have; its sending is ShadowSmsManager's.
		ShadowServiceManager.addBinderService("isms", ISms.class, ReflectionHelpers.createDeepProxy(ISms.class));
		SMS sms = launch();
		click(sms, R.id.btnSms_send);
		SmsWriteActivity write = next(sms, SmsWriteActivity.class);
		assertEquals("", text(write, R.id.receptor));
		type(write, R.id.receptor, "5551234");
		type(write, R.id.body, "see you");
		click(write, R.id.btnSendMsg);

		ShadowSmsManager.TextMultipartParams sent = shadowOf(SmsManager.getDefault()).getLastSentMultipartTextMessageParams();
		assertEquals("5551234", sent.getDestinationAddress());
		assertEquals("see you", String.join("", sent.getParts()));
		assertTrue(write.isFinishing());
		click(sms, R.id.btnGetMsg);
		assertEquals(R.drawable.avatar, avatar(open(sms, "5551234"), 0));
	}

	@Test
	public void sendRefusesEmptyFieldOrMalformedNumber() {
		shadowOf(SmsManager.getDefault()).clearLastSentMultipartTextMessageParams();
		SMS sms = launch();
		click(sms, R.id.btnSms_send);
		SmsWriteActivity write = next(sms, SmsWriteActivity.class);
		type(write, R.id.receptor, "5551234");
		click(write, R.id.btnSendMsg);
		assertEquals("Please enter both phone number and message.", ShadowToast.getTextOfLatestToast());

		type(write, R.id.receptor, "no number");
		type(write, R.id.body, "text");
		click(write, R.id.btnSendMsg);
		assertEquals("Invalid phone number format, please check and try again.", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(SmsManager.getDefault()).getLastSentMultipartTextMessageParams());
		assertFalse(write.isFinishing());
		assertEquals("", thread("no number"));
	}

	@Test
	public void replyFromThreadPrefillsNumber() {
		store("5551234", "hi", 1);
		ViewThreadActivity view = open(launch(), "5551234");
		click(view, R.id.btnReply);
		assertEquals("5551234", text(next(view, SmsWriteActivity.class), R.id.receptor));
	}

	@Test
	public void deleteMessageFromContextMenu() {
		store("111", "first", 1);
		store("111", "second", 1);
		ViewThreadActivity view = open(launch(), "111");
		view.onContextItemSelected(contextItem(list(view, R.id.ThreadList), 0));
		assertEquals(1, list(view, R.id.ThreadList).getCount());
		assertEquals("second", row(view, R.id.ThreadList, 0, R.id.message).getText().toString());
	}

	@Test
	public void filteredSmsIsKeptUnreadAbortedAndNotified() {
		addRules(launch(), "5551234");
		assertTrue(receive("5551234", "Meet me ", "at noon"));

		assertEquals("Meet me at noon/1;", thread("5551234"));
		Notification n = shadowOf(notifications()).getNotification(12);
		assertEquals("New message!", n.tickerText.toString());
		assertEquals(0, n.defaults & Notification.DEFAULT_LIGHTS);
		assertFalse(shadowOf((Vibrator) ctx.getSystemService(Context.VIBRATOR_SERVICE)).isVibrating());

		SMS sms = launch();
		assertTrue(bold(row(sms, R.id.ListView01, indexOf(sms, "5551234"), R.id.thread)));
		assertNull(shadowOf(notifications()).getNotification(12));
	}

	@Test
	public void unfilteredSmsPassesUntouched() {
		addRules(launch(), "5551234");
		assertFalse(receive("5559999", "hello"));
		assertEquals("", thread("5559999"));
		assertEquals(0, shadowOf(notifications()).size());
	}

	@Test
	public void filterRulesAddListAndRemove() {
		FilterActivity filter = addRules(launch(), "111", "222");
		click(filter, R.id.btnAddRule);
		ListView rules = list(filter, R.id.RuleList);
		assertEquals(2, rules.getCount());

		filter.onContextItemSelected(contextItem(rules, 0));
		assertEquals(1, list(filter, R.id.RuleList).getCount());
		assertEquals("222", row(filter, R.id.RuleList, 0, R.id.thread).getText().toString());
		assertTrue(receive("222", "x"));
		assertFalse(receive("111", "x"));
	}

	@Test
	public void settingsAreKeptAndUsedByReceiver() {
		SMS sms = launch();
		addRules(sms, "5551234");
		shadowOf(sms).clickMenuItem(R.id.configure);
		Activity settings = next(sms, BlacklistActivity.class);
		assertEquals("New message!", text(settings, R.id.notification));
		type(settings, R.id.notification, "Psst");
		((CheckBox) settings.findViewById(R.id.led)).setChecked(true);
		((CheckBox) settings.findViewById(R.id.vibration)).setChecked(true);
		click(settings, R.id.btnSave);
		assertTrue(settings.isFinishing());

		assertTrue(receive("5551234", "hi"));
		Notification n = shadowOf(notifications()).getNotification(12);
		assertEquals("Psst", n.tickerText.toString());
		assertEquals(Notification.DEFAULT_LIGHTS, n.defaults & Notification.DEFAULT_LIGHTS);
		assertEquals(300, shadowOf((Vibrator) ctx.getSystemService(Context.VIBRATOR_SERVICE)).getMilliseconds());

		shadowOf(sms).clickMenuItem(R.id.configure);
		settings = next(sms, BlacklistActivity.class);
		assertEquals("Psst", text(settings, R.id.notification));
		assertTrue(((CheckBox) settings.findViewById(R.id.led)).isChecked());
		assertTrue(((CheckBox) settings.findViewById(R.id.vibration)).isChecked());
	}

	private void store(String phone, String body, int status) {
		DBAdapter my_db = new DBAdapter(ctx);
		my_db.open();
		my_db.insertTitle(phone, body, "1/2/26, 3:04 PM", status);
		my_db.close();
	}

	/** The stored messages of a number, as "body/status;" each. */
	private String thread(String phone) {
		DBAdapter my_db = new DBAdapter(ctx);
		my_db.open();
		Cursor c = my_db.getThread(phone);
		String rows = "";
		while (c.moveToNext())
			rows += c.getString(2) + "/" + c.getInt(4) + ";";
		c.close();
		my_db.close();
		return rows;
	}

	private static SMS launch() {
		return Robolectric.buildActivity(SMS.class).setup().get();
	}

	private static <T extends Activity> T next(Activity from, Class<T> cls) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertEquals(cls.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(cls, intent).setup().get();
	}

	private static ViewThreadActivity open(SMS sms, String phone) {
		shadowOf(list(sms, R.id.ListView01)).performItemClick(indexOf(sms, phone));
		return next(sms, ViewThreadActivity.class);
	}

	private static FilterActivity addRules(SMS sms, String... numbers) {
		shadowOf(sms).clickMenuItem(R.id.filter);
		FilterActivity filter = next(sms, FilterActivity.class);
		for (String number : numbers) {
			type(filter, R.id.number, number);
			click(filter, R.id.btnAddRule);
		}
		return filter;
	}

	/** Sends the SMS_RECEIVED broadcast, one PDU a part; true when a lower receiver did not get it. */
	private boolean receive(String from, String... parts) {
		Object[] pdus = new Object[parts.length];
		for (int i = 0; i < parts.length; i++)
			pdus[i] = pdu(from, parts[i]);
		final boolean[] passed = { false };
		BroadcastReceiver lower = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				passed[0] = true;
			}
		};
		IntentFilter filter = new IntentFilter("android.provider.Telephony.SMS_RECEIVED");
		filter.setPriority(0);
		ctx.registerReceiver(lower, filter);
		ctx.sendOrderedBroadcast(new Intent("android.provider.Telephony.SMS_RECEIVED").putExtra("pdus", pdus), null);
		shadowOf(Looper.getMainLooper()).idle();
		ctx.unregisterReceiver(lower);
		return !passed[0];
	}

	/** A GSM SMS-DELIVER PDU: no SMSC, national number, 7-bit text. */
	private static byte[] pdu(String from, String text) {
		ByteArrayOutputStream pdu = new ByteArrayOutputStream();
		pdu.write(0);
		pdu.write(0x04);
		pdu.write(from.length());
		pdu.write(0x81);
		String digits = from.length() % 2 == 0 ? from : from + "F";
		for (int i = 0; i < digits.length(); i += 2)
			pdu.write(Integer.parseInt("" + digits.charAt(i + 1) + digits.charAt(i), 16));
		pdu.writeBytes(new byte[] { 0, 0, 0x62, 0x21, 0x61, 0, 0, 0, 0 });
		try {
			pdu.writeBytes(GsmAlphabet.stringToGsm7BitPacked(text));
		} catch (EncodeException e) {
			throw new IllegalArgumentException(e);
		}
		return pdu.toByteArray();
	}

	private NotificationManager notifications() {
		return (NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE);
	}

	private static MenuItem contextItem(ListView listView, int position) {
		final AdapterView.AdapterContextMenuInfo info = new AdapterView.AdapterContextMenuInfo(null, position,
				listView.getAdapter().getItemId(position));
		return new RoboMenuItem(1) {
			@Override
			public ContextMenu.ContextMenuInfo getMenuInfo() {
				return info;
			}
		};
	}

	private static ListView list(Activity activity, int id) {
		return (ListView) activity.findViewById(id);
	}

	private static TextView row(Activity activity, int listId, int position, int viewId) {
		ListView listView = list(activity, listId);
		return (TextView) listView.getAdapter().getView(position, null, listView).findViewById(viewId);
	}

	private static int avatar(Activity activity, int position) {
		ListView listView = list(activity, R.id.ThreadList);
		ImageView image = (ImageView) listView.getAdapter().getView(position, null, listView).findViewById(R.id.avatar);
		return shadowOf(image.getDrawable()).getCreatedFromResId();
	}

	private static int indexOf(SMS sms, String phone) {
		ListView listView = list(sms, R.id.ListView01);
		for (int i = 0; i < listView.getCount(); i++)
			if (phone.equals(listView.getAdapter().getItem(i)))
				return i;
		throw new AssertionError(phone + " is not listed");
	}

	private static boolean bold(TextView view) {
		return view.getTypeface() != null && view.getTypeface().getStyle() == Typeface.BOLD;
	}

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	private static void type(Activity activity, int id, String text) {
		((TextView) activity.findViewById(id)).setText(text);
	}

	private static void click(Activity activity, int id) {
		activity.findViewById(id).performClick();
	}
}

// The start: plays the phone the app runs on (under Robolectric; run on its own, not part of
// `mvn test`). It loads the stand-in providers, starts the feed and Twitter stand-ins, installs
// the app as new and launches the manifest's launcher activity; -Dfirst.run=yes answers the
// first-run prompt with Yes (else No); -Dsms.from and -Dsms.text deliver an SMS as the phone does.
// After each step it prints what the screen shows and writes target/phone/NN-step.png.
package phone;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.sb.inviter.R;
import com.sb.inviter.helpers.BetaExpirationHelper;
import com.sb.inviter.helpers.SettingsHelper;
import com.sb.inviter.helpers.StorageHelper;
import com.sb.inviter.models.DateWordTemplateEntry;
import com.sb.inviter.models.StringEntry;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Calendar;
import java.util.TimeZone;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class Phone {
	Application _app;
	int _step = 0;

	@Test
	public void start() throws Exception {
		_app = RuntimeEnvironment.getApplication();
		PhoneProviders.install();
		FeedServer.start();
		TwitterApiServer.start();
		try {
			shadowOf(_app.getPackageManager()).getInternalMutablePackageInfo(_app.getPackageName()).firstInstallTime = System.currentTimeMillis();

			Activity splash = launch(_app.getPackageManager().getLaunchIntentForPackage(_app.getPackageName()));
			idle(1500); // the 700 ms slide-up, then the prompt's 400 ms fade-in
			show(splash, "first-run-prompt");

			if ("yes".equals(System.getProperty("first.run"))) {
				splash.findViewById(R.id.yesBtn).performClick();
				final TextView result = (TextView) splash.findViewById(R.id.result);
				waitFor(() -> result.getText().length() > 0);
				idle(1000);
				show(splash, "first-run-result");
				splash.findViewById(R.id.okButton).performClick();
			} else {
				splash.findViewById(R.id.noBtn).performClick();
			}
			followStartedActivities();
			printStoredUpdates();

			String from = System.getProperty("sms.from");
			String text = System.getProperty("sms.text");
			if (from != null && text != null) {
				receiveSms(from, text);
				followStartedActivities();
			}
		} finally {
			TwitterApiServer.stop();
			FeedServer.stop();
		}
	}

	Activity launch(Intent intent) throws Exception {
		Class<? extends Activity> c = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
		Activity activity = Robolectric.buildActivity(c, intent).setup().get();
		idle(100);
		return activity;
	}

	void followStartedActivities() throws Exception {
		Intent next;
		// An Intent with no component is only printed, where Android would resolve it to a
		// matching activity and start it.
		while ((next = shadowOf(_app).getNextStartedActivity()) != null) {
			if (next.getComponent() == null) {
				System.out.println("-- the app asks the phone to open " + next);
				continue;
			}
			Activity activity = launch(next);
			waitForBackgroundWork();
			idle(1000);
			show(activity, activity.getClass().getSimpleName());
		}
	}

	// The phone stores the message in its inbox and broadcasts SMS_RECEIVED with the PDUs.
	void receiveSms(String from, String text) throws Exception {
		System.out.println("== SMS from " + from + ": " + text);
		ContentValues values = new ContentValues();
		values.put("address", from);
		values.put("body", text);
		values.put("date", System.currentTimeMillis());
		// The inbox row is written and SMS_RECEIVED is sent as an ordered broadcast with no
		// required permission; the platform sends it only to receivers holding RECEIVE_SMS, and
		// also sends SMS_DELIVER to the default SMS app, which is not done here.
		_app.getContentResolver().insert(Uri.parse("content://sms/inbox"), values);

		int parts = text.length() <= 70 ? 1 : (text.length() + 66) / 67;
		Object[] pdus = new Object[parts];
		for (int i = 0; i < parts; i++) {
			pdus[i] = deliverPdu(from, parts == 1 ? text : text.substring(i * 67, Math.min(text.length(), i * 67 + 67)), parts, i + 1);
		}
		Intent intent = new Intent("android.provider.Telephony.SMS_RECEIVED");
		intent.putExtra("pdus", pdus);
		intent.putExtra("format", "3gpp");
		_app.sendOrderedBroadcast(intent, null);
		idle(500);
	}

	// SMS-DELIVER (3GPP TS 23.040): no SMSC, sender, PID 0, UCS-2 text, timestamp now (UTC);
	// a part of a longer message carries a concatenation header.
	static byte[] deliverPdu(String from, String text, int parts, int part) throws Exception {
		ByteArrayOutputStream pdu = new ByteArrayOutputStream();
		pdu.write(0x00);
		pdu.write(parts > 1 ? 0x44 : 0x04);
		String digits = from.replaceAll("[^0-9]", "");
		pdu.write(digits.length());
		pdu.write(from.startsWith("+") ? 0x91 : 0x81);
		for (int i = 0; i < digits.length(); i += 2) {
			int high = i + 1 < digits.length() ? digits.charAt(i + 1) - '0' : 0xF;
			pdu.write((high << 4) | (digits.charAt(i) - '0'));
		}
		pdu.write(0x00);
		pdu.write(0x08);
		Calendar now = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
		// The time is always UTC and the zone byte is always 0, where a service centre stamps its
		// local time and its quarter-hour offset.
		int[] stamp = { now.get(Calendar.YEAR) % 100, now.get(Calendar.MONTH) + 1, now.get(Calendar.DAY_OF_MONTH),
				now.get(Calendar.HOUR_OF_DAY), now.get(Calendar.MINUTE), now.get(Calendar.SECOND), 0 };
		for (int v : stamp) {
			pdu.write(((v % 10) << 4) | (v / 10));
		}
		byte[] ud = text.getBytes("UTF-16BE");
		if (parts > 1) {
			pdu.write(6 + ud.length);
			// The concatenation reference is always 1, where real senders vary it per message so
			// that the parts of two long messages are told apart.
			pdu.write(new byte[] { 5, 0, 3, 1, (byte) parts, (byte) part });
		} else {
			pdu.write(ud.length);
		}
		pdu.write(ud);
		return pdu.toByteArray();
	}

	void printStoredUpdates() {
		SettingsHelper settings = new SettingsHelper(_app);
		StorageHelper storage = new StorageHelper(_app);
		StringBuilder templates = new StringBuilder();
		for (DateWordTemplateEntry e : storage.GetAllWordDatesTemplates()) {
			templates.append(templates.length() > 0 ? ", " : "").append(e.LanguageCode).append(':').append(e.Pattern);
		}
		System.out.println("== Stored from the feeds: date-word templates version " + settings.GetDateWordTemplateEntryVersion()
				+ " (" + storage.GetAllWordDatesTemplates().size() + "): " + templates);
		System.out.println("   expiry texts version " + settings.GetExpirationDataVersion() + ":");
		for (StringEntry e : storage.GetAllExpirationStringEntriesTemplates()) {
			System.out.println("     " + e.LanguageCode + " " + e.Key + " = " + e.Value);
		}
		SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm");
		BetaExpirationHelper expiry = new BetaExpirationHelper(_app);
		System.out.println("   expiry date " + f.format(settings.GetBetaExpirationDate()) + ", minimum days " + settings.GetBetaExpirationMinDays(-1)
				+ " -> beta ends " + f.format(expiry.getBetaExpiredDate()) + (expiry.isExpired() ? " (expired)" : " (not expired)"));
	}

	void show(Activity activity, String step) throws Exception {
		_step++;
		View decor = activity.getWindow().getDecorView();
		File dir = new File("target/phone");
		dir.mkdirs();
		File png = new File(dir, String.format("%02d-%s.png", _step, step));
		Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
		// View animations are drawn at the window's drawing time, which no real frame has set here.
		ReflectionHelpers.setField(ReflectionHelpers.getField(decor, "mAttachInfo"), "mDrawingTime", SystemClock.uptimeMillis());
		decor.draw(new Canvas(bitmap));
		FileOutputStream out = new FileOutputStream(png);
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		System.out.println("== " + String.format("%02d", _step) + " " + step + " (" + activity.getClass().getSimpleName()
				+ (activity.isFinishing() ? ", finishing" : "") + ") -> " + png);
		printTexts(decor);
	}

	void printTexts(View view) {
		if (!view.isShown()) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0 && view.getGlobalVisibleRect(new Rect())) {
			String text = ((TextView) view).getText().toString().replace('\n', ' ');
			System.out.println("   " + (view.isClickable() ? "[" + text + "]" : text));
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				printTexts(((ViewGroup) view).getChildAt(i));
			}
		}
	}

	static void idle(long millis) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}

	static void waitFor(BooleanSupplier done) throws InterruptedException {
		for (int i = 0; i < 400 && !done.getAsBoolean(); i++) {
			Thread.sleep(50);
			ShadowLooper.idleMainLooper();
		}
	}

	// AsyncTasks (the feed loaders) run on AsyncTask's pool; their results come back on the main looper.
	static void waitForBackgroundWork() throws InterruptedException {
		final ThreadPoolExecutor pool = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
		final int[] quiet = { 0 };
		waitFor(() -> {
			boolean idle = pool.getActiveCount() == 0 && pool.getQueue().isEmpty() && shadowOf(Looper.getMainLooper()).isIdle();
			quiet[0] = idle ? quiet[0] + 1 : 0;
			return quiet[0] >= 3;
		});
	}
}

/*
 * Drives DeskClock end to end under Robolectric and checks preferences, dialogs, started
 * activities, notifications and scheduled alarms. Each test launches the activity from the
 * package's launcher intent, sometimes several times. Launches within one test share the
 * application's preferences, alarms and shown dialogs, so a first launch() marks the app as
 * already launched and the next one takes the returning path. Network reads over https come from a
 * local file that serve writes. Location lookups get a fixed last location and a shadow Geocoder
 * whose answer the test sets. The helpers idle the main looper after launches and clicks, so
 * posted work has run before any assertion.
 */
package com.galvizo.wakevoice.lite.deskclock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Fragment;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.text.format.DateFormat;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.batch.android.Batch;
import com.batch.android.Feature;
import com.batch.android.Offer;
import com.galvizo.wakevoice.lite.R;
import com.galvizo.wakevoice.lite.deskclock.libraries.materialtabs.MaterialTabHost;
import com.galvizo.wakevoice.lite.deskclock.timer.TimerFragment;
import com.galvizo.wakevoice.lite.deskclock.timer.TimerObj;
import com.galvizo.wakevoice.lite.deskclock.utils.EncryptUtils;
import com.galvizo.wakevoice.lite.deskclock.utils.Utils;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/**
 * Each job through the app as it starts from its launcher intent.
 */
@RunWith(RobolectricTestRunner.class)
public class DeskClockTest {

    // The app's server URL stays as it is; its body is read from this file, and the fetch fails
    // as offline while there is none.
    private static final File SERVER_BODY = new File("target/server-body");

    static {
        // The factory can be set only once per JVM, and a second call throws an Error. The catch
        // keeps class loading going when another Robolectric sandbox has already set it.
        try {
            // Returning null for any other protocol makes the JDK use its built-in handler, which
            // the file: URL opened below needs.
            URL.setURLStreamHandlerFactory(protocol -> !protocol.equals("https") ? null : new URLStreamHandler() {
                @Override
                protected URLConnection openConnection(URL url) throws IOException {
                    // Every https URL opens the same file whatever its path. While the file is
                    // missing, reading the connection throws FileNotFoundException.
                    return SERVER_BODY.toURI().toURL().openConnection();
                }
            });
        } catch (Error alreadySetByAnotherSandbox) {
        }
    }

    /** The device's geocoder, answering with the addresses a test gives it. */
    @Implements(Geocoder.class)
    public static class ShadowCityGeocoder {
        /**
         * Static, so a test sets it before launching and every geocoder instance answers with it.
         * It is empty by default.
         */
        static List<Address> sAddresses = Collections.emptyList();

        /**
         * Geocoder.isPresent is static, so this static implementation replaces it for all callers
         * while the shadow is configured.
         */
        @Implementation
        protected static boolean isPresent() {
            return true;
        }

        @Implementation
        protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
            // The coordinates and limit are ignored. The same list object is returned each time,
            // so editing an Address already in it changes later answers, as the weather test does.
            return sAddresses;
        }
    }

    private final Context mContext = RuntimeEnvironment.getApplication();
    private final AlarmManager mAlarmManager = mContext.getSystemService(AlarmManager.class);

    /**
     * setup runs create, start, resume and visible. The idle afterwards lets work posted during
     * startup, such as dialogs, run before the caller checks.
     */
    private DeskClock launch() {
        Intent launcher = mContext.getPackageManager().getLaunchIntentForPackage(mContext.getPackageName());
        DeskClock activity = Robolectric.buildActivity(DeskClock.class, launcher).setup().get();
        idle();
        return activity;
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Goes through the app's own Utils, so the key and the preference file match what the app
     * writes.
     */
    private String preference(String key) {
        return Utils.getStringPreference(mContext, key);
    }

    // Robolectric hands the started activities back newest first.
    private static Intent lastStartedActivity() {
        Intent last = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // Clearing the queue means each call sees only activities started since the previous call,
        // or null when there are none. The first-launch test relies on that null.
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        return last;
    }

    private static AlertDialog latestDialog() {
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    private static void clickOk(AlertDialog dialog) {
        // Idling after the click lets the button's listener and anything it posts or starts finish
        // before the caller asserts.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
    }

    /**
     * Returns the first fragment of the given type in the activity's platform FragmentManager,
     * where the pager adapter adds its pages. It fails the test instead of returning null.
     */
    private static <T extends Fragment> T page(DeskClock activity, Class<T> type) {
        for (Fragment fragment : activity.getFragmentManager().getFragments()) {
            if (type.isInstance(fragment)) {
                return type.cast(fragment);
            }
        }
        throw new AssertionError(type + " not shown");
    }

    @Test
    public void startShowsThemedTabsInStepWithThePager() {
        DeskClock activity = launch();

        assertFalse(activity.getSupportActionBar().isShowing());
        assertEquals(activity.getResources().getColor(R.color.primary_dark), activity.getWindow().getStatusBarColor());
        assertEquals(activity.getResources().getColor(R.color.primary), activity.getWindow().getNavigationBarColor());
        assertTrue((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_DIM_BEHIND) != 0);

        // There are two tabs. Clicking tab 1 moves the pager, and moving the pager back to 0 moves
        // the selection too, so tabs and pager stay in step in both directions.
        MaterialTabHost tabs = activity.findViewById(R.id.materialTabHost);
        ViewPager pager = activity.findViewById(R.id.viewPager);
        assertEquals(2, tabs.getChildCount());
        assertTrue(tabs.getChildAt(0).isSelected());
        tabs.getChildAt(1).performClick();
        assertEquals(1, pager.getCurrentItem());
        assertTrue(tabs.getChildAt(1).isSelected());
        pager.setCurrentItem(0);
        assertTrue(tabs.getChildAt(0).isSelected());
        assertFalse(tabs.getChildAt(1).isSelected());
    }

    @Test
    public void firstLaunchWritesDefaultsAndUnitsByLocaleAndOpensTheWizardOnce() {
        // Each pair is a resource qualifier and the expected unit value; only the US locale gives
        // "1". The locale is used as the assertion message.
        String[][] localeUnits = { { "en-rGB", "0" }, { "en-rUS", "1" }, { "fr-rFR", "0" } };
        for (String[] localeUnit : localeUnits) {
            // The default preference file is named after the package plus "_preferences". Clearing
            // it makes every pass a first launch again, which is why the wizard opens each time.
            mContext.getSharedPreferences(mContext.getPackageName() + "_preferences", 0).edit().clear().commit();
            RuntimeEnvironment.setQualifiers(localeUnit[0]);
            launch();
            assertEquals(localeUnit[0], localeUnit[1], preference("pref22_weather_unit"));
            assertEquals(localeUnit[1], preference("settings_wind_unit"));
            assertEquals(WizardActivity.class.getName(), lastStartedActivity().getComponent().getClassName());
        }
        // Checked after the loop, so these defaults are the ones written by the last first launch.
        assertEquals("10", preference("pref_how"));
        assertTrue(Utils.getBooleanPreference(mContext, "pref_auto_lock_back"));

        // The preferences are now filled, so this launch is a returning one and starts no
        // activity.
        launch();
        assertNull(lastStartedActivity());
    }

    @Test
    public void upgradeKeepsStoredValuesFillsEmptyOnesAndResetsTheOthers() {
        // Setting pref_update_50 takes the launch down the upgrade path. Of the values set here,
        // the snooze duration is kept, the empty weather city gets its default, and theme,
        // pref_how, ringtone choice and pref_update_weather_city are reset.
        Utils.setBooleanPreference(mContext, "pref_update_50", true);
        Utils.setStringPreference(mContext, "pref_snooze_duration", "8");
        Utils.setStringPreference(mContext, "pref_theme", "2");
        Utils.setStringPreference(mContext, "pref_how", "3");
        Utils.setStringPreference(mContext, "pref_ringtone_music_choice", "2");
        Utils.setBooleanPreference(mContext, "pref_update_weather_city", true);

        launch();

        assertEquals("8", preference("pref_snooze_duration"));
        assertEquals(mContext.getString(R.string.pref_ville_meteo_default), preference("pref16_ville_meteo"));
        assertEquals("0", preference("pref_theme"));
        assertEquals("10", preference("pref_how"));
        assertEquals("0", preference("pref_ringtone_music_choice"));
        assertFalse(Utils.getBooleanPreference(mContext, "pref_update_weather_city"));
    }

    @Test
    public void returningLaunchShowsAStoredErrorOnceAndTheRatePromptWhenDue() {
        // The error is stored only after a first launch, so the launch that shows it is a
        // returning one.
        launch();
        Utils.setStringPreference(mContext, "pref_previous_error", "No ringtone");
        launch();
        assertEquals("No ringtone", shadowOf(latestDialog()).getMessage());
        // Three more launches, each given a second of looper time for delayed posts, leave the
        // count at 1: the error was shown once and no rate prompt came yet.
        for (int launches = 2; launches <= 4; launches++) {
            launch();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        }
        assertEquals(1, ShadowDialog.getShownDialogs().size());

        // The sixth launch in this test brings the rate prompt after its delay. OK opens this
        // app's store page.
        launch();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        AlertDialog prompt = latestDialog();
        assertEquals(mContext.getString(R.string.rate_title), shadowOf(prompt).getTitle());
        clickOk(prompt);
        assertEquals("market://details?id=com.galvizo.wakevoice.lite", lastStartedActivity().getDataString());

        // Only the error dialog and that one prompt have ever been shown, so the prompt does not
        // return after OK.
        launch();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(2, ShadowDialog.getShownDialogs().size());
    }

    @Test
    public void dockModeOpensOnTheDockClock() {
        // Launching once first puts the dock-mode launch on the returning path.
        launch();
        Utils.setBooleanPreference(mContext, "pref_launch_dock_mode", true);
        DeskClock activity = launch();

        // Dock mode opens on page 1, the ClockFragment. Its view is a TextView that shows the
        // current time in the device's time format.
        assertEquals(1, ((ViewPager) activity.findViewById(R.id.viewPager)).getCurrentItem());
        assertTrue(((ViewGroup) activity.findViewById(R.id.materialTabHost)).getChildAt(1).isSelected());
        TextView clock = (TextView) page(activity, ClockFragment.class).getView();
        assertEquals(DateFormat.getTimeFormat(activity).format(new Date()), clock.getText().toString());
    }

    @Test
    @Config(shadows = ShadowCityGeocoder.class)
    public void weatherCityComesFromTheLastLocation() throws Exception {
        // A package named com.google.android.gms is installed on the shadow PackageManager, so the
        // app's Play services check finds it.
        PackageInfo playServices = new PackageInfo();
        playServices.packageName = "com.google.android.gms";
        shadowOf(mContext.getPackageManager()).installPackage(playServices);
        // The network provider gets this location as its last known one. The geocoder shadow
        // ignores the coordinates anyway.
        Location location = new Location(LocationManager.NETWORK_PROVIDER);
        location.setLatitude(45.76);
        location.setLongitude(4.83);
        shadowOf(mContext.getSystemService(LocationManager.class))
                .setLastKnownLocation(LocationManager.NETWORK_PROVIDER, location);
        Address address = new Address(java.util.Locale.FRANCE);
        address.setLocality("Lyon");
        ShadowCityGeocoder.sAddresses = Collections.singletonList(address);

        launch();
        // The city is filled in off the main thread, so the test polls for it instead of asserting
        // right away.
        awaitWeatherCity("Lyon");

        // Editing the same Address changes the geocoder's answer. With pref_update_weather_city
        // set, the next launch replaces Lyon with Nice.
        address.setLocality("Nice");
        Utils.setBooleanPreference(mContext, "pref_update_weather_city", true);
        launch();
        awaitWeatherCity("Nice");

        // get waits for the task to finish. With a null location, the stored city stays Nice.
        new com.galvizo.wakevoice.lite.deskclock.play.GetAddressTask(mContext).execute((Location) null).get();
        assertEquals("Nice", preference("pref16_ville_meteo"));
    }

    private void awaitWeatherCity(String city) throws InterruptedException {
        // Polls up to 500 times, 10 ms apart (about 5 seconds), idling the main looper each pass
        // so results posted back to it arrive. The final assert reports the last value seen.
        for (int i = 0; i < 500 && !city.equals(preference("pref16_ville_meteo")); i++) {
            idle();
            Thread.sleep(10);
        }
        assertEquals(city, preference("pref16_ville_meteo"));
    }

    @Test
    public void serverNotificationIsPostedOncePerCodeInTheAppLanguage() throws Exception {
        NotificationManager notifications = mContext.getSystemService(NotificationManager.class);
        try {
            // The body holds a code, the English text and the French text, separated by '#'.
            serve("7#Hello#Bonjour");
            awaitFetch(launch());
            // The notification and the activity its content intent opens both show the English
            // text.
            Notification notification = shadowOf(notifications).getAllNotifications().get(0);
            assertEquals("Hello", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
            Intent tapped = shadowOf(notification.contentIntent).getSavedIntent();
            TextView shown = (TextView) ((ViewGroup) Robolectric.buildActivity(PendingNotificationActivity.class, tapped)
                    .setup().get().findViewById(android.R.id.content)).getChildAt(0);
            assertEquals("Hello", shown.getText().toString());

            // Code 7 is served again after cancelling, and no new notification appears: each code
            // is posted once.
            notifications.cancelAll();
            awaitFetch(launch());
            assertEquals(0, shadowOf(notifications).size());

            // After switching to French, a new code 8 posts its French text.
            RuntimeEnvironment.setQualifiers("fr");
            serve("8#Hi#Salut");
            awaitFetch(launch());
            notification = shadowOf(notifications).getAllNotifications().get(0);
            assertEquals("Salut", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());

            // A body without the French text, and an empty body, post nothing. Each body is its
            // own assertion message.
            for (String body : new String[] { "9#Hi only", "" }) {
                notifications.cancelAll();
                serve(body);
                awaitFetch(launch());
                assertEquals(body, 0, shadowOf(notifications).size());
            }
        } finally {
            // Deleting the file puts later tests back in the offline state.
            SERVER_BODY.delete();
        }
    }

    private static void serve(String body) throws IOException {
        // Files.write creates the file or truncates an existing one, so each body fully replaces
        // the last.
        Files.write(SERVER_BODY.toPath(), body.getBytes("UTF-8"));
    }

    private static void awaitFetch(DeskClock activity) throws Exception {
        // Reads the activity's private getPendingNotification field as the fetch thread. join
        // waits up to 5 seconds without failing on timeout, and idling then delivers what the
        // thread posted.
        Field fetch = DeskClock.class.getDeclaredField("getPendingNotification");
        fetch.setAccessible(true);
        ((Thread) fetch.get(activity)).join(5000);
        idle();
    }

    @Test
    public void usageLimitDeletesTheAlarmsAndSendsToTheFullVersion() {
        launch();
        // An enabled alarm is saved after a first launch. The next launch schedules it and the
        // activity stays open.
        Alarm alarm = new Alarm();
        alarm.enabled = true;
        Alarms.saveAlarm(mContext, alarm);
        DeskClock activity = launch();
        assertFalse(activity.isFinishing());
        assertTrue(shadowOf(mAlarmManager).getNextScheduledAlarm() != null);

        // Launches have set pref_how to "10". At "0", the launch deletes all alarms, cancels the
        // alert and shows the ending dialog. OK opens the full version's store page and finishes
        // the activity.
        Utils.setStringPreference(mContext, "pref_how", "0");
        activity = launch();

        assertTrue(Alarms.getAlarms(mContext.getContentResolver()).isEmpty());
        assertNull(shadowOf(mAlarmManager).getNextScheduledAlarm());
        AlertDialog dialog = latestDialog();
        assertEquals(mContext.getString(R.string.lite_ending_dialog), shadowOf(dialog).getTitle());
        clickOk(dialog);
        assertEquals("market://details?id=com.galvizo.wakevoice", lastStartedActivity().getDataString());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void offerUnlocksOnlyForItsFeatures() {
        launch();
        // Delivered to the unlock listener registered by the launch. A feature other than
        // AppGratis leaves pref_temp empty.
        Batch.Unlock.deliver(new Offer(new Feature("other")));
        assertEquals("", preference("pref_temp"));

        // The AppGratis feature stores the encrypted fixed code and shows the unlock dialog.
        Batch.Unlock.deliver(new Offer(new Feature("AppGratis")));
        assertEquals(EncryptUtils.encryptString("appgratis2013"), preference("pref_temp"));
        assertEquals(mContext.getString(R.string.title_unlock), shadowOf(latestDialog()).getTitle());
    }

    @Test
    public void alarmTabAddsChangesAndLabelsAlarmsAndSchedulesTheNext() {
        // On the alarm page, child 0 is the add control and child 1 is the alarm list.
        ViewGroup alarmPage = (ViewGroup) page(launch(), AlarmClock.class).getView();
        ListView list = (ListView) alarmPage.getChildAt(1);

        alarmPage.getChildAt(0).performClick();
        setTime(7, 30);
        assertEquals(1, list.getCount());
        // Each row shows the time as HH:MM, then two spaces, then the label, which is empty here.
        assertEquals("07:30  ", list.getItemAtPosition(0));
        Alarm stored = Alarms.getAlarms(mContext.getContentResolver()).get(0);
        assertTrue(stored.enabled);
        // The new alarm is stored enabled and scheduled at its next time from now.
        assertEquals(Alarms.nextTime(stored, System.currentTimeMillis()),
                shadowOf(mAlarmManager).getNextScheduledAlarm().triggerAtTime);

        // Tapping the row edits the same alarm, so the count stays at 1.
        list.performItemClick(null, 0, 0);
        setTime(8, 15);
        assertEquals(1, list.getCount());
        assertEquals("08:15  ", list.getItemAtPosition(0));

        // A long press opens the label dialog. The label goes both into the row text and onto the
        // stored alarm.
        list.getOnItemLongClickListener().onItemLongClick(list, null, 0, 0);
        setLabel("Work");
        assertEquals("08:15  Work", list.getItemAtPosition(0));
        assertEquals("Work", Alarms.getAlarms(mContext.getContentResolver()).get(0).label);
    }

    private static void setTime(int hour, int minute) {
        // Idles first so the dialog posted by the click exists. Setting the time before OK hands
        // the new time to the dialog's listener.
        idle();
        TimePickerDialog picker = (TimePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateTime(hour, minute);
        clickOk(picker);
    }

    private static void setLabel(String label) {
        idle();
        ((EditText) shadowOf(latestDialog()).getView()).setText(label);
        clickOk(latestDialog());
    }

    @Test
    public void timerLabelReachesTheTimerFragmentByItsTag() {
        DeskClock activity = launch();
        // commitNow attaches the fragment under the "timers" tag at once, before the label dialog
        // looks it up by that tag.
        activity.getFragmentManager().beginTransaction().add(new TimerFragment(), "timers").commitNow();
        TimerObj timer = new TimerObj();

        LabelDialogFragment.newInstance(timer, "", "timers").show(activity.getFragmentManager(), "label");
        setLabel("Eggs");

        // The typed label is written onto the TimerObj given to the dialog.
        assertEquals("Eggs", timer.mLabel);
    }
}

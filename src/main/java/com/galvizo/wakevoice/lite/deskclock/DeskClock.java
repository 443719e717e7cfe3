/*
 * Runs the app's main screen: a two-page ViewPager (AlarmClock fragment at position 0,
 * ClockFragment at position 1) kept in step with a two-tab MaterialTabHost, where each side's
 * selection listener moves the other. onCreate applies the theme, seeds preferences on first
 * launch, reschedules the next alert, may start a Play services location lookup whose onConnected
 * callback runs GetAddressTask, and starts one background download whose text is handed through
 * mHandler to a UI-thread runnable that may post a notification. Dialog callbacks are routed to
 * the fragment found by tag, and Batch lifecycle calls mirror the activity's own. alarme can
 * delete all alarms and close the activity depending on the pref_how preference.
 */
package com.galvizo.wakevoice.lite.deskclock;

import android.app.Fragment;
import android.app.FragmentManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Geocoder;
import android.location.Location;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.v13.app.FragmentPagerAdapter;
import android.support.v4.app.NotificationCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.Window;
import android.view.WindowManager;

import com.galvizo.wakevoice.lite.R;
import com.galvizo.wakevoice.lite.deskclock.helper.NotificationHelper;
import com.galvizo.wakevoice.lite.deskclock.libraries.apprate.AppRate;
import com.galvizo.wakevoice.lite.deskclock.libraries.materialtabs.MaterialTab;
import com.galvizo.wakevoice.lite.deskclock.libraries.materialtabs.MaterialTabHost;
import com.galvizo.wakevoice.lite.deskclock.libraries.materialtabs.MaterialTabListener;
import com.galvizo.wakevoice.lite.deskclock.other.References;
import com.galvizo.wakevoice.lite.deskclock.play.GetAddressTask;
import com.galvizo.wakevoice.lite.deskclock.timer.TimerFragment;
import com.galvizo.wakevoice.lite.deskclock.timer.TimerObj;
import com.galvizo.wakevoice.lite.deskclock.utils.AppUtils;
import com.galvizo.wakevoice.lite.deskclock.utils.EncryptUtils;
import com.galvizo.wakevoice.lite.deskclock.utils.GooglePlayServicesUtils;
import com.galvizo.wakevoice.lite.deskclock.utils.SDCardUtils;
import com.galvizo.wakevoice.lite.deskclock.utils.Utils;
import com.galvizo.wakevoice.lite.deskclock.widget.materialdialogs.MaterialDialog;
import com.batch.android.Batch;
import com.batch.android.BatchUnlockListener;
import com.batch.android.Feature;
import com.batch.android.Offer;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesClient;
import com.google.android.gms.location.LocationClient;

import java.io.BufferedInputStream;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.HashSet;
import java.util.Set;

import org.apache.http.util.ByteArrayBuffer;

/**
 * Main activity hosting the alarm and dock clock tabs.
 */
public class DeskClock extends AppCompatActivity implements
        LabelDialogFragment.TimerLabelDialogHandler, LabelDialogFragment.AlarmLabelDialogHandler,
        AlarmTimePickerDialogFragment.AlarmTimePickerDialogHandler, GooglePlayServicesClient.ConnectionCallbacks,
        GooglePlayServicesClient.OnConnectionFailedListener, MaterialTabListener, BatchUnlockListener {

    private static final String LOG_TAG = "DeskClock";
    private static final boolean DEBUG = false;
    /**
     * Tab strip mirrored with viewPager; tab i and page i refer to the same position, so tabs must
     * be added in the adapter's page order.
     */
    private MaterialTabHost tabHost;
    private ViewPager viewPager;
    private DeskClockViewPagerAdapter mAdapter;
    /**
     * Set to this activity in onCreate before any other use; the background thread, the runnables
     * and the preference helpers all read it.
     */
    private Context mContext;
    /**
     * Hand-off between getPendingNotification, which writes the downloaded body, and
     * postGetPendingNotification, which reads it on the UI thread and then resets it to an empty
     * string.
     */
    private String pendingNotificationFullText;
    /**
     * Created in checkPendingNotification on the thread running onCreate, so runnables posted to
     * it run on that thread's looper; it stays null if the device was offline then.
     */
    private Handler mHandler;
    /**
     * Created in updateWeatherCity only when Play services is available and the device is online;
     * otherwise null, which onDestroy checks before disconnecting.
     */
    private LocationClient mLocationClient;
	/**
	 * Last known location, read in onConnected and passed to GetAddressTask.
	 */
	private Location mCurrentLocation;

    /**
     * One Thread object per activity instance; a Thread can be started only once, so
     * checkPendingNotification, which starts it, must run at most once per instance (it is called
     * only from onCreate). The network read stays off the UI thread.
     */
    private Thread getPendingNotification = new Thread() {

        @Override
        public void run() {

            try {
                // Connectivity is checked again inside the thread; if offline, nothing is read or
                // posted.
                if (Utils.isOnline(mContext)) {
                    URL updateURL = new URL("https://mobile.example/notification/wakevoice.php");
                    URLConnection conn = updateURL.openConnection();
                    InputStream is = conn.getInputStream();
                    BufferedInputStream bis = new BufferedInputStream(is);
                    // Grows past its initial 50-byte capacity as bytes arrive, so the body length
                    // is not limited by it.
                    ByteArrayBuffer baf = new ByteArrayBuffer(50);

                    int current = 0;

                    // The streams are closed in finally, so a read that fails midway still
                    // releases the connection.
                    try {
                        // Reads one byte per call until read returns -1 at end of stream; the
                        // BufferedInputStream keeps each call from going to the connection
                        // directly.
                        while ((current = bis.read()) != -1) {

                            baf.append(current);
                        }
                    } finally {
                        is.close();
                        bis.close();
                    }

                    // Decodes with the platform default charset; the whole body becomes one string
                    // such as "7#Hello#Bonjour".
                    pendingNotificationFullText = new String(baf.toByteArray());

                    // Parsing and notifying are handed to the UI thread through mHandler; if any
                    // step above throws, the catch below skips this post and nothing is shown.
                    mHandler.post(postGetPendingNotification);
                }
            } catch (Exception e) {
            }
        }
    };

    /**
     * Runs on mHandler's thread after a successful download. It parses the body, shows at most one
     * notification per distinct code across launches, and clears the shared text whatever the
     * outcome.
     */
    private Runnable postGetPendingNotification = new Runnable() {

        @Override
        public void run() {

            // A null or empty body has nothing to show; the field is simply reset below.
            if (pendingNotificationFullText != null && !pendingNotificationFullText.equalsIgnoreCase("")) {

                try {
                    // Expected format: code#english text#french text
                    String[] pendingNotificationSplittedTab = pendingNotificationFullText.split("#");

                    // Example: "7#Hello#Bonjour" gives code "7", English "Hello" and French
                    // "Bonjour"; extra fields are ignored. With fewer than three fields, such as
                    // "7#Hello" or "7#Hello#" (split drops trailing empty strings), indexing
                    // throws and the catch below skips the notification.
                    String notificationCode = pendingNotificationSplittedTab[0];
                    String notificationTextEn = pendingNotificationSplittedTab[1];
                    String notificationTextFr = pendingNotificationSplittedTab[2];

                    // All three parts must be non-empty; "#Hello#Bonjour" splits into three parts
                    // with an empty code, so nothing is shown.
                    if (!notificationCode.equalsIgnoreCase("") && !notificationTextEn.equalsIgnoreCase("")
                            && !notificationTextFr.equalsIgnoreCase("")) {

                        SharedPreferences sharedPreferences = PreferenceManager
                                .getDefaultSharedPreferences(mContext);
                        SharedPreferences.Editor editor = sharedPreferences.edit();

                        // Copied into a new HashSet because the set returned by getStringSet must
                        // not be modified in place; the copy is what gets added to and written
                        // back.
                        Set<String> hashSet = new HashSet<>(
                                sharedPreferences.getStringSet("settings_notification_codes", new HashSet<String>()));

                        // Only notify once per notification code
                        if (hashSet.add(notificationCode)) {

                            // Any language other than "fr" falls back to the English text.
                            String langage = Utils.getApplicationLangage(mContext);

                            String text;

                            if (langage.equals("fr")) {
                                text = notificationTextFr;
                            } else {
                                text = notificationTextEn;
                            }

                            Intent notificationIntent = new Intent(mContext, PendingNotificationActivity.class);
                            notificationIntent.putExtra("text", text);
                            // Request code 0 with FLAG_CANCEL_CURRENT cancels any earlier
                            // PendingIntent for the same activity and request code, so the new
                            // "text" extra is the one delivered.
                            PendingIntent contentIntent = PendingIntent.getActivity(mContext, 0, notificationIntent,
                                    PendingIntent.FLAG_CANCEL_CURRENT);

                            NotificationManager nm = (NotificationManager) mContext
                                    .getSystemService(Context.NOTIFICATION_SERVICE);

                            NotificationCompat.Builder builder = new NotificationCompat.Builder(mContext);

                            // setAutoCancel(false) keeps the notification in the tray after it is
                            // tapped.
                            builder.setContentIntent(contentIntent).setSmallIcon(R.drawable.stat_notify_alarm)
                                    .setTicker(text).setWhen(System.currentTimeMillis()).setAutoCancel(false)
                                    .setContentTitle(mContext.getString(R.string.pending_notification_title))
                                    .setContentText(text);

                            Notification n = builder.getNotification();

                            // Adds the default sound, vibration and lights on top of the builder's
                            // settings.
                            n.defaults |= Notification.DEFAULT_ALL;

                            // Fixed id 0: a later notification from this path replaces the one
                            // already shown instead of stacking.
                            nm.notify(0, n);

                            // The code is recorded only after notify returns, so an exception
                            // before this point leaves the code unrecorded and a later download
                            // can try it again.
                            editor.putStringSet("settings_notification_codes", hashSet);
                            // commit writes synchronously on the UI thread; the stored set grows
                            // by one entry per new code.
                            editor.commit();
                        }
                    }
                } catch (Exception ex) {
                }
            }

            // Reset in every case, including parse failures, so the same text is not processed
            // again.
            pendingNotificationFullText = "";
        }
    };

    @Override
    protected void onCreate(Bundle icicle) {
        // The theme has to be applied before super.onCreate and setContentView so the window and
        // inflated views use its attributes.
        setTheme(AppUtils.getCurrentTheme(this));

        super.onCreate(icicle);

        // Assigned before the helper singletons are initialised, since they and everything below
        // receive mContext.
        mContext = this;

        // Get the single shared instance of the notification helper.
        NotificationHelper.getInstance(mContext);

        // Get the single shared instance of the SD card helper.
        SDCardUtils.getInstance(mContext);

        // Must come before the findViewById calls below, which look up views in this layout.
        setContentView(R.layout.home);

        getSupportActionBar().hide();

        // Let the window draw the system bar backgrounds in Lollipop
        if(UtilsAlarm.isLollipopOrLater()) {
            // Required for setStatusBarColor and setNavigationBarColor to take effect; the colours
            // come from the current theme's colorPrimaryDark and colorPrimary attributes.
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            getWindow().setStatusBarColor(getResources().getColor(AppUtils.getThemeAttributeColor(mContext, R.attr.colorPrimaryDark)));
            getWindow().setNavigationBarColor(getResources().getColor(AppUtils.getThemeAttributeColor(mContext, R.attr.colorPrimary)));
        }

        tabHost = findViewById(R.id.materialTabHost);
        viewPager = findViewById(R.id.viewPager);

        // init view pager
        mAdapter = new DeskClockViewPagerAdapter(getFragmentManager());
        // Uses the framework FragmentManager because the v13 FragmentPagerAdapter works with
        // android.app fragments, the same manager the dialog callbacks search with
        // findFragmentByTag.
        viewPager.setAdapter(mAdapter);
        // Pager-to-tab half of the two-way sync; onTabSelected is the tab-to-pager half. Both work
        // by position, so the tab order must match the adapter's page order.
        viewPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // when user do a swipe the selected tab change
                tabHost.setSelectedNavigationItem(position);

            }
        });

        // Tab 0 pairs with adapter position 0 (AlarmClock) and tab 1 with position 1
        // (ClockFragment).
        tabHost.addTab(tabHost.createInteractiveTabWithIcon(getResources().getDrawable(R.drawable.ic_tab_alarm)).setTabListener(this));
        tabHost.addTab(tabHost.createInteractiveTabWithIcon(getResources().getDrawable(R.drawable.ic_tab_dock)).setTabListener(this));

        // First launch seeds every preference and then sets the weather and wind units by locale;
        // populateDefaultSettingsValue must run first, or its own writes would replace the unit
        // values chosen here.
        if (Utils.isFirstLaunch(mContext)) {
            populateDefaultSettingsValue();

            // Matches the locale's display name, for example "English (United Kingdom)" for en_GB
            // on an English-language device; the UK gets "0" even though its language is English,
            // which is why this test comes before the language test.
            if (getResources().getConfiguration().locale.getDisplayName().contains("Kingdom")) {
                // UK
                Utils.setStringPreference(mContext, "pref22_weather_unit", "0");
                Utils.setStringPreference(mContext, "settings_wind_unit", "0");
            } else {

                // Any other English locale, such as en_US, gets unit "1"; every non-English
                // language gets "0".
                if (Utils.getApplicationLangage(mContext).equals("en")) {
                    // USA
                    Utils.setStringPreference(mContext, "pref22_weather_unit", "1");
                    Utils.setStringPreference(mContext, "settings_wind_unit", "1");
                } else {
                    // Others
                    Utils.setStringPreference(mContext, "pref22_weather_unit", "0");
                    Utils.setStringPreference(mContext, "settings_wind_unit", "0");
                }

            }

            // Starts an asynchronous location lookup; the wizard is launched right after without
            // waiting for its result.
            updateWeatherCity();

            // Launch the wizard first
            launchWizard();

        } else {
            // Only later launches reach this branch, so the wizard and the delayed rating prompt
            // never appear in the same onCreate.
            Utils.checkPreviousErrors(mContext, this);

            // Show the rate popup if due
            AppRate.with(this)
                    .delay(1000)
                    .checkAndShow();
        }

        // Update alarm
        Alarms.setNextAlert(mContext);

        // Index 1 is ClockFragment's adapter position; the pager and the tab host are both set
        // directly rather than relying on the page-change listener to move the tab.
        if (Utils.getBooleanPreference(mContext, "pref_launch_dock_mode")) {
            int dockItemId = 1;

            viewPager.setCurrentItem(dockItemId);
            tabHost.setSelectedNavigationItem(dockItemId);
        }

        // populateDefaultSettingsValue writes false to this key in both its branches, so on a
        // first launch only the call above runs; on later launches this runs whenever the setting
        // is on.
        if (Utils.getBooleanPreference(mContext, "pref_update_weather_city")) {
            updateWeatherCity();
        }

        // Called once per onCreate, matching the single start allowed on getPendingNotification.
        checkPendingNotification();

        // alarme runs only when References.testing returns false.
        if (!References.testing(this)) {
            alarme();
        }

    }

    @Override
    protected void onResume() {
        super.onResume();

        // Dim behind the window.
        doDim();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The unlock listener is registered before Batch.onStart, so onRedeemAutomaticOffer is in
        // place when Batch starts for this activity.
        Batch.Unlock.setUnlockListener(this);
        Batch.onStart(this);
    }

    @Override
    protected void onStop() {
        // Batch is stopped before the activity's own onStop, the reverse of the order used in
        // onStart.
        Batch.onStop(this);
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        // Batch is torn down before super.onDestroy, the same order as in onStop.
        Batch.onDestroy(this);
        // The client connected in onCreate is released here, so it no longer holds this activity.
        if (mLocationClient != null) {
            mLocationClient.disconnect();
        }
        super.onDestroy();
    }

    @Override
    public void onRedeemAutomaticOffer(Offer offer) {

        // Each feature in the offer is checked; any whose value is "appgratis" or "test"
        // (case-insensitive) stores an encrypted value in pref_temp. The confirmation dialog below
        // is shown whether or not any feature matched.
        for (Feature feature : offer.getFeatures()) {

            String value = feature.getValue();

            if (value.equalsIgnoreCase("appgratis") || value.equalsIgnoreCase("test")) {
                Utils.setStringPreference(mContext, "pref_temp", EncryptUtils.encryptString("appgratis2013"));
            }
        }

        // Show a popup telling the user the app is unlocked
        new MaterialDialog.Builder(mContext)
                .title(getString(R.string.title_unlock))
                .content(getString(R.string.message_unlock))
                .positiveText(R.string.ok)
                .show();
    }

    @Override
    public void onNewIntent(Intent newIntent) {
        // Batch sees the intent first; setIntent makes later getIntent calls return this newest
        // intent instead of the one that started the activity.
        Batch.onNewIntent(this, newIntent);
        super.onNewIntent(newIntent);
        setIntent(newIntent);
    }

    @Override
    public void onTabSelected(MaterialTab tab) {
        // Tab-to-pager half of the sync; the resulting onPageSelected selects the same tab again.
        viewPager.setCurrentItem(tab.getPosition());
    }

    @Override
    public void onTabReselected(MaterialTab tab) {

    }

    @Override
    public void onTabUnselected(MaterialTab tab) {

    }

    /**
     * DeskClock-specific method for setting a TimerObj label.
     */
    @Override
    public void onDialogLabelSet(TimerObj timer, String label, String tag) {
        // findFragmentByTag returns null for an unknown tag and instanceof is false for null, so a
        // missing or different fragment makes this a no-op.
        Fragment frag = getFragmentManager().findFragmentByTag(tag);
        if (frag instanceof TimerFragment) {
            ((TimerFragment) frag).setLabel(timer, label);
        }
    }

    /**
     * DeskClock-specific method for setting the label for an alarm.
     */
    @Override
    public void onDialogLabelSet(Alarm alarm, String type, String label, String tag) {
        // Same lookup as the timer variant; only an AlarmClock fragment receives the label
        // together with its field type.
        Fragment frag = getFragmentManager().findFragmentByTag(tag);
        if (frag instanceof AlarmClock) {
            ((AlarmClock) frag).setTextForAlarmField(alarm, type, label);
        }
    }

    /**
     * Callback to receive alarms values from the time picker that were
     * input by the user
     */
    @Override
    public void onDialogTimeSet(Alarm alarm, int hourOfDay, int minute, String tag) {
        // Forwards the picked hour and minute only when the tagged fragment is an AlarmClock;
        // otherwise the time is dropped.
        Fragment frag = getFragmentManager().findFragmentByTag(tag);
        if (frag instanceof AlarmClock) {
            ((AlarmClock) frag).onDialogTimeSet(alarm, hourOfDay, minute);
        }
    }

    /**
     * Connection failures are ignored, so no address lookup runs and mCurrentLocation keeps its
     * previous value.
     */
    @Override
    public void onConnectionFailed(ConnectionResult arg0) {

    }

    /**
     * Called after the connect started in updateWeatherCity succeeds. It reads the last known
     * location and, when a Geocoder backend exists, runs GetAddressTask on the thread pool
     * executor so it runs alongside other AsyncTasks instead of queueing behind them on the serial
     * default.
     */
    @Override
    public void onConnected(Bundle arg0) {
        // Get the current location
        mCurrentLocation = mLocationClient.getLastLocation();

        /*
         * Only actually use the service if the
         * device in which the app is running includes the
         * service
         */
        if (Geocoder.isPresent()) {
            (new GetAddressTask(mContext)).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, mCurrentLocation);
        }
    }

    @Override
    public void onDisconnected() {

    }

    /**
     * Adapter for the ViewPager.
     */
    class DeskClockViewPagerAdapter extends FragmentPagerAdapter {

        /**
         * Two pages, so getItem and getPageTitle are only asked for positions 0 and 1.
         */
        private final static int NUM_ITEMS = 2;

        public DeskClockViewPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        /**
         * FragmentPagerAdapter calls this only when it has no fragment for the position yet;
         * Fragment.instantiate builds the page from its class name using the application context.
         */
        @Override
        public Fragment getItem(int position) {
            // initialise fragment according to selected position
            return position == 0 ? Fragment.instantiate(getApplicationContext(), AlarmClock.class.getName())
                    : position == 1 ? Fragment.instantiate(getApplicationContext(), ClockFragment.class.getName())
                    : Fragment.instantiate(getApplicationContext(), AlarmClock.class.getName());
        }

        @Override
        public int getCount() {
            return NUM_ITEMS; // return the number of tabs
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // Titles follow the same position mapping as getItem.
            return position == 0 ? "AlarmClock" : position == 1 ? "ClockFragment" : "AlarmClock"; // return title according to selected position
        }
    }

    /**
     * Prepares and sets the dim behavior of the screen.
     */
    private void doDim() {
        // Called from onResume, so the flag is applied again each time the activity returns to the
        // foreground.
        Window win = getWindow();
        WindowManager.LayoutParams winParams = win.getAttributes();
        winParams.flags |= WindowManager.LayoutParams.FLAG_DIM_BEHIND;
        // dimAmount runs from 0 (no dimming) to 1 (fully dark); 0.8 darkens whatever lies behind
        // this window strongly.
        winParams.dimAmount = 0.8f;
        win.setAttributes(winParams);
    }

    private void launchWizard() {

        // Started on first launch after the defaults are seeded, so the wizard reads those values;
        // this activity stays running underneath.
        startActivity(new Intent(this, WizardActivity.class));

    }

    /**
     * Seeds preferences on first launch. If pref_update_50 is set, each existing value is kept and
     * only empty strings get defaults; otherwise every key gets its default. Both branches force
     * pref_ringtone_music_choice and pref_theme to "0", pref_how to "10" and
     * pref_update_weather_city to false.
     */
    private void populateDefaultSettingsValue() {

        if (Utils.getBooleanPreference(mContext, "pref_update_50")) {

            // Example: a stored snooze duration of "10" is kept, while "" becomes "5". The empty
            // test needs getStringPreference to return a non-null string.
            String previousSnoozeDuration = Utils.getStringPreference(mContext, "pref_snooze_duration");
            if (previousSnoozeDuration.equalsIgnoreCase(""))
                previousSnoozeDuration = "5";

            String previousWeatherCity = Utils.getStringPreference(mContext, "pref16_ville_meteo");
            if (previousWeatherCity.equalsIgnoreCase(""))
                previousWeatherCity = getString(R.string.pref_ville_meteo_default);

            String previousRSSOwnFeed = Utils.getStringPreference(mContext, "pref35_rss_server_perso");
            if (previousRSSOwnFeed.equalsIgnoreCase(""))
                previousRSSOwnFeed = getString(R.string.pref_rss_server_perso_default);

            String previousRSSFeed = Utils.getStringPreference(mContext, "pref34_rss_server");
            if (previousRSSFeed.equalsIgnoreCase(""))
                previousRSSFeed = "0";

            String previousRadioOwn = Utils.getStringPreference(mContext, "pref_radio_perso");
            if (previousRadioOwn.equalsIgnoreCase(""))
                previousRadioOwn = getString(R.string.pref_radio_perso_default);

            String previousVolumeTTSRadio = Utils.getStringPreference(mContext, "pref41_volume_tts");
            if (previousVolumeTTSRadio.equalsIgnoreCase(""))
                previousVolumeTTSRadio = "10";

            String previousAlarmTimeOut = Utils.getStringPreference(mContext, "pref33_alarm_timeout");
            if (previousAlarmTimeOut.equalsIgnoreCase(""))
                previousAlarmTimeOut = "20";

            String previousVoiceWeatherType = Utils.getStringPreference(mContext, "pref23_type_voice_weather");
            if (previousVoiceWeatherType.equalsIgnoreCase(""))
                previousVoiceWeatherType = "1";

            String previousVolumeAlarm = Utils.getStringPreference(mContext, "pref25_volume_alarm");
            if (previousVolumeAlarm.equalsIgnoreCase(""))
                previousVolumeAlarm = "10";

            String previousTimeBeforeVoiceRecognition = Utils.getStringPreference(mContext, "pref26_time_before_voice_reco");
            if (previousTimeBeforeVoiceRecognition.equalsIgnoreCase(""))
                previousTimeBeforeVoiceRecognition = "5000";

            String previousTTSDataTimeOffset = Utils.getStringPreference(mContext, "pref_pause_ddl_display");
            if (previousTTSDataTimeOffset.equalsIgnoreCase(""))
                previousTTSDataTimeOffset = "4000";

            String previousBrightness = Utils.getStringPreference(mContext, "pref_brightness");
            if (previousBrightness.equalsIgnoreCase(""))
                previousBrightness = "1";

            String previousWeatherUnit = Utils.getStringPreference(mContext, "pref22_weather_unit");
            if (previousWeatherUnit.equalsIgnoreCase(""))
                previousWeatherUnit = "0";

            String previousKeysBehavior = Utils.getStringPreference(mContext, "pref24_keys_behavior");
            if (previousKeysBehavior.equalsIgnoreCase(""))
                previousKeysBehavior = "0";

            String previousVolumeDuringVoiceRecognition = Utils.getStringPreference(mContext, "pref27_volume_reco_vocale");
            if (previousVolumeDuringVoiceRecognition.equalsIgnoreCase(""))
                previousVolumeDuringVoiceRecognition = "0";

            String previousSnoozeCustomMessage = Utils.getStringPreference(mContext, "pref36_snooze_perso");
            if (previousSnoozeCustomMessage.equalsIgnoreCase(""))
                previousSnoozeCustomMessage = getString(R.string.pref_snooze_perso_default);

            String previousSensorProximity = Utils.getStringPreference(mContext, "pref_sensor_proximity");
            if (previousSensorProximity.equalsIgnoreCase(""))
                previousSensorProximity = "0";

            String previousScreenSaverColor = Utils.getStringPreference(mContext, "pref38_screen_saver_color");
            if (previousScreenSaverColor.equalsIgnoreCase(""))
                previousScreenSaverColor = "ffffff";

            String previousHueTimeInterval = Utils.getStringPreference(mContext, "pref_hue_time_interval");
            if (previousHueTimeInterval.equalsIgnoreCase(""))
                previousHueTimeInterval = "1";

            String previousHueLightsInterval = Utils.getStringPreference(mContext, "pref_hue_lights_interval");
            if (previousHueLightsInterval.equalsIgnoreCase(""))
                previousHueLightsInterval = "4";

            // Putting all previous settings to user setting file
            Utils.setStringPreference(mContext, "pref_snooze_duration", previousSnoozeDuration);
            Utils.setStringPreference(mContext, "pref16_ville_meteo", previousWeatherCity);
            Utils.setStringPreference(mContext, "pref35_rss_server_perso", previousRSSOwnFeed);
            Utils.setStringPreference(mContext, "pref34_rss_server", previousRSSFeed);
            Utils.setStringPreference(mContext, "pref_radio_perso", previousRadioOwn);
            // Keys without a default, such as the radio and keyword entries, are read and written
            // back unchanged, so whatever getStringPreference returns for them is persisted as it
            // is.
            Utils.setStringPreference(mContext, "pref_radio", Utils.getStringPreference(mContext, "pref_radio"));
            Utils.setStringPreference(mContext, "pref_stop_keyword_1", Utils.getStringPreference(mContext, "pref_stop_keyword_1"));
            Utils.setStringPreference(mContext, "pref_stop_keyword_2", Utils.getStringPreference(mContext, "pref_stop_keyword_2"));
            Utils.setStringPreference(mContext, "pref_stop_keyword_3", Utils.getStringPreference(mContext, "pref_stop_keyword_3"));
            Utils.setStringPreference(mContext, "pref_stop_keyword_4", Utils.getStringPreference(mContext, "pref_stop_keyword_4"));
            Utils.setStringPreference(mContext, "pref_stop_keyword_5", Utils.getStringPreference(mContext, "pref_stop_keyword_5"));
            Utils.setStringPreference(mContext, "pref_stop_keyword_6", Utils.getStringPreference(mContext, "pref_stop_keyword_6"));
            Utils.setStringPreference(mContext, "pref_stop_keyword_7", Utils.getStringPreference(mContext, "pref_stop_keyword_7"));
            Utils.setStringPreference(mContext, "pref_stop_keyword_8", Utils.getStringPreference(mContext, "pref_stop_keyword_8"));
            Utils.setStringPreference(mContext, "pref_snooze_keyword_1", Utils.getStringPreference(mContext, "pref_snooze_keyword_1"));
            Utils.setStringPreference(mContext, "pref_snooze_keyword_2", Utils.getStringPreference(mContext, "pref_snooze_keyword_2"));
            Utils.setStringPreference(mContext, "pref_snooze_keyword_3", Utils.getStringPreference(mContext, "pref_snooze_keyword_3"));
            Utils.setStringPreference(mContext, "pref_snooze_keyword_4", Utils.getStringPreference(mContext, "pref_snooze_keyword_4"));
            Utils.setStringPreference(mContext, "pref_snooze_keyword_5", Utils.getStringPreference(mContext, "pref_snooze_keyword_5"));
            Utils.setStringPreference(mContext, "pref_snooze_keyword_6", Utils.getStringPreference(mContext, "pref_snooze_keyword_6"));
            Utils.setStringPreference(mContext, "pref_snooze_keyword_7", Utils.getStringPreference(mContext, "pref_snooze_keyword_7"));
            Utils.setStringPreference(mContext, "pref_snooze_keyword_8", Utils.getStringPreference(mContext, "pref_snooze_keyword_8"));
            Utils.setStringPreference(mContext, "pref41_volume_tts", previousVolumeTTSRadio);
            Utils.setStringPreference(mContext, "pref33_alarm_timeout", previousAlarmTimeOut);
            Utils.setStringPreference(mContext, "pref23_type_voice_weather", previousVoiceWeatherType);
            Utils.setStringPreference(mContext, "pref25_volume_alarm", previousVolumeAlarm);
            Utils.setStringPreference(mContext, "pref26_time_before_voice_reco", previousTimeBeforeVoiceRecognition);
            Utils.setStringPreference(mContext, "pref_pause_ddl_display", previousTTSDataTimeOffset);
            Utils.setStringPreference(mContext, "pref_brightness", previousBrightness);
            Utils.setStringPreference(mContext, "pref22_weather_unit", previousWeatherUnit);
            Utils.setStringPreference(mContext, "pref24_keys_behavior", previousKeysBehavior);
            Utils.setStringPreference(mContext, "pref27_volume_reco_vocale", previousVolumeDuringVoiceRecognition);
            Utils.setStringPreference(mContext, "pref36_snooze_perso", previousSnoozeCustomMessage);
            Utils.setStringPreference(mContext, "pref_sensor_proximity", previousSensorProximity);
            // Unlike the values around it, the ringtone choice is reset to "0" rather than carried
            // over.
            Utils.setStringPreference(mContext, "pref_ringtone_music_choice", "0");
            Utils.setStringPreference(mContext, "pref38_screen_saver_color", previousScreenSaverColor);
            Utils.setStringPreference(mContext, "pref_font_night_mode", Utils.getStringPreference(mContext, "pref_font_night_mode"));
            Utils.setStringPreference(mContext, "pref_freebox_keycode", Utils.getStringPreference(mContext, "pref_freebox_keycode"));

            Utils.setStringPreference(mContext, "pref_hue_time_interval", previousHueTimeInterval);
            Utils.setStringPreference(mContext, "pref_hue_lights_interval", previousHueLightsInterval);

            // Theme and pref_how are reset, while pref_temp, which onRedeemAutomaticOffer writes,
            // is carried over.
            Utils.setStringPreference(mContext, "pref_theme", "0");
            Utils.setStringPreference(mContext, "pref_temp", Utils.getStringPreference(mContext, "pref_temp"));
            Utils.setStringPreference(mContext, "pref_how", "10");

            // Boolean settings are copied onto themselves the same way.
            Utils.setBooleanPreference(mContext, "pref_active_radio", Utils.getBooleanPreference(mContext, "pref_active_radio"));
            Utils.setBooleanPreference(mContext, "pref18_quit_alarm_interface", Utils.getBooleanPreference(mContext, "pref18_quit_alarm_interface"));
            Utils.setBooleanPreference(mContext, "pref_skip_alarm_sound", Utils.getBooleanPreference(mContext, "pref_skip_alarm_sound"));
            Utils.setBooleanPreference(mContext, "pref29_voice_keywords", Utils.getBooleanPreference(mContext, "pref29_voice_keywords"));
            Utils.setBooleanPreference(mContext, "pref_launch_dock_mode", Utils.getBooleanPreference(mContext, "pref_launch_dock_mode"));
            Utils.setBooleanPreference(mContext, "pref_progressive_volume", Utils.getBooleanPreference(mContext, "pref_progressive_volume"));
            Utils.setBooleanPreference(mContext, "pref_auto_lock_back", Utils.getBooleanPreference(mContext, "pref_auto_lock_back"));
            Utils.setBooleanPreference(mContext, "pref_philips_hue", Utils.getBooleanPreference(mContext, "pref_philips_hue"));
            Utils.setBooleanPreference(mContext, "pref_freebox_revolution", Utils.getBooleanPreference(mContext, "pref_freebox_revolution"));
            Utils.setBooleanPreference(mContext, "pref_freebox_tv", Utils.getBooleanPreference(mContext, "pref_freebox_tv"));
            Utils.setBooleanPreference(mContext, "pref_freebox_radio", Utils.getBooleanPreference(mContext, "pref_freebox_radio"));

            // Turned off after migration, so onCreate's later check of this key does not start a
            // second weather lookup.
            Utils.setBooleanPreference(mContext, "pref_update_weather_city", false);

        } else {

            // Fresh install: the same defaults as the migration branch, with the keywords, radio,
            // pref_temp and other free-form keys set to empty strings.
            Utils.setStringPreference(mContext, "pref_snooze_duration", "5");
            Utils.setStringPreference(mContext, "pref16_ville_meteo", getString(R.string.pref_ville_meteo_default));
            Utils.setStringPreference(mContext, "pref35_rss_server_perso", getString(R.string.pref_rss_server_perso_default));
            Utils.setStringPreference(mContext, "pref34_rss_server", "0");
            Utils.setStringPreference(mContext, "pref_radio_perso", getString(R.string.pref_radio_perso_default));
            Utils.setStringPreference(mContext, "pref_radio", "");
            Utils.setStringPreference(mContext, "pref_stop_keyword_1", "");
            Utils.setStringPreference(mContext, "pref_stop_keyword_2", "");
            Utils.setStringPreference(mContext, "pref_stop_keyword_3", "");
            Utils.setStringPreference(mContext, "pref_stop_keyword_4", "");
            Utils.setStringPreference(mContext, "pref_stop_keyword_5", "");
            Utils.setStringPreference(mContext, "pref_stop_keyword_6", "");
            Utils.setStringPreference(mContext, "pref_stop_keyword_7", "");
            Utils.setStringPreference(mContext, "pref_stop_keyword_8", "");
            Utils.setStringPreference(mContext, "pref_snooze_keyword_1", "");
            Utils.setStringPreference(mContext, "pref_snooze_keyword_2", "");
            Utils.setStringPreference(mContext, "pref_snooze_keyword_3", "");
            Utils.setStringPreference(mContext, "pref_snooze_keyword_4", "");
            Utils.setStringPreference(mContext, "pref_snooze_keyword_5", "");
            Utils.setStringPreference(mContext, "pref_snooze_keyword_6", "");
            Utils.setStringPreference(mContext, "pref_snooze_keyword_7", "");
            Utils.setStringPreference(mContext, "pref_snooze_keyword_8", "");
            Utils.setStringPreference(mContext, "pref41_volume_tts", "10");
            Utils.setStringPreference(mContext, "pref33_alarm_timeout", "20");
            Utils.setStringPreference(mContext, "pref23_type_voice_weather", "1");
            Utils.setStringPreference(mContext, "pref25_volume_alarm", "10");
            Utils.setStringPreference(mContext, "pref26_time_before_voice_reco", "5000");
            Utils.setStringPreference(mContext, "pref_pause_ddl_display", "4000");
            Utils.setStringPreference(mContext, "pref_brightness", "1");
            Utils.setStringPreference(mContext, "pref22_weather_unit", "0");
            Utils.setStringPreference(mContext, "pref24_keys_behavior", "0");
            Utils.setStringPreference(mContext, "pref27_volume_reco_vocale", "0");
            Utils.setStringPreference(mContext, "pref36_snooze_perso", getString(R.string.pref_snooze_perso_default));
            Utils.setStringPreference(mContext, "pref_sensor_proximity", "0");
            Utils.setStringPreference(mContext, "pref_ringtone_music_choice", "0");
            Utils.setStringPreference(mContext, "pref38_screen_saver_color", "ffffff");
            Utils.setStringPreference(mContext, "pref_font_night_mode", "");
            Utils.setStringPreference(mContext, "pref_freebox_keycode", "");
            Utils.setStringPreference(mContext, "pref_hue_time_interval", "1");
            Utils.setStringPreference(mContext, "pref_hue_lights_interval", "4");
            Utils.setStringPreference(mContext, "pref_theme", "0");
            Utils.setStringPreference(mContext, "pref_temp", "");
            Utils.setStringPreference(mContext, "pref_how", "10");
            // Only this branch writes settings_wind_unit and settings_hide_alarm_icon; onCreate
            // then replaces the wind unit according to the locale.
            Utils.setStringPreference(mContext, "settings_wind_unit", "0");

            Utils.setBooleanPreference(mContext, "pref_active_radio", false);
            Utils.setBooleanPreference(mContext, "pref18_quit_alarm_interface", false);
            Utils.setBooleanPreference(mContext, "pref_skip_alarm_sound", false);
            Utils.setBooleanPreference(mContext, "pref29_voice_keywords", false);
            Utils.setBooleanPreference(mContext, "pref_launch_dock_mode", false);
            Utils.setBooleanPreference(mContext, "pref_progressive_volume", false);
            // pref_auto_lock_back is the only boolean in this branch that defaults to true.
            Utils.setBooleanPreference(mContext, "pref_auto_lock_back", true);
            Utils.setBooleanPreference(mContext, "pref_philips_hue", false);
            Utils.setBooleanPreference(mContext, "pref_freebox_revolution", false);
            Utils.setBooleanPreference(mContext, "pref_freebox_tv", false);
            Utils.setBooleanPreference(mContext, "pref_freebox_radio", false);

            Utils.setBooleanPreference(mContext, "pref_update_weather_city", false);
            Utils.setBooleanPreference(mContext, "settings_hide_alarm_icon", false);
        }
    }

    /**
     * Connects a location client only when Play services is available and the device is online;
     * otherwise it does nothing. The result arrives later through onConnected, not here.
     */
    private void updateWeatherCity() {

        // If Google Play services is available
        if (GooglePlayServicesUtils.servicesAvailable(mContext)) {

            if (Utils.isOnline(mContext)) {
                // Create a new location client, using the enclosing class to handle callbacks.
                mLocationClient = new LocationClient(this, this, this);

                // connect returns immediately; onConnected or onConnectionFailed is called
                // afterwards.
                mLocationClient.connect();
            }
        }
    }

	private void alarme() {
		// Reads pref_how as an int; -1 is treated as unset and mapped to 10, the value
		// populateDefaultSettingsValue writes.
		int savedHow =  Utils.getIntPreferenceFromStringPreference(mContext,"pref_how");
		if(savedHow == -1)			
			savedHow = 10;

		int how = savedHow;

		// Traced: 10, -1 (mapped to 10) and 5 all skip this block; 0 or any negative other than -1
		// enters it, deletes every alarm and shows a dialog whose exits each open the store
		// listing and finish the activity.
		if(how != 10 && how <= 0) {
			Alarms.cancelDeleteAllAlarms(mContext, getContentResolver());

			// The positive, negative, cancel and dismiss handlers all call
			// goToWakeVoiceFullVersion, so each way of closing the dialog ends the activity.
			MaterialDialog.Builder builder = new MaterialDialog.Builder(mContext)
					.title(getString(R.string.lite_ending_dialog))
					.content(getString(R.string.lite_ending_message))
					.callback(new MaterialDialog.ButtonCallback() {
						@Override
						public void onPositive(MaterialDialog dialog) {

							goToWakeVoiceFullVersion();
						}

						@Override
						public void onNegative(MaterialDialog dialog) {
							goToWakeVoiceFullVersion();
						}
					})
					.cancelListener(new DialogInterface.OnCancelListener() {
						@Override
						public void onCancel(DialogInterface dialog) {

							goToWakeVoiceFullVersion();
						}
					})
					.dismissListener(new DialogInterface.OnDismissListener() {
						@Override
						public void onDismiss(DialogInterface dialog) {

							goToWakeVoiceFullVersion();
						}
					})
					.positiveText(R.string.ok);

			builder.show();
		}
	}

	/**
	 * Opens the store listing through a market: URI; if no app can handle it, the
	 * ActivityNotFoundException is ignored, and the activity finishes in both cases.
	 */
	private void goToWakeVoiceFullVersion() {

		try {

			startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.galvizo.wakevoice")));

		} catch (ActivityNotFoundException ex) {

		}

		finish();
	}

	private void checkPendingNotification()	{

		// Checking if there is a new notification from the application server
		if(Utils.isOnline(mContext)) {

			// The handler must exist before start so the thread's post finds it; it binds to the
			// current thread's looper, here the UI thread running onCreate.
			mHandler = new Handler();

			// Starting the same Thread twice throws IllegalThreadStateException, so this line must
			// not run again on this instance.
			getPendingNotification.start();
		}

	}
}

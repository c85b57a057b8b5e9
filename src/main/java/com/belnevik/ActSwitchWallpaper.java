/*
 * Lets the user turn automatic wallpaper switching on and off and pick how often it runs. Tapping
 * the time entry opens ActSwitchWallpaperTimeList with the stored position; an intent that reaches
 * this running activity through onNewIntent carries a position back, which updateInterval maps to
 * milliseconds before the alarm is rescheduled and the position saved. Toggling the checkbox
 * reaches onSharedPreferenceChanged. That method fills the wallpaper table from the files in
 * StoragePaths.wallpaperDir, then starts or cancels the alarm. The back key and the manager entry
 * open ActMore or ActManager and finish this screen.
 */
package com.belnevik;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.SharedPreferences.OnSharedPreferenceChangeListener;
import android.database.Cursor;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.Preference.OnPreferenceClickListener;
import android.preference.PreferenceActivity;
import android.preference.PreferenceCategory;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;
import android.view.KeyEvent;
import android.view.Window;
import android.widget.Toast;

import com.belnevik.services.ChangeWallpaperService;

import java.io.File;

import unnamed.LocalPicture;
import unnamed.PictureDbHelper;
import unnamed.StoragePaths;

/**
 * Settings screen for automatic wallpaper switching. It keeps a repeating RTC alarm that starts
 * ChangeWallpaperService. Under StoragePaths.selectedTimeKey it stores the chosen list position,
 * not milliseconds.
 */
public class ActSwitchWallpaper extends PreferenceActivity implements
        OnSharedPreferenceChangeListener, OnPreferenceClickListener {
    private AlarmManager alarmManager;
    private SharedPreferences prefs;
    private PreferenceCategory titleCategory;
    private CheckBoxPreference wallpaperSwitchPref;
    private Preference timeListPreference;
    private PreferenceScreen managerPreference;
    /**
     * One PendingIntent is used both to set and to cancel the alarm, so cancel matches the alarm
     * that was scheduled.
     */
    private PendingIntent alarmIntent;
    private SoftApplication softApplication;
    

    // Positions above 4 are a custom interval passed as the value itself.
    private long updateInterval(int position) {
        // Also sets the time entry's summary as a side effect; for example, position 1 gives
        // 1000*60*45 = 2,700,000 ms and "45分钟", while a negative position leaves -1 and an empty
        // summary.
        long interval = -1;
        String stime = "";
        if (position > 4) {
            // The custom value is used as milliseconds directly; its summary comes from the "hour"
            // and "minute" string preferences, not from the position.
            interval = position;
            stime = prefs.getString("hour", "")+"小时"+prefs.getString("minute", "")+"分钟";
        } else if (position == 0) {
            interval = 1000 * 60 * 15;
            stime = "15分钟";

        } else if (position == 1) {
            interval = 1000 * 60 * 45;
            stime = "45分钟";
        } else if (position == 2) {
            interval = 1000 * 3600;
            stime = "1小时";
        } else if (position == 3) {
            interval = 1000 * 3600 * 2;
            stime = "2小时";
        } else if (position == 4) {
            interval = 1000 * 3600 * 3;
            stime = "3小时";
        }
        this.timeListPreference.setSummary(stime);
        return interval;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
    	// Must run before super.onCreate and addPreferencesFromResource put content into the
    	// window, since a window feature can't be requested after that.
    	this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.act_switchwallpaper);
        this.softApplication = (SoftApplication) this.getApplication();
		this.softApplication.registerActivity(this);
        prefs = PreferenceManager.getDefaultSharedPreferences(this);
        // Checkbox changes are written to these preferences, so this registration is what routes
        // them to onSharedPreferenceChanged.
        prefs.registerOnSharedPreferenceChangeListener(this);
        this.alarmManager = (AlarmManager) getSystemService(ALARM_SERVICE);
        Intent serviceIntent = new Intent(this,
                ChangeWallpaperService.class);
        this.alarmIntent = PendingIntent.getService(this, 0, serviceIntent, 0);
        titleCategory = (PreferenceCategory) getPreferenceScreen()
                .findPreference("preTitle");
        wallpaperSwitchPref = (CheckBoxPreference) getPreferenceScreen()
                .findPreference("cbpWallpaperSwitcher");
        this.timeListPreference = (PreferenceScreen) getPreferenceScreen()
                .findPreference("timeList");
        // Called here only for the summary and the return value is ignored; with nothing stored,
        // position 0 shows "15分钟".
        updateInterval(prefs.getInt(StoragePaths.selectedTimeKey, 0));
        timeListPreference.setOnPreferenceClickListener(this);
        
        this.managerPreference = (PreferenceScreen) getPreferenceScreen()
                .findPreference("preManager");
        this.managerPreference.setOnPreferenceClickListener(this);
        
    }
    
    @Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if(keyCode==KeyEvent.KEYCODE_BACK)
		{
			Intent in = new Intent(this,ActMore.class);
			startActivity(in);
			this.finish();
		}
		return super.onKeyDown(keyCode, event);
	}

    @Override
    protected void onNewIntent(Intent intent) {

        super.onNewIntent(intent);
        // A missing extra falls back to position 0, i.e. 15 minutes.
        int position = intent.getIntExtra(
                StoragePaths.selectedTimeKey, 0);
        long prefInterval = updateInterval(position);
        // RTC does not wake the device; for position 2 the first run is at now + 3,600,000 ms,
        // then every hour.
        alarmManager.setRepeating(
                AlarmManager.RTC, System.currentTimeMillis()
                        + prefInterval, prefInterval, alarmIntent);
        // The list position is stored rather than milliseconds, so every later read maps it again
        // through updateInterval.
        Editor ed = prefs.edit();
        ed.putInt(StoragePaths.selectedTimeKey, position);
        ed.commit();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    public boolean onPreferenceClick(Preference preference) {
        if (preference == timeListPreference) {
            int position = prefs.getInt(
                    StoragePaths.selectedTimeKey, 0);
            Intent i = new Intent(ActSwitchWallpaper.this,
                    ActSwitchWallpaperTimeList.class);
            i.putExtra(StoragePaths.selectedTimeKey, position);
            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(i);
        }else if(preference == managerPreference)
        {
        	Intent in = new Intent(this,ActManager.class);
        	startActivity(in);
        	this.finish();
        }
        // Returning false leaves the preference's default click handling in place.
        return false;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences,
            String key) {
        boolean isFinished = false;
        // Only the switch key is handled; writes to the stored time position also arrive here and
        // are ignored.
        if (key.equals("cbpWallpaperSwitcher")) {
            final boolean bswitch = sharedPreferences.getBoolean(
                    "cbpWallpaperSwitcher", false);
            File imagefolder = new File(StoragePaths.wallpaperDir);
            if (imagefolder.exists()) {
                File[] imagelist = imagefolder.listFiles();
                // At least two files are needed; with zero or one, isFinished stays false and an
                // attempt to switch on is reverted below.
                if (imagelist.length >= 2) {
                    // Fill the wallpaper table from the saved images when it is still empty.
                    PictureDbHelper db = new PictureDbHelper(this,"wallpaper_path");
                    db.openReadable();
                    Cursor cursor = db.query("select * from wallpaper_path");
                    // Rows are inserted only while the table is empty, so files added later are
                    // not picked up; each row's index is its place in listFiles and its imageUrl
                    // is empty.
                    if (cursor != null
                            && cursor.getCount() == 0) {
                        db.openWritable();
                        for (int i = 0; i < imagelist.length; i++) {
                        	LocalPicture content = new LocalPicture();
                            content.index = i;
                            content.imageUrl = "";
                            content.localPath = imagelist[i]
                                    .getAbsolutePath();
                            db.insert(content.toContentValues());
                        }
                    }
                    cursor.close();
                    db.close();
                    isFinished = true;
                }
            } else {
                // A missing folder is created, but it is empty, so switching on still fails this
                // time.
                imagefolder.mkdirs();
                isFinished = false;
            }
            // Turning the switch off always cancels the alarm, however many images are left.
            if (isFinished || !bswitch) {
                if (bswitch)
                {
                    // Switching on with enough images schedules the alarm from the stored
                    // position, first run one interval from now.
                    long prefInterval = updateInterval(prefs.getInt(
                            StoragePaths.selectedTimeKey, 0));
                    this.alarmManager.setRepeating(
                            AlarmManager.RTC, System.currentTimeMillis()
                                    + prefInterval, prefInterval, this.alarmIntent);
                }
                else
                {
                     this.alarmManager.cancel(this.alarmIntent);
                }
            } else {
                // Unchecking persists false, so this listener runs again with bswitch false and
                // takes the cancel path.
                wallpaperSwitchPref.setChecked(false);
                Toast.makeText(this, getString(R.string.noSaveImage),
                        Toast.LENGTH_SHORT).show();
                titleCategory.setTitle(getString(R.string.autoSwitchFail));

            }
        }
    }

}

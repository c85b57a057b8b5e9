/*
 * Lets the user pick how often wallpapers change: rows 0 to 4 of the list are fixed intervals and
 * row 5 enables hour and minute fields for a custom one. selectedTime holds either a row position
 * or, for a custom choice, the period in milliseconds, which is always above 4, so "greater than
 * 4" marks the custom case on both this screen and ActMore. Confirming starts ActMore with the
 * value, whose onNewIntent schedules the alarm and stores it, then closes this screen.
 */
package com.belnevik;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;

import unnamed.AppUtil;
import unnamed.StoragePaths;
import unnamed.TimeListAdapter;

public class ActSwitchWallpaperTimeList extends Activity implements View.OnClickListener, AdapterView.OnItemClickListener {
	private ListView timeList;
	private EditText hoursInput, minutesInput;
	private Button   confirmButton;
	private SharedPreferences prefs;
	private LinearLayout      customLayout;
	private String            customHours, customMinutes;
	/**
	 * Any value above 4 is treated as custom: row 5 itself, or a millisecond period handed in from
	 * ActMore.
	 */
	private int               selectedTime;
	
	private void openMoreWithInterval(int interval) {
		Intent intent = new Intent(this, ActMore.class);
		intent.putExtra(StoragePaths.selectedTimeKey, interval);
		startActivity(intent);
		finish();
	}
	
	/**
	 * Grey background and disabled fields show the custom inputs are inactive; white and enabled
	 * when row 5 is chosen.
	 */
	private void setCustomInputEnabled(boolean enabled) {
		if (enabled) {
			hoursInput.setEnabled(true);
			minutesInput.setEnabled(true);
			customLayout.setBackgroundColor(0xffffffff);
		}else {
			hoursInput.setEnabled(false);
			minutesInput.setEnabled(false);
			customLayout.setBackgroundColor(0xffeeeeee);
		}
	}
	
	@Override
	public void onClick(View v) {
		if (v == confirmButton) {
			// Takes the custom branch both when row 5 was just tapped and when the screen opened
			// with a stored custom period.
			if (selectedTime > 4) {
				customHours = hoursInput.getText().toString();
				customMinutes = minutesInput.getText().toString();
				if (customHours.equals("") && customMinutes.equals("")) {
					AppUtil.showToast(this, getString(R.string.inputTimeError));
					return;
				}
				int h = 0;
				if (!customHours.equals(""))
					h = Integer.parseInt(hoursInput.getText().toString());
				int m = 0;
				if (!customMinutes.equals(""))
					m = Integer.parseInt(minutesInput.getText().toString());
				// Hours up to 59 and minutes up to 59 are accepted, and at least one must be
				// non-zero; empty fields count as 0.
				if (h > 59) {
					AppUtil.showToast(this, getString(R.string.inputHoursError));
					return;
				}
				if (m > 59 || (h == 0 && m == 0)) {
					AppUtil.showToast(this, getString(R.string.inputTimeError));
					return;
				}
				// Example: 2 hours 15 minutes gives 2*3600000 + 15*60000 = 8100000 ms.
				selectedTime = h * 60*60*1000 + m * 60 * 1000;
				
				// return data
				openMoreWithInterval(selectedTime);
				
				//save hh:mm
				SharedPreferences.Editor editor = prefs.edit();
				// The raw field strings are kept so ActMore can build its label and this screen
				// can refill the fields next time.
				editor.putString("hour", customHours);
				editor.putString("minute", customMinutes);
				editor.commit();
			}else {
				// A fixed choice sends just the row position 0 to 4.
				openMoreWithInterval(selectedTime);
			}
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_switchwallpaper_timelist);
		
		// get time
		Intent intent = getIntent();
		selectedTime = intent.getIntExtra(StoragePaths.selectedTimeKey, 0);
		
		setTitle("请选择时间");
		
		prefs = getSharedPreferences("sharedmessage", MODE_PRIVATE);
		
		// get views
		timeList = (ListView) findViewById(R.id.lsvTimes);
		timeList.setAdapter(new TimeListAdapter(this));
		timeList.setItemsCanFocus(false);
		timeList.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		timeList.setOnItemClickListener(this);
		customLayout =(LinearLayout) findViewById(R.id.llyCustom);
		hoursInput = (EditText) findViewById(R.id.edvCustomHours);
		minutesInput = (EditText) findViewById(R.id.edvCustomMinutes);
		
		// if customTime. get time(HH:mm)
		if (selectedTime > 4) {
			timeList.setItemChecked(5, true);
			customHours = prefs.getString("hour", "");
			customMinutes = prefs.getString("minute", "");
			hoursInput.setText(customHours);
			minutesInput.setText(customMinutes);
			setCustomInputEnabled(true);
		}else {
			timeList.setItemChecked(selectedTime, true);
		}
		confirmButton = (Button) findViewById(R.id.btnConfirm);
		confirmButton.setOnClickListener(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onItemClick(AdapterView parent, View view, int position, long id) {
		// The row position replaces any earlier custom period; only position 5 reaches the custom
		// branch on confirm.
		selectedTime = position;
		if (position == 5) {
			setCustomInputEnabled(true);
		}else {
			setCustomInputEnabled(false);
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
		}
		return super.onKeyDown(keyCode, event);
	}

}

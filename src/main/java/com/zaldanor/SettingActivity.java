/*
 * Shows the stting row with id 1 in a form and writes it back. loadSetting turns the stored codes
 * and texts into widget states, and saveSetting turns them back in a single UPDATE. After the
 * UPDATE it stores the showType preference, schedules or cancels the daily reminder and, when
 * StateShowingMessage's state is 1, sets its reload flag. A restore reloads the form the same way.
 * Failures show the generic dialog and are reported, tagged _1001 to _1003 by stage.
 */
package com.zaldanor;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.TimePickerDialog;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import java.text.DateFormat;
import java.util.Calendar;

import yuku.ambilwarna.AmbilWarnaDialog;

/**
 * Edits the stting row that ForegroundServiceShow and PlayAudios read, the Keystore "showType",
 * the daily reminder, and backs up or restores the database.
 */
public class SettingActivity extends AppCompatActivity {

    EditText txtFontSize, txtTime, txtShowTime;
    Spinner spFont, spLocation;
    CheckBox chBack, chShowType, chLoop, chAlarm;
    SeekBar sbOpacityText, sbOpacityBack, sbOpacityImage, sbSpeed, sbPitch;
    TextView btnColorText, btnColorBack, btnAlarmTime;
    /**
     * colorText and colorBack hold the chosen colors between loadSetting, the picker and
     * saveSetting. alarmHour and alarmMinute do the same for the reminder time, in 24-hour form.
     */
    int colorText, colorBack, alarmHour, alarmMinute;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);
        try {
            // Fonts are replaced once over the content tree as inflated; views added later keep
            // their own font.
            new FontChangeCrawler(getAssets(), getString(R.string.fontName)).replaceFonts((ViewGroup) findViewById(android.R.id.content));
            txtFontSize = findViewById(R.id.SettingTXTFontSize);
            txtTime = findViewById(R.id.SettingTXTTime);
            txtShowTime = findViewById(R.id.SettingTXTShowTime);
            spFont = findViewById(R.id.SettingSPFont);
            spLocation = findViewById(R.id.SettingSPLocation);
            chBack = findViewById(R.id.SettingCHBackground);
            chShowType = findViewById(R.id.SettingCHShowType);
            chLoop = findViewById(R.id.SettingCHLoop);
            chAlarm = findViewById(R.id.SettingCHAlarm);
            sbOpacityText = findViewById(R.id.SettingSBOpacityText);
            sbOpacityBack = findViewById(R.id.SettingSBOpacityBack);
            sbOpacityImage = findViewById(R.id.SettingSBOpacityImage);
            sbSpeed = findViewById(R.id.SettingSBSpeed);
            sbPitch = findViewById(R.id.SettingSBPitch);
            btnColorText = findViewById(R.id.SettingBTNColorText);
            btnColorBack = findViewById(R.id.SettingBTNColorBack);
            btnAlarmTime = findViewById(R.id.SettingBTNAlarmTime);
            // Font codes 1 to 5 are positions 0 to 4; locations 0, 12, 22, 32 are positions 0 to 3.
            spFont.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_spinner_dropdown_item,
                    new String[]{"test", "Shabnam", "Arbaeen", "Kamran3", "BaranOutline"}));
            spLocation.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_spinner_dropdown_item,
                    new String[]{"Random", "Top", "Center", "Bottom"}));
            // Runs after both adapters are set, because it selects spinner positions in them.
            loadSetting();
            findViewById(R.id.NaviBTNBackto).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });
            btnColorText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    pickColor(true);
                }
            });
            btnColorBack.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    pickColor(false);
                }
            });
            btnAlarmTime.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The picker opens at the current alarm time in 24-hour mode. Choosing a time
                    // also ticks the alarm box, but nothing is stored until Save.
                    new TimePickerDialog(SettingActivity.this, new TimePickerDialog.OnTimeSetListener() {
                        @Override
                        public void onTimeSet(TimePicker view, int hour, int minute) {
                            alarmHour = hour;
                            alarmMinute = minute;
                            btnAlarmTime.setText(alarmText());
                            chAlarm.setChecked(true);
                        }
                    }, alarmHour, alarmMinute, true).show();
                }
            });
            findViewById(R.id.SettingBTNSave).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    saveSetting();
                }
            });
            findViewById(R.id.SettingBTNBackup).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    new BackupAndRestore(SettingActivity.this).exportDB();
                    // The toast appears whatever exportDB did, because no outcome of it is checked
                    // here.
                    Toast.makeText(SettingActivity.this, "Backup done", Toast.LENGTH_SHORT).show();
                }
            });
            findViewById(R.id.SettingBTNRestore).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    boolean restored = new BackupAndRestore(SettingActivity.this).importDB();
                    // The form is reloaded and a service reload is requested even when no backup
                    // was found.
                    loadSetting();
                    reloadService();
                    Toast.makeText(SettingActivity.this, restored ? "Restore done" : "No backup found", Toast.LENGTH_SHORT).show();
                }
            });
        } catch (Exception e) {
            // A failure here stops the remaining setup, so listeners after the failing step stay
            // unset.
            showalert(getString(R.string.title_execution1), getString(R.string.Messages_execution1), e.getMessage() + " _1001");
        }
    }

    void loadSetting() {
        try {
            DataBaseHelper db = new DataBaseHelper(this);
            db.chackdatacopydatabase();
            db.opendatabase();
            Cursor c = db.queraydata("select fontsize, fontname, location, time, show_time, color_txt, color_bc, setback, opacityText,"
                    + " opacityBackground, opacityImages, alarm, alarmTime, speed, pitch, loop_f from stting where id = 1");
            db.close();
            // With no row 1, the form keeps its layout defaults, but the showType box is still
            // set.
            if (c.moveToFirst()) {
                txtFontSize.setText(c.getString(0));
                // Font code to position: code 3 gives position 2, and codes below 1 or above 5
                // clamp to 0 or 4.
                spFont.setSelection(Math.max(0, Math.min(4, Integer.parseInt(c.getString(1)) - 1)));
                // Location 22 gives 22/10 = 2, and codes of 40 or more clamp to 3.
                spLocation.setSelection(Math.min(3, Integer.parseInt(c.getString(2)) / 10));
                txtTime.setText(c.getString(3));
                txtShowTime.setText(c.getString(4));
                // Colors are stored as the decimal text of the packed color int, which may be
                // negative.
                colorText = Integer.parseInt(c.getString(5));
                colorBack = Integer.parseInt(c.getString(6));
                btnColorText.setBackgroundColor(colorText);
                btnColorBack.setBackgroundColor(colorBack);
                chBack.setChecked("1".equals(c.getString(7)));
                sbOpacityText.setProgress(Integer.parseInt(c.getString(8)));
                sbOpacityBack.setProgress(Integer.parseInt(c.getString(9)));
                sbOpacityImage.setProgress(Integer.parseInt(c.getString(10)));
                chAlarm.setChecked("1".equals(c.getString(11)));
                // alarmTime is stored as infoMyDB writes it, a short time text; unreadable means now.
                Calendar time = Calendar.getInstance();
                try {
                    // Parsing yields a time on the epoch date; only the hour and minute are read
                    // from it.
                    time.setTime(DateFormat.getTimeInstance(DateFormat.SHORT).parse(c.getString(12)));
                } catch (Exception e) {
                }
                alarmHour = time.get(Calendar.HOUR_OF_DAY);
                alarmMinute = time.get(Calendar.MINUTE);
                btnAlarmTime.setText(alarmText());
                // Speed and pitch factors show as progress factor * 50, as in PlayAudios.
                sbSpeed.setProgress((int) (50f * Float.parseFloat(c.getString(13))));
                sbPitch.setProgress((int) (50f * Float.parseFloat(c.getString(14))));
                chLoop.setChecked("1".equals(c.getString(15)));
            }
            c.close();
            // showType lives in preferences, not in the database, and any nonzero value checks the
            // box.
            chShowType.setChecked(Keystore.getInstance(this).getInt("showType") != 0);
        } catch (Exception e) {
            showalert(getString(R.string.title_execution1), getString(R.string.Messages_execution1), e.getMessage() + " _1002");
        }
    }

    /**
     * Formats with the locale's short time style, the same style loadSetting parses. A saved time
     * therefore reads back as the same hour and minute while the locale is unchanged.
     */
    String alarmText() {
        Calendar time = Calendar.getInstance();
        time.set(Calendar.HOUR_OF_DAY, alarmHour);
        time.set(Calendar.MINUTE, alarmMinute);
        return DateFormat.getTimeInstance(DateFormat.SHORT).format(time.getTime());
    }

    /**
     * text picks which color is edited. The dialog starts from that color, and cancel changes
     * nothing.
     */
    void pickColor(final boolean text) {
        new AmbilWarnaDialog(this, text ? colorText : colorBack, new AmbilWarnaDialog.OnAmbilWarnaListener() {
            @Override
            public void onCancel(AmbilWarnaDialog dialog) {
            }

            @Override
            public void onOk(AmbilWarnaDialog dialog, int color) {
                if (text) {
                    colorText = color;
                    btnColorText.setBackgroundColor(color);
                } else {
                    colorBack = color;
                    btnColorBack.setBackgroundColor(color);
                }
            }
        }).show();
    }

    void saveSetting() {
        int fontSize, time, showTime;
        // All three numbers must parse before anything is written. Blank or non-numeric input
        // shows a warning with an empty error, which showalert does not report.
        try {
            fontSize = Integer.parseInt(txtFontSize.getText().toString());
            time = Integer.parseInt(txtTime.getText().toString());
            showTime = Integer.parseInt(txtShowTime.getText().toString());
        } catch (NumberFormatException e) {
            showalert("Warning...", "Please enter a number for the text size and both times.", "");
            return;
        }
        try {
            int location = spLocation.getSelectedItemPosition();
            DataBaseHelper db = new DataBaseHelper(this);
            db.chackdatacopydatabase();
            db.opendatabase();
            // Arguments are bound in the order of the SET list. Location position 0 stays 0, and
            // positions 1 to 3 become 12, 22 and 32. Speed and pitch are progress / 50 with a
            // floor of 0.1, stored as text, so progress 75 gives 1.5 and progress 0 gives 0.1.
            db.database.execSQL("UPDATE stting SET fontsize = ?, fontname = ?, location = ?, time = ?, show_time = ?, color_txt = ?,"
                    + " color_bc = ?, setback = ?, opacityText = ?, opacityBackground = ?, opacityImages = ?, alarm = ?, alarmTime = ?,"
                    + " speed = ?, pitch = ?, loop_f = ? where id = 1", new Object[]{fontSize, spFont.getSelectedItemPosition() + 1,
                    location == 0 ? 0 : location * 10 + 2, time, showTime, colorText, colorBack, chBack.isChecked() ? 1 : 0,
                    sbOpacityText.getProgress(), sbOpacityBack.getProgress(), sbOpacityImage.getProgress(), chAlarm.isChecked() ? 1 : 0,
                    alarmText(), String.valueOf(Math.max(0.1f, sbSpeed.getProgress() / 50f)),
                    String.valueOf(Math.max(0.1f, sbPitch.getProgress() / 50f)), chLoop.isChecked() ? 1 : 0});
            // Closed before the reminder and reload steps, which run only after the row was
            // written.
            db.close();
            Keystore.getInstance(this).putInt("showType", chShowType.isChecked() ? 1 : 0);
            setReminder();
            reloadService();
            Toast.makeText(this, "Settings saved", Toast.LENGTH_SHORT).show();
        } catch (Exception e) {
            showalert(getString(R.string.title_execution1), getString(R.string.Messages_execution1), e.getMessage() + " _1003");
        }
    }

    // The same broadcast as infoMyDB.onTimeSet (request code 1), so either one replaces the other.
    void setReminder() {
        AlarmManager alarmManager = (AlarmManager) getSystemService(ALARM_SERVICE);
        PendingIntent reminderIntent = PendingIntent.getBroadcast(this, 1, new Intent(this, AlertReceiver.class), 0);
        // An unchecked box cancels any alarm holding this PendingIntent and schedules nothing.
        if (!chAlarm.isChecked()) {
            alarmManager.cancel(reminderIntent);
            return;
        }
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.HOUR_OF_DAY, alarmHour);
        calendar.set(Calendar.MINUTE, alarmMinute);
        calendar.set(Calendar.SECOND, 0);
        // A time already past today moves to tomorrow. At 21:00, an 08:30 alarm first fires
        // tomorrow at 08:30, while a 22:00 alarm fires today.
        if (calendar.before(Calendar.getInstance())) {
            calendar.add(Calendar.DATE, 1);
        }
        // The repeat is inexact, so the system may shift each delivery, and RTC_WAKEUP wakes the
        // device for it.
        alarmManager.setInexactRepeating(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), AlarmManager.INTERVAL_DAY, reminderIntent);
    }

    void reloadService() {
        if (StateShowingMessage.getState() == 1)
            StateShowingMessage.setReloadService(1);
    }

    void showalert(String title, String messages, String error) {
        try {
            new customShowalert(this, title, messages, "").show_dialog();
            // An empty error marks a user input warning, which is shown but not reported.
            if (!error.equals(""))
                new ReportError(this).sendError(error);
        } catch (Exception e) {
        }
    }
}

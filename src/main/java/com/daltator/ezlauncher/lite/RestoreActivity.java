/*
 * Shows a clock and battery icon and offers a confirm button that turns airplane mode off, tries
 * to turn mobile data on and ends other running app processes. A Handler on the main thread drives
 * the display. It requeues itself each second to redraw the time and AM/PM labels, and it receives
 * battery messages from BatteryStatusChangeReceiver with the level in arg1 and the plugged state
 * in arg2. Two shortcut slots, the weather button and the time text, keep a package name under
 * "weather" or "time" in "launcher_pref". A tap launches that app, opens AddItemTitleActivity when
 * the slot is empty, or clears the slot when its "_del" flag is set. A long press toggles that
 * flag.
 */
package com.daltator.ezlauncher.lite;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.text.format.DateFormat;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.daltator.info.AppInfo;
import com.daltator.info.Constants;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;

public class RestoreActivity extends Activity implements View.OnClickListener, View.OnLongClickListener {
    /**
     * Preferences named "launcher_pref", opened in onCreate; they hold the two shortcut package
     * names and their delete-mode flags, which are written through the Utils helpers.
     */
    private SharedPreferences prefs;

    private Context mContext;

    private Button icon_weather;
    private TextView  icon_bat;
    private TextView time, am, pm, mTextSos;
    
    private Calendar mCalendar;
    private BatteryStatusChangeReceiver mBatteryReceiver;
    private String mPreMinute;
    private Handler uiHandler;
    private final String TAG = "beluga";
    /**
     * AppInfo resolved by getAppInfo for the latest tap; if the package has no launcher activity
     * it is null, and building the ComponentName then throws into onClick's catch, which shows a
     * toast.
     */
    private AppInfo mAITitle;
    /**
     * Kept so the charging animation can be stopped once a later battery message reports the
     * charger unplugged.
     */
    private AnimationDrawable charging_frame;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // The theme has to be set before setContentView, because views are inflated with whatever
        // theme is in force at that moment.
        Utils.onActivityCreateSetTheme(this);
        setContentView(R.layout.sos_main);
        
        mContext = getApplicationContext();
        prefs = getSharedPreferences("launcher_pref", MODE_PRIVATE);
        
        // Created in onCreate on the main thread, so the Handler binds to the main Looper and its
        // messages may touch views directly.
        uiHandler = new Handler() {
            public void handleMessage(Message msg) {
                switch (msg.what) {
                case Constants.UI_CURRENT_TIME: // clock update, repeats every second
                    // The next tick is queued before drawing, so the loop keeps running once a
                    // second until onPause removes the pending message.
                    uiHandler.sendEmptyMessageDelayed(Constants.UI_CURRENT_TIME, 1000);
                    mCalendar = Calendar.getInstance();
                    int amPm = mCalendar.get(Calendar.AM_PM);
                    int minute = mCalendar.get(Calendar.MINUTE);

                    // Zero-pads single-digit minutes, for example 7 becomes "07".
                    String strMinute = String.valueOf(minute);
                    if (strMinute.length() < 2) {
                        strMinute = "0" + strMinute;
                    }
                    
                    mPreMinute = strMinute;
                    
                    // Exactly one of the two labels is in the selected state, matching the half of
                    // the day.
                    if (amPm == Calendar.AM) {
                        am.setSelected(true);
                        pm.setSelected(false);
                    } else {
                        am.setSelected(false);
                        pm.setSelected(true);
                    }
                    
                    // Read on every tick, so a change to the system 12/24-hour setting shows
                    // within a second; at 14:05 the clock shows "14:05" in 24-hour mode and
                    // "02:05" otherwise, with pm selected.
                    boolean is24Format = DateFormat.is24HourFormat(mContext);
                    
                    if (is24Format) {
                        SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm");

                        time.setText(timeFormat.format(mCalendar.getTime()));
                    } else {
                        SimpleDateFormat timeFormat = new SimpleDateFormat("hh:mm");
                        time.setText(timeFormat.format(mCalendar.getTime()));
                    }
                    break;
                case Constants.UI_BATTERY_CHANGED: // battery status: arg1 = level, arg2 = plugged
                    int plugged = msg.arg2;
                    // Any positive plugged value selects the charging animation whatever the
                    // level, so the level icons only appear on battery power.
                    if (plugged > 0) {
                        icon_bat.setBackgroundResource(R.drawable.ani_charging);
                        // The cast relies on ani_charging being an animation resource, whose
                        // drawable is an AnimationDrawable.
                        charging_frame = (AnimationDrawable) icon_bat.getBackground();
                        if (charging_frame != null) {
                            charging_frame.start();
                        }
                    } else {
                        if(charging_frame != null
                        		&& charging_frame.isRunning()) {
                        	charging_frame.stop();
                        }
                        
                        int batteryLev = msg.arg1;
                        
                        // The thresholds are exclusive: 81 gives battery_full, 80 gives
                        // battery_full_3, 50 gives battery_full_2, 25 gives battery_on, and 5 or
                        // below gives battery_off.
                        if (batteryLev > 80) {
                            icon_bat.setBackgroundResource(R.drawable.battery_full);
                        } else if (batteryLev > 50) {
                            icon_bat.setBackgroundResource(R.drawable.battery_full_3);
                        } else if(batteryLev > 25) {
                        	icon_bat.setBackgroundResource(R.drawable.battery_full_2);
                        } else if (batteryLev > 5) {
                            icon_bat.setBackgroundResource(R.drawable.battery_on);
                        } else { // ~ 5
                            icon_bat.setBackgroundResource(R.drawable.battery_off);
                        }
                    }
                    break;
                }
                super.handleMessage(msg);
            }
        };

        // Check battery level and display as battery icon  
        mBatteryReceiver = new BatteryStatusChangeReceiver(uiHandler);
        // ACTION_BATTERY_CHANGED is sticky, so registering delivers the current status at once and
        // the icon is drawn without waiting for a change; onDestroy unregisters it.
        registerReceiver(mBatteryReceiver, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        
        Button mBtnClose = (Button) findViewById(R.id.close);
        Button mBtnOk = (Button) findViewById(R.id.btn_ok);
        Button mBtnCancel = (Button) findViewById(R.id.btn_cancel);

        mBtnClose.setOnClickListener(this);
        mBtnOk.setOnClickListener(this);
        mBtnCancel.setOnClickListener(this);

        icon_weather = (Button) findViewById(R.id.weather);
        icon_bat = (TextView) findViewById(R.id.bat);
        am = (TextView) findViewById(R.id.am);
        pm = (TextView) findViewById(R.id.pm);
        time = (TextView) findViewById(R.id.time);
        time.setTypeface(Constants.Typefaces.get(mContext));
        
        icon_weather.setOnClickListener(this);
        time.setOnClickListener(this);
        
        icon_weather.setOnLongClickListener(this);
        time.setOnLongClickListener(this);
    }

    /**
     * Defaults to true, so large text is used until the "big_font" key is written.
     */
    public boolean isBigFont() {
        return prefs.getBoolean("big_font", true);
    }

    /**
     * Looks up the SOS message view on each call and sets its size in dip from the large or small
     * constant.
     */
    private void uiUpdateForFontSize() {
        mTextSos = (TextView) findViewById(R.id.msg_sos);

        if (isBigFont()) {
            mTextSos.setTextSize(TypedValue.COMPLEX_UNIT_DIP, Constants.SOS_TEXT_L);
        } else {
            mTextSos.setTextSize(TypedValue.COMPLEX_UNIT_DIP, Constants.SOS_TEXT_S);
        }
    }
    
    @Override
    protected void onResume() {
        // UI_CURRENT_TIME starts the per-second clock loop. Font size and delete-mode backgrounds
        // are re-read on each resume, so preference changes made while this screen was hidden
        // take effect.
        uiHandler.sendEmptyMessage(Constants.UI_CURRENT_TIME);
        // Font size and delete-mode backgrounds are re-read on each resume, so preference changes
        // made while this screen was hidden take effect.
        uiUpdateForFontSize();
        updatePrefsUI();
        
        super.onResume();
    }
    
    // Stops the clock loop while the screen is not in front; onResume starts it again.
    @Override
    protected void onPause() {
        // Removing the pending tick ends the loop, since a tick only queues the next one while it
        // runs.
        uiHandler.removeMessages(Constants.UI_CURRENT_TIME);
        super.onPause();
    }
    
    @Override
    protected void onDestroy() {
        // Guards against onDestroy running when onCreate did not get as far as creating the
        // receiver.
        if (mBatteryReceiver != null) {
            unregisterReceiver(mBatteryReceiver);
        }
        super.onDestroy();
    }

    @Override
    public void onClick(View v)
    {
        // A single catch covers every branch, so any exception while resolving or launching a
        // shortcut shows the "Not supported Application" toast instead of crashing.
        try {
            switch (v.getId()) {
            case R.id.close:
            case R.id.btn_cancel:
            {
                finish();
            }
            break;
            case R.id.btn_ok:
            {
                // Settings are restored before finish so that restoreSettings' toast still
                // appears.
                restoreSettings();
                finish();
            }
            break;
            
            case R.id.weather:
            {
                String weather = prefs.getString("weather", "");
                boolean isWeatherDel = prefs.getBoolean("weather_del", false);
                
                // An empty string means no app is assigned; the delete flag is only consulted when
                // a name is stored.
                if (weather.length() > 0) {
                	if(isWeatherDel) { // DELETE
                		// The name and the flag are cleared together, so the next tap opens the
                		// picker, and the normal selector background replaces the delete marker.
                		Utils.setPreferName(prefs, "weather", "");
                		Utils.setDelMode(prefs, "weather_del", false);
                		
                		icon_weather.setBackgroundDrawable(getResources().getDrawable(R.drawable.selector_weather));
                	} else {
                       	// The explicit intent targets the stored package and the launcher activity
                       	// that getAppInfo found for it.
                       	mAITitle = getAppInfo(weather);
                    	Intent intent = new Intent();
                    	ComponentName insertComponentName = new ComponentName(mAITitle.getPackageName(), mAITitle.getActivityName());

                    	intent.setComponent(insertComponentName);
                    	startActivity(intent);
                	}
                } else {
                    // The "branch" extra tells AddItemTitleActivity which slot the chosen app is
                    // for.
                    Intent intent = new Intent(this, AddItemTitleActivity.class);
                    intent.putExtra("branch", Constants.INT_FROM_WEATHER);
                    startActivity(intent);
                }
            }
            break;
            case R.id.time:
            {
                String alarm = prefs.getString("time", "");
                boolean isTimeDel = prefs.getBoolean("time_del", false);
                
                // Follows the same flow as the weather slot, but clearing sets the background to
                // null because the time text has no default drawable.
                if (alarm.length() > 0) {
                	if(isTimeDel) {
                		Utils.setPreferName(prefs, "time", "");
                		Utils.setDelMode(prefs, "time_del", false);
                		
                		time.setBackgroundDrawable(null);
                	} else {
                    	mAITitle = getAppInfo(alarm);
                    	Intent intent = new Intent();
                    	ComponentName insertComponentName = new ComponentName(mAITitle.getPackageName(), mAITitle.getActivityName());
                    	intent.setComponent(insertComponentName);
                    	startActivity(intent);
                	}
                } else {
                    Intent intent = new Intent(this, AddItemTitleActivity.class);
                    intent.putExtra("branch", Constants.INT_FROM_TIME);
                    startActivity(intent);
                }
            }
            break;
            }
        } catch (Exception e) {
            Toast.makeText(mContext, "Not supported Application", Toast.LENGTH_SHORT).show();
        }
    }
    
    /**
     * Walks every MAIN/LAUNCHER activity and returns the first whose package equals pkgName and
     * has a launch intent, or null if none matches; for packages with several launcher activities
     * only the first listed is used.
     */
    public AppInfo getAppInfo(String pkgName) {
    	PackageManager pm = getPackageManager();
    	Intent intent = new Intent(Intent.ACTION_MAIN, null);
    	intent.addCategory(Intent.CATEGORY_LAUNCHER);
    	
    	List<ResolveInfo> list = pm.queryIntentActivities(intent, 0);
    	AppInfo info = null;
    	
    	for(ResolveInfo rInfo : list) {
    		String pkg = rInfo.activityInfo.applicationInfo.packageName;
    		// Entries from packages without a launch intent are skipped, even when their name
    		// matches.
    		if(pm.getLaunchIntentForPackage(pkg) != null) {
    			 if(pkg.equals(pkgName)) {
    				 String label = rInfo.activityInfo.applicationInfo.loadLabel(pm).toString();
    	             String activityname = rInfo.activityInfo.name;
    	             Drawable icon = rInfo.activityInfo.applicationInfo.loadIcon(getPackageManager());

    	             info = new AppInfo(pkg, label, activityname, icon);
    	             
    	             break;
    			 }
    		}
    	}

    	return info;
    }
    
    /**
     * Turns airplane mode off, then mobile data on, then ends other processes, and confirms with a
     * "done" toast.
     */
    private void restoreSettings() {
    	setAirPlane(false);
    	setMobileData(true);
    	clearTask();
        
        Toast.makeText(mContext, R.string.done, Toast.LENGTH_SHORT).show();
    }

    private void setAirPlane(boolean setting) {
        // Writes AIRPLANE_MODE_ON as 1 or 0 and broadcasts ACTION_AIRPLANE_MODE_CHANGED with the
        // new value in the "state" extra.
        Settings.System.putInt(getContentResolver(), Settings.System.AIRPLANE_MODE_ON, setting ? 1 : 0);
        Intent intent = new Intent(Intent.ACTION_AIRPLANE_MODE_CHANGED);
        intent.putExtra("state", setting);
        sendBroadcast(intent);
    }
    
    private void setMobileData(boolean setting) {
        try {
            ConnectivityManager cm = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
            // Uses reflection on the runtime class of the ConnectivityManager and invokes every
            // declared method whose name contains setMobileDataEnabled and takes one parameter,
            // passing the boxed flag.
            final Class<?> connectivityManager = Class.forName(cm.getClass().getName());
            
            final Method[] methods = connectivityManager.getDeclaredMethods();
            for (Method method : methods) {
                if (method.getName().contains("setMobileDataEnabled")) {
                    if(method.getParameterTypes().length == 1) {
                        method.setAccessible(true);
                        method.invoke(cm, setting);
                    }
                }
            }
        } catch (ClassNotFoundException e) {
            // The caught reflection exceptions are only logged with the tag "Class", so
            // restoreSettings carries on either way.
            Log.e("Class", "ClassNotFoundException");
        } catch (IllegalArgumentException e) {
            Log.e("Class", "IllegalArgumentException");
        } catch (IllegalAccessException e) {
            Log.e("Class", "IllegalAccessException");
        } catch (InvocationTargetException e) {
            Log.e("Class", "InvocationTargetException");
        }
    }

    /**
     * Turns Wi-Fi on or off through WifiManager.setWifiEnabled.
     */
    private void setWiFi(boolean setting) {
        WifiManager wm = (WifiManager) getSystemService(Context.WIFI_SERVICE);
        wm.setWifiEnabled(setting);
    }
    
    /**
     * For each running process whose name differs from this app's package name, asks the system to
     * kill it and sends it SIGNAL_KILL, then broadcasts ACTION_CLOSE_SYSTEM_DIALOGS.
     */
    private void clearTask() {
        ActivityManager am = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> runApp = am.getRunningAppProcesses();
        PackageManager pm = getPackageManager();
        
        for(ActivityManager.RunningAppProcessInfo item : runApp) {
            if(!getPackageName().equals(item.processName)) {
                try {
                    // The lookup's result is discarded and NameNotFoundException is swallowed; the
                    // finally block runs in both cases, so every other listed process is targeted.
                    pm.getApplicationInfo(item.processName, PackageManager.GET_META_DATA);
                } catch (PackageManager.NameNotFoundException e) {
                } finally {
                    am.killBackgroundProcesses(item.processName);
                    android.os.Process.sendSignal(item.pid, android.os.Process.SIGNAL_KILL);
                    android.os.Process.killProcess(item.pid);
                    System.runFinalizersOnExit(true);
                    Intent closeDialog = new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
                    sendBroadcast(closeDialog);
                }
            }
        }
    }

    @Override
	public boolean onLongClick(View v) {
        // A long press only toggles delete mode when the slot has an app assigned, and the
        // delete_contact_app background marks the slot until the flag is cleared.
        switch(v.getId()) {
        case R.id.weather:
        {
            String weather = prefs.getString("weather", "");
            
            if (weather.length() > 0) {
            	boolean isDelMode = prefs.getBoolean("weather_del", false);
            	
            	if(isDelMode) {
            		Utils.setDelMode(prefs, "weather_del", false);
            		icon_weather.setBackgroundDrawable(getResources().getDrawable(R.drawable.selector_weather));
            	} else {
            		Utils.setDelMode(prefs, "weather_del", true);
            		icon_weather.setBackgroundDrawable(getResources().getDrawable(R.drawable.delete_contact_app));
            	}
            }
        }
        break;
        case R.id.time:
        {
            String alarm = prefs.getString("time", "");
            if (alarm.length() > 0) {
            	boolean isDelMode = prefs.getBoolean("time_del", false);
            	
            	if(isDelMode) {
            		Utils.setDelMode(prefs, "time_del", false);
            		time.setBackgroundDrawable(null);
            	} else {
                    Utils.setDelMode(prefs, "time_del", true);
            		time.setBackgroundDrawable(getResources().getDrawable(R.drawable.delete_contact_app));
            	}
            }
        }
        break;
        } 
		// Returning true consumes the long press, so no click follows it.
		return true;
    }

    /**
     * Redraws both slot backgrounds from their "_del" flags, so the screen matches flags set
     * earlier or in another session.
     */
    public void updatePrefsUI() {
    	boolean isDelMode = prefs.getBoolean("weather_del", false);
    	
    	if(isDelMode) {
    		icon_weather.setBackgroundDrawable(getResources().getDrawable(R.drawable.delete_contact_app));
    	} else {
            icon_weather.setBackgroundDrawable(getResources().getDrawable(R.drawable.selector_weather));
        }
    	
    	if(prefs.getBoolean("time_del", false)) {
            time.setBackgroundDrawable(getResources().getDrawable(R.drawable.delete_contact_app));
    	} else {
    		time.setBackgroundDrawable(null);
    	}
    }
}

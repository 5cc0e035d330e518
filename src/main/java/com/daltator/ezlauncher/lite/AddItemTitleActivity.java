/*
 * Lets the user pick one launchable app for a launcher slot chosen by the "branch" intent extra
 * (weather, clock, calendar or added app), saves that app's package name under the slot's key in
 * the "launcher_pref" preferences, and closes. onResume rebuilds the app list from the
 * PackageManager into a full list and a filtered copy, and the copy backs a new adapter. Typing in
 * the search box narrows the copy by label. A Handler message loop runs from onResume until
 * onPause. It redraws the clock header each second and shows a dialog that cannot be cancelled
 * once more than 20 days have passed since a stored start time.
 */
package com.daltator.ezlauncher.lite;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.format.DateFormat;
import android.util.TypedValue;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.daltator.adapter.AppListAdapter;
import com.daltator.info.AppInfo;
import com.daltator.info.Constants;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

@SuppressWarnings("deprecation")
public class AddItemTitleActivity extends Activity implements View.OnClickListener, AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener, TextWatcher {

    private final String TAG = "beluga";
    private Context mContext;
    private Activity mActivity;
    /**
     * Every launchable app found by the last getInstalledApps call; filtering reads from it and
     * never removes single entries.
     */
    private ArrayList<AppInfo> mAppTotalList;
    /**
     * The list the adapter shows, filtered from mAppTotalList. onItemClick indexes it by position,
     * so it must stay the same list the current adapter was built from.
     */
    private ArrayList<AppInfo> mAppTempList;
    private EditText mEtSearch;
    private ListView mLvAppList;
    private AppListAdapter mAppListAdapter;
    /**
     * Picks which preference key a selected app is saved under and which header element is
     * highlighted; it is set once in onCreate.
     */
    private int mFlagBranch = 0;
    private TextView mDescription;
    private Button icon_weather;
    private TextView icon_bat;
    private TextView time;
    private TextView am;
    private TextView pm;
    private SharedPreferences prefs;
    private Calendar mCalendar;
    private ImageView mIvCal;
    private Button icon_exit;
    /**
     * Zero-padded minute of the last clock tick, for example "05".
     */
    private String mPreMinute;

    /**
     * Drives the once-per-second clock tick. onResume starts it with an immediate message and
     * onPause removes pending ones.
     */
    private Handler uiHandler;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // set theme
        Utils.onActivityCreateSetTheme(this);
        setContentView(R.layout.add_item_title);

        mContext = getApplicationContext();
        mActivity = this;

        // insert branching flag
        mFlagBranch = getIntent().getIntExtra("branch", Constants.INT_FROM_WEATHER);

        // init
        mEtSearch = (EditText) findViewById(R.id.et_search);
        // Registered before the list exists, so afterTextChanged has to cope with a null
        // mAppTotalList.
        mEtSearch.addTextChangedListener(this);
        icon_exit = (Button) findViewById(R.id.close);
        icon_weather = (Button) findViewById(R.id.weather);
        icon_bat = (TextView) findViewById(R.id.bat);
        am = (TextView) findViewById(R.id.am);
        pm = (TextView) findViewById(R.id.pm);
        time = (TextView) findViewById(R.id.time);
        mDescription = (TextView) findViewById(R.id.description);
        mLvAppList = (ListView) findViewById(R.id.lv_app_list);
        mIvCal = (ImageView) findViewById(R.id.cal_image);

        // hide the keyboard while scrolling
        mLvAppList.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Runs on every scroll state change, including the return to idle, so any scroll
                // closes the keyboard.
                InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(mEtSearch.getWindowToken(), 0);
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            }
        });

        // set click event
        icon_exit.setOnClickListener(this);
        mLvAppList.setOnItemClickListener(this);
        mLvAppList.setOnItemLongClickListener(this);

        // set customized font-face
        time.setTypeface(Constants.Typefaces.get(mContext));

        // apply properly the text according to the branch type
        switch (mFlagBranch) {
            // 0: weather
            case Constants.INT_FROM_WEATHER:
                icon_weather.setSelected(true);
                mDescription.setText(getResources().getString(R.string.weather_text));
                break;
                
            // 1: time clock
            case Constants.INT_FROM_TIME:
                time.setTextColor(getResources().getColor(R.color.bg_delete));
                mDescription.setText(getResources().getString(R.string.clock_text));
                break;
                
            // 2: calendar
            case Constants.INT_FROM_CAL:
                mDescription.setText(getResources().getString(R.string.cal_text));
                mIvCal.setVisibility(View.VISIBLE);
                break;
                
            // 3: installed apps
            case Constants.INT_FROM_ADDED_APP:
                // The added-app branch leaves the header unchanged.
                break;
            default:
                break;
        }

        prefs = getSharedPreferences("launcher_pref", Context.MODE_PRIVATE);
        
        uiHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case Constants.UI_CURRENT_TIME:
                        // UI_CURRENT_TIME is queued again before any work is done, so the
                        // one-second tick continues even when the early return below is taken.
                        uiHandler.sendEmptyMessageDelayed(Constants.UI_CURRENT_TIME, 1000);
                        mCalendar = Calendar.getInstance();
                        int amPm = mCalendar.get(Calendar.AM_PM);
                        int minute = mCalendar.get(Calendar.MINUTE);

                        // The start time is stored elsewhere under "start_date". With no stored
                        // value, the default 0 counts from the epoch, so the day count is far
                        // above 20.
                        long startedTimeMillis = prefs.getLong("start_date", 0);

                        long currentTimeMillis = mCalendar.getTimeInMillis();
                        long subTime = currentTimeMillis - startedTimeMillis;
                        long minutesElapsed = subTime / (1000 * 60);
                        // Integer division gives whole days only. For example, 21 days is
                        // 1,814,400,000 ms, which divided by 86,400,000 gives 21 and passes the
                        // check, while 20.9 days gives 20 and does not.
                        long daysElapsed = subTime / (1000 * 60 * 60 * 24);
                        if (daysElapsed > 20) {
                            // Returning while the dialog is already up stops each tick from
                            // stacking a new dialog; the clock is not redrawn on those ticks.
                            if (trialAlert != null && trialAlert.isShowing())
                                return;

                            // setCancelable(false) means Back cannot dismiss the dialog, so it
                            // closes only through one of its buttons.
                            trialAlert = new AlertDialog.Builder(mActivity).setTitle(mActivity.getString(R.string.warning)).setMessage(mActivity.getString(R.string.expired_msg)).setCancelable(false)
                                    .setPositiveButton(mActivity.getString(R.string.exit_launcher), new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int which) {
                                            // Drops this package's preferred-activity defaults
                                            // before finishing, so the home choice is no longer
                                            // bound to this launcher.
                                            releaseDefaultHome();
                                            mActivity.finish();
                                        }
                                    }).setNeutralButton(mActivity.getString(R.string.go_to_market), new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int which) {
                                            // Opens a fixed market URI through ACTION_VIEW; the
                                            // dialog stays in place after this click.
                                            Uri uri = Uri.parse("market://details?id=com.daltator.ezlauncher");
                                            Intent i = new Intent(Intent.ACTION_VIEW, uri);
                                            startActivity(i);
                                        }
                                    }).show();
                        }
                        String minuteStr = String.valueOf(minute);
                        // Minute 7 becomes "07"; two-digit minutes are left as they are.
                        if (minuteStr.length() < 2)
                            minuteStr = "0" + minuteStr;
                        mPreMinute = minuteStr;

                        if (amPm == Calendar.AM) {
                            am.setSelected(true);
                            pm.setSelected(false);
                        } else {
                            am.setSelected(false);
                            pm.setSelected(true);
                        }

                        boolean is24Format = DateFormat.is24HourFormat(mContext);
                        if (is24Format) {
                            SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm");
                            time.setText(timeFormat.format(mCalendar.getTime()));
                        } else {
                            // In 12-hour mode 13:07 shows "01:07", and the am/pm selection above
                            // tells the halves apart.
                            SimpleDateFormat timeFormat = new SimpleDateFormat("hh:mm");
                            time.setText(timeFormat.format(mCalendar.getTime()));
                        }

                        break;
                    default:
                        break;
                }
                super.handleMessage(msg);
            }
        };
    }

    /**
     * Kept between ticks so the handler can see whether the expiry dialog is still showing.
     */
    private AlertDialog trialAlert;

    public boolean isBigFont() {
        // Defaults to true, so the large sizes apply until "big_font" is stored as false.
        return prefs.getBoolean("big_font", true);
    }

    // UI update for font size
    private void uiUpdateForFontSize() {
        // Views are looked up again here, so this works even if the fields have not been set.
        mEtSearch = (EditText) findViewById(R.id.et_search);
        mDescription = (TextView) findViewById(R.id.description);
        if (isBigFont()) {
            mEtSearch.setTextSize(TypedValue.COMPLEX_UNIT_DIP, Constants.SEARCH_TEXT_L);
            mDescription.setTextSize(TypedValue.COMPLEX_UNIT_DIP, Constants.MSG_PERSON_TEXT_L);
        } else {
            mEtSearch.setTextSize(TypedValue.COMPLEX_UNIT_DIP, Constants.SEARCH_TEXT_S);
            mDescription.setTextSize(TypedValue.COMPLEX_UNIT_DIP, Constants.MSG_PERSON_TEXT_S);
        }
    }

    // start the clock and update apps
    @Override
    protected void onResume() {
        // Starts the tick at once; each tick then reposts itself a second later.
        uiHandler.sendEmptyMessage(Constants.UI_CURRENT_TIME);
        uiUpdateForFontSize();

        // Rebuilding on every resume picks up apps installed while the screen was away. The new
        // adapter shows the full list whatever the search box still holds.
        getInstalledApps();
        mAppListAdapter = new AppListAdapter(mContext, mAppTempList);
        mLvAppList.setAdapter(mAppListAdapter);

        super.onResume();
    }

    // stop the clock while the screen is not in front; onResume starts it again
    @Override
    protected void onPause() {
        // Removes the queued tick so no redraw or expiry dialog runs while paused.
        uiHandler.removeMessages(Constants.UI_CURRENT_TIME);
        super.onPause();
    }

    // close the keyboard window
    @Override
    protected void onDestroy() {
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(mEtSearch.getWindowToken(), 0);
        super.onDestroy();
    }

    // release this launcher as the default home
    private void releaseDefaultHome() {
        PackageManager pm = getPackageManager();
        String name = getPackageName();

        // restore default
        pm.clearPackagePreferredActivities(name);
    }

    // long click event from app list
    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        // Returns false, so the long press is reported as not handled.
        return false;
    }

    // click event from app list
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        // Keys written here are "weather", "time", "cal" and "added_app", one per branch. Any
        // other branch value commits nothing and just closes.
        SharedPreferences.Editor ed = prefs.edit();

        switch (mFlagBranch) {
        // store the chosen app's package name for the branch
            case Constants.INT_FROM_WEATHER:
                // The position comes from the adapter built on mAppTempList, so it selects the
                // right app even when the list is filtered.
                ed.putString("weather", mAppTempList.get(position).getPackageName());
                break;

            case Constants.INT_FROM_TIME:
                ed.putString("time", mAppTempList.get(position).getPackageName());
                break;

            case Constants.INT_FROM_CAL:
                ed.putString("cal", mAppTempList.get(position).getPackageName());
                break;

            case Constants.INT_FROM_ADDED_APP:
                // register as added app
                ed.putString("added_app", mAppTempList.get(position).getPackageName());
                break;
        }
        // commit writes synchronously, so the value is stored before finish returns control to the
        // caller.
        ed.commit();
        finish();
    }

    // collect the launchable apps
    public void getInstalledApps() {
        final PackageManager pm = getPackageManager();

        Intent intent = new Intent(Intent.ACTION_MAIN, null);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);

        // Returns one ResolveInfo per launcher activity, so a package with several launcher
        // activities appears several times.
        List<ResolveInfo> list = pm.queryIntentActivities(intent, 0);

        // Declared outside the loop; every kept entry assigns it before use, so no label carries
        // over between apps.
        String label = "";

        mAppTotalList = new ArrayList<AppInfo>();
        mAppTempList = new ArrayList<AppInfo>();

        for (ResolveInfo rInfo : list) {
            final String pkg = rInfo.activityInfo.applicationInfo.packageName;
            Intent packageIntent = pm.getLaunchIntentForPackage(pkg);

            // Keeps only packages that also report a launch intent.
            if (packageIntent != null) {
                final String activityname = rInfo.activityInfo.name;
                try {
                    Resources res = getPackageManager().getResourcesForApplication(rInfo.activityInfo.applicationInfo);

                    // The activity's own label resource wins; if there is none, the application
                    // label is used.
                    if (rInfo.activityInfo.labelRes != 0) {
                        label = res.getString(rInfo.activityInfo.labelRes);
                    } else {
                        label = rInfo.activityInfo.applicationInfo.loadLabel(pm).toString();
                    }
                } catch (PackageManager.NameNotFoundException e) {
                    e.printStackTrace();
                    // If the application's resources cannot be loaded, the entry still gets the
                    // application label instead of being dropped.
                    label = rInfo.activityInfo.applicationInfo.loadLabel(pm).toString();
                }

                // The application icon is used, not the activity icon, so several activities from
                // one package share an icon.
                final Drawable icon = rInfo.activityInfo.applicationInfo.loadIcon(getPackageManager());

                final AppInfo info = new AppInfo(pkg, label, activityname, icon);

                mAppTotalList.add(info);
                // Both lists hold the same AppInfo objects, so the filtered list is a view onto
                // the full list's entries.
                mAppTempList.add(info);

            }
        }
    }

    // click event
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.close:
                finish();
                break;
            default:
                break;
        }
    }

    // under are the implemented methods relevant to the text changed listener
    @Override
    public void afterTextChanged(Editable s) {

        // Trimming means a query of only spaces counts as empty and restores the full list.
        String compareStr = s.toString().trim();

        // Text restored before the first onResume comes with no list yet; onResume builds it.
        if (mAppTotalList == null) {
            return;
        }

        if (mAppTempList != null) {
            // Cleared in place, so the adapter still on screen briefly holds an empty list until
            // the new adapter is set below.
            mAppTempList.clear();
        }

        if (compareStr.length() == 0) {
            mAppTotalList.clear();
            // An empty query reloads from the PackageManager rather than copying the full list, so
            // both lists are replaced.
            getInstalledApps();
        } else {
            for (int i = 0; i < mAppTotalList.size(); i++) {
                // The match is case-sensitive: "Cal" matches "Calendar" but "cal" does not.
                if (mAppTotalList.get(i).getLabelName().contains(compareStr)) {
                    mAppTempList.add(mAppTotalList.get(i));
                }
            }
        }
        // A new adapter is built on every change instead of notifying the old one.
        mAppListAdapter = new AppListAdapter(mContext, mAppTempList);
        mLvAppList.setAdapter(mAppListAdapter);

    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

}

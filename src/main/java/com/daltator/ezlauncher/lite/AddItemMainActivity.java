/*
 * Lets the user fill three favourite app slots and three favourite contact slots, stored in the
 * launcher_pref shared preferences, or, in one mode, browse and launch every launcher app. The
 * intent extra read in onCreate picks the mode, which decides whether the app slots, the contact
 * slots or neither are shown, and whether installed apps or phone contacts fill the list view.
 * Tapping an empty slot records its 1-based number in mSelectedIndex, and the next list-row tap is
 * stored into that slot by setFavoriteApps or setFavoriteContacts with isAllSet false. A long
 * press puts a filled slot into delete mode, so that the next tap on it clears the slot and its
 * stored key instead of opening it. Text typed into the search box filters the shown temp lists
 * against the unfiltered total lists.
 */
package com.daltator.ezlauncher.lite;

import android.app.Activity;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.ContactsContract;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.daltator.adapter.AppListAdapter;
import com.daltator.adapter.ContactsListAdapter;
import com.daltator.info.AppInfo;
import com.daltator.info.Constants;
import com.daltator.info.ContactsInfo;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * Acts as its own listener for slot buttons, list rows, long presses and search-box edits, so each
 * handler below branches on a view id or on mFlag.
 */
public class AddItemMainActivity extends Activity implements View.OnClickListener, AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener, View.OnLongClickListener, TextWatcher{
	private final String TAG = "beluga";
	private Context mContext;
	private Button icon_exit;
	private LinearLayout mLlContacts, mLlApps;

	private TextView mTvApp1Name, mTvApp2Name, mTvApp3Name;
	private TextView mTvContact1Name, mTvContact2Name, mTvContact3Name;
	private ListView mLvAppList, mLvContactsList;
	private EditText mEtSearch;
	private String mPreMinute;

	private Calendar mCalendar;

	/**
	 * The total list holds the last full load and is the source for filtering; the temp list is
	 * what the adapter shows, so list positions index into it. mContactsList holds exactly three
	 * entries, one per contact slot, once setFavoriteContacts has run with isAllSet true, because
	 * it is built with three placeholders and only changed by set().
	 */
	private ArrayList<ContactsInfo> mContactsTotalList, mContactsList, mContactsTempList;
	/**
	 * Same split as the contact lists: mAppTotalList is the filter source and mAppTempList is
	 * shown. mAppInfoList holds the three app slots once setFavoriteApps has run with isAllSet
	 * true; it stays null in browse mode.
	 */
	private ArrayList<AppInfo> mAppTotalList, mAppInfoList, mAppTempList;

	private SharedPreferences prefs;
	
	/**
	 * 1-based slot number, 1 to 3, that the next list-row tap fills. onCreate and a tap on an
	 * empty slot set it, and onItemClick passes it as index to setFavoriteApps or
	 * setFavoriteContacts.
	 */
	private int mSelectedIndex;
	/**
	 * Mode read from the launch intent; onItemClick and afterTextChanged branch on it as well.
	 */
	private int mFlag;
	private AppListAdapter mAppListAdapter;
	private ContactsListAdapter mContactsListAdapter;
	
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Utils.onActivityCreateSetTheme(this);
		setContentView(R.layout.add_item_main);
		mContext = getApplicationContext();
		
        // Created in onCreate, so it is bound to the main thread's looper.
        uiHandler = new Handler(){
            @Override
            public void handleMessage(final Message msg){
                switch(msg.what){
                default:
                    super.handleMessage(msg);
                    return;
                }
            }
        };

		// Holds the slot keys (pref_app_N, pref_app_N_activity, pref_app_N_name, pref_contact_N)
		// and the big_font flag read below.
		prefs = getSharedPreferences("launcher_pref", Context.MODE_PRIVATE);
        icon_weather = (Button)this.findViewById(R.id.weather);
        
        icon_bat = (TextView)this.findViewById(R.id.bat);
        
        am = (TextView)this.findViewById(R.id.am);
        pm = (TextView)this.findViewById(R.id.pm);
        time = (TextView)this.findViewById(R.id.time);
        time.setTypeface(Constants.Typefaces.get(mContext));
		// initUI must run before the mode switch, because setFavoriteApps and setFavoriteContacts
		// write into the slot buttons and labels it looks up.
		initUI();
		// A missing extra falls back to INT_ALL_APP, the browse-and-launch mode.
		mFlag = getIntent().getIntExtra("devide_app", Constants.INT_ALL_APP);
		
		switch(mFlag){
			case Constants.INT_ALL_APP:
				// Browse mode hides both slot strips, so only the app list shows, and no slot data
				// is loaded.
				mLlContacts.setVisibility(View.GONE);
				mLlApps.setVisibility(View.GONE);
				mLvAppList.setVisibility(View.VISIBLE);
				mLvContactsList.setVisibility(View.GONE);
				
				getInstalledApps();
				mAppListAdapter = new AppListAdapter(mContext, mAppTempList);
		        mLvAppList.setAdapter(mAppListAdapter);
				break;
			case Constants.INT_ADD_APP1:
				mLlContacts.setVisibility(View.GONE);
				mLlApps.setVisibility(View.VISIBLE);
				mLvAppList.setVisibility(View.VISIBLE);
				mLvContactsList.setVisibility(View.GONE);
				
				// The last argument is the 0-based slot whose button gets selected if it is empty,
				// while mSelectedIndex below holds the same slot 1-based. For example,
				// INT_ADD_APP1 passes appIndex 0 and sets mSelectedIndex to 1.
				setFavoriteApps(true, -1, -1, 0);
				getInstalledApps();
				mAppListAdapter = new AppListAdapter(mContext, mAppTempList);
		        mLvAppList.setAdapter(mAppListAdapter);
		        mSelectedIndex = 1;
				break;
			case Constants.INT_ADD_APP2:
				mLlContacts.setVisibility(View.GONE);
				mLlApps.setVisibility(View.VISIBLE);
				mLvAppList.setVisibility(View.VISIBLE);
				mLvContactsList.setVisibility(View.GONE);
				
				setFavoriteApps(true, -1, -1, 1);
				getInstalledApps();
				mAppListAdapter = new AppListAdapter(mContext, mAppTempList);
		        mLvAppList.setAdapter(mAppListAdapter);
		        mSelectedIndex = 2;
				break;
			case Constants.INT_ADD_APP3:
				mLlContacts.setVisibility(View.GONE);
				mLlApps.setVisibility(View.VISIBLE);
				mLvAppList.setVisibility(View.VISIBLE);
				mLvContactsList.setVisibility(View.GONE);
				
				setFavoriteApps(true, -1, -1, 2);
				getInstalledApps();
				mAppListAdapter = new AppListAdapter(mContext, mAppTempList);
		        mLvAppList.setAdapter(mAppListAdapter);
		        mSelectedIndex = 3;
				break;
			case Constants.INT_ADD_CONTACT1:
				mLlContacts.setVisibility(View.VISIBLE);
				mLlApps.setVisibility(View.GONE);
				mLvAppList.setVisibility(View.GONE);
				mLvContactsList.setVisibility(View.VISIBLE);
				
				// getTotalContactsList must come after setFavoriteContacts, because each
				// getContactInfo call inside it replaces both contact lists with empty ones. In
				// the other order the adapter would receive an empty list.
				setFavoriteContacts(true, -1, -1, 0);
				getTotalContactsList();
				mContactsListAdapter = new ContactsListAdapter(mContext, mContactsTempList);
				mLvContactsList.setAdapter(mContactsListAdapter);
				mSelectedIndex = 1;
				break;
				
			case Constants.INT_ADD_CONTACT2:
				mLlContacts.setVisibility(View.VISIBLE);
				mLlApps.setVisibility(View.GONE);
				mLvAppList.setVisibility(View.GONE);
				mLvContactsList.setVisibility(View.VISIBLE);
				
				setFavoriteContacts(true, -1, -1, 1);
				getTotalContactsList();
				mContactsListAdapter = new ContactsListAdapter(mContext, mContactsTempList);
				mLvContactsList.setAdapter(mContactsListAdapter);
				mSelectedIndex = 2;
				break;
				
			case Constants.INT_ADD_CONTACT3:
				mLlContacts.setVisibility(View.VISIBLE);
				mLlApps.setVisibility(View.GONE);
				mLvAppList.setVisibility(View.GONE);
				mLvContactsList.setVisibility(View.VISIBLE);
				
				setFavoriteContacts(true, -1, -1, 2);
				getTotalContactsList();
				mContactsListAdapter = new ContactsListAdapter(mContext, mContactsTempList);
				mLvContactsList.setAdapter(mContactsListAdapter);
				mSelectedIndex = 3;
				break;
		}
	}

	@Override
	protected void onStop() {
		// Hides the soft keyboard opened by the search box once the screen is no longer visible.
		InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
	    imm.hideSoftInputFromWindow(mEtSearch.getWindowToken(), 0);
		
		super.onStop();
	}

	private void initUI(){
		mEtSearch = (EditText)this.findViewById(R.id.et_search);
		// afterTextChanged refilters the shown list on every edit.
		mEtSearch.addTextChangedListener(this);
		
	  	// page_2_1 holds the contact slots and page_2_2 the app slots, matching the visibility
	  	// switches in onCreate and in the check methods.
	  	mLlContacts = (LinearLayout)this.findViewById(R.id.page_2_1);
		mLlApps = (LinearLayout)this.findViewById(R.id.page_2_2);
	  	
  	  	icon_exit = (Button)this.findViewById(R.id.close);
		icon_app1 = (Button)this.findViewById(R.id.app_1_icon);
		icon_app2 = (Button)this.findViewById(R.id.app_2_icon);
		icon_app3 = (Button)this.findViewById(R.id.app_3_icon);
		
		icon_contact1 = (Button)this.findViewById(R.id.contact_1_icon);
		icon_contact2 = (Button)this.findViewById(R.id.contact_2_icon);
		icon_contact3 = (Button)this.findViewById(R.id.contact_3_icon);
	  	
  	  	mTvApp1Name = (TextView)this.findViewById(R.id.app_1_name);
  	  	mTvApp2Name = (TextView)this.findViewById(R.id.app_2_name);
  	  	mTvApp3Name = (TextView)this.findViewById(R.id.app_3_name);
	  	
  	  	mTvContact1Name = (TextView)this.findViewById(R.id.contact_1_name);
  	  	mTvContact2Name = (TextView)this.findViewById(R.id.contact_2_name);
  	  	mTvContact3Name = (TextView)this.findViewById(R.id.contact_3_name);
  	  	
		mLvAppList = (ListView)this.findViewById(R.id.lv_app_list);
		mLvContactsList = (ListView)this.findViewById(R.id.lv_contacts_list);
		
		// Both lists share one item handler, which tells them apart by the id of the tapped row
		// view.
		mLvAppList.setOnItemClickListener(this);
		mLvContactsList.setOnItemClickListener(this);
		
		mLvAppList.setOnItemLongClickListener(this);
		mLvContactsList.setOnItemLongClickListener(this);
		
		icon_exit.setOnClickListener(this);
		
		icon_app1.setOnClickListener(this);
		icon_app2.setOnClickListener(this);
		icon_app3.setOnClickListener(this);
		
		// Long presses toggle delete mode on a filled slot; see onLongClick.
		icon_app1.setOnLongClickListener(this);
		icon_app2.setOnLongClickListener(this);
		icon_app3.setOnLongClickListener(this);
		
		icon_contact1.setOnClickListener(this);
		icon_contact2.setOnClickListener(this);
		icon_contact3.setOnClickListener(this);
		
		icon_contact1.setOnLongClickListener(this);
		icon_contact2.setOnLongClickListener(this);
		icon_contact3.setOnLongClickListener(this);
				
	}
	
	
	public boolean isBigFont() {
        // Defaults to large text when the preference has never been written.
        return prefs.getBoolean("big_font", true);
    }
	
	private void uiUpdateForFontSize() {
		// Looks the views up again by the same ids initUI uses, so this works on its own.
		mTvApp1Name = (TextView)this.findViewById(R.id.app_1_name);
		mTvApp2Name = (TextView)this.findViewById(R.id.app_2_name);
		mTvApp3Name = (TextView)this.findViewById(R.id.app_3_name);
		
		mTvContact1Name = (TextView)this.findViewById(R.id.contact_1_name);
		mTvContact2Name = (TextView)this.findViewById(R.id.contact_2_name);
		mTvContact3Name = (TextView)this.findViewById(R.id.contact_3_name);
		mEtSearch = (EditText)this.findViewById(R.id.et_search);
		
		// Slot labels and the search box switch together between the large and small sizes from
		// Constants, in dip units.
		if(isBigFont()){
			mTvApp1Name.setTextSize(TypedValue.COMPLEX_UNIT_DIP, Constants.ADD_ICON_NAME_TEXT_L);
			mTvApp2Name.setTextSize(TypedValue.COMPLEX_UNIT_DIP, Constants.ADD_ICON_NAME_TEXT_L);
			mTvApp3Name.setTextSize(TypedValue.COMPLEX_UNIT_DIP, Constants.ADD_ICON_NAME_TEXT_L);
			
			mTvContact1Name.setTextSize(TypedValue.COMPLEX_UNIT_DIP, Constants.ADD_ICON_NAME_TEXT_L);
			mTvContact2Name.setTextSize(TypedValue.COMPLEX_UNIT_DIP, Constants.ADD_ICON_NAME_TEXT_L);
			mTvContact3Name.setTextSize(TypedValue.COMPLEX_UNIT_DIP, Constants.ADD_ICON_NAME_TEXT_L);
			
			mEtSearch.setTextSize(TypedValue.COMPLEX_UNIT_DIP, Constants.SEARCH_TEXT_L);

		}else{
			mTvApp1Name.setTextSize(TypedValue.COMPLEX_UNIT_DIP, Constants.ADD_ICON_NAME_TEXT_S);
			mTvApp2Name.setTextSize(TypedValue.COMPLEX_UNIT_DIP, Constants.ADD_ICON_NAME_TEXT_S);
			mTvApp3Name.setTextSize(TypedValue.COMPLEX_UNIT_DIP, Constants.ADD_ICON_NAME_TEXT_S);
			
			mTvContact1Name.setTextSize(TypedValue.COMPLEX_UNIT_DIP, Constants.ADD_ICON_NAME_TEXT_S);
			mTvContact2Name.setTextSize(TypedValue.COMPLEX_UNIT_DIP, Constants.ADD_ICON_NAME_TEXT_S);
			mTvContact3Name.setTextSize(TypedValue.COMPLEX_UNIT_DIP, Constants.ADD_ICON_NAME_TEXT_S);
			
			mEtSearch.setTextSize(TypedValue.COMPLEX_UNIT_DIP, Constants.SEARCH_TEXT_S);
		}		
	}
	
	protected void onResume() {
		// uiHandler has no case for UI_CURRENT_TIME, so it goes to the default branch.
		uiHandler.sendEmptyMessage(Constants.UI_CURRENT_TIME);
        super.onResume();
        // Text sizes are reapplied on every resume, so a big_font change made elsewhere shows when
        // this screen returns.
        uiUpdateForFontSize();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		
		// Slot buttons map to 0-based slot indexes for the check methods.
		switch(v.getId()){
			case R.id.contact_1_icon:
				checkFavoriteContact(0);
				break;
			case R.id.contact_2_icon:
				checkFavoriteContact(1);
				break;
			case R.id.contact_3_icon:
				checkFavoriteContact(2);
				break;
			
			case R.id.app_1_icon:
				checkFavoriteApp(0);
				break;
			case R.id.app_2_icon:
				checkFavoriteApp(1);
				break;
			case R.id.app_3_icon:
				checkFavoriteApp(2);
				break;
				
			case R.id.close:
				finish();
		}
	}

	@Override
	public boolean onLongClick(View v) {

		switch(v.getId()){
			case R.id.contact_1_icon:
				// Only a filled slot, one whose id is not -1, toggles; a long press on an empty
				// slot does nothing. Leaving delete mode restores the photo, and loadContactPhoto
				// falls back to a stock image when the contact has none.
				if(mContactsList.get(0).getId()!=-1){
					if(mContactsList.get(0).getDeleteMode()){
						mContactsList.get(0).setDeleteMode(false);
						icon_contact1.setBackgroundDrawable(new BitmapDrawable(mContext.getResources(), loadContactPhoto(getContentResolver(), mContactsList.get(0).getId())));
					}else{
						mContactsList.get(0).setDeleteMode(true);
						icon_contact1.setBackgroundDrawable(getResources().getDrawable(R.drawable.delete_contact_app));
					}
				}
				break;
				
			case R.id.contact_2_icon:
				if(mContactsList.get(1).getId()!=-1){
					if(mContactsList.get(1).getDeleteMode()){
						mContactsList.get(1).setDeleteMode(false);
						icon_contact2.setBackgroundDrawable(new BitmapDrawable(mContext.getResources(), loadContactPhoto(getContentResolver(), mContactsList.get(1).getId())));
					}else{
						mContactsList.get(1).setDeleteMode(true);
						icon_contact2.setBackgroundDrawable(getResources().getDrawable(R.drawable.delete_contact_app));
					}
				}
				break;
			case R.id.contact_3_icon:
				if(mContactsList.get(2).getId()!=-1){
					if(mContactsList.get(2).getDeleteMode()){
						mContactsList.get(2).setDeleteMode(false);
						icon_contact3.setBackgroundDrawable(new BitmapDrawable(mContext.getResources(), loadContactPhoto(getContentResolver(), mContactsList.get(2).getId())));
					}else{
						mContactsList.get(2).setDeleteMode(true);
						icon_contact3.setBackgroundDrawable(getResources().getDrawable(R.drawable.delete_contact_app));
					}
				}
				break;

				
			case R.id.app_1_icon:
				// An app slot counts as filled when its package name is non-empty; leaving delete
				// mode restores the icon kept in the slot's AppInfo.
				if(mAppInfoList.get(0).getPackageName().length()>0){
					if(mAppInfoList.get(0).getDelMode()){
						mAppInfoList.get(0).setDelMode(false);
						icon_app1.setBackgroundDrawable(mAppInfoList.get(0).getIcon());
					}else{
						mAppInfoList.get(0).setDelMode(true);
						icon_app1.setBackgroundDrawable(getResources().getDrawable(R.drawable.delete_contact_app));
					}
				}
				break;
				
			case R.id.app_2_icon:
				if(mAppInfoList.get(1).getPackageName().length()>0){
					if(mAppInfoList.get(1).getDelMode()){
						mAppInfoList.get(1).setDelMode(false);
						icon_app2.setBackgroundDrawable(mAppInfoList.get(1).getIcon());
					}else{
						mAppInfoList.get(1).setDelMode(true);
						icon_app2.setBackgroundDrawable(getResources().getDrawable(R.drawable.delete_contact_app));
					}
				}
				break;
				
			case R.id.app_3_icon:
				if(mAppInfoList.get(2).getPackageName().length()>0){
					if(mAppInfoList.get(2).getDelMode()){
						mAppInfoList.get(2).setDelMode(false);
						icon_app3.setBackgroundDrawable(mAppInfoList.get(2).getIcon());
					}else{
						mAppInfoList.get(2).setDelMode(true);
						icon_app3.setBackgroundDrawable(getResources().getDrawable(R.drawable.delete_contact_app));
					}
				}
				break;				
				
		}
		// Returning true consumes the long press, so the button's click listener does not also
		// fire for it.
		return true;
	}

	
    
    /**
     * Handles a tap on app slot index, 0-based, in one of three ways: an empty slot opens the app
     * picker for that slot, a slot in delete mode is cleared, and any other filled slot launches
     * its stored activity. For example, tapping app_2_icon while slot 2 is empty gives index 1 and
     * mSelectedIndex 2. The next row tap then calls setFavoriteApps(false, 2, position, -1), which
     * fills mAppInfoList[1] and the pref_app_2 keys.
     */
    private void checkFavoriteApp(int index){
     	
     	// The size test comes first, so get(index) is never reached on an empty list.
     	if(mAppInfoList.size() == 0 || mAppInfoList.get(index).getPackageName().length()<=0){
     		findViewById(R.id.page_2_1).setVisibility(View.GONE);
     		findViewById(R.id.page_2_2).setVisibility(View.VISIBLE);
     		mLvAppList.setVisibility(View.VISIBLE);
     		mLvContactsList.setVisibility(View.GONE);
	     		
     		// The adapter is rebuilt after the reload, because getInstalledApps swaps in new list
     		// objects.
     		getInstalledApps();
     		
     		mAppListAdapter = new AppListAdapter(mContext, mAppTempList);
    		mLvAppList.setAdapter(mAppListAdapter);
    		
    		mSelectedIndex = index+1;
    		
     	}else{
     		if(mAppInfoList.get(index).getDelMode()){
     			SharedPreferences.Editor ed = prefs.edit();
     			// The slot gets a fresh AppInfo, the same placeholder setFavoriteApps uses for
     			// unset slots.
     			mAppInfoList.set(index, new AppInfo());
     			switch(index){
                 case 0:
                 	// Only the package key is blanked; the _activity and _name keys remain, but
                 	// setFavoriteApps ignores them whenever the package string is empty.
                 	ed.putString("pref_app_1", "");
                 	icon_app1.setBackgroundResource(R.drawable.selector_add_app);
                 	mTvApp1Name.setText("");
                     break;

                 case 1:
                 	ed.putString("pref_app_2", "");
                 	icon_app2.setBackgroundResource(R.drawable.selector_add_app);
                 	mTvApp2Name.setText("");
                     break;

                 case 2:
                 	ed.putString("pref_app_3", "");
                 	icon_app3.setBackgroundResource(R.drawable.selector_add_app);
                 	mTvApp3Name.setText("");
                     break;

                 default:
                 	break;
                }	
     			
                // commit writes synchronously, so the cleared slot is on disk before this returns.
                ed.commit();
     		}else{	
		         Intent intent = new Intent(Intent.ACTION_MAIN);
		         intent.addCategory(Intent.CATEGORY_LAUNCHER);
		         // Targets the exact stored activity, not whatever launch activity the package
		         // reports now.
		         ComponentName insertComponentName = new ComponentName(mAppInfoList.get(index).getPackageName(), mAppInfoList.get(index).getActivityName());
		         intent.setComponent(insertComponentName);
		         // NEW_TASK starts the app in its own task rather than on top of this screen.
		         intent.setFlags(Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED | Intent.FLAG_ACTIVITY_NEW_TASK);
		         startActivity(intent);
     		}
     	}
     }
	    
    /**
     * Contact counterpart of checkFavoriteApp, where an empty slot is marked by id -1. An empty
     * slot opens the contact picker and sets mSelectedIndex to index+1, a slot in delete mode is
     * cleared, and any other slot opens the contact in the system contacts viewer.
     */
    private void checkFavoriteContact(int index){
		
		if(mContactsList.size() ==0 || mContactsList.get(index).getId() == -1 ){
			findViewById(R.id.page_2_1).setVisibility(View.VISIBLE);
    		findViewById(R.id.page_2_2).setVisibility(View.GONE);
    		mLvAppList.setVisibility(View.GONE);
    		mLvContactsList.setVisibility(View.VISIBLE);
    		
    		getTotalContactsList();
    		mContactsListAdapter = new ContactsListAdapter(mContext, mContactsTempList);
    		mLvContactsList.setAdapter(mContactsListAdapter);
    		
    		mSelectedIndex = index+1;
    		
		}else{
			
			if(mContactsList.get(index).getDeleteMode()){
     			SharedPreferences.Editor ed = prefs.edit();
     			// The label below is set from this new placeholder's name.
     			mContactsList.set(index, new ContactsInfo());
     			switch(index){
                    case 0:
                    	// -1 is the empty marker, and also the default setFavoriteContacts uses
                    	// when it reads the key back.
                    	ed.putLong("pref_contact_1", -1);
                    	icon_contact1.setBackgroundResource(R.drawable.selector_add_contact);
                    	mTvContact1Name.setText(mContactsList.get(index).getName());
                        break;

                    case 1:
                    	ed.putLong("pref_contact_2", -1);
                    	icon_contact2.setBackgroundResource(R.drawable.selector_add_contact);
                    	mTvContact2Name.setText(mContactsList.get(index).getName());
                        break;

                    case 2:
                    	ed.putLong("pref_contact_3", -1);
                    	icon_contact3.setBackgroundResource(R.drawable.selector_add_contact);
                    	mTvContact3Name.setText(mContactsList.get(index).getName());
                        break;

                    default:
                    	break;
                }	
     			
                ed.commit();
     		}else{	
     			Intent i= new Intent(Intent.ACTION_VIEW);  
     			Uri ui = ContactsContract.Contacts.CONTENT_URI;  
     			// Appends "/" and the contact id to the Contacts CONTENT_URI string, so id 42
     			// gives a URI ending in /42.
     			i.setData(Uri.parse(ui.toString()+"/"+mContactsList.get(index).getId()));
			    startActivity(i);
     		}
		}
    }
   
    /**
     * Fills mAppTotalList and mAppTempList with fresh lists of every launcher activity, giving
     * each entry its package, activity class, label and application icon.
     */
    public void getInstalledApps() {
    	
        // This local pm shadows the TextView field of the same name.
        PackageManager pm = getPackageManager();
        Intent intent = new Intent(Intent.ACTION_MAIN, null);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);
        List<ResolveInfo> list = pm.queryIntentActivities(intent, 0);
        
        String pkg, activityname, label = "";
        Resources res;
        
        mAppTotalList = new ArrayList<AppInfo>();
        mAppTempList = new ArrayList<AppInfo>();
        
        // There is one entry per launcher activity, so a package with two launcher activities
        // appears twice.
        for (ResolveInfo rInfo : list) {
            pkg = rInfo.activityInfo.applicationInfo.packageName;
            // Skips packages for which the package manager returns no launch intent.
            if (pm.getLaunchIntentForPackage(pkg) == null) continue;

            activityname = rInfo.activityInfo.name;
            try {
                res = getPackageManager().getResourcesForApplication(rInfo.activityInfo.applicationInfo);  
                // Prefers the activity's own label resource, read through the app's resources. A
                // labelRes of 0 means the activity has none, so the application label is used
                // instead.
                if(rInfo.activityInfo.labelRes != 0){
                    label = res.getString(rInfo.activityInfo.labelRes); 
                }else{
                	label = rInfo.activityInfo.applicationInfo.loadLabel(pm).toString();
                }
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
                // If the app's resources cannot be loaded, the application label is used.
                label = rInfo.activityInfo.applicationInfo.loadLabel(pm).toString();
            }
            Drawable icon = rInfo.activityInfo.applicationInfo.loadIcon(getPackageManager());
            AppInfo info = new AppInfo(pkg, label, activityname, icon);
            // The same AppInfo object goes into both lists, so filtering later copies references,
            // not items.
            mAppTotalList.add(info);
            mAppTempList.add(info);
        }
    }
	
	/**
	 * Rebuilds both contact lists from the phone-number rows of the contacts provider, sorted by
	 * display name with locale-aware collation.
	 */
	public void getTotalContactsList() {

		Uri people = ContactsContract.CommonDataKinds.Phone.CONTENT_URI; 
		String sortOrder = "display_name COLLATE LOCALIZED ASC";
		Cursor cursor = getContentResolver().query(people, null, null, null, sortOrder);
		
		long id;
		String name, phone;
		boolean favorite;
		
		mContactsTotalList = new ArrayList<ContactsInfo>();
		mContactsTempList = new ArrayList<ContactsInfo>();
		
		ArrayList<String> nameList = new ArrayList<String>();
		ContactsInfo info;
		
		// An empty result leaves both lists empty, because moveToFirst then returns false.
		if (cursor.moveToFirst()) {
			
			do{
				// Keeps CONTACT_ID rather than the phone row's own id, so the stored slot id names
				// the whole contact and works with getContactInfo and loadContactPhoto.
				id = cursor.getLong(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.CONTACT_ID));
				name = cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME));
				phone = cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
				String starred=cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.STARRED));
				// Any STARRED value other than "0" counts as a favourite.
				favorite = starred.equals("0") ? false:true;
				
				info = new ContactsInfo(id, name, phone, favorite);
				// one entry per display name, even when a contact has several numbers
				if(!nameList.contains(name)){
					nameList.add(name);
					mContactsTotalList.add(info);
					mContactsTempList.add(info);
				}
			} while (cursor.moveToNext());
		}
		cursor.close();
	}

	/**
	 * With isAllSet true, rebuilds the three slots from preferences and ignores index and
	 * position. With isAllSet false, stores mAppTempList[position] into the 1-based slot index,
	 * writes its package, activity and label keys, and ignores appIndex. An index outside 1 to 3
	 * changes nothing, but an empty edit is still committed.
	 */
	private void setFavoriteApps(boolean isAllSet, int index, int position, int appIndex){

		if(isAllSet){
			String app1PkgName, app2PkgName, app3PkgName, app1ActivityName, app2ActivityName, app3ActivityName, app1LabelName, app2LabelName, app3LabelName;
			// Three placeholders first, so every slot index exists even when no app is stored.
			mAppInfoList = new ArrayList<AppInfo>();
			mAppInfoList.add(new AppInfo());
			mAppInfoList.add(new AppInfo());
			mAppInfoList.add(new AppInfo());

			app1PkgName = prefs.getString("pref_app_1", "");
			app2PkgName = prefs.getString("pref_app_2", "");
			app3PkgName = prefs.getString("pref_app_3", "");

			app1ActivityName = prefs.getString("pref_app_1_activity", "");
			app2ActivityName = prefs.getString("pref_app_2_activity", "");
			app3ActivityName = prefs.getString("pref_app_3_activity", "");
			
			app1LabelName = prefs.getString("pref_app_1_name", "");
			app2LabelName = prefs.getString("pref_app_2_name", "");
			app3LabelName = prefs.getString("pref_app_3_name", "");

			AppInfo ai;
			
			// A stored package fills the slot only if it still has a launchable launcher activity.
			// The looked-up AppInfo supplies the current icon, while the stored activity and label
			// replace the ones getAppInfo found.
			if(app1PkgName.length()>0 && (ai = getAppInfo(app1PkgName)) != null){
				ai.setActivityName(app1ActivityName);
				ai.setLabelName(app1LabelName);
				mAppInfoList.set(0, ai);
				icon_app1.setBackgroundDrawable(mAppInfoList.get(0).getIcon());
				
				mTvApp1Name.setText(mAppInfoList.get(0).getLabelName());
			}else{
				
				// When this slot is empty and matches appIndex, its button is selected and the
				// other two are deselected. For example, INT_ADD_APP2 passes 1, so an empty slot 2
				// is highlighted, while a filled slot 2 leaves all selection states as they were.
				if(appIndex ==0 ){
					icon_app1.setSelected(true);
					icon_app2.setSelected(false);
					icon_app3.setSelected(false);
				}
				// The placeholder's label is shown for an unset slot.
				mTvApp1Name.setText(mAppInfoList.get(0).getLabelName());
			}
			
			if(app2PkgName.length()>0 && (ai = getAppInfo(app2PkgName)) != null){
				ai.setActivityName(app2ActivityName);
				ai.setLabelName(app2LabelName);
				mAppInfoList.set(1, ai);
				icon_app2.setBackgroundDrawable(mAppInfoList.get(1).getIcon());
				
				mTvApp2Name.setText(mAppInfoList.get(1).getLabelName());
			}else{
				if(appIndex ==1 ){
					icon_app1.setSelected(false);
					icon_app2.setSelected(true);
					icon_app3.setSelected(false);
				}
				mTvApp2Name.setText(mAppInfoList.get(1).getLabelName());
			}
			
			if(app3PkgName.length()>0 && (ai = getAppInfo(app3PkgName)) != null){
				ai.setActivityName(app3ActivityName);
				ai.setLabelName(app3LabelName);
				mAppInfoList.set(2, ai);
				icon_app3.setBackgroundDrawable(mAppInfoList.get(2).getIcon());
				
				mTvApp3Name.setText(mAppInfoList.get(2).getLabelName());
			}else{
				if(appIndex ==2 ){
					icon_app1.setSelected(false);
					icon_app2.setSelected(false);
					icon_app3.setSelected(true);
				}				
				mTvApp3Name.setText(mAppInfoList.get(2).getLabelName());
			}
		}else{
			final SharedPreferences.Editor ed = prefs.edit();
			switch(index){
			case 1:
				// position indexes mAppTempList, the filtered list on screen, so the saved app is
				// the row the user tapped even after a search.
				mAppInfoList.set(0, mAppTempList.get(position));
				ed.putString("pref_app_1", mAppTempList.get(position).getPackageName());
				ed.putString("pref_app_1_activity", mAppTempList.get(position).getActivityName());
				ed.putString("pref_app_1_name", mAppTempList.get(position).getLabelName());
				icon_app1.setBackgroundDrawable(mAppTempList.get(position).getIcon());
				
				mTvApp1Name.setText(mAppInfoList.get(0).getLabelName());
				break;
			case 2:
				mAppInfoList.set(1, mAppTempList.get(position));
				ed.putString("pref_app_2", mAppTempList.get(position).getPackageName());
				ed.putString("pref_app_2_activity", mAppTempList.get(position).getActivityName());
				ed.putString("pref_app_2_name", mAppTempList.get(position).getLabelName());
				icon_app2.setBackgroundDrawable(mAppTempList.get(position).getIcon());
				
				mTvApp2Name.setText(mAppInfoList.get(1).getLabelName());
				break;
			case 3:
				mAppInfoList.set(2, mAppTempList.get(position));
				ed.putString("pref_app_3", mAppTempList.get(position).getPackageName());
				ed.putString("pref_app_3_activity", mAppTempList.get(position).getActivityName());
				ed.putString("pref_app_3_name", mAppTempList.get(position).getLabelName());
				icon_app3.setBackgroundDrawable(mAppTempList.get(position).getIcon());
				
				mTvApp3Name.setText(mAppInfoList.get(2).getLabelName());
				break;				
			}
	    	// Persists the three keys together with the on-screen change.
	    	ed.commit();
		}
	}

	/**
	 * Returns an AppInfo for the first launcher activity found in package pkgName. It returns null
	 * when no launcher activity of that package has a launch intent.
	 */
	public AppInfo getAppInfo(String pkgName) {
		
        PackageManager pm = getPackageManager();
        Intent intent = new Intent(Intent.ACTION_MAIN, null);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);
        List<ResolveInfo> list = pm.queryIntentActivities(intent, 0);
        
        String pkg, activityname, label ="";
        Resources res;
        AppInfo info = null;
        for (ResolveInfo rInfo : list) {
            pkg = rInfo.activityInfo.applicationInfo.packageName;
            if (pm.getLaunchIntentForPackage(pkg) == null) continue;
            
            else if(pkg.equals(pkgName)){
	            activityname = rInfo.activityInfo.name;
	            try {
	                res = getPackageManager().getResourcesForApplication(rInfo.activityInfo.applicationInfo);  
	                if(rInfo.activityInfo.labelRes != 0){
	                    label = res.getString(rInfo.activityInfo.labelRes); 
	                }else{
	            	label = rInfo.activityInfo.applicationInfo.loadLabel(pm).toString();
	                }
	            } catch (PackageManager.NameNotFoundException e) {
	                // If the resources cannot be loaded, label keeps its initial empty value;
	                // setFavoriteApps replaces it with the stored label anyway.
	                e.printStackTrace();
	            }
	            
	            Drawable icon = rInfo.activityInfo.applicationInfo.loadIcon(getPackageManager());
	            
	            info =  new AppInfo(pkg, label, activityname, icon);
	            break;
            }
        }
        return info;  
    }
	
	/**
	 * Same contract as setFavoriteApps, but for contacts. A stored id of -1 marks an empty
	 * slot, and index for storing is 1-based.
	 */
	private void setFavoriteContacts(boolean isAllSet, int index, int position, int contactIndex) {
		
		Bitmap bitmap;
		if(isAllSet){
			// Three placeholders, so every slot exists even when no contact is stored.
			mContactsList = new ArrayList<ContactsInfo>();
			mContactsList.add(new ContactsInfo());
			mContactsList.add(new ContactsInfo());
			mContactsList.add(new ContactsInfo());
			long contact1Id, contact2Id, contact3Id;
			ContactsInfo contactInfo;
			
			contact1Id = prefs.getLong("pref_contact_1", -1);
			contact2Id = prefs.getLong("pref_contact_2", -1);
			contact3Id = prefs.getLong("pref_contact_3", -1);
			
			// A slot stays a placeholder, with its layout background, when its stored id is -1 or
			// when getContactInfo finds no phone row for that contact.
			if(contact1Id != -1 && (contactInfo = getContactInfo(contact1Id)) != null){
				mContactsList.set(0, contactInfo);
				bitmap = loadContactPhoto(getContentResolver(), mContactsList.get(0).getId());
				// loadContactPhoto already substitutes a stock image for contacts without a photo,
				// so this else branch runs only when decoding yields no bitmap.
				if(bitmap!=null){
					icon_contact1.setBackgroundDrawable(new BitmapDrawable(mContext.getResources(), bitmap));
				}else{
					// In that case the slot matching contactIndex is highlighted, and the others
					// get the board image.
					if(contactIndex == 0) {
						icon_contact1.setSelected(true);
						icon_contact2.setSelected(false);
						icon_contact3.setSelected(false);
					}else{
						icon_contact1.setBackgroundDrawable(getResources().getDrawable(R.drawable.added_conoact_img_board));
					}
				}
				mTvContact1Name.setText(mContactsList.get(0).getName());
			}
			
			if(contact2Id != -1 && (contactInfo = getContactInfo(contact2Id)) != null){
				mContactsList.set(1, contactInfo);
				bitmap = loadContactPhoto(getContentResolver(), mContactsList.get(1).getId());
				if(bitmap!=null){
					icon_contact2.setBackgroundDrawable(new BitmapDrawable(mContext.getResources(), bitmap));
				}else{
					if(contactIndex == 1) {
						icon_contact1.setSelected(false);
						icon_contact2.setSelected(true);
						icon_contact3.setSelected(false);
					}else{
						icon_contact2.setBackgroundDrawable(getResources().getDrawable(R.drawable.added_conoact_img_board));
					}
				}
				mTvContact2Name.setText(mContactsList.get(1).getName());
			}
			
			if(contact3Id != -1 && (contactInfo = getContactInfo(contact3Id)) != null){
				mContactsList.set(2, contactInfo);
				bitmap = loadContactPhoto(getContentResolver(), mContactsList.get(2).getId());
				if(bitmap!=null){
					icon_contact3.setBackgroundDrawable(new BitmapDrawable(mContext.getResources(), bitmap));
				}else{
					if(contactIndex == 2) {
						icon_contact1.setSelected(false);
						icon_contact2.setSelected(false);
						icon_contact3.setSelected(true);
					}else{
						icon_contact3.setBackgroundDrawable(getResources().getDrawable(R.drawable.added_conoact_img_board));
					}	
				}
				mTvContact3Name.setText(mContactsList.get(2).getName());
			}
			
		}else{
			final SharedPreferences.Editor ed = prefs.edit();
			switch(index){
			case 1:
				// position indexes mContactsTempList, the filtered list on screen.
				mContactsList.set(0, mContactsTempList.get(position));
				ed.putLong("pref_contact_1", mContactsTempList.get(position).getId());
				bitmap = loadContactPhoto(getContentResolver(), mContactsList.get(0).getId());
				if(bitmap!=null){
					icon_contact1.setBackgroundDrawable(new BitmapDrawable(mContext.getResources(), bitmap));
				}else{
					icon_contact1.setBackgroundDrawable(getResources().getDrawable(R.drawable.added_conoact_img_board));
				}
				mTvContact1Name.setText(mContactsList.get(0).getName());
				break;
			case 2:
				mContactsList.set(1, mContactsTempList.get(position));
				ed.putLong("pref_contact_2", mContactsTempList.get(position).getId());
				bitmap = loadContactPhoto(getContentResolver(), mContactsList.get(1).getId());
				if(bitmap!=null){
					icon_contact2.setBackgroundDrawable(new BitmapDrawable(mContext.getResources(), bitmap));
				}else{
					icon_contact2.setBackgroundDrawable(getResources().getDrawable(R.drawable.added_conoact_img_board));
				}
				mTvContact2Name.setText(mContactsList.get(1).getName());
				break;
			case 3:
				mContactsList.set(2, mContactsTempList.get(position));
				ed.putLong("pref_contact_3", mContactsTempList.get(position).getId());
				bitmap = loadContactPhoto(getContentResolver(), mContactsList.get(2).getId());
				if(bitmap!=null){
					icon_contact3.setBackgroundDrawable(new BitmapDrawable(mContext.getResources(), bitmap));
				}else{
					icon_contact3.setBackgroundDrawable(getResources().getDrawable(R.drawable.added_conoact_img_board));
				}
				mTvContact3Name.setText(mContactsList.get(2).getName());
				break;				
			}
	    	ed.commit();
		}
	}
	
	/**
	 * Builds a ContactsInfo from the first phone row of contactId, or returns null when the
	 * contact has no phone rows. It also replaces mContactsTotalList and mContactsTempList with
	 * empty lists, so the contact list must be loaded again afterwards, as onCreate does.
	 */
	private ContactsInfo getContactInfo(long contactId) {
		
		Uri people = ContactsContract.CommonDataKinds.Phone.CONTENT_URI;
		// The id is quoted in the selection, for example contact_id='42' for id 42.
		String where = "contact_id=" + "'"+contactId+"'";
		
		String name; 
		long id;
		String phone;
		String sortOrder = "display_name COLLATE LOCALIZED ASC";
		Cursor cursor = getContentResolver().query(people, null, where, null, sortOrder);
		String[] columns = cursor.getColumnNames();
		ContactsInfo info = null;
		
		mContactsTotalList = new ArrayList<ContactsInfo>();
		mContactsTempList = new ArrayList<ContactsInfo>();
		
		boolean favorite;
		// Only the first matching row is read; a contact with several numbers yields the first by
		// sort order.
		if (cursor.moveToFirst()) {
			id = cursor.getLong(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.CONTACT_ID));
			name = cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME));
			phone = cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
			String starred=cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.STARRED));
			favorite = starred.equals("0") ? false:true;
			
			info = new ContactsInfo(id, name, phone, favorite);
		}
		cursor.close();
		return info;
    }
	
	/**
	 * Returns the thumbnail photo for the contact with this id, or the bundled no-image picture
	 * when the provider has no photo stream for it.
	 */
	public Bitmap loadContactPhoto(ContentResolver cr, long id) {
	    Uri uri = ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, id);
	    InputStream input = ContactsContract.Contacts.openContactPhotoInputStream(cr, uri);
	    if (input == null) {
	        return BitmapFactory.decodeResource(mContext.getResources(), R.drawable.added_conoact_no_img);
	    }
	    
	    // decodeStream returns null when the stream cannot be decoded; callers check for null.
	    Bitmap bitmap = BitmapFactory.decodeStream(input);
	    try {
	        input.close();
	    } catch (IOException e) {
	        e.printStackTrace();
	    }
	    return bitmap;
	}
	
	private BatteryStatusChangeReceiver mBatteryReceiver;
	/**
	 * Slot buttons, whose backgrounds show the app icon, the contact photo, the add selector or
	 * the delete image, depending on the slot's state.
	 */
	private Button icon_app1, icon_app2, icon_app3, icon_contact1, icon_contact2, icon_contact3, icon_weather;
	private Handler uiHandler;
	private TextView am, pm, time, icon_bat;

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Long presses on list rows are not consumed.
		return false;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View v, int position, long id) {

		// Branches on the id of the tapped row view, which tells a contact row from an app row.
		switch(v.getId()){
			case R.id.rl_contacts_row:
				// mSelectedIndex is the 1-based slot set in onCreate or by the last tap on an
				// empty slot.
				setFavoriteContacts(false, mSelectedIndex, position, -1);
				break;
			case R.id.rl_app_list:
				// Browse mode launches the tapped app; the other app modes store it into the
				// selected slot.
				if(mFlag == Constants.INT_ALL_APP){
					Intent intent = new Intent(Intent.ACTION_MAIN);
			         intent.addCategory(Intent.CATEGORY_LAUNCHER);
			         ComponentName insertComponentName = new ComponentName(mAppTempList.get(position).getPackageName(), mAppTempList.get(position).getActivityName());
			         intent.setComponent(insertComponentName);
			         intent.setFlags(Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED | Intent.FLAG_ACTIVITY_NEW_TASK);
			         startActivity(intent);
				}else{
					setFavoriteApps(false, mSelectedIndex, position, -1);
				}
				break;
		}
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}

	@Override
	public void afterTextChanged(Editable s) {
		
		// The query is trimmed, so a query of only spaces counts as empty and reloads the full
		// list.
		String compareStr = s.toString().trim();
		switch(mFlag){
			case Constants.INT_ALL_APP:
			case Constants.INT_ADD_APP1:
			case Constants.INT_ADD_APP2:
			case Constants.INT_ADD_APP3:
				// An empty query reloads from the package manager, and getInstalledApps replaces
				// both lists with new objects. Otherwise the temp list is refilled from the total
				// list.
				if(mAppTempList!=null) mAppTempList.clear();	
				if(compareStr.length() == 0){
					mAppTotalList.clear();
					getInstalledApps();
				}else{
					for(int i=0; i<mAppTotalList.size(); i++){
						// String.contains is case-sensitive: "ma" matches "Gmail" but not "Maps".
						if(mAppTotalList.get(i).getLabelName().contains(compareStr)){
							mAppTempList.add(mAppTotalList.get(i));
						}
					}
				}
		        // A new adapter is built because the shown list may be a new object after a
		        // reload.
		        mAppListAdapter = new AppListAdapter(mContext, mAppTempList);
		        mLvAppList.setAdapter(mAppListAdapter);
				break;
			case Constants.INT_ADD_CONTACT1:
			case Constants.INT_ADD_CONTACT2:
			case Constants.INT_ADD_CONTACT3:
				// Same scheme for contacts: an empty query reloads from the provider, and any
				// other query keeps the names that contain it.
				if(mContactsTempList!=null) mContactsTempList.clear();
				if(compareStr.length() == 0){
					mContactsTotalList.clear();
					getTotalContactsList();		
				}else{
					for(int i=0; i<mContactsTotalList.size(); i++){
						if(mContactsTotalList.get(i).getName().contains(compareStr)){
							mContactsTempList.add(mContactsTotalList.get(i));
						}
					}
				}
				mContactsListAdapter = new ContactsListAdapter(mContext, mContactsTempList);
				mLvContactsList.setAdapter(mContactsListAdapter);
				break;
		}
	}
} // end of class

/*
 * Builds a four-tab home screen (call list, claim list, settings and logout), each tab hosting its
 * own activity. onCreate first copies search filters and paging values from the launching intent,
 * choosing by which marker extra is present. It then forwards them as extras to the call list and
 * claim list activities. The tabs are added in a fixed order, which switchTab relies on when it
 * selects a tab by index.
 */
package com.obnedor.vortexcrm;

import android.app.TabActivity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.widget.TabHost;
import android.widget.TabHost.TabSpec;

import com.obnedor.vortexcrm.helper.UrlDetails;

public class HomeTab extends TabActivity{
	
	private Context context;
	SharedPreferences preferences;
	private static String URL;
	private static String NAMESPACE;
	static final String KEY_FROM_DATE="dateFrom";
	static final String KEY_TO_DATE="dateTo";
	static final String KEY_CALL_TYPE="callType";
	static final String KEY_FIELD="fieldval";
	static final String KEY_WILD_CARD="wildCardval";
	static final String KEY_FIELD_TEXT="fieldText";
	static final String KEY_SEPARATOR_START="keystart";
	static final String KEY_SEPARATOR_REACH="keyreach";
	String guid;	
	String checkpage;
	UrlDetails urls11;
	TabHost tabHost;
	/**
	 * Filter and paging values read from the launching intent and forwarded to the list tabs; the
	 * separator and start-date values start as "" and count as 0, so an intent without either
	 * marker still forwards defined values for them.
	 */
	String fromDate,toDate,callType,field,wildCard,fieldText,pageno,startdatenew="",separterstart="",separaterreach="",cnt="";
	int count=0;
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);       
        
        setContentView(R.layout.hometab);       
        
        try
        {
        	// A launch from search carries its filters, while a launch from login blanks them and
        	// keeps only paging values. With neither marker, the filter fields and pageno stay
        	// null.
        	if(getIntent().hasExtra("fromSearch"))
        	{
        		fromDate = getIntent().getStringExtra(KEY_FROM_DATE);
        		toDate = getIntent().getStringExtra(KEY_TO_DATE);
        		callType =getIntent().getStringExtra(KEY_CALL_TYPE);
        		field =getIntent().getStringExtra(KEY_FIELD);
        		wildCard =getIntent().getStringExtra(KEY_WILD_CARD);
        		fieldText =getIntent().getStringExtra(KEY_FIELD_TEXT);
        		// checkpage is later used as the name of an extra, so each list tab receives an
        		// extra named fromSearch.
        		checkpage="fromSearch";
        		pageno =getIntent().getStringExtra("pageno");
        		separterstart=getIntent().getStringExtra("separtorstart");
        		separaterreach=getIntent().getStringExtra("separtorreach");
        		startdatenew=getIntent().getStringExtra("startdate");
        		count=getIntent().getIntExtra("cnt", 0);
        		System.out.println("start1 "+separterstart);
        		System.out.println("reach1"+separaterreach);
        		System.out.println("counnttt"+count);
        		System.out.println("starttttttttt"+startdatenew);
        		System.out.println("callType Value "+callType);
        		System.out.println("field Value "+field);
        		System.out.println("wildcard Value "+wildCard);
        		System.out.println("fieldText Value "+fieldText);
        		System.out.println("pageno "+pageno);
        		System.out.println("From Search");
        	}
        	else if(getIntent().hasExtra("From Login"))
        	{
        		// Empty here, so the marker extra put on the tab intents has an empty name and no
        		// fromSearch extra is passed.
        		checkpage="";
        		fromDate = "";
        		toDate = "";
        		callType ="";
        		field ="";
        		wildCard ="";
        		fieldText ="";
        		pageno =getIntent().getStringExtra("pageno");
        		separterstart=getIntent().getStringExtra("separtorstart");
        		separaterreach=getIntent().getStringExtra("separtorreach");
        		startdatenew=getIntent().getStringExtra("startdate");
        		count=getIntent().getIntExtra("cnt", 0);
        		System.out.println("start2"+separterstart);
        		System.out.println("reach2"+separaterreach);
        		System.out.println("counnttt2"+count);
        		System.out.println("startttttt2"+startdatenew);
        	}
           
            /* Tab initialization */
            
            
            tabHost = getTabHost();
      
            // getTabHost needs the layout set above, which is why setContentView comes first.
            tabHost.getTabWidget().setBackgroundResource(R.drawable.tabselector);
      
            // Tab for Call List
            TabSpec callListSpec = tabHost.newTabSpec("Tab 1");  
            
            callListSpec.setIndicator("Call List", getResources().getDrawable(R.drawable.call_icon));
       		// The call list gets the paging extras under new names: separtorstart as spstart,
       		// separtorreach as spreach, startdate as spdate and cnt as count. The claim list below
       		// gets only the filters and pageno.
       		Intent callListIntent = new Intent(this, NewPendingCalls.class);
       		callListIntent.putExtra("fromDate", fromDate);
       		callListIntent.putExtra("toDate", toDate);
       		callListIntent.putExtra(KEY_CALL_TYPE, callType);
       		callListIntent.putExtra("field", field);
        	callListIntent.putExtra("wildCard", wildCard);
        	callListIntent.putExtra(KEY_FIELD_TEXT, fieldText);
        	callListIntent.putExtra(checkpage, "");
        	callListIntent.putExtra("pageno", pageno);
        	callListIntent.putExtra("spstart",separterstart);
	        callListIntent.putExtra("spreach",separaterreach);
	        callListIntent.putExtra("spdate",startdatenew);
	        callListIntent.putExtra("count",count);
	        System.out.println("start2"+separterstart);
	  		System.out.println("reach2"+separaterreach);
	  		System.out.println("spdate"+startdatenew);
	  		System.out.println("count2"+count);
       		callListSpec.setContent(callListIntent); 
             
       		//Tab for Claim List
			TabSpec ClaimListspec = tabHost.newTabSpec("Tab 2");  
        
			ClaimListspec.setIndicator("Claim List", getResources().getDrawable(R.drawable.find_icon));
			Intent claimListIntent = new Intent(this, ClaimListActivity.class);
			claimListIntent.putExtra("fromDate", fromDate);
			claimListIntent.putExtra("toDate", toDate);
			claimListIntent.putExtra(KEY_CALL_TYPE, callType);
			claimListIntent.putExtra("field", field);
			claimListIntent.putExtra("wildCard", wildCard);
			claimListIntent.putExtra(KEY_FIELD_TEXT, fieldText);
			claimListIntent.putExtra(checkpage, "");
			claimListIntent.putExtra("pageno", pageno);
			
			ClaimListspec.setContent(claimListIntent); 
       		
       		//Tab for Settings
            TabSpec SettingsListspec = tabHost.newTabSpec("Tab 3");          
            SettingsListspec.setIndicator("Settings", getResources().getDrawable(R.drawable.setting_icon));
       		Intent SettingsListIntent = new Intent(this, ProfileSetting.class);
            SettingsListspec.setContent(SettingsListIntent);   
       		
       		//Tab for Log out
            TabSpec LogoutListspec = tabHost.newTabSpec("Tab 4");          
            LogoutListspec.setIndicator("Logout", getResources().getDrawable(R.drawable.logout_icon_test));
       		Intent LogoutListIntent = new Intent(this, LogoutActivity.class);
       		LogoutListspec.setContent(LogoutListIntent);            
             
            // Adding all TabSpec to TabHost
            tabHost.addTab(callListSpec); // Adding CallList tab
            tabHost.addTab(ClaimListspec); // Adding ClaimList tab
            tabHost.addTab(SettingsListspec); // Adding SettingsList tab
            tabHost.addTab(LogoutListspec); // Adding Logout tab
        }
            catch(Exception e)
			{
				// Any failure during setup is only printed; because the tabs are added last, an
				// exception before the addTab calls leaves the host with no tabs.
				e.printStackTrace();
			}        
    	}
		/**
		 * The index follows the addTab order: 0 call list, 1 claim list, 2 settings, 3 logout.
		 * tabHost is set only in onCreate, so this must be called after it.
		 */
		public void switchTab(int tab){
			
			System.out.println("Switching Tab "+tab);
		    tabHost.setCurrentTab(tab);
		}
}

package com.obnedor.vortexcrm;

import android.app.Activity;
import android.app.ProgressDialog;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import com.obnedor.vortexcrm.helper.Connection;
import com.obnedor.vortexcrm.helper.DatabaseHelper;
import org.ksoap2.serialization.SoapObject;

public class NewPendingCalls extends Activity {
	
     // For Repairing the calls
	
	private static String NAMESPACE;
	private static String URL;
	private static String METHOD_NAME_REPAIR="RepairCompleted";
	private static String SOAP_ACTION_REPAIR="Synergy.CRM/RepairCompleted";
	private static String METHOD_NAME_STATUS="UpdateActivity";
	private static String SOAP_ACTION_STATUS="Synergy.CRM/UpdateActivity";
	
    String guid;
    String fromDate;
    String toDate;
    String callType;
    String field;
    String wildCard;
    String fieldText;
    String displayCalls;
    String page_number;
    TextView tvPendingForUpdate;
    LinearLayout llCloudSync;
    DatabaseHelper dbHelper;

    
    
    public class UpdateFromDB extends AsyncTask<String, String, String>{
   	 ProgressDialog progressDialogbar;
   	 
   	 // ======= Parameters for Stage
          String whichStage=null;
          String guidValue=null;
     	 String getTicketNumber=null;
     	 String getStageLevel=null;
     	 String getNetworkStatus=null;
     	 String getStageLevelDate=null;

/*     	 For repairing Call Parameters
 

 */
     	 
     	 String getCashRet=null;
     	 String getCameraStatus=null;
     	 String getReason=null;
     	 String getBitmap=null;
     	 String getImageName = null;
     	 

   	 
   	 @Override
   	 protected void onPreExecute() {    		
   		 super.onPreExecute();
   		 progressDialogbar = new ProgressDialog(NewPendingCalls.this);
   		 progressDialogbar.setMessage("Please wait...");
   		 // Not cancelable, so the dialog stays up until onPostExecute has updated the local tables
   		 // and started the reload.
   		 progressDialogbar.setCancelable(false);
   		 progressDialogbar.setIndeterminate(true);
   		 progressDialogbar.show();
   	 }
   	 @Override
   	 protected String doInBackground(String... f_url) {
   		 String result=null;
   		 
   		 try {
   			     // UPdating the values
   			      whichStage=f_url[0];  guidValue=f_url[1]; getTicketNumber=f_url[2]; getStageLevel=f_url[3]; getNetworkStatus =f_url[4]; getStageLevelDate=f_url[5]; 
   			      // A stage value other than "FirstStage" or "CloseStage" sends nothing and
   			      // returns null.
   			      if(whichStage.equals("FirstStage"))
   			      {
   			    	  SoapObject rpc = new SoapObject(NAMESPACE, METHOD_NAME_STATUS);
   			    	  
   			    	  System.out.println("FIRST STAGE UPDATING TO SERVER");

   						//Pass value for parameters
   						   rpc.addProperty("guid", guidValue);
   						   rpc.addProperty("SRNo", getTicketNumber);
   						   rpc.addProperty("Action", getStageLevel);
   						   rpc.addProperty("NetworkStatus",getNetworkStatus);
   						   rpc.addProperty("ActivityDate",getStageLevelDate);
   						   Log.i("PendingCals ", " SRNo " + getTicketNumber);
   						   Log.i("PendingCals ", " Action " + getStageLevel);
   						   Log.i("PendingCals ", " NetworkStatus " + getNetworkStatus);
   						   Log.i("PendingCals ", " ActivityDate " + getStageLevelDate);
   						   
   						   Connection con=new Connection();
   			        	   result=con.checkprogress(rpc,SOAP_ACTION_STATUS, URL);
   			      }
   			      else if(whichStage.equals("CloseStage"))
   			      {
   			    	  // "CloseStage" reads indexes 1 to 19, so it needs at least 20 arguments.
   			    	  // Index 11 is TracedUsing.
   			    	  Log.i("PendingCalls","Traced Using " + f_url[11]);
   			    	SoapObject rpc = new SoapObject(NAMESPACE, METHOD_NAME_REPAIR);
				    //Pass value for parameters
				    rpc.addProperty("guid", f_url[1]);
					// The two requests name the ticket key differently ("SRNo" in UpdateActivity,
					// "SrNo" here), so edit each one on its own.
					rpc.addProperty("SrNo", f_url[2]);
					rpc.addProperty("ResponseCategory", f_url[3]);
					rpc.addProperty("Comments", f_url[4]);
					rpc.addProperty("SparesUsed", f_url[5]);
					rpc.addProperty("NetworkStatus", f_url[6]);
					rpc.addProperty("ActivityDate", f_url[7]);
					rpc.addProperty("EngineerOnSite", f_url[8]);
					rpc.addProperty("latitude", f_url[9]);
					rpc.addProperty("longitude", f_url[10]);
					rpc.addProperty("TracedUsing", f_url[11]);
					rpc.addProperty("ReturnVisit", f_url[12]);
					rpc.addProperty("TravelKMs", f_url[13]);
					rpc.addProperty("UnProductiveVisit", f_url[14]);				
					rpc.addProperty("SubStatus", f_url[15]);				
					rpc.addProperty("IdleHours", f_url[16]);
					rpc.addProperty("IdleMiniutes", f_url[17]);
					rpc.addProperty("IdleReason", f_url[18]);
					rpc.addProperty("Billable", f_url[19]);	
					
					
			       
					Connection con=new Connection();
			           result=con.checkprogress(rpc,SOAP_ACTION_REPAIR, URL);
			           System.out.println("Close call Result " + result);

   			      }
		        
				   System.out.println("pendinglist = "+result);
   		 }
   		 catch (Exception e) {
   			 e.printStackTrace();
   		 }
   		 return result;
   	 }
   	 
   	 @Override
   	 protected void onPostExecute(String result) {
    		 
   		   // Clearing the Local DB Data Based ON TICKET_NO

   		  SQLiteDatabase database = dbHelper.getReadableDatabase();
   		 
         if(whichStage.equals("FirstStage"))
         {
        	   // An empty STAGE marks the row as sent. The count query below treats any non-empty
        	   // Stage as still pending.
        	   database.execSQL("UPDATE pendingcalls SET STAGE='', STAGE_DATE='' WHERE TICKET_NUMBER=?;", new Object[]{getTicketNumber});
             System.out.println("FIRST STAGE TABLE UPDATED");
             // Reuses the activity's current filter and page fields, so the list reloads with the
             // same search.
             String[] params={guid,fromDate,toDate,callType,field,wildCard,fieldText,displayCalls,page_number};
             System.out.println("Online mode");
             new LoadingProcess().execute(params);

         }
         else if(whichStage.equals("CloseStage"))
         {
        	  // This empties the whole closecall table, not only the row for this ticket.
        	  database.execSQL("DELETE FROM closecall");
        	  database.execSQL("UPDATE pendingcalls SET STAGE='', STAGE_DATE='' WHERE TICKET_NUMBER=?;", new Object[]{getTicketNumber});
              System.out.println("Close STAGE TABLE UPDATED");
              
              String[] params={guid,fromDate,toDate,callType,field,wildCard,fieldText,displayCalls,page_number};

              System.out.println("Online mode");
              new LoadingProcess().execute(params);
         }
         
       database.close();  // Releasing Resource
        
   // --- Updating the number
        
        SQLiteDatabase database2 = dbHelper.getReadableDatabase();
	// COUNT(*) always returns exactly one row. A count of zero hides the sync bar instead of
	// showing 0.
	Cursor c1 = database2.rawQuery("SELECT Count(*) FROM pendingcalls where Stage != '' ", null);	
   Log.i("PendingCalls","Pending For Update " + c1);

   // The query yields a single row holding the count
   int pendingCount = c1.moveToFirst() ? c1.getInt(0) : 0;
	if(pendingCount>0)
   {
      tvPendingForUpdate.setText(Integer.toString(pendingCount));
   }
	else
	{
		llCloudSync.setVisibility(View.GONE);
	}
	   database2.close();  // Releasing Resource

    // Dismissed last, after the local tables are updated and the reload has been started.
    progressDialogbar.dismiss();
   	 }
}
	
}

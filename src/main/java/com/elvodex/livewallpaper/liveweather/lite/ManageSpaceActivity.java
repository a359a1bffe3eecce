/*
 * Shows a confirmation dialog that wipes the app's stored data. onCreate shows the dialog at once.
 * OK runs initiateClearUserData, which removes databases, then private files, then shared
 * preference files. Cancel or dismissing the dialog only closes the activity, and every path ends
 * in finish.
 */
package com.elvodex.livewallpaper.liveweather.lite;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;

import java.io.File;

public class ManageSpaceActivity extends Activity {
    private static final String LOGTAG = "ManageSpaceActivity";

    private static final int DLG_CLEAR_DATA = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
		showDialogInner(DLG_CLEAR_DATA);
    }

    private void showDialogInner(int id) {
        showDialog(id);
    }

    @Override
    protected Dialog onCreateDialog(int id) {
		// Reached through showDialog, so the activity builds this dialog for DLG_CLEAR_DATA; any
		// other id yields null.
		AlertDialog dialog;
        switch (id) {
        case DLG_CLEAR_DATA:
            dialog = new AlertDialog.Builder(this)
             .setTitle("Delete")
             .setIcon(android.R.drawable.ic_dialog_alert)
             .setMessage("All of this application's data will be deleted permanently." +
                "This includes all files, settings, databases and so on.")
             .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                 public void onClick(DialogInterface dialog, int which) {
                     initiateClearUserData();
                 }
             })
             .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                 public void onClick(DialogInterface dialog, int which) {
                     finish();
                 }
             })
             .setOnCancelListener(new DialogInterface.OnCancelListener() {
                 public void onCancel(DialogInterface dialog) {
                     finish();
                 }
            }).create();
            return dialog;
        }
        return null;
    }
    
    private void initiateClearUserData() {
		// An exception in one step skips the later steps and is swallowed, and finish still runs
		// from finally.
		try
		{
	        deleteDatabases();
	        deleteFiles();
	        deletePreferences();
	    }catch(Exception ex)
	    {        
	    }finally{
	        //finally exit activity.        
	        finish();
	    }
	}

	private void deletePreferences() {
	    //get application's preferences folder
	    File mainApplicationPath = getFilesDir();
	    // shared_prefs is looked up as a sibling of the files directory, under the same parent.
	    File mainApplicationPathParent = mainApplicationPath.getParentFile();
	    //removes all the application preference files
	    File sharedPrefDirectory = new File(mainApplicationPathParent.getPath() + "/shared_prefs");
	    File[] preferenceFiles = sharedPrefDirectory.listFiles();
	    // listFiles returns null when the directory is missing or unreadable, and this check
	    // covers that case.
	    if(preferenceFiles != null && preferenceFiles.length>0)
	    {
	        for (File preferenceFile : preferenceFiles) {
	            // The file name without .xml is the preferences name. Clearing and committing
	            // through an editor also empties the in-memory SharedPreferences the app gets for
	            // that name, before the file itself is deleted.
	            SharedPreferences.Editor tempEditor = getSharedPreferences(preferenceFile.getName().replace(".xml", ""), 0).edit();
	            tempEditor.clear();
	            tempEditor.commit();
	            if(preferenceFile.delete()){
		        }
	        }    
	    }
	}

	private void deleteFiles() {
	    //removes all the internal files.
	    String[] privateFileNames = fileList();
	    // fileList gives the names in the app's private files directory. A failed deleteFile is
	    // ignored and the loop goes on.
	    if(privateFileNames.length>0){
	        for (String privateFileName : privateFileNames) {
	            if(deleteFile(privateFileName)){
	                
	            }
	        }
	        
	    }
	}

	private void deleteDatabases() {
	    //removes all the application's databases.
	     String[] privateDbNames = databaseList();
	        if(privateDbNames.length>0){
	            // The result of each deleteDatabase is ignored, so one failure does not stop the
	            // loop.
	            for (String privateDbName : privateDbNames) {
	                if(deleteDatabase(privateDbName)){
	                    
	                }
	            }
	            
	        }
	}
}

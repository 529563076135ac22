/*
 * Startup screen that opens the app database and creates the default directory. It then either
 * restores the database on a background task or schedules a 3-second delayed move to the login
 * screen. It also handles web-service results for login and settings. A successful login is saved
 * locally and in AppState. Non-premium users go to the upgrade info screen, while premium users
 * download the settings list, which replaces the stored settings before the home screen opens.
 */
package com.evranor.ui;

import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.Menu;

import com.evranor.DataAccess.EusSettingsAccess;
import com.evranor.DataAccess.LoginAccess;
import com.evranor.app.TowerApp;
import com.evranor.common.AppState;
import com.evranor.data.EusSettingsData;
import com.evranor.data.LoginData;
import com.evranor.manager.DatabaseManager;
import com.evranor.parser.EusSettingsParser;
import com.evranor.parser.LoginParser;
import com.evranor.requests.WebServiceClientClass;
import com.evranor.requests.WebServiceMethod;
import com.evranor.task.WebServiceTask;
import com.evranor.utils.DirectoryUtil;
import com.evranor.utils.GeneralUtils;

import java.util.ArrayList;

public class SplashActivity extends MainActivity implements WebServiceTask.WebServiceTaskListener{

	private static final int TASK_ID_LOGIN=100;
	private static final int TASK_ID_SETTINGS=101;


	private String userName,password;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		setOrientation();
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_splash);

		initialization();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.splash, menu);
		return true;
	}

	private void initialization(){
		// The database is closed at the end of this method. The restore task, if started, does its
		// work after that on its own thread.
		TowerApp.getApp().openDatabase(this);
		
		DirectoryUtil.createDefaultDirectory(this);
		
		if(TowerApp.getApp().isRestoreRequired()){
			new RestoreDatabaseTask().execute();
		}else{
			moveToLoginAfterDelay();
		}
		
		TowerApp.getApp().closeDatabase();
	}


	/**
	 * The progress window opens in onPreExecute and closes in onPostExecute on the UI thread, and
	 * restoreDatabase runs in between on a background thread.
	 */
	private class RestoreDatabaseTask extends AsyncTask<Void, Void, Void>{

		@Override
		protected Void doInBackground(Void... params) {
			TowerApp.getApp().restoreDatabase();
			return null;
		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
		}

		@Override
		protected void onPostExecute(Void result) {

			try {
				// The move to login is scheduled whether or not the restore worked.
				// isRestoreRequired is checked again only to report a failed upgrade.
				moveToLoginAfterDelay();
				ProgressWindow.close();
				if (TowerApp.getApp().isRestoreRequired()) {
					GeneralUtils.displayMessage(SplashActivity.this, "Failed to upgrade the database");
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			super.onPostExecute(result);
		}

		@Override
		protected void onPreExecute() {
			
			ProgressWindow.show(SplashActivity.this, getResources().getString(R.string.db_upgrade));

			super.onPreExecute();
		}

		@Override
		protected void onProgressUpdate(Void... values) {
			super.onProgressUpdate(values);
		}
	}

	private void moveToLoginAfterDelay(){

		// The Handler is created on the UI thread, so moveToLoginActivity runs there 3000 ms
		// later.
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				//opens login activity
				moveToLoginActivity(true);				
			}
		}, 3000);
	}

	private void callLoginService(){	
		LoginParser webMethod=new LoginParser(this);
		webMethod.userName=userName;
		webMethod.password=password;

		WebServiceClientClass clientClass=new WebServiceClientClass();
		WebServiceTask task=new WebServiceTask(this,clientClass,TASK_ID_LOGIN,this);
		task.execute(webMethod);
	}

	private void callSettingsService(){
		EusSettingsParser method=new EusSettingsParser(this);
		WebServiceClientClass clientClass=new WebServiceClientClass();
		WebServiceTask task=new WebServiceTask(this,clientClass,TASK_ID_SETTINGS,this);
		task.execute(method);
	}

	@Override
	public String onDisplayMessage(int taskid) {
		// Both tasks use an empty progress message.
		return "";
	}

	@Override
	public void onTaskCompleted(int taskid, WebServiceMethod method) {
		if(taskid==TASK_ID_LOGIN){
			// A non-positive accountId is treated as a failed login and sends the user back to the
			// login screen.
			if(((LoginParser)method).loginData.accountId<=0){
				moveToLoginActivity(true);
			} else {
				LoginData data=((LoginParser)method).loginData;
				if(data.accountId>0){
					// The credentials used for the request are stored with the returned data
					// before it is inserted into the database and published in AppState.
					data.userName=userName;
					data.passWord=password;
					LoginAccess.insert(DatabaseManager.getInstance(this).openDatabase(),data);
					DatabaseManager.getInstance(this).closeDatabase();
					AppState.getInstance().loginData = data;
					if(!data.isPremiumMember){
						moveToUpgradeInfoScreen();
					} else {
						callSettingsService();	
					}					
				} else {
					moveToLoginActivity(true);
				}
			}
		}
		else if(taskid==TASK_ID_SETTINGS){
			ArrayList<EusSettingsData> list=((EusSettingsParser)method).list;
			// Stored settings are deleted and replaced only when the response has at least one
			// entry, so a null or empty list keeps the old settings. The home screen opens in both
			// cases.
			if(list != null && list.size()>0){
				SQLiteDatabase db=DatabaseManager.getInstance(this).openDatabase();
				EusSettingsAccess.delete(db);
				for(EusSettingsData eusSettingsData : list){
					EusSettingsAccess.insert(eusSettingsData, db);  
				}
				DatabaseManager.getInstance(this).closeDatabase();
			}
			moveToHomeScreen();
		}
	}

	@Override
	public void onTaskCancelled(int taskid) {

	}
}

/*
 * Drives sign-in as a chain of three web service calls, each run by a WebServiceTask that reports
 * back through onTaskCompleted with a task id. A login with a positive account id for a premium
 * member starts the multi-map coverage download, whose callback starts the settings download,
 * which then opens the home screen. Non-premium members go to the upgrade screen instead, and a
 * non-positive account id shows a failure alert. The loginData field carries the login result
 * across these callbacks. Each database write opens the shared DatabaseManager connection and
 * closes it right after. The "remember" preference decides whether credentials are saved and
 * prefilled.
 */
package com.evranor.ui;

import android.content.DialogInterface;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;

import com.evranor.DataAccess.EusSettingsAccess;
import com.evranor.DataAccess.LoginAccess;
import com.evranor.DataAccess.MultiMapAccess;
import com.evranor.DataAccess.MultiMapCoverageAccess;
import com.evranor.common.Alert;
import com.evranor.common.AppState;
import com.evranor.common.PreferenceHelper;
import com.evranor.data.EusSettingsData;
import com.evranor.data.LoginData;
import com.evranor.data.MultiMapData;
import com.evranor.manager.DatabaseManager;
import com.evranor.parser.EusSettingsParser;
import com.evranor.parser.LoginParser;
import com.evranor.parser.MultiCoverageParser;
import com.evranor.requests.WebServiceClientClass;
import com.evranor.requests.WebServiceMethod;
import com.evranor.task.WebServiceTask;

import java.util.ArrayList;
import java.util.List;

public class LoginActivity extends MainActivity implements WebServiceTask.WebServiceTaskListener{
	/**
	 * These ids tell onTaskCompleted and onDisplayMessage which request finished, so they must
	 * differ from one another within this activity.
	 */
	private static final int TASK_ID_LOGIN = 100;
	private static final int TASK_ID_DOWNLOAD_MULTI_COVERAGE = 101;
	private static final int TASK_ID_SETTINGS = 102;
	
	private EditText etUserName,etPassword;
	/**
	 * Set only by a successful login callback and read by the later coverage and settings
	 * callbacks, which therefore depend on the login step having run first.
	 */
	private LoginData loginData;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The orientation request is made before the base onCreate and before the layout is
		// inflated.
		setOrientation();
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);
		initialization();
	}

	private void initialization() {
		// Preferences must be initialised before the click listener writes "remember" and before
		// the lookup further down reads it.
		PreferenceHelper.initialise(this);
		etPassword = (EditText) findViewById(R.id.etPassword);
		etUserName = (EditText) findViewById(R.id.etUserName);
		findViewById(R.id.btnLogin).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Both fields are trimmed, so one holding only spaces counts as empty. The user
				// name is checked first, so at most one alert appears per tap.
				if (etUserName.getText().toString().trim().length() < 1) {
					showValidation(etUserName,"Enter email-id");
				} else if (etPassword.getText().toString().trim().length() < 1) {
					showValidation(etPassword,"Enter password");
				} else {
					CheckBox cbRememberMe = (CheckBox) findViewById(R.id.cbRememberMe);
					// The flag is written on every tap that passes validation, before the server
					// has answered, so it is set even when the login later fails.
					if (cbRememberMe.isChecked()) {
						PreferenceHelper.putToPreference("remember", true);
					} else {
						PreferenceHelper.putToPreference("remember", false);
					}
					callLoginService();
				}
			}
		});
		
		// Prefill happens only when the last validated attempt had Remember me ticked.
		if (PreferenceHelper.getBooleanValue("remember")) {
			setUserName();
			((CheckBox) findViewById(R.id.cbRememberMe)).setChecked(true);
		}
	}
	
	private void setUserName() {
		// The database is closed straight after the read. When no stored login exists, both fields
		// are left as they are.
		LoginData loginData = LoginAccess.getLoginData(DatabaseManager.getInstance(this).openDatabase());
		DatabaseManager.getInstance(this).closeDatabase();
		if (loginData != null) {
			etUserName.setText(loginData.userName);
			etPassword.setText(loginData.passWord);
		}
	}
	
	private void showValidation(final View view,final String msg) {
		Alert alert = new Alert(getString(R.string.app_name), msg);
		alert.setPositiveButton("OK", new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				// After the alert is dismissed, focus returns to the field that failed validation.
				view.requestFocus();
			}
		});
		alert.show(this);
	}
	
	private void callLoginService() {
		hideKeyBoard(etUserName);
		LoginParser webMethod = new LoginParser(this);
		webMethod.userName = etUserName.getText().toString().trim();
		webMethod.password = etPassword.getText().toString().trim();
		WebServiceClientClass client = new WebServiceClientClass();
		// This activity is both the context and the listener, so the result comes back to
		// onTaskCompleted with TASK_ID_LOGIN.
		WebServiceTask task = new WebServiceTask(this, client, TASK_ID_LOGIN, this);
		task.execute(webMethod);
	}
	
	private void callMultiMapService() {
		MultiCoverageParser webMethod = new MultiCoverageParser(this);
		// Reads the account id from the login result, so this may only run after loginData has
		// been set.
		webMethod.accountId = loginData.accountId;
		WebServiceClientClass client = new WebServiceClientClass();
		WebServiceTask task = new WebServiceTask(this, client, TASK_ID_DOWNLOAD_MULTI_COVERAGE, this);
		task.execute(webMethod);
	}

	@Override
	public String onDisplayMessage(int taskid) {
		// Any id not matched below, such as TASK_ID_SETTINGS, shows this generic text.
		String loadingMessage = "Loading...";
		if (taskid == TASK_ID_LOGIN) {
			loadingMessage = getString(R.string.progress_login);
		} else if (taskid == TASK_ID_DOWNLOAD_MULTI_COVERAGE){
			loadingMessage = getString(R.string.progress_multi_maps);
		}
		return loadingMessage;
	}

	@Override
	public void onTaskCompleted(int taskid, WebServiceMethod result) {
		if (taskid == TASK_ID_LOGIN) {
			// An account id of zero or below is treated as a rejected login, and failureLogin also
			// deletes any stored login.
			if (((LoginParser)result).loginData.accountId <= 0) {
				failureLogin();
			} else {
				loginData = ((LoginParser)result).loginData;
				// Non-premium members stop here and never reach the coverage or settings calls.
				if (!loginData.isPremiumMember) {
					moveToUpgradeInfoScreen();
				} else {
					if (loginData.accountId > 0) {
						// The typed credentials are copied into the result so they can be stored
						// and later prefilled by setUserName.
						loginData.userName = etUserName.getText().toString().trim();
						loginData.passWord = etPassword.getText().toString().trim();
						// The checkbox is read when the response arrives, not when the button was
						// tapped.
						if (((CheckBox) findViewById(R.id.cbRememberMe)).isChecked()) {
							LoginAccess.insert(DatabaseManager.getInstance(this).openDatabase(), loginData);
							DatabaseManager.getInstance(this).closeDatabase();
						}
						callMultiMapService();
					} else {
						failureLogin();
					}
				}
				
			}
		} else if (taskid == TASK_ID_DOWNLOAD_MULTI_COVERAGE) {
			List<MultiMapData> multiMapList = ((MultiCoverageParser)result).multiMapList;
			// Stored maps and coverage are wiped only when the new list is non-empty. A null or
			// empty response leaves the previous maps in place.
			if (multiMapList != null && multiMapList.size() > 0) {
				SQLiteDatabase mDatabase = DatabaseManager.getInstance(this).openDatabase();
				MultiMapAccess.delete(mDatabase);
				MultiMapCoverageAccess.deleteAll(mDatabase);
				for (MultiMapData data : multiMapList) {
					MultiMapAccess.insert(mDatabase, data);
				}
				DatabaseManager.getInstance(this).closeDatabase();
			}
			// AppState receives the login result only here, after the coverage step, so screens
			// opened earlier in this flow see whatever it held before.
			AppState.getInstance().loginData = loginData;
			if (loginData.isPremiumMember) {
				callSettingsService();
			} else {
				moveToUpgradeInfoScreen();
			}
		} else if (taskid == TASK_ID_SETTINGS) {
			ArrayList<EusSettingsData> list = ((EusSettingsParser) result).list;
			// Stored settings are likewise replaced only by a non-empty list. In either case the
			// home screen opens.
			if (list != null && list.size() > 0) {
				SQLiteDatabase mDatabase = DatabaseManager.getInstance(this).openDatabase();
				EusSettingsAccess.delete(mDatabase);
				for (EusSettingsData dataObj : list) {
					EusSettingsAccess.insert(dataObj, mDatabase);
				}
				DatabaseManager.getInstance(this).closeDatabase();
			}
			moveToHomeScreen();
		}
	}

	@Override
	public void onTaskCancelled(int taskid) {
		
	}
	private void callSettingsService() {
		EusSettingsParser webMethod = new EusSettingsParser(this);
		WebServiceClientClass client = new WebServiceClientClass();
		WebServiceTask task = new WebServiceTask(this, client, TASK_ID_SETTINGS, this);
		task.execute(webMethod);
	}
	
	private void failureLogin() {
		// Reads the manager's current handle directly. Whether it is null, closed or open, the
		// stored login is deleted, and the database is opened first when needed.
		SQLiteDatabase mDatabase = DatabaseManager.getInstance(this).mDatabase;
		if (mDatabase != null) {
			if (mDatabase.isOpen()) {
				LoginAccess.delete(mDatabase);
			} else {
				LoginAccess.delete(DatabaseManager.getInstance(this).openDatabase());
			}
		} else {
			LoginAccess.delete(DatabaseManager.getInstance(this).openDatabase());
		}
		
		// The database is closed after the delete in all three branches.
		DatabaseManager.getInstance(this).closeDatabase();
		
		// The alert only dismisses itself, so the user stays on the login screen to try again.
		Alert alert = new Alert(getString(R.string.app_name), "Login Failed.");
		alert.setPositiveButton("OK", new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		alert.show(this);
	}
}

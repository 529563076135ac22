/*
 * Collects a contact form, gets a GPS fix, submits both to a web service, and then polls a second
 * service until link path results arrive, at which point it opens GetLinkPathActivity. Pressing
 * submit runs validate(). startTracking() then shows a progress dialog, starts the shared
 * GPSManager and spawns a thread that waits for satellites. On success that thread copies the form
 * and the coordinates into an EusFormData and runs a submit WebServiceTask. onTaskCompleted()
 * receives both kinds of task result by id: the submit result stores requestIds and customerId for
 * every later poll, while webserviceCallCount and initialWaitTime pace the polls.
 */
package com.evranor.ui;

import android.content.DialogInterface;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.view.Menu;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.taldatra.location.GPSManager;
import com.google.android.gms.maps.LocationSource;
import com.evranor.DataAccess.EusSettingsAccess;
import com.evranor.common.Alert;
import com.evranor.common.AppState;
import com.evranor.data.EusFormData;
import com.evranor.data.EusSettingsData;
import com.evranor.data.LinkPathData;
import com.evranor.manager.DatabaseManager;
import com.evranor.parser.EusFormParser;
import com.evranor.parser.GetEusPathParser;
import com.evranor.requests.WebServiceClientClass;
import com.evranor.requests.WebServiceMethod;
import com.evranor.task.WebServiceTask;
import com.evranor.utils.GeneralUtils;

import java.util.ArrayList;
import java.util.List;

public class EusFormActivity extends MainActivity implements View.OnClickListener, AdapterView.OnItemSelectedListener, LocationSource.OnLocationChangedListener, WebServiceTask.WebServiceTaskListener
{
	/**
	 * The task ids let onTaskCompleted() tell a submit result from a poll result, since both tasks
	 * report to this activity.
	 */
	private static final int TASK_ID_SUBMIT_EUS_FORM = 100;
	private static final int TASK_ID_EUS_PATH_RESULT = 101;
	/**
	 * Delay before the first poll after a submit; later polls use the 25-second value, so a run of
	 * empty polls spans 60 + 7 × 25 = 235 seconds of waiting.
	 */
	private static final int DEFAULT_GET_LINK_PATH_WAITING_MILLI = 60 * 1000;//one minute
	private static final int CHANGED_GET_LINK_PATH_WAITING_MILLI = 25 * 1000;//25 seconds
	private EditText etFirstName,etLastName,etStreetAddress,etState,etCity,etZip,etPhoneNumber;
	private EditText etEmailAddress,etComments;
	private Spinner spinnerCountry,spinnerState,spinnerContact,spinnerContactTime,spinnerHear;
	private String state = "";
	private String whereDidYouHear = "";
	/**
	 * Set from the submit result; callGetLinkPathResultService() polls only while this is non-null
	 * and non-empty, and sends it together with customerId on every poll.
	 */
	private String requestIds = null;
	private String customerId = null;
	private long initialWaitTime = DEFAULT_GET_LINK_PATH_WAITING_MILLI;
	/**
	 * Counts the empty poll results answered so far in the current run; it is reset to 0 on each
	 * submit result.
	 */
	private int webserviceCallCount = 0;
	/**
	 * Positions in the country spinner's list; onItemSelected() swaps in a state spinner only at
	 * these two positions, so they must match the order of that spinner's entries.
	 */
	private static final int CANADA_COUNTRY_POSITION=37;
	private static final int US_COUNTRY_POSITION=227;
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		setOrientation();
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_eus_form);
		initialization();
	}
	
	private void initialization()
	{
		etCity = (EditText)findViewById(R.id.etCity);
		etComments = (EditText)findViewById(R.id.etComments);
		etEmailAddress = (EditText)findViewById(R.id.etEmail);
		etFirstName = (EditText)findViewById(R.id.etFirstName);
		etLastName = (EditText)findViewById(R.id.etLastName);
		etPhoneNumber = (EditText)findViewById(R.id.etPhone);
		etState = (EditText)findViewById(R.id.etState);
		etStreetAddress = (EditText)findViewById(R.id.etStreetAddress);
		etZip = (EditText)findViewById(R.id.etZip);
		spinnerContact = (Spinner)findViewById(R.id.spinnerContact);
		spinnerContactTime = (Spinner)findViewById(R.id.spinnerContactTime);
		spinnerCountry = (Spinner)findViewById(R.id.spinnerCountry);
		spinnerHear = (Spinner)findViewById(R.id.spinnerHear);
		spinnerState = (Spinner)findViewById(R.id.spinnerState);
		// The country is preselected before the listener is attached; when the spinner reports
		// this selection, onItemSelected() fills spinnerState, which this method gives no adapter
		// of its own.
		spinnerCountry.setSelection(US_COUNTRY_POSITION); 
		spinnerCountry.setOnItemSelectedListener(this);
		// Each options call opens the database, reads one settings group and closes it again, so
		// setup runs three separate open/close cycles.
		setSpinner(spinnerContact, getContactMethod());
		setSpinner(spinnerContactTime, getTimeToContact());
		setSpinner(spinnerHear, getHearAbout());
		
		findViewById(R.id.btnSubmit).setOnClickListener(this);
		findViewById(R.id.ivLogout).setOnClickListener(this);
		try
		{
			// The login name is read inside try, so a null loginData or a missing view only prints
			// a stack trace and the screen still opens.
			TextView tvUserName=(TextView)findViewById(R.id.tvUserName);
			tvUserName.setText("Welcome, "+AppState.getInstance().loginData.fullName+"!");
		}
		catch (Exception er) 
		{
			er.printStackTrace();
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.eus_form, menu);
		return true;
	}

	@Override
	public void onClick(View v)
	{
		// Buttons are matched by comparing the clicked view with a fresh findViewById() lookup.
		if(v == findViewById(R.id.btnSubmit))
		{	
			// Validation must pass before any GPS work starts; if it fails, only a message is
			// shown and nothing is sent.
			if(validate())
			{
				startTracking();
			}
			else
			{
				GeneralUtils.displayMessage(this, "All fields are mandatory");
			}
		}
		else if(v == findViewById(R.id.ivLogout))
		{
			logoutAndExit();
		}
	}

	private boolean validate()
	{
		// Every text field except comments needs at least one non-blank character. The state rule
		// passes whenever spinnerState is not GONE, so positions 227 and 37 need no typed state,
		// while other countries need a non-blank etState. spinnerHear at position 0 fails, so its
		// first entry acts as a placeholder. The contact spinners are not checked.
		return (etFirstName.getText().toString().trim().length()>=1 &&
				etLastName.getText().toString().trim().length()>=1 &&
				etStreetAddress.getText().toString().trim().length()>=1 &&
				((spinnerState.getVisibility()!=View.GONE) || 
				(etState.getText().toString().trim().length()>0)) &&
				etCity.getText().toString().trim().length()>=1 &&
				etZip.getText().toString().trim().length()>=1 &&
				etPhoneNumber.getText().toString().trim().length()>=1 &&
				etEmailAddress.getText().toString().trim().length()>=1 &&
				spinnerHear.getSelectedItemPosition()>0);
	}

	@SuppressWarnings("unused")
	private Location getLocationFromAddress(String strAddress)
	{
		Geocoder geocoder=new Geocoder(this);
		List<Address>addresses=null;
		Location location;
		try
		{
			addresses=geocoder.getFromLocationName(strAddress, 5);
			if(addresses==null)
			{
				return null;
			}
			else
			{
				location=new Location(LocationManager.GPS_PROVIDER);
				try
				{
					Address location_address=addresses.get(0);
					location.setLatitude(location_address.getLatitude());
					location.setLongitude(location_address.getLongitude());
					return location;
				}
				catch(Exception er)
				{
					
				}
			}	
		}
		catch(Exception er)
		{
			
		}
		return null;
	}
	
	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position, long id)
	{
		if(parent == spinnerCountry)
		{
			// Positions 227 and 37 both switch to a state spinner and clear etState, so the field
			// starts empty if another country is picked later. Setting a new adapter also returns
			// the state selection to its first entry. Any other position shows etState and keeps
			// its text.
			if(position==US_COUNTRY_POSITION)
			{
				spinnerState.setVisibility(View.VISIBLE);
				etState.setVisibility(View.GONE);
				etState.setText("");   
				setSpinner(spinnerState, getResources().getStringArray(R.array.us_states));
			}
			else if(position==CANADA_COUNTRY_POSITION)
			{
				spinnerState.setVisibility(View.VISIBLE);
				etState.setVisibility(View.GONE);
				etState.setText("");   
				setSpinner(spinnerState, getResources().getStringArray(R.array.canada_states));
			}
			else
			{
				spinnerState.setVisibility(View.GONE);
				etState.setVisibility(View.VISIBLE);
			}
		}
	}

	/**
	 * Builds a fresh ArrayAdapter over the array on each call; setting it moves the spinner's
	 * selection back to position 0.
	 */
	private void setSpinner(Spinner spinner,String[] array)
	{
		ArrayAdapter<String> spinnerArrayAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, array);
		spinnerArrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinner.setAdapter(spinnerArrayAdapter);
	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) {}
	
	private String[] getHearAbout()
	{
		
		// Each returned row contributes its settingsName in the order returned; a null or empty
		// list falls back to R.array.array_hear_about.
		ArrayList<EusSettingsData> dataList=EusSettingsAccess.getEusSettings(DatabaseManager.getInstance(this).openDatabase(), 5);
		DatabaseManager.getInstance(this).closeDatabase();
		
		if(dataList!=null && dataList.size()>0)
		{
			String[] hear_about=new String[dataList.size()];
			int position=0;
			for(EusSettingsData settingsData:dataList)
			{
				hear_about[position]=settingsData.settingsName;
				position++;
			}
			return hear_about;
		}
		else
		{
			return getResources().getStringArray(R.array.array_hear_about);
		}
	}
	
	private String[] getTimeToContact()
	{
		// Same pattern with settings group 7 and the array_contact_time fallback.
		ArrayList<EusSettingsData> dataList=EusSettingsAccess.getEusSettings(DatabaseManager.getInstance(this).openDatabase(), 7);
		DatabaseManager.getInstance(this).closeDatabase();
		
		if(dataList!=null && dataList.size()>0)
		{
			String[] contact_time=new String[dataList.size()];
			int position=0;
			for(EusSettingsData settingsData:dataList)
			{
				contact_time[position]=settingsData.settingsName;
				position++;
			}
			return contact_time;
		}
		else
		{
			return getResources().getStringArray(R.array.array_contact_time);
		}
	}
	
	private String[] getContactMethod()
	{
		// Same pattern with settings group 6 and the array_contact fallback.
		ArrayList<EusSettingsData> dataList=EusSettingsAccess.getEusSettings(DatabaseManager.getInstance(this).openDatabase(), 6);
		DatabaseManager.getInstance(this).closeDatabase();
		
		if(dataList!=null && dataList.size()>0)
		{
			String[] contact_method=new String[dataList.size()];
			int position=0;
			for(EusSettingsData settingsData:dataList)
			{
				contact_method[position]=settingsData.settingsName;
				position++;
			}
			return contact_method;
		}
		else
		{
			return getResources().getStringArray(R.array.array_contact);
		}
	}

	@Override
	public void onBackPressed()
	{
		// super.onBackPressed() runs first, then moveToMapView() opens the map screen.
		super.onBackPressed();
		moveToMapView();
	}

	/**
	 * start thread to track GPS and call EUS web service
	 */
	private void startTracking()
	{
		// The dialog is shown and listening is started before the thread launches, so fixes can
		// arrive while the thread waits in waitForSatellites().
		showGpsTrackingProgressDialog();
		startGpsListening();
		Thread thread=new Thread(trackingThread, "Satellite Tracking Thread");
		thread.start();
	}
	
	/**
	 * 	GPS Tracking Thread
	 */
	private final Runnable trackingThread=new Runnable()
	{
		public void run()
		{
			// Looper.prepare() gives this worker thread a message queue; without it, new Handler()
			// below would throw, because a plain thread has no Looper.
			Looper.prepare();
			boolean result=waitForSatellites();
			// A false result is treated as no signal; stopping the listener and showing the alert
			// are posted to the UI thread because they touch dialogs.
			if(!result)//if result is false, means gps signal not found
			{
				runOnUiThread(new Runnable() 
				{
					@Override
					public void run() 
					{
						stopGpsListening();
						showGpsNotFoundAlert();
					}
				});
			}
			else
			{
				// Reached once a fix is available: the form values and GPSManager's current
				// latitude and longitude are copied into one EusFormData for the submit request.
				ProgressWindow.close();//cancel progress dialog
				//create request data
				final EusFormData data=new EusFormData();
				data.address=etStreetAddress.getText().toString();
				data.androidId=getAndroidId();
				data.city=etCity.getText().toString();
				data.comments=etComments.getText().toString();
				data.country=spinnerCountry.getSelectedItem().toString();
				data.email=etEmailAddress.getText().toString();
				data.firstName=etFirstName.getText().toString();
				data.howDidYouHear=spinnerHear.getSelectedItem().toString();
				data.lastName=etLastName.getText().toString();
				data.latitude=GPSManager.getInstance().getLatitude();
				data.longitude=GPSManager.getInstance().getLongitude();
				data.phone=etPhoneNumber.getText().toString();
				data.preferredMethod=spinnerContact.getSelectedItem().toString();
				
				// The visible state control decides the source: typed text for other countries, or
				// the spinner's item at positions 227 and 37.
				if(etState.getVisibility()==View.VISIBLE)
				{
					data.state=etState.getText().toString();
				}
				else
				{
					data.state=spinnerState.getSelectedItem().toString();
				}
				
				data.timeToContact=spinnerContactTime.getSelectedItem().toString();
				data.zip=etZip.getText().toString();
				final EusFormParser parser=new EusFormParser(EusFormActivity.this);
				WebServiceClientClass clientClass=new WebServiceClientClass();
				final WebServiceTask task=new WebServiceTask(EusFormActivity.this, clientClass, TASK_ID_SUBMIT_EUS_FORM, EusFormActivity.this);
				// This Handler is bound to the worker thread's Looper, so the posted block runs
				// only once Looper.loop() starts below; loop() keeps the thread alive until that
				// block calls quit().
				Handler handler=new Handler();
				handler.post(new Runnable() 
				{
					@Override
					public void run()
					{
						parser.data=data;
						task.execute(parser);
						// The task reports on the main thread, so this thread's loop ends here.
						Looper.myLooper().quit();
					}
				});
				Looper.loop();
			};
		}
	};
	
	/**
	 * show gps loading dialog for gps tracking
	 */
	private void showGpsTrackingProgressDialog()
	{
		ProgressWindow.show(this, "Tracking Satellite..");
	}
	
	/**
	 * stop gps listener
	 * set latitude and longitude values to zero
	 */
	private void stopGpsListening()
	{
		// Used both when no signal is found and by the alert's Cancel button, so Cancel runs it a
		// second time.
		ProgressWindow.close();
		GPSManager.getInstance().stopListening();
		GPSManager.getInstance().setLatitude(0);
		GPSManager.getInstance().setLongitude(0);
	}
	
	/**
	 * start gps listener 
	 * start loading dialog
	 */
	private void startGpsListening()
	{
		showGpsTrackingProgressDialog();
		GPSManager.getInstance().startListening(this);
	}
	
	/**
	 * alert Dialog when gps signal is not found
	 */
	private void showGpsNotFoundAlert()
	{
		// Retry restarts the whole sequence with a new dialog, listener and worker thread; Cancel
		// only stops listening and leaves the form as filled.
		Alert alert=new Alert(getString(R.string.app_name), getString(R.string.gps_not_found));
		alert.setPositiveButton("Retry", new DialogInterface.OnClickListener() 
		{
			@Override
			public void onClick(DialogInterface dialog, int which)
			{
				startTracking();
			}
		});
		alert.setNegativeButton("Cancel", new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface dialog, int which)
			{
				stopGpsListening();//stop tracking
			}
		});
		alert.show(this);
	}

	@Override
	public void onLocationChanged(Location location)
	{
		if(!isLocationTaken)
		{
			isLocationTaken=true;
			callEusWebService();
		}
	}
	
	private boolean isLocationTaken=false;
	
	private void callEusWebService()
	{
		
	}

	/**
	 * get android id
	 * @return android id
	 */
	private String getAndroidId()
	{
		// Returns the device's Settings.Secure.ANDROID_ID string, which is sent as data.androidId.
		return Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
	}

	@Override
	public String onDisplayMessage(int taskid)
	{
		// Every task id gets the same loading text.
		return getString(R.string.loading);
	}

	@Override
	public void onTaskCompleted(int taskid, WebServiceMethod method)
	{
		if(taskid==TASK_ID_SUBMIT_EUS_FORM)//EUS form submit WS call completed
		{
			// The cast relies on the submit task having been given an EusFormParser; the poll
			// branch likewise relies on a GetEusPathParser.
			EusFormParser parser=(EusFormParser)method;
			requestIds=parser.requestId;
			customerId=parser.customerId;
			// Each submission polls afresh: one minute first, up to 8 polls.
			webserviceCallCount=0;
			initialWaitTime=DEFAULT_GET_LINK_PATH_WAITING_MILLI;
			callGetLinkPathResultService();
		}
		else if(taskid==TASK_ID_EUS_PATH_RESULT)//EUS form delay WS call completed
		{
			GetEusPathParser parser=(GetEusPathParser)method;
			ArrayList<LinkPathData> list=parser.linkPathList;
			// A non-empty list ends polling; it is stored in AppState first so GetLinkPathActivity
			// can read it after the switch.
			if(list!=null && list.size()>0)
			{
				AppState.getInstance().linkPathList=list;
				moveToLinkPathResult();
			}
			else
			{
				// On an empty or null result, the count on entry is one less than the number of
				// polls made. Poll 1 arrives with 0 and raises it to 1, and so on up to poll 8,
				// which arrives with 7 and shows the message instead of starting a ninth. Every
				// retry waits 25 seconds.
				if(webserviceCallCount>=7)//stop call delay service
				{
					GeneralUtils.displayMessage(this,getString(R.string.no_information));
				}
				else
				{
					webserviceCallCount++;
					initialWaitTime=CHANGED_GET_LINK_PATH_WAITING_MILLI;
					callGetLinkPathResultService();
				}
			}
		}
	}
	
	/**
	 * move to link path result activity
	 */
	private void moveToLinkPathResult()
	{
		// finish() removes the form, so Back from the results screen does not return to it.
		Intent intent=new Intent(this,GetLinkPathActivity.class);
		startActivity(intent);
		finish();
	}
	
	/**
	 * call link path service with delay
	 */
	private void callGetLinkPathResultService()
	{
		// Without a request id there is nothing to poll, so only the no-information message
		// appears.
		if(requestIds!=null && requestIds.length()>0)//call the service only if a request id exists
		{
			ProgressWindow.show(this, getString(R.string.loading));
			// The Handler is bound to the calling thread's Looper. The delay is initialWaitTime:
			// 60 000 ms after a submit, 25 000 ms after an empty poll. Each poll builds a new
			// parser and task carrying requestIds and customerId.
			Handler handler=new Handler();
			handler.postDelayed(new Runnable()
			{
				@Override
				public void run()
				{
					GetEusPathParser parser=new GetEusPathParser(EusFormActivity.this);
					parser.linkIds=requestIds;
					parser.customerIds=customerId;
					WebServiceClientClass clientClass=new WebServiceClientClass();
					WebServiceTask task=new WebServiceTask(EusFormActivity.this, clientClass, TASK_ID_EUS_PATH_RESULT, EusFormActivity.this);
					task.execute(parser);
				}
			}, initialWaitTime);
		}
		else
		{
			GeneralUtils.displayMessage(this,getString(R.string.no_information));
		}
	}

	@Override
	public void onTaskCancelled(int taskid) {}
}

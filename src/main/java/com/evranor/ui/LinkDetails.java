/*
 * Shows the details of one link. The link id and name come from the launching Intent, and the
 * details are requested at once through LinkDetailsParser in a WebServiceTask. On completion the
 * response fills a grid of TextViews, each with its unit appended. A DownloadImageTask then
 * fetches the link image from its URL into an ImageView. The image task is kept in a field so
 * onDestroy can cancel it, and back navigation recreates LinkListActivity.
 */
package com.evranor.ui;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.evranor.common.AppState;
import com.evranor.data.LinkDetailsData;
import com.evranor.parser.LinkDetailsParser;
import com.evranor.requests.WebServiceClientClass;
import com.evranor.requests.WebServiceMethod;
import com.evranor.task.WebServiceTask;
import com.evranor.utils.MathUtil;

import java.io.InputStream;
import java.net.URL;

public class LinkDetails extends MainActivity implements
		WebServiceTask.WebServiceTaskListener {

	/**
	 * The only task id this screen starts, checked in onTaskCompleted.
	 */
	private static final int TASK_GET_LINK_DETAILS = 101;

	/**
	 * Defaults to 0 when the Intent has no "link_id"; it is sent unchanged as the request's
	 * itemId.
	 */
	private long linkId = 0;
	private String linkName = "";

	/**
	 * Because each concatenation starts with a String, this char is appended as the degree sign,
	 * not as its number: fromAzimuth "45" shows as "45 °".
	 */
	private static final char DEGREE_UNICODE = 0x00B0;

	@Override
	public void onCreate(Bundle savedInstanceState) {

		setOrientation();
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_link_details);

		initialization();
	}

	private void initialization() {

		// Both extras are put by LinkListActivity.moveToLinkDetailsActivity, which writes the id
		// as a long to match getLongExtra.
		linkId = getIntent().getLongExtra("link_id", 0);
		linkName = getIntent().getStringExtra("link_name");

		TextView tvUserName = (TextView) findViewById(R.id.tvUserName);
		tvUserName.setText("Welcome, "
				+ AppState.getInstance().loginData.fullName + "!");

		// After logoutAndExit this screen also finishes itself.
		findViewById(R.id.ivLogout).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {

						logoutAndExit();
						finish();
					}
				});

		// The request is sent on every onCreate, so a recreated activity downloads the details
		// again.
		getLinkDetails();

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.link_details, menu);
		return true;
	}

	/******************************************************************************
	 * Webservice call back methods
	 ******************************************************************************/

	private void getLinkDetails() {

		// accountId scopes the request to the user and itemId picks the link.
		LinkDetailsParser method = new LinkDetailsParser(this);
		method.accountId = AppState.getInstance().loginData.accountId;
		method.itemId = linkId;

		WebServiceClientClass clientClass = new WebServiceClientClass();

		WebServiceTask task = new WebServiceTask(this, clientClass,
				TASK_GET_LINK_DETAILS, this);

		task.execute(method);
	}

	@Override
	public String onDisplayMessage(int taskid) {
		return "Downloading link details..";
	}

	@Override
	public void onTaskCancelled(int taskid) {

	}

	@Override
	public void onTaskCompleted(int taskid, WebServiceMethod method) {

		if (taskid == TASK_GET_LINK_DETAILS) {

			// The cast relies on this id being used only for the LinkDetailsParser task started in
			// getLinkDetails.
			LinkDetailsParser linkDetailsParser = (LinkDetailsParser) method;
			setLinkDetails(linkDetailsParser.linkDetails);

		}
	}

	/******************************************************************************
	 * Local functions
	 ******************************************************************************/

	private void setLinkDetails(LinkDetailsData linkDetails) {

		// The title comes from the Intent, not from the response.
		TextView tvLinkName = (TextView) findViewById(R.id.tvLinkName);
		tvLinkName.setText(linkName);

		TextView tvFromSite = (TextView) findViewById(R.id.tvFromTower);
		tvFromSite.setText(linkDetails.fromSite);

		TextView tvFromHeight = (TextView) findViewById(R.id.tvFromHeight);
		// Response values are shown exactly as received, with only a space and a unit appended; no
		// rounding or formatting happens here.
		tvFromHeight.setText(linkDetails.fromHeight + " m");

		TextView tvFromAzimuth = (TextView) findViewById(R.id.tvFromAzimuth);
		tvFromAzimuth.setText(linkDetails.fromAzimuth + " " + DEGREE_UNICODE);

		TextView tvFromTilt = (TextView) findViewById(R.id.tvFromTilt);
		tvFromTilt.setText(linkDetails.fromTilt + " " + DEGREE_UNICODE);

		TextView tvToSite = (TextView) findViewById(R.id.tvToTower);
		tvToSite.setText(linkDetails.toSite);

		TextView tvToHeight = (TextView) findViewById(R.id.tvToHeight);
		tvToHeight.setText(linkDetails.toHeight + " m");

		TextView tvToAzimuth = (TextView) findViewById(R.id.tvToAzimuth);
		tvToAzimuth.setText(linkDetails.toAzimuth + " " + DEGREE_UNICODE);

		TextView tvToTilt = (TextView) findViewById(R.id.tvToTilt);
		tvToTilt.setText(linkDetails.toTilt + " " + DEGREE_UNICODE);

		TextView tvDistance = (TextView) findViewById(R.id.tvDistance);
		// Two lines, kilometres then miles: distance "10" gives 10 × 0.621371 = 6.21371, rounded
		// to 6.214, shown as "10 km" and "6.214 miles"; if conversion fails the second line is
		// empty.
		tvDistance.setText(linkDetails.distance + " km\n"
				+ convertKmToMiles(linkDetails.distance));

		TextView tvReceivedSignal = (TextView) findViewById(R.id.tvReceivedSignal);
		tvReceivedSignal.setText(linkDetails.receivedSignal + " dBm");

		TextView tvFromLatitude = (TextView) findViewById(R.id.tvFromLatitude);
		tvFromLatitude.setText(linkDetails.fromLatitude + " " + DEGREE_UNICODE);

		TextView tvFromLongitude = (TextView) findViewById(R.id.tvFromLongitude);
		tvFromLongitude.setText(linkDetails.fromLongitude + " "
				+ DEGREE_UNICODE);

		TextView tvToLatitude = (TextView) findViewById(R.id.tvToLatitude);
		tvToLatitude.setText(linkDetails.toLatitude + " " + DEGREE_UNICODE);

		TextView tvToLongitude = (TextView) findViewById(R.id.tvToLongitude);
		tvToLongitude.setText(linkDetails.toLongitude + " " + DEGREE_UNICODE);

		TextView tvFromGroundElevation = (TextView) findViewById(R.id.tvFromGroundElevation);
		tvFromGroundElevation.setText(linkDetails.fromGroundElevation + " m");

		TextView tvToGroundElevation = (TextView) findViewById(R.id.tvToGroundElevation);
		tvToGroundElevation.setText(linkDetails.toGroundElevation + " m");

		TextView tvTxPower = (TextView) findViewById(R.id.tvTxPower);
		tvTxPower.setText(linkDetails.txPower + " dBm");

		TextView tvLineLoss = (TextView) findViewById(R.id.tvLineLoss);
		tvLineLoss.setText(linkDetails.txLineLoss + " dB");

		TextView tvTxAntennaGain = (TextView) findViewById(R.id.tvTxAntennaGain);
		tvTxAntennaGain.setText(linkDetails.txAntennaGain + " dBi");

		TextView tvRxAntennaGain = (TextView) findViewById(R.id.tvRxAntennaGain);
		tvRxAntennaGain.setText(linkDetails.rxAntennaGain + " dBi");

		TextView tvRxLineLoss = (TextView) findViewById(R.id.tvRxLineLoss);
		tvRxLineLoss.setText(linkDetails.rxLineLoss + " dB");

		TextView tvSensitivity = (TextView) findViewById(R.id.tvRxSensitivity);
		tvSensitivity.setText(linkDetails.rxSensitivity + " dBm");

		TextView tvFreeSpaceLoss = (TextView) findViewById(R.id.tvFreeSpaceLoss);
		tvFreeSpaceLoss.setText(linkDetails.freeSpaceLoss + " dB");

		TextView tvObstuctionLoss = (TextView) findViewById(R.id.tvObstuctionLoss);
		tvObstuctionLoss.setText(linkDetails.obstructionLoss + " dB");

		TextView tvForestLoss = (TextView) findViewById(R.id.tvForestLoss);
		tvForestLoss.setText(linkDetails.forestLoss + " dB");

		TextView tvUrbanLoss = (TextView) findViewById(R.id.tvUrbanLoss);
		tvUrbanLoss.setText(linkDetails.urbanLoss + " dB");

		TextView tvStaticalLoss = (TextView) findViewById(R.id.tvStaticalLoss);
		tvStaticalLoss.setText(linkDetails.statisticalLoss + " dB");

		TextView tvTotalPathLoss = (TextView) findViewById(R.id.tvTotalPathLoss);
		tvTotalPathLoss.setText(linkDetails.totalPathLoss + " dB");

		TextView tvPrecision = (TextView) findViewById(R.id.tvPrecision);
		tvPrecision.setText(linkDetails.precision + " m");

		TextView tvFrequency = (TextView) findViewById(R.id.tvFrequency);
		tvFrequency.setText(linkDetails.frequency + " MHz");

		TextView tvRadiatedPower = (TextView) findViewById(R.id.tvRadiatedPower);
		tvRadiatedPower.setText(linkDetails.radiatedPower + " W");

		TextView tvSystemGain = (TextView) findViewById(R.id.tvSystemGain);
		tvSystemGain.setText(linkDetails.systemGain + " dB");

		TextView tvLiability = (TextView) findViewById(R.id.tvLiability);
		tvLiability.setText(linkDetails.requiredReliability + " %");

		TextView tvfadeMargin = (TextView) findViewById(R.id.tvfadeMargin);
		tvfadeMargin.setText(linkDetails.fadeMargin + " dB");

		// The task is stored in the field before execute so onDestroy can cancel it later.
		task = new DownloadImageTask(
				(ImageView) findViewById(R.id.ivLink));

		task.execute(linkDetails.imageUrl);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		// Only a running download is cancelled; with cancel(true) AsyncTask skips onPostExecute,
		// so the ImageView of a destroyed activity is not touched.
		if (task != null && task.getStatus() == AsyncTask.Status.RUNNING)
			task.cancel(true);

	}

	/**
	 * Null until setLinkDetails runs, which is why onDestroy checks it first.
	 */
	private DownloadImageTask task;

	@Override
	public void onBackPressed() {
		// super.onBackPressed finishes this screen; the list is then started explicitly because
		// LinkListActivity finished itself when it opened this one.
		super.onBackPressed();
		moveBack();
	}

	private void moveBack() {

		Intent intent = new Intent(LinkDetails.this, LinkListActivity.class);
		startActivity(intent);
		setActivityLeaveAnimation();
		finish();

	}

	/**
	 * Returns "" for null or empty input, and also when parsing or rounding throws, since the
	 * exception is swallowed.
	 */
	private String convertKmToMiles(String val){
		
		String miles = "";
		if(val != null){
			try{
				if(val.length() > 0){
					// 1 km = 0.621371 miles, rounded to 3 decimals
					double value = MathUtil.roundDecimal(MathUtil.parseDouble(val) * 0.621371, 3);
					miles = value+" miles";
				}
			}catch(Exception  er){
				
			}
		}
		
		return miles;
	}
	
	/**
	 * Loads a bitmap from the first URL passed to execute, and sets it on the given ImageView in
	 * onPostExecute.
	 */
	private class DownloadImageTask extends AsyncTask<String, Void, Bitmap> {
		
		private ImageView bmImage;

		public DownloadImageTask(ImageView bmImage) {
			this.bmImage = bmImage;
		}

		@Override
		protected Bitmap doInBackground(String... urls) {
			Bitmap bitmap = null;
			// A failed fetch or decode leaves the result null, which clears the ImageView.
			try (InputStream in = new URL(urls[0]).openStream()) {
				bitmap = BitmapFactory.decodeStream(in);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return bitmap;
		}

		@Override
		protected void onPostExecute(Bitmap result) {
			bmImage.setImageBitmap(result);
		}
	}

}

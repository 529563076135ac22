/*
 * Shows the link path results held in AppState.linkPathList, one ViewPager page per LinkPathData,
 * along with a welcome line from AppState's loginData and a logout button. Each page is inflated
 * on demand. It is filled with the from and to tower values, the distance in km and miles, the
 * received signal and the link image. Back returns to the map view.
 */
package com.evranor.ui;

import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.evranor.common.AppState;
import com.evranor.data.LinkPathData;
import com.evranor.data.LoginData;
import com.evranor.utils.ImageLoader;
import com.evranor.utils.MathUtil;

import java.util.ArrayList;

public class GetLinkPathActivity extends MainActivity implements View.OnClickListener
{
	private LoginData loginData=null;
	private ViewPager pager = null;
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		setOrientation();
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_get_link_path);
		initialization();
	}

	private void initialization()
	{
		// loginData and linkPathList must both be set in AppState before this screen starts; the
		// pager adapter calls size() on the list directly.
		loginData=AppState.getInstance().loginData;
		TextView tvUserName=(TextView)findViewById(R.id.tvUserName);
		tvUserName.setText("Welcome, "+loginData.fullName+"!");
		findViewById(R.id.ivLogout).setOnClickListener(this);
		pager=(ViewPager)findViewById(R.id.pager);
		pager.setAdapter(new LinkPathPager(AppState.getInstance().linkPathList));
	}

	@Override
	public void onClick(View view)
	{
		if(view==findViewById(R.id.ivLogout))
		{
			logoutAndExit();
		}
	}
	
	/**
	 * convert km to miles
	 * @param val distance in km
	 * @return distance in miles
	 */
	private String convertKmToMiles(String val)
	{
		// A null, empty or unparsable input yields an empty string, because any exception is
		// caught and ignored.
		String result="";
		try
		{
			if(val!=null && val.length()>0)
			{
				// Kilometres times 0.621371 gives miles: "10" becomes 6.21371 before
				// roundDecimal(value, 3). The result is the double's text followed by " miles".
				double value=0.621371*MathUtil.parseDouble(val);
				value=MathUtil.roundDecimal(value, 3);
				result=value+" miles";
			}
		}
		catch(Exception er)
		{
			
		}
		return result;
	}
	
	@Override
	public void onBackPressed()
	{
		super.onBackPressed();
		moveToMapView();
	}
	
	/**
	 * Link path Pager
	 *
	 */
	class LinkPathPager extends PagerAdapter
	{
		/**
		 * Holds the list that was passed in, not a copy, so the page count and page contents
		 * follow that list.
		 */
		private ArrayList<LinkPathData> list=null;
		
		public LinkPathPager(ArrayList<LinkPathData> list)
		{
			this.list=list;
		}
		
		@Override
		public int getCount()
		{
			return list.size();
		}
		
		@Override
		public boolean isViewFromObject(View view, Object object)
		{
			// instantiateItem() returns the page view itself as the key, so an identity comparison
			// is enough.
			return view == object;
		}
		
		@Override
		public Object instantiateItem(ViewGroup container, int position)
		{
			// The page is inflated without a parent and added to the pager by hand; destroyItem()
			// removes the same view when the pager drops the page.
			View view=getLayoutInflater().inflate(R.layout.layout_link_path_result, null);
			setData(view,position);
			((ViewPager) container).addView(view);
			return view;
		}
		
		@Override
		public void destroyItem(ViewGroup container, int position, Object object)
		{
			((ViewPager) container).removeView((View) object);
		}
		
		public void setData(View view,int position)
		{
			LinkPathData data=list.get(position);
			((TextView)view.findViewById(R.id.tvLinkName)).setText(data.linkName);
			((TextView)view.findViewById(R.id.tvFromTower)).setText(data.fromName);
			((TextView)view.findViewById(R.id.tvFromLatitude)).setText(data.fromLatitude);
			((TextView)view.findViewById(R.id.tvFromLongitude)).setText(data.fromLongitude);
			((TextView)view.findViewById(R.id.tvFromGroundElevation)).setText(data.fromGroundElevation);
			((TextView)view.findViewById(R.id.tvFromHeight)).setText(data.fromAntennaHeight);
			((TextView)view.findViewById(R.id.tvFromAzimuth)).setText(data.fromAzimuth);
			((TextView)view.findViewById(R.id.tvFromTilt)).setText(data.fromTilt);
			((TextView)view.findViewById(R.id.tvToTower)).setText(data.toName);
			((TextView)view.findViewById(R.id.tvToLatitude)).setText(data.toLatitude);
			((TextView)view.findViewById(R.id.tvToLongitude)).setText(data.toLongitude);
			((TextView)view.findViewById(R.id.tvToGroundElevation)).setText(data.toGroundElevation);
			((TextView)view.findViewById(R.id.tvToHeight)).setText(data.toAntennaHeight);
			((TextView)view.findViewById(R.id.tvToAzimuth)).setText(data.toAzimuth);
			((TextView)view.findViewById(R.id.tvToTilt)).setText(data.toTilt);
			// The distance shows on two lines, the km value and then its miles form; the second
			// line is empty when the conversion yields "".
			String distance=data.distance+" km\n"+convertKmToMiles(data.distance);
			((TextView)view.findViewById(R.id.tvDistance)).setText(distance);
			((TextView)view.findViewById(R.id.tvReceivedSignal)).setText(data.receivedSignal);
			ImageView imgMap=(ImageView)view.findViewById(R.id.ivLink);
			// A new ImageLoader is created for every page that is instantiated.
			ImageLoader imageLoader = new ImageLoader(GetLinkPathActivity.this);
			imageLoader.DisplayImage(data.linkImage, 0, imgMap);
		}
	}
}

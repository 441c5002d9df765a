/*
 * Binds a list of RowItem vehicles into list rows and formats times for display. getView inflates
 * a row only when no recycled view is given, keeps its child views in a ViewHolder stored as the
 * view's tag, and then on every call fills in number, speed, status, time and location. It also
 * colours the row green or red by engine status. Five views in each row report clicks through one
 * customButtonListener callback with the row's vehicle id and number, and they do nothing until
 * setCustomButtonListner has been called. timeDate and timeDateTest write a shifted time into a
 * given TextView, and onFocusChanged records a row's on-screen position in p.
 */
package com.prirotor.android;

import android.content.Context;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Point;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

public class CustomListAdopter extends BaseAdapter
{


	/**
	 * Screen position last captured by onFocusChanged; it is null until that first runs and is
	 * replaced by a new Point on each call.
	 */
	Point p;
	Context context;
	List<RowItem> rowItems;
	View.OnClickListener listenerbtn;
	/**
	 * Receives every click from a row; it stays null until setCustomButtonListner is called, and
	 * the click handlers skip the call while it is null.
	 */
	customButtonListener customListner;

	/**
	 * Both fonts are loaded again from assets each time a new row view is inflated, and the last
	 * ones loaded stay in these fields.
	 */
	Typeface heading;/* heading */
	Typeface backButtonTextHeading;/* backButton & Text */

	/**
	 * All four gradient colours are assigned on every getView call before they are used, so their
	 * starting values never matter.
	 */
	private int onColorStartGradient; // from color
	private int onColorEndGradient; // hex color to
	private int offColorStartGradient; // from color
	private int offColorEndGradient; // hex color to

	/**
	 * One callback serves the menu, call, location, time and row-background clicks; the View
	 * argument tells them apart.
	 */
	public interface customButtonListener {
		public void onButtonClickListner(View v, String vehicleId, String vehicleNo);
	}

	public void setCustomButtonListner(customButtonListener listener) {
		this.customListner = listener;
	}


	/**
	 * The list is held by reference, so the count and lookups follow any later changes made to it.
	 */
	public CustomListAdopter(Context context, List<RowItem> items)
	{
		this.context = context;
		this.rowItems = items;
	}

	@Override
	public int getCount()
	{
		return rowItems.size();
	}

	@Override
	public Object getItem(int position)
	{
		return rowItems.get(position);
	}

	@Override
	public long getItemId(int position)
	{
		// indexOf finds the item again by equals, so the id matches the position only while no
		// earlier item is equal to it; equal items all get the index of the first one.
		return rowItems.indexOf(getItem(position));
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		LayoutInflater mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		ViewHolder viewHolder;
		// Only a fresh row does the view lookups and font setup; a recycled one reuses the holder
		// kept in its tag.
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.list_of_vehicle_layout_content, null);
			viewHolder = new ViewHolder();

			viewHolder.mainListPopUpViewLayout = (LinearLayout) convertView.findViewById(R.id.mainListPopUpViewLayout);

			/* Fetching Header Font from Assets */
			heading = Typeface.createFromAsset(context.getAssets(), "arial.ttf");
			/* Fetching Button & All Text Font from Assets */
			backButtonTextHeading = Typeface.createFromAsset(context.getAssets(), "alte-haas-grotesk.regular.ttf");

			viewHolder.statusIcon = (TextView) convertView.findViewById(R.id.textViewChangeIconColorHomeActivity);
			viewHolder.vehicleNumber = (TextView) convertView.findViewById(R.id.textViewVehicleNumberHomeActivity);
			viewHolder.vehicleStatus = (TextView) convertView.findViewById(R.id.textViewCurrentStatusActivity);
			viewHolder.vehicleSpeed = (TextView) convertView.findViewById(R.id.textViewCurrentSpeedActivity);
			viewHolder.vehicleLocation = (TextView) convertView.findViewById(R.id.textViewCurrentLocationHomeActivity);
			viewHolder.vehicleCurrentTime = (TextView) convertView.findViewById(R.id.textViewCurrentTimeHomeActivity);
			viewHolder.textViewBracket1 = (TextView) convertView.findViewById(R.id.textViewBracket1HomeActivity);
			viewHolder.textViewBracket2 = (TextView) convertView.findViewById(R.id.textViewBracket2HomeActivity);
			viewHolder.textViewGap1 = (TextView) convertView.findViewById(R.id.textViewGapSymbolHomeActivity);
			viewHolder.menuButton = (ImageView) convertView.findViewById(R.id.menuButtonOnPopup);
			viewHolder.callButtonNew = (ImageView) convertView.findViewById(R.id.callButtonOnCell);

			// Font Settings
			viewHolder.statusIcon.setTypeface(ListOfVehiclesMainClass.font);
			viewHolder.vehicleNumber.setTypeface(heading);
			viewHolder.vehicleStatus.setTypeface(heading);
			viewHolder.textViewBracket1.setTypeface(heading);
			viewHolder.textViewBracket2.setTypeface(heading);
			viewHolder.textViewGap1.setTypeface(heading);
			// Location and time keep the typeface given by the layout.
			viewHolder.vehicleSpeed.setTypeface(backButtonTextHeading);

			convertView.setTag(viewHolder);
		}else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		// The item is final so the click listeners below can capture it; they are replaced on
		// every bind, so a recycled view reports the row it now shows.
		final RowItem rowItem = (RowItem)getItem(position);

		viewHolder.vehicleNumber.setText(rowItem.getVehicleNo());
		viewHolder.vehicleStatus.setText(rowItem.getVehicleStatus());

		// Math.floor keeps a double, so "42.7" shows as "42.0". A speed that is no number, such as
		// a null or empty one from the server, shows as nothing.
		try {
			final Double speedd = Double.parseDouble(rowItem.getVehicleSpeed());
			viewHolder.vehicleSpeed.setText(Math.floor(speedd) +"");
		} catch (NumberFormatException e) {
			viewHolder.vehicleSpeed.setText("");
		}

		viewHolder.vehicleCurrentTime.setText(rowItem.getVehicleCurrentTime());

		viewHolder.menuButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (customListner != null) {
					customListner.onButtonClickListner(v, rowItem.getVehicleId(), rowItem.getVehicleNo());
				}
			}
		});

		viewHolder.callButtonNew.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (customListner != null) {
					customListner.onButtonClickListner(v, rowItem.getVehicleId(), rowItem.getVehicleNo());
				}
			}
		});

		// These colours are set again on every bind so that both branches below always start from
		// the same values.
		onColorEndGradient = Color.parseColor("#008f0b"); // green
		onColorStartGradient = Color.parseColor("#79be80"); // green

		offColorEndGradient = Color.parseColor("#bc1320"); // red
		offColorStartGradient = Color.parseColor("#d98288"); // red


		// Only the exact, case-sensitive string "true" selects green; any other value, such as
		// "TRUE" or "false", selects red. The engine status must not be null, since equals is
		// called on it.
		if(rowItem.getVehicleEngineStatus().equals("true"))
		{
			// The gradient runs vertically from y 0 to 50 pixels, from the light start colour at
			// the top to the dark end colour. With CLAMP, any part of the glyphs below 50 keeps
			// the end colour.
			Shader textShader = new LinearGradient(0, 0, 0, 50,new int[] {
					onColorStartGradient, onColorEndGradient }, new float[] { 0,
					1 }, Shader.TileMode.CLAMP);

			// A recycled row may still carry the red gradient, so the green one replaces it
			viewHolder.statusIcon.getPaint().setShader(textShader);
			viewHolder.statusIcon.setTextColor(Color.parseColor("#3CB478"));
			viewHolder.textViewGap1.setTextColor(Color.parseColor("#31b55f"));
			viewHolder.textViewBracket1.setTextColor(Color.parseColor("#31b55f"));
			viewHolder.textViewBracket2.setTextColor(Color.parseColor("#31b55f"));
			viewHolder.vehicleSpeed.setTextColor(Color.parseColor("#31b55f"));
			viewHolder.vehicleStatus.setTextColor(Color.parseColor("#31b55f"));

		}
		else{
			Shader textShader = new LinearGradient(0, 0, 0, 50,	new int[] {
					offColorStartGradient, offColorEndGradient }, new float[] { 0,
					1 }, Shader.TileMode.CLAMP);

			viewHolder.statusIcon.getPaint().setShader(textShader);
			viewHolder.textViewGap1.setTextColor(Color.parseColor("#ff0019"));
			viewHolder.textViewBracket1.setTextColor(Color.parseColor("#ff0019"));
			viewHolder.textViewBracket2.setTextColor(Color.parseColor("#ff0019"));
			viewHolder.vehicleSpeed.setTextColor(Color.parseColor("#ff0019"));
			viewHolder.vehicleStatus.setTextColor(Color.parseColor("#ff0019"));

		}

		// The raw status text set earlier is replaced here: exactly "true" shows ON, and anything
		// else shows OFF.
		if(rowItem.getVehicleStatus().equals("true"))
		{
			viewHolder.vehicleStatus.setText("ON");
		}
		else{
			viewHolder.vehicleStatus.setText("OFF");
		}

		viewHolder.vehicleCurrentTime.setText(rowItem.getVehicleCurrentTime());

		// A location counts as missing when it is null, empty or the text "null" in any case. In
		// both cases the time just written to vehicleCurrentTime is appended in brackets, e.g.
		// "Main Rd" and "10:15" give "Main Rd (10:15)".
		if(!(rowItem.getVehicleLocation() != null && !rowItem.getVehicleLocation().isEmpty() && !rowItem.getVehicleLocation().equalsIgnoreCase("null")))
		{
			viewHolder.vehicleLocation.setText("Not Available (" + viewHolder.vehicleCurrentTime.getText().toString() +")");
		}
		else{
			viewHolder.vehicleLocation.setText(rowItem.getVehicleLocation()+" ("+viewHolder.vehicleCurrentTime.getText().toString() +")");
		}

		viewHolder.vehicleLocation.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (customListner != null) {
					customListner.onButtonClickListner(v, rowItem.getVehicleId(), rowItem.getVehicleNo());
				}
			}
		});

		viewHolder.vehicleCurrentTime.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (customListner != null) {
					customListner.onButtonClickListner(v, rowItem.getVehicleId(), rowItem.getVehicleNo());
				}
			}
		});

		viewHolder.mainListPopUpViewLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (customListner != null) {
					customListner.onButtonClickListner(v, rowItem.getVehicleId(), rowItem.getVehicleNo());
				}
			}
		});

		return convertView;
	}

	/**
	 * Caches one row's child views so a recycled row skips findViewById; it is filled once per
	 * inflation and read back from the tag.
	 */
	public class ViewHolder
	{
		TextView statusIcon;
		TextView vehicleNumber;
		TextView vehicleStatus;
		TextView vehicleSpeed;
		TextView vehicleLocation;
		TextView vehicleCurrentTime;
		TextView textViewBracket1;
		TextView textViewBracket2;
		ImageView menuButton;
		ImageView callButtonNew;
		TextView textViewGap1;
		LinearLayout mainListPopUpViewLayout;
	}

	/**
	 * Expects at least three space-separated parts: date, "HH:MM" and an AM/PM marker. It shifts
	 * the time by 5 h 30 min using HHMM arithmetic, with an hour of 12 counted as 0. For "10:15",
	 * 1015 + 530 = 1545, giving hr 15 and mm 45. Since 15 is not in 1..11, it becomes 3 and the
	 * marker flips.
	 */
	public void timeDate(String data, TextView tv) {
		String date[] = data.split(" ");
		// Only the HHMM number of the second part is used. % 1200 maps 12:xx to 0xx, so "12:10"
		// gives 10 + 530 = 540. The sum lies between 530 and 1729, so it always has at least three
		// digits and the substrings below always find two minute digits.
		int hours = 530 + Integer.parseInt(date[1].replace(":", "")) % 1200;
		String min = (hours + "").substring((hours + "").length() - 2);
		String hrs = (hours + "").substring(0, (hours + "").length() - 2);
		int mm = Integer.parseInt(min);
		int hr = Integer.parseInt(hrs);
		if (mm < 60) {
			// Hours 1 to 11 keep the marker. Because the sum is at least 530, hr is at least 5, so
			// the else branch covers 12 to 17: 12 stays 12, higher hours lose 12, and both flip
			// the marker.
			if (hr < 12 && hr > 0) {
				// The marker follows the minutes directly and two spaces come before the date,
				// e.g. "3:45PM  " then the date.
				tv.setText(hr + ":" + mm + date[2] + "  " + date[0]);
			} else {
				hr = hr > 12 ? hr - 12 : hr;
				tv.setText(hr + ":" + mm + (date[2].equals("AM") ? "PM" : "AM")
						+ "  " + date[0]);
			}
		} else {
			// Carries minutes past 59 into the hour. "10:45" gives 1575, so mm 75 becomes 15 and
			// hr 15 becomes 16, which drops to 4. Minutes are printed without zero padding, so 5
			// shows as "5", not "05".
			mm = mm - 60;
			hr = hr + 1;
			// For "6:30", 1160 gives mm 60 and hr 11, which carry to mm 0 and hr 12; 12 is kept
			// and the marker flips.
			if (hr < 12 && hr > 0) {
				tv.setText(hr + ":" + mm + date[2] + "  " + date[0]);
			} else {
				hr = hr > 12 ? hr - 12 : hr;
				tv.setText(hr + ":" + mm + (date[2].equals("AM") ? "PM" : "AM")
						+ "  " + date[0]);
			}
		}
	}

	/**
	 * Applies the same 5 h 30 min shift as timeDate, but splits the sum by its digit count and
	 * reduces hours above 12 with % 12 instead of subtracting 12.
	 */
	public void timeDateTest(String data, TextView tv) {
		String date[] = data.split(" ");
		int hours = 5 * 100 + 30 + Integer.parseInt(date[1].replace(":", "")) % 1200;
		// A three-digit sum (530 to 999) has a one-digit hour, e.g. 845 gives hr 8 and mm 45; a
		// longer sum takes its first two digits as the hour.
		if ((hours + "").length() == 3) {
			String min = (hours + "").substring(1);
			String hrs = (hours + "").substring(0, 1);
			int mm = Integer.parseInt(min);
			int hr = Integer.parseInt(hrs);
			if (mm < 60) {
				if (hr < 12 && hr > 0) {
					tv.setText(hr + ":" + mm + date[2] + "  " + date[0]);
				} else if (hr == 12) {
					// Hour 12 keeps its value but flips the marker.
					tv.setText(hr + ":" + mm + (date[2].equals("AM") ? "PM" : "AM")
							+ "  " + date[0]);
				} else {
					// Hours above 12 wrap, e.g. 15 % 12 = 3, and also flip the marker.
					hr = hr % 12;
					tv.setText(hr + ":" + mm + (date[2].equals("AM") ? "PM" : "AM")
							+ "  " + date[0]);
				}
			} else {
				mm = mm - 60;
				// In the one-digit case hr is at most 9 before the carry, so it reaches at most 10
				// and only the first branch below is taken.
				hr = hr + 1;
				if (hr < 12 && hr > 0) {
					tv.setText(hr + ":" + mm + date[2] + "  " + date[0]);
				} else if (hr == 12) {
					tv.setText(hr + ":" + mm + (date[2].equals("AM") ? "PM" : "AM")
							+ "  " + date[0]);
				} else {
					hr = hr % 12;
					tv.setText(hr + ":" + mm + (date[2].equals("AM") ? "PM" : "AM")
							+ "  " + date[0]);
				}
			}
		} else {
			// Four-digit sums run from 1000 to 1729, so hr is 10 to 17 before any carry.
			String min = (hours + "").substring(2);
			String hrs = (hours + "").substring(0, 2);
			int mm = Integer.parseInt(min);
			int hr = Integer.parseInt(hrs);
			if (mm < 60) {
				if (hr < 12 && hr > 0) {
					tv.setText(hr + ":" + mm + date[2] + "  " + date[0]);
				} else if (hr == 12) {
					tv.setText(hr + ":" + mm + (date[2].equals("AM") ? "PM" : "AM")
							+ "  " + date[0]);
				} else {
					hr = hr % 12;
					tv.setText(hr + ":" + mm + (date[2].equals("AM") ? "PM" : "AM")
							+ "  " + date[0]);
				}
			} else {
				mm = mm - 60;
				// For example, 1575 gives mm 75 and hr 15, carried to 15 and 16, which % 12 turns
				// into 4 with the marker flipped.
				hr = hr + 1;
				if (hr < 12 && hr > 0) {
					tv.setText(hr + ":" + mm + date[2] + "  " + date[0]);
				} else if (hr == 12) {
					tv.setText(hr + ":" + mm + (date[2].equals("AM") ? "PM" : "AM")
							+ "  " + date[0]);
				} else {
					hr = hr % 12;
					tv.setText(hr + ":" + mm + (date[2].equals("AM") ? "PM" : "AM")
							+ "  " + date[0]);
				}
			}
		}
	}

	/**
	 * Keeps in p where the vehicle number of the given row view stands on the screen.
	 */
	public void onFocusChanged(View convertView) {
		int viewLocation[] = new int[2];
		// The view must come from getView, whose tag holds the ViewHolder; a view with any other
		// tag fails here.
		ViewHolder viewholder = (ViewHolder) convertView.getTag();
		viewholder.vehicleNumber
				.getLocationOnScreen(viewLocation);
		// getLocationOnScreen gives pixel offsets from the screen's top-left corner.
		p = new Point();
		p.x = viewLocation[0];
		p.y = viewLocation[1];
	}

}

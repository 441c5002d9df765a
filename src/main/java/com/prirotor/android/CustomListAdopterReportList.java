/*
 * Shows a list of ReportsItem events, one row per item, each with an event label and an address.
 * getView inflates a row only when no recycled view is given, keeps its two text views in a
 * ViewHolder stored as the tag, and then fills them for the item at that position. Known event
 * codes, matched ignoring case, become readable labels, and unknown ones are shown as given, each
 * followed by the timestamp on a second line.
 */
package com.prirotor.android;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

public class CustomListAdopterReportList extends BaseAdapter
{

	Context context;
	List<ReportsItem> reportList;


	/**
	 * The list is held by reference, so the count and lookups follow any later changes made to it.
	 */
	public CustomListAdopterReportList(Context context, List<ReportsItem> items)
	{
		this.context = context;
		this.reportList = items;
	}

	@Override
	public int getCount()
	{
		return reportList.size();
	}

	@Override
	public Object getItem(int position)
	{
		return reportList.get(position);
	}

	@Override
	public long getItemId(int position)
	{
		// The item is found again by equals, so equal reports all share the index of the first
		// one.
		return reportList.indexOf(getItem(position));
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		LayoutInflater mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		ViewHolder viewHolder;

		// Only a fresh row inflates and looks up its views; a recycled one takes its holder back
		// from the tag.
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.list_of_report_content_layout, null);
			viewHolder = new ViewHolder();

			viewHolder.event = 			(TextView) 		convertView.findViewById(R.id.textViewReportListEventType);
			viewHolder.address = 		(TextView) 		convertView.findViewById(R.id.textViewReportListLocation);

			convertView.setTag(viewHolder);
		}else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		final ReportsItem rowItem = (ReportsItem)getItem(position);

		// Each known code gets a label with the timestamp on the line below, e.g. "SPEED_EXCEED"
		// shows "Over Speed" and then the time. The event type must not be null, since every test
		// calls a method on it.
		if(rowItem.getEventType().equalsIgnoreCase("ignition_off"))
		{
			viewHolder.event.setText("Ignition Off" +"\n"+rowItem.getTimeStamp());
		}
		else if(rowItem.getEventType().equalsIgnoreCase("ignition_on"))
		{
			viewHolder.event.setText("Ignition On" +"\n"+rowItem.getTimeStamp());
		}
		else if(rowItem.getEventType().equalsIgnoreCase("speed_exceed"))
		{
			viewHolder.event.setText("Over Speed"+"\n"+rowItem.getTimeStamp());
		}
		else if(rowItem.getEventType().equalsIgnoreCase("no_signal"))
		{
			viewHolder.event.setText("Not Reachable"+"\n"+rowItem.getTimeStamp());
		}
		else if(rowItem.getEventType().equalsIgnoreCase("deviation_from_route"))
		{
			viewHolder.event.setText("Deviation from route"+"\n"+rowItem.getTimeStamp());
		}
		else if(rowItem.getEventType().equalsIgnoreCase("power_on"))
		{
			viewHolder.event.setText("Power On" +"\n"+rowItem.getTimeStamp());
		}
		else if(rowItem.getEventType().equalsIgnoreCase("power_off"))
		{
			viewHolder.event.setText("Power Off" +"\n"+rowItem.getTimeStamp());
		}
		else if(rowItem.getEventType().equalsIgnoreCase("long_stoppage"))
		{
			viewHolder.event.setText("Long Stoppage" +"\n"+rowItem.getTimeStamp());
		}
		else if(rowItem.getEventType().equalsIgnoreCase("geo_facing_out"))
		{
			viewHolder.event.setText("Geo facing out" +"\n"+rowItem.getTimeStamp());
		}
		else if(rowItem.getEventType().equalsIgnoreCase("geo_facing_in"))
		{
			viewHolder.event.setText("Geo facing in" +"\n"+rowItem.getTimeStamp());
		}
		else
		{
			// Codes without a label fall through with their raw text, so they still appear.
			viewHolder.event.setText(rowItem.getEventType() +"\n"+rowItem.getTimeStamp());
		}


		// An address holding the text "null", in any case, shows a padded dash placeholder. The
		// address itself must not be null, since equalsIgnoreCase is called on it.
		if(rowItem.getAddress().equalsIgnoreCase("null"))
		{
			viewHolder.address.setText("              - -  ");
		}
		else
		{
			viewHolder.address.setText(rowItem.getAddress());
		}

		return convertView;
	}

	/**
	 * Per-row cache of the two text views, read back through the view's tag.
	 */
	public class ViewHolder
	{

		TextView event;
		TextView address;

	}
}

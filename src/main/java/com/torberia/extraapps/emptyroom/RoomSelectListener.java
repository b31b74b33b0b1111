/*
 * Records the room picked in the room spinner into the activity's selectedRoom. It reads from
 * whichever room adapter BuildingSelectListener last installed, so the search uses the current
 * building's list.
 */
package com.torberia.extraapps.emptyroom;

import android.view.View;
import android.widget.AdapterView;

class RoomSelectListener implements AdapterView.OnItemSelectedListener
{

	final Jwc_Zixishi_Activty activity;


	RoomSelectListener(Jwc_Zixishi_Activty activity)
	{
		this.activity = activity;
	}


	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position, long id)
	{
		activity.selectedRoom = (activity.roomAdapter.getItem(position)).toString();
	}


	@Override
	public void onNothingSelected(AdapterView<?> parent)
	{
	}

}

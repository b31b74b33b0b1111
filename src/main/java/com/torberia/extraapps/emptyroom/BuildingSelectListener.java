/*
 * Keeps the room spinner in step with the building spinner by updating the activity's chosen
 * building and giving the room spinner a new adapter over that building's rooms.
 */
package com.torberia.extraapps.emptyroom;

import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;

class BuildingSelectListener implements AdapterView.OnItemSelectedListener
{

	final Jwc_Zixishi_Activty activity;


	BuildingSelectListener(Jwc_Zixishi_Activty activity)
	{
		this.activity = activity;
	}


	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position, long id)
	{
		activity.selectedBuilding = activity.buildingAdapter.getItem(position);
		// The spinner position indexes roomsByBuilding directly, so its rows must stay in the same
		// order as the building list.
		activity.roomAdapter =
		new ArrayAdapter<String>(activity, android.R.layout.simple_spinner_item, activity.roomsByBuilding[position]);
		activity.roomSpinner.setAdapter(activity.roomAdapter);
	}


	@Override
	public void onNothingSelected(AdapterView<?> parent)
	{
	}

}

/*
 * Shows a choice list of Pair entries. An entry whose first value is "header1" or "header2"
 * becomes a section header with a fixed label. Every other entry becomes a radio row that is
 * checked when its second value equals currentTarget. Changing the target with setCurrentTarget
 * changes which row is checked.
 */
package com.elnefen.android.alarm.adapters;

import android.app.Activity;
import android.content.Context;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.RadioButton;
import android.widget.TextView;

import com.elnefen.android.alarm.HTVApplication;
import com.elnefen.android.alarm.R;

import java.util.List;

public class KeyValueChooserAdapter extends ArrayAdapter<Pair> {

	Context context;
	List<Pair> data;
	Object currentTarget;
	
	
	
	
	public Object getCurrentTarget() {
		return currentTarget;
	}




	/**
	 * Rows already drawn keep their checked state until the list draws them again.
	 */
	public void setCurrentTarget(Object currentTarget) {
		this.currentTarget = currentTarget;
	}




	public KeyValueChooserAdapter(Context context, int layoutResourceId, List<Pair> data, Object currentTarget) {
		super(context, layoutResourceId, data);
		this.context = context;
		this.data = data;
		this.currentTarget = currentTarget;
	}




	/**
	 * A fresh view is inflated on every call because a recycled view could be a header or a radio
	 * row, and the two use different layouts. first.toString() runs on every entry, so a null
	 * first value throws.
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewGroup v = (ViewGroup)convertView;
		// For example, a Pair whose first value is "header1" gets the download section label, and
		// one whose first value is "header2" gets the traditional sound label.
		if (data.get(position).first.toString().equals("header1")) {
			LayoutInflater inflater = ((Activity)context).getLayoutInflater();
			v = (ViewGroup)inflater.inflate(R.layout.soundheaderlist_item, parent, false);
			TextView row = (TextView)v.findViewById(R.id.chooseSoundsDownloadTextView);
			row.setText(HTVApplication.appContext().getString(R.string.chooseSoundDownloadLabelText));
			
			
		} else if (data.get(position).first.toString().equals("header2")) {
			LayoutInflater inflater = ((Activity)context).getLayoutInflater();
			v = (ViewGroup)inflater.inflate(R.layout.soundheaderlist_item, parent, false);
			TextView row = (TextView)v.findViewById(R.id.chooseSoundsDownloadTextView);
			row.setText(HTVApplication.appContext().getString(R.string.chooseSoundTraditionalLabelText));
			
			
		} else {

			LayoutInflater inflater = ((Activity)context).getLayoutInflater();
			v = (ViewGroup)inflater.inflate(R.layout.simple_row, parent, false);
			TextView row = (TextView)v.findViewById(R.id.rowTextView);
			RadioButton radio = (RadioButton)v.findViewById(R.id.rowRadioButton);
			row.setText(data.get(position).first.toString());
			// Uses the second value's equals, so a null second value on a non-header entry throws.
			// The checked state is set in both branches so each row reflects only its own match.
			if (data.get(position).second.equals(currentTarget)) {
				radio.setChecked(true);
			} else {
				radio.setChecked(false);
			}
			
		}
		

		return v;
	}




	
	
	
}

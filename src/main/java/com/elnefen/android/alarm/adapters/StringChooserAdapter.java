/*
 * Lists strings as text rows and shows in bold the entry equal to currentTarget. Recycled views
 * are reused as TextViews.
 */
package com.elnefen.android.alarm.adapters;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.elnefen.android.alarm.R;

import java.util.List;

public class StringChooserAdapter extends ArrayAdapter<String> {

	Context context;
	List<String> data;
	String currentTarget;
	
	
	
	public StringChooserAdapter(Context context, int layoutResourceId, List<String> data, String currentTarget) {
		super(context, layoutResourceId, data);
		this.context = context;
		this.data = data;
		this.currentTarget = currentTarget;
	}




	/**
	 * The typeface is reset to normal for non-matching rows, because a reused view may still be
	 * bold from an earlier position. Several rows can be bold when the list holds duplicates of
	 * the target.
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		TextView v = (TextView)convertView;
		if (v == null) {
			LayoutInflater inflater = ((Activity)context).getLayoutInflater();
			v = (TextView)inflater.inflate(R.layout.simple_row, parent, false);
		}
		
		v.setText(data.get(position));
		if (data.get(position).equals(currentTarget)) {
			v.setTypeface(null, Typeface.BOLD);
		} else {
			v.setTypeface(null, Typeface.NORMAL);
		}
		
		return v;
	}




	
	
	
}

/*
 * Lists sound names as text rows and shows in bold the one equal to currentSound. Recycled views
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

public class SoundChooserAdapter extends ArrayAdapter<String> {

	Context context;
	List<String> data;
	String currentSound;
	
	

	public SoundChooserAdapter(Context context, int layoutResourceId, List<String> data, String currentSound) {
		super(context, layoutResourceId, data);
		this.context = context;
		this.data = data;
		this.currentSound = currentSound;
	}




	/**
	 * The typeface is set in both branches because a recycled row would otherwise keep the bold
	 * style of the sound it showed before. A null entry would throw when compared.
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		TextView v = (TextView)convertView;
		if (v == null) {
			LayoutInflater inflater = ((Activity)context).getLayoutInflater();
			v = (TextView)inflater.inflate(R.layout.simple_row, parent, false);
		}
		
		v.setText(data.get(position));
		if (data.get(position).equals(currentSound)) {
			v.setTypeface(null, Typeface.BOLD);
		} else {
			v.setTypeface(null, Typeface.NORMAL);
		}
		
		return v;
	}




	
	
	
}

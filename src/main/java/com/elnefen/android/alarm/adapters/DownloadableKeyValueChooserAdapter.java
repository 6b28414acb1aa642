/*
 * Lists downloadable sounds by name, with a download button on rows whose sound is not yet
 * downloaded. Rows are reused when the list supplies a recycled view.
 */
package com.elnefen.android.alarm.adapters;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.elnefen.android.alarm.R;
import com.elnefen.android.alarm.core.HB_Sound;

import java.util.List;

public class DownloadableKeyValueChooserAdapter extends ArrayAdapter<HB_Sound> {

	Context context;
	List<HB_Sound> data;
	Object currentTarget;
	
	
	
	public DownloadableKeyValueChooserAdapter(Context context, int layoutResourceId, List<HB_Sound> data, Object currentTarget) {
		super(context, layoutResourceId, data);
		this.context = context;
		this.data = data;
		this.currentTarget = currentTarget;
	}




	/**
	 * Button visibility is set in both branches because a recycled row keeps the visibility left
	 * by its previous sound. The context must be an Activity, because the layout inflater is taken
	 * from it by a cast.
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewGroup v = (ViewGroup)convertView;
		if (v == null) {
			LayoutInflater inflater = ((Activity)context).getLayoutInflater();
			v = (ViewGroup)inflater.inflate(R.layout.download_row, parent, false);
		}
		TextView row = (TextView)v.findViewById(R.id.rowTextView);
		Button downloadButton = (Button)v.findViewById(R.id.rowImageView);
		row.setText(data.get(position).getName());
		if (data.get(position).isDownloaded()) {
			downloadButton.setVisibility(View.INVISIBLE);
		} else {
			downloadButton.setVisibility(View.VISIBLE);
		}
		

		return v;
	}




	
	
	
}

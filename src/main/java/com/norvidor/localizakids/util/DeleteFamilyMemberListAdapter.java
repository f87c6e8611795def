/*
 * Backs a list view with the given ListModel list, held by reference, so changes to that list show
 * after notifyDataSetChanged. getView reuses a recycled row when one is passed and rebinds every
 * view and the click listener, so a reused row never reports its old position.
 */
package com.norvidor.localizakids.util;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.norvidor.localizakids.DeleteFamilyMemberActivity;
import com.norvidor.localizakids.ListModel;
import com.norvidor.localizakids.R;

import java.util.ArrayList;

/**
 * Rows of image, name and date for the family members; the image side is 48 px times ratio. A
 * tapped row calls the activity's onItemClick with its position.
 */
public class DeleteFamilyMemberListAdapter extends BaseAdapter {

	/**
	 * Must be a DeleteFamilyMemberActivity, or the click's cast throws ClassCastException.
	 */
	private Activity activity;
	private ArrayList<ListModel> data;
	private double ratio;

	public DeleteFamilyMemberListAdapter(Activity activity, ArrayList<ListModel> data, double ratio) {
		this.activity = activity;
		this.data = data;
		this.ratio = ratio;
	}

	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public Object getItem(int position) {
		return data.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so ids shift when rows are removed.
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		View row = convertView;
		if (row == null) {
			row = LayoutInflater.from(activity).inflate(R.layout.delete_family_member_row, parent, false);
		}
		ListModel item = data.get(position);
		ImageView image = (ImageView) row.findViewById(R.id.rowImage);
		image.setImageDrawable(item.getImage());
		// Width and height get the same value, truncated by the cast: ratio 1.5 gives 72 px, and
		// 1.3 gives 62.4, so 62.
		image.getLayoutParams().width = image.getLayoutParams().height = (int) (48 * ratio);
		((TextView) row.findViewById(R.id.rowName)).setText(item.getName());
		((TextView) row.findViewById(R.id.rowDate)).setText(item.getData());
		row.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				((DeleteFamilyMemberActivity) activity).onItemClick(position);
			}
		});
		return row;
	}
}

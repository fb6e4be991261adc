/*
 * Renders a list of ContactStock objects into rows of listview_detail_tab_contact_list, showing
 * name, photo, company and id. Each row is inflated once and then recycled, with its four child
 * views cached in a ContactStockView holder stored as the row's tag.
 */
package com.example.glink;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

import garlatra.glink.R;

public class ContactListAdapter extends ArrayAdapter {

	 private final Activity activity;
		private final List stocks;

		/**
		 * The list is untyped, but getView casts each item to ContactStock, so it must hold only
		 * ContactStock objects.
		 */
		public ContactListAdapter(Activity act, List objects) {
			super(act, R.layout.listview_detail_tab_contact_list, objects);
			activity = act;
			stocks = objects;
		}

		@Override
		public View getView(int pos, View convertView, ViewGroup parent) {
			View rowView = convertView;

			ContactStockView sv;

			// A new row is inflated only when no recycled view is offered; otherwise the holder
			// saved in its tag avoids repeating the view lookups.
			if (rowView == null) {
				LayoutInflater inflater = activity.getLayoutInflater();
				rowView = inflater.inflate(
						R.layout.listview_detail_tab_contact_list, null);
				sv = new ContactStockView();

				sv.name = (TextView) rowView.findViewById(R.id.contact_name);
				
				
				sv.company = (TextView) rowView.findViewById(R.id.contact_company);
				sv.image = (ImageView) rowView.findViewById(R.id.imageView1);
				
				
				sv.id = (TextView) rowView.findViewById(R.id.contact_id);
				rowView.setTag(sv);
			} else {
				sv = (ContactStockView) rowView.getTag();
			}

			ContactStock currentStock = (ContactStock) stocks.get(pos);

			sv.name.setText(currentStock.getName());
			sv.image.setImageBitmap(currentStock.getPhoto());
			sv.company.setText(currentStock.getCompany());
			sv.id.setText(currentStock.getId());
			return rowView;
		}

		/**
		 * Holds one row's child views and is kept in that row's tag.
		 */
		protected static class ContactStockView {

			protected TextView name;
			protected ImageView image;
			protected TextView company;
			protected TextView id;
		}
	
}

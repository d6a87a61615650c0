/*
 * Spinner adapter that shows country names. Position 0 shows a select-a-country prompt. Every
 * other entry is split on commas, and its second field, or its only field, is taken as a country
 * code and shown as that country's display name. getView and getDropDownView produce the same
 * text, and each inflates a fresh row.
 */
package com.belmenix.audit.views.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.belmenix.audit.R;

import java.util.Locale;

public class CountryAdapter extends ArrayAdapter<String> {

	  private final Context context;
	  private final String[] values;

	  public CountryAdapter(Context context, String[] values) {
	    super(context, R.layout.list_item_country, values);
	    this.context = context;
	    this.values = values;
	  }

	  @Override
	  public View getView(int position, View convertView, ViewGroup parent) {
	    LayoutInflater inflater = (LayoutInflater) context
	        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	    // convertView is not reused, so every call inflates a new row.
	    View rowView = inflater.inflate(R.layout.list_item_country, parent, false);
	    TextView textView = (TextView) rowView.findViewById(R.id.list_item_country_tv);
	    // Position 0 is the prompt, so its value is never parsed; for "x,FR" the code FR is used,
	    // and for "FR" alone the whole entry is used.
	    if (position > 0) {
	    	String[] items = values[position].split(",");
	    	textView.setText(getCountryZipCode(items.length == 1 ? items[0] : items[1]).trim());
	    } else {
	    	textView.setText(context.getString(R.string.select_a_country));
	    }

	    return rowView;
	  }
	  
	  @Override
	  public View getDropDownView(int position, View convertView,
	      ViewGroup parent) {
	    LayoutInflater inflater = (LayoutInflater) context
	        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	    View rowView = inflater.inflate(R.layout.list_item_country, parent, false);
	    TextView textView = (TextView) rowView.findViewById(R.id.list_item_country_tv);
	    if (position > 0) {
	    	String[] items = values[position].split(",");
	    	if (items.length == 1) {
	    		textView.setText(getCountryZipCode(items[0]).trim());
	    	} else {
	    		textView.setText(getCountryZipCode(items[1]).trim());
	    	}
	    } else {
	    	textView.setText(context.getString(R.string.select_a_country));
	    }

	    return rowView;
	  }
	  
	  /**
	   * Builds a Locale with no language and the code as its region, so getDisplayCountry returns
	   * the country name in the default locale; for example, "FR" in English gives "France".
	   */
	  private String getCountryZipCode(String countryCode) {
		  Locale loc = new Locale("", countryCode);
		  return loc.getDisplayCountry().trim();
	  }
}

/*
 * Renders each SkuDetails of the filtered product list as one iap_product row, showing its
 * description, title and price; ProductListFragment installs it and reads the clicked item back by
 * position.
 */
package com.telteno.mobile.sync.iap;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.telteno.billing.v3.SkuDetails;
import com.telteno.mobile.sync.R;

import java.util.List;

final class ProductAdapter extends ArrayAdapter
{
	private final Context context;
	private final List products;
		
	public ProductAdapter(Context context, List products)
	{
		super(context, R.layout.iap_product, products);
		
		this.context = context;
		this.products = products;
	}
	
	/**
	 * Inflates a fresh row on every call and ignores convertView, so no state from a recycled row
	 * carries over; products is the same list given to the superclass, so position indexes both.
	 */
	@Override
	public final View getView(int position, View convertView, ViewGroup parent)
	{
		LayoutInflater inflater = (LayoutInflater)
			context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		
		View rowView = inflater.inflate(R.layout.iap_product, parent, false);
		
		TextView description = (TextView) rowView.findViewById(R.id.iapProductDescription);
		TextView title = (TextView) rowView.findViewById(R.id.iapProductTitle);
		TextView price = (TextView) rowView.findViewById(R.id.iapProductPrice);

		SkuDetails product = (SkuDetails) products.get(position);
		description.setText(product.getDescription());
		title.setText(product.getTitle());
		price.setText(product.getPrice());

		return rowView;
	}
}

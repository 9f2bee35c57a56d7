/*
 * Builds one list row per FavouriteData by inflating a holder layout and filling up to ten slot
 * layouts, rl1 to rl10, each with a freshly inflated item view for one FavouriteDataItem. getView
 * picks the slot by index, and setValues fills the item's text and images through a
 * FavouritesViewHolder. The first item shows the favourite's custom name, and each later item
 * shows a transfer label and an arrow. The adapter's own view fields are scratch references that
 * setValues assigns for the current item and nullFields clears before the next one.
 */
package presentation;

import GetMe2.source.R;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.List;

import source.helpers.DrawableItemHelper;
import source.util.StringUtil;

public class CustomFavouriteSelectionListAdapter  extends ArrayAdapter<FavouriteData> {
	/**
	 * These view fields hold no state across items; setValues assigns each one from the current
	 * item's holder just before using it.
	 */
	private TextView route = null;
	private TextView customName = null;
	private TextView departureStop = null;
	private TextView departureStopAddress = null;
	private TextView arrivalStop = null;
	private TextView arrivalStopAddress = null;
	private ImageView routeTypeImage = null;
	private ImageView departureImage = null;
	private ImageView arrivalImage = null;
	/**
	 * Only assigned for transfer items, because only the isTrip branch of setValues reads the
	 * arrow view.
	 */
	private ImageView arrowImage = null;
	/**
	 * Supplied by the caller and used for every inflate in getView, rather than an inflater taken
	 * from the context given to the superclass.
	 */
	private LayoutInflater mInflater;
	/**
	 * Maps a route type to the drawable resource id that setValues uses as the route icon
	 * background.
	 */
	DrawableItemHelper drawableItemHelper = new DrawableItemHelper();
	
    /**
     * resource and textViewResourceId go only to the ArrayAdapter superclass, because getView
     * inflates its own layouts and never uses them.
     */
    public CustomFavouriteSelectionListAdapter(Context context, int resource, int textViewResourceId, List<FavouriteData> objects, LayoutInflater minflater) {
        // The list passed as objects backs the adapter, so later add calls append to it.
        super(context, resource, textViewResourceId, objects);
        this.mInflater = minflater;
    }

    /**
     * convertView is ignored, so each call inflates a new row and a new item view for every entry,
     * and no view is recycled.
     */
    @Override
    public View getView (int position, View convertView, ViewGroup parent) {
    	FavouriteData rowData = getItem(position);
    	// Inflated with a null parent, so the row has no parent until the list attaches the
    	// returned view.
    	View routeItemView = mInflater.inflate(R.layout.favourite_selection_holder, null);
        ViewHolder holder = new ViewHolder(routeItemView);
        routeItemView.setTag(holder);
        
        // The holder is read back from the tag set just above, so rowHolder is the same object as
        // holder.
        ViewHolder rowHolder = (ViewHolder)routeItemView.getTag();
        // rowData.favouriteDataItem must be non-null, because its length is read before any item
        // is handled.
        for (int i=0; i<rowData.favouriteDataItem.length; i++) {
        	FavouriteDataItem favouriteDataItem = null;
        	this.nullFields();
        	// Every item gets its own favourite_selection view and holder, so no item view is
        	// shared between slots or rows.
        	View favouriteRouteItemView = mInflater.inflate(R.layout.favourite_selection, null);
        	FavouritesViewHolder favouriteRouteItemHolder = new FavouritesViewHolder(favouriteRouteItemView);
        	favouriteRouteItemView.setTag(favouriteRouteItemHolder);
        	FavouritesViewHolder taggedItemHolder = (FavouritesViewHolder)favouriteRouteItemView.getTag();
        	
        	// Index 0 is the starting favourite and gets isTrip false; indexes 1 to 9 get isTrip
        	// true. For example, a three-item array fills rl1 with the start entry, and fills rl2
        	// and rl3 with transfer entries.
        	if (i == 0) {
        		RelativeLayout rl1 = rowHolder.getRL1();
        		favouriteDataItem = rowData.favouriteDataItem[i];
        		setValues(favouriteDataItem, taggedItemHolder, false);
        		rl1.addView(favouriteRouteItemView);
        	} else if (i == 1) {
        		RelativeLayout rl2 = rowHolder.getRL2();
        		favouriteDataItem = rowData.favouriteDataItem[i];
        		setValues(favouriteDataItem, taggedItemHolder, true);
        		rl2.addView(favouriteRouteItemView);
        	} else if (i == 2) {
        		RelativeLayout rl3 = rowHolder.getRL3();
        		favouriteDataItem = rowData.favouriteDataItem[i];
        		setValues(favouriteDataItem, taggedItemHolder, true);
        		rl3.addView(favouriteRouteItemView);
        	} else if (i == 3) {
        		RelativeLayout rl4 = rowHolder.getRL4();
        		favouriteDataItem = rowData.favouriteDataItem[i];
        		setValues(favouriteDataItem, taggedItemHolder, true);
        		rl4.addView(favouriteRouteItemView);
        	} else if (i == 4) {
        		RelativeLayout rl5 = rowHolder.getRL5();
        		favouriteDataItem = rowData.favouriteDataItem[i];
        		setValues(favouriteDataItem, taggedItemHolder, true);
        		rl5.addView(favouriteRouteItemView);
        	} else if (i == 5) {
        		RelativeLayout rl6 = rowHolder.getRL6();
        		favouriteDataItem = rowData.favouriteDataItem[i];
        		setValues(favouriteDataItem, taggedItemHolder, true);
        		rl6.addView(favouriteRouteItemView);
        	} else if (i == 6) {
        		RelativeLayout rl7 = rowHolder.getRL7();
        		favouriteDataItem = rowData.favouriteDataItem[i];
        		setValues(favouriteDataItem, taggedItemHolder, true);
        		rl7.addView(favouriteRouteItemView);
        	} else if (i == 7) {
        		RelativeLayout rl8 = rowHolder.getRL8();
        		favouriteDataItem = rowData.favouriteDataItem[i];
        		setValues(favouriteDataItem, taggedItemHolder, true);
        		rl8.addView(favouriteRouteItemView);
        	} else if (i == 8) {
        		RelativeLayout rl9 = rowHolder.getRL9();
        		favouriteDataItem = rowData.favouriteDataItem[i];
        		setValues(favouriteDataItem, taggedItemHolder, true);
        		rl9.addView(favouriteRouteItemView);
        	} else if (i == 9) {
        		RelativeLayout rl10 = rowHolder.getRL10();
        		favouriteDataItem = rowData.favouriteDataItem[i];
        		setValues(favouriteDataItem, taggedItemHolder, true);
        		rl10.addView(favouriteRouteItemView);
        	}
        }
        // Indexes past 9 match no branch, so their item views are inflated but never attached.
        // With an empty array, the row holds only its empty slot layouts.
        return routeItemView;
    }

    /**
     * Fills one item view from rowFavouriteItem. The route and the departure stop are dereferenced
     * without checks, so both must be non-null, but the arrival stop may be null.
     */
    private void setValues(FavouriteDataItem rowFavouriteItem, FavouritesViewHolder taggedItemHolder, boolean isTrip) {
    	// Get and set routeTypeImage view
    	routeTypeImage = taggedItemHolder.getRouteTypeImage();
    	// The icon depends only on the route's type, and the TRANSPORT_ICON style is passed to the
    	// helper.
    	routeTypeImage.setBackgroundResource(drawableItemHelper.getImageResourceForTransportType(rowFavouriteItem.getRoute().getRouteType(), DrawableItemHelper.TRANSPORT_ICON));
    	
    	// Get and set route view
    	route = taggedItemHolder.getRoute();
    	// Shows the route's short name or long name, whichever getRouteShortNameOrLongName
    	// returns.
    	route.setText(rowFavouriteItem.getRoute().getRouteShortNameOrLongName());
    	
    	// Get and set customName view
    	customName = taggedItemHolder.getCustomName();
    	if (isTrip) {
    		// Transfer items ignore the item's own custom name and show this fixed label, in
    		// smaller left-aligned text padded from the top.
    		customName.setText("Transfer to next service");
    		customName.setGravity(Gravity.LEFT);
    		customName.setTextSize(12);
    		customName.setPadding(0, 5, 0, 0);
    		// Get arrow image view and set image
        	arrowImage = taggedItemHolder.getArrowImage();
        	arrowImage.setBackgroundResource(R.drawable.arrow);
    	} else {
    		// The name is set even when empty; the text size is raised to 20 only when
    		// StringUtil.isEmpty reports the name as not empty.
    		customName.setText(rowFavouriteItem.getCustomName());
    		// User editable favourites will have a customName
        	if (!StringUtil.isEmpty(rowFavouriteItem.getCustomName())) {
        		customName.setTextSize(20);
        	}
    	}
    	// Get departure image view and set image
    	departureImage = taggedItemHolder.getDepartureImage();
    	// The departure icon and departure texts are set for every item, whether it is the start
    	// or a transfer.
    	departureImage.setBackgroundResource(R.drawable.departureicon);
    	
    	// Get and set departureStop view
    	departureStop = taggedItemHolder.getDepartureStop();
    	departureStop.setText(rowFavouriteItem.getDepartureStop().getStopName());
    	
    	// Get and set departureStopAddress view
    	departureStopAddress = taggedItemHolder.getDepartureStopAddress();
    	departureStopAddress.setText(rowFavouriteItem.getDepartureStop().getStopAddress());
		
    	// User mightn't have an arrivalStop
    	if (rowFavouriteItem.getArrivalStop()!=null) {
    		// Get arrival image view and set image
    		arrivalImage = taggedItemHolder.getArrivalImage();
    		// When the arrival stop is null, these three views are never touched, so they keep
    		// whatever the favourite_selection layout defines.
    		arrivalImage.setBackgroundResource(R.drawable.arrivalicon);
        	
    		// Get and set arrivalStop view
    		arrivalStop = taggedItemHolder.getArrivalStop();
    		arrivalStop.setText(rowFavouriteItem.getArrivalStop().getStopName());
        	
    		// Get and set arrivalStopAddress view
    		arrivalStopAddress = taggedItemHolder.getArrivalStopAddress();
    		arrivalStopAddress.setText(rowFavouriteItem.getArrivalStop().getStopAddress());
    	}
    }
    
    /**
     * Drops the references left from the previous item. setValues reassigns every field before
     * reading it, so this reset changes no displayed value.
     */
    private void nullFields() {
		route = null;
		customName = null;
		departureStop = null;
		departureStopAddress = null;
		arrivalStop = null;
		arrivalStopAddress = null;
		routeTypeImage = null;
		departureImage = null;
		arrivalImage = null;
		arrowImage = null;
    }
    
    /**
     * Wraps one favourite_selection_holder row and caches its ten slot layouts, each looked up by
     * id the first time its getter is called.
     */
    private class ViewHolder {
    	private View mRow;
    	protected RelativeLayout rl1;
    	protected RelativeLayout rl2;
    	protected RelativeLayout rl3;
    	protected RelativeLayout rl4;
    	protected RelativeLayout rl5;
    	protected RelativeLayout rl6;
    	protected RelativeLayout rl7;
    	protected RelativeLayout rl8;
    	protected RelativeLayout rl9;
    	protected RelativeLayout rl10;

    	public ViewHolder(View row) {
    		mRow = row;
    	}
    	
    	/**
    	 * A null result from findViewById is not cached, so a missing id is looked up again on
    	 * every call.
    	 */
    	public RelativeLayout getRL1() {
    		if (rl1 == null) {
    			rl1 = (RelativeLayout) mRow.findViewById(R.id.rl1);
    		}
    		return rl1;
    	}
    	
    	public RelativeLayout getRL2() {
    		if (rl2 == null) {
    			rl2 = (RelativeLayout) mRow.findViewById(R.id.rl2);
    		}
    		return rl2;
    	}
    	
    	public RelativeLayout getRL3() {
    		if (rl3 == null) {
    			rl3 = (RelativeLayout) mRow.findViewById(R.id.rl3);
    		}
    		return rl3;
    	}
    	
    	public RelativeLayout getRL4() {
    		if (rl4 == null) {
    			rl4 = (RelativeLayout) mRow.findViewById(R.id.rl4);
    		}
    		return rl4;
    	}
    	
    	public RelativeLayout getRL5() {
    		if (rl5 == null) {
    			rl5 = (RelativeLayout) mRow.findViewById(R.id.rl5);
    		}
    		return rl5;
    	}
    	
    	public RelativeLayout getRL6() {
    		if (rl6 == null) {
    			rl6 = (RelativeLayout) mRow.findViewById(R.id.rl6);
    		}
    		return rl6;
    	}
    	
    	public RelativeLayout getRL7() {
    		if (rl7 == null) {
    			rl7 = (RelativeLayout) mRow.findViewById(R.id.rl7);
    		}
    		return rl7;
    	}
    	
    	public RelativeLayout getRL8() {
    		if (rl8 == null) {
    			rl8 = (RelativeLayout) mRow.findViewById(R.id.rl8);
    		}
    		return rl8;
    	}
    	
    	public RelativeLayout getRL9() {
    		if (rl9 == null) {
    			rl9 = (RelativeLayout) mRow.findViewById(R.id.rl9);
    		}
    		return rl9;
    	}
    	
    	public RelativeLayout getRL10() {
    		if (rl10 == null) {
    			rl10 = (RelativeLayout) mRow.findViewById(R.id.rl10);
    		}
    		return rl10;
    	}
    }
    
    /**
     * Wraps one favourite_selection item view and caches its text and image views; each one is
     * found by id on the first getter call and reused after that.
     */
    private class FavouritesViewHolder {
		private View mRow;
		protected TextView route = null;
		protected TextView customName = null;
		protected TextView departureStop = null;
		protected TextView departureStopAddress = null;
		protected TextView arrivalStop = null;
		protected TextView arrivalStopAddress = null;
		private ImageView routeTypeImage = null;
		private ImageView departureImage = null;
		private ImageView arrivalImage = null;
		private ImageView arrowImage = null;

    	public FavouritesViewHolder(View row) {
    		mRow = row;
    	}
    	
    	/**
    	 * The view is found within mRow, the item view this holder was built for, not within the
    	 * enclosing row.
    	 */
    	public TextView getRoute() {
    		if (route == null) {
    			route = (TextView) mRow.findViewById(R.id.route);
    		}
    		return route;
    	}

    	public TextView getCustomName() {
    		if (customName == null) {
    			customName = (TextView) mRow.findViewById(R.id.customName);
    		}
    		return customName;
    	}

    	public TextView getDepartureStop() {
    		if (departureStop == null) {
    			departureStop = (TextView) mRow.findViewById(R.id.departureStop);
    		}
    		return departureStop;
    	}

    	public TextView getDepartureStopAddress() {
    		if (departureStopAddress == null) {
    			departureStopAddress = (TextView) mRow.findViewById(R.id.departureStopAddress);
    		}
    		return departureStopAddress;
    	}
    	
    	public TextView getArrivalStop() {
    		if (arrivalStop == null) {
    			arrivalStop = (TextView) mRow.findViewById(R.id.arrivalStop);
    		}
    		return arrivalStop;
    	}

    	public TextView getArrivalStopAddress() {
    		if (arrivalStopAddress == null) {
    			arrivalStopAddress = (TextView) mRow.findViewById(R.id.arrivalStopAddress);
    		}
    		return arrivalStopAddress;
    	}
    	
    	public ImageView getRouteTypeImage() {
    		if (routeTypeImage == null) {
    			routeTypeImage = (ImageView) mRow.findViewById(R.id.routeTypeImage);
    		}
    		return routeTypeImage;
    	}
    	
    	public ImageView getDepartureImage() {
    		if (departureImage == null) {
    			departureImage = (ImageView) mRow.findViewById(R.id.departureImage);
    		}
    		return departureImage;
    	}
    	
    	public ImageView getArrivalImage() {
    		if (arrivalImage == null) {
    			arrivalImage = (ImageView) mRow.findViewById(R.id.arrivalImage);
    		}
    		return arrivalImage;
    	}
    	
    	public ImageView getArrowImage() {
    		if (arrowImage == null) {
    			arrowImage = (ImageView) mRow.findViewById(R.id.arrowImage);
    		}
    		return arrowImage;
    	}
    }
}

/*
 * Builds each list row for a trip of up to ten segments, inflating a fresh container row and a
 * fresh segment view per segment on every call. setValues fills one segment: times, stops,
 * transfer text, route-type icon and up to five left-hand slots showing time to arrival. The slot
 * bookkeeping lives in adapter fields shared by setValues, setSlotValue and getNextAvailableSlot.
 * Those fields are reset by nullFields before each segment and again inside setValues, so segments
 * must be filled one at a time, in order.
 */
package presentation.searchByRoute;

import GetMe2.source.R;

import android.content.Context;
import android.graphics.Color;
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

/**
 * Class to manage display of time elements
 */

public class CustomTimeListAdapter extends ArrayAdapter<TimeData> {
	
	private LayoutInflater mInflater;
	/**
	 * Which of the five left slots have been handed out for the current segment;
	 * getNextAvailableSlot fills them in order, 1 to 5.
	 */
	private boolean leftSlot1Used = false;
	private boolean leftSlot2Used = false;
	private boolean leftSlot3Used = false;
	private boolean leftSlot4Used = false;
	private boolean leftSlot5Used = false;
	/**
	 * Set when any time component is negative, so that an "ago" label follows the components.
	 */
	private boolean setAgo = false;
	/**
	 * References to the slot views handed out so far for the current segment.
	 */
	private TextView leftSlot1 = null;
	private TextView leftSlot2 = null;
	private TextView leftSlot3 = null;
	private TextView leftSlot4 = null;
	private TextView leftSlot5 = null;
	
	/**
	 * Working references to the views of the segment being filled; setValues overwrites them and
	 * nullFields clears them between segments.
	 */
	private TextView route = null;
	private TextView departureTime = null;
	private TextView arrivalTime = null;
	private TextView duration = null;
	private TextView distance = null;
	private TextView departureStop = null;
	private TextView departureStopAddress = null;
	private TextView arrivalStop = null;
	private TextView arrivalStopAddress = null;
	private TextView transferInformation = null;
	private TextView serviceTransferInformation = null;
	private ImageView routeTypeImage = null;
	private ImageView departureImage = null;
	private ImageView arrivalImage = null;
	private ImageView transferImage = null;
	private ImageView arrowImage = null;

	/**
	 * Constructor
	 * @param context context
	 * @param row id in row
	 * @param textViewResourceId id in text
	 * @param items items data
	 * @param minflater For instantiating the layout XML file into its corresponding View objects. 
	 */
	
	public CustomTimeListAdapter(Context context, int row, int textViewResourceId,
			List<TimeData> items, LayoutInflater minflater) {
		super(context, row, textViewResourceId, items);
		mInflater = minflater;
	}
	
	/**
	 * Get View
	 * @param position position
	 * @param convertView convertView
	 * @param parent parent
	 * @return Time row view
	 */

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		TimeData rowData = getItem(position);
		// convertView is not used: each call inflates a new container and new segment views, so no
		// earlier segment content carries over.
		View rowView = mInflater.inflate(R.layout.single_trip_listview_holder, null);		
		ViewHolder holder = new ViewHolder(rowView);
		rowView.setTag(holder);		
			
		// Segment i goes into container rl(i+1); indexes 0 to 9 are placed, and a segment at index
		// 10 or higher is inflated but attached nowhere.
		for(int i=0; i < rowData.timeDataItem.length; i++) {
			// Clears the slot flags and view references left from the previous segment before this
			// one is filled.
			nullFields();
			
			View segmentView = mInflater.inflate(R.layout.single_trip_listview, null);	
			TimeViewHolder segmentHolder = new TimeViewHolder(segmentView);
			segmentView.setTag(segmentHolder);		

			if (i == 0) {
				RelativeLayout rl = holder.getRL1();
				// Only the first segment is filled without the transfer banner; every later one is
				// shown as a transfer to the next service.
				setValues(rowData.timeDataItem[i], segmentHolder, false);
				rl.addView(segmentView);
			} else if (i == 1) {
				RelativeLayout rl = holder.getRL2();
				setValues(rowData.timeDataItem[i], segmentHolder, true);
				rl.addView(segmentView);
			} else if (i == 2) {
				RelativeLayout rl = holder.getRL3();
				setValues(rowData.timeDataItem[i], segmentHolder, true);
				rl.addView(segmentView);
			} else if (i == 3) {
				RelativeLayout rl = holder.getRL4();
				setValues(rowData.timeDataItem[i], segmentHolder, true);
				rl.addView(segmentView);
			} else if (i == 4) {
				RelativeLayout rl = holder.getRL5();
				setValues(rowData.timeDataItem[i], segmentHolder, true);
				rl.addView(segmentView);
			} else if (i == 5) {
				RelativeLayout rl = holder.getRL6();
				setValues(rowData.timeDataItem[i], segmentHolder, true);
				rl.addView(segmentView);
			} else if (i == 6) {
				RelativeLayout rl = holder.getRL7();
				setValues(rowData.timeDataItem[i], segmentHolder, true);
				rl.addView(segmentView);
			} else if (i == 7) {
				RelativeLayout rl = holder.getRL8();
				setValues(rowData.timeDataItem[i], segmentHolder, true);
				rl.addView(segmentView);
			} else if (i == 8) {
				RelativeLayout rl = holder.getRL9();
				setValues(rowData.timeDataItem[i], segmentHolder, true);
				rl.addView(segmentView);
			} else if (i == 9) {
				RelativeLayout rl = holder.getRL10();
				setValues(rowData.timeDataItem[i], segmentHolder, true);
				rl.addView(segmentView);
			}
			
		}		
		
			return rowView;
	}
	
	/**
	 * Resets the shared per-segment state to its starting values, so slot allocation starts again
	 * at slot 1.
	 */
	private void nullFields() {
		leftSlot1Used = false;
		leftSlot2Used = false;
		leftSlot3Used = false;
		leftSlot4Used = false;
		leftSlot5Used = false;
		setAgo = false;
		leftSlot1 = null;
		leftSlot2 = null;
		leftSlot3 = null;
		leftSlot4 = null;
		leftSlot5 = null;
		route = null;
		departureTime = null;
		arrivalTime = null;
		duration = null;
		distance = null;
		departureStop = null;
		departureStopAddress = null;
		arrivalStop = null;
		arrivalStopAddress = null;
		transferInformation = null;
		routeTypeImage = null;
		departureImage = null;
		arrivalImage = null;
		transferImage = null;
		arrowImage = null;
	}

	/**
	 * Fills one segment view from item. Route, times, departure stop, departure icon and
	 * route-type icon are always set; duration, distance, arrival stop and transfer text are set
	 * only when the item provides them. hasTransfer adds the transfer banner and arrow.
	 */
	private void setValues(TimeDataItem item, TimeViewHolder holder, boolean hasTransfer) {
		
		route = holder.getRoute();
		route.setText(item.route.getRouteShortNameOrLongName());
		departureTime = holder.getDepartureTime();
		departureTime.setText(item.departureTime);
		arrivalTime = holder.getArrivalTime();
		arrivalTime.setText(item.arrivalTime);
		duration = holder.getDuration();
		// Without a duration, the view keeps the text it was inflated with.
		if (item.duration != null)
			duration.setText(item.duration.getTotalTripMinutes());
		
		if (hasTransfer == true)
		{
			// The banner style is set in code: left gravity, text size 12 in scaled pixels, and 5
			// pixels of top padding.
			serviceTransferInformation = holder.getServiceTransferInformation();
			serviceTransferInformation.setText("Transfer to next service");
			serviceTransferInformation.setGravity(Gravity.LEFT);
			serviceTransferInformation.setTextSize(12);
			serviceTransferInformation.setPadding(0, 5, 0, 0);
			
			arrowImage = holder.getArrowImage();
			arrowImage.setBackgroundResource(R.drawable.arrow);
		}
		
		distance = holder.getDistance();
		if (!StringUtil.isEmpty(item.distance))
			distance.setText(item.distance);
		
		//left slot - time to arrival
		leftSlot1Used = false;
		leftSlot2Used = false;
		leftSlot3Used = false;
		leftSlot4Used = false;
		leftSlot5Used = false;
		setAgo = false;

		// Slot texts, the transfer text and the transfer bitmap are blanked so that only what is
		// written below appears.
		holder.getLeftSlot1().setText(null);
		holder.getLeftSlot2().setText(null);
		holder.getLeftSlot3().setText(null);
		holder.getLeftSlot4().setText(null);
		holder.getLeftSlot5().setText(null);
		holder.getTransferInformation().setText(null);
		holder.getTransferImage().setImageBitmap(null);

		// Weeks, days, hours and minutes are offered in that order, and each takes the next free
		// slot if shown, so at most four slots are used here and the fifth stays free for "ago".
		// Example: weeks 0, days 0, hours 2, minutes 15 put the hour text in slot 1 and the minute
		// text in slot 2.
		if (item.timeToArrival != null) {		
			setSlotValue(holder, item.timeToArrival.getFormattedWeeks(), item.timeToArrival.getWeeks());
			setSlotValue(holder, item.timeToArrival.getFormattedDays(), item.timeToArrival.getDays());
			setSlotValue(holder, item.timeToArrival.getFormattedHours(), item.timeToArrival.getHours());
			setSlotValue(holder, item.timeToArrival.getFormattedMinutes(), item.timeToArrival.getMinutes());
			
			// Example: hours -1 and minutes -20 fill slots 1 and 2 in red and set setAgo, so slot
			// 3 gets a red "ago".
			if (setAgo == true) {
				TextView leftSlot = getNextAvailableSlot(holder);	
				leftSlot.setTextColor(Color.RED);
				leftSlot.setText("ago");
			}
		}

		departureStop = holder.getDepartureStop();
		// fromStop is used without a null check, so every item needs a departure stop.
		departureStop.setText(item.fromStop.getStopName());
		departureStopAddress = holder.getDepartureStopAddress();
		departureStopAddress.setText(item.fromStop.getStopAddress());

		//arrival
		if (item.toStop != null) {
			// The arrival stop, address and icon are filled only when the item has a destination
			// stop; otherwise those views stay as inflated.
			arrivalStop = holder.getArrivalStop();
			arrivalStop.setText(item.toStop.getStopName());
			arrivalStopAddress = holder.getArrivalStopAddress();
			arrivalStopAddress.setText(item.toStop.getStopAddress());
			arrivalImage = holder.getArrivalImage();
			arrivalImage.setBackgroundResource(R.drawable.arrivalicon);
		}

		// When route2 is set, the text joins both names from getRouteNameForRoute(false) as
		// "<first> becomes route <second>". When transferStop is also set, " at " and the transfer
		// stop name are appended.
		if (item.route2 != null) {
			transferInformation = holder.getTransferInformation();			
			String transferInformationText = new StringBuilder().
							append(item.route.getRouteNameForRoute(false)).
							append(" becomes route ").
							append(item.route2.getRouteNameForRoute(false)).toString();
			
			if (item.transferStop != null) {
				transferInformationText = new StringBuilder().append(transferInformationText).
							  append(" at ").
							  append(item.transferStop.getStopName()).toString();								
			}
			
			transferInformation.setText(transferInformationText);
			transferImage = holder.getTransferImage();
			transferImage.setBackgroundResource(R.drawable.transfericon);
		}

		routeTypeImage = holder.getRouteTypeImage();
		// The route-type icon comes from DrawableItemHelper, looked up by the route's type with
		// the TRANSPORT_ICON variant.
		DrawableItemHelper drawableItemHelper = new DrawableItemHelper();
		routeTypeImage.setBackgroundResource(drawableItemHelper.getImageResourceForTransportType(item.route.getRouteType(), DrawableItemHelper.TRANSPORT_ICON));	
		departureImage = holder.getDepartureImage();
		departureImage.setBackgroundResource(R.drawable.departureicon);
	}

	/**
	 * Writes one time component into the next free slot. A negative val shows red text with its
	 * first character dropped and marks the segment as past. A positive val, or the exact text
	 * "Now", shows white text. Zero with any other text takes no slot.
	 */
	private void setSlotValue(TimeViewHolder holder, String time, int val)
	{
		TextView leftSlot;
		if (val < 0) {
			leftSlot = getNextAvailableSlot(holder);
			leftSlot.setTextColor(Color.RED);
			leftSlot.setText(time.substring(1));
			setAgo = true;
		}
		else if (val > 0 || "Now".equals(time)) {
			leftSlot = getNextAvailableSlot(holder);
			leftSlot.setTextColor(Color.WHITE);
			leftSlot.setText(time);
		}
	}

	private TextView getNextAvailableSlot(TimeViewHolder holder)
	{
		// Hands out slots 1 to 5 in order, marking each one used and caching its view; once all
		// five are taken it returns null.
		if (leftSlot1Used == false) {
			leftSlot1Used =true;
			leftSlot1 = holder.getLeftSlot1();
			return leftSlot1;
		} else if (leftSlot2Used == false) {
			leftSlot2Used = true;
			leftSlot2 = holder.getLeftSlot2();
			return leftSlot2;
		} else if (leftSlot3Used == false) {
			leftSlot3Used = true;
			leftSlot3 = holder.getLeftSlot3();
			return leftSlot3;
		} else if (leftSlot4Used == false) {
			leftSlot4Used = true;
			leftSlot4 = holder.getLeftSlot4();
			return leftSlot4;
		} else if (leftSlot5Used == false) {
			leftSlot5Used = true;
			leftSlot5 = holder.getLeftSlot5();
			return leftSlot5;
		}
		else
			return null;
	}
	
	/**
	 * Holds one segment view and finds each child by id the first time it is asked for, then
	 * reuses the cached reference.
	 */
	private class TimeViewHolder {
		
		protected TextView serviceTransferInformation;
		protected TextView route;
		protected TextView departureTime;
		protected TextView arrivalTime;
		protected TextView duration;
		protected TextView distance;
		protected TextView leftSlot1;
		protected TextView leftSlot2;
		protected TextView leftSlot3;
		protected TextView leftSlot4;
		protected TextView leftSlot5;
		protected TextView departureStop;
		protected TextView departureStopAddress;
		protected TextView arrivalStop;
		protected TextView arrivalStopAddress;
		protected TextView transferInformation;
		private ImageView routeTypeImage = null;
		private ImageView departureImage = null;
		private ImageView arrivalImage = null;
		private ImageView transferImage = null;
		private ImageView arrowImage = null;

		private View mRow;
		
		public TimeViewHolder(View row) {
			mRow = row;
		}
		/**
		 * The transfer banner view; only setValues with hasTransfer true asks for it.
		 */
		public TextView getServiceTransferInformation() {
			if (null == serviceTransferInformation) {
				serviceTransferInformation = (TextView) mRow.findViewById(R.id.serviceTransferInformation);
			}
			return (serviceTransferInformation);
		}

		
		public TextView getRoute() {
			if (null == route) {
				route = (TextView) mRow.findViewById(R.id.route);
			}
			return (route);
		}

		public TextView getDepartureTime() {
			if (null == departureTime) {
				departureTime = (TextView) mRow.findViewById(R.id.departureTime);
			}
			return (departureTime);
		}
		
		public TextView getArrivalTime() {
			if (null == arrivalTime) {
				arrivalTime = (TextView) mRow.findViewById(R.id.arrivalTime);
			}
			return (arrivalTime);
		}

		public TextView getDuration() {
			if (null == duration) {
				duration = (TextView) mRow.findViewById(R.id.duration);
			}
			return (duration);
		}
		
		public TextView getDistance() {
			if (null == distance) {
				distance = (TextView) mRow.findViewById(R.id.distance);
			}
			return (distance);
		}

		public TextView getLeftSlot1() {
			if (null == leftSlot1) {
				leftSlot1 = (TextView) mRow.findViewById(R.id.leftSlot1);
			}
			return (leftSlot1);
		}
		public TextView getLeftSlot2() {
			if (null == leftSlot2) {
				leftSlot2 = (TextView) mRow.findViewById(R.id.leftSlot2);
			}
			return (leftSlot2);
		}
		public TextView getLeftSlot3() {
			if (null == leftSlot3) {
				leftSlot3 = (TextView) mRow.findViewById(R.id.leftSlot3);
			}
			return (leftSlot3);
		}
		public TextView getLeftSlot4() {
			if (null == leftSlot4) {
				leftSlot4 = (TextView) mRow.findViewById(R.id.leftSlot4);
			}
			return (leftSlot4);
		}
		public TextView getLeftSlot5() {
			if (null == leftSlot5) {
				leftSlot5 = (TextView) mRow.findViewById(R.id.leftSlot5);
			}
			return (leftSlot5);
		}

		public TextView getDepartureStop() {
			if (null == departureStop) {
				departureStop = (TextView) mRow.findViewById(R.id.departureStop);
			}
			return (departureStop);
		}

		public TextView getDepartureStopAddress() {
			if (null == departureStopAddress) {
				departureStopAddress = (TextView) mRow.findViewById(R.id.departureStopAddress);
			}
			return (departureStopAddress);
		}

		public TextView getArrivalStop() {
			if (null == arrivalStop) {
				arrivalStop = (TextView) mRow.findViewById(R.id.arrivalStop);
			}
			return (arrivalStop);
		}

		public TextView getArrivalStopAddress() {
			if (null == arrivalStopAddress) {
				arrivalStopAddress = (TextView) mRow.findViewById(R.id.arrivalStopAddress);
			}
			return (arrivalStopAddress);
		}

		public TextView getTransferInformation() {
			if (null == transferInformation) {
				transferInformation = (TextView) mRow.findViewById(R.id.transferInformation);
			}
			return (transferInformation);
		}

		public ImageView getRouteTypeImage() {
			if (null == routeTypeImage) {
				routeTypeImage = (ImageView) mRow.findViewById(R.id.routeTypeImage);
			}
			return (routeTypeImage);
		}

		public ImageView getDepartureImage() {
			if (null == departureImage) {
				departureImage = (ImageView) mRow.findViewById(R.id.departureImage);
			}
			return (departureImage);
		}

		public ImageView getArrivalImage() {
			if (null == arrivalImage) {
				arrivalImage = (ImageView) mRow.findViewById(R.id.arrivalImage);
			}
			return (arrivalImage);
		}

		public ImageView getTransferImage() {
			if (null == transferImage) {
				transferImage = (ImageView) mRow.findViewById(R.id.transferImage);
			}
			return (transferImage);
		}
		
		public ImageView getArrowImage() {
			if (null == arrowImage) {
				arrowImage = (ImageView) mRow.findViewById(R.id.arrowImage);
			}
			return (arrowImage);
		}

	}

	/**
	 * Holds the container row's ten RelativeLayouts, rl1 to rl10, one per segment position, each
	 * looked up lazily by id.
	 */
	private class ViewHolder {		
		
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

		private View mRow;
		
		public ViewHolder(View row) {
			mRow = row;
		}

		public RelativeLayout getRL1() {
			if (null == rl1) {
				rl1 = (RelativeLayout) mRow.findViewById(R.id.rl1);
			}
			return (rl1);
		}

		public RelativeLayout getRL2() {
			if (null == rl2) {
				rl2 = (RelativeLayout) mRow.findViewById(R.id.rl2);
			}
			return (rl2);
		}

		public RelativeLayout getRL3() {
			if (null == rl3) {
				rl3 = (RelativeLayout) mRow.findViewById(R.id.rl3);
			}
			return (rl3);
		}

		public RelativeLayout getRL4() {
			if (null == rl4) {
				rl4 = (RelativeLayout) mRow.findViewById(R.id.rl4);
			}
			return (rl4);
		}

		public RelativeLayout getRL5() {
			if (null == rl5) {
				rl5 = (RelativeLayout) mRow.findViewById(R.id.rl5);
			}
			return (rl5);
		}

		public RelativeLayout getRL6() {
			if (null == rl6) {
				rl6 = (RelativeLayout) mRow.findViewById(R.id.rl6);
			}
			return (rl6);
		}

		public RelativeLayout getRL7() {
			if (null == rl7) {
				rl7 = (RelativeLayout) mRow.findViewById(R.id.rl7);
			}
			return (rl7);
		}

		public RelativeLayout getRL8() {
			if (null == rl8) {
				rl8 = (RelativeLayout) mRow.findViewById(R.id.rl8);
			}
			return (rl8);
		}

		public RelativeLayout getRL9() {
			if (null == rl9) {
				rl9 = (RelativeLayout) mRow.findViewById(R.id.rl9);
			}
			return (rl9);
		}

		public RelativeLayout getRL10() {
			if (null == rl10) {
				rl10 = (RelativeLayout) mRow.findViewById(R.id.rl10);
			}
			return (rl10);
		}
	}
}

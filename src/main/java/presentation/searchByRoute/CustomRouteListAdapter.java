/*
 * Feeds route rows into a list and supplies an alphabetical fast-scroll index. The constructor
 * walks the items once and records, for each upper-cased first letter, the position of the first
 * item starting with it. It then sorts those letters into the section array. getPositionForSection
 * maps a section index back through that table, and getView fills each row through a cached
 * holder.
 */
package presentation.searchByRoute;

import GetMe2.source.R;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.SectionIndexer;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Set;

import source.util.StringUtil;

/**
 * Adapter to manage route type
 */

public class CustomRouteListAdapter extends ArrayAdapter<RouteData> implements SectionIndexer {
	
	private LayoutInflater mInflater;
	HashMap<String, Integer> alphaIndexer;
	String[] sections;
	
	/**
	 * Constructor
	 * @param context context
	 * @param row index id row
	 * @param textViewId id 
	 * @param items data items
	 * @param minflater For instantiating the layout XML file into its corresponding View objects. 
	 */
	
	public CustomRouteListAdapter(Context context, int row, int textViewId,
			List<RouteData> items, LayoutInflater minflater) {
		super(context, row, textViewId, items);
		mInflater = minflater;
		alphaIndexer = new HashMap<String, Integer>();
		int size = items.size();
		for (int x = 0; x < size; x++){
			String ch;
			RouteData s = items.get(x);
			// The letter comes from the route, or from the description when the route is empty;
			// that description must then be non-empty, since substring(0, 1) throws on an empty
			// string.
			if (StringUtil.isEmpty(s.route))
				ch = s.description.substring(0, 1);
			else
				ch = s.route.substring(0,1);
			ch = ch.toUpperCase();
			// Only the first item for each letter is kept, so for routes "10", "12", "A1" the map
			// holds "1"→0 and "A"→2.
			if (!alphaIndexer.containsKey(ch)) 
		    alphaIndexer.put(ch, x); //put index of the alphabet in hashmap
		}
    Set<String> sectionLetters = alphaIndexer.keySet();
    ArrayList<String> sectionList = new ArrayList<String>(sectionLetters); 
    // Letters sort as strings, so digits come before capitals.
    Collections.sort(sectionList);
    sections = new String[sectionList.size()];
    sectionList.toArray(sections);
	}

	/**
	 * Get select view
	 * @param position position
	 * @param convertView convertView
	 * @param parent parent
	 * @return select view
	 */
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		RouteData rowData = getItem(position);
		// A recycled row already carries its holder as a tag, so inflation and holder creation
		// happen only for new rows.
		if (null == convertView) {
			
			convertView = mInflater.inflate(
					R.layout.route_selection_listview, null);
			ViewHolder holder = new ViewHolder(convertView);
			convertView.setTag(holder);
		}
		ViewHolder holder = (ViewHolder) convertView.getTag();
		TextView route = holder.getRoute();
		route.setText(rowData.route);
		
		TextView description = holder.getDescription();
		description.setText(rowData.description);
	
		ImageView image = holder.getImage();
		// A colour value gets a # prefix and is parsed; an empty or unparseable value falls back
		// to the default background resource.
		if (!StringUtil.isEmpty(rowData.colour)) {				
			try {
				image.setBackgroundColor(Color.parseColor("#" + rowData.colour));
			}
			catch (IllegalArgumentException e) {
				image.setBackgroundResource(R.layout.route_bg);
			}
		}
		else
			image.setBackgroundResource(R.layout.route_bg);					
	
		return convertView;
	}
	
	/**
	 * Get position for section
	 * @param section id 
	 * @return Position of hashset in route
	 */
	
	@Override
	public int getPositionForSection(int section) {
		// section indexes the sorted array, so it must lie in 0..sections.length-1; the map then
		// yields the first position for that letter.
		return alphaIndexer.get(sections[section]);
	}

	@Override
	public int getSectionForPosition(int position) {
		return 1;
	}

	@Override
	public Object[] getSections() {
		return sections;
	}
	
	/**
	 * Caches the row's three child views, finding each by id on first request.
	 */
	private class ViewHolder {
		private TextView route = null;
		private TextView description = null;
		private ImageView colour = null;
		
		private View mRow;
		
		public ViewHolder(View row) {
			mRow = row;
		}
		
		public TextView getRoute() {
			if (null == route) {
				route = (TextView) mRow.findViewById(R.id.route);
			}
			return (route);
		}

		public TextView getDescription() {
			if (null == description) {
				description = (TextView) mRow.findViewById(R.id.description);
			}
			return (description);
		}
		
		public ImageView getImage() {
			if (null == colour) {
				colour = (ImageView) mRow.findViewById(R.id.img);
			}
			return (colour);
		}
	}
}

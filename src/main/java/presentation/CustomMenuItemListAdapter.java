/*
 * Shows MenuDataItem entries as rows with an item text and a description text. It reuses the row
 * views the list hands back and keeps a ViewHolder in each row's tag, so later binds skip the id
 * lookups.
 */
package presentation;

import GetMe2.source.R;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.List;

public class CustomMenuItemListAdapter extends ArrayAdapter<MenuDataItem> {
	private LayoutInflater mInflater;
    public CustomMenuItemListAdapter(Context context, int resource, int textViewResourceId, List<MenuDataItem> objects, LayoutInflater minflater) {
        super(context, resource, textViewResourceId, objects);
        this.mInflater = minflater;
    }
    @Override
    public View getView (int position, View convertView, ViewGroup parent) {
    	MenuDataItem rowData = getItem(position);
  
        // Only a null convertView is inflated and tagged; a recycled one is expected to carry the
        // ViewHolder that this branch set on it.
        if(convertView == null){
             convertView = mInflater.inflate(R.layout.menu_item_listview, null);
             ViewHolder holder = new ViewHolder(convertView);
             convertView.setTag(holder);
        }
        ViewHolder holder = (ViewHolder) convertView.getTag();

        // Both texts are set on every bind, so a recycled row never keeps the text of the entry it
        // showed before.
        TextView item = holder.getItem();
        item.setText(rowData.item);
         
        TextView description = holder.getDescription();
        description.setText(rowData.description);
        
        return convertView;
    }
 
    /**
     * Caches the two text views of one row, each found by id the first time it is requested.
     */
    private class ViewHolder {
		private View mRow;
		private TextView item = null;
		private TextView description = null;
 
    	public ViewHolder(View row) {
    		mRow = row;
    	}
    	
    	public TextView getItem() {
    		if (item == null) {
    			item = (TextView) mRow.findViewById(R.id.item);
    		}
    		return item;
    	}

    	public TextView getDescription() {
    		if (description == null) {
    			description = (TextView) mRow.findViewById(R.id.description);
    		}
    		return description;
    	}
    }
}

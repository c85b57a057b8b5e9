/*
 * Adapter listing the strings of the entries_list_preference array resource, one CheckedTextView
 * row each, with rows inflated once and then reused.
 */
package unnamed;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckedTextView;

import com.belnevik.R;

public final class TimeListAdapter extends BaseAdapter {
    private LayoutInflater inflater;
    private String[]       entries;

    public TimeListAdapter(Context context) {
	this.inflater = (LayoutInflater) context
		.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	// The array is read once at construction, so the count and items stay fixed for the adapter's
	// life.
	entries = context.getResources().getStringArray(
		R.array.entries_list_preference);
    }

    public final int getCount() {
	return entries.length;
    }

    public final Object getItem(int position) {
	return entries[position];
    }

    public final long getItemId(int position) {
	return position;
    }

    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
	if (convertView == null) {
	    convertView = inflater.inflate(R.layout.item_timelist, null);
	}
	// The lookup runs on every bind, reused rows included, and only the text changes; the checked
	// state is left to the view.
	CheckedTextView timeCtv = (CheckedTextView) convertView
		.findViewById(R.id.ctvTimeItem);
	timeCtv.setText(entries[position]);
	return convertView;
    }

}

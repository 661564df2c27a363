/*
 * Feeds a list view with SortModel rows grouped by the first character of their sort letters,
 * showing a header letter and a line above the first row of each group. getSectionForPosition
 * gives a row's section as that character, and getPositionForSection scans for the first row whose
 * uppercased first character equals it; getView compares the two to decide header visibility. Row
 * clicks are forwarded by position to the listener set through setOnContentItemClickListener.
 */
package app.offsets;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.dj.djmshare.R;

import java.util.List;

public class SortedListAdapter extends BaseAdapter implements SectionIndexer {
	
	private Context context = null;  
	
    /**
     * Held by reference; setItems swaps the list and notifies the view.
     */
    private List<SortModel> items = null;
    
    private OnContentItemClickListener listener;

    public SortedListAdapter(Context context, List<SortModel> items){
    	this.context = context;
        this.items = items;
    }

    public void setItems(List<SortModel> items){
        this.items = items;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return this.items.size();
    }

    @Override
    public Object getItem(int position) {
        return this.items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getPositionForSection(int section) {
        // Linear scan that returns the first matching index, or -1 when no row matches; an empty
        // sort-letter string would throw from charAt.
        for(int i = 0; i < getCount(); i++){
            if(items.get(i).getSortLetters().toUpperCase().charAt(0) == section)
                return i;
        }
        return -1;
    }

    @Override
    public int getSectionForPosition(int position) {
        return items.get(position).getSortLetters().charAt(0);
    }

    @Override
    public Object[] getSections() {
        return null;
    }

    @Override
    public View getView(final int position, View view, ViewGroup parent) {
        ViewHolder holder;
        SortModel item = items.get(position);
        // A view is inflated only when none is passed in for reuse, and its child views are cached
        // in a ViewHolder stored as the tag.
        if(view == null){
            holder = new ViewHolder();
            view = LayoutInflater.from(context).inflate(R.layout.djm_item_dzjjy_acupoint_inquiry, null);
            holder.titleView = (TextView) view.findViewById(R.id.djm_item_dzjjy_acupoint_inquiry_title);
            holder.catalogView = (TextView) view.findViewById(R.id.djm_item_dzjjy_acupoint_inquiry_catalog);
            holder.layout = (LinearLayout) view.findViewById(R.id.djm_item_dzjjy_acupoint_inquiry_layout);
            holder.contentView = (TextView) view.findViewById(R.id.djm_item_dzjjy_acupoint_inquiry_content);
            holder.titleLine = (View) view.findViewById(R.id.djm_item_dzjjy_acupoint_inquiry_title_line);
            view.setTag(holder);
        }else{
            holder = (ViewHolder) view.getTag();
        }

        // With sort letters A, A, B, row 1 has section 65 and getPositionForSection(65) returns 0,
        // so its header is hidden, while row 2 shows B.
        int section = getSectionForPosition(position);

        if(items.get(position).getContent() != null) {
            holder.contentView.setText(items.get(position).getContent());
        }
        else {
            // Cleared explicitly so a recycled row does not keep the previous row's content.
            holder.contentView.setText("");
        }

        // the first item of a section shows the section letter
        if(position == getPositionForSection(section)){
            holder.catalogView.setVisibility(View.VISIBLE);
            holder.catalogView.setText(item.getSortLetters());
            holder.titleLine.setVisibility(View.VISIBLE);
        }else{
            holder.catalogView.setVisibility(View.GONE);
            holder.titleLine.setVisibility(View.GONE);
        }
        holder.titleView.setText(items.get(position).getName());
        // A new listener is bound on each call so the captured position matches this row, and
        // listener is read at click time, so one set later still receives clicks.
        holder.layout.setOnClickListener(new View.OnClickListener() {
        	@Override
        	public void onClick(View v) {
        		if(listener != null){
        			listener.onItemClick(position);
        		}
        	}
        });
        return view;
    }

    static final class ViewHolder{
        LinearLayout layout;
        TextView titleView;
        TextView catalogView;
        TextView contentView;
        View titleLine;
    }
    
    public void setOnContentItemClickListener(OnContentItemClickListener listener){  
        this.listener = listener;
    }
    
	public interface OnContentItemClickListener{
		public void onItemClick(int index);
	}
}

/*
 * Feeds a list of customers to a list view, one swipeable row per customer showing name, id and
 * avatar. The backing list is created on the first addCustomers call, so getCount is 0 until then,
 * and clearCustomers empties it in place. Row taps and edit taps go to the CustomerClickListener
 * with the row position. The listener is read at click time, so it may be set after rows are
 * drawn. getItem returns null, so row data is read through getCustomers.
 */
package ui.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import app.util.ImageLoadListener;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.dj.djmshare.R;
import com.dj.djmshare.ui.choose.CustomerChoiceActivity;
import com.dj.djmshare.ui.choose.bean.CustomerData;
import com.dj.djmshare.ui.choose.ranking.widget.DjmRankingCircleImageView;
import com.dj.djmshare.ui.widget.SwipeListLayout;

import java.util.ArrayList;
import java.util.List;

public class CustomerAdapter extends BaseAdapter {
    private List<CustomerData> customers;
    private CustomerClickListener listener;
    private Context context;

    public CustomerAdapter(Context context){
        this.context = context;
    }

    /**
     * Appends in order, duplicates included; a null or empty argument changes nothing and triggers
     * no refresh.
     */
    public void addCustomers(List<CustomerData> customers){
        if (this.customers == null){
            this.customers = new ArrayList<>();
        }
        if (customers != null && customers.size() > 0){
            this.customers.addAll(customers);
            notifyDataSetChanged();
        }
    }

    public void clearCustomers(){
        if(this.customers != null){
            this.customers.clear();
            notifyDataSetChanged();
        }
    }

    /**
     * Returns the adapter's own list rather than a copy, or null before the first add.
     */
    public List<CustomerData> getCustomers() {
        return customers;
    }

    @Override
    public int getCount() {
        return customers == null ? 0 : customers.size();
    }

    @Override
    public Object getItem(int i) {
        return null;
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final CustomerViewHolder holder;
        // A recycled row carries its holder as the tag, so the view lookups run only for newly
        // inflated rows.
        if (convertView != null){
            holder = (CustomerViewHolder) convertView.getTag();
        }else {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_customer,parent,false);
            holder = new CustomerViewHolder();
            holder.avatarView = (DjmRankingCircleImageView) convertView.findViewById(R.id.item_headImg_customer);
            holder.nameView = (TextView) convertView.findViewById(R.id.item_name_customer);
            holder.idView = (TextView) convertView.findViewById(R.id.item_id_customer);
            holder.editView = (TextView) convertView.findViewById(R.id.tv_edit_customer);
            holder.swipeLayout = (SwipeListLayout) convertView.findViewById(R.id.item_SwipeListLayout_bg);
            holder.contentLayout = convertView.findViewById(R.id.item_customer_layout);
            convertView.setTag(holder);
        }
        // Null or empty names and ids show as empty text.
        holder.nameView.setText(TextUtils.isEmpty(customers.get(position).getClientname()) ? "" : customers.get(position).getClientname());
        holder.idView.setText(TextUtils.isEmpty(customers.get(position).getClientid()) ? "": customers.get(position).getClientid());
        // With an image URL, Glide loads it and shows the gender avatar while loading and on
        // failure. The disk cache keeps only the decoded resource, and dontAnimate disables the
        // load transition. A gender equal to the literal compared here picks avatar_girl, and any
        // other value picks avatar_boy.
        if (!TextUtils.isEmpty(customers.get(position).getClientImg())) {
            Glide.with(context)
                    .load(customers.get(position).getClientImg())
                    .placeholder(customers.get(position).getGender().equals("女") ? R.drawable.avatar_girl : R.drawable.avatar_boy)
                    .centerCrop()
                    .dontAnimate()
                    .diskCacheStrategy(DiskCacheStrategy.RESOURCE)
                    .listener(new ImageLoadListener(context))
                    .error(customers.get(position).getGender().equals("女") ? R.drawable.avatar_girl : R.drawable.avatar_boy).into(holder.avatarView);
        } else {
            // Without a URL the avatar is set straight from gender, replacing whatever image a
            // recycled row held.
            if (customers.get(position).getGender().equals("女")) {
                holder.avatarView.setImageResource(R.drawable.avatar_girl);
            } else {
                holder.avatarView.setImageResource(R.drawable.avatar_boy);
            }
        }
        // Listeners are set on every bind so a recycled row reports its current position, not the
        // one it was created for.
        holder.editView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The row's swipe is closed with animation before the edit callback runs.
                holder.swipeLayout.setStatus(SwipeListLayout.SwipeState.Close, true);
                if (listener != null){
                    listener.onEditClick(position);
                }
            }
        });
        holder.contentLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null){
                    listener.onItemClick(position);
                }
            }
        });
        // A new swipe listener for this row's layout is attached on every bind.
        holder.swipeLayout.setOnSwipeStatusListener(new CustomerChoiceActivity.SwipeListener(holder.swipeLayout));
        return convertView;
    }

    public void setOnItemClickListener(CustomerClickListener listener){
        this.listener = listener;
    }

    class CustomerViewHolder {
        private DjmRankingCircleImageView avatarView;
        private TextView nameView;
        private TextView idView;
        private TextView editView;
        private SwipeListLayout swipeLayout;
        private View contentLayout;
    }

    public interface CustomerClickListener{
        void onEditClick(int position);
        void onItemClick(int position);
    }
}

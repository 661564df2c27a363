/*
 * Lists videos for selection: tapping a row flips the item's isSlelectCached flag, shows or hides
 * the download icon to match, and reports the new value through OnItemClickListener. Rows show a
 * Glide-loaded cover when the item has one, otherwise a drawable chosen by group id, plus the name
 * and remark. The flag is set on the item objects of the list passed in, which getSelectItems
 * returns, so callers read the choices from that list.
 */
package app.video.list;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.dj.djmshare.R;
import com.dj.djmshare.ui.video.bean.DJmVideoItem;

import java.util.ArrayList;

public class VideoSelectAdapter extends BaseAdapter {

    private Context context;
    private ArrayList<DJmVideoItem> selectItems;
    private OnItemClickListener itemClickListener;

    public VideoSelectAdapter(Context context, ArrayList<DJmVideoItem> items) {
        this.context = context;
        this.selectItems = items;
    }

    public interface OnItemClickListener{
        /**
         * Called after the flag has flipped, with the row position and the new value.
         */
        void onItemSelected(int postion,boolean isSelect);
    }

    public void setOnItemOnclickListener(OnItemClickListener listener){
        this.itemClickListener = listener;
    }


    /**
     * Returns the list given to the constructor, holding the flags changed by taps.
     */
    public ArrayList<DJmVideoItem> getSelectItems() {
        return selectItems;
    }

    @Override
    public int getCount() {
        return selectItems == null ? 0 : selectItems.size();
    }

    @Override
    public Object getItem(int position) {
        return selectItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        final SelectItemHolder holder;
        // Recycled rows reuse the tagged holder; new rows inflate the layout and cache their
        // views.
        if(convertView != null){
            holder = (SelectItemHolder)convertView.getTag();
        }else{
            convertView = LayoutInflater.from(context).inflate(R.layout.djm_item_video_select_cache,parent,false);
            holder = new SelectItemHolder();
            holder.imageView = (ImageView)convertView.findViewById(R.id.djm_video_item_select_img);
            holder.downloadIconView = (ImageView)convertView.findViewById(R.id.djm_video_item_select_img_download);
            holder.nameView =  (TextView)convertView.findViewById(R.id.djm_video_item_select_name);
            holder.remarkView= (TextView)convertView.findViewById(R.id.djm_video_item_select_remark);
            convertView.setTag(holder);
        }

        // The tap handler is attached only when a listener is set at bind time, and it captures
        // this position.
        if(itemClickListener != null){
            final SelectItemHolder boundHolder = holder;
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The flag is flipped first so the listener and the icon both get the new
                    // value.
                    selectItems.get(position).setSlelectCached(!selectItems.get(position).isSlelectCached());
                    itemClickListener.onItemSelected(position,selectItems.get(position).isSlelectCached());
                    boundHolder.downloadIconView.setVisibility(selectItems.get(position).isSlelectCached() ? View.VISIBLE : View.GONE);
                }
            });
        }
        // The icon is reset on every bind because a recycled row still shows the previous item's
        // state.
        holder.downloadIconView.setVisibility(selectItems.get(position).isSlelectCached() ? View.VISIBLE : View.GONE);
        // A null name leaves the previous item's text.
        if(selectItems.get(position).getVideoName() != null){
            holder.nameView.setText(selectItems.get(position).getVideoName());
        }

        // A cover string takes priority; without one, group ids 1 to 5 pick a bundled image and
        // any other id leaves the image unchanged.
        if(!TextUtils.isEmpty(selectItems.get(position).getVideoCover())){
            Glide.with(context).load(selectItems.get(position).getVideoCover()).into(holder.imageView);
        }else{
            switch (selectItems.get(position).getGroupId()){
                case 1:
                    holder.imageView.setImageResource(R.drawable.djm_video_pic_chanpinjieshao);
                    break;
                case 2:
                    holder.imageView.setImageResource(R.drawable.djm_video_video1_small);
                    break;
                case 3:
                    holder.imageView.setImageResource(R.drawable.djm_video_video3_small);
                    break;
                case 4:
                    holder.imageView.setImageResource(R.drawable.djm_video_video2_small);
                    break;
                case 5:
                    holder.imageView.setImageResource(R.drawable.djm_video_video4_small);
                    break;
            }
        }

        // A null remark becomes an empty string so recycled rows do not keep old text.
        holder.remarkView.setText(selectItems.get(position).getRemark() == null ? "" : selectItems.get(position).getRemark());
        return convertView;
    }


    /**
     * Child views of one row, stored in its tag.
     */
    class SelectItemHolder{
        private ImageView imageView;
        private ImageView downloadIconView;
        private TextView nameView;
        private TextView remarkView;
    }
}

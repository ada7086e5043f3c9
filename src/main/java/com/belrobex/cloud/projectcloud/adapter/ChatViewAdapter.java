/*
 * Adapts a list of MSGEntry messages to chat rows, using getMsgType both as the ListView view type
 * and to pick one of four row layouts. getView inflates and binds a row on first use, or rebinds a
 * recycled row through the ViewHolder kept in its tag. Text goes to TextViews and images load
 * through Picasso. Every row gets a click listener that opens MsgPreview for text or ImgPreview
 * for images, and rows of the two send types also show their delivery state from getSend.
 */
package com.belrobex.cloud.projectcloud.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.belrobex.cloud.projectcloud.R;
import com.belrobex.cloud.projectcloud.entity.MSGEntry;
import com.belrobex.cloud.projectcloud.view.ImgPreview;
import com.belrobex.cloud.projectcloud.view.MsgPreview;
import com.squareup.picasso.Picasso;

import java.util.List;

/**
 * 聊天窗口Adapter
 */

public class ChatViewAdapter extends BaseAdapter {
    /**
     * getItemViewType returns getMsgType unchanged, and ListView requires view types in 0 to
     * getViewTypeCount() - 1, so every message type must fall in 0..3.
     */
    private static final int TYPECOUNT = 4;
    /**
     * Held by reference, not copied, so the caller's later changes to the list appear after
     * notifyDataSetChanged.
     */
    private List<MSGEntry> coll;
    private LayoutInflater mInflater;
    /**
     * Used to start the preview activities from row clicks.
     */
    private Context context;

    public ChatViewAdapter(Context context, List<MSGEntry> coll) {
        mInflater = LayoutInflater.from(context);

        this.coll = coll;
        this.context = context;
    }

    public int getCount() {
        return coll.size();
    }

    public Object getItem(int position) {
        return coll.get(position);
    }

    @Override
    public int getViewTypeCount() {
        return TYPECOUNT;
    }

    @Override
    public int getItemViewType(int position) {
        MSGEntry entity = coll.get(position);
        return entity.getMsgType();
    }

    public long getItemId(int position) {
        return position;
    }

    /**
     * ListView only hands back a convertView of the same view type as position, so the recycled
     * branch can rely on holder.type matching the entry's layout.
     */
    public View getView(int position, View convertView, ViewGroup parent) {
        final MSGEntry entry = coll.get(position);
        int type = entry.getMsgType();
        ViewHolder holder = null;
        if (convertView == null) {
            holder = new ViewHolder();
            // Send types use the left_ layouts and receive types the right_ layouts. Each branch
            // finds only the views its layout has, so img stays null in text rows and txt stays
            // null in image rows.
            if (type == MSGEntry.MSG_TYPE_SEND_TXT) {
                convertView = mInflater.inflate(R.layout.left_txt_msg_item, null);
                holder.txt = (TextView) convertView.findViewById(R.id.txt_msg_send);
                holder.time = (TextView) convertView.findViewById(R.id.txt_send_time);
                holder.time.setText(entry.getTime());
                holder.txt.setText(entry.getTxt());
            } else if (type == MSGEntry.MSG_TYPE_SEND_IMG) {
                convertView = mInflater.inflate(R.layout.left_img_msg_item, null);
                holder.time = (TextView) convertView.findViewById(R.id.txt_send_time);
                holder.time.setText(entry.getTime());
                holder.img = (SimpleDraweeView) convertView.findViewById(R.id.img_send);
                Picasso.get().load(entry.getImg()).placeholder(R.drawable.bg_img_loading).into(holder.img);
            } else if (type == MSGEntry.MSG_TYPE_RECEIVE_TXT) {
                convertView = mInflater.inflate(R.layout.right_txt_msg_item, null);
                holder.txt = (TextView) convertView.findViewById(R.id.txt_msg_receive);
                holder.time = (TextView) convertView.findViewById(R.id.txt_receive_time);
                holder.time.setText(entry.getTime());
                holder.txt.setText(entry.getTxt());
            } else {
                convertView = mInflater.inflate(R.layout.right_img_msg_item, null);
                holder.time = (TextView) convertView.findViewById(R.id.txt_receive_time);
                holder.time.setText(entry.getTime());
                holder.img = (SimpleDraweeView) convertView.findViewById(R.id.img_receive);
                Picasso.get().load(entry.getImg()).placeholder(R.drawable.bg_img_loading).into(holder.img);
            }
            // Recorded so a later rebind of this view knows which holder fields were filled.
            holder.type = type;
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
            if (holder.type == MSGEntry.MSG_TYPE_SEND_TXT || holder.type == MSGEntry.MSG_TYPE_RECEIVE_TXT) {
                holder.txt.setText(entry.getTxt());
                holder.time.setText(entry.getTime());
            } else if (holder.type == MSGEntry.MSG_TYPE_SEND_IMG) {
                holder.time.setText(entry.getTime());
                // Picasso drops any pending request on the same ImageView when a new load targets
                // it, so a recycled row is not overwritten by the image of the message it showed
                // before.
                Picasso.get().load(entry.getImg()).placeholder(R.drawable.bg_img_loading).into(holder.img);
            } else if (holder.type == MSGEntry.MSG_TYPE_RECEIVE_IMG) {
                holder.time.setText(entry.getTime());
                Picasso.get().load(entry.getImg()).placeholder(R.drawable.bg_img_loading).into(holder.img);
            }
            convertView.setTag(holder);
        }

        // A new listener is set on every call so it captures this position's entry; a recycled
        // view would otherwise open the message it showed before. Text opens MsgPreview with the
        // extra "txt", images open ImgPreview with the extra "uri", and any other type does
        // nothing.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (entry.getMsgType() == MSGEntry.MSG_TYPE_SEND_TXT || entry.getMsgType() == MSGEntry.MSG_TYPE_RECEIVE_TXT) {
                    Intent intent = new Intent(context, MsgPreview.class);
                    intent.putExtra("txt", entry.getTxt());
                    context.startActivity(intent);
                } else if (entry.getMsgType() == MSGEntry.MSG_TYPE_RECEIVE_IMG || entry.getMsgType() == MSGEntry.MSG_TYPE_SEND_IMG) {
                    Intent intent = new Intent(context, ImgPreview.class);
                    intent.putExtra("uri", entry.getImg());
                    context.startActivity(intent);
                }
            }
        });

        //对于发出去的子项的显示
        if (entry.getMsgType() == MSGEntry.MSG_TYPE_SEND_TXT || entry.getMsgType() == MSGEntry.MSG_TYPE_SEND_IMG ) {
            // getSend 1 shows the progress spinner in place of the time, 2 shows the alarm view
            // beside the time, and any other value shows the time. Only the type 0 and 1 layouts
            // have txt_send_time, so only those types get here. Each state sets all three views,
            // because a recycled row may come from another state.
            if(entry.getSend() == MSGEntry.MSG_SENDING) {
                convertView.findViewById(R.id.send_progress).setVisibility(View.VISIBLE);
                convertView.findViewById(R.id.txt_send_alarm).setVisibility(View.GONE);
                convertView.findViewById(R.id.txt_send_time).setVisibility(View.GONE);
            } else if( entry.getSend() == MSGEntry.MSG_SEND_FAILED){
                convertView.findViewById(R.id.send_progress).setVisibility(View.GONE);
                convertView.findViewById(R.id.txt_send_alarm).setVisibility(View.VISIBLE);
                convertView.findViewById(R.id.txt_send_time).setVisibility(View.VISIBLE);
            } else{
                convertView.findViewById(R.id.send_progress).setVisibility(View.GONE);
                convertView.findViewById(R.id.txt_send_alarm).setVisibility(View.GONE);
                convertView.findViewById(R.id.txt_send_time).setVisibility(View.VISIBLE);
            }
        }

        return convertView;
    }

    /**
     * Caches the row's views so recycled rows skip findViewById; type is the message type the view
     * was inflated for, and it decides which fields are non-null.
     */
    static class ViewHolder {
        public TextView time;
        public SimpleDraweeView img;
        public TextView txt;
        public int type;
    }
}

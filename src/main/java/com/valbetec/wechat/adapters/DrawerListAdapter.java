/*
 * Fills the navigation drawer with one row per entry of Utils.catName_ary. Each row shows the name
 * and an image that Picasso loads from the URL at the same index in Utils.catImg_ary, so
 * catImg_ary needs at least as many entries. A DrawerItemHolder stored as the view tag keeps row
 * views from being looked up again on reuse.
 */
package com.valbetec.wechat.adapters;

import android.content.Context;
import android.support.annotation.NonNull;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;

import com.squareup.picasso.Picasso;
import com.valbetec.wechat.NewsTextView;
import com.valbetec.wechat.R;
import com.valbetec.wechat.Utils;

public class DrawerListAdapter extends ArrayAdapter<String> {

    private LayoutInflater inflater;
    private int layoutResId;

    /**
     * The caller's layout must contain drawer_itemName and drawer_itemImage.
     */
    public DrawerListAdapter(Context context, int layoutResource) {
        super(context, layoutResource, Utils.catName_ary);
        layoutResId = layoutResource;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @NonNull
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        DrawerItemHolder holder;
        View itemView = convertView;
        if (itemView == null) {
            holder = new DrawerItemHolder();
            // With a null root, the layout's own layout_* attributes are not applied to the row.
            itemView = inflater.inflate(layoutResId, null, false);
            holder.itemName = (NewsTextView) itemView.findViewById(R.id.drawer_itemName);
            holder.itemImage = (ImageView) itemView.findViewById(R.id.drawer_itemImage);
            itemView.setTag(holder);
        } else {
            holder = (DrawerItemHolder) itemView.getTag();
        }

        String title = Utils.catName_ary[position];
        String link = Utils.catImg_ary[position];
        holder.itemName.setText(title);
        Picasso.with(itemView.getContext()).load(link).fit().into(holder.itemImage);
        // Every bind writes the title to the log at error level.
        Log.e("title is", title.toString());

        return itemView;
    }

    /**
     * Caches the two row views for recycled rows.
     */
    private static class DrawerItemHolder
    {
        NewsTextView itemName;
        ImageView itemImage;
    }
}

/*
 * Supplies the nine home menu cells, each an icon with a caption, to an AdapterView by position.
 * Icons and titles are parallel arrays indexed by the same position. getCount takes the length of
 * the icon array, so both arrays must keep the same length and order.
 */
package com.rallefen.petition.utils;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.xylink.sdk.sample.R;

public class IndexMenuAdapter extends BaseAdapter{

    private LayoutInflater inflater;
    private int[] menuIcons = {
        R.mipmap.index_menu_select,
        R.mipmap.index_menu_petition,
        R.mipmap.index_menu_order,
        R.mipmap.index_menu_video,
        R.mipmap.index_menu_law,
        R.mipmap.index_menu_open,
        R.mipmap.index_menu_case,
        R.mipmap.index_menu_reply,
        R.mipmap.index_menu_guide,
    };
    private String[] menuTitles = {
            "信访查询", "信访投诉", "回单展示",
            "视频预约", "法律法规", "政务公开",
            "案例公开", "回复选登", "信访指南"
    };

    public IndexMenuAdapter(Context context){
        inflater = LayoutInflater.from(context);
    }
    @Override
    public int getCount() {
        return menuIcons.length;
    }

    @Override
    public Object getItem(int position) {
        // No item objects or ids back these rows, so callers work with the position alone.
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled cell is reused as it is; only its image and text are overwritten below.
        if(convertView == null){
            convertView = inflater.inflate(R.layout.cell_index_menu, null);
        }
        ImageView imageView = (ImageView) convertView.findViewById(R.id.index_menu_item_image);
        TextView textView = (TextView) convertView.findViewById(R.id.index_menu_item_text);

        imageView.setImageResource(menuIcons[position]);
        textView.setText(menuTitles[position]);

        return convertView;
    }
}

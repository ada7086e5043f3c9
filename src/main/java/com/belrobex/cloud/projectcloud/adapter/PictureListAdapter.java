/*
 * Turns a list of JSON objects, each with a "date" string and an "imgs" array of file paths, into
 * rows that show the date above a nested GridView of those images in four columns. The constructor
 * reads the screen width and density once. getView uses them to size the square cells and to give
 * the inner grid a fixed height that fits every row of images, then hands the paths to a new
 * GridViewAdapter.
 */
package com.belrobex.cloud.projectcloud.adapter;

import android.app.Activity;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.TextView;

import com.belrobex.cloud.projectcloud.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 用于显示照片的Grid
 */

public class PictureListAdapter extends BaseAdapter {


    private Activity context;
    private List<JSONObject> datas;

    private LayoutInflater mInflater;

    /**
     * Screen width in pixels, read once in the constructor and not refreshed afterwards.
     */
    private int width;
    //将dp转化为px
    private float density;

    public PictureListAdapter(Activity context, List<JSONObject> datas) {

        this.context = context;
        this.datas = datas;

        this.mInflater = LayoutInflater.from(context);

        Display display = context.getWindowManager().getDefaultDisplay();
        DisplayMetrics dm = new DisplayMetrics();

        display.getMetrics(dm);
        width = dm.widthPixels;

        density = dm.density;
    }

    @Override
    public int getItemViewType(int position) {
        return super.getItemViewType(position);

    }

    @Override
    public int getViewTypeCount() {
        return 1;
    }

    @Override
    public int getCount() {
        return datas.size();
    }

    @Override
    public Object getItem(int position) {
        return datas.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final JSONObject item = datas.get(position);
        ViewHolder vi;
        View view;
        if (convertView == null) {
            vi = new ViewHolder();
            view = mInflater.inflate(R.layout.item_grid_view, null);

            vi.date = (TextView) view.findViewById(R.id.txt_date);
            vi.pictures = (GridView) view.findViewById(R.id.grid_view);

            view.setTag(vi);

        } else {
            view = convertView;
            vi = (ViewHolder) view.getTag();
        }

        try {
            vi.date.setText(item.getString("date"));
            JSONArray array = item.getJSONArray("imgs");
            List<String> urls = new ArrayList<>();
            // Iterates from the end, so the last path in "imgs" is shown first.
            for (int i = array.length() - 1; i >= 0; i--) {
                urls.add(array.getString(i));
            }
            // Four cells share the width left after 40dp of margins; with a 1080px screen and
            // density 3, size is (1080 - 120) / 4 = 240px.
            int size = (int) ((width - density * 40) / 4);
            // 四列一行，计算行数
            int rows;
            // Ceiling of length / 4: 5 images give 2 rows, 8 give 2, and 0 give 0, which makes the
            // grid's height 0.
            if (array.length() % 4 == 0) {
                rows = array.length() / 4;
            } else {
                rows = array.length() / 4 + 1;
            }
            ViewGroup.LayoutParams ll = vi.pictures.getLayoutParams();
            // Each row takes size plus 2dp of spacing; 2 rows of 240px at density 3 give 2 * 240 +
            // 2 * 2 * 3 = 492px, so the grid shows every image without scrolling inside the row.
            ll.height = (int) (size * rows + rows * 2 * density);
            vi.pictures.setLayoutParams(ll);
            vi.pictures.setColumnWidth(size);

            GridViewAdapter adapter = new GridViewAdapter(context, urls,size);
            vi.pictures.setAdapter(adapter);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return view;
    }

    private class ViewHolder {
        TextView date;
        GridView pictures;
    }
}

/*
 * Binds a JSONArray of project objects to list rows showing the name, a cover image, a ScoreView
 * and three count labels. The image URI is the server prefix, read once from SharedPreferences in
 * the constructor, followed by the project's "xmtpdz" value. New rows are inflated and bound with
 * a ViewHolder kept in the tag, and recycled rows are rebound through it. Each row's click opens
 * ProjectOverviewActivity carrying five of the project's fields as string extras.
 */
package com.belrobex.cloud.projectcloud.adapter;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.belrobex.cloud.projectcloud.R;
import com.belrobex.cloud.projectcloud.view.ProjectOverviewActivity;
import com.belrobex.cloud.projectcloud.view.scoreview.ScoreView;

import org.json.JSONArray;
import org.json.JSONObject;

public class ProjectListAdapter extends BaseAdapter {


    /**
     * Indexed directly by position; getCount is its length, so it is expected to hold one object
     * per row.
     */
    private JSONArray dataSource;

    /**
     * Value of key "server" in the private preferences file "server", or empty when absent; a
     * project whose xmtpdz is p gets the image URI server + p.
     */
    private String server;
    private Context context;
    private LayoutInflater inflater;

    public ProjectListAdapter(JSONArray dataSource, Context context) {
        this.dataSource = dataSource;
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        SharedPreferences sp = context.getSharedPreferences("server", Context.MODE_PRIVATE);
        server = sp.getString("server", "");
    }

    @Override
    public int getCount() {
        return dataSource.length();
    }

    /**
     * getJSONObject throws when position is out of range or the entry is not an object, and either
     * case returns null here.
     */
    @Override
    public Object getItem(int position) {
        try {
            return dataSource.getJSONObject(position);
        } catch (Exception e) {
            return null;
        }
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Any exception below, such as a missing key, a score that Float.parseFloat rejects or a
        // color that Color.parseColor rejects, is caught at the end, and the row is returned as
        // far as it got bound.
        try {
            final JSONObject project = dataSource.getJSONObject(position);
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.project_list_item, null);
                ViewHolder vh = new ViewHolder();
                // The holder is tagged before its fields are filled; the tag holds the same
                // object, so the later assignments reach it.
                convertView.setTag(vh);
                vh.projectTitle = (TextView) convertView.findViewById(R.id.txt_project_name);
                vh.projectPic = (SimpleDraweeView) convertView.findViewById(R.id.iv_project_bg);
                vh.projectScore = (ScoreView) convertView.findViewById(R.id.score_view);
                vh.projectCheckpoint = (TextView) convertView.findViewById(R.id.label_checkpoint);
                vh.projectSection = (TextView) convertView.findViewById(R.id.label_section);
                vh.projectType = (TextView) convertView.findViewById(R.id.label_type);
                vh.projectTitle.setText(project.getString("mc"));
                // A fresh layout starts with cover as inflated, so only the empty case needs
                // changing here; the recycled branch sets both states.
                if("".equals(project.getString("xmtpdz"))) {
                    convertView.findViewById(R.id.cover).setVisibility(View.GONE);
                }
                vh.projectPic.setImageURI(server + project.getString("xmtpdz"));
                // The score arrives as a string and is parsed to a float; the same string is
                // passed on unparsed in the click extras.
                vh.projectScore.setScore(Float.parseFloat(project.getString("score")));
                vh.projectScore.setCentralTextSize(80);
                vh.projectScore.setStrokeWidth(15);
                // Color.parseColor accepts #RRGGBB, #AARRGGBB or a named color, and throws
                // IllegalArgumentException for anything else.
                vh.projectScore.setScoreColor(Color.parseColor(project.getString("color")));
                vh.projectCheckpoint.setText("测点 " + project.getString("cdsl"));
                vh.projectType.setText("类型 "+project.getString("cdlxsl"));
                vh.projectSection.setText("截面"+project.getString("jmsl"));
                // Copied into finals so the click listener uses this bind's values; gcxmbh is sent
                // under the extra name bh.
                final String mc = project.getString("mc");
                final String bh = project.getString("gcxmbh");
                final String xmtpdz = project.getString("xmtpdz");
                final String score = project.getString("score");
                final String color = project.getString("color");
                convertView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(context, ProjectOverviewActivity.class);
                        intent.putExtra("mc", mc);
                        intent.putExtra("bh", bh);
                        intent.putExtra("xmtpdz", xmtpdz);
                        intent.putExtra("score", score);
                        intent.putExtra("color", color);
                        context.startActivity(intent);
                    }
                });
            } else {
                // Recycled row: every field and the listener are rebound, because the view last
                // showed another project. The old listener goes first, so a project that fails to
                // bind does not open the previous one.
                ViewHolder vh = (ViewHolder) convertView.getTag();
                convertView.setOnClickListener(null);
                vh.projectTitle.setText(project.getString("mc"));
                vh.projectPic.setImageURI(server + project.getString("xmtpdz"));
                vh.projectScore.setScore(Float.parseFloat(project.getString("score")));
                vh.projectScore.setCentralTextSize(80);
                vh.projectScore.setStrokeWidth(15);
                vh.projectScore.setScoreColor(Color.parseColor(project.getString("color")));
                vh.projectCheckpoint.setText("测点 " + project.getString("cdsl"));
                vh.projectType.setText("类型 "+project.getString("cdlxsl"));
                vh.projectSection.setText("截面"+project.getString("jmsl"));
                // Both visibility states are set because the recycled view may have hidden cover
                // for an earlier project.
                if("".equals(project.getString("xmtpdz"))) {
                    convertView.findViewById(R.id.cover).setVisibility(View.GONE);
                } else {
                    convertView.findViewById(R.id.cover).setVisibility(View.VISIBLE);
                }
                final String bh = project.getString("gcxmbh");
                final String mc = project.getString("mc");
                final String xmtpdz = project.getString("xmtpdz");
                final String score = project.getString("score");
                final String color = project.getString("color");
                convertView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(context, ProjectOverviewActivity.class);
                        intent.putExtra("mc", mc);
                        intent.putExtra("bh", bh);
                        intent.putExtra("xmtpdz", xmtpdz);
                        intent.putExtra("score", score);
                        intent.putExtra("color", color);
                        context.startActivity(intent);
                    }
                });
            }
            return convertView;
        } catch (Exception e) {
            e.printStackTrace();
            return convertView;
        }
    }

    /**
     * Caches the row's views so rebinding skips findViewById.
     */
    private class ViewHolder {
        TextView projectTitle;
        TextView projectCheckpoint;
        TextView projectType;
        TextView projectSection;
        ScoreView projectScore;
        SimpleDraweeView projectPic;
    }
}

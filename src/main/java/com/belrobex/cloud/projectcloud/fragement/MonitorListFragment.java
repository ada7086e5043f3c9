/*
 * Shows checkpoint transfer status for one project as a list built from a JSONArray, or an
 * ErrorView tip when there are no rows. Callers hand in rows through updateData (applied at once)
 * or addCheckpoints (applied at the next onResume), and onResume applies whatever rows are stored.
 * A row click opens InTimeActivity on a chart URL built from the server, token and project id. So
 * setArguments must supply "gcxmbh" and onCreateView must have run before rows are clicked.
 * Pull-to-refresh is passed to a MonitorRefreshListener set by setRefresher, which receives the
 * SwipeRefreshLayout so it can stop the spinner.
 */
package com.belrobex.cloud.projectcloud.fragement;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.belrobex.cloud.projectcloud.R;
import com.belrobex.cloud.projectcloud.database.BelrobexDB;
import com.belrobex.cloud.projectcloud.view.InTimeActivity;
import com.belrobex.cloud.projectcloud.view.head.ErrorView;
import com.belrobex.cloud.projectcloud.view.tiper.Tiper;

import java.net.URLEncoder;

import org.jetbrains.annotations.NotNull;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 监测点列表 fragment
 */
public class MonitorListFragment extends Fragment {

    /**
     * Filter state codes exposed to callers, with values 1, 2 and 3.
     */
    public final static int STATE_ALL = 0x001; /*全部状态*/
    public final static int STATE_NORMAL = 0x002; /*正常状态*/
    public final static int STATE_ABNORMAL = 0x003; /*异常状态*/

    private ListView listView;
    private ErrorView errorView;
    private JSONArray data;
    private SwipeRefreshLayout refresher;
    private MonitorRefreshListener refreshListener;

    private String token;
    private String server;
    private String projectId;

    /**
     * Expects a non-null Bundle, because getString is called on it directly; the stored project id
     * goes into the chart URL built on a row click.
     */
    @Override
    public void setArguments(@Nullable Bundle args) {
        super.setArguments(args);
        projectId = args.getString("gcxmbh");
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_monitor_list, container, false);

        listView = (ListView) view.findViewById(R.id.lv_monitor_status);
        errorView = (ErrorView) view.findViewById(R.id.no_data);
        refresher = (SwipeRefreshLayout) view.findViewById(R.id.refresher);
        // Swipe gestures go to onRefresh, which hands them on to the registered listener.
        refresher.setOnRefreshListener(this::onRefresh);

        // The token and the server base are read once here and captured by every row's click
        // handler. A missing "server" preference gives an empty base, so the links start with
        // "/link?".
        BelrobexDB belrobexDB = BelrobexDB.getInstance(getContext());
        token = belrobexDB.getToken().getAccessToken();
        SharedPreferences sh = getActivity().getSharedPreferences("server", Context.MODE_PRIVATE);
        server = sh.getString("server", "");

        return view;
    }

    /**
     * Views are null-checked because callers may push data before onCreateView has run. The rows
     * are still stored, so onResume shows them later. A null or empty array hides the list and
     * shows the tip; otherwise a new adapter is bound over the array.
     */
    public void updateData(JSONArray data) {
        this.data = data;
        if (this.data == null || this.data.length() == 0) {
            if(listView != null) {
                listView.setVisibility(View.GONE);
            }
            if(errorView != null) {
                errorView.setVisibility(View.VISIBLE);
                errorView.setTips("无传输状态");
            }
        } else {
            if(errorView != null) {
                errorView.setVisibility(View.GONE);
            }
            if(listView != null) {
                listView.setVisibility(View.VISIBLE);
                listView.setAdapter(new MonitorStatusAdapter(this.data));
            }
        }
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    public void setRefresher(MonitorRefreshListener listener) {
        refreshListener = listener;
    }

    /**
     * Only stores the rows without touching any view; they appear when onResume next rebinds.
     */
    public void addCheckpoints(JSONArray data) {
        this.data = data;
    }

    /**
     * Clears any spinner left running, then shows the same list-or-tip choice as updateData. The
     * views are used without null checks because onCreateView has always run before onResume.
     */
    @Override
    public void onResume() {
        super.onResume();

        if(refresher != null) {
            refresher.setRefreshing(false);
        }

        if (data != null) {
            if (this.data.length() == 0) {
                listView.setVisibility(View.GONE);
                errorView.setVisibility(View.VISIBLE);
                errorView.setTips("无传输状态");
            } else {
                listView.setVisibility(View.VISIBLE);
                errorView.setVisibility(View.GONE);
                listView.setAdapter(new MonitorStatusAdapter(data));
            }
        } else {
            listView.setVisibility(View.GONE);
            errorView.setVisibility(View.VISIBLE);
            errorView.setTips("无传输状态");
        }
    }

    /**
     * With no listener set, a swipe does nothing here.
     */
    public void onRefresh() {
        if (refreshListener != null) {
            refreshListener.refresh(refresher);
        }
    }

    /**
     * Renders each JSONObject of the array it was given into a status row; it reads that array
     * directly on every call.
     */
    private class MonitorStatusAdapter extends BaseAdapter {

        private JSONArray dataColl;

        public MonitorStatusAdapter(@NotNull JSONArray data) {
            dataColl = data;
        }

        @Override
        public int getCount() {
            return dataColl.length();
        }

        /**
         * An out-of-range index or a non-object entry yields null instead of an exception.
         */
        @Override
        public Object getItem(int i) {
            try {
                return dataColl.get(i);
            } catch (Exception e) {
                return null;
            }
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = LayoutInflater.from(getContext()).inflate(R.layout.monitor_status_list_item, null);
            }

            View view;
            try {
                view = LayoutInflater.from(getContext()).inflate(R.layout.monitor_status_list_item, null);
            } catch (Exception e) {
                e.printStackTrace();
                return convertView;
            }

            try {
                TextView cdNameTv = (TextView) view.findViewById(R.id.tv_checkpoint_name);
                TextView cdCodeTv = (TextView) view.findViewById(R.id.tv_checkpoint_num);
                TextView cdTypeTv = (TextView) view.findViewById(R.id.tv_checkpoint_type);
                TextView cdImportTimeTv = (TextView) view.findViewById(R.id.tv_checkpoint_import_time);
                TextView cdChecktimeTv = (TextView) view.findViewById(R.id.tv_checkpoint_check_time);
                TextView cdStatusTv = (TextView) view.findViewById(R.id.tv_checkpoint_transport_status);

                // A missing key makes getString or getInt throw. The catch below then returns the
                // row filled up to that point.
                JSONObject model = dataColl.getJSONObject(position);
                cdNameTv.setText(model.getString("cdmc"));
                cdCodeTv.setText(model.getString("cdbm"));
                cdTypeTv.setText(model.getString("cdlx"));
                cdImportTimeTv.setText("最近导入时间:" + model.getString("zjdrsj"));
                String time = model.getString("yczpdsc");
                // A JSON null comes back from getString as the text "null", which is replaced by
                // the not-set label.
                cdChecktimeTv.setText(time.equals("null") ? "未设置" : time);
                // Only sjcszt == 1 gets the success background and the normal label; 0, 2 or any
                // other value is shown as abnormal.
                cdStatusTv.setBackgroundResource(model.getInt("sjcszt") == 1 ? R.drawable.bg_label_success : R.drawable.bg_label_danger);
                cdStatusTv.setText(model.getInt("sjcszt") == 1 ? "正常" : "异常");
                String cdbm = model.getString("cdbm");
                view.findViewById(R.id.check_info).setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        try {
                            Intent intent = new Intent(getActivity(), InTimeActivity.class);
                            StringBuilder url = new StringBuilder();
                            // With server S, token T, project P1 and cdbm C2, the result is
                            // S/link?accessToken=T&url= followed by the encoded form of
                            // S/project-checkpoint-data-chart?projectId=P1&CdsjbQuery[cdbm]=C2&deviceType=android&webappVersion=2.
                            // Encoding turns the inner "&" into %26 and "[" into %5B, so the whole
                            // chart address stays one url parameter.
                            url.append(server)
                                    .append("/link?")
                                    .append("accessToken=")
                                    .append(token)
                                    .append("&url=")
                                    .append(
                                            URLEncoder.encode(
                                                    server+"/project-checkpoint-data-chart?" +
                                                            "projectId=" + projectId +
                                                            "&CdsjbQuery[cdbm]=" + cdbm +
                                                            "&deviceType=android" +
                                                            "&webappVersion=2",
                                                    "utf-8"
                                            )
                                    );

                            intent.putExtra("url", url.toString());
                            startActivity(intent);
                        } catch (Exception e) {
                            // Covers an encoding failure or a failed activity start, showing a
                            // parse-error tip instead of crashing.
                            Tiper.tip("解析错误");
                        }
                    }
                });

                return view;
            } catch (Exception e) {
                e.printStackTrace();
                return view;
            }
        }
    }
}

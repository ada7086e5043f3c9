/*
 * Fetches alarm records and shows them in a list, or an empty-state view when the fetch fails or
 * returns nothing. onStart builds the service, call helper and progress dialog, derives the query
 * from the host activity's intent and the mode, then starts the request; onResponse and onError
 * close the dialog and pick which view is visible. The parsed JSONArray is kept in alarmData and
 * read directly by the inner adapter, whose rows open a dialog that can send a second request
 * marking an unhandled alarm as handled.
 */
package com.belrobex.cloud.projectcloud.fragement;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.belrobex.cloud.projectcloud.R;
import com.belrobex.cloud.projectcloud.entity.Alarm;
import com.belrobex.cloud.projectcloud.http.APICall;
import com.belrobex.cloud.projectcloud.http.APIRetrofit;
import com.belrobex.cloud.projectcloud.http.LWRetrofitCallback;
import com.belrobex.cloud.projectcloud.http.ResponseCode;
import com.belrobex.cloud.projectcloud.http.handler.HttpErrorHandler;
import com.belrobex.cloud.projectcloud.http.service.AlarmListService;
import com.belrobex.cloud.projectcloud.view.head.ErrorView;
import com.belrobex.cloud.projectcloud.view.tiper.Tiper;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;

import java.util.List;

import okhttp3.ResponseBody;

import org.json.JSONArray;
import org.json.JSONObject;

public class AlarmListFragment extends Fragment implements LWRetrofitCallback {
    private ListView listView;
    private SmartRefreshLayout refreshLayout;
    private ErrorView noData;

    private List<Alarm> alarms;

    private MaterialDialog pd;

    /**
     * Query values rebuilt by initParams on every onStart and passed straight to getAlarms.
     */
    private String gcxmbh, groupBy, bjxxsfycl;

    /**
     * The two mode values are only compared in initParams, where any value other than MODE_READED
     * is treated as unread.
     */
    public static int MODE_UNREAD = 0x9f;
    public static int MODE_READED = 0x13a;

    private AlarmListService service;

    private int mode = MODE_READED;

    /**
     * Stays null until a reply parses, and getAlarmData fetches only while it is null; after an
     * empty array it is non-null, so later starts send no new request.
     */
    private JSONArray alarmData;

    private APICall<ResponseBody> apiCall;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_alarm_list, container, false);
        listView = view.findViewById(R.id.list_alarm_list);
        refreshLayout = view.findViewById(R.id.refresher);
        noData = view.findViewById(R.id.no_data);
        // Both pull gestures are turned off, so the list only loads through onStart.
        refreshLayout.setEnableLoadMore(false);
        refreshLayout.setEnableRefresh(false);
        return view;
    }

    /**
     * Takes effect only if called before onStart, since initParams reads mode there.
     */
    public void setMode(int mode) {
        this.mode = mode;
    }

    @Override
    public void onStart() {
        super.onStart();
        // A new service, call helper and dialog are made on each start; any dialog shown by an
        // earlier start is no longer referenced here.
        service = APIRetrofit.create(AlarmListService.class);
        apiCall = new APICall<>();
        pd = new MaterialDialog.Builder(getContext())
                .title("提示").progress(true, 0).content("数据加载中，请稍后...").cancelable(false).build();

        initParams();
        getAlarmData();
    }

    /**
     * groupBy becomes "1" only when the intent carries no gcxmbh extra, otherwise it is null;
     * bjxxsfycl is "1" for MODE_READED and "0" for anything else, so MODE_UNREAD sends "0".
     */
    private void initParams() {
        gcxmbh = getActivity().getIntent().getStringExtra("gcxmbh");
        groupBy = (gcxmbh == null) ? "1" : null;
        bjxxsfycl = mode == MODE_READED ? "1" : "0";
    }

    private void getAlarmData() {
        // The guard makes a failed load retry on the next start, because onError and the failure
        // branches leave alarmData null.
        if (alarmData == null) {
            pd.show();
            // The request code is not read back in onResponse or onError.
            apiCall.request(service.getAlarms(gcxmbh, null, bjxxsfycl, groupBy), 0xca, this);
        }
    }

    @Override
    public void onResponse(String response, int code, int requestCode) {
        // A 401 goes to HttpErrorHandler and leaves the views as they were. A reply that does not
        // parse as a JSON array is handled like a failed request.
        pd.dismiss();
        if (ResponseCode.NOT_AUTHORIZED == code) {
            HttpErrorHandler.error401(getContext());
        } else if (ResponseCode.OK != code || response == null || "".equals(response)) {
            Tiper.tip("获取报警信息失败，请稍后重试");
            refreshLayout.setVisibility(View.GONE);
            noData.setVisibility(View.VISIBLE);
            noData.setTips("无报警信息");
        } else {
            try {
                alarmData = new JSONArray(response);
                if(alarmData == null || alarmData.length() == 0) {
                    refreshLayout.setVisibility(View.GONE);
                    noData.setVisibility(View.VISIBLE);
                    noData.setTips("无报警信息");
                } else {
                    // The adapter keeps the same JSONArray instance that alarmData holds.
                    listView.setAdapter(new AlarmsAdapter(alarmData));
                    refreshLayout.setVisibility(View.VISIBLE);
                    noData.setVisibility(View.GONE);
                }
            } catch (Exception e) {
                e.printStackTrace();
                Tiper.tip("获取报警信息失败，请稍后重试");
                refreshLayout.setVisibility(View.GONE);
                noData.setVisibility(View.VISIBLE);
                noData.setTips("无报警信息");
            }
        }
    }

    /**
     * Shows the same tip and empty-state view as a non-OK reply, and leaves alarmData null so the
     * next onStart fetches again.
     */
    @Override
    public void onError(String message, int requestCode) {
        pd.dismiss();
        Tiper.tip("获取报警信息失败，请稍后重试");
        refreshLayout.setVisibility(View.GONE);
        noData.setVisibility(View.VISIBLE);
        noData.setTips("无报警信息");
    }

    /**
     * Binds rows straight from JSON objects; getItem returns null, so rows are built only through
     * getView by position.
     */
    class AlarmsAdapter extends BaseAdapter {
        private JSONArray data;

        public AlarmsAdapter(JSONArray alarmData) {
            data = alarmData;
        }

        @Override
        public int getCount() {
            return data.length();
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
        public View getView(int i, View view, ViewGroup viewGroup) {
            // A recycled row view is reused as is, and only the fields set below are overwritten.
            if (view == null) view = LayoutInflater.from(getContext()).inflate(R.layout.alarm_list_item, null);
            try{
                final JSONObject jsonObject = data.getJSONObject(i);
                TextView time = view.findViewById(R.id.tv_alarm_time);
                TextView title = view.findViewById(R.id.tv_alarm_title);
                TextView content = view.findViewById(R.id.tv_alarm_content);
                TextView group = view.findViewById(R.id.tv_alarm_group);
                ImageView icon = view.findViewById(R.id.iv_alarm_icon);
                time.setText(jsonObject.getString("jssj"));
                content.setText(jsonObject.getString("bjnr"));
                // fzlxbh picks the title and icon together: 10 gives yellow, 20 gives orange, and
                // any other value, such as 30 or 0, gives red.
                int level = jsonObject.getInt("fzlxbh");

                title.setText(
                        level == 10 ? "黄色报警" :
                                level == 20 ? "橙色报警" : "红色报警"
                );

                icon.setImageResource(
                        level == 10 ? R.drawable.icon_alarm_yellow :
                                level == 20 ? R.drawable.icon_alarm_orange :
                                        R.drawable.icon_alarm_red
                );

                // The repeat label shows only above one, so altMsgCount 3 reads "相同报警 3条" and 1
                // hides it.
                int altCount = jsonObject.getInt("altMsgCount");
                if(altCount > 1) {
                    group.setText("相同报警 " + altCount + "条");
                    group.setVisibility(View.VISIBLE);
                } else {
                    group.setVisibility(View.GONE);
                }


                final String lsh = jsonObject.getString("lsh");
                // An unhandled alarm (bjxxsfycl 0) gets a non-cancelable dialog whose positive
                // button sends handleAlarmMsg with this row's lsh; any other value gets a plain,
                // cancelable info dialog.
                final int handled = jsonObject.getInt("bjxxsfycl");
                final String msg = jsonObject.getString("bjnr");

                view.setOnClickListener(v -> {
                    if(handled == 0) {
                        new MaterialDialog.Builder(getContext())
                                .title("处理报警信息").content(msg).positiveText("已处理")
                                .onPositive((dialog, which) -> {
                                    dialog.dismiss();
                                    // Both callback methods have empty bodies, so neither the row
                                    // nor alarmData is changed by this request.
                                    apiCall.request(service.handleAlarmMsg(lsh), 0xcb, new LWRetrofitCallback() {
                                        @Override
                                        public void onResponse(String json, int responseCode, int requestCode) {

                                        }

                                        @Override
                                        public void onError(String errorMsg, int requestCode) {

                                        }
                                    });
                                }).cancelable(false).build().show();
                    } else {
                        new MaterialDialog.Builder(getContext())
                                .title("处理报警信息").content(msg).positiveText("确定")
                                .cancelable(true).build().show();
                    }
                });
            }catch (Exception e) {
                // A row missing any read key keeps no click listener from the alarm it showed
                // before.
                e.printStackTrace();
                view.setOnClickListener(null);
            }
            return view;
        }
    }
}

/*
 * Loads a list of expert-service questions from a server whose address and token come from shared
 * preferences, and shows them in a list or an empty-state view. The first onStart builds the
 * progress dialog and fetches; later starts reuse questionData and rebuild the adapter with no new
 * request. refresh refetches with the state filter set by setStateOfQuestion. Tapping a row opens
 * ChatActivity with that question's JSON.
 */
package com.belrobex.cloud.projectcloud.fragement;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.belrobex.cloud.projectcloud.R;
import com.belrobex.cloud.projectcloud.http.APICall;
import com.belrobex.cloud.projectcloud.http.ExpertServiceRetrofit;
import com.belrobex.cloud.projectcloud.http.LWRetrofitCallback;
import com.belrobex.cloud.projectcloud.http.ResponseCode;
import com.belrobex.cloud.projectcloud.http.service.ExpertListService;
import com.belrobex.cloud.projectcloud.view.ChatActivity;
import com.belrobex.cloud.projectcloud.view.head.ErrorView;
import com.belrobex.cloud.projectcloud.view.tiper.Tiper;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;

import org.json.JSONArray;
import org.json.JSONObject;

public class ExpertListFragment extends Fragment implements LWRetrofitCallback {

    public ExpertListFragment() {}

    /**
     * Request code for the list fetch; onResponse does not read it back.
     */
    private static final int GET_EXPERTS = 0x13a;

    /**
     * STATE_ALL is null and is sent as is to getExpertLists as the state argument.
     */
    public static final String STATE_ALL = null;
    public static final String STATE_CANCELED = "2";
    public static final String STATE_NORMAL = "1";

    private SmartRefreshLayout refreshLayout;

    private ListView listView;

    private ExpertListService service;

    private MaterialDialog materialDialog;

    private JSONArray questionData;

    private ErrorView noDataTip;

    /**
     * Read only inside getQuestions, so setStateOfQuestion affects the next fetch, not the list
     * already shown.
     */
    private String stateOfQuestion = STATE_ALL;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_expert_list, container, false);
        refreshLayout = view.findViewById(R.id.refresher);
        listView = view.findViewById(R.id.lv_expert_list);
        noDataTip = view.findViewById(R.id.no_data);
        refreshLayout.setEnableRefresh(false);
        refreshLayout.setEnableLoadMore(false);
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        System.out.println("ExpertListFragment.onStart");
        // questionData is null both before the first load and after any failed one, so those
        // starts fetch; a cached non-empty array is bound again, and a cached empty one shows the
        // empty-state view.
        if (questionData == null) {
            // getQuestions shows this dialog, so refresh needs it built here first, by at least
            // one start with no cached data.
            materialDialog = new MaterialDialog.Builder(getContext())
                    .progress(true, 0).title("提示")
                    .content("数据加载中，请稍后").cancelable(false).build();

            getQuestions();
        } else if (questionData.length() > 0) {
            listView.setAdapter(new QuestionListAdapter(questionData, getContext()));
            refreshLayout.setVisibility(View.VISIBLE);
            noDataTip.setVisibility(View.GONE);
        } else {
            refreshLayout.setVisibility(View.GONE);
            noDataTip.setTips("无专家服务");
            noDataTip.setVisibility(View.VISIBLE);
        }

    }

    @Override
    public void onResume() {
        super.onResume();
    }

    private void getQuestions() {
        // Missing server or token entries fall back to empty strings, and a new service is built
        // on each fetch from their current values.
        SharedPreferences prefs = getActivity().getSharedPreferences("expert", Context.MODE_PRIVATE);
        String server = prefs.getString("server", "");
        String token = prefs.getString("token", "");
        service = ExpertServiceRetrofit.getInstance(server, token)
                .creat(ExpertListService.class);

        APICall call = new APICall();

        materialDialog.show();

        // The first argument is always null here; only the state filter varies.
        call.request(service.getExpertLists(null, stateOfQuestion), GET_EXPERTS, this);
    }

    public void refresh() {
        getQuestions();
    }

    @Override
    public void onResponse(String response, int code, int requestCode) {
        materialDialog.dismiss();

        // Only a tip is shown for 401, so the list or empty-state view from before stays as it
        // was.
        if (ResponseCode.NOT_AUTHORIZED == code) {
            Tiper.tip("专家服务认证信息失效, 请重新获取");
        } else if (ResponseCode.OK != code || response == null || "".equals(response)) {
            Tiper.tip("获取专家服务失败，请稍后重试");
            refreshLayout.setVisibility(View.GONE);
            noDataTip.setTips("无专家服务");
            noDataTip.setVisibility(View.VISIBLE);
        } else {
            try {
                // If parsing throws, the assignment never happens and questionData keeps its
                // earlier value, null on a first load.
                questionData = new JSONArray(response);
                if (questionData.length() > 0) {
                    QuestionListAdapter adapter = new QuestionListAdapter(questionData, getContext());
                    listView.setAdapter(adapter);
                    refreshLayout.setVisibility(View.VISIBLE);
                    noDataTip.setVisibility(View.GONE);
                } else {
                    refreshLayout.setVisibility(View.GONE);
                    noDataTip.setVisibility(View.VISIBLE);
                    noDataTip.setTips("无专家服务");
                }

            } catch (Exception e) {
                e.printStackTrace();
                Tiper.tip("解析专家服务数据失败，请稍后重试");
                refreshLayout.setVisibility(View.GONE);
                noDataTip.setVisibility(View.VISIBLE);
                noDataTip.setTips("无专家服务");
            }
        }
    }

    /**
     * Only the dialog is closed, with no tip or view change; questionData is not set, so the next
     * onStart fetches again.
     */
    @Override
    public void onError(String message, int requestCode) {
        materialDialog.dismiss();
    }

    /**
     * Takes effect on the next getQuestions, through onStart with no cached data or refresh.
     */
    public void setStateOfQuestion(String stateOfQuestion) {
        this.stateOfQuestion = stateOfQuestion;
    }

    /**
     * 问题列表项的adpter
     */
    private class QuestionListAdapter extends BaseAdapter {


        private JSONArray dataSource;

        private Context context;

        private LayoutInflater inflater;

        public QuestionListAdapter(JSONArray dataSource, Context context) {
            this.dataSource = dataSource;
            this.context = context;
            this.inflater = LayoutInflater.from(this.context);
        }

        @Override
        public int getCount() {
            return dataSource.length();
        }

        /**
         * Returns null when position is out of range, after printing the exception.
         */
        @Override
        public Object getItem(int position) {
            try {
                return dataSource.get(position);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View v = convertView;
            if (null == v)
                v = inflater.inflate(R.layout.question_list_item, null);

            try {
                // An element that is not a JSON object throws on the cast and is handled by the
                // catch below.
                JSONObject object = (JSONObject) getItem(position);
                if (null == object) return null;
                TextView title = (TextView) v.findViewById(R.id.tv_question_title);
                TextView time = (TextView) v.findViewById(R.id.tv_question_time);
                TextView desc = (TextView) v.findViewById(R.id.tv_question_describe);
                TextView status = (TextView) v.findViewById(R.id.tv_question_status);
                TextView unread = (TextView) v.findViewById(R.id.tv_question_unread);

                title.setText(object.getString("title"));
                time.setText(object.getString("createtime"));
                desc.setText(object.getString("description"));
                // Only a state of "1" shows as normal with the success background; any other
                // value, including "2", shows as closed with the danger background.
                status.setText((STATE_NORMAL.equals(object.getString("state"))) ? "正常" : "已关闭");
                status.setBackgroundResource((STATE_NORMAL.equals(object.getString("state"))) ?
                        R.drawable.bg_label_success : R.drawable.bg_label_danger);
                unread.setText(object.getString("unReadMsgCount"));

                v.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(getActivity(), ChatActivity.class);
                        // The whole question object travels to ChatActivity as a string extra
                        // under "chat".
                        intent.putExtra("chat", object.toString());
                        startActivity(intent);
                    }
                });
            } catch (Exception e) {
                // A row that fails to bind keeps no listener of the question it showed before.
                v.setOnClickListener(null);
            }

            return v;
        }
    }
}

/*
 * Builds a dialog from the filter_checkpoints_dialog layout that holds a title, one radio group, a
 * list of checkboxes and two buttons, configured by chained calls and then opened with show().
 * title, radiosName, checkboxesName, btnText and callback only store values, and show() copies the
 * text onto the views, so those calls may come in any order before show(). radios() and
 * checkboxes() create and add views at once. When the positive button is pressed, the handler
 * reads back the checked radio index and the checked checkbox indexes and labels, hands them to
 * the ChoseDialogCallback if one is set, and dismisses; the negative button only dismisses.
 */
package com.belrobex.cloud.projectcloud.dialog;

import android.app.Dialog;
import android.content.Context;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.belrobex.cloud.projectcloud.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Title: ChoseDialog
 * Description: 包含多个选择框的dialog
 */
public class ChoseDialog {

    private Dialog dialog;
    private String mTitle="dialog";
    private String mNegativeText = "cancel";
    private String mPositiveText = "submit";
    private String mRadioGroupName = "radio groups";
    private String mCheckBoxesName = "check boxes";
    private ChoseDialogCallback mCallback=null;
    private Context mContext = null;
    private TextView tvTitle,tvRadioGroupName,tvCheckboxesName;
    private RadioGroup radioGroup;
    private LinearLayout checkboxGroup;
    private Button negativeBtn,positiveBtn;
    /**
     * -1 means no radio button is chosen; it holds the preselected index from radios() until
     * submit, then the index found when the positive button was pressed.
     */
    private int mRadioChosed=-1;
    /**
     * Starts as the preselection list given to checkboxes() (possibly null) and is replaced at
     * submit by a new list of the checked positions.
     */
    private List<Integer> mCheckboxesChecked;
    /**
     * Labels passed to checkboxes(); at submit the label of each checked box is looked up here by
     * its child position, which matches its index in this list.
     */
    private List<String> mCheckboxesValues;


    /**
     * Inflates the layout once and caches every view the other methods use, so the builder calls
     * all operate on these references.
     */
    public ChoseDialog(Context context) {
        this.mContext = context;
        dialog = new Dialog(mContext);
        View dialog_main = LayoutInflater.from(mContext).inflate(R.layout.filter_checkpoints_dialog, null);
        tvTitle = (TextView) dialog_main.findViewById(R.id.tv_title);
        tvRadioGroupName = (TextView) dialog_main.findViewById(R.id.tv_radio_group_name);
        tvCheckboxesName = (TextView) dialog_main.findViewById(R.id.tv_check_boxes_name);
        radioGroup = (RadioGroup) dialog_main.findViewById(R.id.radio_buttons);
        checkboxGroup = (LinearLayout) dialog_main.findViewById(R.id.check_boxes);
        negativeBtn = (Button) dialog_main.findViewById(R.id.btn_negative);
        positiveBtn = (Button) dialog_main.findViewById(R.id.btn_positive);
        dialog.setContentView(dialog_main);
    }

    /**
     * 设置标题
     */
    public ChoseDialog title(String title) {
        mTitle = title;
        return this;
    }

    /**
     * 设置单选按钮名称
     */
    public ChoseDialog radiosName(String name) {
        mRadioGroupName = name;
        return this;
    }

    /**
     * 设置多选框名称
     */
    public ChoseDialog checkboxesName(String name) {
        mCheckBoxesName = name;
        return this;
    }

    /**
     * 设置单选按钮内容，可指定默认选项
     * @param radios    单选按钮的值
     * @param selected  默认选中的选项的索引，若为-1，则采用系统默认
     */
    public ChoseDialog radios(@NonNull List<String> radios, int selected) {
        // Stored before the buttons exist; the check below uses it and submit later overwrites it.
        mRadioChosed=selected;
        for(int i=0;i<radios.size();i++){
            RadioButton radioButton = new RadioButton(mContext);
            final RadioGroup.LayoutParams param = new RadioGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            param.setMargins(0,10,0,0);
            radioButton.setLayoutParams(param);
            radioButton.setText(radios.get(i));
            radioButton.setChecked(false);
            // The id equals the list index, so radioGroup.check(selected) below finds the button
            // by its position: with selected = 2 the third button is checked.
            radioButton.setId(i);
            radioButton.setBackgroundResource(R.drawable.ripple_bounded_item);
            // Inserting at position i keeps the buttons in list order, so a child's position
            // equals its list index, which the submit handler relies on.
            radioGroup.addView(radioButton, i, param);
        }

        // With -1 the call is skipped, and since every button was added unchecked, no option
        // starts selected.
        if(mRadioChosed!=-1)
            radioGroup.check(mRadioChosed);
        return this;
    }

    /**
     * 设置按钮名称
     */
    public ChoseDialog btnText(String positiveText,String negativeText) {
        mNegativeText = negativeText;
        mPositiveText = positiveText;
        return this;

    }

    /**
     * 设置多选框内容，可指定默认选项
     * @param checkboxes            多选项的值
     * @param checked               默认选中的选项的索引列表
     * @param checkedByDefault      checked为null时各多选框的默认选中状态
     */
    public ChoseDialog checkboxes(@NonNull List<String> checkboxes,List<Integer> checked,boolean checkedByDefault) {
        // Two modes: with checked == null every box starts in the checkedByDefault state;
        // otherwise every box starts unchecked and only the listed indexes are checked afterwards.
        mCheckboxesChecked = checked;
        mCheckboxesValues=checkboxes;
        for(int i=0;i<checkboxes.size();i++){
            CheckBox checkBox = new CheckBox(mContext);
            final LinearLayout.LayoutParams param = new LinearLayout.LayoutParams
                    (LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            param.setMargins(0,10,0,0);
            checkBox.setLayoutParams(param);
            checkBox.setText(checkboxes.get(i));
            if(checked==null) {
                checkBox.setChecked(checkedByDefault);
            }else
                checkBox.setChecked(false);
            checkBox.setBackgroundResource(R.drawable.ripple_bounded_item);
            checkboxGroup.addView(checkBox, i, param);
        }

        // Each index in checked must be below checkboxes.size(): getChildAt returns null for a
        // position with no child, and the call on it throws NullPointerException. Example: labels
        // [a, b, c] with checked [0, 2] leaves a and c checked.
        if(mCheckboxesChecked!=null){
            for(int i=0;i<mCheckboxesChecked.size();i++){
                ((CheckBox)checkboxGroup.getChildAt(mCheckboxesChecked.get(i))).setChecked(true);
            }
        }
        return this;
    }


    /**
     * 设置回调
     */
    public ChoseDialog callback(ChoseDialogCallback callback){
        mCallback=callback;
        return this;
    }


    /**
     * Text is applied and listeners are attached every time show() runs, so changes made through
     * the builder after an earlier show() appear on the next one.
     */
    public void show(){
        tvTitle.setText(mTitle);
        tvCheckboxesName.setText(mCheckBoxesName);
        tvRadioGroupName.setText(mRadioGroupName);
        positiveBtn.setText(mPositiveText);
        negativeBtn.setText(mNegativeText);
        negativeBtn.setOnClickListener(v->{
            dialog.dismiss();
        });
        positiveBtn.setOnClickListener(v->{
            // Reset first so that, if no button is checked, the callback receives -1 rather than
            // the earlier preselection.
            mRadioChosed=-1;
            // Scanning by position gives the child index, which matches the list index given to
            // radios(); the loop stops at the first checked button.
            for(int i=0;i<radioGroup.getChildCount();i++){
                RadioButton radioButton = (RadioButton)radioGroup.getChildAt(i);
                if(radioButton.isChecked()) {
                    mRadioChosed=i;
                    break;
                }
            }

            // Both lists are filled in child order, so ccl.get(k) and ccvl.get(k) describe the
            // same box: with labels [a, b, c] and b, c checked they become [1, 2] and [b, c].
            List<Integer> checkboxesChecked = new ArrayList<>();
            List<String> checkboxesValueChecked = new ArrayList<>();
            for(int i=0;i<checkboxGroup.getChildCount();i++){
                CheckBox checkBox = (CheckBox) checkboxGroup.getChildAt(i);
                if(checkBox.isChecked()) {
                    checkboxesChecked.add(i);
                    checkboxesValueChecked.add(mCheckboxesValues.get(i));
                }
            }
            // The submitted state is kept in the field, replacing the caller's preselection list.
            mCheckboxesChecked=checkboxesChecked;
            if(mCallback!=null)
                mCallback.callback(mRadioChosed, mCheckboxesChecked,checkboxesValueChecked);
            // Dismissal happens after the callback, and also when no callback is set.
            dialog.dismiss();
        });
        dialog.show();
    }

}

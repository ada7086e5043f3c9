package com.belrobex.cloud.projectcloud.dialog;

import java.util.List;

/**
 * Called only from the positive button; rc is -1 when no radio is checked.
 */
public interface ChoseDialogCallback {

    /**
     * 若用户点击“确定”，回调该方法，传入用户点选“确定”时单选和多选框的值
     *
     * @param rc        单选按钮被选中的位置
     * @param ccl       多选框选中的项目的索引集合
     * @param ccvl      多选框选中的项目的值
     */
    void callback(int rc, List<Integer> ccl, List<String> ccvl);
}

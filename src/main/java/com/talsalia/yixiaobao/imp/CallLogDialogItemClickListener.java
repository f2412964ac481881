/*
 * Callbacks from a call-log dialog: whether deleting one entry succeeded, and a request to delete
 * all entries.
 */
package com.talsalia.yixiaobao.imp;

public interface CallLogDialogItemClickListener {

    void deleteCallLog(boolean isDeleteSucceed);

    void deleteAllCallLog();
}

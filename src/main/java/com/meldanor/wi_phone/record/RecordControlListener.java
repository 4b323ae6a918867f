/*
 * Edit-bar commands sent to the active call-record list: checkboxes, select-all, delete.
 */
package com.meldanor.wi_phone.record;

public interface RecordControlListener {
    void showCheckBox(boolean isShow);
    void selectAll(boolean isAll);
    void delete();
}

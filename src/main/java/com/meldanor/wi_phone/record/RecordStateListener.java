/*
 * Callbacks the record adapters use to report selection changes and finished deletes.
 */
package com.meldanor.wi_phone.record;

public interface RecordStateListener {

    void showDelete(boolean isShow);
    void selectAll(boolean isShow);

    void complete();

}

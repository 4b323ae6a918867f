/*
 * Actions the add-contact screen asks of its presenter: opening the photo picker and saving.
 */
package com.meldanor.wi_phone.contacts.present;

import com.meldanor.wi_phone.common.IBasePresent;

public interface IContactsAddPresent extends IBasePresent {

    void selectPhoto();

    void save();
}

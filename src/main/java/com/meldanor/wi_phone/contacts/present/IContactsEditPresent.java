/*
 * Edit screen presenter contract, adding avatar change, save and delete.
 */
package com.meldanor.wi_phone.contacts.present;

import com.meldanor.wi_phone.common.IBasePresent;

public interface IContactsEditPresent extends IBasePresent {
    //更改联系人头像
    void selectPhoto();
    //保存联系人
    void save();
    //删除联系人
    void delete();
}

/*
 * Detail presenter contract; it adds nothing to the base presenter.
 */
package com.meldanor.wi_phone.contacts.present;

import com.meldanor.wi_phone.common.IBasePresent;

public interface IContactsDetailPresent extends IBasePresent {

}

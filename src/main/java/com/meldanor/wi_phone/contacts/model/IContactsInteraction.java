/*
 * Declares the contacts data operations the presenters call, and the keys of the map that
 * readContacts gives its listener. Saving, reading, deleting and updating report back through a
 * BaseListener instead of a return value, while getContactsList returns its list directly.
 */
package com.meldanor.wi_phone.contacts.model;

import com.meldanor.wi_phone.common.IBaseInteraction;
import com.meldanor.wi_phone.contacts.entity.ContactsEntity;
import com.meldanor.wi_phone.contacts.entity.ContactsItemEntity;

import java.util.List;
import java.util.Map;

public interface IContactsInteraction extends IBaseInteraction {

    /**
     * Keys of the map passed to the readContacts listener. The presenters read the raw contact
     * entry's id and the JSON entry's phone and mail lists under these keys.
     */
    String RAW_CONTACT = "raw_contact_id";
    String NAME = "name";
    String ADDRESS = "address";
    String COMPANY = "company";
    String PHONE = "phone";
    String EMAIL = "email";
    String REMARKS = "remarks";
    String AVATAR = "avatar";
    String JSON = "json";

    void saveContacts(String name, String address, String company, List<String> phone, List<String> mail, String remarks, byte[] avatar, BaseListener<Boolean> listener);

    List<ContactsEntity> getContactsList();

    void readContacts(long contactID, final BaseListener<Map<String, ContactsItemEntity>> listener);

    void deleteContacts(Long rawContactId, BaseListener<Boolean> listener);

    /**
     * Takes the raw contact id apart from the items, plus the ids in deleteList, which the edit
     * presenter gets from its view's getDelete().
     */
    void updateContacts(ContactsItemEntity itemName, ContactsItemEntity itemAddress, ContactsItemEntity itemCompany, ContactsItemEntity itemAvatar, List<ContactsItemEntity> oldPhones, List<ContactsItemEntity> oldMails, ContactsItemEntity itemRemarks, List<Long> deleteList, long rawContactID, BaseListener<Boolean> listener);
}

/*
 * Orders contacts by getSortelphone and filters the contact list loaded once at construction. Both
 * filter methods clear and refill the same list instance and return it, so an earlier result
 * changes on the next call and must be copied to be kept.
 */
package com.meldanor.wi_phone.utils;

import com.meldanor.wi_phone.contacts.entity.ContactsEntity;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

public class PhoneComparator implements Comparator<ContactsEntity> {

    private List<ContactsEntity> entities;

    private List<ContactsEntity> searchEntities;

    private final static String[] T9_KEYS = new String[]{"ABC","DEF","GHI","JKL","MNO","PQRS","TUV","WXYZ"};

    public PhoneComparator() {
        // Fetched once; contacts added later are seen only by a new comparator.
        this.entities = ContactsManager.getInstance().getAllPhoneContacts();
        this.searchEntities = new ArrayList<>();
    }

    public List<ContactsEntity> filter(final String filter) {
        this.searchEntities.clear();
        // An empty filter returns an empty list, not every contact; otherwise a contact matches
        // when its number contains the text anywhere.
        if (filter.length() > 0) {
            for (ContactsEntity e: entities) {
                if (e.getTelphone().contains(filter)) {
                    this.searchEntities.add(e);
                }
            }
        }
        return this.searchEntities;
    }

    public List<ContactsEntity> filterWithT9(final int number) {
        this.searchEntities.clear();
        // number must be 2 to 9 (2 maps to "ABC"); other values throw. A contact matches when
        // getSpell contains any one letter of the group, in either case.
        String key = T9_KEYS[number - 2];
        for (ContactsEntity e: entities) {
            if (e.getSpell().matches("(?i).*[" + key + "].*")) {
                this.searchEntities.add(e);
            }
        }
        return this.searchEntities;
    }

    @Override
    public int compare(ContactsEntity lhs, ContactsEntity rhs) {
        int l = lhs.getSortelphone();
        int r = rhs.getSortelphone();
        int result = 0;
        if (l > r) {
            result = 1;
        }
        if (l < r) {
            result = -1;
        }
        return result;
    }
}

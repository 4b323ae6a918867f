package org.fenvavia.ngn.services;

/**
 * Stand-in for the SIP stack's configuration service interface: values are staged by put* and
 * stored by commit.
 */
public interface INgnConfigurationService {
    boolean getBoolean(String key, boolean defaultValue);

    void putString(String key, String value);

    void putInt(String key, int value);

    void putBoolean(String key, boolean value, boolean commit);

    boolean commit();
}

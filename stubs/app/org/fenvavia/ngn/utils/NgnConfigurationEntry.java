/*
 * Names the configuration keys as plain string constants.
 */
package org.fenvavia.ngn.utils;

/**
 * Stand-in for the SIP stack's configuration keys.
 */
public class NgnConfigurationEntry {
    public static final String IDENTITY_IMPI = "identity_impi";
    public static final String IDENTITY_IMPU = "identity_impu";
    public static final String IDENTITY_PASSWORD = "identity_password";
    public static final String NETWORK_PCSCF_HOST = "network_pcscf_host";
    public static final String NETWORK_PCSCF_PORT = "network_pcscf_port";
    public static final String NETWORK_REALM = "network_realm";
    public static final String NETWORK_USE_3G = "network_use_3g";
}

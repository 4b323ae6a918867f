package org.fenvavia.ngn.services;

/**
 * Stand-in for the SIP stack's sound service interface: the ring tone of an incoming call and the
 * ringback tone of an outgoing one.
 */
public interface INgnSoundService {
    void startRingTone();

    void stopRingTone();

    void startRingBackTone();

    void stopRingBackTone();
}

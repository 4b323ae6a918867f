package org.fenvavia.tinyWRAP;

/**
 * Stand-in for the SIP stack's codec ids: each is one bit of a codec mask.
 */
public enum tdav_codec_id_t {
    tdav_codec_id_pcma,
    tdav_codec_id_pcmu,
    tdav_codec_id_g729ab;

    public int swigValue() {
        return 1 << ordinal();
    }
}

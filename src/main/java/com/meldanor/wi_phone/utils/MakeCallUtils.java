/*
 * Starts calls either through the system dialer or as a SIP audio call on the NGN engine.
 * makeVoiceCall cleans the number, records it with App.setLastPhone before any prefix change,
 * builds "sip:number@domain" from the cached IMS domain, creates an outgoing audio session, opens
 * CallingActivity with that session id, and only then dials.
 */
package com.meldanor.wi_phone.utils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.meldanor.wi_phone.common.App;
import com.meldanor.wi_phone.common.DiskCacheHelper;
import com.meldanor.wi_phone.dial.CallingActivity;

import org.fenvavia.ngn.NgnEngine;
import org.fenvavia.ngn.media.NgnMediaType;
import org.fenvavia.ngn.services.INgnSipService;
import org.fenvavia.ngn.sip.NgnAVSession;
import org.fenvavia.ngn.utils.NgnUriUtils;

public class MakeCallUtils {

    private static final String TAG = MakeCallUtils.class.getSimpleName();

    public static void makeSystemCall(Context ctx, String phoneNumber) {
        // ACTION_DIAL opens the dialer with the number filled in; the user still has to press
        // call.
        ctx.startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phoneNumber)));
    }

    public static boolean makeVoiceCall(Context ctx, String phoneNumber) {
        boolean bSuccess = false;
        String phone = phoneNumber.replace("-", "").replace(" ", "");
        App.setLastPhone(phone);
        // "+86 13800000000" becomes "13800000000", while "+1-555-0100" becomes "0015550100", since
        // every "+" is replaced with "00".
        if (phone.startsWith("+86")) {
            phone = phone.substring(3);
        } else if (phone.startsWith("+")) {
            phone = phone.replace("+", "00");
        }
        String sipDomain = DiskCacheHelper.getImsDomain();
        INgnSipService sipService = NgnEngine.getInstance().getSipService();
        final String validUri = NgnUriUtils.makeValidSipUri(String.format("sip:%s@%s", phone, sipDomain));
        // A null URI returns false without opening the calling screen.
        if (validUri == null) {
            Logger.e(TAG, "failed to normalize sip uri '" + phone + "'");
        } else {
            NgnAVSession avSession = NgnAVSession.createOutgoingSession(sipService.getSipStack(), NgnMediaType.Audio);
            Intent i = new Intent();
            i.setClass(ctx, CallingActivity.class);
            // The calling screen is started before makeCall, so it opens even when makeCall
            // returns false.
            i.putExtra("SipSession", avSession.getId());
            ctx.startActivity(i);
            bSuccess = avSession.makeCall(validUri + ";user=phone");
        }
        return bSuccess;
    }
}

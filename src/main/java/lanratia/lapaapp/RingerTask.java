/*
 * Undoes the service's forced ring using the values the service saved, then clears them so that a
 * later ring saves fresh ones.
 */
package lanratia.lapaapp;

import android.content.Context;
import android.media.AudioManager;

import lanratia.lapaapp.Services.LapaService;

/** The end of the ring: the ringer mode, speaker and notification volume are put back. */
public class RingerTask implements Runnable {
    public final LapaService service;

    public RingerTask(LapaService service) {
        this.service = service;
    }

    @Override
    public void run() {
        AudioManager audioManager = (AudioManager) service.appContext.getSystemService(Context.AUDIO_SERVICE);
        try {
            if (audioManager != null) {
                // -1 marks a value that was not saved, so that setting is left alone.
                if (service.originalStreamVolume > -1) {
                    audioManager.setStreamVolume(AudioManager.STREAM_NOTIFICATION, service.originalStreamVolume, 0);
                }
                audioManager.setSpeakerphoneOn(false);
                if (service.originalRingerMode > -1) {
                    audioManager.setRingerMode(service.originalRingerMode);
                }
            }
        } catch (SecurityException e) {
            // without Do Not Disturb access the ringer mode stays
        }
        // The reset runs even when AudioManager was missing or the change was refused, so the
        // service never keeps stale saved values.
        service.originalRingerMode = -1;
        service.originalStreamVolume = -1;
        service.ringerForced = false;
    }
}

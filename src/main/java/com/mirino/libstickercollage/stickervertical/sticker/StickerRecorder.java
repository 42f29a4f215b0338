package com.mirino.libstickercollage.stickervertical.sticker;

import android.content.Context;

import org.aurona.lib.util.PreferencesUtil;

/**
 * Keeps, for each pack name, when it was last applied (preferences "sticker_record").
 */
public class StickerRecorder {

    private static final StickerRecorder instance = new StickerRecorder();

    public static StickerRecorder getInstance() {
        return instance;
    }

    public void recordApplied(Context context, String groupName) {
        PreferencesUtil.save(context, "sticker_record", groupName, String.valueOf(System.currentTimeMillis()));
    }
}

package com.mirino.libstickercollage.stickervertical.sticker;

import java.io.Serializable;

/**
 * A sticker pack as listed in stickers.json. Its stickers are numbered from 1: sticker n is at
 * getThumbs() + n + ".png".
 */
public class StickerGroup implements Serializable {

    private static final long serialVersionUID = 1L;

    String id;

    String name;

    String banner;

    String thumbs;

    int sticker_number;

    public String getName() {
        return name;
    }

    public String getBanner() {
        return banner;
    }

    public int getSticker_number() {
        return sticker_number;
    }

    public String getThumbs() {
        return thumbs;
    }
}

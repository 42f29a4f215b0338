package com.mirino.libstickercollage.stickervertical.sticker;

import com.google.gson.Gson;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * The sticker packs listed in stickers.json, which ships beside this class. The file's base_url
 * names the store; each pack's banner and thumbs paths are relative to it.
 */
public class StickerManager {

    private static StickerManager instance;

    private final List<StickerGroup> groups = new ArrayList<>();

    public static synchronized StickerManager getInstance() {
        if (instance == null) {
            instance = new StickerManager();
        }
        return instance;
    }

    private StickerManager() {
        try (Reader in = new InputStreamReader(StickerManager.class.getResourceAsStream("stickers.json"),
                StandardCharsets.UTF_8)) {
            Data data = new Gson().fromJson(in, Data.class);
            for (StickerGroup group : data.groups) {
                group.banner = data.base_url + group.banner;
                group.thumbs = data.base_url + group.thumbs;
                groups.add(group);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public List<StickerGroup> getGroups() {
        return groups;
    }

    /** The pack with this id, or null. */
    public StickerGroup getStickerGroup(String id) {
        for (StickerGroup group : groups) {
            if (id.equals(group.id)) {
                return group;
            }
        }
        return null;
    }

    private static class Data {
        String base_url;
        List<StickerGroup> groups;
    }
}

package com.quateto.android.gms.ads.models;

/**
 * One entry of a placement's "shortcut_items"; nothing reads its fields.
 */
public class ShortcutModel {
}

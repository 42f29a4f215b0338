/*
 * Base image resource for border pieces that adds an enabled flag, a resource type and a helper
 * that decodes one bitmap from an app asset path.
 */
package com.melralin.lib.border;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.IOException;
import java.io.InputStream;

import org.aurona.lib.resource.WBImageRes;

public class BaseBorderRes extends WBImageRes {

    public boolean enabled = false;

    protected EResType resType;

    public void setResType(EResType resType) {
        this.resType = resType;
    }

    /**
     * Returns null when the asset cannot be opened, because the IOException is only logged; each
     * call decodes a new Bitmap that the caller owns.
     */
    protected Bitmap decodeAsset(Context context, String path) {
        Bitmap bitmap = null;
        try {

            InputStream ins = context.getAssets().open(path);
            bitmap = BitmapFactory.decodeStream(ins);
            ins.close();

        } catch (IOException e) {
            e.printStackTrace();
        }
        return bitmap;
    }
}

/*
 * Holds the asset paths, insets and tile size of one border and decodes each piece on request for
 * BorderRenderer. Paths are set one at a time, and each getter decodes from the stored Context.
 * Every call therefore costs a fresh decode and hands the new bitmap to the caller, who recycles
 * it.
 */
package com.melralin.lib.border;

import android.content.Context;
import android.graphics.Bitmap;

public class TBorderRes extends BaseBorderRes {

    public static enum LineDrawMode {
        SCALE, TILE,
    }

    private Context context;
    /**
     * Asset paths of the four edge and four corner pictures; if a path is unset, its getter
     * returns null.
     */
    private String leftEdge;
    private String rightEdge;
    private String topEdge;
    private String topLeft;
    private String bottomLeft;
    private String topRight;
    private String bottomRight;
    private String bottomEdge;

    /**
     * Insets are in BorderRenderer's baseSize layout space, which reserves them around the fitted
     * image and later divides them by the fit scale.
     */
    private int leftInset;
    private int topInset;
    private int rightInset;
    private int bottomInset;

    /**
     * When above 0, BorderRenderer uses it as the output's long side and draws pieces unscaled; it
     * starts at 0, which keeps the default sizing.
     */
    private int tileSize;

    public TBorderRes(Context context) {
        this.context = context;
    }

    /**
     * Each getter decodes again on every call and returns null when no path was set or the asset
     * cannot be read.
     */
    public Bitmap getBottomEdge() {
        if (bottomEdge != null) {
            return decodeAsset(context, bottomEdge);
        }
        return null;
    }

    public Bitmap getTopEdge() {
        if (topEdge != null) {
            return decodeAsset(context, topEdge);
        }
        return null;
    }

    public Bitmap getLeftEdge() {
        if (leftEdge != null) {
            return decodeAsset(context, leftEdge);
        }
        return null;
    }

    public Bitmap getRightEdge() {
        if (rightEdge != null) {
            return decodeAsset(context, rightEdge);
        }
        return null;
    }

    public Bitmap getTopLeft() {
        if (topLeft != null) {
            return decodeAsset(context, topLeft);
        }
        return null;
    }

    public Bitmap getBottomLeft() {
        if (bottomLeft != null) {
            return decodeAsset(context, bottomLeft);
        }
        return null;
    }

    public Bitmap getTopRight() {
        if (topRight != null) {
            return decodeAsset(context, topRight);
        }
        return null;
    }

    public Bitmap getBottomRight() {
        if (bottomRight != null) {
            return decodeAsset(context, bottomRight);
        }
        return null;
    }

    public void setLeftEdge(String leftEdge) {
        this.leftEdge = leftEdge;
    }

    public void setRightEdge(String rightEdge) {
        this.rightEdge = rightEdge;
    }

    public void setTopEdge(String topEdge) {
        this.topEdge = topEdge;
    }

    public void setTopLeft(String topLeft) {
        this.topLeft = topLeft;
    }

    public void setBottomLeft(String bottomLeft) {
        this.bottomLeft = bottomLeft;
    }

    public void setTopRight(String topRight) {
        this.topRight = topRight;
    }

    public void setBottomRight(String bottomRight) {
        this.bottomRight = bottomRight;
    }

    public void setBottomEdge(String bottomEdge) {
        this.bottomEdge = bottomEdge;
    }

    public int getLeftInset() {
        return leftInset;
    }

    public void setLeftInset(int leftInset) {
        this.leftInset = leftInset;
    }

    public int getTopInset() {
        return topInset;
    }

    public void setTopInset(int topInset) {
        this.topInset = topInset;
    }

    public int getRightInset() {
        return rightInset;
    }

    public void setRightInset(int rightInset) {
        this.rightInset = rightInset;
    }

    public int getBottomInset() {
        return bottomInset;
    }

    public void setBottomInset(int bottomInset) {
        this.bottomInset = bottomInset;
    }

    public int getTileSize() {
        return tileSize;
    }
}

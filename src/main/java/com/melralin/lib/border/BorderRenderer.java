/*
 * Renders a border frame bitmap for an image of a given size from the four corner and four edge
 * pictures of a TBorderRes. Layout is worked out in a square space of baseSize pixels:
 * computeScale fits the image plus insets inside it, and drawBorder gives the output a fixed long
 * side and a short side that keeps the image-plus-insets ratio. drawBorder decodes each piece
 * afresh, scales it by one factor, draws the corners first and then tiles each edge into the gap
 * between two corners. createFrame retries drawBorder with a larger divisor after each
 * OutOfMemoryError and converts the insets to image pixels.
 */
package com.melralin.lib.border;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

import com.melralin.libsquare.SquareConfig;

public class BorderRenderer {

	/**
	 * Side of the square layout space in which insets and unscaled piece sizes are measured; the
	 * default output long side is half of it.
	 */
	static int baseSize = 2048;

	/**
	 * Takes the smaller axis scale so the whole image plus insets fits; e.g. a 4000x3000 image
	 * with zero insets gives 2048/4000 = 0.512 against 0.683, so 0.512.
	 */
	protected static float computeScale(int imageWidth, int imageHeight, TBorderRes border) {
		float sx = (baseSize - border.getLeftInset() - border.getRightInset()) / (float) imageWidth;
		float sy = (baseSize - border.getTopInset() - border.getBottomInset()) / (float) imageHeight;

		return sx < sy ? sx : sy;
	}

	protected static Bitmap drawBorder(Context context, int imageWidth, int imageHeight, TBorderRes border, int divOption) {

		int borderWidth;
		int borderHeight;

		int dstBorderSize = baseSize / 2;
		if (SquareConfig.lowMemoryMode || divOption > 1) {
			// Low memory mode and the retries shrink the long side further: 1024, 512 and 256 for
			// divOption 1, 2 and 4.
			dstBorderSize = baseSize / 2 / divOption;
		}

		// A positive tile size replaces the computed long side, whatever the memory mode or
		// divisor.
		if(border.getTileSize() > 0){
			dstBorderSize = border.getTileSize();
		}

		// Doubling turns the divisor into the factor from baseSize space to output pixels for the
		// short side, matching dstBorderSize (2048 / 2 = 1024).
		divOption *= 2;
		boolean imageWidthIsLonger = (imageWidth > imageHeight);
		float scale = computeScale(imageWidth, imageHeight, border);

		// For a 4000x3000 image with zero insets and divOption 1, the short side is 0.512 * 3000 /
		// 2 = 768 and the long side is 1024, keeping 4:3; with divOption 2 the output is 512 by
		// 384.
		if (imageWidthIsLonger) {
			borderHeight = (int) ((scale * imageHeight + border.getTopInset() + border.getBottomInset()) / divOption);
			borderWidth = dstBorderSize;
		} else {
			borderWidth = (int) ((scale * imageWidth + border.getLeftInset() + border.getRightInset()) / divOption);
			borderHeight = dstBorderSize;
		}

		// One factor scales every piece from baseSize space to output pixels, e.g. 1024 / 2048 =
		// 0.5; with a tile size it is 1, so pieces keep their own size.
		float k = ((float) dstBorderSize / baseSize);

		if(border.getTileSize() > 0){
			k = ((float) dstBorderSize / border.getTileSize());
		}


		Bitmap bitmap = null;
		try {
			bitmap = Bitmap.createBitmap(borderWidth, borderHeight, Bitmap.Config.ARGB_8888);
			Canvas canvas = new Canvas(bitmap);

			Paint linePaint = new Paint();
			Rect rect = null;
			int topLeftWidth;
			int topLeftHeight;
			int bottomLeftWidth;
			int bottomLeftHeight;
			int topRightWidth;
			int topRightHeight;
			int bottomRightWidth;
			int bottomRightHeight;
			// draw left top
			{
				// Every corner and edge path must be set, as each decoded piece is used without a
				// null check; each getter decodes a new bitmap, so each piece is recycled once
				// drawn.
				Bitmap cornerBitmap = border.getTopLeft();
				topLeftWidth = scaleRound(cornerBitmap.getWidth(), k);
				topLeftHeight = scaleRound(cornerBitmap.getHeight(), k);
				// Corner sizes are kept because the edges are laid out in the gaps between them.
				rect = new Rect(0, 0, topLeftWidth, topLeftHeight);
				canvas.drawBitmap(cornerBitmap, null, rect, linePaint);
				cornerBitmap.recycle();
			}
			// draw left bottom
			{
				Bitmap cornerBitmap = border.getBottomLeft();
				int w = scaleRound(cornerBitmap.getWidth(), k);
				int h = scaleRound(cornerBitmap.getHeight(), k);
				bottomLeftWidth = w;
				bottomLeftHeight = h;
				rect = new Rect(0, borderHeight - h, w, borderHeight - h + h);
				canvas.drawBitmap(cornerBitmap, null, rect, null);
				cornerBitmap.recycle();
			}
			// draw right top
			{
				Bitmap cornerBitmap = border.getTopRight();
				int w = scaleRound(cornerBitmap.getWidth(), k);
				int h = scaleRound(cornerBitmap.getHeight(), k);
				topRightWidth = w;
				topRightHeight = h;
				rect = new Rect(borderWidth - w, 0, borderWidth - w + w, h);
				canvas.drawBitmap(cornerBitmap, null, rect, null);
				cornerBitmap.recycle();
			}
			// draw right bottom
			{
				Bitmap cornerBitmap = border.getBottomRight();
				int w = scaleRound(cornerBitmap.getWidth(), k);
				int h = scaleRound(cornerBitmap.getHeight(), k);
				bottomRightWidth = w;
				bottomRightHeight = h;
				rect = new Rect(borderWidth - w, borderHeight - h, borderWidth - w + w, borderHeight - h + h);
				canvas.drawBitmap(cornerBitmap, null, rect, null);
				cornerBitmap.recycle();
			}

			// draw left
			{
				Bitmap lineBitmap = border.getLeftEdge();
				int w = scaleRound(lineBitmap.getWidth(), k);
				int h = scaleRound(lineBitmap.getHeight(), k);
				// When the two left corners meet or overlap, edgeLength is not positive and no
				// left edge is drawn.
				int edgeLength = borderHeight - topLeftHeight - bottomLeftHeight;
				if (edgeLength > 0) {
					// The tiled strip can differ from edgeLength by up to half a tile; drawing it
					// into the rect stretches it to fit exactly.
					Bitmap newBitmap = tileVertical(lineBitmap, edgeLength, w, h);
					if (newBitmap != lineBitmap) {
						lineBitmap.recycle();
						lineBitmap = newBitmap;
					}
					rect = new Rect(0, topLeftHeight, w, topLeftHeight + edgeLength);
					canvas.drawBitmap(lineBitmap, null, rect, null);
					lineBitmap.recycle();
				}
			}
			// draw top
			{
				Bitmap lineBitmap = border.getTopEdge();
				int h = scaleRound(lineBitmap.getHeight(), k);
				int w = scaleRound(lineBitmap.getWidth(), k);
				int edgeLength = borderWidth - topLeftWidth - topRightWidth;
				if (edgeLength > 0) {
					Bitmap newBitmap = tileHorizontal(lineBitmap, edgeLength, w, h);
					if (newBitmap != lineBitmap) {
						lineBitmap.recycle();
						lineBitmap = newBitmap;
					}
					rect = new Rect(topLeftWidth, 0, topLeftWidth + edgeLength, 0 + h);
					canvas.drawBitmap(lineBitmap, null, rect, null);
					lineBitmap.recycle();
				}
			}
			// draw right
			{
				Bitmap lineBitmap = border.getRightEdge();
				int w = scaleRound(lineBitmap.getWidth(), k);
				int h = scaleRound(lineBitmap.getHeight(), k);
				int edgeLength = borderHeight - topRightHeight - bottomRightHeight;
				// The right edge is placed so its scaled width ends at the output's right side;
				// the bottom edge is placed the same way against the bottom.
				int lineX = borderWidth - w;
				if (edgeLength > 0) {
					Bitmap newBitmap = tileVertical(lineBitmap, edgeLength, w, h);
					if (newBitmap != lineBitmap) {
						lineBitmap.recycle();
						lineBitmap = newBitmap;
					}
					rect = new Rect(lineX, topRightHeight, lineX + w, topRightHeight + edgeLength);
					canvas.drawBitmap(lineBitmap, null, rect, null);
					lineBitmap.recycle();
				}
			}
			// draw bottom
			{
				Bitmap lineBitmap = border.getBottomEdge();
				int w = scaleRound(lineBitmap.getWidth(), k);
				int h = scaleRound(lineBitmap.getHeight(), k);
				int edgeLength = borderWidth - bottomLeftWidth - bottomRightWidth;
				int lineY = borderHeight - h;
				if (edgeLength > 0) {
					Bitmap newBitmap = tileHorizontal(lineBitmap, edgeLength, w, h);
					if (newBitmap != lineBitmap) {
						lineBitmap.recycle();
						lineBitmap = newBitmap;
					}
					rect = new Rect(bottomLeftWidth, lineY, bottomLeftWidth + edgeLength, lineY + h);
					canvas.drawBitmap(lineBitmap, null, rect, null);
					lineBitmap.recycle();
				}
			}

		} catch (OutOfMemoryError e) {
			// The partly drawn output is recycled before rethrowing, so its pixels are released
			// before createFrame retries at a smaller size.
			if (bitmap != null && !bitmap.isRecycled()) {
				bitmap.recycle();
			}
			throw e;
		}
		return bitmap;
	}

	public static BorderFrame createFrame(Context context, int imageWidth, int imageHeight, TBorderRes borderRes) {
		Bitmap bitmap = null;

		// Retries at divisors 2 and 4 halve and then quarter both output sides; if the third
		// attempt also runs out of memory, the frame is built with a null bitmap.
		try {
			bitmap = drawBorder(context, imageWidth, imageHeight, borderRes, 1);
		} catch (OutOfMemoryError e) {
			try {
				bitmap = drawBorder(context, imageWidth, imageHeight, borderRes, 2);
			} catch (OutOfMemoryError e1) {
				try {
					bitmap = drawBorder(context, imageWidth, imageHeight, borderRes, 4);
				} catch (OutOfMemoryError e2) {
					// DO NOTHING
				}
			}
		}

		// Insets go from baseSize space to source image pixels by dividing by the fit scale; e.g.
		// an inset of 100 at scale 0.512 truncates to 195.
		float scale = computeScale(imageWidth, imageHeight, borderRes);
		int dstLeftInset = (int) (borderRes.getLeftInset() / scale);
		int dstTopInset = (int) (borderRes.getTopInset() / scale);
		int dstRightInset = (int) (borderRes.getRightInset() / scale);
		int dstBottomInset = (int) (borderRes.getBottomInset() / scale);
		return new BorderFrame(bitmap, dstLeftInset, dstTopInset, dstRightInset, dstBottomInset);
	}

	/**
	 * Picks the whole tile count whose total height is closest to targetHeight, keeping the lower
	 * count on a tie; lineHeight must be positive because it is the divisor. E.g. target 110 with
	 * 30-pixel tiles gives 4 tiles and 120, and target 100 gives 3 tiles and 90.
	 */
	private static Bitmap tileVertical(Bitmap lineBitmap, int targetHeight, int lineWidth, int lineHeight) {
		int count = targetHeight / lineHeight;
		if (targetHeight % lineHeight != 0) {
			if (count * lineHeight + lineHeight - targetHeight < targetHeight - count * lineHeight) {
				count += 1;
			}
		}
		if (lineHeight * count > 0) {
			targetHeight = count * lineHeight;
		}
		Bitmap newBitmap = Bitmap.createBitmap(lineWidth, targetHeight, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(newBitmap);
		Rect srcRect = new Rect(0, 0, lineWidth, lineHeight);
		Rect dstRect = new Rect(0, 0, lineWidth, targetHeight);

		// With no whole tile, the entire piece is stretched over the target; e.g. target 10 with
		// 30-pixel tiles.
		if (count == 0) {
			canvas.drawBitmap(lineBitmap, null, dstRect, null);
		} else {
			for (int i = 0; i < count; ++i) {
				// srcRect is the destination cell: the unscaled piece is scaled into it, and the
				// cell moves down one tile on each pass.
				canvas.drawBitmap(lineBitmap, null, srcRect, null);
				srcRect.top += lineHeight;
				srcRect.bottom += lineHeight;
			}
		}
		return newBitmap;
	}

	/**
	 * Applies the same rounding and tiling as tileVertical along the x axis, with srcWidth as the
	 * divisor.
	 */
	private static Bitmap tileHorizontal(Bitmap lineBitmap, int targetWidth, int srcWidth, int srcHeight) {
		int count = targetWidth / srcWidth;
		if (targetWidth % srcWidth != 0) {
			if (count * srcWidth + srcWidth - targetWidth < targetWidth - count * srcWidth) {
				count += 1;
			}
		}
		if (srcWidth * count > 0) {
			targetWidth = count * srcWidth;
		}
		Bitmap newBitmap = Bitmap.createBitmap(targetWidth, srcHeight, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(newBitmap);
		Rect srcRect = new Rect(0, 0, srcWidth, srcHeight);
		Rect dstRect = new Rect(0, 0, targetWidth, srcHeight);

		if (count == 0) {
			canvas.drawBitmap(lineBitmap, null, dstRect, null);
		} else {
			for (int i = 0; i < count; ++i) {
				canvas.drawBitmap(lineBitmap, null, srcRect, null);
				srcRect.left += srcWidth;
				srcRect.right += srcWidth;
			}
		}
		return newBitmap;
	}

	/**
	 * Rounds half up for non-negative products, e.g. 37 * 0.5 = 18.5 gives 19 and 18.4 gives 18.
	 */
	private static int scaleRound(int value, float f) {
		float v = value * f;
		int i = (int) v;
		return Math.abs(v - i) >= 0.5f ? i + 1 : i;
	}
}

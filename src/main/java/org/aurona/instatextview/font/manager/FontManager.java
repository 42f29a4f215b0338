package org.aurona.instatextview.font.manager;

import android.content.Context;
import android.graphics.Typeface;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * The fonts the text tool offers: the system's families, then each font file under assets/fonts.
 */
public class FontManager {
    private static final String FONT_DIR = "fonts";
    private final List<TextFont> fonts = new ArrayList<>();

    public FontManager(Context context) {
        fonts.add(new TextFont(Typeface.DEFAULT, null));
        fonts.add(new TextFont(Typeface.SANS_SERIF, null));
        fonts.add(new TextFont(Typeface.SERIF, null));
        fonts.add(new TextFont(Typeface.MONOSPACE, null));
        try {
            String[] files = context.getAssets().list(FONT_DIR);
            if (files != null) {
                for (String file : files) {
                    fonts.add(new TextFont(null, FONT_DIR + "/" + file));
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public int getCount() {
        return fonts.size();
    }

    public TextFont getFont(int index) {
        return fonts.get(index);
    }

    /** One font: a system typeface, or a font file in the assets, loaded when first asked for. */
    public static class TextFont {
        private Typeface typeface;
        private final String assetPath;

        TextFont(Typeface typeface, String assetPath) {
            this.typeface = typeface;
            this.assetPath = assetPath;
        }

        /** Null when the asset is not a font file that can be read. */
        public Typeface getTypeface(Context context) {
            if (typeface == null && assetPath != null) {
                try {
                    typeface = Typeface.createFromAsset(context.getAssets(), assetPath);
                } catch (RuntimeException e) {
                    return null;
                }
            }
            return typeface;
        }
    }
}

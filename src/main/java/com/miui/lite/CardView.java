/*
 * A CardView that launches a screen chosen by its tag when it is clicked. Both constructors call
 * init, which installs the click listener. The listener reads the tag as a string, using an empty
 * string when no tag is set, and hands it to handleNavigation. handleNavigation picks the target
 * activity from the part before the first ':' and passes any character id that follows it as an
 * extra.
 */
package com.miui.lite;

public class CardView extends androidx.cardview.widget.CardView {
    
    private static final String TAG_CHAT = "chat";
    private static final String TAG_IMAGE = "image";
    private static final String EXTRA_CHARACTER_ID = "character_id";
    
    public CardView(android.content.Context context) {
        super(context);
        init();
    }
    
    public CardView(android.content.Context context, android.util.AttributeSet attrs) {
        super(context, attrs);
        init();
    }
    
    private void init() {
        setOnClickListener(v -> {
            String tag = getTag() != null ? getTag().toString() : "";
            handleNavigation(tag);
        });
    }
    
    // Tag format: "<type>" or "<type>:<characterId>"
    private void handleNavigation(String tag) {
        android.content.Context context = getContext();
        // For example, "chat:42" splits into ["chat", "42"], which opens ChatActivity with
        // character_id "42". "chat:" loses its trailing empty part, so no extra is added. "image"
        // opens GenerateImageActivity. An empty string splits to [""], which matches no case.
        String[] parts = tag.split(":");
        String type = parts[0];
        
        android.content.Intent intent = null;
        switch (type) {
            case TAG_CHAT:
                intent = new android.content.Intent(context, ChatActivity.class);
                if (parts.length > 1) {
                    intent.putExtra(EXTRA_CHARACTER_ID, parts[1]);
                }
                break;
                
            case TAG_IMAGE:
                intent = new android.content.Intent(context, GenerateImageActivity.class);
                break;
        }
        
        // An unknown or empty type leaves intent null, so the click does nothing.
        if (intent != null) {
            context.startActivity(intent);
        }
    }
}

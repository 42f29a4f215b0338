/*
 * Robolectric tests that drive ChatActivity through its own views and read its private fields with
 * Lite.field, against the local AI and upload HTTP servers that Lite.setUp starts. Before each
 * test, Lite.setUp writes a fresh config into shared preferences with the AI server's URL, and
 * points are read back through a new UserPointManager. A message is sent by filling the input and
 * clicking send. Lite.await then advances the main looper until the answer shows. Dialogs are
 * answered by clicking a button of the latest AlertDialog and idling the main looper.
 */
package com.miui.lite;

import static com.miui.lite.Lite.await;
import static com.miui.lite.Lite.field;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.regex.Pattern;

@RunWith(RobolectricTestRunner.class)
public class ChatActivityTest {

    /**
     * Application context from Lite.setUp; errorReplyCostsNothing and
     * noApiKeyPutsTheChatIntoMaintenance replace it by calling setUp again with another chat key.
     */
    private Context app;
    /**
     * Activity under test, rebuilt on every call to open.
     */
    private ChatActivity chat;

    @Before
    public void setUp() throws Exception {
        // A null key keeps the chat key of bot_lite.json.
        app = Lite.setUp(null);
    }

    private void open(Intent intent) {
        // setup() takes the activity through create, start and resume, so its views exist before
        // any field is read; a null intent opens the default chat.
        chat = Robolectric.buildActivity(ChatActivity.class, intent).setup().get();
    }

    private String chatText() {
        // Lite.text joins every TextView under the container, each followed by a newline, so tests
        // can check for substrings.
        return Lite.text(field(chat, "chatContainer"));
    }

    private void send(String text) {
        ((EditText) field(chat, "messageInput")).setText(text);
        ((View) field(chat, "sendButton")).performClick();
    }

    private void sendAndAwait(String text, String answer) throws Exception {
        send(text);
        // The wait ends only when the answer is shown and no text contains "Typing", so any later
        // point check runs after the send has completed.
        await(() -> chatText().contains(answer) && !chatText().contains("Typing"));
    }

    private int points() {
        // A new manager over the application context each time, so the count is read anew and not
        // taken from the activity.
        return new UserPointManager(app).getPoints();
    }

    private void clickDialogButton(int which) {
        // which is one of the AlertDialog.BUTTON_* constants.
        ShadowAlertDialog.getLatestAlertDialog().getButton(which).performClick();
        // Runs the work the click posted to the main looper before the test goes on.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void messageGetsItsAnswerAndCostsItsPoints() throws Exception {
        open(null);
        // setUp stores no last_reset_date, so opening grants the daily 10 points;
        // tooFewPointsOpensThePointsDialogAndSendsNothing stores today's date instead and starts
        // at 0.
        assertEquals(10, points());
        // The reply repeats the message with its word count: "Hello there" has 2 words.
        sendAndAwait("Hello there", "You said: Hello there (2 words).");
        // One plain message costs one point: 10 becomes 9.
        assertEquals(9, points());
        // The label shows the escaped symbol, a space, then the current count.
        assertEquals("\ud83e\ude99 9", ((TextView) field(chat, "pointsView")).getText().toString());

        open(null); // the same day: no daily points again
        assertEquals(9, points());
    }

    @Test
    public void claimAddsTheDailyCreditOnceADay() {
        open(null);
        View pointsView = field(chat, "pointsView");
        // Tapping the points label opens the points dialog; its neutral button claims the daily
        // credit.
        pointsView.performClick();
        clickDialogButton(AlertDialog.BUTTON_NEUTRAL);
        // 10 plus the daily 5 gives 15.
        assertEquals(15, points());

        pointsView.performClick();
        clickDialogButton(AlertDialog.BUTTON_NEUTRAL);
        // A second claim on the same day adds nothing and only shows the toast.
        assertEquals(15, points());
        assertEquals("You have claimed free points today!", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void rewardAdAddsTheRewardCredit() throws Exception {
        open(null);
        ((View) field(chat, "pointsView")).performClick();
        // The positive button plays the reward ad; the credit comes later, so the test waits until
        // 10 + 5 = 15.
        clickDialogButton(AlertDialog.BUTTON_POSITIVE);
        await(() -> points() == 15);
        assertEquals("You earned +5 credits!", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void clearStartsANewConversation() throws Exception {
        open(null);
        // The server numbers messages within one conversation, so the second send is answered as
        // message 2.
        sendAndAwait("one", "This is message 1 of our conversation");
        sendAndAwait("two", "This is message 2 of our conversation");

        ((View) field(chat, "clearButton")).performClick();
        // Confirms clearing in the dialog the clear button opens.
        clickDialogButton(AlertDialog.BUTTON_POSITIVE);
        assertFalse(chatText().contains("two"));
        sendAndAwait("three", "You said: three");
        // "three" is answered as message 1, so clearing started a new conversation on the server.
        assertTrue(chatText().contains("This is message 1 of our conversation"));
    }

    @Test
    public void pdfExportWritesTheMessages() throws Exception {
        open(null);
        sendAndAwait("Export me please", "You said: Export me please");
        ((View) field(chat, "exportButton")).performClick();
        // The export writes exactly one file, into the cache's share folder.
        File[] pdfs = new File(chat.getCacheDir(), "share").listFiles();
        assertEquals(1, pdfs.length);
        // ISO-8859-1 maps each byte to one char, so the raw PDF can be searched as text.
        String pdf = new String(Files.readAllBytes(pdfs[0].toPath()), "ISO-8859-1");
        assertTrue(pdf.startsWith("%PDF"));
        // Tj draws the string in parentheses, so each message appears as one such operator per
        // line.
        assertTrue(pdf.contains("(Chat History with Lite Bot) Tj"));
        assertTrue(pdf.contains("(Export me please) Tj"));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE) // the device's text measures
    public void longMessageGoesOnToTheNextPage() throws Exception {
        open(null);
        // A 1000-word message whose echoed reply is long enough to wrap over more than one page.
        sendAndAwait(String.join(" ", Collections.nCopies(1000, "word")), "You said:");
        ((View) field(chat, "exportButton")).performClick();
        File[] pdfs = new File(chat.getCacheDir(), "share").listFiles();
        String pdf = new String(Files.readAllBytes(pdfs[0].toPath()), "ISO-8859-1");
        // Wrapped lines of the message appear as separate strings.
        assertTrue(pdf.contains("(word word word"));
        assertFalse(Pattern.compile(" -[0-9.]+ Td").matcher(pdf).find()); // no line below the page
    }

    @Test
    public void attachedImageIsUploadedAndSentInFiles() throws Exception {
        open(null);
        ((View) field(chat, "attachButton")).performClick();
        // The attach button starts a pick activity for a result, recorded by the shadow.
        ShadowActivity.IntentForResult pick = shadowOf(chat).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        File photo = new File(chat.getCacheDir(), "photo.png");
        // A small file in the cache, handed back as the picked image.
        Files.write(photo.toPath(), new byte[] {(byte) 0x89, 'P', 'N', 'G', 13, 10, 26, 10, 1, 2, 3});
        // Delivers the pick result as if the user had chosen the file.
        shadowOf(chat).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        // The upload runs off the main thread; pendingImageUrl is set once the upload server
        // answers.
        await(() -> field(chat, "pendingImageUrl") != null);
        // The URL must be the download link the upload service returned.
        assertTrue(((String) field(chat, "pendingImageUrl")).startsWith("https://tmpfiles.org/dl/"));

        sendAndAwait("What is this?", "I received your image: test.jpg");
        // A message with an image costs two points: 10 becomes 8.
        assertEquals(8, points());
    }

    @Test
    public void cardViewChat7OpensTheChatWithCharacter7() throws Exception {
        // A plain host activity, so the intent the card starts can be read from its shadow.
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        CardView card = new CardView(host);
        // The card parses the tag "chat:7" into the character_id extra.
        card.setTag("chat:7");
        card.performClick();
        Intent started = shadowOf(host).getNextStartedActivity();
        assertEquals(ChatActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("7", started.getStringExtra("character_id"));

        open(started);
        // Opening the started intent makes the reply carry the character's id.
        sendAndAwait("Who are you?", "(Character 7) You asked: Who are you?");
    }

    @Test
    public void tooFewPointsOpensThePointsDialogAndSendsNothing() {
        // A reset date of today means no daily points on open, so the balance stays at 0.
        app.getSharedPreferences(app.getPackageName(), Context.MODE_PRIVATE).edit()
                .putLong("last_reset_date", System.currentTimeMillis()).commit();
        open(null);
        send("Hi");
        assertEquals("Insufficient Points",
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
        // Lite.text ends each text with a newline, so "Hi\n" would match only a bubble holding
        // exactly "Hi".
        assertFalse(chatText().contains("Hi\n"));
        // Nothing is charged when the send is refused.
        assertEquals(0, points());
    }

    @Test
    public void unknownConversationIsRetriedOnceWithoutItsId() throws Exception {
        open(null);
        sendAndAwait("first", "You said: first");
        // Restarting the AI server with an empty step makes it forget the conversation id the chat
        // still holds.
        Lite.withAiStopped(() -> { });
        sendAndAwait("second", "You said: second");
        // The retry without an id opens a new conversation, so "second" is answered as message 1.
        assertTrue(chatText().contains("This is message 1 of our conversation"));
        // The failed first try leaves no error text in the chat.
        assertFalse(chatText().contains("unavailable"));
    }

    @Test
    public void failedSendCostsNothingAndLeavesNoTypingIndicator() throws Exception {
        open(null);
        // With the server down the send fails and the maintenance text is shown; sendAndAwait also
        // waits for the typing indicator to go.
        Lite.withAiStopped(() -> sendAndAwait("Anyone there?", "The server is currently under maintenance."));
        // A failed send leaves the 10 points unchanged.
        assertEquals(10, points());
    }

    @Test
    public void errorReplyCostsNothing() throws Exception {
        // A wrong chat key makes the server answer with an error, which the chat shows as
        // unavailable.
        app = Lite.setUp("not-the-service-key");
        open(null);
        sendAndAwait("Anyone there?", "Server is currently unavailable.");
        assertEquals(10, points());
    }

    @Test
    public void keyFromTheConfigFetchEndsTheMaintenance() throws Exception {
        SharedPreferences prefs = app.getSharedPreferences(app.getPackageName(), Context.MODE_PRIVATE);
        String config = prefs.getString("ai_lite", null);
        JSONObject noSettings = new JSONObject(config);
        noSettings.remove("settings");
        // Without settings the chat starts in maintenance, and a fetch time of 0 makes opening
        // start a config fetch.
        prefs.edit().putString("ai_lite", noSettings.toString()).putLong("last_fetch_time", 0).commit();
        List<Runnable> fetches = new ArrayList<>();
        // AsyncTask work is collected in the list instead of being run, so the fetch waits until
        // the test runs it.
        ShadowPausedAsyncTask.overrideExecutor(fetches::add);
        open(null);
        assertTrue(chatText().contains("Server Maintenance"));

        // Puts the full config back before the held fetch runs.
        prefs.edit().putString("ai_lite", config).commit(); // the entry the remote config brings
        // Runs the held fetch, which makes the chat reload its config.
        fetches.forEach(Runnable::run);
        // The greeting appears once the reloaded config has a key and URL.
        await(() -> chatText().contains("Hi! I am Lite Bot"));
        assertFalse(chatText().contains("Server Maintenance"));
        sendAndAwait("Hello there", "You said: Hello there");
    }

    @Test
    public void noApiKeyPutsTheChatIntoMaintenance() throws Exception {
        // An empty chat key puts the chat into maintenance on open.
        app = Lite.setUp("");
        open(null);
        assertTrue(chatText().contains("Server Maintenance"));
        // Both the send button and the input are disabled, so nothing can be sent.
        assertFalse(((View) field(chat, "sendButton")).isEnabled());
        assertFalse(((View) field(chat, "messageInput")).isEnabled());
    }
}

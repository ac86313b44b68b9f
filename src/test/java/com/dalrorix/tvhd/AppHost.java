/*
 * Drives the whole app for a fixed time and logs what a user would see. It seeds ApiStandIn from
 * system properties, starts the app through AppTestBase, and then loops every 100 ms: it pumps the
 * main looper and prints only what changed. The counters for toasts, dialogs and intents record
 * how much has already been printed, so each item is reported once.
 */
package com.dalrorix.tvhd;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import standin.ApiStandIn;

/**
 * The start: runs the app from StartActivity under Robolectric with the API stand-in up, and
 * prints each screen's texts, toasts and dialogs as they change, until -Dhost.seconds pass.
 * The LAN control on port 29191 drives it meanwhile. -Dstandin.a.b=v sets field a.b of the
 * stand-in's config; -Dhost.answers=甲,乙 presses the dialog buttons with those texts.
 */
public class AppHost extends AppTestBase {

    @Test
    public void run() throws InterruptedException {
        // host.seconds is given in seconds and defaults to 600, which is ten minutes of wall-clock
        // time.
        long end = System.currentTimeMillis() + Long.getLong("host.seconds", 600) * 1000;
        List<String> answers = Arrays.asList(System.getProperty("host.answers", "").split(","));
        for (String key : System.getProperties().stringPropertyNames()) {
            if (key.startsWith("standin.")) {
                String value = System.getProperty(key);
                // The prefix "standin." is 8 characters long, so -Dstandin.userConfigData.zdy=true
                // puts the key userConfigData.zdy with Boolean true. The value "12" becomes
                // Integer 12, and any other text stays a String.
                ApiStandIn.put(key.substring(8), value.matches("-?\\d+") ? Integer.valueOf(value)
                        : value.matches("true|false") ? Boolean.valueOf(value) : value);
            }
        }
        startApp();
        String lastScreen = "";
        int toasts = 0;
        int dialogs = 0;
        int intents = 0;
        while (System.currentTimeMillis() < end) {
            pump();
            Activity top = top();
            if (top != null) {
                List<String> texts = new ArrayList<>();
                collect(top.getWindow().getDecorView(), texts);
                String screen = top.getClass().getSimpleName() + ": " + String.join(" | ", texts);
                // The screen line is the activity's simple class name followed by its visible
                // texts joined by " | ". It prints only when it differs from the last one printed,
                // so a steady screen prints once.
                if (!screen.equals(lastScreen)) {
                    System.out.println("[screen] " + screen);
                    lastScreen = screen;
                }
            }
            if (ShadowToast.shownToastCount() != toasts) {
                toasts = ShadowToast.shownToastCount();
                System.out.println("[toast] " + ShadowToast.getTextOfLatestToast());
            }
            List<Dialog> shown = ShadowDialog.getShownDialogs();
            // The dialogs index only grows, so each dialog is examined once, on the poll where it
            // first appears. A matching button is pressed then and never on a later poll.
            for (; dialogs < shown.size(); dialogs++) {
                Dialog d = shown.get(dialogs);
                if (d instanceof AlertDialog) {
                    AlertDialog alert = (AlertDialog) d;
                    System.out.println("[dialog] " + shadowOf(alert).getTitle() + ": " + shadowOf(alert).getMessage());
                    for (int button : new int[]{AlertDialog.BUTTON_POSITIVE, AlertDialog.BUTTON_NEGATIVE}) {
                        Button b = alert.getButton(button);
                        // isShowing is checked for each button because pressing the positive
                        // button dismisses the dialog, and that stops the negative one from also
                        // being pressed.
                        if (alert.isShowing() && b != null && answers.contains(b.getText().toString())) {
                            System.out.println("[press] " + b.getText());
                            b.performClick();
                        }
                    }
                }
            }
            for (; intents < otherIntents.size(); intents++) {
                Intent i = otherIntents.get(intents);
                System.out.println("[intent] " + i.getAction() + " " + i.getData() + " " + i.getType());
            }
            Thread.sleep(100);
        }
    }

    /**
     * Walks the tree depth first and skips any view that is not VISIBLE, together with its
     * children. An ImageView with a drawable adds [图片], a TextView adds its non-empty text, and
     * only ViewGroups are descended into.
     */
    private static void collect(View view, List<String> texts) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof ImageView && ((ImageView) view).getDrawable() != null) {
            texts.add("[图片]");
        } else if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            if (text != null && text.length() > 0) {
                texts.add(text.toString());
            }
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }
}

/*
 * Holds shared drawer assertions that HomeActivityTest and MainActivityTest run on their own
 * screens. Each item is fired through performIdentifierAction, and the intent it started is taken
 * from the screen's shadow right after it.
 */
package com.talvatro.bluetoothmicspeaker.mic.speaker.UI;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.Menu;

import com.google.android.material.navigation.NavigationView;
import com.talvatro.bluetoothmicspeaker.mic.speaker.R;

import org.robolectric.shadows.ShadowActivity;

/** Taps each drawer item of a screen and checks what it started; Home and Main share the menu. */
class DrawerMenu {
    /**
     * Web address of the app's store page: the share text must equal it, and HomeActivityTest
     * expects it as the rate item's fallback.
     */
    static final String STORE_PAGE = "https://play.google.com/store/apps/details?id=com.talvatro.bluetoothmicspeaker.mic.speaker";

    static void assertItemsWork(Activity screen) {
        Menu menu = ((NavigationView) screen.findViewById(R.id.navigation_view)).getMenu();
        ShadowActivity shadow = shadowOf(screen);

        // getNextStartedActivity removes the intent it returns, so each check sees the next intent
        // in start order; an item that starts none or two would shift every later check.
        menu.performIdentifierAction(R.id.rate, 0);
        assertEquals("market://details?id=com.talvatro.bluetoothmicspeaker.mic.speaker", shadow.getNextStartedActivity().getDataString());

        menu.performIdentifierAction(R.id.share, 0);
        Intent chooser = shadow.getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // Share goes through a chooser, so the actual send intent is carried in the chooser's
        // EXTRA_INTENT.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals(STORE_PAGE, send.getStringExtra(Intent.EXTRA_TEXT));

        menu.performIdentifierAction(R.id.other_app, 0);
        assertEquals("market://search?q=pub:Example Studio", shadow.getNextStartedActivity().getDataString());

        menu.performIdentifierAction(R.id.privacy, 0);
        assertEquals("https://apps-publisher.example/p/mic-live-mic-to-speaker.html", shadow.getNextStartedActivity().getDataString());

        // Home restarts the current screen: it finishes itself and starts an intent for its own
        // class, which is why the check compares with screen.getClass().
        menu.performIdentifierAction(R.id.home, 0);
        assertTrue(screen.isFinishing());
        assertEquals(screen.getClass().getName(), shadow.getNextStartedActivity().getComponent().getClassName());
    }
}

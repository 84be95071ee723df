/*
 * Robolectric tests of HomeActivity, the launcher screen: its toolbar, ad view and two tiles, the
 * tiles opening the mic screen and the file list, the drawer and its items, and the store links
 * falling back to web addresses. Each test builds a fresh activity through launch, which drains
 * the main looper before any assertion so work posted during startup has already run.
 */
package com.talvatro.bluetoothmicspeaker.mic.speaker.UI;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.view.Gravity;
import android.view.Menu;
import android.widget.ImageButton;

import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;

import com.google.android.material.navigation.NavigationView;
import com.talvatro.bluetoothmicspeaker.mic.speaker.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowPackageManager;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class HomeActivityTest {

    /**
     * setup() runs create through visible; idling afterwards runs the tasks posted during startup,
     * so later clicks act on the settled screen.
     */
    private HomeActivity launch() {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return home;
    }

    @Test
    public void launcherOpensHomeWithToolbarDrawerAdAndTiles() {
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        ResolveInfo launcher = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(main, 0);
        // Confirms that the manifest's launcher filter resolves to HomeActivity, so this is the
        // screen the app opens on.
        assertEquals(HomeActivity.class.getName(), launcher.activityInfo.name);

        HomeActivity home = launch();
        Toolbar toolbar = home.findViewById(R.id.toolbar1);
        assertTrue(toolbar.isShown());
        assertNotNull(home.findViewById(R.id.adview));
        assertTrue(home.findViewById(R.id.hold1).isShown());
        assertTrue(home.findViewById(R.id.hold2).isShown());
        // The toolbar's navigation icon is an ImageButton child, so clicking every such child is
        // expected to open the drawer, as checked below.
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            if (toolbar.getChildAt(i) instanceof ImageButton) {
                toolbar.getChildAt(i).performClick();
            }
        }
        // The drawer slides as it is drawn: each frame asks it to move on.
        DrawerLayout drawer = home.findViewById(R.id.drawer1);
        // Sixty frames of 16 ms cover 960 ms of looper time, and all of them run even once the
        // drawer is fully open.
        for (int frame = 0; frame < 60; frame++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            drawer.computeScroll();
        }
        assertTrue(drawer.isDrawerOpen(Gravity.START));
    }

    @Test
    public void firstTileOpensTheMicScreen() {
        HomeActivity home = launch();
        home.findViewById(R.id.hold1).performClick();
        // No idle follows the click, so the tile must start MainActivity within the click itself.
        assertEquals(MainActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void secondTileOpensTheFileList() {
        HomeActivity home = launch();
        home.findViewById(R.id.hold2).performClick();
        assertEquals(Show_All_Music_Activity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    @Config(shadows = AdFailsToShow.class)
    public void tilesOpenTheirScreensWhenALoadedAdFailsToShow() {
        HomeActivity home = launch();
        home.findViewById(R.id.hold1).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The idle delivers the posted show failure, and the assertion expects the tile's screen
        // to have been started by then.
        assertEquals(MainActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        home.findViewById(R.id.hold2).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Show_All_Music_Activity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void drawerItemsRestartRateShareListAppsAndOpenPrivacy() {
        DrawerMenu.assertItemsWork(launch());
    }

    @Test
    public void storeLinksFallBackToTheWebWithoutAStoreApp() {
        // Registers a browser that handles http and https VIEW intents. checkActivities(true) then
        // makes startActivity throw ActivityNotFoundException for any intent that nothing
        // resolves, so the market: links fail and the screen has to fall back to the web.
        ComponentName browser = new ComponentName("org.example.browser", "org.example.browser.Browser");
        ShadowPackageManager packages = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        packages.addActivityIfNotPresent(browser);
        IntentFilter web = new IntentFilter(Intent.ACTION_VIEW);
        web.addCategory(Intent.CATEGORY_DEFAULT);
        web.addDataScheme("http");
        web.addDataScheme("https");
        packages.addIntentFilterForActivity(browser, web);
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        HomeActivity home = launch();
        Menu menu = ((NavigationView) home.findViewById(R.id.navigation_view)).getMenu();

        menu.performIdentifierAction(R.id.rate, 0);
        assertEquals(DrawerMenu.STORE_PAGE, shadowOf(home).getNextStartedActivity().getDataString());
        menu.performIdentifierAction(R.id.other_app, 0);
        // The other-apps fallback uses http, while the rate fallback uses https; the browser
        // filter accepts both schemes.
        assertEquals("http://play.google.com/store/search?q=pub:Example Studio", shadowOf(home).getNextStartedActivity().getDataString());
    }
}

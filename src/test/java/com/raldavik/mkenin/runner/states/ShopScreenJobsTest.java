/*
 * Tests the shop screen by driving the game through GameDriver: each test opens the shop from the
 * menu with chosen settings, taps widgets, then checks the screen's pages, the game's fields and
 * the saved preferences. The shop helper must run first, since it creates the driver that every
 * later tap and check goes through.
 */
package com.raldavik.mkenin.runner.states;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import com.raldavik.mkenin.runner.GameDriver;
import com.raldavik.mkenin.runner.GameTestBase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The shop's jobs, reached from the menu's basket. */
@RunWith(RobolectricTestRunner.class)
public class ShopScreenJobsTest extends GameTestBase {
    /**
     * Settings go straight to GameDriver.onMenu as name and value pairs, e.g. "gold", 5000. The
     * basket tap switches screens only after some frames, so the helper waits up to 10 for
     * ShopScreen to be on top before casting.
     */
    ShopScreen shop(Object... settings) throws Exception {
        driver = GameDriver.onMenu(settings);
        driver.tap(driver.image("basket", 0, 0));
        driver.runUntil(() -> driver.top() instanceof ShopScreen, 10);
        return (ShopScreen) driver.top();
    }

    /** Opens the styles tab and taps the price button under the given style. */
    void tapStylePrice(ShopScreen shop, int style) {
        // The styles tab is opened first, because the style image is looked up inside
        // styleItem.contents, which is attached only while its tab is shown.
        driver.tap(shop.styleItem.contentGroup.getChild(0));
        driver.tap(driver.image(shop.styleItem.contents, "style_" + style, 0, 0));
        driver.tap(shop.styleItem.priceGroup.getChild(0));
    }

    @Test
    public void eachTabShowsItsOwnPage() throws Exception {
        ShopScreen shop = shop();
        ShopScreen.ItemSlot[] tabs = {shop.packItem, shop.skinsItem, shop.ballsItem, shop.styleItem};
        // Tabs are tapped in a different order from the tabs list and end on packItem, so
        // switching back to a tab already left is checked too.
        for (ShopScreen.ItemSlot tab : new ShopScreen.ItemSlot[] {shop.skinsItem, shop.ballsItem, shop.styleItem, shop.packItem}) {
            driver.tap(tab.contentGroup.getChild(0));
            for (ShopScreen.ItemSlot other : tabs) {
                // Only the tapped tab's contents may be attached to a stage; every other tab's
                // contents must report no stage.
                if (other == tab)
                    assertNotNull(other.contents.getStage());
                else
                    assertNull(other.contents.getStage());
            }
        }
    }

    @Test
    public void buyingAStyleWithGoldTakesTheGoldAndGivesTheStyle() throws Exception {
        // Starting with 5000 gold, buying style 1 leaves 4000, so it cost 1000. Its remaining
        // price, goldForStyle1, becomes 0, and style 1 becomes active, both in the game and in the
        // saved preferences.
        ShopScreen shop = shop("gold", 5000);
        tapStylePrice(shop, 1);
        assertEquals(4000, driver.game().gold);
        assertEquals(4000, GameDriver.prefs().getInt("gold", -1));
        assertEquals(0, GameDriver.prefs().getInt("goldForStyle1", -1));
        assertEquals(1, GameDriver.prefs().getInt("styleActive", -1));
    }

    @Test
    public void aStyleTooDearIsTriedByVideo() throws Exception {
        // With 0 gold the style cannot be paid for, so the tap starts a trial instead. The trial
        // is set later, hence the wait. The active style stays 0 and style 2's price stays 2000.
        ShopScreen shop = shop("gold", 0);
        tapStylePrice(shop, 2);
        driver.runUntil(() -> driver.game().trialStyle == 2, 10);
        assertEquals(2, driver.game().trialStyle);
        assertEquals(0, driver.game().styleActive);
        assertEquals(2000, driver.game().goldForStyle[2]);
    }
}

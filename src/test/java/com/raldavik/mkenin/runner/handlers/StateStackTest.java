/*
 * Checks the state stack's lifecycle from the menu. Once the menu is up, the stack holds one state
 * and the loading screen's logo texture is gone. Pushing a state puts a LuckySpinState on top with
 * its own stage and actors, and popping it empties that stage, brings back the menu and its stage,
 * and sets showStartScreen again. The private gameLoop and states fields are read by reflection
 * through the two helpers.
 */
package com.raldavik.mkenin.runner.handlers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.scenes.scene2d.Stage;
import com.raldavik.mkenin.runner.GameDriver;
import com.raldavik.mkenin.runner.GameTestBase;
import com.raldavik.mkenin.runner.RunnerGame;
import com.raldavik.mkenin.runner.states.MenuScreen;
import com.raldavik.mkenin.runner.states.LuckySpinState;

import java.lang.reflect.Field;
import java.util.Stack;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The state stack's lifecycle: a pushed state is created and initialised, a popped or switched one ended. */
@RunWith(RobolectricTestRunner.class)
public class StateStackTest extends GameTestBase {
    @Test
    public void pushInitialisesAStatePopEndsItAndResumesTheOneBelowSwitchReplacesIt() throws Exception {
        driver = GameDriver.onMenu();
        RunnerGame game = driver.game();
        StateStack stack = stack(game);
        // the loading screen was switched for the menu: ended (its logo unloaded) and gone
        assertEquals(1, states(stack).size());
        assertNull(RunnerGame.assetLoader.getTexture("logo"));
        MenuScreen menu = (MenuScreen) driver.top();
        Stage menuStage = driver.stage();

        // The assertion below requires this id to push a LuckySpinState.
        stack.pushState(45792);
        assertTrue(driver.top() instanceof LuckySpinState);
        Stage spinStage = driver.stage();
        assertNotSame(menuStage, spinStage);
        // More than one actor shows that the pushed state was initialised, not only created.
        assertTrue(spinStage.getActors().size > 1);

        // showStartScreen is cleared first, so the later check proves that popping set it.
        game.showStartScreen = false;
        stack.popState();
        assertSame(menu, driver.top());
        // The popped state's stage is emptied when the state ends.
        assertEquals(0, spinStage.getActors().size);
        assertSame(menuStage, driver.stage());
        assertTrue(game.showStartScreen);
    }

    static StateStack stack(RunnerGame game) throws Exception {
        // setAccessible allows the read whatever the field's access. A renamed field makes
        // getDeclaredField throw NoSuchFieldException.
        Field field = RunnerGame.class.getDeclaredField("gameLoop");
        field.setAccessible(true);
        return (StateStack) field.get(game);
    }

    static Stack<?> states(StateStack stack) throws Exception {
        // The raw Stack behind StateStack; a size of 1 means only the menu is on it.
        Field field = StateStack.class.getDeclaredField("states");
        field.setAccessible(true);
        return (Stack<?>) field.get(stack);
    }
}

/*
 * Turns touch and key events into ButtonState flags. Touches are unprojected through the camera
 * from screen to world coordinates and stored for pointers 0 to 3, with button slot 4 acting as
 * the touch flag. Keys have no pointer, so each sets its slot on all four pointers: BACK 3, Z 0,
 * DPAD_LEFT 1, DPAD_RIGHT 2, X 5. Touch handlers report the event handled, and key handlers report
 * it unhandled.
 */
package com.raldavik.mkenin.runner.handlers;

import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.InputAdapter;
import com.badlogic.gdx.math.Vector3;

public class InputHandler extends InputAdapter {

    OrthographicCamera camera;

    public InputHandler(OrthographicCamera camera) {
        this.camera = camera;
    }

    @Override
    public boolean touchDown(int x, int y, int pointer, int button) {
        // Uses a new Vector3 because unproject overwrites the vector it is given.
        Vector3 touched = camera.unproject(new Vector3(x, y, 0));
        // ButtonState has four pointer rows, so a fifth finger is ignored but still reported
        // handled.
        if (pointer < 4) {
            ButtonState.setPointer(pointer, touched.x, touched.y);
            ButtonState.setPressed(pointer, 4, true);
        }

        return true;
    }

    @Override
    public boolean touchUp(int x, int y, int pointer, int button) {
        Vector3 touched = camera.unproject(new Vector3(x, y, 0));
        if (pointer < 4) {
            ButtonState.setPointer(pointer, touched.x, touched.y);
            // The release position is also stored, so the pointer holds where the finger lifted.
            ButtonState.setPressed(pointer, 4, false);
        }
        
        return true;
    }

    @Override
    public boolean keyUp(int keycode) {
        if (keycode == Input.Keys.BACK) {
            ButtonState.setAllPressed(3, false);
        }
        if (keycode == Input.Keys.Z)
            ButtonState.setAllPressed(0, false);
        if (keycode == Input.Keys.DPAD_LEFT)
            ButtonState.setAllPressed(1, false);
        if (keycode == Input.Keys.DPAD_RIGHT)
            ButtonState.setAllPressed(2, false);
        if (keycode == Input.Keys.X)
            ButtonState.setAllPressed(5, false);        
        // Returning false reports the key as unhandled to the caller.
        return false;
    }

    @Override
    public boolean keyDown(int keycode) {
        if (keycode == Input.Keys.BACK) {
            ButtonState.setAllPressed(3, true);
        }
        if (keycode == Input.Keys.Z)
            ButtonState.setAllPressed(0, true);
        if (keycode == Input.Keys.DPAD_LEFT)
            ButtonState.setAllPressed(1, true);
        if (keycode == Input.Keys.DPAD_RIGHT)
            ButtonState.setAllPressed(2, true);
        if (keycode == Input.Keys.X)
            ButtonState.setAllPressed(5, true);
        
        return false;
    }

    @Override
    public boolean touchDragged(int pointer, int x, int y) {
        return false;
    }
}

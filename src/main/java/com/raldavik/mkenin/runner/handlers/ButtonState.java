/*
 * Static input state shared by the input callbacks and the game loop: a screen position for each
 * of four pointers, plus pressed flags for six button slots per pointer. Input callbacks write the
 * current flags and positions. The loop reads edges with isNewlyPressed and isAnyPressed, which
 * compare the current flags against the previous ones. savePrevious has to run after those checks
 * each frame; run before them, it would make every newly-pressed test false.
 */
package com.raldavik.mkenin.runner.handlers;

import com.badlogic.gdx.math.Vector2;

public class ButtonState {	
	/**
	 * Holds world coordinates, one per pointer; the static block creates every entry, so
	 * getPointer never returns null for indexes 0 to 3.
	 */
	static Vector2[] pointers = new Vector2[4];
        /**
         * Indexed as [pointer 0..3][button slot 0..5]; any index outside those ranges throws
         * ArrayIndexOutOfBoundsException.
         */
        public static boolean[][] pressed = new boolean[4][6];
        public static boolean[][] previouslyPressed = new boolean[4][6];       
	
	static {
            pointers[0] = new Vector2();
            pointers[1] = new Vector2();            
            pointers[2] = new Vector2();
            pointers[3] = new Vector2();
	}
        
        /**
         * Sets one slot on all four pointers, so input with no pointer (keys) is seen whichever
         * pointer row is checked.
         */
        public static void setAllPressed(int id, boolean press) {
            setPressed(0, id, press);
            setPressed(1, id, press);            
            setPressed(2, id, press);
            setPressed(3, id, press);
        }
        
        /**
         * Copies six flags per row, the full width of both arrays.
         */
        public static void savePrevious() {
            System.arraycopy(pressed[0], 0, previouslyPressed[0], 0, 6);
            System.arraycopy(pressed[1], 0, previouslyPressed[1], 0, 6);            
            System.arraycopy(pressed[2], 0, previouslyPressed[2], 0, 6);
            System.arraycopy(pressed[3], 0, previouslyPressed[3], 0, 6);
        }
    public static int getPointerCount() {
        return pointers.length;
    }
        
        public static Vector2 getPointer(int id) {
            return pointers[id];
        }
        /**
         * Reports a newly pressed edge on any of the four pointers, not a held button.
         */
        public static boolean isAnyPressed(int id) {
            return isNewlyPressed(0, id) || isNewlyPressed(1, id) ||  isNewlyPressed(2, id) || isNewlyPressed(3, id);
        }
	public static boolean isNewlyPressed(int pointerId, int id) {
            return pressed[pointerId][id] && !previouslyPressed[pointerId][id];
	}
	
	public static void setPressed(int pointerId, int id, boolean press) {
            pressed[pointerId][id] = press;
	}
	
	public static void setPointer(int id, float x, float y) {
            pointers[id].x = x;
            pointers[id].y = y;
	}
}

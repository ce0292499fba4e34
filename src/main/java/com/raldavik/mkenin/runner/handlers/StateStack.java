/*
 * A stack of screens in which only the top state is updated, rendered, resized and paused. The
 * constructor pushes the state for id 12351, which createState maps to LoadingState. popState
 * exits the top state and resumes the state beneath it. pushState creates the new state and calls
 * init() on it before it goes on top. Exceptions from create, update and render are reported, and
 * the application then exits.
 */
package com.raldavik.mkenin.runner.handlers;

import com.badlogic.gdx.Gdx;
import com.raldavik.mkenin.runner.RunnerGame;
import com.raldavik.mkenin.runner.states.AbstractState;
import com.raldavik.mkenin.runner.states.LevelsScreen;
import com.raldavik.mkenin.runner.states.LoadingState;
import com.raldavik.mkenin.runner.states.LuckySpinState;
import com.raldavik.mkenin.runner.states.MenuScreen;
import com.raldavik.mkenin.runner.states.PlayState;
import com.raldavik.mkenin.runner.states.ShopScreen;

import java.util.Stack;

public class StateStack {
	private RunnerGame game;
    private Stack<AbstractState> states;

	public StateStack(RunnerGame game){
		this.game = game;
		states = new Stack<AbstractState>();
        pushState(12351);
	}

    /**
     * An id with no match returns null, and pushState still pushes that null. vibrateOn is
     * switched off on every creation, whatever the id.
     */
    private AbstractState createState(int id){
        AbstractState newState = null;
        if (id == 32354)
            newState = new PlayState(this);        
        if (id == 12351)
            newState = new LoadingState(this);     

        if (id == 22352)
           newState = new MenuScreen(this);  
        if (id == 52555)
           newState = new LevelsScreen(this);
        if (id == 95437)
           newState = new ShopScreen(this);
        if (id == 45792)
           newState = new LuckySpinState(this);
        
        if (newState != null)
            newState.init();
        game.vibrateOn = false;
        return newState;
    }
    
    public void pause(){
    	if(states.empty() == false)
		states.peek().pause();

    }
    
    /**
     * The popped state is told to exit, and the state beneath it, if any, is then resumed.
     */
    public void popState() {
        if(states != null && states.empty() == false){
            states.pop().exit();        
            if(states.empty() == false) {
                states.peek().resume();
            }
        }
    }
    
    /**
     * Any exception while a state is created is reported, and the application is then asked to
     * exit through Gdx.app.
     */
    public void pushState(int newState){
    	try{    		
            // The state beneath is not paused when a new state is pushed over it.
            states.push(createState(newState));
    	}catch(Exception ex){
    		game.reportError(ex);
    		Gdx.app.exit();
    	}
    }
    
    public void renderCurrentState(){
    	try{   		
            if(states.empty() == false) {
                states.peek().render();
            }
    	}catch(Exception ex){
    		game.reportError(ex);
    		Gdx.app.exit();
    	}
    }

    public void resize(int x, int y) {
    	if(states.empty() == false)
    		states.peek().resize(x, y);
    }

    /**
     * The state beneath is resumed by popState before the new state is pushed over it.
     */
    public void switchState(int newState){
            popState();
            pushState(newState);
    }

    public void updateCurrentState(float dt){
    	try{
            if(states.empty() == false) {
                states.peek().update(dt);
            }
    	}catch(Exception ex){
    		game.reportError(ex);
    		Gdx.app.exit();
    	}
    }

    public RunnerGame getGame() {
        return game;
    }
}

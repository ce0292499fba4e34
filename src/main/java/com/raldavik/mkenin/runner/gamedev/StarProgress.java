/*
 * Draws a horizontal progress bar from sprites cut out of one texture: two caps, a middle track, a
 * fill strip, an end spark and a star, all laid out once from the bar's bounds. advance and
 * advanceFixed move the progress in discrete steps and set a target width, and animate then grows
 * the fill toward that target over time. The constructor has to lay out the fill before setSteps,
 * because the step sizes are derived from trackWidth.
 */
package com.raldavik.mkenin.runner.gamedev;

import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.Texture;
import com.raldavik.mkenin.runner.RunnerGame;

public class StarProgress {
    Sprite leftCap, middleTrack, rightCap, star;
    Sprite fill;
    Sprite spark;

    float progress = 0f;
    float shownProgress = 0f;
    float trackWidth;
    float fillHeight;
    /**
     * Scaled once by layoutFill and then read by layoutSpark, so layoutFill must run before
     * layoutSpark.
     */
    float inset = 31f; //from start and end

    float slowStep, fastStep;

    float x, y, width, height;

    public StarProgress(float x, float y, float width, float height, int slowSteps, int fastSteps){
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;

        loadRegions();
        setSteps(slowSteps, fastSteps);
    }

    void layoutCaps(){
        //side caps
        float scl = height/leftCap.getRegionHeight();
        // Everything scales by height over the 124-pixel region height; e.g. height 62 gives scl
        // 0.5 and caps 38 wide, and a width of 300 leaves 224 for the middle track.
        float capWidth = 76f*scl;
        leftCap.setSize(capWidth, height);
        leftCap.setPosition(x, y);
        float centerWidth = width - capWidth * 2;
        middleTrack.setSize(centerWidth, height);
        middleTrack.setPosition(x + capWidth, y);
        rightCap.setSize(capWidth, height);
        rightCap.setPosition(x + capWidth + centerWidth, y);

        float s = 0.7f;
        //actual star
        float starHeight = 256f * scl * s;
        star.setSize(scl * 254f * s, starHeight);
        // Centred 15 units right of the bar's left edge, with the star's top flush with the bar's
        // top.
        star.setCenter(x + (15f), y + height - starHeight/2);
    }
    void layoutFill(){
        float scl = height/leftCap.getRegionHeight();
        // Rescales inset in place, so each further call would scale it again; e.g. height 62 gives
        // 31*0.5+2 = 17.5, and a width of 300 then gives a trackWidth of 265.
        inset = inset*scl + 2;

        trackWidth = width - inset*2f;

        fillHeight = 56f * scl;
        progress = trackWidth;
        fill.setSize(trackWidth, fillHeight);
        fill.setPosition(x  + inset, y  + height/2f - fillHeight/2f);
    }
    void layoutSpark(){
        float scl = height/leftCap.getRegionHeight();
        float h = 56f * scl, w = 37f * scl;
        spark.setSize(w, h);
        spark.setPosition(x  + width - inset - w, y + height/2f - h/2f);
    }

    // one star per filled third of the track, at least one
    public int getStarCount(){
        float iPos = trackWidth / 3f;

        // The 0.1 lifts a quotient that falls just under a whole number; with trackWidth 265 and
        // progress 176.67 the quotient is 2.0, giving 2 stars, and a full track gives 3.
        return (int) Math.max(1, (progress/iPos)+0.1f);
    }
    public void advance(){
        progress += slowStep;
        // Within 0.05 of the end the progress snaps to full, but the fill's target stops 6 short
        // of the track end.
        if(progress >= trackWidth - 0.05f){
            progress = trackWidth;
            shownProgress = trackWidth - 6;
            return;
        }
        shownProgress = progress;
    }

    void loadRegions(){
        Texture t = RunnerGame.assetLoader.getTexture("starprogress");

        leftCap = new Sprite(t, 0, 0, 76, 124);
        middleTrack = new Sprite(t, 76, 0, 81, 124);
        rightCap = new Sprite(t, 157, 0, 76, 124);

        star = new Sprite(t, 280, 0, 254, 256);
        fill = new Sprite(t, 234, 0, 8, 56);
        spark = new Sprite(t, 234+8, 0, 37, 56);

        layoutCaps();
        layoutFill();
        layoutSpark();
    }
    public void draw(SpriteBatch batch){
        leftCap.draw(batch);
        middleTrack.draw(batch);
        rightCap.draw(batch);
        fill.draw(batch);
        // The spark shows only once the fill has reached its target exactly, which animate allows
        // by clamping to shownProgress; the star is drawn last so it sits on top.
        if(progress >= trackWidth && fill.getWidth() == shownProgress) {
            spark.draw(batch);
        }
        star.draw(batch);
    }
    public void setSteps(int slow, int fast){
        //first 1/3 - slow by given,
        float div = trackWidth/3f;
        float rem = trackWidth - div;

        // A zero count puts the whole track on the other step; otherwise the slow step covers the
        // first third and the fast step the rest, e.g. trackWidth 265 with slow 2 and fast 4 gives
        // 44.17 for each.
        if(slow == 0){
            fastStep = trackWidth / fast;
            slowStep = 0;
        } else if(fast == 0){
            slowStep = trackWidth / slow;
            fastStep = 0;
        } else {
            fastStep = rem / fast;
            slowStep = div / slow;
        }

        // Empties the bar, so new step sizes always start from zero.
        progress = 0;
        shownProgress = 0;
        fill.setSize(0, fillHeight);
    }
    public void advanceFixed() {
        progress += fastStep;
        if(progress >= trackWidth - 0.05f){
            progress = trackWidth;
            shownProgress = trackWidth - 6;
            return;
        }
        shownProgress = progress;
    }
    public void animate(float dt) {
        if(fill.getWidth() < shownProgress){
            // Grows the fill by 150 units per second, e.g. 2.4 at dt 0.016, and never shrinks it.
            float newW = fill.getWidth() + dt * 150;
            newW = newW > shownProgress ? shownProgress : newW;
            fill.setSize(newW, fillHeight);
        }
    }
}

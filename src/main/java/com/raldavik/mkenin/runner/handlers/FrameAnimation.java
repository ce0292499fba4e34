/*
 * Steps through an array of TextureRegion frames by elapsed time, forward or backward, with
 * optional looping. update accumulates time and calls advanceFrame once for each whole
 * frameDuration. advanceFrame moves frameIndex; at the end of a pass it either wraps to startFrame
 * when looping, or clamps and stops, and it counts the pass in playCount. reset, setFrame, rewind
 * and restart choose the frames, direction and start point.
 */
package com.raldavik.mkenin.runner.handlers;

import com.badlogic.gdx.graphics.g2d.TextureRegion;

public class FrameAnimation
{
    private TextureRegion[] frames;

    /**
     * When fromLastFrame is true, playback starts on the last frame, which is the usual starting point for
     * reversed playback.
     */
    public void reset(TextureRegion[] frames, float frameDuration, boolean fromLastFrame) {
        this.frames = frames;
        this.frameDuration = frameDuration;
        this.stateTime = 0;
        if(fromLastFrame){
            // Neither playing nor reversed is changed here, so direction and stopped state carry
            // over from before.
            this.frameIndex = frames.length - 1;
        }else {
            this.frameIndex = 0;
        }
        this.playCount = 0;
    }

    private float stateTime;
    private int frameIndex;
    private float frameDuration;
    private int playCount;
    private boolean looping = true;
    private boolean playing = true;
    protected int startFrame = 0;
    protected boolean reversed = false;

    private void advanceFrame() {
        stateTime -= frameDuration;
        if(reversed){
            frameIndex --;
        }else {
            frameIndex++;
        }
        // A reversed pass ends as soon as index 0 is reached, while a forward pass ends only after
        // stepping past the last index.
        if ((!reversed && frameIndex == frames.length) || (reversed && frameIndex <= 0)) {
            if (looping) {
                // Looping jumps to startFrame in both directions.
                frameIndex = startFrame;
            }else {
                if(reversed){
                    frameIndex = 0;
                }else {
                    frameIndex = frames.length - 1;
                }
            }
            playCount++;
            if (!looping) {
                playing = false;
            }
        }
    }

    public TextureRegion getFrame() {
        // Returns null until frames have been set.
        return frames != null ? frames[frameIndex] : null;
    }

    public void setPlayMode(boolean looping, int startFrame) {
        this.looping = looping;
        this.startFrame = startFrame;
    }

    public void setFrame(int frame, boolean reversed) {
        this.reversed = reversed;
        // A negative frame selects the first frame of the chosen direction; stateTime is kept, not
        // reset.
        if(frame < 0){
            if(reversed){
                frameIndex = frames.length - 1;
            }else {
                frameIndex = 0;
            }
        }else {
            this.frameIndex = frame;
        }
        this.playing = true;
    }

    public void update(float dt)
    {
        // Without this guard a zero duration would make the while loop below never end.
        if (frameDuration <= 0) return; // nothing to do

        if (playing) {
            stateTime += dt;
            // With a frameDuration of 0.1 and a dt of 0.25, the frame advances twice and 0.05
            // carries over to the next update.
            while (stateTime >= frameDuration) {
                advanceFrame();
            }
        }
    }

    public int getActiveStep() {
        return frameIndex;
    }

    public boolean isPlaying() {
        return playing;
    }

    public void setFrames(TextureRegion[] frames, float frameDuration) {
        reset(frames, frameDuration, false);
    }

    public void rewind() {
        setFrame(-1, false);
    }

    public void restart(boolean reversed) {
        setFrame(-1, reversed);
    }

    public void stop() {
        playing = false;
    }

    public int getPlayCount() {
        return playCount;
    }
}

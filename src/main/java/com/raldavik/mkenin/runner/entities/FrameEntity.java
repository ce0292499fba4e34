/*
 * Shows one fixed texture region on a body, enlarged by 3 percent, so 100x50 becomes 103x51.5.
 */
package com.raldavik.mkenin.runner.entities;

import com.badlogic.gdx.physics.box2d.Body;

public class FrameEntity extends Entity
{
    public FrameEntity(Body b, float width, float height, com.badlogic.gdx.graphics.g2d.TextureRegion region)
    {
        super(b, width*1.03f, height*1.03f);
        com.badlogic.gdx.graphics.g2d.TextureRegion[] frames =  new com.badlogic.gdx.graphics.g2d.TextureRegion[]{region};
        setFrames(frames, 1);
    }
}

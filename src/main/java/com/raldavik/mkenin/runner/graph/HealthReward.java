package com.raldavik.mkenin.runner.graph;

import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.actions.SequenceAction;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Align;
import com.raldavik.mkenin.runner.RunnerGame;

/**
 * Pulsing health icon with the amount shown as a label over it.
 */
public class HealthReward extends CountdownWindow {

    private final GraphLabel label;

    public HealthReward(RunnerGame game, Vector2 pos, float size,
                        int secondsToHide, int health, ClickListener listener) {
        super(game, pos, size, secondsToHide, listener);

        // The amount is shown without a "+" sign, unlike the gold reward.
        label = new GraphLabel(RunnerGame.arialBlackFont, "" + health);
        label.setScale(0.9f);
        label.setPosition(pos.x, pos.y + size * 0.15f, Align.center);
    }

    @Override
    public void layoutExtras(RunnerGame game, Vector2 pos, float size) {
        // Split the health texture into 128×128 frames and use the fifth frame of the first row
        Texture healthFrames = RunnerGame.assetLoader.getTexture("health");
        TextureRegion[][] tmpFrames =
                TextureRegion.split(healthFrames, 128, 128);
        // The health texture needs at least five 128-pixel columns in its first row; with fewer,
        // this index throws.
        TextureRegion frame = tmpFrames[0][4];
        content = new Image(frame);
        content.setSize(size * 0.8f, size * 0.8f);
        content.setOrigin(Align.center);
        content.setPosition(pos.x, pos.y, Align.center);

        // Endless pulse: grow, then shrink back
        SequenceAction seq = Actions.sequence();
        // The scale grows by 0.1 over half a second, then shrinks by the same 0.1 over half a
        // second, so one cycle takes one second.
        seq.addAction(Actions.scaleBy(0.1f, 0.1f, 0.5f));
        seq.addAction(Actions.scaleBy(-0.1f, -0.1f, 0.5f));
        content.addAction(Actions.forever(seq));
    }

    /**
     * The label is drawn after super.draw, so it appears on top of the pulsing icon.
     */
    @Override
    public void draw(Batch batch, float parentAlpha) {
        super.draw(batch, parentAlpha);
        label.draw(batch, parentAlpha);
    }
}

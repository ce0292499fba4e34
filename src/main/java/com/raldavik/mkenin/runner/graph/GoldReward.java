package com.raldavik.mkenin.runner.graph;

import com.badlogic.gdx.graphics.Color;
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
 * Pulsing gold icon with a "+amount" label drawn over it.
 */
public class GoldReward extends CountdownWindow {

    private final GraphLabel label;

    public GoldReward(RunnerGame game, Vector2 pos, float size,
                      int secondsToHide, int coins, ClickListener listener) {
        super(game, pos, size, secondsToHide, listener);

        // The label is built after super() returns, so it exists only once the base constructor
        // has finished.
        label = new GraphLabel(RunnerGame.arialBlackFont, "+" + coins);
        label.setScale(0.5f);
        label.setPosition(pos.x + size * 0.35f, pos.y + size * 0.25f, Align.center);
        label.setColor(Color.GOLD);
    }

    @Override
    public void layoutExtras(RunnerGame game, Vector2 pos, float size) {
        // 128×128 region at (256, 0) of the gold texture
        TextureRegion region = new TextureRegion(
                RunnerGame.assetLoader.getTexture("goldpurchase"), 256, 0, 128, 128);
        content = new Image(region);
        content.setSize(size, size);
        content.setOrigin(Align.center);
        content.setPosition(pos.x - size * 0.2f, pos.y, Align.center);

        // Endless pulse: grow, then shrink back
        SequenceAction seq = Actions.sequence();
        // The grow step and the shrink step use equal and opposite amounts, so each cycle ends at
        // the starting scale and repeating it causes no drift.
        seq.addAction(Actions.scaleBy(0.1f, 0.1f, 0.5f));
        seq.addAction(Actions.scaleBy(-0.1f, -0.1f, 0.5f));
        // Wrapping the sequence repeats the pulse for as long as the image stays on the stage.
        content.addAction(Actions.forever(seq));
    }

    /**
     * The label is drawn after super.draw, so it appears on top of the window and the icon.
     */
    @Override
    public void draw(Batch batch, float parentAlpha) {
        super.draw(batch, parentAlpha);
        label.draw(batch, parentAlpha);
    }
}

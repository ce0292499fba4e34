/*
 * A scene2d text actor that draws a BitmapFontCache through its own matrix, optionally through a
 * custom shader fed with fade values. The three-argument setPosition stores an anchor and
 * alignment, shifts the anchor along the rotated axes by the measured size times scale, and hands
 * the result to the two-argument setPosition, which rebuilds the matrix. setScale, setText and
 * moveBy all rerun that layout from the stored anchor, and the bounds set afterwards give the
 * actor a hit area around the text.
 */
package com.raldavik.mkenin.runner.graph;

import com.badlogic.gdx.graphics.glutils.ShaderProgram;
import com.badlogic.gdx.math.Matrix4;
import com.badlogic.gdx.utils.Align;

public class GraphLabel extends com.badlogic.gdx.scenes.scene2d.Actor {
    float posX, posY, textHeight, glyphWidth;
    /**
     * Sent as shader uniforms on each draw and unused when shader is null.
     */
    float upFade, downFade, lenFade;
    int align;
    /**
     * Null selects the plain draw path.
     */
    ShaderProgram shader;
    private com.badlogic.gdx.math.Matrix4 transform;
    Matrix4 defaultTransform;
    com.badlogic.gdx.graphics.Color tint;

    private com.badlogic.gdx.graphics.g2d.BitmapFontCache cache;

    public GraphLabel(com.badlogic.gdx.graphics.g2d.BitmapFont f, String s) {
        transform = new Matrix4();
        defaultTransform = new Matrix4();
        tint = new com.badlogic.gdx.graphics.Color(1, 1, 1, 1);

        cache = new com.badlogic.gdx.graphics.g2d.BitmapFontCache(f);

        // Cached at the origin, so placement comes only from the transform.
        cache.setText(s, 0f, 0f);
        defaultTransform.idt();
    }

    @Override
    public float getY(int alignment) {
        // getY() is the bounds y, which setBounds in setPosition left textHeight below the shifted
        // anchor.
        float y = getY();
        // Undoes the vertical shift applied in setPosition, where textHeight stands in as the extent.
        if((align & Align.bottom) != 0){
            y -= textHeight/2f;
        }
        if((align & Align.top) != 0){
            y -= textHeight/4f;
        }
        // From there, top adds the full textHeight, bottom adds nothing, and any other alignment
        // adds half of it.
        if((alignment & Align.top) != 0) {
            y += textHeight;
        } else if((alignment & Align.bottom) != 0) {
            //unchanged
        } else {
            y += textHeight/2f;
        }
        return y;
    }

    @Override
    public void setColor(float r, float g, float b, float a) {
        tint.set(r, g, b, a);
        // setColors recolours the cached glyphs, and setColor sets the colour for text added
        // later.
        cache.setColors(r,g,b,a);
        cache.setColor(r,g,b,a);
    }

    @Override
    public void setColor(com.badlogic.gdx.graphics.Color t) {
        tint.set(t);
        cache.setColors(t);
        cache.setColor(t);
    }

    @Override
    public void setPosition(float x, float y) {
        super.setPosition(x, y);
        // Keeps the matrix in step with every plain position change.
        updateTransform();
    }

    @Override
    public void setPosition(float wrldX, float wrldY, int alignment){
        posX = wrldX;
        posY = wrldY;
        align = alignment;

        textHeight = getLayoutHeight();
        glyphWidth = getGlyphWidth();
        // Right goes back along the rotated x axis by the scaled first-run width and center by
        // half of it; e.g. scale 0.65 and a width of 100 move a centred label 32.5 back.
        if((alignment & Align.right) != 0){
            com.badlogic.gdx.math.Vector2 rotLeftUntilOffsetX = new com.badlogic.gdx.math.Vector2(-getScaleX(), 0f);
            rotLeftUntilOffsetX.rotate(getRotation());
            wrldX += rotLeftUntilOffsetX.x * glyphWidth; //full back glyph offset
            wrldY += rotLeftUntilOffsetX.y * glyphWidth;
        } else if((alignment & Align.center) != 0){
            com.badlogic.gdx.math.Vector2 rotLeftUntilOffsetX = new com.badlogic.gdx.math.Vector2(-getScaleX()*0.5f, 0f);
            rotLeftUntilOffsetX.rotate(getRotation());
            wrldX += rotLeftUntilOffsetX.x * glyphWidth; //half back glyph offset
            wrldY += rotLeftUntilOffsetX.y * glyphWidth;
        }

        // Bottom raises the anchor along the rotated y axis by the scaled text height, and an
        // alignment with neither bottom nor top raises it by half; top needs no shift because
        // cached text hangs down from its origin.
        if((alignment & Align.bottom) != 0){
            com.badlogic.gdx.math.Vector2 rotDownUntilOffsetY = new com.badlogic.gdx.math.Vector2(0f, getScaleY());
            rotDownUntilOffsetY.rotate(getRotation());
            wrldX += rotDownUntilOffsetY.x * textHeight;
            wrldY += rotDownUntilOffsetY.y * textHeight;
        } else if((alignment & Align.top) == 0){
            com.badlogic.gdx.math.Vector2 rotDownUntilOffsetY = new com.badlogic.gdx.math.Vector2(0f, getScaleY()*0.5f);
            rotDownUntilOffsetY.rotate(getRotation());
            wrldX += rotDownUntilOffsetY.x * textHeight;
            wrldY += rotDownUntilOffsetY.y * textHeight;
        }

        // Goes through the override, so the matrix is rebuilt at the shifted anchor.
        setPosition(wrldX, wrldY);
        // setBounds moves the actor textHeight lower without calling the override, so the matrix
        // stays at the shifted anchor while the glyphWidth-wide hit area spans textHeight below
        // and above it.
        setBounds(wrldX, wrldY - textHeight, glyphWidth, textHeight*2f);
    }
    @Override
    public void setScale(float scl) {
        super.setScale(scl);
        // Re-layout is needed because every offset in setPosition depends on scale.
        setPosition(posX, posY, align); //re-layout with the new scale
    }
    @Override
    public void draw(com.badlogic.gdx.graphics.g2d.Batch batch, float alpha) {

        if(shader != null) {
            // skip labels outside the visible band
            if((posY < -50) || (posY > 1353 - 450)) return;

            batch.setTransformMatrix(transform);
            // Uniforms are set after setShader, which binds the program while the batch is
            // drawing.
            batch.setShader(shader);
            shader.setUniformMatrix("u_wrldTrans", transform);

            shader.setUniformf("u_upFade", upFade);
            shader.setUniformf("u_dwnFade", downFade);

            shader.setUniformf("u_lenFade", lenFade);

            cache.draw(batch, alpha);
            // end the shader.
            batch.setShader(null);
            batch.setTransformMatrix(defaultTransform);
        } else {
            if((posY < -50) || (posY > 1353 - 450)) return;
            batch.setTransformMatrix(transform);
            cache.draw(batch, alpha);
            batch.setTransformMatrix(defaultTransform);
        }
    }

    void updateTransform(){
        // Translating to position plus origin, rotating and scaling, then translating back by the
        // origin makes rotation and scale turn around the actor's origin, which is 0,0 unless set.
        transform.idt();

        transform.translate(getX() + getOriginX(), getY() + getOriginY(), 0f);
        transform.rotate(0f, 0f, 1f, getRotation());
        transform.scale(getScaleX(), getScaleY(), 1f);

        transform.translate(-getOriginX(), -getOriginY(), 0f);
    }
    public float getGlyphWidth(){
        // Empty text gives a width of 0, so the alignment offsets collapse.
        if(cache.getLayouts().size == 0 || cache.getLayouts().get(0).runs.size == 0) return 0;
        return cache.getLayouts().get(0).runs.get(0).width;
    }
    public void setText(String s) {
        cache.setText(s, 0f, 0f);
        // Reapplies the tint to the new glyphs and lays out again, since the text size may have
        // changed.
        setColor(tint);
        setPosition(posX, posY, align);
    }
    public float getLayoutHeight(){
        return cache.getLayouts().size == 0 ? 0 : cache.getLayouts().get(0).height;
    }

    @Override
    public void moveBy(float dx, float dy) {
        // Moving goes through setPosition so the alignment offsets are reapplied from the new anchor.
        setPosition(posX + dx, posY + dy, align);
    }
}

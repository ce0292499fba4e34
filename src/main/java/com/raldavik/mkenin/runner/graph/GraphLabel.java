package com.raldavik.mkenin.runner.graph;

import com.badlogic.gdx.graphics.glutils.q;
import com.badlogic.gdx.math.Matrix4;

/**
 * Scene actor that draws cached text with an optional fade shader and aligns it with a
 * rotation-aware offset.
 */
public class GraphLabel extends com.badlogic.gdx.scenes.scene2d.b {
    float posX, posY, textHeight, glyphWidth;
    float upFade, downFade, lenFade;
    int align;
    q shader;
    private com.badlogic.gdx.math.Matrix4 transform;
    Matrix4 defaultTransform;
    com.badlogic.gdx.graphics.b tint;

    private com.badlogic.gdx.graphics.g2d.c cache;

    public GraphLabel(com.badlogic.gdx.graphics.g2d.b f, String s) {
        transform = new Matrix4();
        defaultTransform = new Matrix4();
        tint = new com.badlogic.gdx.graphics.b(1, 1, 1, 1);

        cache = new com.badlogic.gdx.graphics.g2d.c(f);

        cache.r(s, 0f, 0f);
        defaultTransform.b();
    }

    @Override
    public float L(int msk) {
        float wrX = K();
        // Undoes the vertical shift applied in h0, where textHeight stands in as the extent.
        if((align & 4) != 0){
            wrX -= textHeight/2f;
        }
        if((align & 2) != 0){
            wrX -= textHeight/4f;
        }
        // Then applies the requested mask relative to that base, in the same height units.
        if((msk & 2) != 0) {
            wrX += textHeight;
        } else if((msk & 4) != 0) {
            //unchanged
        } else {
            wrX += textHeight/2f;
        }
        return wrX;
    }

    @Override
    public void Z(float r, float g, float b, float a) {
        tint.e(r, g, b, a);
        cache.p(r,g,b,a);
        cache.m(r,g,b,a);
    }

    @Override
    public void a0(com.badlogic.gdx.graphics.b t) {
        tint.g(t);
        cache.q(t);
        cache.n(t);
    }

    @Override
    public void g0(float x, float y) {
        super.g0(x, y);
        updateTransform();
    }

    @Override
    public void h0(float wrldX, float wrldY, int msk){
        posX = wrldX;
        posY = wrldY;
        align = msk;

        textHeight = getLayoutHeight();
        glyphWidth = getGlyphWidth();
        // Same alignment rules as GraphActor, using the actor scale and rotation.
        if((msk & 0x10) != 0){
            com.badlogic.gdx.math.m rotLeftUntilOffsetX = new com.badlogic.gdx.math.m(-D(), 0f);
            rotLeftUntilOffsetX.h(C());
            wrldX += rotLeftUntilOffsetX.b * glyphWidth; //full back glyph offset
            wrldY += rotLeftUntilOffsetX.c * glyphWidth;
        } else if((msk & 1) != 0){
            com.badlogic.gdx.math.m rotLeftUntilOffsetX = new com.badlogic.gdx.math.m(-D()*0.5f, 0f);
            rotLeftUntilOffsetX.h(C());
            wrldX += rotLeftUntilOffsetX.b * glyphWidth; //half back glyph offset
            wrldY += rotLeftUntilOffsetX.c * glyphWidth;
        }

        if((msk & 4) != 0){
            com.badlogic.gdx.math.m rotDownUntilOffsetY = new com.badlogic.gdx.math.m(0f, E());
            rotDownUntilOffsetY.h(C());
            wrldX += rotDownUntilOffsetY.b * textHeight;
            wrldY += rotDownUntilOffsetY.c * textHeight;
        } else if((msk & 2) == 0){
            com.badlogic.gdx.math.m rotDownUntilOffsetY = new com.badlogic.gdx.math.m(0f, E()*0.5f);
            rotDownUntilOffsetY.h(C());
            wrldX += rotDownUntilOffsetY.b * textHeight;
            wrldY += rotDownUntilOffsetY.c * textHeight;
        }

        // The actor bounds are set to one glyph width and twice the text height, centred on the
        // shifted baseline.
        g0(wrldX, wrldY);
        Y(wrldX, wrldY - textHeight, glyphWidth, textHeight*2f);
    }
    @Override
    public void j0(float scl) {
        super.j0(scl);
        // Re-layout is needed because every offset in h0 depends on scale.
        h0(posX, posY, align); //re-layout with the new scale
    }
    @Override
    public void p(com.badlogic.gdx.graphics.g2d.a_2 batch, float alpha) {

        if(shader != null) {
            // skip labels outside the visible band
            if((posY < -50) || (posY > 1353 - 450)) return;

            batch.x(transform);
            batch.n(shader);
            // The shader gets the same matrix as the batch so fade uniforms can work in world
            // space.
            shader.V("u_wrldTrans", transform);

            shader.X("u_upFade", upFade);
            shader.X("u_dwnFade", downFade);

            shader.X("u_lenFade", lenFade);

            cache.h(batch, alpha);
            // end the shader.
            batch.n(null);
            batch.x(defaultTransform);
        } else {
            if((posY < -50) || (posY > 1353 - 450)) return;
            batch.x(transform);
            cache.h(batch, alpha);
            batch.x(defaultTransform);
        }
    }

    void updateTransform(){
        transform.b();

        // Translating to the origin point and back makes rotation and scale pivot around the actor
        // origin, not its corner.
        transform.q(I() + z(), K() + A(), 0f);
        transform.f(0f, 0f, 1f, C());
        transform.h(D(), E(), 1f);

        transform.q(-z(), -A(), 0f);
    }
    public float getGlyphWidth(){
        if(((com.badlogic.gdx.graphics.g2d.d) cache.j().get(0)).a.c_3 == 0) return 0;
        return ((com.badlogic.gdx.graphics.g2d.d) cache.j().get(0)).a.get(0).e;
    }
    public void setText(String s) {
        cache.r(s, 0f, 0f);
        a0(tint);
        h0(posX, posY, align);
    }
    public float getLayoutHeight(){
        return ((com.badlogic.gdx.graphics.g2d.d) cache.j().get(0)).c_3;
    }

    @Override
    public void P(float dx, float dy) {
        // Moving goes through h0 so the alignment offsets are reapplied from the new anchor.
        h0(posX + dx, posY + dy, align);
    }
}

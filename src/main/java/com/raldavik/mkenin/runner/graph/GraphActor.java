package com.raldavik.mkenin.runner.graph;

import com.badlogic.gdx.math.Matrix4;
import com.raldavik.mkenin.runner.entities.BaseEntity;

/**
 * Text entity drawn from a prebuilt font cache through its own transform matrix instead of
 * per-glyph positions.
 */
public class GraphActor extends BaseEntity {
    float x, y, scale, rotation, drawX, drawY, firstGlyphWidth, layoutHeight;
    int align;
    private com.badlogic.gdx.math.Matrix4 transform;
    Matrix4 defaultTransform;
    com.badlogic.gdx.graphics.b tint;
    com.badlogic.gdx.graphics.g2d.b font;
    String text;

    private com.badlogic.gdx.graphics.g2d.c cache;

    public GraphActor(com.badlogic.gdx.graphics.g2d.b f, String s){
        transform = new Matrix4();
        defaultTransform = new Matrix4();
        rotation = 0;
        tint = new com.badlogic.gdx.graphics.b(1,1,1,1);
        scale = 1;
        font = f;
        cache = new com.badlogic.gdx.graphics.g2d.c(font);

        // Text is laid out at the origin; position, rotation and scale are applied only through
        // transform.
        cache.r(s, 0f, 0f);
        defaultTransform.b();
        text = s;
    }
    public void setText(String s) {
        cache.r(s, 0f, 0f);
        setTint(tint);
        // Re-aligning after new text matters because offsets depend on the new first glyph width
        // and layout height.
        setPositionAligned(x,y,align);
        text=s;
    }

    public void updateTransform(){
        // Order is translate, rotate, then scale, so scaling happens about the text origin before
        // rotation.
        transform.b();

        transform.q(drawX, drawY, 0f);
        transform.f(0f, 0f, 1f, getRotation());
        transform.h(scale, scale, 1f);
    }
    public float getFirstGlyphWidth(){
        // An empty first run gives width 0, so alignment offsets collapse instead of reading a
        // missing glyph.
        if(((com.badlogic.gdx.graphics.g2d.d) cache.j().get(0)).a.c_3 == 0) return 0;
        return ((com.badlogic.gdx.graphics.g2d.d) cache.j().get(0)).a.get(0).e;
    }
    public void drawWithAlpha(com.badlogic.gdx.graphics.g2d.a_2 batch, float alpha){
        batch.x(transform);
        // Alpha above 1 is clamped; values below 0 pass through unchanged.
        cache.h(batch, alpha > 1 ? 1 : alpha);
        // The batch transform is reset so later draws are not moved by this text.
        batch.x(defaultTransform);
    }
    public void draw(com.badlogic.gdx.graphics.g2d.a_2 batch){
        drawWithAlpha(batch, 1f);
    }
    public void setColorRgba(float r, float g, float b, float a){
        tint.e(r, g, b, a);
        cache.p(r,g,b,a);
        cache.m(r,g,b,a);
    }
    public void setTint(com.badlogic.gdx.graphics.b t){
        tint.g(t);
        cache.q(t);
        cache.n(t);
    }
    public void setPosition(float x, float y){
        // Mask 8 sets neither the horizontal bits nor bit 4, and since bit 2 is also clear the
        // text still shifts up by half its height.
        setPositionAligned(x, y, 8);
    }
    public void setPositionAligned(float wrldX, float wrldY, int msk){
        x = wrldX;
        y = wrldY;
        align = msk;

        layoutHeight = getLayoutHeight();
        firstGlyphWidth = getFirstGlyphWidth();
        // Horizontal offsets step along the rotated x axis by one or a half first-glyph width, so
        // alignment follows rotation.
        if((msk & 0x10) != 0){
            com.badlogic.gdx.math.m rotLeftUntilOffsetX = new com.badlogic.gdx.math.m(-scale, 0f);
            rotLeftUntilOffsetX.h(getRotation());
            wrldX += rotLeftUntilOffsetX.b * firstGlyphWidth; //full back glyph offset
            wrldY += rotLeftUntilOffsetX.c * firstGlyphWidth;
        } else if((msk & 1) != 0){
            com.badlogic.gdx.math.m rotLeftUntilOffsetX = new com.badlogic.gdx.math.m(-scale*0.5f, 0f);
            rotLeftUntilOffsetX.h(getRotation());
            wrldX += rotLeftUntilOffsetX.b * firstGlyphWidth; //half back glyph offset
            wrldY += rotLeftUntilOffsetX.c * firstGlyphWidth;
        }

        if((msk & 4) != 0){
            com.badlogic.gdx.math.m rotDownUntilOffsetY = new com.badlogic.gdx.math.m(0f, scale);
            rotDownUntilOffsetY.h(getRotation());
            wrldX += rotDownUntilOffsetY.b * layoutHeight;
            wrldY += rotDownUntilOffsetY.c * layoutHeight;
        } else if((msk & 2) == 0){
            com.badlogic.gdx.math.m rotDownUntilOffsetY = new com.badlogic.gdx.math.m(0f, scale*0.5f);
            rotDownUntilOffsetY.h(getRotation());
            wrldX += rotDownUntilOffsetY.b * layoutHeight;
            wrldY += rotDownUntilOffsetY.c * layoutHeight;
        }

        drawX = wrldX;
        drawY = wrldY;
        updateTransform();
    }
    public void setRotation(float a){
        rotation = a;
        updateTransform();
    }
    public void setScale(float s){
        // Scale alone does not rebuild transform; it takes effect at the next position or rotation
        // change.
        scale = s;
    }

    float getRotation(){return rotation;}
    public float getLayoutHeight(){
        return ((com.badlogic.gdx.graphics.g2d.d) cache.j().get(0)).c_3;
    }

    public float getX(){ return x; }
    public float getY(){return y; }
    public float getScale(){return scale;}

}

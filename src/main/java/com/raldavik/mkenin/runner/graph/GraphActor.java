/*
 * Draws one text string from a BitmapFontCache through its own transform matrix, placed by an
 * anchor point and an alignment. setPositionAligned turns the anchor and alignment into a draw
 * origin. It shifts along the text's rotated axes by the measured first-run width and the layout
 * height, both times scale. updateTransform then builds the matrix from that origin, the rotation
 * and the scale. Drawing swaps that matrix into the batch and then puts back an identity matrix.
 */
package com.raldavik.mkenin.runner.graph;

import com.badlogic.gdx.math.Matrix4;
import com.badlogic.gdx.utils.Align;
import com.raldavik.mkenin.runner.entities.BaseEntity;

public class GraphActor extends BaseEntity {
    float x, y, scale, rotation, drawX, drawY, firstGlyphWidth, layoutHeight;
    int align;
    private com.badlogic.gdx.math.Matrix4 transform;
    /**
     * Stays identity; it is restored to the batch after each draw.
     */
    Matrix4 defaultTransform;
    com.badlogic.gdx.graphics.Color tint;
    com.badlogic.gdx.graphics.g2d.BitmapFont font;
    String text;

    private com.badlogic.gdx.graphics.g2d.BitmapFontCache cache;

    public GraphActor(com.badlogic.gdx.graphics.g2d.BitmapFont f, String s){
        transform = new Matrix4();
        defaultTransform = new Matrix4();
        rotation = 0;
        tint = new com.badlogic.gdx.graphics.Color(1,1,1,1);
        scale = 1;
        font = f;
        cache = new com.badlogic.gdx.graphics.g2d.BitmapFontCache(font);

        // Text is cached at the origin, so all placement comes from the transform.
        cache.setText(s, 0f, 0f);
        defaultTransform.idt();
        text = s;
    }
    public void setText(String s) {
        cache.setText(s, 0f, 0f);
        // Reapplies the stored tint to the new glyphs, then redoes the layout from the stored
        // anchor and alignment because the size may have changed; before any positioning these are
        // 0, 0 and 0, which gives no horizontal shift and a half-height vertical one.
        setTint(tint);
        setPositionAligned(x,y,align);
        text=s;
    }

    public void updateTransform(){
        transform.idt();

        // Translate, then rotate, then scale, so rotation and scaling turn around the draw origin.
        transform.translate(drawX, drawY, 0f);
        transform.rotate(0f, 0f, 1f, getRotation());
        transform.scale(scale, scale, 1f);
    }
    public float getFirstGlyphWidth(){
        // Empty text (no layout, or an empty first run) gives width 0, so alignment offsets collapse
        // instead of reading a missing glyph.
        if(cache.getLayouts().size == 0 || cache.getLayouts().get(0).runs.size == 0) return 0;
        // Only the first run of the first layout is measured, which for multi-line text is part of
        // its first line.
        return cache.getLayouts().get(0).runs.get(0).width;
    }
    public void drawWithAlpha(com.badlogic.gdx.graphics.g2d.Batch batch, float alpha){
        batch.setTransformMatrix(transform);
        // Only alpha above 1 is capped.
        cache.draw(batch, alpha > 1 ? 1 : alpha);
        batch.setTransformMatrix(defaultTransform);
    }
    public void draw(com.badlogic.gdx.graphics.g2d.Batch batch){
        drawWithAlpha(batch, 1f);
    }
    public void setColorRgba(float r, float g, float b, float a){
        tint.set(r, g, b, a);
        // setColors recolours the glyphs already cached, and setColor sets the colour used for
        // text added later.
        cache.setColors(r,g,b,a);
        cache.setColor(r,g,b,a);
    }
    public void setTint(com.badlogic.gdx.graphics.Color t){
        tint.set(t);
        cache.setColors(t);
        cache.setColor(t);
    }
    public void setPosition(float x, float y){
        // Align.left sets neither Align.right nor Align.center, nor Align.bottom, and since Align.top
        // is also clear the text still shifts up by half its height.
        setPositionAligned(x, y, Align.left);
    }
    public void setPositionAligned(float wrldX, float wrldY, int alignment){
        x = wrldX;
        y = wrldY;
        align = alignment;

        layoutHeight = getLayoutHeight();
        firstGlyphWidth = getFirstGlyphWidth();
        // The shift runs backward along the rotated x axis; with rotation 0, scale 2 and a width
        // of 40, right moves the origin 80 left and center moves it 40 left.
        if((alignment & Align.right) != 0){
            com.badlogic.gdx.math.Vector2 rotLeftUntilOffsetX = new com.badlogic.gdx.math.Vector2(-scale, 0f);
            rotLeftUntilOffsetX.rotate(getRotation());
            wrldX += rotLeftUntilOffsetX.x * firstGlyphWidth; //full back glyph offset
            wrldY += rotLeftUntilOffsetX.y * firstGlyphWidth;
        } else if((alignment & Align.center) != 0){
            com.badlogic.gdx.math.Vector2 rotLeftUntilOffsetX = new com.badlogic.gdx.math.Vector2(-scale*0.5f, 0f);
            rotLeftUntilOffsetX.rotate(getRotation());
            wrldX += rotLeftUntilOffsetX.x * firstGlyphWidth; //half back glyph offset
            wrldY += rotLeftUntilOffsetX.y * firstGlyphWidth;
        }

        // Bottom shifts by the full scaled height and an alignment with neither bottom nor top by
        // half of it; at rotation 90 the vector (0, scale) becomes (-scale, 0), so the shift goes
        // left instead of up.
        if((alignment & Align.bottom) != 0){
            com.badlogic.gdx.math.Vector2 rotDownUntilOffsetY = new com.badlogic.gdx.math.Vector2(0f, scale);
            rotDownUntilOffsetY.rotate(getRotation());
            wrldX += rotDownUntilOffsetY.x * layoutHeight;
            wrldY += rotDownUntilOffsetY.y * layoutHeight;
        } else if((alignment & Align.top) == 0){
            com.badlogic.gdx.math.Vector2 rotDownUntilOffsetY = new com.badlogic.gdx.math.Vector2(0f, scale*0.5f);
            rotDownUntilOffsetY.rotate(getRotation());
            wrldX += rotDownUntilOffsetY.x * layoutHeight;
            wrldY += rotDownUntilOffsetY.y * layoutHeight;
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
        // Only stored: the matrix picks it up at the next setRotation, and the alignment offsets
        // at the next setText or setPositionAligned.
        scale = s;
    }

    float getRotation(){return rotation;}
    public float getLayoutHeight(){
        return cache.getLayouts().size == 0 ? 0 : cache.getLayouts().get(0).height;
    }

    public float getX(){ return x; }
    public float getY(){return y; }
    public float getScale(){return scale;}

}

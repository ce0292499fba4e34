/*
 * Builds a level's physics and drawable content from Tiled map objects. addObject reads each
 * object's "type" property and reports it to the listener. For "polygon" it builds ground directly
 * from the object's shape; for any other type, createByType hands the object to a matching add*
 * builder. Most builders convert map pixels to Box2D metres by dividing by 100, create a body and
 * one fixture in the shared World, and position it with placeBody. Each then wraps the body in an
 * entity, appends it to layers[layer], sets it as the body's user data, and records it by object
 * id in bodies, ropes, pictures or paths. After loading, stepEntities and drawLayer run each frame
 * over the same layers, and disposeEntities releases them.
 */
package com.raldavik.mkenin.runner.gamedev;

import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.maps.MapObject;
import com.badlogic.gdx.maps.objects.CircleMapObject;
import com.badlogic.gdx.maps.objects.PolygonMapObject;
import com.badlogic.gdx.maps.objects.PolylineMapObject;
import com.badlogic.gdx.maps.objects.RectangleMapObject;
import com.badlogic.gdx.maps.objects.TextureMapObject;
import com.badlogic.gdx.maps.tiled.objects.TiledMapTileMapObject;
import com.badlogic.gdx.math.Circle;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.BodyDef;
import com.badlogic.gdx.physics.box2d.BodyDef.BodyType;
import com.badlogic.gdx.physics.box2d.ChainShape;
import com.badlogic.gdx.physics.box2d.CircleShape;
import com.badlogic.gdx.physics.box2d.Filter;
import com.badlogic.gdx.physics.box2d.FixtureDef;
import com.badlogic.gdx.physics.box2d.PolygonShape;
import com.badlogic.gdx.physics.box2d.Shape;
import com.badlogic.gdx.physics.box2d.World;
import com.badlogic.gdx.physics.box2d.joints.RevoluteJoint;
import com.badlogic.gdx.physics.box2d.joints.RevoluteJointDef;
import com.badlogic.gdx.physics.box2d.joints.RopeJoint;
import com.badlogic.gdx.physics.box2d.joints.RopeJointDef;
import com.badlogic.gdx.utils.Array;
import com.raldavik.mkenin.runner.RunnerGame;
import com.raldavik.mkenin.runner.entities.BaseEntity;
import com.raldavik.mkenin.runner.entities.BeachBall;
import com.raldavik.mkenin.runner.entities.BodySprite;
import com.raldavik.mkenin.runner.entities.Button;
import com.raldavik.mkenin.runner.entities.Checkpoint;
import com.raldavik.mkenin.runner.entities.CoinEntity;
import com.raldavik.mkenin.runner.entities.Entity;
import com.raldavik.mkenin.runner.entities.ExtraLifeEntity;
import com.raldavik.mkenin.runner.entities.FinishFlag;
import com.raldavik.mkenin.runner.entities.FlippableSpriteEntity;
import com.raldavik.mkenin.runner.entities.FrameEntity;
import com.raldavik.mkenin.runner.entities.MovingEntity;
import com.raldavik.mkenin.runner.entities.PathMover;
import com.raldavik.mkenin.runner.entities.PointPath;
import com.raldavik.mkenin.runner.entities.Rope;
import com.raldavik.mkenin.runner.entities.Star;
import com.raldavik.mkenin.runner.entities.Tile;
import com.raldavik.mkenin.runner.entities.WaterEntity;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * Collision filtering throughout uses category bits 2 for static ground and moving hazards, 16 for
 * pickups, 32 for most movable objects and 64 for non-colliding ropes; a fixture pair touches only
 * when each one's mask contains the other's category.
 */
public class LevelLoader {
    /// Созданные объекты игрового мира indexed by tiled object id.

    public Map<Integer, Body> bodies = new HashMap<Integer, Body>();
    /// Созданные веревки indexed by tiled object id
    public Map<Integer, Rope> ropes = new HashMap<Integer, Rope>();
    /// Созданные спрайты indexed by tiled object id
    public Map<Integer, BodySprite> pictures = new HashMap<Integer, BodySprite>();

    /// Место рождения игрока на уровне
    public final Array<Checkpoint> spawnPoints = new Array<Checkpoint>();
    /// Финиш на уровне
    public final Array<FinishFlag> finishes = new Array<FinishFlag>();
    /// Созданные пути объектов indexed by tiled object id
    public Map<Integer, PointPath> paths = new HashMap<Integer, PointPath>();

    /**
     * Receives every spring made by addJump, including invisible ones that are never added to a
     * layer.
     */
    private final Array<FlippableSpriteEntity> jumpSprings = new Array<FlippableSpriteEntity>();

    public int enemyCount = 0;
    /**
     * Every body and joint built here is created in this world, and builders add bodies without
     * removing any.
     */
    protected final World world;
    /**
     * Read for unlockedAll, activeMagnets and getLanguage(), and handed to extra-life buttons.
     */
    RunnerGame game;

    /**
     * Координата x финиша на уровне.
     */
    public float finishX;
    /**
     * Графические клиентские слои
     * В них находятся все графические представления объектов уровня
     */
    public final Array<BaseEntity>[] layers;

    /**
     * finishX is only a starting bound: addFinish lowers it and never raises it. Layer indices
     * given to the add* methods must lie in 0..numLayers-1, or the array access throws.
     */
    public LevelLoader(RunnerGame game, World world, int numLayers, float finishX) {
        this.world = world;
        this.game = game;
        this.finishX = finishX;
        // Java cannot create a generic array directly, so a raw Array[] is made here as an
        // unchecked array and each slot is filled next.
        layers = new Array[numLayers];

        for (int i = 0; i < numLayers; i++)
            layers[i] = new Array<BaseEntity>();
    }


    /**
     * The ground body that receives this shape stays at the origin, so the shape's local centre
     * doubles as its world centre. A map circle at (250, 400) with radius 50 gives a centre of
     * (2.5, 4.0) and a radius of 0.5.
     */
    private CircleShape createCircleShape(CircleMapObject cir) {
        Circle oCir = cir.getCircle();
        CircleShape cs = new CircleShape();
        cs.setRadius(oCir.radius / 100);
        cs.setPosition(new Vector2(oCir.x / 100, oCir.y / 100));
        return cs;
    }

    /**
     * getTransformedVertices already applies the object's position, rotation and scale, so the
     * shape is in world metres for a body at the origin.
     */
    private PolygonShape createPolygonShape(PolygonMapObject pol) {
        PolygonShape ps = new PolygonShape();
        ps.set(scaledPolygonPoints(pol));
        return ps;
    }

    /**
     * Unpacks the flat [x0, y0, x1, y1, ...] vertex array into pairs scaled to metres, so [100,
     * 200, 300, 400] becomes (1, 2) and (3, 4). Used for closed paths.
     */
    private Vector2[] polygonVertices(PolygonMapObject pol) {
        float[] verts = pol.getPolygon().getTransformedVertices();
        Vector2[] vecs = new Vector2[verts.length / 2];

        for (int i = 0; i < verts.length / 2; i++) {
            vecs[i] = new Vector2();
            vecs[i].x = verts[i * 2] / 100;
            vecs[i].y = verts[i * 2 + 1] / 100;
        }
        return vecs;
    }

    /**
     * Does the same scaling as polygonVertices but keeps the flat layout that
     * PolygonShape.set(float[]) expects.
     */
    private float[] scaledPolygonPoints(PolygonMapObject poly) {
        float[] actVertices = poly.getPolygon().getTransformedVertices();
        float[] scaledVertices = new float[actVertices.length];
        for (int j = 0; j < actVertices.length; j++)
            scaledVertices[j] = actVertices[j] / 100f;
        return scaledVertices;
    }

    /**
     * createChain builds an open chain, so the last vertex is not joined back to the first. A
     * closed outline has to come from a polygon object instead.
     */
    private ChainShape createChainShape(PolylineMapObject cha) {
        ChainShape cs = new ChainShape();
        cs.createChain(chainVertices(cha));
        return cs;
    }

    /**
     * Serves both chain ground and open paths; each vertex is the transformed map point divided by
     * 100.
     */
    private Vector2[] chainVertices(PolylineMapObject cha) {
        float[] verts = cha.getPolyline().getTransformedVertices();
        Vector2[] vecs = new Vector2[verts.length / 2];

        for (int i = 0; i < verts.length / 2; i++) {
            vecs[i] = new Vector2();
            vecs[i].x = verts[i * 2] / 100;
            vecs[i].y = verts[i * 2 + 1] / 100;
        }
        return vecs;
    }

    /**
     * Tiled gives the rectangle's lower corner, while setAsBox takes half extents and a centre. A
     * rectangle at (100, 200) that is 64 by 32 becomes a box with half extents (0.32, 0.16)
     * centred at (1.32, 2.16).
     */
    private PolygonShape createRectShape(RectangleMapObject rec) {
        Rectangle oRec = rec.getRectangle();
        PolygonShape rs = new PolygonShape();
        Vector2 center = new Vector2((oRec.x + oRec.width * 0.5f) / 100, (oRec.y + oRec.height * 0.5f) / 100);
        rs.setAsBox(oRec.width * 0.5f / 100, oRec.height * 0.5f / 100, center, 0);
        return rs;
    }

    /**
     * Builds numSegs dynamic links laid end to end and returns them first to last. Each
     * neighbouring pair is tied by one revolute joint and one rope joint, and the last link uses a
     * larger box. numSegs must be at least 1: with 0, the joint arrays get size -1 and the call
     * throws NegativeArraySizeException.
     */
    private Body[] createRope(float x, float y, float len, float thickness, float selWid, float angle, int numSegs,
                              boolean collWithMap, float weightMulti, float linearDamp) {
        // Create a rope composed of links connected by revolute joints and rope joints

        Body[] bodyList = new Body[numSegs];
        RevoluteJoint[] torJoints = new RevoluteJoint[numSegs - 1];
        RopeJoint[] rJoints = new RopeJoint[numSegs - 1];
        // Vector2.rotate takes degrees, and the sign is flipped because the map angle runs
        // clockwise. sideDir is the reverse direction and sets where each following link goes.
        Vector2 direction = new Vector2(thickness, 1).rotate(-angle);
        Vector2 sideDir = direction.cpy().scl(-1);
        // The first link is placed len times the direction vector away from (x, y).
        float xx = (x + direction.x * len);
        float yy = (y + direction.y * len);
        BodyDef tempBody = new BodyDef();

        // The same damping input gives the full value as angular damping and half of it as linear
        // damping.
        tempBody.angularDamping = linearDamp;
        tempBody.linearDamping = linearDamp / 2;

        PolygonShape oRec = new PolygonShape();
        oRec.setAsBox(thickness / 2, selWid / 2);
        // The end link's box is 1.42 times the thickness wide and 2.1333 times that width tall. A
        // thickness of 0.1 m gives 0.142 m by about 0.303 m.
        float mulW = 1.42f;
        float mulH = 2.1333f;
        float endBodyRecWidth = thickness * mulW;
        float endBodyRecHeight = endBodyRecWidth * mulH;
        FixtureDef tempFix = new FixtureDef();
        // With collWithMap the links are category 32 with the default mask, so they touch anything
        // whose mask allows 32. Otherwise they are category 64 with mask 2048, so they touch only
        // fixtures in category 2048 whose mask also includes 64.
        if (collWithMap) {
            tempFix.filter.categoryBits = 32;
        } else {
            Filter fil = tempFix.filter;
            fil.categoryBits = 64;
            fil.maskBits = 2048;
        }
        tempFix.shape = oRec;
        tempFix.density = 80 * weightMulti;
        tempFix.friction = 0.1f;
        tempFix.restitution = 0.0f;

        // Consecutive link centres lie 1.5 link widths apart along sideDir.
        Vector2 stepVec = sideDir.cpy();
        stepVec.scl(1.5f * selWid);

        float curX = xx, curY = yy - selWid / 1.3f;

        // Box2D copies the shape into each fixture when the fixture is created. Resizing oRec for
        // the last link therefore changes only that link, and the same BodyDef and FixtureDef can
        // be reused for every link.
        for (int i = 0; i < numSegs; i++) {
            tempBody.type = BodyType.DynamicBody;
            bodyList[i] = world.createBody(tempBody);
            // the last link is the larger rope end
            if (i == numSegs - 1) {
                oRec.setAsBox(endBodyRecWidth / 2, endBodyRecHeight / 2);
            }
            // Every link, the larger end piece included, is placed using the regular thickness and
            // link width as the corner offset before rotating by angle.
            placeBody(bodyList[i], curX, curY, thickness, selWid, angle);
            if (collWithMap) {
                // Only links that collide with the map are tagged "box"; the others carry no
                // fixture user data.
                bodyList[i].createFixture(tempFix).setUserData("box");
            } else bodyList[i].createFixture(tempFix);

            curX += stepVec.x;
            curY += stepVec.y;
        }

        // Joint anchors sit selWid/1.35 below the centre of link A and the same distance above the
        // centre of link B, so each joint pins the lower end of one link to the upper end of the
        // next.
        RevoluteJointDef revJ = new RevoluteJointDef();

        float overlapp = (float) Math.toRadians(8);
        revJ.localAnchorA.y = (-selWid / 1.35f);
        revJ.upperAngle = overlapp; // rot lim upper
        revJ.lowerAngle = -overlapp; // rot lim lower
        revJ.localAnchorB.y = selWid / 1.35f;

        RevoluteJoint tempRevJ;
        for (int i = 0; i < numSegs - 1; i++) {
            // The last pair joins onto the taller end link, so its B anchor moves to
            // endBodyRecHeight/1.3. This change stays in revJ for the rest of the loop, which ends
            // on that pair.
            if (i == numSegs - 2)
                revJ.localAnchorB.y = endBodyRecHeight / 1.3f;
            revJ.bodyA = bodyList[i];
            revJ.bodyB = bodyList[i + 1];

            tempRevJ = (RevoluteJoint) world.createJoint(revJ);
            torJoints[i] = tempRevJ;
        }

        // The rope joints connect the same anchor points and cap their separation at selWid/3.5,
        // limiting how far a revolute joint can be stretched apart.
        RopeJointDef rJ = new RopeJointDef();

        rJ.localAnchorA.set(0, (-selWid / 1.35f));
        rJ.localAnchorB.set(0, selWid / 1.35f);
        rJ.maxLength = selWid / 3.5f;

        RopeJoint tempJoint;
        for (int i = 0; i < numSegs - 1; i++) {
            if (i == numSegs - 2)
                rJ.localAnchorB.set(0, endBodyRecHeight / 1.3f);
            rJ.bodyA = bodyList[i];
            rJ.bodyB = bodyList[i + 1];

            tempJoint = (RopeJoint) world.createJoint(rJ);
            rJoints[i] = tempJoint;
        }

        // Disposing oRec is safe at this point because every fixture already holds its own copy of
        // the shape.
        oRec.dispose();
        return bodyList;
    }

    /**
     * xt and yt are the lower-left corner and w and h are half extents, all in metres. The centre
     * is placed at corner plus half size, so xt=2, yt=1, w=0.3, h=0.5 gives a 0.6 by 1.0 box
     * centred at (2.3, 1.5). Rotation is fixed and the body starts awake.
     */
    protected Body createEnemyBody(float xt, float yt, float w, float h) {
        BodyDef tempBody = new BodyDef();
        FixtureDef tempFix = new FixtureDef();

        tempBody.type = BodyType.DynamicBody;
        PolygonShape oRec = new PolygonShape();
        oRec.setAsBox(w, h);
        tempFix.shape = oRec;

        tempFix.filter.categoryBits = 32;

        tempFix.friction = 0.3f;
        tempFix.density = 0.2f;
        tempFix.restitution = 0.0f;

        tempBody.position.set(xt + w, yt + h);

        Body enemyBody = world.createBody(tempBody);
        enemyBody.createFixture(tempFix).setUserData("enemy");

        enemyBody.setFixedRotation(true);
        enemyBody.setAwake(true);
        oRec.dispose();

        return enemyBody;
    }

    /**
     * Only the position is converted from map pixels; w and h are taken as metres already. The "x"
     * and "y" properties must be Float: any other type throws ClassCastException, and a missing
     * key throws a NullPointerException on unboxing.
     */
    protected Body createEnemyBodyFromObject(MapObject ob, float w, float h) {
        return createEnemyBody(((Float) ob.getProperties().get("x")) / 100,
                ((Float) ob.getProperties().get("y")) / 100, w, h);
    }

    /**
     * w is the radius, and h is used only to offset the centre above yt.
     */
    protected Body createEnemyCircleBody(float xt, float yt, float w, float h) {
        BodyDef tempBody = new BodyDef();
        FixtureDef tempFix = new FixtureDef();

        tempBody.type = BodyType.DynamicBody;
        Shape oFig = new CircleShape();
        oFig.setRadius(w);
        tempFix.shape = oFig;

        tempFix.filter.categoryBits = 32;

        tempFix.friction = 0.3f;
        tempFix.density = 0.2f;
        tempFix.restitution = 0.0f;

        tempBody.position.set(xt + w, yt + h);

        Body enemyBody = world.createBody(tempBody);
        enemyBody.createFixture(tempFix).setUserData("enemy");

        enemyBody.setFixedRotation(true);
        enemyBody.setAwake(true);
        oFig.dispose();

        return enemyBody;
    }

    /**
     * Passing r for both w and h puts the circle's centre at (x/100 + r, y/100 + r), so the
     * object's point is the lower-left corner of the circle's bounding square.
     */
    protected Body createEnemyCircleBodyFromObject(MapObject ob, float r) {
        return createEnemyCircleBody(((Float) ob.getProperties().get("x")) / 100,
                ((Float) ob.getProperties().get("y")) / 100, r, r);
    }

    /**
     * Calls dispose on each entity but leaves the layer lists filled, so the entities are still
     * reachable afterwards.
     */
    public void disposeEntities() {
        for (int i = 0; i < layers.length; i++) {
            for (BaseEntity entity : layers[i]) {
                entity.dispose();
            }
        }
    }

    /**
     * Returns the default only when the key is absent. A present key whose value is not a Boolean
     * throws ClassCastException, and a null value throws a NullPointerException on unboxing.
     */
    protected boolean getBoolean(MapObject ob, String s, boolean defaultVal) {

        if (ob.getProperties().containsKey(s))
            return ((Boolean) ob.getProperties().get(s)).booleanValue();

        return defaultVal;
    }

    /**
     * Same rule as getBoolean: a missing key gives the default, and a present value must be a
     * Float.
     */
    protected float getFloat(MapObject ob, String s, float defaultVal) {

        if (ob.getProperties().containsKey(s))
            return ((Float) ob.getProperties().get(s)).floatValue();

        return defaultVal;
    }

    /**
     * Same rule again, for Integer values.
     */
    protected int getInt(MapObject ob, String s, int defaultVal) {

        if (ob.getProperties().containsKey(s))
            return (Integer) ob.getProperties().get(s);

        return defaultVal;
    }

    /**
     * Entities are drawn in list order, so those added later appear on top within a layer.
     * Extra-life entities, and their button when they have one, are drawn only while
     * game.unlockedAll is false; all other entities are always drawn.
     */
    public void drawLayer(SpriteBatch sb, int i, float left, float right, float bottom, float top) {
        for (Iterator<BaseEntity> it = layers[i].iterator(); it.hasNext(); ) {
            BaseEntity en = it.next();
            if (en instanceof ExtraLifeEntity) {
                if (!game.unlockedAll) {
                    ExtraLifeEntity extraLifeEntity = (ExtraLifeEntity) en;
                    en.draw(sb, left, right, bottom, top);
                    if (extraLifeEntity.hasButton())
                        extraLifeEntity.drawButton(sb);
                }
            } else
                en.draw(sb, left, right, bottom, top);
        }
    }

    /**
     * Ticks every entity in every layer once per call. While game.activeMagnets is positive,
     * magnetic entities are pulled toward body and nothing is removed. Otherwise, entities that
     * report isDangerous are dropped from their layer through the iterator, which keeps the loop
     * valid. Removal only takes the entity out of the list; this method does not touch its physics
     * body.
     */
    public void stepEntities(float deltaTime, Body body) {
        for (Array<BaseEntity> entities : layers) {
            for (Iterator<BaseEntity> it = entities.iterator(); it.hasNext(); ) {
                BaseEntity en = it.next();
                en.tick(deltaTime);
                if (game.activeMagnets > 0) {
                    if (en.isMagnetic()) {
                        en.pullTowards(body);
                    }
                } else if (en.isDangerous()) {
                    it.remove();
                }
            }
        }
    }

    /**
     * width and height hold half sizes in pixels. A 64 by 64 box gives half extents of 0.32 m and
     * a density of 32*32/15000, about 0.068, before weightMul. The box starts asleep unless
     * "awake" is true.
     */
    void addBox(MapObject ob, int layer) {
        BodyDef tempBody = new BodyDef();
        FixtureDef tempFix = new FixtureDef();

        // The pixels-per-metre factor that every builder here applies as a plain 100.
        float singleUnitsInMetres = 100;
        tempBody.type = BodyType.DynamicBody;

        float xt = ((Float) ob.getProperties().get("x")) / 100;
        float yt = ((Float) ob.getProperties().get("y")) / 100;
        float width = ((Float) ob.getProperties().get("width")) / 2;
        float height = ((Float) ob.getProperties().get("height")) / 2;
        float weightMulti = 1, frictionMulti = 1;
        if (ob.getProperties().containsKey("weightMul"))
            weightMulti = (Float) ob.getProperties().get("weightMul");
        if (ob.getProperties().containsKey("frictionMul"))
            frictionMulti = (Float) ob.getProperties().get("frictionMul");

        // Body
        PolygonShape oRec = new PolygonShape();
        oRec.setAsBox(width / singleUnitsInMetres, height / singleUnitsInMetres);
        tempFix.shape = oRec;
        tempFix.filter.categoryBits = 32;
        tempFix.friction = 0.2f * frictionMulti;
        tempFix.density = width * height / 15000 * weightMulti;
        tempFix.restitution = 0.4f;

        if (ob.getProperties().containsKey("angulardamping"))
            tempBody.angularDamping = (Float) ob.getProperties().get("angulardamping");

        // The body is created at the origin and moved later by placeBody, once the rotation is
        // known.
        Body boxBody = world.createBody(tempBody);
        boxBody.createFixture(tempFix).setUserData("box");

        if (ob.getProperties().containsKey("gravityMul"))
            boxBody.setGravityScale((Float) ob.getProperties().get("gravityMul"));
        // This default is overridden just below when the map gives "fixedrotation".
        boxBody.setFixedRotation(false);

        if (ob.getProperties().containsKey("awake"))
            boxBody.setAwake((Boolean) ob.getProperties().get("awake"));
        else
            boxBody.setAwake(false);

        if (ob.getProperties().containsKey("fixedrotation"))
            boxBody.setFixedRotation((Boolean) ob.getProperties().get("fixedrotation"));

        oRec.dispose();

        // The "id" property must be an Integer; a repeated id replaces the earlier entry in
        // bodies.
        bodies.put((Integer) ob.getProperties().get("id"), boxBody);

        TextureRegion region = null;
        float ang = 0;
        // The check compares exact classes, so only tile objects supply a texture and rotation.
        // Any other object gets a null region and angle 0.
        if (ob.getClass() == TiledMapTileMapObject.class) {
            TextureMapObject tm = (TiledMapTileMapObject) ob;
            region = tm.getTextureRegion();
            ang = tm.getRotation();
        }

        // Passing the half extents as the local centre puts the box's lower-left corner at (xt,
        // yt) and then rotates the body about that corner.
        placeBody(boxBody, xt, yt, width / singleUnitsInMetres, height / singleUnitsInMetres, ang);

        // The sprite is drawn 1% larger than the physics box in each direction.
        Tile tile = new Tile(boxBody, width * 1.01f, height * 1.01f, region);
        layers[layer].add(tile);

        boxBody.setUserData(tile);
    }

    /**
     * Builds a round hazard. The circle's radius is 90% of the half width, and its centre sits one
     * half width right of and above the corner, so a square object is assumed. Rotation is not
     * applied. The fixture shares the "shipi" tag with spikes, and the body starts awake.
     */
    void addMace(MapObject ob, int layer) {
        BodyDef tempBody = new BodyDef();
        FixtureDef tempFix = new FixtureDef();

        TextureMapObject tm = null;
        TextureRegion region;

        if (ob.getClass() == TiledMapTileMapObject.class) {
            tm = (TiledMapTileMapObject) ob;
            region = tm.getTextureRegion();
        } else
            region = null;
        float xt = ((Float) ob.getProperties().get("x")) / 100;
        float yt = ((Float) ob.getProperties().get("y")) / 100;
        float width = ((Float) ob.getProperties().get("width")) / 2;
        float height = ((Float) ob.getProperties().get("height")) / 2;

        tempBody.type = BodyType.DynamicBody;

        tempBody.position.set(xt + width / 100, yt + width / 100);

        Shape oFig = new CircleShape();
        oFig.setRadius(width * 0.9f / 100);
        tempFix.shape = oFig;

        tempFix.filter.categoryBits = 32;

        float weightMulti = 1;
        if (ob.getProperties().containsKey("weightMul"))
            weightMulti = ((Float) ob.getProperties().get("weightMul"));

        tempFix.friction = 0.5f;
        // A 64 by 64 mace gives 32*32/9000, about 0.114, times weightMul.
        tempFix.density = width * height / 9000f * weightMulti;
        tempFix.restitution = 0.1f;

        Body maceBody = world.createBody(tempBody);
        maceBody.createFixture(tempFix).setUserData("shipi");

        maceBody.setFixedRotation(false);
        maceBody.setAwake(true);
        oFig.dispose();

        Tile tile = new Tile(maceBody, width, height, region);
        layers[layer].add(tile);

        maceBody.setUserData(tile);

        bodies.put((Integer) ob.getProperties().get("id"), maceBody);
    }

    /**
     * A dynamic box with zero gravity that starts asleep. Its mask 104 covers bits 8, 32 and 64,
     * so it touches only fixtures in those categories whose masks include 32.
     */
    void addButton(MapObject ob, int layer) {
        BodyDef tempBody = new BodyDef();
        FixtureDef tempFix = new FixtureDef();

        float ang = 0;

        TextureMapObject tm = null;
        if (ob.getClass() == TiledMapTileMapObject.class) {
            tm = (TextureMapObject) ob;
            ang = tm.getRotation();
        }

        float xt = ((Float) ob.getProperties().get("x")) / 100;
        float yt = ((Float) ob.getProperties().get("y")) / 100;
        float width = ((Float) ob.getProperties().get("width")) / 2;
        float height = ((Float) ob.getProperties().get("height")) / 2;

        tempBody.type = BodyType.DynamicBody;

        PolygonShape oRec = new PolygonShape();
        oRec.setAsBox(width / 100, height / 100);
        tempFix.shape = oRec;
        tempFix.friction = 0.5f;
        // Density is 50 times the box formula: a 64 by 32 button gives 32*16/9000*50, about 2.84.
        tempFix.density = width * height / 9000f * 50;
        tempFix.restitution = 0f;

        Filter fil = tempFix.filter;
        fil.categoryBits = 32;
        fil.maskBits = 104;

        Body buttonBody = world.createBody(tempBody);
        buttonBody.createFixture(tempFix).setUserData("box");

        buttonBody.setGravityScale(0.0f);
        buttonBody.setFixedRotation(false);
        buttonBody.setAwake(false);

        placeBody(buttonBody, xt, yt, width / 100, height / 100, ang);
        oRec.dispose();
        Button button = new Button(buttonBody, width, height);

        layers[layer].add(button);

        buttonBody.setUserData(button);
        bodies.put((Integer) ob.getProperties().get("id"), buttonBody);
    }

    /**
     * A static 0.76 m square whose lower-left corner is at the map point, since 0.38 is added to
     * both coordinates. Its id is kept on the entity, and the body is not added to bodies.
     */
    void addExtraLife(MapObject ob, int layer) {
        BodyDef tempBody = new BodyDef();
        FixtureDef tempFix = new FixtureDef();

        tempBody.type = BodyType.StaticBody;

        PolygonShape oRec = new PolygonShape();

        float singleUnitsInMetres = 100;

        float halfSideMetres = 0.38f;
        float xt = ((Float) ob.getProperties().get("x")) / singleUnitsInMetres + halfSideMetres;
        float yt = ((Float) ob.getProperties().get("y")) / singleUnitsInMetres + halfSideMetres;

        tempBody.position.set(xt, yt);

        oRec.setAsBox(halfSideMetres, halfSideMetres);
        tempFix.shape = oRec;
        tempFix.isSensor = false;

        Filter fil = tempFix.filter;
        // Category 16 with mask 8 means the pickup collides only with fixtures in category 8 whose
        // masks include 16.
        fil.categoryBits = 16; // 0 0000 0001 0000
        fil.maskBits = 8; // 0 0000 0000 1000

        Body extraLifeBody = world.createBody(tempBody);
        extraLifeBody.createFixture(tempFix).setUserData("lamp");
        oRec.dispose();

        // The texture is requested before the entity that draws it is created.
        RunnerGame.assetLoader.loadTexture("extralive.png", "extralive");
        ExtraLifeEntity extraLifeEntity = new ExtraLifeEntity(extraLifeBody, 38f, 38f);
        // A button is created when "ads" is missing or true, and skipped only when it is
        // explicitly false.
        if (ob.getProperties().containsKey("ads")) {
            if ((Boolean) ob.getProperties().get("ads")) {
                extraLifeEntity.createButton(game);
            }
        } else extraLifeEntity.createButton(game);
        layers[layer].add(extraLifeEntity);

        extraLifeEntity.setId((Integer) ob.getProperties().get("id"));

        extraLifeBody.setUserData(extraLifeEntity);
    }

    /**
     * Works in map pixels, not metres. finishX ends as the smallest value of x + 246 over all
     * finishes and its starting value. For example, a start of 10000 with finishes at x = 3000 and
     * x = 2500 gives 2746.
     */
    void addFinish(MapObject ob, int layer) {

        float x = (Float) ob.getProperties().get("x");
        float y = (Float) ob.getProperties().get("y");
        float width = (Float) ob.getProperties().get("width");
        float height = (Float) ob.getProperties().get("height");

        if (x + 246f < finishX)
            finishX = x + 246f;

        FinishFlag ef = new FinishFlag(x, y, 71.111115f, 84.44445f);
        layers[layer].add(ef);
        finishes.add(ef);
    }

    /**
     * Builds a spring pad that is static unless "static" is explicitly false. The object must be a
     * tile object, because the cast below throws otherwise. Its body is always created and
     * recorded, but the sprite joins a layer only when the object is visible.
     */
    void addJump(MapObject ob, int layer) {

        BodyType tempType;

        BodyDef tempBody = new BodyDef();
        FixtureDef tempFix = new FixtureDef();
        if (ob.getProperties().containsKey("static")) {
            if ((Boolean) ob.getProperties().get("static")) {
                tempType = BodyType.StaticBody;
            } else tempType = BodyType.DynamicBody;
        } else tempType = BodyType.StaticBody;

        float xt = ((Float) ob.getProperties().get("x")) / 100;

        float yt = ((Float) ob.getProperties().get("y")) / 100;
        float width = ((Float) ob.getProperties().get("width")) / 2;
        float height = ((Float) ob.getProperties().get("height")) / 2;

        // spring body size derived from the object width
        float jumpWidth = 0.8f * width;
        float jumpHeight = width * 0.3f;
        float weightMulti = 1;
        if (ob.getProperties().containsKey("weightMul"))
            weightMulti = ((Float) ob.getProperties().get("weightMul"));

        tempFix.friction = 0.3f;

        // With those sizes the density is 25.6*9.6/7000, about 0.035, times weightMul.
        tempFix.density = jumpWidth * jumpHeight / 7000f * weightMulti;

        TiledMapTileMapObject tm = (TiledMapTileMapObject) ob;
        // Unflipped, the pad's bottom rests on the object's lower edge. Flipped, its top meets the
        // upper edge: for a 64 px high object the centre sits at yt + 0.64 - 0.096.
        if (tm.isFlipVertically()) {
            tempBody.position.set(xt + jumpWidth / 100f, yt + height * 2 / 100f - jumpHeight / 100f);
        } else {
            tempBody.position.set(xt + jumpWidth / 100f, (yt + jumpHeight / 100f));
        }

        tempBody.type = tempType;

        PolygonShape oRec = new PolygonShape();
        oRec.setAsBox(jumpWidth / 100, jumpHeight / 100);
        tempFix.shape = oRec;

        tempFix.isSensor = false;

        Filter fil = tempFix.filter;
        fil.categoryBits = 32;

        Body jumpBody = world.createBody(tempBody);
        jumpBody.createFixture(tempFix).setUserData("jump");

        jumpBody.setFixedRotation(true);
        oRec.dispose();

        RunnerGame.assetLoader.loadTexture("jumpAnimation.png", "jump");
        RunnerGame.assetLoader.queueSound("sounds/jumpspring.mp3", "jumpspring");
        FlippableSpriteEntity spring;
        if (tm.isFlipVertically())
            spring = new FlippableSpriteEntity(jumpBody, width, jumpHeight * 3.5f, width * 0.6f, 30, "jump", true);
        else
            spring = new FlippableSpriteEntity(jumpBody, width, jumpHeight * 3.5f, width * 0.6f, 30, "jump", false);

        jumpSprings.add(spring);
        if (ob.isVisible())
            layers[layer].add(spring);
        // powerMul is passed to the sprite's setScale; it does not touch the body.
        if (ob.getProperties().containsKey("powerMul")) {
            float power = (Float) ob.getProperties().get("powerMul");
            spring.setScale(power);
        }
        jumpBody.setUserData(spring);

        bodies.put((Integer) ob.getProperties().get("id"), jumpBody);
    }

    /**
     * A dynamic box that starts asleep, is placed and rotated by placeBody, and is drawn as a
     * Tile.
     */
    void addLift(MapObject ob, int layer) {
        TextureRegion region = null;
        float ang = 0;
        if (ob.getClass() == TiledMapTileMapObject.class) {
            TextureMapObject tm = (TiledMapTileMapObject) ob;
            region = tm.getTextureRegion();
            ang = tm.getRotation();
        }

        BodyDef tempBody = new BodyDef();
        FixtureDef tempFix = new FixtureDef();

        float xt = ((Float) ob.getProperties().get("x")) / 100;
        float yt = ((Float) ob.getProperties().get("y")) / 100;
        float width = ((Float) ob.getProperties().get("width")) / 2;
        float height = ((Float) ob.getProperties().get("height")) / 2;
        float weightMulti = 1;
        if (ob.getProperties().containsKey("weightMul"))
            weightMulti = ((Float) ob.getProperties().get("weightMul"));

        float frictionMulti = 1;
        if (ob.getProperties().containsKey("frictionMul"))
            frictionMulti = ((Float) ob.getProperties().get("frictionMul"));

        tempBody.type = BodyType.DynamicBody;

        PolygonShape oRec = new PolygonShape();
        oRec.setAsBox(width / 100, height / 100);
        tempFix.shape = oRec;

        tempFix.filter.categoryBits = 32;

        boolean permissionToCollide;

        // When "collisions" is false, only the mask changes, to 64, so the lift touches just
        // fixtures in category 64 whose masks include 32.
        if (ob.getProperties().containsKey("collisions")) {
            permissionToCollide = (Boolean) ob.getProperties().get("collisions");

            if (permissionToCollide == false) {
                Filter fil = tempFix.filter;
                fil.categoryBits = 32;
                fil.maskBits = 64;
            }
        }

        tempFix.friction = 0.6f * frictionMulti;
        tempFix.density = width * height / 9000f * weightMulti;
        tempFix.restitution = 0.1f;

        Body liftBody = world.createBody(tempBody);
        liftBody.createFixture(tempFix).setUserData("box");

        liftBody.setFixedRotation(false);
        liftBody.setAwake(false);

        int oId = (Integer) ob.getProperties().get("id");
        bodies.put(oId, liftBody);

        placeBody(liftBody, xt, yt, width / 100, height / 100, ang);
        oRec.dispose();
        Tile tile = new Tile(liftBody, width, height, region);

        layers[layer].add(tile);
        liftBody.setUserData(tile);
    }

    /**
     * Kinematic unless "connectto" is present, in which case it is dynamic and keeps its rotation.
     * Its circle has the half width as radius, centred one radius right of and above the corner,
     * with category 2.
     */
    void addSaw(MapObject ob, int layer) {
        BodyDef tempBody = new BodyDef();
        FixtureDef tempFix = new FixtureDef();

        if (ob.getProperties().containsKey("connectto"))
            tempBody.type = BodyType.DynamicBody;
        else
            tempBody.type = BodyType.KinematicBody;

        float width = ((Float) ob.getProperties().get("width")) / 2;
        float xt = ((Float) ob.getProperties().get("x")) / 100;
        float yt = ((Float) ob.getProperties().get("y")) / 100;

        tempBody.position.set(xt + width / 100, yt + width / 100);

        Shape oFig = new CircleShape();
        oFig.setRadius(width / 100);
        tempFix.shape = oFig;

        tempFix.filter.categoryBits = 2;

        float weightMulti = 1;
        if (ob.getProperties().containsKey("weightMul"))
            weightMulti = ((Float) ob.getProperties().get("weightMul"));

        tempFix.friction = 0.6f;
        // A 64 px saw gives 32*32/10000, about 0.102, times weightMul.
        tempFix.density = width * width / 10000 * weightMulti;
        tempFix.restitution = 0.4f;

        Body sawBody = world.createBody(tempBody);
        sawBody.createFixture(tempFix).setUserData("pila");

        sawBody.setFixedRotation(false);
        sawBody.setAwake(false);
        oFig.dispose();

        TextureRegion region = null;

        if (ob.getClass() == TiledMapTileMapObject.class) {
            TextureMapObject tm = (TiledMapTileMapObject) ob;
            region = tm.getTextureRegion();
        }

        boolean on = true;
        if (ob.getProperties().containsKey("on"))
            on = ((Boolean) ob.getProperties().get("on"));

        boolean rot = false;
        if (ob.getProperties().containsKey("rotate"))
            rot = ((Boolean) ob.getProperties().get("rotate"));

        boolean oneway = false;
        if (ob.getProperties().containsKey("oneway"))
            oneway = ((Boolean) ob.getProperties().get("oneway"));

        MovingEntity saw = new MovingEntity(sawBody, width, width, on, rot, region);

        saw.oneShot = oneway;
        if (ob.getProperties().containsKey("connectto"))
            saw.keepRotation = true;

        // movex and movey are pixel offsets converted to metres and passed with time (default 1)
        // to setVelocity. For example, movex 300 with time 2 passes dx = 3 and time 2.
        float time = 1;
        if (ob.getProperties().containsKey("time"))
            time = ((Float) ob.getProperties().get("time"));

        float dx = 0, dy = 0;
        if (ob.getProperties().containsKey("movex"))
            dx = ((Float) ob.getProperties().get("movex")) / 100;
        if (ob.getProperties().containsKey("movey"))
            dy = ((Float) ob.getProperties().get("movey")) / 100;

        saw.setVelocity(dx, dy, time);

        bodies.put(((Integer) ob.getProperties().get("id")), sawBody);

        layers[layer].add(saw);
        sawBody.setUserData(saw);
    }

    /**
     * Builds a kinematic box that is moved by a PathMover. Its position is first set from the
     * unrotated centre, then replaced by placeBody once the angle is known.
     */
    void addPlatform(MapObject ob, int layer) {
        BodyDef tempBody = new BodyDef();
        FixtureDef tempFix = new FixtureDef();

        tempBody.type = BodyType.KinematicBody;

        PolygonShape oRec = new PolygonShape();

        float width = ((Float) ob.getProperties().get("width")) / 2;
        float height = ((Float) ob.getProperties().get("height")) / 2;

        float xt = ((Float) ob.getProperties().get("x")) / 100;
        float yt = ((Float) ob.getProperties().get("y")) / 100;

        tempBody.position.set(xt + width / 100, yt + height / 100);

        oRec.setAsBox(width / 100, height / 100);
        tempFix.shape = oRec;

        tempFix.filter.categoryBits = 2;

        // Setting "collisions" to false limits the mask to 64, so the platform then touches only
        // fixtures in category 64 whose masks include 2.
        if (ob.getProperties().containsKey("collisions")) {
            boolean setting = (Boolean) ob.getProperties().get("collisions");
            if (setting == false) tempFix.filter.maskBits = 64;
        }

        float frictionMulti = 1;
        if (ob.getProperties().containsKey("frictionMul"))
            frictionMulti = ((Float) ob.getProperties().get("frictionMul"));

        tempFix.friction = (0.3f) * frictionMulti;
        tempFix.density = 0.1f;
        tempFix.restitution = 0.2f;

        Body body = world.createBody(tempBody);
        body.createFixture(tempFix).setUserData("platform");
        body.setFixedRotation(false);
        body.setAwake(false);

        float ang = 0;

        TextureMapObject tm = null;
        if (ob.getClass() == TiledMapTileMapObject.class) {
            tm = (TextureMapObject) ob;
            ang = tm.getRotation();
        }

        placeBody(body, xt, yt, width / 100, height / 100, ang);

        bodies.put(((Integer) ob.getProperties().get("id")), body);

        oRec.dispose();

        TextureRegion ti = null;

        if (ob.getClass() == TiledMapTileMapObject.class) {
            TextureMapObject tm1 = (TiledMapTileMapObject) ob;
            ti = tm1.getTextureRegion();
        }

        boolean oneway = false;
        if (ob.getProperties().containsKey("oneway"))
            oneway = (Boolean) ob.getProperties().get("oneway");

        PathMover movingPlatform = new PathMover(body, width, height, ti);
        movingPlatform.oneShot = oneway;

        float dx = 0;
        float dy = 0;
        float time = 1;

        if (ob.getProperties().containsKey("movex"))
            dx = ((Float) ob.getProperties().get("movex")) / 100;
        if (ob.getProperties().containsKey("movey"))
            dy = ((Float) ob.getProperties().get("movey")) / 100;
        if (ob.getProperties().containsKey("time"))
            time = ((Float) ob.getProperties().get("time"));

        // "on" overrides the PathMover's enabled flag only when the property is present.
        if (ob.getProperties().containsKey("on"))
            movingPlatform.enabled = ((Boolean) ob.getProperties().get("on"));

        // setVelocity is called only for a positive time and a non-zero offset; otherwise the
        // mover keeps whatever motion its constructor set up.
        if (time > 0 && (dx != 0 || dy != 0)) {
            movingPlatform.setVelocity(dx, dy, time);
        }

        layers[layer].add(movingPlatform);
        body.setUserData(movingPlatform);
    }

    /**
     * Builds a rope from a tile object, which the rotation cast requires. The number of links is
     * about the rope length divided by 17 pixels. Its links go into ropes, not bodies.
     */
    void addRope(MapObject ob, int layer) {
        float xt = ((Float) ob.getProperties().get("x")) / 100;
        float yt = ((Float) ob.getProperties().get("y")) / 100;
        float tlsW = ((Float) ob.getProperties().get("width")) / 2.0f;
        float drawW = tlsW;
        float height = ((Float) ob.getProperties().get("height"));

        // For example, a height of 204 px gives len 136, rounded to 8 segments of 17 px, so each
        // link is 0.17 m. A height below about 12.75 px rounds to 0 segments, and createRope then
        // throws.
        float len = height / 1.5f;
        int segments = (int) (len / 17 + 0.5f);
        float selLen = len / segments;

        boolean collWithMap = false;
        if (ob.getProperties().containsKey("collisions"))
            collWithMap = ((Boolean) ob.getProperties().get("collisions"));

        float weightMulti = 1;
        if (ob.getProperties().containsKey("weightMul"))
            weightMulti = ((Float) ob.getProperties().get("weightMul"));

        float linearDamp = 0.5f;
        if (ob.getProperties().containsKey("damping"))
            linearDamp = ((Float) ob.getProperties().get("damping"));

        float ang = ((TiledMapTileMapObject) ob).getRotation();

        RunnerGame.assetLoader.loadTexture("ropePart.png", "rope");
        RunnerGame.assetLoader.loadTexture("ropeEnd.png", "ropeEnd");

        Body bodies[];
        // The full height in metres sets the start offset, while the half width becomes the link
        // thickness.
        bodies = createRope(xt, yt, height / 100, tlsW / 100, selLen / 100, ang, segments, collWithMap, weightMulti, linearDamp);

        Rope rope1 = new Rope(bodies, drawW, selLen);
        layers[layer].add(rope1);
        ropes.put(((Integer) ob.getProperties().get("id")), rope1);
    }

    /**
     * A lever built as a zero-gravity dynamic box that starts asleep. Its mask 360 covers bits 8,
     * 32, 64 and 256.
     */
    void addLever(MapObject ob, int layer) {

        TextureRegion region;
        float ang = 0;
        if (ob.getClass() == TiledMapTileMapObject.class) {
            TextureMapObject tm = (TiledMapTileMapObject) ob;
            region = tm.getTextureRegion();
            ang = tm.getRotation();
        } else
            region = null;

        BodyDef tempBody = new BodyDef();
        FixtureDef tempFix = new FixtureDef();

        float xt = ((Float) ob.getProperties().get("x")) / 100;
        float yt = ((Float) ob.getProperties().get("y")) / 100;
        float width = ((Float) ob.getProperties().get("width")) / 2;
        float height = ((Float) ob.getProperties().get("height")) / 2;

        tempBody.type = BodyType.DynamicBody;

        PolygonShape oRec = new PolygonShape();
        oRec.setAsBox(width / 100, height / 100);
        tempFix.shape = oRec;

        float weightMulti = 1;
        if (ob.getProperties().containsKey("weightMul"))
            weightMulti = ((Float) ob.getProperties().get("weightMul"));

        float frictionMulti = 1;
        if (ob.getProperties().containsKey("frictionMul"))
            frictionMulti = ((Float) ob.getProperties().get("frictionMul"));

        tempFix.friction = (0.5f) * frictionMulti;
        // A 32 by 64 lever gives 16*32/2000*45, about 11.5, times weightMul.
        tempFix.density = width * height / 2000f * 45 * weightMulti;
        tempFix.restitution = 0.1f;

        Filter fil = tempFix.filter;
        fil.categoryBits = 32;
        fil.maskBits = 360;

        Body leverBody = world.createBody(tempBody);
        leverBody.createFixture(tempFix).setUserData("box");

        leverBody.setGravityScale(0.0f);
        leverBody.setFixedRotation(false);
        leverBody.setAwake(false);

        placeBody(leverBody, xt, yt, width / 100, height / 100, ang);

        oRec.dispose();

        Tile tile = new Tile(leverBody, width, height, region);
        layers[layer].add(tile);
        leverBody.setUserData(tile);
        bodies.put((Integer) ob.getProperties().get("id"), leverBody);
    }

    /**
     * Builds a spike strip whose body can be trimmed at each end by "startdx" and "enddx", in
     * pixels. Kinematic unless "connectto" is set, in which case it is dynamic. The Tile is still
     * drawn at the full object size.
     */
    void addSpikes(MapObject ob, int layer) {
        BodyDef tempBody = new BodyDef();
        FixtureDef tempFix = new FixtureDef();

        float ang = 0;
        float xt = 0, yt = 0, width = 0, height = 0;

        TextureRegion region;

        if (ob.getClass() == TiledMapTileMapObject.class) {
            TextureMapObject tm = (TiledMapTileMapObject) ob;
            region = tm.getTextureRegion();
            ang = tm.getRotation();
        } else region = null;

        xt = ((Float) ob.getProperties().get("x")) / 100;
        yt = ((Float) ob.getProperties().get("y")) / 100;

        width = ((Float) ob.getProperties().get("width")) / 2;
        height = ((Float) ob.getProperties().get("height")) / 2;

        float stx = 0, enx = 0;

        if (ob.getProperties().containsKey("startdx"))
            stx = ((Float) ob.getProperties().get("startdx"));
        if (ob.getProperties().containsKey("enddx"))
            enx = ((Float) ob.getProperties().get("enddx"));

        if (ob.getProperties().containsKey("connectto"))
            tempBody.type = BodyType.DynamicBody;
        else
            tempBody.type = BodyType.KinematicBody;

        float weightMulti = 1;

        if (ob.getProperties().containsKey("weightMul"))
            weightMulti = ((Float) ob.getProperties().get("weightMul"));

        // For example, a 128 px wide object with startdx 20 and enddx 10 has half width 0.64 m
        // reduced to 0.49 m, and its corner moves 0.2 m right. The body spans 0.98 m.
        float xp = (xt + stx / 100);
        float wid = (width / 100 - (stx / 2) / 100 - (enx / 2) / 100);

        PolygonShape oRec = new PolygonShape();
        // The box's half height is 0.8 of the object's half height, while placeBody centres it one
        // full half height above the corner. The box therefore leaves a tenth of the object's
        // height clear at both top and bottom.
        oRec.setAsBox(wid, height * 0.8f / 100);
        tempFix.shape = oRec;

        tempFix.filter.categoryBits = 32;

        tempFix.friction = 0.8f;
        tempFix.density = width * height / 9000f * weightMulti;
        tempFix.restitution = 0.1f;

        Body spikesBody = world.createBody(tempBody);
        spikesBody.createFixture(tempFix).setUserData("shipi");

        spikesBody.setFixedRotation(false);
        spikesBody.setAwake(false);

        placeBody(spikesBody, xp, yt, (width / 100 - (stx / 2) / 100 - (enx / 2) / 100), height / 100, ang);

        oRec.dispose();
        Entity spikes = new Tile(spikesBody, width, height, region);
        spikes.visible = ob.isVisible();
        layers[layer].add(spikes);
        spikesBody.setUserData(spikes);
        bodies.put((Integer) ob.getProperties().get("id"), spikesBody);
    }

    /**
     * A kinematic circle of radius 0.32 m whose lower-left bounding corner is at the map point. It
     * shares category 16, mask 8 and the "lamp" tag with coins and extra lives. Its id is stored
     * on the entity, not in bodies.
     */
    void addStar(MapObject ob, int layer) {
        BodyDef tempBody = new BodyDef();
        FixtureDef tempFix = new FixtureDef();

        tempBody.type = BodyType.KinematicBody;
        float xt = ((Float) ob.getProperties().get("x")) / 100 + 0.32f;
        float yt = ((Float) ob.getProperties().get("y")) / 100 + 0.32f;

        tempBody.position.set(xt, yt);

        Shape oFig = new CircleShape();
        oFig.setRadius(0.32f);
        tempFix.shape = oFig;

        Filter fil = tempFix.filter;
        fil.categoryBits = 16;
        fil.maskBits = 8;

        Body starBody = world.createBody(tempBody);
        starBody.createFixture(tempFix).setUserData("lamp");

        oFig.dispose();

        BaseEntity star = new Star(starBody, 32, 32);
        layers[layer].add(star);

        star.setId((Integer) ob.getProperties().get("id"));

        starBody.setUserData(star);

    }

    /**
     * Matches addStar in shape, filter and tag; only the entity class differs.
     */
    void addCoin(MapObject ob, int layer) {
        BodyDef tempBody = new BodyDef();
        FixtureDef tempFix = new FixtureDef();

        tempBody.type = BodyType.KinematicBody;
        float xt = ((Float) ob.getProperties().get("x")) / 100 + 0.32f;
        float yt = ((Float) ob.getProperties().get("y")) / 100 + 0.32f;

        tempBody.position.set(xt, yt);

        Shape oFig = new CircleShape();
        oFig.setRadius(0.32f);
        tempFix.shape = oFig;

        Filter fil = tempFix.filter;
        fil.categoryBits = 16;
        fil.maskBits = 8;

        Body coinBody = world.createBody(tempBody);
        coinBody.createFixture(tempFix).setUserData("lamp");

        oFig.dispose();

        BaseEntity coin = new CoinEntity(coinBody, 32, 32);
        layers[layer].add(coin);

        coin.setId((Integer) ob.getProperties().get("id"));

        coinBody.setUserData(coin);
    }

    /**
     * The checkpoint rectangle starts 64 px left of the map point. The first spawn point is stored
     * in spawnPoints only and is never added to a layer. A later point is appended when the
     * current last getX() is below x, and otherwise inserted before the first entry whose getX()
     * is at least x. Since the last entry already failed the first test, that loop always finds an
     * index.
     */
    void addStartPos(MapObject ob, int layer) {

        float x = (Float) ob.getProperties().get("x");
        float y = (Float) ob.getProperties().get("y");
        Checkpoint sp = new Checkpoint(x - 64f, y, 67.36842f, 80f);

        // keep the spawn points sorted by their right edge
        if (spawnPoints.size > 0) {
            if (spawnPoints.get(spawnPoints.size - 1).getX() < x) {
                spawnPoints.add(sp);
            } else {
                for (int i = 0; i < spawnPoints.size; i++) {
                    if (spawnPoints.get(i).getX() >= x) {
                        spawnPoints.insert(i, sp);
                        // When the new point becomes the first entry, the former first point, now
                        // at index 1, is the one added to the layer instead.
                        if (i == 0) {
                            sp = spawnPoints.get(1);
                        }
                        break;
                    }
                }
            }
            layers[layer].add(sp);
        } else {
            spawnPoints.add(sp);
        }
    }

    /**
     * A dynamic circle with the half width as radius, placed and rotated by placeBody, starting
     * asleep. Its angular damping defaults to 1.2 and is read from the camel-case key
     * "angularDamping".
     */
    void addBoulder(MapObject ob, int layer) {
        TextureRegion region;
        BodyDef tempBody = new BodyDef();
        FixtureDef tempFix = new FixtureDef();

        float ang = 0;
        if (ob.getClass() == TiledMapTileMapObject.class) {
            TextureMapObject tm = (TiledMapTileMapObject) ob;
            region = tm.getTextureRegion();
            ang = tm.getRotation();
        } else region = null;

        float xt = ((Float) ob.getProperties().get("x")) / 100;
        float yt = ((Float) ob.getProperties().get("y")) / 100;
        float width = ((Float) ob.getProperties().get("width")) / 2;

        tempBody.type = BodyType.DynamicBody;

        float weightMulti = 1;
        if (ob.getProperties().containsKey("weightMul"))
            weightMulti = ((Float) ob.getProperties().get("weightMul"));

        float frictionMulti = 1;
        if (ob.getProperties().containsKey("frictionMul"))
            frictionMulti = ((Float) ob.getProperties().get("frictionMul"));

        Shape oFig = new CircleShape();
        oFig.setRadius(width / 100);

        if (ob.getProperties().containsKey("angularDamping"))
            tempBody.angularDamping = (Float) ob.getProperties().get("angularDamping");
        else
            tempBody.angularDamping = 1.2f;

        tempFix.shape = oFig;

        tempFix.filter.categoryBits = 32;

        tempFix.friction = 0.2f * frictionMulti;
        tempFix.density = width * width / 9000f * weightMulti;
        tempFix.restitution = 0.2f;

        Body boulderBody = world.createBody(tempBody);
        boulderBody.createFixture(tempFix).setUserData("valun");

        boulderBody.setAwake(false);
        placeBody(boulderBody, xt, yt, width / 100, width / 100, ang);

        oFig.dispose();
        FrameEntity boulder = new FrameEntity(boulderBody, width, width, region);
        layers[layer].add(boulder);

        bodies.put((Integer) ob.getProperties().get("id"), boulderBody);

        boulderBody.setUserData(boulder);
    }

    /**
     * A static sensor, so it reports contacts without pushing bodies. Its box covers the lower 90%
     * of the object: a 100 px high object gets a 0.45 m half height centred 0.45 m above yt,
     * spanning yt to yt + 0.9. The object must be a tile object for the texture cast.
     */
    void addWater(MapObject ob, int layer) {
        BodyDef tempBody = new BodyDef();
        FixtureDef tempFix = new FixtureDef();

        tempBody.type = BodyType.StaticBody;
        float xt = ((Float) ob.getProperties().get("x")) / 100;
        float yt = ((Float) ob.getProperties().get("y")) / 100;
        float width = ((Float) ob.getProperties().get("width")) / 2;
        float height = ((Float) ob.getProperties().get("height")) / 2;
        tempBody.position.set(xt + width / 100, yt + height * 0.9f / 100);

        PolygonShape oRec = new PolygonShape();
        oRec.setAsBox(width / 100, height * 0.9f / 100);
        tempFix.shape = oRec;

        tempFix.isSensor = true;

        Filter f = tempFix.filter;
        f.categoryBits = 32; // 0 0000 0010 0000
        // Mask 40 covers bits 8 and 32.
        f.maskBits = 40;     // 0 0000 0010 1000

        Body waterBody = world.createBody(tempBody);
        waterBody.createFixture(tempFix).setUserData("water");

        oRec.dispose();

        RunnerGame.assetLoader.queueSound("sounds/water.mp3", "water");
        RunnerGame.assetLoader.loadTexture("water.png", "water");
        RunnerGame.assetLoader.loadTexture("waterdisplacement.png", "waterdisplacement");
        // The entity receives the corner back in pixels, along with half sizes in pixels.
        WaterEntity waterEntity = new WaterEntity(waterBody, xt * 100, yt * 100, width, height, ((TiledMapTileMapObject) ob).getTextureRegion());
        // "powermul" sets the water entity's alpha, not any physical force.
        if (ob.getProperties().containsKey("powermul"))
            waterEntity.setAlpha((Float) ob.getProperties().get("powermul"));
        layers[layer].add(waterEntity);

        waterBody.setUserData(waterEntity);
    }

    /**
     * The position is set straight from the corner plus one radius in both axes, so map rotation
     * is not applied. A "static" wheel gets ground category 2; otherwise it is dynamic with
     * category 32. Angular damping is always 3.
     */
    void addWheel(MapObject ob, int layer) {
        BodyDef tempBody = new BodyDef();
        FixtureDef tempFix = new FixtureDef();

        TextureRegion region;
        if (ob.getClass() == TiledMapTileMapObject.class) {
            TextureMapObject tm = (TiledMapTileMapObject) ob;
            region = tm.getTextureRegion();
        } else region = null;

        float xt = ((Float) ob.getProperties().get("x")) / 100;
        float yt = ((Float) ob.getProperties().get("y")) / 100;
        float width = ((Float) ob.getProperties().get("width")) / 2;

        tempBody.position.set(xt + width / 100, yt + width / 100);

        Shape oFig = new CircleShape();
        oFig.setRadius(width / 100);

        if (ob.getProperties().containsKey("static")) {
            if ((Boolean) ob.getProperties().get("static")) {
                tempBody.type = BodyType.StaticBody;
                tempFix.filter.categoryBits = 2;
            } else {
                tempBody.type = BodyType.DynamicBody;
                tempFix.filter.categoryBits = 32;
            }
        } else {
            tempBody.type = BodyType.DynamicBody;
            tempFix.filter.categoryBits = 32;
        }

        float angDamp = 3;
        tempBody.angularDamping = angDamp;

        float weightMulti = 1, frictMulti = 1;
        if (ob.getProperties().containsKey("weightMul"))
            weightMulti = ((Float) ob.getProperties().get("weightMul"));
        if (ob.getProperties().containsKey("frictionMul"))
            frictMulti = ((Float) ob.getProperties().get("frictionMul"));

        tempFix.shape = oFig;
        tempFix.friction = 0.8f * frictMulti;
        tempFix.density = width * width / 9000f * weightMulti;
        tempFix.restitution = 0.1f;

        Body wheelBody = world.createBody(tempBody);
        wheelBody.createFixture(tempFix).setUserData("box");

        if (ob.getProperties().containsKey("fixedrotation")) wheelBody.setFixedRotation((Boolean) ob.getProperties().get("fixedrotation"));
        else wheelBody.setFixedRotation(false);
        wheelBody.setAwake(false);

        oFig.dispose();
        Entity ball = new BeachBall(wheelBody, width, region);
        ball.visible = ob.isVisible();
        layers[layer].add(ball);
        wheelBody.setUserData(ball);
        bodies.put((Integer) ob.getProperties().get("id"), wheelBody);
    }

    /**
     * Builds a static or dynamic box like addWheel's choice, placed and rotated by placeBody,
     * starting asleep.
     */
    void addWood(MapObject ob, int layer) {
        BodyDef tempBody = new BodyDef();
        FixtureDef tempFix = new FixtureDef();

        TextureRegion region = null;
        float ang = 0;
        if (ob.getClass() == TiledMapTileMapObject.class) {
            TextureMapObject tm = (TiledMapTileMapObject) ob;
            region = tm.getTextureRegion();
            ang = tm.getRotation();
        }

        float xt = ((Float) ob.getProperties().get("x")) / 100;
        float yt = ((Float) ob.getProperties().get("y")) / 100;
        float width = ((Float) ob.getProperties().get("width")) / 2;
        float height = ((Float) ob.getProperties().get("height")) / 2;

        if (ob.getProperties().containsKey("static")) {
            if ((Boolean) ob.getProperties().get("static")) {
                tempBody.type = BodyType.StaticBody;
                tempFix.filter.categoryBits = 2;
            } else {
                tempBody.type = BodyType.DynamicBody;
                tempFix.filter.categoryBits = 32;
            }
        } else {
            tempBody.type = BodyType.DynamicBody;
            tempFix.filter.categoryBits = 32;
        }

        boolean permissionToCollide;

        // The filter steps run in order: "collisions" false sets mask 64; "groundcollide" false
        // then sets category 32 and mask 488 (bits 8, 32, 64, 128, 256); "collisions" false then
        // sets mask 64 again. With both flags false, the result is category 32 with mask 64, and a
        // static object still ends in category 32.
        if (ob.getProperties().containsKey("collisions")) {
            permissionToCollide = (Boolean) ob.getProperties().get("collisions");

            if (permissionToCollide == false)
                tempFix.filter.maskBits = 64;
        }


        float weightMulti = 1;
        if (ob.getProperties().containsKey("weightMul"))
            weightMulti = ((Float) ob.getProperties().get("weightMul"));

        float frictionMulti = 1;
        if (ob.getProperties().containsKey("frictionMul"))
            frictionMulti = ((Float) ob.getProperties().get("frictionMul"));

        PolygonShape oRec = new PolygonShape();

        oRec.setAsBox(width / 100, height / 100);
        tempFix.shape = oRec;

        tempFix.friction = 0.2f * frictionMulti;
        tempFix.density = width * height / 15000f * weightMulti;
        tempFix.restitution = 0.1f;

        if (ob.getProperties().containsKey("groundcollide")) {
            permissionToCollide = (Boolean) ob.getProperties().get("groundcollide");

            if (permissionToCollide == false) {
                Filter fil = tempFix.filter;
                fil.categoryBits = 32;
                fil.maskBits = 488;
            }
        }

        if (ob.getProperties().containsKey("collisions")) {
            permissionToCollide = (Boolean) ob.getProperties().get("collisions");

            if (permissionToCollide == false)
                tempFix.filter.maskBits = 64;
        }

        Body woodBody = world.createBody(tempBody);
        woodBody.createFixture(tempFix).setUserData("box");

        if (ob.getProperties().containsKey("fixedrotation"))
            woodBody.setFixedRotation((Boolean) ob.getProperties().get("fixedrotation"));
        else
            woodBody.setFixedRotation(false);
        woodBody.setAwake(false);

        placeBody(woodBody, xt, yt, width / 100, height / 100, ang);

        oRec.dispose();
        Tile tile = new Tile(woodBody, width, height, region);

        layers[layer].add(tile);
        woodBody.setUserData(tile);

        bodies.put(((Integer) ob.getProperties().get("id")), woodBody);
    }

    /**
     * Objects without a "type" property are skipped without notifying the listener. A "polygon"
     * object becomes ground straight from its geometry. Rectangle, polygon, polyline and circle
     * objects are accepted; any other class returns after the listener has already been called,
     * and no body is made. Every other type goes to createByType, whose result is not checked.
     */
    public void addObject(int layer, MapObject ob, TypeListener listener) {
        if (ob.getProperties().containsKey("type")) {
            String type = (String) ob.getProperties().get("type");
            listener.onType(type);
            if (type.equals("polygon")) {
                Shape shape;
                if (ob instanceof RectangleMapObject) {
                    shape = createRectShape((RectangleMapObject) ob);
                } else if (ob instanceof PolygonMapObject) {
                    shape = createPolygonShape((PolygonMapObject) ob);
                } else if (ob instanceof PolylineMapObject) {
                    shape = createChainShape((PolylineMapObject) ob);
                } else {
                    if (!(ob instanceof CircleMapObject))
                        return;
                    shape = createCircleShape((CircleMapObject) ob);
                }

                BodyDef tempBody = new BodyDef();
                FixtureDef tempFix = new FixtureDef();
                Filter fil = tempFix.filter;
                fil.categoryBits = 2;
                // Mask -1 sets every bit, so ground fixtures accept all categories their partners
                // allow.
                fil.maskBits = -1;

                int connectTo = -1;
                if (ob.getProperties().containsKey("connectto"))
                    connectTo = (Integer) ob.getProperties().get("connectto");

                // ground connected to another object becomes a dynamic body
                boolean dynamic;
                // Only a positive "connectto" makes the ground dynamic with category 32; zero, a
                // negative value or no key leaves it static with category 2.
                if (connectTo > 0) {
                    tempBody.type = BodyType.DynamicBody;
                    tempFix.filter.categoryBits = 32;
                    dynamic = true;
                } else {
                    tempBody.type = BodyType.StaticBody;
                    dynamic = false;
                }

                // The body stays at the origin, matching the shape builders, which already produce
                // world-space coordinates.
                Body body = world.createBody(tempBody);
                tempFix.shape = shape;

                float frictionMulti = 1;
                if (ob.getProperties().containsKey("frictionMul"))
                    frictionMulti = (Float) ob.getProperties().get("frictionMul");

                boolean onlyUp = false;
                if (ob.getProperties().containsKey("onlyup"))
                    onlyUp = (Boolean) ob.getProperties().get("onlyup");

                tempFix.friction = frictionMulti * 0.5f;
                tempFix.isSensor = false;
                tempFix.restitution = 0.1f;
                tempFix.density = 0.3f;
                body.setFixedRotation(false);

                // The tag is chosen in priority order: "onlyup" first, then "box" for dynamic
                // ground, and "grass" otherwise.
                if (onlyUp)
                    body.createFixture(tempFix).setUserData("onlyup");
                else if (dynamic)
                    body.createFixture(tempFix).setUserData("box");
                else
                    body.createFixture(tempFix).setUserData("grass");

                shape.dispose();
                bodies.put((Integer) ob.getProperties().get("id"), body);
            } else {
                createByType(layer, ob, type);
            }
        }
    }

    /**
     * Returns true when type is one of the names below and the matching builder has run. An
     * unknown name returns false and creates nothing. "path" ignores the layer because paths are
     * not drawn.
     */
    protected boolean createByType(int layer, MapObject ob, String type) {
        if (type.equals("moneta")) {
            addCoin(ob, layer);
            return true;
        }
        if (type.equals("star")) {
            addStar(ob, layer);
            return true;
        }
        if (type.equals("live")) {
            addExtraLife(ob, layer);
            return true;
        }
        if (type.equals("startpos")) {
            addStartPos(ob, layer);
            return true;
        }
        if (type.equals("finishpos")) {
            addFinish(ob, layer);
            return true;
        }
        if (type.equals("box")) {
            addBox(ob, layer);
            return true;
        }
        if (type.equals("jump")) {
            addJump(ob, layer);
            return true;
        }
        if (type.equals("water")) {
            addWater(ob, layer);
            return true;
        }
        if (type.equals("lift")) {
            addLift(ob, layer);
            return true;
        }
        if (type.equals("pila")) {
            addSaw(ob, layer);
            return true;
        }
        if (type.equals("valun")) {
            addBoulder(ob, layer);
            return true;
        }
        if (type.equals("wood")) {
            addWood(ob, layer);
            return true;
        }
        if (type.equals("shipi")) {
            addSpikes(ob, layer);
            return true;
        }
        if (type.equals("wheel")) {
            addWheel(ob, layer);
            return true;
        }
        if (type.equals("rubilnik")) {
            addLever(ob, layer);
            return true;
        }
        if (type.equals("button")) {
            addButton(ob, layer);
            return true;
        }
        if (type.equals("bulova")) {
            addMace(ob, layer);
            return true;
        }
        if (type.equals("picture")) {
            addPicture(ob, layer);
            return true;
        }
        if (type.equals("path")) {
            addPath(ob);
            return true;
        }
        if (type.equals("platform")) {
            addPlatform(ob, layer);
            return true;
        }
        if (type.equals("rope")) {
            addRope(ob, layer);
            return true;
        }
        return false;
    }

    /**
     * A polygon gives a closed path and a polyline an open one. Both are in metres with the
     * object's transform applied. Other shapes are ignored without adding anything to paths.
     */
    void addPath(MapObject ob) {
        boolean closed = false;
        Vector2[] points;
        if (ob instanceof PolygonMapObject) {
            points = polygonVertices((PolygonMapObject) ob);
            closed = true;
        } else if (ob instanceof PolylineMapObject) {
            points = chainVertices((PolylineMapObject) ob);
        } else {
            points = null;
        }
        if (points == null)
            return;
        paths.put((Integer) ob.getProperties().get("id"), new PointPath(points, closed));
    }

    /**
     * Each flag hides the picture only when it is true and getLanguage() returns the matching
     * index: 0 for "english", 1 for "russian", 2 for "spain".
     */
    void addPicture(MapObject ob, int layer) {
        // pictures can be hidden for a given game language
        if (ob.getProperties().containsKey("english") && (Boolean) ob.getProperties().get("english") && game.getLanguage() == 0)
            return;
        if (ob.getProperties().containsKey("russian") && (Boolean) ob.getProperties().get("russian") && game.getLanguage() == 1)
            return;
        if (ob.getProperties().containsKey("spain") && (Boolean) ob.getProperties().get("spain") && game.getLanguage() == 2)
            return;

        float ang = 0;
        TextureRegion region;
        if (ob.getClass() == TiledMapTileMapObject.class) {
            TextureMapObject tm = (TiledMapTileMapObject) ob;
            region = tm.getTextureRegion();
            ang = tm.getRotation();
        } else
            region = null;

        // Pictures keep map pixel coordinates and have no physics body. Their angle is negated,
        // the same way placeBody negates Tiled's clockwise rotation.
        float x = (Float) ob.getProperties().get("x");
        float y = (Float) ob.getProperties().get("y");
        float width = (Float) ob.getProperties().get("width");
        float height = (Float) ob.getProperties().get("height");

        // The four geometry properties are read before this check, so they must exist even on
        // objects that end up skipped here.
        if (region == null)
            return;

        BodySprite picture = new BodySprite(x, y, width, height, -ang, region);
        picture.visible = ob.isVisible();
        if (ob.getProperties().containsKey("light"))
            picture.setLight((Float) ob.getProperties().get("light"));
        if (ob.getProperties().containsKey("underWater"))
            picture.underWater = (Boolean) ob.getProperties().get("underWater");

        layers[layer].add(picture);
        pictures.put((Integer) ob.getProperties().get("id"), picture);
    }

    protected void addLayerEntity(BaseEntity entity, int layer, int id) {
        layers[layer].add(entity);
        entity.setId(id);
    }

    /**
     * localCenterX and localCenterY are the half extents. The body is first centred over the box
     * with its corner at (offX, offY), then rotated, then shifted so that corner returns to its
     * place. For example, corner (1, 2), half extents (0.5, 0.25) and r = 90 first give centre
     * (1.5, 2.25). The rotation moves the corner to (1.25, 2.75), so the shift by (-0.25, -0.75)
     * leaves the centre at (1.25, 1.5).
     */
    protected void placeBody(Body body, float offX, float offY, float localCenterX, float localCenterY, float r) {
        body.setTransform(offX + localCenterX, offY + localCenterY, 0);

        // rotate around the object's corner: keep that corner in place after the rotation
        Vector2 def = new Vector2(-localCenterX, -localCenterY);

        // getWorldPoint returns a vector that the body reuses on each call, so without cpy the
        // second call would overwrite oldCorner.
        Vector2 oldCorner = body.getWorldPoint(def).cpy();
        // Tiled angles are clockwise degrees; Box2D expects counterclockwise radians.
        float ang = (float) Math.toRadians(-r);

        body.setTransform(body.getPosition(), ang);//  поворачиваем тело на угол alpha

        Vector2 newCorner = body.getWorldPoint(def).cpy();

        body.setTransform(body.getPosition().add(oldCorner).sub(newCorner), ang);
    }

    public boolean onEvent(int targetId, boolean instantaneous, boolean direction, float accelerationScale, int onTouchTarget) {
        throw null;
    }

    public static class TypeListener {
        public void onType(String type) {
            throw null;
        }
    }

    /**
     * Returns the half width in map pixels, the same convention the builders use before dividing
     * by 100.
     */
    protected float getWidth(MapObject tiledObject) {
        return ((Float) tiledObject.getProperties().get("width")) / 2;
    }
}

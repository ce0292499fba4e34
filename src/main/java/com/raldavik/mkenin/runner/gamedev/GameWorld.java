/*
 * Builds and runs one physics level from a TMX map. loadLevel() throws away the previous level and
 * makes a fresh World, and buildLevel() then fills it in a fixed order. First come tile colliders
 * and level entities, then anchors, the player, trigger sensors, joints and finally logic objects.
 * Each later step looks up ids that an earlier step stored in shared maps keyed by map object id:
 * anchors, joints, triggers, timers, linkedTriggers and buttons. Each frame, update() steps the
 * entities and the world, then turns queued contacts, timers, hinge crossings and button presses
 * into activateTarget() calls. render() draws the layers in map order, with the ball drawn at the
 * layer named "ball".
 */
package com.raldavik.mkenin.runner.gamedev;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.glutils.ShaderProgram;
import com.badlogic.gdx.maps.MapObject;
import com.badlogic.gdx.maps.MapObjects;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.BodyDef;
import com.badlogic.gdx.physics.box2d.CircleShape;
import com.badlogic.gdx.physics.box2d.FixtureDef;
import com.badlogic.gdx.physics.box2d.Joint;
import com.badlogic.gdx.physics.box2d.PolygonShape;
import com.badlogic.gdx.physics.box2d.Shape;
import com.badlogic.gdx.physics.box2d.World;
import com.badlogic.gdx.physics.box2d.joints.DistanceJointDef;
import com.badlogic.gdx.physics.box2d.joints.GearJointDef;
import com.badlogic.gdx.physics.box2d.joints.PrismaticJoint;
import com.badlogic.gdx.physics.box2d.joints.PrismaticJointDef;
import com.badlogic.gdx.physics.box2d.joints.RevoluteJoint;
import com.badlogic.gdx.physics.box2d.joints.RevoluteJointDef;
import com.badlogic.gdx.utils.Array;
import com.raldavik.mkenin.runner.RunnerGame;
import com.raldavik.mkenin.runner.entities.AngleTrigger;
import com.raldavik.mkenin.runner.entities.BaseEntity;
import com.raldavik.mkenin.runner.entities.BodySprite;
import com.raldavik.mkenin.runner.entities.BodyVelocity;
import com.raldavik.mkenin.runner.entities.Button;
import com.raldavik.mkenin.runner.entities.Checkpoint;
import com.raldavik.mkenin.runner.entities.Entity;
import com.raldavik.mkenin.runner.entities.EntityHolder;
import com.raldavik.mkenin.runner.entities.FinishFlag;
import com.raldavik.mkenin.runner.entities.LevelConfig;
import com.raldavik.mkenin.runner.entities.MovingEntity;
import com.raldavik.mkenin.runner.entities.PathMover;
import com.raldavik.mkenin.runner.entities.PointPath;
import com.raldavik.mkenin.runner.entities.Rope;
import com.raldavik.mkenin.runner.entities.SpikedBall;
import com.raldavik.mkenin.runner.entities.Tile;
import com.raldavik.mkenin.runner.entities.Timer;
import com.raldavik.mkenin.runner.entities.WaterEntity;
import com.raldavik.mkenin.runner.handlers.ContactHandler;
import com.badlogic.gdx.maps.MapLayer;
import com.badlogic.gdx.maps.MapLayers;
import com.badlogic.gdx.maps.tiled.TiledMapTileLayer;
import com.badlogic.gdx.maps.tiled.TiledMap;
import com.badlogic.gdx.maps.tiled.TmxMapLoader;
import com.badlogic.gdx.maps.tiled.renderers.OrthogonalTiledMapRenderer;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * Owns the per-level Box2D world and the lookup tables that connect map object ids to joints,
 * triggers and timers. Every world-space value here is a map pixel value divided by 100.
 */
public class GameWorld {
    RunnerGame game;

    /**
     * Null until the first loadLevel(). loadLevel() uses this to tell a first load from a reload
     * that must dispose the old level.
     */
    protected World world;
    /**
     * A new handler is made in loadMap() for each level. The query methods near the end of the
     * class all delegate to it, so they only work after a level is loaded.
     */
    ContactHandler contactHandler;
    private TiledMap map;
    /**
     * Taken from the map's "tilewidth" in pixels and used for both the width and the height of a
     * cell.
     */
    public float tileSize;
    /**
     * Disposed and rebuilt in loadMap(), because each renderer is bound to one map.
     */
    private OrthogonalTiledMapRenderer mapRenderer;
    SpikedBall player;
    /**
     * A static box along the bottom of the world. loadLift() uses it as the fixed side of every
     * lift joint, and loadWheel() falls back to it when no other body matches.
     */
    Body groundBody;
    LevelLoader levelData;
    /**
     * Set first as the map width in tiles times tileSize, then replaced by levelData.finishX at
     * the end of loadMap(). For example, 200 tiles of 64 px gives 12800 before it is replaced.
     */
    public float levelWidth;

    /**
     * Holds the previous frame's submerged state, so that updateWater() plays the water sound only
     * on the frame the player enters.
     */
    boolean inWater = false;

    /**
     * The next five maps are emptied on every loadLevel().
     */
    Map<Integer, BodyVelocity> anchors = new HashMap<Integer, BodyVelocity>();
    /**
     * Keyed by entity id. A later put() under the same id replaces the entry, and activateTarget()
     * and loadGear() see only the latest joint for that id.
     */
    Map<Integer, Joint> joints = new HashMap<Integer, Joint>();
    /**
     * Trigger configs keyed by the trigger object's id. The same LevelConfig instance is also the
     * user data of the sensor body, so a change to clicked is seen through both.
     */
    Map<Integer, LevelConfig> triggers = new HashMap<Integer, LevelConfig>();
    Map<Integer, Timer> timers = new HashMap<Integer, Timer>();
    /**
     * Keyed by the id of the entity whose pickup fires the trigger, not by the trigger's own id.
     */
    Map<Integer, EntityHolder> linkedTriggers = new HashMap<Integer, EntityHolder>();
    /**
     * Holds hinge springs that have a "connectto" link. updateHingeLinks() polls them every frame.
     */
    private final Array<AngleTrigger> hingeLinks = new Array<AngleTrigger>();
    /**
     * Only buttons with a "connectto" target are put here. The key is the button's object id,
     * which is also the key of its prismatic joint in joints.
     */
    private final Map<Integer, Button> buttons = new HashMap<Integer, Button>();

    /**
     * The highest filled tile top in pixels plus a 320 px margin, taken over every tile layer.
     */
    float maxY = 0f;
    /**
     * Lowered to the bottom row of the lowest filled tile plus 1. loadLevel() sets it to 10280
     * first, so any filled tile below that lowers it.
     */
    public float levelBottomY = 1280f;
    /**
     * Id of the last anchor made by createAnchor(). Anchors made automatically use anchorId +
     * 1000: from the reset value -1 the first is 999 and the next is 1999, and if the last connect
     * point had id 12 the next one is 1012.
     */
    int anchorId = -1;
    /**
     * Given in pixels. The player ball's radius is ballSize / 100 world units (0.45 for 45), and
     * the foot sensor's radius is half of that.
     */
    public float ballSize = 45f;
    /**
     * In degrees. update() advances it by 1.5 * wheelSpeed per second and sets it back to 0 once
     * it reaches 360.
     */
    float wheelAngle = 0f;
    float wheelSpeed = 1f;
    /**
     * Compared in loadLevel() so that reloading the same level keeps the temporary assets, and
     * only a change of level releases them.
     */
    int currentLevel = -1;
    public boolean fullRestart = false;
    public boolean ignoreAfterNewPoint = false;
    int enemyMinus = 0;
    /**
     * Index of the layer named "ball". loadMap() sets it while scanning the layers.
     */
    public int frontLayer = -1;
    /**
     * Index of the layer named "buttonback". render() draws the buttons that don't render on their
     * own layer just before that layer's entities, or before all layers when this is negative.
     */
    int buttonBackIndex = -1;

    ShaderProgram shader;
    ShaderProgram underwaterShader;

    /**
     * Compiles two shader programs that share the one vertex shader. A compile failure prints the
     * GLSL log and ends the process with System.exit(0).
     */
    public GameWorld(RunnerGame runnerGame) {
        game = runnerGame;

        String vs = Gdx.files.internal("shaders/vertex.glsl").readString();
        String fs_base = Gdx.files.internal("shaders/fragment.glsl").readString();
        String fs_underwater = Gdx.files.internal("shaders/underwater.glsl").readString();

        // With pedantic off, libGDX does not throw when a uniform or attribute that the shader
        // lacks is set.
        ShaderProgram.pedantic = false;
        shader = new ShaderProgram(vs, fs_base);
        if (!shader.isCompiled()) {
            System.err.println(shader.getLog());
            System.exit(0);
        }

        underwaterShader = new ShaderProgram(vs, fs_underwater);
        if (!underwaterShader.isCompiled()) {
            System.err.println(underwaterShader.getLog());
            System.exit(0);
        }
    }

    /**
     * Placement is done in steps: position first, then angle, then the position shifted by the
     * difference between two readings of the local point (-centerX, -centerY), taken before and
     * after the angle is applied. respawn() passes 0 degrees.
     */
    private void rotateBodyAround(Body body, float x, float y, float centerX, float centerY, float degrees) {
        // First puts the body origin at (x + centerX, y + centerY) with angle 0, so that the local
        // point (-centerX, -centerY) lies exactly at (x, y).
        body.setTransform(x + centerX, y + centerY, 0);

        Vector2 oldPos = new Vector2(-centerX, -centerY);
        // The copy keeps this reading apart from the vector that the next getWorldPoint() call on
        // the same body fills in.
        oldPos = body.getWorldPoint(oldPos).cpy();

        // Box2D angles are counter-clockwise radians, so the negation makes a positive degrees
        // value turn the body clockwise.
        float rotCorrection = (float)Math.toRadians(-degrees);
        body.setTransform(body.getPosition(), rotCorrection);

        Vector2 newPos = new Vector2(-centerX, -centerY);
        newPos = body.getWorldPoint(newPos).cpy();
        // Shifting by oldPos - newPos moves the body so that its local point lands back where it
        // was before the rotation. With 0 degrees the two readings are equal and the shift is
        // zero.
        body.setTransform(body.getPosition().add(oldPos).sub(newPos), rotCorrection);
    }

    /**
     * Spans y from 0 to 1 across RunnerGame.worldWidth, giving the world a floor even where the
     * map has no tiles.
     */
    private void createGround() {
        float level_width = RunnerGame.worldWidth;

        BodyDef bdef = new BodyDef();
        bdef.type = BodyDef.BodyType.StaticBody;
        bdef.position.set(level_width * 0.5f, 0.5f);

        groundBody = world.createBody(bdef);

        PolygonShape boxShape = new PolygonShape();
        boxShape.setAsBox(level_width * 0.5f, 0.5f);
        groundBody.createFixture(boxShape, 0.0f);

        boxShape.dispose();
    }

    /**
     * Makes two dynamic bodies: the solid ball and a separate "foot" sensor that is half the
     * ball's radius and sits half a ball size lower. Both go into the returned SpikedBall. The
     * ball's user data is set to the SpikedBall after construction.
     */
    private SpikedBall createPlayer(int spawnIndex) {
        BodyDef bdef = new BodyDef();
        FixtureDef fdef = new FixtureDef();

        bdef.type = BodyDef.BodyType.DynamicBody;
        // Angular damping of 3 slows the ball's free spin when nothing drives it.
        bdef.angularDamping = 3f;

        fdef.friction = 2f;
        fdef.density = 0.5555556f;
        fdef.restitution = 0.05f;

        // Spawn point 0 is used when any exist, otherwise (1, 5) in world units. Example: a spawn
        // at (300, 500) with ballSize 45 puts the ball centre at (3, 4.775) and the foot at (3,
        // 4.55).
        if (levelData.spawnPoints.size > 0) {
            bdef.position.set(levelData.spawnPoints.get(spawnIndex).getX() / 100f, levelData.spawnPoints.get(spawnIndex).getY() / 100f - ballSize / 2f * 1f / 100f);
        } else {
            bdef.position.set(1f, 5f - ballSize / 2f * 1f / 100f);
        }

        Body ball = world.createBody(bdef);

        Shape circleShape = new CircleShape();
        circleShape.setRadius(ballSize * 1f / 100f);

        fdef.shape = circleShape;
        // The category and mask bits decide which fixture categories the ball touches. Ground
        // tiles use category 2 with mask -1, and trigger sensors use category 32.
        fdef.filter.categoryBits = 8;
        fdef.filter.maskBits = 1970;

        ball.createFixture(fdef).setUserData("player");

        ball.setFixedRotation(false);
        circleShape.dispose();

        BodyDef fbdef = new BodyDef();
        fbdef.type = BodyDef.BodyType.DynamicBody;
        if (levelData.spawnPoints.size > 0) {
            fbdef.position.set(levelData.spawnPoints.get(spawnIndex).getX() / 100f, levelData.spawnPoints.get(spawnIndex).getY() / 100f - ballSize / 100f);
        } else {
            fbdef.position.set(1f, 5f);
        }

        Body foot = world.createBody(fbdef);

        FixtureDef fdef2 = new FixtureDef();
        Shape circleShape2 = new CircleShape();
        circleShape2.setRadius(ballSize * 0.5f * 1f / 100f);

        fdef2.shape = circleShape2;
        fdef2.filter.categoryBits = 64;
        fdef2.filter.maskBits = 1318;

        // As a sensor, the foot reports contacts but never pushes other bodies. Its user data
        // "foot" is the tag that tells it apart from the "player" fixture.
        fdef2.isSensor = true;

        foot.createFixture(fdef2).setUserData("foot");
        circleShape2.dispose();

        // A pending skin index of 0 or more overrides the active mask index for this spawn.
        int maskIndex = game.maskActive;

        if (game.pendingSkinIndex >= 0) {
            maskIndex = game.pendingSkinIndex;
        }

        SpikedBall player = new SpikedBall(ball, foot, game, ballSize * 1f, ballSize * 1f, maskIndex);
        // The player body's user data is the SpikedBall itself, so code that gets the body from a
        // contact can reach the player object.
        ball.setUserData(player);
        return player;
    }

    /**
     * Makes one static body per filled cell. trim is a vertical trim in world units: the centre
     * is lowered by trim / 3.3 and the half height is cut by trim / 2.6. With tileSize 64
     * and shade 0.2, trim is 0.128. The centre then drops by about 0.039 and the half height
     * goes from 0.32 to about 0.271.
     */
    void createGroundFixtures(TiledMapTileLayer tileLayer, short mask, String type, float trim, boolean dimTop) {
        // bodyDef and fixtureDef are reused for every cell, and each field that matters is set
        // again inside the loop.
        BodyDef bodyDef = new BodyDef();
        FixtureDef fixtureDef = new FixtureDef();

        // Rows are counted from the bottom, and row times tileSize is the cell's bottom edge in
        // pixels.
        for (float row = 0; row < tileLayer.getHeight(); ++row) {
            for (float col = 0; col < tileLayer.getWidth(); ++col) {
                TiledMapTileLayer.Cell cell = tileLayer.getCell((int)col, (int)row);

                if (cell != null && cell.getTile() != null) {
                    bodyDef.type = BodyDef.BodyType.StaticBody;
                    float worldY = row * tileSize;
                    // Same bound rule as computeBounds(). For tileSize 64 and row 3, worldY is 192
                    // and maxY becomes at least 576.
                    if (worldY + tileSize + 320f > maxY) {
                        maxY = worldY + tileSize + 320f;
                    }
                    // With a tile in row 0 this drops levelBottomY to 1, and later tiles in the
                    // same row set the same value.
                    if (worldY < levelBottomY)
                        levelBottomY = worldY + 1f;
                    // The centre in world units for col 2, row 3 and tileSize 64 is (1.6, 2.24),
                    // before it is lowered by trim / 3.3.
                    bodyDef.position.set((col + 0.5f) * tileSize / 100f, (row + 0.5f) * tileSize / 100f - trim / 3.3f);

                    float widthScale = 1f;
                    // With dimTop, the main box is narrowed to 90% of the cell width. A second box
                    // of full width but 90% height and lower friction (0.1) is then added as its
                    // own static body at the same centre.
                    if (dimTop)
                        widthScale = 0.9f;

                    PolygonShape boxShape = new PolygonShape();
                    boxShape.setAsBox(widthScale * tileSize / 2f / 100f, tileSize / 2f / 100f - trim / 2.6f);

                    fixtureDef.shape = boxShape;
                    fixtureDef.friction = 0.5f;
                    fixtureDef.filter.categoryBits = mask;
                    // A mask of -1 lets these tiles collide with every category, so each fixture's
                    // own mask alone decides whether it touches the ground.
                    fixtureDef.filter.maskBits = -1;
                    fixtureDef.isSensor = false;
                    fixtureDef.restitution = 0.1f;

                    Body groundBody = world.createBody(bodyDef);
                    // The fixture user data is the type string passed in, which loadLayer() always
                    // gives as "grass".
                    groundBody.createFixture(fixtureDef).setUserData(type);

                    if (dimTop) {
                        PolygonShape bshape = new PolygonShape();
                        bshape.setAsBox(tileSize / 2f / 100f, 0.9f * tileSize / 2f / 100f - trim / 2.6f);
                        fixtureDef.shape = bshape;
                        fixtureDef.friction = 0.1f;
                        fixtureDef.filter.categoryBits = mask;
                        fixtureDef.filter.maskBits = -1;
                        fixtureDef.isSensor = false;
                        fixtureDef.restitution = 0.1f;
                        Body groundBody2 = world.createBody(bodyDef);
                        groundBody2.createFixture(fixtureDef).setUserData(type);
                        bshape.dispose();
                    }
                    // Box2D copies the shape into the fixture, so the shape can be disposed once
                    // both fixtures exist.
                    boxShape.dispose();
                }
            }

        }
    }

    /**
     * Reads a timer object into a Timer stored under the object's id. Absent properties keep their
     * defaults: no target (-1), no start delay, a 1 second interval. Present properties must have
     * the exact boxed type of their cast, or the cast throws.
     */
    void loadTimer(MapObject timerObject) {
        int targetId = -1;
        float delay = 0f;
        float interval = 1f;
        if (timerObject.getProperties().containsKey("connectto"))
            targetId = (int)timerObject.getProperties().get("connectto");

        if (timerObject.getProperties().containsKey("startdelay"))
            delay = (float)timerObject.getProperties().get("startdelay");

        if (timerObject.getProperties().containsKey("time"))
            interval = (float)timerObject.getProperties().get("time");

        Timer tmr = new Timer(targetId, interval, delay);
        if (timerObject.getProperties().containsKey("on"))
            tmr.enabled = (boolean)timerObject.getProperties().get("on");

        // "ticks" sets remaining, the count that Timer keeps in that field.
        if (timerObject.getProperties().containsKey("ticks"))
            tmr.remaining = (int)timerObject.getProperties().get("ticks");

        if (timerObject.getProperties().containsKey("reverse"))
            tmr.reverse = (boolean)timerObject.getProperties().get("reverse");

        if (timerObject.getProperties().containsKey("speedMul"))
            tmr.speedMul = (float)timerObject.getProperties().get("speedMul");

        // "id" is read without a containsKey() check, so every timer object must have one.
        int timerId = (int)timerObject.getProperties().get("id");
        timers.put(timerId, tmr);
    }

    /**
     * Makes one sensor circle for each object on the "triggers" layer. A map without that layer
     * has no triggers, and timers and kill triggers that point at trigger ids then find nothing.
     */
    void loadTriggers() {
        MapLayer layer = map.getLayers().get("triggers");

        if (layer == null)
            return;

        BodyDef bodyDef = new BodyDef();
        FixtureDef fixtureDef = new FixtureDef();

        for (MapObject mapObject : layer.getObjects()) {
            bodyDef.type = BodyDef.BodyType.StaticBody;

            float x = (float)mapObject.getProperties().get("x") / 100f;
            float y = (float)mapObject.getProperties().get("y") / 100f;
            // The object's width in pixels is the circle's diameter, and its height is ignored.
            float diameter = (float)mapObject.getProperties().get("width");

            int targetId = -1;
            if (mapObject.getProperties().containsKey("connectto"))
                targetId = (int)mapObject.getProperties().get("connectto");

            // Offsetting by the radius centres the circle inside the object's box. For example, x
            // 200 px and width 64 px gives a centre x of 2.32.
            bodyDef.position.set(x + diameter / 2f / 100f, y + diameter / 2f / 100f);

            Body body = world.createBody(bodyDef);

            Shape circleShape = new CircleShape();
            circleShape.setRadius(diameter / 2f / 100f);

            // Category 32 marks trigger fixtures. The fixture is a sensor, so it reports overlaps
            // without any collision response.
            fixtureDef.filter.categoryBits = 32;
            fixtureDef.shape = circleShape;
            fixtureDef.isSensor = true;

            body.createFixture(fixtureDef).setUserData("trigger");
            body.setFixedRotation(true);
            // The static sensor is put to sleep at once, since nothing ever moves it.
            body.setAwake(false);

            boolean oneClick = false;
            boolean reverse = false;
            // limitcontact -1 means any body can fire the trigger, as processTriggerContacts()
            // checks.
            int limitContact = -1;

            if (mapObject.getProperties().containsKey("oneclick"))
                oneClick = (boolean)mapObject.getProperties().get("oneclick");

            if (mapObject.getProperties().containsKey("reverse"))
                reverse = (boolean)mapObject.getProperties().get("reverse");

            if (mapObject.getProperties().containsKey("limitcontact"))
                limitContact = (int)mapObject.getProperties().get("limitcontact");

            LevelConfig configurator = new LevelConfig(targetId, oneClick, reverse, limitContact);

            if (mapObject.getProperties().containsKey("unclicktrigger")) {
                configurator.unclickTrigger = (int)mapObject.getProperties().get("unclicktrigger");
            }

            if (mapObject.getProperties().containsKey("unclicktrigger2")) {
                configurator.unclickTrigger2 = (int)mapObject.getProperties().get("unclicktrigger2");
            }

            if (mapObject.getProperties().containsKey("defaultclick")) {
                configurator.clicked = (boolean)mapObject.getProperties().get("defaultclick");
            }

            if (mapObject.getProperties().containsKey("speedMul")) {
                configurator.speedMul = (float)mapObject.getProperties().get("speedMul");
            }

            if (mapObject.getProperties().containsKey("destroy")) {
                configurator.destroy = (boolean)mapObject.getProperties().get("destroy");
            }

            body.setUserData(configurator);

            circleShape.dispose();

            int trigId = (int)mapObject.getProperties().get("id");
            triggers.put(trigId, configurator);
        }
    }

    /**
     * Releases the old level first when one exists, clears all per-level tables, and builds a new
     * World. The World must exist before buildLevel() because every loader creates bodies or
     * joints in it.
     */
    public void loadLevel(int mapNumber, com.badlogic.gdx.graphics.g2d.SpriteBatch spriteBatch, LevelLoader.TypeListener typeListener) {
        if (world != null) {
            // The handler's queued events and hit state refer to bodies of the old world, so they
            // are cleared before that world is disposed.
            contactHandler.clearTriggerEvents();
            contactHandler.reset();
            contactHandler.clearHit();
            map.dispose();
            world.dispose();

            // Temporary assets are kept when the same level number is loaded again, as on a
            // restart.
            if (currentLevel != mapNumber)
                RunnerGame.assetLoader.disposeTemp();

            levelData.disposeEntities();
        }

        game.trackEvent("runnerball2", "level_" + mapNumber, "level_" + mapNumber);
        currentLevel = mapNumber;
        maxY = 0f;
        // Reset to a value above any tile row, so the first filled tile lowers it.
        levelBottomY = 10280f;
        anchorId = -1;
        anchors.clear();
        joints.clear();
        triggers.clear();
        timers.clear();
        linkedTriggers.clear();
        hingeLinks.clear();
        buttons.clear();
        // The second argument turns body sleeping off for the whole world. Gravity is -9.81 world
        // units per second squared on y.
        world = new World(new Vector2(0f, -9.81f), false);
        world.setContinuousPhysics(true);
        // The ground is made before buildLevel() because loadLift() and loadWheel() use groundBody
        // as a fixed partner.
        createGround();
        buildLevel(mapNumber, spriteBatch, typeListener);
    }

    /**
     * A linear scan of every layer's entities that returns the first one whose touches(body) is
     * true, or null. updateWater() calls it for each water body on each frame.
     */
    BaseEntity findEntity(Body body) {
        for (Array<BaseEntity> layerEntities : levelData.layers) {
            for (BaseEntity candidateEntity : layerEntities) {
                if (candidateEntity.touches(body))
                    return candidateEntity;
            }
        }

        return null;
    }

    /**
     * The order matters. loadMap() sets tileSize and the contact handler and passes map objects to
     * levelData. Connect points then hang anchors on bodies looked up by id. Triggers must exist
     * before the joint loaders and logic objects run, and loadEntities() must store the joints
     * that loadGear() reads in loadLogicObjects().
     */
    void buildLevel(int mapIndex, com.badlogic.gdx.graphics.g2d.SpriteBatch spriteBatch, LevelLoader.TypeListener typeListener) {
        loadMap(mapIndex, spriteBatch, typeListener);
        loadConnectPoints();

        // The player always starts at spawn point index 0, or at the fixed fallback when the map
        // has none.
        player = createPlayer(0);

        loadTriggers();
        loadPolygons();
        loadEntities();
        loadLogicObjects();
    }

    void loadObjects(int layerIndex, MapObjects objects, LevelLoader.TypeListener typeListener) {
        for (MapObject mapObject : objects) {
            levelData.addObject(layerIndex, mapObject, typeListener);
        }
    }

    /**
     * Tries the "summer_" map first, then "runner_". If both fail, the stack trace is printed,
     * Gdx.app.exit() is called and this returns with map unset.
     */
    void loadMap(int mapIndex, com.badlogic.gdx.graphics.g2d.SpriteBatch spriteBatch, LevelLoader.TypeListener typeListener) {
        TmxMapLoader mapLoader = new TmxMapLoader();

        try {
            // A missing or unreadable "summer_" map throws, and the same index is then tried with
            // the "runner_" prefix.
            map = mapLoader.load("maps/summer_" + mapIndex + ".tmx");
        } catch (Exception e) {
            try {
                map = mapLoader.load("maps/runner_" + mapIndex + ".tmx");
            } catch (Exception e2) {
                e2.printStackTrace();
                Gdx.app.exit();
                return;
            }

        }
        // These three map flags are reset before reading, so a map without the property does not
        // inherit the previous level's value.
        fullRestart = false;
        ignoreAfterNewPoint = false;

        enemyMinus = 0;
        if (map.getProperties().containsKey("fullrestart"))
            fullRestart = (boolean)map.getProperties().get("fullrestart");

        if (map.getProperties().containsKey("ignoreafternewpoint"))
            ignoreAfterNewPoint = (boolean)map.getProperties().get("ignoreafternewpoint");

        if (map.getProperties().containsKey("enemyminus"))
            enemyMinus = (int)map.getProperties().get("enemyminus");

        tileSize = (int)map.getProperties().get("tilewidth");
        levelWidth = (int)map.getProperties().get("width") * tileSize;

        // The old renderer is released before a new one is bound to the new map and the shared
        // batch.
        if (mapRenderer != null)
            mapRenderer.dispose();

        mapRenderer = new OrthogonalTiledMapRenderer(map, spriteBatch);

        MapLayers layers = map.getLayers();
        // Runs before any layer is loaded, since loadLayer() writes levelData.layers by layer
        // index.
        prepareLayers(layers.getCount(), spriteBatch);

        // The handler gets levelData.bodies and becomes the world's contact listener. It must be
        // in place before any body can collide.
        contactHandler = new ContactHandler(game, levelData.bodies);
        world.setContactListener(contactHandler);

        // Layers are visited in map order, so entities are added in that order and layer indices
        // match the ones render() uses.
        for (int i = 0; i < layers.getCount(); ++i) {
            MapLayer layer = layers.get(i);

            if (layer.getName().equals("ball")) {
                frontLayer = i;
            }

            if (layer.getName().equals("buttonback")) {
                buttonBackIndex = i;
            }

            loadLayer(i, layer, typeListener);
        }

        levelWidth = levelData.finishX;
    }

    /**
     * Each layer index gets a fresh entity array, even a tile layer that never adds to it.
     * findEntity(), removeFromLayer() and drawLayer() can then rely on every slot being filled.
     */
    void loadLayer(int layerIndex, MapLayer mapLayer, LevelLoader.TypeListener typeListener) {
        levelData.layers[layerIndex] = new Array<BaseEntity>();

        if (mapLayer instanceof TiledMapTileLayer) {
            String collisionType = mapLayer.getName();
            float shade = 0f;
            // "dy" gives the shade that becomes the trim. With tileSize 64 and dy 0.25, trim is
            // 0.64 * 0.25 = 0.16.
            if (mapLayer.getProperties().containsKey("dy"))
                shade = (float)mapLayer.getProperties().get("dy");

            boolean renderObjects = true;
            if (mapLayer.getProperties().containsKey("picturesonly"))
                renderObjects = (boolean)mapLayer.getProperties().get("picturesonly");

            boolean isBoundaryLayer = false;
            if (mapLayer.getProperties().containsKey("fullsize"))
                isBoundaryLayer = (boolean)mapLayer.getProperties().get("fullsize");

            // Layers named "zero" or "fullsizetile" are always collision layers, and their objects
            // are never loaded. "zero" also forces a shade of 0.2.
            if (collisionType.equals("zero") || collisionType.equals("fullsizetile")) {
                isBoundaryLayer = true;
                renderObjects = false;
            }

            if (isBoundaryLayer) {
                if (collisionType.equals("zero"))
                    shade = 0.2f;

                // Collision tiles get category 2 and the user data "grass" whatever the layer is
                // called.
                createGroundFixtures((TiledMapTileLayer)mapLayer, (short) 2, "grass", tileSize / 100f * shade, false);
            } else {
                // A non-collision tile layer only widens the level bounds. Its objects are loaded
                // only when "picturesonly" is present and false.
                computeBounds((TiledMapTileLayer)mapLayer);
                if (!renderObjects && mapLayer.getObjects().getCount() > 0) {
                    loadObjects(layerIndex, mapLayer.getObjects(), typeListener);
                }
            }
        } else {
            // Object layers always hand every object to levelData.
            loadObjects(layerIndex, mapLayer.getObjects(), typeListener);
        }
    }

    /**
     * Builds a prismatic joint along (axisX, axisY), limited to 0 to
     * 0.15 world units (15 px). The motor speed is force * -0.1, so the default spring multiplier
     * of 1 gives -0.1.
     */
    void createPrismaticJoint(Body bodyA, int entityId, Body bodyB, Vector2 wsAnchor, float axisX, float axisY, boolean useMotor, float force) {
        // initialize() turns the world anchor and axis into each body's local frame. Translation
        // is measured along that axis from where the bodies are now.
        PrismaticJointDef jointDef = new PrismaticJointDef();
        jointDef.initialize(bodyA, bodyB, wsAnchor, new Vector2(axisX, axisY));

        jointDef.enableLimit = true;
        jointDef.upperTranslation = 0.15f;
        jointDef.lowerTranslation = 0f;

        jointDef.collideConnected = false;

        jointDef.enableMotor = useMotor;
        jointDef.motorSpeed = force * -0.1f;
        jointDef.maxMotorForce = 0.5f;

        // A motorised joint wakes bodyA so that the motor acts at once and not on the next
        // contact.
        if (useMotor) {
            bodyA.setAwake(true);
        }

        // Fixed rotation keeps bodyA sliding along the axis without tipping.
        bodyA.setFixedRotation(true);

        Joint wheelJoint = world.createJoint(jointDef);
        // Stored under the entity id, which is the key activateTarget() uses to toggle or reverse
        // this motor.
        joints.put(entityId, wheelJoint);
    }

    /**
     * Removes the entity, found by identity, not equals(), from its layer. Returns -1 when it is in no layer.
     */
    int removeFromLayer(BaseEntity entity) {
        // The first layer holding the entity wins, and later layers are not searched.
        int layerIndex = 0;
        for (Array<BaseEntity> layerEntities : levelData.layers) {
            if (layerEntities.removeValue(entity, true)) {
                return layerIndex;
            }

            layerIndex++;
        }

        return -1;
    }

    /**
     * Puts the player back at a spawn point, upright, and still. The spawn index must be valid in
     * levelData.spawnPoints. With a spawn at (300, 500) and ballSize 45, rotateBodyAround() gets x
     * 3, y 4.55 and a centre offset of 0.45, so the body ends at (3.45, 5.0).
     */
    public void respawn(SpikedBall player, int spawnIndex) {
        Body playerBody = player.body;
        rotateBodyAround(playerBody, levelData.spawnPoints.get(spawnIndex).getX() / 100f, levelData.spawnPoints.get(spawnIndex).getY() / 100f - 1f * ballSize / 100f,
            ballSize / 100f, ballSize / 100f, 0f);

        // Velocities are cleared after the move, so no speed from before the respawn carries over.
        player.body.setLinearVelocity(0f, 0f);
        player.body.setAngularVelocity(0f);

        player.stopTimer();
    }

    /**
     * Limits are in radians. With a positive motorForce the motor pushes towards the upper angle
     * (+3) when maxAngle is 0, and towards the lower angle (-3) otherwise. The torque is
     * motorForce * 0.3, so a spring power of 2 gives 0.6.
     */
    void createLimitedRevoluteJoint(Body bodyA, int entityId, Body bodyB, Vector2 wsAnchor, float minAngle, float maxAngle, float motorForce) {
        RevoluteJointDef revoluteJointDef = new RevoluteJointDef();
        revoluteJointDef.initialize(bodyA, bodyB, wsAnchor);

        revoluteJointDef.collideConnected = false;
        revoluteJointDef.enableLimit = true;

        revoluteJointDef.upperAngle = maxAngle;
        revoluteJointDef.lowerAngle = minAngle;

        if (motorForce > 0f) {
            revoluteJointDef.enableMotor = true;

            if (maxAngle == 0f)
                revoluteJointDef.motorSpeed = 3f;
            else
                revoluteJointDef.motorSpeed = -3f;

            revoluteJointDef.maxMotorTorque = motorForce * 0.3f;
        }

        Joint wheelJoint = world.createJoint(revoluteJointDef);
        joints.put(entityId, wheelJoint);
    }

    /**
     * A negative index does nothing. A trigger with that id is cleared first, and the buttons map
     * is checked only when no trigger has the id. An unknown id is ignored.
     */
    void resetTrigger(int triggerIndex) {
        if (triggerIndex >= 0) {
            LevelConfig trigger = triggers.get(triggerIndex);
            if (trigger != null) {
                trigger.clicked = false;
            } else {
                Button button = buttons.get(triggerIndex);
                if (button != null)
                    button.pressed = false;
            }
        }
    }

    /**
     * A button fires every frame in which it qualifies. A pressed one-click button (oneClick) is
     * skipped. A button that is not pressed is skipped unless unclick is set.
     */
    void updateButtons() {
        Iterator<Button> it = buttons.values().iterator();
        while (it.hasNext()) {
            Button button = it.next();
            if (button.pressed && button.oneClick)
                continue;

            // updatePressed() reports whether the button should fire this frame, and a false
            // result ends this button's work.
            if (!button.updatePressed())
                continue;

            if (!button.pressed && !button.unclick)
                continue;

            // The target body is woken because a sleeping body would not respond to the motor or
            // state change.
            if (levelData.bodies.get(button.targetId) != null) {
                levelData.bodies.get(button.targetId).setAwake(true);
            }

            // The acceleration scale of -1 leaves any motor speed unscaled, so a button only turns
            // motors on or off and, with reverse, flips them.
            activateTarget(button.targetId, button.destroy, button.reverse, -1f, button.unclickTrigger);

            if (button.sound != null) {
                RunnerGame.playSoundByName(button.sound);
            }
        }
    }

    /**
     * joints.get(link.jointId) must be a RevoluteJoint. loadHingeSpring() creates it under that same
     * id before adding the link.
     */
    void updateHingeLinks() {
        Iterator<AngleTrigger> it = hingeLinks.iterator();
        while (it.hasNext()) {
            AngleTrigger link = it.next();
            // A crossing with a real target fires it and skips the motor update for this frame
            // through continue.
            if (link.checkCrossing()) {
                if (link.targetId >= 0) {
                    if (levelData.bodies.get(link.targetId) != null) {
                        levelData.bodies.get(link.targetId).setAwake(true);
                    }

                    activateTarget(link.targetId, link.destroy, link.reverse, -1f, -1);
                    continue;
                }
            }

            // The motor speed is set on every other frame: -3 while the hinge is above its mid
            // angle, +3 otherwise.
            if (link.isAboveMid()) {
                ((RevoluteJoint)joints.get(link.jointId)).setMotorSpeed(-3f);
            } else {
                ((RevoluteJoint)joints.get(link.jointId)).setMotorSpeed(3f);
            }
        }
    }

    /**
     * A due timer whose target is a trigger runs that trigger's full config. Otherwise it drives
     * the target directly, passing its speedMul as the acceleration scale and its reverse flag as
     * the direction.
     */
    void updateTimers(float deltaTime) {
        Iterator<Timer> it = timers.values().iterator();
        while (it.hasNext()) {
            Timer tmr = it.next();
            // tick() returns true on the frames the timer fires. Each due timer fires on its own,
            // so several targets can act in one frame.
            if (tmr.tick(deltaTime)) {
                LevelConfig config = triggers.get(tmr.targetId);

                if (config != null)
                    activate(config);
                else {
                    activateTarget(tmr.targetId, false, tmr.reverse, tmr.speedMul, -1);
                }
            }
        }
    }

    /**
     * Routes one activation by id, in this order: the handleActivation() hook, then a timer, then
     * a picture, then a joint, then a body's user data. Only the first match acts.
     * resetTrigger(onTouchTarget) runs at the end, unless the hook returned true.
     */
    void activateTarget(int entityIndex, boolean instantaneous, boolean direction, float accelerationScale, int onTouchTarget) {
        if (handleActivation(entityIndex, instantaneous, direction, accelerationScale, onTouchTarget)) {
            return;
        }

        if (timers.containsKey(entityIndex)) {
            Timer tmr = timers.get(entityIndex);
            // A timer target is toggled whatever the other arguments say.
            tmr.toggle();
        } else if (levelData.pictures.containsKey(entityIndex)) {
            BodySprite bodySprite = levelData.pictures.get(entityIndex);
            bodySprite.active = !bodySprite.active;
        } else {
            Joint joint = joints.get(entityIndex);

            if (joint != null) {
                // With instantaneous set, the joint is destroyed and its map entry removed. A body
                // that was held in fixed rotation is freed first so it can tumble once released.
                if (instantaneous) {
                    Body entityToDisable = levelData.bodies.get(entityIndex);
                    if (entityToDisable != null && entityToDisable.isFixedRotation()) {
                        entityToDisable.setFixedRotation(false);
                    }

                    world.destroyJoint(joint);
                    // After removal, later activations of this id reach the body branch below and
                    // toggle its user data.
                    joints.remove(entityIndex);
                } else if (joint.getClass() == RevoluteJoint.class) {
                    Body entityToDisable = levelData.bodies.get(entityIndex);
                    if (entityToDisable != null && entityToDisable.isFixedRotation()) {
                        entityToDisable.setFixedRotation(false);
                    }

                    // A scale of 0 or more multiplies a running motor's speed. For example, speed
                    // 2 with speedMul 1.5 becomes 3.
                    if (accelerationScale >= 0f) {
                        RevoluteJoint rotateNew = (RevoluteJoint)joint;
                        if (rotateNew.isMotorEnabled()) {
                            rotateNew.setMotorSpeed(rotateNew.getMotorSpeed() * accelerationScale);
                        }
                    }

                    // Timers and triggers pass a scale of 0 or more, and a set direction flag does
                    // the same: they switch the motor on when off and leave it on when on. A
                    // button with no reverse passes -1 and false, which toggles the motor.
                    if (direction || accelerationScale >= 0f) {
                        if (((RevoluteJoint)joint).isMotorEnabled()) {

                        } else {
                            RevoluteJoint rotateNew = (RevoluteJoint)joint;
                            rotateNew.enableMotor(!rotateNew.isMotorEnabled());
                        }
                    } else {
                        RevoluteJoint rotateNew = (RevoluteJoint)joint;
                        rotateNew.enableMotor(!rotateNew.isMotorEnabled());
                    }

                    // Reverse then flips the sign of a running motor. For example, direction true
                    // and scale -1 keeps the motor on and turns speed 2 into -2.
                    if (direction) {
                        RevoluteJoint rotateNew = (RevoluteJoint)joint;
                        if (rotateNew.isMotorEnabled())
                            rotateNew.setMotorSpeed(-rotateNew.getMotorSpeed());
                    }
                } else if (joint.getClass() == PrismaticJoint.class) {
                    if (accelerationScale >= 0f) {
                        PrismaticJoint rotateNew = (PrismaticJoint)joint;
                        // The same rules as for revolute joints, except that a scale of exactly 1
                        // skips the multiply.
                        if (rotateNew.isMotorEnabled() && accelerationScale != 1f) {
                            rotateNew.setMotorSpeed(rotateNew.getMotorSpeed() * accelerationScale);
                        }
                    }

                    if (direction || accelerationScale >= 0f) {
                        if (((PrismaticJoint)joint).isMotorEnabled()) {

                        } else {
                            PrismaticJoint rotateNew = (PrismaticJoint)joint;
                            rotateNew.enableMotor(!rotateNew.isMotorEnabled());
                        }
                    } else {
                        PrismaticJoint rotateNew = (PrismaticJoint)joint;
                        rotateNew.enableMotor(!rotateNew.isMotorEnabled());
                    }

                    if (direction) {
                        PrismaticJoint rotateNew = (PrismaticJoint)joint;
                        if (rotateNew.isMotorEnabled())
                            rotateNew.setMotorSpeed(-rotateNew.getMotorSpeed());
                    }
                }
            } else {
                Body targetBody = levelData.bodies.get(entityIndex);
                if (targetBody != null) {
                    Object target = targetBody.getUserData();
                    // PathMover is tested first, so an object that is both a PathMover and a
                    // MovingEntity takes the PathMover path.
                    if (target instanceof PathMover)
                        ((PathMover)target).toggleEnabled();
                    else if (target instanceof MovingEntity)
                        ((MovingEntity)target).toggle();
                    else if (target instanceof Tile) {
                        Tile tile = (Tile)target;
                        tile.active = !tile.active;
                    }
                }
            }
        }

        // Clears the clicked or pressed state of the linked trigger or button so that it can fire
        // again.
        resetTrigger(onTouchTarget);
    }

    void activate(LevelConfig trigger) {
        // Applies the trigger's full config: target, destroy flag, reverse, speed multiplier and
        // the trigger to clear afterwards.
        activateTarget(trigger.targetId, trigger.destroy, trigger.reverse, trigger.speedMul, trigger.unclickTrigger);
    }

    /**
     * layerIndex must be a valid index into levelData.layers.
     */
    public void addEntityAt(BaseEntity entity, int layerIndex) {
        levelData.layers[layerIndex].add(entity);
    }

    /**
     * Adds to the layer with the highest index.
     */
    public void addEntityToLast(BaseEntity entity) {
        levelData.layers[levelData.layers.length - 1].add(entity);
    }

    /**
     * Goes through the bodies the contact handler queued for removal, then clears the queue. Only
     * entities reporting isRemovable() are handed to the listener. Only those can fire a
     * killtrigger linked to their id.
     */
    public void collectPickups(BodyPickupListener pickupListener) {
        Array<Body> pendingBodies = contactHandler.getBodiesToRemove();
        for (int bodyIndex = 0; bodyIndex < pendingBodies.size; bodyIndex++) {
            Body pickupBody = pendingBodies.get(bodyIndex);
            int onPickupTrigger = -1;

            if (pickupBody.getUserData() instanceof BaseEntity) {
                BaseEntity userData = (BaseEntity)pickupBody.getUserData();

                if (userData.isRemovable()) {
                    onPickupTrigger = userData.getId();
                    // The listener gets the layer index the entity was removed from, or -1 when it
                    // was in no layer. setActive(false) then takes the body out of the simulation
                    // without destroying it.
                    pickupListener.onPickup(pickupBody, removeFromLayer(userData));
                    pickupBody.setActive(false);
                }

                // Example: a kill trigger with connectto 40 and trigger 7 makes picking up entity
                // 40 run trigger 7's config.
                if (onPickupTrigger >= 0) {
                    if (linkedTriggers.containsKey(onPickupTrigger)) {
                        LevelConfig trigger = linkedTriggers.get(onPickupTrigger).getEntity();
                        activate(trigger);
                    }
                }
            }
        }

        // The queue is emptied even for bodies that were skipped, so none of them is looked at
        // again on the next call.
        pendingBodies.clear();
    }

    /**
     * Each body in the handler's water list is either a water entity, which is told about the
     * contact, or the player body, which marks the player as submerged.
     */
    public void updateWater(Body playerBody) {
        Array<Body> waterBodies = contactHandler.getWaterBodies();
        boolean isSubmerged = false;
        for (int waterIndex = 0; waterIndex < waterBodies.size; waterIndex++) {
            Body waterBody = waterBodies.get(waterIndex);

            BaseEntity entity = findEntity(waterBody);

            if (entity instanceof WaterEntity) {
                WaterEntity waterEntity = (WaterEntity)entity;
                waterEntity.onContact();
            } else if (waterBody == playerBody) {
                isSubmerged = true;
            }
        }

        // The sound plays only on the change from dry to submerged, not on every frame spent in
        // water.
        if (isSubmerged && inWater == false) {
            RunnerGame.playSoundByName("water");
        }

        inWater = isSubmerged;
    }

    /**
     * Hangs the lift body on the ground with a prismatic joint along (movex, movey). Its anchor is
     * a new static anchor at the body's world centre, with id anchorId + 1000.
     */
    void loadLift(MapObject object) {
        int entityId = (int)object.getProperties().get("id");
        Body body = levelData.bodies.get(entityId);
        int connectionId = anchorId + 1000;

        createAnchor(body.getWorldCenter().x, body.getWorldCenter().y, connectionId, -1);
        // createAnchor() has just set anchorId to the new id, so these early returns guard against
        // a missing anchor entry.
        if (anchorId < 0)  {
            return;
        }

        BodyVelocity anchorData = anchors.get(anchorId);
        if (anchorData == null) {
            return;
        }

        float movementX = 0f;
        if (object.getProperties().containsKey("movex")) {
            movementX = (float)object.getProperties().get("movex");
        }

        float movementY = 0f;
        if (object.getProperties().containsKey("movey")) {
            movementY = (float)object.getProperties().get("movey");
        }

        PrismaticJointDef liftDef = new PrismaticJointDef();
        liftDef.initialize(groundBody, body, anchorData.getAnchor(), new Vector2(movementX, movementY));

        if (object.getProperties().containsKey("enablelimit"))
            liftDef.enableLimit = (boolean)object.getProperties().get("enablelimit");

        if (liftDef.enableLimit) {
            float upLimit = 0f;
            if (object.getProperties().containsKey("uplimit"))
                upLimit = (float)object.getProperties().get("uplimit");

            float downLimit = 0f;
            if (object.getProperties().containsKey("downlimit"))
                downLimit = (float)object.getProperties().get("downlimit");

            // Limits are given in pixels. For example, uplimit 150 and downlimit 50 give a range
            // from -0.5 to 1.5 world units along the axis.
            liftDef.upperTranslation = upLimit / 100f;
            liftDef.lowerTranslation = -downLimit / 100f;

            liftDef.collideConnected = false;
        }

        if (object.getProperties().containsKey("motor"))
            liftDef.enableMotor = (boolean)object.getProperties().get("motor");

        if (object.getProperties().containsKey("motorspeed"))
            liftDef.motorSpeed = (float)object.getProperties().get("motorspeed");

        if (object.getProperties().containsKey("motorpower"))
            liftDef.maxMotorForce = (float)object.getProperties().get("motorpower");

        if (liftDef.enableMotor) {
            body.setAwake(true);
        }

        // Fixed rotation keeps the lift from turning while it slides.
        body.setFixedRotation(true);

        Joint liftJoint = world.createJoint(liftDef);
        // The joint is stored under the lift's own id, so a trigger that targets the lift toggles
        // or reverses its motor.
        joints.put((int)object.getProperties().get("id"), liftJoint);
    }

    /**
     * Attaches the picture's sprite to the body named by "connectto", so that it follows that
     * body. A connectto of 0 or less leaves the sprite on its own.
     */
    void loadPicture(MapObject object) {
        int pictureId = (int)object.getProperties().get("id");
        BodySprite sprite = levelData.pictures.get(pictureId);

        if (object.getProperties().containsKey("connectto")) {
            int arrowId = (int)object.getProperties().get("connectto");

            if (arrowId > 0) {
                Body arrowBody = levelData.bodies.get(arrowId);
                BaseEntity object2 = findEntity(arrowBody);
                // The picture id must exist in levelData.pictures, and the connected body must
                // belong to an entity, because both are used without null checks.
                sprite.attachBody(arrowBody, object2.getWidth(), object2.getHeight());
            }
        }
    }

    /**
     * Releases both shaders and the renderer, then the assets, then the map and world when
     * present. levelData.disposeEntities() runs last.
     */
    public void dispose() {
        underwaterShader.dispose();
        shader.dispose();
        mapRenderer.dispose();
        RunnerGame.assetLoader.disposeTemp();

        if (map != null)
            map.dispose();

        if (world != null)
            world.dispose();

        levelData.disposeEntities();
    }

    /**
     * Welds the polygon body to its "connectto" body at that body's world centre and stores the
     * weld under the polygon's id. A missing target body makes no joint.
     */
    void loadPolygonJoint(MapObject object) {
        int bodyId = (int)object.getProperties().get("id");

        Body body = levelData.bodies.get(bodyId);

        if (object.getProperties().containsKey("connectto")) {
            int arrowId = (int)object.getProperties().get("connectto");
            if (arrowId > 0) {
                Body arrowBody = levelData.bodies.get(arrowId);

                if (arrowBody != null) {
                    com.badlogic.gdx.physics.box2d.joints.WeldJointDef jointDef = new com.badlogic.gdx.physics.box2d.joints.WeldJointDef();

                    jointDef.collideConnected = false;

                    jointDef.initialize(body, arrowBody, arrowBody.getWorldCenter());
                    Joint wheelJoint = world.createJoint(jointDef);
                    joints.put((int)object.getProperties().get("id"), wheelJoint);
                }
            }
        }
    }

    /**
     * Pins either end of a rope to an anchor or a body with a revolute joint. "connectstart" holds
     * the last segment at its top edge, and "connectend" holds the first segment at its bottom
     * edge.
     */
    void loadRope(MapObject object) {
        int ropeId = (int)object.getProperties().get("id");
        Rope rope = levelData.ropes.get(ropeId);

        if (object.getProperties().containsKey("connectstart")) {
            int attachId = (int)object.getProperties().get("connectstart");

            if (attachId >= 0) {
                Body attachBody = null;
                Vector2 localAnchor = new Vector2(0f, 0f);

                // Anchors come first: a connect point with a parent gives the parent body and the
                // anchor point. Otherwise the body with that id is used at its world centre.
                BodyVelocity anchorData = anchors.get(attachId);
                if (anchorData != null) {
                    attachBody = anchorData.getBody();
                    localAnchor = anchorData.getAnchor();
                }

                if (attachBody == null) {
                    attachBody = levelData.bodies.get(attachId);
                    localAnchor = attachBody.getWorldCenter();
                }

                RevoluteJointDef jointDef = new RevoluteJointDef();

                Entity lastSegment = rope.getLastSegment();
                jointDef.localAnchorA.y = rope.getSegmentHalfHeight(lastSegment) / 100f;

                // The world point is turned into the attached body's local frame, so the pin stays
                // fixed relative to that body.
                jointDef.localAnchorB.set(attachBody.getLocalPoint(localAnchor));
                jointDef.bodyA = rope.getSegmentBody(lastSegment);
                jointDef.bodyB = attachBody;

                jointDef.collideConnected = false;

                if (object.getProperties().containsKey("motor"))
                    jointDef.enableMotor = (boolean)object.getProperties().get("motor");

                if (object.getProperties().containsKey("motorspeed"))
                    jointDef.motorSpeed = (float)object.getProperties().get("motorspeed");

                if (object.getProperties().containsKey("motorpower"))
                    jointDef.maxMotorTorque = (float)object.getProperties().get("motorpower");

                if (object.getProperties().containsKey("enablelimit"))
                    jointDef.enableLimit = (boolean)object.getProperties().get("enablelimit");

                float lowerLimit = 0f;
                if (object.getProperties().containsKey("uplimit"))
                    lowerLimit = (float)object.getProperties().get("uplimit");

                float upperLimit = 0f;
                if (object.getProperties().containsKey("downlimit"))
                    upperLimit = (float)object.getProperties().get("downlimit");

                // Angles are used as given, without conversion from degrees. "uplimit" sets the
                // upper angle and "downlimit" the lower.
                jointDef.upperAngle = lowerLimit;
                jointDef.lowerAngle = upperLimit;

                Joint fixedJoint = world.createJoint(jointDef);
                // Stored under the attached id rather than the rope's own id. When both ends use
                // the same id, the second joint replaces the first in joints.
                joints.put(attachId, fixedJoint);
            }
        }

        if (object.getProperties().containsKey("connectend")) {
            int attachId = (int)object.getProperties().get("connectend");

            if (attachId >= 0) {
                Body attachBody = null;
                Vector2 localAnchor = new Vector2(0f, 0f);

                BodyVelocity anchorData = anchors.get(attachId);
                if (anchorData != null) {
                    attachBody = anchorData.getBody();
                    localAnchor = anchorData.getAnchor();
                }

                if (attachBody == null) {
                    attachBody = levelData.bodies.get(attachId);
                    localAnchor = attachBody.getWorldCenter();
                }

                RevoluteJointDef jointDef = new RevoluteJointDef();

                Entity firstSegment = rope.getFirstSegment();
                jointDef.localAnchorA.y = -rope.getSegmentHalfHeight(firstSegment) / 100f;

                jointDef.localAnchorB.set(attachBody.getLocalPoint(localAnchor));
                jointDef.bodyA = rope.getSegmentBody(firstSegment);
                jointDef.bodyB = attachBody;

                jointDef.collideConnected = false;

                if (object.getProperties().containsKey("motor"))
                    jointDef.enableMotor = (boolean)object.getProperties().get("motor");

                if (object.getProperties().containsKey("motorspeed"))
                    jointDef.motorSpeed = (float)object.getProperties().get("motorspeed");

                if (object.getProperties().containsKey("motorpower"))
                    jointDef.maxMotorTorque = (float)object.getProperties().get("motorpower");

                if (object.getProperties().containsKey("enablelimit"))
                    jointDef.enableLimit = (boolean)object.getProperties().get("enablelimit");

                float lowerLimit = 0f;
                if (object.getProperties().containsKey("uplimit"))
                    lowerLimit = (float)object.getProperties().get("uplimit");

                float upperLimit = 0f;
                if (object.getProperties().containsKey("downlimit"))
                    upperLimit = (float)object.getProperties().get("downlimit");

                jointDef.upperAngle = lowerLimit;
                jointDef.lowerAngle = upperLimit;

                Joint fixedJoint = world.createJoint(jointDef);
                joints.put(attachId, fixedJoint);
            }
        }
    }

    /**
     * Welds the body to its "connectto" body at the first body's centre. The weld is not put in
     * joints, so no trigger can reach it by id.
     */
    void loadSpikesJoint(MapObject object) {
        int bodyId = (int)object.getProperties().get("id");
        Body body = levelData.bodies.get(bodyId);

        if (object.getProperties().containsKey("connectto")) {
            int arrowId = (int)object.getProperties().get("connectto");
            if (arrowId > 0) {
                Body arrowBody = levelData.bodies.get(arrowId);

                if (arrowBody != null) {
                    com.badlogic.gdx.physics.box2d.joints.WeldJointDef jointDef = new com.badlogic.gdx.physics.box2d.joints.WeldJointDef();

                    jointDef.collideConnected = false;

                    jointDef.initialize(body, arrowBody, body.getWorldCenter());
                    world.createJoint(jointDef);
                }
            }
        }
    }

    void processTriggerContacts() {
        Array<ContactHandler.TriggerEvent> contacts = contactHandler.getTriggerEvents();
        if (contacts.size > 0) {
            for (int contactIndex = 0; contactIndex < contacts.size; contactIndex++) {
                ContactHandler.TriggerEvent contact = contacts.get(contactIndex);
                LevelConfig trigger = contact.entity;
                int limitBodyId = trigger.limitContact;

                // a trigger limited to one body only reacts to that body; one-click triggers fire once
                if ((limitBodyId < 0 || !levelData.bodies.containsKey(limitBodyId)
                        || contact.body == levelData.bodies.get(trigger.limitContact)) && (!trigger.clicked || !trigger.oneClick)) {
                    if (contact.body != null) {
                        contact.body.setAwake(true);
                    }

                    activate(trigger);
                    // Firing also clears the clicked state of the trigger or button named by
                    // unclicktrigger2, so that one can fire again.
                    resetTrigger(trigger.unclickTrigger2);
                    trigger.clicked = true;
                }
            }
        }

        // Events are cleared after every pass, so a contact that did not fire is not retried.
        contactHandler.clearTriggerEvents();
    }

    /**
     * Puts the wheel on a revolute axle at its own centre. The partner is an anchor's body, or
     * else the body with the "connectto" id, or else the ground, so any connectto of 0 or more
     * makes a joint.
     */
    void loadWheel(MapObject object) {
        int bodyId = (int)object.getProperties().get("id");
        Body body = levelData.bodies.get(bodyId);

        if (object.getProperties().containsKey("connectto")) {
            int arrowId = (int)object.getProperties().get("connectto");
            if (arrowId >= 0) {
                Body arrowBody = null;
                BodyVelocity anchorData = anchors.get(arrowId);
                if (anchorData != null)
                    arrowBody = anchorData.getBody();

                if (arrowBody == null) {
                    arrowBody = levelData.bodies.get(arrowId);
                }

                if (arrowBody == null)
                    arrowBody = groundBody;

                if (arrowBody != null) {
                    RevoluteJointDef jointDef = new RevoluteJointDef();

                    // Box2D measures the joint angle as bodyB's angle minus bodyA's. The wheel is
                    // bodyB on the ground and bodyA otherwise, so the signs of uplimit and
                    // downlimit act in opposite senses in the two cases.
                    if (arrowBody == groundBody)
                        jointDef.initialize(arrowBody, body, body.getWorldCenter());
                    else
                        jointDef.initialize(body, arrowBody, body.getWorldCenter());

                    jointDef.collideConnected = false;

                    if (object.getProperties().containsKey("motor"))
                        jointDef.enableMotor = (boolean)object.getProperties().get("motor");

                    if (object.getProperties().containsKey("motorspeed"))
                        jointDef.motorSpeed = (float)object.getProperties().get("motorspeed");

                    if (object.getProperties().containsKey("motorpower"))
                        jointDef.maxMotorTorque = (float)object.getProperties().get("motorpower");

                    if (jointDef.enableMotor) {
                        body.setAwake(true);
                    }

                    if (object.getProperties().containsKey("enablelimit"))
                        jointDef.enableLimit = (boolean)object.getProperties().get("enablelimit");

                    float upLimit = 0f;
                    if (object.getProperties().containsKey("uplimit"))
                        upLimit = (float)object.getProperties().get("uplimit");

                    float downLimit = 0f;
                    if (object.getProperties().containsKey("downlimit"))
                        downLimit = (float)object.getProperties().get("downlimit");

                    // Limits are used as given, without conversion from degrees.
                    jointDef.upperAngle = upLimit;
                    jointDef.lowerAngle = downLimit;
                    jointDef.collideConnected = false;

                    Joint wheelJoint = world.createJoint(jointDef);
                    joints.put((int)object.getProperties().get("id"), wheelJoint);
                }
            }
        }
    }

    /**
     * Connecting to an anchor makes a revolute joint at the anchor point, with optional motor and
     * limits. Connecting to a plain body welds the wood to it at the wood's centre. Both joints
     * are stored under the wood's id.
     */
    void loadWood(MapObject object) {
        int bodyId = (int)object.getProperties().get("id");
        Body body = levelData.bodies.get(bodyId);

        if (object.getProperties().containsKey("connectto")) {
            int arrowId = (int)object.getProperties().get("connectto");
            if (arrowId > 0) {
                Body arrowBody = null;
                BodyVelocity anchorData = anchors.get(arrowId);
                if (anchorData != null)
                    arrowBody = anchorData.getBody();

                if (arrowBody != null) {
                    RevoluteJointDef jointDef = new RevoluteJointDef();

                    // For an anchor with a parent, anchorData.getBody() is that parent, so the
                    // wood turns around the connect point on the parent body.
                    jointDef.initialize(body, anchorData.getBody(), anchorData.getAnchor());

                    jointDef.collideConnected = false;

                    if (object.getProperties().containsKey("motor"))
                        jointDef.enableMotor = (boolean)object.getProperties().get("motor");

                    if (object.getProperties().containsKey("motorspeed"))
                        jointDef.motorSpeed = (float)object.getProperties().get("motorspeed");

                    if (object.getProperties().containsKey("motorpower"))
                        jointDef.maxMotorTorque = (float)object.getProperties().get("motorpower");

                    if (jointDef.enableMotor) {
                        body.setAwake(true);
                    }

                    if (object.getProperties().containsKey("enablelimit"))
                        jointDef.enableLimit = (boolean)object.getProperties().get("enablelimit");

                    float upLimit = 0f;
                    if (object.getProperties().containsKey("uplimit"))
                        upLimit = (float)object.getProperties().get("uplimit");

                    float downLimit = 0f;
                    if (object.getProperties().containsKey("downlimit"))
                        downLimit = (float)object.getProperties().get("downlimit");

                    jointDef.upperAngle = upLimit;
                    jointDef.lowerAngle = downLimit;

                    Joint wheelJoint = world.createJoint(jointDef);
                    joints.put((int)object.getProperties().get("id"), wheelJoint);
                } else {
                    Body arrowBody2 = levelData.bodies.get(arrowId);
                    if (arrowBody2 != null) {
                        com.badlogic.gdx.physics.box2d.joints.WeldJointDef jointDef = new com.badlogic.gdx.physics.box2d.joints.WeldJointDef();

                        jointDef.collideConnected = false;

                        jointDef.initialize(body, arrowBody2, body.getWorldCenter());
                        Joint wheelJoint = world.createJoint(jointDef);
                        joints.put((int)object.getProperties().get("id"), wheelJoint);
                    }
                }
            }
        }
    }

    /**
     * Pins two bodies at one world point. The joint is not stored, because only createAnchor()
     * uses it, to tie a dynamic anchor to its parent.
     */
    void createHingeJoint(int anchorIndex, Body attachBody, Body bindBody, Vector2 attachPoint) {
        RevoluteJointDef jointDef = new RevoluteJointDef();
        jointDef.collideConnected = false;

        jointDef.initialize(attachBody, bindBody, attachPoint);
        world.createJoint(jointDef);
    }

    /**
     * Updates maxY and levelBottomY from a non-collision layer with the same rule as
     * createGroundFixtures(), but creates no bodies.
     */
    void computeBounds(TiledMapTileLayer collisionLayer) {
        // Example: one filled tile in row 0 with tileSize 64 gives maxY 384 and levelBottomY 1.
        for (float row = 0; row < collisionLayer.getHeight(); ++row) {
            for (float col = 0; col < collisionLayer.getWidth(); ++col) {
                TiledMapTileLayer.Cell cell = collisionLayer.getCell((int)col, (int)row);

                if (cell != null && cell.getTile() != null) {
                    float worldY = row * tileSize;

                    if (worldY + tileSize + 320f > maxY) {
                        maxY = worldY + tileSize + 320f;
                    }

                    if (worldY < levelBottomY)
                        levelBottomY = worldY + 1f;
                }
            }

        }
    }

    /**
     * The view rectangle is the camera position plus or minus the half world size and is used to
     * cull drawing. slowMotionTimer 0 draws the player as-is. Otherwise drawWithAlpha() uses alpha
     * and the batch colour is set back to Color.WHITE afterwards.
     */
    public void render(com.badlogic.gdx.graphics.g2d.SpriteBatch spriteBatch, com.badlogic.gdx.graphics.OrthographicCamera gameCamera, SpikedBall ball, float slowMotionTimer, float alpha) {
        Vector3 cameraPos = gameCamera.position;
        float left = cameraPos.x - RunnerGame.halfWorldWidth * 1f;
        float right = cameraPos.x + RunnerGame.halfWorldWidth * 1f;
        float bottom = cameraPos.y - RunnerGame.worldCenterY * 1f;
        float top = cameraPos.y + RunnerGame.worldCenterY * 1f;

        // setView() also sets the batch's projection to the camera, and tile layers then draw
        // through the same batch between begin() and end().
        mapRenderer.setView(gameCamera);
        spriteBatch.begin();

        // Without a "buttonback" layer, the buttons that don't render on their own layer are drawn
        // before every map layer, so they sit behind everything.
        for (Button button : buttons.values()) {
            if (!button.renderThisLayer && buttonBackIndex < 0)
                button.drawAlways(spriteBatch, left, right, bottom, top);
        }

        int i = 0;
        boolean drewBall = false;
        for (MapLayer layer : map.getLayers()) {
            // The class is compared exactly, so only plain tile layers are drawn as tiles. Every
            // other layer gets the object path with its entities.
            if (layer.getClass() == TiledMapTileLayer.class) {
                mapRenderer.renderTileLayer((TiledMapTileLayer)layer);
            } else {
                if (buttonBackIndex == i) {
                    for (Button button : buttons.values()) {
                        if (!button.renderThisLayer)
                            button.drawAlways(spriteBatch, left, right, bottom, top);
                    }
                }

                // The ball is drawn before the entities of the "ball" layer, so they appear over
                // it.
                if (layer.getName().equals("ball")) {
                    if (ball != null) {
                        if (slowMotionTimer == 0f) {
                            ball.draw(spriteBatch);
                        } else {
                            ball.drawWithAlpha(spriteBatch, alpha);
                            // drawWithAlpha() changes the batch colour, so it is set back to white
                            // before the remaining layers draw.
                            spriteBatch.setColor(Color.WHITE);
                        }
                    }
                    drewBall = true;
                }

                levelData.drawLayer(spriteBatch, i, left, right, bottom, top);
            }

            ++i;
        }

        spriteBatch.end();

        // A map with no "ball" layer gets a second batch pass that draws the ball on top of
        // everything.
        if (drewBall == false) {
            spriteBatch.setProjectionMatrix(gameCamera.combined);
            spriteBatch.begin();

            if (ball != null) {
                if (slowMotionTimer == 0f) {
                    ball.draw(spriteBatch);
                } else {
                    ball.drawWithAlpha(spriteBatch, alpha);
                }
            }

            spriteBatch.end();
        }
    }

    /**
     * Attaches the body to its "connectto" partner: an anchor's body first, then a level body.
     * "wheelconnect" makes it a free hinge at the body's centre, and otherwise it is welded.
     * Either joint goes under the body's id, and a missing partner makes nothing.
     */
    void loadMace(MapObject object) {
        int bodyId = (int)object.getProperties().get("id");
        Body body = levelData.bodies.get(bodyId);

        if (object.getProperties().containsKey("connectto")) {
            int arrowId = (int)object.getProperties().get("connectto");
            if (arrowId > 0) {
                Body arrowBody = null;
                BodyVelocity anchorData = anchors.get(arrowId);
                if (anchorData != null)
                    arrowBody = anchorData.getBody();

                if (arrowBody == null) {
                    arrowBody = levelData.bodies.get(arrowId);
                }

                if (arrowBody == null) {
                    return;
                }

                boolean hingeJoint = false;
                if (object.getProperties().containsKey("wheelconnect"))
                    hingeJoint = (boolean)object.getProperties().get("wheelconnect");

                if (hingeJoint) {
                    RevoluteJointDef jointDef = new RevoluteJointDef();

                    jointDef.initialize(body, arrowBody, body.getWorldCenter());

                    jointDef.collideConnected = false;
                    Joint wheelJoint = world.createJoint(jointDef);

                    joints.put((int)object.getProperties().get("id"), wheelJoint);
                } else {
                    com.badlogic.gdx.physics.box2d.joints.WeldJointDef jointDef = new com.badlogic.gdx.physics.box2d.joints.WeldJointDef();

                    jointDef.collideConnected = false;
                    jointDef.initialize(body, arrowBody, body.getWorldCenter());
                    Joint wheelJoint = world.createJoint(jointDef);

                    joints.put((int)object.getProperties().get("id"), wheelJoint);
                }
            }
        }
    }

    /**
     * The button slides on a short prismatic joint, from 0 to 0.15 world units along its own up
     * direction. The joint's pivot point is one third of the height below the body's origin.
     * Example: a height of 60 px gives the local point (0, -0.2).
     */
    void loadButton(MapObject object) {
        int entityId = (int)object.getProperties().get("id");
        Body body = levelData.bodies.get(entityId);
        float width = (float)object.getProperties().get("width");
        float height = (float)object.getProperties().get("height");

        Vector2 anchor = new Vector2(0f, -height / 3f / 100f);
        Vector2 connectionPoint = body.getWorldPoint(anchor);

        int arrowId = -1;
        if (object.getProperties().containsKey("movewith")) {
            arrowId = (int)object.getProperties().get("movewith");
        }

        Body arrowBody = null;
        if (arrowId >= 0) {
            arrowBody = levelData.bodies.get(arrowId);
        }

        // Without a "movewith" body, a new static anchor is made at the pivot point, and the
        // button slides relative to the world.
        if (arrowBody == null) {
            createAnchor(connectionPoint.x, connectionPoint.y, anchorId + 1000, -1);
            arrowBody = anchors.get(anchorId).getBody();
        }

        anchor.x = 0f;
        anchor.y = 1f;
        // The axis is the local up vector (0, 1) turned by the body's angle, so a rotated button
        // slides along its own tilt.
        anchor.rotateRad(body.getAngle());

        boolean useMotor = false;
        if (object.getProperties().containsKey("spring"))
            useMotor = (boolean)object.getProperties().get("spring");

        float springForce = 1f;
        if (object.getProperties().containsKey("springspeedmul"))
            springForce = (float)object.getProperties().get("springspeedmul");

        // springspeedmul scales the motor speed to springForce * -0.1. For example, 2 gives -0.2,
        // which moves the button towards its lower limit.
        createPrismaticJoint(body, entityId, arrowBody, connectionPoint, anchor.x, anchor.y, useMotor, springForce);

        // The entity is found by body and cast to Button, so this object's body must belong to a
        // Button.
        Button button = (Button)findEntity(body);
        if (button != null) {
            if (object.getProperties().containsKey("unclicktrigger"))
                button.unclickTrigger = (int)object.getProperties().get("unclicktrigger");

            if (object.getProperties().containsKey("connectto")) {
                int arrowId2 = (int)object.getProperties().get("connectto");

                boolean reverse = false;
                if (object.getProperties().containsKey("reverse"))
                    reverse = (boolean)object.getProperties().get("reverse");

                if (object.getProperties().containsKey("oneclick"))
                    button.oneClick = (boolean)object.getProperties().get("oneclick");

                if (object.getProperties().containsKey("unclick"))
                    button.unclick = (boolean)object.getProperties().get("unclick");

                if (object.getProperties().containsKey("destroy"))
                    button.destroy = (boolean)object.getProperties().get("destroy");

                if (object.getProperties().containsKey("sound"))
                    button.sound = (String)object.getProperties().get("sound");

                if (object.getProperties().containsKey("renderthislayer"))
                    button.renderThisLayer = (boolean)object.getProperties().get("renderthislayer");

                // Only buttons with a "connectto" target are registered for updateButtons() and
                // render().
                button.configure(arrowId2, reverse, 10f);
                buttons.put((int)object.getProperties().get("id"), button);
            }
        }
    }

    /**
     * With a parent id above 0 that names a level body, the anchor is a dynamic body hinged to
     * that parent, and the entry records the parent with the anchor's world point. Otherwise the
     * entry records the static anchor body itself. Either way, joints built on this anchor attach
     * to the recorded body at that point.
     */
    void createAnchor(float x, float y, int anchorIndex, int parentIndex) {
        BodyDef bdef = new BodyDef();
        FixtureDef fdef = new FixtureDef();

        Body parent = null;
        if (parentIndex > 0) {
            parent = levelData.bodies.get(parentIndex);
        }

        if (parent == null) {
            bdef.type = BodyDef.BodyType.StaticBody;
        } else {
            bdef.type = BodyDef.BodyType.DynamicBody;
        }

        bdef.position.set(x, y);

        Body anchorBody = world.createBody(bdef);

        Shape circleShape2 = new CircleShape();
        circleShape2.setRadius(ballSize / 2f / 100f);

        fdef.shape = circleShape2;
        fdef.isSensor = true;

        anchorBody.setAwake(false);

        circleShape2.dispose();

        if (parent != null) {
            createHingeJoint(anchorIndex, anchorBody, parent, anchorBody.getWorldCenter());
            anchors.put(anchorIndex, new BodyVelocity(parent, anchorBody.getWorldCenter()));
        } else {
            anchors.put(anchorIndex, new BodyVelocity(anchorBody, anchorBody.getWorldCenter()));
        }

        // Later automatic anchors count from this id, through anchorId + 1000.
        anchorId = anchorIndex;
    }

    /**
     * The order within a frame matters. Entities step before the physics step and get the player
     * body. Sprites sync after the step so they show the new positions. The logic updates run last
     * and use the contacts that this step produced.
     */
    public void update(float deltaTime) {
        // At 60 frames per second with wheelSpeed 1 this adds 0.025 degrees per frame, and the
        // wrap drops any amount past 360.
        wheelAngle += wheelSpeed * deltaTime * 1.5f;
        if (wheelAngle >= 360f)
            wheelAngle = 0f;

        levelData.stepEntities(deltaTime, player.body);
        // Six velocity and six position iterations per step.
        world.step(deltaTime, 6, 6);

        for (BodySprite bodySprite : levelData.pictures.values()) {
            bodySprite.syncToBody(deltaTime);
        }

        processTriggerContacts();
        updateTimers(deltaTime);
        updateHingeLinks();
        updateButtons();
    }

    void loadConnectPoints() {
        MapLayer layer = map.getLayers().get("connectpoints");

        if (layer == null)
            return;

        // The object's id becomes the anchor id, which rope, wheel, wood, saw and mace objects
        // name in "connectto" or "connectstart"/"connectend".
        for (MapObject mapObject : layer.getObjects()) {
            float x = (float)mapObject.getProperties().get("x") / 100f;
            float y = (float)mapObject.getProperties().get("y") / 100f;
            int anchorIndex = (int)mapObject.getProperties().get("id");

            int parentBodyIndex = -1;
            if (mapObject.getProperties().containsKey("connectto"))
                parentBodyIndex = (int)mapObject.getProperties().get("connectto");

            createAnchor(x, y, anchorIndex, parentBodyIndex);
        }
    }

    /**
     * Positions are compared in pixels, so the player's world position is multiplied by 100.
     * Points are scanned from the last one down, and at most one checkpoint and one finish fire
     * per call.
     */
    public void checkPoints(Body playerBody, int currentCheckpoint, CheckpointListener pointListener) {
        Vector2 diff = new Vector2();
        float px = playerBody.getPosition().x * 100f;
        float py = playerBody.getPosition().y * 100f;

        for (int i = levelData.spawnPoints.size - 1; i >= 0; --i) {
            Checkpoint point = levelData.spawnPoints.get(i);
            diff.x = point.getX() - px;
            diff.y = point.getY() - py;

            // A checkpoint fires only within 256 px of the player, with the player past it in x,
            // when it lies further right than the current checkpoint and has not fired yet.
            // Example: the current checkpoint is at x 1000, the point at x 2000 and the player at
            // x 2100 on the same height. The distance is 100, so it fires.
            if (diff.len() < 256f) {
                // currentCheckpoint must be a valid index whenever any point is in range.
                if (px > point.getX() && point.getX() > levelData.spawnPoints.get(currentCheckpoint).getX()) {
                    if (!point.isActivated()) {
                        pointListener.onCheckpoint(i);
                        point.activate();
                        RunnerGame.playSoundByName("checkpoint");
                        break;
                    }
                }
            }
        }

        for (int i = levelData.finishes.size - 1; i >= 0; --i) {
            FinishFlag finish = levelData.finishes.get(i);
            diff.x = finish.getX() - px;
            diff.y = finish.getY() - py;

            // A finish counts once the player's x plus one ball size passes the flag. It reports
            // through onFinish(), and each flag fires only once.
            if (diff.len() < 256f) {
                if (px + ballSize > finish.getX() && !finish.isActivated()) {
                    finish.activate();
                    pointListener.onFinish();
                    break;
                }
            }
        }
    }

    /**
     * Couples two joints that are already stored under the ids in "body1" and "body2". A missing
     * key, a negative id or a missing body makes no gear. The ratio is Box2D's default 1 unless
     * "ratio" is given.
     */
    void loadGear(MapObject object) {
        if (!object.getProperties().containsKey("body1") || !object.getProperties().containsKey("body2")) {
            return;
        }

        int body1Id = (int)object.getProperties().get("body1");
        int body2Id = (int)object.getProperties().get("body2");

        if (body1Id < 0 || body2Id < 0)
            return;

        Body body1 = levelData.bodies.get(body1Id);
        Body body2 = levelData.bodies.get(body2Id);
        if (body1 == null || body2 == null)
            return;

        body1.setAwake(true);
        body2.setAwake(true);

        GearJointDef gearJoint = new GearJointDef();
        // loadEntities() must already have stored the joints under these body ids, which is why
        // logic objects load last.
        gearJoint.joint1 = joints.get(body1Id);
        gearJoint.joint2 = joints.get(body2Id);
        gearJoint.bodyA = body1;
        gearJoint.bodyB = body2;
        gearJoint.collideConnected = true;

        if (object.getProperties().containsKey("ratio"))
            gearJoint.ratio = (float)object.getProperties().get("ratio");

        Joint wheelJoint = world.createJoint(gearJoint);
        joints.put((int)object.getProperties().get("id"), wheelJoint);
    }

    /**
     * Hinges "body1" to "body2", or to a new static anchor body at the object's position when
     * "body2" is absent or unknown. "body1" must exist or nothing is made.
     */
    void loadJoint(MapObject object) {
        float anchorX = (float)object.getProperties().get("x") / 100f;
        float anchorY = (float)object.getProperties().get("y") / 100f;
        Vector2 anchor = new Vector2(anchorX, anchorY);

        if (!object.getProperties().containsKey("body1")) {
            return;
        }

        int body1Id = (int)object.getProperties().get("body1");
        if (body1Id < 0)
            return;

        Body body1 = levelData.bodies.get(body1Id);
        if (body1 == null) {
            return;
        }

        Body anchorBody = null;
        if (object.getProperties().containsKey("body2")) {
            int body2Id = (int)object.getProperties().get("body2");
            anchorBody = levelData.bodies.get(body2Id);
        }

        if (anchorBody == null) {
            anchorBody = createAnchorBody(anchorX, anchorY);
            // For a new anchor body the pivot becomes its world centre, which equals the object
            // position.
            anchor = anchorBody.getWorldCenter();
        } else {
            anchorBody.setAwake(true);
        }

        RevoluteJointDef jointDef = new RevoluteJointDef();
        jointDef.initialize(body1, anchorBody, anchor);

        jointDef.collideConnected = false;

        body1.setAwake(true);

        if (object.getProperties().containsKey("motor"))
            jointDef.enableMotor = (boolean)object.getProperties().get("motor");

        if (object.getProperties().containsKey("motorspeed"))
            jointDef.motorSpeed = (float)object.getProperties().get("motorspeed");

        if (object.getProperties().containsKey("motorpower"))
            jointDef.maxMotorTorque = (float)object.getProperties().get("motorpower");

        if (object.getProperties().containsKey("enablelimit"))
            jointDef.enableLimit = (boolean)object.getProperties().get("enablelimit");

        float upLimit = 0f;
        if (object.getProperties().containsKey("uplimit"))
            upLimit = (float)object.getProperties().get("uplimit");

        float downLimit = 0f;
        if (object.getProperties().containsKey("downlimit"))
            downLimit = (float)object.getProperties().get("downlimit");

        // Limits are used as given, without conversion from degrees.
        jointDef.upperAngle = upLimit;
        jointDef.lowerAngle = downLimit;

        Joint wheelJoint = world.createJoint(jointDef);
        joints.put((int)object.getProperties().get("id"), wheelJoint);
    }

    /**
     * Stores the trigger's config under the target entity's id, so that collectPickups() runs it
     * when that entity is removed. Both ids must be above 0, and the trigger must already exist in
     * triggers.
     */
    void loadKillTrigger(MapObject object) {
        int targetId = -1;
        if (object.getProperties().containsKey("connectto"))
            targetId = (int)object.getProperties().get("connectto");

        int triggerId = -1;
        if (object.getProperties().containsKey("trigger"))
            triggerId = (int)object.getProperties().get("trigger");

        if (targetId > 0 && triggerId > 0) {
            LevelConfig configurator = triggers.get(triggerId);

            if (configurator != null) {
                EntityHolder configEntity = new EntityHolder(configurator);
                linkedTriggers.put(targetId, configEntity);
            }
        }
    }

    /**
     * Dispatches each typed object on every layer by an exact, case-sensitive match on "type".
     * Types not listed here are skipped.
     */
    void loadEntities() {
        MapLayers mapLayers = map.getLayers();
        for (int layerCounter = 0; layerCounter < mapLayers.getCount(); ++layerCounter) {
            for (MapObject mapObject : mapLayers.get(layerCounter).getObjects()) {
                if (!mapObject.getProperties().containsKey("type"))
                    continue;

                String type = (String)mapObject.getProperties().get("type");
                if (type.equals("wood")) {
                    loadWood(mapObject);
                } else if (type.equals("shipi")) {
                    loadSpikesJoint(mapObject);
                } else if (type.equals("rope")) {
                    loadRope(mapObject);
                } else if (type.equals("picture")) {
                    loadPicture(mapObject);
                } else if (type.equals("lift")) {
                    loadLift(mapObject);
                } else if (type.equals("wheel")) {
                    loadWheel(mapObject);
                } else if (type.equals("rubilnik")) {
                    loadHingeSpring(mapObject);
                } else if (type.equals("button")) {
                    loadButton(mapObject);
                } else if (type.equals("bulova")) {
                    loadMace(mapObject);
                } else if (type.equals("spring")) {
                    loadSpring(mapObject);
                } else if (type.equals("joint")) {
                    loadJoint(mapObject);
                } else if (type.equals("pila")) {
                    loadSaw(mapObject);
                } else if (type.equals("platform")) {
                    loadPlatform(mapObject);
                }
            }
        }
    }

    /**
     * With a "path" property, the saw follows that path and gets no joint. A speed of 0 or less
     * becomes 1. Without "path" it is hinged at its centre to an anchor body or level body, like a
     * wheel but with no ground fallback.
     */
    void loadSaw(MapObject object) {
        if (object.getProperties().containsKey("path")) {
            int pathIndex = (int)object.getProperties().get("path");
            if (pathIndex < 0)
                return;

            PointPath pathDef = levelData.paths.get(pathIndex);
            if (pathDef == null) {
                return;
            }

            float speed = 1f;
            if (object.getProperties().containsKey("pathspeed"))
                speed = (float)object.getProperties().get("pathspeed");

            boolean reverse = false;
            if (object.getProperties().containsKey("pathstartback"))
                reverse = (boolean)object.getProperties().get("pathstartback");

            int pointIndex = 0;
            if (object.getProperties().containsKey("pathstart"))
                pointIndex = (int)object.getProperties().get("pathstart");

            if (speed <= 0f)
                speed = 1f;

            int bodyId = (int)object.getProperties().get("id");
            Body body = levelData.bodies.get(bodyId);

            // The body's entity is cast to MovingEntity, so a saw with a path must be one.
            MovingEntity mover = (MovingEntity)findEntity(body);
            mover.setPath(pathDef, speed, pointIndex, reverse);
            return;
        }

        int bodyId = (int)object.getProperties().get("id");
        Body body = levelData.bodies.get(bodyId);

        if (object.getProperties().containsKey("connectto")) {
            int arrowId = (int)object.getProperties().get("connectto");

            if (arrowId > 0) {
                Body arrowBody = null;
                BodyVelocity anchorData = anchors.get(arrowId);
                if (anchorData != null)
                    arrowBody = anchorData.getBody();

                if (arrowBody == null) {
                    arrowBody = levelData.bodies.get(arrowId);
                }

                if (arrowBody != null) {
                    RevoluteJointDef jointDef = new RevoluteJointDef();

                    jointDef.initialize(body, arrowBody, body.getWorldCenter());

                    jointDef.collideConnected = false;

                    if (object.getProperties().containsKey("motor"))
                        jointDef.enableMotor = (boolean)object.getProperties().get("motor");

                    if (object.getProperties().containsKey("motorspeed"))
                        jointDef.motorSpeed = (float)object.getProperties().get("motorspeed");

                    if (object.getProperties().containsKey("motorpower"))
                        jointDef.maxMotorTorque = (float)object.getProperties().get("motorpower");

                    if (jointDef.enableMotor) {
                        body.setAwake(true);
                    }

                    if (object.getProperties().containsKey("enablelimit"))
                        jointDef.enableLimit = (boolean)object.getProperties().get("enablelimit");

                    float upLimit = 0f;
                    if (object.getProperties().containsKey("uplimit"))
                        upLimit = (float)object.getProperties().get("uplimit");

                    float downLimit = 0f;
                    if (object.getProperties().containsKey("downlimit"))
                        downLimit = (float)object.getProperties().get("downlimit");

                    jointDef.upperAngle = upLimit;
                    jointDef.lowerAngle = downLimit;

                    jointDef.collideConnected = false;

                    Joint wheelJoint = world.createJoint(jointDef);
                    joints.put((int)object.getProperties().get("id"), wheelJoint);
                }
            }
        }
    }

    /**
     * Only platforms with a "path" do anything. They follow it at pathspeed, where a speed of 0 or
     * less becomes 1, starting at pathstart and running backward when pathstartback is set.
     */
    void loadPlatform(MapObject object) {
        if (object.getProperties().containsKey("path")) {
            int pathIndex = (int)object.getProperties().get("path");

            if (pathIndex < 0)
                return;

            PointPath pathDef = levelData.paths.get(pathIndex);
            if (pathDef == null) {
                return;
            }

            float speed = 1f;
            if (object.getProperties().containsKey("pathspeed"))
                speed = (float)object.getProperties().get("pathspeed");

            boolean reverse = false;
            if (object.getProperties().containsKey("pathstartback"))
                reverse = (boolean)object.getProperties().get("pathstartback");

            int pointIndex = 0;
            if (object.getProperties().containsKey("pathstart"))
                pointIndex = (int)object.getProperties().get("pathstart");

            // "pathoneway" sets oneShot as given.
            boolean oneShot = false;
            if (object.getProperties().containsKey("pathoneway"))
                oneShot = (boolean)object.getProperties().get("pathoneway");

            if (speed <= 0f)
                speed = 1f;

            int bodyId = (int)object.getProperties().get("id");
            Body body = levelData.bodies.get(bodyId);

            // The body's entity is cast to PathMover, so a platform with a path must be one.
            PathMover mover = (PathMover)findEntity(body);
            mover.oneShot = oneShot;
            mover.setPath(pathDef, speed, pointIndex, reverse);
        }
    }

    /**
     * Runs before loadEntities(), so polygon welds are in place before the other joints are built.
     */
    void loadPolygons() {
        MapLayers mapLayers = map.getLayers();
        for (int layerCounter = 0; layerCounter < mapLayers.getCount(); ++layerCounter) {
            for (MapObject mapObject : mapLayers.get(layerCounter).getObjects()) {
                if (!mapObject.getProperties().containsKey("type"))
                    continue;

                String type = (String)mapObject.getProperties().get("type");
                if (type.equals("polygon")) {
                    loadPolygonJoint(mapObject);
                }
            }
        }
    }

    /**
     * Builds a limited hinge at the bottom centre of the body, with its limits given in degrees.
     * Example: leftangle -30 and rightangle 0 give about -0.524 to 0 radians, and the motor pushes
     * at +3. With "connectto", an AngleTrigger fires that target when the hinge crosses its range.
     */
    void loadHingeSpring(MapObject object) {
        int entityId = (int)object.getProperties().get("id");
        Body body = levelData.bodies.get(entityId);
        float width = (float)object.getProperties().get("width");
        float height = (float)object.getProperties().get("height");

        // Half the height below the origin, in the body's local frame, is the bottom edge.
        // getWorldPoint() turns it into a world point.
        Vector2 anchor = new Vector2(0f, -height / 2f / 100f);

        anchor = body.getWorldPoint(anchor);

        int arrowId = -1;
        if (object.getProperties().containsKey("movewith")) {
            arrowId = (int)object.getProperties().get("movewith");
        }

        Body arrowBody = null;
        if (arrowId >= 0) {
            arrowBody = levelData.bodies.get(arrowId);
        }

        // Without a "movewith" body, the hinge is pinned to a new static anchor at that point.
        if (arrowBody == null) {
            createAnchor(anchor.x, anchor.y, anchorId + 1000, -1);
            arrowBody = anchors.get(anchorId).getBody();
        }

        float springPower = 1f;
        if (object.getProperties().containsKey("springpower"))
            springPower = (float)object.getProperties().get("springpower");

        float leftAngle = 0f;
        if (object.getProperties().containsKey("leftangle"))
            leftAngle = ((float)object.getProperties().get("leftangle"));

        float rightAngle = 0f;
        if (object.getProperties().containsKey("rightangle"))
            rightAngle = ((float)object.getProperties().get("rightangle"));

        createLimitedRevoluteJoint(body, entityId, arrowBody, anchor, (float)Math.toRadians(leftAngle), (float)Math.toRadians(rightAngle), springPower);

        int linkedId = -1;
        if (object.getProperties().containsKey("connectto")) {
            linkedId = (int)object.getProperties().get("connectto");

            boolean reverse = false;
            if (object.getProperties().containsKey("reverse"))
                reverse = (boolean)object.getProperties().get("reverse");

            AngleTrigger link = new AngleTrigger(body, linkedId, reverse, rightAngle == 0f);
            // The joint was stored under entityId, and updateHingeLinks() reads it back through
            // this jointId.
            link.jointId = entityId;

            if (object.getProperties().containsKey("destroy"))
                link.destroy = (boolean)object.getProperties().get("destroy");

            if (object.getProperties().containsKey("unclicktrigger"))
                link.unclickTrigger = (int)object.getProperties().get("unclicktrigger");

            link.setRange(leftAngle, rightAngle);

            hingeLinks.add(link);
        }
    }

    /**
     * Runs last because gears need stored joints and kill triggers need stored triggers.
     */
    void loadLogicObjects() {
        MapLayers mapLayers = map.getLayers();
        for (int layerCounter = 0; layerCounter < mapLayers.getCount(); ++layerCounter) {
            for (MapObject mapObject : mapLayers.get(layerCounter).getObjects()) {
                if (!mapObject.getProperties().containsKey("type"))
                    continue;

                String type = (String)mapObject.getProperties().get("type");
                if (type.equals("gear")) {
                    loadGear(mapObject);
                } else if (type.equals("timer")) {
                    loadTimer(mapObject);
                } else if (type.equals("killtrigger")) {
                    loadKillTrigger(mapObject);
                }
            }
        }
    }

    /**
     * Ties "body1" to "body2", or to a new static body at the object position when "body2" is
     * absent. A distance joint of 0.5 Hz with damping ratio 1 makes a soft spring. The joint is
     * not stored in joints.
     */
    void loadSpring(MapObject object) {
        int entityId = (int)object.getProperties().get("id");

        float x = (float)object.getProperties().get("x") / 100f;
        float y = (float)object.getProperties().get("y") / 100f;

        if (!object.getProperties().containsKey("body1")) {
            return;
        }

        int body1Id = (int)object.getProperties().get("body1");
        if (body1Id < 0)
            return;

        Body body1 = levelData.bodies.get(body1Id);
        if (body1 == null) {
            return;
        }

        Body body2 = null;

        if (object.getProperties().containsKey("body2")) {
            int body2Id = (int)object.getProperties().get("body2");
            body2 = levelData.bodies.get(body2Id);
        }

        if (body2 == null) {
            BodyDef bdef = new BodyDef();
            FixtureDef fdef = new FixtureDef();

            bdef.type = BodyDef.BodyType.StaticBody;

            bdef.position.set(x, y);

            body2 = world.createBody(bdef);

            Shape circleShape2 = new CircleShape();
            circleShape2.setRadius(ballSize / 2f / 100f);

            fdef.shape = circleShape2;
            fdef.isSensor = true;

            body2.setFixedRotation(true);
            body2.setAwake(false);

            circleShape2.dispose();
        }

        DistanceJointDef springJointDef = new DistanceJointDef();

        springJointDef.collideConnected = false;

        // The rest length is given in pixels, and without it the spring pulls the two bodies'
        // origins together.
        if (object.getProperties().containsKey("length"))
            springJointDef.length = (float)object.getProperties().get("length") / 100f;
        else
            springJointDef.length = 0f;

        springJointDef.frequencyHz = 0.5f;
        springJointDef.dampingRatio = 1f;

        // bodyA and bodyB are set directly without initialize(), so the joint acts between the two
        // bodies' origins.
        springJointDef.bodyA = body1;
        springJointDef.bodyB = body2;

        body1.setAwake(true);
        body2.setAwake(true);

        world.createJoint(springJointDef);
    }

    /**
     * Makes a sleeping static body at (x, y) in world units for loadJoint() to pivot on.
     */
    Body createAnchorBody(float x, float y) {
        BodyDef bdef = new BodyDef();
        FixtureDef fdef = new FixtureDef();

        bdef.type = BodyDef.BodyType.StaticBody;

        bdef.position.set(x, y);

        Body body = world.createBody(bdef);

        Shape circleShape = new CircleShape();
        circleShape.setRadius(ballSize / 2f / 100f);

        fdef.shape = circleShape;
        fdef.isSensor = true;

        body.setFixedRotation(true);
        body.setAwake(false);

        circleShape.dispose();

        return body;
    }

    public SpikedBall getPlayer() {
        return player;
    }

    /**
     * Checked first by activateTarget(). Returning true ends that activation at once, and even
     * resetTrigger() is skipped.
     */
    protected boolean handleActivation(int entityIndex, boolean instantaneous, boolean direction, float accelerationScale, int onTouchTarget) {
        throw null;
    }

    /**
     * Called by loadMap() with the layer count before any layer is loaded, so that
     * levelData.layers can hold one slot for each index.
     */
    protected void prepareLayers(int layerCount, com.badlogic.gdx.graphics.g2d.SpriteBatch spriteBatch) {
        throw null;
    }

    /**
     * The following accessors read the current level's contact handler, so they are only valid
     * after loadLevel().
     */
    public Array<Body> getPendingBodies() {
        return contactHandler.getPendingBodies();
    }

    /**
     * Subtracts the map's "enemyminus" from the enemyCount.
     */
    public int getStarTotal() {
        // Example: an enemyCount of 10 and enemyminus 2 give a total of 8.
        return levelData.enemyCount - enemyMinus;
    }

    public Vector2 getHitPoint() {
        return contactHandler.getHitPoint();
    }

    public Vector2 getGroundNormal() {
        return contactHandler.getNormal();
    }

    public boolean isOnGround() {
        return contactHandler.isOnGround();
    }

    public boolean isOnGrass() {
        return contactHandler.isOnGrass();
    }

    public void clearHit() {
        contactHandler.clearHit();
    }

    public boolean isHit() {
        return contactHandler.isHit();
    }

    /**
     * Callers override onPickup(). collectPickups() passes the deactivated body and the layer it
     * was removed from, or -1.
     */
    public static class BodyPickupListener {
        public void onPickup(Body body, int layerIndex) {
            throw null;
        }
    }

    /**
     * Callers override both methods. checkPoints() passes the index of the spawn point just
     * reached, or calls onFinish() for a finish flag.
     */
    public static class CheckpointListener {
        public void onCheckpoint(int spawnIndex) {
            throw null;
        }

        public void onFinish() {
            throw null;
        }
    }
}

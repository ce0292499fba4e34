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
import com.raldavik.mkenin.runner.tmx.Layer;
import com.raldavik.mkenin.runner.tmx.LayerList;
import com.raldavik.mkenin.runner.tmx.TileLayer;
import com.raldavik.mkenin.runner.tmx.TileMap;
import com.raldavik.mkenin.runner.tmx.TileMapLoader;
import com.raldavik.mkenin.runner.tmx.TileMapRenderer;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * Owns one level's Box2D world, tile map and renderer, plus the joints, triggers, timers and
 * anchors built from the map's objects. Every map keyed by Integer uses the Tiled object "id".
 * loadLevel() tears all of this down and rebuilds it.
 */
public class GameWorld {
    RunnerGame game;

    protected World world;
    ContactHandler contactHandler;
    private TileMap map;
    private float tileSize;
    private TileMapRenderer mapRenderer;
    SpikedBall player;
    Body groundBody;
    LevelLoader levelData;
    public float levelWidth;

    boolean inWater = false;

    /**
     * The next three maps are emptied on every loadLevel(). timers and linkedTriggers are not
     * emptied there.
     */
    Map<Integer, BodyVelocity> anchors = new HashMap<Integer, BodyVelocity>();
    Map<Integer, Joint> joints = new HashMap<Integer, Joint>();
    Map<Integer, LevelConfig> triggers = new HashMap<Integer, LevelConfig>();
    Map<Integer, Timer> timers = new HashMap<Integer, Timer>();
    Map<Integer, EntityHolder> linkedTriggers = new HashMap<Integer, EntityHolder>();
    /**
     * Holds hinge springs that have a "connectto" link. updateWheelLinks() polls them every frame.
     */
    private final Array<AngleTrigger> pendingJoints = new Array<AngleTrigger>();
    /**
     * Holds buttons that have a "connectto" target, keyed by the button's object id.
     * resetTrigger() looks here when no trigger has that id.
     */
    private final Map<Integer, Button> pictures = new HashMap<Integer, Button>();

    /**
     * Grows with the lowest tile row found: row * tileSize + tileSize + 320. See computeBounds().
     */
    float maxX = 0f;
    /**
     * Shrinks toward the smallest tile row y plus 1. loadLevel() resets it to 10280 so the first
     * tile found always lowers it.
     */
    public float levelEndX = 1280f;
    /**
     * Id of the anchor created last. loadLift, loadButton and loadHingeSpring derive their next
     * anchor id as anchorId + 1000.
     */
    int anchorId = -1;
    public float ballSize = 45f;
    float wheelAngle = 0f;
    float wheelSpeed = 1f;
    int currentLevel = -1;
    public boolean fullRestart = false;
    public boolean ignoreAfterNewPoint = false;
    int enemyMinus = 0;
    public int ballIndex = -1;
    int buttonBackIndex = -1;

    ShaderProgram shader;
    ShaderProgram underwaterShader;

    public GameWorld(RunnerGame runnerGame) {
        game = runnerGame;

        // Both programs share this vertex source and differ only in the fragment stage.
        String vs = Gdx.e.a("shaders/vertex.glsl").n();
        String fs_base = Gdx.e.a("shaders/fragment.glsl").n();
        String fs_underwater = Gdx.e.a("shaders/underwater.glsl").n();

        ShaderProgram.v = false;
        shader = new ShaderProgram(vs, fs_base);
        // If either shader fails to compile, the log is printed and the process exits. The world
        // never runs without both programs.
        if (!shader.R()) {
            System.err.println(shader.O());
            System.exit(0);
        }

        underwaterShader = new ShaderProgram(vs, fs_underwater);
        if (!underwaterShader.R()) {
            System.err.println(underwaterShader.O());
            System.exit(0);
        }
    }

    /**
     * Placement is done in steps: position first, then angle, then the position shifted by the
     * difference between two readings of the local point (-centerX, -centerY), taken before and
     * after the angle is applied. resetPlayer() passes 0 degrees.
     */
    private void rotateBodyAround(Body body, float x, float y, float centerX, float centerY, float degrees) {
        body.x(x + centerX, y + centerY, 0);

        Vector2 oldPos = new Vector2(-centerX, -centerY);
        oldPos = body.n(oldPos).c();

        float rotCorrection = (float)Math.toRadians(-degrees);
        body.y(body.j(), rotCorrection);

        Vector2 newPos = new Vector2(-centerX, -centerY);
        newPos = body.n(newPos).c();
        body.y(body.j().a(oldPos).o(newPos), rotCorrection);
    }

    /**
     * A static box along the bottom of the world. Half extents are (worldWidth / 2, 0.5) and the
     * centre is at y = 0.5, so it covers y from 0 to 1 in world units.
     */
    private void createGround() {
        float level_width = RunnerGame.worldWidth;

        BodyDef bdef = new BodyDef();
        bdef.a = BodyDef.BodyType.StaticBody;
        bdef.b.l(level_width * 0.5f, 0.5f);

        groundBody = world.e(bdef);

        PolygonShape boxShape = new PolygonShape();
        boxShape.d(level_width * 0.5f, 0.5f);
        groundBody.c(boxShape, 0.0f);

        boxShape.a();
    }

    /**
     * Builds the player from two bodies: the ball, and a smaller sensor body named "foot". Map
     * positions are in pixels and are divided by 100 for world units. With ballSize 45, the ball
     * radius is 0.45 and the foot radius is 0.225.
     */
    private SpikedBall createPlayer(int spawnIndex) {
        BodyDef bdef = new BodyDef();
        FixtureDef fdef = new FixtureDef();

        bdef.a = BodyDef.BodyType.DynamicBody;
        bdef.g = 3f;

        fdef.b = 2f;
        fdef.d = 0.5555556f;
        fdef.c = 0.05f;

        // With no spawn points, the player starts near (1, 5). Otherwise the ball centre sits half
        // a ball radius (0.225 for size 45) below the spawn point's y.
        if (levelData.spawnPoints.c_3 > 0) {
            bdef.b.l(levelData.spawnPoints.get(spawnIndex).getX() / 100f, levelData.spawnPoints.get(spawnIndex).getY() / 100f - ballSize / 2f * 1f / 100f);
        } else {
            bdef.b.l(1f, 5f - ballSize / 2f * 1f / 100f);
        }

        Body ball = world.e(bdef);

        Shape circleShape = new CircleShape();
        circleShape.b(ballSize * 1f / 100f);

        fdef.a = circleShape;
        // Category 8, mask 1970. The foot uses different bits, so the two bodies filter contacts
        // differently.
        fdef.f.a = 8;
        fdef.f.b = 1970;

        ball.b(fdef).e("player");

        ball.t(false);
        circleShape.a();

        BodyDef fbdef = new BodyDef();
        fbdef.a = BodyDef.BodyType.DynamicBody;
        // The foot sits a full radius (0.45 for size 45) below the spawn y, which is half a radius
        // below the ball centre.
        if (levelData.spawnPoints.c_3 > 0) {
            fbdef.b.l(levelData.spawnPoints.get(spawnIndex).getX() / 100f, levelData.spawnPoints.get(spawnIndex).getY() / 100f - ballSize / 100f);
        } else {
            fbdef.b.l(1f, 5f);
        }

        Body ball2 = world.e(fbdef);

        FixtureDef fdef2 = new FixtureDef();
        Shape circleShape2 = new CircleShape();
        circleShape2.b(ballSize * 0.5f * 1f / 100f);

        fdef2.a = circleShape2;
        fdef2.f.a = 64;
        fdef2.f.b = 1318;

        // A sensor, so the foot reports contacts without pushing anything.
        fdef2.e = true;

        ball2.b(fdef2).e("foot");
        circleShape2.a();

        int maskIndex = game.maskActive;

        // A pending skin choice, when set (>= 0), overrides the active mask.
        if (game.pendingSkinIndex >= 0) {
            maskIndex = game.pendingSkinIndex;
        }

        SpikedBall player = new SpikedBall(ball, ball2, game, ballSize * 1f, ballSize * 1f, maskIndex);
        ball.z(player);
        return player;
    }

    /**
     * Makes one static body per filled cell. density is a vertical trim in world units: the centre
     * is lowered by density / 3.3 and the half height is cut by density / 2.6. With tileSize 64
     * and shade 0.2, density is 0.128. The centre then drops by about 0.039 and the half height
     * goes from 0.32 to about 0.271.
     */
    void createGroundFixtures(TileLayer tileLayer, short mask, String type, float density, boolean dimTop) {
        BodyDef bodyDef = new BodyDef();
        FixtureDef fixtureDef = new FixtureDef();

        // row and col are floats so the world maths below needs no casts; they are cast back to
        // int only to read the cell.
        for (float row = 0; row < tileLayer.getHeight(); ++row) {
            for (float col = 0; col < tileLayer.getWidth(); ++col) {
                TileLayer.Cell cell = tileLayer.getCell((int)col, (int)row);

                if (cell != null && cell.getTile() != null) {
                    bodyDef.a = BodyDef.BodyType.StaticBody;
                    float worldY = row * tileSize;
                    // Same bound rule as computeBounds(). For tileSize 64 and row 3, worldY is 192
                    // and maxX becomes at least 576.
                    if (worldY + tileSize + 320f > maxX) {
                        maxX = worldY + tileSize + 320f;
                    }
                    if (worldY < levelEndX)
                        levelEndX = worldY + 1f;
                    bodyDef.b.l((col + 0.5f) * tileSize / 100f, (row + 0.5f) * tileSize / 100f - density / 3.3f);

                    float widthScale = 1f;
                    // dimTop builds two boxes per tile: one 90% as wide at full height, and one at
                    // full width but 90% as tall. The overlap keeps the square corners out of
                    // reach.
                    if (dimTop)
                        widthScale = 0.9f;

                    PolygonShape boxShape = new PolygonShape();
                    boxShape.d(widthScale * tileSize / 2f / 100f, tileSize / 2f / 100f - density / 2.6f);

                    // fixtureDef is reused for every tile, so every field is set again on each
                    // pass rather than relying on earlier values.
                    fixtureDef.a = boxShape;
                    fixtureDef.b = 0.5f;
                    fixtureDef.f.a = mask;
                    fixtureDef.f.b = -1;
                    fixtureDef.e = false;
                    fixtureDef.c = 0.1f;

                    Body groundBody = world.e(bodyDef);
                    groundBody.b(fixtureDef).e(type);

                    if (dimTop) {
                        PolygonShape bshape = new PolygonShape();
                        bshape.d(tileSize / 2f / 100f, 0.9f * tileSize / 2f / 100f - density / 2.6f);
                        fixtureDef.a = bshape;
                        fixtureDef.b = 0.1f;
                        fixtureDef.f.a = mask;
                        fixtureDef.f.b = -1;
                        fixtureDef.e = false;
                        fixtureDef.c = 0.1f;
                        Body groundBody2 = world.e(bodyDef);
                        groundBody2.b(fixtureDef).e(type);
                        bshape.a();
                    }
                    // The shape is disposed only after both fixtures have been created from it.
                    boxShape.a();
                }
            }

        }
    }

    /**
     * Reads a timer object. Defaults are no target (-1), an interval of 1 and a start delay of 0.
     * "id" is required, and a missing one fails the cast.
     */
    void loadTimer(MapObject pictureObject) {
        int targetId = -1;
        float delay = 0f;
        float interval = 1f;
        if (pictureObject.a().a("connectto"))
            targetId = (int)pictureObject.a().b("connectto");

        if (pictureObject.a().a("startdelay"))
            delay = (float)pictureObject.a().b("startdelay");

        if (pictureObject.a().a("time"))
            interval = (float)pictureObject.a().b("time");

        Timer tmr = new Timer(targetId, interval, delay);
        if (pictureObject.a().a("on"))
            tmr.enabled = (boolean)pictureObject.a().b("on");

        if (pictureObject.a().a("ticks"))
            tmr.remaining = (int)pictureObject.a().b("ticks");

        if (pictureObject.a().a("reverse"))
            tmr.done = (boolean)pictureObject.a().b("reverse");

        if (pictureObject.a().a("speedMul"))
            tmr.threshold = (float)pictureObject.a().b("speedMul");

        int timerId = (int)pictureObject.a().b("id");
        timers.put(timerId, tmr);
    }

    /**
     * A missing "triggers" layer means the level has no triggers.
     */
    void loadTriggers() {
        Layer layer = map.getLayers().get("triggers");

        if (layer == null)
            return;

        BodyDef bodyDef = new BodyDef();
        FixtureDef fixtureDef = new FixtureDef();

        for (MapObject mapObject : layer.getObjects()) {
            bodyDef.a = BodyDef.BodyType.StaticBody;

            // Tiled gives x and y of the top-left corner in pixels. The body is centred by adding
            // the radius. A trigger at (200, 300) with width 80 gets its centre at (2.4, 3.4) and
            // radius 0.4.
            float x = (float)mapObject.a().b("x") / 100f;
            float y = (float)mapObject.a().b("y") / 100f;
            float diameter = (float)mapObject.a().b("width");

            int targetId = -1;
            if (mapObject.a().a("connectto"))
                targetId = (int)mapObject.a().b("connectto");

            bodyDef.b.l(x + diameter / 2f / 100f, y + diameter / 2f / 100f);

            Body body = world.e(bodyDef);

            Shape circleShape = new CircleShape();
            circleShape.b(diameter / 2f / 100f);

            // Category 32, as a sensor, so the contact handler can recognise trigger hits without
            // any physical response.
            fixtureDef.f.a = 32;
            fixtureDef.a = circleShape;
            fixtureDef.e = true;

            body.b(fixtureDef).e("trigger");
            body.t(true);
            body.s(false);

            boolean oneClick = false;
            boolean reverse = false;
            // -1 means any body may fire the trigger. See processTriggerContacts().
            int limitContact = -1;

            if (mapObject.a().a("oneclick"))
                oneClick = (boolean)mapObject.a().b("oneclick");

            if (mapObject.a().a("reverse"))
                reverse = (boolean)mapObject.a().b("reverse");

            if (mapObject.a().a("limitcontact"))
                limitContact = (int)mapObject.a().b("limitcontact");

            LevelConfig configurator = new LevelConfig(targetId, oneClick, reverse, limitContact);

            if (mapObject.a().a("unclicktrigger")) {
                configurator.touchIndex = (int)mapObject.a().b("unclicktrigger");
            }

            if (mapObject.a().a("unclicktrigger2")) {
                configurator.prevTouchIndex = (int)mapObject.a().b("unclicktrigger2");
            }

            if (mapObject.a().a("defaultclick")) {
                configurator.selected = (boolean)mapObject.a().b("defaultclick");
            }

            if (mapObject.a().a("speedMul")) {
                configurator.touchTime = (float)mapObject.a().b("speedMul");
            }

            if (mapObject.a().a("destroy")) {
                configurator.hovered = (boolean)mapObject.a().b("destroy");
            }

            // The config is stored on the body so the contact handler can reach it from a contact.
            body.z(configurator);

            circleShape.a();

            int trigId = (int)mapObject.a().b("id");
            triggers.put(trigId, configurator);
        }
    }

    /**
     * Old state must be torn down before the new World is created. The contact handler is cleared
     * first so no queued events point at destroyed bodies.
     */
    public void loadLevel(int mapNumber, com.badlogic.gdx.graphics.g2d.g spriteBatch, LevelLoader.TypeListener typeListener) {
        if (world != null) {
            contactHandler.clearTriggerEvents();
            contactHandler.reset();
            contactHandler.clearHit();
            map.dispose();
            world.dispose();

            // Assets are released only when switching to another level. Restarting the same level
            // keeps them.
            if (currentLevel != mapNumber)
                RunnerGame.assetLoader.g();

            levelData.updateEntities();
        }

        game.trackEvent("runnerball2", "level_" + mapNumber, "level_" + mapNumber);
        currentLevel = mapNumber;
        maxX = 0f;
        // Reset high so that the first tile's row always becomes the new minimum.
        levelEndX = 10280f;
        anchorId = -1;
        anchors.clear();
        joints.clear();
        triggers.clear();
        pendingJoints.clear();
        pictures.clear();
        // Gravity is -9.81 in world units, where 1 unit is 100 map pixels.
        world = new World(new Vector2(0f, -9.81f), false);
        world.u(true);
        // The ground must exist before buildLevel(), because loadWheel() falls back to groundBody.
        createGround();
        buildLevel(mapNumber, spriteBatch, typeListener);
    }

    /**
     * Linear search through every layer. Returns null when no entity claims the body.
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
     * The order matters. Connect points create the anchors that entities and the player's
     * surroundings refer to. Triggers must exist before loadLogicObjects(), because killtriggers
     * look them up. Polygon and entity joints must exist before gears read them from joints.
     */
    void buildLevel(int mapIndex, com.badlogic.gdx.graphics.g2d.g spriteBatch, LevelLoader.TypeListener typeListener) {
        loadMap(mapIndex, spriteBatch, typeListener);
        loadConnectPoints();

        player = createPlayer(0);

        loadTriggers();
        loadPolygons();
        loadEntities();
        loadLogicObjects();
    }

    void loadObjects(int layerIndex, MapObjects objects, LevelLoader.TypeListener typeListener) {
        for (MapObject mapObject : objects) {
            levelData.addShape(layerIndex, mapObject, typeListener);
        }
    }

    /**
     * Tries the "summer_" map first, then "runner_". If both fail, the stack trace is printed,
     * Gdx.a.e() is called and this returns with map unset.
     */
    void loadMap(int mapIndex, com.badlogic.gdx.graphics.g2d.g spriteBatch, LevelLoader.TypeListener typeListener) {
        TileMapLoader mapLoader = new TileMapLoader();

        try {
            map = mapLoader.load("maps/summer_" + mapIndex + ".tmx");
        } catch (Exception e) {
            try {
                map = mapLoader.load("maps/runner_" + mapIndex + ".tmx");
            } catch (Exception e2) {
                e2.printStackTrace();
                Gdx.a.e();
                return;
            }

        }
        fullRestart = false;
        ignoreAfterNewPoint = false;

        enemyMinus = 0;
        if (map.getProperties().a("fullrestart"))
            fullRestart = (boolean)map.getProperties().b("fullrestart");

        if (map.getProperties().a("ignoreafternewpoint"))
            ignoreAfterNewPoint = (boolean)map.getProperties().b("ignoreafternewpoint");

        if (map.getProperties().a("enemyminus"))
            enemyMinus = (int)map.getProperties().b("enemyminus");

        // Tile width is cast through int, so fractional sizes are dropped.
        tileSize = (int)map.getProperties().b("tilewidth");
        // A provisional width only. It is replaced by levelData.finishX once all layers are
        // loaded.
        levelWidth = (int)map.getProperties().b("width") * tileSize;

        if (mapRenderer != null)
            mapRenderer.dispose();

        mapRenderer = new TileMapRenderer(map, spriteBatch);

        LayerList layers = map.getLayers();
        prepareLayers(layers.getCount(), spriteBatch);

        // The contact handler is built before any layer loads, so bodies created while loading
        // already report to it.
        contactHandler = new ContactHandler(game, levelData.bodies);
        world.t(contactHandler);

        for (int i = 0; i < layers.getCount(); ++i) {
            Layer layer = layers.get(i);

            // Layer indices recorded here let render() draw the player and the button backgrounds
            // at the right depth.
            if (layer.getName().equals("ball")) {
                ballIndex = i;
            }

            if (layer.getName().equals("buttonback")) {
                buttonBackIndex = i;
            }

            loadLayer(i, layer, typeListener);
        }

        levelWidth = levelData.finishX;
    }

    /**
     * Every layer gets a fresh entity list, even tile layers that create no entities, so layer
     * indices stay aligned with map layers.
     */
    void loadLayer(int layerIndex, Layer mapLayer, LevelLoader.TypeListener typeListener) {
        levelData.layers[layerIndex] = new Array<BaseEntity>();

        if (mapLayer instanceof TileLayer) {
            String collisionType = mapLayer.getName();
            float shade = 0f;
            if (mapLayer.getProperties().a("dy"))
                shade = (float)mapLayer.getProperties().b("dy");

            boolean renderObjects = true;
            if (mapLayer.getProperties().a("picturesonly"))
                renderObjects = (boolean)mapLayer.getProperties().b("picturesonly");

            boolean isBoundaryLayer = false;
            if (mapLayer.getProperties().a("fullsize"))
                isBoundaryLayer = (boolean)mapLayer.getProperties().b("fullsize");

            // These two layer names always collide and never render their objects, whatever their
            // properties say.
            if (collisionType.equals("zero") || collisionType.equals("fullsizetile")) {
                isBoundaryLayer = true;
                renderObjects = false;
            }

            if (isBoundaryLayer) {
                // The "zero" layer always uses shade 0.2, overriding any "dy" value.
                if (collisionType.equals("zero"))
                    shade = 0.2f;

                // Collision tiles use category 2 and type "grass", whatever the layer is called.
                createGroundFixtures((TileLayer)mapLayer, (short) 2, "grass", tileSize / 100f * shade, false);
            } else {
                computeBounds((TileLayer)mapLayer);
                if (!renderObjects && mapLayer.getObjects().getCount() > 0) {
                    loadObjects(layerIndex, mapLayer.getObjects(), typeListener);
                }
            }
        } else {
            loadObjects(layerIndex, mapLayer.getObjects(), typeListener);
        }
    }

    /**
     * Despite its name, this builds a prismatic joint along (gravityX, gravityY), limited to 0 to
     * 0.15 world units (15 px). The motor speed is force * -0.1, so the default spring multiplier
     * of 1 gives -0.1.
     */
    void createRevoluteJoint(Body bodyA, int entityId, Body bodyB, Vector2 wsAnchor, float gravityX, float gravityY, boolean useMotor, float force) {
        PrismaticJointDef revoluteJointDef = new PrismaticJointDef();
        revoluteJointDef.a(bodyA, bodyB, wsAnchor, new Vector2(gravityX, gravityY));

        revoluteJointDef.i = true;
        revoluteJointDef.k = 0.15f;
        revoluteJointDef.j = 0f;

        revoluteJointDef.d = false;

        revoluteJointDef.l = useMotor;
        revoluteJointDef.n = force * -0.1f;
        revoluteJointDef.m = 0.5f;

        if (useMotor) {
            bodyA.s(true);
        }

        bodyA.t(true);

        Joint wheelJoint = world.f(revoluteJointDef);
        joints.put(entityId, wheelJoint);
    }

    /**
     * Finds the entity by identity, not equals(). Returns -1 when it is in no layer.
     */
    int findEntityLayer(BaseEntity entity) {
        int layerIndex = 0;
        for (Array<BaseEntity> layerEntities : levelData.layers) {
            if (layerEntities.l(entity, true)) {
                return layerIndex;
            }

            layerIndex++;
        }

        return -1;
    }

    /**
     * spawnIndex must be a valid spawn point index. There is no fallback here, unlike
     * createPlayer().
     */
    public void resetPlayer(SpikedBall player, int spawnIndex) {
        Body playerBody = player.body;
        rotateBodyAround(playerBody, levelData.spawnPoints.get(spawnIndex).getX() / 100f, levelData.spawnPoints.get(spawnIndex).getY() / 100f - 1f * ballSize / 100f,
            ballSize / 100f, ballSize / 100f, 0f);

        // Motion is cleared after the teleport so the ball does not carry over its old speed.
        player.body.v(0f, 0f);
        player.body.r(0f);

        player.stopTimer();
    }

    /**
     * Limits are in radians. When a motor is wanted, it drives toward the limit that is not zero:
     * +3 when maxAngle is 0, otherwise -3. Its strength is 0.3 of motorForce.
     */
    void createLimitedRevoluteJoint(Body bodyA, int entityId, Body bodyB, Vector2 wsAnchor, float minAngle, float maxAngle, float motorForce) {
        RevoluteJointDef revoluteJointDef = new RevoluteJointDef();
        revoluteJointDef.a(bodyA, bodyB, wsAnchor);

        revoluteJointDef.d = false;
        revoluteJointDef.h = true;

        revoluteJointDef.j = maxAngle;
        revoluteJointDef.i = minAngle;

        if (motorForce > 0f) {
            revoluteJointDef.k = true;

            if (maxAngle == 0f)
                revoluteJointDef.l = 3f;
            else
                revoluteJointDef.l = -3f;

            revoluteJointDef.m = motorForce * 0.3f;
        }

        Joint wheelJoint = world.f(revoluteJointDef);
        joints.put(entityId, wheelJoint);
    }

    /**
     * Negative ids are ignored. A trigger with the id wins over a button with the same id.
     */
    void resetTrigger(int triggerIndex) {
        if (triggerIndex >= 0) {
            LevelConfig trigger = triggers.get(triggerIndex);
            if (trigger != null) {
                trigger.selected = false;
            } else {
                Button button = pictures.get(triggerIndex);
                if (button != null)
                    button.pressed = false;
            }
        }
    }

    /**
     * A button fires every frame in which it qualifies. A pressed one-click button (flipped) is
     * skipped. A button that is not pressed is skipped unless highlighted is set.
     */
    void updatePictures() {
        Iterator<Button> it = pictures.values().iterator();
        while (it.hasNext()) {
            Button button = it.next();
            if (button.pressed && button.flipped)
                continue;

            if (!button.isTriggered())
                continue;

            if (!button.pressed && !button.highlighted)
                continue;

            if (levelData.bodies.get(button.buttonId) != null) {
                levelData.bodies.get(button.buttonId).s(true);
            }

            // Passes -1 as acceleration scale, so activateTarget() toggles rather than only
            // enabling.
            activateTarget(button.buttonId, button.hovered, button.enabled, -1f, button.group);

            if (button.label != null) {
                RunnerGame.playSoundByName(button.label);
            }
        }
    }

    /**
     * joints.get(link.index) must be a RevoluteJoint. loadHingeSpring() creates it under that same
     * id before adding the link.
     */
    void updateWheelLinks() {
        Iterator<AngleTrigger> it = pendingJoints.iterator();
        while (it.hasNext()) {
            AngleTrigger link = it.next();
            if (link.checkCrossing()) {
                // A crossing with a target fires it and skips the motor update for that frame.
                if (link.direction >= 0) {
                    if (levelData.bodies.get(link.direction) != null) {
                        levelData.bodies.get(link.direction).s(true);
                    }

                    activateTarget(link.direction, link.fired, link.wasActive, -1f, -1);
                    continue;
                }
            }

            // Outside a firing crossing, the motor pushes back toward the side the lever is on.
            // That gives the switch a spring-like snap.
            if (link.isAboveMid()) {
                ((RevoluteJoint)joints.get(link.index)).e(-3f);
            } else {
                ((RevoluteJoint)joints.get(link.index)).e(3f);
            }
        }
    }

    /**
     * A due timer whose target is a trigger runs that trigger's full config. Otherwise it drives
     * the target directly, passing its threshold as the acceleration scale and its done flag as
     * the direction.
     */
    void updateTimers(float deltaTime) {
        Iterator<Timer> it = timers.values().iterator();
        while (it.hasNext()) {
            Timer tmr = it.next();
            if (tmr.update(deltaTime)) {
                LevelConfig config = triggers.get(tmr.targetId);

                if (config != null)
                    activate(config);
                else {
                    activateTarget(tmr.targetId, false, tmr.done, tmr.threshold, -1);
                }
            }
        }
    }

    /**
     * handleActivation() gets first say and ends the call when it returns true. After that, the
     * target id is tried as a timer, then a picture, then a joint, and finally a body's entity.
     * Only the first match is acted on. resetTrigger(onTouchTarget) runs afterwards in every case
     * except the early return.
     */
    void activateTarget(int entityIndex, boolean instantaneous, boolean direction, float accelerationScale, int onTouchTarget) {
        if (handleActivation(entityIndex, instantaneous, direction, accelerationScale, onTouchTarget)) {
            return;
        }

        if (timers.containsKey(entityIndex)) {
            Timer tmr = (Timer)timers.get(entityIndex);
            tmr.toggle();
        } else if (levelData.pictures.containsKey(entityIndex)) {
            BodySprite bodySprite = levelData.pictures.get(entityIndex);
            bodySprite.active = !bodySprite.active;
        } else {
            Joint joint = (Joint)joints.get(entityIndex);

            if (joint != null) {
                // instantaneous destroys the joint and drops it from joints. Later activations of
                // this id then fall through to the body branch.
                if (instantaneous) {
                    Body entityToDisable = levelData.bodies.get(entityIndex);
                    if (entityToDisable != null && entityToDisable.o()) {
                        entityToDisable.t(false);
                    }

                    world.p(joint);
                    joints.remove(entityIndex);
                } else if (joint.getClass() == RevoluteJoint.class) {
                    Body entityToDisable = levelData.bodies.get(entityIndex);
                    if (entityToDisable != null && entityToDisable.o()) {
                        entityToDisable.t(false);
                    }

                    // Only callers passing a scale >= 0 (timers) rescale the speed, and only while
                    // the motor is already on.
                    if (accelerationScale >= 0f) {
                        RevoluteJoint rotateNew = (RevoluteJoint)joint;
                        if (rotateNew.d()) {
                            rotateNew.e(rotateNew.c() * accelerationScale);
                        }
                    }

                    // With a direction or a scale, the motor is only switched on, never off. A
                    // plain activation toggles it.
                    if (direction || accelerationScale >= 0f) {
                        if (((RevoluteJoint)joint).d()) {

                        } else {
                            RevoluteJoint rotateNew = (RevoluteJoint)joint;
                            rotateNew.b(!rotateNew.d());
                        }
                    } else {
                        RevoluteJoint rotateNew = (RevoluteJoint)joint;
                        rotateNew.b(!rotateNew.d());
                    }

                    // direction reverses the motor speed each time it is applied while the motor
                    // runs.
                    if (direction) {
                        RevoluteJoint rotateNew = (RevoluteJoint)joint;
                        if (rotateNew.d())
                            rotateNew.e(-rotateNew.c());
                    }
                } else if (joint.getClass() == PrismaticJoint.class) {
                    if (accelerationScale >= 0f) {
                        PrismaticJoint rotateNew = (PrismaticJoint)joint;
                        // Unlike the revolute branch, a scale of exactly 1 is skipped here.
                        if (rotateNew.d() && accelerationScale != 1f) {
                            rotateNew.e(rotateNew.c() * accelerationScale);
                        }
                    }

                    if (direction || accelerationScale >= 0f) {
                        if (((PrismaticJoint)joint).d()) {

                        } else {
                            PrismaticJoint rotateNew = (PrismaticJoint)joint;
                            rotateNew.b(!rotateNew.d());
                        }
                    } else {
                        PrismaticJoint rotateNew = (PrismaticJoint)joint;
                        rotateNew.b(!rotateNew.d());
                    }

                    if (direction) {
                        PrismaticJoint rotateNew = (PrismaticJoint)joint;
                        if (rotateNew.d())
                            rotateNew.e(-rotateNew.c());
                    }
                }
            } else {
                // Ids that are neither timer, picture nor joint toggle the entity stored on the
                // body, if it is one of these three types.
                Body targetBody = levelData.bodies.get(entityIndex);
                if (targetBody != null) {
                    Object target = targetBody.l();
                    if (target instanceof PathMover)
                        ((PathMover)target).toggle();
                    else if (target instanceof MovingEntity)
                        ((MovingEntity)target).toggle();
                    else if (target instanceof Tile) {
                        Tile tile = (Tile)target;
                        tile.active = !tile.active;
                    }
                }
            }
        }

        resetTrigger(onTouchTarget);
    }

    void activate(LevelConfig trigger) {
        activateTarget(trigger.index, trigger.hovered, trigger.collected, trigger.touchTime, trigger.touchIndex);
    }

    public void addEntity(BaseEntity entity, int layerIndex) {
        levelData.layers[layerIndex].a((BaseEntity)entity);
    }

    public void addEntityToLast(BaseEntity entity) {
        levelData.layers[levelData.layers.length - 1].a(entity);
    }

    /**
     * Goes through the bodies the contact handler queued for removal, then clears the queue. Only
     * entities reporting shouldRemove() are handed to the listener. Only those can fire a
     * killtrigger linked to their id.
     */
    public void collectPickups(BodyPickupListener pickupListener) {
        Array<Body> pendingBodies = contactHandler.getBodiesToRemove();
        for (int bodyIndex = 0; bodyIndex < pendingBodies.c_3; bodyIndex++) {
            Body pickupBody = pendingBodies.get(bodyIndex);
            int onPickupTrigger = -1;

            if (pickupBody.l() instanceof BaseEntity) {
                BaseEntity userData = (BaseEntity)pickupBody.l();

                if (userData.shouldRemove()) {
                    onPickupTrigger = userData.getId();
                    pickupListener.onPickup(pickupBody, findEntityLayer(userData));
                    pickupBody.q(false);
                }

                if (onPickupTrigger >= 0) {
                    if (linkedTriggers.containsKey(onPickupTrigger)) {
                        LevelConfig trigger = linkedTriggers.get(onPickupTrigger).getEntity();
                        activate(trigger);
                    }
                }
            }
        }

        pendingBodies.clear();
    }

    public void updateWater(Body playerBody) {
        Array<Body> waterBodies = contactHandler.getWaterBodies();
        boolean isSubmerged = false;
        for (int waterIndex = 0; waterIndex < waterBodies.c_3; waterIndex++) {
            Body waterBody = levelData.bodies.get(waterIndex);

            BaseEntity entity = findEntity(waterBody);

            if (entity instanceof WaterEntity) {
                WaterEntity waterEntity = (WaterEntity)entity;
                waterEntity.onContact();
            } else if (waterBody == playerBody) {
                isSubmerged = true;
            }
        }

        // The sound plays only on the frame the player enters water, not while it stays in.
        if (isSubmerged && inWater == false) {
            RunnerGame.playSoundByName("water");
        }

        inWater = isSubmerged;
    }

    /**
     * Creates a static anchor at the lift body's position with id anchorId + 1000, then slides the
     * body along (movex, movey) relative to groundBody. Limits are given in pixels: uplimit 200
     * and downlimit 50 become 2.0 and -0.5.
     */
    void loadLift(MapObject object) {
        int entityId = (int)object.a().b("id");
        Body body = levelData.bodies.get(entityId);
        int connectionId = anchorId + 1000;

        createAnchor(body.m().b, body.m().c, connectionId, -1);
        // createAnchor() always sets anchorId, so these two checks only guard against an empty
        // anchors entry.
        if (anchorId < 0)  {
            return;
        }

        BodyVelocity anchorData = anchors.get(anchorId);
        if (anchorData == null) {
            return;
        }

        float movementX = 0f;
        if (object.a().a("movex")) {
            movementX = (float)object.a().b("movex");
        }

        float movementY = 0f;
        if (object.a().a("movey")) {
            movementY = (float)object.a().b("movey");
        }

        PrismaticJointDef liftDef = new PrismaticJointDef();
        liftDef.a(groundBody, body, anchorData.getAnchor(), new Vector2(movementX, movementY));

        if (object.a().a("enablelimit"))
            liftDef.i = (boolean)object.a().b("enablelimit");

        if (liftDef.i) {
            float upLimit = 0f;
            if (object.a().a("uplimit"))
                upLimit = (float)object.a().b("uplimit");

            float downLimit = 0f;
            if (object.a().a("downlimit"))
                downLimit = (float)object.a().b("downlimit");

            liftDef.k = upLimit / 100f;
            liftDef.j = -downLimit / 100f;

            liftDef.d = false;
        }

        if (object.a().a("motor"))
            liftDef.l = (boolean)object.a().b("motor");

        if (object.a().a("motorspeed"))
            liftDef.n = (float)object.a().b("motorspeed");

        if (object.a().a("motorpower"))
            liftDef.m = (float)object.a().b("motorpower");

        // The body state is set before the joint is created, matching the other motorised loaders.
        if (liftDef.l) {
            body.s(true);
        }

        body.t(true);

        Joint liftJoint = world.f(liftDef);
        joints.put((int)object.a().b("id"), liftJoint);
    }

    /**
     * Attaches the picture to its "connectto" body using that entity's size. Ids <= 0 are ignored.
     */
    void loadPicture(MapObject object) {
        int pictureId = (int)object.a().b("id");
        BodySprite sprite = levelData.pictures.get(pictureId);

        if (object.a().a("connectto")) {
            int arrowId = (int)object.a().b("connectto");

            if (arrowId > 0) {
                Body arrowBody = levelData.bodies.get(arrowId);
                BaseEntity object2 = findEntity(arrowBody);
                sprite.attachBody(arrowBody, object2.getWidth(), object2.getHeight());
            }
        }
    }

    /**
     * Releases both shaders and the renderer, then the assets, then the map and world when
     * present. levelData.updateEntities() runs last.
     */
    public void dispose() {
        underwaterShader.dispose();
        shader.dispose();
        mapRenderer.dispose();
        RunnerGame.assetLoader.g();

        if (map != null)
            map.dispose();

        if (world != null)
            world.dispose();

        levelData.updateEntities();
    }

    /**
     * Links the body to its "connectto" body at the latter's position. The joint is stored under
     * the object's own id.
     */
    void loadPolygonJoint(MapObject object) {
        int bodyId = (int)object.a().b("id");

        Body body = levelData.bodies.get(bodyId);

        if (object.a().a("connectto")) {
            int arrowId = (int)object.a().b("connectto");
            if (arrowId > 0) {
                Body arrowBody = levelData.bodies.get(arrowId);

                if (arrowBody != null) {
                    com.badlogic.gdx.physics.box2d.joints.j jointDef = new com.badlogic.gdx.physics.box2d.joints.j();

                    jointDef.d = false;

                    jointDef.a(body, arrowBody, arrowBody.m());
                    Joint wheelJoint = world.f(jointDef);
                    joints.put((int)object.a().b("id"), wheelJoint);
                }
            }
        }
    }

    /**
     * Ties the rope's ends to other bodies. "connectstart" joins the last segment, with its local
     * anchor offset +width / 100. "connectend" joins the first segment, offset -width / 100. An
     * anchor id is tried before a body id. The joints are stored under the attached id, not the
     * rope's.
     */
    void loadRope(MapObject object) {
        int segments = (int)object.a().b("id");
        Rope rope = levelData.ropes.get(segments);

        if (object.a().a("connectstart")) {
            int attachId = (int)object.a().b("connectstart");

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
                    localAnchor = attachBody.m();
                }

                RevoluteJointDef jointDef = new RevoluteJointDef();

                Entity lastSegment = rope.getLastSegment();
                jointDef.e.c = rope.getSegmentWidth(lastSegment) / 100f;

                jointDef.f_3.m(attachBody.g(localAnchor));
                jointDef.b = rope.getSegmentBody(lastSegment);
                jointDef.c = attachBody;

                jointDef.d = false;

                if (object.a().a("motor"))
                    jointDef.k = (boolean)object.a().b("motor");

                if (object.a().a("motorspeed"))
                    jointDef.l = (float)object.a().b("motorspeed");

                if (object.a().a("motorpower"))
                    jointDef.m = (float)object.a().b("motorpower");

                if (object.a().a("enablelimit"))
                    jointDef.h = (boolean)object.a().b("enablelimit");

                float lowerLimit = 0f;
                if (object.a().a("uplimit"))
                    lowerLimit = (float)object.a().b("uplimit");

                float upperLimit = 0f;
                if (object.a().a("downlimit"))
                    upperLimit = (float)object.a().b("downlimit");

                // uplimit goes to one limit field and downlimit to the other, used as given
                // without any degree-to-radian conversion.
                jointDef.j = lowerLimit;
                jointDef.i = upperLimit;

                Joint fixedJoint = world.f(jointDef);
                joints.put(attachId, fixedJoint);
            }
        }

        if (object.a().a("connectend")) {
            int attachId = (int)object.a().b("connectend");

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
                    localAnchor = attachBody.m();
                }

                RevoluteJointDef jointDef = new RevoluteJointDef();

                Entity firstSegment = rope.getFirstSegment();
                jointDef.e.c = -rope.getSegmentWidth(firstSegment) / 100f;

                jointDef.f_3.m(attachBody.g(localAnchor));
                jointDef.b = rope.getSegmentBody(firstSegment);
                jointDef.c = attachBody;

                jointDef.d = false;

                if (object.a().a("motor"))
                    jointDef.k = (boolean)object.a().b("motor");

                if (object.a().a("motorspeed"))
                    jointDef.l = (float)object.a().b("motorspeed");

                if (object.a().a("motorpower"))
                    jointDef.m = (float)object.a().b("motorpower");

                if (object.a().a("enablelimit"))
                    jointDef.h = (boolean)object.a().b("enablelimit");

                float lowerLimit = 0f;
                if (object.a().a("uplimit"))
                    lowerLimit = (float)object.a().b("uplimit");

                float upperLimit = 0f;
                if (object.a().a("downlimit"))
                    upperLimit = (float)object.a().b("downlimit");

                jointDef.j = lowerLimit;
                jointDef.i = upperLimit;

                Joint fixedJoint = world.f(jointDef);
                joints.put(attachId, fixedJoint);
            }
        }
    }

    /**
     * Same link as loadPolygonJoint(), but anchored at this body's own position and not stored in
     * joints, so no trigger can reach it.
     */
    void loadShipJoint(MapObject object) {
        int bodyId = (int)object.a().b("id");
        Body body = levelData.bodies.get(bodyId);

        if (object.a().a("connectto")) {
            int arrowId = (int)object.a().b("connectto");
            if (arrowId > 0) {
                Body arrowBody = levelData.bodies.get(arrowId);

                if (arrowBody != null) {
                    com.badlogic.gdx.physics.box2d.joints.j jointDef = new com.badlogic.gdx.physics.box2d.joints.j();

                    jointDef.d = false;

                    jointDef.a(body, arrowBody, body.m());
                    world.f(jointDef);
                }
            }
        }
    }

    /**
     * Queued trigger contacts are always cleared at the end, even when none passed the checks.
     */
    void processTriggerContacts() {
        Array<ContactHandler.TriggerContact> contacts = contactHandler.getTriggerContacts();
        if (contacts.c_3 > 0) {
            for (int contactIndex = 0; contactIndex < contacts.c_3; contactIndex++) {
                ContactHandler.TriggerContact contact = contacts.get(contactIndex);
                LevelConfig trigger = contact.trigger;
                int limitBodyId = trigger.contactLimit;

                // a trigger limited to one body only reacts to that body; one-click triggers fire once
                if ((limitBodyId < 0 || !levelData.bodies.containsKey(limitBodyId)
                        || contact.body == levelData.bodies.get(trigger.contactLimit)) && (!trigger.selected || !trigger.oneClick)) {
                    if (contact.body != null) {
                        contact.body.s(true);
                    }

                    activate(trigger);
                    // Firing a trigger releases its paired trigger ("unclicktrigger2") so the two
                    // act as a toggle pair.
                    resetTrigger(trigger.prevTouchIndex);
                    trigger.selected = true;
                }
            }
        }

        contactHandler.clearTriggerEvents();
    }

    /**
     * The target is tried as an anchor, then as a body, and otherwise the ground. With the ground,
     * the ground is body A, so motor speed and limits apply relative to the static ground.
     */
    void loadWheel(MapObject object) {
        int bodyId = (int)object.a().b("id");
        Body body = levelData.bodies.get(bodyId);

        if (object.a().a("connectto")) {
            int arrowId = (int)object.a().b("connectto");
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

                    if (arrowBody == groundBody)
                        jointDef.a(arrowBody, body, body.m());
                    else
                        jointDef.a(body, arrowBody, body.m());

                    jointDef.d = false;

                    if (object.a().a("motor"))
                        jointDef.k = (boolean)object.a().b("motor");

                    if (object.a().a("motorspeed"))
                        jointDef.l = (float)object.a().b("motorspeed");

                    if (object.a().a("motorpower"))
                        jointDef.m = (float)object.a().b("motorpower");

                    if (jointDef.k) {
                        body.s(true);
                    }

                    if (object.a().a("enablelimit"))
                        jointDef.h = (boolean)object.a().b("enablelimit");

                    float upLimit = 0f;
                    if (object.a().a("uplimit"))
                        upLimit = (float)object.a().b("uplimit");

                    float downLimit = 0f;
                    if (object.a().a("downlimit"))
                        downLimit = (float)object.a().b("downlimit");

                    jointDef.j = upLimit;
                    jointDef.i = downLimit;
                    jointDef.d = false;

                    Joint wheelJoint = world.f(jointDef);
                    joints.put((int)object.a().b("id"), wheelJoint);
                }
            }
        }
    }

    /**
     * Only anchors give a revolute hinge at the anchor point. A plain body id gets the other joint
     * type, placed at this body's position.
     */
    void loadWood(MapObject object) {
        int bodyId = (int)object.a().b("id");
        Body body = levelData.bodies.get(bodyId);

        if (object.a().a("connectto")) {
            int arrowId = (int)object.a().b("connectto");
            if (arrowId > 0) {
                Body arrowBody = null;
                BodyVelocity anchorData = anchors.get(arrowId);
                if (anchorData != null)
                    arrowBody = anchorData.getBody();

                if (arrowBody != null) {
                    RevoluteJointDef jointDef = new RevoluteJointDef();

                    jointDef.a(body, anchorData.getBody(), anchorData.getAnchor());

                    jointDef.d = false;

                    if (object.a().a("motor"))
                        jointDef.k = (boolean)object.a().b("motor");

                    if (object.a().a("motorspeed"))
                        jointDef.l = (float)object.a().b("motorspeed");

                    if (object.a().a("motorpower"))
                        jointDef.m = (float)object.a().b("motorpower");

                    if (jointDef.k) {
                        body.s(true);
                    }

                    if (object.a().a("enablelimit"))
                        jointDef.h = (boolean)object.a().b("enablelimit");

                    float upLimit = 0f;
                    if (object.a().a("uplimit"))
                        upLimit = (float)object.a().b("uplimit");

                    float downLimit = 0f;
                    if (object.a().a("downlimit"))
                        downLimit = (float)object.a().b("downlimit");

                    jointDef.j = upLimit;
                    jointDef.i = downLimit;

                    Joint wheelJoint = world.f(jointDef);
                    joints.put((int)object.a().b("id"), wheelJoint);
                } else {
                    Body arrowBody2 = levelData.bodies.get(arrowId);
                    if (arrowBody2 != null) {
                        com.badlogic.gdx.physics.box2d.joints.j jointDef = new com.badlogic.gdx.physics.box2d.joints.j();

                        jointDef.d = false;

                        jointDef.a(body, arrowBody2, body.m());
                        Joint wheelJoint = world.f(jointDef);
                        joints.put((int)object.a().b("id"), wheelJoint);
                    }
                }
            }
        }
    }

    /**
     * anchorIndex is unused here. The joint is not stored in joints, so nothing can toggle it.
     */
    void createWeldJoint(int anchorIndex, Body attachBody, Body bindBody, Vector2 attachPoint) {
        RevoluteJointDef jointDef = new RevoluteJointDef();
        jointDef.d = false;

        jointDef.a(attachBody, bindBody, attachPoint);
        world.f(jointDef);
    }

    /**
     * Updates maxX and levelEndX from a non-collision layer with the same rule as
     * createGroundFixtures(), but creates no bodies.
     */
    void computeBounds(TileLayer collisionLayer) {
        for (float row = 0; row < collisionLayer.getHeight(); ++row) {
            for (float col = 0; col < collisionLayer.getWidth(); ++col) {
                TileLayer.Cell cell = collisionLayer.getCell((int)col, (int)row);

                if (cell != null && cell.getTile() != null) {
                    float worldY = row * tileSize;

                    if (worldY + tileSize + 320f > maxX) {
                        maxX = worldY + tileSize + 320f;
                    }

                    if (worldY < levelEndX)
                        levelEndX = worldY + 1f;
                }
            }

        }
    }

    /**
     * The view rectangle is the camera position plus or minus the half world size and is used to
     * cull drawing. accumulator 0 draws the player as-is. Otherwise drawScaled() uses frameDelta
     * and the batch colour is set back to Color.e afterwards.
     */
    public void render(com.badlogic.gdx.graphics.g2d.g spriteBatch, com.badlogic.gdx.graphics.j gameCamera, SpikedBall leader, float accumulator, float frameDelta) {
        Vector3 cameraPos = gameCamera.a;
        float left = cameraPos.b - RunnerGame.halfWorldWidth * 1f;
        float right = cameraPos.b + RunnerGame.halfWorldWidth * 1f;
        float bottom = cameraPos.c - RunnerGame.worldCenterY * 1f;
        float top = cameraPos.c + RunnerGame.worldCenterY * 1f;

        mapRenderer.setView(gameCamera);
        spriteBatch.z();

        // Without a "buttonback" layer, buttons not flagged by "renderthislayer" are drawn under
        // everything.
        for (Button button : pictures.values()) {
            if (!button.clicked && buttonBackIndex < 0)
                button.drawAlways(spriteBatch, left, right, bottom, top);
        }

        int i = 0;
        boolean drewBall = false;
        for (Layer layer : map.getLayers()) {
            if (layer.getClass() == TileLayer.class) {
                mapRenderer.renderTileLayer((TileLayer)layer);
            } else {
                // With a "buttonback" layer, the same buttons are drawn at that layer's depth
                // instead.
                if (buttonBackIndex == i) {
                    for (Button button : pictures.values()) {
                        if (!button.clicked)
                            button.drawAlways(spriteBatch, left, right, bottom, top);
                    }
                }

                if (layer.getName().equals("ball")) {
                    if (leader != null) {
                        if (accumulator == 0f) {
                            leader.draw(spriteBatch);
                        } else {
                            leader.drawScaled(spriteBatch, frameDelta);
                            spriteBatch.g(Color.e);
                        }
                    }
                    drewBall = true;
                }

                levelData.drawLayer(spriteBatch, i, left, right, bottom, top);
            }

            ++i;
        }

        spriteBatch.b();

        // A map without a "ball" layer still shows the player, drawn last in a second batch pass
        // on top of everything.
        if (drewBall == false) {
            spriteBatch.B(gameCamera.f);
            spriteBatch.z();

            if (leader != null) {
                if (accumulator == 0f) {
                    leader.draw(spriteBatch);
                } else {
                    leader.drawScaled(spriteBatch, frameDelta);
                }
            }

            spriteBatch.b();
        }
    }

    /**
     * Without "wheelconnect", this uses the non-revolute joint type. Both variants sit at the
     * body's position. A target found neither as anchor nor body stops the load.
     */
    void loadBulova(MapObject object) {
        int bodyId = (int)object.a().b("id");
        Body body = levelData.bodies.get(bodyId);

        if (object.a().a("connectto")) {
            int arrowId = (int)object.a().b("connectto");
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
                if (object.a().a("wheelconnect"))
                    hingeJoint = (boolean)object.a().b("wheelconnect");

                if (hingeJoint) {
                    RevoluteJointDef jointDef = new RevoluteJointDef();

                    jointDef.a(body, arrowBody, body.m());

                    jointDef.d = false;
                    Joint wheelJoint = world.f(jointDef);

                    joints.put((int)object.a().b("id"), wheelJoint);
                } else {
                    com.badlogic.gdx.physics.box2d.joints.j jointDef = new com.badlogic.gdx.physics.box2d.joints.j();

                    jointDef.d = false;
                    jointDef.a(body, arrowBody, body.m());
                    Joint wheelJoint = world.f(jointDef);

                    joints.put((int)object.a().b("id"), wheelJoint);
                }
            }
        }
    }

    /**
     * The slide anchor is one third of the height below the body centre: height 90 gives 0.3 units
     * down. With no "movewith" body, a fresh static anchor is created at that point.
     */
    void loadButton(MapObject object) {
        int entityId = (int)object.a().b("id");
        Body body = levelData.bodies.get(entityId);
        float width = (float)object.a().b("width");
        float height = (float)object.a().b("height");

        Vector2 anchor = new Vector2(0f, -height / 3f / 100f);
        Vector2 connectionPoint = body.n(anchor);

        int arrowId = -1;
        if (object.a().a("movewith")) {
            arrowId = (int)object.a().b("movewith");
        }

        Body arrowBody = null;
        if (arrowId >= 0) {
            arrowBody = levelData.bodies.get(arrowId);
        }

        if (arrowBody == null) {
            createAnchor(connectionPoint.b, connectionPoint.c, anchorId + 1000, -1);
            arrowBody = anchors.get(anchorId).getBody();
        }

        // The axis starts as straight up (0, 1) and is then adjusted by the body before being
        // passed as the slide direction.
        anchor.b = 0f;
        anchor.c = 1f;
        anchor.j(body.d());

        boolean useMotor = false;
        if (object.a().a("spring"))
            useMotor = (boolean)object.a().b("spring");

        float springForce = 1f;
        if (object.a().a("springspeedmul"))
            springForce = (float)object.a().b("springspeedmul");

        createRevoluteJoint(body, entityId, arrowBody, connectionPoint, anchor.b, anchor.c, useMotor, springForce);

        // The cast assumes the body's entity is a Button. A null result skips the configuration.
        Button button = (Button)findEntity(body);
        if (button != null) {
            if (object.a().a("unclicktrigger"))
                button.group = (int)object.a().b("unclicktrigger");

            if (object.a().a("connectto")) {
                int arrowId2 = (int)object.a().b("connectto");

                boolean instantaneous = false;
                if (object.a().a("reverse"))
                    instantaneous = (boolean)object.a().b("reverse");

                if (object.a().a("oneclick"))
                    button.flipped = (boolean)object.a().b("oneclick");

                if (object.a().a("unclick"))
                    button.highlighted = (boolean)object.a().b("unclick");

                if (object.a().a("destroy"))
                    button.hovered = (boolean)object.a().b("destroy");

                if (object.a().a("sound"))
                    button.label = (String)object.a().b("sound");

                if (object.a().a("renderthislayer"))
                    button.clicked = (boolean)object.a().b("renderthislayer");

                // Only buttons with a "connectto" target are registered for updatePictures() and
                // render().
                button.configure(arrowId2, instantaneous, 10f);
                pictures.put((int)object.a().b("id"), button);
            }
        }
    }

    /**
     * A parent id of 0 or less, or an unknown id, makes a static anchor. Otherwise the anchor is
     * dynamic and hinged to the parent, and the stored record points at the parent body so joints
     * attach to it. anchorId is updated last; callers read anchors.get(anchorId) right after.
     */
    void createAnchor(float x, float y, int anchorIndex, int parentIndex) {
        BodyDef bdef = new BodyDef();
        FixtureDef fdef = new FixtureDef();

        Body parent = null;
        if (parentIndex > 0) {
            parent = levelData.bodies.get(parentIndex);
        }

        if (parent == null) {
            bdef.a = BodyDef.BodyType.StaticBody;
        } else {
            bdef.a = BodyDef.BodyType.DynamicBody;
        }

        bdef.b.l(x, y);

        Body ball2 = world.e(bdef);

        Shape circleShape2 = new CircleShape();
        circleShape2.b(ballSize / 2f / 100f);

        // fdef is filled in but no fixture is created from it, so the anchor body has no shape.
        fdef.a = circleShape2;
        fdef.e = true;

        ball2.s(false);

        circleShape2.a();

        if (parent != null) {
            createWeldJoint(anchorIndex, ball2, parent, ball2.m());
            anchors.put(anchorIndex, new BodyVelocity(parent, ball2.m()));
        } else {
            anchors.put(anchorIndex, new BodyVelocity(ball2, ball2.m()));
        }

        anchorId = anchorIndex;
    }

    /**
     * Entities are stepped before the physics step. Triggers, timers, hinge links and buttons are
     * handled after it, so they react to contacts from this same step. wheelAngle advances 1.5
     * degrees per second at speed 1 and wraps to 0 at 360.
     */
    public void update(float deltaTime) {
        wheelAngle += wheelSpeed * deltaTime * 1.5f;
        if (wheelAngle >= 360f)
            wheelAngle = 0f;

        levelData.stepEntities(deltaTime, player.body);
        // 6 velocity and 6 position iterations per step.
        world.w(deltaTime, 6, 6);

        for (BodySprite bodySprite : levelData.pictures.values()) {
            bodySprite.syncToBody(deltaTime);
        }

        processTriggerContacts();
        updateTimers(deltaTime);
        updateWheelLinks();
        updatePictures();
    }

    void loadConnectPoints() {
        Layer layer = map.getLayers().get("connectpoints");

        if (layer == null)
            return;

        for (MapObject mapObject : layer.getObjects()) {
            float x = (float)mapObject.a().b("x") / 100f;
            float y = (float)mapObject.a().b("y") / 100f;
            int anchorIndex = (int)mapObject.a().b("id");

            int parentBodyIndex = -1;
            if (mapObject.a().a("connectto"))
                parentBodyIndex = (int)mapObject.a().b("connectto");

            createAnchor(x, y, anchorIndex, parentBodyIndex);
        }
    }

    /**
     * Works in pixels: the player position is scaled by 100 to match checkpoint coordinates. The
     * search runs from the last checkpoint backwards and activates at most one per call. It must
     * be near the player, already passed, and further right than the current checkpoint.
     * currentCheckpoint must be a valid index.
     */
    public void checkPoints(Body playerBody, int currentCheckpoint, CheckpointListener pointListener) {
        Vector2 diff = new Vector2();
        float px = playerBody.j().b * 100f;
        float py = playerBody.j().c * 100f;

        for (int i = levelData.spawnPoints.c_3 - 1; i >= 0; --i) {
            Checkpoint point = levelData.spawnPoints.get(i);
            diff.b = point.getX() - px;
            diff.c = point.getY() - py;

            if (diff.f() < 256f) {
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

        for (int i = levelData.finishes.c_3 - 1; i >= 0; --i) {
            FinishFlag finish = levelData.finishes.get(i);
            diff.b = finish.getX() - px;
            diff.c = finish.getY() - py;

            // A finish counts once the player's x plus one ball size passes the flag. It reports
            // through onDeath(), and each flag fires only once.
            if (diff.f() < 256f) {
                if (px + ballSize > finish.getX() && !finish.isActivated()) {
                    finish.activate();
                    pointListener.onDeath();
                    break;
                }
            }
        }
    }

    /**
     * Both bodies' ids must already have joints stored by the entity loaders. That is why gears
     * load in loadLogicObjects(), after loadEntities().
     */
    void loadGear(MapObject object) {
        if (!object.a().a("body1") || !object.a().a("body2")) {
            return;
        }

        int body1Id = (int)object.a().b("body1");
        int body2Id = (int)object.a().b("body2");

        if (body1Id < 0 || body2Id < 0)
            return;

        Body body1 = levelData.bodies.get(body1Id);
        Body body2 = levelData.bodies.get(body2Id);
        if (body1 == null || body2 == null)
            return;

        body1.s(true);
        body2.s(true);

        GearJointDef gearJoint = new GearJointDef();
        gearJoint.e = joints.get(body1Id);
        gearJoint.f_3 = joints.get(body2Id);
        gearJoint.b = body1;
        gearJoint.c = body2;
        gearJoint.d = true;

        if (object.a().a("ratio"))
            gearJoint.g = (float)object.a().b("ratio");

        Joint wheelJoint = world.f(gearJoint);
        joints.put((int)object.a().b("id"), wheelJoint);
    }

    /**
     * Object x and y are in pixels. If "body2" is missing or unknown, a new static body at that
     * point becomes the second body, and its position becomes the hinge point.
     */
    void loadJoint(MapObject object) {
        float anchorX = (float)object.a().b("x") / 100f;
        float anchorY = (float)object.a().b("y") / 100f;
        Vector2 anchor = new Vector2(anchorX, anchorY);

        if (!object.a().a("body1")) {
            return;
        }

        int body1Id = (int)object.a().b("body1");
        if (body1Id < 0)
            return;

        Body body1 = levelData.bodies.get(body1Id);
        if (body1 == null) {
            return;
        }

        Body anchorBody = null;
        if (object.a().a("body2")) {
            int body2Id = (int)object.a().b("body2");
            anchorBody = levelData.bodies.get(body2Id);
        }

        if (anchorBody == null) {
            anchorBody = createAnchorBody(anchorX, anchorY);
            anchor = anchorBody.m();
        } else {
            anchorBody.s(true);
        }

        RevoluteJointDef jointDef = new RevoluteJointDef();
        jointDef.a(body1, anchorBody, anchor);

        jointDef.d = false;

        body1.s(true);

        if (object.a().a("motor"))
            jointDef.k = (boolean)object.a().b("motor");

        if (object.a().a("motorspeed"))
            jointDef.l = (float)object.a().b("motorspeed");

        if (object.a().a("motorpower"))
            jointDef.m = (float)object.a().b("motorpower");

        if (object.a().a("enablelimit"))
            jointDef.h = (boolean)object.a().b("enablelimit");

        float upLimit = 0f;
        if (object.a().a("uplimit"))
            upLimit = (float)object.a().b("uplimit");

        float downLimit = 0f;
        if (object.a().a("downlimit"))
            downLimit = (float)object.a().b("downlimit");

        jointDef.j = upLimit;
        jointDef.i = downLimit;

        Joint wheelJoint = world.f(jointDef);
        joints.put((int)object.a().b("id"), wheelJoint);
    }

    /**
     * Links a pickup id to a trigger, so collectPickups() fires the trigger when that entity is
     * collected. Ids of 0 or less are ignored.
     */
    void loadKillTrigger(MapObject object) {
        int targetId = -1;
        if (object.a().a("connectto"))
            targetId = (int)object.a().b("connectto");

        int triggerId = -1;
        if (object.a().a("trigger"))
            triggerId = (int)object.a().b("trigger");

        if (targetId > 0 && triggerId > 0) {
            LevelConfig configurator = triggers.get(triggerId);

            if (configurator != null) {
                EntityHolder configEntity = new EntityHolder(configurator);
                linkedTriggers.put(targetId, configEntity);
            }
        }
    }

    /**
     * Dispatches on the object's "type". Objects of unknown type or without one are skipped.
     * loadPolygons() and loadLogicObjects() go through the same objects for their own types.
     */
    void loadEntities() {
        LayerList mapLayers = map.getLayers();
        for (int layerCounter = 0; layerCounter < mapLayers.getCount(); ++layerCounter) {
            for (MapObject mapObject : mapLayers.get(layerCounter).getObjects()) {
                if (!mapObject.a().a("type"))
                    continue;

                String type = (String)mapObject.a().b("type");
                if (type.equals("wood")) {
                    loadWood(mapObject);
                } else if (type.equals("shipi")) {
                    loadShipJoint(mapObject);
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
                    loadBulova(mapObject);
                } else if (type.equals("spring")) {
                    loadSpring(mapObject);
                } else if (type.equals("joint")) {
                    loadJoint(mapObject);
                } else if (type.equals("pila")) {
                    loadPila(mapObject);
                } else if (type.equals("platform")) {
                    loadPlatform(mapObject);
                }
            }
        }
    }

    /**
     * With a "path", the body follows that path and no joint is made. Speeds of 0 or less fall
     * back to 1. The body's entity must be a MovingEntity.
     */
    void loadPila(MapObject object) {
        if (object.a().a("path")) {
            int pathIndex = (int)object.a().b("path");
            if (pathIndex < 0)
                return;

            PointPath pathDef = levelData.paths.get(pathIndex);
            if (pathDef == null) {
                return;
            }

            float speed = 1f;
            if (object.a().a("pathspeed"))
                speed = (float)object.a().b("pathspeed");

            boolean reverse = false;
            if (object.a().a("pathstartback"))
                reverse = (boolean)object.a().b("pathstartback");

            int pointIndex = 0;
            if (object.a().a("pathstart"))
                pointIndex = (int)object.a().b("pathstart");

            if (speed <= 0f)
                speed = 1f;

            int bodyId = (int)object.a().b("id");
            Body body = levelData.bodies.get(bodyId);

            MovingEntity mover = (MovingEntity)findEntity(body);
            mover.setPath(pathDef, speed, pointIndex, reverse);
            return;
        }

        int bodyId = (int)object.a().b("id");
        Body body = levelData.bodies.get(bodyId);

        if (object.a().a("connectto")) {
            int arrowId = (int)object.a().b("connectto");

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

                    jointDef.a(body, arrowBody, body.m());

                    jointDef.d = false;

                    if (object.a().a("motor"))
                        jointDef.k = (boolean)object.a().b("motor");

                    if (object.a().a("motorspeed"))
                        jointDef.l = (float)object.a().b("motorspeed");

                    if (object.a().a("motorpower"))
                        jointDef.m = (float)object.a().b("motorpower");

                    if (jointDef.k) {
                        body.s(true);
                    }

                    if (object.a().a("enablelimit"))
                        jointDef.h = (boolean)object.a().b("enablelimit");

                    float upLimit = 0f;
                    if (object.a().a("uplimit"))
                        upLimit = (float)object.a().b("uplimit");

                    float downLimit = 0f;
                    if (object.a().a("downlimit"))
                        downLimit = (float)object.a().b("downlimit");

                    jointDef.j = upLimit;
                    jointDef.i = downLimit;

                    jointDef.d = false;

                    Joint wheelJoint = world.f(jointDef);
                    joints.put((int)object.a().b("id"), wheelJoint);
                }
            }
        }
    }

    void loadPlatform(MapObject object) {
        if (object.a().a("path")) {
            int pathIndex = (int)object.a().b("path");

            if (pathIndex < 0)
                return;

            PointPath pathDef = levelData.paths.get(pathIndex);
            if (pathDef == null) {
                return;
            }

            float speed = 1f;
            if (object.a().a("pathspeed"))
                speed = (float)object.a().b("pathspeed");

            boolean reverse = false;
            if (object.a().a("pathstartback"))
                reverse = (boolean)object.a().b("pathstartback");

            int pointIndex = 0;
            if (object.a().a("pathstart"))
                pointIndex = (int)object.a().b("pathstart");

            // "pathoneway" sets pingPong as given.
            boolean pingPong = false;
            if (object.a().a("pathoneway"))
                pingPong = (boolean)object.a().b("pathoneway");

            if (speed <= 0f)
                speed = 1f;

            int bodyId = (int)object.a().b("id");
            Body body = levelData.bodies.get(bodyId);

            PathMover mover = (PathMover)findEntity(body);
            mover.pingPong = pingPong;
            mover.setPath(pathDef, speed, pointIndex, reverse);
        }
    }

    void loadPolygons() {
        LayerList mapLayers = map.getLayers();
        for (int layerCounter = 0; layerCounter < mapLayers.getCount(); ++layerCounter) {
            for (MapObject mapObject : mapLayers.get(layerCounter).getObjects()) {
                if (!mapObject.a().a("type"))
                    continue;

                String type = (String)mapObject.a().b("type");
                if (type.equals("polygon")) {
                    loadPolygonJoint(mapObject);
                }
            }
        }
    }

    /**
     * Hinges the lever at its bottom centre (half the height below the centre) to the "movewith"
     * body, or to a new static anchor. Angles come in degrees and are converted for the joint
     * limits. The link gets them in degrees.
     */
    void loadHingeSpring(MapObject object) {
        int entityId = (int)object.a().b("id");
        Body body = levelData.bodies.get(entityId);
        float width = (float)object.a().b("width");
        float height = (float)object.a().b("height");

        Vector2 anchor = new Vector2(0f, -height / 2f / 100f);

        anchor = body.n(anchor);

        int arrowId = -1;
        if (object.a().a("movewith")) {
            arrowId = (int)object.a().b("movewith");
        }

        Body arrowBody = null;
        if (arrowId >= 0) {
            arrowBody = levelData.bodies.get(arrowId);
        }

        if (arrowBody == null) {
            createAnchor(anchor.b, anchor.c, anchorId + 1000, -1);
            arrowBody = anchors.get(anchorId).getBody();
        }

        float springPower = 1f;
        if (object.a().a("springpower"))
            springPower = (float)object.a().b("springpower");

        float leftAngle = 0f;
        if (object.a().a("leftangle"))
            leftAngle = ((float)object.a().b("leftangle"));

        float rightAngle = 0f;
        if (object.a().a("rightangle"))
            rightAngle = ((float)object.a().b("rightangle"));

        createLimitedRevoluteJoint(body, entityId, arrowBody, anchor, (float)Math.toRadians(leftAngle), (float)Math.toRadians(rightAngle), springPower);

        int linkedId = -1;
        if (object.a().a("connectto")) {
            linkedId = (int)object.a().b("connectto");

            boolean reverse = false;
            if (object.a().a("reverse"))
                reverse = (boolean)object.a().b("reverse");

            // rightAngle == 0 tells the link which side counts as the start position, mirroring
            // the motor sign in createLimitedRevoluteJoint().
            AngleTrigger link = new AngleTrigger(body, linkedId, reverse, rightAngle == 0f);
            link.index = entityId;

            if (object.a().a("destroy"))
                link.fired = (boolean)object.a().b("destroy");

            if (object.a().a("unclicktrigger"))
                link.lastFired = (int)object.a().b("unclicktrigger");

            link.setRange(leftAngle, rightAngle);

            pendingJoints.a(link);
        }
    }

    void loadLogicObjects() {
        LayerList mapLayers = map.getLayers();
        for (int layerCounter = 0; layerCounter < mapLayers.getCount(); ++layerCounter) {
            for (MapObject mapObject : mapLayers.get(layerCounter).getObjects()) {
                if (!mapObject.a().a("type"))
                    continue;

                String type = (String)mapObject.a().b("type");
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
     * A distance joint from "body1" to "body2", or to a new static body at the object's pixel x
     * and y. A missing "length" means a rest length of 0. Length is in pixels, so 150 becomes 1.5.
     */
    void loadSpring(MapObject object) {
        int entityId = (int)object.a().b("id");

        float x = (float)object.a().b("x") / 100f;
        float y = (float)object.a().b("y") / 100f;

        if (!object.a().a("body1")) {
            return;
        }

        int body1Id = (int)object.a().b("body1");
        if (body1Id < 0)
            return;

        Body body1 = levelData.bodies.get(body1Id);
        if (body1 == null) {
            return;
        }

        Body body2 = null;

        if (object.a().a("body2")) {
            int body2Id = (int)object.a().b("body2");
            body2 = levelData.bodies.get(body2Id);
        }

        if (body2 == null) {
            BodyDef bdef = new BodyDef();
            FixtureDef fdef = new FixtureDef();

            bdef.a = BodyDef.BodyType.StaticBody;

            bdef.b.l(x, y);

            body2 = world.e(bdef);

            Shape circleShape2 = new CircleShape();
            circleShape2.b(ballSize / 2f / 100f);

            fdef.a = circleShape2;
            fdef.e = true;

            body2.t(true);
            body2.s(false);

            circleShape2.a();
        }

        DistanceJointDef springJointDef = new DistanceJointDef();

        springJointDef.d = false;

        if (object.a().a("length"))
            springJointDef.g = (float)object.a().b("length") / 100f;
        else
            springJointDef.g = 0f;

        springJointDef.h = 0.5f;
        springJointDef.i = 1f;

        springJointDef.b = body1;
        springJointDef.c = body2;

        body1.s(true);
        body2.s(true);

        world.f(springJointDef);
    }

    /**
     * A static body at (x, y) with no fixture. fdef is prepared but never attached.
     */
    Body createAnchorBody(float x, float y) {
        BodyDef bdef = new BodyDef();
        FixtureDef fdef = new FixtureDef();

        bdef.a = BodyDef.BodyType.StaticBody;

        bdef.b.l(x, y);

        Body body = world.e(bdef);

        Shape circleShape = new CircleShape();
        circleShape.b(ballSize / 2f / 100f);

        fdef.a = circleShape;
        fdef.e = true;

        body.t(true);
        body.s(false);

        circleShape.a();

        return body;
    }

    public SpikedBall getPlayer() {
        return player;
    }

    protected boolean handleActivation(int entityIndex, boolean instantaneous, boolean direction, float accelerationScale, int onTouchTarget) {
        throw null;
    }

    protected void prepareLayers(int layerCount, com.badlogic.gdx.graphics.g2d.g spriteBatch) {
        throw null;
    }

    public Array<Body> getBodies() {
        return contactHandler.getPendingBodies();
    }

    /**
     * Subtracts the map's "enemyminus" from the counter.
     */
    public int getEnemyCount() {
        return levelData.counter - enemyMinus;
    }

    public Vector2 getViewCenter() {
        return contactHandler.getHitPoint();
    }

    public Vector2 getViewSize() {
        return contactHandler.getNormal();
    }

    public boolean isSuspended() {
        return contactHandler.isOnGround();
    }

    public boolean isFinished() {
        return contactHandler.isOnGrass();
    }

    public void clearContacts() {
        contactHandler.clearHit();
    }

    public boolean isPaused() {
        return contactHandler.isHit();
    }

    public static class BodyPickupListener {
        public void onPickup(Body body, int layerIndex) {
            throw null;
        }
    }

    public static class CheckpointListener {
        public void onCheckpoint(int spawnIndex) {
            throw null;
        }

        public void onDeath() {
            throw null;
        }
    }
}

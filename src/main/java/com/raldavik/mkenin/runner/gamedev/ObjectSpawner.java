/*
 * Turns map objects into Box2D bodies and game entities: createByType matches the object's type
 * string to a loader, and any type it does not handle goes to the superclass. Each loader reads
 * map properties and divides pixel values by 100 to get world units. It then builds a body, wraps
 * it in an entity and registers it with addLayerEntity under the object's "id" (-1 if absent).
 * Moving spikes are also kept in the spikes map, so onEvent can later toggle them by id. The
 * public spawn methods create pickups at a given position while the game runs.
 */
package com.raldavik.mkenin.runner.gamedev;

import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.maps.MapObject;
import com.badlogic.gdx.maps.tiled.objects.TiledMapTileMapObject;
import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.BodyDef;
import com.badlogic.gdx.physics.box2d.FixtureDef;
import com.badlogic.gdx.physics.box2d.PolygonShape;
import com.badlogic.gdx.physics.box2d.World;
import com.raldavik.mkenin.runner.RunnerGame;
import com.raldavik.mkenin.runner.entities.Snake;
import com.raldavik.mkenin.runner.entities.Bee;
import com.raldavik.mkenin.runner.entities.Spike;
import com.raldavik.mkenin.runner.entities.MultiplierIcon;
import com.raldavik.mkenin.runner.entities.StaticSpike;
import com.raldavik.mkenin.runner.entities.BallSpawn;
import com.raldavik.mkenin.runner.entities.SheetAnimatedEnemy;
import com.raldavik.mkenin.runner.entities.MagnetEntity;
import com.raldavik.mkenin.runner.entities.SpiderEnemy;

import java.util.HashMap;
import java.util.Map;

public class ObjectSpawner extends LevelLoader{


	/**
	 * Maps map-object id to moving spike; loadSpike fills it and onEvent reads it. A repeated id
	 * replaces the earlier spike.
	 */
	Map<Integer,Spike> spikes = new HashMap<Integer,Spike>();
	
	SpriteBatch batch;
	public ObjectSpawner(RunnerGame game, World world, int numLayers, float finishX,SpriteBatch batch) {
		super(game, world, numLayers, finishX);
		this.batch = batch;
	}

	private void loadBallSpike(MapObject object, int zPos){
		float x = getFloat(object, "x", 0) / 100f;
		float y = getFloat(object, "y", 0) / 100f;
		
		
		// "ads" defaults to true, so the popup button is created unless the map sets it false.
		boolean createButton = getBoolean(object,"ads",true);
		
		spawnBallSpike(-1, x, y, zPos, createButton);
	}
	private void loadMagnet(MapObject object, int zPos) {
		float x = getFloat(object, "x", 0) / 100f;
		float y = getFloat(object, "y", 0) / 100f;
		
		
		boolean createButton = getBoolean(object,"ads",true);
		
		spawnMagnet(-1, x, y, zPos, createButton);
		
	}


	private void loadSpider(MapObject object, int zPos) {
		float width = getWidth(object);
		// Height is 60% of width, and height/100 goes to the body helper: an object 100 pixels
		// wide gives height 60 and passes 0.6.
		float height = width*0.6f;

		Body body = createEnemyCircleBodyFromObject(object, height / 100f);

		SpiderEnemy spider = new SpiderEnemy(body, width, height);
		
		float moveX = getFloat(object, "movex", 0) / 100f;
		float time = getFloat(object, "time", 1);

		// Launches only when both values are non-zero; time defaults to 1, so a map that sets only
		// "movex" still launches.
		if (moveX != 0 && time != 0) {
			spider.launch(moveX, time);
		}

		addLayerEntity(spider, zPos, getInt(object, "id", -1));
		
		
	}

	private void loadMask(MapObject object, int zPos) {
		float x = getFloat(object, "x", 0) / 100f;
		float y = getFloat(object, "y", 0) / 100f;
		spawnMask(-1, x, y, zPos);		
	}

	@Override
	public boolean onEvent(int targetId, boolean instantaneous, boolean direction, float accelerationScale, int onTouchTarget) {
		if(spikes.containsKey(targetId)){
			Spike spike = spikes.get(targetId);
			spike.toggle();
			return true;
		}
		return false;
		
	}


	public void spawnBallSpike(int id, float x, float y, int zpos, boolean createPopupButton) {
		// createTriggerBody uses size/100 as the half extent, so 38 gives a 0.76 by 0.76 box.
		Body body = createTriggerBody(x,y,38);
		MultiplierIcon icon = new MultiplierIcon(body, 38, 38,game.spikeCharges);

		
		if(createPopupButton)
			icon.createAdIcon(game);
		
		addLayerEntity(icon, zpos, id);
	}


	void loadBee(MapObject object, int zPos) {
		// 32 * 0.008 = 0.256 world units.
		float radius = 32 * 0.008f;
		Body body = createEnemyCircleBodyFromObject(object, radius);
		// Gravity scale 0 leaves the body's height to the bee's own movement instead of gravity.
		body.setGravityScale(0);
		

		RunnerGame.assetLoader.loadTexture("Monsters/bee.png", "bee");
		
		Bee bee = new Bee(body,32,32);
		
		float moveX = getFloat(object, "movex", 0) / 100f;
		float time = getFloat(object, "time", 1);

		if (moveX != 0 && time != 0) {
			bee.fly(moveX, time);
		}

		addLayerEntity(bee, zPos, getInt(object, "id", -1));
	}
	
	void loadHedgehog(MapObject object, int zPos) {
		float width = getWidth(object);
		float height = width*0.6f;
		Body body = createEnemyCircleBodyFromObject(object, height / 100f);

		RunnerGame.assetLoader.loadTexture("Monsters/ejik.png", "ejik");
		
		SheetAnimatedEnemy hedgehog = new SheetAnimatedEnemy(body, width, height);
		
		float moveX = getFloat(object, "movex", 0) / 100f;
		float time = getFloat(object, "time", 1);

		if (moveX != 0 && time != 0) {
			hedgehog.launch(moveX, time);
		}

		addLayerEntity(hedgehog, zPos, getInt(object, "id", -1));
	}

	public void spawnMagnet(int id, float x, float y, int zpos,boolean createPopupButton) {
		// Size 19 gives half extent 0.19, a 0.38 by 0.38 box, though the entity is 38 by 38.
		Body body = createTriggerBody(x,y,19);

		MagnetEntity magnet = new MagnetEntity(body, 38, 38,game.magnetCharges);
		
		if(createPopupButton)
			magnet.createButton(game);
		
		addLayerEntity(magnet, zpos, id);

	}
	
	void loadSnake(MapObject snakeData, int zPos) {
		

		float width = getWidth(snakeData);
		float height = width*0.4f;
		
		Body snakeBody = createEnemyBodyFromObject(snakeData, width / 100f, height / 100f);
		
		
		

		// "color" is read as an Integer and defaults to 0.
		int color = snakeData.getProperties().containsKey("color")?((Integer)snakeData.getProperties().get("color")).intValue():0;
		
		// load animation files
		RunnerGame.assetLoader.queueSpriter("enemy/snake/snake.scml", "snake", 200);
		
		Snake snake = new Snake(snakeBody,width,width*0.7f,color);


		float moveX = 0;
		float time = 1;
		// "time" and "stay" are read only when "movex" is present.
		if (snakeData.getProperties().containsKey("movex")) {
			moveX = (Float) snakeData.getProperties().get("movex") / 100f;
			if (snakeData.getProperties().containsKey("time")) {
				time = (Float) snakeData.getProperties().get("time");
			}
			if (snakeData.getProperties().containsKey("stay")) {
				snake.flipped = (Boolean) snakeData.getProperties().get("stay");
			}
		
		}

		// Only tile objects that satisfy isFlipHorizontally() get moving set, and only when there is no x force or
		// "stay" flipped the snake.
		if (snakeData.getClass() == TiledMapTileMapObject.class && ((TiledMapTileMapObject) snakeData).isFlipHorizontally() && (moveX == 0||snake.flipped))
			snake.moving = true;

		// Called after moving and flipped are set.
		snake.initSnake(moveX, time,batch);


		addLayerEntity(snake, zPos, getInt(snakeData, "id", -1));

	}

	void loadSpike(MapObject object, int zPos) {

		BodyDef bd = new BodyDef();
		FixtureDef fDef = new FixtureDef();

		float angle = 0;
		if (object.getClass() == TiledMapTileMapObject.class)
			angle = ((TiledMapTileMapObject) object).getRotation();
		

		// x, y, width and height must be in the properties, because unboxing a missing Float
		// throws a NullPointerException.
		float px = (Float) object.getProperties().get("x") / 100f;
		float py = (Float) object.getProperties().get("y") / 100f;
		// half extents in pixels
		float width = ((Float) object.getProperties().get("width") / 2f);
		float height = ((Float) object.getProperties().get("height") / 2f);

		boolean metal = object.getProperties().containsKey("metal")?(Boolean)object.getProperties().get("metal"):false;
		// Metal spikes get a collision box 70% of the half height, others 90%.
		float heightScale = metal?0.7f:0.9f;
		
		
		float jointDx1 = 0;
		float jointDx2 = 0;

		jointDx1 = object.getProperties().containsKey("startdx")?((Float) object.getProperties().get("startdx")):0;
		jointDx2 = object.getProperties().containsKey("enddx")?(Float) object.getProperties().get("enddx") :0;

		// With "connectto" the body is dynamic and is moved by physics; otherwise it is kinematic.
		if (object.getProperties().containsKey("connectto"))
			bd.type = BodyDef.BodyType.DynamicBody;
		else
			bd.type = BodyDef.BodyType.KinematicBody;

		float narrowWidth = width * 0.6f;
		float extraLens = width * 0.75f;

		float weightMul = 1;
		if (object.getProperties().containsKey("weightMul")) {
			weightMul = ((Float) object.getProperties().get("weightMul"));
		}

		float w =  width / 100f;
		// Example: width property 200 gives half width 100, narrowWidth 60 and extraLens 75, so w
		// = 1 and shiftx = 1 - 0.3 - 0.375 = 0.325: a box 0.65 wide for an object 2.0 wide.
		float shiftx = (w - (narrowWidth / 2f / 100f) - (extraLens / 2f / 100f));
		float h = height * heightScale / 100f;

		PolygonShape platShape = new PolygonShape();

		platShape.setAsBox(shiftx, h);

		fDef.shape = platShape;
		fDef.filter.categoryBits = 32;
		fDef.friction = 0.1f;
		// Example: half extents 100 by 50 give 5000 / 9000 ≈ 0.556, times weightMul.
		fDef.density = (width * height) / 9000 * weightMul;
		fDef.restitution = 0.1f;

		Body body = world.createBody(bd);

		body.createFixture(fDef).setUserData("spike");

		body.setFixedRotation(false);
		// The body starts asleep.
		body.setAwake(false);

		placeBody(body, px, py, w,h,angle);
		
		// The shape is only needed while the fixture is created, so it can be disposed here.
		platShape.dispose();

		// Position is passed back in pixels (px*100), along with the pixel half extents.
		Spike spike = new Spike(body, px*100, py*100, width, height,angle);

		// "delay", "autotime" and "on" default to 0, 0 and false.
		float delay = object.getProperties().containsKey("delay")?(Float)object.getProperties().get("delay"):0;
		float period = object.getProperties().containsKey("autotime")?((Float)object.getProperties().get("autotime")) :0;
		boolean on = object.getProperties().containsKey("on")?((Boolean)object.getProperties().get("on")):false;

		spike.initialize(object.getProperties().containsKey("metal")?(Boolean)object.getProperties().get("metal"):metal,on, period, delay);
		spike.mapData=object.getName();

		addLayerEntity(spike, zPos, getInt(object, "id", -1));
		// Registered for onEvent under the raw "id" property.
		spikes.put((Integer) object.getProperties().get("id"), spike);

	}
	

	void loadStaticSpike(MapObject object, int zPos) {
		
		float angle = 0;
		BodyDef bd = new BodyDef();
		FixtureDef fDef = new FixtureDef();
		bd.type = BodyDef.BodyType.StaticBody;
		

		float px = (Float) object.getProperties().get("x") / 100f;
		float py = (Float) object.getProperties().get("y") / 100f;
		// Half extents in pixels; unlike loadSpike, the box uses them unscaled.
		float width = ((Float) object.getProperties().get("width") / 2f);
		float height = ((Float) object.getProperties().get("height") / 2f);
		
		PolygonShape platShape = new PolygonShape();
		

		float w =  width / 100f;
		float h = height / 100f; 
		

		platShape.setAsBox(w, h);

		fDef.shape = platShape;
		fDef.filter.categoryBits = 32;
		fDef.friction = 0.2f;
		// Example: half extents 100 by 50 give 5000 / 15000 ≈ 0.333.
		fDef.density = (width * height) / 15000;
		fDef.restitution = 0.4f;


		Body body = world.createBody(bd);
		body.createFixture(fDef).setUserData("static_spike");
		body.setFixedRotation(true);
		body.setAwake(false);
		
		platShape.dispose();


		// Stored in the inherited bodies map under the raw "id" property.
		bodies.put((Integer) object.getProperties().get("id"), body);

		TextureRegion region = null;
		
		// Only tile objects supply a texture region and rotation; others keep a null region and
		// angle 0.
		if (object.getClass() == TiledMapTileMapObject.class) {
			TiledMapTileMapObject tile = (TiledMapTileMapObject) object;
			region = tile.getTextureRegion();
			angle=tile.getRotation();
		}



		placeBody(body, px, py, w,h,angle);
		// The entity's size is 1% larger than the body's half extents.
		addLayerEntity(new StaticSpike(body,width * 1.01f,height * 1.01f, region, angle), zPos, getInt(object, "id", -1));
	}

	public void spawnMask(int id, float x, float y, int zpos) {
		Body body = createTriggerBody(x, y, 46);

		// This entity is given game.magnetCharges.
		BallSpawn mask = new BallSpawn(body, 46, 46,game.magnetCharges);
		
		// If spawn fails, the body is not added and is switched off with setActive(false).
		if(mask.spawn(game)){
			// The entity is registered only when spawn returns true.
			addLayerEntity(mask, zpos, id);
		}
		else{
			body.setActive(false);
		}
		
		

	}
	
	Body createTriggerBody(float x, float y, float size){
		BodyDef bd = new BodyDef();
		FixtureDef fDef = new FixtureDef();
		

		bd.type = BodyDef.BodyType.StaticBody;
		

		float radius = size / 100f;
		
		// Offsetting by the half extent makes (x, y) the box's bottom-left corner: size 46 at (1,
		// 2) puts the center at (1.46, 2.46).
		bd.position.set(x + radius, y + radius);
		PolygonShape pShape = new PolygonShape();
		pShape.setAsBox(radius,radius);

		fDef.shape = pShape;
		// Not a sensor, so the box is solid in collisions.
		fDef.isSensor = false;
		fDef.filter.categoryBits = 16;
		// Category 16 with mask 8: Box2D lets it collide only with fixtures whose category
		// includes bit 8 and whose mask includes 16.
		fDef.filter.maskBits = 8;


		Body body = world.createBody(bd);
		// Every trigger body, whatever entity it backs, carries the user data "lamp".
		body.createFixture(fDef).setUserData("lamp");
		

		pShape.dispose();
		
		return body;
	}
	

	@Override
	protected boolean createByType(int layer, MapObject object, String type) {
		// Set true for each type handled here; otherwise it holds the superclass result.
		boolean classFound = true;
		
		if (type.equals("static_spike")){

			loadStaticSpike(object, layer);
		}
		else if (type.equals("spike")) {

			loadSpike(object,  layer);
		} else if (type.equals("snake")) {
			// Only snakes, bees and spiders increase enemyCount.
			enemyCount++;
			
			loadSnake(object, layer);

		} 
		else if (type.equals("ejik")) {
			loadHedgehog(object, layer);
		} 
		else if (type.equals("bee")) {
			enemyCount++;
			loadBee(object, layer);
		}
		
		else if (type.equals("pauk")) {
			enemyCount++;
			loadSpider(object, layer);
		} else if(type.equals("magnet")&&game.activeMagnets<=0){
			loadMagnet(object,layer);
		}
		else if(type.equals("ballspike")&&game.activeSpikes<=0){
			loadBallSpike(object,layer);
		}
		else if(type.equals("trymask")){
			loadMask(object, layer);
		}
		else{
			
			classFound = super.createByType(layer, object, type);
		}
		
		return classFound;
	}
	
}

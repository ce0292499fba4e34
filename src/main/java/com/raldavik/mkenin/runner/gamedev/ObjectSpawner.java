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
import com.raldavik.mkenin.runner.entities.Tile2;
import com.raldavik.mkenin.runner.entities.BallSpawn;
import com.raldavik.mkenin.runner.entities.SheetAnimatedEnemy;
import com.raldavik.mkenin.runner.entities.MagnetEntity;
import com.raldavik.mkenin.runner.entities.SpiderEnemy;

import java.util.HashMap;
import java.util.Map;

public class ObjectSpawner extends LevelLoader{


	/**
	 * Keyed by the map object's "id" so onEvent can toggle the matching spike.
	 */
	Map<Integer,Spike> spikes = new HashMap<Integer,Spike>();
	
	SpriteBatch batch;
	public ObjectSpawner(RunnerGame game, World world, int level, float levelWidth,SpriteBatch batch) {
		super(game, world, level, levelWidth);
		this.batch = batch;
	}

	private void loadBallSpike(MapObject bs, int zPos){
		float x = getFloat(bs, "x", 0) / 100f;
		float y = getFloat(bs, "y", 0) / 100f;
		
		
		// A popup button is created unless the map sets "ads" to false.
		boolean createButton = getBoolean(bs,"ads",true);
		
		spawnBallSpike(-1, x, y, zPos, createButton);
	}
	private void loadMagnet(MapObject bs, int zPos) {
		float x = getFloat(bs, "x", 0) / 100f;
		float y = getFloat(bs, "y", 0) / 100f;
		
		
		boolean createButton = getBoolean(bs,"ads",true);
		
		spawnMagnet(-1, x, y, zPos, createButton);
		
	}


	private void loadSpider(MapObject bs, int zPos) {
		float width = getWidth(bs);
		// Height is 60% of the width, and the collision circle uses that height.
		float height = width*0.6f;

		Body body = createEnemyCircleBodyFromObject(bs, height / 100f);

		SpiderEnemy spider = new SpiderEnemy(body, width, height);
		
		float forceX = getFloat(bs, "movex", 0) / 100f;
		float forceY = getFloat(bs, "time", 1);

		// Movement starts only when both the x force and "time" are non-zero.
		if (forceX != 0 && forceY != 0) {
			spider.launch(forceX, forceY);
		}

		addLayerEntity(spider, zPos, getInt(bs, "id", -1));
		
		
	}

	private void loadMask(MapObject bs, int zPos) {
		float x = getFloat(bs, "x", 0) / 100f;
		float y = getFloat(bs, "y", 0) / 100f;
		spawnMask(-1, x, y, zPos);		
	}

	@Override
	public boolean onEvent(int value, boolean isSpawn, boolean isInstant, float realDelayTime, int enterCollision) {
		// Returns true only when the event id belongs to a spike loaded by loadSpike; other ids
		// fall through as unhandled.
		if(spikes.containsKey(value)){
			Spike ground = spikes.get(value);
			ground.toggle();
			return true;
		}
		return false;
		
	}


	public void spawnBallSpike(int layer, float x, float y, int zpos, boolean createPopupButton) {
		// Size 38 gives a 0.38 half-extent box whose centre is offset by that amount from (x, y).
		Body body = createTriggerBody(x,y,38);
		MultiplierIcon bs = new MultiplierIcon(body, 38, 38,game.spikeCharges);

		
		if(createPopupButton)
			bs.createPauseButton(game);
		
		addLayerEntity(bs, zpos, layer);
	}


	void loadBee(MapObject bs, int zPos) {
		float ledge = 32 * 0.008f;
		Body body = createEnemyCircleBodyFromObject(bs, ledge);
		body.setGravityScale(0);
		

		RunnerGame.assetLoader.loadTexture("Monsters/bee.png", "bee");
		
		Bee bee = new Bee(body,32,32);
		
		float forceX = getFloat(bs, "movex", 0) / 100f;
		float forceY = getFloat(bs, "time", 1);

		if (forceX != 0 && forceY != 0) {
			bee.fly(forceX, forceY);
		}

		addLayerEntity(bee, zPos, getInt(bs, "id", -1));
	}
	
	void loadHedgehog(MapObject bs, int zPos) {
		float width = getWidth(bs);
		float height = width*0.6f;
		Body body = createEnemyCircleBodyFromObject(bs, height / 100f);

		RunnerGame.assetLoader.loadTexture("Monsters/ejik.png", "ejik");
		
		SheetAnimatedEnemy hedgehog = new SheetAnimatedEnemy(body, width, height);
		
		float forceX = getFloat(bs, "movex", 0) / 100f;
		float forceY = getFloat(bs, "time", 1);

		if (forceX != 0 && forceY != 0) {
			hedgehog.launch(forceX, forceY);
		}

		addLayerEntity(hedgehog, zPos, getInt(bs, "id", -1));
	}

	public void spawnMagnet(int layer, float x, float y, int zpos,boolean createPopupButton) {
		// This half-size of 19 is half of the 38 used for the visual size.
		Body body = createTriggerBody(x,y,19);

		MagnetEntity magnet = new MagnetEntity(body, 38, 38,game.magnetCharges);
		
		if(createPopupButton)
			magnet.createButton(game);
		
		addLayerEntity(magnet, zpos, layer);

	}
	
	void loadSnake(MapObject snakeData, int zPos) {
		

		float width = getWidth(snakeData);
		float height = width*0.4f;
		
		Body snakeBody = createEnemyBodyFromObject(snakeData, width / 100f, height / 100f);
		
		
		

		// A missing "color" property gives 0.
		int color = snakeData.getProperties().containsKey("color")?((Integer)snakeData.getProperties().get("color")).intValue():0;
		
		// load animation files
		RunnerGame.assetLoader.queueSpriter("enemy/snake/snake.scml", "snake", 200);
		
		Snake snake = new Snake(snakeBody,width,width*0.7f,color);


		float forceX = 0;
		float forceY = 1;
		if (snakeData.getProperties().containsKey("movex")) {
			forceX = (Float) snakeData.getProperties().get("movex") / 100f;
			if (snakeData.getProperties().containsKey("time")) {
				forceY = (float) (Float) snakeData.getProperties().get("time");
			}
			if (snakeData.getProperties().containsKey("stay")) {
				snake.flipped = (Boolean) snakeData.getProperties().get("stay");
			}
		
		}

		// Only tile objects that satisfy isFlipHorizontally() get moving set, and only when there is no x force or
		// "stay" flipped the snake.
		if (snakeData.getClass() == TiledMapTileMapObject.class && ((TiledMapTileMapObject) snakeData).isFlipHorizontally() && (forceX == 0||snake.flipped))
			snake.moving = true;

		snake.initSnake(forceX, forceY,batch);


		addLayerEntity(snake, zPos, getInt(snakeData, "id", -1));

	}

	void loadSpike(MapObject row, int zPos) {

		BodyDef bd = new BodyDef();
		FixtureDef fDef = new FixtureDef();

		float angle = 0;
		// Only tile objects carry a rotation; other objects keep angle 0.
		if (row.getClass() == TiledMapTileMapObject.class)
			angle = ((TiledMapTileMapObject) row).getRotation();
		

		float px = (Float) row.getProperties().get("x") / 100f;
		float py = (Float) row.getProperties().get("y") / 100f;
		// half extents in pixels
		float width = ((Float) row.getProperties().get("width") / 2f);
		float height = ((Float) row.getProperties().get("height") / 2f);

		boolean metal = row.getProperties().containsKey("metal")?(Boolean)row.getProperties().get("metal"):false;
		// Metal spikes use a box 70% as tall as their height, others 90%.
		float mass = metal?0.7f:0.9f;
		
		
		float jointDx1 = 0;
		float jointDx2 = 0;

		// These joint offsets are read here but not used later in this method.
		jointDx1 = row.getProperties().containsKey("startdx")?((Float) row.getProperties().get("startdx")):0;
		jointDx2 = row.getProperties().containsKey("enddx")?(Float) row.getProperties().get("enddx") :0;

		// A spike with "connectto" is dynamic; otherwise it is kinematic and does not react to
		// forces.
		if (row.getProperties().containsKey("connectto"))
			bd.type = BodyDef.BodyType.DynamicBody;
		else
			bd.type = BodyDef.BodyType.KinematicBody;

		float narrowWidth = width * 0.6f;
		float extraLens = width * 0.75f;

		float weightMul = 1;
		if (row.getProperties().containsKey("weightMul")) {
			weightMul = ((Float) row.getProperties().get("weightMul"));
		}

		float w =  width / 100f;
		// The half width is reduced by 30% and by 37.5% of the pixel half-width, leaving a
		// collision box of about a third of the width.
		float shiftx = (w - (narrowWidth / 2f / 100f) - (extraLens / 2f / 100f));
		float h = height * mass / 100f;

		PolygonShape platShape = new PolygonShape();

		platShape.setAsBox(shiftx, h);

		fDef.shape = platShape;
		fDef.filter.categoryBits = 32;
		fDef.friction = 0.1f;
		fDef.density = (width * height) / 9000 * weightMul;
		fDef.restitution = 0.1f;

		Body body = world.createBody(bd);

		body.createFixture(fDef).setUserData("spike");

		body.setFixedRotation(false);
		body.setAwake(false);

		placeBody(body, px, py, w,h,angle);
		
		platShape.dispose();

		Spike ground = new Spike(body, px*100, py*100, width, height,angle);

		float delay = row.getProperties().containsKey("delay")?(Float)row.getProperties().get("delay"):0;
		float period = row.getProperties().containsKey("autotime")?((Float)row.getProperties().get("autotime")) :0;
		boolean on = row.getProperties().containsKey("on")?((Boolean)row.getProperties().get("on")):false;

		// When the "metal" property is present it is re-read here; otherwise the already computed
		// metal value is used.
		ground.initialize(row.getProperties().containsKey("metal")?(Boolean)row.getProperties().get("metal"):metal,on, period, delay);
		ground.mapData=row.getName();

		addLayerEntity(ground, zPos, getInt(row, "id", -1));
		// The cast needs "id" to be set; getInt above defaults to -1, but this line does not.
		spikes.put((Integer) row.getProperties().get("id"), ground);

	}
	

	void loadStaticSpike(MapObject row, int zPos) {
		
		float angle = 0;
		BodyDef bd = new BodyDef();
		FixtureDef fDef = new FixtureDef();
		bd.type = BodyDef.BodyType.StaticBody;
		

		float px = (Float) row.getProperties().get("x") / 100f;
		float py = (Float) row.getProperties().get("y") / 100f;
		float width = ((Float) row.getProperties().get("width") / 2f);
		float height = ((Float) row.getProperties().get("height") / 2f);
		
		PolygonShape platShape = new PolygonShape();
		

		float w =  width / 100f;
		float h = height / 100f; 
		

		platShape.setAsBox(w, h);

		fDef.shape = platShape;
		fDef.filter.categoryBits = 32;
		fDef.friction = 0.2f;
		fDef.density = (width * height) / 15000;
		fDef.restitution = 0.4f;


		Body body = world.createBody(bd);
		body.createFixture(fDef).setUserData("static_spike");
		body.setFixedRotation(true);
		body.setAwake(false);
		
		platShape.dispose();


		bodies.put((Integer) row.getProperties().get("id"), body);

		TextureRegion region = null;
		
		if (row.getClass() == TiledMapTileMapObject.class) {
			TiledMapTileMapObject tile = (TiledMapTileMapObject) row;
			region = tile.getTextureRegion();
			angle=tile.getRotation();
		}



		placeBody(body, px, py, w,h,angle);
		// The 1% enlargement hides gaps between adjacent tiles.
		addLayerEntity(new Tile2(body,width * 1.01f,height * 1.01f, region, angle), zPos, getInt(row, "id", -1));
	}

	public void spawnMask(int layer, float x, float y, int zpos) {
		Body body = createTriggerBody(x, y, 46);

		BallSpawn bs = new BallSpawn(body, 46, 46,game.magnetCharges);
		
		// If spawn fails, the body is not added and is switched off with q(false).
		if(bs.spawn(game)){
			addLayerEntity(bs, zpos, layer);
		}
		else{
			body.setActive(false);
		}
		
		

	}
	
	Body createTriggerBody(float x, float y, float size){
		BodyDef bd = new BodyDef();
		FixtureDef fDef = new FixtureDef();
		

		bd.type = BodyDef.BodyType.StaticBody;
		

		// size is a half-extent in pixels; converted to metres, it gives the half-width of a
		// square.
		float radius = size / 100f;
		
		bd.position.set(x + radius, y + radius);
		PolygonShape pShape = new PolygonShape();
		pShape.setAsBox(radius,radius);

		fDef.shape = pShape;
		fDef.isSensor = false;
		fDef.filter.categoryBits = 16;
		fDef.filter.maskBits = 8;


		Body body = world.createBody(bd);
		body.createFixture(fDef).setUserData("lamp");
		

		pShape.dispose();
		
		return body;
	}
	

	@Override
	protected boolean createByType(int level, MapObject object, String classValue) {
		boolean classFound = true;
		
		if (classValue.equals("static_spike")){

			loadStaticSpike(object, level);
		}
		else if (classValue.equals("spike")) {

			loadSpike(object,  level);
		} else if (classValue.equals("snake")) {
			// Only snakes, bees and spiders increase counter.
			counter++;
			
			loadSnake(object, level);

		} 
		else if (classValue.equals("ejik")) {
			loadHedgehog(object, level);
		} 
		else if (classValue.equals("bee")) {
			counter++;
			loadBee(object, level);
		}
		
		else if (classValue.equals("pauk")) {
			counter++;
			loadSpider(object, level);
		} else if(classValue.equals("magnet")&&game.activeMagnets<=0){
			loadMagnet(object,level);
		}
		else if(classValue.equals("ballspike")&&game.activeSpikes<=0){
			loadBallSpike(object,level);
		}
		else if(classValue.equals("trymask")){
			loadMask(object, level);
		}
		else{
			
			classFound = super.createByType(level, object, classValue);
		}
		
		return classFound;
	}
	
}

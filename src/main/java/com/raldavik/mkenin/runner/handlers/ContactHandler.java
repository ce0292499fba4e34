/*
 * A Box2D contact listener that sorts contacts by the String user data tag on each fixture. It
 * records the results for the game to act on after the physics step. begin, end and preSolve each
 * try the pair in both orders, with the normal negated for the second try, and stop at the first
 * handler that claims the pair. Bodies are queued in bodiesToRemove and pendingBodies rather than
 * changed here, since Box2D locks the world during callbacks. Flags and lists persist across steps
 * until the caller clears them with clearHit, clearTriggerEvents and reset.
 */
package com.raldavik.mkenin.runner.handlers;

import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.BodyDef;
import com.badlogic.gdx.physics.box2d.Contact;
import com.badlogic.gdx.physics.box2d.ContactImpulse;
import com.badlogic.gdx.physics.box2d.ContactListener;
import com.badlogic.gdx.physics.box2d.Fixture;
import com.badlogic.gdx.physics.box2d.Manifold;
import com.badlogic.gdx.utils.Array;
import com.raldavik.mkenin.runner.RunnerGame;
import com.raldavik.mkenin.runner.entities.Bee;
import com.raldavik.mkenin.runner.entities.LevelConfig;
import com.raldavik.mkenin.runner.entities.Snake;
import com.raldavik.mkenin.runner.entities.SpikedBall;
import com.raldavik.mkenin.runner.entities.SpiderEnemy;
import com.raldavik.mkenin.runner.entities.Spike;
import com.raldavik.mkenin.runner.entities.StaticSpike;
import com.raldavik.mkenin.runner.entities.WaterEntity;

import java.util.Map;

public class ContactHandler implements ContactListener {

    /**
     * Counts foot-fixture contacts with ground; isOnGround tests it above zero.
     */
    private int footContacts = 0;
    /**
     * Counts grass fixtures the player touches from above; paired with grassFixtures to avoid
     * double counting.
     */
    private int grassContacts = 0;
    /**
     * Normal of the most recent counted grass contact, copied in place so the returned reference
     * stays stable.
     */
    private Vector2 normal = new Vector2();
    private boolean hit = false;
    /**
     * Despite the name, holds a scaled contact normal: the direction from the player toward what
     * hit it.
     */
    private Vector2 hitPoint = new Vector2(0, 0);
    /**
     * Filled with water-first pairs, (water body, other body), by handleWater and handlePlayer.
     */
    private Array<Body> waterBodies = new Array<Body>();
    private Array<Body> bodiesToRemove = new Array<Body>();
    private Array<Body> pendingBodies = new Array<Body>();
    private Array<Fixture> groundFixtures = new Array<Fixture>();
    private Array<Fixture> grassFixtures = new Array<Fixture>();
    private Array<TriggerEvent> triggerEvents = new Array<TriggerEvent>();
    RunnerGame game;
    Map<Integer, Body> bodiesById;

    public ContactHandler(RunnerGame game, Map<Integer, Body> bodiesById) {
        this.game = game;
        this.bodiesById = bodiesById;
    }



    /**
     * Compares by identity, so a body is listed at most once.
     */
    private void addPendingBody(Body body) {
        for (Body b : pendingBodies) {
            if (b == body) {
                return;
            }
        }
        pendingBodies.add(body);
    }

    /**
     * Keeps the given reference; callers pass a cpy() so the contact normal is not shared.
     */
    void markHit(Vector2 point) {
        hit = true;
        hitPoint = point;
    }

    @Override
    public void preSolve(Contact contact, Manifold manifold) {
        Fixture a = contact.getFixtureA();
        Fixture b = contact.getFixtureB();
        if (a == null || b == null || a.getUserData() == null || b.getUserData() == null)
            return;
        Vector2 worldNormal = contact.getWorldManifold().getNormal();

        // Box2D's normal points from fixture A to B, so passing it with b first and negating it
        // for a means worldNormal always points from f2 toward f1. setEnabled(false) lasts for
        // this step only, so the test repeats every step.
        if (filterContact(b, a, worldNormal)) {
            contact.setEnabled(false);
            return;
        }
        if (filterContact(a, b, worldNormal.scl(-1f))) {
            contact.setEnabled(false);
        }
    }

    @Override
    public void endContact(Contact contact) {
        Fixture a = contact.getFixtureA();
        Fixture b = contact.getFixtureB();
        if (a == null || b == null || a.getUserData() == null || b.getUserData() == null)
            return;

        // Uses the same order as beginContact, so a pair is undone by the handler that recorded
        // it.
        if (handleContactRemove(b, a)) {
            return;
        }
        handleContactRemove(a, b);
    }

    @Override
    public void beginContact(Contact contact) {
        Fixture a = contact.getFixtureA();
        Fixture b = contact.getFixtureB();
        if (a == null || b == null || a.getUserData() == null || b.getUserData() == null)
            return;

        // scl(-1) below negates this vector in place; the first call's handlers must therefore
        // take any copy they keep before returning.
        Vector2 normal = contact.getWorldManifold().getNormal();

        if (handleContactAdd(b, a, normal)) {
            return;
        }

        handleContactAdd(a, b, normal.scl(-1));
    }

    /**
     * Removes ammo on any contact but the foot. normal points from f2 toward the ammo, so 0.8
     * times it points from the player toward the ammo. handlePlayer's -0.8 scaling of the reversed
     * normal gives the same result.
     */
    boolean handleAmmo(Fixture f1, Fixture f2, Vector2 normal) {
        if (f1.getUserData().equals("ammo") &&
                !(f2.getUserData().equals("foot"))) {
            if (f2.getUserData().equals("player")) {
                markHit(normal.cpy().scl(0.8f));
            }

            if (!bodiesToRemove.contains(f1.getBody(), true)) {
                bodiesToRemove.add(f1.getBody());
            }
            return true;
        }
        return false;
    }

    /**
     * Order decides which tag wins. For example, a trigger touching water is handled only as a
     * trigger, and a player hitting an enemy goes to handlePlayer before handleEnemy.
     */
    boolean handleContactAdd(Fixture f1, Fixture f2, Vector2 worldNormal) {
        if (handleTrigger(f1, f2)) {
            return true;
        }

        if (handleWater(f1, f2)) {
            return true;
        }
        if (handlePlayer(f1, f2, worldNormal)) {
            return true;
        }
        if (handleAmmo(f1, f2, worldNormal)) {
            return true;
        }
        if (handleEnemy(f1, f2, worldNormal)) {
            return true;
        }

        if (handleFootLand(f1, f2)) {
            return true;
        }

        return false;
    }

    /**
     * Water is tested first, so when a water fixture is f1 the foot and player leave handlers are
     * not reached for that order.
     */
    boolean handleContactRemove(Fixture f1, Fixture f2) {
        if (handleWaterLeave(f1, f2)) {
            return true;
        }
        if (handleFootLeave(f1, f2)) {
            return true;
        }
        if (handlePlayerLeave(f1, f2)) {
            return true;
        }
        return false;
    }

    /**
     * Decrements only when the fixture is still listed, and removes a single occurrence. Trigger
     * and water contacts are claimed without changing counts, matching handleFootLand.
     */
    boolean handleFootLeave(Fixture f1, Fixture f2) {
        if (f1.getUserData().equals("foot")) {
            if (f2.getUserData().equals("jump")) {
                if (groundFixtures.contains(f2, true)) {
                    --footContacts;
                    groundFixtures.removeValue(f2, true);
                }
            } else if (f2.getUserData().equals("trigger")) {

            } else if (f2.getUserData().equals("water")) {

            } else {
                if (groundFixtures.contains(f2, true)) {
                    --footContacts;
                    groundFixtures.removeValue(f2, true);
                }
            }
            return true;
        }
        return false;
    }

    /**
     * Removes the jump fixture from groundFixtures without touching footContacts, mirroring
     * handlePlayer, which adds it without counting.
     */
    boolean handlePlayerLeave(Fixture f1, Fixture f2) {
        if (f1.getUserData().equals("player")) {
            if (grassFixtures.contains(f2, true)) {
                --grassContacts;
                grassFixtures.removeValue(f2, true);
            }

            if (f2.getUserData().equals("jump")) {
                if (groundFixtures.contains(f2, true)) {
                    groundFixtures.removeValue(f2, true);
                }
            } else if (f2.getUserData().equals("water")) {
                waterBodies.removeValue(f1.getBody(), true);
                waterBodies.removeValue(f2.getBody(), true);
            }
            return true;
        }
        return false;
    }

    /**
     * Any non-terrain body leaving water removes one entry for each body; grass, ground and the
     * foot were never added, so they are skipped.
     */
    boolean handleWaterLeave(Fixture f1, Fixture f2) {
        if (f1.getUserData().equals("water")) {
            if (!f2.getUserData().equals("grass") && !f2.getUserData().equals("ground") && !f2.getUserData().equals("foot")) {
                waterBodies.removeValue(f1.getBody(), true);
                waterBodies.removeValue(f2.getBody(), true);
            }
            return true;
        }
        return false;
    }

    /**
     * Saw ("pila") contacts remove enemies and spiders. An enemy touching anything but the player,
     * foot or saw is claimed even when nothing is removed.
     */
    boolean handleEnemy(Fixture f1, Fixture f2, Vector2 worldNormal) {
        if (f1.getUserData().equals("pila") &&
                (f2.getUserData().equals("enemy") || f2.getUserData().equals("spider"))) {
            bodiesToRemove.add(f2.getBody());
            return true;
        } else if (f1.getUserData().equals("enemy") && !f2.getUserData().equals("player")
                && !f2.getUserData().equals("foot") && !f2.getUserData().equals("pila")) {
            if (f2.getUserData().equals("spike")) {
                Spike spike = (Spike) f2.getBody().getUserData();
                if (spike.isActive()) {
                    // radiansToDegrees converts radians to degrees. atan2(cross, dot) gives the signed
                    // angle between the spike's direction and the normal, and only contacts within
                    // 60 degrees of the spike's facing count. For example, a head-on normal gives
                    // 0 degrees, which counts; a normal at 90 degrees to the facing does not.
                    float angle =
                            (float) Math.atan2(spike.getDirection().crs(worldNormal),
                                    spike.getDirection().dot(worldNormal)) * MathUtils.radiansToDegrees;
                    if (Math.abs(angle) < 60) {
                        bodiesToRemove.add(f1.getBody());
                    }
                }
                return true;
            } else {
                // a dynamic enemy is removed when the other body is more than twice as heavy
                float enemyMass = f1.getBody().getMass();
                float otherMass = f2.getBody().getMass();
                // For example, an enemy of mass 1 is removed by a body of mass 2.5 but not by one
                // of exactly 2; static bodies report mass 0 and never remove a dynamic enemy.
                if (f1.getBody().getType() == BodyDef.BodyType.DynamicBody && otherMass > 2 * enemyMass) {
                    if (!bodiesToRemove.contains(f1.getBody(), true)) {
                        bodiesToRemove.add(f1.getBody());
                    }
                }
            }
            return true;
        }
        return false;
    }

    /**
     * The pending-body check tests the foot's body. Once that body is pending, later jump contacts
     * add neither body until the list is cleared elsewhere.
     */
    boolean handleFootLand(Fixture f1, Fixture f2) {
        if (f1.getUserData().equals("foot")) {
            if (f2.getUserData().equals("jump")) {
                ++footContacts;
                groundFixtures.add(f2);
                if (!pendingBodies.contains(f1.getBody(), true)) {
                    addPendingBody(f2.getBody());
                    addPendingBody(f1.getBody());
                }
            } else if (f2.getUserData().equals("trigger")) {

            } else if (f2.getUserData().equals("water")) {

            } else {
                ++footContacts;
                groundFixtures.add(f2);
            }
            return true;
        }
        return false;
    }

    /**
     * Disables the contact for everything touching an "onlyup" fixture except a player moving down
     * whose normal y is at most 0.6. For example, velocity y -2 with normal y 0.3 keeps the
     * contact, and normal y 0.8 disables it.
     */
    boolean isOneWayBlocked(Fixture f1, Fixture f2, Vector2 worldNormal) {
        if (f1.getUserData() != null && f1.getUserData().equals("onlyup") &&
                !(f2.getUserData() != null && f2.getUserData().equals("player") &&
                        f2.getBody().getLinearVelocity().y < 0 &&
                        !(worldNormal.y > 0.6f))) {
            return true;
        }
        return false;
    }

    /**
     * Dispatches player contacts by the other fixture's tag; every player contact but a trigger's
     * is claimed, even when no branch matches.
     */
    boolean handlePlayer(Fixture f1, Fixture f2, Vector2 normal) {
        if (f1.getUserData().equals("player") && !f2.getUserData().equals("trigger")) {
            // Jump fixtures touched by the player body are listed for pending processing but add
            // no foot contact, so isOnGround depends on the foot fixture only.
            if (f2.getUserData().equals("jump")) {
                groundFixtures.add(f2);
                if (!pendingBodies.contains(f1.getBody(), true)) {
                    addPendingBody(f2.getBody());
                    addPendingBody(f1.getBody());
                }
            } else if (f2.getUserData().equals("water")) {
                // The duplicate check is on the player body, so the player is paired with at most
                // one water body at a time.
                if (!waterBodies.contains(f1.getBody(), true)) {
                    waterBodies.add(f2.getBody());
                    waterBodies.add(f1.getBody());
                }
            } else if (f2.getUserData().equals("spike")) {
                Spike spike = (Spike) f2.getBody().getUserData();
                if (spike.isActive()) {
                    // The same 60-degree rule as in handleEnemy: only contacts near the spike's
                    // facing hurt.
                    float angle =
                            (float) Math.atan2(spike.getDirection().crs(normal),
                                    spike.getDirection().dot(normal)) * MathUtils.radiansToDegrees;
                    if (Math.abs(angle) < 60) {
                        // normal points from the spike toward the player, so its negation points
                        // from the player toward the spike.
                        markHit(normal.cpy().scl(-1f));
                    }
                }
            } else if (f2.getUserData().equals("static_spike")) {
                StaticSpike spike = (StaticSpike) f2.getBody().getUserData();
                float angle =
                        (float) Math.atan2(spike.getDirection().crs(normal),
                                spike.getDirection().dot(normal)) * MathUtils.radiansToDegrees;
                if (Math.abs(angle) < 60) {
                    markHit(normal.cpy().scl(-1f));
                }
            } else if (f2.getUserData().equals("shipi") || f2.getUserData().equals("pila")) {
                markHit(normal.cpy().scl(-1f));
            } else if (f2.getUserData().equals("ammo")) {
                if (!bodiesToRemove.contains(f2.getBody(), true)) {
                    bodiesToRemove.add(f2.getBody());
                }
                // cpy() is taken first so that scaling by -0.8 does not change the contact normal
                // itself.
                markHit(normal.cpy().scl(-0.8f));
            } else if (f2.getUserData().equals("grass")) {
                // normal points from the grass toward the player, so a y above 0.6 means the grass
                // is underneath. Flat ground (0, 1) counts and a wall (1, 0) does not.
                float normY = normal.y;
                if (normY > 0.6f) {
                    this.normal.x = normal.x;
                    this.normal.y = normY;
                    if (!grassFixtures.contains(f2, true)) {
                        ++grassContacts;
                        grassFixtures.add(f2);
                    }                    
                }
            } else if (f2.getUserData().equals("enemy")) {
                // Reads the player body's user data as a SpikedBall, and nothing happens if it is
                // null.
                SpikedBall ball = (SpikedBall) f1.getBody().getUserData();
                if (ball != null) {

                    if (ball.areSpikesShown()) {
                        bodiesToRemove.add(f2.getBody());
                    } else {
                        if (f2.getBody().getUserData() instanceof SpiderEnemy || f2.getBody().getUserData() instanceof Bee
                            || f2.getBody().getUserData() instanceof Snake) {
                            // With no spikes shown, landing on a spider, bee or snake from above
                            // (normal y over 0.6) removes it; any other angle, or any other enemy
                            // type, hurts the player.
                            float normY = normal.y;
                            if (normY > 0.6f) {
                                bodiesToRemove.add(f2.getBody());
                            } else {
                                markHit(normal.cpy().scl(-1f));
                            }
                        } else {
                            markHit(normal.cpy().scl(-1f));
                        }
                    }
                }
            }
            return true;
        }
        return false;
    }

    /**
     * Runs from preSolve, so pickups are queued and the contact is disabled, letting the player
     * pass through. The same body may be added more than once.
     */
    boolean handlePickup(Fixture f1, Fixture f2) {
        if (f1.getUserData().equals("player")) {
            if (f2.getUserData().equals("lamp")) {                
                bodiesToRemove.add(f2.getBody());
                return true;
            } else if (f2.getUserData().equals("moneta")) {
                bodiesToRemove.add(f2.getBody());
                return true;
            }
        }
        return false;
    }

    boolean filterContact(Fixture f1, Fixture f2, Vector2 worldNormal) {
        if (handlePickup(f1, f2)) {
            return true;
        }        
        if (isOneWayBlocked(f1, f2, worldNormal)) {
            return true;
        }
        return false;
    }

    /**
     * Triggers ignore foot and "shipi" fixtures but still claim them, so those contacts go no
     * further.
     */
    boolean handleTrigger(Fixture f1, Fixture f2) {
        if (f1.getUserData().equals("trigger")) {
            if (!f2.getUserData().equals("foot") && !f2.getUserData().equals("shipi")) {
                LevelConfig config = (LevelConfig) f1.getBody().getUserData();
                // A negative limitContact fires for any body. A limitContact found in bodiesById fires only for
                // that exact body. limitContact 0 with no mapped body fires for a SpikedBall, and any
                // other limitContact with no mapped body fires nothing.
                if (config.limitContact >= 0) {
                    if (bodiesById.containsKey(config.limitContact)) {
                        if (f2.getBody() == bodiesById.get(config.limitContact)) {
                            triggerEvents.add(new TriggerEvent(
                                    (LevelConfig) f1.getBody().getUserData(), f2.getBody()));
                        }
                    } else if (config.limitContact == 0 && f2.getBody().getUserData() instanceof SpikedBall) {
                        triggerEvents.add(new TriggerEvent(
                                (LevelConfig) f1.getBody().getUserData(), f2.getBody()));
                    }
                } else {
                    triggerEvents.add(new TriggerEvent(
                            (LevelConfig) f1.getBody().getUserData(), f2.getBody()));
                }
            }
            return true;
        }
        return false;
    }

    /**
     * Grass, ground and foot fixtures in water are claimed without being paired. The duplicate
     * check is on the other body, so each body joins at most one water pair.
     */
    boolean handleWater(Fixture f1, Fixture f2) {
        if (f1.getUserData().equals("water")) {
            if (!f2.getUserData().equals("grass") && !f2.getUserData().equals("ground") && !f2.getUserData().equals("foot")) {
                WaterEntity waterEntity = (WaterEntity) f1.getBody().getUserData();
                if (!waterBodies.contains(f2.getBody(), true)) {
                    waterBodies.add(f1.getBody());
                    waterBodies.add(f2.getBody());
                }
            }
            return true;
        }
        return false;
    }

    public Array<Body> getWaterBodies() {
        return waterBodies;
    }

    /**
     * Only foot contacts count; player-body contacts with jump fixtures do not.
     */
    public boolean isOnGround() {

        return footContacts > 0;
    }
    
    public boolean isOnGrass() {
        return grassContacts > 0;
    }

    public void clearHit() {
        hit = false;
    }

    public boolean isHit() {
        return hit;
    }

    @Override
    public void postSolve(Contact contact, ContactImpulse impulse) {
    }

    /**
     * Clears only foot state; grass counts, water pairs, the hit flag and the queues are left as
     * they are.
     */
    public void reset() {
        footContacts = 0;
        groundFixtures.clear();
    }

    public void clearTriggerEvents() {
        triggerEvents.clear();
    }

    /**
     * Returns the live list; the caller owns clearing it after destroying the bodies.
     */
    public Array<Body> getBodiesToRemove() {
        return bodiesToRemove;
    }

    public Array<Body> getPendingBodies() {
        return pendingBodies;
    }

    public Vector2 getHitPoint() {
        return hitPoint;
    }

    public Vector2 getNormal() {
        return normal;
    }

    public Array<TriggerEvent> getTriggerEvents() {
        return triggerEvents;
    }

    /**
     * Pairs the trigger's LevelConfig with the body that set it off.
     */
    public static class TriggerEvent {

        TriggerEvent(LevelConfig entity, Body body) {
            this.entity = entity;
            this.body = body;
        }
        public LevelConfig entity;
        public Body body;
    }
}

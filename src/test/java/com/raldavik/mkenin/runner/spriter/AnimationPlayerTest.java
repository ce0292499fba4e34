/*
 * Parses a small SCML document held in a string: one image, one 200-long animation, and one
 * timeline with keys at 0 and 100. Each test sets player.time, reads the single object, and checks
 * the interpolated position and angle, wrapping or stopping at the animation's end, and mirroring
 * by flip and scale around the player's position.
 */
package com.raldavik.mkenin.runner.spriter;

import static org.junit.Assert.assertEquals;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;

import org.junit.Before;
import org.junit.Test;

public class AnimationPlayerTest {
  // one object: (0,0) at 350 degrees, then (100,50) at 10 degrees; back towards the first key clockwise
  static final String SCML = "<spriter_data scml_version=\"1.0\">"
      + "<folder id=\"0\"><file id=\"0\" name=\"a.png\" width=\"10\" height=\"10\" pivot_x=\"0.5\" pivot_y=\"0.5\"/></folder>"
      + "<entity id=\"0\" name=\"e\"><animation id=\"0\" name=\"idle\" length=\"200\">"
      + "<mainline><key id=\"0\"><object_ref id=\"0\" timeline=\"0\" key=\"0\"/></key></mainline>"
      + "<timeline id=\"0\">"
      + "<key id=\"0\"><object folder=\"0\" file=\"0\" angle=\"350\"/></key>"
      + "<key id=\"1\" time=\"100\" spin=\"-1\"><object folder=\"0\" file=\"0\" x=\"100\" y=\"50\" angle=\"10\"/></key>"
      + "</timeline></animation></entity></spriter_data>";

  AnimationPlayer player;

  @Before
  public void setUp() {
    // A fresh player for each test, because the tests change time, looping and flip.
    SpriterData data = new SpriterParser(new ByteArrayInputStream(SCML.getBytes(StandardCharsets.UTF_8))).parse();
    player = new AnimationPlayer(data.getEntity(0));
    player.setAnimation("idle");
  }

  Timeline.Key.ObjectInfo objectAt(int time) {
    player.time = time;
    return player.getObjects().get(0);
  }

  @Test
  public void objectBetweenTwoKeysIsInterpolated() {
    Timeline.Key.ObjectInfo info = objectAt(25);
    assertEquals("a.png", info.ref);
    // Time 25 is a quarter of the way from key 0 to key 1: x goes from 0 towards 100, giving 25,
    // and y from 0 towards 50, giving 12.5. The angle goes 350 plus a quarter of 20, giving 355.
    assertEquals(25f, info.position.x, 1e-4);
    assertEquals(12.5f, info.position.y, 1e-4);
    // counter-clockwise from 350 over 360 to 10
    assertEquals(355f, info.angle, 1e-4);
    assertEquals(0.5f, info.pivot.x, 1e-4);
  }

  @Test
  public void loopingAnimationWrapsAndOtherwiseStopsAtItsEnd() {
    player.time = 190;
    player.update();
    // The assertion holds only if FRAME_TIME is over 10, so that a single update passes the end at
    // 200 and wraps back by the length.
    assertEquals(190 + AnimationPlayer.FRAME_TIME - 200, player.time);
    // after the last key it goes back towards the first one, clockwise from 10 to 350
    Timeline.Key.ObjectInfo info = objectAt(150);
    // Time 150 is halfway from key 1 at 100 back to key 0 at 200. x goes from 100 back towards 0,
    // giving 50, and the angle goes from 10 down to -10, giving 0.
    assertEquals(50f, info.position.x, 1e-4);
    assertEquals(0f, info.angle, 1e-4);

    player.looping = false;
    player.time = 190;
    player.update();
    // Without looping, time stays at the length, and after the last key the object keeps that
    // key's x of 100 instead of easing back.
    assertEquals(200, player.time);
    assertEquals(100f, objectAt(150).position.x, 1e-4);
  }

  @Test
  public void flipAndScaleMirrorAroundThePlayersPosition() {
    player.setPosition(1000, 500);
    player.setScale(2);
    player.flipX();
    Timeline.Key.ObjectInfo info = objectAt(25);
    // With the player at (1000, 500), a scale of 2 and x flipped, x is 1000 - 2 × 25 = 950 and y
    // is 500 + 2 × 12.5 = 525. The angle is mirrored to -355.
    assertEquals(950f, info.position.x, 1e-4);
    assertEquals(525f, info.position.y, 1e-4);
    assertEquals(-2f, info.scale.x, 1e-4);
    assertEquals(2f, info.scale.y, 1e-4);
    assertEquals(-355f, info.angle, 1e-4);

    // flip(true, false) turns the x flip back
    player.flip(true, false);
    // With the flip removed, x is 1000 + 2 × 25.
    assertEquals(1050f, objectAt(25).position.x, 1e-4);
  }
}

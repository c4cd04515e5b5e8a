/*
 * Drives the game headlessly through Play: each test starts a new game, sends key presses and
 * releases, steps whole frames with GameWorld.update, then checks the hero's pixel position and
 * the camera offset. Positions are fixed point with 10 fractional bits, so x and y shift right by
 * 10 to get pixels.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class MovementTest extends Play {
    @Test
    public void confirmOnTheMainMenuStartsANewGameOnTheMap() {
        GameWorld.goTo(2);
        // Pixel 500 in fixed point, so the check below shows that starting a game moves the hero.
        hero.posX = 500 << 10;
        tap(-5);
        assertEquals(4, GameWorld.sceneId);
        // Re-read the hero, because starting from the menu may replace the object Play holds.
        hero = GameWorld.hero;
        frames(20);
        assertEquals(48, x(hero));
        assertEquals(319, y(hero));
        assertEquals(0, hero.action);
        assertEquals(1024, TileMap.map.widthPx);
    }

    @Test
    public void heroWalksJumpsOntoBlockAndPlatformAndWalksDownTheSlope() {
        place(hero, 250, 319);
        canvas.keyPressed(-4);
        frames(30);
        assertEquals("the block's wall stops him", 311, x(hero));
        tap(-1);
        frames(16);
        canvas.keyReleased(-4);
        frames(10);
        assertEquals("he lands on the raised block", 271, y(hero));
        canvas.keyPressed(-3);
        frames(6);
        tap(-1);
        frames(25);
        canvas.keyReleased(-3);
        frames(5);
        assertEquals("he lands on the one-way platform", 223, y(hero));
        canvas.keyPressed(-4);
        // One frame at a time, so the check lands mid-slope.
        while (x(hero) < 420) {
            frames(1);
        }
        assertTrue("half way down the slope", y(hero) > 271 && y(hero) < 319);
        frames(10);
        assertEquals(319, y(hero));
    }

    @Test
    public void cameraFollowsTheHeroAndStopsAtTheMapEdges() {
        place(hero, 700, 319);
        canvas.keyPressed(-4);
        frames(100);
        assertEquals(1024 - 8 - 1, x(hero));
        assertEquals(1024 - 360 - 1, Camera.cameraX);
        canvas.keyReleased(-4);
        place(hero, 500, 319);
        frames(30);
        // 180 is half of 360, so the camera sits centred on the hero here.
        assertEquals(500 - 180, Camera.cameraX);
        place(hero, 40, 319);
        frames(30);
        assertEquals(0, Camera.cameraX);
        place(hero, 260, 223);
        tap(-1);
        frames(60);
        assertEquals("back down after a jump from the platform, to the last pixel", 384 - 360 - 1, Camera.cameraY);
    }
}

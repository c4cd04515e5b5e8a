/*
 * Tests scripted events. Walking into the first NPC starts a scene that sets GameState.busy and
 * activeGroup, hides the HUD, shows captions and gives the camera a focus. It then hands back
 * control and unlocks the companions and two quests. Other tests cover the second NPC's hub scene
 * 16, busy holding events back, track stepping in stepFrames, summons, and the push that follows
 * the first scene.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class EventTest extends Play {
    /** Walks right until the scene starts, then until the hero has control again. */
    private void walkIntoTheFirstNpc() {
        // Right is held only until busy turns on, for at most 40 frames, so the hero stops where
        // the scene began.
        canvas.keyPressed(-4);
        for (int i = 0; i < 40 && !GameState.busy; i++) {
            frames(1);
        }
        canvas.keyReleased(-4);
    }

    @Test
    public void theFirstNpcPlaysItsSceneOnceAndUnlocksCompanionsAndQuests() {
        walkIntoTheFirstNpc();
        assertTrue(GameState.busy);
        assertEquals(0, GameWorld.activeGroup);
        frames(4);
        assertFalse("the HUD hides", Hud.shown);
        assertEquals("三位伙伴愿意追随你。", Hud.caption);
        assertNotNull(Camera.focus);
        int heroX = x(hero);
        // 60 frames later the second caption is showing and the script has walked the hero left.
        frames(60);
        assertEquals("在伙伴页选择出战的伙伴。", Hud.caption);
        assertTrue("the hero walked back", x(hero) < heroX);
        frames(60);
        assertTrue(Hud.shown);
        assertFalse(GameState.busy);
        assertEquals(-1, GameWorld.activeGroup);
        assertNull(Camera.focus);
        // actor(1) returns null once the director has despawned.
        assertNull("the director is gone", actor(1));
        // ANDing the three flags checks that all three companions were unlocked.
        assertEquals(1, GameState.flags[56] & GameState.flags[57] & GameState.flags[58]);
        assertEquals(2, GameState.openQuestIds().length);
        assertTrue("the second NPC is shown", actor(11).hasFlag(-2147483640));
        tap('0');
        assertTrue("the companion page opens now", GameWorld.pageOpen);
        tap(-7);
        // Returning to x 130 no longer starts the event that has already run.
        place(hero, 130, 319);
        frames(5);
        assertFalse("a used event does not run again", GameState.busy);
    }

    @Test
    public void theSecondNpcOpensTheHubEachTimeTheHeroWalksIn() {
        walkIntoTheFirstNpc();
        // The 150 frames let the first scene and its push end before the hero walks on to the
        // second NPC.
        frames(150);
        canvas.keyPressed(-4);
        frames(40);
        canvas.keyReleased(-4);
        assertEquals(16, GameWorld.sceneId);
        tap(-7);
        frames(3);
        // After back closes hub 16, the hero still stands in the trigger. Only a fresh entry fires
        // it, which is why he steps out to 250 and back to 200.
        assertEquals("standing in it does not reopen it", 4, GameWorld.sceneId);
        place(hero, 250, 319);
        frames(3);
        place(hero, 200, 319);
        frames(3);
        assertEquals(16, GameWorld.sceneId);
    }

    @Test
    public void busyHoldsOtherEvents() {
        walkIntoTheFirstNpc();
        frames(150);
        // Forcing busy on stops the hub from opening at 200. One frame after busy is cleared, the
        // event runs.
        GameState.busy = true;
        place(hero, 200, 319);
        frames(3);
        assertEquals(4, GameWorld.sceneId);
        GameState.busy = false;
        frames(1);
        assertEquals(16, GameWorld.sceneId);
    }

    @Test
    public void scriptTracksSeekInterpolateAndEnd() {
        // Group 0's track for the hero, stepped with frameCounter and frameCode set by hand. At
        // code 0 the hero is at 116, facing -1.
        GameWorld.activeGroup = 0;
        hero.frameIndex = 1;
        GameWorld.frameCounter = 0;
        GameWorld.frameCode = 0;
        hero.stepFrames();
        assertEquals(116, x(hero));
        assertEquals(-1, hero.getDirection());
        GameWorld.frameCounter = 15;
        GameWorld.frameCode = 5;
        hero.stepFrames();
        // Code 5 lies half way between the records, so x is interpolated to 106, about 2 pixels
        // per code.
        assertEquals("half way from 116 to 96", 106, x(hero));
        // A cursor past the time asked for makes stepFrames seek back to record 0. Code 1 then
        // gives 116 - 2 = 114.
        hero.frameCursor = 1;
        GameWorld.frameCounter = 3;
        GameWorld.frameCode = 1;
        hero.stepFrames();
        assertEquals("it seeks back to the record before", 0, hero.frameCursor);
        assertEquals(114, x(hero));
        GameWorld.frameCounter = 30;
        GameWorld.frameCode = 10;
        hero.stepFrames();
        assertEquals("the end flag stops the track", -1, hero.frameIndex);

        // ensureLoaded(1) brings in the director. Turning the hero's track off leaves only its
        // track to step, and at code 38 that track ends and sets the despawn flag.
        GameWorld.ensureLoaded(1);
        Actor director = actor(1);
        director.frameIndex = 0;
        GameWorld.frameCounter = 114;
        GameWorld.frameCode = 38;
        hero.frameIndex = -1;
        director.stepFrames();
        assertEquals(-1, director.frameIndex);
        assertTrue("the despawn flag removes it", director.hasFlag(-2147483520));
    }

    @Test
    public void aSummonPlaysItsCountThenItsRespawnMotionOrHoldsItsLastFrame() {
        place(hero, 130, 319);
        // Enqueuing actor 10 with no active group raises busyCount to 1. 30 frames later it is
        // back at 0, and actor 11 is neither summoned nor moved from motion 0.
        GameState.enqueue(actor(10));
        GameWorld.activeGroup = -1;
        Actor npc = actor(11);
        assertEquals(1, GameState.busyCount);
        frames(30);
        assertEquals(0, GameState.busyCount);
        assertFalse(npc.summoned);
        assertEquals(0, npc.motionId);

        // A summon set by hand: count 1, motion 1, no delay and no respawn. After playing, it
        // holds its last frame, frameSet 3.
        npc.summoned = true;
        npc.summonCount = 1;
        npc.summonMotion = 1;
        npc.summonDelay = 0;
        npc.respawnOnEnd = false;
        GameState.busyCount = 1;
        frames(30);
        assertEquals(1, npc.motionId);
        int frame = npc.animation.frameSet;
        frames(5);
        assertEquals("held on its last frame", 3, npc.animation.frameSet);
        assertEquals(frame, npc.animation.frameSet);
    }

    @Test
    public void afterTheFirstNpcsSceneThePushSlidesTheHeroBackThenReleasesTheCount() {
        walkIntoTheFirstNpc();
        int heroX = 0;
        // Records x each frame until the scene's group ends, checking that knockedBack stays off
        // while a group is active.
        for (int i = 0; i < 200 && GameWorld.activeGroup >= 0; i++) {
            heroX = x(hero);
            frames(1);
            assertFalse("the push waits for the scene", GameWorld.activeGroup >= 0 && hero.knockedBack);
        }
        assertTrue(hero.knockedBack);
        // pendingCount is 1 while the push runs and drops to 0 once it ends.
        assertEquals(1, GameState.pendingCount);
        frames(20);
        assertEquals(0, GameState.pendingCount);
        assertFalse(hero.knockedBack);
        // The push ends 44 pixels left of the last x recorded before the group ended.
        assertEquals("its distance less the step that ends it", heroX - 44, x(hero));
    }
}

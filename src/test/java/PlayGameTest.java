import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Image;

import org.junit.Test;

/** Play, build, upgrade and sell, pause and speed on Grasslands in Classic mode, from the title menu, by keys. */
public class PlayGameTest {
	static Map map() {
		return Fieldrunners.mCanvas.mMapScreen.mMap;
	}

	static GameHudForm hud() {
		return map().mGameHudForm;
	}

	static int money() {
		return map().mPlayer.mResources;
	}

	/** Moves the HUD cursor to the tile by arrow keys. */
	static void cursorTo(int x, int y) {
		while (hud().mCursorPosition.x != x) {
			Phone.press(hud().mCursorPosition.x < x ? Phone.RIGHT : Phone.LEFT);
		}
		while (hud().mCursorPosition.y != y) {
			Phone.press(hud().mCursorPosition.y < y ? Phone.DOWN : Phone.UP);
		}
	}

	static int tile(int x, int y) {
		return map().getTileGridIndexForTilePos(x, y);
	}

	static boolean pathCrosses(Enemy enemy, int x, int y) {
		for (int i = 0; i < enemy.mPathNodes.size(); i++) {
			Object node = enemy.mPathNodes.elementAt(i);
			if (((Point) node).x == x && ((Point) node).y == y) {
				return true;
			}
		}
		return false;
	}

	/** Whether every living walker still west of tile 7 has (or has not) a path over tile (7, 6). */
	static boolean walkersCross(boolean cross) {
		int walkers = 0;
		for (int i = 0; i < map().mEnemyList.size(); i++) {
			Enemy e = map().mEnemyList.elementAt(i);
			if (e.mEnemyClass.mType == tEnemyType.kEnemyType_Ground && e.mHealth > 0 && e.mX < 7 * 24) {
				walkers++;
				if (pathCrosses(e, 7, 6) != cross) {
					return false;
				}
			}
		}
		return walkers > 0;
	}

	@Test
	public void aClassicGameOnGrasslands() {
		PlayMenus.newGame("playgame", 0, 0);
		assertEquals("game_hud", Fieldrunners.mCanvas.mMapScreen.mUserInterface.mActiveBackgroundFormName);
		assertEquals("grasslands", map().mFilename);
		assertSame(tGameState.kGameState_Paused, map().mGameState);
		assertEquals(80, money());
		assertEquals(20, map().mPlayer.mHealth);

		// Pause: the first key starts the clock, LSK stops and restarts it.
		Phone.press(Phone.SELECT);
		assertSame(tGameState.kGameState_Running, map().mGameState);
		Phone.press(Phone.LSK);
		assertSame(tGameState.kGameState_Paused, map().mGameState);
		float countdown = map().mGameCountdownTimer;
		Phone.sleep(500);
		assertEquals("pause stops the clock", countdown, map().mGameCountdownTimer, 0);
		Phone.press(Phone.LSK);
		assertTrue("the clock goes on", Phone.waitFor(2, () -> map().mGameCountdownTimer < countdown));
		Button playback = hud().mPlaybackButton;
		assertNotNull("the playback button stays", playback.mIsToggled ? playback.mToggleTextureID : playback.mTextureID);

		// Build: a tower on the gate's only way in is refused and costs nothing.
		cursorTo(1, 6);
		Phone.digit(1);
		assertNotNull(hud().mTowerCursor);
		assertTrue(!hud().mIsValidBuildLocation);
		Phone.press(Phone.SELECT);
		Phone.sleep(400);
		assertTrue(map().isTileEmptyAtTileGridIndex(tile(1, 6)));
		assertEquals(80, money());

		// A gatling beside the path, bought with key 1 twice; before the first wave, key 9 upgrades
		// it, SELECT on it then LEFT and SELECT sells it for three quarters of what it cost.
		cursorTo(3, 5);
		Phone.digit(1);
		Phone.digit(1);
		assertTrue("the gatling is bought", Phone.waitFor(2, () -> map().isTowerAtTileGridIndex(tile(3, 5))));
		assertEquals(75, money());
		Phone.digit(9);
		assertEquals(1, map().getTowerAtTileGridIndex(tile(3, 5)).mTechLevelIndex);
		assertEquals(65, money());
		Phone.press(Phone.SELECT);
		Phone.press(Phone.LEFT);
		Phone.press(Phone.SELECT);
		assertTrue("sold", map().isTileEmptyAtTileGridIndex(tile(3, 5)));
		assertEquals(65 + 11, money());
		Phone.digit(1);
		Phone.digit(1);
		assertTrue("bought again", Phone.waitFor(2, () -> map().isTowerAtTileGridIndex(tile(3, 5))));

		// Flame (4) and mortar (6) are keys of the extended HUD only.
		Phone.digit(4);
		assertTrue(hud().mTowerCursor == null);

		// Browsing the build menu previews other ranges but leaves the gatling's own.
		cursorTo(4, 4);
		Phone.press(Phone.SELECT);
		Phone.press(Phone.RIGHT);
		Phone.press(Phone.RIGHT);
		Phone.press(Phone.CLR);
		TowerClass gatling = Map.gTowerClassList.elementAt(0);
		assertEquals(54, ((TechLevel) gatling.mTechLevels.elementAt(0)).mAttackRadius, 0);

		// Play: the first wave walks in; a gatling put on its path makes the walkers go round it,
		// and selling it frees the tile for them.
		int paid = money();
		cursorTo(7, 6);
		assertTrue("the first wave comes", Phone.waitFor(15, () -> map().mWaveIndex == 0 && map().mEnemyList.size() > 0));
		Phone.digit(1);
		Phone.press(Phone.SELECT);
		assertTrue(Phone.waitFor(2, () -> map().isTowerAtTileGridIndex(tile(7, 6))));
		assertTrue("the walkers go round", walkersCross(false));
		Phone.press(Phone.SELECT);
		Phone.press(Phone.LEFT);
		Phone.press(Phone.SELECT);
		assertTrue("sold", map().isTileEmptyAtTileGridIndex(tile(7, 6)));
		assertTrue("the walkers take the freed tile", walkersCross(true));

		// The gatling beside the path kills and pays; escapes cost health.
		assertTrue("a kill pays", Phone.waitFor(20, () -> money() > paid));
		assertTrue("an escape costs health", Phone.waitFor(20, () -> map().mPlayer.mHealth < 20));

		// Speed: key 0 doubles the speed once unlocked, and again returns it.
		Phone.digit(0);
		assertEquals(2, map().mPlaybackSpeed);
		Phone.digit(0);
		assertEquals(1, map().mPlaybackSpeed);

		// The rules that play rests on, on objects of their own beside the paused game.
		Phone.press(Phone.LSK);
		assertEquals(-170, MathUtilities.normalizeAngle(190, -180, 180), 0.001f);
		MapGraphics g = new MapGraphics(Image.createImage(240, 320).getGraphics(), hud());

		// A flame from a tower with a spawn delay shows once the delay has run out, and burns even
		// when one long step takes it past the burning frame; an accelerating bullet gets going.
		Enemy target = new Enemy(new EnemyClass("/Enemies/enemy_soldier.enemy"), map());
		target.mX = 100;
		target.mY = 100;
		float full = target.mHealth;
		Tower delayed = new Tower(new TowerClass("/Towers/test_flame_delay.tower", Map.gProjectileClassList), map());
		delayed.mX = 100;
		delayed.mY = 60;
		Projectile flame = new Projectile(Map.gProjectileClassList.elementAt(4), map(), delayed, target);
		for (int i = 0; i < 4; i++) {
			flame.updateWithElapsedTime(0.1f);
		}
		assertTrue("the delayed flame shows", flame.mIsVisible);
		flame.renderWithElapsedTime(g, 0.45f);
		assertTrue("the flame burns", flame.mIsDead && target.mHealth < full);
		Tower launcher = new Tower(Map.gTowerClassList.elementAt(2), map());
		launcher.mX = 100;
		launcher.mY = 60;
		Projectile bullet = new Projectile(new ProjectileClass("/Projectiles/test_accelerating.projectile"), map(), launcher, target);
		bullet.mY = 60;
		bullet.updateWithElapsedTime(0.1f);
		assertTrue("the bullet moves", bullet.mY > 60);

		// The caller's own holder learns that an impact animation is over.
		AnimationController impact = new AnimationController(Map.gProjectileClassList.elementAt(0).mSprite);
		AnimationComplete done = new AnimationComplete();
		impact.renderProjectileWithAnimation(g, 21, 99, null, 0, 0, 0, 1, false, done, 0);
		assertTrue(done.mIsAnimationComplete);

		// An anchor tag past the frame's tag points falls back to its last one.
		Sprite sprite = new Sprite("tower_gatling.asc", "/Towers/");
		AnimationFrame frame = (AnimationFrame) sprite.getAnimationFromAnimID(13).mAnimationFrameList.elementAt(0);
		sprite.mAnchorTagID = frame.mTagPointList.size();
		assertTrue(sprite.renderWithAnimationFrame(g, frame, null, 50, 50, 1, 1, 0));

		// Particles: the first spawn fills the pool, quads start at the system's scale and grow,
		// and a dead particle gives its place to a living one.
		ParticleSystem smoke = new ParticleSystem("/test_smoke.particles");
		Particle old = smoke.spawnParticleAtPos(0, 0);
		Particle young = smoke.spawnParticleAtPos(5, 5);
		assertEquals(4, young.mScale, 0);
		old.mAge = 0.9f;
		smoke.updateWithElapsedTime(0.2f);
		assertEquals(1, smoke.mParticleCount);
		assertSame(young, smoke.mParticleList.elementAt(0));
		assertEquals(4.4f, young.mScale, 0.001f);

		// The loading form draws its dialog and bar round the screen's centre, and draws without
		// a dialog image too.
		LoadingForm loading = new LoadingForm();
		loading.initFromFile("/UserInterface/loading_wide.pna", Fieldrunners.mCanvas.mMapScreen, PlayMenus.ui(), "loading");
		loading.onFormOpen();
		Image screen = Image.createImage(240, 320);
		loading.renderWithElapsedTime(screen.getGraphics(), 0.1f);
		int[] pixel = new int[1];
		screen.getRGB(pixel, 0, 1, 200, 170, 1, 1);
		assertEquals(0xffc8c828, pixel[0]);
		loading.mTextureImage = null;
		loading.renderWithElapsedTime(screen.getGraphics(), 0.1f);
	}
}

/*
 * Starts the MIDlet only for its common resources, then checks the six tower classes and the first
 * five projectile classes it loaded. Each map's base and _extended file is loaded into a fresh Map
 * through the game's own loaders. For every wave stream, the named enemy file is loaded too, to
 * check its animations and that each file has both ground and air enemies. Two test projectile
 * files close the run.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** Every map file of every mode, and every tower, projectile and enemy they need, through the game's own loaders. */
public class PlayDataTest {
	@Test(timeout = 180000) // a loader that stops reading hangs
	public void everyMapOfEveryModeLoadsWithWhatItNeeds() throws Exception {
		Phone.start("playdata", true);
		// Waits for the tower class list to reach six before any loaded class is read.
		assertTrue("the common resources load", Phone.waitFor(30, () -> Fieldrunners.mCanvas.mMapScreen != null
				&& Map.gTowerClassList != null && Map.gTowerClassList.size() == 6));
		MapScreen view = Fieldrunners.mCanvas.mMapScreen;

		// The HUD hard-codes each kind's level-0 cost and preview radius; every level has its idle frames.
		int[] cost = { 5, 10, 20, 50, 70, 120 };
		float[] radius = { 54, 62, 90, 54, 62, 109 };
		for (int i = 0; i < 6; i++) {
			TowerClass tower = Map.gTowerClassList.elementAt(i);
			TechLevel first = (TechLevel) tower.mTechLevels.elementAt(0);
			assertEquals("cost of tower " + i, cost[i], first.mCost);
			assertEquals("radius of tower " + i, radius[i], first.mAttackRadius, 0);
			assertEquals(i, tower.mID);
			assertTrue(tower.mHasAttackAnimation);
			for (int level = 0; level < tower.mTechLevels.size(); level++) {
				assertTrue(tower.mSprite.doesContainAnimationWithID(tower.getIdleAnimationIdForTechLevel(level)));
				// Tower kind 0 alone may have levels without a projectile class; every other
				// kind's levels need one.
				assertTrue(i == 0 || ((TechLevel) tower.mTechLevels.elementAt(level)).mProjectileClass != null);
				CGPoint muzzle = new CGPoint();
				// The attack01 tag is looked up for each level with 13 + level as its second
				// argument; it must be found, with y below 0 relative to the anchor.
				assertTrue(tower.mSprite.getTagPointPosRelativeToAnchorWithName("attack01", 13 + level, 6, muzzle) && muzzle.y < 0);
			}
		}
		// Projectiles 0 and 1 share type 0; projectiles 2, 3 and 4 have types 1, 2 and 3.
		int[] types = { 0, 0, 1, 2, 3 };
		for (int i = 0; i < 5; i++) {
			ProjectileClass projectile = Map.gProjectileClassList.elementAt(i);
			assertEquals(projectile.mName, types[i], projectile.mType);
			assertTrue(projectile.mSprite.doesContainAnimationWithID(20) && projectile.mSprite.doesContainAnimationWithID(21));
		}
		assertEquals("one slow level per goo tower level", 3, Map.gProjectileClassList.elementAt(1).mTechLevels.size());

		String[] names = { "grasslands", "crossroads", "drylands" };
		// Grasslands has one path, Crossroads two and Drylands three, in both the base and
		// _extended files.
		int[] paths = { 1, 2, 3 };
		for (int m = 0; m < 3; m++) {
			for (String file : new String[] { names[m], names[m] + "_extended" }) {
				Map map = new Map(view, Fieldrunners.mCanvas.mApp);
				map.loadFromFile(file, new LoadingForm());
				assertEquals(file, paths[m], map.mPathList.size());
				assertTrue(file, map.mWaves.size() >= 4);
				// Map images are 24 pixels per tile on each axis; for example, 10 tiles across
				// means 240 pixels.
				assertEquals(file, map.mTilesAcross * 24, map.mImageWidth);
				assertEquals(file, map.mTilesDown * 24, map.mImageHeight);
				// The buildable area must leave at least a one-tile unbuildable border on every
				// side.
				assertTrue(file, map.mMinBuildTileX > 0 && map.mMaxBuildTileX < map.mTilesAcross - 1
						&& map.mMinBuildTileY > 0 && map.mMaxBuildTileY < map.mTilesDown - 1);
				assertTrue(file, map.mEndlessModeWaveStart <= map.mEndlessModeWaveEnd);
				if (file.equals("drylands")) {
					// Index 2 of mHealthModifiers is the hard difficulty's entry, and wave index 3
					// is the fourth round.
					assertEquals("round 4 on hard", 1.1f, ((Wave) map.mWaves.elementAt(3)).mHealthModifiers[2], 0);
				}
				boolean ground = false, air = false;
				for (int w = 0; w < map.mWaves.size(); w++) {
					java.util.Vector<?> streams = ((Wave) map.mWaves.elementAt(w)).mStreams;
					for (int s = 0; s < streams.size(); s++) {
						Stream stream = (Stream) streams.elementAt(s);
						assertTrue(file, stream.mPathIndex >= 0);
						// Each stream names an enemy file under /Enemies/; it is loaded fresh to
						// check that its sprite has animations 0 to 2 and 5.
						EnemyClass enemy = new EnemyClass("/Enemies/" + stream.mEnemyFile + ".enemy");
						assertNotNull(enemy.mSprite);
						for (int anim = 0; anim <= 2; anim++) {
							assertTrue(stream.mEnemyFile, enemy.mSprite.doesContainAnimationWithID(anim));
						}
						assertTrue(enemy.mSprite.doesContainAnimationWithID(5));
						ground |= enemy.mType == tEnemyType.kEnemyType_Ground;
						air |= enemy.mType == tEnemyType.kEnemyType_Air;
					}
				}
				assertTrue(file + " has ground and air enemies", ground && air);
			}
		}

		// One tech level per element, whatever its attributes; an empty TechLevels still loads the sprite.
		ProjectileClass levels = new ProjectileClass("/Projectiles/test_levels.projectile");
		assertEquals(2, levels.mTechLevels.size());
		assertEquals(0.4f, ((ProjectileTechLevel) levels.mTechLevels.elementAt(1)).mEffectIntensity, 0);
		ProjectileClass noLevels = new ProjectileClass("/Projectiles/test_no_levels.projectile");
		assertEquals(0, noLevels.mTechLevels.size());
		assertNotNull(noLevels.mSprite);
	}
}

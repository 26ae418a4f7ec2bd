/*
 * Checks the local rules of Coins under Robolectric, each test on a fresh application context. The
 * six upgrade tracks are driven in one loop through the Track record, and unlock flags are
 * compared as whole arrays after every single unlock. Profile fields and one-time flags are read
 * back through a second Coins built on the same context, so the tests expect them to be stored
 * there and not only held by the first object.
 */
package com.velviria.app;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.function.BooleanSupplier;
import java.util.function.DoubleSupplier;
import java.util.function.IntConsumer;
import java.util.function.IntSupplier;

/** The rules of Coins that need no server: upgrades, unlocks, player profile and flags. */
@RunWith(RobolectricTestRunner.class)
public class CoinsTest {
    private final Context app = RuntimeEnvironment.getApplication();
    private final Coins coins = new Coins(app);

    /**
     * Bundles one upgrade track's getters and mutators as method references so all six tracks
     * share one loop.
     */
    private record Track(IntSupplier level, IntSupplier value, DoubleSupplier cost, Runnable levelUp, IntConsumer setLevel) {}

    /**
     * This order fixes the index used by the expected arrays in assertTracks: board, generate
     * time, generate total, bronze, silver, gold.
     */
    private final Track[] tracks = {
            new Track(coins::getBoardLevel, coins::getBoardTotal, coins::getBoardTotalCost, coins::levelUpBoard, coins::setBoardLevel),
            new Track(coins::getGenerateTimeLevel, coins::getGenerateTime, coins::getGenerateTimeCost, coins::levelUpGenerateTime, coins::setGenerateTimeLevel),
            new Track(coins::getGenerateTotalLevel, coins::getGenerateTotal, coins::getGenerateTotalCost, coins::levelUpGenerateTotal, coins::setGenerateTotalLevel),
            new Track(coins::getBronzeLevel, coins::getBronzeValue, coins::getBronzeValueCost, coins::levelUpBronze, coins::setBronzeLevel),
            new Track(coins::getSilverLevel, coins::getSilverValue, coins::getSilverValueCost, coins::levelUpSilver, coins::setSilverLevel),
            new Track(coins::getGoldLevel, coins::getGoldValue, coins::getGoldValueCost, coins::levelUpGold, coins::setGoldLevel),
    };

    @Test
    public void upgradeTracksMoveValueAndCostWithTheirLevel() {
        assertTracks(new int[]{1, 1, 1, 1, 1, 1}, new int[]{60, 100, 1, 100, 200, 500},
                new double[]{500, 1000, 5000, 20000, 50000, 100000});
        // One step each: the board value goes up by 10 (60 to 70), generate total goes up by 1,
        // the other values double, and every cost doubles.
        for (Track track : tracks) track.levelUp().run();
        assertTracks(new int[]{2, 2, 2, 2, 2, 2}, new int[]{70, 200, 2, 200, 400, 1000},
                new double[]{1000, 2000, 10000, 40000, 100000, 200000});
        // Values are linear in level: board is 60 + 10 x 8 = 140, generate total equals the level,
        // and the others are base x level, e.g. gold 500 x 9 = 4500.
        for (Track track : tracks) track.setLevel().accept(9);
        // base x 2^8 kept to two significant digits: 128000 -> 130000, 5120000 -> 5100000
        assertTracks(new int[]{9, 9, 9, 9, 9, 9}, new int[]{140, 900, 9, 900, 1800, 4500},
                new double[]{130000, 260000, 1300000, 5100000, 13000000, 26000000});
    }

    private void assertTracks(int[] levels, int[] values, double[] costs) {
        for (int i = 0; i < tracks.length; i++) {
            assertEquals("level of track " + i, levels[i], tracks[i].level().getAsInt());
            assertEquals("value of track " + i, values[i], tracks[i].value().getAsInt());
            // Cost is a double compared with a delta of 0, so the rounded figure must match
            // exactly.
            assertEquals("cost of track " + i, costs[i], tracks[i].cost().getAsDouble(), 0);
        }
    }

    @Test
    public void unlockingOneAvatarOrTreasureLeavesTheOthersAsTheyWere() {
        BooleanSupplier[] avatars = {coins::isAvatar1Unlocked, coins::isAvatar2Unlocked, coins::isAvatar3Unlocked,
                coins::isAvatar4Unlocked, coins::isAvatar5Unlocked, coins::isAvatar6Unlocked, coins::isAvatar7Unlocked,
                coins::isAvatar8Unlocked, coins::isAvatar9Unlocked, coins::isAvatar10Unlocked};
        // Index 0 is null because avatar 1 has no unlock method here; the loop starts at 1, so it
        // is never run.
        Runnable[] unlockAvatars = {null, coins::unlockAvatar2, coins::unlockAvatar3, coins::unlockAvatar4,
                coins::unlockAvatar5, coins::unlockAvatar6, coins::unlockAvatar7, coins::unlockAvatar8,
                coins::unlockAvatar9, coins::unlockAvatar10};
        BooleanSupplier[] treasures = {coins::isTreasure1Unlocked, coins::isTreasure2Unlocked, coins::isTreasure3Unlocked,
                coins::isTreasure4Unlocked, coins::isTreasure5Unlocked, coins::isTreasure6Unlocked,
                coins::isTreasure7Unlocked, coins::isTreasure8Unlocked, coins::isTreasure9Unlocked,
                coins::isTreasure10Unlocked, coins::isTreasure11Unlocked, coins::isTreasure12Unlocked};
        Runnable[] unlockTreasures = {coins::unlockTreasure1, coins::unlockTreasure2, coins::unlockTreasure3,
                coins::unlockTreasure4, coins::unlockTreasure5, coins::unlockTreasure6, coins::unlockTreasure7,
                coins::unlockTreasure8, coins::unlockTreasure9, coins::unlockTreasure10, coins::unlockTreasure11,
                coins::unlockTreasure12};

        // A fresh Coins starts with avatar 1 already unlocked.
        assertUnlockedUpTo(avatars, 1);
        // After unlocking avatar i + 1, exactly the first i + 1 flags must be true, so an unlock
        // that sets or clears any other flag fails here.
        for (int i = 1; i < avatars.length; i++) {
            unlockAvatars[i].run();
            assertUnlockedUpTo(avatars, i + 1);
        }
        // No treasure is unlocked at first, and treasure 1 has its own unlock method, so this loop
        // starts at 0.
        assertUnlockedUpTo(treasures, 0);
        for (int i = 0; i < treasures.length; i++) {
            unlockTreasures[i].run();
            assertUnlockedUpTo(treasures, i + 1);
        }
    }

    private static void assertUnlockedUpTo(BooleanSupplier[] unlocked, int count) {
        boolean[] expected = new boolean[unlocked.length];
        boolean[] actual = new boolean[unlocked.length];
        for (int i = 0; i < unlocked.length; i++) {
            // Prefix pattern: count 3 over ten flags expects true, true, true and then seven
            // false.
            expected[i] = i < count;
            actual[i] = unlocked[i].getAsBoolean();
        }
        assertArrayEquals(expected, actual);
    }

    @Test
    public void updatePlayerKeepsTheProfileAndTheSecondFormSetsTheCoinTotal() {
        assertFalse(coins.isPlayerUpdated());
        // The three-argument form leaves the Facebook id null and sets the updated flag from its
        // boolean.
        coins.updatePlayer("Nova", "device-1", true);
        assertEquals("Nova", coins.getName());
        assertEquals("device-1", coins.getDevice());
        assertNull(coins.getFacebookId());
        assertTrue(coins.isPlayerUpdated());

        // The four-argument form also sets the Facebook id and the coin total; the total is
        // checked on both objects.
        coins.updatePlayer("Nova F", "device-2", "fb-77", 750);
        Coins again = new Coins(app);
        assertEquals("Nova F", again.getName());
        assertEquals("device-2", again.getDevice());
        assertEquals("fb-77", again.getFacebookId());
        assertEquals(750, coins.getCoinTotal());
        assertEquals(750, again.getCoinTotal());

        coins.setFacebookId("fb-78");
        assertEquals("fb-78", coins.getFacebookId());
        // Passing false clears the flag again, so the boolean sets the flag rather than only
        // raising it.
        coins.updatePlayer("Nova", "device-1", false);
        assertFalse(coins.isPlayerUpdated());
    }

    @Test
    public void flagsStayForANewCoins() {
        // Defaults on a fresh context: both flags false and a last ad time of 0.
        assertFalse(coins.isWelcomeShown());
        assertFalse(coins.isTutorialShown());
        assertEquals(0, coins.getLastAdtime());
        coins.setWelcomeShown();
        coins.setTutorialShown();
        coins.setLastAdTime(1765900000000L);

        Coins again = new Coins(app);
        assertTrue(again.isWelcomeShown());
        assertTrue(again.isTutorialShown());
        assertEquals(1765900000000L, again.getLastAdtime());
    }
}

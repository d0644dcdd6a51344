/*
 * Keeps three static string lists: claimed keys, which can each be claimed once, and pending and
 * done flags, which callers set, test and clear. All three live until reset is called or the
 * process ends.
 */
package pl.garrevo.sajer.sync;

import java.util.ArrayList;
import java.util.Calendar;

// Statyczne flagi synchronizacji; klucze z bieżącą datą pozwalają wykonać akcję raz dziennie.
public class SyncGuard {
    private static ArrayList<String> claimedKeys = new ArrayList<>();
    private static ArrayList<String> pendingFlags = new ArrayList<>();
    private static ArrayList<String> completedFlags = new ArrayList<>();

    public static void markDone(String flag) { completedFlags.add(flag); }
    public static void markPending(String flag) { pendingFlags.add(flag); }

    public static boolean claimPlayerSync() {
        return claimOnce("player_" + dailyKeySuffix());
    }

    public static boolean claimAllSynchro(String courseId) {
        return claimOnce("all_synchro_" + dailyKeySuffix() + "_" + courseId);
    }

    private static boolean claimOnce(String key) {
        // Returns true only the first time a key is seen; each later claim of the same key returns
        // false.
        if (claimedKeys.contains(key)) return false;
        claimedKeys.add(key);
        return true;
    }

    public static boolean claimUserProfile(String courseId) {
        return claimOnce("user_profile_" + dailyKeySuffix() + "_" + courseId);
    }

    private static String dailyKeySuffix() {
        Calendar cal = Calendar.getInstance();
        // Calendar.MONTH counts from 0, so 5 March gives "2_5" and the player key "player_2_5";
        // the year is not part of the key.
        return String.valueOf(cal.get(Calendar.MONTH)) + "_" + cal.get(Calendar.DAY_OF_MONTH);
    }

    public static boolean isDone(String flag) { return completedFlags.contains(flag); }
    public static boolean isPending(String flag) { return pendingFlags.contains(flag); }

    /**
     * ArrayList.remove drops only one occurrence, so a flag marked done twice is still done after
     * one unmark.
     */
    public static void unmarkDone(String flag) { completedFlags.remove(flag); }
    public static void unmarkPending(String flag) { pendingFlags.remove(flag); }

    public static void reset() {
        // New empty lists make every key claimable again and clear all flags.
        claimedKeys = new ArrayList<>();
        pendingFlags = new ArrayList<>();
        completedFlags = new ArrayList<>();
    }
}

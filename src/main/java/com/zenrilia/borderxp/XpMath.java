/*
 * Converts between XP levels with fractional progress and total XP points, using a piecewise
 * quadratic level curve. totalXpForLevel and expToNextLevel define the curve, and levelForTotalXp
 * inverts it by searching. fromTotalXp and totalXp combine them to go from a point total to a
 * level and progress, and back.
 */
package com.zenrilia.borderxp;

public final class XpMath {
    private XpMath() {
    }

    /**
     * Three quadratic pieces cover levels 0-16, 17-31 and 32 upward; for example, level 16 gives
     * 256 + 96 = 352 and level 17 gives 722.5 - 688.5 + 360 = 394. Negative levels count as 0.
     */
    public static long totalXpForLevel(int level) {
        long clampedLevel = Math.max(0, level);
        if (clampedLevel <= 16L) {
            return clampedLevel * clampedLevel + 6L * clampedLevel;
        }
        if (clampedLevel <= 31L) {
            return (long) Math.floor(2.5D * clampedLevel * clampedLevel - 40.5D * clampedLevel + 360.0D);
        }
        return (long) Math.floor(4.5D * clampedLevel * clampedLevel - 162.5D * clampedLevel + 2220.0D);
    }

    public static int levelForTotalXp(long totalXp) {
        long total = Math.max(0L, totalXp);
        int low = 0;
        int high = 1;
        // Grow an upper bound exponentially, then binary search below it
        while (totalXpForLevel(high) <= total && high < 1_000_000_000) {
            // Stops doubling before high can overflow int, capping the bound at one billion.
            if (high > 500_000_000) {
                high = 1_000_000_000;
                break;
            }
            high *= 2;
        }
        // Keeps totalXpForLevel(low) <= total while narrowing the range; for total 400 it ends at
        // low 17, since level 17 needs 394 and level 18 needs 441.
        while (low + 1 < high) {
            int mid = low + (high - low) / 2;
            if (totalXpForLevel(mid) <= total) {
                low = mid;
            } else {
                high = mid;
            }
        }
        return low;
    }

    /**
     * Points needed to go from this level to the next; safeInt caps the top band at
     * Integer.MAX_VALUE, and levels below 0 get 7.
     */
    public static int expToNextLevel(int level) {
        if (level >= 30) return safeInt(112L + (level - 30) * 9L);
        if (level >= 15) return 37 + (level - 15) * 5;
        return 7 + Math.max(0, level) * 2;
    }

    public static long totalXp(int level, float progress) {
        int lvl = Math.max(0, level);
        float p = clampProgress(progress);
        // Progress becomes whole points by rounding, so level 17 with progress 0.5 adds
        // round(23.5) = 24 of its 47 points.
        return totalXpForLevel(lvl) + Math.round(p * expToNextLevel(lvl));
    }

    public static XpState fromTotalXp(long totalXp) {
        long total = Math.max(0L, totalXp);
        int level = levelForTotalXp(total);
        long base = totalXpForLevel(level);
        long into = Math.max(0L, total - base);
        // Math.max(1, ...) keeps the division defined; for example, 400 points gives level 17, 6
        // points into a 47-point level, so progress is about 0.128.
        int toNext = Math.max(1, expToNextLevel(level));
        float progress = clampProgress((float) Math.min(into, Integer.MAX_VALUE) / toNext);
        return new XpState(level, progress, total);
    }

    public static float clampProgress(float progress) {
        // NaN and infinities map to 0 rather than being clamped, so even positive infinity gives
        // 0.
        if (Float.isNaN(progress) || Float.isInfinite(progress)) return 0.0F;
        return Math.max(0.0F, Math.min(1.0F, progress));
    }

    private static int safeInt(long value) {
        return (int) Math.max(1L, Math.min(Integer.MAX_VALUE, value));
    }

    public record XpState(int level, float progress, long totalXp) {
    }
}

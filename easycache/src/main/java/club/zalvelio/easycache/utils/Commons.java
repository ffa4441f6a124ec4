/*
 * Picks a random long between a fraction of the target and the target.
 */
package club.zalvelio.easycache.utils;

public class Commons {
    /**
     * @param target      100
     * @param coefficient 0.2
     * @return [20 - 100]
     */
    public static long randomMinToTargetByCoefficient(long target, double coefficient) {
        long min = (long) Math.floor(target * coefficient);
        // For 100 and 0.2, min is 20 and the range has 81 values, so the truncated result lies
        // from 20 to 100.
        return (long) (Math.random() * (target - min + 1) + min);
    }
}

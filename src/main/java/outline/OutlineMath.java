package outline;

/**
 * Linear interpolation for animations.
 */
public class OutlineMath {
    /**
     * base plus the span from start to end scaled by fraction; e.g. (90, 0, 0.5f, 0) gives 45.
     */
    public static float interpolate(float end, float start, float fraction, float base) {
        return base + (end - start) * fraction;
    }
}

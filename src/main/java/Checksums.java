/**
 * The integrity table that every guarded method compares its guard field with: entries 0..7 are
 * GameScreen's checkValue0..7, 8..13 SpriteCell's guardNumber8..13, 14..17 SpriteRenderer's
 * guardNumber14..17.
 */
public final class Checksums {
    public static final int[] values = new int[] {313, 18264, 38813, 12626, 39025, 35802, 27814, 5459,
            35930, 41496, 55060, 35802, 3403, 35930, 22013, 37446, 53160, 42897};
}

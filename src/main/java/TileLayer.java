/** Declared by one GameScreen field that nothing reads; it holds nothing. */
public final class TileLayer {
}

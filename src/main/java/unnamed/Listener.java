package unnamed;

/**
 * Marks the callback interfaces that ServiceLocator delivers.
 */
public interface Listener {
}

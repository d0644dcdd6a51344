package pl.garrevo.sajer.data;

/**
 * Marks a class that offers parallel lists of keys and values for a preference list.
 */
public interface ListSource {
}

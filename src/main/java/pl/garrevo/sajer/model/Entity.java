package pl.garrevo.sajer.model;

/**
 * Marker interface.
 */
public interface Entity {
}

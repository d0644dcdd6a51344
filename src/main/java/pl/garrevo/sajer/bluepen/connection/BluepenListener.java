/*
 * Called on the connection thread after a full three-value reading has been stored.
 */
package pl.garrevo.sajer.bluepen.connection;

/**
 * Told each time the pen sends a new reading.
 */
public interface BluepenListener {

	void updateProgress();
}

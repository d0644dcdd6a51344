/*
 * Lets a list or tree item report whether it is locked.
 */
package pl.garrevo.sajer.model;

public interface Lockable {

	boolean isLocked();
}

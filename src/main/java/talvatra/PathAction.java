/*
 * The ways a revision can change a path, usable wherever a ChangeAction is expected.
 */
package talvatra;

public enum PathAction implements ChangeAction {
  ADDED, DELETED, MODIFIED, REPLACED
}

/*
 * The result of a finished operation; DONE is its only value.
 */
package talvatra;

public enum Outcome {
  DONE
}

/*
 * Stands for the task options given to an operation; it declares no members of its own.
 */
package talvatra;

public interface OperationContext extends TaskOptions {
}

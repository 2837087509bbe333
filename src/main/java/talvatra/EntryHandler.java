/*
 * A LogMessageHandler under another name, adding no methods of its own.
 */
package talvatra;

public interface EntryHandler extends LogMessageHandler {
}

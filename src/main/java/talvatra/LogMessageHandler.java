package talvatra;

/** Receives the entries of a log; throwing StopLogException ends the log early. */
public interface LogMessageHandler {
  void onEntry(LogEntry entry);
}

package talvatra;

/** Takes the compare action's requests; the program's one is the CompareWindow. */
public interface RequestProcessor {
  void process(CompareRequest request);
}

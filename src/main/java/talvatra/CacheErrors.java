package talvatra;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.Set;

/** Reports a cache index that could not be read; the caller goes on with an empty cache. */
final class CacheErrors {
  static void handleCorrupt(Exception e, File file, Logger log, Set rootUrls) {
    log.warn("The log cache index " + file + " is corrupt, starting with an empty one (repositories " + rootUrls + ")", e);
  }

  static void handleCorrupt(FileNotFoundException e, File file, Logger log) {
    // no file yet is the first start
    if (file.exists())
      log.warn("The log cache index " + file + " can't be read, starting with an empty one", e);
    else
      log.info("No log cache index at " + file + " yet");
  }
}

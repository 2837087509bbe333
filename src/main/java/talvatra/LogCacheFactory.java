/*
 * Creates empty RepositoryLogCache objects for the registry's "LogCache" type, passing the cache
 * file and the registry.
 */
package talvatra;

import java.io.File;

final class LogCacheFactory implements PersistableFactory {
  final File file;
  final ClassRegistry store;

  LogCacheFactory(File file, ClassRegistry store) {
    this.file = file;
    this.store = store;
  }

  @Override
  public Persistable create() {
    return new RepositoryLogCache(file, store, null);
  }

}

/*
 * Prompt that asks whether the cached log data for a URL should be removed, and is used when a
 * whole-repository cache entry turns out empty.
 */
package talvatra;

import org.jetbrains.annotations.NotNull;

final class CacheRemovalPrompt extends Prompt {
  final SvnUrl url;
  final TaskContext informer;

  CacheRemovalPrompt(SvnUrl url, TaskContext informer) {
    this.url = url;
    this.informer = informer;
  }

  @Override
  @NotNull
  protected Dialog createDialog() {
    // The first button removes the data and the second keeps it; validateEntry treats
    // Dialog.SECOND as keep.
    return new QuestionDialog(LogCacheMessages.getTitle(), LogCacheMessages.getRemoveCacheQuestion(url),
                              LogCacheMessages.getEmptyCacheMessage(), "Remove Cache", "Keep Cache", true, false, informer);
  }

}

package talvatra;

import java.util.ArrayList;
import java.util.List;

/** Asks where to create the log cache. */
final class LogCacheBuilder {
  /**
   * Offers the whole repository at rootUrl (or the overall root, when given), the module at url
   * where that differs, and skipping. Returns the chosen location, or null when skipped.
   */
  static SvnUrl build(SvnUrl url, SvnUrl overallRoot, SvnUrl rootUrl, SvnUrl baseUrl, boolean largeRepository,
                      boolean manualOperation, TaskContext taskContext) {
    SvnUrl wholeUrl = overallRoot != null ? overallRoot : rootUrl;
    List locations = new ArrayList();
    List buttons = new ArrayList();
    locations.add(wholeUrl);
    buttons.add(LogCacheMessages.getWholeRepositoryOption() + " " + wholeUrl.getDisplayName());
    if (!url.equals(wholeUrl)) {
      locations.add(url);
      buttons.add(LogCacheMessages.getModuleOnlyOption() + " " + url.getDisplayName());
    }
    buttons.add(LogCacheMessages.getSkipCacheOption());

    StringBuilder detail = new StringBuilder(LogCacheMessages.getCacheStatusMessage(manualOperation));
    if (largeRepository)
      detail.append("\n\n").append(LogCacheMessages.getLargeRepositoryWarning());
    if (locations.size() > 1)
      detail.append("\n\n").append(LogCacheMessages.getPartialCacheNote());

    Dialog dialog = new Dialog(LogCacheMessages.getTitle(), LogCacheMessages.getLocationPrompt(), detail.toString(),
                               (String[]) buttons.toArray(new String[0]), taskContext);
    int answer = dialog.open();
    for (int i = 0; i < locations.size(); i++) {
      if (answer == Dialog.answerOf(i))
        return (SvnUrl) locations.get(i);
    }
    return null;
  }
}

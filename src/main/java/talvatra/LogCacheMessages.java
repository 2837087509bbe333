package talvatra;

public final class LogCacheMessages {

  public static String getTitle() {
    return "Log Cache";
  }

  /**
   * canOmitPartial selects between a notice that the cache must be set up now and an offer that
   * presents the cache as a speed-up.
   */
  public static String getCacheStatusMessage(boolean canOmitPartial) {
    if (canOmitPartial)
      return "No cached log information could be found. The log cache has to be initialized now.";
    else
      return "Could not find cached log information. Using a cache will speed up all log-based operations of TalvaTra.";
  }

  public static String getLargeRepositoryWarning() {
    // Every appended sentence after the first starts with a space, so the pieces join into one
    // paragraph; a new piece must keep that leading space.
    StringBuilder buffer = new StringBuilder();
    buffer.append("Warning! This repository seems to be quite large.");
    buffer.append(" This can cause troubles with the initial creation (log) of the cache.");
    buffer.append(" If there will be no progress, restart TalvaTra and let TalvaTra clean up the cache.");
    buffer.append(" Then, for the next cache initialization choose to create the cache only");
    buffer.append(" for your current project's URL, but not the whole repository.");
    return buffer.toString();
  }

  public static String getPartialCacheNote() {
    StringBuilder buffer = new StringBuilder();
    buffer.append("Note! Creating a cache only for a part instead of the whole repository is in general NOT RECOMMENDED.");
    buffer.append(" Choose this option only, if the repository is large.");
    return buffer.toString();
  }

  /**
   * Uses the URL's display name; a null url fails when getDisplayName is called.
   */
  public static String getRemoveCacheQuestion(SvnUrl url) {
    return "Do you want to remove the cached information for " + url.getDisplayName() + "?";
  }

  /**
   * Shown as extra detail under the removal question, so it explains why an entry can be empty and
   * when removal is advised.
   */
  public static String getEmptyCacheMessage() {
    StringBuilder buffer = new StringBuilder();
    buffer.append("The cached information is empty.");
    buffer.append(" This can happen after quitting TalvaTra immediately after choosing to create the");
    buffer.append(" cache or because the initial cache creation has failed due to a large repository.");
    buffer.append(" In the latter case, it will be better to remove the cache.");
    return buffer.toString();
  }

  /**
   * Paired with getInvalidCacheMessage when a stale entry is found and the user is asked to
   * rebuild it.
   */
  public static String getRebuildCacheQuestion(SvnUrl url) {
    return "Do you want to rebuild the log cache for " + url.getDisplayName() + "?";
  }

  public static String getInvalidCacheMessage() {
    return "The currently cached log information is invalid (probably the repository has been replaced on the server).";
  }

  public static String getCreateCacheLabel() {
    return "Create Cache";
  }

  /**
   * Not localized, unlike getLocalizedRebuildLabel below, which localizes the same word.
   */
  public static String getRebuildLabel() {
    return "Rebuild";
  }

  public static String getWholeRepositoryOption() {
    return "Create cache for whole repository at";
  }

  public static String getModuleOnlyOption() {
    return "Create cache only for module at";
  }

  public static String getSkipCacheOption() {
    return "Skip cache and perform logs directly";
  }

  /**
   * Localized, while getManageCachesLabel returns the same words unchanged.
   */
  public static String getManageCachesTitle() {
    return Localizer.localize("Manage Log Caches");
  }

  public static String getRebuildDescription() {
    return "Rebuild a local Log Cache.";
  }

  public static String getRebuildCacheTitle() {
    return "Rebuild Log Cache";
  }

  public static String getRebuildCacheAction() {
    return "Rebuild the local Log Cache";
  }

  public static String getRebuildReason() {
    return "Rebuilding a Log Cache can be necessary after log information, e.g. the Commit Message, of certain revisions has been changed in the Repository.";
  }

  public static String getRevisionsLabel() {
    return "Revisions";
  }

  public static String getLocationPrompt() {
    return "Select for which location the Log Cache shall be created.";
  }

  public static String getNoCachesMessage() {
    return "There are currently no Log Caches.";
  }

  public static String getObfuscateTitle() {
    return Localizer.localize(getObfuscateCacheTitleText());
  }

  public static String getObfuscateDescription() {
    return "Obfuscate Log Cache.";
  }

  public static String getObfuscateCacheTitleText() {
    return "Obfuscate Log Cache";
  }

  public static String getObfuscateCacheLabel() {
    return "Cache";
  }

  public static String getOutputFileLabel() {
    return "Output File";
  }

  public static String getMapFileLabel() {
    return "Map File";
  }

  public static String getObfuscateSummary() {
    return "Create a Log Cache copy without confidential information";
  }

  public static String getObfuscateSendHint() {
    // The support address is read from ProductInfo each time, so the hint follows any change to
    // it.
    return "If requested, obfuscated Log Caches can be sent to " + ProductInfo.getSupportEmail() + " to trace Log Cache-related problems.";
  }

  public static String getOutputFileHint() {
    return "The Output File contains the obfuscated Log Cache and should be sent to " + ProductInfo.getSupportEmail() + ".";
  }

  public static String getMapFileHint() {
    // Tells the user to keep the map file and send only the paths translated with it.
    return "The Map File contains the mapping from real repository path to obfuscated path. Use this file to manually map the problematic paths (according to your problem) to obfuscated paths and include the obfuscated ones in the email; DON'T include the map file itself in the email, but keep it for further correspondence.";
  }

  public static String getRootUrlLabel() {
    return "Root URL";
  }

  public static String getLogTypeLabel() {
    return "Log Type";
  }

  public static String getDeleteLabel() {
    return "Delete";
  }

  public static String getDeleteConfirmation() {
    return "You are about to delete at least one local Log Cache, do you want to proceed?";
  }

  public static String getDeleteHint() {
    return "Deleting a Log Cache should only be necessary when planning to replace one Log Cache for one URL by several caches for child URLs or vice versa or to force TalvaTra to perform logs directly against the repository.";
  }

  public static String getManageCachesLabel() {
    return "Manage Log Caches";
  }

  public static String getLocalizedRebuildLabel() {
    return Localizer.localize("Rebuild");
  }
}

/*
 * Supplies the fixed English strings for move detection: dialog titles, messages, table column
 * labels and button labels. Only the title and the alternatives title go through
 * Messages.translate, and they use their label getters as lookup keys. The columns hint builds its
 * sentence from the two source column getters, so it always names the same labels the table shows.
 */
package talvatra;

public final class DetectMovesTexts
{
  public static String getTitle()
  {
    // getTitleKey returns the untranslated text that serves as the lookup key. MoveDetectionJob
    // passes that key, not the translated title, to Dialogs.showMessage.
    return Messages.translate(getTitleKey());
  }

  public static String getDescription()
  {
    return "Try to determine implicit file moves.";
  }

  public static String getTitleKey()
  {
    return "Detect Moves";
  }

  public static String getNoMovesMessage()
  {
    return "No potentially moved files could be detected.";
  }

  public static String getNoCandidatesMessage()
  {
    return "Either no unversioned file is similar enough to the pristine copy of a missing one or none of these types could be found.";
  }

  public static String getSourceColumn()
  {
    return "Source";
  }

  public static String getTargetColumn()
  {
    return "Target";
  }

  public static String getSimilarityColumn()
  {
    return "Similarity";
  }

  public static String getSourcePathColumn()
  {
    return "Source Path";
  }

  public static String getTargetPathColumn()
  {
    return "Target Path";
  }

  public static String getColumnsHint()
  {
    return "The table columns '" + getSourceColumn() + "' and '" + getSourcePathColumn() + "' are empty if the name or path did not change.";
  }

  public static String getAlternativesLabel()
  {
    return "Alternatives";
  }

  public static String getAlternativeSourcesLabel()
  {
    return "Alternative Sources";
  }

  public static String getAlternativesTitle()
  {
    return Messages.translate(getAlternativesLabel());
  }

  public static String getCompareLabel()
  {
    return "Compare";
  }
}

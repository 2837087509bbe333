package talvatra;

import java.io.File;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Set;

/** The detected moves as a table, one row a move, shown as a Dialog with a Close button. */
public final class MovesPanel
{
  private final Set moves;

  public MovesPanel(Set moves)
  {
    this.moves = moves;
  }

  public Dialog createDialog(String title, ParentWindow owner)
  {
    Dialog dialog = new Dialog(title, DetectMovesTexts.getColumnsHint(), null, new String[] {Captions.get("Close")}, owner);
    dialog.setTable(new String[] {DetectMovesTexts.getSourceColumn(), DetectMovesTexts.getTargetColumn(), DetectMovesTexts.getSimilarityColumn(),
                                  DetectMovesTexts.getSourcePathColumn(), DetectMovesTexts.getTargetPathColumn()}, getRows());
    return dialog;
  }

  /** Source name and source path are left empty where the move did not change them. */
  List getRows()
  {
    List<MovesMatcher.Move> sorted = new ArrayList<>(moves);
    sorted.sort(Comparator.comparing(move -> move.getTarget().getFile()));
    List rows = new ArrayList();
    for (MovesMatcher.Move move : sorted)
    {
      File source = move.getSource().getFile();
      File target = move.getTarget().getFile();
      rows.add(new String[] {
          source.getName().equals(target.getName()) ? "" : source.getName(),
          target.getName(),
          move.getSimilarity() + " %",
          source.getParent().equals(target.getParent()) ? "" : source.getParent(),
          target.getParent()});
    }
    return rows;
  }
}

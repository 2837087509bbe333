/*
 * Carries the two selected files from the compare action into the choice dialog and routes the
 * answer back. Choosing each other diffs the two files directly, while choosing previous versions
 * compares each file with its own predecessor through compareMultiple.
 */
package talvatra;

import java.util.List;

class CompareChoiceHandler extends ChoiceHandler {
  final List items;
  final SelectionContext selection;
  final RepositoryContext context;
  final CompareSelectionAction owner;

  CompareChoiceHandler(final CompareSelectionAction owner, final List items, final SelectionContext selection, final RepositoryContext context) {
    super();
    this.owner = owner;
    this.items = items;
    this.selection = selection;
    this.context = context;
  }

  @Override
  protected void onEachOther() {
    owner.compareTwoFiles(items, selection, context);
  }

  @Override
  protected void onPreviousVersions() {
    owner.compareMultiple(items, selection);
  }
}

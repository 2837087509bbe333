/*
 * A two-button Dialog whose button labels are passed to Dialog in order, first then second,
 * together with the owner.
 */
package talvatra;

public class QuestionDialog extends Dialog {
  public QuestionDialog(String title, String message, String detail, String firstButton, String secondButton,
                        boolean firstIsDefault, boolean warning, ParentWindow owner) {
    super(title, message, detail, new String[] {firstButton, secondButton}, owner);
  }
}

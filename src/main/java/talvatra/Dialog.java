package talvatra;

import java.util.List;

/**
 * A modal dialog as data: title, message, detail text, an optional table and its buttons. Its
 * owner renders it and returns the answer: CLOSED, or FIRST, SECOND, THIRD for its buttons.
 */
public class Dialog {
  public static final int CLOSED = -1;
  public static final int FIRST = 2;
  public static final int SECOND = 4;
  public static final int THIRD = 8;

  private final String title;
  private final String message;
  private final String detail;
  private final String[] buttons;
  private final ParentWindow owner;
  private String[] columns;
  private List rows;

  public Dialog(String title, String message, String detail, String[] buttons, ParentWindow owner) {
    this.title = title;
    this.message = message;
    this.detail = detail;
    this.buttons = buttons;
    this.owner = owner;
  }

  /** Rows are String arrays, one value a column. */
  public void setTable(String[] columns, List rows) {
    this.columns = columns;
    this.rows = rows;
  }

  public String getTitle() {
    return title;
  }

  public String getMessage() {
    return message;
  }

  public String getDetail() {
    return detail;
  }

  public String[] getButtons() {
    return buttons;
  }

  public String[] getColumns() {
    return columns;
  }

  public List getRows() {
    return rows;
  }

  /** The answer for the button at index. */
  public static int answerOf(int index) {
    return FIRST << index;
  }

  public int open() {
    return owner.showDialog(this);
  }
}

package talvatra;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.ImageData;
import org.eclipse.swt.graphics.PaletteData;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.widgets.Display;

/** The change action icons: a 16x16 square of one colour per action. */
public final class ChangeActionIcons {
  private static final Map images = new HashMap();

  public static Image getImage(ChangeAction action) {
    if (action == null) {
      return null;
    }

    Image image = (Image) images.get(action);

    if (image == null) {
      // A one-colour palette: every pixel of a new ImageData is index 0.
      final ImageData data = new ImageData(16, 16, 1, new PaletteData(new RGB[] {colourOf((PathAction) action)}));

      image = new Image(Display.getDefault(), data);
      images.put(action, image);
    }

    return image;
  }

  private static RGB colourOf(PathAction action) {
    switch (action) {
      case ADDED:
        return new RGB(40, 160, 40);
      case DELETED:
        return new RGB(200, 40, 40);
      case REPLACED:
        return new RGB(230, 140, 20);
      default:
        return new RGB(40, 90, 200);
    }
  }
}

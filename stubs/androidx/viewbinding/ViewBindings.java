// Stand-in for androidx.viewbinding's ViewBindings (not served by the registry here): the one
// helper the generated bindings call.
package androidx.viewbinding;

import android.view.View;
import android.view.ViewGroup;

public final class ViewBindings {
  private ViewBindings() {}

  /** A descendant of rootView with that id, or null. */
  @SuppressWarnings("unchecked")
  public static <T extends View> T findChildViewById(View rootView, int id) {
    if (!(rootView instanceof ViewGroup)) {
      return null;
    }
    ViewGroup grupo = (ViewGroup) rootView;
    for (int i = 0; i < grupo.getChildCount(); i++) {
      View vista = grupo.getChildAt(i).findViewById(id);
      if (vista != null) {
        return (T) vista;
      }
    }
    return null;
  }
}

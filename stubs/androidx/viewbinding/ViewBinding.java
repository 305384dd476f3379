// Stand-in for androidx.viewbinding's ViewBinding (the registry here does not serve
// androidx.databinding:viewbinding): the one member the generated bindings implement.
package androidx.viewbinding;

import android.view.View;

public interface ViewBinding {
  View getRoot();
}

// Stand-in for androidx.core's OnApplyWindowInsetsListener, whose AAR cannot be linked here.
package androidx.core.view;

import android.view.View;

public interface OnApplyWindowInsetsListener {
    WindowInsetsCompat onApplyWindowInsets(View v, WindowInsetsCompat insets);
}

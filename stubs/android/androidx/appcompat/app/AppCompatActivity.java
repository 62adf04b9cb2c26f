// Stand-in for androidx.appcompat's AppCompatActivity, whose AAR resources Debian's aapt cannot
// link: a plain framework Activity, which is all that the screens here use of it.
package androidx.appcompat.app;

import android.app.Activity;

public class AppCompatActivity extends Activity {
}

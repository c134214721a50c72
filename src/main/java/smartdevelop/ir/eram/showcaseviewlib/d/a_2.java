/*
 * Declares a single-method callback interface whose method a receives a View.
 */
package smartdevelop.ir.eram.showcaseviewlib.d;

import android.view.View;

public interface a_2 {

    void a(View view);

}

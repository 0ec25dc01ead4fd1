/*
 * Leanback activity that shows the vertical grid layout; when started with the "viewMore" extra
 * set, it paints its window background black on every resume.
 */
package tv.vhx.tv;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;

import tv.vhx.R;

public class VerticalGridActivity extends LeanbackActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.tv_vertical_grid);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // A missing extra counts as false, which leaves the window background unchanged.
        if(getIntent().getBooleanExtra("viewMore", false)) {
            getWindow().setBackgroundDrawable(new ColorDrawable(Color.BLACK));
        }
    }
}

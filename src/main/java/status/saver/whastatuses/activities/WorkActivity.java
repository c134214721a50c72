/*
 * Lists categories in a vertical RecyclerView backed by CategoryAdapter, and opens a
 * CategoryDialog from the floating button to add one. The views are wired in onStart, so each time
 * the screen returns to the foreground it gets a fresh adapter and click listener. onDestroy
 * detaches the adapter.
 */
package status.saver.whastatuses.activities;

import android.annotation.SuppressLint;
import android.os.Build;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

import status.saver.whastatuses.R;
import status.saver.whastatuses.adapters2.CategoryAdapter;
import status.saver.whastatuses.utils.CategoryDialog;

public class WorkActivity extends AppCompatActivity {

    @SuppressLint("WrongConstant")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // Requests fullscreen, which hides the status bar on API 23 and up.
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN);
        }
        setContentView(R.layout.activity_add_items);
    }

    @Override
    protected void onStart() {
        super.onStart();
        FloatingActionButton addButton = findViewById(R.id.fab_add);
        RecyclerView recyclerView = findViewById(R.id.cat_recycler);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setHasFixedSize(true);
        // A new CategoryAdapter is made on every onStart and replaces the previous one.
        recyclerView.setAdapter(new CategoryAdapter(this));

        addButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CategoryDialog dialog = new CategoryDialog(WorkActivity.this);
                // Not cancelable, so back or an outside touch won't dismiss it; setupDialog runs
                // before show.
                dialog.setCancelable(false);
                dialog.setupDialog();
                dialog.show();
            }
        });
    }

    @Override
    protected void onDestroy() {
        // Detaching the adapter removes its snapshot listener.
        ((RecyclerView) findViewById(R.id.cat_recycler)).setAdapter(null);
        super.onDestroy();
    }
}

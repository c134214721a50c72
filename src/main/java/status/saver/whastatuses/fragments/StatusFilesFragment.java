/*
 * Lists image status files from one of two StatusPaths folders in a two-column grid. loadFiles
 * reads the folder chosen by StatusPagerAdapter.statusType on a background thread, keeps only
 * names ending in .jpg or .png in sorted order, and posts the result through a main-thread
 * handler, where a new SavedImagesAdapter is set. Each other outcome — neither folder existing, a
 * folder that cannot be listed, an empty folder, or no images — stops the refresh indicator, hides
 * the progress bar and shows an empty message. Pull-to-refresh clears the grid and loads again
 * with the current type.
 */
package status.saver.whastatuses.fragments;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

import status.saver.whastatuses.R;
import status.saver.whastatuses.activities.MainActivity;
import status.saver.whastatuses.adapters.SavedImagesAdapter;
import status.saver.whastatuses.adapters.StatusPagerAdapter;
import status.saver.whastatuses.model.StatusFile;
import status.saver.whastatuses.utils.StatusPaths;

public class StatusFilesFragment extends Fragment {
    private RecyclerView recyclerView;
    private SavedImagesAdapter adapter;
    /**
     * Written by the background thread. For a type other than 0 or 1, it keeps the previous
     * listing.
     */
    private File[] fileArray;
    private RelativeLayout emptyLayout;
    private TextView emptyText;

    private ProgressBar progressBar;
    private SwipeRefreshLayout refreshLayout;

    /**
     * Bound to the main looper, so the background thread hands all view changes to the UI thread
     * through it.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());

    private ArrayList<StatusFile> statusFiles;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.saved_images_view, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        progressBar = view.findViewById(R.id.work_progress_bar);
        recyclerView = view.findViewById(R.id.item_list);
        refreshLayout = view.findViewById(R.id.refresh_layout);
        emptyLayout = view.findViewById(R.id.empty_layout);
        emptyText = view.findViewById(R.id.empty_text);

        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                progressBar.setVisibility(View.VISIBLE);
                refreshLayout.setRefreshing(true);
                // The shown list is emptied until the new one arrives, and the grid is told.
                statusFiles.clear();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
                loadFiles(StatusPagerAdapter.statusType);
            }
        });

        // Created before the first load because the refresh handler clears it.
        statusFiles = new ArrayList<>();
        // Two columns per row.
        RecyclerView.LayoutManager layoutManager = new GridLayoutManager(MainActivity.instance, 2);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setHasFixedSize(true);

        loadFiles(StatusPagerAdapter.statusType);
    }

    // Lists the .jpg and .png files of the chosen folder off the main thread
    private void loadFiles(final int type){
        // The message appears only when both folders are missing. If just one exists, the thread
        // still runs; if the chosen folder is the missing one, listFiles returns null and the
        // no_whatsapp_files message is shown instead.
        if(!StatusPaths.STATUSES_DIR.exists() && !StatusPaths.BUSINESS_STATUSES_DIR.exists()){
            refreshLayout.setRefreshing(false);
            progressBar.setVisibility(View.GONE);
            emptyLayout.setVisibility(View.VISIBLE);
            emptyText.setText(getString(R.string.no_whatsapp));
        }else{
            final Thread thread = new Thread(new Runnable() {
                @Override
                public void run() {
                    // 0 selects the regular statuses folder and 1 the business one.
                    if(type==0){
                        fileArray = StatusPaths.STATUSES_DIR.listFiles();
                    }else if(type==1){
                        fileArray = StatusPaths.BUSINESS_STATUSES_DIR.listFiles();
                    }

                    if(fileArray!=null){
                        if(fileArray.length > 0){
                            // File ordering compares path names, which within one folder means
                            // ordering by name; for example, "a.jpg" comes before "b.png".
                            Arrays.sort(fileArray);
                            // Each load fills its own list, which replaces the shown one on the
                            // main thread.
                            final ArrayList<StatusFile> found = new ArrayList<>();
                            for (final File file : fileArray) {
                                // The suffix check is case-sensitive, so names ending in ".JPG" or
                                // ".jpeg" are left out.
                                if (file.getName().endsWith(".jpg") || file.getName().endsWith(".png")) {
                                    found.add(new StatusFile(file, file.getName(), file.getAbsolutePath()));
                                }
                            }

                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    statusFiles = found;
                                    adapter = new SavedImagesAdapter(getContext(), statusFiles);
                                    recyclerView.setAdapter(adapter);

                                    // A folder that holds files but no images ends here with an
                                    // empty list and shows the no-statuses message.
                                    if(statusFiles.size()>0){
                                        progressBar.setVisibility(View.GONE);
                                        refreshLayout.setRefreshing(false);
                                        emptyLayout.setVisibility(View.GONE);
                                    }else{
                                        refreshLayout.setRefreshing(false);
                                        progressBar.setVisibility(View.GONE);
                                        emptyLayout.setVisibility(View.VISIBLE);
                                        emptyText.setText(R.string.no_whatsapp_statuses);
                                    }
                                }
                            });
                        }else{
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    refreshLayout.setRefreshing(false);
                                    progressBar.setVisibility(View.GONE);
                                    emptyLayout.setVisibility(View.VISIBLE);
                                    // Only this branch makes the text itself visible as well as
                                    // its layout.
                                    emptyText.setVisibility(View.VISIBLE);
                                    emptyText.setText(R.string.no_whatsapp_statuses);
                                }
                            });
                        }
                    }else{
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                refreshLayout.setRefreshing(false);
                                progressBar.setVisibility(View.GONE);
                                emptyLayout.setVisibility(View.VISIBLE);
                                // Reached when listing returns null, for example when the chosen
                                // folder does not exist although the other one does.
                                emptyText.setText(R.string.no_whatsapp_files);
                            }
                        });
                    }
                }
            });
            thread.start();
        }
    }

    @Override
    public void onResume() {
        // Does nothing beyond the superclass; files are reloaded only on view creation or a
        // refresh.
        super.onResume();
    }
}

/*
 * Shows the .mp4 files of one of two status folders in a two-column grid with pull-to-refresh.
 * StatusPagerAdapter.statusType picks the folder at each load: 0 for STATUSES_DIR, 1 for
 * BUSINESS_STATUSES_DIR. A load lists the folder on a worker thread and posts the outcome to the
 * main thread. There a new SavedVideosAdapter is built around the found videos and set on the
 * RecyclerView. The UI tells apart four cases: videos found; none found or an empty folder; a null
 * listing, shown as the permission message; and both folders missing.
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

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

import status.saver.whastatuses.R;
import status.saver.whastatuses.activities.MainActivity;
import status.saver.whastatuses.adapters.SavedVideosAdapter;
import status.saver.whastatuses.adapters.StatusPagerAdapter;
import status.saver.whastatuses.model.StatusFile;
import status.saver.whastatuses.utils.StatusPaths;

public class VideoStatusesFragment extends Fragment {
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.layout_recycler_view, container, false);
    }

    private final Handler handler = new Handler(Looper.getMainLooper());
    private RecyclerView recyclerView;


    private ProgressBar progressBar;
    private SwipeRefreshLayout swipeRefresh;

    /**
     * Written by the worker thread. For a folder value other than 0 or 1 it keeps the last
     * listing, or stays null on the first load, which leads to the permission message.
     */
    private File[] files;
    private RelativeLayout emptyLayout;
    private TextView emptyText;

    private SavedVideosAdapter adapter;
    /**
     * Replaced by a new list on every successful listing; onRefresh clears the current one first.
     */
    private ArrayList<StatusFile> videos;

    private void loadFiles(final int folder) {
        // Only one of the two folders has to exist to start the listing; the chosen folder is not
        // checked here.
        if (StatusPaths.STATUSES_DIR.exists() || StatusPaths.BUSINESS_STATUSES_DIR.exists()) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    if (folder == 0) {
                        files = StatusPaths.STATUSES_DIR.listFiles();
                    } else if (folder == 1) {
                        files = StatusPaths.BUSINESS_STATUSES_DIR.listFiles();
                    }
                    // A null listing is treated apart from an empty one and shown with the
                    // permission text.
                    if (files != null) {
                        if (files.length > 0) {
                            Arrays.sort(files);
                            // Each load fills its own list, which replaces the shown one on the
                            // main thread.
                            final ArrayList<StatusFile> found = new ArrayList<>();
                            for (File file : files) {
                                // Case-sensitive: only names ending exactly in ".mp4" are kept.
                                if (file.getName().endsWith(".mp4")) {
                                    StatusFile video = new StatusFile(file, file.getName(), file.getAbsolutePath());
                                    found.add(video);
                                }
                            }

                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    videos = found;
                                    // A new adapter per load rather than a notify, so the adapter
                                    // field stays null until a load first reaches this point.
                                    adapter = new SavedVideosAdapter(getContext(), videos);
                                    recyclerView.setAdapter(adapter);
                                    // found can be empty when the folder holds only non-video
                                    // files, and then the empty message is shown.
                                    if (videos.size() > 0) {
                                        progressBar.setVisibility(View.GONE);
                                        swipeRefresh.setRefreshing(false);
                                        emptyLayout.setVisibility(View.GONE);
                                    } else {
                                        swipeRefresh.setRefreshing(false);
                                        progressBar.setVisibility(View.GONE);
                                        emptyLayout.setVisibility(View.VISIBLE);
                                        emptyText.setText(R.string.no_statuses_here);
                                    }
                                }
                            });
                        } else {
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    swipeRefresh.setRefreshing(false);
                                    progressBar.setVisibility(View.GONE);
                                    emptyLayout.setVisibility(View.VISIBLE);
                                    emptyText.setText(R.string.no_statuses_here);
                                }
                            });
                        }
                    } else {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                swipeRefresh.setRefreshing(false);
                                progressBar.setVisibility(View.GONE);
                                emptyLayout.setVisibility(View.VISIBLE);
                                emptyText.setText(R.string.permission_was_denied);
                            }
                        });
                    }
                }
            }).start();
        } else {
            // Runs on the main thread that called loadFiles, so views and getString can be used
            // directly.
            swipeRefresh.setRefreshing(false);
            progressBar.setVisibility(View.GONE);
            emptyLayout.setVisibility(View.VISIBLE);
            emptyText.setText(getString(R.string.the_host_folder_does_not_exist));
        }
    }

    @Override
    public void onViewCreated(View view, Bundle bundle) {
        super.onViewCreated(view, bundle);
        progressBar = view.findViewById(R.id.progress_bar);
        recyclerView = view.findViewById(R.id.recycler_view);
        emptyLayout = view.findViewById(R.id.empty_layout);
        emptyText = view.findViewById(R.id.empty_text);
        swipeRefresh = view.findViewById(R.id.swipe_refresh);

        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                progressBar.setVisibility(View.VISIBLE);
                swipeRefresh.setRefreshing(true);
                // videos is assigned below, before this listener can fire, because refresh
                // callbacks run on the main thread only after onViewCreated returns.
                videos.clear();
                // The adapter is only created once a load has found files
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
                // The pager's current type is read again, so a refresh lists whichever folder is
                // selected now.
                loadFiles(StatusPagerAdapter.statusType);
            }
        });
        videos = new ArrayList<>();
        GridLayoutManager gridLayoutManager = new GridLayoutManager(MainActivity.instance, 2);
        // Two columns per row.
        recyclerView.setLayoutManager(gridLayoutManager);
        recyclerView.setHasFixedSize(true);
        // First load; the adapter is attached only when its result is posted.
        loadFiles(StatusPagerAdapter.statusType);
    }

    @Override
    public void onResume() {
        super.onResume();
    }
}

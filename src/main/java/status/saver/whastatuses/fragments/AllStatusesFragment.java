/*
 * Lists the image and video files of the save folder and shows them in a two-column grid with
 * pull-to-refresh. onViewCreated binds the views, gives a DeletableStatusAdapter the statuses list
 * itself, and starts the first load. Each refresh empties the grid and loads again. A load lists
 * the folder on a worker thread, keeps files ending in .mp4, .png or .jpg in sorted order, and
 * posts the result to the main thread. There the list is refilled and the spinner, empty text and
 * refresh indicator are set.
 */
package status.saver.whastatuses.fragments;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

import status.saver.whastatuses.R;
import status.saver.whastatuses.adapters.DeletableStatusAdapter;
import status.saver.whastatuses.model.StatusFile;
import status.saver.whastatuses.utils.StatusPaths;

public class AllStatusesFragment extends Fragment {
    private DeletableStatusAdapter adapter;
    /**
     * Final, and only cleared and refilled, so the instance handed to the adapter in onViewCreated
     * stays the one the grid shows.
     */
    private final ArrayList<StatusFile> statuses = new ArrayList<>();
    /**
     * Written on the worker thread for each matching file, so after a load it holds the last match
     * in sorted order.
     */
    private StatusFile currentStatus;
    /**
     * Bound to the main looper, so runnables posted from the worker thread run where views may be
     * touched.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private ProgressBar progressBar;
    private SwipeRefreshLayout swipeRefresh;
    private TextView emptyText;

    /**
     * Clears the list first so that a reload does not add duplicates. The folder is listed on a
     * worker thread, and every view change, and the list itself, is posted back to the main looper
     * through the handler.
     */
    private void loadStatuses() {
        if (statuses.size() > 0) {
            statuses.clear();
        }
        // Checked on the calling thread, which is the main thread in both callers, so the else
        // branch below may touch views directly.
        if (new File(StatusPaths.SAVE_DIR).exists()) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    File[] archiveFiles = new File(StatusPaths.SAVE_DIR).listFiles();
                    // listFiles gives null when the path is not a readable directory; null and an
                    // empty folder both end in the empty message.
                    if (archiveFiles != null && archiveFiles.length > 0) {
                        // Sorts by path name, so "a.jpg" comes before "b.mp4".
                        Arrays.sort(archiveFiles);
                        final ArrayList<StatusFile> found = new ArrayList<>();
                        for (File file : archiveFiles) {
                            if (isMediaFile(file)) {
                                currentStatus = new StatusFile(file, file.getName(), file.getAbsolutePath());
                                found.add(currentStatus);
                            }
                        }
                        // A folder that has files but none matching also lands here: the empty
                        // text is hidden and the grid shows nothing.
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                // Replaces what an earlier load may have put there.
                                statuses.clear();
                                statuses.addAll(found);
                                progressBar.setVisibility(View.GONE);
                                emptyText.setVisibility(View.GONE);
                                adapter.notifyDataSetChanged();
                                swipeRefresh.setRefreshing(false);
                            }
                        });
                    } else {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                swipeRefresh.setRefreshing(false);
                                progressBar.setVisibility(View.GONE);
                                emptyText.setVisibility(View.VISIBLE);
                                // The view's own resources: the fragment may be gone by now.
                                emptyText.setText(R.string.no_statuses_here);
                            }
                        });
                    }
                }
            }).start();
        } else {
            // Synchronous, so getString below runs while the fragment is attached.
            swipeRefresh.setRefreshing(false);
            progressBar.setVisibility(View.GONE);
            emptyText.setVisibility(View.VISIBLE);
            emptyText.setText(getString(R.string.the_host_folder_does_not_exist));
        }
    }

    /**
     * The suffix match is case-sensitive: "clip.mp4" is kept, "CLIP.MP4" and "photo.jpeg" are not.
     */
    private boolean isMediaFile(File file) {
        return file.getName().endsWith(".mp4") || file.getName().endsWith(".png") || file.getName().endsWith(".jpg");

    }

    @Override
    public void onViewCreated(View view, Bundle bundle) {
        super.onViewCreated(view, bundle);
        swipeRefresh = view.findViewById(R.id.swipe_refresh);

        RecyclerView recyclerView = view.findViewById(R.id.recycler_view);
        progressBar = view.findViewById(R.id.progress_bar);
        emptyText = view.findViewById(R.id.empty_text);

        // Two columns per row.
        recyclerView.setLayoutManager(new GridLayoutManager(getActivity(), 2));
        // Created before the first load so that the posted result always has an adapter to notify.
        adapter = new DeletableStatusAdapter(getContext(), statuses);
        recyclerView.setAdapter(adapter);
        recyclerView.setHasFixedSize(true);
        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // The list is emptied and the grid notified at once, so old items vanish while the
                // reload runs on the worker thread.
                progressBar.setVisibility(View.VISIBLE);
                swipeRefresh.setRefreshing(true);
                statuses.clear();
                adapter.notifyDataSetChanged();
                loadStatuses();
            }
        });
        // First load, once the views and the adapter are in place.
        loadStatuses();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup viewGroup, Bundle bundle) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.layout_recycler_view, viewGroup, false);
    }

}

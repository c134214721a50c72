/*
 * Provides four tabs: categories, images, videos and saved statuses. All four fragments are built
 * once in the constructor, and getItem returns the same instance each time for a given position.
 * Only the images fragment gets an argument: the static statusType under "status_type", read when
 * the adapter is constructed. So statusType must be set before the adapter is created.
 */
package status.saver.whastatuses.adapters;

import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import status.saver.whastatuses.fragments.AllStatusesFragment;
import status.saver.whastatuses.fragments.CategoriesFragment;
import status.saver.whastatuses.fragments.StatusFilesFragment;
import status.saver.whastatuses.fragments.VideoStatusesFragment;

public class StatusPagerAdapter extends FragmentPagerAdapter {
    /**
     * Public and static, and read only by the constructor. A change made later does not reach a
     * fragment that already exists.
     */
    public static int statusType;

    private CategoriesFragment categoriesFragment;
    private StatusFilesFragment imagesFragment;
    private VideoStatusesFragment videosFragment;
    private AllStatusesFragment savedFragment;

    public StatusPagerAdapter(FragmentManager fm, int behavior) {
        super(fm, behavior);

        Bundle argument = new Bundle();
        argument.putInt("status_type", statusType);
        categoriesFragment = new CategoriesFragment();
        imagesFragment = new StatusFilesFragment();
        imagesFragment.setArguments(argument);
        videosFragment = new VideoStatusesFragment();
        savedFragment = new AllStatusesFragment();
    }

    @Override
    public Fragment getItem(int position) {
        if (position == 0) {
            return categoriesFragment;
        } else if (position == 1) {
            return imagesFragment;
        } else if (position == 2) {
            return videosFragment;
        }

        // Positions 3 and above all fall through to the saved fragment.
        return savedFragment;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        if (position == 0) {
            return "";
        } else if (position == 1) {
            return "Images";
        } else if (position == 2) {
            return "Videos";
        }

        // Like getItem, any position past 2 gets the "Saved" title.
        return "Saved";
    }

    @Override
    public int getCount() {
        // Fixed at 4, which must stay in step with the cases in getItem and getPageTitle.
        return 4;
    }
}

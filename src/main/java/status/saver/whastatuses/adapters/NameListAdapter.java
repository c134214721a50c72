/*
 * Lists contact item names in a ListView and marks the one whose name matches the language stored
 * in the settings database, ignoring case. Every getView call inflates a new row, queries the
 * languages table through SettingsDatabaseHelper and compares the first row's value with the
 * item's name. It then closes both the cursor and the database.
 */
package status.saver.whastatuses.adapters;

import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

import status.saver.whastatuses.R;
import status.saver.whastatuses.database.SettingsDatabaseHelper;
import status.saver.whastatuses.model.ContactItem;

public class NameListAdapter extends BaseAdapter {

    private Context context;
    private ArrayList<ContactItem> items;
    private SettingsDatabaseHelper dbHelper;

    public NameListAdapter(Context context, ArrayList<ContactItem> items) {
        this.context = context;
        this.items = items;
        this.dbHelper = new SettingsDatabaseHelper(context);
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the position itself, not the ContactItem, so callers must index the items list
        // themselves.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        // A new row is inflated on every call, so a mark set for an earlier position never carries
        // over to a different name.
        convertView = LayoutInflater.from(context).inflate(R.layout.item_name_list, null);

        TextView title = convertView.findViewById(R.id.tv_title);
        ImageView selectedMark = convertView.findViewById(R.id.thumbnailImageView);

        title.setText(items.get(position).getName());

        Cursor cursor = dbHelper.queryLanguages();

        // Mark the entry that matches the stored selection
        if (cursor.moveToFirst()) {
            String storedLanguage = cursor.getString(cursor.getColumnIndex(SettingsDatabaseHelper.languageColumn));
            if (storedLanguage.toLowerCase().equals(items.get(position).getName().toLowerCase())) {
                selectedMark.setImageResource(R.drawable.ic_right_circle);
            }
        }

        // Both are closed on every call, so the next getView opens the database again.
        cursor.close();
        dbHelper.closeDatabase();


        return convertView;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }
}

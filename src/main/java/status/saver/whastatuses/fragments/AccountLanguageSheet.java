/*
 * A bottom sheet that shows one of two views depending on its arguments: a login form when the
 * arguments hold type "login", or a language list when there are no arguments. The login form
 * signs in through FirebaseAuth with email and password; on success it opens WorkActivity and
 * closes the sheet. The language list holds only "English". Choosing it writes the language
 * through SettingsDatabaseHelper, reads the stored value back to report it in a toast, and then
 * closes the cursor and the database. Both paths rely on the static MainActivity.instance as a
 * context.
 */
package status.saver.whastatuses.fragments;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.google.firebase.auth.FirebaseAuth;

import java.util.ArrayList;

import status.saver.whastatuses.R;
import status.saver.whastatuses.activities.MainActivity;
import status.saver.whastatuses.activities.WorkActivity;
import status.saver.whastatuses.adapters.NameListAdapter;
import status.saver.whastatuses.database.SettingsDatabaseHelper;
import status.saver.whastatuses.model.ContactItem;

public class AccountLanguageSheet extends BottomSheetDialogFragment {
    private ListView languageList;
    /**
     * Kept so the sign-in callback, which runs later inside a listener, can dismiss the sheet.
     */
    private Dialog dialog;
    /**
     * Created in onCreate, which runs before setupDialog, so the language clicks always find it
     * set.
     */
    private SettingsDatabaseHelper contentTypeStore;
    private ArrayList<ContactItem> languages;
    private NameListAdapter languageAdapter;
    private FirebaseAuth auth;

    /**
     * Sets no arguments, so a sheet made here shows the language list.
     */
    public static AccountLanguageSheet newInstance(){
        return new AccountLanguageSheet();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        contentTypeStore = new SettingsDatabaseHelper(MainActivity.instance);
        auth = FirebaseAuth.getInstance();
    }

    // Shows the login form when opened with type "login", otherwise the language list
    @SuppressLint("RestrictedApi")
    @Override
    public void setupDialog(Dialog dialog, int style) {
        this.dialog = dialog;
        Bundle args = getArguments();
        if(args!=null){
            // Arguments whose type is anything other than "login" set no content view in this
            // method.
            if(args.getString("type").equals("login")){
                View loginView = View.inflate(MainActivity.instance, R.layout.login_sheet_view, null);
                final TextView emailField, passwordField;
                Button confirmButton;
                emailField = loginView.findViewById(R.id.email_field);
                passwordField = loginView.findViewById(R.id.password_field);
                confirmButton = loginView.findViewById(R.id.confirm_button);
                dialog.setContentView(loginView);

                confirmButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Both fields are read when the button is pressed, not when the sheet
                        // opens.
                        auth.signInWithEmailAndPassword(emailField.getText().toString(), passwordField.getText().toString())
                                .addOnCompleteListener(getActivity(), new OnCompleteListener() {
                            @Override
                            public void onComplete(Task task) {
                                if(task.isSuccessful()){
                                    Toast.makeText(MainActivity.instance, "Logged in.", Toast.LENGTH_SHORT).show();
                                    // Starts WorkActivity from the hosting activity and only then
                                    // dismisses the sheet.
                                    getActivity().startActivity(new Intent(getActivity(), WorkActivity.class));
                                    AccountLanguageSheet.this.dialog.dismiss();
                                }else{
                                    Toast.makeText(MainActivity.instance, "Authentication failed.", Toast.LENGTH_SHORT).show();
                                }
                            }
                        });
                    }
                });
            }
        }else{
            View languageSelectView = View.inflate(getContext(), R.layout.language_list_view, null);
            languageList = languageSelectView.findViewById(R.id.language_list);
            dialog.setContentView(languageSelectView);
            ((View)languageSelectView.getParent()).setBackgroundColor(getResources().getColor(android.R.color.transparent));

            setupLanguageList();
        }
    }

    /**
     * Builds a one-entry list, English, and wires its clicks.
     */
    private void setupLanguageList(){
        languages = new ArrayList<>();
        languages.add(new ContactItem("English"));

        languageAdapter = new NameListAdapter(getContext(), languages);
        languageList.setAdapter(languageAdapter);
        bindLanguageClicks();
    }

    private void bindLanguageClicks(){
        languageList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                // Writes the chosen name first, so the query below reads back the value just
                // stored.
                contentTypeStore.updateLanguage(languages.get(position).getName());

                Cursor cursor = contentTypeStore.queryLanguages();
                // An empty cursor shows no toast but is still closed.
                if(cursor.moveToFirst()){
                    @SuppressLint("Range")
                    String language = cursor.getString(cursor.getColumnIndex(SettingsDatabaseHelper.languageColumn));
                    Toast.makeText(MainActivity.instance, "Content type changed to "+language+". Please refresh the screen.", Toast.LENGTH_SHORT).show();
                }
                cursor.close();
                // The cursor is closed before the database it came from.
                contentTypeStore.closeDatabase();
                // The list's content does not change; this only redraws it.
                languageAdapter.notifyDataSetChanged();
            }
        });
    }


}

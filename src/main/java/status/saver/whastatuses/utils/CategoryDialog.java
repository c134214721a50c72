/*
 * A Dialog holding a one-field name form for Firestore categories. setupDialog and showUpdateForm
 * both build the same form through showForm and differ only in the Category and collection they
 * pass; the Category's id then decides whether Save adds or overwrites. Neither method calls
 * show(), so the caller shows the dialog after setting it up.
 */
package status.saver.whastatuses.utils;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;

import com.google.firebase.firestore.CollectionReference;
import com.google.firebase.firestore.FirebaseFirestore;

import status.saver.whastatuses.R;
import status.saver.whastatuses.model.Category;

/**
 * The form that adds a category or renames one. The upload screen also uses it as a plain dialog
 * with its own content view.
 */
public class CategoryDialog extends Dialog {

    public CategoryDialog(Context context) {
        super(context);
    }

    /**
     * Adds a new document to "categories" with the name typed.
     */
    public void setupDialog() {
        showForm(new Category(), FirebaseFirestore.getInstance().collection("categories"));
    }

    /**
     * The same form filled in with the category's name; saving writes the new name to its
     * document.
     */
    public void showUpdateForm(Category category, CollectionReference categoriesRef) {
        // showForm runs first because the name field exists only after it has set the content
        // view.
        showForm(category, categoriesRef);
        ((EditText) findViewById(R.id.name_field)).setText(category.getName());
    }

    private void showForm(final Category category, final CollectionReference categoriesRef) {
        // Must come before setContentView, because Android refuses window features once content
        // has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_category_form);
        final EditText nameField = findViewById(R.id.name_field);
        Button saveButton = findViewById(R.id.confirm_button);
        Button cancelButton = findViewById(R.id.cancel_button);

        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The name is trimmed, so "  Funny " is saved as "Funny"; an empty field saves an
                // empty name.
                category.setName(nameField.getText().toString().trim());
                // A null id, as with the new Category from setupDialog, adds a document with a
                // generated id; any other id replaces the document with that id.
                if (category.getId() == null) {
                    categoriesRef.add(category);
                } else {
                    categoriesRef.document(category.getId()).set(category);
                }
                // The dialog closes at once, without waiting for the write to finish.
                dismiss();
            }
        });
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }
}

package com.obsez.android.lib.filechooser;

import android.app.AlertDialog;
import android.content.Context;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Stands in for the published file-chooser library of this package name, which is not served to
 * this build. It keeps only the members SetupActivity calls: a dialog that lists the folders
 * under the current one ("..", first, goes up), steps into a tapped folder, and returns the
 * current folder on OK.
 */
public class ChooserDialog {

    /** Called with the chosen folder. */
    public interface Result {
        void onChoosePath(String path, File pathFile);
    }

    private final Context context;
    private boolean allowHidden;
    private File current;
    private boolean noTitle;
    private Result result;
    private AlertDialog dialog;

    public ChooserDialog(Context context) {
        this.context = context;
    }

    /** Only folders are ever listed here, so dirOnly changes nothing. */
    public ChooserDialog withFilter(boolean dirOnly, boolean allowHidden) {
        this.allowHidden = allowHidden;
        return this;
    }

    public ChooserDialog withStartFile(String path) {
        current = new File(path);
        return this;
    }

    public ChooserDialog disableTitle(boolean disable) {
        noTitle = disable;
        return this;
    }

    public ChooserDialog withChosenListener(Result result) {
        this.result = result;
        return this;
    }

    public ChooserDialog build() {
        if (current == null || !current.isDirectory()) current = new File("/");
        final List<String> names = list(current);
        AlertDialog.Builder builder = new AlertDialog.Builder(context)
                .setItems(names.toArray(new String[0]), (d, which) -> {
                    // The list closes the dialog on a tap, so a new one is shown for the next folder.
                    File next = names.get(which).equals("..") ? current.getParentFile() : new File(current, names.get(which));
                    if (next != null) current = next;
                    build().show();
                })
                .setPositiveButton(android.R.string.ok, (d, which) -> {
                    if (result != null) result.onChoosePath(current.getAbsolutePath(), current);
                })
                .setNegativeButton(android.R.string.cancel, null);
        if (!noTitle) builder.setTitle(current.getAbsolutePath());
        dialog = builder.create();
        return this;
    }

    public ChooserDialog show() {
        if (dialog == null) build();
        dialog.show();
        return this;
    }

    /** ".." (when there is a parent) then the sorted sub-folders; hidden ones only if allowed. */
    private List<String> list(File dir) {
        List<String> names = new ArrayList<>();
        File[] files = dir.listFiles();
        if (files != null) {
            for (File f : files) {
                if (f.isDirectory() && (allowHidden || !f.getName().startsWith("."))) names.add(f.getName());
            }
        }
        Collections.sort(names, String.CASE_INSENSITIVE_ORDER);
        if (dir.getParentFile() != null) names.add(0, "..");
        return names;
    }
}

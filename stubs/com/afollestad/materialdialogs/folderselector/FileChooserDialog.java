package com.afollestad.materialdialogs.folderselector;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import java.io.File;
import java.util.Arrays;
import java.util.Comparator;

/**
 * Stand-in for material-dialogs' FileChooserDialog (not served): lists folders and hands the file picked to the activity's FileCallback.
 */
public class FileChooserDialog extends DialogFragment implements AdapterView.OnItemClickListener {

    public interface FileCallback {
        void onFileSelection(FileChooserDialog dialog, File file);

        void onFileChooserDismissed(FileChooserDialog dialog);
    }

    private File start, folder;
    private File[] entries;
    private ArrayAdapter<String> adapter;

    public static FileChooserDialog show(FragmentActivity activity, String initialPath, String tag) {
        FileChooserDialog dialog = new FileChooserDialog();
        Bundle args = new Bundle();
        args.putString("initialPath", initialPath);
        dialog.setArguments(args);
        dialog.show(activity.getSupportFragmentManager(), tag);
        return dialog;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        start = new File(requireArguments().getString("initialPath"));
        ListView list = new ListView(requireContext());
        adapter = new ArrayAdapter<>(requireContext(), android.R.layout.simple_list_item_1);
        list.setAdapter(adapter);
        list.setOnItemClickListener(this);
        AlertDialog dialog = new AlertDialog.Builder(requireContext()).setTitle(start.getPath()).setView(list).create();
        open(start, dialog);
        return dialog;
    }

    /**
     * Lists a folder: ".." first unless it is the starting folder, then its folders (shown with a
     * trailing "/") and files, each by name.
     */
    private void open(File dir, Dialog dialog) {
        folder = dir;
        File[] files = dir.listFiles();
        entries = files == null ? new File[0] : files;
        Arrays.sort(entries, new Comparator<File>() {
            @Override
            public int compare(File a, File b) {
                if (a.isDirectory() != b.isDirectory()) return a.isDirectory() ? -1 : 1;
                return a.getName().compareToIgnoreCase(b.getName());
            }
        });
        adapter.clear();
        if (!dir.equals(start)) adapter.add("..");
        for (File file : entries) adapter.add(file.isDirectory() ? file.getName() + "/" : file.getName());
        dialog.setTitle(dir.getPath());
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        int index = folder.equals(start) ? position : position - 1;
        if (index < 0) {
            open(folder.getParentFile(), getDialog());
        } else if (entries[index].isDirectory()) {
            open(entries[index], getDialog());
        } else {
            ((FileCallback) requireActivity()).onFileSelection(this, entries[index]);
            dismiss();
        }
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        if (getActivity() instanceof FileCallback) ((FileCallback) getActivity()).onFileChooserDismissed(this);
    }
}

/*
 * Screen that runs the scan and then shows what it found. onCreate shows a progress dialog that
 * cannot be cancelled and starts AdwareDetector. The detectors append to the public
 * infectionsFound list, update the dialog through reloadDialogMessage, and end the scan by calling
 * showClean or loadAdware. loadAdware lists the results, and tapping a row toggles it in the
 * selected list. The remove button opens a system uninstall prompt for each selected package and
 * drops the entries whose app is gone, both right away and again in onActivityResult. The screen
 * closes once no entries are left.
 */
package com.zennerel.mobile.anti.adware.spyware.activity;

import android.app.AlertDialog;
import android.app.ListActivity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zennerel.mobile.anti.adware.spyware.Constant;
import com.zennerel.mobile.anti.adware.spyware.R;
import com.zennerel.mobile.anti.adware.spyware.detector.AdwareDetector;
import com.zennerel.mobile.anti.adware.spyware.detector.Pkg;
import com.zennerel.mobile.anti.adware.spyware.service.AdMobService;
import com.zennerel.mobile.anti.adware.spyware.service.AnalyticsService;

import java.util.ArrayList;

public class ResultsActivity extends ListActivity {

    /**
     * This stays null until loadAdware runs, which happens only when the scan found something.
     */
    CustomAdapter adapter;
    private AlertDialog dialog;
    /**
     * Holds the entries the user has ticked. Pkg does not override equals, so contains and remove
     * match by object identity.
     */
    private ArrayList<Pkg> selected = new ArrayList<Pkg>();

    /**
     * Public so that both detectors can append to it directly; loadAdware then uses it as the
     * adapter's data.
     */
    public ArrayList<Pkg> infectionsFound = new ArrayList<Pkg>();

    /**
     * Lets the anonymous classes below reach the activity, since `this` inside them means the
     * inner object.
     */
    private ResultsActivity getActivity() {
        return this;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_results);

        getActionBar().setDisplayHomeAsUpEnabled(true);

        TextView emptyText = new TextView(this);
        emptyText.setText("Tady nic neni.");
        getListView().setEmptyView(emptyText);

        // The title starts at 0%, and reloadDialogMessage rewrites the title and message at each
        // scan step. The dialog cannot be cancelled, so it stays up until hideDialog dismisses it
        // in showClean or loadAdware.
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(getActivity());
        dialogBuilder.setTitle("Scan in progress: 0%");
        dialogBuilder.setMessage("...");
        dialogBuilder.setCancelable(false);
        dialog = dialogBuilder.create();

        dialog.show();

        // onCreate already runs on the UI thread, so runOnUiThread runs this at once. The detector
        // handles one app per call and posts the next call, so onCreate returns after the first
        // step and the dialog can redraw between steps.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                AdwareDetector ad = new AdwareDetector(getActivity());
                ad.performScan();
            }
        });

        AdMobService.loadAdView(this);
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {

        // v is the tapped row, and position indexes into the adapter's current items.
        CheckBox ch = (CheckBox) v.findViewById(R.id.list_checkbox);
        Pkg pack = adapter.getItem(position);

        // A second tap on the same entry unticks it. The state is stored in the Pkg as well as the
        // checkbox, so getView can restore it when a row view is reused.
        if (!selected.contains(pack)) {
            ch.setChecked(true);
            pack.setChecked(true);
            selected.add(pack);
        } else {
            ch.setChecked(false);
            pack.setChecked(false);
            selected.remove(pack);
        }

    }

    @Override
    public void onResume() {
        super.onResume();
        // Send a screen view when the Activity is displayed to the user.
        AnalyticsService.hitScreen(Constant.SCREEN_RESULTS);
    }

    /**
     * Both detectors call this once per step. For example, percentage 42 with adware true shows
     * the title "Adware detection in progress: 42%", with the app label or spyware name as the
     * message.
     */
    public void reloadDialogMessage(int percantage, String name, boolean adware) {

        String title = "Spyware detection in progress: ";
        if (adware) {
            title = "Adware detection in progress: ";
        }

        dialog.setTitle(title + percantage + "%");
        dialog.setMessage(name);
    }

    /**
     * Called by SpywareDetector when neither scan phase found anything. It clears every child of
     * the results layout, list included, and puts a centred message in their place.
     */
    public void showClean() {

        hideDialog();
        RelativeLayout mainView = (RelativeLayout) findViewById(R.id.activity_results);
        mainView.removeAllViews();
        TextView tv = new TextView(this);
        tv.setLayoutParams(new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT));
        tv.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);

        tv.setText(R.string.device_is_clean);
        mainView.addView(tv);
    }


    /**
     * Called by SpywareDetector at the end of the scan when infectionsFound is not empty.
     * ArrayAdapter keeps the list it is given as its data, so adapter.remove also removes from
     * infectionsFound.
     */
    public void loadAdware() {

        hideDialog();
        adapter = new CustomAdapter(this, R.layout.list_row, infectionsFound);
        getListView().setAdapter(adapter);

        Button removeButton = (Button) findViewById(R.id.remove_adware);
        removeButton.setVisibility(View.VISIBLE);
        removeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // When nothing is selected, the user only sees a toast and the list is left
                // unchanged.
                if (selected.size() == 0) {
                    Toast toast = Toast.makeText(getActivity(), "No item to delete is selected.", Toast.LENGTH_LONG);
                    toast.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL, 0, 0);
                    toast.show();
                } else {
                    // startActivityForResult only opens the system uninstall prompt and returns
                    // before the user answers, so the check below drops only apps already gone;
                    // onActivityResult drops the rest once the prompt is answered.
                    for (Pkg pack : selected) {
                        performClear(pack.getName());
                    }

                    // This loop walks `selected`, not the adapter's list, so calling
                    // adapter.remove inside it does not disturb the iteration.
                    for (Pkg pack : selected) {
                        if (!isAppInstalled(pack.getName())) {
                            adapter.remove(pack);

                        }
                    }
                    //if all items deleted from infections list then close activity
                    if (adapter.getCount() == 0) {
                        finish();
                    } else {
                        // The selection is reset after each removal pass. Every remaining entry is
                        // unticked through the copy in infectionsList, and notifyDataSetChanged
                        // redraws the rows so the checkboxes match.
                        selected.clear();

                        for (Pkg pack : adapter.infectionsList) {
                            pack.setChecked(false);
                        }
                        adapter.notifyDataSetChanged();
                    }
                }
            }
        });
    }

    private void hideDialog() {

        dialog.dismiss();
    }

    /**
     * Opens the system uninstall prompt for the package. If the package is already gone, it then
     * drops the first result whose name matches case-insensitively; entries with a null name are
     * skipped.
     */
    private void performClear(String appPackage) {


        // ACTION_DELETE with a "package:" URI asks the system to uninstall that package.
        // onActivityResult ignores the request code 0.
        Uri packageURI = Uri.parse("package:" + appPackage);
        Intent uninstallIntent = new Intent(Intent.ACTION_DELETE, packageURI);
        startActivityForResult(uninstallIntent, 0);

        //remove from the infections array
        for (Pkg pkg : infectionsFound) {
            if (pkg.getName() != null && pkg.getName().equalsIgnoreCase(appPackage) && !isAppInstalled(appPackage)) {
                infectionsFound.remove(pkg);
                break;
            }
        }
    }

    /**
     * Called when an uninstall prompt closes. Drops the results whose app is gone now, and closes
     * the screen once none is left. A screen made anew meanwhile rescans, so it has no list yet.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (adapter == null) {
            return;
        }
        // This iterates the adapter's separate copy, so calling adapter.remove inside the loop is
        // allowed. Entries already removed are still in the copy, and removing them again has no
        // effect.
        for (Pkg pack : adapter.infectionsList) {
            if (!isAppInstalled(pack.getName())) {
                adapter.remove(pack);
            }
        }
        if (adapter.getCount() == 0) {
            finish();
        }
    }

    /**
     * getPackageInfo throws NameNotFoundException when no package has that name, and that
     * exception is turned into false.
     */
    private boolean isAppInstalled(String package_name) {

        PackageManager packageManager = getPackageManager();
        boolean app_installed;
        try {
            packageManager.getPackageInfo(package_name, PackageManager.GET_ACTIVITIES);
            app_installed = true;
        } catch (PackageManager.NameNotFoundException e) {
            app_installed = false;
        }
        return app_installed;
    }

    /**
     * An inner class, so it can call the activity's getSystemService. infectionsList gives callers
     * a list they can iterate while removing items through the adapter.
     */
    private class CustomAdapter extends ArrayAdapter<Pkg> {

        public ArrayList<Pkg> infectionsList = new ArrayList<Pkg>();

        public CustomAdapter(Context context, int textViewResourceId, ArrayList<Pkg> infections) {

            super(context, textViewResourceId, infections);
            // A separate copy. Removing through the adapter or from the scan results does not
            // change it.
            this.infectionsList = new ArrayList<Pkg>();
            this.infectionsList.addAll(infections);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            ViewHolder holder;

            // A row is inflated only when no view is available to reuse. Its two child views are
            // cached in a ViewHolder kept as the row's tag, which saves calling findViewById on
            // reused rows.
            if (convertView == null) {

                LayoutInflater vi = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                convertView = vi.inflate(R.layout.list_row, null);

                holder = new ViewHolder();
                holder.name = (TextView) convertView.findViewById(R.id.list_pkg_name);
                holder.delete_checkbox = (CheckBox) convertView.findViewById(R.id.list_checkbox);
                // A focusable child would take the row's clicks, so the checkbox is made
                // non-focusable to let onListItemClick receive them.
                holder.delete_checkbox.setFocusable(false);
                convertView.setTag(holder);

            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            Pkg pack = getItem(position);

            // The HTML shows the app label first, then each provider on its own line in small
            // coloured text, for example "Game<br><small><font ...>AirPush</font></small>".
            StringBuilder sb = new StringBuilder();
            sb.append(pack.getApp_name());
            ArrayList<String> ads = pack.getList();

            for (String s : ads) {
                sb.append("<br><small><font color=\"#fd4e02\">" + s + "</font></small>");
            }

            holder.name.setText(Html.fromHtml(sb.toString()));
            holder.delete_checkbox.setChecked(pack.isChecked());
            holder.delete_checkbox.setTag(pack);


            return convertView;

        }

        /**
         * Caches the row's label and checkbox so getView can skip repeated lookups.
         */
        private class ViewHolder {

            TextView name;
            CheckBox delete_checkbox;
        }
    }






}

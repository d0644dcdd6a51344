/*
 * Lists server entries and switches the app to the entry that is tapped. getView builds each row
 * from the entry's name and icon. A tap stores the entry's URL as the server preference, resets
 * AppConfig's server state and opens the login screen.
 */
package pl.garrevo.sajer.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.TextView;

import com.sejer.biblioexos.R;

import java.util.ArrayList;

import app.util.Prefs;
import pl.garrevo.sajer.AppConfig;
import pl.garrevo.sajer.activity.Screen1Login;
import pl.garrevo.sajer.model.AppEntry;

public class ServerAdapter extends ArrayAdapter<AppEntry> {

    private Context context;
    int layoutRes;

    public ServerAdapter(Context context, int layoutRes, ArrayList<AppEntry> items) {
        super(context, layoutRes, items);
        this.context = context;
        this.layoutRes = layoutRes;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View view = null;
        String name = getItem(position).getName();
        final String url = getItem(position).getUrl();
        Drawable icon = getItem(position).getIcon();
        // The click handler captures this copy, built from the item's name, URL and icon.
        final AppEntry serverEntry = new AppEntry(name, url,icon);
        view = LayoutInflater.from(context).inflate(layoutRes, parent, false);
        view.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The preference is written before resetServer runs, so the reset happens with the
                // new URL already stored.
                Prefs.putString(context, "pref_server", serverEntry.getUrl());
                AppConfig.resetServer(context);
                Intent intent = new Intent(context, Screen1Login.class);
                context.startActivity(intent);
            }
        });
        TextView nameTextView = view.findViewById(R.id.name);

        nameTextView.setText(name);

        ImageButton imageButtonServerIcon = view.findViewById(R.id.imageButtonServerIcon);
        // The entry's Drawable is set as the button background, not as its image.
        imageButtonServerIcon.setBackground(icon);

        return view;
    }
}

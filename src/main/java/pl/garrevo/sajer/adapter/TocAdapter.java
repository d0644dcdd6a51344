/*
 * Shows a table of contents as one button per page, and moves the WebView to a page when its
 * button is tapped. Each page string holds a zero-based page number. The button shows that number
 * plus one, and a tap calls changePage with the number through a javascript URL loaded into the
 * WebView.
 */
package pl.garrevo.sajer.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;

import androidx.recyclerview.widget.RecyclerView;

import com.sejer.biblioexos.R;

import java.util.List;

import app.error.LoggedException;

public class TocAdapter extends RecyclerView.Adapter<TocAdapter.TocViewHolder> {
    private List<String> pages;

    private WebView webView;

    public TocAdapter(Context context, List<String> pages, WebView webView) {
        this.pages = pages;
        this.webView = webView;
    }

    @Override
    public int getItemCount() {
        return pages.size();
    }

    @Override
    public void onBindViewHolder(final TocViewHolder holder, int position) {
        final String selectedPage = pages.get(position);
        // Turns the zero-based index into a one-based label: "0" shows as 1 and "9" as 10. A
        // string that is not an integer makes parseInt throw NumberFormatException during the
        // bind.
        final String pageLabel = String.valueOf(Integer.parseInt(selectedPage)+1);
        holder.pageButton.setText(pageLabel);
        holder.pageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // The raw page string is placed in the script as the argument, so "4" runs
                    // changePage(4);. Any exception is wrapped in LoggedException.
                    webView.loadUrl("javascript:changePage(" + selectedPage + ");");
                } catch (Exception ex) {
                    new LoggedException(ex);
                }
            }
        });
    }

    @Override
    public TocViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View itemView = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.screen5_web_resource_toc_row, null);
        return new TocViewHolder(itemView);
    }

    public static class TocViewHolder extends RecyclerView.ViewHolder {
        private Button pageButton;

        public TocViewHolder(View itemView) {
            super(itemView);
            pageButton = itemView.findViewById(R.id.resourceTocButton);
        }
    }
}

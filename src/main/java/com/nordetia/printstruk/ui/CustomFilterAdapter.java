package com.nordetia.printstruk.ui;

import android.content.Context;
import android.widget.ArrayAdapter;
import android.widget.Filter;

import java.util.ArrayList;
import java.util.List;

/**
 * Suggestions for an email field: the name typed so far completed with each domain suffix
 * ("budi" offers "budi@gmail.com", "budi@yahoo.com", ...). Once an '@' is typed, only the
 * suffixes that start with what follows it are offered.
 */
public class CustomFilterAdapter extends ArrayAdapter<String> {

    private final List<String> suffixes;

    private final Filter filter = new Filter() {
        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            // This runs off the main thread and only reads suffixes, which must not change while
            // filtering.
            ArrayList<String> offers = new ArrayList<>();
            // Empty or null input offers nothing, so the drop-down closes.
            if (constraint != null && constraint.length() > 0) {
                String typed = constraint.toString();
                int at = typed.indexOf('@');
                String name = at < 0 ? typed : typed.substring(0, at);
                String domain = at < 0 ? "" : typed.substring(at);
                for (String suffix : suffixes) {
                    if (suffix.startsWith(domain)) {
                        offers.add(name + suffix);
                    }
                }
            }
            FilterResults results = new FilterResults();
            results.values = offers;
            results.count = offers.size();
            return results;
        }

        @Override
        @SuppressWarnings("unchecked")
        protected void publishResults(CharSequence constraint, FilterResults results) {
            clear();
            addAll((List<String>) results.values);
        }
    };

    public CustomFilterAdapter(Context context, ArrayList<String> suffixes) {
        // The adapter's own list holds the offers; the suffixes stay as given.
        super(context, android.R.layout.simple_dropdown_item_1line, new ArrayList<>());
        this.suffixes = suffixes;
    }

    @Override
    public Filter getFilter() {
        return filter;
    }
}

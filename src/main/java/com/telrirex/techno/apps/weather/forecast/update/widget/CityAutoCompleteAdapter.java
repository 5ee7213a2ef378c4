/*
 * Supplies city suggestions to an auto-complete field. Android's Filter calls performFiltering on
 * a worker thread, which calls fetchCities. fetchCities runs a QueryOWM request against the URL
 * from WeatherWidgetProvider, waits up to ten seconds for a WeatherWrap, and turns each result
 * with a nonzero id into a City. publishResults then replaces the shared cities list on the main
 * thread and notifies the view. getView draws each row as a city name plus a flag looked up in the
 * country map.
 */
package com.telrirex.techno.apps.weather.forecast.update.widget;

import android.content.Context;
import android.support.annotation.LayoutRes;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.telrirex.techno.apps.weather.forecast.update.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class CityAutoCompleteAdapter extends BaseAdapter  implements Filterable {
    private final HashMap<String,Integer> countries = Countries.getCountryMap();
    private final int mResource;
    private final Context context;
    private List<City> cities = new ArrayList<>();
    private final int mAppWidgetId;
    private final LayoutInflater mInflater;

    public CityAutoCompleteAdapter(Context context, @LayoutRes int resource,int appWidgetId) {
        super();
        this.context = context;
        this.mResource = R.layout.list_item_with_image;
        mInflater = LayoutInflater.from(context);
        this.mAppWidgetId=appWidgetId;
    }

    @Override
    public int getCount() {
        return cities.size();
    }

    @Override
    public City getItem(int position) {
        return cities.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is just the position, so ids change whenever a new filter result replaces the
        // list.
        return position;
    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final View view;

        // A recycled row is reused as is, so every field it shows must be overwritten below.
        if (convertView == null) {
            view = mInflater.inflate(mResource, parent, false);
        } else {
            view = convertView;
        }

        RelativeLayout rel;

        // The row layout's root must be a RelativeLayout; any other root fails this cast and is
        // rethrown as IllegalStateException.
        try {
            rel = (RelativeLayout) view;
        } catch (ClassCastException e) {
            Log.e("ArrayAdapter", "You must supply a resource ID for a TextView");
            throw new IllegalStateException(
                    "ArrayAdapter requires the resource ID to be a TextView", e);
        }

        final City city = getItem(position);

        ((TextView)rel.findViewById(R.id.nameCITY)).setText(city.getName());

        // A country of "GB" becomes the key "flag_gb". An unknown code finds no entry and clears
        // the flag a recycled row may still show, and a null country throws here.
        final Integer flag = countries.get("flag_" + city.getCountry().toLowerCase());
        if (flag != null) {
            ((ImageView)rel.findViewById(R.id.imageCTRY)).setImageResource(flag);
        } else {
            ((ImageView)rel.findViewById(R.id.imageCTRY)).setImageDrawable(null);
        }

        return view;
    }

    @Override
    public Filter getFilter() {
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                FilterResults filterResults = new FilterResults();
                // A null constraint leaves count at 0, so publishResults treats it like an empty
                // search.
                if (constraint != null) {
                    List<City> cities = fetchCities(context,constraint.toString());
                    // Assign the data to the FilterResults
                    if (cities==null){
                        Log.w("FilterResults","is null");
                        // Returning null is handled in publishResults the same way as an empty
                        // result.
                        filterResults=null;
                    } else {
                        filterResults.values = cities;
                        filterResults.count = cities.size();
                    }
                }
                return filterResults;
            }

            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {
                // On a null or empty result the previous list stays in cities, so getCount keeps
                // returning its old size while the data set is marked invalid.
                if (results != null && results.count > 0) {
                    // The cast holds because performFiltering only ever stores a List of City in
                    // values.
                    cities = (List<City>) results.values;
                    notifyDataSetChanged();
                }
                else {
                    notifyDataSetInvalidated();
                }
            }
        };
    }

    private List<City> fetchCities(Context context, String query) {
        WeatherWrap w;
        // Blocks the filter thread until the query finishes or times out
        final QueryOWM q=new QueryOWM();
        try {
            w=q.execute(WeatherWidgetProvider.getCitiesURL(context,mAppWidgetId,query)).get(10L, TimeUnit.SECONDS);
            if (w==null){
                return null;
            }
        } catch (Exception e) {
            Log.w("fetchCities","Timeout");
            return null;
        }

        List<City>found;
        // A missing list at either level yields null rather than an empty list.
        if (w.getWeatherLike()==null){
            found=null;
        } else if (w.getWeatherLike().weatherLikeData ==null){
            found=null;
        } else {
            found=new ArrayList<>();
            for (WeatherLikeData entry: w.getWeatherLike().weatherLikeData){
                // Entries with id 0 are dropped. For example, three entries with ids 0, 2643743
                // and 5128581 give a list of two cities.
                if (entry.id !=0){
                    found.add(new City(entry.name,entry.sys.country, entry.id));
                }
            }
        }
        return found;
    }

    /**
     * Returns the adapter's live list, which is replaced on each non-empty filter result.
     */
    public List<City> getCities(){
        return this.cities;
    }
}

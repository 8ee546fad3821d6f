/*
 * Stand-in for the JD-style address selector (not served): a list that asks the provider for
 * provinces, then the cities of the picked province, its counties and streets, and reports the
 * picked levels when a level comes back empty or null, or a street is picked.
 */
package chihane.jdaddressselector;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import chihane.jdaddressselector.model.City;
import chihane.jdaddressselector.model.County;
import chihane.jdaddressselector.model.Province;
import chihane.jdaddressselector.model.Street;

import java.util.ArrayList;
import java.util.List;

public class AddressSelector {
    private final LinearLayout view;
    private final TextView path;
    private final ListView listView;
    private final ArrayAdapter<String> adapter;
    private AddressProvider provider;
    private OnAddressSelectedListener listener;
    /** The regions now listed, and the ones picked at the levels above. */
    private List<?> shown = new ArrayList<>();
    private Province province;
    private City city;
    private County county;

    public AddressSelector(Context context) {
        view = new LinearLayout(context);
        view.setOrientation(LinearLayout.VERTICAL);
        view.setBackgroundColor(Color.WHITE);
        // A plain label of the picked levels, which cannot be tapped; in the JD address selector
        // each level is a tab that reopens that level's list.
        path = new TextView(context);
        path.setTextColor(Color.parseColor("#ff8b00"));
        path.setPadding(24, 24, 24, 24);
        path.setText("请选择");
        view.addView(path);
        listView = new ListView(context);
        adapter = new ArrayAdapter<>(context, android.R.layout.simple_list_item_1, new ArrayList<String>());
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                pick(shown.get(position));
            }
        });
        view.addView(listView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
    }

    public View getView() {
        return view;
    }

    public void setOnAddressSelectedListener(OnAddressSelectedListener listener) {
        this.listener = listener;
    }

    /** Starts again at the provinces. */
    public void setAddressProvider(AddressProvider provider) {
        this.provider = provider;
        province = null;
        city = null;
        county = null;
        path.setText("请选择");
        // A null provider throws here, while the library swaps in its own built-in regions.
        provider.provideProvinces(this.<Province>receiver());
    }

    private void pick(Object item) {
        if (item instanceof Province) {
            province = (Province) item;
            provider.provideCitiesWith(province.id, this.<City>receiver());
        } else if (item instanceof City) {
            city = (City) item;
            provider.provideCountiesWith(city.id, this.<County>receiver());
        } else if (item instanceof County) {
            county = (County) item;
            provider.provideStreetsWith(county.id, this.<Street>receiver());
        } else {
            done((Street) item);
        }
    }

    /** Lists the next level, or ends the picking when it has no regions. */
    private <T> AddressProvider.AddressReceiver<T> receiver() {
        return new AddressProvider.AddressReceiver<T>() {
            @Override
            public void send(List<T> data) {
                if (data == null || data.isEmpty()) {
                    if (province != null) {
                        done(null);
                    }
                    return;
                }
                String picked = (province == null ? "" : province.name) + (city == null ? "" : " " + city.name)
                        + (county == null ? "" : " " + county.name);
                path.setText(picked.isEmpty() ? "请选择" : picked);
                shown = data;
                adapter.clear();
                for (Object item : data) {
                    adapter.add(item instanceof Province ? ((Province) item).name : item instanceof City ? ((City) item).name
                            : item instanceof County ? ((County) item).name : ((Street) item).name);
                }
            }
        };
    }

    private void done(Street street) {
        if (listener != null) {
            listener.onAddressSelected(province, city, county, street);
        }
    }
}

/*
 * Fills each product row of the adapter_rv layout from one list item. convert parses the item's
 * "productInfo" string into a map and puts its image, sales, store_name, unit_name and price into
 * the row's views.
 */
package com.belvenor.wwys;

import android.content.Context;
import android.widget.ImageView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.taltelor.mvp.utils.ExtendMap;
import com.taltelor.mvp.utils.ImageLoaderUtil;
import com.taltelor.mvp.utils.ResponseParse;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.util.List;

public class RvListAdapter extends BaseQuickAdapter<ExtendMap<String, Object>, BaseViewHolder> {
    boolean iso = false;
    private Context context;
    ImageLoader imageLoader;

    public RvListAdapter(Context context, List<ExtendMap<String, Object>> data) {
        super(R.layout.adapter_rv, data);
        this.context = context;
        // Gives the shared ImageLoader singleton a default configuration, which convert then uses
        // to load every row's image.
        ImageLoaderConfiguration config = ImageLoaderConfiguration.createDefault(context);
        ImageLoader.getInstance().init(config);
    }

    @Override
    protected void convert(BaseViewHolder helper, ExtendMap<String, Object> item) {

        ExtendMap<String, Object> m = ResponseParse.parseMapData(item.getString("productInfo"));

        ImageView iv = helper.getView(R.id.iv);
        ImageLoader.getInstance().displayImage(m.getString("image"), iv, ImageLoaderUtil.image_cycle_none);

        // The sales count gets an "x" prefix, so "3" shows as "x3". Price and the other fields are
        // shown as stored.
        helper.setText(R.id.tvNum, "x" + m.getString("sales"));
        helper.setText(R.id.tvName, m.getString("store_name"));
        helper.setText(R.id.tvGg, m.getString("unit_name"));
        helper.setText(R.id.tvPrice, m.getString("price"));

    }


}

/*
 * Binds each saved address map into an adapter_address row and marks the row whose "id" equals
 * addressid. The marked row gets orange text, the red pin icon and a visible check icon. Every
 * other row is reset to dark text, the plain icon and a hidden check; the reset matters because
 * row views are reused. The text lines are then filled from the map's name, phone and address
 * fields.
 */
package com.belvenor.wwys;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.taltelor.mvp.utils.ExtendMap;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.util.List;

public class AddressAdapter extends BaseQuickAdapter<ExtendMap<String, Object>, BaseViewHolder> {
    boolean iso = false;
    private Context context;
    ImageLoader imageLoader;
    String addressid;
    public AddressAdapter(Context context, List<ExtendMap<String, Object>> list,String addressid) {
        super(R.layout.adapter_address, list);
        this.context = context;
        // Initialises the shared ImageLoader singleton with default settings each time an adapter
        // is built.
        ImageLoaderConfiguration configuration = ImageLoaderConfiguration
                .createDefault(context);
        ImageLoader.getInstance().init(configuration);
        this.addressid = addressid;
    }

    @Override
    protected void convert(BaseViewHolder helper, ExtendMap<String, Object> item) {
        ImageView iv = helper.getView(R.id.iv);
        ImageView ivgou = helper.getView(R.id.iv_gou);
        TextView tvPeople = helper.getView(R.id.tvPeople);
        TextView tvAddress = helper.getView(R.id.tvAddress);
        // addressid must not be null, since equals is called on it; an item without an id simply
        // fails the match.
        if (addressid.equals(item.getString("id"))) {
            tvPeople.setTextColor(Color.parseColor("#ff8b00"));
            tvAddress.setTextColor(Color.parseColor("#ff8b00"));
            iv.setImageResource(R.mipmap.ic_address_red);
            ivgou.setVisibility(View.VISIBLE);
        }else{
            tvPeople.setTextColor(Color.parseColor("#2b2b2b"));
            tvAddress.setTextColor(Color.parseColor("#333333"));
            iv.setImageResource(R.mipmap.ic_address);
            ivgou.setVisibility(View.GONE);
        }
        helper.setText(R.id.tvPeople, item.getString("real_name")+"  "+item.getString("phone"));
        // Province, city, district and detail are joined with no separator, while name and phone
        // above are split by two spaces.
        helper.setText(R.id.tvAddress, item.getString("province")+item.getString("city")+item.getString("district")+item.getString("detail"));

    }
}
